/*
 * Maps one row of table t_mall_gift to a serializable bean and builds SQL strings for it keyed on
 * GIFT_ID. The static methods format private templates with MessageFormat and hand back the text,
 * which the caller executes. Keys, SET lists and insert lists are all substituted exactly as
 * passed, so any quoting of values is the caller's job. Text properties default to empty strings;
 * the status and the three time columns are objects left null until set.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_gift implements Serializable {
	
	/**
	 * Property-to-column map for the twelve columns; the names here, including TACK_TIME, must
	 * match allFields and the table exactly, since generated SQL uses them directly.
	 */
	public static class fields {
		public static String giftId = "GIFT_ID";
		public static String toUserId = "TO_USER_ID";
		public static String toName = "TO_NAME";
		public static String toContent = "TO_CONTENT";
		public static String fromUserId = "FROM_USER_ID";
		public static String fromName = "FROM_NAME";
		public static String createTime = "CREATE_TIME";
		public static String orderMainNo = "ORDER_MAIN_NO";
		public static String status = "STATUS";
		public static String tackTime = "TACK_TIME";
		public static String usedTime = "USED_TIME";
		public static String answer = "ANSWER";
	}
	
	/**
	 * Same twelve columns in the same order as the fields class, suitable as the column list for
	 * insertByIdentity.
	 */
	public static String allFields = "GIFT_ID,TO_USER_ID,TO_NAME,TO_CONTENT,FROM_USER_ID,FROM_NAME,CREATE_TIME,ORDER_MAIN_NO,STATUS,TACK_TIME,USED_TIME,ANSWER"; 
	
	public static String primaryKey = "GIFT_ID";
	
	public static String tableName = "t_mall_gift"; 
	
	/**
	 * 根据查询是否存在该记录
	 */
	private static String sqlExists = "select 1 from t_mall_gift where GIFT_ID=''{0}''";
	
	
	/**根据GIFT_ID 查询数据*/
	private static String sql = "select * from t_mall_gift where GIFT_ID=''{0}''";
	
	
	/**根据GIFT_ID 更新数据**/
	private static String updateSql = "update t_mall_gift set {1} where GIFT_ID=''{0}''";
	
	/**根据GIFT_ID 删除数据**/
	private static String deleteSql = "delete from t_mall_gift where GIFT_ID=''{0}''";
	
	/**新增记录**/
	private static String instertSql ="insert into t_mall_gift ({0}) values({1});";
	
	
	
	
	/**
	 * sql.根据GIFT_ID  查询数据
	 * 
	 * @param GIFT_ID  主键
	 * @return sql
	 */
	public static String queryByIdentity(String GIFT_ID ){
		// The pattern's doubled quotes print single quotes, so id 30 becomes select * from
		// t_mall_gift where GIFT_ID='30'; null becomes 'null'.
		return MessageFormat.format(sql, String.valueOf(GIFT_ID));		
	}
	
	/**
	 * sql 查询该拿的记录是否存在..
	 * 
	 * @param GIFT_ID  主键
	 * @return sql	 
	 */
	public static String existsByIdentity(String GIFT_ID  ){
		// The statement returns 1 per matching row, so one row means the gift record exists and
		// none means it does not.
		return MessageFormat.format(sqlExists, String.valueOf(GIFT_ID));		
	}
	
	/**sql
	 * 生成删除语句..
	 * @param GIFT_ID
	 * @return sql
	 */
	public static String deleteByIdentity(String GIFT_ID  ){
		// Builds the delete text for one key and does not check whether a matching row exists.
		return MessageFormat.format(deleteSql, String.valueOf(GIFT_ID));		
	}
	
	/**sql
	 * 
	 * @param GIFT_ID  主键 
	 * @param updateParam 要跟新的键值对
	 */
	public static String updateByIdentity(String GIFT_ID, String updateParam){
		// The template lists {1} before {0}: updateParam lands after SET and the key after
		// GIFT_ID=, so swapping the arguments would put the key in the SET clause.
		return MessageFormat.format(updateSql, String.valueOf(GIFT_ID), updateParam);
	}
	
	
	/**sql
	 * 
	 * @param fileds t_mall_gift.allFields
	 * @param values 
	 * @return return sql;
	 */
	public static String insertByIdentity(String fileds, String values){
		// Both lists are inserted verbatim; for example fileds GIFT_ID,STATUS with values '5',0
		// give insert into t_mall_gift (GIFT_ID,STATUS) values('5',0); including the trailing
		// semicolon.
		return  MessageFormat.format(instertSql, fileds, values);
	}
	

	
		
	
	private String giftId ="";
	public String getGiftId() { 
		return giftId;
	}
	public void setGiftId(String giftId) {
		this.giftId = giftId;
	} 
	
	
	
	
	
	private String toUserId ="";
	public String getToUserId() { 
		return toUserId;
	}
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	} 
	
	
	
	
	
	private String toName ="";
	public String getToName() { 
		return toName;
	}
	public void setToName(String toName) {
		this.toName = toName;
	} 
	
	
	
	
	
	private String toContent ="";
	public String getToContent() { 
		return toContent;
	}
	public void setToContent(String toContent) {
		this.toContent = toContent;
	} 
	
	
	
	
	
	private String fromUserId ="";
	public String getFromUserId() { 
		return fromUserId;
	}
	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	} 
	
	
	
	
	
	private String fromName ="";
	public String getFromName() { 
		return fromName;
	}
	public void setFromName(String fromName) {
		this.fromName = fromName;
	} 
	
	
	
	
	
	/**
	 * The three Timestamp columns, create, tack and used time, have no default and stay null until
	 * a setter assigns them.
	 */
	private Timestamp createTime;
	public Timestamp getCreateTime() { 
		return createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	} 
	
	
	
	
	
	private String orderMainNo ="";
	public String getOrderMainNo() { 
		return orderMainNo;
	}
	public void setOrderMainNo(String orderMainNo) {
		this.orderMainNo = orderMainNo;
	} 
	
	
	
	
	
	/**
	 * Held as an Integer object, so it is null until set rather than zero.
	 */
	private Integer status;
	public Integer getStatus() { 
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	} 
	
	
	
	
	
	private Timestamp tackTime;
	public Timestamp getTackTime() { 
		return tackTime;
	}
	public void setTackTime(Timestamp tackTime) {
		this.tackTime = tackTime;
	} 
	
	
	
	
	
	private Timestamp usedTime;
	public Timestamp getUsedTime() { 
		return usedTime;
	}
	public void setUsedTime(Timestamp usedTime) {
		this.usedTime = usedTime;
	} 
	
	
	
	
	
	private String answer ="";
	public String getAnswer() { 
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	} 
	
	
	
	
	
	
}
