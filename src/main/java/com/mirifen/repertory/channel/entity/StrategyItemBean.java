/*
 * Holds one item line of a strategy: a product, a storage location as an id and name pair, a
 * pick-date window kept as two strings, a quantity and a separately tracked currently occupied
 * quantity, linked to its parent through strategyId. The copy constructor clones an item, and
 * StrategyBO gathers these items under their strategy.
 */
package com.mirifen.repertory.channel.entity;

import java.io.Serializable;

public class StrategyItemBean implements Serializable {
    public StrategyItemBean() {

    }

    /**
     * Copies nine of the ten fields; currentOccupyQuantity is not carried over, so the copy holds
     * null there until setCurrentOccupyQuantity is called. Passing null throws
     * NullPointerException.
     */
    public StrategyItemBean(StrategyItemBean o) {
        minPickDate=o.minPickDate;
        maxPickDate=o.maxPickDate;
        strategyId = o.strategyId;
        quantity = o.quantity;
        strategyItemId = o.strategyItemId;
        proId = o.proId;
        proName = o.proName;
        kwId = o.kwId;
        kwName = o.kwName;
    }

    private String strategyId;
    private String strategyItemId;
    private String proId;
    private String proName;
    /**
     * Both ends of the pick window are plain strings, so any range check on them is left to the
     * caller and the date format it uses.
     */
    private String minPickDate;
    private String maxPickDate;
    private Integer quantity;
    private Integer currentOccupyQuantity;
    private String kwId;
    private String kwName;

    public String getKwName() {
        return kwName;
    }

    public void setKwName(String kwName) {
        this.kwName = kwName;
    }

    public String getMinPickDate() {
        return minPickDate;
    }

    public void setMinPickDate(String minPickDate) {
        this.minPickDate = minPickDate;
    }

    public String getMaxPickDate() {
        return maxPickDate;
    }

    public void setMaxPickDate(String maxPickDate) {
        this.maxPickDate = maxPickDate;
    }

    public String getKwId() {
        return kwId;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
    }

    public Integer getCurrentOccupyQuantity() {
        return currentOccupyQuantity;
    }

    public void setCurrentOccupyQuantity(Integer currentOccupyQuantity) {
        this.currentOccupyQuantity = currentOccupyQuantity;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setStrategyItemId(String strategyItemId) {
        this.strategyItemId = strategyItemId;
    }

    public String getStrategyItemId() {
        return strategyItemId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getProId() {
        return proId;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProName() {
        return proName;
    }
}
