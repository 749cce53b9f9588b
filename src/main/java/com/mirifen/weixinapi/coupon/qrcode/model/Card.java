package com.mirifen.weixinapi.coupon.qrcode.model;

/**
 * 卡券二维码的卡券信息 (base of ActionInfo).
 */
public class Card {
}
