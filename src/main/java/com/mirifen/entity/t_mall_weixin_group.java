/*
 * Maps one row of t_mall_weixin_group, keyed by the string GROUP_ID. Static helpers build SQL text
 * for lookup, existence check, delete, update and insert; the key is escaped and quoted, while
 * update and insert arguments go in unchanged. Instances hold ten columns covering the group's
 * name, member count, status, timestamps and the keyword, message, cash ticket and bind code tied
 * to it. allFields, the fields class and the properties keep the same column order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_weixin_group implements Serializable {
	
    //field names
	public static String allFields = "GROUP_ID,GROUP_NAME,GROUP_COUNT,REMARK,CREATE_TIME,STATUS,KEYWORD_ID,MESSAGE,CASHTICKET_NO,BIND_CODE";
	public static String primaryKey = "GROUP_ID";
	public static String tableName = "t_mall_weixin_group";
	
	/**
	 * The doubled quotes are MessageFormat's escape for one literal quote, so a call renders as
	 * GROUP_ID='value' with the key inside SQL quotes.
	 */
	private static String sqlExists = "select 1 from t_mall_weixin_group where GROUP_ID=''{0}''";
	private static String sql = "select * from t_mall_weixin_group where GROUP_ID=''{0}''";
	private static String updateSql = "update t_mall_weixin_group set {1} where GROUP_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_weixin_group where GROUP_ID=''{0}''";
	private static String instertSql = "insert into t_mall_weixin_group ({0}) values({1});";
	
	/**
	 * Doubles backslashes and single quotes in the key, so a'b becomes a''b and a\b becomes a\\b
	 * before it is placed inside quotes.
	 */
	private static String escapeLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * A null GROUP_ID is turned into the text null by String.valueOf, so escapeLiteral gets a
	 * value and the query compares against 'null'.
	 */
	public static String queryByIdentity(String GROUP_ID){			
	    return MessageFormat.format(sql, escapeLiteral(String.valueOf(GROUP_ID))); 
	}
	
	public static String existsByIdentity(String GROUP_ID){			
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(GROUP_ID))); 
	}	
				
	public static String deleteByIdentity(String GROUP_ID){			
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(GROUP_ID))); 
	}	
	
	/**
	 * Only the key is escaped. updateParam must be a ready SET list such as
	 * GROUP_COUNT=5,MESSAGE='...', and quotes in it are copied through as written.
	 */
	public static String updateByIdentity(String GROUP_ID, String updateParam){			
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(GROUP_ID)), updateParam); 
	}
	
	/**
	 * Column names and values are pasted as given; their counts and order must match, string
	 * values need their own quotes, and the result ends with a semicolon.
	 */
	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	public static class fields{
		public static String groupId = "GROUP_ID";
		public static String groupName = "GROUP_NAME";
		public static String groupCount = "GROUP_COUNT";
		public static String remark = "REMARK";
		public static String createTime = "CREATE_TIME";
		public static String status = "STATUS";
		public static String keywordId = "KEYWORD_ID";
		public static String message = "MESSAGE";
		public static String cashticketNo = "CASHTICKET_NO";
		public static String bindCode = "BIND_CODE";
	}    	    
    
    //变量名
        
    	private String groupId = "";
    	
    	/** 
     	* 微信用户分组ID
     	*/ 
        public String getGroupId() { 
			return groupId;
		}
		public void setGroupId(String groupId) {
			this.groupId=groupId;
		}		
		
    	private String groupName = "";
    	
    	/** 
     	* 微信用户分组名称
     	*/ 
        public String getGroupName() { 
			return groupName;
		}
		public void setGroupName(String groupName) {
			this.groupName=groupName;
		}		
		
    	/**
    	 * Stored exactly as set and starts as null; nothing in this class derives it from other
    	 * data.
    	 */
    	private Integer groupCount;
    	
    	/** 
     	* 分组中的用户数量
     	*/ 
        public Integer getGroupCount() { 
			return groupCount;
		}
		public void setGroupCount(Integer groupCount) {
			this.groupCount=groupCount;
		}		
		
    	private String remark = "";
    	
    	/** 
     	* 备注
     	*/ 
        public String getRemark() { 
			return remark;
		}
		public void setRemark(String remark) {
			this.remark=remark;
		}		
		
    	/**
    	 * createTime, groupCount, status and keywordId start as null, while every String property
    	 * starts as an empty string.
    	 */
    	private Timestamp createTime;
    	
    	/** 
     	* 创建时间
     	*/ 
        public Timestamp getCreateTime() { 
			return createTime;
		}
		public void setCreateTime(Timestamp createTime) {
			this.createTime=createTime;
		}		
		
    	private Integer status;
    	
    	/** 
     	* 状态
     	*/ 
        public Integer getStatus() { 
			return status;
		}
		public void setStatus(Integer status) {
			this.status=status;
		}		
		
    	private Integer keywordId;
    	
    	/** 
     	* 关键词回复
     	*/ 
        public Integer getKeywordId() { 
			return keywordId;
		}
		public void setKeywordId(Integer keywordId) {
			this.keywordId=keywordId;
		}		
		
    	private String message = "";
    	
    	/** 
     	* 推送文本消息
     	*/ 
        public String getMessage() { 
			return message;
		}
		public void setMessage(String message) {
			this.message=message;
		}		
		
    	/**
    	 * Stored as a String, so an unbound group reads back an empty string rather than null.
    	 */
    	private String cashticketNo = "";
    	
    	/** 
     	* 绑定的代金券
     	*/ 
        public String getCashticketNo() { 
			return cashticketNo;
		}
		public void setCashticketNo(String cashticketNo) {
			this.cashticketNo=cashticketNo;
		}		
		
    	private String bindCode = "";
    	
    	/** 
     	* 绑定码
     	*/ 
        public String getBindCode() { 
			return bindCode;
		}
		public void setBindCode(String bindCode) {
			this.bindCode=bindCode;
		}		

}
