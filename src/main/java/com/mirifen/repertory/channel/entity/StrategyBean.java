/*
 * Holds one strategy record as plain serializable fields: status, identifiers, name, remark, the
 * channel it belongs to, and who last updated it and when, with the update time kept as text.
 * Callers fill it through the setters or clone it through the copy constructor, and StrategyBO
 * extends it to carry the strategy's item lines.
 */
package com.mirifen.repertory.channel.entity;

import java.io.Serializable;

public class StrategyBean implements Serializable {
    public StrategyBean() {
    }

    /**
     * Copies all nine fields from o by reference; since each is a String or Integer, the two beans
     * share no mutable state. Passing null throws NullPointerException.
     */
    public StrategyBean(StrategyBean o) {
        this.status = o.status;
        this.strategyId = o.strategyId;
        this.name = o.name;
        this.remark = o.remark;
        this.updateTime = o.updateTime;
        this.channelId = o.channelId;
        this.channelName = o.channelName;
        this.updateUserId = o.updateUserId;
        this.updateUserName = o.updateUserName;
    }

    /**
     * A nullable Integer, so an unset status stays null rather than 0; callers that unbox it must
     * check it first.
     */
    private Integer status;
    private String strategyId;
    private String name;
    private String remark;
    /**
     * Kept as text, so ordering or comparing update times depends on the format the caller writes.
     */
    private String updateTime;
    private Integer channelId;  //渠道ID
    private String channelName; //渠道信息

    private String updateUserId;
    private String updateUserName;

    public void setUpdateUserName(String updateUserName) {
        this.updateUserName = updateUserName;
    }

    public String getUpdateUserName() {
        return updateUserName;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public Integer getChannelId() {
        return channelId;
    }
}
