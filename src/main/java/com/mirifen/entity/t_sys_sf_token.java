/*
 * Maps one row of the token table to a serializable bean and builds SQL strings keyed by the text
 * TOKEN_ID. Three properties cover the three columns: tokenId and accessToken start empty and
 * expireTime starts null. The static builders fill MessageFormat patterns and return the text
 * without running it.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.MessageFormat;

public class t_sys_sf_token implements Serializable {
    /**
     * allFields: 表所有字段逗号分隔
     */
    public static String allFields="TOKEN_ID,ACCESS_TOKEN,EXPIRE_TIME";
    /**
     * primaryKey:主键
     */
    public static String primaryKey="TOKEN_ID";
    /**
     * tableName:表名
     */
    public static String tableName="t_sys_sf_token";
    /**
     * Doubled quotes print as single quotes, so key t1 gives select 1 from t_sys_sf_token where
     * TOKEN_ID='t1'.
     */
    private static String sqlExists="select 1 from t_sys_sf_token where TOKEN_ID=''{0}''";
    private static String sql="select * from t_sys_sf_token where TOKEN_ID=''{0}''";
    /**
     * The SET clause in {1} goes in unchanged, for example ACCESS_TOKEN='abc',EXPIRE_TIME=100, and
     * the numeric value needs no quotes.
     */
    private static String updateSql="update t_sys_sf_token set {1} where TOKEN_ID=''{0}''";
    private static String deleteSql="delete from t_sys_sf_token where TOKEN_ID=''{0}''";
    private static String instertSql="insert into t_sys_sf_token ({0}) values({1});";
    /**
     * 查询sql
     */
    public static String queryByIdentity(String TOKEN_ID) {
        // A null key becomes the literal text null inside the quotes.
        return MessageFormat.format(sql,String.valueOf(TOKEN_ID));
    }

    /**
     * 用主键查询sql
     */
    public static String existsByIdentity(String TOKEN_ID) {
        return MessageFormat.format(sqlExists, String.valueOf(TOKEN_ID));
    }

    /**
     * 删除记录sql
     */
    public static String deleteByIdentity(String TOKEN_ID) {
        return MessageFormat.format(deleteSql,String.valueOf(TOKEN_ID));
    }
    /**
     * 更新记录sql
     */
    public static String updateByIdentity(String TOKEN_ID,String updateParam) {
        return MessageFormat.format(updateSql,String.valueOf(TOKEN_ID),updateParam);
    }

    /**
     * 插入记录sql
     */
    public static String insertByIdentity(String fileds,String values) {
        return MessageFormat.format(instertSql,fileds,values);
    }

    /*字段定义*/
    /**
     * tokenId
     */
    private  String tokenId="";
    /**
     * 获取tokenId字段
     */
    public String getTokenId() {
        return tokenId;
    }
    
    /**
     * 设置tokenId字段
     */
    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
    /**
    * accessToken
    */
    private  String accessToken="";
    /**
    * 过期时间
    */
    private  BigInteger expireTime;

    /**
     * 获取accessToken字段
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 设置accessToken字段
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    /**
     * 获取过期时间字段
     */
    public BigInteger getExpireTime() {
        // expireTime is a BigInteger with no bound and is null until set; no conversion or range
        // check happens here.
        return expireTime;
    }

    /**
     * 设置过期时间字段
     */
    public void setExpireTime(BigInteger expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * 枚举属性，属性对应表中字段
     */
        public static class fields {
        /**
         * Constant names follow the properties and the values give the columns, in allFields
         * order.
         */
        public static String tokenId = "TOKEN_ID";
        public static String accessToken = "ACCESS_TOKEN";
        public static String expireTime = "EXPIRE_TIME";
    }

}
