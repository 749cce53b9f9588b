/*
 * Holds one row of t_mall_customer_vip_log, which records a customer's level, order numbers, order
 * count, type, remark and creation time, and produces SQL strings addressed by ID. Every statement
 * builder formats a fixed template with MessageFormat. The ID is escaped by quote, but the update
 * clause and the insert lists must already be valid SQL text. The nested fields class supplies the
 * column names for writing that text.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_customer_vip_log implements Serializable {

	/**
	 * The columns are listed in the same order as the properties below, so they can be paired one
	 * to one when an insert is assembled.
	 */
	public static String allFields = "ID,CUSTOMER_ID,LEVEL,CREATE_TIME,ORDER_MAIN_NO,ORDER_NO,ORDER_NUM,TYPE,REMARK";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_customer_vip_log";
	
	/**
	 * The doubled quotes around {0} print as single quotes after formatting, which places the
	 * escaped ID inside a SQL string literal.
	 */
	private static String sqlExists = "select 1 from t_mall_customer_vip_log where ID=''{0}''";
	private static String sql = "select * from t_mall_customer_vip_log where ID=''{0}''";
	/**
	 * The {1} slot receives the SET text verbatim: LEVEL=3 with ID 7 gives update ... set LEVEL=3
	 * where ID='7'.
	 */
	private static String updateSql = "update t_mall_customer_vip_log set {1} where ID=''{0}''";
	private static String deleteSql = "delete from t_mall_customer_vip_log where ID=''{0}''";
	private static String instertSql = "insert into t_mall_customer_vip_log ({0}) values({1});";
	
	public static String queryByIdentity( String ID){
		return MessageFormat.format(sql,quote(ID));
	}
	
	public static String existsByIdentity(String ID){
		return MessageFormat.format(sqlExists,quote(ID));
	}
	
	public static String deleteByIdentity( String ID){
		return MessageFormat.format(deleteSql,quote(ID));
	}
	
	public static String updateByIdentity( String ID,String updateParam){
		return MessageFormat.format(updateSql,quote(ID),updateParam);
	}

	/**
	 * A null value becomes the text null. Each backslash and each single quote is then doubled, so
	 * it's becomes it''s.
	 */
	private static String quote(String value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

    /**
     * Neither argument is escaped or wrapped: fileds fills the column list and values fills the
     * values list. The result ends with a semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }
	
	private String id = "";

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id=id;
	}

	private String customerId = ""; // 会员ID

	public String getCustomerId(){
		return customerId;
	}

	public void setCustomerId(String customerId){
		this.customerId=customerId;
	}

	private Integer level; // 等级

	public Integer getLevel(){
		return level;
	}

	public void setLevel(Integer level){
		this.level=level;
	}

	/**
	 * The Timestamp and Integer properties default to null, and the String ones default to an
	 * empty string.
	 */
	private Timestamp createTime; // 创建时间

	public Timestamp getCreateTime(){
		return createTime;
	}

	public void setCreateTime(Timestamp createTime){
		this.createTime=createTime;
	}

	private String orderMainNo = ""; // 主订单号

	public String getOrderMainNo(){
		return orderMainNo;
	}

	public void setOrderMainNo(String orderMainNo){
		this.orderMainNo=orderMainNo;
	}

	private String orderNo = ""; // 子订单号

	public String getOrderNo(){
		return orderNo;
	}

	public void setOrderNo(String orderNo){
		this.orderNo=orderNo;
	}

	private Integer orderNum; // 付款笔数

	public Integer getOrderNum(){
		return orderNum;
	}

	public void setOrderNum(Integer orderNum){
		this.orderNum=orderNum;
	}

	private String type = ""; // 类型

	public String getType(){
		return type;
	}

	public void setType(String type){
		this.type=type;
	}

	private String remark = ""; // 备注

	public String getRemark(){
		return remark;
	}

	public void setRemark(String remark){
		this.remark=remark;
	}

	/**
	 * Maps each property name to its column name, for writing SET clauses and column lists.
	 */
	public static class fields {
		
		public static String id = "ID";
		public static String customerId = "CUSTOMER_ID"; // 会员ID
		public static String level = "LEVEL"; // 等级
		public static String createTime = "CREATE_TIME"; // 创建时间
		public static String orderMainNo = "ORDER_MAIN_NO"; // 主订单号
		public static String orderNo = "ORDER_NO"; // 子订单号
		public static String orderNum = "ORDER_NUM"; // 付款笔数
		public static String type = "TYPE"; // 类型
		public static String remark = "REMARK"; // 备注

	}
}
