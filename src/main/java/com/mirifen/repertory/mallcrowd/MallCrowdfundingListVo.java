/*
 * Holds one crowdfunding event for the home page: its status, the join-record id, the event
 * number, start and end times kept as strings, a remaining-time integer, and the product detail
 * objects shown under it. Every field is a plain value set by callers, and no accessor computes or
 * checks anything. Status, join-record id, begin time, end time and remaining time also appear,
 * with the same names and types, in MallCrowdfundingdetailVo.
 */
package com.mirifen.repertory.mallcrowd;

import java.util.List;

/**
 * 众筹  主页  封装类
 */
public class MallCrowdfundingListVo {
    private int crowdStatus;//众筹状态
    private long crowdJoinCrowdId;//众筹参与表 的 ID
    private String activeNo;//活动主编号
    private String beginTime;//开始时间
    private String endTime;//结束时间
    private int surplusDate;//剩余时间

    /**
     * Null until setProList is called, because no empty list is created by default.
     */
    private List<MallCrowdfundingdetailVo> proList;    //商品集合

    public int getCrowdStatus() {
        return crowdStatus;
    }

    public void setCrowdStatus(int crowdStatus) {
        this.crowdStatus = crowdStatus;
    }

    public long getCrowdJoinCrowdId() {
        return crowdJoinCrowdId;
    }

    public void setCrowdJoinCrowdId(long crowdJoinCrowdId) {
        this.crowdJoinCrowdId = crowdJoinCrowdId;
    }

    public String getActiveNo() {
        return activeNo;
    }

    public void setActiveNo(String activeNo) {
        this.activeNo = activeNo;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getSurplusDate() {
        return surplusDate;
    }

    public void setSurplusDate(int surplusDate) {
        this.surplusDate = surplusDate;
    }

    public List<MallCrowdfundingdetailVo> getProList() {
        return proList;
    }

    public void setProList(List<MallCrowdfundingdetailVo> proList) {
        this.proList = proList;
    }
}
