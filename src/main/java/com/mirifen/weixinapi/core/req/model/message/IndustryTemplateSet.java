/*
 * Request bean holding two industry ids. It extends WeixinReqParam for access_token, and its
 * ReqType value setIndustry tags the call.
 */
package com.mirifen.weixinapi.core.req.model.message;

import com.mirifen.weixinapi.core.annotation.ReqType;
import com.mirifen.weixinapi.core.req.model.WeixinReqParam;

/**
 * 设置所属行业 (cgi-bin/template/api_set_industry).
 */
@ReqType(value = "setIndustry")
public class IndustryTemplateSet extends WeixinReqParam {
	/**
	 * Both ids are plain strings stored as given; nothing in this class checks, trims or converts
	 * them.
	 */
	private String industry_id1;
	private String industry_id2;

	public String getIndustry_id1() {
		return industry_id1;
	}

	public void setIndustry_id1(String industry_id1) {
		this.industry_id1 = industry_id1;
	}

	public String getIndustry_id2() {
		return industry_id2;
	}

	public void setIndustry_id2(String industry_id2) {
		this.industry_id2 = industry_id2;
	}

}
