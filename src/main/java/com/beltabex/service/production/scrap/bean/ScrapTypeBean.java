/*
 * Serializable holder for a scrap type's id, name, create time and delete time. Its id and name
 * line up with scrapTypeId and scrapTypeName in ScrapBean.
 */
package com.beltabex.service.production.scrap.bean;

import java.io.Serializable;

public class ScrapTypeBean implements Serializable {

	private Integer scrapTypeId;
	private String scrapTypeName;
	/**
	 * Times stay strings, with no format enforced.
	 */
	private String deleteTime;
	private String createTime;


	public ScrapTypeBean() {
		// nothing
	}

	/**
	 * Copies all four fields one by one; a null bean throws NullPointerException.
	 */
	public ScrapTypeBean(ScrapTypeBean bean) {
		scrapTypeId = bean.scrapTypeId;
		scrapTypeName = bean.scrapTypeName;
		deleteTime = bean.deleteTime;
		createTime = bean.createTime;
	}

	public void setScrapTypeId(Integer scrapTypeId) {
		this.scrapTypeId = scrapTypeId;
	}

	public Integer getScrapTypeId() {
		return scrapTypeId;
	}

	public void setScrapTypeName(String scrapTypeName) {
		this.scrapTypeName = scrapTypeName;
	}

	public String getScrapTypeName() {
		return scrapTypeName;
	}

	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public String getDeleteTime() {
		return deleteTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}
}
