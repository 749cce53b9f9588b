/*
 * Wraps one row of t_sys_channe_partner_address in a serializable bean and builds SQL strings for
 * it, keyed by the numeric ADDRESS_ID. The id is turned into text and placed unquoted, while the
 * update set list and insert lists are copied from the caller unchanged. Its PARTNER_ID is a
 * BigInteger, like the partnerId field of t_sys_channe_partner, whose own keyed lookups go by
 * PARTNER_NUMBER instead.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.MessageFormat;

@SuppressWarnings("all")
public class t_sys_channe_partner_address implements Serializable{   //合作伙伴收货地址表
    public static String allFields = "ADDRESS_ID,ADDRESS_DETAIL,PARTNER_ID,PROVINCE,AREA,CITY,DELETE_TIME";
    public static String primaryKey = "ADDRESS_ID";
    public static String tableName = "t_sys_channe_partner_address";
    /**
     * The key is numeric, so {0} has no surrounding quotes; id 42 gives "where ADDRESS_ID=42".
     */
    private static String sqlExists = "select 1 from t_sys_channe_partner_address where ADDRESS_ID={0}";
    private static String sql = "select * from t_sys_channe_partner_address where ADDRESS_ID={0}";
    private static String updateSql = "update t_sys_channe_partner_address set {1} where ADDRESS_ID={0}";
    private static String deleteSql = "delete from t_sys_channe_partner_address where ADDRESS_ID={0}";
    private static String instertSql = "insert into t_sys_channe_partner_address ({0}) values({1});";

    /**
     * String.valueOf avoids MessageFormat's locale grouping of numbers, which would render 1234567
     * as 1,234,567 inside the SQL.
     */
    public static String queryByIdentity(BigInteger ADDRESS_ID){
        return MessageFormat.format(sql, String.valueOf(ADDRESS_ID));
    }
    public static String existsByIdentity(BigInteger ADDRESS_ID){
        return MessageFormat.format(sqlExists, String.valueOf(ADDRESS_ID));
    }
    public static String deleteByIdentity(BigInteger ADDRESS_ID){
        return MessageFormat.format(deleteSql, String.valueOf(ADDRESS_ID));
    }
    /**
     * updateParam is inserted raw, so any text values in it need their own quotes.
     */
    public static String updateByIdentity(BigInteger ADDRESS_ID,String updateParam){
        return MessageFormat.format(updateSql, String.valueOf(ADDRESS_ID),updateParam);
    }
    /**
     * The column and value lists are copied verbatim and must line up one for one; the statement
     * ends with a semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds, values);
    }
    private BigInteger addressId;
    public BigInteger getAddressId() {
        return addressId;
    }

    public void setAddressId(BigInteger addressId) {
        this.addressId = addressId;
    }
    /**
     * addressDetail and partnerId are declared ahead of their accessors; the text fields start
     * empty and partnerId starts null.
     */
    private String addressDetail = "";
    private BigInteger partnerId;
    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }
    public BigInteger getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(BigInteger partnerId) {
        this.partnerId = partnerId;
    }
    private String province = "";
    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
    private String area = "";
    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
    private String city = "";
    /**
     * deleteTime stays null until its setter runs; nothing in this class fills it.
     */
    private Timestamp deleteTime;
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
    public Timestamp getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(Timestamp deleteTime) {
        this.deleteTime = deleteTime;
    }




    /**
     * Column names in the same order as allFields.
     */
    public static class fields {
        public static String addressId = "ADDRESS_ID";
        public static String addressDetail = "ADDRESS_DETAIL";
        public static String partnerId = "PARTNER_ID";
        public static String province = "PROVINCE";
        public static String area = "AREA";
        public static String city = "CITY";
        public static String deleteTime = "DELETE_TIME";

    }
}
