/*
 * Jackson holder for a platform reply. DaDaImpl.parse reads it from reply text, or builds one by
 * hand as a code -1 failure when the text is unreadable.
 */
package com.mirifen.service.dadaExpress;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * 达达接口返回：{"status":"success","code":0,"msg":"成功","result":{...}}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DaDaOrderResult {

	private String status;
	/**
	 * Primitive, so a reply without a code key reads as 0, the value callers treat as success.
	 */
	private int code;
	private String msg;
	private Map<String, Object> result;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Map<String, Object> getResult() {
		return result;
	}

	public void setResult(Map<String, Object> result) {
		this.result = result;
	}

	@Override
	public String toString() {
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (Exception e) {
			// If Jackson fails, a minimal object carrying just the code is returned instead.
			return "{\"code\":" + code + "}";
		}
	}
}
