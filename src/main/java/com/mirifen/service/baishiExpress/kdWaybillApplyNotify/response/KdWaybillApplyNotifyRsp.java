/*
 * Top-level waybill-apply reply built by Client.parse: a success flag, an error code and text, and
 * one EDIPrintDetailList entry per waybill; undeclared fields are ignored.
 */
package com.mirifen.service.baishiExpress.kdWaybillApplyNotify.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mirifen.service.baishiExpress.BaseResponse;
import java.util.List;

/**
 * 百世电子面单申请 (KD_WAYBILL_APPLY_NOTIFY) 返回
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KdWaybillApplyNotifyRsp implements BaseResponse {

	/**
	 * Primitive, so a reply without a result key reads as false.
	 */
	private boolean result;
	private String errorCode;
	private String errorDescription;
	/**
	 * The explicit name matches the capitalized JSON key that Jackson's default naming would
	 * lower-case; the list holds the response-package EDIPrintDetailList, not the request one.
	 */
	@JsonProperty("EDIPrintDetailList")
	private List<EDIPrintDetailList> EDIPrintDetailList;

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	@JsonProperty("EDIPrintDetailList")
	public List<EDIPrintDetailList> getEDIPrintDetailList() {
		return EDIPrintDetailList;
	}

	@JsonProperty("EDIPrintDetailList")
	public void setEDIPrintDetailList(List<EDIPrintDetailList> EDIPrintDetailList) {
		this.EDIPrintDetailList = EDIPrintDetailList;
	}

}
