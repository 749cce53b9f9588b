/*
 * Holds one product line of a manually created ERP order: product and group identity, group type,
 * quantity and unit price, with plain getters and setters and "" or 0 defaults. Instances sit in
 * the list on OrderErpEntity.
 */
package com.mirifen.entity.order;

import java.io.Serializable;

/**
 * ERP 手工建单的一个商品
 */
public class OrderErpProductEntity implements Serializable {

	private String productId = "";
	private String productName = "";
	private String groupId = "";
	private String groupName = "";
	private int groupType;
	/**
	 * quantity and unitPrice are independent values; no line total is computed here, so 3 at 12.5
	 * gives 37.5 only where a caller multiplies them.
	 */
	private int quantity;
	private float unitPrice;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public float getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(float unitPrice) {
		this.unitPrice = unitPrice;
	}

}
