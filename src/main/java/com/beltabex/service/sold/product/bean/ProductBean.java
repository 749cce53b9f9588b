/*
 * Holds one product's data as plain mutable properties, with a copy constructor for duplicating a
 * product. Numeric attributes such as state, sort order and purchase limits are boxed Integers, so
 * null can mean unset. Prices, times and codes are all kept as Strings and are neither parsed nor
 * checked. No setter validates or derives anything, so every rule on these values lives in the
 * code that fills and reads the bean.
 */
package com.beltabex.service.sold.product.bean;

import java.io.Serializable;

public class ProductBean implements Serializable {

    /**
     * The Integer fields start as null and stay null until set, so unboxing an unset value into an
     * int throws NullPointerException.
     */
    private Integer proTypeId;
    private Integer proState;
    private Integer period;
    private Integer sort;
    private Integer limitBuyCount;
    private Integer limitBuyCountDaily;
    private Integer showState;
    private Integer proSize;
    private Integer transportType;
    /**
     * The String fields likewise start as null, not as empty text.
     */
    private String proId;
    private String proCode;
    private String proType;
    private String soldType;
    private String proSpec;
    private String proDw;
    /**
     * Three prices sit side by side as text, so arithmetic on them needs parsing first, unlike
     * ProductGroupBean, which uses BigDecimal.
     */
    private String proPrice;
    private String proPrice1;
    private String proPrice2;
    private String proName;
    private String proNameSx;
    private String proOtherName;
    /**
     * Times and dates are held as text in whatever format the caller supplies; nothing here parses
     * or compares them.
     */
    private String createTime;
    private String deleteTime;
    private String memo;
    private String memoDetail;
    private String barCode;
    private String lastUpdateTime;
    private String memoPeiliao;
    /**
     * The template fields hold only a file name as text; no file is read or checked.
     */
    private String detailTemplateFile;
    private String listTemplateFile;
    private String memoChucang;
    private String downDate;
    /**
     * itemId, proTitle and proSummary have plain accessors without doc comments, but the copy
     * constructor copies them like every other field.
     */
    private String itemId;
    private String proTitle;
    private String proSummary;

    /**
     * Leaves every field null.
     */
    public ProductBean() {}

    /**
     * Copies all fields of bean one by one. Every field is an Integer or a String, both immutable,
     * so the copy and the source can be changed independently afterwards. Passing null throws
     * NullPointerException at the first field read.
     */
    public ProductBean(ProductBean bean) {

        // The order of these assignments has no effect, since each one is independent of the
        // others.
        this.itemId = bean.itemId;
        this.proTypeId = bean.proTypeId;
        this.proState = bean.proState;
        this.period = bean.period;
        this.sort = bean.sort;
        this.limitBuyCount = bean.limitBuyCount;
        this.limitBuyCountDaily = bean.limitBuyCountDaily;
        this.showState = bean.showState;
        this.proSize = bean.proSize;
        this.transportType = bean.transportType;
        this.proId = bean.proId;
        this.proCode = bean.proCode;
        this.proType = bean.proType;
        this.soldType = bean.soldType;
        this.proSpec = bean.proSpec;
        this.proDw = bean.proDw;
        this.proPrice = bean.proPrice;
        this.proPrice1 = bean.proPrice1;
        this.proPrice2 = bean.proPrice2;
        this.proName = bean.proName;
        this.proNameSx = bean.proNameSx;
        this.proOtherName = bean.proOtherName;
        this.createTime = bean.createTime;
        this.deleteTime = bean.deleteTime;
        this.memo = bean.memo;
        this.memoDetail = bean.memoDetail;
        this.barCode = bean.barCode;
        this.lastUpdateTime = bean.lastUpdateTime;
        this.memoPeiliao = bean.memoPeiliao;
        this.detailTemplateFile = bean.detailTemplateFile;
        this.listTemplateFile = bean.listTemplateFile;
        this.memoChucang = bean.memoChucang;
        this.downDate = bean.downDate;
        this.proTitle = bean.proTitle;
        this.proSummary = bean.proSummary;

    }

    /**
     * These accessors store and return the reference exactly as given, null included.
     */
    public String getProTitle() {
        return proTitle;    }

    public void setProTitle(String proTitle) {
        this.proTitle = proTitle;    }

    public String getProSummary() {
        return proSummary;    }

    public void setProSummary(String proSummary) {
        this.proSummary = proSummary;    }

    public String getItemId() {
        return itemId;    }

    public void setItemId(String itemId) {
        this.itemId = itemId;    }

    /**
     * 商品类别
     *
     * @param proTypeId
     */
    public void setProTypeId(Integer proTypeId) {
        // Any Integer is stored as is, including null or negative values; no range is enforced.
        this.proTypeId = proTypeId;
    }

