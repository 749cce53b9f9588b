/*
 * Maps one row of t_mall_scrollpic_detail to a serializable bean and builds SQL text for that
 * table. MessageFormat templates keyed on the integer SCROLL_DETAILID produce select, exists,
 * update and delete statements, with the key placed unquoted. The insert and update helpers take
 * caller-built column, value and SET text and insert it unchanged. Integer and Timestamp
 * properties, including beginTime and endTime, start as null, while name, picurl, url and summary
 * start as empty strings.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_scrollpic_detail implements Serializable
{
  /**
   * Thirteen columns, in the same order as the constants in the fields class.
   */
  public static String allFields = "SCROLL_DETAILID,SCROLL_ID,STATUS,SORT,NAME,PICURL,URL,SUMMARY,CREATE_TIME,SCROLL_TYPE,BUILD_PAGE_ID,BEGIN_TIME,END_TIME";
  public static String primaryKey = "SCROLL_DETAILID";
  public static String tableName = "t_mall_scrollpic_detail";

  /**
   * The key is inserted without quotes, so 15 gives SCROLL_DETAILID=15.
   */
  private static String sqlExists = "select 1 from t_mall_scrollpic_detail where SCROLL_DETAILID={0}";
  private static String sql = "select * from t_mall_scrollpic_detail where SCROLL_DETAILID={0}";
  private static String updateSql = "update t_mall_scrollpic_detail set {1} where SCROLL_DETAILID={0}";
  private static String deleteSql = "delete from t_mall_scrollpic_detail where SCROLL_DETAILID={0}";
  private static String instertSql = "insert into t_mall_scrollpic_detail ({0}) values({1});";

  public static String queryByIdentity(Integer SCROLL_DETAILID)
  {
    // Converting to String before formatting keeps MessageFormat from grouping digits: 12345 stays
    // 12345, not 12,345. A null id yields the literal text null in the WHERE clause.
    return MessageFormat.format(sql, new Object[] { String.valueOf(SCROLL_DETAILID) });
  }

  public static String existsByIdentity(Integer SCROLL_DETAILID) {
    return MessageFormat.format(sqlExists, new Object[] { String.valueOf(SCROLL_DETAILID) });
  }

  public static String deleteByIdentity(Integer SCROLL_DETAILID) {
    return MessageFormat.format(deleteSql, new Object[] { String.valueOf(SCROLL_DETAILID) });
  }

  public static String updateByIdentity(Integer SCROLL_DETAILID, String updateParam) {
    // updateParam goes into the SET clause unescaped: updateByIdentity(4, "SORT=2") gives update
    // t_mall_scrollpic_detail set SORT=2 where SCROLL_DETAILID=4.
    return MessageFormat.format(updateSql, new Object[] { String.valueOf(SCROLL_DETAILID), updateParam });
  }

  public static String insertByIdentity(String fileds, String values) {
    // fileds fills the column list and values fills the VALUES list, both verbatim, so string and
    // time values must arrive already quoted.
    return MessageFormat.format(instertSql, new Object[] { fileds, values });
  }

  /**
   * The Integer properties have no default and stay null until set, unlike the String properties
   * below, which start empty.
   */
  private Integer scrollDetailid;
  private Integer scrollId;
  private Integer status;
  private Integer sort;

  public Integer getScrollDetailid() {
    return this.scrollDetailid;
  }

  public void setScrollDetailid(Integer scrollDetailid) {
    this.scrollDetailid = scrollDetailid;
  }

  public Integer getScrollId() {
    return this.scrollId;
  }

  public void setScrollId(Integer scrollId) {
    this.scrollId = scrollId;
  }

  public Integer getStatus() {
    return this.status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public Integer getSort() {
    return this.sort;
  }

  public void setSort(Integer sort) {
    this.sort = sort;
  }

  private String name = "";

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  private String picurl = "";

  public String getPicurl() {
    return this.picurl;
  }

  public void setPicurl(String picurl) {
    this.picurl = picurl;
  }

  private String url = "";

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  private String summary = "";
  /**
   * The four Timestamp properties and the two Integer properties that follow all start as null.
   */
  private Timestamp createTime;
  private Integer scrollType;
  private Integer buildPageId;
  private Timestamp beginTime;
  private Timestamp endTime;

  public String getSummary() {
    return this.summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public Timestamp getCreateTime() {
    return this.createTime;
  }

  public void setCreateTime(Timestamp createTime) {
    this.createTime = createTime;
  }

  public Integer getScrollType() {
    return this.scrollType;
  }

  public void setScrollType(Integer scrollType) {
    this.scrollType = scrollType;
  }

  public Integer getBuildPageId() {
    return this.buildPageId;
  }

  public void setBuildPageId(Integer buildPageId) {
    this.buildPageId = buildPageId;
  }

  public Timestamp getBeginTime() {
    return this.beginTime;
  }

  public void setBeginTime(Timestamp beginTime) {
    this.beginTime = beginTime;
  }

  public Timestamp getEndTime() {
    return this.endTime;
  }

  public void setEndTime(Timestamp endTime) {
    this.endTime = endTime;
  }

  /**
   * Column-name constants keyed by bean property name.
   */
  public static class fields
  {
    public static String scrollDetailid = "SCROLL_DETAILID";
    public static String scrollId = "SCROLL_ID";
    public static String status = "STATUS";
    public static String sort = "SORT";
    public static String name = "NAME";
    public static String picurl = "PICURL";
    public static String url = "URL";
    public static String summary = "SUMMARY";
    public static String createTime = "CREATE_TIME";
    public static String scrollType = "SCROLL_TYPE";
    public static String buildPageId = "BUILD_PAGE_ID";
    public static String beginTime = "BEGIN_TIME";
    public static String endTime = "END_TIME";
  }
}
