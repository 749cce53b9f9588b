/*
 * Builds SQL statements for one row of t_mall_deliver_freight, keyed by an Integer ID, and holds a
 * row as a serializable bean. The bean has Integer, BigDecimal and String properties. The key goes
 * unquoted into the patterns, and update and insert fragments are inserted verbatim. The fields
 * class supplies the column names for building those fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;

public class t_mall_deliver_freight implements Serializable
{
	public static String allFields = "ID,DICTIONARY_KEY,BEGIN_AMOUNT,END_AMOUNT,FREIGHT,CITYS,BEGIN_QUANTITY,END_QUANTITY";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_deliver_freight";

	/**
	 * With no quotes around {0}, only numeric text forms valid SQL, for example ID=12.
	 */
	private static String sqlExists="select 1 from t_mall_deliver_freight where ID={0}";
	private static String sql="select * from t_mall_deliver_freight where ID={0}";
	private static String updateSql="update t_mall_deliver_freight set {1} where ID={0}";
	private static String deleteSql="delete from t_mall_deliver_freight where ID={0}";
	private static String instertSql="insert into t_mall_deliver_freight ({0}) values({1});";
	
	
	/**
	 * String.valueOf is used so MessageFormat does not format the Integer with locale grouping,
	 * which would turn 12000 into 12,000. A null ID renders as ID=null.
	 */
	public static String queryByIdentity(Integer ID) {
		
		return MessageFormat.format(sql, String.valueOf(ID));
	}	
	
	public static String existsByIdentity(Integer ID) {

		return MessageFormat.format(sqlExists, String.valueOf(ID));
	}
		
	public static String deleteByIdentity(Integer ID) {

		return MessageFormat.format(deleteSql, String.valueOf(ID));
	}

	/**
	 * updateParam goes into the SET clause unchanged. A BigDecimal amount in it should be written
	 * in plain notation, such as FREIGHT=10.50.
	 */
	public static String updateByIdentity(Integer ID,String updateParam) {
		
		return MessageFormat.format(updateSql, String.valueOf(ID),updateParam);
	}
	
	/**
	 * The column and value lists fill the statement as given and must match by position. The
	 * statement ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds,String values) {		

		return MessageFormat.format(instertSql, fileds,values);
	}

	public static class fields{
		public static String id="ID";
		public static String dictionaryKey="DICTIONARY_KEY";
		public static String beginAmount="BEGIN_AMOUNT";
		public static String endAmount="END_AMOUNT";
		public static String freight="FREIGHT";
		public static String citys="CITYS";
		public static String beginQuantity="BEGIN_QUANTITY";
		public static String endQuantity="END_QUANTITY";

	}
	
	
	
	private Integer id;
 	
	public Integer getId(){
		return this.id;
	}
	
	public void setId(Integer id){
		this.id = id;
	}
	
	private Integer dictionaryKey;
 	
	public Integer getDictionaryKey(){
		return this.dictionaryKey;
	}
	
	public void setDictionaryKey(Integer dictionaryKey){
		this.dictionaryKey = dictionaryKey;
	}
	
	/**
	 * The three BigDecimal properties, like the Integer ones, start as null, while citys starts as
	 * an empty string.
	 */
	private BigDecimal beginAmount;
 	
	public BigDecimal getBeginAmount(){
		return this.beginAmount;
	}
	
	public void setBeginAmount(BigDecimal beginAmount){
		this.beginAmount = beginAmount;
	}
	
	private BigDecimal endAmount;
 	
	public BigDecimal getEndAmount(){
		return this.endAmount;
	}
	
	public void setEndAmount(BigDecimal endAmount){
		this.endAmount = endAmount;
	}
	
	private BigDecimal freight;
 	
	public BigDecimal getFreight(){
		return this.freight;
	}
	
	public void setFreight(BigDecimal freight){
		this.freight = freight;
	}
	
	private String citys="";
 	
	public String getCitys(){
		return this.citys;
	}
	
	public void setCitys(String citys){
		this.citys = citys;
	}
	
	private Integer beginQuantity;
 	
	public Integer getBeginQuantity(){
		return this.beginQuantity;
	}
	
	public void setBeginQuantity(Integer beginQuantity){
		this.beginQuantity = beginQuantity;
	}
	
	private Integer endQuantity;
 	
	public Integer getEndQuantity(){
		return this.endQuantity;
	}
	
	public void setEndQuantity(Integer endQuantity){
		this.endQuantity = endQuantity;
	}
	
	
	
}
