/*
 * Describes one product inside a crowdfunding event for the front end. It holds product data (id,
 * name, memo, images, list price), crowdfunding terms (crowd price, target and joined head counts
 * and their ratio), event state and times, a forum count and a RecordSet. All values are plain
 * fields filled by callers, and no getter or setter derives or validates anything. The event
 * number here is named activNo, while the list and forum objects use activeNo, so mapping code has
 * to match the two names by hand.
 */
package com.mirifen.repertory.mallcrowd;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.List;

/**
 * 前台封装类
 */
public class MallCrowdfundingdetailVo {
    private int  crowdId;
    private String activNo;//活动主编号

    private String proId;//crm商品id
    private String proName;//crm商品名称
    private String proMemo;//商品简介
    /**
     * The first image is a framework Record while the detail images are plain strings, so the two
     * are read in different ways.
     */
    private Record proImage;//商品首图
    private List<String> proDetailImages;//商品详情图片
    /**
     * The list price is text while crowdPrice is a double, so comparing the two prices needs a
     * parse first.
     */
    private String proPrice;//商品产品定价
    private double  crowdPrice;//众筹价格
    private  int targerProple;//目标众筹人数
    private  int joinPeople;//已经参与人数

    /**
     * Stored exactly as given. Nothing here computes it from joinPeople and targerProple, so it
     * keeps its last set value when either count changes.
     */
    private  double propleScale;//参数人数 比例
    private  int crowdStatus;//众筹状态
    /**
     * Same name and type as the field in MallCrowdfundingListVo, so a value can be copied across
     * directly.
     */
    private long crowdJoinCrowdId;//众筹参与表 的 ID
    private String beginTime;//开始时间
    private String  endTime;//结束时间
    private int surplusDate;//剩余时间

    /**
     * Explicitly 0, which is also the default for a long field, so an unset count reads as zero.
     */
    private long forum_count=0L;
    /**
     * Null until setCash_list is called, because no empty RecordSet is created.
     */
    private RecordSet cash_list;

    public int getCrowdId() {
        return crowdId;
    }

    public void setCrowdId(int crowdId) {
        this.crowdId = crowdId;
    }

    public String getActivNo() {
        return activNo;
    }

    public void setActivNo(String activNo) {
        this.activNo = activNo;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProMemo() {
        return proMemo;
    }

    public void setProMemo(String proMemo) {
        this.proMemo = proMemo;
    }

    public Record getProImage() {
        return proImage;
    }

    public void setProImage(Record proImage) {
        this.proImage = proImage;
    }

    public List<String> getProDetailImages() {
        return proDetailImages;
    }

    public void setProDetailImages(List<String> proDetailImages) {
        this.proDetailImages = proDetailImages;
    }

    public String getProPrice() {
        return proPrice;
    }

    public void setProPrice(String proPrice) {
        this.proPrice = proPrice;
    }

    public double getCrowdPrice() {
        return crowdPrice;
    }

    public void setCrowdPrice(double crowdPrice) {
        this.crowdPrice = crowdPrice;
    }

    public int getTargerProple() {
        return targerProple;
    }

    public void setTargerProple(int targerProple) {
        this.targerProple = targerProple;
    }

    public int getJoinPeople() {
        return joinPeople;
    }

    public void setJoinPeople(int joinPeople) {
        this.joinPeople = joinPeople;
    }

    public double getPropleScale() {
        return propleScale;
    }

    public void setPropleScale(double propleScale) {
        this.propleScale = propleScale;
    }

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

    public long getForum_count() {
        return forum_count;
    }

    public void setForum_count(long forum_count) {
        this.forum_count = forum_count;
    }

    public RecordSet getCash_list() {
        return cash_list;
    }

    public void setCash_list(RecordSet cash_list) {
        this.cash_list = cash_list;
    }
}
