/*
 * Represents one row of t_sys_product_repo_detail as a serializable bean. Static helpers build SQL
 * text that selects, checks, deletes or updates a row by its PRODUCT_CODE key, or inserts a row.
 * Each helper fills one of the private templates with MessageFormat and only returns the string;
 * nothing here opens a connection or runs a statement. The nested fields class and allFields give
 * the column names that callers pair with the bean's getters and setters, in the same order as the
 * properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 *商品仓库订单使用明细
 */
public class t_sys_product_repo_detail implements  Serializable {
    /**
     * 字段集合
     */
    public static  String allFields = "PLAN_ID,PLAN_CODE,PRODUCT_CODE,PRO_ID,KW_ID,CREATE_TIME,IN_USE,USE_TYPE,ORDER_ID,USED_TIME,CREATE_DATE";
    /**
     * 主键
     */
    public static  String primaryKey = "PRODUCT_CODE";
    /**
     * 表名
     */
    public static  String tableName = "t_sys_product_repo_detail";

    /**
     * In a MessageFormat pattern a doubled single quote prints one literal quote, so these key
     * templates wrap the value in SQL quotes: key P001 gives "where PRODUCT_CODE='P001'".
     */
    private static String sqlExists = "select 1 from t_sys_product_repo_detail where PRODUCT_CODE=''{0}''";
    private static String sql = "select * from t_sys_product_repo_detail where PRODUCT_CODE=''{0}''";
    private static String updateSql = "update t_sys_product_repo_detail set {1} where PRODUCT_CODE=''{0}''";
    private static String deleteSql = "delete from t_sys_product_repo_detail where PRODUCT_CODE=''{0}''";
    private static String instertSql = "insert into t_sys_product_repo_detail ({0}) values({1});";

    /**
     * The String argument resolves to String.valueOf(Object), so a null key is not rejected but
     * becomes the text null, giving PRODUCT_CODE='null'.
     */
    public static String queryByIdentity(String PRODUCT_CODE){
        return MessageFormat.format(sql, String.valueOf(PRODUCT_CODE));
    }

    /**
     * The statement selects the constant 1, so a caller learns whether the key exists from whether
     * any row comes back, not from a column value.
     */
    public static String existsByIdentity(String PRODUCT_CODE){
        return MessageFormat.format(sqlExists, String.valueOf(PRODUCT_CODE));
    }

    public static String deleteByIdentity(String PRODUCT_CODE){
        return MessageFormat.format(deleteSql, String.valueOf(PRODUCT_CODE));
    }

    /**
     * updateParam is pasted after "set" unchanged, so it must already be a full assignment list
     * such as IN_USE=1,ORDER_ID='A1'. The key is argument 0 even though it appears last in the
     * template.
     */
    public static String updateByIdentity(String PRODUCT_CODE,String updateParam){
        return MessageFormat.format(updateSql, String.valueOf(PRODUCT_CODE),updateParam);
    }

    /**
     * Both arguments are inserted as given into the column list and the values list, so they need
     * the same count and order, with text values already quoted. The result ends in a semicolon,
     * unlike the other templates.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds,values);
    }


    /**
    *生产计划ID 
    */ 
    private String planId = "";

    /**
     * String properties start as an empty string, so an unset text column reads back as "" rather
     * than null.
     */
    public String getPlanId (){
        return planId;
    }
    public void setPlanId (String planId ){
         this.planId = planId;
    }


    /**
    *生产计划编号 
    */ 
    private String planCode = "";

    public String getPlanCode (){
        return planCode;
    }
    public void setPlanCode (String planCode ){
         this.planCode = planCode;
    }


    /**
    *商品编号 
    */ 
    private String productCode = "";

    public String getProductCode (){
        return productCode;
    }
    public void setProductCode (String productCode ){
         this.productCode = productCode;
    }


    /**
    *商品ID 
    */ 
    private String proId = "";

    public String getProId (){
        return proId;
    }
    public void setProId (String proId ){
         this.proId = proId;
    }


    /**
    *批次ID 
    */ 
    private String kwId = "";


    public String getKwId (){
        return kwId;
    }

    public void setKwId (String kwId ){
         this.kwId = kwId;
    }


    /**
    *创建时间 
    */ 
    private java.sql.Timestamp createTime;


    /**
     * Timestamp and Integer properties have no initializer, so they stay null on a new bean until
     * set.
     */
    public java.sql.Timestamp getCreateTime (){
        return createTime;
    }

    public void setCreateTime (java.sql.Timestamp createTime ){
         this.createTime = createTime;
    }


    /**
    *是否在使用  0.否  1.是 
    */ 
    private Integer inUse;

    /**
     * inUse is an Integer rather than an int, so it can be null; unboxing it into an int while it
     * is null throws a NullPointerException.
     */
    public Integer getInUse (){
        return inUse;
    }
    public void setInUse (Integer inUse ){
         this.inUse = inUse;
    }


    /**
    *使用状态：  1.生产中  2.订单(在分区中)  3.出库(在打包区) 
    */ 
    private Integer useType;


    public Integer getUseType (){
        return useType;
    }

    public void setUseType (Integer useType ){
         this.useType = useType;
    }


    /**
    *订单ID 
    */ 
    private String orderId = "";


    public String getOrderId (){
        return orderId;
    }

    public void setOrderId (String orderId ){
         this.orderId = orderId;
    }


    /**
    *使用时间 
    */ 
    private java.sql.Timestamp usedTime;


    public java.sql.Timestamp getUsedTime (){
        return usedTime;
    }

    public void setUsedTime (java.sql.Timestamp usedTime ){
         this.usedTime = usedTime;
    }


    /**
    *创建日期 
    */ 
    private String createDate = "";

    public String getCreateDate (){
        return createDate;
    }
    public void setCreateDate (String createDate ){
         this.createDate = createDate;
    }

    /**
     * Maps each bean property to its column name, for example fields.useType to USE_TYPE, so
     * update or insert column lists can be built without literal names. It holds the same eleven
     * columns as allFields, in the same order.
     */
    public static  class fields{

        public static  String planId = "PLAN_ID";
        public static  String planCode = "PLAN_CODE";
        public static  String productCode = "PRODUCT_CODE";
        public static  String proId = "PRO_ID";
        public static  String kwId = "KW_ID";
        public static  String createTime = "CREATE_TIME";
        public static  String inUse = "IN_USE";
        public static  String useType = "USE_TYPE";
        public static  String orderId = "ORDER_ID";
        public static  String usedTime = "USED_TIME";
        public static  String createDate = "CREATE_DATE";

    }
}
