/*
 * Maps one row of t_mall_refund_detail to a bean and builds SQL strings keyed on REFUND_DETAIL_ID,
 * in the same way as the refund entity. Besides its own key, a row carries REFUND_ID and copies of
 * the order and customer columns, and nothing here checks them against the refund row.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**退货单商品实体**/
public class t_mall_refund_detail implements Serializable{
	
	/**
	 * Nine column names, in the same order as the fields constants and the nine private fields
	 * below.
	 */
	public static String allFields="REFUND_DETAIL_ID,REFUND_ID,ORDER_MAIN_NO,ORDER_NO,CUSTOMER_ID,CREATE_TIME,OPERATER_ID,STATUS,REASON";
   
	public static class fields{
		public static  String refundDetailId="REFUND_DETAIL_ID";
		public static  String refundId="REFUND_ID";
		public static  String orderMainNo="ORDER_MAIN_NO";
		public static  String orderNo="ORDER_NO";
		public static  String customerId="CUSTOMER_ID";
		public static  String createTime="CREATE_TIME";
		public static  String operaterId="OPERATER_ID";
		public static  String status="STATUS";
		public static  String reason="REASON";
	}
	
	/**
	 * Every template filters on REFUND_DETAIL_ID, so finding all detail rows of one refund by
	 * REFUND_ID needs SQL written elsewhere.
	 */
	public static String primaryKey="REFUND_DETAIL_ID";
	public static String tableName="t_mall_refund_detail";
	
	/**
	 * Doubled quotes in the pattern print as single quotes, so id D1 gives REFUND_DETAIL_ID='D1'.
	 */
	private static String sqlExists="select 1 from t_mall_refund_detail where REFUND_DETAIL_ID=''{0}''";
	private static String sql="select * from t_mall_refund_detail where REFUND_DETAIL_ID=''{0}''";
	private static String updateSql="update t_mall_refund_detail set {1} where REFUND_DETAIL_ID=''{0}''";
	private static String deleteSql="delete from t_mall_refund_detail where REFUND_DETAIL_ID=''{0}''";
	private static String instertSql="insert into t_mall_refund_detail ({0}) values({1});";
	
	/**
	 * String.valueOf turns a null id into the text null, which gives where
	 * REFUND_DETAIL_ID='null'.
	 */
	public static String queryByIdentity(String REFUND_DETAIL_ID){
		return MessageFormat.format(sql,String.valueOf(REFUND_DETAIL_ID));
	}
	
	public static String existsByIdentity(String REFUND_DETAIL_ID){
		return MessageFormat.format(sqlExists,String.valueOf(REFUND_DETAIL_ID));
	}
	
	public static String deleteByIdentity(String REFUND_DETAIL_ID){
		return MessageFormat.format(deleteSql,String.valueOf(REFUND_DETAIL_ID));
	}
	
	/**
	 * updateParam goes verbatim after set and the id into the where clause, so the caller must
	 * pass a complete, valid list of assignments.
	 */
	public static String updateByIdentity(String REFUND_DETAIL_ID,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(REFUND_DETAIL_ID),updateParam);
	}
	
	/**
	 * Both lists go in without quoting or checks, so the columns and values must match in count
	 * and order.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}
	
	/**退货商品ID**/
    private String refundDetailId="";
	    
	    public String getRefundDetailId(){
	    	return refundDetailId;
	    }
	    
	    public void setRefundDetailId(String refundDetailId){
	    	this.refundDetailId=refundDetailId;
	    }
	    
	/**退货单ID**/
    private String refundId="";
	    
	    public String getRefundId(){
	    	return refundId;
	    }
	    
	    public void setRefundId(String refundId){
	    	this.refundId=refundId;
	    }
	    
	/**主单ID**/
    private String orderMainNo="";
	    
	    public String getOrderMainNo(){
	    	return orderMainNo;
	    }
	    
	    public void setOrderMainNo(String orderMainNo){
	    	this.orderMainNo=orderMainNo;
	    }
	    
	/**订单ID**/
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
	    
	/**创建时间**/
    private Timestamp createTime;
	    
	    public Timestamp getCreateTime(){
	    	return createTime;
	    }
	    
	    public void setCreateTime(Timestamp createTime){
	    	this.createTime=createTime;
	    }
	    
	/**操作者**/
    private String operaterId="";
	    
	    public String getOperaterId(){
	    	return operaterId;
	    }
	    
	    public void setOperaterId(String operaterId){
	    	this.operaterId=operaterId;
	    }
	    
	/**状态**/
    private Integer status;
	    
	    public Integer getStatus(){
	    	return status;
	    }
	    
	    public void setStatus(Integer status){
	    	this.status=status;
	    }
	    
	/**原因**/
    private String reason="";
	    
	    public String getReason(){
	    	return reason;
	    }
	    
	    /**
	     * Stores the argument unchanged, so a null replaces the empty-string default.
	     */
	    public void setReason(String reason){
	    	this.reason=reason;
	    }
	    
	
}
