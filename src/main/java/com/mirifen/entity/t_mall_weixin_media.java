/*
 * Holds one row of t_mall_weixin_media, seventeen columns with titles, links, author, digest,
 * content, display flags and a status. It also builds SQL text that reads, tests, deletes, updates
 * or inserts a row by its numeric ID. The static builders only fill MessageFormat templates and
 * return the text, and a caller runs it. Each property's column name is in the nested fields
 * class, and allFields lists the same columns in order, which suits a select or insert column
 * list.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 微信图文素材
 */
public class t_mall_weixin_media implements Serializable {

	/**
	 * Seventeen columns. id is the numeric key used by every builder below, separate from the text
	 * columns MEDIA_ID and THUMB_MEDIA_ID.
	 */
	public static String allFields = "ID,MEDIA_ID,TITLE,THUMB_MEDIA_ID,SHOW_COVER_PIC,AUTHOR,DIGEST,CONTENT,URL,CONTENT_SOURCE_URL,THIRD_URL,SHOW_TYPE,NAME,TYPE,IMAGE_URL,STATUS,UPDATE_TIME";

	public static String primaryKey = "ID";

	public static String tableName = "t_mall_weixin_media";

	private static String sqlExists = "select 1 from t_mall_weixin_media where ID={0}";
	private static String sql = "select * from t_mall_weixin_media where ID={0}";
	private static String updateSql = "update t_mall_weixin_media set {1} where ID={0}";
	private static String deleteSql = "delete from t_mall_weixin_media where ID={0}";
	private static String instertSql = "insert into t_mall_weixin_media ({0}) values({1});";

	/**
	 * String.valueOf gives plain digits, because MessageFormat would format a bare Integer with
	 * grouping and turn 10000 into 10,000, breaking the where clause.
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
	 * updateParam lands verbatim after set. Write it as assignments with quoted text, e.g.
	 * TITLE='a',STATUS=1.
	 */
	public static String updateByIdentity(Integer ID, String updateParam) {
		return MessageFormat.format(updateSql, String.valueOf(ID), updateParam);
	}

	/**
	 * The insert template ends in a semicolon and copies fileds and values verbatim, so values
	 * must be SQL literals in the same order as fileds.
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

	// 素材ID
	private String mediaId = "";

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	// 标题
	private String title = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// 封面素材ID
	private String thumbMediaId = "";

	/**
	 * A separate text column from mediaId; both start empty.
	 */
	public String getThumbMediaId() {
		return thumbMediaId;
	}

	public void setThumbMediaId(String thumbMediaId) {
		this.thumbMediaId = thumbMediaId;
	}

	// 显示封面
	private Integer showCoverPic;

	/**
	 * Integer flags such as showCoverPic and showType start null, while the text properties start
	 * as empty strings.
	 */
	public Integer getShowCoverPic() {
		return showCoverPic;
	}

	public void setShowCoverPic(Integer showCoverPic) {
		this.showCoverPic = showCoverPic;
	}

	// 作者
	private String author = "";

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	// 摘要
	private String digest = "";

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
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

	// 原文链接
	private String contentSourceUrl = "";

	public String getContentSourceUrl() {
		return contentSourceUrl;
	}

	public void setContentSourceUrl(String contentSourceUrl) {
		this.contentSourceUrl = contentSourceUrl;
	}

	// 第三方链接
	private String thirdUrl = "";

	public String getThirdUrl() {
		return thirdUrl;
	}

	public void setThirdUrl(String thirdUrl) {
		this.thirdUrl = thirdUrl;
	}

	// 显示方式
	private Integer showType;

	public Integer getShowType() {
		return showType;
	}

	public void setShowType(Integer showType) {
		this.showType = showType;
	}

	// 名称
	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// 类型
	private String type = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	// 图片
	private String imageUrl = "";

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	// 状态
	private Integer status;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	// 更新时间
	private java.sql.Timestamp updateTime;

	/**
	 * A java.sql.Timestamp that stays null until set.
	 */
	public java.sql.Timestamp getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(java.sql.Timestamp updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Maps each property to its column so code can name columns through these constants. They
	 * match allFields entry for entry.
	 */
	public static class fields {
		public static String id = "ID";
		public static String mediaId = "MEDIA_ID";
		public static String title = "TITLE";
		public static String thumbMediaId = "THUMB_MEDIA_ID";
		public static String showCoverPic = "SHOW_COVER_PIC";
		public static String author = "AUTHOR";
		public static String digest = "DIGEST";
		public static String content = "CONTENT";
		public static String url = "URL";
		public static String contentSourceUrl = "CONTENT_SOURCE_URL";
		public static String thirdUrl = "THIRD_URL";
		public static String showType = "SHOW_TYPE";
		public static String name = "NAME";
		public static String type = "TYPE";
		public static String imageUrl = "IMAGE_URL";
		public static String status = "STATUS";
		public static String updateTime = "UPDATE_TIME";
	}
}
