/*
 * Maps one row of the t_mall_order table, keyed by the string column ORDER_NO, to a serializable
 * bean, and builds SQL text for that table from MessageFormat templates. Query, exists and delete
 * take only the key. Update also takes a ready-made SET clause, and insert takes column and value
 * lists as given. Each helper returns a string for the caller to run. The key is embedded as a
 * quoted literal after its backslashes and single quotes are doubled. Column names appear both in
 * allFields and as constants in the nested fields class, and each bean property is the camelCase
 * form of its column name.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_order implements Serializable {
    /**
     * Plain comma-separated text in the same order as the constants in fields, so a column added
     * to the table must be added here, in fields and as a property by hand to keep them in step.
     */
    public static String allFields = "ORDER_NO,ORDER_MAIN_NO,CHANNEL_ORDERDEDAIL_NO,CONSIGNEE_NAME,CONSIGNEE_TEL,CONSIGNEE_PHONE,CONSIGNEE_ADDR,CONSIGNEE_HOUSENUM,CONSIGNEE_POSTCODE,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,CONSIGNEE_AREAID,CONSIGNEE_AC,DELIVER_DATE,DELIVER_TIME,DELIVER_REQUEST,DELIVER_ID,DELIVER_NAME,WAYBILL_NO,STATUS,CANCEL_TIME,DELIVING_TIME,DELIVED_TIME,ARRIVED_TIME,COMPLETE_TIME,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT,FREIGHT,CANCEL_REASON,PICK_UP_NO,EXPORT_COUNT,EXPORT_TIME,PICKUP_TIME,PICKUP_COUNT,DELETE_TIME,PS_TIMES,QUANTITY,DC_ID,ADDRESS_TYPE,ICE_BAG,REMARK,SPEC";
    public static String primaryKey = "ORDER_NO";
    public static String tableName = "t_mall_order";
    /**
     * In a MessageFormat pattern a doubled single quote prints one quote, so {0} lands inside
     * quotes: key A1 gives where ORDER_NO='A1'.
     */
    private static String sqlExists = "select 1 from t_mall_order where ORDER_NO=''{0}''";
    private static String sql = "select * from t_mall_order where ORDER_NO=''{0}''";
    private static String updateSql = "update t_mall_order set {1} where ORDER_NO=''{0}''";
    private static String deleteSql = "delete from t_mall_order where ORDER_NO=''{0}''";
    /**
     * Both placeholders take their text verbatim; unlike the other templates this one ends with a
     * semicolon.
     */
    private static String instertSql = "insert into t_mall_order ({0}) values({1});";

    /**
     * String.valueOf turns a null key into the text null, giving ORDER_NO='null'; the result then
     * goes through quoteLiteral before formatting.
     */
    public static String queryByIdentity(String ORDER_NO) {
        return MessageFormat.format(sql, quoteLiteral(String.valueOf(ORDER_NO)));
    }

    /**
     * Same key handling as queryByIdentity, but selects the constant 1, so the caller only learns
     * whether a row matched.
     */
    public static String existsByIdentity(String ORDER_NO) {
        return MessageFormat.format(sqlExists, quoteLiteral(String.valueOf(ORDER_NO)));
    }

    /**
     * The key is escaped the same way, so A'1 becomes where ORDER_NO='A''1'.
     */
    public static String deleteByIdentity(String ORDER_NO) {
        return MessageFormat.format(deleteSql, quoteLiteral(String.valueOf(ORDER_NO)));
    }

    /**
     * The key fills {0} in the WHERE clause and updateParam fills {1} after SET; updateParam gets
     * no quoting, so it must already be valid SQL such as STATUS=2.
     */
    public static String updateByIdentity(String ORDER_NO,String updateParam) {
        return MessageFormat.format(updateSql, quoteLiteral(String.valueOf(ORDER_NO)),updateParam);
    }

    /**
     * Turns each backslash into two and each single quote into two, so a\b'c becomes a\\b''c.
     * MessageFormat copies argument text unchanged, so these doubled quotes reach the SQL as
     * written. The callers above pass String.valueOf results, which are never null.
     */
    private static String quoteLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * fileds fills the column list and values the value list, both unescaped, so string values
     * must already carry their own quotes and both lists must match in count and order.
     */
    public static String insertByIdentity(String fileds,String values) {
        return MessageFormat.format(instertSql, fileds,values);
    }

    /**
     * Like every String property here it starts as the empty string, while the Integer, Timestamp
     * and BigDecimal properties start as null.
     */
    private String orderNo = "";

    /**
     * Maps property name to column name, so fields.payAmount is PAY_AMOUNT; callers can use these
     * instead of string literals.
     */
    public static class fields{
        public static String orderNo = "ORDER_NO";
        public static String orderMainNo = "ORDER_MAIN_NO";
        public static String channelOrderdedailNo = "CHANNEL_ORDERDEDAIL_NO";
        public static String consigneeName = "CONSIGNEE_NAME";
        public static String consigneeTel = "CONSIGNEE_TEL";
        public static String consigneePhone = "CONSIGNEE_PHONE";
        public static String consigneeAddr = "CONSIGNEE_ADDR";
        public static String consigneeHousenum = "CONSIGNEE_HOUSENUM";
        public static String consigneePostcode = "CONSIGNEE_POSTCODE";
        public static String consigneeProvincename = "CONSIGNEE_PROVINCENAME";
        public static String consigneeCityname = "CONSIGNEE_CITYNAME";
        public static String consigneeAreaname = "CONSIGNEE_AREANAME";
        public static String consigneeAreaid = "CONSIGNEE_AREAID";
        public static String consigneeAc = "CONSIGNEE_AC";
        public static String deliverDate = "DELIVER_DATE";
        public static String deliverTime = "DELIVER_TIME";
        public static String deliverRequest = "DELIVER_REQUEST";
        public static String deliverId = "DELIVER_ID";
        public static String deliverName = "DELIVER_NAME";
        public static String waybillNo = "WAYBILL_NO";
        public static String status = "STATUS";
        public static String cancelTime = "CANCEL_TIME";
        public static String delivingTime = "DELIVING_TIME";
        public static String delivedTime = "DELIVED_TIME";
        public static String arrivedTime = "ARRIVED_TIME";
        public static String completeTime = "COMPLETE_TIME";
        public static String totalAmount = "TOTAL_AMOUNT";
        public static String orderAmount = "ORDER_AMOUNT";
        public static String payAmount = "PAY_AMOUNT";
        public static String freight = "FREIGHT";
        public static String cancelReason = "CANCEL_REASON";
        public static String pickUpNo = "PICK_UP_NO";
        public static String exportCount = "EXPORT_COUNT";
        public static String exportTime = "EXPORT_TIME";
        public static String pickupTime = "PICKUP_TIME";
        public static String pickupCount = "PICKUP_COUNT";
        public static String deleteTime = "DELETE_TIME";
        public static String psTimes = "PS_TIMES";
        public static String quantity = "QUANTITY";
        public static String dcId = "DC_ID";
        public static String addressType = "ADDRESS_TYPE";
        public static String iceBag = "ICE_BAG";
        public static String remark = "REMARK";
        public static String spec = "SPEC";
    }





    public String getOrderNo() {
        return this.orderNo;
    }

    /**
     * Setters store what they are given with no checks; passing null replaces the empty-string
     * default.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    private String orderMainNo = "";

    public String getOrderMainNo() {
        return this.orderMainNo;
    }

    public void setOrderMainNo(String orderMainNo) {
        this.orderMainNo = orderMainNo;
    }

    /**
     * Property, column and fields constant all keep the spelling Orderdedail; change all three
     * together or none.
     */
    private String channelOrderdedailNo = "";

    public String getChannelOrderdedailNo() {
        return this.channelOrderdedailNo;
    }

    public void setChannelOrderdedailNo(String channelOrderdedailNo) {
        this.channelOrderdedailNo = channelOrderdedailNo;
    }

    private String consigneeName = "";

    public String getConsigneeName() {
        return this.consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    private String consigneeTel = "";

    public String getConsigneeTel() {
        return this.consigneeTel;
    }

    public void setConsigneeTel(String consigneeTel) {
        this.consigneeTel = consigneeTel;
    }

    private String consigneePhone = "";

    public String getConsigneePhone() {
        return this.consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    private String consigneeAddr = "";

    public String getConsigneeAddr() {
        return this.consigneeAddr;
    }

    public void setConsigneeAddr(String consigneeAddr) {
        this.consigneeAddr = consigneeAddr;
    }

    private String consigneeHousenum = "";

    public String getConsigneeHousenum() {
        return this.consigneeHousenum;
    }

    public void setConsigneeHousenum(String consigneeHousenum) {
        this.consigneeHousenum = consigneeHousenum;
    }

    private String consigneePostcode = "";

    public String getConsigneePostcode() {
        return this.consigneePostcode;
    }

    public void setConsigneePostcode(String consigneePostcode) {
        this.consigneePostcode = consigneePostcode;
    }

    private String consigneeProvincename = "";

    public String getConsigneeProvincename() {
        return this.consigneeProvincename;
    }

    public void setConsigneeProvincename(String consigneeProvincename) {
        this.consigneeProvincename = consigneeProvincename;
    }

    private String consigneeCityname = "";

    public String getConsigneeCityname() {
        return this.consigneeCityname;
    }

    public void setConsigneeCityname(String consigneeCityname) {
        this.consigneeCityname = consigneeCityname;
    }

    private String consigneeAreaname = "";
    public String getConsigneeAreaname() {
        return this.consigneeAreaname;
    }

    public void setConsigneeAreaname(String consigneeAreaname) {
        this.consigneeAreaname = consigneeAreaname;
    }
    /**
     * The only consignee property that is not a String, so an unset area id reads as null rather
     * than as an empty string.
     */
    private Integer consigneeAreaid;
    public Integer getConsigneeAreaid() {
        return this.consigneeAreaid;
    }

    public void setConsigneeAreaid(Integer consigneeAreaid) {
        this.consigneeAreaid = consigneeAreaid;
    }
    private String consigneeAc = "";
    public String getConsigneeAc() {
        return this.consigneeAc;
    }

    public void setConsigneeAc(String consigneeAc) {
        this.consigneeAc = consigneeAc;
    }
    /**
     * The delivery date is a Timestamp while deliverTime below is a String, so the two columns are
     * read and compared differently.
     */
    private Timestamp deliverDate;
    public Timestamp getDeliverDate() {
        return this.deliverDate;
    }

    public void setDeliverDate(Timestamp deliverDate) {
        this.deliverDate = deliverDate;
    }

    private String deliverTime = "";

    public String getDeliverTime() {
        return this.deliverTime;
    }

    public void setDeliverTime(String deliverTime) {
        this.deliverTime = deliverTime;
    }

    private String deliverRequest = "";
    private Integer deliverId;
    public String getDeliverRequest() {
        return this.deliverRequest;
    }

    public void setDeliverRequest(String deliverRequest) {
        this.deliverRequest = deliverRequest;
    }
    public Integer getDeliverId() {
        return this.deliverId;
    }

    public void setDeliverId(Integer deliverId) {
        this.deliverId = deliverId;
    }
    private String deliverName = "";

    public String getDeliverName() {
        return this.deliverName;
    }

    public void setDeliverName(String deliverName) {
        this.deliverName = deliverName;
    }

    /**
     * The Timestamp properties declared here start as null, so a null check tells an unset time
     * from a set one.
     */
    private String waybillNo = "";
    private Integer status;
    private Timestamp cancelTime;
    private Timestamp delivingTime;
    private Timestamp delivedTime;
    private Timestamp arrivedTime;
    private Timestamp completeTime;
    /**
     * BigDecimal keeps exact decimal digits; compare amounts with compareTo, since equals treats
     * 1.0 and 1.00 as different.
     */
    private BigDecimal totalAmount;
    private BigDecimal orderAmount;
    private BigDecimal payAmount;
    private BigDecimal freight;
    public String getWaybillNo() {
        return this.waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }
    /**
     * Integer rather than int, so an unset status is null, and unboxing it into an int throws
     * NullPointerException.
     */
    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
    public Timestamp getCancelTime() {
        return this.cancelTime;
    }

    public void setCancelTime(Timestamp cancelTime) {
        this.cancelTime = cancelTime;
    }
    public Timestamp getDelivingTime() {
        return this.delivingTime;
    }

    public void setDelivingTime(Timestamp delivingTime) {
        this.delivingTime = delivingTime;
    }
    public Timestamp getDelivedTime() {
        return this.delivedTime;
    }

    public void setDelivedTime(Timestamp delivedTime) {
        this.delivedTime = delivedTime;
    }
    public Timestamp getArrivedTime() {
        return this.arrivedTime;
    }

    public void setArrivedTime(Timestamp arrivedTime) {
        this.arrivedTime = arrivedTime;
    }
    public Timestamp getCompleteTime() {
        return this.completeTime;
    }

    public void setCompleteTime(Timestamp completeTime) {
        this.completeTime = completeTime;
    }
    public BigDecimal getTotalAmount() {
        return this.totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }
    public BigDecimal getOrderAmount() {
        return this.orderAmount;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }
    public BigDecimal getPayAmount() {
        return this.payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }
    public BigDecimal getFreight() {
        return this.freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    private String cancelReason = "";

    public String getCancelReason() {
        return this.cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    /**
     * pickUpNo maps to PICK_UP_NO, while pickupTime and pickupCount map to PICKUP_TIME and
     * PICKUP_COUNT, so their camelCase spellings differ.
     */
    private String pickUpNo = "";
    private Integer exportCount;
    private Timestamp exportTime;
    private Timestamp pickupTime;
    private Integer pickupCount;
    private Timestamp deleteTime;
    /**
     * psTimes and quantity are Integer and may be null, so arithmetic on them must check for null
     * before unboxing.
     */
    private Integer psTimes;
    private Integer quantity;
    public String getPickUpNo() {
        return this.pickUpNo;
    }

    public void setPickUpNo(String pickUpNo) {
        this.pickUpNo = pickUpNo;
    }
    public Integer getExportCount() {
        return this.exportCount;
    }

    public void setExportCount(Integer exportCount) {
        this.exportCount = exportCount;
    }
    public Timestamp getExportTime() {
        return this.exportTime;
    }

    public void setExportTime(Timestamp exportTime) {
        this.exportTime = exportTime;
    }
    public Timestamp getPickupTime() {
        return this.pickupTime;
    }

    public void setPickupTime(Timestamp pickupTime) {
        this.pickupTime = pickupTime;
    }
    public Integer getPickupCount() {
        return this.pickupCount;
    }

    public void setPickupCount(Integer pickupCount) {
        this.pickupCount = pickupCount;
    }
    public Timestamp getDeleteTime() {
        return this.deleteTime;
    }

    public void setDeleteTime(Timestamp deleteTime) {
        this.deleteTime = deleteTime;
    }
    public Integer getPsTimes() {
        return this.psTimes;
    }

    public void setPsTimes(Integer psTimes) {
        this.psTimes = psTimes;
    }
    public Integer getQuantity() {
        return this.quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * dcId is a String, unlike its Integer neighbours addressType and iceBag, so it starts empty
     * and compares as text.
     */
    private String dcId = "";
    private Integer addressType;
    private Integer iceBag;
    public String getDcId() {
        return this.dcId;
    }

    public void setDcId(String dcId) {
        this.dcId = dcId;
    }
    public Integer getAddressType() {
        return this.addressType;
    }

    public void setAddressType(Integer addressType) {
        this.addressType = addressType;
    }
    public Integer getIceBag() {
        return this.iceBag;
    }

    public void setIceBag(Integer iceBag) {
        this.iceBag = iceBag;
    }
    private String remark = "";
    /**
     * SPEC is last in both allFields and fields, so a new column goes after it in both to keep
     * their order matching.
     */
    private Integer spec;
    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    public Integer getSpec() {
        return this.spec;
    }

    public void setSpec(Integer spec) {
        this.spec = spec;
    }

}
