/*
 * String result codes kept as constants; the private constructor blocks instantiation.
 */
package com.mirifen.alipay.config;

public class Constants {

    public static final String SUCCESS = "10000";
    public static final String PAYING = "10003";
    public static final String FAILED = "40004";
    public static final String ERROR = "20000";

    private Constants() {

    }

}
