/*
 * Holds one row of t_mall_weixin_keyword, whose columns hold a keyword, a type, a title, content,
 * two links, a media ID, a status and a group ID. It also builds SQL text that reads, tests,
 * deletes, updates or inserts a row by numeric ID. The static builders fill MessageFormat
 * templates, and the caller runs the text. allFields and the nested fields class name the same
 * eleven columns, with the class mapping each property to its column.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 微信关键字回复
 */
public class t_mall_weixin_keyword implements Serializable {

	public static String allFields = "ID,KEYWORD,TYPE,TITLE,CONTENT,URL,IMAGE_URL,MEDIA_ID,STATUS,PLATFORM_GROUP_ID,CREATE_TIME";

	public static String primaryKey = "ID";

	public static String tableName = "t_mall_weixin_keyword";

	/**
	 * The numeric ID is placed without quotes. The patterns contain no single quotes, which
	 * MessageFormat would treat as quoting.
	 */
	private static String sqlExists = "select 1 from t_mall_weixin_keyword where ID={0}";
	private static String sql = "select * from t_mall_weixin_keyword where ID={0}";
	private static String updateSql = "update t_mall_weixin_keyword set {1} where ID={0}";
	private static String deleteSql = "delete from t_mall_weixin_keyword where ID={0}";
	private static String instertSql = "insert into t_mall_weixin_keyword ({0}) values({1});";

	/**
	 * String.valueOf turns the Integer into plain digits first, so 2048 stays 2048 instead of
	 * becoming 2,048 under MessageFormat's number format.
	 */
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
	 * updateParam is copied as-is after set, so values in it must already be quoted, e.g.
	 * KEYWORD='hi',STATUS=0.
	 */
	public static String updateByIdentity(Integer ID, String updateParam) {
		return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
	}

	/**
	 * fileds and values are copied verbatim into the column list and the value list, and the
	 * resulting statement ends in a semicolon.
	 */
	public static String insertByIdentity(String fileds, String values) {
		return MessageFormat.format(instertSql, fileds, values);
	}

	// ID
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	// 关键字
	private String keyword = "";

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	// 类型
	private String type = "";

	/**
	 * type is text here, so it starts as an empty string rather than null.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	// 标题
	private String title = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// 内容
	private String content = "";

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	// 链接
	private String url = "";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	// 图片
	private String imageUrl = "";

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	// 素材ID
	private String mediaId = "";

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	// 状态
	private Integer status;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	// 公众号组
	private Integer platformGroupId;

	/**
	 * Stays null until set, like status and createTime. Only the String properties start as empty
	 * strings.
	 */
	public Integer getPlatformGroupId() {
		return platformGroupId;
	}

	public void setPlatformGroupId(Integer platformGroupId) {
		this.platformGroupId = platformGroupId;
	}

	// 创建时间
	private java.sql.Timestamp createTime;

	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}

	public static class fields {
		public static String id = "ID";
		public static String keyword = "KEYWORD";
		public static String type = "TYPE";
		public static String title = "TITLE";
		public static String content = "CONTENT";
		public static String url = "URL";
		public static String imageUrl = "IMAGE_URL";
		public static String mediaId = "MEDIA_ID";
		public static String status = "STATUS";
		public static String platformGroupId = "PLATFORM_GROUP_ID";
		public static String createTime = "CREATE_TIME";
	}
}
