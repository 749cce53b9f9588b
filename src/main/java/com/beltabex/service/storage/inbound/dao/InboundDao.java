/*
 * Reads and writes inbound receipt headers in t_sys_inbound and their lines in t_sys_inbound_item
 * through the SqlEx builder. Query methods map rows to InboundBean or InboundItemBean objects, or
 * return raw RecordSets for the grouped statistics. Every write method only builds a Transaction
 * and hands it back, so nothing is written until the caller runs it. Headers are soft-deleted
 * through DELETE_TIME, and most header queries skip rows where it is set. Lines are inserted,
 * updated and physically deleted by INBOUND_ITEM_ID. Single caller-supplied values placed in
 * quoted literals pass through escape, while IN lists are built by SqlUtils.joinStrUnique.
 */
package com.beltabex.service.storage.inbound.dao;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.storage.inbound.bean.InboundBean;
import com.beltabex.service.storage.inbound.bean.InboundItemBean;
import com.beltabex.service.storage.inbound.bean.InboundTypeBean;
import com.beltabex.service.storage.inbound.bean.bo.InboundBO;

import java.math.BigDecimal;
import java.util.List;

/**
 * The class keeps no state, so each method depends only on its arguments and, for the filtered
 * statistics and list queries, on the current user read from Current.
 */
public class InboundDao {

    /**
     * Copies the header fields of the bean into one insert on t_sys_inbound, wrapped in a new
     * transaction that is returned unexecuted; five values (APPLY_TYPE_ID, IS_BACK, IS_INIT,
     * BUSINESS_TYPE, BUSINESS_CODE) are read inline from the bean instead of through locals.
     */
    public Transaction createInbound(InboundBean e) {

        String inboundID = e.getInboundId();
        String createTime = e.getCreateTime();
        String inboundTime = e.getInboundTime();
        String sourceCode = e.getSourceCode();
        String operatorUserID = e.getOperateUserId();
        String operatorUserName = e.getOperateUserName();
        String memo = e.getMemo();
        Integer sourceCodeType = e.getSourceCodeType();
        Integer status = e.getStatus();
        String kwID = e.getKwId();
        Integer inboundType = e.getInboundType();
        String supplierId = e.getSupplierId();
        String supplierName = e.getSupplierName();
        String createUserId = e.getCreateUserId();
        String createUserName=e.getCreateUserName();
        String headInboundType=e.getHeadInboundType();

        // The 21 columns and 21 values are paired by position, so adding a column means adding its
        // value at the same index in value(...), or later values land in the wrong columns.
        return SqlEx.transaction()
                .addEx(SqlEx.insert("t_sys_inbound")
                                .column("INBOUND_ID", "CREATE_TIME", "INBOUND_TIME", "SOURCE_CODE", "OPERATE_USER_ID",
                                        "OPERATE_USER_NAME", "MEMO", "SOURCE_CODE_TYPE", "STATUS", "KW_ID", "INBOUND_TYPE", "SUPPLIER_ID",
                                        "SUPPLIER_NAME", "CREATE_USER_ID", "CREATE_USER_NAME","APPLY_TYPE_ID","IS_BACK","IS_INIT","BUSINESS_TYPE","BUSINESS_CODE",
										"HEAD_INBOUND_TYPE")
                                .value(inboundID, createTime, inboundTime, sourceCode, operatorUserID, operatorUserName, memo,
                                        sourceCodeType, status, kwID, inboundType, supplierId, supplierName, createUserId, createUserName,e.getApplyTypeId(),e.getIsBack(),e.getIsInit(),e.getBusinessType(),e.getBusinessCode(),headInboundType));
    }

