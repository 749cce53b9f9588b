/*
 * Holds the list of articles that make up one news material item, exposed through a plain getter
 * and setter.
 */
package com.mirifen.weixinapi.wxbase.wxmedia.model;

import com.mirifen.weixinapi.wxsendmsg.model.WxArticle;

import java.util.List;

/**
 * 图文素材
 */
public class News_Item {
	private List<WxArticle> news_item;
	public void setNews_item(List<WxArticle> news_item) {
		this.news_item = news_item;
	}
	public List<WxArticle> getNews_item() {
		return news_item;
	}
	
}
