/*
 * Captures one product within an imported delivery: product id, name and per-product order number,
 * an attached t_sys_product, group data, quantities split into bought and free, unit and original
 * price, and a ticket flag and amount. OrderImportDeliverEntity holds these in a list. Only
 * getters and setters exist, so every value is whatever the import code writes.
 */
package com.mirifen.entity.order;

import com.mirifen.entity.t_sys_product;
import java.io.Serializable;

/**
 * 导入订单的一个商品
 */
public class OrderImportProductEntity implements Serializable {

	private String productId = "";
	private String productName = "";
	private String productOrderNo = "";
	/**
	 * Null until setProduct is called; it is held alongside productId and productName, and nothing
	 * here keeps them consistent.
	 */
	private t_sys_product product;
	private String groupId = "";
	private String groupName = "";
	private int groupType;
	/**
	 * quantity, buyQuantity and freeQuantity are boxed and start at 0; no sum is enforced, so buy
	 * 2 plus free 1 does not set quantity to 3 here. After a setter is given null, the getter
	 * returns null and unboxing it throws.
	 */
	private Integer quantity = 0;
	private Integer buyQuantity = 0;
	private Integer freeQuantity = 0;
	/**
	 * unitPrice and originalPrice are boxed Floats starting at 0f; any difference between them is
	 * left for callers to compute.
	 */
	private Float unitPrice = 0f;
	private Float originalPrice = 0f;
	/**
	 * Unlike the boxed quantity and price fields, ticketFlag and ticketAmount are primitives, so
	 * they can never be null and read 0 until set.
	 */
	private int ticketFlag;
	private float ticketAmount;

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

	public String getProductOrderNo() {
		return productOrderNo;
	}

	public void setProductOrderNo(String productOrderNo) {
		this.productOrderNo = productOrderNo;
	}

	public t_sys_product getProduct() {
		return product;
	}

	public void setProduct(t_sys_product product) {
		this.product = product;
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

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Integer getBuyQuantity() {
		return buyQuantity;
	}

	public void setBuyQuantity(Integer buyQuantity) {
		this.buyQuantity = buyQuantity;
	}

	public Integer getFreeQuantity() {
		return freeQuantity;
	}

	public void setFreeQuantity(Integer freeQuantity) {
		this.freeQuantity = freeQuantity;
	}

	public Float getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(Float unitPrice) {
		this.unitPrice = unitPrice;
	}

	public Float getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(Float originalPrice) {
		this.originalPrice = originalPrice;
	}

	public int getTicketFlag() {
		return ticketFlag;
	}

	public void setTicketFlag(int ticketFlag) {
		this.ticketFlag = ticketFlag;
	}

	public float getTicketAmount() {
		return ticketAmount;
	}

	public void setTicketAmount(float ticketAmount) {
		this.ticketAmount = ticketAmount;
	}

}
