/*
 * Holds one row of t_sys_channe_partner_discount and builds select, exists, update, delete and
 * insert SQL text for the table. The statements are keyed by the numeric DISCOUNT_ID, placed
 * without quotes. Callers get strings back and supply the set clause and insert lists themselves,
 * which are copied in unchanged. The nested fields class names each column for building those
 * fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.MessageFormat;

@SuppressWarnings("all")
public class t_sys_channe_partner_discount implements Serializable{
    public static String allFields = "DISCOUNT_ID,DISCOUNT_NAME,PARTNER_ID,STATUS,DISCOUNT,DISCOUNT_DETAILS";
    public static String primaryKey = "DISCOUNT_ID";
    public static String tableName = "t_sys_channe_partner_discount";
    private static String sqlExists = "select 1 from t_sys_channe_partner_discount where DISCOUNT_ID={0}";
    private static String sql = "select * from t_sys_channe_partner_discount where DISCOUNT_ID={0}";
    private static String updateSql = "update t_sys_channe_partner_discount set {1} where DISCOUNT_ID={0}";
    private static String deleteSql = "delete from t_sys_channe_partner_discount where DISCOUNT_ID={0}";
    private static String instertSql = "insert into t_sys_channe_partner_discount ({0}) values({1});";

    /**
     * Passing the id as a string keeps MessageFormat from adding grouping separators, so id 2500
     * stays 2500; a null id gives "where DISCOUNT_ID=null".
     */
    public static String queryByIdentity(BigInteger DISCOUNT_ID){
        return MessageFormat.format(sql, String.valueOf(DISCOUNT_ID));
    }
    public static String existsByIdentity(BigInteger DISCOUNT_ID){
        return MessageFormat.format(sqlExists, String.valueOf(DISCOUNT_ID));
    }
    public static String deleteByIdentity(BigInteger DISCOUNT_ID){
        return MessageFormat.format(deleteSql, String.valueOf(DISCOUNT_ID));
    }
    /**
     * With id 3 and updateParam "STATUS=0" this yields "update t_sys_channe_partner_discount set
     * STATUS=0 where DISCOUNT_ID=3".
     */
    public static String updateByIdentity(BigInteger DISCOUNT_ID,String updateParam){
        return MessageFormat.format(updateSql, String.valueOf(DISCOUNT_ID),updateParam);
    }
    /**
     * The insert takes its column and value lists verbatim and ends in a semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds, values);
    }
    private BigInteger discountId;
    public BigInteger getDiscountId() {
        return discountId;
    }

    public void setDiscountId(BigInteger discountId) {
        this.discountId = discountId;
    }
    /**
     * The three fields declared here back the accessors that follow; only discountName has a
     * non-null default.
     */
    private String discountName = "";
    private BigInteger partnerId;
    private Integer status;
    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }
    public BigInteger getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(BigInteger partnerId) {
        this.partnerId = partnerId;
    }
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
    /**
     * DISCOUNT and DISCOUNT_DETAILS are held as free text; this class neither parses them nor
     * computes anything from them.
     */
    private String discount = "";
    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
    private String discountDetails = "";
    public String getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(String discountDetails) {
        this.discountDetails = discountDetails;
    }



    /**
     * One constant per column, in the same order as allFields.
     */
    public static class fields {
        public static String discountId = "DISCOUNT_ID";
        public static String discountName = "DISCOUNT_NAME";
        public static String partnerId = "PARTNER_ID";
        public static String status = "STATUS";
        public static String discount = "DISCOUNT";
        public static String discountDetails = "DISCOUNT_DETAILS";

    }
}
