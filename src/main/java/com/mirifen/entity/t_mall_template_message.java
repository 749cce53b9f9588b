/*
 * Maps one row of t_mall_template_message. Static helpers build SQL statement text keyed by the
 * integer MESSAGE_ID, and instances carry the row's nine columns through getters and setters. The
 * helpers only return strings and never run them. allFields, the fields class and the instance
 * properties list the same columns in the same order, so a new column has to be added in all three
 * places.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_template_message implements Serializable {
	
    //field names
	public static String allFields = "MESSAGE_ID,MESSAGE_NAME,TEMPLATE_ID,TOP_COLOR,FIRST,URL,REMARK,DAYS,BOTTOM_COLOR";
	public static String primaryKey = "MESSAGE_ID";
	public static String tableName = "t_mall_template_message";
	
	/**
	 * The key goes in unquoted because it is an Integer. A null key reaches the pattern as the
	 * text null, giving MESSAGE_ID=null.
	 */
	private static String sqlExists = "select 1 from t_mall_template_message where MESSAGE_ID={0}";
	private static String sql = "select * from t_mall_template_message where MESSAGE_ID={0}";
	private static String updateSql = "update t_mall_template_message set {1} where MESSAGE_ID={0}";
	private static String deleteSql = "delete from t_mall_template_message where MESSAGE_ID={0}";
	private static String instertSql = "insert into t_mall_template_message ({0}) values({1});";
	
	/**
	 * The key is passed as String.valueOf(id) rather than as the Integer. MessageFormat would
	 * otherwise apply locale number formatting and could render 12345 as 12,345, which would break
	 * the SQL.
	 */
	public static String queryByIdentity(Integer MESSAGE_ID){			
	    return MessageFormat.format(sql, String.valueOf(MESSAGE_ID)); 
	}
	
	public static String existsByIdentity(Integer MESSAGE_ID){			
		return MessageFormat.format(sqlExists, String.valueOf(MESSAGE_ID)); 
	}	
				
	public static String deleteByIdentity(Integer MESSAGE_ID){			
		return MessageFormat.format(deleteSql, String.valueOf(MESSAGE_ID)); 
	}	
	
	/**
	 * updateParam fills {1} verbatim as the SET list, so it must already be finished SQL, such as
	 * DAYS=3,TOP_COLOR='#000000'. Quotes inside arguments are not interpreted by MessageFormat.
	 */
	public static String updateByIdentity(Integer MESSAGE_ID, String updateParam){			
		return MessageFormat.format(updateSql, String.valueOf(MESSAGE_ID), updateParam); 
	}
	
	/**
	 * The column list and the value list are pasted in as given, so their counts and order must
	 * match. The resulting statement ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	public static class fields{
		public static String messageId = "MESSAGE_ID";
		public static String messageName = "MESSAGE_NAME";
		public static String templateId = "TEMPLATE_ID";
		public static String topColor = "TOP_COLOR";
		public static String first = "FIRST";
		public static String url = "URL";
		public static String remark = "REMARK";
		public static String days = "DAYS";
		public static String bottomColor = "BOTTOM_COLOR";
	}    	    
    
    //变量名
        
    	private Integer messageId;
    	
        public Integer getMessageId() { 
			return messageId;
		}
		public void setMessageId(Integer messageId) {
			this.messageId=messageId;
		}		
		
    	/**
    	 * String properties start as an empty string, while messageId and days start as null until
    	 * set.
    	 */
    	private String messageName = "";
    	
        public String getMessageName() { 
			return messageName;
		}
		public void setMessageName(String messageName) {
			this.messageName=messageName;
		}		
		
    	private String templateId = "";
    	
        public String getTemplateId() { 
			return templateId;
		}
		public void setTemplateId(String templateId) {
			this.templateId=templateId;
		}		
		
    	private String topColor = "";
    	
        public String getTopColor() { 
			return topColor;
		}
		public void setTopColor(String topColor) {
			this.topColor=topColor;
		}		
		
    	private String first = "";
    	
        public String getFirst() { 
			return first;
		}
		public void setFirst(String first) {
			this.first=first;
		}		
		
    	private String url = "";
    	
        public String getUrl() { 
			return url;
		}
		public void setUrl(String url) {
			this.url=url;
		}		
		
    	private String remark = "";
    	
        public String getRemark() { 
			return remark;
		}
		public void setRemark(String remark) {
			this.remark=remark;
		}		
		
    	private Integer days;
    	
        public Integer getDays() { 
			return days;
		}
		public void setDays(Integer days) {
			this.days=days;
		}		
		
    	private String bottomColor = "";
    	
        public String getBottomColor() { 
			return bottomColor;
		}
		public void setBottomColor(String bottomColor) {
			this.bottomColor=bottomColor;
		}		

}
