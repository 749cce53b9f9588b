/*
 * Declares the operations a web site service offers for news, blogs, blog labels, articles,
 * addresses and stores; implementations read filters from QueryParams or take ids, and return a
 * Record, a RecordSet or a success flag.
 */
package com.mirifen.repertory.website;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;

public interface WebSiteLogic {
	
	public Record getWebNewsList(QueryParams qp);

	public Record getPcwebnewslist(QueryParams qp);
	
	public boolean deleteWebNews(int webNewsId);
	
	public boolean saveWebNews(QueryParams qp);

	public Record getWebNews(int webNewsId);

	public Record getNews(int newsId);
	
	public Record getNewsList(QueryParams qp);
	
	public RecordSet getTopNews();
	
	public Record getWebblogList(QueryParams qp);
	
	public Record getPCWebblogList(QueryParams qp);
	
	public Record getWebBlogLabel(int webBlogLabelId);
	
	public boolean deleteWebBlogLabel(int webBlogLabelId);
	
	public boolean saveWebBlogLabel(QueryParams qp);

	public Record getArticle(QueryParams qp, int resultType, int id);

	public Record getAddress();

	/**
	 * 添加门店
	 * @param data
	 */
	public boolean addStore(Record data);

	/**
	 * Paged overload of the no-argument getAddress, taking filter params along with a page and a
	 * count.
	 */
	public Record getAddress(Record params, int page, int count);

	public Record getStore(String uid);
	
	public RecordSet getCity4Store();
	
	public Record getStoreById(int storeId);

	/**
	 * Returns a boxed Boolean, unlike the other save and delete methods, so an implementation may
	 * return null.
	 */
	public Boolean updateAddress(QueryParams qp,String accountId,String status);

}
