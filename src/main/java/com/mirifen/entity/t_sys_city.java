/*
 * Maps a row of t_sys_city to a serializable bean and builds SQL strings to select, check, delete,
 * update and insert by the integer CITY_ID. Ids are inserted unquoted as decimal text. Update and
 * insert content comes from the caller, who can name columns through the fields class. Nothing
 * here touches a database connection.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_city implements Serializable {

    public static String allFields = "CITY_ID,CITY_NAME,PROVINCE_ID,STATUS,AC,FIRST_PINYIN,OPEN_CITY_STATUS,ORDINARY_STATUS";
    public static String primaryKey = "CITY_ID";
    public static String tableName = "t_sys_city";

    /**
     * CITY_ID appears unquoted, so id 310 renders as "select 1 from t_sys_city where CITY_ID=310",
     * and a null id renders as CITY_ID=null.
     */
    private static String sqlExists = "select 1 from t_sys_city where CITY_ID={0}";
    private static String sql = "select * from t_sys_city where CITY_ID={0}";
    private static String updateSql = "update t_sys_city set {1} where CITY_ID={0}";
    private static String deleteSql = "delete from t_sys_city where CITY_ID={0}";
    private static String instertSql = "insert into t_sys_city ({0}) values({1});";

    /**
     * String.valueOf keeps the id as plain digits. Passing the Integer itself would let
     * MessageFormat apply locale number formatting, turning 12345 into "12,345".
     */
    public static String queryByIdentity(Integer CITY_ID) {
        return MessageFormat.format(sql,String.valueOf(CITY_ID));
    }
    public static String existsByIdentity(Integer CITY_ID) {
        return MessageFormat.format(sqlExists,String.valueOf(CITY_ID));
    }
    public static String deleteByIdentity(Integer CITY_ID) {
        return MessageFormat.format(deleteSql,String.valueOf(CITY_ID));
    }
    /**
     * The key fills {0} and the SET clause in updateParam fills {1} unchanged. For example, (5,
     * "STATUS=1") yields "update t_sys_city set STATUS=1 where CITY_ID=5".
     */
    public static String updateByIdentity(Integer CITY_ID, String updateParam) {
        return MessageFormat.format(updateSql,String.valueOf(CITY_ID),updateParam);
    }
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    /**
     * Column-name constants in the same order as allFields, for building the SET list and the
     * insert column list.
     */
    public static class fields{
        public static String cityId = "CITY_ID";
        public static String cityName = "CITY_NAME";
        public static String provinceId = "PROVINCE_ID";
        public static String status = "STATUS";
        public static String ac = "AC";
        public static String firstPinyin = "FIRST_PINYIN";
        public static String openCityStatus = "OPEN_CITY_STATUS";
        public static String ordinaryStatus = "ORDINARY_STATUS";
    }

    private Integer cityId;
    public Integer getCityId() {
        return cityId;
    }
    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    private String cityName  = "";
    public String getCityName() {
        return cityName;
    }
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Integer properties here start as null, while the text properties start as empty strings.
     */
    private Integer provinceId;
    public Integer getProvinceId() {
        return provinceId;
    }
    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    private Integer status;
    public Integer getStatus() {
        return status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }

    private String ac  = "";
    public String getAc() {
        return ac;
    }
    public void setAc(String ac) {
        this.ac = ac;
    }

    private String firstPinyin  = "";
    public String getFirstPinyin() {
        return firstPinyin;
    }
    public void setFirstPinyin(String firstPinyin) {
        this.firstPinyin = firstPinyin;
    }

    private Integer openCityStatus;
    public Integer getOpenCityStatus() {
        return openCityStatus;
    }
    public void setOpenCityStatus(Integer openCityStatus) {
        this.openCityStatus = openCityStatus;
    }

    private Integer ordinaryStatus;
    public Integer getOrdinaryStatus() {
        return ordinaryStatus;
    }
    public void setOrdinaryStatus(Integer ordinaryStatus) {
        this.ordinaryStatus = ordinaryStatus;
    }

}
