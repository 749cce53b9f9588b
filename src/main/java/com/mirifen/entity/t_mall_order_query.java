/*
 * Builds SQL statement text for the t_mall_order_query table, keyed by a string order number, and
 * holds one row's values as a bean. Each static builder fills a fixed MessageFormat template. The
 * key first goes through quoteLiteral so that it sits inside a quoted SQL literal. The update and
 * insert fragments supplied by the caller are spliced in unchanged. Instance fields start as empty
 * strings, or as null for the two Integer columns. The nested fields class gives the column name
 * for each property.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_order_query implements Serializable {
    /**
     * Column names in the same order as the nested fields class, joined by commas with no spaces,
     * so the text can serve directly as a select or insert column list.
     */
    public static String  allFields = "ORDER_NO,ORDER_MAIN_NO,PICKUP_TIME,PRODUCT_COUNT,CREATE_TIME,CUSTOMER_ID,PAY_AMOUNT,BUY_FLAG,PAY_TIME";
    public static String  primaryKey = "ORDER_NO";
    public static String  tableName = "t_mall_order_query";

    /**
     * In a MessageFormat pattern, two single quotes produce one literal quote, so order number A1
     * yields select 1 from t_mall_order_query where ORDER_NO='A1'.
     */
    private static String sqlExists="select 1 from t_mall_order_query where ORDER_NO=''{0}''";;

    private static String sql="select * from t_mall_order_query where ORDER_NO=''{0}''";;

    /**
     * Placeholder {1} comes before {0} in the text, but callers pass the key first and the SET
     * clause second.
     */
    private static String updateSql="update t_mall_order_query set {1} where ORDER_NO=''{0}''";;

    private static String deleteSql="delete from t_mall_order_query where ORDER_NO=''{0}''";;

    private static String instertSql="insert into t_mall_order_query ({0}) values({1});";

    /**
     * Doubles every backslash and then every single quote inside the key, so O'B becomes O''B and
     * the key stays within the quotes the templates put around {0}. MessageFormat inserts argument
     * text as given, so this is the only escaping applied.
     */
    private static String quoteLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public static String queryByIdentity(String ORDER_NO) {
        // String.valueOf turns a null order number into the text null, which is then quoted and
        // matched like any other key.
        return MessageFormat.format(sql, quoteLiteral(String.valueOf(ORDER_NO)));
    }

    public static String existsByIdentity(String ORDER_NO){
        return MessageFormat.format(sqlExists, quoteLiteral(String.valueOf(ORDER_NO)));
    }

    public static String deleteByIdentity(String ORDER_NO) {
        return MessageFormat.format(deleteSql, quoteLiteral(String.valueOf(ORDER_NO)));
    }

    public static String updateByIdentity(String ORDER_NO,String updateParam) {
        // Only the key is escaped. updateParam goes after SET exactly as given, so it must already
        // be a complete assignment list such as PAY_TIME='x'.
        return MessageFormat.format(updateSql, quoteLiteral(String.valueOf(ORDER_NO)), updateParam);
    }

    public static String insertByIdentity(String fileds, String values){
        // Both lists go in verbatim. Columns and values must be in matching order, and the caller
        // quotes the values. The template ends in a semicolon.
        return MessageFormat.format(instertSql, fileds, values);
    }

    private String orderNo = "";
    //订单号码
    public String getOrderNo(){
        return orderNo;
    }

    public void setOrderNo(String orderNo){
         this.orderNo = orderNo;
    }

    private String orderMainNo = "";
    //订单父编号
    public String getOrderMainNo(){
        return orderMainNo;
    }

    public void setOrderMainNo(String orderMainNo){
         this.orderMainNo = orderMainNo;
    }

    private String pickupTime = "";
    //提货时间
    public String getPickupTime(){
        return pickupTime;
    }

    public void setPickupTime(String pickupTime){
         this.pickupTime = pickupTime;
    }

    /**
     * Null until set, unlike the String fields, which start empty. The same holds for buyFlag.
     */
    private Integer productCount;
    //商品数
    public Integer getProductCount(){
        return productCount;
    }

    public void setProductCount(Integer productCount){
         this.productCount = productCount;
    }

    private String createTime = "";
    //创建时间
    public String getCreateTime(){
        return createTime;
    }

    public void setCreateTime(String createTime){
         this.createTime = createTime;
    }

    private String customerId = "";
    //客户ID
    public String getCustomerId(){
        return customerId;
    }

    public void setCustomerId(String customerId){
         this.customerId = customerId;
    }

    private String payAmount = "";
    //支付金额
    public String getPayAmount(){
        return payAmount;
    }

    public void setPayAmount(String payAmount){
         this.payAmount = payAmount;
    }

    private Integer buyFlag;
    //商品类型
    public Integer getBuyFlag(){
        return buyFlag;
    }

    public void setBuyFlag(Integer buyFlag){
         this.buyFlag = buyFlag;
    }

    private String payTime = "";
    //支付完成时间
    public String getPayTime(){
        return payTime;
    }

    public void setPayTime(String payTime){
         this.payTime = payTime;
    }

    public static class fields{
        public static String orderNo = "ORDER_NO";
        public static String orderMainNo = "ORDER_MAIN_NO";
        public static String pickupTime = "PICKUP_TIME";
        public static String productCount = "PRODUCT_COUNT";
        public static String createTime = "CREATE_TIME";
        public static String customerId = "CUSTOMER_ID";
        public static String payAmount = "PAY_AMOUNT";
        public static String buyFlag = "BUY_FLAG";
        public static String payTime = "PAY_TIME";

    }
}
