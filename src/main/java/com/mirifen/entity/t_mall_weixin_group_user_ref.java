/*
 * Maps one row of t_mall_weixin_group_user_ref, which links a GROUP_ID to an OPEN_ID and carries a
 * timestamp and two Integer flags. Static helpers return SQL text keyed by the integer REF_ID for
 * lookup, existence check, delete, update and insert. The key goes in unquoted, and update and
 * insert arguments go in as given. allFields, the fields class and the properties list the columns
 * in one order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_weixin_group_user_ref implements Serializable {
	
    //field names
	public static String allFields = "REF_ID,GROUP_ID,OPEN_ID,CREATE_TIME,STATUS,UPDATE_STATUS";
	public static String primaryKey = "REF_ID";
	public static String tableName = "t_mall_weixin_group_user_ref";
	
	/**
	 * REF_ID is numeric, so the pattern has no quotes around {0}. A key of 42 renders as
	 * REF_ID=42, and a null key renders as REF_ID=null.
	 */
	private static String sqlExists = "select 1 from t_mall_weixin_group_user_ref where REF_ID={0}";
	private static String sql = "select * from t_mall_weixin_group_user_ref where REF_ID={0}";
	private static String updateSql = "update t_mall_weixin_group_user_ref set {1} where REF_ID={0}";
	private static String deleteSql = "delete from t_mall_weixin_group_user_ref where REF_ID={0}";
	private static String instertSql = "insert into t_mall_weixin_group_user_ref ({0}) values({1});";
	
	/**
	 * Converting to String first stops MessageFormat from formatting the Integer with locale
	 * grouping, such as 1,234.
	 */
	public static String queryByIdentity(Integer REF_ID){			
	    return MessageFormat.format(sql, String.valueOf(REF_ID)); 
	}
	
	public static String existsByIdentity(Integer REF_ID){			
		return MessageFormat.format(sqlExists, String.valueOf(REF_ID)); 
	}	
				
	public static String deleteByIdentity(Integer REF_ID){			
		return MessageFormat.format(deleteSql, String.valueOf(REF_ID)); 
	}	
	
	/**
	 * updateParam fills the SET clause unchanged, so it must be complete SQL, such as
	 * STATUS=0,UPDATE_STATUS=1.
	 */
	public static String updateByIdentity(Integer REF_ID, String updateParam){			
		return MessageFormat.format(updateSql, String.valueOf(REF_ID), updateParam); 
	}
	
	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	public static class fields{
		public static String refId = "REF_ID";
		public static String groupId = "GROUP_ID";
		public static String openId = "OPEN_ID";
		public static String createTime = "CREATE_TIME";
		public static String status = "STATUS";
		public static String updateStatus = "UPDATE_STATUS";
	}    	    
    
    //变量名
        
    	private Integer refId;
    	
    	/** 
     	* REF_ID
     	*/ 
        public Integer getRefId() { 
			return refId;
		}
		public void setRefId(Integer refId) {
			this.refId=refId;
		}		
		
    	/**
    	 * groupId is a String, matching the String key of t_mall_weixin_group, while this table's
    	 * own key is an Integer.
    	 */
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
		
    	private String openId = "";
    	
    	/** 
     	* 微信用户OPEN_ID
     	*/ 
        public String getOpenId() { 
			return openId;
		}
		public void setOpenId(String openId) {
			this.openId=openId;
		}		
		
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
		
    	/**
    	 * status and updateStatus are Integer and start as null, so an unset flag reads back null
    	 * rather than zero.
    	 */
    	private Integer status;
    	
    	/** 
     	* 是否有效
     	*/ 
        public Integer getStatus() { 
			return status;
		}
		public void setStatus(Integer status) {
			this.status=status;
		}		
		
    	private Integer updateStatus;
    	
    	/** 
     	* 更新标志
     	*/ 
        public Integer getUpdateStatus() { 
			return updateStatus;
		}
		public void setUpdateStatus(Integer updateStatus) {
			this.updateStatus=updateStatus;
		}		

}
