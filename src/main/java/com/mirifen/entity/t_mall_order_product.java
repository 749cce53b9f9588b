/*
 * Holds one row of t_mall_order_product, covering prices, quantities, ticket and promotion amounts
 * for an order line, as a serializable bean. It builds SQL text for the table keyed on the string
 * ORDER_PRODUCT_NO. Because the key is text, the templates wrap it in single quotes, and each
 * keyed method passes the id through escapeLiteral before MessageFormat substitutes it. The set
 * clause and insert lists are not escaped and are inserted as the caller wrote them. allFields and
 * the nested fields class give the eighteen column names in matching order.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;

public class t_mall_order_product implements Serializable{
    /**
     * Eighteen columns, comma-separated without spaces, listed in the same order as the nested
     * fields class.
     */
    static public String allFields = "ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,CHANNEL_ORDERPRODUCT_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY,DELIVER_QUANTITY,TOTAL_PRICE,ACTIVITY_NO,TICKET_FLAG,TICKET_AMOUNT,ORIGINAL_PRICE,PROMOTION_PRODUCT_ID,FULL_CUT_AMOUNT";
    public static String primaryKey = "ORDER_PRODUCT_NO";
    public static String tableName = "t_mall_order_product";
    /**
     * Inside a MessageFormat pattern, two single quotes produce one literal quote, so this
     * template renders as where ORDER_PRODUCT_NO='{0}' with the id between quotes. A single quote
     * would instead start a quoted section and stop {0} from being replaced. The templates are
     * fixed once at class initialisation.
     */
    private static String sqlExists = "select 1 from " + t_mall_order_product.tableName + " where ORDER_PRODUCT_NO=''{0}''";
    private static String sql = "select * from " + t_mall_order_product.tableName + " where ORDER_PRODUCT_NO=''{0}''";
    private static String updateSql =  "update " + t_mall_order_product.tableName + " set {1} where ORDER_PRODUCT_NO=''{0}''";
    private static String deleteSql =  "delete from " + t_mall_order_product.tableName + " where ORDER_PRODUCT_NO=''{0}''";
    private static String instertSql = "insert into " + t_mall_order_product.tableName +" ({0}) values({1});";
    private String orderProductNo = "";
    /**
     * Doubles each backslash and each single quote so the id stays inside its quoted literal. For
     * example, O'K becomes O''K and a\b becomes a\\b. The value must be non-null, since replace is
     * called on it directly.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    /**
     * String.valueOf turns a null id into the text null before escapeLiteral runs, so no exception
     * is thrown. The result is where ORDER_PRODUCT_NO='null'. queryByIdentity("P1") gives select *
     * from t_mall_order_product where ORDER_PRODUCT_NO='P1'.
     */
    public static String queryByIdentity(String ORDER_PRODUCT_NO)  {
        return MessageFormat.format(sql, escapeLiteral(String.valueOf(ORDER_PRODUCT_NO)));
    }
    public static String existsByIdentity(String ORDER_PRODUCT_NO)  {
        return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(ORDER_PRODUCT_NO)));
    }
    public static String deleteByIdentity(String ORDER_PRODUCT_NO)  {
        return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(ORDER_PRODUCT_NO)));
    }
    /**
     * Only the id is escaped; updateParam fills {1} as given. updateByIdentity("P1", "QUANTITY=5")
     * gives update t_mall_order_product set QUANTITY=5 where ORDER_PRODUCT_NO='P1'.
     */
    public static String updateByIdentity(String ORDER_PRODUCT_NO,String updateParam)  {
        return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(ORDER_PRODUCT_NO)), updateParam);
    }
    /**
     * Neither list is escaped or quoted here, so text values need their own quotes.
     * ("ORDER_PRODUCT_NO,QUANTITY", "'P1',2") gives insert into t_mall_order_product
     * (ORDER_PRODUCT_NO,QUANTITY) values('P1',2);
     */
    public static String insertByIdentity(String fileds,String values)  {
        return MessageFormat.format(instertSql, fileds,values);
    }
    public String getOrderProductNo() {
        return orderProductNo;
    }
    public void setOrderProductNo(String orderProductNo) {
        this.orderProductNo = orderProductNo;
    }
    private String orderMainNo = "";
    public String getOrderMainNo() {
        return orderMainNo;
    }
    public void setOrderMainNo(String orderMainNo) {
        this.orderMainNo = orderMainNo;
    }
    private String orderNo = "";
    public String getOrderNo() {
        return orderNo;
    }
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
    private String channelOrderproductNo = "";
    private Integer groupType;
    public String getChannelOrderproductNo() {
        return channelOrderproductNo;
    }
    public void setChannelOrderproductNo(String channelOrderproductNo) {
        this.channelOrderproductNo = channelOrderproductNo;
    }
    public Integer getGroupType() {
        return groupType;
    }
    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }
    private String groupId = "";
    public String getGroupId() {
        return groupId;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    private String productId = "";
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }
    private String productName = "";
    /**
     * Monetary columns are BigDecimal and start as null, as do the Integer quantities, flags and
     * group type. The String columns start as an empty string instead.
     */
    private BigDecimal unitPrice;
    private Integer quantity;
    private Integer deliverQuantity;
    private BigDecimal totalPrice;
    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }
    public BigDecimal getUnitPrice() {
        return unitPrice;
    }
    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }
    public Integer getQuantity() {
        return quantity;
    }
    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
    public Integer getDeliverQuantity() {
        return deliverQuantity;
    }
    public void setDeliverQuantity(Integer deliverQuantity) {
        this.deliverQuantity = deliverQuantity;
    }
    public BigDecimal getTotalPrice() {
        return totalPrice;
    }
    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }
    private String activityNo = "";
    private Integer ticketFlag;
    private BigDecimal ticketAmount;
    private BigDecimal originalPrice;
    public String getActivityNo() {
        return activityNo;
    }
    public void setActivityNo(String activityNo) {
        this.activityNo = activityNo;
    }
    public Integer getTicketFlag() {
        return ticketFlag;
    }
    public void setTicketFlag(Integer ticketFlag) {
        this.ticketFlag = ticketFlag;
    }
    public BigDecimal getTicketAmount() {
        return ticketAmount;
    }
    public void setTicketAmount(BigDecimal ticketAmount) {
        this.ticketAmount = ticketAmount;
    }
    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }
    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }
    private String promotionProductId = "";
    private BigDecimal fullCutAmount;
    public String getPromotionProductId() {
        return promotionProductId;
    }
    public void setPromotionProductId(String promotionProductId) {
        this.promotionProductId = promotionProductId;
    }
    public BigDecimal getFullCutAmount() {
        return fullCutAmount;
    }
    public void setFullCutAmount(BigDecimal fullCutAmount) {
        this.fullCutAmount = fullCutAmount;
    }
    /**
     * Maps each property to its column name, for example fields.fullCutAmount is FULL_CUT_AMOUNT,
     * in the same order as allFields.
     */
    public static class fields{
        static public String orderProductNo = "ORDER_PRODUCT_NO";
        static public String orderMainNo = "ORDER_MAIN_NO";
        static public String orderNo = "ORDER_NO";
        static public String channelOrderproductNo = "CHANNEL_ORDERPRODUCT_NO";
        static public String groupType = "GROUP_TYPE";
        static public String groupId = "GROUP_ID";
        static public String productId = "PRODUCT_ID";
        static public String productName = "PRODUCT_NAME";
        static public String unitPrice = "UNIT_PRICE";
        static public String quantity = "QUANTITY";
        static public String deliverQuantity = "DELIVER_QUANTITY";
        static public String totalPrice = "TOTAL_PRICE";
        static public String activityNo = "ACTIVITY_NO";
        static public String ticketFlag = "TICKET_FLAG";
        static public String ticketAmount = "TICKET_AMOUNT";
        static public String originalPrice = "ORIGINAL_PRICE";
        static public String promotionProductId = "PROMOTION_PRODUCT_ID";
        static public String fullCutAmount = "FULL_CUT_AMOUNT";
    }
    

}
