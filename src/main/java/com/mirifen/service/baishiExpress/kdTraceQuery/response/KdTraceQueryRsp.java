/*
 * Top-level trace-query reply filled by Client.parse, with undeclared fields ignored. Trace data
 * nests as traceLogs, one TraceLogs per waybill, each holding a Traces with its list of Trace scan
 * records.
 */
package com.mirifen.service.baishiExpress.kdTraceQuery.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mirifen.service.baishiExpress.BaseResponse;
import java.util.List;

/**
 * 百世轨迹查询 (KD_TRACE_QUERY) 返回
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KdTraceQueryRsp implements BaseResponse {

	/**
	 * Primitive, so a reply without a result key reads as false.
	 */
	private boolean result;
	private String errorCode;
	private String errorDescription;
	private List<TraceLogs> traceLogs;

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

	public List<TraceLogs> getTraceLogs() {
		return traceLogs;
	}

	public void setTraceLogs(List<TraceLogs> traceLogs) {
		this.traceLogs = traceLogs;
	}

}
