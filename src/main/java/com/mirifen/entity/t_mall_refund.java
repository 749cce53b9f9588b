/*
 * Maps one row of t_mall_refund to a serializable bean and builds SQL text for that table. The
 * static helpers put a REFUND_ID, through MessageFormat, into fixed select, exists, update and
 * delete templates keyed on that column, while insert takes ready-made column and value lists. The
 * strings are only built here, never run. Each instance holds one value per column, and its
 * setters and getters store and return that value unchanged.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**退货单实体**/
public class t_mall_refund implements Serializable{
	
	/**
	 * Column names joined by commas, in the same order as the fields constants, so the string can
	 * serve as a select list or as the column list for insertByIdentity.
	 */
	public static String allFields="REFUND_ID,ORDER_MAIN_NO,ORDER_NO,CUSTOMER_ID,CREATE_SOURCE,CREATE_TIME,REFUND_TYPE,STATUS,REASON,TOTAL_AMOUNT,RETURN_AMOUNT,FACT_RETURN_AMOUNT,HANDING_COST,DEBIT,OPERATER_ID,OPERATER_TIME,REFUND_CLASS,ORDER_STATUS,REMARK";
   
	/**
	 * One constant per column, each equal to its entry in allFields, for building set clauses or
	 * where conditions without typing raw names.
	 */
	public static class fields{
		public static  String refundId="REFUND_ID";
		public static  String orderMainNo="ORDER_MAIN_NO";
		public static  String orderNo="ORDER_NO";
		public static  String customerId="CUSTOMER_ID";
		public static  String createSource="CREATE_SOURCE";
		public static  String createTime="CREATE_TIME";
		public static  String refundType="REFUND_TYPE";
		public static  String status="STATUS";
		public static  String reason="REASON";
		public static  String totalAmount="TOTAL_AMOUNT";
		public static  String returnAmount="RETURN_AMOUNT";
		public static  String factReturnAmount="FACT_RETURN_AMOUNT";
		public static  String handingCost="HANDING_COST";
		public static  String debit="DEBIT";
		public static  String operaterId="OPERATER_ID";
		public static  String operaterTime="OPERATER_TIME";
		public static  String refundClass="REFUND_CLASS";
		public static  String orderStatus="ORDER_STATUS";
		public static  String remark="REMARK";
	}
	
	/**
	 * The templates below write REFUND_ID out themselves, so changing this constant alone does not
	 * change the generated SQL.
	 */
	public static String primaryKey="REFUND_ID";
	public static String tableName="t_mall_refund";
	
	/**
	 * In a MessageFormat pattern a doubled single quote prints as one quote, so {0} ends up inside
	 * a SQL string literal: id R1 gives select 1 from t_mall_refund where REFUND_ID='R1'.
	 */
	private static String sqlExists="select 1 from t_mall_refund where REFUND_ID=''{0}''";
	private static String sql="select * from t_mall_refund where REFUND_ID=''{0}''";
	/**
	 * {1} takes the set clause and {0} the id, in the argument order that updateByIdentity uses.
	 */
	private static String updateSql="update t_mall_refund set {1} where REFUND_ID=''{0}''";
	private static String deleteSql="delete from t_mall_refund where REFUND_ID=''{0}''";
	/**
	 * Neither placeholder is quoted, so both lists go in exactly as given, and the statement ends
	 * with a semicolon.
	 */
	private static String instertSql="insert into t_mall_refund ({0}) values({1});";
	
	/**
	 * String.valueOf turns a null id into the text null, so a null argument gives where
	 * REFUND_ID='null' instead of throwing. The id text is placed between the quotes unaltered.
	 */
	public static String queryByIdentity(String REFUND_ID){
		return MessageFormat.format(sql,String.valueOf(REFUND_ID));
	}
	
	public static String existsByIdentity(String REFUND_ID){
		return MessageFormat.format(sqlExists,String.valueOf(REFUND_ID));
	}
	
	public static String deleteByIdentity(String REFUND_ID){
		return MessageFormat.format(deleteSql,String.valueOf(REFUND_ID));
	}
	