    /**
     * 插入入库详情
     *
     * @param inboundBO
     * @return
     */
    public Transaction createInboundItem(InboundBO inboundBO) {
        // One transaction collects an insert per line so the whole set is returned as a unit; an
        // empty item list yields a transaction with no statements.
        Transaction transaction = SqlEx.transaction();
        // The list must be non-null since size() is called on it.
        List<InboundItemBean> inboundItemBeanList = inboundBO.getInboundItemList();
        // Every line is stored under the BO's inboundId, not any inbound id carried on the item
        // bean itself, which is where this method differs from createItem.
        String inboundId = inboundBO.getInboundId();
        for (int i = 0; i < inboundItemBeanList.size(); i++) {
            InboundItemBean inboundItemBean = inboundItemBeanList.get(i);
            String itemId = inboundItemBean.getItemId();
            String itemCode = inboundItemBean.getItemCode();
            String createTime = inboundItemBean.getCreateTime();
            String updateTime = inboundItemBean.getUpdateTime();
            BigDecimal inboundCount = inboundItemBean.getInboundCount();
            String productionDate = inboundItemBean.getProductionDate();
            String kwId = inboundItemBean.getKwId();
            String rackCode = inboundItemBean.getRackCode();
            String rackId = inboundItemBean.getRackId();
            String rackName = inboundItemBean.getRackName();
            String operateUserId = inboundItemBean.getOperateUserId();
            String operateUserName = inboundItemBean.getOperateUserName();
            Integer itemUnit = inboundItemBean.getItemUnit();
            BigDecimal price = inboundItemBean.getPrice();
            BigDecimal amount = inboundItemBean.getAmount();
            Integer itemTypeId = inboundItemBean.getItemTypeId();
            String itemTypeName = inboundItemBean.getItemTypeName();
            String itemName = inboundItemBean.getItemName();
            String inboundItemId = inboundItemBean.getInboundItemId();
            // Unlike createItem, this insert also writes TAX_RATE, VAT_EXCLUDED_UNIT_PRICE and
            // VAT_EXCLUDED_PRICE; its 25 columns and 25 values are matched by position.
            transaction.addEx(SqlEx.insert("t_sys_inbound_item")
                    .column("INBOUND_ID", "ITEM_ID", "ITEM_CODE", "CREATE_TIME", "UPDATE_TIME",
                            "INBOUND_COUNT", "PRODUCTION_DATE", "KW_ID", "RACK_CODE", "RACK_ID",
                            "RACK_NAME", "OPERATE_USER_ID", "OPERATE_USER_NAME", "ITEM_UNIT", "PRICE",
                            "AMOUNT", "ITEM_TYPE_ID", "ITEM_TYPE_NAME", "ITEM_NAME","ITEM_UNIT_NAME",
							"PRODUCTION_BATCH_CODE"
							,"INBOUND_ITEM_ID","TAX_RATE","VAT_EXCLUDED_UNIT_PRICE","VAT_EXCLUDED_PRICE")
                    .value(inboundId, itemId, itemCode, createTime, updateTime, inboundCount, productionDate,
                            kwId, rackCode, rackId, rackName, operateUserId, operateUserName, itemUnit,
                            price, amount, itemTypeId, itemTypeName,
							itemName,inboundItemBean.getItemUnitName(),inboundItemBean.getProductionBatchCode()
							,inboundItemId,inboundItemBean.getTaxRate(),inboundItemBean.getVatExcludedUnitPrice(),inboundItemBean.getVatExcludedPrice()));
        }
        return transaction;
    }
    /**
     * 获得入库信息列表
     * @param houseIdList
     * @return
     */
    public List<InboundBean> getInboundInitList(List<String> houseIdList){
        // Returns live headers with INBOUND_TYPE '5', newest inbound time first. The list must be
        // non-null; when it is empty the warehouse condition is dropped and headers from all
        // warehouses come back, otherwise KW_ID must be one of the listed ids.
        List<InboundBean> inboundBeanList=SqlEx.dql().select("*")
        		.from("t_sys_inbound")
                .where("DELETE_TIME IS NULL ")
                .andIf(!houseIdList.isEmpty(),"KW_ID IN ("+SqlUtils.joinStrUnique(",",houseIdList)+")")
                .and("INBOUND_TYPE = '5'")
                .orderBy("INBOUND_TIME DESC").toEntityList(InboundBean.class);
        return inboundBeanList;
    }

