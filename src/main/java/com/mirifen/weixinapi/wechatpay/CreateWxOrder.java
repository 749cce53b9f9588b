/*
 * Declares a class with no fields or methods.
 */
package com.mirifen.weixinapi.wechatpay;

public class CreateWxOrder {
}
