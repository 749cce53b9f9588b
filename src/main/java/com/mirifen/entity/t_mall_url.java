/*
 * Maps one row of t_mall_url, keyed by the string URL_KEY. Static helpers return SQL text for
 * lookup, existence check, delete, update and insert. Instances hold the key, the URL and two
 * timestamps. Key values go through escapeLiteral and are placed inside quotes, whereas update and
 * insert arguments go in exactly as given.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_url implements Serializable {
	
    //field names
	public static String allFields = "URL_KEY,URL,CREATE_TIME,EXPIRED_TIME";
	public static String primaryKey = "URL_KEY";
	public static String tableName = "t_mall_url";
	
	/**
	 * In a MessageFormat pattern, '' produces one literal quote, so this renders as URL_KEY='abc'.
	 * A single ' would instead open quoted text and leave {0} unfilled.
	 */
	private static String sqlExists = "select 1 from t_mall_url where URL_KEY=''{0}''";
	private static String sql = "select * from t_mall_url where URL_KEY=''{0}''";
	private static String updateSql = "update t_mall_url set {1} where URL_KEY=''{0}''";
	private static String deleteSql = "delete from t_mall_url where URL_KEY=''{0}''";
	private static String instertSql = "insert into t_mall_url ({0}) values({1});";
	
	/**
	 * Doubles every backslash and every single quote, so O'Neil becomes O''Neil and a\b becomes
	 * a\\b.
	 */
	private static String escapeLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * A null key becomes the text null through String.valueOf, so escapeLiteral never receives
	 * null and the query matches URL_KEY='null'.
	 */
	public static String queryByIdentity(String URL_KEY){			
	    return MessageFormat.format(sql, escapeLiteral(String.valueOf(URL_KEY))); 
	}
	
	public static String existsByIdentity(String URL_KEY){			
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(URL_KEY))); 
	}	
				
	public static String deleteByIdentity(String URL_KEY){			
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(URL_KEY))); 
	}	
	
	public static String updateByIdentity(String URL_KEY, String updateParam){			
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(URL_KEY)), updateParam); 
	}
	
	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	public static class fields{
		public static String urlKey = "URL_KEY";
		public static String url = "URL";
		public static String createTime = "CREATE_TIME";
		public static String expiredTime = "EXPIRED_TIME";
	}    	    
    
    //变量名
        
    	private String urlKey = "";
    	
        public String getUrlKey() { 
			return urlKey;
		}
		public void setUrlKey(String urlKey) {
			this.urlKey=urlKey;
		}		
		
    	private String url = "";
    	
        public String getUrl() { 
			return url;
		}
		public void setUrl(String url) {
			this.url=url;
		}		
		
    	/**
    	 * Both Timestamp properties start as null, while the String properties start as an empty
    	 * string.
    	 */
    	private Timestamp createTime;
    	
        public Timestamp getCreateTime() { 
			return createTime;
		}
		public void setCreateTime(Timestamp createTime) {
			this.createTime=createTime;
		}		
		
    	private Timestamp expiredTime;
    	
        public Timestamp getExpiredTime() { 
			return expiredTime;
		}
		public void setExpiredTime(Timestamp expiredTime) {
			this.expiredTime=expiredTime;
		}		

}
