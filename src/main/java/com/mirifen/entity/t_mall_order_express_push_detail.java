/*
 * Maps one row of t_mall_order_express_push_detail, keyed by the integer ID and holding a PUSH_ID
 * and a CITY_ID, to a serializable bean. It builds SQL text with the same unquoted integer-key
 * templates as the export and push entities. PUSH_ID has the same column name as the key of
 * t_mall_order_express_push, but no join is built here.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_order_express_push_detail implements Serializable {
    public static String allFields = "ID,PUSH_ID,CITY_ID";
    public static String primaryKey = "ID";
    public static String tableName = "t_mall_order_express_push_detail";
    private static String sqlExists = "select 1 from t_mall_order_express_push_detail where ID={0}";
    private static String sql = "select * from t_mall_order_express_push_detail where ID={0}";
    private static String updateSql = "update t_mall_order_express_push_detail set {1} where ID={0}";
    private static String deleteSql = "delete from t_mall_order_express_push_detail where ID={0}";
    private static String instertSql = "insert into t_mall_order_express_push_detail ({0}) values({1});";

    public static String queryByIdentity(Integer ID) {
        return MessageFormat.format(sql, String.valueOf(ID));
    }

    public static String existsByIdentity(Integer ID) {
        return MessageFormat.format(sqlExists, String.valueOf(ID));
    }

    public static String deleteByIdentity(Integer ID) {
        return MessageFormat.format(deleteSql, String.valueOf(ID));
    }

    /**
     * The key fills {0} in the WHERE clause and updateParam fills {1} after SET, unescaped.
     */
    public static String updateByIdentity(Integer ID,String updateParam) {
        return MessageFormat.format(updateSql, String.valueOf(ID),updateParam);
    }

    public static String insertByIdentity(String fileds,String values) {
        return MessageFormat.format(instertSql, fileds,values);
    }

    /**
     * All three properties are Integer with no default, so a new instance holds null in each until
     * a setter runs.
     */
    private Integer id;
    private Integer pushId;
    private Integer cityId;

    public static class fields{
        public static String id = "ID";
        public static String pushId = "PUSH_ID";
        public static String cityId = "CITY_ID";
    }





    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    public Integer getPushId() {
        return this.pushId;
    }

    public void setPushId(Integer pushId) {
        this.pushId = pushId;
    }
    public Integer getCityId() {
        return this.cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

}
