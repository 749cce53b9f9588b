/*
 * A serializable holder for one boolean result; it is false until setResult is called.
 */
package com.mirifen.service.webservice;

import java.io.Serializable;

public class WebserviceBoolean implements Serializable {

    private boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

}
