/*
 * Matches the JSON level {"trace":[...]} between a waybill and its scan records; the list stays
 * null when the key is absent.
 */
package com.mirifen.service.baishiExpress.kdTraceQuery.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * 百世轨迹：一个运单的扫描记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Traces {

	private List<Trace> trace;

	public List<Trace> getTrace() {
		return trace;
	}

	public void setTrace(List<Trace> trace) {
		this.trace = trace;
	}

}
