/*
 * Request for the waybill-apply service. Client writes msgId, deliveryConfirm, auth and the
 * EDIPrintDetailList array into bizData and sends obtainServiceType as the form's serviceType. It
 * then parses the reply into KdWaybillApplyNotifyRsp.
 */
package com.mirifen.service.baishiExpress.kdWaybillApplyNotify.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mirifen.service.baishiExpress.BaseRequest;
import com.mirifen.service.baishiExpress.BaseResponse;
import com.mirifen.service.baishiExpress.Client;
import com.mirifen.service.baishiExpress.kdWaybillApplyNotify.response.KdWaybillApplyNotifyRsp;
import java.util.List;

/**
 * 百世电子面单申请 (KD_WAYBILL_APPLY_NOTIFY) 请求
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KdWaybillApplyNotifyReq implements BaseRequest {

	private String msgId;
	private String deliveryConfirm;
	private Auth auth;
	/**
	 * The explicit name keeps the capitalized key; Jackson's default naming would lower-case the
	 * leading capitals taken from the getter, and the key would no longer match.
	 */
	@JsonProperty("EDIPrintDetailList")
	private List<EDIPrintDetailList> EDIPrintDetailList;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getDeliveryConfirm() {
		return deliveryConfirm;
	}

	public void setDeliveryConfirm(String deliveryConfirm) {
		this.deliveryConfirm = deliveryConfirm;
	}

	public Auth getAuth() {
		return auth;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	/**
	 * Repeated on the getter and setter so the field and both accessors resolve to one property
	 * under the capitalized key.
	 */
	@JsonProperty("EDIPrintDetailList")
	public List<EDIPrintDetailList> getEDIPrintDetailList() {
		return EDIPrintDetailList;
	}

	@JsonProperty("EDIPrintDetailList")
	public void setEDIPrintDetailList(List<EDIPrintDetailList> EDIPrintDetailList) {
		this.EDIPrintDetailList = EDIPrintDetailList;
	}

	@Override
	public String obtainServiceType() {
		return "KD_WAYBILL_APPLY_NOTIFY";
	}

	@Override
	public BaseResponse makeResponse(String bizData, String sign) {
		return Client.parse(bizData, KdWaybillApplyNotifyRsp.class);
	}

}
