/*
 * A serializable user bean holding id, login name and display name, with the same fields and
 * accessors as WebserviceUser.
 */
package com.mirifen.service.webservice.entity;

import java.io.Serializable;

public class WMS_WEBSERVICE_RESULT_USER implements Serializable {

    private String USER_ID;
    private String USER_NAME;
    private String DISPLAY_NAME;

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getDISPLAY_NAME() {
        return DISPLAY_NAME;
    }

    public void setDISPLAY_NAME(String DISPLAY_NAME) {
        this.DISPLAY_NAME = DISPLAY_NAME;
    }

}
