/*
 * Reads and writes t_sys_bill_type with SqlEx, mapping rows to BillTypeBean. Deleting only sets
 * delete_time; the count, page and full-list queries skip such rows, but getById does not. Write
 * methods return a Transaction that BillTypeServiceImpl commits.
 */
package com.beltabex.service.sold.bill.dao;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.sold.bill.bean.BillTypeBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BillTypeDao {

		// 转义拼接进SQL的字符串中的反斜杠和单引号
		private static String escapeSql(String value) {
			// Null passes through, and concatenation then writes the word null inside the quotes.
			if (value == null) {
				return null;
			}
			return value.replace("\\", "\\\\").replace("'", "''");
		}
		
		/**
		 * Name and code both match as substrings; an empty string drops that filter, and neither
		 * may be null because of isEmpty. getBillBypeListByPage uses the same conditions, so the
		 * total fits its pages.
		 */
		public int countBillType(String billTypeName,String billTypeCode) {
			Long total=SqlEx.dql().select("count(1) c").from("t_sys_bill_type").where("delete_time IS NULL")
					.andIf(!billTypeName.isEmpty(), "type_name like '%" + escapeSql(billTypeName) + "%'")
					.andIf(!billTypeCode.isEmpty(), "type_code like '%" + escapeSql(billTypeCode) + "%'").toRecord().getInt("c");
	    	return (int) (long)total;
		 }

		
		/**
		 * begin is a row offset worked out by the service; rows come newest create_time first.
		 */
		public RecordSet getBillBypeListByPage(int begin, int size,String billTypeName, String billTypeCode) {
			return SqlEx.dql()
					 .select("*")
					 .from("t_sys_bill_type")
					 .where("delete_time IS NULL")
					 .andIf(!billTypeName.isEmpty(), "type_name like '%" + escapeSql(billTypeName) + "%'")
					 .andIf(!billTypeCode.isEmpty(), "type_code like '%" + escapeSql(billTypeCode) + "%'")
					 .orderBy(" create_time desc")
					 .limit(begin, size)
					 .toRecordSet();
		}
		
		public BillTypeBean getById(String id){
			// No delete_time condition here, so a soft-deleted type is still found by id; no row
			// at all gives null.
			Record e = SqlEx.dql().select("*").from("t_sys_bill_type").where("type_id = '"+        escapeSql(id)        +"'").limit(1L).toRecord();
			BillTypeBean bean=buildBillTypeBean(e);
			return bean;
		}
		/**
		 * A null or empty record gives null; otherwise six columns are copied as strings, each
		 * null when missing.
		 */
		private BillTypeBean buildBillTypeBean(Record e){
			if(e==null||e.isEmpty()) {
				return null;
			}
			BillTypeBean billTypeBean = new BillTypeBean();
			billTypeBean.setTypeId(e.getString("type_id", null));
			billTypeBean.setTypeCode(e.getString("type_code", null));
			billTypeBean.setTypeName(e.getString("type_name", null));
			billTypeBean.setTypeStatus(e.getString("type_status", null));
			billTypeBean.setCreateUser(e.getString("create_user", null));
			billTypeBean.setCreateTime(e.getString("create_time", null));
			return billTypeBean;
		}
		
		/**
		 * Only code and name come from the bean; type_status is written as "1" whatever the bean
		 * holds, and the creator fields stay as stored.
		 */
		public Transaction update(BillTypeBean e) {
			return SqlEx.update("t_sys_bill_type")
			.columnAndValue(
					"type_code" ,e.getTypeCode() ,
	    	        "type_name" ,e.getTypeName() ,
	    	        "type_status","1"  
	    	        )
	        .where("type_id = '" + escapeSql(e.getTypeId()) + "'")
	        .toTransaction();
		}

		
		/**
		 * Columns and values pair up by position, so both lists must keep the same order and
		 * length.
		 */
		public  Transaction create(BillTypeBean bo) {
			 return    SqlEx.insert("t_sys_bill_type").column("type_id",
														"type_code",
														 "type_name",
														 "type_status",
														 "create_user",
														 "create_time")
												 .value(
														bo.getTypeId(),
														bo.getTypeCode(),
														bo.getTypeName(),
														bo.getTypeStatus(),
														bo.getCreateUser(),
														bo.getCreateTime()
														 ).toTransaction(); 
		}
		

		/**
		 * Stamps delete_time with the current time; the row stays in the table.
		 */
		public Transaction removeById(String id) {
			return SqlEx.update("t_sys_bill_type")
				.columnAndValue("delete_time", DateUtils.now())
				.where("type_id = '" + escapeSql(id) + "'")
				.toTransaction();
		}
		
		/**
		 * One query for every undeleted type, unpaged and unsorted, each mapped through
		 * buildBillTypeBean.
		 */
		public List<BillTypeBean> getAllBillTypeList(){
			RecordSet rs = SqlEx.dql()
					 .select("*")
					 .from("t_sys_bill_type")
					 .where("delete_time IS NULL")
					 .toRecordSet();
			List<BillTypeBean> billTypeList = new ArrayList<BillTypeBean>();
			for(Record e: rs){
				BillTypeBean billBypeBean = buildBillTypeBean(e);
				billTypeList.add(billBypeBean);
			}
			return billTypeList;
		}

		
}
