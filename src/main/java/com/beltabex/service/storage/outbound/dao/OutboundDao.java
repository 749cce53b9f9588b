/*
 * Builds every SQL statement for outbound headers (t_sys_outbound) and their item rows
 * (t_sys_outbound_item) with the SqlEx builder. Write methods only build and return a Transaction,
 * so nothing reaches the database until the caller runs it, possibly after joining several into
 * one unit. Read methods run their query at once and map rows to beans or a RecordSet. Every
 * quoted value goes through escape, and the list and count queries limit headers to the current
 * user's KW_ID values.
 */
package com.beltabex.service.storage.outbound.dao;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.storage.outbound.bean.OutboundBean;
import com.beltabex.service.storage.outbound.bean.OutboundItemBean;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class OutboundDao {
	/**
	 * Only the MEMO column changes; the other header fields stay as stored, keyed by OUTBOUND_ID.
	 */
	public Transaction update(OutboundBean outboundBean) {
		Transaction tr = SqlEx.update("t_sys_outbound")
				.columnAndValue("MEMO", outboundBean.getMemo())
				.where("OUTBOUND_ID = '" + escape(outboundBean.getOutboundId()) + "'")
				.toTransaction();
		return tr;
	}

	/**
	 * Adds one UPDATE per item to a single transaction, so all of them run or fail together; an
	 * empty list gives an empty transaction, and only the five listed columns change.
	 */
	public Transaction updateItem(List<OutboundItemBean> outboundItemBeanList) {
		Transaction tr = SqlEx.transaction();
		for (OutboundItemBean e : outboundItemBeanList) {
			tr.addEx(SqlEx.update("t_sys_outbound_item")
					.columnAndValue("UPDATE_TIME", e.getUpdateTime(), "OUTBOUND_COUNT", e.getOutboundCount(), "PRODUCTION_DATE", e.getProductionDate(),
							"AMOUNT", e.getAmount(), "VAT_EXCLUDED_PRICE", e.getVatExcludedPrice())
					.where("OUTBOUND_ITEM_ID = '" + escape(e.getOutboundItemId()) + "'"));
		}
		return tr;
	}

	/**
	 * The 22 column names and the 22 values are matched by position, so a new column needs its
	 * value at the same index. OUTBOUND_ID is not generated here and must already be set on the
	 * bean.
	 */
	public Transaction createOutbound(OutboundBean outboundBean) {
		String outboundID = outboundBean.getOutboundId();
		String createTime = outboundBean.getCreateTime();
		String outboundTime = outboundBean.getOutboundTime();
		String sourceCode = outboundBean.getSourceCode();
		String operatorUserID = outboundBean.getOperateUserId();
		String operatorUserName = outboundBean.getOperateUserName();
		String memo = outboundBean.getMemo();
		Integer sourceCodeType = outboundBean.getSourceCodeType();
		Integer status = outboundBean.getStatus();
		String kwID = outboundBean.getKwId();
		Integer outboundType = outboundBean.getOutboundType();
		String headOutboundType = outboundBean.getHeadOutboundType();

		Transaction tr = SqlEx.insert("t_sys_outbound")
				.column("OUTBOUND_ID", "CREATE_TIME", "OUTBOUND_TIME", "SOURCE_CODE", "OPERATE_USER_ID", "OPERATE_USER_NAME", "MEMO",
						"SOURCE_CODE_TYPE", "STATUS", "KW_ID", "OUTBOUND_TYPE", "PLAN_CODE", "IS_BACK", "CREATE_USER_ID", "CREATE_USER_NAME",
						"BUSINESS_TYPE", "BUSINESS_CODE", "OFFLINE_TYPE_ID", "PARTNER_NO", "PARTNER_NAME", "HEAD_OUTBOUND_TYPE", "SOURCE_BUSINESS_TYPE")
				.value(outboundID, createTime, outboundTime, sourceCode, operatorUserID, operatorUserName, memo,
						sourceCodeType, status, kwID, outboundType, outboundBean.getPlanCode(), outboundBean.getIsBack(), outboundBean.getCreateUserId(),
						outboundBean.getCreateUserName(), outboundBean.getBusinessType(), outboundBean.getBusinessCode(), outboundBean.getOfflineTypeId(),
						outboundBean.getPartnerNo(), outboundBean.getPartnerName(), headOutboundType, outboundBean.getSourceBusinessType())
				.toTransaction();
		return tr;
	}

	/**
	 * A hard DELETE of the row, unlike headers, which deleteOutboundById only marks with
	 * DELETE_TIME.
	 */
	public Transaction removeItem(String outboundItemId) {
		Transaction tr = SqlEx.delete("t_sys_outbound_item").where("OUTBOUND_ITEM_ID = '" + escape(outboundItemId) + "'").toTransaction();
		return tr;
	}

	/**
	 * Each item becomes its own INSERT in one shared transaction, with the 28 columns and values
	 * paired by position. Note that VAT_EXCLUDED_UNIT_PRICE comes before VAT_EXCLUDED_PRICE in
	 * both lists. OUTBOUND_ID is read from each item, so the caller must copy the header id onto
	 * every item first.
	 */
	public Transaction createItem(List<OutboundItemBean> outboundItemBeanList) {
		Transaction transaction = SqlEx.transaction();
		for (int i = 0; i < outboundItemBeanList.size(); i++) {
			OutboundItemBean outboundItemBean = outboundItemBeanList.get(i);
			String itemId = outboundItemBean.getItemId();
			String itemCode = outboundItemBean.getItemCode();
			String createTime = outboundItemBean.getCreateTime();
			String updateTime = outboundItemBean.getUpdateTime();
			BigDecimal outboundCount = outboundItemBean.getOutboundCount();
			String productionDate = outboundItemBean.getProductionDate();
			String rackCode = outboundItemBean.getRackCode();
			String rackId = outboundItemBean.getRackId();
			String rackName = outboundItemBean.getRackName();
			String operateUserId = outboundItemBean.getOperateUserId();
			String operateUserName = outboundItemBean.getOperateUserName();
			Integer itemUnit = outboundItemBean.getItemUnit();
			BigDecimal price = outboundItemBean.getPrice();
			BigDecimal amount = outboundItemBean.getAmount();
			Integer itemTypeId = outboundItemBean.getItemTypeId();
			String itemTypeName = outboundItemBean.getItemTypeName();
			String itemName = outboundItemBean.getItemName();
			String departmentId = outboundItemBean.getDepartmentId();
			String departmentName = outboundItemBean.getDepartmentName();
			String supplierId = outboundItemBean.getSupplierId();
			String supplierName = outboundItemBean.getSupplierName();
			BigDecimal taxRate = outboundItemBean.getTaxRate();
			BigDecimal vatExcludedPrice = outboundItemBean.getVatExcludedPrice();
			BigDecimal vatExcludedUnitPrice = outboundItemBean.getVatExcludedUnitPrice();
			transaction.addEx(SqlEx.insert("t_sys_outbound_item")
					.column("OUTBOUND_ITEM_ID", "OUTBOUND_ID", "ITEM_ID", "ITEM_CODE",
							"CREATE_TIME", "UPDATE_TIME", "OUTBOUND_COUNT", "PRODUCTION_DATE",
							"RACK_CODE", "RACK_ID", "RACK_NAME", "OPERATE_USER_ID",
							"OPERATE_USER_NAME", "ITEM_UNIT", "ITEM_TYPE_ID", "ITEM_TYPE_NAME",
							"ITEM_NAME", "PRICE", "AMOUNT", "UNIT_NAME", "PRODUCTION_BATCH_CODE",
							"DEPARTMENT_ID", "DEPARTMENT_NAME", "SUPPLIER_ID", "SUPPLIER_NAME",
							"VAT_EXCLUDED_UNIT_PRICE", "VAT_EXCLUDED_PRICE", "TAX_RATE")
					.value(outboundItemBean.getOutboundItemId(), outboundItemBean.getOutboundId(), itemId, itemCode,
							createTime, updateTime, outboundCount, productionDate,
							rackCode, rackId, rackName, operateUserId,
							operateUserName, itemUnit, itemTypeId, itemTypeName,
							itemName, price, amount, outboundItemBean.getUnitName(), outboundItemBean.getProductionBatchCode(),
							departmentId, departmentName, supplierId, supplierName,
							vatExcludedUnitPrice, vatExcludedPrice, taxRate));
		}
		return transaction;
	}

	/**
	 * Each string filter is added only when it is non-empty, so callers pass "" to skip one; a
	 * null argument throws NullPointerException at isEmpty.
	 */
	public List<OutboundBean> getOutboundList(String outboundBeginDate, String outboundEndDate, String createBeginDate,
			String createEndDate, String outboundType, String itemType, String itemId, String operateUserId,
			String status, String kwId, String isBack, String departmentId, String outboundId) {
		// When the returned array is empty, no KW_ID condition is added and headers from any KW_ID
		// qualify.
		String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(), "999");
		// Dates are compared as quoted strings against the stored columns. The item filters use IN
		// subqueries rather than a join, so a header with several matching items still appears
		// once. Results come newest OUTBOUND_TIME first.
		List<OutboundBean> list = SqlEx.dql().select("*")
				.from("t_sys_outbound t1")
				.where("t1.DELETE_TIME IS NULL")
				.andIf(kwids.length > 0, "t1.KW_ID in("+SqlUtils.joinStrUnique(",",kwids)+")")
				.andIf(!outboundId.isEmpty(),"t1.OUTBOUND_ID = '" + escape(outboundId) + "'")
				.andIf(!outboundBeginDate.isEmpty(), "t1.OUTBOUND_TIME >= '" + escape(outboundBeginDate) + "'")
				.andIf(!outboundEndDate.isEmpty(), "t1.OUTBOUND_TIME <= '" + escape(outboundEndDate) + "'")
				.andIf(!createBeginDate.isEmpty(), "t1.CREATE_TIME >='" + escape(createBeginDate) + "'")
				.andIf(!createEndDate.isEmpty(), "t1.CREATE_TIME <='" + escape(createEndDate) + "'")
				.andIf(!outboundType.isEmpty(), "t1.OUTBOUND_TYPE ='" + escape(outboundType) + "'")
				.andIf(!operateUserId.isEmpty(), "t1.OPERATE_USER_ID='" + escape(operateUserId) + "'")
				.andIf(!status.isEmpty(), "t1.STATUS='" + escape(status) + "'")
				.andIf(!kwId.isEmpty(), "t1.KW_ID='" + escape(kwId) + "'")
				.andIf(!isBack.isEmpty(), "t1.IS_BACK='" + escape(isBack) + "'")
				.andIf(!itemType.isEmpty(), "t1.OUTBOUND_ID IN (SELECT DISTINCT(OUTBOUND_ID) FROM t_sys_outbound_item WHERE ITEM_TYPE_NAME='" + escape(itemType) + "')")
				.andIf(!itemId.isEmpty(), "t1.OUTBOUND_ID IN (SELECT DISTINCT(OUTBOUND_ID) FROM t_sys_outbound_item WHERE ITEM_ID='" + escape(itemId) + "')")
				.andIf(!departmentId.isEmpty(), "t1.OUTBOUND_ID IN (SELECT DISTINCT(OUTBOUND_ID) FROM t_sys_outbound_item WHERE DEPARTMENT_ID='" + escape(departmentId) + "')")
				.orderBy("t1.OUTBOUND_TIME DESC")
				.toEntityList(OutboundBean.class);
		return list;
	}

	/**
	 * Soft-deleted headers are skipped, and at most one row is read.
	 */
	public OutboundBean getOutboundById(String id) {
		OutboundBean outboundBean = SqlEx.dql().select("*")
		                                 .from("t_sys_outbound")
		                                 .where("OUTBOUND_ID = '" + escape(id) + "'")
		                                 .and("DELETE_TIME IS NULL")
		                                 .limit(1L)
		                                 .toEntity(OutboundBean.class);
		return outboundBean;
	}

	/**
	 * No DELETE_TIME condition applies, since items are removed with a real DELETE in removeItem.
	 */
	public OutboundItemBean getItemByOutboundItemId(String outboundItemId) {
		OutboundItemBean outboundItemBean = SqlEx.dql().select("*")
		                                         .from("t_sys_outbound_item")
		                                         .where("OUTBOUND_ITEM_ID = '" + escape(outboundItemId) + "'")
		                                         .toEntity(OutboundItemBean.class);
		return outboundItemBean;
	}

	/**
	 * Returns every item row under the header id, in no set order.
	 */
	public List<OutboundItemBean> getOutboundItemById(String id) {
		List<OutboundItemBean> list = SqlEx.dql().select("*")
		                                   .from("t_sys_outbound_item")
		                                   .where("OUTBOUND_ID = '" + escape(id) + "'")
		                                   .toEntityList(OutboundItemBean.class);
		return list;
	}

	/**
	 * Writes STATUS on the outbound header, for example Constant.OUTBOUND_OVER (2), which sum then
	 * counts.
	 */
	public Transaction changeInboundStatus(String outboundId, Integer status) {
		Transaction transaction = SqlEx.update("t_sys_outbound")
	      .column("STATUS").value(status)
	      .where("OUTBOUND_ID='" + escape(outboundId) + "'")
	      .toTransaction();
		return transaction;
	}

	/**
	 * Soft delete: it stamps DELETE_TIME with the current time and leaves the item rows as they
	 * are.
	 */
	public Transaction deleteOutboundById(String id) {
		Transaction transaction = SqlEx.update("t_sys_outbound")
		                               .columnAndValue("DELETE_TIME", DateUtils.now())
		                               .where("OUTBOUND_ID = '" + escape(id) + "'")
		                               .toTransaction();
		return transaction;
	}

	/**
	 * All undeleted headers built from one source document, newest OUTBOUND_TIME first.
	 */
	public List<OutboundBean> getOutboundListBySourceCode(String sourceCode) {
		List<OutboundBean> list = SqlEx.dql().select("*")
		                               .from("t_sys_outbound")
		                               .where("SOURCE_CODE='" + escape(sourceCode) + "'")
		                               .and("DELETE_TIME IS NULL ")
		                               .orderBy("OUTBOUND_TIME DESC")
		                               .toEntityList(OutboundBean.class);
		return list;
	}

	/**
	 * Sums count and amount per item over the matching headers. For example, two rows of the same
	 * ITEM_ID with counts 3 and 5 give one row with OUTBOUND_COUNT 8. Item, department and
	 * supplier filters test t2 columns directly. A header with no items joins as nulls and, when
	 * no item filter is set, falls into a group whose item columns are null.
	 */
	public RecordSet getOutboundItemListByCount(String outboundBeginDate, String outboundEndDate, String createBeginDate,
			String createEndDate, String outboundType, String itemType, String itemId, String operateUserId,
			String status, String kwId, String isBack, String departmentId, String supplierId) {
		// Same KW_ID restriction as getOutboundList: an empty array adds no limit.
		String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(), "999");
		RecordSet rs = SqlEx
				.dql()
				.select("t2.ITEM_TYPE_NAME,t2.ITEM_NAME,t2.ITEM_UNIT,SUM(OUTBOUND_COUNT) OUTBOUND_COUNT,SUM(AMOUNT) AMOUNT")
				.from("t_sys_outbound t1")
				.leftJoin("t_sys_outbound_item t2 on t1.OUTBOUND_ID=t2.OUTBOUND_ID")
				.where("t1.DELETE_TIME IS NULL")
				.andIf(kwids.length > 0, "t1.KW_ID in("+SqlUtils.joinStrUnique(",",kwids)+")")
				.andIf(!outboundBeginDate.isEmpty(),"t1.OUTBOUND_TIME >= '"+escape(outboundBeginDate)+"'")
				.andIf(!outboundEndDate.isEmpty(),"t1.OUTBOUND_TIME <= '"+escape(outboundEndDate)+"'")
				.andIf(!createBeginDate.isEmpty(), "t1.CREATE_TIME >='" + escape(createBeginDate) + "'")
				.andIf(!createEndDate.isEmpty(), "t1.CREATE_TIME <='" + escape(createEndDate) + "'")
				.andIf(!outboundType.isEmpty(), "t1.OUTBOUND_TYPE ='" + escape(outboundType) + "'")
				.andIf(!operateUserId.isEmpty(), "t1.OPERATE_USER_ID='" + escape(operateUserId) + "'")
				.andIf(!status.isEmpty(), "t1.STATUS='" + escape(status) + "'")
				.andIf(!kwId.isEmpty(), "t1.KW_ID='" + escape(kwId) + "'")
				.andIf(!isBack.isEmpty(), "t1.IS_BACK='" + escape(isBack) + "'")
				.andIf(!itemType.isEmpty(), "t2.ITEM_TYPE_NAME='" + escape(itemType) + "'")
				.andIf(!itemId.isEmpty(), "t2.ITEM_ID='" + escape(itemId) + "'")
				.andIf(!departmentId.isEmpty(), "t2.DEPARTMENT_ID='" + escape(departmentId) + "'")
				.andIf(!supplierId.isEmpty(), "t2.SUPPLIER_ID='" + escape(supplierId) + "'")
				.groupBy("t2.ITEM_ID,t2.ITEM_TYPE_NAME,t2.ITEM_NAME,t2.ITEM_UNIT")
				.toRecordSet();
		return rs;
	}

	/**
	 * 出库数量汇总
	 * @param outboundType 出库类型查询出库数量
	 * @param sourceBusinessType 来源业务类型
	 * @param sourceCode 来源单号
	 * @param outboundDate 出库时间
	 * @param itemId 物料id
	 * @param kwId 库位id
	 * @return 出库数量
	 */
	public BigDecimal sum(String outboundType, String sourceBusinessType, String sourceCode, String outboundDate, String itemId, List<String> kwId) {
		// Day D becomes the upper bound D plus one day in yyyy-MM-dd form, so the window below is
		// D inclusive up to the next day exclusive. With no date, both bounds are skipped.
		String maxOutboundTime = outboundDate.isEmpty() ? "" : DateUtils.getAddDateByDay(outboundDate, 1, "yyyy-MM-dd");
		// The join starts from the item rows, and ITEM_ID is always filtered, even when itemId is
		// empty. Only headers with STATUS '2' that are not deleted count. A null kwId list throws
		// NullPointerException at isEmpty.
		BigDecimal result = SqlEx.dql()
				.select("SUM(t2.OUTBOUND_COUNT) c")
				.from("t_sys_outbound t1")
				.rightJoin("t_sys_outbound_item t2 ON t1.OUTBOUND_ID = t2.OUTBOUND_ID")
				.where("t1.DELETE_TIME IS NULL")
				.andIf(!outboundType.isEmpty(), "t1.OUTBOUND_TYPE = '" + escape(outboundType) + "'")
				.and("t2.ITEM_ID = '" + escape(itemId) + "'")
				.andIf(!sourceBusinessType.isEmpty(), "t1.SOURCE_BUSINESS_TYPE = '" + escape(sourceBusinessType) + "'")
				.andIf(!sourceCode.isEmpty(), "t1.SOURCE_CODE = '" + escape(sourceCode) + "'")
				.andIf(!outboundDate.isEmpty(), "t1.OUTBOUND_TIME >='" + escape(outboundDate) + "'")
				.andIf(!outboundDate.isEmpty(), "t1.OUTBOUND_TIME <'" + escape(maxOutboundTime) +"'")
				.andIf(!kwId.isEmpty(),"t1.KW_ID IN (" + SqlUtils.joinStrUnique(",",kwId) + ")")
				.and("t1.STATUS = '2'")
				.toRecord().getDecimal("c");
		return result;
	}

	/**
	 * Doubles each backslash and each single quote, so it's becomes it''s and a\b becomes a\\b.
	 * String.valueOf turns a null value into the text null.
	 */
	private static String escape(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
}
