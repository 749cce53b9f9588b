/*
 * Serves the BOM web endpoints registered under "v2_bom/...". Each handler reads a JsonParams
 * request, checks the required keys, delegates to BomService or BomLossService, and wraps the
 * outcome with BackResult.data for queries or BackResult.success for writes. Item and item-type
 * details come from the item RPC service reached through RpcManage. The servlet keeps no request
 * state of its own; its only fields are the three injected services, which every handler shares.
 * Creating a version builds the version record and its BOM record together and saves them in one
 * service call.
 */
package com.beltabex.service.production.bom.servlet;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.item.bean.bo.ItemTypeBO;
import com.beltabex.service.production.bom.bean.BomBean;
import com.beltabex.service.production.bom.bean.BomItemBean;
import com.beltabex.service.production.bom.bean.BomTagBean;
import com.beltabex.service.production.bom.bean.VersionBean;
import com.beltabex.service.production.bom.bean.bo.BomBO;
import com.beltabex.service.production.bom.bean.bo.BomItemBO;
import com.beltabex.service.production.bom.service.BomLossService;
import com.beltabex.service.production.bom.service.BomService;
import com.beltabex.service.production.core.constant.Constant;
import com.beltabex.service.production.plan.bean.bo.LossBO;
import com.beltabex.service.production.rpc.RpcManage;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class BomServlet extends PreparedFilterServlet {

    /**
     * Injected by the container; handlers use these services directly and never assign them.
     */
    @Resource
    BomService bomService;
    @Resource
    RpcManage rpcManage;
    @Resource
    BomLossService bomLossService;

    @WebMethod(value = "v2_bom/getItemLossList")
    public Object getItemLossList(JsonParams qp){
        // BOM_ID is the only required key; the three filters default to an empty string when
        // absent.
        String BOM_ID = qp.checkGetString("BOM_ID");
        String WL_TYPE_ID = qp.getString("WL_TYPE_ID","");
        String wlName = qp.getString("WL_NAME","");
        String wlCode = qp.getString("WL_CODE","");
        String typeName;
        // The service filters by type name, not type id, so the id is first resolved through the
        // item RPC. An empty id or an unknown type both pass an empty name on.
        if(StringUtil.isEmpty(WL_TYPE_ID)){
            typeName = "";
        }else {
            ItemTypeBO itemTypeResult = rpcManage.getItemRpcService().getItemTypeById(WL_TYPE_ID);
            typeName = itemTypeResult == null ? "" : itemTypeResult.getItemTypeName();
        }
        RecordSet list =  bomLossService.getItemLossList(BOM_ID,typeName, wlName, wlCode);
        return BackResult.data(list);
    }

    @WebMethod(value = "v2_bom/getLossList")
    public Object getLossList(JsonParams q){
        String bomId = q.checkGetString("bomId");

        // The service takes a list of BOM ids, so the single id is wrapped in a one-element list.
        List<LossBO> list = bomLossService.getList(Arrays.asList(bomId));
        return BackResult.data(list);
    }

    @WebMethod(value = "v2_bom/saveLoss")
    public Object saveLoss(JsonParams q){
        // All three keys must be present before the body is mapped onto LossBO.
        q.check("itemId", "bomId", "quantity");
        LossBO bo = q.getEntity(LossBO.class);
        // Name and unit come from the item record fetched by id, not from the request, so they
        // match the item service.
        ItemBO item = rpcManage.getItemRpcService().getItemById(bo.getItemId());
        bo.setItemName(item.getName());
        bo.setUnitId(item.getUnitId());
        bo.setUnitName(item.getUnit());
        boolean s = bomLossService.save(bo);
        return BackResult.success(s);
    }

    @WebMethod(value = "v2_bom/removeLoss")
    public Object removeLoss(JsonParams q) throws NotFoundOrderException {
        String id = q.checkGetString("id");
        boolean s = bomLossService.removeById(id);
        return BackResult.success(s);
    }

    @WebMethod(value = "v2_bom/createItem")
    public Object createItem(JsonParams q){
        String BOM_ID = q.checkGetString("BOM_ID");
        String WL_ID = q.checkGetString("WL_ID");
        // Count and loss ratio both default to zero. TAG is read without a check and may be
        // absent.
        BigDecimal WL_COUNT = q.getBigDecimal("WL_COUNT",BigDecimal.ZERO);
        BigDecimal BATCH_LOSS_RATIO = q.getBigDecimal("BATCH_LOSS_RATIO", BigDecimal.ZERO);
        String TAG = q.getString("TAG");
        ItemBO item = rpcManage.getItemRpcService().getItemById(WL_ID);
        BomItemBean bomItem = new BomItemBean();
        bomItem.setBatchLossRatio(BATCH_LOSS_RATIO);
        bomItem.setBomId(BOM_ID);
        bomItem.setTag(TAG);
        // The BOM line takes its unit from the item record looked up by WL_ID.
        bomItem.setUnitId(item.getUnitId());
        bomItem.setCreateTime(DateUtils.now());
        bomItem.setQuantity(WL_COUNT);
        bomItem.setItemId(WL_ID);
        // The ratio arrives as a percentage and becomes a fraction kept to 10 decimal places,
        // rounding half down. True quantity is quantity plus quantity times that fraction. For
        // example, quantity 200 and ratio 5 give 0.0500000000 and a true quantity of
        // 210.0000000000. A zero ratio leaves the true quantity equal to the count.
        BigDecimal lossRatio = bomItem.getBatchLossRatio().divide(new BigDecimal("100"),10, BigDecimal.ROUND_HALF_DOWN);
        bomItem.setTrueQuantity(bomItem.getQuantity().add(bomItem.getQuantity().multiply(lossRatio)));
        boolean b = bomService.saveItem(bomItem);
        return BackResult.success(b);
    }

    @WebMethod(value = "v2_bom/enableVersion")
    public Object updateEnableStatus(JsonParams q) throws NotFoundOrderException {
        String versionId = q.checkGetString("versionId");
        boolean s = bomService.enableVersion(versionId);
        return BackResult.success(s);
    }

    @WebMethod(value = "v2_bom/disableVersion")
    public Object disableVersion(JsonParams q) throws NotFoundOrderException {
        String versionId = q.checkGetString("versionId");
        boolean s = bomService.disableVersion(versionId);
        return BackResult.success(s);
    }

    @WebMethod(value = "v2_bom/getBomTagList")
    public Object getBomTagList(JsonParams q) {
        List<BomTagBean> list = bomService.getBomTagList();
        return BackResult.data(list);
    }

    @WebMethod(value = "v2_bom/getBomItemByBom")
    public Object getBomItemByBom(JsonParams q) {
        String bomId = q.checkGetString("bomId");
        // Both the BOM id and the item type id are required here, unlike the name filters of
        // getBomItem.
        String itemTypeId = q.checkGetString("itemTypeId");
        List<BomItemBO> data = bomService.getBomItemByBom(bomId,itemTypeId);

        // Sorts by item type id as an integer, highest first. Equal ids compare as 0, and any id
        // that fails to parse also gives 0, so the ordering among such unparseable entries is
        // not consistent.
        Collections.sort(data, new Comparator<BomItemBO>() {
            @Override
            public int compare(BomItemBO o1, BomItemBO o2) {
                try{
                    return Integer.compare(Integer.valueOf(o2.getItemTypeId()), Integer.valueOf(o1.getItemTypeId()));
                }catch (Throwable t){
                    return 0;
                }
            }
        });

        return BackResult.data(data);
    }

    @WebMethod(value = "v2_bom/getBomInfoByEnable")
    public Object getBomInfoByEnable(JsonParams q) {
        String itemId = q.checkGetString("itemId");
        // Returns the BOMs for the given item that the service treats as enabled.
        List<BomBO> data = bomService.getBomByEnable(itemId);
        return BackResult.data(data);
    }

    @WebMethod(value = "v2_bom/removeBomItem")
    public Object removeItem(JsonParams q) {
        String bomId = q.checkGetString("bomId");
        String itemId = q.checkGetString("itemId");
        // A BOM line is identified by the pair of BOM id and item id, not by a line id of its own.
        boolean s = bomService.removeItem(bomId,itemId);
        return BackResult.success(s);
    }

    @WebMethod(value = "v2_bom/getBomItem")
    public Object getBomItem(JsonParams qp) throws UnsupportedEncodingException {
        // Uses the same filter handling as getItemLossList: the type id is turned into a name, and
        // an empty or unknown id gives an empty name. Here the query goes to bomService.
        String BOM_ID = qp.checkGetString("BOM_ID");
        String WL_TYPE_ID = qp.getString("WL_TYPE_ID","");
        String wlName = qp.getString("WL_NAME","");
        String wlCode = qp.getString("WL_CODE","");
        String typeName;
        if(StringUtil.isEmpty(WL_TYPE_ID)){
            typeName = "";
        }else {
            ItemTypeBO itemTypeResult = rpcManage.getItemRpcService().getItemTypeById(WL_TYPE_ID);
            typeName = itemTypeResult == null ? "" : itemTypeResult.getItemTypeName();
        }
        RecordSet list =  bomService.getBomItem(BOM_ID,typeName, wlName, wlCode);
        return BackResult.data(list);
    }

    @WebMethod(value = "v2_bom/createBomVersion")
    public Object create_bom_version(JsonParams q){
        // Remark, name and product id are all required, so an empty remark must still be sent.
        String REMARK = q.checkGetString("REMARK");
        String VERSION_NAME = q.checkGetString("VERSION_NAME");
        String PRO_ID = q.checkGetString("PRO_ID");
        VersionBean version = new VersionBean();
        version.setBomVersionId(RandomUtils.generateStrId());
        // The service derives the next number from the product id. String concatenation stores it
        // as text.
        version.setVersionNumber(bomService.newVersionNumber(PRO_ID) + "");
        version.setVersionName(VERSION_NAME);
        version.setProId(PRO_ID);
        version.setRemark(REMARK);
        // The creator is the display name of the user bound to the current request.
        version.setCreatePerson(Current.getUser().getDisplayName());
        version.setCreateTime(DateUtils.now());
        // Both the new version and its BOM start disabled, with status 0. They only become active
        // through a separate enableVersion call.
        version.setStatus(Constant.BOM_VERSION_DISABLE);
        // The BOM points at the version through the version's generated id. It takes the product
        // id as its item and the version name as its own name.
        BomBean bomBean = new BomBean();
        bomBean.setBomId(RandomUtils.generateStrId());
        bomBean.setItemId(version.getProId());
        bomBean.setBomVersionId(version.getBomVersionId());
        bomBean.setBomName(version.getVersionName());
        bomBean.setCreateTime(DateUtils.now());
        bomBean.setStatus(Constant.BOM_DISABLE);
        boolean s = bomService.createVersion(version,bomBean);
        return BackResult.success(s);
    }

}
