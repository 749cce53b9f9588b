/*
 * Maps a row of t_sys_channe_responsible_person to a serializable bean and builds SQL text keyed
 * by the string PERSON_NUMBER. Each key-based builder passes the key through escapeLiteral and
 * then places it inside single quotes in its template. Insert and update content comes from the
 * caller already assembled, and the caller can name columns through the fields class. The methods
 * only return strings.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.MessageFormat;

public class t_sys_channe_responsible_person implements Serializable {

    public static String allFields = "PERSON_NUMBER,USER_ID,PERSON_ID,AREA,PROVINCE,ADDRESS_DETAIL,USER_NAME,PERSON_TYPE";
    public static String primaryKey = "PERSON_NUMBER";
    public static String tableName = "t_sys_channe_responsible_person";

    /**
     * In a MessageFormat pattern each doubled quote prints as one quote, so key AB1 gives "select
     * 1 from t_sys_channe_responsible_person where PERSON_NUMBER='AB1'".
     */
    private static String sqlExists = "select 1 from t_sys_channe_responsible_person where PERSON_NUMBER=''{0}''";
    private static String sql = "select * from t_sys_channe_responsible_person where PERSON_NUMBER=''{0}''";
    private static String updateSql = "update t_sys_channe_responsible_person set {1} where PERSON_NUMBER=''{0}''";
    private static String deleteSql = "delete from t_sys_channe_responsible_person where PERSON_NUMBER=''{0}''";
    private static String instertSql = "insert into t_sys_channe_responsible_person ({0}) values({1});";

    /**
     * Doubles every backslash and then every single quote, so O'Neil becomes O''Neil and a\b
     * becomes a\\b inside the quoted literal. Neither replacement adds the other's character, so
     * the result does not depend on their order. A null argument would throw, which is why each
     * caller passes its key through String.valueOf first.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * A null key becomes the text "null" and then the literal 'null', not SQL NULL.
     */
    public static String queryByIdentity(String PERSON_NUMBER) {
        return MessageFormat.format(sql,escapeLiteral(String.valueOf(PERSON_NUMBER)));
    }
    public static String existsByIdentity(String PERSON_NUMBER) {
        return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(PERSON_NUMBER)));
    }
    public static String deleteByIdentity(String PERSON_NUMBER) {
        return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(PERSON_NUMBER)));
    }
    public static String updateByIdentity(String PERSON_NUMBER, String updateParam) {
        return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(PERSON_NUMBER)),updateParam);
    }
    /**
     * The column list and the value list go in verbatim, and the statement ends with a semicolon.
     * Values for text columns must carry their own quotes.
     */
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    public static class fields{
        public static String personNumber = "PERSON_NUMBER";
        public static String userId = "USER_ID";
        public static String personId = "PERSON_ID";
        public static String area = "AREA";
        public static String province = "PROVINCE";
        public static String addressDetail = "ADDRESS_DETAIL";
        public static String userName = "USER_NAME";
        public static String personType = "PERSON_TYPE";
    }

    private String personNumber  = "";
    public String getPersonNumber() {
        return personNumber;
    }
    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    private String userId  = "";
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * personId is a BigInteger and personType an Integer, so both start as null, while every text
     * property starts empty.
     */
    private BigInteger personId;
    public BigInteger getPersonId() {
        return personId;
    }
    public void setPersonId(BigInteger personId) {
        this.personId = personId;
    }

    private String area  = "";
    public String getArea() {
        return area;
    }
    public void setArea(String area) {
        this.area = area;
    }

    private String province  = "";
    public String getProvince() {
        return province;
    }
    public void setProvince(String province) {
        this.province = province;
    }

    private String addressDetail  = "";
    public String getAddressDetail() {
        return addressDetail;
    }
    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    private String userName  = "";
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    private Integer personType;
    public Integer getPersonType() {
        return personType;
    }
    public void setPersonType(Integer personType) {
        this.personType = personType;
    }

}
