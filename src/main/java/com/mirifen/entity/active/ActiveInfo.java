/*
 * Serializable holder that gathers fourteen values about one active record so they can move
 * between layers together. It holds string identifiers for bind code, name, city, users, active
 * number, invite and crowd, plus three linked entity objects, an int qrcode id and a BigDecimal
 * total. Each field is reached only through its plain getter and setter, with no checks and no
 * derived values, and toString prints all fourteen in declaration order.
 */
package com.mirifen.entity.active;

import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_sys_city;
import com.mirifen.entity.t_sys_product;

import java.io.Serializable;
import java.math.BigDecimal;

public class ActiveInfo implements Serializable {
    private String bindCode;

    private String name;

    /**
     * Nothing ties cityId and cityName to the city object below; setting one leaves the others
     * unchanged, so callers must keep them consistent.
     */
    private String cityId;

    private String cityName;

    private String userId;

    /**
     * Kept apart from userId; nothing in this class compares the two or copies one into the other.
     */
    private String sourceUserId;

    private String activeNo;

    /**
     * The three entity references are stored as given, so changes made through the caller's
     * reference show up here too. When they are set, Java serialization of this object also walks
     * into them and throws NotSerializableException if one of their classes is not Serializable.
     */
    private t_mall_active active;

    private t_sys_city city;

    private t_sys_product product;

    /**
     * Primitive int, so an id that was never set reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private int activeQrcodeId;

    /**
     * Null until set, unlike activeQrcodeId; toString then prints the text null.
     */
    private BigDecimal totalAmount;

    private String inviteId;

    private String crowdId;

    public int getActiveQrcodeId() {
        return activeQrcodeId;
    }

    public void setActiveQrcodeId(int activeQrcodeId) {
        this.activeQrcodeId = activeQrcodeId;
    }

    public String getActiveNo() {
        return activeNo;
    }

    public void setActiveNo(String activeNo) {
        this.activeNo = activeNo;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public t_sys_product getProduct() {
        return product;
    }

    public void setProduct(t_sys_product product) {
        this.product = product;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public t_sys_city getCity() {
        return city;
    }

    public void setCity(t_sys_city city) {
        this.city = city;
    }

    public t_mall_active getActive() {
        return active;
    }

    public void setActive(t_mall_active active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCrowdId() {
        return crowdId;
    }

    public void setCrowdId(String crowdId) {
        this.crowdId = crowdId;
    }

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    @Override
    public String toString() {
        return "ActiveInfo{" +
                "bindCode='" + bindCode + '\'' +
                ", name='" + name + '\'' +
                ", cityId='" + cityId + '\'' +
                ", cityName='" + cityName + '\'' +
                ", userId='" + userId + '\'' +
                ", sourceUserId='" + sourceUserId + '\'' +
                ", activeNo='" + activeNo + '\'' +
                ", active=" + active +
                ", city=" + city +
                ", product=" + product +
                ", activeQrcodeId=" + activeQrcodeId +
                ", totalAmount=" + totalAmount +
                ", inviteId='" + inviteId + '\'' +
                ", crowdId='" + crowdId + '\'' +
                '}';
    }
}
