/*
 * Holder of a bind code, three float amounts and two lists of strings, all read and written
 * through plain accessors. toString renders every field and lists the list elements through
 * List.toString.
 */
package com.mirifen.entity.active;

import java.util.List;

public class QrcdoeActiveCoupon {
    private String bindCode;

    /**
     * Primitive floats start at 0.0f, so an amount that was never set reads as zero rather than
     * absent.
     */
    private float amount;

    private float lockAmount;

    private float takedAmount;

    /**
     * Both lists start null, and their setters keep the caller's list object, so later edits to
     * that list through any reference show up here; toString prints null for a list that was never
     * set.
     */
    private List<String> finishedUserUrl;

    private List<String> unfinishedUserUrl;

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getLockAmount() {
        return lockAmount;
    }

    public void setLockAmount(float lockAmount) {
        this.lockAmount = lockAmount;
    }

    public List<String> getFinishedUserUrl() {
        return finishedUserUrl;
    }

    public void setFinishedUserUrl(List<String> finishedUserUrl) {
        this.finishedUserUrl = finishedUserUrl;
    }

    public List<String> getUnfinishedUserUrl() {
        return unfinishedUserUrl;
    }

    public void setUnfinishedUserUrl(List<String> unfinishedUserUrl) {
        this.unfinishedUserUrl = unfinishedUserUrl;
    }

    public float getTakedAmount() {
        return takedAmount;
    }

    public void setTakedAmount(float takedAmount) {
        this.takedAmount = takedAmount;
    }

    @Override
    public String toString() {
        return "QrcdoeActiveCoupon{" +
                "bindCode='" + bindCode + '\'' +
                ", amount=" + amount +
                ", lockAmount=" + lockAmount +
                ", takedAmount=" + takedAmount +
                ", finishedUserUrl=" + finishedUserUrl +
                ", unfinishedUserUrl=" + unfinishedUserUrl +
                '}';
    }
}
