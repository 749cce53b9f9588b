/*
 * Maps gift definition detail rows. Each row ties a FREE_GIFT_ID to a PRODUCT_ID with a minimum
 * and maximum selectable quantity. The rows are keyed by a string FREE_GIFT_DETAIL_ID, which is
 * wrapped in quotes and escaped by the same helper pattern as the gift definitions. The static
 * builders return SQL text only, and the instance fields carry one row's values.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 赠品定义明细
 */
public class t_mall_free_gift_detail implements Serializable {

    /**
     * Five columns in fields order.
     */
    public static String allFields = "FREE_GIFT_DETAIL_ID,FREE_GIFT_ID,PRODUCT_ID,MIN_QUANTITY,MAX_QUANTITY";

    public static String primaryKey = "FREE_GIFT_DETAIL_ID";

    public static String tableName = "t_mall_free_gift_detail";
    /**
     * The doubled quotes print as single quotes around the key, giving FREE_GIFT_DETAIL_ID='D1'
     * for id D1.
     */
    private static String sqlExists = "select 1 from t_mall_free_gift_detail where FREE_GIFT_DETAIL_ID=''{0}''";
    private static String sql = "select * from t_mall_free_gift_detail where FREE_GIFT_DETAIL_ID=''{0}''";
    private static String updateSql = "update t_mall_free_gift_detail set {1} where FREE_GIFT_DETAIL_ID=''{0}''";
    private static String deleteSql = "delete from t_mall_free_gift_detail where FREE_GIFT_DETAIL_ID=''{0}''";
    private static String instertSql = "insert into t_mall_free_gift_detail ({0}) values({1});";

    /**
     * Backslashes are doubled and then quotes are doubled. For example d\'1 becomes d\\''1, so
     * neither character can close the literal.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * The key is escaped before formatting. A null key becomes the quoted text 'null'.
     */
    public static String queryByIdentity(java.lang.String FREE_GIFT_DETAIL_ID) {
        return MessageFormat.format(sql, escapeLiteral(String.valueOf(FREE_GIFT_DETAIL_ID)));
    }

    public static String existsByIdentity(java.lang.String FREE_GIFT_DETAIL_ID) {
        return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(FREE_GIFT_DETAIL_ID)));
    }

    public static String deleteByIdentity(java.lang.String FREE_GIFT_DETAIL_ID) {
        return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(FREE_GIFT_DETAIL_ID)));
    }

    /**
     * Only the key passes through escapeLiteral; updateParam must already be valid SET text.
     */
    public static String updateByIdentity(java.lang.String FREE_GIFT_DETAIL_ID, String updateParam) {
        return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(FREE_GIFT_DETAIL_ID)), updateParam);
    }

    /**
     * Joins the caller's column and value lists unchanged and ends the statement with a semicolon.
     */
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    public static class fields {
        public static String freeGiftDetailId = "FREE_GIFT_DETAIL_ID";
        public static String freeGiftId = "FREE_GIFT_ID";
        public static String productId = "PRODUCT_ID";
        public static String minQuantity = "MIN_QUANTITY";
        public static String maxQuantity = "MAX_QUANTITY";
    }

    /**
     * 赠品定义明细ID
     */
    private String freeGiftDetailId = "";

    public String getFreeGiftDetailId() {
        return this.freeGiftDetailId;
    }

    public void setFreeGiftDetailId(String freeGiftDetailId) {
        this.freeGiftDetailId = freeGiftDetailId;
    }

    /**
     * 赠品ID
     */
    private String freeGiftId = "";

    /**
     * Uses the same column name as the key of t_mall_free_gift. It is stored as a plain string,
     * and this class does not check that any such gift exists.
     */
    public String getFreeGiftId() {
        return this.freeGiftId;
    }

    public void setFreeGiftId(String freeGiftId) {
        this.freeGiftId = freeGiftId;
    }

    /**
     * 商品ID
     */
    private String productId = "";

    public String getProductId() {
        return this.productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * 最小选择数量
     */
    private java.lang.Integer minQuantity;

    /**
     * Null until set. Nothing here keeps it at or below maxQuantity.
     */
    public Integer getMinQuantity() {
        return this.minQuantity;
    }

    public void setMinQuantity(Integer minQuantity) {
        this.minQuantity = minQuantity;
    }

    /**
     * 最大选择数量
     */
    private java.lang.Integer maxQuantity;

    /**
     * Null until set, like minQuantity.
     */
    public Integer getMaxQuantity() {
        return this.maxQuantity;
    }

    public void setMaxQuantity(Integer maxQuantity) {
        this.maxQuantity = maxQuantity;
    }
}
