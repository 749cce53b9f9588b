/*
 * Create-order request bean addressed by shop id, carrying receiver details, expected delivery
 * time, goods value, weight and a goods-detail object. ParamBuilder flattens its getters into
 * underscored form keys, sends the two BigDecimal amounts in plain notation and serialises
 * goodsDetail to a JSON string. Nulls and errmess are left out.
 */
package com.mirifen.repertory.preposition.entity;

import com.mirifen.repertory.preposition.vo.MeituanOpenApiGoods;
import java.math.BigDecimal;

/**
 * 美团配送：订单创建（门店方式）请求；errmess 只在本地记录构造失败原因，不发给美团
 */
public class MeituanCreateOrderByShopRequest extends MeituanAbstractRequest {

    /**
     * Primitive long and int fields are always sent, as 0 if unset; the String, Integer and
     * BigDecimal fields are dropped when null.
     */
    private long deliveryId;
    private String orderId;
    private String shopId;
    private int deliveryServiceCode;
    private String receiverName;
    private String receiverPhone;
    private String receiverAddress;
    private Integer receiverLng;
    private Integer receiverLat;
    private long expectedDeliveryTime;
    /**
     * goodsValue and goodsWeight go out through toPlainString, so their scale is kept: 12.50 is
     * sent as 12.50.
     */
    private BigDecimal goodsValue;
    private BigDecimal goodsWeight;
    /**
     * Not a String, Number, Boolean, BigDecimal or the reason enum, so ParamBuilder writes it with
     * Jackson as one JSON string under goods_detail, omitting null inner fields.
     */
    private MeituanOpenApiGoods goodsDetail;
    /**
     * Kept out of the form because ParamBuilder skips a property named errmess; the getter name
     * must stay in step with that check.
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

    public long getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    public void setExpectedDeliveryTime(long expectedDeliveryTime) {
        this.expectedDeliveryTime = expectedDeliveryTime;
    }

    public BigDecimal getGoodsValue() {
        return goodsValue;
    }

    public void setGoodsValue(BigDecimal goodsValue) {
        this.goodsValue = goodsValue;
    }

    public BigDecimal getGoodsWeight() {
        return goodsWeight;
    }

    public void setGoodsWeight(BigDecimal goodsWeight) {
        this.goodsWeight = goodsWeight;
    }

    public MeituanOpenApiGoods getGoodsDetail() {
        return goodsDetail;
    }

    public void setGoodsDetail(MeituanOpenApiGoods goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    public String getErrmess() {
        return errmess;
    }

    public void setErrmess(String errmess) {
        this.errmess = errmess;
    }

}
