/*
 * Pairs an order's goods list with its store details as a plain holder; both fields start null and
 * the setters store the references they are given.
 */
package com.mirifen.entity.meishisong;

import java.io.Serializable;
import java.util.List;

public class Order_Items implements Serializable {
	private List<Order_Goods> order_goods;
	private Store_Info store_info;
	
	
	public Order_Items() {
		super();
	}


	
	public Order_Items(List<Order_Goods> order_goods, Store_Info store_info) {
		super();
		this.order_goods = order_goods;
		this.store_info = store_info;
	}



	/**
	 * Returns the stored list itself, not a copy, so edits by callers change this object.
	 */
	public List<Order_Goods> getOrder_goods() {
		return order_goods;
	}


	public void setOrder_goods(List<Order_Goods> order_goods) {
		this.order_goods = order_goods;
	}


	public Store_Info getStore_info() {
		return store_info;
	}


	public void setStore_info(Store_Info store_info) {
		this.store_info = store_info;
	}
	
	
	
}
