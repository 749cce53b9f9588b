/*
 * Holds one row of t_mall_channel_kw, which pairs an Integer channel id with a string KW_ID, and
 * builds SQL text keyed by KW_ID. Unlike the integer-keyed tables, the id is escaped and wrapped
 * in single quotes before it is formatted in.
 */
package com.mirifen.entity;

import java.text.MessageFormat;

public class t_mall_channel_kw implements java.io.Serializable {
	/*
	 *	CHANNEL_ID:渠道ID；
		KW_ID:关键字ID；
	 */
	public static String allFields = "CHANNEL_ID,KW_ID";
	public static String primaryKey = "KW_ID";
	public static String tableName = "t_mall_channel_kw";
	
	/**
	 * In a MessageFormat pattern two single quotes produce one literal quote, so this renders as
	 * KW_ID='value'.
	 */
	private static String sqlExists = "select 1 from t_mall_channel_kw where KW_ID=''{0}''";
	private static String sql = "select * from t_mall_channel_kw where KW_ID=''{0}''";
	private static String updateSql = "update t_mall_channel_kw set {1} where KW_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_channel_kw where KW_ID=''{0}''";
	private static String instertSql = "insert into t_mall_channel_kw ({0}) values({1});";
	
	/**
	 * Doubles each backslash and each single quote so the value stays inside one quoted literal;
	 * for example a'b\c becomes a''b\\c.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public static String queryByIdentity(String KW_ID) {
		// String.valueOf turns a null id into the text null, so escapeLiteral never receives null
		// and the query compares against 'null'.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(KW_ID)));
	}
	
	public static String existsByIdentity(String KW_ID) {
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(KW_ID)));
	}
	
	public static String deleteByIdentity(String KW_ID) {
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(KW_ID)));
	}
	
	public static String updateByIdentity(String KW_ID,String updateParam) {
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(KW_ID)),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values) {
		return MessageFormat.format(instertSql,fileds,values);
	}
	//渠道ID
	private Integer channelId;
	public Integer getChannelId(){
		return this.channelId;
	}
	public void setChannelId(Integer channelId){
		this.channelId=channelId;
	}
	//关键字ID
	private String kwId ="" ;
	public String getKwId(){
		return this.kwId;
	}
	public void setKwId(String kwId){
		this.kwId=kwId;
	}
	public static class fields{
		public static String channelId = "CHANNEL_ID";
		public static String kwId = "KW_ID";
	}
}
