/*
 * Exposes "v2_transfer/" web methods. Each one reads parameters from JsonParams, calls
 * TransferService and wraps the outcome with BackResult: writes return a success flag, reads
 * return data. Creation fills the server-side fields of the order and its items before anything is
 * saved.
 */
package com.beltabex.service.storage.transfer.servlet;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ParamsError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.storage.rpc.RpcServiceCache;
import com.beltabex.service.storage.transfer.bean.TransferItemBean;
import com.beltabex.service.storage.transfer.bean.bo.TransferBO;
import com.beltabex.service.storage.transfer.service.TransferService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class TransferServlet extends PreparedFilterServlet {

    @Resource
    TransferService transferService;
    @Resource
    RpcServiceCache rpcServiceCache;



    @WebMethod("v2_transfer/createTransfer")
    public Object createTransfer(JsonParams q) throws ParamsError {
        // The fields set below overwrite any client-sent values. Status 15 is the pending state in
        // the service's to-do filter, and both the inbound and outbound flags start at 0.
        TransferBO bo = q.getEntity(TransferBO.class);
        String code = transferService.newCode();

        bo.setTransferId(RandomUtils.generateStrId());
        bo.setTransferCode(code);
        bo.setCreateTime(DateUtils.now());
        bo.setCreateUserName(Current.getUser().getDisplayName());
        bo.setIsInbound(0);
        bo.setIsOutbound(0);
        bo.setStatus(15);

        // Each item is linked to the new transfer id and gets its own random id. Its name, type
        // and unit come from the item cache, replacing anything the client sent.
        for (TransferItemBean transferItem : bo.getTransferItemList()) {
            ItemBO item = rpcServiceCache.getItemById(transferItem.getItemId());

            transferItem.setTransferId(bo.getTransferId());
            transferItem.setTransferItemId(RandomUtils.generateStrId());
            transferItem.setItemName(item.getName());
            transferItem.setItemTypeId(item.getItemTypeId());
            transferItem.setItemTypeName(item.getItemTypeName());
            // The unit id goes into unit and the unit text into unitName.
            transferItem.setUnit(item.getUnitId());
            transferItem.setUnitName(item.getUnit());
        }
        boolean s = transferService.createTransfer(bo);
        return BackResult.success(s);
    }


    @WebMethod("v2_transfer/overTransfer")
    public Object overTransfer(JsonParams q) throws NotFoundOrderException {
        // The value of the "code" parameter is passed on as the id, and the service looks it up by
        // id.
        String id = q.checkGetString("code");
        boolean s = transferService.overTransfer(id);
        return BackResult.success(s);
    }


    @WebMethod("v2_transfer/getTransferList")
    public Object getTransferList(JsonParams q) {
        String transferBeginDate = q.checkGetString("transferBeginDate");
        String transferEndDate = q.checkGetString("transferEndDate");
        // The end date is moved one day later and formatted with this pattern before the query,
        // which widens the requested range by one day.
        transferEndDate = DateUtils.getAddDateByDay(transferEndDate, 1, "yyyy-MM-dd HH:mm:ss");

        List<TransferBO> list = transferService.getTransferList(transferBeginDate, transferEndDate);
        return BackResult.data(list);
    }


    @WebMethod("v2_transfer/getTransferByCode")
    public Object getTransferByCode(JsonParams q) throws NotFoundOrderException {
        String code = q.checkGetString("code");
        TransferBO bo = transferService.getTransferByCode(code);
        return BackResult.data(bo);
    }


    @WebMethod("v2_transfer/getTransferById")
    public Object getTransferById(JsonParams q) throws NotFoundOrderException {
        String id = q.checkGetString("id");
        TransferBO bo = transferService.getTransferById(id);
        return BackResult.data(bo);
    }


    @WebMethod("v2_transfer/removeTransfer")
    public Object removeTransfer(JsonParams q) throws NotFoundOrderException, UnmodifiableOrderException {
        String id = q.checkGetString("id");
        // Deletion is refused with UnmodifiableOrderException when an inbound or outbound record
        // already uses the order's code.
        boolean s = transferService.removeTransferById(id);
        return BackResult.success(s);
    }


}
