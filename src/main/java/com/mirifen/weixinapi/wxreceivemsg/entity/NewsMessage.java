/*
 * Adds ArticleCount and the Articles list to the reply header, under the root xml. ArticleCount is
 * a string the caller sets and is not derived from the list, so the caller must keep the two
 * equal.
 */
package com.mirifen.weixinapi.wxreceivemsg.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

/**
 * News (图文) reply: ArticleCount and the Articles list of item elements.
 */
@XStreamAlias("xml")
public class NewsMessage extends BaseMessage {
	@XStreamAlias("ArticleCount")
	private String ArticleCount;

	@XStreamAlias("Articles")
	private List<Item> Articles;

	public String getArticleCount() {
		return ArticleCount;
	}

	public void setArticleCount(String articleCount) {
		ArticleCount = articleCount;
	}

	public List<Item> getArticles() {
		return Articles;
	}

	public void setArticles(List<Item> articles) {
		Articles = articles;
	}
}
