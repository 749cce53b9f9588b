/*
 * Holds one row of the t_mall_channel table as a serializable bean and builds SQL text for that
 * table keyed by the integer CHANNEL_ID. Each static builder fills a MessageFormat template. The
 * id goes into placeholder {0} after String.valueOf, while update and insert take caller-built SQL
 * fragments and insert them unchanged. The instance fields mirror the table's columns. The nested
 * fields class gives each property's column name for assembling those fragments. Nothing here runs
 * a query; the builders only return strings.
 */
package com.mirifen.entity;

import java.text.MessageFormat;

public class t_mall_channel implements java.io.Serializable {
	/*
	 *	CHANNEL_ID:渠道表id；
		CHANNEL_NAME:渠道名称；
		CREATE_TIME:创建时间；
		CREATE_USER_ID:创建人；
		UPDATE_TIME:更新时间；
		UPDATE_USER_ID:更新人；
		CHANNEL_CLASS:渠道类别；
		PRO_INVENTORY:商品可用库存；
		PRO_OCCUPY:商品预占数量；
		STATUS:渠道状态；
	 */
	public static String allFields = "CHANNEL_ID,CHANNEL_NAME,CREATE_TIME,CREATE_USER_ID,UPDATE_TIME,UPDATE_USER_ID,CHANNEL_CLASS,PRO_INVENTORY,STATUS,PRO_OCCUPY";
	public static String primaryKey = "CHANNEL_ID";
	public static String tableName = "t_mall_channel";
	
	/**
	 * The id is placed without quotes, so the column is compared as a number, as in CHANNEL_ID=7.
	 */
	private static String sqlExists = "select 1 from t_mall_channel where CHANNEL_ID={0}";
	private static String sql = "select * from t_mall_channel where CHANNEL_ID={0}";
	private static String updateSql = "update t_mall_channel set {1} where CHANNEL_ID={0}";
	private static String deleteSql = "delete from t_mall_channel where CHANNEL_ID={0}";
	/**
	 * {0} receives a comma-separated column list and {1} the matching value list in the same
	 * order, for example CHANNEL_NAME,STATUS with 'web',1; the trailing semicolon is kept in the
	 * output.
	 */
	private static String instertSql = "insert into t_mall_channel ({0}) values({1});";
	
	public static String queryByIdentity(Integer CHANNEL_ID) {
		// String.valueOf turns the id into plain digits before formatting. Passing the Integer
		// directly would let MessageFormat apply locale number formatting, so 12345 would come out
		// as 12,345. A null id becomes the text null.
		return MessageFormat.format(sql, String.valueOf(CHANNEL_ID));
	}
	
	public static String existsByIdentity(Integer CHANNEL_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(CHANNEL_ID));
	}
	
	public static String deleteByIdentity(Integer CHANNEL_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(CHANNEL_ID));
	}
	
	public static String updateByIdentity(Integer CHANNEL_ID,String updateParam) {
		// updateParam fills the set clause exactly as given, so id 7 with "STATUS=0" yields update
		// t_mall_channel set STATUS=0 where CHANNEL_ID=7.
		return MessageFormat.format(updateSql, String.valueOf(CHANNEL_ID),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values) {
		return MessageFormat.format(instertSql,fileds,values);
	}
	//渠道id
	private Integer channelId;
	public Integer getChannelId(){
		return this.channelId;
	}
	public void setChannelId(Integer channelId){
		this.channelId=channelId;
	}
	//渠道名称
	private String channelName ="" ;
	/**
	 * String columns start as empty strings, so their getters return "" rather than null until a
	 * setter stores null; the Integer and Timestamp fields start as null.
	 */
	public String getChannelName(){
		return this.channelName;
	}
	public void setChannelName(String channelName){
		this.channelName=channelName;
	}
	//创建时间
	private java.sql.Timestamp createTime;
	public java.sql.Timestamp getCreateTime(){
		return this.createTime;
	}
	public void setCreateTime(java.sql.Timestamp createTime){
		this.createTime=createTime;
	}
	//创建人
	private String createUserId ="" ;
	public String getCreateUserId(){
		return this.createUserId;
	}
	public void setCreateUserId(String createUserId){
		this.createUserId=createUserId;
	}
	//更新时间
	private java.sql.Timestamp updateTime;
	public java.sql.Timestamp getUpdateTime(){
		return this.updateTime;
	}
	public void setUpdateTime(java.sql.Timestamp updateTime){
		this.updateTime=updateTime;
	}
	//更新人
	private String updateUserId ="" ;
	public String getUpdateUserId(){
		return this.updateUserId;
	}
	public void setUpdateUserId(String updateUserId){
		this.updateUserId=updateUserId;
	}
	//渠道分类
	private Integer channelClass;
	public Integer getChannelClass(){
		return this.channelClass;
	}
	public void setChannelClass(Integer channelClass){
		this.channelClass=channelClass;
	}
	//商品可用库存
	private Integer proInventory;
	public Integer getProInventory(){
		return this.proInventory;
	}
	public void setProInventory(Integer proInventory){
		this.proInventory=proInventory;
	}
	//渠道状态
	private Integer status;
	public Integer getStatus(){
		return this.status;
	}
	public void setStatus(Integer status){
		this.status=status;
	}
	//预占数量
	private Integer proOccupy;
	public Integer getProOccupy(){
		return this.proOccupy;
	}
	public void setProOccupy(Integer proOccupy){
		this.proOccupy=proOccupy;
	}
	/**
	 * Column-name constants keyed by property name, in the same order as allFields, which lists
	 * STATUS before PRO_OCCUPY.
	 */
	public static class fields{
		public static String channelId = "CHANNEL_ID";
		public static String channelName = "CHANNEL_NAME";
		public static String createTime = "CREATE_TIME";
		public static String createUserId = "CREATE_USER_ID";
		public static String updateTime = "UPDATE_TIME";
		public static String updateUserId = "UPDATE_USER_ID";
		public static String channelClass = "CHANNEL_CLASS";
		public static String proInventory = "PRO_INVENTORY";
		public static String status = "STATUS";
		public static String proOccupy = "PRO_OCCUPY";
	}
}
