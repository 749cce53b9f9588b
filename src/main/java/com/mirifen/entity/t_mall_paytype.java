/*
 * Builds SQL text for t_mall_paytype, keyed by an integer PAYTYPE_ID, and holds one row as a bean.
 * Each builder converts the key with String.valueOf and places it unquoted into a fixed
 * MessageFormat template. Rows can point to a parent row through P_PAYTYPE_ID. The nested fields
 * class lists the four columns found in allFields.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_paytype implements Serializable {
    /**
     * Four columns, in the same order as the nested fields class.
     */
    public static String  allFields = "PAYTYPE_ID,PAYTYPE_NAME,P_PAYTYPE_ID,ISLEAF";
    public static String  primaryKey = "PAYTYPE_ID";
    public static String  tableName = "t_mall_paytype";

    /**
     * The key goes in unquoted, for example where PAYTYPE_ID=3.
     */
    private static String sqlExists="select 1 from t_mall_paytype where PAYTYPE_ID={0}";;

    private static String sql="select * from t_mall_paytype where PAYTYPE_ID={0}";;

    private static String updateSql="update t_mall_paytype set {1} where PAYTYPE_ID={0}";;

    private static String deleteSql="delete from t_mall_paytype where PAYTYPE_ID={0}";;

    private static String instertSql="insert into t_mall_paytype ({0}) values({1});";

    public static String queryByIdentity(Integer PAYTYPE_ID) {
        // Converting the Integer to text first keeps MessageFormat from inserting grouping
        // separators, so 1000 stays 1000. A null key becomes the text null.
        return MessageFormat.format(sql, String.valueOf(PAYTYPE_ID));
    }

    public static String existsByIdentity(Integer PAYTYPE_ID){
        return MessageFormat.format(sqlExists, String.valueOf(PAYTYPE_ID));
    }

    public static String deleteByIdentity(Integer PAYTYPE_ID) {
        return MessageFormat.format(deleteSql, String.valueOf(PAYTYPE_ID));
    }

    public static String updateByIdentity(Integer PAYTYPE_ID,String updateParam) {
        // updateParam becomes the SET clause verbatim, for example PAYTYPE_NAME='cash'.
        return MessageFormat.format(updateSql, String.valueOf(PAYTYPE_ID), updateParam);
    }

    public static String insertByIdentity(String fileds, String values){
        // Both lists are inserted unchanged, with values quoted by the caller.
        return MessageFormat.format(instertSql, fileds, values);
    }

    private Integer paytypeId;
    //支付编号
    public Integer getPaytypeId(){
        return paytypeId;
    }

    public void setPaytypeId(Integer paytypeId){
         this.paytypeId = paytypeId;
    }

    private String paytypeName = "";
    //支付名称
    public String getPaytypeName(){
        return paytypeName;
    }

    public void setPaytypeName(String paytypeName){
         this.paytypeName = paytypeName;
    }

    /**
     * Its accessors use a capital P, getPPaytypeId and setPPaytypeId, and it maps to column
     * P_PAYTYPE_ID.
     */
    private Integer pPaytypeId;
    //父ID
    public Integer getPPaytypeId(){
        return pPaytypeId;
    }

    public void setPPaytypeId(Integer pPaytypeId){
         this.pPaytypeId = pPaytypeId;
    }

    /**
     * Held as an Integer flag and null until set.
     */
    private Integer isleaf;
    //是否叶子节点
    public Integer getIsleaf(){
        return isleaf;
    }

    public void setIsleaf(Integer isleaf){
         this.isleaf = isleaf;
    }

    public static class fields{
        public static String paytypeId = "PAYTYPE_ID";
        public static String paytypeName = "PAYTYPE_NAME";
        public static String pPaytypeId = "P_PAYTYPE_ID";
        public static String isleaf = "ISLEAF";

    }
}
