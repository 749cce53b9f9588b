/*
 * Web methods for pick material orders: creating normal and return orders, editing remarks and
 * line quantities, removing lines or whole orders, changing an order's state, and listing orders
 * by MRP code or by page. The two create endpoints fill the posted PickMaterialBO with a new id
 * and a code from PickMaterialService.newCode. They also set the creator from Current, status 5
 * and the warehouse name fetched over RPC. Each line is then checked and filled from the item RPC
 * service before a single create call. The update endpoint reloads the stored order by code and
 * merges the posted lines into it, while the others pass a code or id straight to the service.
 */
package com.beltabex.service.production.plan.servlet;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ParamsError;
import com.beltabex.global.base.exception.ServiceException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.global.bean.BeanUtil;
import com.beltabex.global.bean.PageBean;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.production.person.service.PersonService;
import com.beltabex.service.production.plan.bean.PickMaterialItemBean;
import com.beltabex.service.production.plan.bean.bo.PickMaterialBO;
import com.beltabex.service.production.plan.service.PickMaterialService;
import com.beltabex.service.production.rpc.RpcManage;
import com.beltabex.service.production.rpc.RpcServiceCache;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class PickMaterialServlet extends PreparedFilterServlet {
    @Resource
    PickMaterialService pickMaterialService;
    @Resource
    PersonService personService;
    @Resource
    RpcManage rpcManage;
    @Resource
    RpcServiceCache rpcServiceCache;

    @WebMethod(value = "v2_pickMaterial/createPickMaterialBack")
    public Object createPickMaterialBack(JsonParams q) throws ServiceException, ParamsError {
        PickMaterialBO pickMaterialBO = q.getEntity(PickMaterialBO.class);

        String now = DateUtils.now();
        String userId = Current.getUser().getUserId();
        String userName = Current.getUser().getDisplayName();
        String pickId = RandomUtils.generateStrId();
        String pickCode = pickMaterialService.newCode();
        String houseId = pickMaterialBO.getHouseId();
        // The new code and the warehouse lookup happen before the item list is checked, so a
        // request with no lines still reaches newCode and the warehouse RPC before the ParamsError
        // is thrown.
        WarehouseBO house = rpcManage.getWarehouseRpcService().getWarehouseById(houseId);

        // isBack 1 marks this as a return order; createPickMaterial sets 0 and fills the rest of
        // the header the same way.
        pickMaterialBO.setIsBack(1);
        pickMaterialBO.setCreateTime(now);
        pickMaterialBO.setPickId(pickId);
        pickMaterialBO.setPickCode(pickCode);
        pickMaterialBO.setStatus(5);
        pickMaterialBO.setCreateUserId(userId);
        pickMaterialBO.setCreateUserName(userName);
        pickMaterialBO.setHouseName(house.getHouseName());

        List<PickMaterialItemBean> itemList = pickMaterialBO.getPickMaterialItemList();
        // A null or empty line list is rejected with a ParamsError naming the item list, and
        // nothing has been saved at this point.
        if (itemList == null || itemList.isEmpty()) {
            throw ExceptionFactory.newParamsError("物品列表");
        }

        for (PickMaterialItemBean pickItem : itemList) {
            String itemId = pickItem.getItemId();
            // Each item is read through RpcManage, not the cache. An unknown id stops the request
            // with a ServiceException that carries the id. Lines already changed in place are not
            // saved, because create runs only after the loop.
            ItemBO item = this.rpcManage.getItemRpcService().getItemById(itemId);
            if (item == null) {
                throw new ServiceException(itemId + "档案号不存在");
            }
            pickItem.setPickId(pickId);
            // Return lines store the posted amount negated, so a posted 3 is saved as -3 and a
            // posted -2 as 2.
            pickItem.setQuantity(BigDecimal.ZERO.subtract(pickItem.getQuantity()));
            pickItem.setPickItemId(RandomUtils.generateStrId());
            pickItem.setTrueQuantity(BigDecimal.ZERO);
            // Unit, unit id and item name are overwritten from the item record, so any values the
            // client sent for them are dropped.
            pickItem.setUnit(item.getUnit());
            pickItem.setUnitId(item.getUnitId());
            pickItem.setItemName(item.getName());
        }
        boolean s = pickMaterialService.create(pickMaterialBO);
        return BackResult.success(s);
    }

    @WebMethod(value = "v2_pickMaterial/createPickMaterial")
    public Object createPickMaterial(JsonParams q) throws ServiceException, ParamsError {
        PickMaterialBO pickMaterialBO = q.getEntity(PickMaterialBO.class);

        String now = DateUtils.now();
        String userId = Current.getUser().getUserId();
        String userName = Current.getUser().getDisplayName();
        String pickId = RandomUtils.generateStrId();
        String pickCode = pickMaterialService.newCode();
        String houseId = pickMaterialBO.getHouseId();
        WarehouseBO house = rpcManage.getWarehouseRpcService().getWarehouseById(houseId);

        pickMaterialBO.setIsBack(0);
        pickMaterialBO.setCreateTime(now);
        pickMaterialBO.setPickId(pickId);
        pickMaterialBO.setPickCode(pickCode);
        pickMaterialBO.setStatus(5);
        pickMaterialBO.setCreateUserId(userId);
        pickMaterialBO.setCreateUserName(userName);
        pickMaterialBO.setHouseName(house.getHouseName());

        List<PickMaterialItemBean> itemList = pickMaterialBO.getPickMaterialItemList();
        if (itemList == null || itemList.isEmpty()) {
            throw ExceptionFactory.newParamsError("物品列表");
        }

        for (PickMaterialItemBean pickItem : itemList) {
            String itemId = pickItem.getItemId();
            ItemBO item = this.rpcManage.getItemRpcService().getItemById(itemId);
            if (item == null) {
                throw new ServiceException(itemId + "档案号不存在");
            }
            pickItem.setPickId(pickId);
            // Unlike the return path, the posted quantity is kept as sent. Each line gets a fresh
            // id and a trueQuantity of zero.
            pickItem.setPickItemId(RandomUtils.generateStrId());
            pickItem.setTrueQuantity(BigDecimal.ZERO);
            pickItem.setUnit(item.getUnit());
            pickItem.setUnitId(item.getUnitId());
            pickItem.setItemName(item.getName());
        }
        boolean s = pickMaterialService.create(pickMaterialBO);
        return BackResult.success(s);
    }

    @WebMethod(value = "v2_pickMaterial/update")
    public Object update(JsonParams q) throws ServiceException, ParamsError {
        PickMaterialBO bo = q.getEntity(PickMaterialBO.class);

        // Only the remark and line quantities come from the posted body; every other header field
        // stays as stored under that pick code.
        PickMaterialBO old = pickMaterialService.getByCode(bo.getPickCode());
        old.setRemark(bo.getRemark());

        //处理明细，修改领取量
        List<PickMaterialItemBean> oldItemList = old.getPickMaterialItemList();
        for (PickMaterialItemBean e : bo.getPickMaterialItemList()) {
            ItemBO item = rpcServiceCache.getItemById(e.getItemId());
            // Posted lines are matched to stored ones by pickItemId. A posted line with no match
            // becomes a new stored line with a fresh id, zero trueQuantity and unit and name read
            // from the cache. Stored lines missing from the post are kept, so a line leaves an
            // order only through removeItem.
            PickMaterialItemBean eItem = BeanUtil.findIdEq(oldItemList, e.getPickItemId());
            if (eItem == null) {
                eItem = new PickMaterialItemBean();
                eItem.setPickId(old.getPickId());
                eItem.setPickItemId(RandomUtils.generateStrId());
                eItem.setQuantity(e.getQuantity());
                eItem.setTrueQuantity(BigDecimal.ZERO);
                eItem.setItemId(e.getItemId());
                eItem.setUnit(item.getUnit());
                eItem.setUnitId(item.getUnitId());
                eItem.setItemName(item.getName());
                oldItemList.add(eItem);
            } else {
                // For a matched line only the quantity is replaced; trueQuantity and item fields
                // keep their stored values.
                eItem.setQuantity(e.getQuantity());
            }
        }
        //修改
        boolean s = pickMaterialService.update(old);
        return BackResult.success(s);
    }


    @WebMethod(value = "v2_pickMaterial/removeItem")
    public Object removeItem(JsonParams q) throws UnmodifiableOrderException, NotFoundOrderException {
        String id = q.checkGetString("id");

        boolean s = pickMaterialService.removeItem(id);
        return BackResult.success(s);
    }

    @WebMethod(value = "v2_pickMaterial/rollBackToWait")
    public Object rollBackToWait(JsonParams q) {
        // The order code is read from the parameter named code, not pickCode as in the get and
        // remove endpoints.
        String pickCode = q.checkGetString("code");

        boolean s = pickMaterialService.rollBackToWait(pickCode);
        return BackResult.success(s);
    }

    @WebMethod(value = "v2_pickMaterial/overPick")
    public Object overPick(JsonParams q) throws NotFoundOrderException {
        String pickCode = q.checkGetString("code");

        boolean s = pickMaterialService.overPick(pickCode);
        return BackResult.success(s);
    }

    @WebMethod(value = "v2_pickMaterial/getPickMaterialByPickCode")
    public Object getPickMaterialByPickCode(JsonParams q) throws ServiceException {
        String pickCode = q.checkGetString("pickCode");

        PickMaterialBO pickBO = pickMaterialService.getByCode(pickCode);
        return BackResult.data(pickBO);
    }

    @WebMethod(value = "v2_pickMaterial/removePickMaterialByPickCode")
    public Object removePickMaterialByPickCode(JsonParams q) throws UnmodifiableOrderException {
        String pickCode = q.checkGetString("pickCode");

        boolean s = pickMaterialService.removeByCode(pickCode);

        return BackResult.success(s);
    }

    @WebMethod(value = "v2_pickMaterial/getPickMaterialList")
    public Object getPickMaterialListByMrpCode(JsonParams q) {
        String mrpCode = q.checkGetString("mrpCode");

        List<PickMaterialBO> pickBOList = pickMaterialService.getListByMrp(mrpCode);

        return BackResult.data(pickBOList);
    }

    @WebMethod(value = "v2_pickMaterial/getPickMaterialListPage")
    public Object getPickMaterialListPage(JsonParams q) {
        int begin = q.getInt("begin", 1);
        int size = q.getInt("size",99999);
        // begin arrives as a 1-based page number and is turned into a row offset: page 3 with size
        // 20 gives (3-1)*20 = 40. The defaults, page 1 and size 99999, give offset 0 and a page of
        // up to 99999 rows.
        begin = (begin -1) * size;
        String mrpCode = q.getStringDef("mrpCode");
        String createBeginDate = q.getStringDef("createBeginDate");
        String createEndDate = q.getStringDef("createEndDate");
        String billTypeId = q.getStringDef("billTypeId");

        // A non-empty end date is moved one day later with DateUtils.getAddDateByDay and the
        // pattern yyyy-MM-dd HH:mm:ss before it reaches the service. The begin date and the other
        // filters go through unchanged.
        if(!createEndDate.isEmpty()){
            createEndDate = DateUtils.getAddDateByDay(createEndDate,1,"yyyy-MM-dd HH:mm:ss");
        }

        PageBean<PickMaterialBO> pickBOList = pickMaterialService.getList(begin, size, mrpCode, createBeginDate, createEndDate,billTypeId);

        return BackResult.data(pickBOList);
    }

}