	/**
	 * updateParam is copied verbatim after set and must already be valid SQL: STATUS=2,REMARK='x'
	 * with id R1 gives update t_mall_refund set STATUS=2,REMARK='x' where REFUND_ID='R1'. A null
	 * updateParam prints as null.
	 */
	public static String updateByIdentity(String REFUND_ID,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(REFUND_ID),updateParam);
	}
	
	/**
	 * Both lists pass through unchanged, so text values must carry their own quotes and both lists
	 * must match in count and order: REFUND_ID,STATUS with 'R1',1 gives insert into t_mall_refund
	 * (REFUND_ID,STATUS) values('R1',1);
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}
	
	/**退货单ID**/
    private String refundId="";
	    
	    public String getRefundId(){
	    	return refundId;
	    }
	    
	    public void setRefundId(String refundId){
	    	this.refundId=refundId;
	    }
	    
	/**主单号**/
    private String orderMainNo="";
	    
	    public String getOrderMainNo(){
	    	return orderMainNo;
	    }
	    
	    public void setOrderMainNo(String orderMainNo){
	    	this.orderMainNo=orderMainNo;
	    }
	    
	/**订单号**/
    private String orderNo="";
	    
	    public String getOrderNo(){
	    	return orderNo;
	    }
	    
	    public void setOrderNo(String orderNo){
	    	this.orderNo=orderNo;
	    }
	    
	/**客户ID**/
    private String customerId="";
	    
	    public String getCustomerId(){
	    	return customerId;
	    }
	    
	    public void setCustomerId(String customerId){
	    	this.customerId=customerId;
	    }
	    
	/**创建来源**/
    private Integer createSource;
	    
	    public Integer getCreateSource(){
	    	return createSource;
	    }
	    
	    public void setCreateSource(Integer createSource){
	    	this.createSource=createSource;
	    }
	    
	/**创建时间**/
    private Timestamp createTime;
	    
	    public Timestamp getCreateTime(){
	    	return createTime;
	    }
	    
	    public void setCreateTime(Timestamp createTime){
	    	this.createTime=createTime;
	    }
	    
	/**退货类型**/
    private Integer refundType;
	    
	    public Integer getRefundType(){
	    	return refundType;
	    }
	    
	    public void setRefundType(Integer refundType){
	    	this.refundType=refundType;
	    }
	    
	/**状态**/
    private Integer status;
	    
	    public Integer getStatus(){
	    	return status;
	    }
	    
	    public void setStatus(Integer status){
	    	this.status=status;
	    }
	    
	/**退货原因**/
    private String reason="";
	    
	    public String getReason(){
	    	return reason;
	    }
	    
	    public void setReason(String reason){
	    	this.reason=reason;
	    }
	    
	/**总金额**/
    private BigDecimal totalAmount;
	    
	    /**
	     * BigDecimal equals also compares scale, so 2.0 and 2.00 differ under equals and are equal
	     * under compareTo.
	     */
	    public BigDecimal getTotalAmount(){
	    	return totalAmount;
	    }
	    
	    public void setTotalAmount(BigDecimal totalAmount){
	    	this.totalAmount=totalAmount;
	    }
	    
	/**退货金额**/
    private BigDecimal returnAmount;
	    
	    public BigDecimal getReturnAmount(){
	    	return returnAmount;
	    }
	    
	    public void setReturnAmount(BigDecimal returnAmount){
	    	this.returnAmount=returnAmount;
	    }
	    
	/**实际退货金额**/
    private BigDecimal factReturnAmount;
	    
	    public BigDecimal getFactReturnAmount(){
	    	return factReturnAmount;
	    }
	    
	    public void setFactReturnAmount(BigDecimal factReturnAmount){
	    	this.factReturnAmount=factReturnAmount;
	    }
	    
	/**手续费**/
    private BigDecimal handingCost;
	    
	    public BigDecimal getHandingCost(){
	    	return handingCost;
	    }
	    
	    public void setHandingCost(BigDecimal handingCost){
	    	this.handingCost=handingCost;
	    }
	    
	/**差额**/
    private BigDecimal debit;
	    
	    public BigDecimal getDebit(){
	    	return debit;
	    }
	    
	    public void setDebit(BigDecimal debit){
	    	this.debit=debit;
	    }
	    
	/**操作者**/
    private String operaterId="";
	    
	    public String getOperaterId(){
	    	return operaterId;
	    }
	    
	    public void setOperaterId(String operaterId){
	    	this.operaterId=operaterId;
	    }
	    
	/**操作时间**/
    private Timestamp operaterTime;
	    
	    public Timestamp getOperaterTime(){
	    	return operaterTime;
	    }
	    
	    public void setOperaterTime(Timestamp operaterTime){
	    	this.operaterTime=operaterTime;
	    }
	    
	/**退货分类**/
    private Integer refundClass;
	    
	    public Integer getRefundClass(){
	    	return refundClass;
	    }
	    
	    public void setRefundClass(Integer refundClass){
	    	this.refundClass=refundClass;
	    }
	    
	/**订单状态**/
    private Integer orderStatus;
	    
	    public Integer getOrderStatus(){
	    	return orderStatus;
	    }
	    
	    public void setOrderStatus(Integer orderStatus){
	    	this.orderStatus=orderStatus;
	    }
	    
	/**备注**/
    private String remark="";
	    
	    public String getRemark(){
	    	return remark;
	    }
	    
	    /**
	     * Like every setter here, this stores the argument with no check, so passing null replaces
	     * the empty-string default.
	     */
	    public void setRemark(String remark){
	    	this.remark=remark;
	    }
	    
	
}
