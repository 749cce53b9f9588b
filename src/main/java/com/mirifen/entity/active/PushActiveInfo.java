/*
 * Holder of a qrcode id, a Date and a corporate name, with plain accessors and a toString over all
 * three.
 */
package com.mirifen.entity.active;

import java.util.Date;

public class PushActiveInfo {

    private Integer qrcodeId;

    private Date dtTime;

    private String  corporateName;

    public Integer getQrcodeId() {
        return qrcodeId;
    }

    public void setQrcodeId(Integer qrcodeId) {
        this.qrcodeId = qrcodeId;
    }

    /**
     * The Date goes in and out by reference, so calling setTime on it elsewhere changes this
     * object too; toString formats it in the JVM's default time zone.
     */
    public Date getDtTime() {
        return dtTime;
    }

    public void setDtTime(Date dtTime) {
        this.dtTime = dtTime;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    @Override
    public String toString() {
        return "PushActiveInfo{" +
                "qrcodeId=" + qrcodeId +
                ", dtTime=" + dtTime +
                ", corporateName='" + corporateName + '\'' +
                '}';
    }
}
