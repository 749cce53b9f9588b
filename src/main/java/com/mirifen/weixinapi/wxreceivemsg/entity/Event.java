/*
 * String constants for the event type values WeChat pushes: subscription changes, scans, location
 * reports, menu clicks and link views, customer-service session changes and mass-send completion.
 * The scan, location, click and view values are upper case, while the rest are lower case.
 */
package com.mirifen.weixinapi.wxreceivemsg.entity;

public class Event {
	// 用户未关注时，进行关注后的事件推送
	public static String subscribe = "subscribe";
	// 用户取消关注事件
	public static String unsubscribe = "unsubscribe";
	// 用户已经关注公众号，则微信会将带场景值扫描事件推送给开发者。
	public static String scan = "SCAN";
	// 上报地理位置事件
	public static String location = "LOCATION";
	// 点击菜单拉取消息时的事件推送
	public static String click = "CLICK";
	// 点击菜单跳转链接时的事件推送
	public static String view = "VIEW";
	// 创建会话
	public static String customer_create = "kf_create_session";
	// 关闭会话
	public static String customer_close = "kf_close_session";
	// 转接会话
	public static String customer_switch = "kf_switch_session";
	// 事件-群发 推送
	public static String messageSendJobFinish = "MASSSENDJOBFINISH";
}