    /**
     * 获得入库信息列表
     * @param inboundBeginDate
     * @param inboundEndDate
     * @param createBeginDate
     * @param createEndDate
     * @param inboundType
     * @param applyTypeId
     * @param itemType
     * @param itemId
     * @return
     */
    public List<InboundBean> getInboundList(String inboundBeginDate,String inboundEndDate,
                                            String createBeginDate,String createEndDate,
                                            String inboundType,String applyTypeId,
                                            String itemType,String itemId,
											String operateUserId,String status,String kwId,
											String isBack,String inboundId){
        // The warehouses returned for the current user bound the result; when the lookup returns
        // an empty array the KW_ID restriction is left out entirely. The array must be non-null
        // since its length is read.
        String[] kwids= GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(),"999");
        // Every filter argument must be non-null because isEmpty() is called on it; an empty
        // string skips that filter, so all empty strings return every live header in the permitted
        // warehouses. Date bounds are compared as quoted strings, both ends inclusive. Item type
        // and item id go through subqueries on the line table, so a header matching several of its
        // lines still appears once. When the permitted list is non-empty, kwId is ANDed with it,
        // so a warehouse outside that list yields nothing.
        List<InboundBean> inboundBeanList=SqlEx.dql().select("*")
        		.from("t_sys_inbound")
                .where("DELETE_TIME IS NULL")
                .andIf(kwids.length>0,"KW_ID in("+ SqlUtils.joinStrUnique(",",kwids)+")")
				.andIf(!inboundId.isEmpty(),"INBOUND_ID = '"+escape(inboundId)+"'")
                .andIf(!inboundBeginDate.isEmpty(),"INBOUND_TIME >= '"+escape(inboundBeginDate)+"'")
                .andIf(!inboundEndDate.isEmpty(),"INBOUND_TIME <= '"+escape(inboundEndDate)+"'")
                .andIf(!createBeginDate.isEmpty(),"CREATE_TIME >='"+escape(createBeginDate)+"'")
                .andIf(!createEndDate.isEmpty(),"CREATE_TIME <='"+escape(createEndDate)+"'")
                .andIf(!inboundType.isEmpty(),"INBOUND_TYPE ='"+escape(inboundType)+"'")
                .andIf(!applyTypeId.isEmpty(),"APPLY_TYPE_ID='"+escape(applyTypeId)+"'")
                .andIf(!operateUserId.isEmpty(),"OPERATE_USER_ID='"+escape(operateUserId)+"'")
				.andIf(!status.isEmpty(),"STATUS='"+escape(status)+"'")
				.andIf(!kwId.isEmpty(),"KW_ID='"+escape(kwId)+"'")
				.andIf(!isBack.isEmpty(),"IS_BACK='"+escape(isBack)+"'")
                .andIf(!itemType.isEmpty(),"INBOUND_ID IN (SELECT DISTINCT(INBOUND_ID) FROM t_sys_inbound_item WHERE ITEM_TYPE_NAME='"+escape(itemType)+"')")
                .andIf(!itemId.isEmpty(),"INBOUND_ID IN (SELECT DISTINCT(INBOUND_ID) FROM t_sys_inbound_item WHERE ITEM_ID='"+escape(itemId)+"')")
                .orderBy("INBOUND_TIME DESC").toEntityList(InboundBean.class);

