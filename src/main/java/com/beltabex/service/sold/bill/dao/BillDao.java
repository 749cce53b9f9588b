/*
 * Builds and runs SQL on t_sys_bill through the SqlEx builder, mapping rows to BillBean or
 * returning raw RecordSets. Every read skips rows whose delete_time is set, and deleting only
 * stamps delete_time, so a removed bill vanishes from all reads here. String filters are spliced
 * into the SQL after escapeSql, and an empty filter string drops its condition. Writes return a
 * Transaction that BillServiceImpl commits.
 */
package com.beltabex.service.sold.bill.dao;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.sold.bill.bean.BillBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BillDao {

	// 转义拼接进SQL的字符串中的反斜杠和单引号
	private static String escapeSql(String value) {
		// Null passes through, and the string concatenation then writes the word null between the
		// quotes.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Counts undeleted bills for BillServiceImpl's paging, with the same conditions as
	 * getBillListByPage so the total fits the pages. No argument may be null, since each is tested
	 * with isEmpty. The name matches as a substring and the type id exactly, and the day strings
	 * get start-of-day and end-of-day times appended so both end days are included.
	 */
	public int countBill(String billName,String billTypeId,String beginTime,String endTime) {
		Long total=SqlEx.dql().select("count(1) c").from("t_sys_bill").where("delete_time IS NULL")
				.andIf(!billName.isEmpty(), "bill_name like '%" + escapeSql(billName) + "%'")
				.andIf(!billTypeId.isEmpty(), "bill_type_id = '" + escapeSql(billTypeId) +"'")
				.andIf(!beginTime.isEmpty(), "bill_time >= '" + escapeSql(beginTime) + "  00:00:00'")
				.andIf(!endTime.isEmpty(), "bill_time <= '" + escapeSql(endTime) + "  23:59:59'").toRecord().getInt("c");
    	// Unboxes the Long count and narrows it to the int the service works with.
    	return (int) (long)total;
	 }
	
	
	
	/**
	 * Filters only by name substring and exact type id, with no date range or ordering, and maps
	 * each row through buildBillBean.
	 */
	public List<BillBean> getBillList(String billName,String billTypeId){
		 RecordSet rs = SqlEx.dql()
		 .select("*")
		 .from("t_sys_bill")
		 .where("delete_time IS NULL")
		 .andIf(!billName.isEmpty(), "bill_name like '%" + escapeSql(billName) + "%'")
		 .andIf(!billTypeId.isEmpty(), "bill_type_id = '" + escapeSql(billTypeId) + "'")
		 .toRecordSet();
		 List<BillBean> billList=new ArrayList<BillBean>();
		for(Record e:rs){
			BillBean billBean = buildBillBean(e);
			billList.add(billBean);
		}
		 return billList;
	}
	
	
	/**
	 * Same filters as countBill, returned unmapped; exportOrderBill reads order_nos, full_box and
	 * deliver_mod straight from these rows.
	 */
	public RecordSet getBillList(String billName,String billTypeId,String beginTime,String endTime){
		 return  SqlEx.dql()
				 .select("*")
				 .from("t_sys_bill")
				 .where("delete_time IS NULL")
				 .andIf(!billName.isEmpty(), "bill_name like '%" + escapeSql(billName) + "%'")
				 .andIf(!billTypeId.isEmpty(), "bill_type_id = '" + escapeSql(billTypeId) + "'")
				  .andIf(!beginTime.isEmpty(), "bill_time >= '" + escapeSql(beginTime) + "  00:00:00'")
				 .andIf(!endTime.isEmpty(), "bill_time <= '" + escapeSql(endTime) + "  23:59:59'")
				 .toRecordSet();
	}
	

	/**
	 * begin is a row offset, not a page number: page 3 of size 10 arrives as begin 20. Rows come
	 * newest create_time first.
	 */
	public RecordSet getBillListByPage(int begin, int size,String beginTime, String endTime,String billName,String billTypeId) {
		return SqlEx.dql()
				 .select("*")
				 .from("t_sys_bill")
				 .where("delete_time IS NULL")
				 .andIf(!billName.isEmpty(), "bill_name like '%" + escapeSql(billName) + "%'")
				 .andIf(!billTypeId.isEmpty(), "bill_type_id = '" + escapeSql(billTypeId) + "'")
				 .andIf(!beginTime.isEmpty(), "bill_time >= '" + escapeSql(beginTime) + "  00:00:00'")
				 .andIf(!endTime.isEmpty(), "bill_time <= '" + escapeSql(endTime) + "  23:59:59'")
				 .orderBy(" create_time desc")
				 .limit(begin, size)
				 .toRecordSet();
	}

	public BillBean getBillById(String billId) {
		// A soft-deleted id finds no row, so buildBillBean yields null just as for an unknown id.
		Record e = SqlEx.dql().select("*").from("t_sys_bill").where("bill_id = '" + escapeSql(billId) + "'").and("delete_time IS NULL").limit(1L).toRecord();
		BillBean billBean = buildBillBean(e);
		return billBean;
	}
	
	/**
	 * A null or empty record gives null; otherwise twelve columns are copied as strings, each null
	 * when missing.
	 */
	private BillBean buildBillBean(Record e){
		if(e==null||e.isEmpty()) {
			return null;
		}
		BillBean billBean = new BillBean();
		billBean.setBillTypeId(e.getString("bill_type_id", null));
		billBean.setBillId(e.getString("bill_id", null));
		billBean.setBillTime(e.getString("bill_time", null));
		billBean.setBillName(e.getString("bill_name", null));
		billBean.setRemark(e.getString("remark", null));
		billBean.setCreateUser(e.getString("create_user", null));
		billBean.setCreateTime(e.getString("create_time", null));
		billBean.setDeliverMod(e.getString("deliver_mod", null));
		billBean.setFullBox(e.getString("full_box", null));
		billBean.setSixFoam(e.getString("six_foam", null));
		billBean.setSixPaper(e.getString("six_paper", null));
		billBean.setOrderNos(e.getString("order_nos", null));
		return billBean;
	}

	/**
	 * Rewrites nine columns by bill_id, leaving bill_id, create_time and create_user as stored;
	 * with no delete_time test, a soft-deleted row is updated too.
	 */
	public Transaction updateBill(BillBean e) {
		return SqlEx.update("t_sys_bill")
		.columnAndValue("bill_type_id", e.getBillTypeId(),
                "bill_time", e.getBillTime(),
                "bill_name", e.getBillName(),
                "remark",e.getRemark(),
				"deliver_mod",e.getDeliverMod(),
				"full_box",e.getFullBox(),
				"six_foam",e.getSixFoam(),
				"six_paper",e.getSixPaper(),
                "order_nos",e.getOrderNos())
        .where("bill_id = '" + escapeSql(e.getBillId()) + "'")
        .toTransaction();
	}

	/**
	 * bill_id comes from the caller, for example BillServiceImpl.newId; delete_time is left unset,
	 * so the row shows in the reads.
	 */
	public Transaction createBill(BillBean e) {
		return SqlEx.insert("t_sys_bill")
		.columnAndValue("bill_id",e.getBillId(),
				"bill_type_id", e.getBillTypeId(),
	            "bill_time", e.getBillTime(),
	            "bill_name", e.getBillName(),
	            "remark", e.getRemark(),
	            "create_time", e.getCreateTime(),
	            "create_user", e.getCreateUser(),
				"deliver_mod",e.getDeliverMod(),
				"full_box",e.getFullBox(),
				"six_foam",e.getSixFoam(),
				"six_paper",e.getSixPaper(),
				"order_nos",e.getOrderNos()
				)
        .toTransaction();
	}

	/**
	 * Stamps delete_time with the current time instead of removing the row, which hides it from
	 * every read above.
	 */
	public Transaction deleteBill(String billId) {
		return SqlEx.update("t_sys_bill")
			.columnAndValue("delete_time", DateUtils.now())
			.where("bill_id = '" + escapeSql(billId) + "'")
			.toTransaction();
	}

	
}
