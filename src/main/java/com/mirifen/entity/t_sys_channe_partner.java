/*
 * Models a row of t_sys_channe_partner as a serializable bean and builds SQL text keyed by the
 * text column PARTNER_NUMBER. Keyed statements wrap the number in quotes after quoteLiteral has
 * doubled any quotes and backslashes in it. The table also has a numeric PARTNER_ID column, but no
 * builder here uses it; each keyed builder matches on PARTNER_NUMBER only. Update and insert
 * fragments go in as the caller wrote them, and the results are strings for a caller to execute.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.MessageFormat;

@SuppressWarnings("all")
public class t_sys_channe_partner implements Serializable{
    /**
     * Twelve columns, in the same order as the constants in fields.
     */
    public static String allFields = "PARTNER_NUMBER,BRAND_NAME,TRADE,TYPE,RESPONSIBLE_PERSON,TEL,BILL,CHANNEL_RESPONSIBLE_PERSON,PARTNER_STATE,PARTNER_ID,PERSON_ID,DELETE_TIME";
    /**
     * The key named here is PARTNER_NUMBER, not PARTNER_ID, which is why the keyed templates quote
     * their argument.
     */
    public static String primaryKey = "PARTNER_NUMBER";
    public static String tableName = "t_sys_channe_partner";
    /**
     * ''{0}'' is MessageFormat's escape for a quoted placeholder, so partner number P-9 renders as
     * PARTNER_NUMBER='P-9'.
     */
    private static String sqlExists = "select 1 from t_sys_channe_partner where PARTNER_NUMBER=''{0}''";
    private static String sql = "select * from t_sys_channe_partner where PARTNER_NUMBER=''{0}''";
    private static String updateSql = "update t_sys_channe_partner set {1} where PARTNER_NUMBER=''{0}''";
    private static String deleteSql = "delete from t_sys_channe_partner where PARTNER_NUMBER=''{0}''";
    private static String instertSql = "insert into t_sys_channe_partner ({0}) values({1});";

    /**
     * Backslashes are doubled as well as quotes, so where the database reads backslash escapes a
     * trailing backslash in the value cannot escape the closing quote; ab\ becomes ab\\.
     */
    private static String quoteLiteral(String value){
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    /**
     * A null number becomes the text null before escaping, giving PARTNER_NUMBER='null' rather
     * than an exception.
     */
    public static String queryByIdentity(String PARTNER_NUMBER){
        return MessageFormat.format(sql, quoteLiteral(String.valueOf(PARTNER_NUMBER)));
    }
    public static String existsByIdentity(String PARTNER_NUMBER){
        return MessageFormat.format(sqlExists, quoteLiteral(String.valueOf(PARTNER_NUMBER)));
    }
    public static String deleteByIdentity(String PARTNER_NUMBER){
        return MessageFormat.format(deleteSql, quoteLiteral(String.valueOf(PARTNER_NUMBER)));
    }
    /**
     * Only the partner number is escaped; updateParam must already be a well-formed set list with
     * its own quoting, such as TEL='123'.
     */
    public static String updateByIdentity(String PARTNER_NUMBER,String updateParam){
        return MessageFormat.format(updateSql, quoteLiteral(String.valueOf(PARTNER_NUMBER)),updateParam);
    }
    /**
     * No escaping happens here; the value list must already contain quoted literals that match
     * fileds in count and order.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql, fileds, values);
    }
    private String partnerNumber = "";
    public String getPartnerNumber() {
        return partnerNumber;
    }

    public void setPartnerNumber(String partnerNumber) {
        this.partnerNumber = partnerNumber;
    }
    private String brandName = "";
    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
    private String trade = "";
    public String getTrade() {
        return trade;
    }

    public void setTrade(String trade) {
        this.trade = trade;
    }
    private String type = "";
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    private String responsiblePerson = "";
    public String getResponsiblePerson() {
        return responsiblePerson;
    }

    public void setResponsiblePerson(String responsiblePerson) {
        this.responsiblePerson = responsiblePerson;
    }
    private String tel = "";
    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
    private String bill = "";
    public String getBill() {
        return bill;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }
    /**
     * These five fields are declared together and paired with the accessors below in the same
     * order. The string field starts empty, while the BigInteger and Timestamp fields start null.
     */
    private String channelResponsiblePerson = "";
    private BigInteger partnerState;
    private BigInteger partnerId;
    private BigInteger personId;
    private Timestamp deleteTime;
    public String getChannelResponsiblePerson() {
        return channelResponsiblePerson;
    }

    public void setChannelResponsiblePerson(String channelResponsiblePerson) {
        this.channelResponsiblePerson = channelResponsiblePerson;
    }
    public BigInteger getPartnerState() {
        return partnerState;
    }

    public void setPartnerState(BigInteger partnerState) {
        this.partnerState = partnerState;
    }
    public BigInteger getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(BigInteger partnerId) {
        this.partnerId = partnerId;
    }
    public BigInteger getPersonId() {
        return personId;
    }

    public void setPersonId(BigInteger personId) {
        this.personId = personId;
    }
    public Timestamp getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(Timestamp deleteTime) {
        this.deleteTime = deleteTime;
    }




    /**
     * fields.partnerId names PARTNER_ID, a different column from the key named by
     * fields.partnerNumber.
     */
    public static class fields {
        public static String partnerNumber = "PARTNER_NUMBER";
        public static String brandName = "BRAND_NAME";
        public static String trade = "TRADE";
        public static String type = "TYPE";
        public static String responsiblePerson = "RESPONSIBLE_PERSON";
        public static String tel = "TEL";
        public static String bill = "BILL";
        public static String channelResponsiblePerson = "CHANNEL_RESPONSIBLE_PERSON";
        public static String partnerState = "PARTNER_STATE";
        public static String partnerId = "PARTNER_ID";
        public static String personId = "PERSON_ID";
        public static String deleteTime = "DELETE_TIME";

    }
}
