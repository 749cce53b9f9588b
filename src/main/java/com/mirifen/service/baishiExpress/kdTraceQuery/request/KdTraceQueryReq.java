/*
 * Request for the trace-query service; Client writes it into bizData as
 * {"mailNos":{"mailNo":["A","B"]}} and parses the reply into KdTraceQueryRsp.
 */
package com.mirifen.service.baishiExpress.kdTraceQuery.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mirifen.service.baishiExpress.BaseRequest;
import com.mirifen.service.baishiExpress.BaseResponse;
import com.mirifen.service.baishiExpress.Client;
import com.mirifen.service.baishiExpress.kdTraceQuery.response.KdTraceQueryRsp;

/**
 * 百世轨迹查询 (KD_TRACE_QUERY) 请求
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KdTraceQueryReq implements BaseRequest {

	private MailNos mailNos;

	public MailNos getMailNos() {
		return mailNos;
	}

	public void setMailNos(MailNos mailNos) {
		this.mailNos = mailNos;
	}

	/**
	 * The name doesn't start with get, so Jackson leaves this value out of bizData and Client
	 * sends it as the form's serviceType.
	 */
	@Override
	public String obtainServiceType() {
		return "KD_TRACE_QUERY";
	}

	@Override
	public BaseResponse makeResponse(String bizData, String sign) {
		return Client.parse(bizData, KdTraceQueryRsp.class);
	}

}
