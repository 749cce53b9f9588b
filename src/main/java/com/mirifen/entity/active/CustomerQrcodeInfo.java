/*
 * Holder pairing a customer id and bind code with a name, three Integer counts and two Float
 * amounts, each set and read through its own getter and setter; no value is computed or checked
 * here.
 */
package com.mirifen.entity.active;

public class CustomerQrcodeInfo {
    private String customerId;

    private String bindCode;

    private String name;

    /**
     * The counts are boxed Integers that start null, so unboxing one in arithmetic before it is
     * set throws NullPointerException.
     */
    private Integer buyNum;

    private Integer takingNum;

    private Integer takedNum;

    /**
     * Float stores binary approximations, for example 0.1f is held as about 0.100000001, so sums
     * of these amounts can differ slightly from the decimal total.
     */
    private Float unTakeCoupon;

    private Float takedCoupon;

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(Integer buyNum) {
        this.buyNum = buyNum;
    }

    public Integer getTakingNum() {
        return takingNum;
    }

    public void setTakingNum(Integer takingNum) {
        this.takingNum = takingNum;
    }

    public Integer getTakedNum() {
        return takedNum;
    }

    public void setTakedNum(Integer takedNum) {
        this.takedNum = takedNum;
    }

    public Float getUnTakeCoupon() {
        return unTakeCoupon;
    }

    public void setUnTakeCoupon(Float unTakeCoupon) {
        this.unTakeCoupon = unTakeCoupon;
    }

    public Float getTakedCoupon() {
        return takedCoupon;
    }

    public void setTakedCoupon(Float takedCoupon) {
        this.takedCoupon = takedCoupon;
    }

    /**
     * Prints name and the five numbers but leaves out customerId and bindCode, so its output alone
     * does not identify the record.
     */
    @Override
    public String toString() {
        return "CustomerQrcodeInfo{" +
                "name='" + name + '\'' +
                ", buyNum=" + buyNum +
                ", takingNum=" + takingNum +
                ", takedNum=" + takedNum +
                ", unTakeCoupon=" + unTakeCoupon +
                ", takedCoupon=" + takedCoupon +
                '}';
    }
}
