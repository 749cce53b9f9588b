/*
 * Serializable holder for one item line of a scrap record. It holds item and item-type ids with
 * their names, a BigDecimal quantity with a unit id and name, a scrapId, a delete time and a
 * factory id. It only stores values: no field is checked or derived from another.
 */
package com.beltabex.service.production.scrap.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ScrapItemBean implements Serializable {

	/**
	 * An Integer id paired with unitName; the two are set independently.
	 */
	private Integer unitId;
	private String scrapId;
	private String scrapItemId;
	private String itemId;
	private String itemName;
	private String itemTypeId;
	private String itemTypeName;
	/**
	 * BigDecimal keeps decimal quantities exact, so 0.1 plus 0.2 stays 0.3; null means no quantity
	 * has been set.
	 */
	private BigDecimal quantity;
	private String unitName;
	/**
	 * The same string-typed delete time as ScrapBean, with no parsing here.
	 */
	private String deleteTime;
	private Integer factid;


	public ScrapItemBean() {
		// nothing
	}

	/**
	 * Copies 11 fields. quantity is shared with the source, which is harmless because BigDecimal
	 * is immutable.
	 */
	public ScrapItemBean(ScrapItemBean bean) {
		unitId = bean.unitId;
		scrapId = bean.scrapId;
		scrapItemId = bean.scrapItemId;
		itemId = bean.itemId;
		itemName = bean.itemName;
		itemTypeId = bean.itemTypeId;
		itemTypeName = bean.itemTypeName;
		quantity = bean.quantity;
		unitName = bean.unitName;
		deleteTime = bean.deleteTime;
		factid = bean.factid;
	}

	public String getScrapId() {
		return scrapId;
	}

	public void setScrapId(String scrapId) {
		this.scrapId = scrapId;
	}

	public void setUnitId(Integer unitId) {
		this.unitId = unitId;
	}

	public Integer getUnitId() {
		return unitId;
	}

	public void setScrapItemId(String scrapItemId) {
		this.scrapItemId = scrapItemId;
	}

	public String getScrapItemId() {
		return scrapItemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemTypeId(String itemTypeId) {
		this.itemTypeId = itemTypeId;
	}

	public String getItemTypeId() {
		return itemTypeId;
	}

	public void setItemTypeName(String itemTypeName) {
		this.itemTypeName = itemTypeName;
	}

	public String getItemTypeName() {
		return itemTypeName;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public String getDeleteTime() {
		return deleteTime;
	}

	public Integer getFactid() {
		return factid;
	}

	public void setFactid(Integer factid) {
		this.factid = factid;
	}
}