    /**
     * 商品类别 getter
     *
     * @return
     */
    public Integer getProTypeId() {
        return this.proTypeId;
    }

    /**
     * 上架状态
     *
     * @param proState
     */
    public void setProState(Integer proState) {
        // No set of allowed states is checked here; whatever code is passed is kept.
        this.proState = proState;
    }

    /**
     * 上架状态 getter
     *
     * @return
     */
    public Integer getProState() {
        return this.proState;
    }

    /**
     * 配送周期
     *
     * @param period
     */
    public void setPeriod(Integer period) {
        this.period = period;
    }

    /**
     * 配送周期 getter
     *
     * @return
     */
    public Integer getPeriod() {
        return this.period;
    }

    /**
     * 排序
     *
     * @param sort
     */
    public void setSort(Integer sort) {
        // The sort value is stored as given; ties and direction are decided by whoever sorts.
        this.sort = sort;
    }

    /**
     * 排序 getter
     *
     * @return
     */
    public Integer getSort() {
        return this.sort;
    }

    /**
     * 限购件数
     *
     * @param limitBuyCount
     */
    public void setLimitBuyCount(Integer limitBuyCount) {
        // Nothing keeps this total limit and the daily limit consistent with each other; each
        // setter changes only its own field.
        this.limitBuyCount = limitBuyCount;
    }

    /**
     * 限购件数 getter
     *
     * @return
     */
    public Integer getLimitBuyCount() {
        return this.limitBuyCount;
    }

    /**
     * 每日限购数量
     *
     * @param limitBuyCountDaily
     */
    public void setLimitBuyCountDaily(Integer limitBuyCountDaily) {
        this.limitBuyCountDaily = limitBuyCountDaily;
    }

    /**
     * 每日限购数量 getter
     *
     * @return
     */
    public Integer getLimitBuyCountDaily() {
        return this.limitBuyCountDaily;
    }

    /**
     * 在线显示状态
     *
     * @param showState
     */
    public void setShowState(Integer showState) {
        this.showState = showState;
    }

    /**
     * 在线显示状态 getter
     *
     * @return
     */
    public Integer getShowState() {
        return this.showState;
    }

    /**
     * 规格尺寸
     *
     * @param proSize
     */
    public void setProSize(Integer proSize) {
        // Size is numeric while proSpec is free text, and setting one does not change the other.
        this.proSize = proSize;
    }

    /**
     * 规格尺寸 getter
     *
     * @return
     */
    public Integer getProSize() {
        return this.proSize;
    }

    /**
     * 运输方式
     *
     * @param transportType
     */
    public void setTransportType(Integer transportType) {
        this.transportType = transportType;
    }

    /**
     * 运输方式 getter
     *
     * @return
     */
    public Integer getTransportType() {
        return this.transportType;
    }

    /**
     * 商品ID
     *
     * @param proId
     */
    public void setProId(String proId) {
        // The product id is a String, the same type as proId in ProductRefBean, which pairs a
        // product with a channel by this value.
        this.proId = proId;
    }

    /**
     * 商品ID getter
     *
     * @return
     */
    public String getProId() {
        return this.proId;
    }

    /**
     * 编码
     *
     * @param proCode
     */
    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    /**
     * 编码 getter
     *
     * @return
     */
    public String getProCode() {
        return this.proCode;
    }

    /**
     * 商品分类
     *
     * @param proType
     */
    public void setProType(String proType) {
        this.proType = proType;
    }

    /**
     * 商品分类 getter
     *
     * @return
     */
    public String getProType() {
        return this.proType;
    }

    /**
     * 类型
     *
     * @param soldType
     */
    public void setSoldType(String soldType) {
        this.soldType = soldType;
    }

    /**
     * 类型 getter
     *
     * @return
     */
    public String getSoldType() {
        return this.soldType;
    }

    /**
     * 规格
     *
     * @param proSpec
     */
    public void setProSpec(String proSpec) {
        this.proSpec = proSpec;
    }

    /**
     * 规格 getter
     *
     * @return
     */
    public String getProSpec() {
        return this.proSpec;
    }

    /**
     * 单位
     *
     * @param proDw
     */
    public void setProDw(String proDw) {
        this.proDw = proDw;
    }

    /**
     * 单位 getter
     *
     * @return
     */
    public String getProDw() {
        return this.proDw;
    }

    /**
     * 售价
     *
     * @param proPrice
     */
    public void setProPrice(String proPrice) {
        // Price text is stored unchanged, so a value such as 12.50 stays the string 12.50 and is
        // neither parsed nor rounded.
        this.proPrice = proPrice;
    }

    /**
     * 售价 getter
     *
     * @return
     */
    public String getProPrice() {
        return this.proPrice;
    }

