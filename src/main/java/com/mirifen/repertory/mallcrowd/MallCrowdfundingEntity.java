/*
 * Holds one crowdfunding record: its type, active number, product, target head count, price,
 * notice text, three status values, a people count and the creation time. Plain getters and
 * setters expose each field with no validation. The comment-list endpoint reads notice from it and
 * adds it to the response.
 */
package com.mirifen.repertory.mallcrowd;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class MallCrowdfundingEntity implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized instances be read back as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id
	 */
	private int id;
	/**
	 * 众筹类型
	 */
	private int crowdType;
	/**
	 * 众筹编号
	 */
	private String activeNo;
	/**
	 * 商品ID
	 */
	private String proId;
	/**
	 * 目标人数
	 */
	private int targerPeople ;
	/**
	 * 众筹价格
	 */
	private BigDecimal crowdPrice;
	
	/**
	 * Sent to clients by the comment-list endpoint as the top-level "notice" field.
	 */
	private String notice;
	
	/**
	 * Like the other int fields, status is 0 until set, so an entity that was never filled in
	 * looks the same as one stored with status 0.
	 */
	private int status;
	/**
	 * 创建时间
	 */
	private Date createTime ;
	
	private int peopleCount;
	
	private int messageStatus;
	
	private int amountStatus;
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCrowdType() {
		return crowdType;
	}

	public void setCrowdType(int crowdType) {
		this.crowdType = crowdType;
	}

	public String getActiveNo() {
		return activeNo;
	}

	public void setActiveNo(String activeNo) {
		this.activeNo = activeNo;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public int getTargerPeople() {
		return targerPeople;
	}

	public void setTargerPeople(int targerPeople) {
		this.targerPeople = targerPeople;
	}

	public BigDecimal getCrowdPrice() {
		return crowdPrice;
	}

	/**
	 * crowdPrice is a BigDecimal and stays null until set, in which case toString prints "null"
	 * for it.
	 */
	public void setCrowdPrice(BigDecimal crowdPrice) {
		this.crowdPrice = crowdPrice;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}

	public int getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}

	public int getAmountStatus() {
		return amountStatus;
	}

	public void setAmountStatus(int amountStatus) {
		this.amountStatus = amountStatus;
	}

	@Override
	public String toString() {
		// The output covers id through createTime but leaves out notice, status, peopleCount,
		// messageStatus and amountStatus, so logged entities do not show those values.
		return "MallCrowdfundingEntity{" +
				"id=" + id +
				", crowdType=" + crowdType +
				", activeNo='" + activeNo + '\'' +
				", proId='" + proId + '\'' +
				", targerPeople=" + targerPeople +
				", crowdPrice=" + crowdPrice +
				", createTime=" + createTime +
				'}';
	}
}
