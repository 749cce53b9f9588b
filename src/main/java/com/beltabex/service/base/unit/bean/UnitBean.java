/*
 * Carries one unit row: its id, the id of its upper unit, its name, creator details, the creation
 * time as text and a proportion quantity as a BigDecimal.
 */
package com.beltabex.service.base.unit.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class UnitBean implements Serializable{

	private Integer unitId;
	/**
	 * UnitServiceImpl looks this value up as another row's unitId to fill the upper unit of a
	 * UnitBO, and it passes the value to that lookup even when it is null.
	 */
	private Integer upperUnitId;
	private String unitName;
	private String createUserId;
	private String createUserName;
	private String createTime;
	private BigDecimal proportionQuantity;

	public UnitBean() {
	}

	/**
	 * Copies all seven fields from the given unit. They are Integer, String or BigDecimal, which
	 * are immutable, so the copy shares no changeable state with its source. A null argument
	 * throws NullPointerException.
	 */
	public UnitBean(UnitBean unitBean) {
		this.unitId = unitBean.unitId;
		this.upperUnitId = unitBean.upperUnitId;
		this.unitName = unitBean.unitName;
		this.createUserId = unitBean.createUserId;
		this.createUserName = unitBean.createUserName;
		this.createTime = unitBean.createTime;
		this.proportionQuantity = unitBean.proportionQuantity;
	}


	public Integer getUnitId() {
		return unitId;
	}

	public void setUnitId(Integer unitId) {
		this.unitId = unitId;
	}

	public Integer getUpperUnitId() {
		return upperUnitId;
	}

	public void setUpperUnitId(Integer upperUnitId) {
		this.upperUnitId = upperUnitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public BigDecimal getProportionQuantity() {
		return proportionQuantity;
	}

	public void setProportionQuantity(BigDecimal proportionQuantity) {
		this.proportionQuantity = proportionQuantity;
	}
}
