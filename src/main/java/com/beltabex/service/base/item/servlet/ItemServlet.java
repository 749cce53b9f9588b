/*
 * Exposes item (material) and item-type operations as web methods, each reading its inputs from a
 * JsonParams request and delegating to ItemService, ItemTypeService or UnitService. Listing
 * methods turn a 1-based page number into a row offset, or pass sentinel "999" filters and a
 * resolved list of type ids to the service. Create and update methods resolve the chosen type into
 * its own name plus the head type's id and name, and resolve the unit id into its unit name,
 * before filling an ItemBean. The three services are injected by @Resource and hold no per-request
 * state here.
 */
package com.beltabex.service.base.item.servlet;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.bean.PageBean;
import com.beltabex.service.base.item.bean.ItemBean;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.item.bean.bo.ItemTypeBO;
import com.beltabex.service.base.item.bean.bo.ItemVersionBO;
import com.beltabex.service.base.item.service.ItemService;
import com.beltabex.service.base.item.service.ItemTypeService;
import com.beltabex.service.base.unit.service.UnitService;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class ItemServlet extends PreparedFilterServlet{

    /**
     * Handles item reads and writes, including paging and the create, update and code-change
     * calls.
     */
    @Resource
    ItemService itemService;
    /**
     * Resolves type names, head types and child ids for items, and persists item-type records.
     */
    @Resource
    ItemTypeService itemTypeService;

    /**
     * Used only to turn UNIT_ID into the unit name stored on the item.
     */
    @Resource
    UnitService unitService;

    @WebMethod("v2_item/getItemListByBomVersion")
    public Object getItemListByBomVersion(JsonParams q){
        // The page number is 1-based by default and becomes a row offset below, so begin=3 with
        // size=10 gives offset 20.
        int begin = q.getInt("begin",1L);
        int size = q.getInt("size",10L);
        begin = (begin-1)*size;
        String name = q.getStringDef("name");
        String itemTypeId = q.getStringDef("itemTypeId");
        // name and itemTypeId come from getStringDef and are passed through as given, without
        // further checks here.
        PageBean<ItemVersionBO> pageList = itemService.getItemListByBomVersion(begin, size, name, itemTypeId);
        return BackResult.data(pageList);
    }



    /** 查看物料列表
     */
    @WebMethod("v2_item/getItemList")
    public Object getItemList(JsonParams qp){
        // Code, type, spec, supplier and department default to "999" while name, model and the
        // second-level type default to "", so the service receives two different "not given"
        // markers.
        String WL_CODE = qp.getString("WL_CODE","999");
        String WL_TYPE_ID = qp.getString("WL_TYPE","999");
        String WL_TYPE_ID_2 = qp.getString("WL_TYPE_2","");
        String WL_SPEC = qp.getString("WL_SPEC","999");
        String WL_NAME = qp.getString("WL_NAME","");
        String WL_MODEL = qp.getString("WL_MODEL","");
        String GYS_ID = qp.getString("GYS_ID","999");
        String DEPARTMENT_ID = qp.getString("DEPARTMENT_ID","999") ;

        String p = qp.getString("PAGE","");
        // PAGE stays 0 unless the request carries a non-empty PAGE value.
        int PAGE = 0;
        if(!p.equals("")){
            PAGE = qp.getInt("PAGE",0);
        }
        String c = qp.getString("COUNT","");
        int COUNT = 0 ;
        if(!c.equals("")){
            COUNT = qp.getInt("COUNT",20);
        }else {
            // COUNT falls back to 20 both when the key is missing and when it is an empty string.
            COUNT = 20 ;
        }
        List<String> typeList = new ArrayList<>();
        //WL_TYPE_ID =（物料类型ID)
        if((!WL_TYPE_ID.isEmpty())&&(!WL_TYPE_ID.equals("999")))
        {
            // Child type ids are looked up only when both the first- and second-level types are
            // real values, not empty and not "999".
            if((!WL_TYPE_ID_2.isEmpty())&&(!WL_TYPE_ID_2.equals("999"))){
                typeList = itemTypeService.findChildIdTotal(WL_TYPE_ID_2);
                if(typeList.isEmpty()){
                    // An empty lookup result becomes null, so the service sees an empty list when
                    // no second-level type was given and null when the given type has no matching
                    // ids.
                    typeList = null ;
                }
            }
        }
        Record data = itemService.getItemList(WL_CODE,DEPARTMENT_ID,WL_MODEL,WL_TYPE_ID,typeList,WL_SPEC,WL_NAME,GYS_ID,PAGE,COUNT);
        return BackResult.data(data);
    }


    @WebMethod("v2_item/findChild")
    public Object findChild(JsonParams q){
        // checkGetString is used here, unlike the listing methods, so itemTypeId is required.
        String itemTypeId = q.checkGetString("itemTypeId");
        List<ItemTypeBO> list = itemTypeService.findChild(itemTypeId);
        return BackResult.data(list);
    }


    @WebMethod("v2_item/getItemListBySold")
    public Object getItemListBySold(JsonParams q){
        int begin = q.getInt("begin",1L);
        int size = q.getInt("size",10L);
        // Same 1-based page to offset conversion as getItemListByBomVersion, for example begin=1,
        // size=10 gives offset 0.
        begin = (begin-1)*size;
        String name = q.getStringDef("name");
        String itemTypeId = q.getStringDef("itemTypeId");
        PageBean<ItemBean> pageList = itemService.getItemListBySold(begin, size, name, itemTypeId);
        return BackResult.data(pageList);
    }

    /**
     * 根据ID获取物料
     */
    @WebMethod("v2_item/getItemById")
    public Object getItemById(JsonParams q) throws NotFoundOrderException {
        // The declared NotFoundOrderException can propagate from the service lookup to the caller.
        String itemId = q.checkGetString("itemId");
        ItemBO itemBean = itemService.getItemById(itemId);
        return BackResult.data(itemBean);
    }
    /**
     * 创建物料
     */
    @WebMethod("v2_item/createItem")
    public Object createItem(JsonParams q){
        // The new item id is generated on the server, so any id in the request is ignored.
        String WL_ID = String.valueOf(RandomUtils.generateId());
        String footTypeId = q.getString("WL_TYPE_ID","");
        // WL_TYPE_ID is the type actually chosen (stored as the foot type); its name is read from
        // the type record rather than taken from the request.
        String footTypeName = itemTypeService.getById(footTypeId).getItemTypeName();
        // findHead yields the head type of the chosen type, and its id and name are stored as the
        // item's main type.
        ItemTypeBO headType = itemTypeService.findHead(footTypeId);
        String headTypeId = headType.getItemTypeId();
        String headTypeName = headType.getItemTypeName();
        //用户所属部门id
        String DEPARTMENT_ID = q.checkGetString("departmentId");
        String WL_CODE = q.getString("WL_CODE","");
        String WL_MODEL = q.getString("WL_MODEL","");
        String WL_SPEC = q.getString("WL_SPEC","");
        Integer UNIT_ID = q.checkGetInt("UNIT_ID");
        // The unit name is copied from the unit record so the stored text matches UNIT_ID.
        String WL_DW = unitService.getUnitById(UNIT_ID).getUnitName();
        String WL_NAME = q.getString("WL_NAME","");
        BigDecimal WL_DAILY_USED = q.getBigDecimal("WL_DAILY_USED", BigDecimal.ZERO);
        String GYS_ID = q.getString("GYS_ID","");
        BigDecimal GYS_PERIOD = q.getBigDecimal("GYS_PERIOD", BigDecimal.ZERO);
        BigDecimal SAFE_PERIOD = q.getBigDecimal("SAFE_PERIOD", BigDecimal.ZERO);
        BigDecimal WL_PRICE = q.getBigDecimal("WL_PRICE", BigDecimal.ZERO);
        String MEMO = q.getString("MEMO", "");

        // Each status and flag value is unboxed from getInteger into an int before being set on
        // the bean.
        int SOLD_STATUS = q.getInteger("SOLD_STATUS");
        int PURCHASE_STATUS = q.getInteger("PURCHASE_STATUS");
        int BOM_STATUS = q.getInteger("BOM_STATUS");
        int PROXY_STATUS = q.getInteger("PROXY_STATUS");
        int SEAL_STATUS = q.getInteger("SEAL_STATUS");
        int TRANSPORT_TYPE = q.getInteger("TRANSPORT_TYPE");
        int IS_ESTIMATE_CONTROL = q.getInteger("IS_ESTIMATE_CONTROL");
        int IS_OUT_PRODUCTION = q.getInteger("IS_OUT_PRODUCTION");
        int IS_OCCUPY_TRUE_INVENTORY = q.getInteger("IS_OCCUPY_TRUE_INVENTORY");
        // Creation time and creator come from the server clock and the current session user, not
        // from the request.
        String CREATE_TIME = DateUtils.now();
        //创建用户id
        String CREATE_USER_ID = Current.getUser().getUserId();
        //创建用户名
        String CREATE_USER_NAME = Current.getUser().getDisplayName();

        // The bean stores both the head type (itemTypeId/itemTypeName) and the chosen foot type
        // (footItemTypeId/footItemTypeName).
        ItemBean itemBean = new ItemBean();
        itemBean.setItemId(WL_ID);
        itemBean.setItemModel(WL_MODEL);
        itemBean.setItemTypeName(headTypeName);
        itemBean.setItemTypeId(headTypeId);
        itemBean.setFootItemTypeId(footTypeId);
        itemBean.setFootItemTypeName(footTypeName);
        itemBean.setPrice(WL_PRICE);
        itemBean.setName(WL_NAME);
        itemBean.setSpec(WL_SPEC);
        itemBean.setCode(WL_CODE);
        itemBean.setDailyUsed(WL_DAILY_USED);
        itemBean.setUnitId(UNIT_ID);
        itemBean.setUnit(WL_DW);
        itemBean.setRemark(MEMO);
        itemBean.setCreateTime(CREATE_TIME);
        itemBean.setGysId(GYS_ID);
        itemBean.setGysPeriod(GYS_PERIOD);
        itemBean.setSafePeriod(SAFE_PERIOD);
        itemBean.setSoldStatus(SOLD_STATUS);
        itemBean.setPurchaseStatus(PURCHASE_STATUS);
        itemBean.setBomStatus(BOM_STATUS);
        itemBean.setProxyStatus(PROXY_STATUS);
        itemBean.setSealStatus(SEAL_STATUS);
        itemBean.setTransportType(TRANSPORT_TYPE);
        itemBean.setIsOutProduction(IS_OUT_PRODUCTION);
        itemBean.setIsOccupyTrueInventory(IS_OCCUPY_TRUE_INVENTORY);
        itemBean.setIsEstimateControl(IS_ESTIMATE_CONTROL);
        itemBean.setCreateUserId(CREATE_USER_ID);
        itemBean.setCreateUserName(CREATE_USER_NAME);
        itemBean.setDepartmentId(DEPARTMENT_ID);

        // The service's boolean outcome is wrapped in BackResult.success.
        boolean s = itemService.createItem(itemBean);
        return BackResult.success(s);
    }

    /**
     * 修改物料
     */
    @WebMethod("v2_item/updateItem")
    public boolean update_product(JsonParams qp) throws UnsupportedEncodingException {

        // WL_ID must be present and names the item to update.
        String WL_ID = qp.checkGetString("WL_ID");
        String footTypeId = qp.getString("WL_TYPE_ID","");
        // Type and unit resolution runs exactly as in createItem, so an update re-derives the head
        // type from the submitted foot type.
        String footTypeName = itemTypeService.getById(footTypeId).getItemTypeName();
        ItemTypeBO headType = itemTypeService.findHead(footTypeId);
        String headTypeId = headType.getItemTypeId();
        String headTypeName = headType.getItemTypeName();
        //用户所属部门id
        String DEPARTMENT_ID = qp.checkGetString("departmentId");
        String  WL_CODE = qp.getString("WL_CODE","");
        String WL_SPEC = qp.getString("WL_SPEC","");
        String WL_NAME = qp.getString("WL_NAME","");
        String WL_MODEL = qp.getString("WL_MODEL","");
        String MEMO = qp.getString("MEMO","");
        Integer UNIT_ID = qp.checkGetInt("UNIT_ID");
        String WL_DW = unitService.getUnitById(UNIT_ID).getUnitName();
        String GYS_ID = qp.getString("GYS_ID","");
        BigDecimal WL_DAILY_USED = qp.getBigDecimal("WL_DAILY_USED", BigDecimal.ZERO);
        BigDecimal GYS_PERIOD = qp.getBigDecimal("GYS_PERIOD", BigDecimal.ZERO);
        BigDecimal SAFE_PERIOD = qp.getBigDecimal("SAFE_PERIOD", BigDecimal.ZERO);
        BigDecimal WL_PRICE = qp.getBigDecimal("WL_PRICE", BigDecimal.ZERO);

        int SOLD_STATUS = qp.getInteger("SOLD_STATUS");
        int PURCHASE_STATUS = qp.getInteger("PURCHASE_STATUS");
        int BOM_STATUS = qp.getInteger("BOM_STATUS");
        int PROXY_STATUS = qp.getInteger("PROXY_STATUS");
        int SEAL_STATUS = qp.getInteger("SEAL_STATUS");
        int TRANSPORT_TYPE = qp.getInteger("TRANSPORT_TYPE");
        int IS_ESTIMATE_CONTROL = qp.getInteger("IS_ESTIMATE_CONTROL");
        int IS_OUT_PRODUCTION = qp.getInteger("IS_OUT_PRODUCTION");
        int IS_OCCUPY_TRUE_INVENTORY = qp.getInteger("IS_OCCUPY_TRUE_INVENTORY");
        // Create time and creator fields are not set here, so only the fields listed below are
        // passed to the service.
        ItemBean itemBean = new ItemBean();
        itemBean.setItemId(WL_ID);
        itemBean.setItemModel(WL_MODEL);
        itemBean.setItemTypeName(headTypeName);
        itemBean.setItemTypeId(headTypeId);
        itemBean.setFootItemTypeId(footTypeId);
        itemBean.setFootItemTypeName(footTypeName);
        itemBean.setPrice(WL_PRICE);
        itemBean.setName(WL_NAME);
        itemBean.setSpec(WL_SPEC);
        itemBean.setCode(WL_CODE);
        itemBean.setDailyUsed(WL_DAILY_USED);
        itemBean.setUnitId(UNIT_ID);
        itemBean.setUnit(WL_DW);
        itemBean.setRemark(MEMO);
        itemBean.setGysId(GYS_ID);
        itemBean.setGysPeriod(GYS_PERIOD);
        itemBean.setSafePeriod(SAFE_PERIOD);
        itemBean.setSoldStatus(SOLD_STATUS);
        itemBean.setPurchaseStatus(PURCHASE_STATUS);
        itemBean.setBomStatus(BOM_STATUS);
        itemBean.setProxyStatus(PROXY_STATUS);
        itemBean.setSealStatus(SEAL_STATUS);
        itemBean.setTransportType(TRANSPORT_TYPE);
        itemBean.setIsOutProduction(IS_OUT_PRODUCTION);
        itemBean.setIsOccupyTrueInventory(IS_OCCUPY_TRUE_INVENTORY);
        itemBean.setIsEstimateControl(IS_ESTIMATE_CONTROL);
        itemBean.setDepartmentId(DEPARTMENT_ID);

        boolean b = itemService.updateItem(itemBean);
        // Unlike the other methods, this returns the raw boolean instead of a BackResult wrapper.
        return b;
    }

    /**
     * 修改物料编码
     */
    @WebMethod("v2_item/updateItemCode")
    public Object updateItemCode(JsonParams q){
        String itemId = q.checkGetString("itemId");
        String itemCode = q.checkGetString("itemCode");
        // Both itemId and itemCode are required; only the code is changed.
        boolean b = itemService.updateItemCode(itemId, itemCode);
        return BackResult.success(b);
    }

    /**
     * 修改物料分类
     */
    @WebMethod("v2_item/updateItemType")
    public Object updateItemType(JsonParams q){
        // The whole ItemTypeBO is bound from the request, so the request supplies the id and the
        // fields to update.
        ItemTypeBO bo = q.getEntity(ItemTypeBO.class);
        boolean b = itemTypeService.update(bo);
        return BackResult.success(b);
    }


    @WebMethod("v2_item/createItemType")
    public Object createItemType(JsonParams q){
        ItemTypeBO bo = q.getEntity(ItemTypeBO.class);
        // The type id comes from newId() converted to a String, and creation time is set
        // server-side, overriding any values in the request.
        bo.setItemTypeId(itemTypeService.newId() + "");
        bo.setCreateTime(DateUtils.now());
        boolean s = itemTypeService.create(bo);
        return BackResult.success(s);
    }


    @WebMethod("v2_item/removeItemTypeById")
    public Object removeItemTypeById(JsonParams q){
        // The id is required; the boolean result reports whether the service removed the type.
        String id = q.checkGetString("id");
        boolean s = itemTypeService.removeById(id);
        return BackResult.success(s);
    }

    @WebMethod("v2_item/getItemTypeList")
    public Object getItemTypeList(JsonParams q){
        String upperId = q.getStringDef("upperId");
        List<ItemTypeBO> list;
        // With no upperId the top-level (head) types are returned; otherwise the children of the
        // given parent.
        if(StringUtil.isEmpty(upperId)){
            list = itemTypeService.getItemTypeHeadList();
        }else{
            list = itemTypeService.getItemTypeByUpperId(upperId);
        }
        return BackResult.data(list);
    }

    @WebMethod("v2_item/getItemTypeById")
    public Object getItemTypeById(JsonParams q){
        // The id is read with getStringDef, so a missing id is still passed to getById.
        String id = q.getStringDef("id");
        ItemTypeBO bo = itemTypeService.getById(id);
        return BackResult.data(bo);
    }
}
