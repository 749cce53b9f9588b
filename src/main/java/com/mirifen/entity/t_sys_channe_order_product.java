/*
 * Maps one row of the t_sys_channe_order_product table to a serializable bean and builds plain SQL
 * text for that table, keyed by ORDER_PRO_ID. The static builders only fill MessageFormat
 * templates and return strings; callers run them. The id lands in the SQL as a bare, unquoted
 * number. Update and insert fragments are inserted exactly as the caller wrote them, and allFields
 * plus the nested fields class supply the column names for building those fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Date;

@SuppressWarnings("all")
public class t_sys_channe_order_product implements Serializable{   //订单中的产品
    /**
     * Lists the same ten columns as the nested fields class, in the same order, so it can serve as
     * a select list or as an insert column list.
     */
    public static String allFields = "ORDER_PRO_ID,PRO_ID,COUNT,PRICE,ORDER_NO,STATUS,CREATE_DATE,PRO_NAME,PRODUCT_LINE,FREE_QUANTITY";
    public static String primaryKey = "ORDER_PRO_ID";
    public static String tableName = "t_sys_channe_order_product";
    private static String sqlExists = "select 1 from t_sys_channe_order_product where ORDER_PRO_ID={0}";
    private static String sql = "select * from t_sys_channe_order_product where ORDER_PRO_ID={0}";
    private static String updateSql = "update t_sys_channe_order_product set {1} where ORDER_PRO_ID={0}";
    private static String deleteSql = "delete from t_sys_channe_order_product where ORDER_PRO_ID={0}";
    private static String instertSql = "insert into t_sys_channe_order_product ({0}) values({1});";

    /**
     * Converts the id to text before formatting because MessageFormat would format a BigInteger
     * with locale grouping, turning 12345 into 12,345. A null id becomes the word null, giving
     * "where ORDER_PRO_ID=null".
     */
    public static String queryByIdentity(BigInteger ORDER_PRO_ID){
        return MessageFormat.format(sql, String.valueOf(ORDER_PRO_ID));
    }
    public static String existsByIdentity(BigInteger ORDER_PRO_ID){
        return MessageFormat.format(sqlExists, String.valueOf(ORDER_PRO_ID));
    }
    public static String deleteByIdentity(BigInteger ORDER_PRO_ID){
        return MessageFormat.format(deleteSql, String.valueOf(ORDER_PRO_ID));
    }
    /**
     * updateParam fills the set clause unchanged, so it must already be valid SQL. For example,
     * "STATUS=2,COUNT=5" with id 7 gives "update t_sys_channe_order_product set STATUS=2,COUNT=5
     * where ORDER_PRO_ID=7".
     */
    public static String updateByIdentity(BigInteger ORDER_PRO_ID,String updateParam){
        return MessageFormat.format(updateSql, String.valueOf(ORDER_PRO_ID),updateParam);
    }
    /**
     * Both lists go in verbatim and must match in count and order. fileds "PRO_ID,COUNT" with
     * values "'P1',3" yields "insert into t_sys_channe_order_product (PRO_ID,COUNT)
     * values('P1',3);", including the trailing semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds, values);
    }
    private BigInteger orderProId;
    public BigInteger getOrderProId() {
        return orderProId;
    }

    public void setOrderProId(BigInteger orderProId) {
        this.orderProId = orderProId;
    }
    /**
     * String fields start as an empty string, while the number, price and date fields start as
     * null until set.
     */
    private String proId ="";
    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }
    private BigInteger count;
    public BigInteger getCount() {
        return count;
    }

    public void setCount(BigInteger count) {
        this.count = count;
    }
    /**
     * BigDecimal keeps the price as an exact decimal rather than a binary floating value.
     */
    private BigDecimal price;
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
    private String orderNo = "";
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
    private Integer status;
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
    private Date createDate;
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
    private String proName = "";
    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }
    private String productLine = "";
    public String getProductLine() {
        return productLine;
    }

    public void setProductLine(String productLine) {
        this.productLine = productLine;
    }
    private BigInteger freeQuantity;
    public BigInteger getFreeQuantity() {
        return freeQuantity;
    }

    public void setFreeQuantity(BigInteger freeQuantity) {
        this.freeQuantity = freeQuantity;
    }




    /**
     * Each constant holds the column name for the bean property of the same name, for use in
     * select lists, set clauses or insert column lists.
     */
    public static class fields {
        public static String orderProId = "ORDER_PRO_ID";
        public static String proId = "PRO_ID";
        public static String count = "COUNT";
        public static String price = "PRICE";
        public static String orderNo = "ORDER_NO";
        public static String status = "STATUS";
        public static String createDate = "CREATE_DATE";
        public static String proName = "PRO_NAME";
        public static String productLine = "PRODUCT_LINE";
        public static String freeQuantity = "FREE_QUANTITY";

    }
}
