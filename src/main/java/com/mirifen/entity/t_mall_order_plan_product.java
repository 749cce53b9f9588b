/*
 * Holds one row of t_mall_order_plan_product, recording a product id, product type and quantity
 * against an order plan id. It also builds SQL text for the table by its integer
 * ORDER_PLAN_PRODUCT_ID. The static methods only format and return strings, and the caller runs
 * them and fills the bean through its setters.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_order_plan_product implements Serializable{
    /**
     * Five columns in the same order as the nested fields class.
     */
    static public String allFields = "ORDER_PLAN_PRODUCT_ID,ORDER_PLAN_ID,PRODUCT_ID,PRODUCT_TYPE,QUANTITY";
    public static String primaryKey = "ORDER_PLAN_PRODUCT_ID";
    public static String tableName = "t_mall_order_plan_product";
    /**
     * These templates are built once from tableName at class initialisation; reassigning tableName
     * later does not affect them.
     */
    private static String sqlExists = "select 1 from " + t_mall_order_plan_product.tableName + " where ORDER_PLAN_PRODUCT_ID={0}";
    private static String sql = "select * from " + t_mall_order_plan_product.tableName + " where ORDER_PLAN_PRODUCT_ID={0}";
    private static String updateSql =  "update " + t_mall_order_plan_product.tableName + " set {1} where ORDER_PLAN_PRODUCT_ID={0}";
    private static String deleteSql =  "delete from " + t_mall_order_plan_product.tableName + " where ORDER_PLAN_PRODUCT_ID={0}";
    private static String instertSql = "insert into " + t_mall_order_plan_product.tableName +" ({0}) values({1});";
    private Integer orderPlanProductId;
    /**
     * The id is converted to text first so that MessageFormat does not insert locale grouping
     * separators into large numbers. A null id appears as the word null in the where clause.
     */
    public static String queryByIdentity(Integer ORDER_PLAN_PRODUCT_ID)  {
        return MessageFormat.format(sql, String.valueOf(ORDER_PLAN_PRODUCT_ID));
    }
    public static String existsByIdentity(Integer ORDER_PLAN_PRODUCT_ID)  {
        return MessageFormat.format(sqlExists, String.valueOf(ORDER_PLAN_PRODUCT_ID));
    }
    public static String deleteByIdentity(Integer ORDER_PLAN_PRODUCT_ID)  {
        return MessageFormat.format(deleteSql, String.valueOf(ORDER_PLAN_PRODUCT_ID));
    }
    /**
     * updateByIdentity(4, "QUANTITY=2") gives update t_mall_order_plan_product set QUANTITY=2
     * where ORDER_PLAN_PRODUCT_ID=4. The set clause is used exactly as passed.
     */
    public static String updateByIdentity(Integer ORDER_PLAN_PRODUCT_ID,String updateParam)  {
        return MessageFormat.format(updateSql, String.valueOf(ORDER_PLAN_PRODUCT_ID), updateParam);
    }
    public static String insertByIdentity(String fileds,String values)  {
        return MessageFormat.format(instertSql, fileds,values);
    }
    public Integer getOrderPlanProductId() {
        return orderPlanProductId;
    }
    public void setOrderPlanProductId(Integer orderPlanProductId) {
        this.orderPlanProductId = orderPlanProductId;
    }
    private String orderPlanId = "";
    public String getOrderPlanId() {
        return orderPlanId;
    }
    public void setOrderPlanId(String orderPlanId) {
        this.orderPlanId = orderPlanId;
    }
    /**
     * productId is text and defaults to an empty string, while productType and quantity are
     * Integer and stay null until set.
     */
    private String productId = "";
    private Integer productType;
    private Integer quantity;
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }
    public Integer getProductType() {
        return productType;
    }
    public void setProductType(Integer productType) {
        this.productType = productType;
    }
    public Integer getQuantity() {
        return quantity;
    }
    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
    public static class fields{
        static public String orderPlanProductId = "ORDER_PLAN_PRODUCT_ID";
        static public String orderPlanId = "ORDER_PLAN_ID";
        static public String productId = "PRODUCT_ID";
        static public String productType = "PRODUCT_TYPE";
        static public String quantity = "QUANTITY";
    }
    

}
