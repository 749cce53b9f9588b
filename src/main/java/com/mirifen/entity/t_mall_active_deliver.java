/*
 * Maps a row of t_mall_active_deliver, with an integer ID, three timestamps and a quantity, to a
 * serializable bean and produces SQL strings for that table keyed by ID. The builders only fill
 * templates with MessageFormat; the caller runs the text.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_active_deliver implements Serializable{

	/**
	 * Five column names in property order, usable as the column list for insertByIdentity.
	 */
	public static String allFields = "ID,BEGIN_TIME,END_TIME,DELIVER_TIME,QUANTITY";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_active_deliver";

	private static String sqlExists = "select 1 from t_mall_active_deliver where ID={0}";
    private static String sql = "select * from t_mall_active_deliver where ID={0}";
    private static String updateSql ="update t_mall_active_deliver set {1} where ID={0}";
    private static String deleteSql = "delete from t_mall_active_deliver where ID={0}";
    private static String instertSql ="insert into t_mall_active_deliver ({0}) values({1});";
    
    /**
     * String.valueOf keeps MessageFormat from grouping digits, so ID 1000 gives where ID=1000 and
     * not 1,000.
     */
    public static String queryByIdentity(Integer ID){    	return MessageFormat.format(sql,String.valueOf(ID));    	}
    public static String existsByIdentity(Integer ID){    	return MessageFormat.format(sqlExists,String.valueOf(ID));    }
    public static String deleteByIdentity(Integer ID){    	return MessageFormat.format(deleteSql,String.valueOf(ID));    }
	/**
	 * The set clause comes straight from updateParam; for ID 3 and "QUANTITY=5" the result is
	 * update t_mall_active_deliver set QUANTITY=5 where ID=3.
	 */
	public static String updateByIdentity(Integer ID,String updateParam){    	return MessageFormat.format(updateSql,String.valueOf(ID),updateParam);    }
	public static String insertByIdentity(String fileds,String values){    	return MessageFormat.format(instertSql,fileds,values);    }     
        
private Integer id;
   
   public Integer getId() {
		return id;
   }
   public void setId(Integer id) {
		this.id = id;
   }
/**
 * None of these properties is a String, so all of them read as null until set.
 */
private Timestamp beginTime;
   
   public Timestamp getBeginTime() {
		return beginTime;
   }
   public void setBeginTime(Timestamp beginTime) {
		this.beginTime = beginTime;
   }
private Timestamp endTime;
   
   public Timestamp getEndTime() {
		return endTime;
   }
   public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
   }
private Timestamp deliverTime;
   
   public Timestamp getDeliverTime() {
		return deliverTime;
   }
   public void setDeliverTime(Timestamp deliverTime) {
		this.deliverTime = deliverTime;
   }
private Integer quantity;
   
   public Integer getQuantity() {
		return quantity;
   }
   public void setQuantity(Integer quantity) {
		this.quantity = quantity;
   }
    /**
     * Column name per property, for example fields.deliverTime is DELIVER_TIME.
     */
    public static class fields{	
		public static String id 			= "ID";
		public static String beginTime 			= "BEGIN_TIME";
		public static String endTime 			= "END_TIME";
		public static String deliverTime 			= "DELIVER_TIME";
		public static String quantity 			= "QUANTITY";
	}
}
