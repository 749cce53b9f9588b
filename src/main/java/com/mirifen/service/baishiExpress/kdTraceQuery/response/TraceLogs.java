/*
 * Trace entry for one waybill: its number and a Traces wrapper holding the scan records, matching
 * the nesting {"mailNo":..,"traces":{"trace":[..]}}.
 */
package com.mirifen.service.baishiExpress.kdTraceQuery.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 百世轨迹：一个运单
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceLogs {

	private String mailNo;
	private Traces traces;

	public String getMailNo() {
		return mailNo;
	}

	public void setMailNo(String mailNo) {
		this.mailNo = mailNo;
	}

	public Traces getTraces() {
		return traces;
	}

	public void setTraces(Traces traces) {
		this.traces = traces;
	}

}
