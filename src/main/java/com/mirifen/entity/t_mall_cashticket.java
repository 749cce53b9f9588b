/*
 * Holds one row of the electronic ticket table and builds SQL text for it, keyed on TICKET_ID. The
 * static helpers fill MessageFormat templates with an id or caller-supplied fragments and return
 * the text without running it. The instance fields follow the fifteen columns, including a
 * BigDecimal amount, status codes and several timestamps. The nested fields class gives the column
 * names that callers need for update and insert fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/*
 * 电子券表对象实体
 */

public class t_mall_cashticket implements Serializable {
	
	/**
	 * The fifteen column names are in table order and must match both the instance fields and the
	 * nested fields class.
	 */
	public static String allFields = 
		"TICKET_ID,TICKET_BATCH_ID,TICKET_NO,TICKET_NAME,TICKET_AMOUNT,STATUS,LASTSTATUS,BEGIN_TIME,END_TIME,ACTIVTION_COUNT,ACTIVTION_TIME,USED_TIME,REMARK,CREATE_TIME,FX_ID";//返回所有字段
	
	/**
	 * The key column is TICKET_ID, and the WHERE clauses below repeat it literally, so renaming it
	 * means editing every template.
	 */
	public static String primaryKey = "TICKET_ID";//主键
	public static String tableName = "t_mall_cashticket";//表名
	
	//==================================================================================
	//sql 
	//==================================================================================
	private static String sqlExists = "select 1 from t_mall_cashticket where " + primaryKey + "={0}";//是否存在
	private static String sql = "select * from t_mall_cashticket where TICKET_ID={0}";//查询sql
	private static String updateSql = "update t_mall_cashticket set {1} where TICKET_ID={0}";//更新sql
	private static String deleteSql = "delete from t_mall_cashticket where TICKET_ID={0}";//删除sql
	private static String instertSql = "insert into t_mall_cashticket ({0}) values({1});";//插入sql
	
	//==================================================================================
	//标准操作
	//==================================================================================
	public static String queryByIdentity(Integer TICKET_ID){
		// The id is passed as a string so MessageFormat prints its digits as they are: 100000
		// gives TICKET_ID=100000 rather than 100,000. A null id gives TICKET_ID=null.
		return MessageFormat.format(sql, String.valueOf(TICKET_ID));
	}
	public static String existsByIdentity(Integer TICKET_ID){
		return MessageFormat.format(sqlExists, String.valueOf(TICKET_ID));
	}
	public static String deleteByIdentity(Integer TICKET_ID){
		return MessageFormat.format(deleteSql, String.valueOf(TICKET_ID));
	}
	public static String updateByIdentity(Integer TICKET_ID,String updateParam){
		// Argument 0 fills the key and argument 1 the SET clause. For example, (5,
		// "STATUS=2,LASTSTATUS=1") gives update t_mall_cashticket set STATUS=2,LASTSTATUS=1 where
		// TICKET_ID=5.
		return MessageFormat.format(updateSql, String.valueOf(TICKET_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		// Both lists go in word for word and must match by position, with text columns such as
		// TICKET_NO quoted inside the values string.
		return MessageFormat.format(instertSql, fileds,values);
	}
	
	
	
	//电子券id
	private Integer ticketId;

	public Integer getTicketId() {
		return ticketId;
	}

	public void setTicketId(Integer ticketId) {
		this.ticketId = ticketId;
	}	
	
	//批次号
	private String ticketBatchId = "";

	public String getTicketBatchId() {
		return this.ticketBatchId;
	}

	public void setTicketBatchId(String ticketBatchId) {
		this.ticketBatchId = ticketBatchId;
	}	
	
	//电子券编号
	private String ticketNo = "";

	public String getTicketNo() {
		return this.ticketNo;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}	
	
	//电子券名称
	private String ticketName = "";

	public String getTicketName() {
		return this.ticketName;
	}

	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}	
	
	//电子券面值
	private java.math.BigDecimal ticketAmount;

	/**
	 * The amount is a BigDecimal that starts as null, so callers should check for null before
	 * arithmetic.
	 */
	public java.math.BigDecimal getTicketAmount() {
		return ticketAmount;
	}

	public void setTicketAmount(java.math.BigDecimal ticketAmount) {
		this.ticketAmount = ticketAmount;
	}	
	
	//状态1-已做2-已下单3-已锁定4-已过期
	private Integer status;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}	
	
	//修改前状态值
	private Integer laststatus;

	/**
	 * laststatus is a separate column that this class never fills from status; whoever changes
	 * status has to set it explicitly.
	 */
	public Integer getLaststatus() {
		return laststatus;
	}

	public void setLaststatus(Integer laststatus) {
		this.laststatus = laststatus;
	}	
	
	//开始时间
	private java.sql.Timestamp beginTime;

	public java.sql.Timestamp getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(java.sql.Timestamp beginTime) {
		this.beginTime = beginTime;
	}	
	
	//结束时间
	private java.sql.Timestamp endTime;

	public java.sql.Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(java.sql.Timestamp endTime) {
		this.endTime = endTime;
	}	
	
	//激活次数
	private Integer activtionCount;

	/**
	 * This is an Integer that starts as null, not zero, so unboxing it on a fresh object throws.
	 */
	public Integer getActivtionCount() {
		return activtionCount;
	}

	public void setActivtionCount(Integer activtionCount) {
		this.activtionCount = activtionCount;
	}	
	
	//激活时间
	private java.sql.Timestamp activtionTime;

	public java.sql.Timestamp getActivtionTime() {
		return activtionTime;
	}

	public void setActivtionTime(java.sql.Timestamp activtionTime) {
		this.activtionTime = activtionTime;
	}	
	
	//使用时间
	private java.sql.Timestamp usedTime;

	public java.sql.Timestamp getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(java.sql.Timestamp usedTime) {
		this.usedTime = usedTime;
	}	
	
	//备注
	private String remark = "";

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}	
	
	//创建时间
	private java.sql.Timestamp createTime;

	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}	
	
	//分销电子码
	private String fxId = "";

	/**
	 * fxId is text and starts as "", like the other text properties.
	 */
	public String getFxId() {
		return this.fxId;
	}

	public void setFxId(String fxId) {
		this.fxId = fxId;
	}	
	
	//==================================================================================
	//字段枚举
	//==================================================================================
	public static class fields{
		
		/**
		 * Each constant maps a property name to its column name, in allFields order.
		 */
		public static String ticketId = "TICKET_ID";	
		public static String ticketBatchId = "TICKET_BATCH_ID";	
		public static String ticketNo = "TICKET_NO";	
		public static String ticketName = "TICKET_NAME";	
		public static String ticketAmount = "TICKET_AMOUNT";	
		public static String status = "STATUS";	
		public static String laststatus = "LASTSTATUS";	
		public static String beginTime = "BEGIN_TIME";	
		public static String endTime = "END_TIME";	
		public static String activtionCount = "ACTIVTION_COUNT";	
		public static String activtionTime = "ACTIVTION_TIME";	
		public static String usedTime = "USED_TIME";	
		public static String remark = "REMARK";	
		public static String createTime = "CREATE_TIME";	
		public static String fxId = "FX_ID";	
	
	}
	
}
