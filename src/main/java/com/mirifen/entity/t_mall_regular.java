/*
 * Maps one row of t_mall_regular and builds SQL strings for it keyed on REGULAR_ID, in the same
 * pattern as the refund entities. Besides name, type and status, a row holds a price, an original
 * price and a count for the chosen goods, a delivery count, a pricing mode and a Float discount.
 * Nothing here derives any of these values from another or checks them against each other.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**定制礼盒实体**/
public class t_mall_regular implements Serializable{
	
	/**
	 * Eleven column names, in the same order as the fields constants.
	 */
	public static String allFields="REGULAR_ID,REGULAR_NAME,REGULAR_TYPE,REGULAR_PRICE,REGULAR_ORIGIN_PRICE,REGULAR_COUNT,STATUS,CREATE_TIME,REGULAR_DELIVER_COUNT,PRICE_MODE,DISCOUNT";
   
	public static class fields{
		public static  String regularId="REGULAR_ID";
		public static  String regularName="REGULAR_NAME";
		public static  String regularType="REGULAR_TYPE";
		public static  String regularPrice="REGULAR_PRICE";
		public static  String regularOriginPrice="REGULAR_ORIGIN_PRICE";
		public static  String regularCount="REGULAR_COUNT";
		public static  String status="STATUS";
		public static  String createTime="CREATE_TIME";
		public static  String regularDeliverCount="REGULAR_DELIVER_COUNT";
		public static  String priceMode="PRICE_MODE";
		public static  String discount="DISCOUNT";
	}
	
	/**
	 * The templates below name REGULAR_ID directly, so editing this constant does not change them.
	 */
	public static String primaryKey="REGULAR_ID";
	public static String tableName="t_mall_regular";
	
	/**
	 * MessageFormat prints a doubled quote as one, so id G1 gives REGULAR_ID='G1'.
	 */
	private static String sqlExists="select 1 from t_mall_regular where REGULAR_ID=''{0}''";
	private static String sql="select * from t_mall_regular where REGULAR_ID=''{0}''";
	private static String updateSql="update t_mall_regular set {1} where REGULAR_ID=''{0}''";
	private static String deleteSql="delete from t_mall_regular where REGULAR_ID=''{0}''";
	/**
	 * The placeholders carry no quotes, so both lists are copied as given, and the statement ends
	 * with a semicolon.
	 */
	private static String instertSql="insert into t_mall_regular ({0}) values({1});";
	
	public static String queryByIdentity(String REGULAR_ID){
		return MessageFormat.format(sql,String.valueOf(REGULAR_ID));
	}
	
	public static String existsByIdentity(String REGULAR_ID){
		return MessageFormat.format(sqlExists,String.valueOf(REGULAR_ID));
	}
	
	/**
	 * String.valueOf turns a null id into the text null, so the delete targets REGULAR_ID='null'
	 * instead of failing.
	 */
	public static String deleteByIdentity(String REGULAR_ID){
		return MessageFormat.format(deleteSql,String.valueOf(REGULAR_ID));
	}
	
	/**
	 * updateParam follows set verbatim: STATUS=0 with id G1 gives update t_mall_regular set
	 * STATUS=0 where REGULAR_ID='G1'.
	 */
	public static String updateByIdentity(String REGULAR_ID,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(REGULAR_ID),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}
	
	/**礼盒ID**/
    private String regularId="";
	    
	    public String getRegularId(){
	    	return regularId;
	    }
	    
	    public void setRegularId(String regularId){
	    	this.regularId=regularId;
	    }
	    
	/**礼盒名称**/
    private String regularName="";
	    
	    public String getRegularName(){
	    	return regularName;
	    }
	    
	    public void setRegularName(String regularName){
	    	this.regularName=regularName;
	    }
	    
	/**类型**/
    private Integer regularType;
	    
	    public Integer getRegularType(){
	    	return regularType;
	    }
	    
	    public void setRegularType(Integer regularType){
	    	this.regularType=regularType;
	    }
	    
	/**价格**/
    private BigDecimal regularPrice;
	    
	    public BigDecimal getRegularPrice(){
	    	return regularPrice;
	    }
	    
	    public void setRegularPrice(BigDecimal regularPrice){
	    	this.regularPrice=regularPrice;
	    }
	    
	/**已选商品原价**/
    private BigDecimal regularOriginPrice;
	    
	    public BigDecimal getRegularOriginPrice(){
	    	return regularOriginPrice;
	    }
	    
	    public void setRegularOriginPrice(BigDecimal regularOriginPrice){
	    	this.regularOriginPrice=regularOriginPrice;
	    }
	    
	/**已选商品数量**/
    private Integer regularCount;
	    
	    public Integer getRegularCount(){
	    	return regularCount;
	    }
	    
	    public void setRegularCount(Integer regularCount){
	    	this.regularCount=regularCount;
	    }
	    
	/**状态**/
    private Integer status;
	    
	    public Integer getStatus(){
	    	return status;
	    }
	    
	    public void setStatus(Integer status){
	    	this.status=status;
	    }
	    
	/**创建时间**/
    private Timestamp createTime;
	    
	    public Timestamp getCreateTime(){
	    	return createTime;
	    }
	    
	    public void setCreateTime(Timestamp createTime){
	    	this.createTime=createTime;
	    }
	    
	/**需要发货的商品数量**/
    private Integer regularDeliverCount;
	    
	    public Integer getRegularDeliverCount(){
	    	return regularDeliverCount;
	    }
	    
	    public void setRegularDeliverCount(Integer regularDeliverCount){
	    	this.regularDeliverCount=regularDeliverCount;
	    }
	    
	/**计价方式**/
    private Integer priceMode;
	    
	    public Integer getPriceMode(){
	    	return priceMode;
	    }
	    
	    public void setPriceMode(Integer priceMode){
	    	this.priceMode=priceMode;
	    }
	    
	/**打几折**/
    private Float discount;
	    
	    public Float getDiscount(){
	    	return discount;
	    }
	    
	    /**
	     * Stores any value, including null, with no range check.
	     */
	    public void setDiscount(Float discount){
	    	this.discount=discount;
	    }
	    
	
}
