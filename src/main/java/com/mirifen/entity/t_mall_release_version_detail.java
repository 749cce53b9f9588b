/*
 * Maps one row of t_mall_release_version_detail to a serializable bean and builds SQL text for
 * that table. The static helpers fill MessageFormat templates keyed on VERSION_DETAIL_ID and
 * return the statement as a string; none of the shown code runs it. The key is a String, so every
 * key-based helper passes it through quoteLiteral and places it between single quotes. The bean's
 * String properties start as empty strings, while rate and createTime start as null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_release_version_detail implements Serializable
{
  public static String allFields = "VERSION_DETAIL_ID,VERSION_ID,VERSION,VERSION_DETAIL_NAME,RATE,CREATE_TIME";
  public static String primaryKey = "VERSION_DETAIL_ID";
  public static String tableName = "t_mall_release_version_detail";

  /**
   * In a MessageFormat pattern a doubled single quote prints one quote, so the key ends up quoted:
   * key ab gives VERSION_DETAIL_ID='ab'.
   */
  private static String sqlExists = "select 1 from t_mall_release_version_detail where VERSION_DETAIL_ID=''{0}''";
  private static String sql = "select * from t_mall_release_version_detail where VERSION_DETAIL_ID=''{0}''";
  private static String updateSql = "update t_mall_release_version_detail set {1} where VERSION_DETAIL_ID=''{0}''";
  private static String deleteSql = "delete from t_mall_release_version_detail where VERSION_DETAIL_ID=''{0}''";
  /**
   * The column list and value list are substituted as {0} and {1} unchanged, and the statement
   * keeps its trailing semicolon.
   */
  private static String instertSql = "insert into t_mall_release_version_detail ({0}) values({1});";

  /**
   * Doubles each backslash, then each single quote, so the key stays one literal inside its
   * quotes: a'b becomes a''b, and the query ends VERSION_DETAIL_ID='a''b'.
   */
  private static String quoteLiteral(String value) {
    return value.replace("\\", "\\\\").replace("'", "''");
  }

  public static String queryByIdentity(String VERSION_DETAIL_ID)
  {
    // String.valueOf turns a null key into the text null, which is then quoted as 'null'.
    return MessageFormat.format(sql, new Object[] { quoteLiteral(String.valueOf(VERSION_DETAIL_ID)) });
  }

  public static String existsByIdentity(String VERSION_DETAIL_ID) {
    return MessageFormat.format(sqlExists, new Object[] { quoteLiteral(String.valueOf(VERSION_DETAIL_ID)) });
  }

  public static String deleteByIdentity(String VERSION_DETAIL_ID) {
    return MessageFormat.format(deleteSql, new Object[] { quoteLiteral(String.valueOf(VERSION_DETAIL_ID)) });
  }

  public static String updateByIdentity(String VERSION_DETAIL_ID, String updateParam) {
    // updateParam fills the SET clause verbatim, and any literals inside it are not escaped here:
    // updateByIdentity("7", "RATE=5") gives update t_mall_release_version_detail set RATE=5 where
    // VERSION_DETAIL_ID='7'.
    return MessageFormat.format(updateSql, new Object[] { quoteLiteral(String.valueOf(VERSION_DETAIL_ID)), updateParam });
  }

  /**
   * Neither argument is escaped, so string values in values must already carry their own quotes.
   */
  public static String insertByIdentity(String fileds, String values) {
    return MessageFormat.format(instertSql, new Object[] { fileds, values });
  }

  private String versionDetailId = "";

  public String getVersionDetailId() {
    return this.versionDetailId;
  }

  public void setVersionDetailId(String versionDetailId) {
    this.versionDetailId = versionDetailId;
  }

  private String versionId = "";

  public String getVersionId() {
    return this.versionId;
  }

  public void setVersionId(String versionId) {
    this.versionId = versionId;
  }

  private String version = "";

  public String getVersion() {
    return this.version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  private String versionDetailName = "";
  private Integer rate;
  private Timestamp createTime;

  public String getVersionDetailName() {
    return this.versionDetailName;
  }

  public void setVersionDetailName(String versionDetailName) {
    this.versionDetailName = versionDetailName;
  }

  public Integer getRate() {
    return this.rate;
  }

  public void setRate(Integer rate) {
    this.rate = rate;
  }

  public Timestamp getCreateTime() {
    return this.createTime;
  }

  public void setCreateTime(Timestamp createTime) {
    this.createTime = createTime;
  }

  /**
   * One column-name constant per bean property, listed in the same order as allFields.
   */
  public static class fields
  {
    public static String versionDetailId = "VERSION_DETAIL_ID";
    public static String versionId = "VERSION_ID";
    public static String version = "VERSION";
    public static String versionDetailName = "VERSION_DETAIL_NAME";
    public static String rate = "RATE";
    public static String createTime = "CREATE_TIME";
  }
}
