/*
 * Represents one delivery-record row as a serializable bean, keyed by TID. It holds an order
 * number, a waybill number, a result status with error text, and three timestamps. Static helpers
 * build SQL text for that table by formatting MessageFormat templates with the key and any
 * caller-supplied clauses. Executing the text and filling the bean through its setters happen
 * elsewhere. Column names are given both as the allFields list and as individual constants in the
 * nested fields class.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Table: - t_sys_tmall_deliver_record  
 */
public class t_sys_tmall_deliver_record implements Serializable { 


	
    public static String allFields = "TID,ORDER_NO,WAYBILL_NO,STATUS,ERR_MSG,CREATE_TIME,UPDATE_TIME,DELETE_TIME";
    
    public static String primaryKey = "TID";
    
    public static String tableName = "t_sys_tmall_deliver_record";
    
    /**
     * Each '' pair in these patterns prints one quote, so TID 42 renders as where TID='42'.
     */
    private static String sqlExists = "select 1 from t_sys_tmall_deliver_record where TID=''{0}''";
    private static String sql = "select * from t_sys_tmall_deliver_record where TID=''{0}''";
    private static String updateSql = "update t_sys_tmall_deliver_record set {1} where TID=''{0}''";
    private static String deleteSql = "delete from t_sys_tmall_deliver_record where TID=''{0}''";
    private static String instertSql = "insert into t_sys_tmall_deliver_record ({0}) values({1});";
    public static String queryByIdentity(String TID)
    {
        return MessageFormat.format(sql, String.valueOf(TID));
    }
	
    public static String existsByIdentity(String TID)
    {
        return MessageFormat.format(sqlExists, String.valueOf(TID));
    }
    
    public static String deleteByIdentity(String TID)
    {
        return MessageFormat.format(deleteSql, String.valueOf(TID));
    }
    
    /**
     * The key fills {0} and the raw clause fills {1}, so (42, STATUS=1) gives update
     * t_sys_tmall_deliver_record set STATUS=1 where TID='42'.
     */
    public static String updateByIdentity(String TID,String updateParam)
    {
        return MessageFormat.format(updateSql, String.valueOf(TID),updateParam);
    }
    
    public static String insertByIdentity(String fileds,String values)
    {
        return MessageFormat.format(instertSql, fileds,values);
    }
    
    
	private String tid="";
    /**
     * tid
     */
    public String getTid() {
		return tid;
	}
	public void setTid(String  tid) {
		this.tid = tid;
	}
    private String orderNo="";
    /**
     * 系统订单编号
     */
    public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String  orderNo) {
		this.orderNo = orderNo;
	}
    private String waybillNo="";
    /**
     * 运单号
     */
    public String getWaybillNo() {
		return waybillNo;
	}
	public void setWaybillNo(String  waybillNo) {
		this.waybillNo = waybillNo;
	}
    /**
     * This boxed Integer starts null, which is distinct from the 0 code listed below, so a new
     * bean has no status until one is set.
     */
    private Integer status;
    /**
     * 0:未回传  1:发货成功  -1:发货失败
     */
    public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer  status) {
		this.status = status;
	}
    /**
     * Starts as an empty string rather than null, like every text property in this bean, while the
     * three timestamps start null.
     */
    private String errMsg="";
    /**
     * 错误信息
     */
    public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String  errMsg) {
		this.errMsg = errMsg;
	}
    private java.sql.Timestamp createTime;
    /**
     * 创建时间
     */
	public java.sql.Timestamp getCreateTime() {
            return createTime;
        }
    public void setCreateTime(java.sql.Timestamp createTime) {
            this.createTime = createTime;
        }
    private java.sql.Timestamp updateTime;
    /**
     * 最后尝试时间
     */
	public java.sql.Timestamp getUpdateTime() {
            return updateTime;
        }
    public void setUpdateTime(java.sql.Timestamp updateTime) {
            this.updateTime = updateTime;
        }
    private java.sql.Timestamp deleteTime;
    /**
     * 删除时间
     */
	public java.sql.Timestamp getDeleteTime() {
            return deleteTime;
        }
    public void setDeleteTime(java.sql.Timestamp deleteTime) {
            this.deleteTime = deleteTime;
        }
        
    /**
     * 字段列表
     */
	public static class fields
	{
	    
	    public static String tid = "TID"; 
         
	    public static String orderNo = "ORDER_NO"; 
         
	    public static String waybillNo = "WAYBILL_NO"; 
         
	    public static String status = "STATUS"; 
         
	    public static String errMsg = "ERR_MSG"; 
    
	    public static String createTime = "CREATE_TIME"; 
    
	    public static String updateTime = "UPDATE_TIME"; 
    
	    public static String deleteTime = "DELETE_TIME"; 

	}
}
