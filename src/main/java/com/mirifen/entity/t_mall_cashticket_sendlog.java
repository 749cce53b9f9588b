/*
 * Maps one row of t_mall_cashticket_sendlog to a serializable bean and builds SQL text for that
 * table keyed by ID. The static helpers fill fixed MessageFormat templates with the id and
 * caller-built fragments and return the statement without running it. The thirteen properties
 * mirror allFields: id and ticketId are Integer, amount is BigDecimal and createTime is a
 * Timestamp, all starting as null, while every other property is a String starting as an empty
 * string. The nested fields class maps each property to its column name for building SET clauses
 * and insert lists.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;

/**
 * 代金券消息日志
 * 
 */
public class t_mall_cashticket_sendlog implements Serializable {

    /**
     * Thirteen columns in the same order as the fields constants; an insert that uses this list
     * needs a values string with thirteen entries in that order.
     */
    public static String allFields = "ID,TICKET_BATCH_ID,TICKET_ID,TICKET_NO,AMOUNT,TICKET_BATCH_NAME,BIND_CODE,CUSTOMER_ID,CREATE_TIME," +
    		"MESSAGE,VERSION_DETAIL_ID,SUB_BIND_CODE,RELEASE_SYSTEM_ID";
    public static String primaryKey = "ID";
    public static String tableName = "t_mall_cashticket_sendlog";

    private static String sqlExists = "select 1 from t_mall_cashticket_sendlog where ID={0}";
    private static String sql = "select * from t_mall_cashticket_sendlog where ID={0}";
    private static String updateSql = "update t_mall_cashticket_sendlog set {1} where ID={0}";
    private static String deleteSql = "delete from t_mall_cashticket_sendlog where ID={0}";
    private static String instertSql = "insert into t_mall_cashticket_sendlog ({0}) values({1});";

    public static String queryByIdentity(Integer ID) {
        // Converting the id to a String stops MessageFormat from grouping digits, so 20000 stays
        // 20000 rather than 20,000; a null id becomes the text null.
        return MessageFormat.format(sql, String.valueOf(ID));
    }

     public static String existsByIdentity(Integer ID) {
        return MessageFormat.format(sqlExists, String.valueOf(ID));
    }

    public static String deleteByIdentity(Integer ID) {
        return MessageFormat.format(deleteSql, String.valueOf(ID));
    }
    
    public static String updateByIdentity(Integer ID, String updateParam) {
        // The SET fragment goes in unchanged, e.g. (9, "MESSAGE='sent'") gives update
        // t_mall_cashticket_sendlog set MESSAGE='sent' where ID=9; quoting of string values is up
        // to the caller.
        return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
    }

    public static String insertByIdentity(String fileds, String values) {
        // Columns fill {0} and values fill {1}, e.g. ("TICKET_ID,AMOUNT", "4,10.50") gives insert
        // into t_mall_cashticket_sendlog (TICKET_ID,AMOUNT) values(4,10.50); with a trailing
        // semicolon.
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

    
    //编号
    private String ticketBatchId = "";
    
	public String getTicketBatchId() {
		return ticketBatchId;
	}

	public void setTicketBatchId(String ticketBatchId) {
		this.ticketBatchId = ticketBatchId;
	}
	//编号
    private Integer ticketId;
	
	/**
	 * ticketId is an Integer that starts as null, unlike the String ticketBatchId above, so in SQL
	 * text built by hand its value goes unquoted while the batch id needs quotes.
	 */
	public Integer getTicketId() {
		return ticketId;
	}

	public void setTicketId(Integer ticketId) {
		this.ticketId = ticketId;
	}
    
    private String ticketNo = "";
    private BigDecimal amount;
    
	public String getTicketNo() {
		return ticketNo;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}

	/**
	 * BigDecimal keeps the exact decimal value, so 10.50 keeps its scale of 2; it starts as null,
	 * unlike the String properties.
	 */
	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

    private String ticketBatchName = "";
	public String getTicketBatchName() {
		return ticketBatchName;
	}

	public void setTicketBatchName(String ticketBatchName) {
		this.ticketBatchName = ticketBatchName;
	}

    private String bindCode = "";
    
	public String getBindCode() {
		return bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}

    private String customerId = "";
    private java.sql.Timestamp createTime;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public java.sql.Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.sql.Timestamp createTime) {
        this.createTime = createTime;
    }

    //消息
    private String message = "";
    
	/**
	 * Starts as an empty string, so a log entry with no message set reads back as "" rather than
	 * null.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

    //版本表详情编号
	private String versionDetailId = "";
	
	public String getVersionDetailId() {
		return versionDetailId;
	}

	public void setVersionDetailId(String versionDetailId) {
		this.versionDetailId = versionDetailId;
	}

	//子绑定码
	private String subBindCode = "";
	public String getSubBindCode() {
		return subBindCode;
	}

	public void setSubBindCode(String subBindCode) {
		this.subBindCode = subBindCode;
	}

	//发布系统编号
	private String releaseSystemId = "";
	
	public String getReleaseSystemId() {
		return releaseSystemId;
	}

	public void setReleaseSystemId(String releaseSystemId) {
		this.releaseSystemId = releaseSystemId;
	}

    //根据列定义属性名称所定义的属性集合
    public static class fields{
        /**
         * One column-name constant per property, in allFields order, for use in SET fragments such
         * as fields.message + "='x'".
         */
        public static String id = "ID";
        public static String ticketBatchId = "TICKET_BATCH_ID";
        public static String ticketId = "TICKET_ID";
        public static String ticketNo = "TICKET_NO";
        public static String amount = "AMOUNT";
        public static String ticketBatchName = "TICKET_BATCH_NAME";
        public static String bindCode = "BIND_CODE";
        public static String customerId = "CUSTOMER_ID";
        public static String createTime = "CREATE_TIME";
        public static String message = "MESSAGE";
        public static String versionDetailId = "VERSION_DETAIL_ID";
        public static String subBindCode = "SUB_BIND_CODE";
        public static String releaseSystemId = "RELEASE_SYSTEM_ID";
    }
}
