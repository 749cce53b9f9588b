/*
 * A serializable holder for one boolean result, false until setResult is called; it has the same
 * shape as WebserviceBoolean.
 */
package com.mirifen.service.webservice.entity;

import java.io.Serializable;

public class WMS_WEBSERVICE_RESULT_BOOLEAN implements Serializable {

    private boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

}
