/*
 * Maps one row of t_mall_scrollpic to a serializable bean and builds SQL text for it from
 * MessageFormat templates keyed on the integer SCROLL_ID. The key-based helpers turn the id into
 * plain text and drop it unquoted into the WHERE clause. The update and insert helpers splice
 * caller-built SQL fragments in unchanged. The four Integer properties and createTime start as
 * null, while scrollName and scrollSummary start empty.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_scrollpic implements Serializable
{
  public static String allFields = "SCROLL_ID,SITE_TYPE,PIC_TYPE,STATUS,SCROLL_NAME,SCROLL_SUMMARY,CREATE_TIME";
  public static String primaryKey = "SCROLL_ID";
  public static String tableName = "t_mall_scrollpic";

  /**
   * Numeric key, so no quotes: 5 renders as SCROLL_ID=5.
   */
  private static String sqlExists = "select 1 from t_mall_scrollpic where SCROLL_ID={0}";
  private static String sql = "select * from t_mall_scrollpic where SCROLL_ID={0}";
  private static String updateSql = "update t_mall_scrollpic set {1} where SCROLL_ID={0}";
  private static String deleteSql = "delete from t_mall_scrollpic where SCROLL_ID={0}";
  private static String instertSql = "insert into t_mall_scrollpic ({0}) values({1});";

  public static String queryByIdentity(Integer SCROLL_ID)
  {
    // String.valueOf avoids MessageFormat's number formatting, which would group digits by locale
    // (1000 would become 1,000). A null id produces the text null.
    return MessageFormat.format(sql, new Object[] { String.valueOf(SCROLL_ID) });
  }

  public static String existsByIdentity(Integer SCROLL_ID) {
    return MessageFormat.format(sqlExists, new Object[] { String.valueOf(SCROLL_ID) });
  }

  public static String deleteByIdentity(Integer SCROLL_ID) {
    // For example, deleteByIdentity(9) returns delete from t_mall_scrollpic where SCROLL_ID=9.
    return MessageFormat.format(deleteSql, new Object[] { String.valueOf(SCROLL_ID) });
  }

  public static String updateByIdentity(Integer SCROLL_ID, String updateParam) {
    // updateParam becomes the whole SET clause as given: updateByIdentity(2, "STATUS=0") gives
    // update t_mall_scrollpic set STATUS=0 where SCROLL_ID=2.
    return MessageFormat.format(updateSql, new Object[] { String.valueOf(SCROLL_ID), updateParam });
  }

  public static String insertByIdentity(String fileds, String values) {
    // Both arguments are used as given, and the caller keeps the column list and value list in
    // matching order.
    return MessageFormat.format(instertSql, new Object[] { fileds, values });
  }

  private Integer scrollId;
  private Integer siteType;
  private Integer picType;
  private Integer status;

  public Integer getScrollId() {
    return this.scrollId;
  }

  public void setScrollId(Integer scrollId) {
    this.scrollId = scrollId;
  }

  public Integer getSiteType() {
    return this.siteType;
  }

  public void setSiteType(Integer siteType) {
    this.siteType = siteType;
  }

  public Integer getPicType() {
    return this.picType;
  }

  public void setPicType(Integer picType) {
    this.picType = picType;
  }

  public Integer getStatus() {
    return this.status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  private String scrollName = "";

  public String getScrollName() {
    return this.scrollName;
  }

  public void setScrollName(String scrollName) {
    this.scrollName = scrollName;
  }

  private String scrollSummary = "";
  private Timestamp createTime;

  public String getScrollSummary() {
    return this.scrollSummary;
  }

  public void setScrollSummary(String scrollSummary) {
    this.scrollSummary = scrollSummary;
  }

  public Timestamp getCreateTime() {
    return this.createTime;
  }

  public void setCreateTime(Timestamp createTime) {
    this.createTime = createTime;
  }

  /**
   * Constants give each column name under its bean property name, in the order of allFields.
   */
  public static class fields
  {
    public static String scrollId = "SCROLL_ID";
    public static String siteType = "SITE_TYPE";
    public static String picType = "PIC_TYPE";
    public static String status = "STATUS";
    public static String scrollName = "SCROLL_NAME";
    public static String scrollSummary = "SCROLL_SUMMARY";
    public static String createTime = "CREATE_TIME";
  }
}
