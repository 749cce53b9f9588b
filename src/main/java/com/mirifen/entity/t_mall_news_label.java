/*
 * Holds one row of t_mall_news_label as a serializable bean and builds SQL strings keyed on the
 * integer LABEL_ID. Each id is converted with String.valueOf and placed unquoted, while update and
 * insert text from the caller is inserted unchanged.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * @description 文章标签表
 */
public class t_mall_news_label implements Serializable{

	public static String allFields="LABEL_ID,KEYWORD,STATUS,CREATE_TIME";
	public static String primaryKey="LABEL_ID";
	public static String tableName="t_mall_news_label";

	/**
	 * Placeholder is unquoted because LABEL_ID is numeric.
	 */
	private static String sqlExists="select 1 from t_mall_news_label where LABEL_ID={0}";
	private static String sql="select * from t_mall_news_label where LABEL_ID={0}";
	private static String updateSql="update t_mall_news_label set {1} where LABEL_ID={0}";
	private static String deleteSql="delete from t_mall_news_label where LABEL_ID={0}";
	private static String instertSql="insert into t_mall_news_label ({0}) values({1});";

	/**
	 * Converting first avoids MessageFormat's number grouping, so 1000 renders as 1000, not 1,000;
	 * null renders as null.
	 */
	public static String queryByIdentity(Integer LABEL_ID){
		return MessageFormat.format(sql,String.valueOf(LABEL_ID));
	}

	public static String existsByIdentity(Integer LABEL_ID){
		return MessageFormat.format(sqlExists,String.valueOf(LABEL_ID));
	}

	public static String deleteByIdentity(Integer LABEL_ID){
		return MessageFormat.format(deleteSql,String.valueOf(LABEL_ID));
	}

	/**
	 * updateParam must already be a full set list such as STATUS=0.
	 */
	public static String updateByIdentity(Integer LABEL_ID,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(LABEL_ID),updateParam);
	}

	public static String insertByIdentity(String fileds, String values) { return MessageFormat.format(instertSql,fileds,values); }

	private Integer labelId  ; 
	public Integer getLabelId() { 
		return labelId;
	}
	public void setLabelId(Integer labelId) { 
		this.labelId = labelId;
	}
	private String keyword = ""  ; 
	public String getKeyword() { 
		return keyword;
	}
	public void setKeyword(String keyword) { 
		this.keyword = keyword;
	}
	private Integer status  ; 
	public Integer getStatus() { 
		return status;
	}
	public void setStatus(Integer status) { 
		this.status = status;
	}
	/**
	 * Only keyword defaults to an empty string; status and createTime start null.
	 */
	private Timestamp createTime  ; 
	public Timestamp getCreateTime() { 
		return createTime;
	}
	public void setCreateTime(Timestamp createTime) { 
		this.createTime = createTime;
	}

	/**
	 * Column names for the four properties, in the same order as allFields.
	 */
	public static class fields {
		public static String labelId="LABEL_ID";
		public static String keyword="KEYWORD";
		public static String status="STATUS";
		public static String createTime="CREATE_TIME";

	}
}
