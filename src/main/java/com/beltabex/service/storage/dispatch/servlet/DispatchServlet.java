/*
 * Exposes dispatch-order operations as web methods under the v2_dispatch path. Each one reads its
 * parameters from a JsonParams request and delegates to DispatchService. The result is wrapped
 * with BackResult.data for queries or BackResult.success for actions. Create and update fill in
 * the incoming DispatchBO on the server: they reset header fields the client must not decide,
 * derive zone names from ids, and copy each item line's name, type and unit from the item cache.
 * User names come from the current session, or for sendOver from the user RPC service.
 */
package com.beltabex.service.storage.dispatch.servlet;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.common.ZoneUtil;
import com.beltabex.global.base.constant.ConstantLib;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ParamsError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.storage.dispatch.bean.DispatchItemBean;
import com.beltabex.service.storage.dispatch.bean.bo.DispatchBO;
import com.beltabex.service.storage.dispatch.service.DispatchConfigService;
import com.beltabex.service.storage.dispatch.service.DispatchService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.rpc.RpcServiceCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class DispatchServlet extends PreparedFilterServlet {

    /**
     * Item lookups for createDispatch and updateDispatch go through this cache, while user lookups
     * go through rpcManage.
     */
    @Resource
    RpcServiceCache rpcServiceCache;
    @Resource
    DispatchConfigService configService;
    @Resource
    DispatchService dispatchService;
    @Resource
    RpcManage rpcManage;

    @WebMethod("v2_dispatch/getDispatchList")
    public Object getDispatchList(JsonParams q){
        String beginDate = q.checkGetString("beginDate");
        String endDate = q.checkGetString("endDate");
        String code = q.getStringDef("code").trim();
        // The end date is moved one day later in yyyy-MM-dd form before the query, so for an end
        // day D the service receives D plus one as its upper bound. The begin date is passed
        // unchanged.
        endDate = DateUtils.getAddDateByDay(endDate, 1, "yyyy-MM-dd");
        List<DispatchBO> list = dispatchService.getDispatchList(code, beginDate, endDate);
        return BackResult.data(list);
    }

    @WebMethod("v2_dispatch/getDispatchType")
    public Object getDispatchType(JsonParams q){
        // Builds one two-key record per map entry, dispatchTypeId and dispatchTypeName, in the
        // map's own iteration order. The client therefore gets an array of objects instead of an
        // object keyed by number.
        Map<Integer, String> map = ConstantLib.getDispatchTypeMap();
        List<Map> list = new ArrayList<>();
        for (Map.Entry<Integer, String> e : map.entrySet()){
            list.add(Record.of("dispatchTypeId", e.getKey(), "dispatchTypeName", e.getValue()));
        }
        return BackResult.data(list);
    }

    @WebMethod("v2_dispatch/sendOver")
    public Object sendOver(JsonParams q) throws NotFoundOrderException {
        //code
        String code = q.checkGetString("code");
        //sendUserId
        String sendUserId = q.checkGetString("sendUserId");
        //sendTime
        String sendTime = q.checkGetString("sendTime");

        // The send user is resolved by id through the user RPC service, and only its display name
        // reaches the service. The stored sender is therefore a name, not the id the caller sent.
        UserBO user = rpcManage.getUserRpcService().getUserById(sendUserId);
        String userName = user.getDisplayName();

        boolean s = dispatchService.sendOver(code, userName, sendTime);

        return BackResult.success(s);
    }

    @WebMethod("v2_dispatch/passDispatch")
    public Object passDispatch(JsonParams q) throws NotFoundOrderException {
        //code
        String code = q.checkGetString("code");
        // The approver is the logged-in user, not a request parameter, so the client cannot choose
        // whose name is recorded for passing the order.
        String userName = Current.getUser().getDisplayName();

        boolean s = dispatchService.passDispatch(code, userName);

        return BackResult.success(s);
    }
    @WebMethod("v2_dispatch/rollbackToWaitPass")
    public Object rollbackToWaitPass(JsonParams q) throws UnmodifiableOrderException, NotFoundOrderException {
        //code
        String code = q.checkGetString("code");
        // Neither UnmodifiableOrderException nor NotFoundOrderException is caught here; both leave
        // the method exactly as the service throws them.
        boolean s = dispatchService.rollbackToWaitPass(code);
        return BackResult.success(s);
    }

    @WebMethod("v2_dispatch/removeDispatch")
    public Object removeDispatch(JsonParams q) throws UnmodifiableOrderException, NotFoundOrderException {
        //code
        String code = q.checkGetString("code");
        boolean s = dispatchService.removeDispatchByCode(code);
        return BackResult.success(s);
    }

    @WebMethod("v2_dispatch/overDispatch")
    public Object overDispatch(JsonParams q) throws NotFoundOrderException {
        //code
        String code = q.checkGetString("code");

        boolean s = dispatchService.overDispatch(code);

        return BackResult.success(s);
    }

    @WebMethod("v2_dispatch/getDispatchByCode")
    public Object getDispatchByCode(JsonParams q) throws NotFoundOrderException {
        //code
        String code = q.checkGetString("code");
        DispatchBO bo = dispatchService.getDispatchByCode(code);
        return BackResult.data(bo);
    }

    @WebMethod("v2_dispatch/removeDispatchItem")
    public Object removeDispatchItem(JsonParams q) throws NotFoundOrderException, UnmodifiableOrderException {
        //id
        String id = q.checkGetString("id");
        // Removes a single item line by its own id, unlike the other endpoints here, which address
        // a whole order by its code.
        boolean s = dispatchService.removeDispatchItem(id);

        return BackResult.success(s);
    }

    @WebMethod("v2_dispatch/createDispatch")
    public Object createDispatch(JsonParams q) throws ParamsError {
        // Whatever the request carried for send, audit and print fields is blanked or zeroed, so a
        // new order always starts unsent, unaudited and with a print count of 0.
        DispatchBO bo = q.getEntity(DispatchBO.class);
        bo.setSendUser("");
        bo.setSendTime("");
        bo.setAuditUser("");
        bo.setAuditTime("");
        bo.setPrintCount(0);
        // Province, city and area names are derived from their ids through ZoneUtil and override
        // any names sent by the client.
        bo.setAreaName(ZoneUtil.areaIdToName(bo.getAreaId()));
        bo.setCityName(ZoneUtil.cityIdToName(bo.getCityId()));
        bo.setProvinceName(ZoneUtil.provinceIdToName(bo.getProvinceId()));
        // The dispatch id must be set before the item loop, because every item line copies it as
        // its parent id.
        bo.setDispatchId(RandomUtils.generateStrId());
        bo.setDispatchCode(dispatchService.newCode());
        bo.setCreateTime(DateUtils.now());
        bo.setCreateUserName(Current.getUser().getDisplayName());
        // initial status codes of a newly created dispatch order
        bo.setStatus(5);
        bo.setSendStatus(0);
        bo.setInStatus(0);
        bo.setOutStatus(0);
        for (DispatchItemBean e : bo.getDispatchItemList()) {
            // Item name, type and unit come from the cached item, not from the request. The unit
            // field receives the item's unitId, and unitName receives item.getUnit().
            ItemBO item = rpcServiceCache.getItemById(e.getItemId());
            e.setDispatchId(bo.getDispatchId());
            e.setDispatchItemId(RandomUtils.generateStrId());
            e.setItemName(item.getName());
            e.setItemTypeId(item.getItemTypeId());
            e.setItemTypeName(item.getItemTypeName());
            e.setUnit(item.getUnitId());
            e.setUnitName(item.getUnit());
        }
        // Only the service's boolean is returned, not the generated dispatch id or code.
        boolean s = dispatchService.createDispatch(bo);
        return BackResult.success(s);
    }

    @WebMethod("v2_dispatch/addPrintCount")
    public Object addPrintCount(JsonParams q) throws NotFoundOrderException {
        //code
        String code = q.checkGetString("code");
        boolean s = dispatchService.addPrintCount(code);
        return BackResult.success(s);
    }

    @WebMethod("v2_dispatch/updateDispatch")
    public Object updateDispatch(JsonParams q) throws ParamsError, NotFoundOrderException {
        // The request is used only for its dispatch code and the fields copied below. Header
        // fields not listed, such as status, print count, creator and zone, keep their stored
        // values.
        DispatchBO bo = q.getEntity(DispatchBO.class);
        DispatchBO old = dispatchService.getDispatchByCode(bo.getDispatchCode());
        old.setDispatchType(bo.getDispatchType());
        old.setFromKw(bo.getFromKw());
        old.setAddr(bo.getAddr());
        old.setContactName(bo.getContactName());
        old.setContactTel(bo.getContactTel());
        old.setRemark(bo.getRemark());

        old.setPickupTime(bo.getPickupTime());
        old.setDeliverTime(bo.getDeliverTime());
        old.setUseTime(bo.getUseTime());
        old.setUseMaxTime(bo.getUseMaxTime());
        old.setUseMinTime(bo.getUseMinTime());

        // Items are merged into the stored order's own list. A request line whose dispatchItemId
        // matches a stored line updates that line in place, any other request line is appended
        // with a fresh id, and stored lines absent from the request stay as they are.
        List<DispatchItemBean> oldItemList = (List<DispatchItemBean>) old.getDispatchItemList();

        for (DispatchItemBean e : bo.getDispatchItemList()) {
            ItemBO item = rpcServiceCache.getItemById(e.getItemId());
            // A request line with a blank dispatchItemId gets null from findItem and becomes a new
            // line. Two request lines with the same existing id both update that one stored line,
            // and the later one's values win.
            DispatchItemBean dsItem = findItem(e.getDispatchItemId(), oldItemList);
            if (dsItem == null){
                dsItem = new DispatchItemBean();
                dsItem.setDispatchItemId(RandomUtils.generateStrId());
                oldItemList.add(dsItem);
            }
            dsItem.setDispatchCount(e.getDispatchCount());
            dsItem.setEstimateCount(e.getEstimateCount());
            dsItem.setProductionDate(e.getProductionDate());
            // Every field, dispatchId included, is rewritten on matched lines too. Each line
            // therefore points at the stored order and carries fresh names from the item cache.
            dsItem.setDispatchId(old.getDispatchId());
            dsItem.setItemId(item.getItemId());
            dsItem.setItemName(item.getName());
            dsItem.setItemTypeId(item.getItemTypeId());
            dsItem.setItemTypeName(item.getItemTypeName());
            dsItem.setUnit(item.getUnitId());
            dsItem.setUnitName(item.getUnit());
        }

        boolean s = dispatchService.updateDispatch(old);
        return BackResult.success(s);
    }

    /**
     * Linear search by dispatchItemId that returns the first equal id in list order. An empty id
     * returns null at once, so request lines without an id are always treated as new.
     */
    private DispatchItemBean findItem(String dispatchItemId, List<? extends DispatchItemBean> list) {
        if (StringUtil.isEmpty(dispatchItemId)){
            return null;
        }
        for (DispatchItemBean e : list){
            if (e.getDispatchItemId().equals(dispatchItemId)){
                return e;
            }
        }
        return null;
    }
}
