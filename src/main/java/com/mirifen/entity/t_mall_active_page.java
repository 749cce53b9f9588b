/*
 * Describes one row of t_mall_active_page, whose key is the text column ACTIVE_PAGE_ID. The static
 * builders return SQL text for one row: each by-identity builder escapes the id with escapeLiteral
 * and then lets MessageFormat place it between single quotes, while the SET clause, column list
 * and value list go in exactly as given. Instances carry one row's values through getters and
 * setters. The builders only return strings and need no call order; running the statements is up
 * to the caller.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_active_page implements Serializable {

	/**
	 * Comma-separated column names, in the same order as the nested fields class and the property
	 * declarations below.
	 */
	public static String allFields = "ACTIVE_PAGE_ID,ACTIVE_NO,ACTIVE_SUMMARY,ACTIVE_CONTENT,ACTIVE_URL,COLOR1,COLOR2,ISVIP,VIP_RIGHT_TYPE";
	public static String primaryKey = "ACTIVE_PAGE_ID";
	public static String tableName = "t_mall_active_page";
	/**
	 * In a MessageFormat pattern two single quotes print as one, so id abc renders select 1 from
	 * t_mall_active_page where ACTIVE_PAGE_ID='abc'; a lone quote would instead open a quoted
	 * section and leave {0} unreplaced.
	 */
	private static String sqlExists = "select 1 from t_mall_active_page where ACTIVE_PAGE_ID=''{0}''";
	private static String sql = "select * from t_mall_active_page where ACTIVE_PAGE_ID=''{0}''";
	private static String updateSql = "update t_mall_active_page set {1} where ACTIVE_PAGE_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_active_page where ACTIVE_PAGE_ID=''{0}''";
	/**
	 * {0} takes the column list and {1} the value list, and the trailing semicolon becomes part of
	 * the generated statement.
	 */
	private static String instertSql = "insert into t_mall_active_page ({0}) values({1});";
	
	/**
	 * Doubles each backslash first and then each single quote, so a quote inside the id is read as
	 * part of the literal rather than ending it; for example a'b\c becomes a''b\\c.
	 */
	private static String escapeLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public static String queryByIdentity(String ACTIVE_PAGE_ID){
		// String.valueOf turns a null id into the text null, so escapeLiteral never receives null
		// here and the query compares against 'null'.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(ACTIVE_PAGE_ID)));
	}	
	
	public static String existsByIdentity(String ACTIVE_PAGE_ID){
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(ACTIVE_PAGE_ID)));
	}	
	
	public static String deleteByIdentity(String ACTIVE_PAGE_ID){
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(ACTIVE_PAGE_ID)));
	}
	
	/**
	 * The id becomes {0} and updateParam becomes {1}. For example, 7 and COLOR1='red' give update
	 * t_mall_active_page set COLOR1='red' where ACTIVE_PAGE_ID='7'.
	 */
	public static String updateByIdentity(String ACTIVE_PAGE_ID,String updateParam){
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(ACTIVE_PAGE_ID)), updateParam);
	}		
	
	/**
	 * fileds must be a comma-separated column list and values the matching SQL literals in the
	 * same order, with text values already quoted.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	/**
	 * Holds each column name under its property name, listed in the same order as allFields.
	 */
	public static class fields{
		public static String activePageId = "ACTIVE_PAGE_ID";
		public static String activeNo = "ACTIVE_NO";
		public static String activeSummary = "ACTIVE_SUMMARY";
		public static String activeContent = "ACTIVE_CONTENT";
		public static String activeUrl = "ACTIVE_URL";
		public static String color1 = "COLOR1";
		public static String color2 = "COLOR2";
		public static String isvip = "ISVIP";
		public static String vipRightType = "VIP_RIGHT_TYPE";
	}
		
	/**
	 * Text properties start as empty strings, so a new instance reports "" rather than null for
	 * any text value never set.
	 */
	private String activePageId = ""; //[ACTIVE_PAGE_ID]
	public String getActivePageId(){ return activePageId; }
	public void setActivePageId(String activePageId ){	this.activePageId = activePageId;}
	
	private String activeNo = ""; //[ACTIVE_NO]
	public String getActiveNo(){ return activeNo; }
	public void setActiveNo(String activeNo ){	this.activeNo = activeNo;}
	
	private String activeSummary = ""; //[ACTIVE_SUMMARY]
	public String getActiveSummary(){ return activeSummary; }
	public void setActiveSummary(String activeSummary ){	this.activeSummary = activeSummary;}
	
	private String activeContent = ""; //[ACTIVE_CONTENT]
	public String getActiveContent(){ return activeContent; }
	public void setActiveContent(String activeContent ){	this.activeContent = activeContent;}
	
	private String activeUrl = ""; //[ACTIVE_URL]
	public String getActiveUrl(){ return activeUrl; }
	public void setActiveUrl(String activeUrl ){	this.activeUrl = activeUrl;}
	
	private String color1 = ""; //[COLOR1]
	public String getColor1(){ return color1; }
	public void setColor1(String color1 ){	this.color1 = color1;}
	
	private String color2 = ""; //[COLOR2]
	public String getColor2(){ return color2; }
	public void setColor2(String color2 ){	this.color2 = color2;}
	
	/**
	 * With no initializer, isvip is null until set, unlike the text properties around it.
	 */
	private Integer isvip; //[ISVIP]
	public Integer getIsvip(){ return isvip; }
	public void setIsvip(Integer isvip ){	this.isvip = isvip;}
	
	private String vipRightType = ""; //[VIP_RIGHT_TYPE]
	public String getVipRightType(){ return vipRightType; }
	public void setVipRightType(String vipRightType ){	this.vipRightType = vipRightType;}
	
}
