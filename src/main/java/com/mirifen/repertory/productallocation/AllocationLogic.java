/*
 * Declares the operations on allocation records, each keyed by an allocation code, together with
 * their product lines and paged and received-goods queries. The servlet calls saveAllocation first
 * and then saveAllocationProduct for each product. After that it moves the record forward through
 * updateAllocationSend, updateAllocationAcceptTask, updateAllocationPackage and
 * updateAllocationAcceptGoods.
 */
package com.mirifen.repertory.productallocation;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface AllocationLogic {

    public boolean saveAllocation(Context ctx, String alloCode, int alloType, String oldId, String newId, String endTime);

    /**
     * The servlet passes the FROM_KW_ID and TO_KW_ID request values as the second and third
     * arguments.
     */
    public boolean updateAllocation(String alloCode, String oldPro, String newPro);

    public boolean updateAllocationSend(String alloCode);

    public boolean updateAllocationAcceptTask(Context ctx, String alloCode);

    public Record getSingleAllocation(String alloCode);

    public boolean updateAllocationPackage(Context ctx, String alloCode);

    public boolean updateAllocationAcceptGoods(Context ctx, String alloCode);

    public boolean deleteAllocation(String alloCode);

    public Record getAllAllocationPageList(Context ctx, String userType, String akwID,
                                           String bkwID, String createTime, String sendTime,
                                           String acceptTaskTime, String packageTime,
                                           String acceptGoodsTime, int alloType, int page, int count);

    public boolean saveAllocationProduct(String alloCode, String proID, int assCount);

    /**
     * The returned Record's fields are decided by the implementation.
     */
    public Record ExistsAlloPro(String alloCode, String proID);

    public boolean deleteAllocationProduct(String alloCode);

    public RecordSet getAllocationProduct(String alloCode);

    /**
     * The servlet calls this when ERP order creation fails after updateAllocationSend has
     * succeeded.
     */
    public boolean updateAllocationSendBack(String alloCode);

    public boolean updateAllocationOrderNo(String AlloCode, String OrderNo);

    /**
     * columName names the count column to write; the servlet passes "PACKAGE_PRO_COUNT" or
     * "ACCEPT_PRO_COUNT".
     */
    public boolean updateAllocationProductCount(String AlloCode, String proID, String columName, int count);

    public Record getSingleAllocationBase(String AlloCode);
    
    public RecordSet getAllAllocationReceived(Context ctx,String goodsSJ_id);

}
