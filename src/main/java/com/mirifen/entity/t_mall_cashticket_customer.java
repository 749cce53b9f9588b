/*
 * Maps one row of t_mall_cashticket_customer to a serializable bean and produces SQL strings for
 * that table keyed by TICKET_CUSTOMER_ID. The static methods substitute the id and caller-built
 * fragments into fixed MessageFormat templates and only return text; running it is left to the
 * caller. Getters and setters hold the row's twenty columns listed in allFields, with every String
 * property starting as an empty string and every Integer and Timestamp property starting as null.
 * The nested fields class names the column behind each property, for building SET clauses and
 * insert lists.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 代金券客户明细表
 * 
 */
public class t_mall_cashticket_customer implements Serializable {

    /**
     * Twenty columns split over three concatenated literals; the order matches the fields
     * constants, and an insert built from this list needs its values string in the same order and
     * count.
     */
    public static String allFields = "TICKET_CUSTOMER_ID,TICKET_ID,TICKET_BATCH_ID,CUSTOMER_ID,SOURCE_ACTIVE_NO,ORDER_MAIN_NO,PAY_ID,STATUS," +
    		"CREATE_TIME,USED_TIME,SEND_TACKET_MESSAGE,SEND_EXPIRE_MESSAGE,BEGIN_TIME,END_TIME,BIND_CODE,SEND_TACKET_SUCCESS,SEND_EXPIRE_SUCCESS," +
    		"VERSION_DETAIL_ID,SUB_BIND_CODE,RELEASE_SYSTEM_ID";
    /**
     * Name the key column and table that the private templates below spell out themselves, so
     * changing these values does not change the generated SQL.
     */
    public static String primaryKey = "TICKET_CUSTOMER_ID";
    public static String tableName = "t_mall_cashticket_customer";

    /**
     * Each template takes the key value as {0}, except the insert template, which uses {0} for the
     * column list and {1} for the values; only the update template also takes {1}, as its SET
     * clause.
     */
    private static String sqlExists = "select 1 from t_mall_cashticket_customer where TICKET_CUSTOMER_ID={0}";
    private static String sql = "select * from t_mall_cashticket_customer where TICKET_CUSTOMER_ID={0}";
    private static String updateSql = "update t_mall_cashticket_customer set {1} where TICKET_CUSTOMER_ID={0}";
    private static String deleteSql = "delete from t_mall_cashticket_customer where TICKET_CUSTOMER_ID={0}";
    private static String instertSql = "insert into t_mall_cashticket_customer ({0}) values({1});";

    public static String queryByIdentity(Integer TICKET_CUSTOMER_ID) {
        // String.valueOf keeps MessageFormat from applying locale grouping to the id, so 1234567
        // is written as 1234567 rather than 1,234,567; a null id is written as the word null.
        return MessageFormat.format(sql, String.valueOf(TICKET_CUSTOMER_ID));
    }

     public static String existsByIdentity(Integer TICKET_CUSTOMER_ID) {
        // Returns a select 1 query, so the caller judges existence by whether any row comes back,
        // not by reading a column value.
        return MessageFormat.format(sqlExists, String.valueOf(TICKET_CUSTOMER_ID));
    }

    public static String deleteByIdentity(Integer TICKET_CUSTOMER_ID) {
        return MessageFormat.format(deleteSql, String.valueOf(TICKET_CUSTOMER_ID));
    }
    
    public static String updateByIdentity(Integer TICKET_CUSTOMER_ID, String updateParam) {
        // The SET clause is inserted exactly as given and nothing adds quoting, so string values
        // inside updateParam must already carry their SQL quotes, e.g. (5,
        // "STATUS=1,BIND_CODE='x'") gives update t_mall_cashticket_customer set
        // STATUS=1,BIND_CODE='x' where TICKET_CUSTOMER_ID=5.
        return MessageFormat.format(updateSql, String.valueOf(TICKET_CUSTOMER_ID), updateParam);
    }

    public static String insertByIdentity(String fileds, String values) {
        // The two arguments fill the column list and the values list in order and the result ends
        // with a semicolon, e.g. ("TICKET_ID,STATUS", "3,0") yields insert into
        // t_mall_cashticket_customer (TICKET_ID,STATUS) values(3,0);.
        return MessageFormat.format(instertSql, fileds, values);
    }

    //根据列定义属性名称所定义的对象属性
    private Integer ticketCustomerId;
    private Integer ticketId;
  

    /**
     * ticketCustomerId is the property for TICKET_CUSTOMER_ID, the key value the static helpers
     * take as their id argument.
     */
    public Integer getTicketCustomerId() {
        return ticketCustomerId;
    }

