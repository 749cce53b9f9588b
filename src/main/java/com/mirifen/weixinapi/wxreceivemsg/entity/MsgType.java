package com.mirifen.weixinapi.wxreceivemsg.entity;

/**
 * MsgType values of WeChat messages, as plain strings (compared with String.equals). coupon is
 * the mall's own keyword type for handing out a coupon.
 */
public class MsgType {
	/**
	 * Compare with equals: received values are other String instances than these constants.
	 */
	public static String text = "text";
	public static String image = "image";
	public static String voice = "voice";
	public static String video = "video";
	public static String shortvideo = "shortvideo";
	public static String location = "location";
	public static String link = "link";
	public static String event = "event";
	public static String news = "news";
	public static String coupon = "coupon";
}
