/*
 * Service contract for transfers: creating one from a TransferBO, issuing a new code, listing by
 * bill date, listing to-do inventory tasks, finishing one by code, and looking one up or removing
 * it. Lookup and removal declare NotFoundOrderException, and removal also declares
 * UnmodifiableOrderException; in TransferEventImpl, a throw from getTransferByCode stops the
 * update before any write.
 */
package com.beltabex.service.storage.transfer.service;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.storage.inventory.bean.TodoInventoryTaskBean;
import com.beltabex.service.storage.transfer.bean.bo.TransferBO;

import java.util.List;

public interface TransferService {
    boolean createTransfer(TransferBO transferBO);
    String newCode();
    //调拨进出查询
    List<TransferBO> getTransferList(String transferBeginDate, String transferEndDate);
    List<TodoInventoryTaskBean> getTodoTaskList(String kwId, List<String> videoSameKwList ,List<Integer> typeList , String inboundPlanBeginTime ,  String inboundPlanEndTime);
    //出入库单完结
    boolean overTransfer(String transferCode) throws NotFoundOrderException;
    TransferBO getTransferByCode(String transferCode) throws NotFoundOrderException;
    TransferBO getTransferById(String transferId) throws NotFoundOrderException;
    boolean removeTransferById(String transferId) throws NotFoundOrderException, UnmodifiableOrderException ;

}
