/*
 * An empty request parameter whose only content is the @ReqType tag "getGetcolors", added on top
 * of WeixinReqParam.
 */
package com.mirifen.weixinapi.coupon.location.model;

import com.mirifen.weixinapi.core.annotation.ReqType;
import com.mirifen.weixinapi.core.req.model.WeixinReqParam;

@ReqType(value = "getGetcolors")
public class Getcolors extends WeixinReqParam {

}
