/*
 * Declares the internal work operations over work beans: code generation, loading a work with its
 * items, transaction-building create and remove steps, item changes, finishing a work and filtered
 * listing.
 */
package com.beltabex.service.storage.wrok.service;

import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.storage.wrok.bean.WorkBean;
import com.beltabex.service.storage.wrok.bean.WorkItemBean;
import com.beltabex.service.storage.wrok.bean.bo.WorkBO;

import java.util.List;

public interface WorkService {

    String newCode();

    WorkBO getWorkByTaskSourceId(String taskSourceId) throws NotFoundOrderException;

    Transaction removeWorkByTaskSourceCode(String taskSourceCode);

    /**
     * The returned Transaction is left uncommitted by the implementation, so the caller must
     * commit it, possibly with other steps.
     */
    Transaction createWork(WorkBean workBean);

    boolean createWorkItem(WorkItemBean workItemBean);

    boolean overWork(String taskSourceCode, String userId) throws NotFoundOrderException;

    boolean removeWorkItem(String workItemId);

    List<WorkBO> getWorkList(String status, String userId, String inOutType);
    
}
