/*
 * Builds SQL text for t_mall_orderdeliver_record, keyed by an integer ORDERDELIVER_RECORD_ID, and
 * holds one row of twenty-two columns as a bean. Each builder converts the key with String.valueOf
 * and places it unquoted into a fixed MessageFormat template. Update and insert fragments from the
 * caller go in unchanged. Integer and Timestamp fields start as null and String fields start
 * empty. The nested fields class maps each property to its column in the same order as allFields.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_orderdeliver_record implements Serializable {
    /**
     * Three literals are joined at compile time. Each of the first two ends with a comma, so the
     * result is one unbroken comma list of 22 columns.
     */
    public static String  allFields = "ORDERDELIVER_RECORD_ID,CREATE_TIME,CREATE_USER_ID,STATUS,CONTENT,ORDER_STATUS,"
    +"FLAG,REMARK,IS_SHOW,ORDER_NO,THIRD_ORDER_ID,PUSH_TIME,ACTION,EMP_NAME,TEL,ACTUAL_RECEIPT,ACTUAL_EXPEND,"
    +"REC_REASON,EXP_REASON,REC_CODE,REASON,ORIGIN_DATA";
    public static String  primaryKey = "ORDERDELIVER_RECORD_ID";
    public static String  tableName = "t_mall_orderdeliver_record";

    /**
     * The key is unquoted, so it must render as digits, for example where
     * ORDERDELIVER_RECORD_ID=42.
     */
    private static String sqlExists="select 1 from t_mall_orderdeliver_record where ORDERDELIVER_RECORD_ID={0}";;

    private static String sql="select * from t_mall_orderdeliver_record where ORDERDELIVER_RECORD_ID={0}";;

    private static String updateSql="update t_mall_orderdeliver_record set {1} where ORDERDELIVER_RECORD_ID={0}";;

    private static String deleteSql="delete from t_mall_orderdeliver_record where ORDERDELIVER_RECORD_ID={0}";;

    private static String instertSql="insert into t_mall_orderdeliver_record ({0}) values({1});";

    public static String queryByIdentity(Integer ORDERDELIVER_RECORD_ID) {
        // String.valueOf avoids the grouping MessageFormat applies to numbers, so 10000 stays
        // 10000 rather than 10,000. A null key becomes the text null.
        return MessageFormat.format(sql, String.valueOf(ORDERDELIVER_RECORD_ID));
    }

    public static String existsByIdentity(Integer ORDERDELIVER_RECORD_ID){
        return MessageFormat.format(sqlExists, String.valueOf(ORDERDELIVER_RECORD_ID));
    }

    public static String deleteByIdentity(Integer ORDERDELIVER_RECORD_ID) {
        return MessageFormat.format(deleteSql, String.valueOf(ORDERDELIVER_RECORD_ID));
    }

    public static String updateByIdentity(Integer ORDERDELIVER_RECORD_ID,String updateParam) {
        // updateParam becomes the SET clause exactly as passed, for example
        // STATUS=1,REMARK='done'.
        return MessageFormat.format(updateSql, String.valueOf(ORDERDELIVER_RECORD_ID), updateParam);
    }

    public static String insertByIdentity(String fileds, String values){
        // Columns and values are spliced in verbatim and must line up one for one. Text values
        // need quoting by the caller.
        return MessageFormat.format(instertSql, fileds, values);
    }

    /**
     * Key property. As an Integer it stays null until set.
     */
    private Integer orderdeliverRecordId;
    //主键
    public Integer getOrderdeliverRecordId(){
        return orderdeliverRecordId;
    }

    public void setOrderdeliverRecordId(Integer orderdeliverRecordId){
         this.orderdeliverRecordId = orderdeliverRecordId;
    }

    /**
     * Timestamp rather than String here, and likewise for pushTime, so both read as null until
     * set.
     */
    private Timestamp createTime;
    //创建时间
    public Timestamp getCreateTime(){
        return createTime;
    }

    public void setCreateTime(Timestamp createTime){
         this.createTime = createTime;
    }

    private String createUserId = "";
    //创建人
    public String getCreateUserId(){
        return createUserId;
    }

    public void setCreateUserId(String createUserId){
         this.createUserId = createUserId;
    }

    /**
     * status, orderStatus, flag and isShow are all Integer fields and start as null.
     */
    private Integer status;
    //状态
    public Integer getStatus(){
        return status;
    }

    public void setStatus(Integer status){
         this.status = status;
    }

    private String content = "";
    //内容
    public String getContent(){
        return content;
    }

    public void setContent(String content){
         this.content = content;
    }

    private Integer orderStatus;
    //订单状态
    public Integer getOrderStatus(){
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus){
         this.orderStatus = orderStatus;
    }

    /**
     * Maps to the FLAG column. No meaning is attached to its values in this class.
     */
    private Integer flag;

    public Integer getFlag(){
        return flag;
    }

    public void setFlag(Integer flag){
         this.flag = flag;
    }

    private String remark = "";
    //备注
    public String getRemark(){
        return remark;
    }

    public void setRemark(String remark){
         this.remark = remark;
    }

    private Integer isShow;

    public Integer getIsShow(){
        return isShow;
    }

    public void setIsShow(Integer isShow){
         this.isShow = isShow;
    }

    private String orderNo = "";
    //订单号
    public String getOrderNo(){
        return orderNo;
    }

    public void setOrderNo(String orderNo){
         this.orderNo = orderNo;
    }

    private String thirdOrderId = "";
    //第三方单号
    public String getThirdOrderId(){
        return thirdOrderId;
    }

    public void setThirdOrderId(String thirdOrderId){
         this.thirdOrderId = thirdOrderId;
    }

    /**
     * Null until set. Any text form comes from whatever code writes the SQL.
     */
    private Timestamp pushTime;
    //推送时间
    public Timestamp getPushTime(){
        return pushTime;
    }

    public void setPushTime(Timestamp pushTime){
         this.pushTime = pushTime;
    }

    private String action = "";
    //操作节点
    public String getAction(){
        return action;
    }

    public void setAction(String action){
         this.action = action;
    }

    private String empName = "";

    public String getEmpName(){
        return empName;
    }

    public void setEmpName(String empName){
         this.empName = empName;
    }

    private String tel = "";

    public String getTel(){
        return tel;
    }

    public void setTel(String tel){
         this.tel = tel;
    }

    /**
     * Amounts here and in actualExpend are stored as strings, not numbers, so any arithmetic needs
     * parsing first.
     */
    private String actualReceipt = "";
    //应收
    public String getActualReceipt(){
        return actualReceipt;
    }

    public void setActualReceipt(String actualReceipt){
         this.actualReceipt = actualReceipt;
    }

    private String actualExpend = "";
    //应退
    public String getActualExpend(){
        return actualExpend;
    }

    public void setActualExpend(String actualExpend){
         this.actualExpend = actualExpend;
    }

    /**
     * recReason, expReason, recCode and reason are all plain strings that start empty.
     */
    private String recReason = "";
    //上历史节点签收原因
    public String getRecReason(){
        return recReason;
    }

    public void setRecReason(String recReason){
         this.recReason = recReason;
    }

    private String expReason = "";

    public String getExpReason(){
        return expReason;
    }

    public void setExpReason(String expReason){
         this.expReason = expReason;
    }

    private String recCode = "";
    //上历史节点签收码
    public String getRecCode(){
        return recCode;
    }

    public void setRecCode(String recCode){
         this.recCode = recCode;
    }

    private String reason = "";
    //上个节点异常原因
    public String getReason(){
        return reason;
    }

    public void setReason(String reason){
         this.reason = reason;
    }

    /**
     * Raw message text kept as a string, defaulting to empty.
     */
    private String originData = "";
    //历史推送节点报文
    public String getOriginData(){
        return originData;
    }

    public void setOriginData(String originData){
         this.originData = originData;
    }

    /**
     * Column-name constants, one per property, listed in the same order as allFields.
     */
    public static class fields{
        public static String orderdeliverRecordId = "ORDERDELIVER_RECORD_ID";
        public static String createTime = "CREATE_TIME";
        public static String createUserId = "CREATE_USER_ID";
        public static String status = "STATUS";
        public static String content = "CONTENT";
        public static String orderStatus = "ORDER_STATUS";
        public static String flag = "FLAG";
        public static String remark = "REMARK";
        public static String isShow = "IS_SHOW";
        public static String orderNo = "ORDER_NO";
        public static String thirdOrderId = "THIRD_ORDER_ID";
        public static String pushTime = "PUSH_TIME";
        public static String action = "ACTION";
        public static String empName = "EMP_NAME";
        public static String tel = "TEL";
        public static String actualReceipt = "ACTUAL_RECEIPT";
        public static String actualExpend = "ACTUAL_EXPEND";
        public static String recReason = "REC_REASON";
        public static String expReason = "EXP_REASON";
        public static String recCode = "REC_CODE";
        public static String reason = "REASON";
        public static String originData = "ORIGIN_DATA";

    }
}
