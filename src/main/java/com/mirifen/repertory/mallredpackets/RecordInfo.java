/*
 * Serializable value object for one recipient line of a red-packet share record. It has no logic
 * of its own: each field is read and written through a plain getter and setter. The String and
 * Integer fields start as empty text and zero, so a freshly built instance carries no nulls.
 */
package com.mirifen.repertory.mallredpackets;

import java.io.Serializable;

/**
 * 红包分享的领取记录（一位领取人）：领取金额状态、昵称、头像、领取时间、余额（元）、券的有效天数与说明、是否新用户、随机描述。
 */
public class RecordInfo implements Serializable {

	private int amount;
	/**
	 * A setter given null stores it as is, so the empty-text defaults hold only until a caller
	 * overwrites them.
	 */
	private String nickName = "";
	private String imageUrl = "";
	private String inviteTime = "";
	/**
	 * The getter and setter keep the upper-case name, so java.beans introspection names this
	 * property CUSTOMER_ID; the first two letters after get are both capitals, so the name is not
	 * decapitalised.
	 */
	private String CUSTOMER_ID = "";
	/**
	 * balance is a primitive float, so it is 0.0 until set and can never be null, unlike the boxed
	 * days and isNew.
	 */
	private float balance;
	private Integer days = 0;
	private String remark = "";
	private Integer isNew = 0;
	private String desc = "";

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getInviteTime() {
		return inviteTime;
	}

	public void setInviteTime(String inviteTime) {
		this.inviteTime = inviteTime;
	}

	public String getCUSTOMER_ID() {
		return CUSTOMER_ID;
	}

	public void setCUSTOMER_ID(String CUSTOMER_ID) {
		this.CUSTOMER_ID = CUSTOMER_ID;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getIsNew() {
		return isNew;
	}

	public void setIsNew(Integer isNew) {
		this.isNew = isNew;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
