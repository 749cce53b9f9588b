package com.mirifen.weixinapi.coupon.location.model;

/**
 * 卡券基本信息 (base of LuckyMoney).
 */
public class BaseInfo {
}
