/*
 * Carries one row of t_mall_customer_vip_rewards_relation, which links a customer to a reward by
 * id. It copies the reward's type and name and adds a received flag and creation and update times.
 * It also emits SQL strings keyed by ID. Each builder formats a MessageFormat template in which
 * only the ID is escaped by quote. Update clauses and insert lists are inserted as the caller
 * writes them.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_customer_vip_rewards_relation implements Serializable {

	/**
	 * This lists the columns in the order of the properties below, which keeps a generated column
	 * list aligned with its values.
	 */
	public static String allFields = "ID,CUSTOMER_ID,REWARD_ID,REWARD_TYPE,REWARD_NAME,HAS_RECEIVED,CREATE_TIME,UPDATE_TIME";
	public static String primaryKey = "ID";
	public static String tableName = "t_mall_customer_vip_rewards_relation";
	
	/**
	 * Each doubled single quote in the template prints as one, so the escaped ID ends up quoted as
	 * ID='...'.
	 */
	private static String sqlExists = "select 1 from t_mall_customer_vip_rewards_relation where ID=''{0}''";
	private static String sql = "select * from t_mall_customer_vip_rewards_relation where ID=''{0}''";
	/**
	 * {1} takes a complete SET clause unchanged. For example, HAS_RECEIVED='1' with ID 9 gives
	 * update ... set HAS_RECEIVED='1' where ID='9'.
	 */
	private static String updateSql = "update t_mall_customer_vip_rewards_relation set {1} where ID=''{0}''";
	private static String deleteSql = "delete from t_mall_customer_vip_rewards_relation where ID=''{0}''";
	private static String instertSql = "insert into t_mall_customer_vip_rewards_relation ({0}) values({1});";
	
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
	 * A null ID becomes the literal text null, not an error. Backslashes and single quotes are
	 * then doubled, so x'y becomes x''y.
	 */
	private static String quote(String value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

    /**
     * The columns go in the first parentheses and the values in the second, both verbatim. The
     * statement ends with a semicolon.
     */
    public static String insertByIdentity(String fileds,String values){
        return MessageFormat.format(instertSql,fileds,values);
    }
	
	private String id = ""; // 兑换关系表主键 

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id=id;
	}

	private String customerId = ""; // 会员ID 

	public String getCustomerId(){
		return customerId;
	}

	public void setCustomerId(String customerId){
		this.customerId=customerId;
	}

	private String rewardId = ""; // 奖励Id 

	public String getRewardId(){
		return rewardId;
	}

	public void setRewardId(String rewardId){
		this.rewardId=rewardId;
	}

	private String rewardType = ""; // 奖励类型 

	public String getRewardType(){
		return rewardType;
	}

	public void setRewardType(String rewardType){
		this.rewardType=rewardType;
	}

	private String rewardName = ""; // 奖励名称 

	public String getRewardName(){
		return rewardName;
	}

	public void setRewardName(String rewardName){
		this.rewardName=rewardName;
	}

	/**
	 * The received flag is kept as a String rather than a boolean and starts empty.
	 */
	private String hasReceived = ""; // 是否领取

	public String getHasReceived(){
		return hasReceived;
	}

	public void setHasReceived(String hasReceived){
		this.hasReceived=hasReceived;
	}

	/**
	 * The two Timestamp properties are null until they are set. Nothing here fills them
	 * automatically.
	 */
	private Timestamp createTime; // 创建时间 

	public Timestamp getCreateTime(){
		return createTime;
	}

	public void setCreateTime(Timestamp createTime){
		this.createTime=createTime;
	}

	private Timestamp updateTime; // 更新时间 

	public Timestamp getUpdateTime(){
		return updateTime;
	}

	public void setUpdateTime(Timestamp updateTime){
		this.updateTime=updateTime;
	}

	/**
	 * Maps property names to column names for composing update and insert text.
	 */
	public static class fields {
		
		public static String id = "ID"; // 兑换关系表主键 
		public static String customerId = "CUSTOMER_ID"; // 会员ID 
		public static String rewardId = "REWARD_ID"; // 奖励Id 
		public static String rewardType = "REWARD_TYPE"; // 奖励类型 
		public static String rewardName = "REWARD_NAME"; // 奖励名称 
		public static String hasReceived = "HAS_RECEIVED"; // 是否领取
		public static String createTime = "CREATE_TIME"; // 创建时间 
		public static String updateTime = "UPDATE_TIME"; // 更新时间 

	}
}
