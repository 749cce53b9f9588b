/*
 * Maps a row of t_mall_active_order_record, keyed by a BigInteger ID, to a serializable bean and
 * builds SQL text for it from MessageFormat templates; the caller runs the returned strings.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.MessageFormat;

public class t_mall_active_order_record implements Serializable{

	public static String allFields = "ID,ORDER_MAIN_NO,STATUS,ACTIVE_NO";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_active_order_record";

	private static String sqlExists = "select 1 from t_mall_active_order_record where ID={0}";
    private static String sql = "select * from t_mall_active_order_record where ID={0}";
    private static String updateSql ="update t_mall_active_order_record set {1} where ID={0}";
    private static String deleteSql = "delete from t_mall_active_order_record where ID={0}";
    private static String instertSql ="insert into t_mall_active_order_record ({0}) values({1});";
    
    /**
     * String.valueOf gives the plain decimal digits of the BigInteger, so an ID past the int range
     * such as 3000000000 is written as is, without the grouping separators MessageFormat would add
     * to a Number.
     */
    public static String queryByIdentity(BigInteger ID){    	return MessageFormat.format(sql,String.valueOf(ID));    	}
    public static String existsByIdentity(BigInteger ID){    	return MessageFormat.format(sqlExists,String.valueOf(ID));    }
    public static String deleteByIdentity(BigInteger ID){    	return MessageFormat.format(deleteSql,String.valueOf(ID));    }
	public static String updateByIdentity(BigInteger ID,String updateParam){    	return MessageFormat.format(updateSql,String.valueOf(ID),updateParam);    }
	public static String insertByIdentity(String fileds,String values){    	return MessageFormat.format(instertSql,fileds,values);    }     
        
/**
 * BigInteger lets the key go beyond the Integer range used by the ID properties of the other
 * entity classes here.
 */
private BigInteger id;
   
   public BigInteger getId() {
		return id;
   }
   public void setId(BigInteger id) {
		this.id = id;
   }
/**
 * orderMainNo and activeNo default to an empty string, and status defaults to null.
 */
private String orderMainNo = "";
   private Integer status;



   public String getOrderMainNo() {
		return orderMainNo;
   }
   public void setOrderMainNo(String orderMainNo) {
		this.orderMainNo = orderMainNo;
   }
   public Integer getStatus() {
		return status;
   }
   public void setStatus(Integer status) {
		this.status = status;
   }
   private String activeNo = "";
   
   public String getActiveNo() {
		return activeNo;
   }
   public void setActiveNo(String activeNo) {
		this.activeNo = activeNo;
   }
    /**
     * Four column names, one per property, in allFields order.
     */
    public static class fields{	
		public static String id 			= "ID";
		public static String orderMainNo 			= "ORDER_MAIN_NO";
		public static String status 			= "STATUS";
		public static String activeNo 			= "ACTIVE_NO";
	}
}
