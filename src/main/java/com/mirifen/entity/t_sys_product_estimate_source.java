/*
 * Maps one row of t_sys_product_estimate_source to a serializable bean, and builds SQL text keyed
 * on SOURCE_ID with the MessageFormat templates used by the other entities. The row carries a
 * date, a type id and type name, a creator, creation and deletion times, a remark and an amount.
 * The statement builders and the bean are independent: the builders take plain strings and never
 * read a bean's properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

public class t_sys_product_estimate_source implements Serializable   {

    /**
     * Columns are listed in the same order as the fields class, so this string can serve as the
     * column list for insertByIdentity, with values supplied in that order.
     */
    public static  String allFields="SOURCE_ID,SOURCE_DATE,SOURCE_TYPE_ID,CREATE_PERSON,CREATE_TIME,DELETE_TIME,REMARK,ALL_AMOUNT,SOURCE_TYPE_NAME";
    public static  String primaryKey="SOURCE_ID";
    public static  String tableName="t_sys_product_estimate_source";
    private static String sqlExists ="select 1 from t_sys_product_estimate_source where SOURCE_ID=''{0}''";
    private static String sql ="select * from t_sys_product_estimate_source where SOURCE_ID=''{0}''";
    private static String updateSql ="update t_sys_product_estimate_source set {1} where SOURCE_ID=''{0}''";
    private static String deleteSql ="delete from t_sys_product_estimate_source where SOURCE_ID=''{0}''";
    private static String instertSql ="insert into t_sys_product_estimate_source ({0}) values({1});";


    /**
     * SOURCE_ID is placed inside the quotes unescaped, and a null id becomes the text null; the
     * next three methods do the same.
     */
    public static String queryByIdentity(String SOURCE_ID) {return MessageFormat.format(sql, String.valueOf(SOURCE_ID));}
    public static String existsByIdentity(String SOURCE_ID) {return MessageFormat.format(sqlExists, String.valueOf(SOURCE_ID));}
    public static String deleteByIdentity(String SOURCE_ID) {return MessageFormat.format(deleteSql, String.valueOf(SOURCE_ID));}
    /**
     * updateParam is copied as given, e.g. ("S1", "REMARK='ok'") gives update
     * t_sys_product_estimate_source set REMARK='ok' where SOURCE_ID='S1'.
     */
    public static String updateByIdentity(String SOURCE_ID,String updateParam) {return MessageFormat.format(updateSql, String.valueOf(SOURCE_ID),updateParam);}
    public static String insertByIdentity(String fileds,String values) {return MessageFormat.format(instertSql, fileds,values);}

    public static class fields{
        public static String sourceId="SOURCE_ID";
        public static String sourceDate="SOURCE_DATE";
        public static String sourceTypeId="SOURCE_TYPE_ID";
        public static String createPerson="CREATE_PERSON";
        public static String createTime="CREATE_TIME";
        public static String deleteTime="DELETE_TIME";
        public static String remark="REMARK";
        public static String allAmount="ALL_AMOUNT";
        public static String sourceTypeName="SOURCE_TYPE_NAME";
    }

    private String sourceId = "";
    /**
     * SOURCE_DATE is a java.util.Date, while the two time columns below use java.sql.Timestamp;
     * all three start null.
     */
    private Date sourceDate;
    private Integer sourceTypeId;
    public String getSourceId() {
        return this.sourceId ;
    }
    public void setSourceId(String sourceId) {
        this.sourceId =sourceId;
    }
    public Date getSourceDate() {
        return this.sourceDate ;
    }
    public void setSourceDate(Date sourceDate) {
        this.sourceDate =sourceDate;
    }
    public Integer getSourceTypeId() {
        return this.sourceTypeId ;
    }
    public void setSourceTypeId(Integer sourceTypeId) {
        this.sourceTypeId =sourceTypeId;
    }
    private String createPerson = "";
    private Timestamp createTime;
    private Timestamp deleteTime;
    public String getCreatePerson() {
        return this.createPerson ;
    }
    public void setCreatePerson(String createPerson) {
        this.createPerson =createPerson;
    }
    public Timestamp getCreateTime() {
        return this.createTime ;
    }
    public void setCreateTime(Timestamp createTime) {
        this.createTime =createTime;
    }
    public Timestamp getDeleteTime() {
        return this.deleteTime ;
    }
    public void setDeleteTime(Timestamp deleteTime) {
        this.deleteTime =deleteTime;
    }
    private String remark = "";
    public String getRemark() {
        return this.remark ;
    }
    public void setRemark(String remark) {
        this.remark =remark;
    }
    /**
     * ALL_AMOUNT is held as text, so no numeric parsing or rounding happens here.
     */
    private String allAmount = "";
    public String getAllAmount() {
        return this.allAmount ;
    }
    public void setAllAmount(String allAmount) {
        this.allAmount =allAmount;
    }
    /**
     * SOURCE_TYPE_NAME is stored next to SOURCE_TYPE_ID, but setting one here does not update the
     * other.
     */
    private String sourceTypeName = "";
    public String getSourceTypeName() {
        return this.sourceTypeName ;
    }
    public void setSourceTypeName(String sourceTypeName) {
        this.sourceTypeName =sourceTypeName;
    }
}
