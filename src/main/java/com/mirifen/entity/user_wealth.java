/*
 * Maps rows of the user_wealth table, keyed by a string userId, to a bean and builds SQL text for
 * it. Unlike the integer-keyed tables, each of the four key-based builders wraps the id in single
 * quotes and passes it through quoteLiteral first. Update clauses and insert lists still go in
 * unchanged, and the SQL is only returned as a string.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class user_wealth implements Serializable {
    
    public static String allFields = "userId,wealth,free_wealth,total_wealth,freeze_wealth,state";
    
    public static String primaryKey = "userId";
    
    public static String tableName = "user_wealth";
    
    public static class fields{
        /**
         * The property is userid but the column is userId, which is also how allFields and
         * primaryKey spell it.
         */
        public static String userid="userId";
        public static String wealth="wealth";
        public static String freeWealth="free_wealth";
        public static String totalWealth="total_wealth";
        public static String freezeWealth="freeze_wealth";
        public static String state="state";
    }
    
    /**
     * In a MessageFormat pattern a doubled single quote prints one quote, so ''{0}'' yields
     * userId='abc' for the id abc.
     */
    private static String sqlExists="select 1 from user_wealth where userId=''{0}''";public static String queryByIdentity(String userId){
        return MessageFormat.format(sql,quoteLiteral(String.valueOf(userId)));
    }
    private static String sql="select * from user_wealth where userId=''{0}''";
        /**
         * A null userId becomes the text null, so the query looks for the id 'null' rather than
         * failing.
         */
        public static String existsByIdentity(String userId){
        return MessageFormat.format(sqlExists,quoteLiteral(String.valueOf(userId)));
    }

    
    private static String updateSql="update user_wealth set {1} where userId=''{0}''";public static String deleteByIdentity(String userId){
        return MessageFormat.format(deleteSql,quoteLiteral(String.valueOf(userId)));
    }
    private static String deleteSql="delete from user_wealth where userId=''{0}''";
        /**
         * Only the id is escaped; updateParam, such as wealth=10,state=1, is pasted in unchanged.
         */
        public static String updateByIdentity(String userId,String updateParam){
        return MessageFormat.format(updateSql,quoteLiteral(String.valueOf(userId)),updateParam);
    }

    
    private static String instertSql="insert into user_wealth ({0}) values({1});";public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }

    /**
     * Doubles each backslash and each single quote, so O'Brien becomes O''Brien and a\b becomes
     * a\\b before it is placed between the quotes.
     */
    private static String quoteLiteral(String value){
        return value.replace("\\","\\\\").replace("'","''");
    }
    
    /**
     * String columns start as empty strings and numeric ones as null, so a new bean reports an
     * empty userid but a null wealth.
     */
    private String userid="";
    private Integer wealth;
    private Integer freeWealth;
    private Integer totalWealth;
    private Integer freezeWealth;
    private Integer state;
    
    public String getUserid(){
        return this.userid;
    }
    public void setUserid(String userid){
        this.userid=userid;
    }
    public Integer getWealth(){
        return this.wealth;
    }
    public void setWealth(Integer wealth){
        this.wealth=wealth;
    }
    public Integer getFreeWealth(){
        return this.freeWealth;
    }
    public void setFreeWealth(Integer freeWealth){
        this.freeWealth=freeWealth;
    }
    public Integer getTotalWealth(){
        return this.totalWealth;
    }
    public void setTotalWealth(Integer totalWealth){
        this.totalWealth=totalWealth;
    }
    public Integer getFreezeWealth(){
        return this.freezeWealth;
    }
    public void setFreezeWealth(Integer freezeWealth){
        this.freezeWealth=freezeWealth;
    }
    public Integer getState(){
        return this.state;
    }
    public void setState(Integer state){
        this.state=state;
    }
}
