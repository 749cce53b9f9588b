/*
 * Adds a match_mode string to the fields inherited from AutoReplyInfo, read and written through a
 * plain getter and setter.
 */
package com.mirifen.weixinapi.wxsendmsg.model.auto;

public class KeywordListInfo extends AutoReplyInfo {
    private String match_mode;

    public String getMatch_mode() {
        return match_mode;
    }

    public void setMatch_mode(String match_mode) {
        this.match_mode = match_mode;
    }
}
