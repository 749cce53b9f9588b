/*
 * Shared string constants: data-format labels, HTTP method names, and the errcode/errmsg keys of
 * error replies.
 */
package com.mirifen.weixinapi.core.util;

public class WeiXinConstant {

    public static String JSON_DATA_TYPE = "JSON";
    public static String PARAM_DATA_TYPE = "PARAM";

    public static String REQUEST_POST = "POST";
    public static String REQUEST_GET = "GET";

    public static String RETURN_ERROR_INFO_CODE = "errcode";
    public static String RETURN_ERROR_INFO_MSG = "errmsg";
}
