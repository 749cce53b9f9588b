package com.mirifen.weixinapi.wxstore.shelf.model;

/**
 * 货架中的一个分组 (listed by GroupDInfos).
 */
public class GroupDInfo {
}