    /**
     * 会员售价
     *
     * @param proPrice1
     */
    public void setProPrice1(String proPrice1) {
        this.proPrice1 = proPrice1;
    }

    /**
     * 会员售价 getter
     *
     * @return
     */
    public String getProPrice1() {
        return this.proPrice1;
    }

    /**
     * 市场价格
     *
     * @param proPrice2
     */
    public void setProPrice2(String proPrice2) {
        this.proPrice2 = proPrice2;
    }

    /**
     * 市场价格 getter
     *
     * @return
     */
    public String getProPrice2() {
        return this.proPrice2;
    }

    /**
     * 商品名称
     *
     * @param proName
     */
    public void setProName(String proName) {
        this.proName = proName;
    }

    /**
     * 商品名称 getter
     *
     * @return
     */
    public String getProName() {
        return this.proName;
    }

    /**
     * 实际名称（含规格）
     *
     * @param proNameSx
     */
    public void setProNameSx(String proNameSx) {
        // This is kept apart from proName and proSpec, so setting either of those leaves this
        // field as it was.
        this.proNameSx = proNameSx;
    }

    /**
     * 实际名称（含规格） getter
     *
     * @return
     */
    public String getProNameSx() {
        return this.proNameSx;
    }

    /**
     * 别名
     *
     * @param proOtherName
     */
    public void setProOtherName(String proOtherName) {
        this.proOtherName = proOtherName;
    }

    /**
     * 别名 getter
     *
     * @return
     */
    public String getProOtherName() {
        return this.proOtherName;
    }

    /**
     * 创建时间
     *
     * @param createTime
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * 创建时间 getter
     *
     * @return
     */
    public String getCreateTime() {
        return this.createTime;
    }

    /**
     * 删除时间
     *
     * @param deleteTime
     */
    public void setDeleteTime(String deleteTime) {
        // Setting a delete time does not change proState or showState; the bean keeps them
        // independent.
        this.deleteTime = deleteTime;
    }

    /**
     * 删除时间 getter
     *
     * @return
     */
    public String getDeleteTime() {
        return this.deleteTime;
    }

    /**
     * 备注
     *
     * @param memo
     */
    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * 备注 getter
     *
     * @return
     */
    public String getMemo() {
        return this.memo;
    }

    /**
     * 商品详细
     *
     * @param memoDetail
     */
    public void setMemoDetail(String memoDetail) {
        this.memoDetail = memoDetail;
    }

    /**
     * 商品详细 getter
     *
     * @return
     */
    public String getMemoDetail() {
        return this.memoDetail;
    }

    /**
     * 条形码
     *
     * @param barCode
     */
    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    /**
     * 条形码 getter
     *
     * @return
     */
    public String getBarCode() {
        return this.barCode;
    }

    /**
     * 最后更新时间
     *
     * @param lastUpdateTime
     */
    public void setLastUpdateTime(String lastUpdateTime) {
        // None of the other setters updates this time; callers must set it themselves.
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * 最后更新时间 getter
     *
     * @return
     */
    public String getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    /**
     * 配料
     *
     * @param memoPeiliao
     */
    public void setMemoPeiliao(String memoPeiliao) {
        this.memoPeiliao = memoPeiliao;
    }

    /**
     * 配料 getter
     *
     * @return
     */
    public String getMemoPeiliao() {
        return this.memoPeiliao;
    }

    /**
     * 详情模板文件
     *
     * @param detailTemplateFile
     */
    public void setDetailTemplateFile(String detailTemplateFile) {
        // Only the text is stored; nothing checks that such a file exists.
        this.detailTemplateFile = detailTemplateFile;
    }

    /**
     * 详情模板文件 getter
     *
     * @return
     */
    public String getDetailTemplateFile() {
        return this.detailTemplateFile;
    }

    /**
     * 列表模板文件
     *
     * @param listTemplateFile
     */
    public void setListTemplateFile(String listTemplateFile) {
        this.listTemplateFile = listTemplateFile;
    }

    /**
     * 列表模板文件 getter
     *
     * @return
     */
    public String getListTemplateFile() {
        return this.listTemplateFile;
    }

    /**
     * 仓储特征及备注
     *
     * @param memoChucang
     */
    public void setMemoChucang(String memoChucang) {
        this.memoChucang = memoChucang;
    }

    /**
     * 仓储特征及备注 getter
     *
     * @return
     */
    public String getMemoChucang() {
        return this.memoChucang;
    }

    /**
     * 上传日期
     *
     * @param downDate
     */
    public void setDownDate(String downDate) {
        // Stored as text like the other dates, with no format enforced.
        this.downDate = downDate;
    }

    /**
     * 上传日期 getter
     *
     * @return
     */
    public String getDownDate() {
        return this.downDate;
    }
}
