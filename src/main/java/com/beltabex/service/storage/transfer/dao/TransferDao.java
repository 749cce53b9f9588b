/*
 * Builds the SQL for transfer headers in erp_storage_transfer and their lines in
 * erp_storage_transfer_item through the SqlEx builder. Writes come back as Transaction objects,
 * which a caller such as TransferEventImpl merges with putTr and commits together. Reads run
 * immediately and map rows onto TransferBean or TransferItemBean. Deletion is soft:
 * deleteTransferById stamps DELETE_TIME, and every read of erp_storage_transfer here requires
 * DELETE_TIME IS NULL, so a deleted transfer is no longer found by code, id or list queries.
 * Single string values in conditions, such as ids, codes and dates, pass through quote.
 */
package com.beltabex.service.storage.transfer.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.storage.transfer.bean.TransferBean;
import com.beltabex.service.storage.transfer.bean.TransferItemBean;
import com.beltabex.service.storage.transfer.bean.bo.TransferBO;

import java.math.BigDecimal;
import java.util.List;

public class TransferDao {
    /**
     * Turns a value into a single-quoted SQL literal, doubling each backslash and each single
     * quote; for a'b\c it yields 'a''b\\c'. String.valueOf turns a null argument into the text
     * null, so quote(null) gives 'null' rather than SQL NULL.
     */
    private static String quote(String value) {
        String text = String.valueOf(value);
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }
    /**
     * Maps every header field, including STATUS and ORG_KW_ID, into one insert row and hands it
     * back as a Transaction for the caller to commit. TRANSFER_ID is taken from the bean as given;
     * no id is generated here.
     */
    public Transaction createTransfer(TransferBean bo){
        String transferId = bo.getTransferId();
        String transferCode = bo.getTransferCode();
        String billTime = bo.getBillTime();
        String fromKw = bo.getFromKw();
        String toKw = bo.getToKw();
        String remark = bo.getRemark();
        String createUserName = bo.getCreateUserName();
        String createTime = bo.getCreateTime();
        String operateUserId = bo.getOperateUserId();
        Integer isInbound = bo.getIsInbound();
        Integer isOutbound = bo.getIsOutbound();

        return SqlEx.insert("erp_storage_transfer")
                .column("TRANSFER_ID","TRANSFER_CODE","BILL_TIME","FROM_KW","TO_KW","REMARK","CREATE_USER_NAME","CREATE_TIME","OPERATE_USER_ID","IS_INBOUND","IS_OUTBOUND","STATUS","ORG_KW_ID")
                .value(transferId,transferCode,billTime,fromKw,toKw,remark,createUserName,createTime,operateUserId,isInbound,isOutbound,bo.getStatus(),bo.getOrgKwId())
                .toTransaction();
    }
    /**
     * Collects one insert per item into a single Transaction via addEx. Every row uses the
     * header's transfer id rather than any id on the item, so each line links to bo's header. An
     * empty list returns an empty transaction; the list must not be null, since size() is called
     * on it.
     */
    public Transaction createTransferItem(TransferBO bo){
        Transaction transaction = SqlEx.transaction();
        List<? extends TransferItemBean> transferItemList=bo.getTransferItemList();
        String transferId = bo.getTransferId();
        for(int i = 0;i<transferItemList.size();i++){
            TransferItemBean transferItemBean = transferItemList.get(i);
            String transferItemId = transferItemBean.getTransferItemId();
            String itemId = transferItemBean.getItemId();
            String itemName = transferItemBean.getItemName();
            Integer unit = transferItemBean.getUnit();
            BigDecimal transferCount = transferItemBean.getTransferCount();
            String itemTypeId = transferItemBean.getItemTypeId();
            String itemTypeName = transferItemBean.getItemTypeName();
            String unitName = transferItemBean.getUnitName();
            String productionDate = transferItemBean.getProductionDate();
            transaction.addEx(SqlEx.insert("erp_storage_transfer_item")
                    .column("TRANSFER_ITEM_ID","TRANSFER_ID","ITEM_ID","ITEM_NAME","ITEM_TYPE_ID","ITEM_TYPE_NAME","TRANSFER_COUNT","UNIT","UNIT_NAME","PRODUCTION_DATE")
                    .value(transferItemId,transferId,itemId,itemName,itemTypeId,itemTypeName,transferCount,unit,unitName,productionDate));
        }
        return transaction;
    }
    /**
     * Lists live transfers whose STATUS lies in the inclusive range minStatus to maxStatus and
     * whose FROM_KW is in houseIdList, highest TRANSFER_CODE first. An empty time string skips
     * that BILL_TIME bound, so passing "" and "" leaves only the status and warehouse filters.
     * Neither bound may be null, because isEmpty is called on it.
     */
    public List<TransferBean> getTransferListByOutbound(Integer minStatus , Integer maxStatus ,List<String> houseIdList  ,  String minPlanBoundTime ,  String maxPlanBoundTime){
        return SqlEx.dql()
                .select("*")
                .from("erp_storage_transfer")
                .where("DELETE_TIME IS NULL ")
                .and("STATUS >= " + minStatus + "")
                .and("STATUS <= " + maxStatus + "")
                .and("FROM_KW in  (" + SqlUtils.joinStrUnique(",", houseIdList) + ")")
                .andIf(!minPlanBoundTime.isEmpty(),"BILL_TIME >= " + quote(minPlanBoundTime))
                .andIf(!maxPlanBoundTime.isEmpty(),"BILL_TIME <= " + quote(maxPlanBoundTime))
                .orderBy("TRANSFER_CODE DESC")
                .toEntityList(TransferBean.class);
    }
    /**
     * Same query as getTransferListByOutbound, except that houseIdList is matched against TO_KW
     * instead of FROM_KW.
     */
    public List<TransferBean> getTransferListByInbound(Integer minStatus , Integer maxStatus ,List<String> houseIdList  ,  String minPlanBoundTime ,  String maxPlanBoundTime){
        return SqlEx.dql()
                .select("*")
                .from("erp_storage_transfer")
                .where("DELETE_TIME IS NULL ")
                .and("STATUS >= " + minStatus + "")
                .and("STATUS <= " + maxStatus + "")
                .and("TO_KW in  (" + SqlUtils.joinStrUnique(",", houseIdList) + ")")
                .andIf(!minPlanBoundTime.isEmpty(),"BILL_TIME >= " + quote(minPlanBoundTime))
                .andIf(!maxPlanBoundTime.isEmpty(),"BILL_TIME <= " + quote(maxPlanBoundTime))
                .orderBy("TRANSFER_CODE DESC")
                .toEntityList(TransferBean.class);
    }
    /**
     * Lists live transfers with BILL_TIME inside the inclusive range whose FROM_KW or TO_KW is
     * among the ids existUserKwInfo returns for the current user. When that array is empty, the
     * warehouse condition is dropped and every live transfer in the date range is returned.
     */
    public List<TransferBean> getTransferList(String transferBeginDate,String transferEndDate){
        String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(), "999");
        return SqlEx.dql()
                .select("*")
                .from("erp_storage_transfer t1")
                .where("t1.BILL_TIME >= "+quote(transferBeginDate))
                .and("t1.BILL_TIME <= "+quote(transferEndDate))
                .and("t1.DELETE_TIME IS NULL ")
                .andIf(kwids.length > 0, "(t1.FROM_KW in("+SqlUtils.joinStrUnique(",", kwids)+") or t1.TO_KW in("+SqlUtils.joinStrUnique(",", kwids)+"))")
                .orderBy("t1.TRANSFER_CODE DESC")
                .toEntityList(TransferBean.class);
    }
    /**
     * Finds one live header by TRANSFER_CODE; limit(1) keeps only the first row if several share
     * the code.
     */
    public TransferBean getTransferByCode(String code){
        return SqlEx.dql()
                .select("*")
                .from("erp_storage_transfer")
                .where("TRANSFER_CODE = "+quote(code))
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toEntity(TransferBean.class);
    }
    /**
     * Same lookup as getTransferByCode, keyed on TRANSFER_ID.
     */
    public TransferBean getTransferById(String id){
        return SqlEx.dql()
                .select("*")
                .from("erp_storage_transfer")
                .where("TRANSFER_ID = "+quote(id))
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toEntity(TransferBean.class);
    }
    /**
     * Returns every line stored under the transfer id; with no orderBy, the row order is not
     * fixed.
     */
    public List<TransferItemBean> getTransferItemById(String id){
        return SqlEx.dql()
                .select("*")
                .from("erp_storage_transfer_item")
                .where("TRANSFER_ID = "+quote(id))
                .toEntityList(TransferItemBean.class);
    }
    /**
     * This and the two updates below each set one column on the header matched by TRANSFER_ID and
     * return a Transaction for the caller to commit. TransferEventImpl pairs a STATUS update with
     * an IS_INBOUND or IS_OUTBOUND update in one transaction.
     */
    public Transaction updateStatus(String id, Integer status) {
        return SqlEx.update("erp_storage_transfer").column("STATUS").value(status).where("TRANSFER_ID="+quote(id)).toTransaction();
    }
    public Transaction updateIsOutbound(String id, Integer isOutbound) {
        return SqlEx.update("erp_storage_transfer").column("IS_OUTBOUND").value(isOutbound).where("TRANSFER_ID="+quote(id)).toTransaction();
    }
    public Transaction updateIsInbound(String id, Integer isInbound) {
        return SqlEx.update("erp_storage_transfer").column("IS_INBOUND").value(isInbound).where("TRANSFER_ID="+quote(id)).toTransaction();
    }
    /**
     * The row stays, but DELETE_TIME is set to now, which hides it from the header reads above
     * that require DELETE_TIME IS NULL.
     */
    public Transaction deleteTransferById(String id){
        return SqlEx.update("erp_storage_transfer")
                .columnAndValue("DELETE_TIME", DateUtils.now())
                .where("TRANSFER_ID = "+quote(id))
                .toTransaction();
    }
}
