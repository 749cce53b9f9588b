/*
 * Create-order request bean addressed by receiver coordinates, holding receiver, timing and weight
 * fields with no logic of its own. ParamBuilder reads its getters and turns camel-case names into
 * underscored form keys such as receiver_detail_address. It drops null values and the errmess
 * property, and SignHelper then signs the resulting map.
 */
package com.mirifen.repertory.preposition.entity;

import java.math.BigDecimal;

/**
 * 美团配送：订单创建（指定坐标）请求；errmess 只在本地记录构造失败原因，不发给美团
 */
public class MeituanCreateOrderByCoordinatesRequest extends MeituanAbstractRequest {

    /**
     * deliveryId, deliveryServiceCode, pickUpType, orderType and expectedDeliveryTime are
     * primitives, so they are always sent and default to 0 when a builder leaves them unset.
     */
    private long deliveryId;
    private String orderId;
    private int deliveryServiceCode;
    /**
     * toUnderline turns this name into pick_up_type, one underscore before each capital letter.
     */
    private int pickUpType;
    private String receiverName;
    private String receiverPhone;
    private String receiverProvince;
    private String receiverCity;
    private String receiverCountry;
    private String receiverDetailAddress;
    /**
     * Boxed coordinates are omitted from the form when null rather than sent as 0.
     */
    private Integer receiverLng;
    private Integer receiverLat;
    private int orderType;
    private long expectedDeliveryTime;
    /**
     * BigDecimal values are sent through toPlainString, so a weight held as 1.5E+1 goes out as 15
     * rather than in exponent form.
     */
    private BigDecimal goodsWeight;
    /**
     * ParamBuilder skips this property by its name errmess, which comes from the getter. Renaming
     * getErrmess would make the text start appearing in the signed form.
     */
    private String errmess;

    public long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getDeliveryServiceCode() {
        return deliveryServiceCode;
    }

    public void setDeliveryServiceCode(int deliveryServiceCode) {
        this.deliveryServiceCode = deliveryServiceCode;
    }

    public int getPickUpType() {
        return pickUpType;
    }

    public void setPickUpType(int pickUpType) {
        this.pickUpType = pickUpType;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverProvince() {
        return receiverProvince;
    }

    public void setReceiverProvince(String receiverProvince) {
        this.receiverProvince = receiverProvince;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public void setReceiverCity(String receiverCity) {
        this.receiverCity = receiverCity;
    }

    public String getReceiverCountry() {
        return receiverCountry;
    }

    public void setReceiverCountry(String receiverCountry) {
        this.receiverCountry = receiverCountry;
    }

    public String getReceiverDetailAddress() {
        return receiverDetailAddress;
    }

    public void setReceiverDetailAddress(String receiverDetailAddress) {
        this.receiverDetailAddress = receiverDetailAddress;
    }

    public Integer getReceiverLng() {
        return receiverLng;
    }

    public void setReceiverLng(Integer receiverLng) {
        this.receiverLng = receiverLng;
    }

    public Integer getReceiverLat() {
        return receiverLat;
    }

    public void setReceiverLat(Integer receiverLat) {
        this.receiverLat = receiverLat;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public long getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    public void setExpectedDeliveryTime(long expectedDeliveryTime) {
        this.expectedDeliveryTime = expectedDeliveryTime;
    }

    public BigDecimal getGoodsWeight() {
        return goodsWeight;
    }

    public void setGoodsWeight(BigDecimal goodsWeight) {
        this.goodsWeight = goodsWeight;
    }

    public String getErrmess() {
        return errmess;
    }

    public void setErrmess(String errmess) {
        this.errmess = errmess;
    }

}
