/*
 * Maps one row of t_mall_shoppingcart to a serializable bean and builds SQL text for that table.
 * The static helpers fill MessageFormat templates keyed on the integer SHOPPING_ID, which is
 * placed in the WHERE clause unquoted. The update and insert helpers take column lists, value
 * lists and SET clauses from the caller and splice them in unchanged. Of the bean's seventeen
 * properties, the String ones start as empty strings, and the Integer and Timestamp ones start as
 * null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_shoppingcart implements Serializable
{
  /**
   * Seventeen columns, in the same order as the constants in the fields class.
   */
  public static String allFields = "SHOPPING_ID,CUSTOMER_ID,PROMOTION_ID,CHANNEL_ID,GROUP_TYPE,GROUP_ID,PRODUCT_ID,QUANTITY,CREATE_TIME,UPDATE_TIME,ACTIVE_NO,ACTIVE_NAME,UNIQUE_ID,PLATFORM_GROUP_ID,SALES_TYPE,SALES_ID,CHECKED";
  public static String primaryKey = "SHOPPING_ID";
  public static String tableName = "t_mall_shoppingcart";

  /**
   * No quotes around {0}, so the numeric key is bare: 8 gives SHOPPING_ID=8.
   */
  private static String sqlExists = "select 1 from t_mall_shoppingcart where SHOPPING_ID={0}";
  private static String sql = "select * from t_mall_shoppingcart where SHOPPING_ID={0}";
  private static String updateSql = "update t_mall_shoppingcart set {1} where SHOPPING_ID={0}";
  private static String deleteSql = "delete from t_mall_shoppingcart where SHOPPING_ID={0}";
  private static String instertSql = "insert into t_mall_shoppingcart ({0}) values({1});";

  public static String queryByIdentity(Integer SHOPPING_ID)
  {
    // The id is turned into text before formatting, so MessageFormat cannot group its digits:
    // 23456 stays 23456 instead of 23,456. A null id becomes the word null.
    return MessageFormat.format(sql, new Object[] { String.valueOf(SHOPPING_ID) });
  }

  public static String existsByIdentity(Integer SHOPPING_ID) {
    return MessageFormat.format(sqlExists, new Object[] { String.valueOf(SHOPPING_ID) });
  }

  public static String deleteByIdentity(Integer SHOPPING_ID) {
    // For example, deleteByIdentity(8) yields delete from t_mall_shoppingcart where SHOPPING_ID=8.
    return MessageFormat.format(deleteSql, new Object[] { String.valueOf(SHOPPING_ID) });
  }

  public static String updateByIdentity(Integer SHOPPING_ID, String updateParam) {
    // The key is {0} and updateParam is {1}: updateByIdentity(8, "QUANTITY=3") gives update
    // t_mall_shoppingcart set QUANTITY=3 where SHOPPING_ID=8. Literals in updateParam are not
    // escaped here.
    return MessageFormat.format(updateSql, new Object[] { String.valueOf(SHOPPING_ID), updateParam });
  }

  public static String insertByIdentity(String fileds, String values) {
    // fileds and values are inserted verbatim, and the statement ends with a semicolon.
    return MessageFormat.format(instertSql, new Object[] { fileds, values });
  }

  /**
   * shoppingId is the integer key used by the helpers above, and it is null until set.
   */
  private Integer shoppingId;

  public Integer getShoppingId() {
    return this.shoppingId;
  }

  public void setShoppingId(Integer shoppingId) {
    this.shoppingId = shoppingId;
  }

  private String customerId = "";

  public String getCustomerId() {
    return this.customerId;
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  private String promotionId = "";
  private Integer channelId;
  private Integer groupType;

  public String getPromotionId() {
    return this.promotionId;
  }

  public void setPromotionId(String promotionId) {
    this.promotionId = promotionId;
  }

  public Integer getChannelId() {
    return this.channelId;
  }

  public void setChannelId(Integer channelId) {
    this.channelId = channelId;
  }

  public Integer getGroupType() {
    return this.groupType;
  }

  public void setGroupType(Integer groupType) {
    this.groupType = groupType;
  }

  private String groupId = "";

  public String getGroupId() {
    return this.groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  private String productId = "";
  /**
   * quantity, createTime and updateTime have no defaults and stay null until set.
   */
  private Integer quantity;
  private Timestamp createTime;
  private Timestamp updateTime;

  public String getProductId() {
    return this.productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public Integer getQuantity() {
    return this.quantity;
  }

  public void setQuantity(Integer quantity) {
    this.quantity = quantity;
  }

  public Timestamp getCreateTime() {
    return this.createTime;
  }

  public void setCreateTime(Timestamp createTime) {
    this.createTime = createTime;
  }

  public Timestamp getUpdateTime() {
    return this.updateTime;
  }

  public void setUpdateTime(Timestamp updateTime) {
    this.updateTime = updateTime;
  }

  private String activeNo = "";

  public String getActiveNo() {
    return this.activeNo;
  }

  public void setActiveNo(String activeNo) {
    this.activeNo = activeNo;
  }

  private String activeName = "";

  public String getActiveName() {
    return this.activeName;
  }

  public void setActiveName(String activeName) {
    this.activeName = activeName;
  }

  private String uniqueId = "";
  private Integer platformGroupId;
  private Integer salesType;

  public String getUniqueId() {
    return this.uniqueId;
  }

  public void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }

  public Integer getPlatformGroupId() {
    return this.platformGroupId;
  }

  public void setPlatformGroupId(Integer platformGroupId) {
    this.platformGroupId = platformGroupId;
  }

  public Integer getSalesType() {
    return this.salesType;
  }

  public void setSalesType(Integer salesType) {
    this.salesType = salesType;
  }

  private String salesId = "";

  /**
   * checked is an Integer and starts as null, unlike salesId, which starts as an empty string.
   */
  private Integer checked;

  public String getSalesId() { return this.salesId;
  }

  public void setSalesId(String salesId) {
    this.salesId = salesId;
  }

  public Integer getChecked() {
    return this.checked;
  }

  public void setChecked(Integer checked) {
    this.checked = checked;
  }

  /**
   * Column-name constants, one per bean property, in allFields order.
   */
  public static class fields
  {
    public static String shoppingId = "SHOPPING_ID";
    public static String customerId = "CUSTOMER_ID";
    public static String promotionId = "PROMOTION_ID";
    public static String channelId = "CHANNEL_ID";
    public static String groupType = "GROUP_TYPE";
    public static String groupId = "GROUP_ID";
    public static String productId = "PRODUCT_ID";
    public static String quantity = "QUANTITY";
    public static String createTime = "CREATE_TIME";
    public static String updateTime = "UPDATE_TIME";
    public static String activeNo = "ACTIVE_NO";
    public static String activeName = "ACTIVE_NAME";
    public static String uniqueId = "UNIQUE_ID";
    public static String platformGroupId = "PLATFORM_GROUP_ID";
    public static String salesType = "SALES_TYPE";
    public static String salesId = "SALES_ID";
    public static String checked = "CHECKED";
  }
}
