/*
 * Represents one row of t_mall_weixin_group_user_ref1 and builds SQL text for it. The static
 * helpers place a numeric REF_ID, or fragments from the caller, into fixed MessageFormat templates
 * and return the statement as a string without running it. The instance fields hold one row's
 * values, and the nested fields class gives each property's column name.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_weixin_group_user_ref1 implements Serializable{
	public static String allFields = "REF_ID,GROUP_ID,OPEN_ID,CREATE_TIME,STATUS";
	public static String primaryKey = "REF_ID";
	public static String tableName = "t_mall_weixin_group_user_ref1";

	/**
	 * REF_ID is placed without quotes, so the id is compared as a number; a null id becomes the
	 * word null in the statement.
	 */
	private static String sqlExists = "select 1 from t_mall_weixin_group_user_ref1 where REF_ID={0}";
	private static String sql = "select * from t_mall_weixin_group_user_ref1 where REF_ID={0}";
	private static String updateSql = "update t_mall_weixin_group_user_ref1 set {1} where REF_ID={0}";
	private static String deleteSql = "delete from t_mall_weixin_group_user_ref1 where REF_ID={0}";
	private static String instertSql = "insert into t_mall_weixin_group_user_ref1 ({0}) values({1});";

	public static String queryByIdentity(Integer REF_ID){
		// The Integer is turned into a String first so MessageFormat applies no locale number
		// format; 12345 stays 12345 and does not become 12,345.
		return MessageFormat.format(sql,String.valueOf(REF_ID));
	}

	public static String existsByIdentity(Integer REF_ID){
		return MessageFormat.format(sqlExists,String.valueOf(REF_ID));
	}

	public static String deleteByIdentity(Integer REF_ID){
		return MessageFormat.format(deleteSql,String.valueOf(REF_ID));
	}

	public static String updateByIdentity(Integer REF_ID,String updateParam){
		// Argument {0} is the id even though it appears last in the template, and updateParam
		// becomes the SET list unchanged, for example STATUS=0.
		return MessageFormat.format(updateSql,String.valueOf(REF_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values){
		// Both arguments are inserted unchanged, so fileds must be a comma-separated column list
		// and values the matching SQL literals; the statement ends with a semicolon.
		return MessageFormat.format(instertSql,fileds,values);
	}
	private Integer refId;
	public Integer getRefId() {
		return refId;
	}

	public void setRefId(Integer refId) {
		this.refId = refId;
	}

	/**
	 * String columns start as empty strings while Integer and Timestamp columns start as null.
	 */
	private String groupId = "";
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	private String openId = "";
	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	private Timestamp createTime;
	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	private Integer status;
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public static class fields{
		public static String refId = "REF_ID";
		public static String groupId = "GROUP_ID";
		public static String openId = "OPEN_ID";
		public static String createTime = "CREATE_TIME";
		public static String status = "STATUS";
	}

}
