package com.mirifen.weixinapi.report.datacube.model;

/**
 * 消息发送概况数据 (base of the hour, week and month figures).
 */
public class WxDataCubeStreamMsgInfo {
}
