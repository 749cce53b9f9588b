/*
 * Serializable holder for a scrap region's id, name, create time and delete time. Its id and name
 * match the scrapRegionId and scrapRegionName fields that ScrapBean carries.
 */
package com.beltabex.service.production.scrap.bean;

import java.io.Serializable;

public class ScrapRegionBean implements Serializable {

	/**
	 * An Integer key, so it stays null until it is set.
	 */
	private Integer scrapRegionId;
	private String scrapRegionName;
	private String createTime;
	private String deleteTime;


	public ScrapRegionBean() {
		// nothing
	}

	/**
	 * Copies all four fields; they are immutable String or Integer values, so the source and the
	 * copy stay independent.
	 */
	public ScrapRegionBean(ScrapRegionBean bean) {
		scrapRegionId = bean.scrapRegionId;
		scrapRegionName = bean.scrapRegionName;
		createTime = bean.createTime;
		deleteTime = bean.deleteTime;
	}

	public void setScrapRegionId(Integer scrapRegionId) {
		this.scrapRegionId = scrapRegionId;
	}

	public Integer getScrapRegionId() {
		return scrapRegionId;
	}

	public void setScrapRegionName(String scrapRegionName) {
		this.scrapRegionName = scrapRegionName;
	}

	public String getScrapRegionName() {
		return scrapRegionName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public String getDeleteTime() {
		return deleteTime;
	}
}
