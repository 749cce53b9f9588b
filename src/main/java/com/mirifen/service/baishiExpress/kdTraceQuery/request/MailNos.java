/*
 * Wraps the waybill numbers so the JSON nests them as {"mailNo":[...]} under mailNos; a null list
 * is written as null.
 */
package com.mirifen.service.baishiExpress.kdTraceQuery.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * 百世轨迹查询：运单号列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MailNos {

	private List<String> mailNo;

	public List<String> getMailNo() {
		return mailNo;
	}

	public void setMailNo(List<String> mailNo) {
		this.mailNo = mailNo;
	}

}
