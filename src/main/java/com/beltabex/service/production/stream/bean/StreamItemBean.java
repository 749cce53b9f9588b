/*
 * Holds one line of a stock movement: warehouse id, item id, batch production date, pickup time,
 * quantity and direction. streamCode ties the line to its StreamBean header.
 * StreamDao.createStreamItem stores it in erp_stream_item, and StreamDao.getStreamReport sums
 * these rows into per-batch stock.
 */
package com.beltabex.service.production.stream.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 出入库流水明细
 */
public class StreamItemBean implements Serializable {

    /**
     * The report treats 1 as stock in and 2 as stock out; any other value counts as 0. For
     * example, lines of 10 with type 1 and 3 with type 2 net to 7.
     */
    private Integer sumType;
    private String streamItemCode;
    private String kwId;
    /**
     * Part of the report's grouping key with itemId and kwId, so each production date yields its
     * own row, and rows are sorted by it.
     */
    private String productionDate;
    private String itemId;
    /**
     * The report counts only lines whose PICKUP_TIME is at or before the requested date.
     */
    private String pickupTime;
    /**
     * The report skips rows with QUANTITY zero or below, so a negative quantity is ignored rather
     * than reducing stock; direction comes from sumType.
     */
    private BigDecimal quantity;
    private String streamCode;

    public StreamItemBean() {
    }

    /**
     * The quantity reference is shared, which is harmless because BigDecimal is immutable.
     */
    public StreamItemBean(StreamItemBean streamItemBean) {
        this.sumType = streamItemBean.sumType;
        this.streamItemCode = streamItemBean.streamItemCode;
        this.kwId = streamItemBean.kwId;
        this.productionDate = streamItemBean.productionDate;
        this.itemId = streamItemBean.itemId;
        this.pickupTime = streamItemBean.pickupTime;
        this.quantity = streamItemBean.quantity;
        this.streamCode = streamItemBean.streamCode;
    }

    public void setStreamCode(String streamCode) {
        this.streamCode = streamCode;
    }

    public String getStreamCode() {
        return this.streamCode;
    }

    public void setSumType(Integer sumType) {
        this.sumType = sumType;
    }

    public Integer getSumType() {
        return this.sumType;
    }

    public void setStreamItemCode(String streamItemCode) {
        this.streamItemCode = streamItemCode;
    }

    public String getStreamItemCode() {
        return this.streamItemCode;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
    }

    public String getKwId() {
        return this.kwId;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getProductionDate() {
        return this.productionDate;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return this.itemId;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupTime() {
        return this.pickupTime;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getQuantity() {
        return this.quantity;
    }

}
