/*
 * Serializable holder for one inbound type: an id, name, remark and string timestamps, plus
 * upperId, level and innerCode, all kept as Strings with plain getters and setters.
 */
package com.beltabex.service.storage.inbound.bean;

import java.io.Serializable;

public class InboundTypeBean implements Serializable{
	private String inboundTypeId;
	private String inboundTypeName;
	private String createTime;
	private String deleteTime;
	private String remark;
	private String upperId;
	/**
	 * level is a String, not a number, so comparing or sorting it is textual unless a caller
	 * parses it first.
	 */
	private String level;
	private String innerCode;

	public InboundTypeBean() {
	}

	/**
	 * Copies all eight String fields, so the copy does not depend on the original afterwards. A
	 * null argument throws NullPointerException.
	 */
	public InboundTypeBean(InboundTypeBean bean){
		this.inboundTypeId = bean.inboundTypeId;
		this.inboundTypeName = bean.inboundTypeName;
		this.createTime = bean.createTime;
		this.deleteTime = bean.deleteTime;
		this.remark = bean.remark;
		this.upperId = bean.upperId;
		this.level = bean.level;
		this.innerCode = bean.innerCode;
	}

	public String getInboundTypeName() {
		return inboundTypeName;
	}
	public void setInboundTypeName(String inboundTypeName) {
		this.inboundTypeName = inboundTypeName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getDeleteTime() {
		return deleteTime;
	}
	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getInboundTypeId() {
		return inboundTypeId;
	}
	public void setInboundTypeId(String inboundTypeId) {
		this.inboundTypeId = inboundTypeId;
	}
	public String getUpperId() {
		return upperId;
	}
	public void setUpperId(String upperId) {
		this.upperId = upperId;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getInnerCode() {
		return innerCode;
	}
	public void setInnerCode(String innerCode) {
		this.innerCode = innerCode;
	}
}
