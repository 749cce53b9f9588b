/*
 * Carries one channel order's delivery, consignee, invoice and payment details, plus per-product
 * id lists and RecordCount counters for the parent-order scope and for the scope marked as
 * including child orders. Most values go in through plain setters and out through getters.
 * setConsigneeProvinceName also recomputes the Beijing-delivery flag, so the order in which it and
 * setBeiJingDeliver are called matters. The id lists and counters start as empty instances rather
 * than null, and several strings start as "", so code reading them needs no null check unless a
 * setter stored null. equals and hashCode cover the same 28 fields, while toString prints every
 * field.
 */
package com.mirifen.repertory.channel.entity;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.common.RecordCount;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 渠道订单实体类
 */
public class ChannelOrderNeedEntity {

    /**
     * Takes part in equals and hashCode through Context's own equals and hashCode, and seeds the
     * hashCode accumulator, so two entities with different contexts are unequal even if every
     * order field matches.
     */
    private Context context;

    /**
     * 支付类型
     */
    private Integer payType;

    /**
     * 是否开发票
     */
    private Integer invoiceFlag;

    /**
     * 发票类型
     */
    private Integer invoiceType;


    /**
     * 配送时间
     */
    private String deliverTimes = "";

    /**
     * 父订单号
     */
    private String mainOrderNo = "";

    /**
     * 发票抬头
     */
    private String invoiceTitle = "";

    /**
     * 发票内容
     */
    private String invoiceContent = "";

    /**
     * Starts as "", like deliverTimes, mainOrderNo, invoiceTitle and invoiceContent, so a new
     * entity reports an empty order number, not null, until setOrderNo is called.
     */
    private String orderNo = "";

    /**
     * 配送日期
     */
    private String deliverDate;

    /**
     * 配送要求
     */
    private String deliverRequest;

    /**
     * 收货人姓名
     */
    private String consigneeName;

    /**
     * 收货人手机号
     */
    private String consigneeTel;

    /**
     * 收货地址
     */
    private String consigneeAddr;

    /**
     * 收货人城市
     */
    private String consigneeCityName;

    /**
     * 收货人区域
     */
    private String consigneeAreaName;

    /**
     * 收货省份
     */
    private String consigneeProvinceName;

    /**
     * dcId 配送站/自提点id
     */
    private String dcId;

    /**
     * 订单创建时间
     */
    private String createDate;

    /**
     * 配送经销商name
     */
    private String deliverName;


    /**
     * 是否是北京的配送
     */
    private boolean isBeiJingDeliver = false;


    /**
     * 移除的商品id
     */
    private List<String> removeProductId = new ArrayList<>();

    /**
     * 赠送 -- 含主订单
     */
    private RecordCount<Integer> freeQuantity = new RecordCount<>();

    /**
     * 正常订货 -- 含主订单
     */
    private RecordCount<Integer> buyQuantity = new RecordCount<>();

    /**
     * 售价
     */
    private RecordCount<BigDecimal> unitPrice = new RecordCount<>();

    /**
     * 购买的商品id -- 含主订单
     */
    private List<String> buyProductId = new ArrayList<>();

    /**
     * 赠送 -- 含子订单
     */
    private RecordCount<Integer> freeQuantityAdd = new RecordCount<>();

    /**
     * 正常订货 -- 含子订单
     */
    private RecordCount<Integer> buyQuantityAdd = new RecordCount<>();

    /**
     * 售价
     */
    private RecordCount<BigDecimal> unitPriceAdd = new RecordCount<>();

    /**
     * 购买的商品id -- 含子订单
     */
    private List<String> buyProductIdAdd = new ArrayList<>();


    /**
     * 参与活动的签名
     */
    private String paramsSign;

    /**
     * 父订单 - 区域
     */
    private Long areaId;

    /**
     * 父订单 - deliverId
     */
    private Integer deliverId;

    /**
     * 父订单 - pickDate
     */
    private String pickDate;

    /**
     * 包装
     */
    private Integer packageSize;