    public void setTicketCustomerId(Integer ticketCustomerId) {
        this.ticketCustomerId = ticketCustomerId;
    }

    public Integer getTicketId() {
        return ticketId;
    }

    public void setTicketId(Integer ticketId) {
        this.ticketId = ticketId;
    }

    
    //编号
    private String ticketBatchId = "";
    
	public String getTicketBatchId() {
		return ticketBatchId;
	}

	public void setTicketBatchId(String ticketBatchId) {
		this.ticketBatchId = ticketBatchId;
	}

    /**
     * Like the other String properties here, customerId reads as "" until set; passing null to the
     * setter replaces the default with null.
     */
    private String customerId = "";
    
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

    private String sourceActiveNo = "";
    
	public String getSourceActiveNo() {
		return sourceActiveNo;
	}

	public void setSourceActiveNo(String sourceActiveNo) {
		this.sourceActiveNo = sourceActiveNo;
	}

    private String orderMainNo = "";
    
	public String getOrderMainNo() {
		return orderMainNo;
	}

	public void setOrderMainNo(String orderMainNo) {
		this.orderMainNo = orderMainNo;
	}

    private String payId = "";
    private Integer status;
    /**
     * The four Timestamp properties start as null, and their setters keep the passed object
     * itself, so later changes to that object show through the getter.
     */
    private java.sql.Timestamp createTime;
    private java.sql.Timestamp usedTime;
    /**
     * The message and success flags are Integer rather than int, so each starts as null and can be
     * set back to null.
     */
    private Integer sendTacketMessage;
    private Integer sendExpireMessage;
    private java.sql.Timestamp beginTime;
    private java.sql.Timestamp endTime;

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public java.sql.Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.sql.Timestamp createTime) {
        this.createTime = createTime;
    }

    public java.sql.Timestamp getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(java.sql.Timestamp usedTime) {
        this.usedTime = usedTime;
    }

    public Integer getSendTacketMessage() {
        return sendTacketMessage;
    }

    public void setSendTacketMessage(Integer sendTacketMessage) {
        this.sendTacketMessage = sendTacketMessage;
    }

    public Integer getSendExpireMessage() {
        return sendExpireMessage;
    }

    public void setSendExpireMessage(Integer sendExpireMessage) {
        this.sendExpireMessage = sendExpireMessage;
    }

    public java.sql.Timestamp getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(java.sql.Timestamp beginTime) {
        this.beginTime = beginTime;
    }

    public java.sql.Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(java.sql.Timestamp endTime) {
        this.endTime = endTime;
    }

    //绑定码
    private String bindCode = "";
    
	public String getBindCode() {
		return bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}

    //代金券赠送、过期消息的发送成功标记
    private Integer sendTacketSuccess;
    private Integer sendExpireSuccess;
    
	public Integer getSendTacketSuccess() {
		return sendTacketSuccess;
	}

	public void setSendTacketSuccess(Integer sendTacketSuccess) {
		this.sendTacketSuccess = sendTacketSuccess;
	}

	public Integer getSendExpireSuccess() {
		return sendExpireSuccess;
	}

	public void setSendExpireSuccess(Integer sendExpireSuccess) {
		this.sendExpireSuccess = sendExpireSuccess;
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
         * Column-name constants, one per property and in allFields order, e.g. fields.status +
         * "=2" builds the fragment STATUS=2 for updateByIdentity.
         */
        public static String ticketCustomerId = "TICKET_CUSTOMER_ID";
        public static String ticketId = "TICKET_ID";
        public static String ticketBatchId = "TICKET_BATCH_ID";
        public static String customerId = "CUSTOMER_ID";
        public static String sourceActiveNo = "SOURCE_ACTIVE_NO";
        public static String orderMainNo = "ORDER_MAIN_NO";
        public static String payId = "PAY_ID";
        public static String status = "STATUS";
        public static String createTime = "CREATE_TIME";
        public static String usedTime = "USED_TIME";
        public static String sendTacketMessage = "SEND_TACKET_MESSAGE";
        public static String sendExpireMessage = "SEND_EXPIRE_MESSAGE";
        public static String beginTime = "BEGIN_TIME";
        public static String endTime = "END_TIME";
        public static String bindCode = "BIND_CODE";
        public static String sendTacketSuccess = "SEND_TACKET_SUCCESS";
        public static String sendExpireSuccess = "SEND_EXPIRE_SUCCESS";
        public static String versionDetailId = "VERSION_DETAIL_ID";
        public static String subBindCode = "SUB_BIND_CODE";
        public static String releaseSystemId = "RELEASE_SYSTEM_ID";
    }
}
