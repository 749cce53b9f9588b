package com.mirifen.repertory.productInventory;

import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Joins the outbound and inventory figures with per-channel demand counts, all keyed by warehouse,
 * product and pick date.
 */
public interface Source extends OutboundSource, InventorySource {

    /**
     * 获取微信小店
     * <p>
     * 排除单团商品的全部拆团订单
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int weixinSmall(String kwId, String productId, String pickDate);

    /**
     * 获取其它平台线上
     * <p>
     * 微信小店、黄金眼
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int otherOnline(String kwId, String productId, String pickDate);

    /**
     * 获取其它平台线下
     * <p>
     * 微信小店、黄金眼
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int otherOffline(String kwId, String productId, String pickDate);

    /**
     * 获取渠道（To B）
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int channelTob(String kwId, String productId, String pickDate);

    /**
     * 获取渠道（To C）
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int channelToc(String kwId, String productId, String pickDate);

    /**
     * 获取渠道（To C）包含已经入长沙仓库
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int channelToc_notfencang(String kwId, String productId, String pickDate);

    /**
     * 获取武汉
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int wuhan(String kwId, String productId, String pickDate);

    /**
     * 获取上海
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int shanghai(String kwId, String productId, String pickDate);

    /**
     * 获取分仓
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int fencang(String kwId, String productId, String pickDate);

    /**
     * 获取京东
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    @Deprecated
    int jingdong(String kwId, String productId, String pickDate);


    /**
     * 获取门店
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int mendian(String kwId, String productId, String pickDate);

    /**
     * 获取人力
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int renli(String kwId, String productId, String pickDate);

    /**
     * 获取供应链
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int supplyChain(String kwId, String productId, String pickDate);
    /**
     * 获取设计
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int sheJi(String kwId, String productId, String pickDate);
    /**
     * 获取销售——到会公式（包含商品所有）（可售）
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int weixin(String kwId, String productId, String pickDate);

    /**
     * 获取销售——到公式(包含商品所有)（可售）
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int tmall(String kwId, String productId, String pickDate);

    /**
     * 获取销售——到会公式（不包含满减商品）（可售）
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int ditui(String kwId, String productId, String pickDate);

    /**
     * 获取销售——toB(可售)
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int yunyingTob(String kwId, String productId, String pickDate);

    /**
     * 获取销售——toC(可售)
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    int yunyingToc(String kwId, String productId, String pickDate);

    /**
     * 获取商品仓库
     * product_review_kw
     *
     * @param kwId
     * @return
     */
    boolean isNew(String kwId);

    /**
     * 获取产能转可用库存ok
     *
     * @param kwId
     * @param productId
     * @param pickDate
     * @return
     */
    @Deprecated
    int buffer(String kwId, String productId, String pickDate);

    /**
     * Built once when the interface loads, so later changes to the configured warehouse ids are
     * not picked up.
     */
    List<String> BEIJING_ORG_HOUSE = Arrays.asList(InventoryConfig.getBeijingShengchanKw(), InventoryConfig.getBeijingXinKw());

    /**
     * Fixed yyyy-MM-dd date string shared by every implementation of this interface.
     */
    String conversionDate = "2016-12-26";

}
