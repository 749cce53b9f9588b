/*
 * Adds nothing to Card; it is a distinct type with exactly Card's members.
 */
package com.mirifen.weixinapi.coupon.qrcode.model;

public class ActionInfo extends Card {

}
