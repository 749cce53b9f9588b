package com.mirifen.weixinapi.wxsendmsg.model.auto;

/**
 * 自动回复规则 (base of the keyword rule KeywordListInfo).
 */
public class AutoReplyInfo {
}
