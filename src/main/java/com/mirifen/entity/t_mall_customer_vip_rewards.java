/*
 * Represents one row of t_mall_customer_vip_rewards, where each reward is tied to a level with a
 * name, type, data, URL template and status, and generates SQL text for it by ID. The statement
 * builders share one pattern: a MessageFormat template where only the ID is escaped, through
 * quote. The SET fragment and the insert lists are placed unchanged.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_customer_vip_rewards implements Serializable {

	/**
	 * These are the table's columns, in the same order as the properties and the nested fields
	 * class.
	 */
	public static String allFields = "ID,LEVEL,REWARD_NAME,REWARD_TYPE,REWARD_DATA,REWARD_DIRECT_URL,STATUS";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_customer_vip_rewards";
	
	/**
	 * The pattern ''{0}'' renders as '{0}', so ID r1 gives select 1 from ... where ID='r1'.
	 */
	private static String sqlExists = "select 1 from t_mall_customer_vip_rewards where ID=''{0}''";
	private static String sql = "select * from t_mall_customer_vip_rewards where ID=''{0}''";
	/**
	 * {0} is the quoted ID and {1} is the raw SET clause. For example, STATUS='1' with ID 5 gives
	 * update ... set STATUS='1' where ID='5'.
	 */
	private static String updateSql = "update t_mall_customer_vip_rewards set {1} where ID=''{0}''";
	private static String deleteSql = "delete from t_mall_customer_vip_rewards where ID=''{0}''";
	private static String instertSql = "insert into t_mall_customer_vip_rewards ({0}) values({1});";
	
	public static String queryByIdentity( String ID){
		return MessageFormat.format(sql,quote(ID));
	}
	
	public static String existsByIdentity(String ID){
		return MessageFormat.format(sqlExists,quote(ID));
	}
	
	public static String deleteByIdentity( String ID){
		return MessageFormat.format(deleteSql,quote(ID));
	}
	
	public static String updateByIdentity( String ID,String updateParam){
		return MessageFormat.format(updateSql,quote(ID),updateParam);
	}

	/**
	 * The ID is made into a SQL literal body. Null becomes null, a backslash becomes two, and a
	 * single quote becomes two, so a'b turns into a''b.
	 */
	private static String quote(String value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

    /**
     * The column list and value list go in unescaped, inside parentheses, with a trailing
     * semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }
	
	private String id = "";

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id=id;
	}

	/**
	 * Level is an Integer that stays null until it is set. The String properties start as empty
	 * strings.
	 */
	private Integer level; // 等级

	public Integer getLevel(){
		return level;
	}

	public void setLevel(Integer level){
		this.level=level;
	}

	private String rewardName = ""; // 奖励名称

	public String getRewardName(){
		return rewardName;
	}

	public void setRewardName(String rewardName){
		this.rewardName=rewardName;
	}

	private String rewardType = ""; // 奖励类型

	public String getRewardType(){
		return rewardType;
	}

	public void setRewardType(String rewardType){
		this.rewardType=rewardType;
	}

	private String rewardData = ""; // 奖励内容

	public String getRewardData(){
		return rewardData;
	}

	public void setRewardData(String rewardData){
		this.rewardData=rewardData;
	}

	private String rewardDirectUrl = ""; // 奖励url模板

	public String getRewardDirectUrl(){
		return rewardDirectUrl;
	}

	public void setRewardDirectUrl(String rewardDirectUrl){
		this.rewardDirectUrl=rewardDirectUrl;
	}

	private String status = ""; // 是否删除

	public String getStatus(){
		return status;
	}

	public void setStatus(String status){
		this.status=status;
	}

	/**
	 * The constant column names let callers build SET and insert text without spelling the names
	 * by hand.
	 */
	public static class fields {
		
		public static String id = "ID";
		public static String level = "LEVEL"; // 等级
		public static String rewardName = "REWARD_NAME"; // 奖励名称
		public static String rewardType = "REWARD_TYPE"; // 奖励类型
		public static String rewardData = "REWARD_DATA"; // 奖励内容
		public static String rewardDirectUrl = "REWARD_DIRECT_URL"; // 奖励url模板
		public static String status = "STATUS"; // 是否删除

	}
}
