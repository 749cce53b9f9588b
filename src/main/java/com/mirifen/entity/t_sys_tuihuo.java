/*
 * Holds one return record: the linked order and product ids, the return type, the requested and
 * actual returned quantities, the refund and shipping amounts, and the create, delete and finish
 * timestamps. It also builds SQL text for t_sys_tuihuo keyed on the string TH_ID. The static
 * builders fill MessageFormat patterns in which doubled apostrophes print as single quotes. For
 * example, deleteByIdentity("T9") gives delete from t_sys_tuihuo where TH_ID='T9'. The instance
 * fields mirror the columns, and the nested fields class gives their names.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 退货表 
 */
public class t_sys_tuihuo implements Serializable{
                              
	/**
	 * Eleven columns in table order; an insert using this list needs eleven values in the same
	 * order.
	 */
	public static String allFields = "TH_ID,SOLD_ID,PRO_ID,THLX,THSL,CREATE_TIME,DELETE_TIME,SJTHSL,TKJE,KDJE,FINISH_TIME";
	public static String primaryKey = "TH_ID";//主键字段
	public static String tableName = "t_sys_tuihuo";//数据表名
									           
	/**
	 * The key is a string, so every pattern wraps {0} in quotes.
	 */
	private static String sqlExists = "select 1 from t_sys_tuihuo where TH_ID=''{0}''";
	private static String sql = "select * from t_sys_tuihuo where TH_ID=''{0}''";
    private static String updateSql = "update t_sys_tuihuo set {1} where TH_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_tuihuo where TH_ID=''{0}''";
    private static String instertSql = "insert into t_sys_tuihuo ({0}) values({1});";
    
    public static String queryByIdentity(String  TH_ID)
    {   
        // A null id becomes the text null, so the lookup targets TH_ID='null'.
        return MessageFormat.format(sql ,String.valueOf( TH_ID ));
    }
    
    public static String existsByIdentity(String  TH_ID)
    {   
        return MessageFormat.format(sqlExists ,String.valueOf( TH_ID ));
    }
    
    public static String deleteByIdentity(String  TH_ID)
    {   
        return MessageFormat.format(deleteSql ,String.valueOf( TH_ID ));
    }
    
    public static String updateByIdentity(String  TH_ID, String updateParam)
    {                       
        // The set clause in updateParam is pasted in unchanged, for example "SJTHSL=1" gives
        // update t_sys_tuihuo set SJTHSL=1 where TH_ID='T9'.
        return MessageFormat.format(updateSql ,String.valueOf( TH_ID ), updateParam);
    }   
           
    public static String insertByIdentity(String fileds , String values)
    {   
        // Values are inserted as given and must already be in SQL literal form.
        return MessageFormat.format(instertSql, fileds,values);
    }

    
    /**
     * 退货ID
     */
    private String thId = "";
    
    /**
     * 退货ID
     */
    public String getThId()
    {
        return this.thId;
    }
    
    /**
     * 退货ID
     */
    public void setThId(String thId)
    {
        this.thId = thId;
    }
    
    /**
     * 订单ID
     */
    private String soldId = "";
    
	/**
     * 订单ID
     */
    public String getSoldId()
    {
        return this.soldId;
    }
    
	/**
     * 订单ID
     */
    public void setSoldId(String soldId)
    {
        this.soldId = soldId;
    }
    
    /**
     * 商品ID
     */
    private String proId = "";
    
	/**
     * 商品ID
     */
    public String getProId()
    {
        return this.proId;
    }
    
	/**
     * 商品ID
     */
    public void setProId(String proId)
    {
        this.proId = proId;
    }
    
    /**
     * 退货类型
     */
    private String thlx = "";
    
	/**
     * 退货类型
     */
    public String getThlx()
    {
        return this.thlx;
    }
    
	/**
     * 退货类型
     */
    public void setThlx(String thlx)
    {
        this.thlx = thlx;
    }
    
    /**
     * 退货个数
     */
    private Integer thsl;
    
	/**
     * 退货个数
     */
    public Integer getThsl()
    {
        // The requested count, kept separate from sjthsl; nothing in this class ties the two
        // together or checks their range.
        return this.thsl;
    }
    
	/**
     * 退货个数
     */
    public void setThsl(Integer thsl)
    {
        this.thsl = thsl;
    }
    
    /**
     * 创建时间
     */
    private Timestamp createTime;
    
	/**
     * 创建时间
     */
    public Timestamp getCreateTime()
    {
        return this.createTime;
    }
    
	/**
     * 创建时间
     */
    public void setCreateTime(Timestamp createTime)
    {
        // Both timestamps start as null until a caller sets them.
        this.createTime = createTime;
    }
    
    /**
     * 删除时间
     */
    private Timestamp deleteTime;
    
	/**
     * 删除时间
     */
    public Timestamp getDeleteTime()
    {
        // deleteByIdentity removes the row outright, while this column is only a value that
        // callers may set and store.
        return this.deleteTime;
    }
    
	/**
     * 删除时间
     */
    public void setDeleteTime(Timestamp deleteTime)
    {
        this.deleteTime = deleteTime;
    }
    
    /**
     * 实际退货数量
     */
    private Integer sjthsl;
    
	/**
     * 实际退货数量
     */
    public Integer getSjthsl()
    {
        // The actual returned quantity; it is null until set and is independent of thsl.
        return this.sjthsl;
    }
    
	/**
     * 实际退货数量
     */
    public void setSjthsl(Integer sjthsl)
    {
        this.sjthsl = sjthsl;
    }
    
    /**
     * 退款金额
     */
    private String tkje = "";
    
	/**
     * 退款金额
     */
    public String getTkje()
    {
        // The amount is held as text, so no numeric parsing or arithmetic happens here and the
        // setter accepts any string.
        return this.tkje;
    }
    
	/**
     * 退款金额
     */
    public void setTkje(String tkje)
    {
        this.tkje = tkje;
    }
    
    /**
     * 快递金额
     */
    private String kdje = "";
    
	/**
     * 快递金额
     */
    public String getKdje()
    {
        // Held as text just like tkje; the empty string is the default.
        return this.kdje;
    }
    
	/**
     * 快递金额
     */
    public void setKdje(String kdje)
    {
        this.kdje = kdje;
    }
    
    /**
     * 完成时间
     */
    private Timestamp finishTime;
    
	/**
     * 完成时间
     */
    public Timestamp getFinishTime()
    {
        // Null until set, like the other timestamps.
        return this.finishTime;
    }
    
	/**
     * 完成时间
     */
    public void setFinishTime(Timestamp finishTime)
    {
        this.finishTime = finishTime;
    }
    
    /**
     * Column-name constants, one for each of the eleven entries of allFields.
     */
    public static class fields
    {                        
        /**
         * 退货ID
         */
        public static String thId = "TH_ID";
        /**
         * 订单ID
         */
        public static String soldId = "SOLD_ID";
        /**
         * 商品ID
         */
        public static String proId = "PRO_ID";
        /**
         * 退货类型
         */
        public static String thlx = "THLX";
        /**
         * 退货个数
         */
        public static String thsl = "THSL";
        /**
         * 创建时间
         */
        public static String createTime = "CREATE_TIME";
        /**
         * 删除时间
         */
        public static String deleteTime = "DELETE_TIME";
        /**
         * 实际退货数量
         */
        public static String sjthsl = "SJTHSL";
        /**
         * 退款金额
         */
        public static String tkje = "TKJE";
        /**
         * 快递金额
         */
        public static String kdje = "KDJE";
        /**
         * 完成时间
         */
        public static String finishTime = "FINISH_TIME";
    }
}
