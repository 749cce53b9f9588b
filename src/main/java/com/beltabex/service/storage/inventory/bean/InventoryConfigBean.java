/*
 * Carries one row of hour settings per kwId as a serializable bean with only a no-argument
 * constructor and plain getters and setters; no value is checked or converted here.
 */
package com.beltabex.service.storage.inventory.bean;

import java.io.Serializable;

/**
 * 库存修改时间配置 (table t_sys_product_inventory_edit_time): the stocktaking hours and order closing hours of a warehouse.
 */
public class InventoryConfigBean implements Serializable {

    private String kwId;
    /**
     * The hour fields are boxed Integers with no range check, so a null or an out-of-range hour
     * passes through unchanged; code that compares them with a clock hour must handle null itself.
     */
    private Integer beginHour;
    private Integer endHour;
    private Integer offlineCloseOrderHour;
    private Integer onlineCloseOrderHour;
    private Integer dispatchCloseHour;
    /**
     * factid is all lower case, unlike the other fields, so its accessors are getFactid and
     * setFactid, and any mapping by property name must use that spelling.
     */
    private String factid;

    public InventoryConfigBean() {
    }

    public String getKwId() {
        return kwId;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
    }

    public Integer getBeginHour() {
        return beginHour;
    }

    public void setBeginHour(Integer beginHour) {
        this.beginHour = beginHour;
    }

    public Integer getEndHour() {
        return endHour;
    }

    public void setEndHour(Integer endHour) {
        this.endHour = endHour;
    }

    public Integer getOfflineCloseOrderHour() {
        return offlineCloseOrderHour;
    }

    public void setOfflineCloseOrderHour(Integer offlineCloseOrderHour) {
        this.offlineCloseOrderHour = offlineCloseOrderHour;
    }

    public Integer getOnlineCloseOrderHour() {
        return onlineCloseOrderHour;
    }

    public void setOnlineCloseOrderHour(Integer onlineCloseOrderHour) {
        this.onlineCloseOrderHour = onlineCloseOrderHour;
    }

    public Integer getDispatchCloseHour() {
        return dispatchCloseHour;
    }

    public void setDispatchCloseHour(Integer dispatchCloseHour) {
        this.dispatchCloseHour = dispatchCloseHour;
    }

    public String getFactid() {
        return factid;
    }

    public void setFactid(String factid) {
        this.factid = factid;
    }
}
