package com.mirifen.weixinapi.wxsendmsg;

import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.WeiXinReqService;
import com.mirifen.weixinapi.core.req.model.kfaccount.KfcustomSend;

import net.sf.json.JSONObject;

/**
 * 客服接口: sends a customer-service message built as a KfcustomSend.
 */
public class JwKfaccountAPI {

	/** Returns the errmsg ("ok"); a non-zero errcode throws. */
	public static String sendKfMessage(KfcustomSend kfcustomSend) throws WexinReqException {
		// check takes text, so the parsed answer is serialized again before checking.
		JSONObject result = WeiXinReqService.getInstance().doWeinxinReqJson(kfcustomSend);
		return WeiXinReqService.check(result.toString()).optString("errmsg");
	}
}
