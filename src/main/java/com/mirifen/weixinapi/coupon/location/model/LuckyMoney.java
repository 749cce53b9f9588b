/*
 * Adds nothing to BaseInfo; it is a distinct type with exactly BaseInfo's members.
 */
package com.mirifen.weixinapi.coupon.location.model;

public class LuckyMoney extends BaseInfo {

}
