/*
 * Holds one page of the batch material listing. The total and per-page counts are kept as strings
 * rather than numbers, and the entries are a list of WxItem. Every field stays null until it is
 * set.
 */
package com.mirifen.weixinapi.wxbase.wxmedia.model;

import java.util.List;

/**
 * Answer of cgi-bin/material/batchget_material.
 */
public class WxNews {
	private String total_count;
	private String item_count;
	private List<WxItem> item;

	public String getTotal_count() {
		return total_count;
	}

	public void setTotal_count(String total_count) {
		this.total_count = total_count;
	}

	public String getItem_count() {
		return item_count;
	}

	public void setItem_count(String item_count) {
		this.item_count = item_count;
	}

	public List<WxItem> getItem() {
		return item;
	}

	public void setItem(List<WxItem> item) {
		this.item = item;
	}

}
