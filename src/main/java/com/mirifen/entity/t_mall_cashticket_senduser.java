/*
 * Maps one row of t_mall_cashticket_senduser to a serializable bean and builds SQL text for that
 * table keyed by ID. The static helpers fill fixed MessageFormat templates with the id and
 * caller-built fragments and only return the string. The twelve properties mirror allFields, with
 * the String ones starting as an empty string and the Integer, Timestamp and BigDecimal ones
 * starting as null. The nested fields class gives the column name behind each property for
 * building SET clauses and insert column lists.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;

/**
 * 代金券派发人员表
 * 
 */
public class t_mall_cashticket_senduser implements Serializable {

    /**
     * Twelve columns in the same order as the fields constants; a values string used with this
     * list in insertByIdentity must match that order and count.
     */
    public static String allFields = "ID,UUID,TICKET_BATCH_ID,COUNT,TICKET_ID,TICKET_NO,USER_ID,USER_NAME,USER_EMAIL,CREATE_TIME,PERIOD," +
    		"AMOUNT";
    public static String primaryKey = "ID";
    public static String tableName = "t_mall_cashticket_senduser";

    private static String sqlExists = "select 1 from t_mall_cashticket_senduser where ID={0}";
    private static String sql = "select * from t_mall_cashticket_senduser where ID={0}";
    private static String updateSql = "update t_mall_cashticket_senduser set {1} where ID={0}";
    private static String deleteSql = "delete from t_mall_cashticket_senduser where ID={0}";
    private static String instertSql = "insert into t_mall_cashticket_senduser ({0}) values({1});";

    public static String queryByIdentity(Integer ID) {
        // String.valueOf avoids MessageFormat's locale grouping of numbers, so 1000 stays 1000
        // rather than 1,000; a null id is written as null.
        return MessageFormat.format(sql, String.valueOf(ID));
    }

     public static String existsByIdentity(Integer ID) {
        return MessageFormat.format(sqlExists, String.valueOf(ID));
    }

    public static String deleteByIdentity(Integer ID) {
        return MessageFormat.format(deleteSql, String.valueOf(ID));
    }
    
    public static String updateByIdentity(Integer ID, String updateParam) {
        // The SET fragment is inserted verbatim, e.g. (3, "COUNT=2") gives update
        // t_mall_cashticket_senduser set COUNT=2 where ID=3.
        return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
    }

    public static String insertByIdentity(String fileds, String values) {
        // Returns insert into t_mall_cashticket_senduser (columns) values(values); with both lists
        // exactly as passed, so string values must arrive already quoted.
        return MessageFormat.format(instertSql, fileds, values);
    }

    //根据列定义属性名称所定义的对象属性
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * uuid is a separate String column from the Integer key id; it starts as an empty string and
     * plays no part in the static helpers, which use ID only.
     */
    private String uuid = "";
    
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

    private String ticketBatchId = "";
    /**
     * count and ticketId are Integer and start as null, while ticketBatchId starts as "".
     */
    private Integer count;
    private Integer ticketId;
    
	public String getTicketBatchId() {
		return ticketBatchId;
	}

	public void setTicketBatchId(String ticketBatchId) {
		this.ticketBatchId = ticketBatchId;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Integer getTicketId() {
		return ticketId;
	}

	public void setTicketId(Integer ticketId) {
		this.ticketId = ticketId;
	}

    private String ticketNo = "";
    private Integer userId;
    
	public String getTicketNo() {
		return ticketNo;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

    private String userName = "";
    
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

    private String userEmail = "";
    private java.sql.Timestamp createTime;

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public java.sql.Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.sql.Timestamp createTime) {
        this.createTime = createTime;
    }

    private String period = "";
    /**
     * BigDecimal keeps the exact decimal amount and scale; it starts as null, while period starts
     * as an empty string.
     */
    private BigDecimal amount;
    
	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

    //根据列定义属性名称所定义的属性集合
    public static class fields{
        /**
         * Column-name constants, one per property and in allFields order, e.g. fields.userName +
         * "='a'" forms a SET fragment for updateByIdentity.
         */
        public static String id = "ID";
        public static String uuid = "UUID";
        public static String ticketBatchId = "TICKET_BATCH_ID";
        public static String count = "COUNT";
        public static String ticketId = "TICKET_ID";
        public static String ticketNo = "TICKET_NO";
        public static String userId = "USER_ID";
        public static String userName = "USER_NAME";
        public static String userEmail = "USER_EMAIL";
        public static String createTime = "CREATE_TIME";
        public static String period = "PERIOD";
        public static String amount = "AMOUNT";
    }
}