    /**
     * Reports the flag last written by either setBeiJingDeliver or setConsigneeProvinceName; if
     * neither was called it stays false.
     */
    public boolean isBeiJingDeliver() {
        return isBeiJingDeliver;
    }

    /**
     * Overrides the derived flag directly; a later setConsigneeProvinceName call recomputes it and
     * discards this value, so this must run after the province is set when the two are meant to
     * disagree.
     */
    public void setBeiJingDeliver(boolean beiJingDeliver) {
        isBeiJingDeliver = beiJingDeliver;
    }

    /**
     * packageSize, areaId, deliverId, pickDate, createDate and deliverName show up in toString but
     * are compared by neither equals nor hashCode.
     */
    public Integer getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(Integer packageSize) {
        this.packageSize = packageSize;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public Integer getDeliverId() {
        return deliverId;
    }

    public void setDeliverId(Integer deliverId) {
        this.deliverId = deliverId;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public void setDeliverName(String deliverName) {
        this.deliverName = deliverName;
    }

    public String getPickDate() {
        return pickDate;
    }

    public void setPickDate(String pickDate) {
        this.pickDate = pickDate;
    }


    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }


    public String getParamsSign() {
        return paramsSign;
    }

    public void setParamsSign(String paramsSign) {
        this.paramsSign = paramsSign;
    }

    /**
     * Returns the stored counter instance itself, not a copy, as do the other RecordCount getters.
     */
    public RecordCount<Integer> getFreeQuantityAdd() {
        return freeQuantityAdd;
    }

    public void setFreeQuantityAdd(RecordCount<Integer> freeQuantityAdd) {
        this.freeQuantityAdd = freeQuantityAdd;
    }

    public RecordCount<Integer> getBuyQuantityAdd() {
        return buyQuantityAdd;
    }

    public void setBuyQuantityAdd(RecordCount<Integer> buyQuantityAdd) {
        this.buyQuantityAdd = buyQuantityAdd;
    }

    public RecordCount<BigDecimal> getUnitPriceAdd() {
        return unitPriceAdd;
    }

    public void setUnitPriceAdd(RecordCount<BigDecimal> unitPriceAdd) {
        this.unitPriceAdd = unitPriceAdd;
    }

    /**
     * Returns the stored list itself, so adding or removing ids through it changes this entity and
     * what equals and hashCode see.
     */
    public List<String> getBuyProductIdAdd() {
        return buyProductIdAdd;
    }

    public void setBuyProductIdAdd(List<String> buyProductIdAdd) {
        this.buyProductIdAdd = buyProductIdAdd;
    }

    public List<String> getRemoveProductId() {
        return removeProductId;
    }

    /**
     * Replaces the list reference; if null is passed, equals then matches this field only against
     * another null and hashCode counts it as 0.
     */
    public void setRemoveProductId(List<String> removeProductId) {
        this.removeProductId = removeProductId;
    }

    public String getDcId() {
        return dcId;
    }

    public void setDcId(String dcId) {
        this.dcId = dcId;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getConsigneeTel() {
        return consigneeTel;
    }

    public void setConsigneeTel(String consigneeTel) {
        this.consigneeTel = consigneeTel;
    }

    public String getConsigneeAddr() {
        return consigneeAddr;
    }

    public void setConsigneeAddr(String consigneeAddr) {
        this.consigneeAddr = consigneeAddr;
    }

    public String getConsigneeCityName() {
        return consigneeCityName;
    }

    public void setConsigneeCityName(String consigneeCityName) {
        this.consigneeCityName = consigneeCityName;
    }

    public String getConsigneeAreaName() {
        return consigneeAreaName;
    }

    public void setConsigneeAreaName(String consigneeAreaName) {
        this.consigneeAreaName = consigneeAreaName;
    }

    public String getConsigneeProvinceName() {
        return consigneeProvinceName;
    }

    /**
     * Derives isBeiJingDeliver from the province before storing it: a name containing 北京, such as
     * 北京市, sets the flag true, while 河北省 or null sets it false.
     */
    public void setConsigneeProvinceName(String consigneeProvinceName) {
        // The null check comes first so contains is never called on null; a null province
        // therefore clears the flag instead of throwing NullPointerException.
        this.isBeiJingDeliver = null != consigneeProvinceName && consigneeProvinceName.contains("北京");
        this.consigneeProvinceName = consigneeProvinceName;
    }

    public String getDeliverRequest() {
        return deliverRequest;
    }

    public void setDeliverRequest(String deliverRequest) {
        this.deliverRequest = deliverRequest;
    }

    public String getDeliverDate() {
        return deliverDate;
    }

    public void setDeliverDate(String deliverDate) {
        this.deliverDate = deliverDate;
    }

    public RecordCount<BigDecimal> getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(RecordCount<BigDecimal> unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * Product ids for the parent-order scope, kept apart from buyProductIdAdd; equals compares the
     * two lists separately, as it does their matching quantity and price counters.
     */
    public List<String> getBuyProductId() {
        return buyProductId;
    }

    public void setBuyProductId(List<String> buyProductId) {
        this.buyProductId = buyProductId;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public Integer getInvoiceFlag() {
        return invoiceFlag;
    }

    public void setInvoiceFlag(Integer invoiceFlag) {
        this.invoiceFlag = invoiceFlag;
    }

    public Integer getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(Integer invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getDeliverTimes() {
        return deliverTimes;
    }

    public void setDeliverTimes(String deliverTimes) {
        this.deliverTimes = deliverTimes;
    }

    public String getMainOrderNo() {
        return mainOrderNo;
    }

    public void setMainOrderNo(String mainOrderNo) {
        this.mainOrderNo = mainOrderNo;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public String getInvoiceContent() {
        return invoiceContent;
    }

    public void setInvoiceContent(String invoiceContent) {
        this.invoiceContent = invoiceContent;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public RecordCount<Integer> getFreeQuantity() {
        return freeQuantity;
    }

    public void setFreeQuantity(RecordCount<Integer> freeQuantity) {
        this.freeQuantity = freeQuantity;
    }

    public RecordCount<Integer> getBuyQuantity() {
        return buyQuantity;
    }

    public void setBuyQuantity(RecordCount<Integer> buyQuantity) {
        this.buyQuantity = buyQuantity;
    }

    /**
     * Compares field by field with a null-safe pattern: two nulls match, a null against a value
     * does not, and otherwise the field's own equals decides. The seven fields left out here are
     * areaId, deliverId, pickDate, packageSize, createDate, deliverName and isBeiJingDeliver, so
     * entities that differ only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        // The same reference skips every field check.
        if (this == o) return true;
        // instanceof also rejects null, and it lets a subclass instance pass this check.
        if (!(o instanceof ChannelOrderNeedEntity)) return false;

        ChannelOrderNeedEntity that = (ChannelOrderNeedEntity) o;

        // Checks run in alphabetical field order and stop at the first mismatch; lists compare
        // element by element in order, so ids [a, b] and [b, a] differ.
        if (buyProductId != null ? !buyProductId.equals(that.buyProductId) : that.buyProductId != null) return false;
        if (buyProductIdAdd != null ? !buyProductIdAdd.equals(that.buyProductIdAdd) : that.buyProductIdAdd != null)
            return false;
        if (buyQuantity != null ? !buyQuantity.equals(that.buyQuantity) : that.buyQuantity != null) return false;
        if (buyQuantityAdd != null ? !buyQuantityAdd.equals(that.buyQuantityAdd) : that.buyQuantityAdd != null)
            return false;
        if (consigneeAddr != null ? !consigneeAddr.equals(that.consigneeAddr) : that.consigneeAddr != null)
            return false;
        if (consigneeAreaName != null ? !consigneeAreaName.equals(that.consigneeAreaName) : that.consigneeAreaName != null)
            return false;
        if (consigneeCityName != null ? !consigneeCityName.equals(that.consigneeCityName) : that.consigneeCityName != null)
            return false;
        if (consigneeName != null ? !consigneeName.equals(that.consigneeName) : that.consigneeName != null)
            return false;
        if (consigneeProvinceName != null ? !consigneeProvinceName.equals(that.consigneeProvinceName) : that.consigneeProvinceName != null)
            return false;
        if (consigneeTel != null ? !consigneeTel.equals(that.consigneeTel) : that.consigneeTel != null) return false;
        // Equality here rests on Context's equals; if Context does not override it, only the very
        // same Context instance matches.
        if (context != null ? !context.equals(that.context) : that.context != null) return false;
        if (dcId != null ? !dcId.equals(that.dcId) : that.dcId != null) return false;
        if (deliverDate != null ? !deliverDate.equals(that.deliverDate) : that.deliverDate != null) return false;
        if (deliverRequest != null ? !deliverRequest.equals(that.deliverRequest) : that.deliverRequest != null)
            return false;
        if (deliverTimes != null ? !deliverTimes.equals(that.deliverTimes) : that.deliverTimes != null) return false;
        if (freeQuantity != null ? !freeQuantity.equals(that.freeQuantity) : that.freeQuantity != null) return false;
        if (freeQuantityAdd != null ? !freeQuantityAdd.equals(that.freeQuantityAdd) : that.freeQuantityAdd != null)
            return false;
        if (invoiceContent != null ? !invoiceContent.equals(that.invoiceContent) : that.invoiceContent != null)
            return false;
        if (invoiceFlag != null ? !invoiceFlag.equals(that.invoiceFlag) : that.invoiceFlag != null) return false;
        if (invoiceTitle != null ? !invoiceTitle.equals(that.invoiceTitle) : that.invoiceTitle != null) return false;
        if (invoiceType != null ? !invoiceType.equals(that.invoiceType) : that.invoiceType != null) return false;
        if (mainOrderNo != null ? !mainOrderNo.equals(that.mainOrderNo) : that.mainOrderNo != null) return false;
        if (orderNo != null ? !orderNo.equals(that.orderNo) : that.orderNo != null) return false;
        if (paramsSign != null ? !paramsSign.equals(that.paramsSign) : that.paramsSign != null) return false;
        if (payType != null ? !payType.equals(that.payType) : that.payType != null) return false;
        if (removeProductId != null ? !removeProductId.equals(that.removeProductId) : that.removeProductId != null)
            return false;
        if (unitPrice != null ? !unitPrice.equals(that.unitPrice) : that.unitPrice != null) return false;
        if (unitPriceAdd != null ? !unitPriceAdd.equals(that.unitPriceAdd) : that.unitPriceAdd != null) return false;

        // Reached only when all 28 compared fields matched.
        return true;
    }

    /**
     * Folds in the same 28 fields that equals compares, so equal entities always get equal hashes;
     * each step is result = 31 * result + fieldHash, with null adding 0.
     */
    @Override
    public int hashCode() {
        // Example: if every field is null except paramsSign, every earlier term stays 0 and the
        // result is exactly paramsSign.hashCode().
        int result = context != null ? context.hashCode() : 0;
        // Multiplying by 31 before each add makes field position matter, so swapping values
        // between two fields usually changes the hash; int overflow just wraps around.
        result = 31 * result + (payType != null ? payType.hashCode() : 0);
        result = 31 * result + (invoiceFlag != null ? invoiceFlag.hashCode() : 0);
        result = 31 * result + (invoiceType != null ? invoiceType.hashCode() : 0);
        result = 31 * result + (deliverTimes != null ? deliverTimes.hashCode() : 0);
        result = 31 * result + (mainOrderNo != null ? mainOrderNo.hashCode() : 0);
        result = 31 * result + (invoiceTitle != null ? invoiceTitle.hashCode() : 0);
        result = 31 * result + (invoiceContent != null ? invoiceContent.hashCode() : 0);
        result = 31 * result + (orderNo != null ? orderNo.hashCode() : 0);
        result = 31 * result + (deliverDate != null ? deliverDate.hashCode() : 0);
        result = 31 * result + (deliverRequest != null ? deliverRequest.hashCode() : 0);
        result = 31 * result + (consigneeName != null ? consigneeName.hashCode() : 0);
        result = 31 * result + (consigneeTel != null ? consigneeTel.hashCode() : 0);
        result = 31 * result + (consigneeAddr != null ? consigneeAddr.hashCode() : 0);
        result = 31 * result + (consigneeCityName != null ? consigneeCityName.hashCode() : 0);
        result = 31 * result + (consigneeAreaName != null ? consigneeAreaName.hashCode() : 0);
        result = 31 * result + (consigneeProvinceName != null ? consigneeProvinceName.hashCode() : 0);
        result = 31 * result + (dcId != null ? dcId.hashCode() : 0);
        result = 31 * result + (removeProductId != null ? removeProductId.hashCode() : 0);
        result = 31 * result + (freeQuantity != null ? freeQuantity.hashCode() : 0);
        result = 31 * result + (buyQuantity != null ? buyQuantity.hashCode() : 0);
        result = 31 * result + (unitPrice != null ? unitPrice.hashCode() : 0);
        result = 31 * result + (buyProductId != null ? buyProductId.hashCode() : 0);
        result = 31 * result + (freeQuantityAdd != null ? freeQuantityAdd.hashCode() : 0);
        result = 31 * result + (buyQuantityAdd != null ? buyQuantityAdd.hashCode() : 0);
        result = 31 * result + (unitPriceAdd != null ? unitPriceAdd.hashCode() : 0);
        result = 31 * result + (buyProductIdAdd != null ? buyProductIdAdd.hashCode() : 0);
        result = 31 * result + (paramsSign != null ? paramsSign.hashCode() : 0);
        return result;
    }

    /**
     * Lists every field, including the seven that equals and hashCode skip, so two equal entities
     * can print differently.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the others printed bare, so a null String
        // shows as 'null' while a null Integer shows as null.
        return "ChannelOrderNeedEntity{" +
                "context=" + context +
                ", areaId=" + areaId +
                ", payType=" + payType +
                ", invoiceFlag=" + invoiceFlag +
                ", invoiceType=" + invoiceType +
                ", packageSize=" + packageSize +
                ", deliverId=" + deliverId +
                ", pickDate='" + pickDate + '\'' +
                ", deliverTimes='" + deliverTimes + '\'' +
                ", mainOrderNo='" + mainOrderNo + '\'' +
                ", invoiceTitle='" + invoiceTitle + '\'' +
                ", invoiceContent='" + invoiceContent + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", deliverDate='" + deliverDate + '\'' +
                ", deliverRequest='" + deliverRequest + '\'' +
                ", consigneeName='" + consigneeName + '\'' +
                ", consigneeTel='" + consigneeTel + '\'' +
                ", consigneeAddr='" + consigneeAddr + '\'' +
                ", consigneeCityName='" + consigneeCityName + '\'' +
                ", consigneeAreaName='" + consigneeAreaName + '\'' +
                ", consigneeProvinceName='" + consigneeProvinceName + '\'' +
                ", dcId='" + dcId + '\'' +
                ", createDate='" + createDate + '\'' +
                ", deliverName='" + deliverName + '\'' +
                ", isBeiJingDeliver=" + isBeiJingDeliver +
                ", removeProductId=" + removeProductId +
                ", freeQuantity=" + freeQuantity +
                ", buyQuantity=" + buyQuantity +
                ", unitPrice=" + unitPrice +
                ", buyProductId=" + buyProductId +
                ", freeQuantityAdd=" + freeQuantityAdd +
                ", buyQuantityAdd=" + buyQuantityAdd +
                ", unitPriceAdd=" + unitPriceAdd +
                ", buyProductIdAdd=" + buyProductIdAdd +
                ", paramsSign='" + paramsSign + '\'' +
                '}';
    }
}