        return inboundBeanList;
    }

    /**
     * 根据物品编号进行汇总
     * @param inboundBeginDate
     * @param inboundEndDate
     * @param createBeginDate
     * @param createEndDate
     * @param inboundType
     * @param applyTypeId
     * @param itemType
     * @param itemId
     * @return
     */
    public RecordSet getInboundItemListByCount(String inboundBeginDate,String inboundEndDate,
                                            String createBeginDate,String createEndDate,
                                            String inboundType,String applyTypeId,
                                            String itemType,String itemId,
											String operateUserId,String status,String kwId,
											String isBack,String supplierId ){
        // Same warehouse restriction as getInboundList, from the same lookup for the current user.
        String[] kwids= GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(),"999");
        // Produces one row per ITEM_ID with INBOUND_COUNT and AMOUNT summed over matching live
        // headers; for example, two receipts of one item with counts 3 and 5 give one row with
        // INBOUND_COUNT 8. Item filters apply to the joined lines directly, and supplierId adds a
        // filter that getInboundList lacks. Through the left join, headers without lines fall into
        // a group whose ITEM_ID is null unless an item filter is set.
        RecordSet recordSet=SqlEx.dql().select("t2.ITEM_ID, t2.ITEM_TYPE_NAME,t2.ITEM_NAME,t2.ITEM_UNIT,SUM(INBOUND_COUNT) INBOUND_COUNT, SUM(AMOUNT) AMOUNT")
                .from("t_sys_inbound t1")
                .leftJoin("t_sys_inbound_item t2 on t1.INBOUND_ID=t2.INBOUND_ID")
                .where("t1.DELETE_TIME IS NULL")
                .andIf(kwids.length>0,"t1.KW_ID in("+SqlUtils.joinStrUnique(",",kwids)+")")
                .andIf(!inboundBeginDate.isEmpty(),"t1.INBOUND_TIME >= '"+escape(inboundBeginDate)+"'")
                .andIf(!inboundEndDate.isEmpty(),"t1.INBOUND_TIME <= '"+escape(inboundEndDate)+"'")
                .andIf(!createBeginDate.isEmpty(),"t1.CREATE_TIME >='"+escape(createBeginDate)+"'")
                .andIf(!createEndDate.isEmpty(),"t1.CREATE_TIME <='"+escape(createEndDate)+"'")
                .andIf(!inboundType.isEmpty(),"t1.INBOUND_TYPE ='"+escape(inboundType)+"'")
                .andIf(!applyTypeId.isEmpty(),"t1.APPLY_TYPE_ID='"+escape(applyTypeId)+"'")
                .andIf(!operateUserId.isEmpty(),"t1.OPERATE_USER_ID='"+escape(operateUserId)+"'")
                .andIf(!status.isEmpty(),"t1.STATUS='"+escape(status)+"'")
                .andIf(!kwId.isEmpty(),"t1.KW_ID='"+escape(kwId)+"'")
                .andIf(!isBack.isEmpty(),"t1.IS_BACK='"+escape(isBack)+"'")
                .andIf(!supplierId.isEmpty(),"t1.SUPPLIER_ID='"+escape(supplierId)+"'")
                .andIf(!itemType.isEmpty(),"t2.ITEM_TYPE_NAME='"+escape(itemType)+"'")
                .andIf(!itemId.isEmpty(),"t2.ITEM_ID='"+escape(itemId)+"'")
                .groupBy("t2.ITEM_ID").toRecordSet();

        return recordSet;
    }

    /**
     * 入库统计，按单号
     * @param inboundBeginDate
     * @param inboundEndDate
     * @param inboundType
     * @param itemType
     * @param itemId
     * @param kwId
     * @param isBack
     * @param supplierId
     * @return
     */
    public RecordSet getInboundItemListByCountDetails(String inboundBeginDate,String inboundEndDate,
                                               String inboundType,
                                               String itemType,String itemId,
                                               String kwId,String isBack,String supplierId){

        // Groups by header instead of by item, giving one row per live header with its own columns
        // plus summed line count and amount. Unlike getInboundItemListByCount, it has no user
        // warehouse restriction and no creation-date filters, and it always requires STATUS '2'.
        // With an item filter set, the sums cover only the matching lines of each header.
        // Arguments must be non-null strings, and an empty string means no filter.
        return SqlEx.dql()
                .select("t1.*, t2.ITEM_NAME,t2.ITEM_UNIT_NAME,SUM(t2.INBOUND_COUNT) INBOUND_COUNT,SUM(t2.AMOUNT) AMOUNT")
                .from("t_sys_inbound t1")
                .leftJoin("t_sys_inbound_item t2 on t1.INBOUND_ID=t2.INBOUND_ID")
                .where("t1.DELETE_TIME IS NULL")
                .andIf(!inboundBeginDate.isEmpty(),"t1.INBOUND_TIME >= '"+escape(inboundBeginDate)+"'")
                .andIf(!inboundEndDate.isEmpty(),"t1.INBOUND_TIME <= '"+escape(inboundEndDate)+"'")
                .andIf(!inboundType.isEmpty(),"t1.INBOUND_TYPE ='"+escape(inboundType)+"'")
                .andIf(!kwId.isEmpty(),"t1.KW_ID='"+escape(kwId)+"'")
                .andIf(!isBack.isEmpty(),"t1.IS_BACK='"+escape(isBack)+"'")
                .andIf(!supplierId.isEmpty(),"t1.SUPPLIER_ID='"+escape(supplierId)+"'")
                .andIf(!itemType.isEmpty(),"t2.ITEM_TYPE_NAME='"+escape(itemType)+"'")
                .andIf(!itemId.isEmpty(),"t2.ITEM_ID='"+escape(itemId)+"'").and("t1.STATUS='2'")
                .groupBy("t1.INBOUND_ID")
                .toRecordSet();
    }

    /**
     * 使用单号作为参数获取单据详情
     * @param id
     * @return
     */
    public InboundBean getInboundById(String id){
        // Looks up one live header by its id, capped to a single row by limit(1).
        return SqlEx.dql().select("*")
                .from("t_sys_inbound")
                .where("INBOUND_ID = '"+escape(id)+"'")
                .and("DELETE_TIME IS NULL")
                .limit(1L)
                .toEntity(InboundBean.class);
    }

    /**
     * 使用单号作为参数获取单据详情
     * @param id
     * @return
     */
    public List<InboundItemBean> getInboundItemById(String id){
        // Returns every line stored under the given header id; there is no DELETE_TIME condition,
        // so lines of a soft-deleted header are still returned.
        return SqlEx.dql().select("*")
                .from("t_sys_inbound_item")
                .where("INBOUND_ID = '"+escape(id)+"'")
                .toEntityList(InboundItemBean.class);
    }

    /**
     * 逻辑删除入库表
     * @param id
     */
    public Transaction deleteInboundById(String id){

        // Soft delete: only stamps DELETE_TIME with the current time, leaving the row and its
        // lines in place. The header then drops out of the queries here that require DELETE_TIME
        // IS NULL.
        return SqlEx.update("t_sys_inbound")
                .columnAndValue(
                        "DELETE_TIME",DateUtils.now())
                .where("INBOUND_ID = '"+escape(id)+"'").toTransaction();
    }

    /**
     * 使用来源单号作为参数获取单据列表
     * @param sourceCode
     * @return
     */
    public List<InboundBean> getInboundBySourceCode(String sourceCode){
        // Several headers can share one source code; they come back newest inbound time first,
        // soft-deleted ones excluded.
        return SqlEx.dql().select("*")
                .from("t_sys_inbound")
                .where("SOURCE_CODE='"+escape(sourceCode)+"'")
                .and("DELETE_TIME IS NULL ")
                .orderBy("INBOUND_TIME DESC")
                .toEntityList(InboundBean.class);
    }

    /**
     * 改变入库单据状态
     * @param id
     * @param status
     */
    public Transaction changeInboundStatus(String id,Integer status){

        // Sets STATUS whatever the header's DELETE_TIME, so a soft-deleted header can still change
        // status.
        return SqlEx.update("t_sys_inbound")
                .column("STATUS").value(status)
                .where("INBOUND_ID='"+escape(id)+"'")
                .toTransaction();
    }

    /**
     * 获取入库类型列表
     * @return
     */
    public List<InboundTypeBean> getInboundTypeList(){

        // Reads level-1 inbound types; unlike InboundTypeDao.getInboundTypeHeadList it has no
        // DELETE_TIME condition.
        return SqlEx.dql().select("*").from("erp_inbound_type")
                .where("level=1")
                .toEntityList(InboundTypeBean.class);
    }


    /**
     * 计算SUM
     * @param inboundType
     * @param inboundDate
     * @param itemId
     * @param kwId
     * @return
     */
    public BigDecimal sum(String inboundType, String inboundDate, String itemId, List<String> kwId){

        // Totals the line counts of one item received under one inbound type on one day in the
        // given warehouses, counting only live headers with STATUS '2'. For a day D the window is
        // INBOUND_TIME >= D and INBOUND_TIME < D plus one day, the upper bound formatted as
        // yyyy-MM-dd, so timestamps later on D are still caught. The equality conditions on t1
        // drop right-join rows that have no header.
        return  SqlEx.dql().select("SUM(t2.INBOUND_COUNT) c")
                .from("t_sys_inbound t1")
                .rightJoin("t_sys_inbound_item t2 ON t1.INBOUND_ID = t2.INBOUND_ID")
                .where("t1.DELETE_TIME IS NULL")
                .and("t1.INBOUND_TYPE = '"+escape(inboundType)+"'")
                .and("t2.ITEM_ID = '"+escape(itemId)+"'")
                .and("t1.INBOUND_TIME >='"+escape(inboundDate)+"'")
                .and("t1.INBOUND_TIME <'"+ DateUtils.getAddDateByDay(inboundDate,1,"yyyy-MM-dd")+"'")
                .and("t1.KW_ID IN ("+SqlUtils.joinStrUnique(",",kwId)+")")
                .and("t1.STATUS = '2'")
                .toRecord().getDecimal("c");
    }

    /**
     * Fetches one line by its own INBOUND_ITEM_ID, the key that updateItem and removeItem also
     * use.
     */
    public InboundItemBean getItemByInboundItemId(String inboundItemId){
        return SqlEx.dql().select("*").from("t_sys_inbound_item")
                .where("INBOUND_ITEM_ID = '"+escape(inboundItemId)+"'")
                .toEntity(InboundItemBean.class);
    }

    /**
     * Only MEMO is changed; all other header fields in the bean are ignored.
     */
    public Transaction update(InboundBean e){
        return SqlEx.update("t_sys_inbound")
                .columnAndValue("MEMO", e.getMemo())
                .where("INBOUND_ID = '"+escape(e.getInboundId())+"'").toTransaction();
    }

    /**
     * Adds one update per line keyed by INBOUND_ITEM_ID, rewriting only UPDATE_TIME, quantity,
     * production date, amount, price and the VAT-excluded prices; item identity, rack, tax rate
     * and header link stay as stored. An empty list gives an empty transaction.
     */
    public Transaction updateItem(List<InboundItemBean> list){
        Transaction tr =  SqlEx.transaction();
        for (InboundItemBean e : list){
            tr.addEx(SqlEx.update("t_sys_inbound_item")
                    .columnAndValue("UPDATE_TIME",e.getUpdateTime(),
									"INBOUND_COUNT",e.getInboundCount(),
									"PRODUCTION_DATE",e.getProductionDate(),
									"AMOUNT",e.getAmount(),
									"PRICE",e.getPrice(),
									"VAT_EXCLUDED_UNIT_PRICE",e.getVatExcludedUnitPrice(),
									"VAT_EXCLUDED_PRICE",e.getVatExcludedPrice())
                    .where("INBOUND_ITEM_ID = '"+escape(e.getInboundItemId())+"'"));
        }
        return tr;
    }

    /**
     * Inserts lines that each carry their own inboundId, so lines for different headers can go
     * into one transaction. It writes 22 columns, leaving out the TAX_RATE,
     * VAT_EXCLUDED_UNIT_PRICE and VAT_EXCLUDED_PRICE that createInboundItem writes.
     */
    public Transaction createItem(List<InboundItemBean> list){
        Transaction transaction = SqlEx.transaction();
        for(int i = 0 ; i < list.size(); i ++){
            InboundItemBean inboundItemBean = list.get(i);
            String inboundId =inboundItemBean.getInboundId();
            String itemId = inboundItemBean.getItemId();
            String itemCode = inboundItemBean.getItemCode();
            String createTime = inboundItemBean.getCreateTime();
            String updateTime = inboundItemBean.getUpdateTime();
            BigDecimal inboundCount = inboundItemBean.getInboundCount();
            String productionDate = inboundItemBean.getProductionDate();
            String kwId = inboundItemBean.getKwId();
            String rackCode = inboundItemBean.getRackCode();
            String rackId = inboundItemBean.getRackId();
            String rackName = inboundItemBean.getRackName();
            String operateUserId = inboundItemBean.getOperateUserId();
            String operateUserName = inboundItemBean.getOperateUserName();
            Integer itemUnit = inboundItemBean.getItemUnit();
            BigDecimal price = inboundItemBean.getPrice();
            BigDecimal amount = inboundItemBean.getAmount();
            Integer itemTypeId = inboundItemBean.getItemTypeId();
            String itemTypeName = inboundItemBean.getItemTypeName();
            String itemName = inboundItemBean.getItemName();
            String inboundItemId = inboundItemBean.getInboundItemId();
            transaction.addEx(SqlEx.insert("t_sys_inbound_item")
                    .column("INBOUND_ID", "ITEM_ID", "ITEM_CODE", "CREATE_TIME", "UPDATE_TIME",
                            "INBOUND_COUNT", "PRODUCTION_DATE", "KW_ID", "RACK_CODE", "RACK_ID",
                            "RACK_NAME", "OPERATE_USER_ID", "OPERATE_USER_NAME", "ITEM_UNIT", "PRICE",
                            "AMOUNT", "ITEM_TYPE_ID", "ITEM_TYPE_NAME", "ITEM_NAME","ITEM_UNIT_NAME","PRODUCTION_BATCH_CODE","INBOUND_ITEM_ID")
                    .value(inboundId, itemId, itemCode, createTime, updateTime, inboundCount, productionDate,
                            kwId, rackCode, rackId, rackName, operateUserId, operateUserName, itemUnit,
                            price, amount, itemTypeId, itemTypeName,
                            itemName,inboundItemBean.getItemUnitName(),inboundItemBean.getProductionBatchCode(),inboundItemId));
        }
        return transaction;
    }

    /**
     * Physically deletes the line row, unlike the header's soft delete in deleteInboundById.
     */
    public Transaction removeItem(String inboundItemId){
        return SqlEx.delete("t_sys_inbound_item")
                .where("INBOUND_ITEM_ID = '"+escape(inboundItemId)+"'").toTransaction();
    }

    /**
     * 据条码扫描获得信息
     * @param barCode
     * @return
     */
    public InboundItemBean getItemByBarCode(String barCode){
        // Matches ITEM_CODE exactly and maps a single row to a bean.
        return SqlEx.dql().select("*").from("t_sys_inbound_item")
                .where("ITEM_CODE = '"+escape(barCode)+"'")
                .toEntity(InboundItemBean.class);
    }

    /**
     * Aggregates lines across the given headers into one bean per ITEM_ID; only ITEM_ID and the
     * three sums are selected, so only those columns can fill each bean. For example, item A with
     * counts 2 and 4 across two headers yields one bean with INBOUND_COUNT 6.
     */
    public List<InboundItemBean> getListByInboundIds(List<String> inboundIds){
        return SqlEx.dql().select("ITEM_ID, SUM(INBOUND_COUNT) INBOUND_COUNT, SUM(AMOUNT) AMOUNT, SUM(VAT_EXCLUDED_PRICE) VAT_EXCLUDED_PRICE ")
                .from("t_sys_inbound_item")
                .where("INBOUND_ID in ("+SqlUtils.joinStrUnique(",",inboundIds)+")")
                .groupBy("ITEM_ID").toEntityList(InboundItemBean.class);
    }

    /**
     * Doubles each backslash and each single quote for use inside a single-quoted literal, so
     * a\b'c becomes a\\b''c. Null returns null, and concatenating it into the SQL produces the
     * text null.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
}
