/*
 * Maps one row of t_mall_weixin_domain, keyed by the integer ID. Static helpers return SQL text
 * for lookup, existence check, delete, update and insert, and instance properties hold the four
 * columns. The key is inserted unquoted, and update and insert arguments are inserted exactly as
 * given.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_weixin_domain implements Serializable {
	
    //field names
	public static String allFields = "ID,DOMAIN,DOMAIN_TYPE,STATUS";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_weixin_domain";
	
	/**
	 * With an unquoted numeric key, a call with 7 renders as where ID=7. A null ID renders as
	 * ID=null.
	 */
	private static String sqlExists = "select 1 from t_mall_weixin_domain where ID={0}";
	private static String sql = "select * from t_mall_weixin_domain where ID={0}";
	private static String updateSql = "update t_mall_weixin_domain set {1} where ID={0}";
	private static String deleteSql = "delete from t_mall_weixin_domain where ID={0}";
	private static String instertSql = "insert into t_mall_weixin_domain ({0}) values({1});";
	
	/**
	 * String.valueOf keeps MessageFormat from applying locale grouping to the number, which would
	 * render 1000 as 1,000.
	 */
	public static String queryByIdentity(Integer ID){			
	    return MessageFormat.format(sql, String.valueOf(ID)); 
	}
	
	public static String existsByIdentity(Integer ID){			
		return MessageFormat.format(sqlExists, String.valueOf(ID)); 
	}	
				
	public static String deleteByIdentity(Integer ID){			
		return MessageFormat.format(deleteSql, String.valueOf(ID)); 
	}	
	
	/**
	 * updateParam becomes the SET list unchanged, for example STATUS=1,DOMAIN='...'.
	 */
	public static String updateByIdentity(Integer ID, String updateParam){			
		return MessageFormat.format(updateSql, String.valueOf(ID), updateParam); 
	}
	
	public static String insertByIdentity(String fileds, String values){
		return MessageFormat.format(instertSql, fileds, values);
	}
	
	public static class fields{
		public static String id = "ID";
		public static String domain = "DOMAIN";
		public static String domainType = "DOMAIN_TYPE";
		public static String status = "STATUS";
	}    	    
    
    //变量名
        
    	private Integer id;
    	
    	/** 
     	* 独立域名ID
     	*/ 
        public Integer getId() { 
			return id;
		}
		public void setId(Integer id) {
			this.id=id;
		}		
		
    	private String domain = "";
    	
    	/** 
     	* 独立域名
     	*/ 
        public String getDomain() { 
			return domain;
		}
		public void setDomain(String domain) {
			this.domain=domain;
		}		
		
    	/**
    	 * domainType and status are Integer and start as null, while domain starts as an empty
    	 * string.
    	 */
    	private Integer domainType;
    	
    	/** 
     	* 域名类型
     	*/ 
        public Integer getDomainType() { 
			return domainType;
		}
		public void setDomainType(Integer domainType) {
			this.domainType=domainType;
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

}
