/*
 * Request bean carrying the short template id. It extends WeixinReqParam for access_token, and its
 * ReqType value addTemplate tags the call.
 */
package com.mirifen.weixinapi.core.req.model.message;

import com.mirifen.weixinapi.core.annotation.ReqType;
import com.mirifen.weixinapi.core.req.model.WeixinReqParam;

/**
 * 获得模板ID (cgi-bin/template/api_add_template).
 */
@ReqType(value = "addTemplate")
public class IndustryTemplateAdd extends WeixinReqParam {
	private String template_id_short;

	public String getTemplate_id_short() {
		return template_id_short;
	}

	public void setTemplate_id_short(String template_id_short) {
		this.template_id_short = template_id_short;
	}

}
