/*
 * Maps one row of the t_users_ticket table to a bean and builds SQL text for that row by its ID.
 * Static templates hold the statements with MessageFormat placeholders. The static methods fill in
 * the ID or caller-supplied fragments and return the string without running it. Instance fields
 * carry one row's columns through getters and setters. The nested fields class gives each
 * property's column name, in the same order as allFields.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_users_ticket implements Serializable {

	/**
	 * Lists the columns in the same order as the properties declared below, so a caller can use it
	 * as the column list of a select or insert.
	 */
	public static String allFields = "ID,USER_ID,USER_TICKET,CREATE_TIME,EXPIRE_TIME,USER_TYPE,AUTH_FROM,OPEN_ID";
    public static String primaryKey = "ID";
    public static String tableName = "t_users_ticket";
    
    /**
     * {0} is filled in without quotes, so the ID is compared as a number.
     */
    private static String sqlExists = "select 1 from t_users_ticket where ID={0}";
    private static String sql = "select * from t_users_ticket where ID={0}";
	private static String updateSql = "update t_users_ticket set {1} where ID={0}";
    private static String deleteSql = "delete from t_users_ticket where ID={0}";
    /**
     * Unlike the other templates, this one ends with a semicolon. Both the column list and the
     * values are copied in verbatim, so string values must arrive already quoted.
     */
    private static String instertSql = "insert into t_users_ticket ({0}) values({1});";
    
    /**
     * 根据标识生成查询sql
     * @param ID
     * @return
     */
	public static String queryByIdentity(BigInteger ID) {
		// String.valueOf turns the BigInteger into plain digits first. Given a Number directly,
		// MessageFormat would apply locale grouping and turn 1234567 into 1,234,567. A null ID
		// becomes the text null.
		return MessageFormat.format(sql, String.valueOf(ID));
    }

	/**
     * 根据标识生成查询记录是否存在sql
     * @param ID
     * @return
     */
	public static String existsByIdentity(BigInteger ID) {
		return MessageFormat.format(sqlExists,  String.valueOf(ID));
    }
	
	/**
     * 根据标识删除对应记录sql
     * @param ID
     * @return
     */
	public static String deleteByIdentity(BigInteger ID) {
    	return MessageFormat.format(deleteSql,  String.valueOf(ID));
    }

	/**
     * 根据标识更新对应记录sql
     * @param ID
     * @param updateParam sql中需要更新的字段对应的赋值片段 例如 FIELD1 = value1, FIELD2 = value2......
     * @return
     */
	public static String updateByIdentity(BigInteger ID, String updateParam) {
    	// {0} receives the ID and {1} the assignment fragment. For example, ID 7 with
    	// "USER_TYPE=2" gives update t_users_ticket set USER_TYPE=2 where ID=7.
    	return MessageFormat.format(updateSql,  String.valueOf(ID), updateParam);
    }

	/**
     * 根据标识生成插入sql
     * @param fileds 需要插入的字段 例如FIELD1, FIELD2......
     * @param values 需要插入的字段对应的值 例如value1, value2......
     * @return
     */
    public static String insertByIdentity(String fileds, String values) {
    	return MessageFormat.format(instertSql,  fileds, values);
    }
    
    private BigInteger id;

	public BigInteger getId() {
		return id;
	}

	public void setId(BigInteger id) {
		this.id = id;
	}

    private BigInteger userId;

	public BigInteger getUserId() {
		return userId;
	}

	public void setUserId(BigInteger userId) {
		this.userId = userId;
	}

    /**
     * Text columns start as an empty string, while the numeric and timestamp columns start as null
     * until set.
     */
    private String userTicket = "";

	public String getUserTicket() {
		return userTicket;
	}

	public void setUserTicket(String userTicket) {
		this.userTicket = userTicket;
	}

    private Timestamp createTime;

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

    private Timestamp expireTime;

	public Timestamp getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Timestamp expireTime) {
		this.expireTime = expireTime;
	}

    private Integer userType;

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

    private String authFrom = "";

	public String getAuthFrom() {
		return authFrom;
	}

	public void setAuthFrom(String authFrom) {
		this.authFrom = authFrom;
	}

    private String openId = "";

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

    /**
     * Maps each bean property to its column name, so callers can build the fragments for
     * updateByIdentity and insertByIdentity without literal names.
     */
    public static class fields {
        public static String id = "ID";
        public static String userId = "USER_ID";
        public static String userTicket = "USER_TICKET";
        public static String createTime = "CREATE_TIME";
        public static String expireTime = "EXPIRE_TIME";
        public static String userType = "USER_TYPE";
        public static String authFrom = "AUTH_FROM";
        public static String openId = "OPEN_ID";

    }
}
