/*
 * Produces SQL strings for t_sys_production_method_log and carries one log entry as a bean keyed
 * by a BigInteger LOG_ID. Each key-based helper converts the id to plain decimal text and puts it
 * unquoted into a fixed template. Update and insert place fragments from the caller into their
 * templates verbatim. All text columns, including api, params and type, start empty, while logId
 * and createTime start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_production_method_log implements Serializable {


	public static String allFields="LOG_ID,API,PARAMS,LOGIN_PERSON,CREATE_TIME,REMARK,METHOD,TYPE";

	public static String primaryKey="LOG_ID";

	public static String tableName="t_sys_production_method_log";

	

	/**
	 * BigInteger keys are written unquoted, so an id of 9000000000, which is beyond int range,
	 * appears exactly as those digits.
	 */
	private static String sqlExists="select 1 from t_sys_production_method_log where LOG_ID={0}";
    private static String sql="select * from t_sys_production_method_log where LOG_ID={0}";
    private static String updateSql="update t_sys_production_method_log set {1} where LOG_ID={0}";
    private static String deleteSql="delete from t_sys_production_method_log where LOG_ID={0}";
    private static String instertSql="insert into t_sys_production_method_log ({0}) values({1});";
    
    /**
     * Converting with String.valueOf avoids MessageFormat's number formatting, which would render
     * 1234567 as 1,234,567 and break the statement. A null id gives LOG_ID=null.
     */
    public static String queryByIdentity(BigInteger LOG_ID){
            return MessageFormat.format(sql,String.valueOf(LOG_ID));
    }
    
    public static String existsByIdentity(BigInteger LOG_ID){
           return MessageFormat.format(sqlExists,String.valueOf(LOG_ID));
    }
    
    public static String deleteByIdentity(BigInteger LOG_ID){
           return MessageFormat.format(deleteSql,String.valueOf(LOG_ID));
    }
    
    public static String updateByIdentity(BigInteger LOG_ID,String updateParam){
           return MessageFormat.format(updateSql,String.valueOf(LOG_ID),updateParam);
    }
          
    /**
     * The template ends in a semicolon, so the result is a complete statement. A fileds list such
     * as API,PARAMS pairs with a values list such as 'x','y'.
     */
    public static String insertByIdentity(String fileds,String values){
           return MessageFormat.format(instertSql,fileds,values);
    }   

	
    /**
     * log_id
     */

	private BigInteger logId;

	public BigInteger getLogId() {
		return logId;
	}

	public void setLogId(BigInteger logId) {
		this.logId = logId;
	}


    /**
     * api
     */

	private String api="";

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}


    /**
     * params
     */

	private String params="";

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}


    /**
     * login_person
     */

	private String loginPerson="";

	public String getLoginPerson() {
		return loginPerson;
	}

	public void setLoginPerson(String loginPerson) {
		this.loginPerson = loginPerson;
	}


    /**
     * create_time
     */

	private Timestamp createTime;

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}


    /**
     * remark
     */

	private String remark="";

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}


    /**
     * method
     */

	private String method="";

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}


    /**
     * Type
     */

	private String type="";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The names match allFields one for one, so either can be used to build the column list for
	 * insertByIdentity.
	 */
	public static class fields {

		public static String logId="LOG_ID";

		public static String api="API";

		public static String params="PARAMS";

		public static String loginPerson="LOGIN_PERSON";

		public static String createTime="CREATE_TIME";

		public static String remark="REMARK";

		public static String method="METHOD";

		public static String type="TYPE";

	}	

}
