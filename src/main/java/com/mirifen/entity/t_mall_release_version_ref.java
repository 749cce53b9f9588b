/*
 * Maps one row of t_mall_release_version_ref to a serializable bean and builds SQL text for that
 * table. The static helpers fill MessageFormat templates keyed on the integer VERSION_REF_ID and
 * return the statement as a string. Because the key is numeric, it is placed bare in the
 * templates, with no quotes and no escaping. Integer and Timestamp properties start as null, and
 * String properties start empty.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_release_version_ref implements Serializable
{
  public static String allFields = "VERSION_REF_ID,REF_TYPE,REF_VALUE_ID,VERSION_ID,CREATE_TIME";
  public static String primaryKey = "VERSION_REF_ID";
  public static String tableName = "t_mall_release_version_ref";

  /**
   * {0} has no surrounding quotes, so the key appears as a bare number: 42 gives
   * VERSION_REF_ID=42.
   */
  private static String sqlExists = "select 1 from t_mall_release_version_ref where VERSION_REF_ID={0}";
  private static String sql = "select * from t_mall_release_version_ref where VERSION_REF_ID={0}";
  private static String updateSql = "update t_mall_release_version_ref set {1} where VERSION_REF_ID={0}";
  private static String deleteSql = "delete from t_mall_release_version_ref where VERSION_REF_ID={0}";
  private static String instertSql = "insert into t_mall_release_version_ref ({0}) values({1});";

  public static String queryByIdentity(Integer VERSION_REF_ID)
  {
    // The Integer is converted to text first, so MessageFormat does not apply locale digit
    // grouping: 12345 stays 12345 instead of 12,345, which would not read as one number. A null
    // key becomes the word null.
    return MessageFormat.format(sql, new Object[] { String.valueOf(VERSION_REF_ID) });
  }

  public static String existsByIdentity(Integer VERSION_REF_ID) {
    return MessageFormat.format(sqlExists, new Object[] { String.valueOf(VERSION_REF_ID) });
  }

  public static String deleteByIdentity(Integer VERSION_REF_ID) {
    return MessageFormat.format(deleteSql, new Object[] { String.valueOf(VERSION_REF_ID) });
  }

  public static String updateByIdentity(Integer VERSION_REF_ID, String updateParam) {
    // The array order fixes the key as {0} and updateParam as {1}, even though SET comes first in
    // the text: updateByIdentity(3, "REF_TYPE=1") gives update t_mall_release_version_ref set
    // REF_TYPE=1 where VERSION_REF_ID=3.
    return MessageFormat.format(updateSql, new Object[] { String.valueOf(VERSION_REF_ID), updateParam });
  }

  public static String insertByIdentity(String fileds, String values) {
    // fileds and values are inserted verbatim, so string values need their own quotes.
    return MessageFormat.format(instertSql, new Object[] { fileds, values });
  }

  private Integer versionRefId;
  private Integer refType;

  public Integer getVersionRefId() {
    return this.versionRefId;
  }

  public void setVersionRefId(Integer versionRefId) {
    this.versionRefId = versionRefId;
  }

  public Integer getRefType() {
    return this.refType;
  }

  public void setRefType(Integer refType) {
    this.refType = refType;
  }

  private String refValueId = "";

  public String getRefValueId() {
    return this.refValueId;
  }

  public void setRefValueId(String refValueId) {
    this.refValueId = refValueId;
  }

  private String versionId = "";
  private Timestamp createTime;

  public String getVersionId() {
    return this.versionId;
  }

  public void setVersionId(String versionId) {
    this.versionId = versionId;
  }

  public Timestamp getCreateTime() {
    return this.createTime;
  }

  public void setCreateTime(Timestamp createTime) {
    this.createTime = createTime;
  }

  /**
   * Column names matching each bean property, in allFields order.
   */
  public static class fields
  {
    public static String versionRefId = "VERSION_REF_ID";
    public static String refType = "REF_TYPE";
    public static String refValueId = "REF_VALUE_ID";
    public static String versionId = "VERSION_ID";
    public static String createTime = "CREATE_TIME";
  }
}
