/*
 * Adds no members to WxDataCubeStreamMsgInfo; a separate type with identical content.
 */
package com.mirifen.weixinapi.report.datacube.model;

public class WxDataCubeStreamMsgWeekInfo extends WxDataCubeStreamMsgInfo {
}
