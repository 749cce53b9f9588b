package com.mirifen.weixinapi.core.req.model;

/**
 * Base of every request sent through WeiXinReqService; the subclass's ReqType names the call.
 */
public class WeixinReqParam {
	/**
	 * The underscore names follow the API's JSON keys, so keep them as they are.
	 */
	private String access_token;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

}
