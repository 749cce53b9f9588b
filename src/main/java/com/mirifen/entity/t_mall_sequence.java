/*
 * Maps one row of t_mall_sequence to a serializable bean and builds SQL text for that table.
 * SEQUENCE_ID is a String key, so the select, exists, update and delete helpers escape it with
 * quoteLiteral and wrap it in single quotes through MessageFormat. The insert and update helpers
 * splice caller-supplied SQL fragments in as given. String properties such as prefix and suffix
 * start empty, while the numeric properties and createTime start as null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_sequence implements Serializable
{
  public static String allFields = "SEQUENCE_ID,SEQUENCE_TYPE,SEQUENCE_FORMAT,SEQUENCE_LENGTH,RANDOM_MIN,RANDOM_MAX,PREFIX,SUFFIX,CURRENT_COUNT,CREATE_TIME";
  public static String primaryKey = "SEQUENCE_ID";
  public static String tableName = "t_mall_sequence";

  /**
   * In the pattern, '' prints a single quote, so key S1 renders as SEQUENCE_ID='S1'.
   */
  private static String sqlExists = "select 1 from t_mall_sequence where SEQUENCE_ID=''{0}''";
  private static String sql = "select * from t_mall_sequence where SEQUENCE_ID=''{0}''";
  private static String updateSql = "update t_mall_sequence set {1} where SEQUENCE_ID=''{0}''";
  private static String deleteSql = "delete from t_mall_sequence where SEQUENCE_ID=''{0}''";
  /**
   * The insert template alone takes no key: {0} is the column list and {1} the values, and the
   * text ends with a semicolon.
   */
  private static String instertSql = "insert into t_mall_sequence ({0}) values({1});";

  /**
   * Backslashes are doubled and single quotes doubled, so a key such as o'k becomes o''k and stays
   * inside one literal: SEQUENCE_ID='o''k'.
   */
  private static String quoteLiteral(String value) {
    return value.replace("\\", "\\\\").replace("'", "''");
  }

  public static String queryByIdentity(String SEQUENCE_ID)
  {
    // A null key reaches quoteLiteral as the text null, giving SEQUENCE_ID='null'.
    return MessageFormat.format(sql, new Object[] { quoteLiteral(String.valueOf(SEQUENCE_ID)) });
  }

  public static String existsByIdentity(String SEQUENCE_ID) {
    return MessageFormat.format(sqlExists, new Object[] { quoteLiteral(String.valueOf(SEQUENCE_ID)) });
  }

  public static String deleteByIdentity(String SEQUENCE_ID) {
    return MessageFormat.format(deleteSql, new Object[] { quoteLiteral(String.valueOf(SEQUENCE_ID)) });
  }

  public static String updateByIdentity(String SEQUENCE_ID, String updateParam) {
    // Only the key is escaped; updateParam is taken as the SET clause verbatim. For example,
    // updateByIdentity("S1", "CURRENT_COUNT=10") gives update t_mall_sequence set CURRENT_COUNT=10
    // where SEQUENCE_ID='S1'.
    return MessageFormat.format(updateSql, new Object[] { quoteLiteral(String.valueOf(SEQUENCE_ID)), updateParam });
  }

  public static String insertByIdentity(String fileds, String values) {
    // No escaping is applied to either argument.
    return MessageFormat.format(instertSql, new Object[] { fileds, values });
  }

  /**
   * sequenceId is the key passed to the helpers above, and it starts as an empty string rather
   * than null.
   */
  private String sequenceId = "";
  private Integer sequenceType;

  public String getSequenceId() {
    return this.sequenceId;
  }

  public void setSequenceId(String sequenceId) {
    this.sequenceId = sequenceId;
  }

  public Integer getSequenceType() {
    return this.sequenceType;
  }

  public void setSequenceType(Integer sequenceType) {
    this.sequenceType = sequenceType;
  }

  private String sequenceFormat = "";
  private Integer sequenceLength;
  private Integer randomMin;
  private Integer randomMax;

  public String getSequenceFormat() {
    return this.sequenceFormat;
  }

  public void setSequenceFormat(String sequenceFormat) {
    this.sequenceFormat = sequenceFormat;
  }

  public Integer getSequenceLength() {
    return this.sequenceLength;
  }

  public void setSequenceLength(Integer sequenceLength) {
    this.sequenceLength = sequenceLength;
  }

  public Integer getRandomMin() {
    return this.randomMin;
  }

  public void setRandomMin(Integer randomMin) {
    this.randomMin = randomMin;
  }

  public Integer getRandomMax() {
    return this.randomMax;
  }

  public void setRandomMax(Integer randomMax) {
    this.randomMax = randomMax;
  }

  private String prefix = "";

  public String getPrefix() {
    return this.prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  private String suffix = "";
  /**
   * currentCount, like every Integer property here, stays null until set.
   */
  private Integer currentCount;
  private Timestamp createTime;

  public String getSuffix() {
    return this.suffix;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }

  public Integer getCurrentCount() {
    return this.currentCount;
  }

  public void setCurrentCount(Integer currentCount) {
    this.currentCount = currentCount;
  }

  public Timestamp getCreateTime() {
    return this.createTime;
  }

  public void setCreateTime(Timestamp createTime) {
    this.createTime = createTime;
  }

  /**
   * Column names for each bean property, listed in allFields order.
   */
  public static class fields
  {
    public static String sequenceId = "SEQUENCE_ID";
    public static String sequenceType = "SEQUENCE_TYPE";
    public static String sequenceFormat = "SEQUENCE_FORMAT";
    public static String sequenceLength = "SEQUENCE_LENGTH";
    public static String randomMin = "RANDOM_MIN";
    public static String randomMax = "RANDOM_MAX";
    public static String prefix = "PREFIX";
    public static String suffix = "SUFFIX";
    public static String currentCount = "CURRENT_COUNT";
    public static String createTime = "CREATE_TIME";
  }
}
