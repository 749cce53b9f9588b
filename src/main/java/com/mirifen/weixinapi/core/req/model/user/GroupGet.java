/*
 * An empty request parameter whose only content is the @ReqType tag "groupsGet", added on top of
 * WeixinReqParam.
 */
package com.mirifen.weixinapi.core.req.model.user;

import com.mirifen.weixinapi.core.annotation.ReqType;
import com.mirifen.weixinapi.core.req.model.WeixinReqParam;

@ReqType(value = "groupsGet")
public class GroupGet extends WeixinReqParam {
}
