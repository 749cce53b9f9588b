/*
 * Capability-check request bean with no logic. ParamBuilder maps each camel-case property to an
 * underscored form field, for example deliveryServiceCode to delivery_service_code, and adds the
 * inherited appkey, timestamp and version.
 */
package com.mirifen.repertory.preposition.entity;

/**
 * 美团配送：配送能力校验 (order/check) 请求
 */
public class MeituanCheckRequest extends MeituanAbstractRequest {

    private String shopId;
    /**
     * The int and long fields are primitives and are always sent, as 0 when unset, whereas null
     * String and Integer fields are dropped from the form.
     */
    private int deliveryServiceCode;
    private String receiverAddress;
    /**
     * Longitude and latitude are whole Integers here; ParamBuilder sends them as plain digits and
     * omits them when null.
     */
    private Integer receiverLng;
    private Integer receiverLat;
    private int checkType;
    /**
     * Sent as mock_order_time; like the other primitives it is never absent from the form.
     */
    private long mockOrderTime;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public int getDeliveryServiceCode() {
        return deliveryServiceCode;
    }

    public void setDeliveryServiceCode(int deliveryServiceCode) {
        this.deliveryServiceCode = deliveryServiceCode;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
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

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public long getMockOrderTime() {
        return mockOrderTime;
    }

    public void setMockOrderTime(long mockOrderTime) {
        this.mockOrderTime = mockOrderTime;
    }

}
