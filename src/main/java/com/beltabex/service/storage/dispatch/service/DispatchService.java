/*
 * Declares the dispatch operations on DispatchBO: create, update, list, lookup by id or code,
 * audit, sending, completion, rollback, print counting and new codes. Each method that locates one
 * order by code or id declares NotFoundOrderException, and the two removals and rollbackToWaitPass
 * also declare UnmodifiableOrderException.
 */
package com.beltabex.service.storage.dispatch.service;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.storage.dispatch.bean.bo.DispatchBO;
import com.beltabex.service.storage.inventory.bean.TodoInventoryTaskBean;

import java.util.List;

public interface DispatchService {

    public boolean createDispatch(DispatchBO bo);

    public boolean updateDispatch(DispatchBO bo);

    public List<DispatchBO> getDispatchList( String code, String beginDate,String endDate);

    public boolean removeDispatchByCode(String code) throws NotFoundOrderException, UnmodifiableOrderException;

    public boolean removeDispatchItem(String dispatchItemId) throws UnmodifiableOrderException, NotFoundOrderException;

    public boolean passDispatch(String code, String auditUserName) throws NotFoundOrderException;

    public boolean overDispatch(String code) throws NotFoundOrderException;

    public boolean sendOver(String code, String sendUserName, String sendTime) throws NotFoundOrderException;

    public boolean rollbackToWaitPass(String code) throws NotFoundOrderException, UnmodifiableOrderException;

    public String newCode();

    public DispatchBO getDispatchById(String id) throws NotFoundOrderException;

    public DispatchBO getDispatchByCode(String code) throws NotFoundOrderException;

    public List<TodoInventoryTaskBean> getTodoTaskList(String contactName, List<String> orgHouseIds, List<Integer> statusList, String fromDateText, String toDateText, String departmentId, List<String> warehouseIds, String interiorNo);

    public boolean addPrintCount(String dispatchCode) throws NotFoundOrderException;
}
