/*
 * Base bean for delivery requests holding appkey, timestamp and version. ParamBuilder reads these
 * getters together with each subclass's own, so every request inherits the three form fields
 * without redeclaring them.
 */
package com.mirifen.repertory.preposition.entity;

/**
 * 美团配送开放平台请求的公共参数（sign 由 SignHelper 按其余参数算出后加入）
 */
public abstract class MeituanAbstractRequest {

    private String appkey;
    /**
     * A primitive long, so ParamBuilder always sends it, as 0 when no caller has set it.
     */
    private long timestamp;
    private String version;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
