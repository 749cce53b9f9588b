/*
 * Mutable holder of one material line of a feed sheet. It holds the feedId the line belongs to,
 * the material's id, name and type, the source code and type, the quantity with its unit, a
 * remark, the delete time and factid. feedItemId carries @Id, and feedId uses the same name as
 * FeedBean's @Id field. The no-arg constructor hands a fixed name to Bean, and the copy
 * constructor chains to it and then copies every field declared here. The accessors are plain
 * field reads and writes.
 */
package com.beltabex.service.production.feed.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 投料单材料明细
 */
public class FeedItemBean extends Bean implements Serializable {
	/**
	 * 编号
	 */
	@Id
	private String feedItemId;
	/**
	 * 投料单编号
	 */
	private String feedId;
	/**
	 * 材料编号
	 */
	private String itemId;
	/**
	 * 材料名称
	 */
	private String itemName;
	/**
	 * 材料类型编号
	 */
	private String itemTypeId;
	/**
	 * 材料类型名称
	 */
	private String itemTypeName;
	/**
	 * 来源单号
	 */
	private String sourceCode;
	/**
	 * 来源类型编号
	 */
	private Integer sourceTypeId;
	/**
	 * 数量
	 */
	private BigDecimal quantity;
	/**
	 * 单位
	 */
	private Integer unitId;
	/**
	 * 单位名称
	 */
	private String unitName;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 作废时间
	 */
	private String deleteTime;
	/**
	 * 工厂编号
	 */
	private String factid;

	public FeedItemBean() {
		super("erp_production_feed_item");
	}

	/**
	 * 复制构造器
	 * @param bean
	 */
	public FeedItemBean(FeedItemBean bean) {
		this();
		// Each field is a String, Integer or BigDecimal, all immutable, so these reference copies
		// leave the copy independent of bean. A null bean throws NullPointerException at this
		// first field read.
		this.feedItemId = bean.feedItemId;
		this.feedId = bean.feedId;
		this.itemId = bean.itemId;
		this.itemName = bean.itemName;
		this.itemTypeId = bean.itemTypeId;
		this.itemTypeName = bean.itemTypeName;
		this.sourceCode = bean.sourceCode;
		this.sourceTypeId = bean.sourceTypeId;
		this.quantity = bean.quantity;
		this.unitId = bean.unitId;
		this.unitName = bean.unitName;
		this.remark = bean.remark;
		this.deleteTime = bean.deleteTime;
		this.factid = bean.factid;
	}

	public void setFeedItemId(String feedItemId) {
		this.feedItemId = feedItemId;
	}

	public String getFeedItemId() {
		return this.feedItemId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public String getFeedId() {
		return this.feedId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return this.itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemName() {
		return this.itemName;
	}

	public void setItemTypeId(String itemTypeId) {
		this.itemTypeId = itemTypeId;
	}

	public String getItemTypeId() {
		return this.itemTypeId;
	}

	public void setItemTypeName(String itemTypeName) {
		this.itemTypeName = itemTypeName;
	}

	public String getItemTypeName() {
		return this.itemTypeName;
	}

	public void setSourceCode(String sourceCode) {
		this.sourceCode = sourceCode;
	}

	public String getSourceCode() {
		return this.sourceCode;
	}

	/**
	 * The field is an Integer rather than an int, so null is allowed, and unboxing a null result
	 * to int throws NullPointerException.
	 */
	public void setSourceTypeId(Integer sourceTypeId) {
		this.sourceTypeId = sourceTypeId;
	}

	public Integer getSourceTypeId() {
		return this.sourceTypeId;
	}

	/**
	 * The value is stored as given, with no sign, scale or null check. BigDecimal keeps scale, so
	 * 2.0 and 2.00 are unequal under equals but equal under compareTo.
	 */
	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getQuantity() {
		return this.quantity;
	}

	/**
	 * This is also a nullable Integer set apart from unitName, and nothing here keeps the two in
	 * agreement.
	 */
	public void setUnitId(Integer unitId) {
		this.unitId = unitId;
	}

	public Integer getUnitId() {
		return this.unitId;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getUnitName() {
		return this.unitName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public String getDeleteTime() {
		return this.deleteTime;
	}

	public String getFactid() {
		return factid;
	}

	public void setFactid(String factid) {
		this.factid = factid;
	}
}
