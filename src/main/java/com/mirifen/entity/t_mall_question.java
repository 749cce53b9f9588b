/*
 * Maps one row of t_mall_question to a bean and builds SQL text keyed by the numeric ID column.
 * The id is formatted unquoted into the query, exists, delete and update templates, while the
 * insert builder splices the caller's column and value lists unchanged. The constants and the
 * nested fields class supply the column names used to build those lists.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

	public class t_mall_question implements Serializable{

		public static String allFields = "ID,CUCSTOMER_ID,Q1,Q2,CREATE_TIME,DEVICE";
		
		public static String primaryKey =  "ID";

		public static String tableName = "t_mall_question";

		/**
		 * No quotes surround {0}, so the id is compared as a number, for example ID=42.
		 */
		private static String sqlExists = "select 1 from t_mall_question where ID={0}";
		private static String sql = "select * from t_mall_question where ID={0}";
		private static String updateSql = "update t_mall_question set {1} where ID={0}";
		private static String deleteSql = "delete from t_mall_question where ID={0}";
		private static String instertSql = "insert into t_mall_question ({0}) values({1});";
		
		/**查询**/
		public static String queryByIdentity(Integer ID){//查询
	 		// The String conversion avoids MessageFormat number grouping, which would write 12345
	 		// as 12,345 in an English locale. A null id yields ID=null, which matches no row in
	 		// SQL.
	 		return MessageFormat.format(sql, String.valueOf(ID));
		}

		/**是否存在**/
		public static String existsByIdentity(Integer ID) {
			return MessageFormat.format(sqlExists, String.valueOf(ID));
		}

		/**删除**/
		public static String deleteByIdentity(Integer ID) {
			return MessageFormat.format(deleteSql, String.valueOf(ID));
		}

		/***更新**/
		public static String updateByIdentity(Integer ID, String updateParam) {
			// The id fills {0} although {1} comes first in the text. updateParam is inserted
			// verbatim, for example DEVICE='ios' with id 42 gives update t_mall_question set
			// DEVICE='ios' where ID=42.
			return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
		}

		/**新增**/
		public static String insertByIdentity(String fileds, String values) {
			return MessageFormat.format(instertSql, fileds, values);
		}
		
		//Fields
		private Integer id;
		private String cucstomerId="";
		
		//Constructors
		public t_mall_question() {
		}
		
		
		public Integer getId() {
			return id;
		}
		public void setId(Integer id) {
			this.id = id;
		}
		
		public String getCucstomerId() {
			return cucstomerId;
		}
		public void setCucstomerId(String cucstomerId) {
			this.cucstomerId = cucstomerId;
		}
		
		private String q1="";
		
		public String getQ1() {
			return q1;
		}
		public void setQ1(String q1) {
			this.q1 = q1;
		}
		
		private String q2="";
		private java.sql.Timestamp createTime;
		
		public String getQ2() {
			return q2;
		}
		public void setQ2(String q2) {
			this.q2 = q2;
		}
		
		public java.sql.Timestamp getCreateTime() {
			return createTime;
		}
		public void setCreateTime(java.sql.Timestamp createTime) {
			this.createTime = createTime;
		}
		
		private String device="";
		
		public String getDevice() {
			return device;
		}
		public void setDevice(String device) {
			this.device = device;
		}
		

		/**
		 * Maps property names to column names, including CUCSTOMER_ID spelled as the column is.
		 */
		public static class fields{
		//Fields
		
			public static String id="ID";
			public static String cucstomerId="CUCSTOMER_ID";
			public static String q1="Q1";
			public static String q2="Q2";
			public static String createTime="CREATE_TIME";
			public static String device="DEVICE";
		}
	}
