/*
 * Serves the site's news, blog-label, store, city and address endpoints, each bound to a
 * "website/..." route by @WebMethod. Most handlers read values from QueryParams, sometimes call
 * PortalContext first, and hand the work to a logic object taken from GlobalLogics. The news and
 * blog-label status toggles do their own read-then-write through queryIdentity and updateIdentity.
 * init() reads GlobalConfig once to build and initialise an image storage object and an image URL
 * pattern, which are kept on the servlet instance.
 */
package com.mirifen.repertory.website;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.LocalUtils;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.t_mall_news;
import com.mirifen.entity.t_mall_news_label;
import com.mirifen.entity.t_sys_city;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebSiteServlet extends WebMethodServlet {

	/**
	 * Built by reflection from the class name in config key "service.servlet.imgStorage", then
	 * initialised in init().
	 */
	private StaticFileStorage imgStorage;
	/**
	 * Format pattern with one %s placeholder, read from "service.imgUrlPattern" with
	 * "/imgStorage/%s" as the default.
	 */
	private String imgPattern;

	@Override
	public void init() throws ServletException {
		Configuration conf = GlobalConfig.get();
		// The configuration is fetched before the parent servlet is initialised, and the storage
		// object is built only after super.init() returns.
		super.init();
		this.imgStorage = (StaticFileStorage) ClassUtils2.newInstance(conf.getString(
				"service.servlet.imgStorage", ""));
		// The storage's own init() runs once here, before any request is served by this servlet
		// instance.
		this.imgStorage.init();
		
		this.imgPattern = conf.getString("service.imgUrlPattern",
				"/imgStorage/%s");
	}
	
	@WebMethod("website/getwebnewslist")
	public Record getwebnewslist(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		// The context returned for this request is discarded; the call runs before the list is
		// loaded, so a failure here stops the request.
		PortalContext.getContext(req, qp, false, false);

		return GlobalLogics.getWebSiteLogic().getWebNewsList(qp) ;
    
	}
	
	@WebMethod("website/getPCwebnewslist")
	public Record getPcwebnewslist(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, false, false);

		return GlobalLogics.getWebSiteLogic().getPcwebnewslist(qp) ;
    
	}
	@WebMethod("website/deletewebnews")
	public boolean deletewebnews(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, true, false);
		
		
		// Missing "ID" yields 0; getInt's result is cast to int before it is passed on.
		int id = (int)qp.getInt("ID", 0);
		return GlobalLogics.getWebSiteLogic().deleteWebNews(id);
		
    
	}
	
	@WebMethod("website/savewebnews")
	public Record savewebnews(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, true, false);
		
		
		 // The save result is turned into a Record with state 1 and a success message, or state 0
		 // and a failure message.
		 boolean ret = GlobalLogics.getWebSiteLogic().saveWebNews(qp);
		 Record result = new Record();
		 result.set("state",ret?1:0);
		 result.set("message",ret?"保存成功":"保存失败");
		 return result;
    
	}
	
	@WebMethod("website/getwebnews")
	public Record getwebnews(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		// Unlike the list and delete handlers, this one passes false then true to getContext.
		PortalContext.getContext(req, qp, false, true);
		
		int id = (int)qp.getInt("ID", 0);
		return GlobalLogics.getWebSiteLogic().getWebNews(id);
    
	}
	@WebMethod("website/getnews")
	public Record getnews(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
		
		PortalContext.getContext(req, qp, false, true);
		
		int id = (int)qp.getInt("ID", 0);
		// Uses getNews rather than getWebNews, with the same "ID" parameter defaulting to 0.
		return GlobalLogics.getWebSiteLogic().getNews(id);
		
	}
	
	@WebMethod("website/changewebnewsstatus")
	public boolean changeWebNewsStatus(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, false, true);
		int id = (int)qp.getInt("ID", 0);
		// Loads the news row by ID through the order logic's generic identity query on the
		// t_mall_news table.
		final Record news = GlobalLogics.getMallOrderLogic().queryIdentity(t_mall_news.class,id);
		
		// When no row matches, nothing is updated and the endpoint returns false.
		if (news.isEmpty())
		    return false;
		
		// A missing STATUS reads as 0, so it is set to 1 below.
		int status = (int)news.getInt("STATUS", 0);
		
		// Only a stored 1 becomes 0; any other value, such as 0 or 2, becomes 1.
		if( status == 1){
			status = 0;
		}else{
			status = 1;
		}
		
		// The update takes string values, so the new status is written as "0" or "1".
		Map<String, String> map = new HashMap<>();
		map.put("STATUS",Integer.toString(status));
		
		// Returns whether updateIdentity reported success for this one-column update.
		return GlobalLogics.getMallOrderLogic().updateIdentity(t_mall_news.class, id,map).success();

    
	}
	
	@WebMethod("website/getnewslist")
	public Record getnewslist(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, true, false);
		
		// Unlike getwebnewslist, this list handler passes true then false to getContext before
		// loading.
		return GlobalLogics.getWebSiteLogic().getNewsList(qp);
    
	}
	
	@WebMethod("website/gettopnews")
	public RecordSet gettopnews(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, true, false);
		
		// Takes no query values; the top-news set comes straight from the logic layer.
		return GlobalLogics.getWebSiteLogic().getTopNews();
    
	}	
	
	@WebMethod("website/changeWebNewsTopStatus")
	public boolean changeWebNewsTopStatus(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, false, true);
		int id = (int)qp.getInt("ID", 0);
		// TOP is written as given, with 0 when the parameter is absent; no read of the current row
		// happens first.
		int top = (int)qp.getInt("TOP", 0);
		
		Map<String, String> map = new HashMap<>();
		map.put("TOP",Integer.toString(top));
		
		return GlobalLogics.getMallOrderLogic().updateIdentity(t_mall_news.class, id,map).success();

    
	}
	
	@WebMethod("website/getwebbloglist")
	public Record getwebbloglist(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, false, false);
		// Same pattern as the news list handlers, but loads blog entries.
		return GlobalLogics.getWebSiteLogic().getWebblogList(qp) ;
    
	}
	@WebMethod("website/getPCwebbloglist")
	public Record getPCwebbloglist(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, false, false);
		
		return GlobalLogics.getWebSiteLogic().getPCWebblogList(qp) ;
    
	}
	
	@WebMethod("website/changeWebBlogLabelStatus")
	public boolean changeWebBlogLabelStatus(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, false, true);
		int id = (int)qp.getInt("ID", 0);
		// Same toggle as changeWebNewsStatus, but on the t_mall_news_label table: an empty lookup
		// returns false, and STATUS 1 becomes 0 while any other value becomes 1.
		final Record news = GlobalLogics.getMallOrderLogic().queryIdentity(t_mall_news_label.class,id);
		
		if (news.isEmpty())
		    return false;
		
		int status = (int)news.getInt("STATUS", 0);
		
		if( status == 1){
			status = 0;
		}else{
			status = 1;
		}
		
		Map<String, String> map = new HashMap<>();
		map.put("STATUS",Integer.toString(status));
		
		return GlobalLogics.getMallOrderLogic().updateIdentity(t_mall_news_label.class, id,map).success();

    
	}
	@WebMethod("website/getWebBlogLabel")
	public Record getWebBlogLabel(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, false, true);
		
		int id = (int)qp.getInt("ID", 0);
		// "ID" defaults to 0 when absent.
		return GlobalLogics.getWebSiteLogic().getWebBlogLabel(id);
    
	}
	
	@WebMethod("website/deleteWebBlogLabel")
	public boolean deleteWebBlogLabel(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, true, false);
		
		
		int id = (int)qp.getInt("ID", 0);
		// The delete result from the logic layer is returned unchanged.
		return GlobalLogics.getWebSiteLogic().deleteWebBlogLabel(id);
		
    
	}
	
	@WebMethod("website/saveWebBlogLabel")
	public Record saveWebBlogLabel(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, true, false);
		
		
		 // Wrapped the same way as savewebnews: state 1 or 0 with a matching message.
		 boolean ret = GlobalLogics.getWebSiteLogic().saveWebBlogLabel(qp);
		 Record result = new Record();
		 result.set("state",ret?1:0);
		 result.set("message",ret?"保存成功":"保存失败");
		 return result;
    
	}
	
	@WebMethod("website/getArticle")
	public Record getArticle(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		// No PortalContext call is made here; page defaults to 1 and count to 20.
		int page = (int) qp.getInt("page", 1);
		int count = (int) qp.getInt("count", 20);
		
		return GlobalLogics.getWebSiteLogic().getArticle(qp, page, count);
    
	}
	
	@WebMethod("website/testImageServerUrl")
	public String testImageServerUrl(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		int page = (int) qp.getInt("page", 1);
		int count = (int) qp.getInt("count", 20);
		
		// Returns the two resource strings from ImageMerge joined by a comma, the second built
		// from a freshly generated random id.
		String temp = ImageMerge.getImageResoure("1234567890");
		
		String temp2 = ImageMerge.getImageResoure(RandomUtils.generateStrId());
		
		return temp+","+temp2;
    
	}
	
	@WebMethod("website/getAddress")
	public Record getAddress(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		// Takes no parameters and returns the logic layer's address record.
		return GlobalLogics.getWebSiteLogic().getAddress();
    
	}
	
	@WebMethod("website/getStoreInfoList")
	public Record getStoreInfoList(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		int page = (int) qp.getInt("page", 1);
		int count = (int) qp.getInt("count", 20);
		
		// Only city and address are copied into the filter record, both defaulting to empty
		// strings, and the paging values are passed alongside.
		Record record=new Record();
	    record.put("city",qp.getString("city", ""));
	    record.put("address",qp.getString("address", ""));
		
		return GlobalLogics.getWebSiteLogic().getAddress(record,page,count);
    
	}
	
	
	
	
	@WebMethod("website/addStore")
	public BaseReponse<String> addStore(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
		
		PortalContext.getContext(req, qp, true, false);
		
		// The response's data is set to "ok" or "fail" below; no other field is set here.
		BaseReponse<String> baseReponse = new BaseReponse<>();
		
		int page = (int) qp.getInt("page", 1);
		int count = (int) qp.getInt("count", 20);
		
		Record record=new Record();
		
	    record.put("city",qp.getString("city", ""));
	    // ID defaults to the string "0", while every other store field defaults to an empty
	    // string.
	    record.put("ID",qp.getString("ID", "0"));
	    record.put("address",qp.getString("address", ""));
	    record.put("latitude",qp.getString("latitude", ""));
	    record.put("longitude",qp.getString("longitude", ""));
	    record.put("store",qp.getString("store", ""));//负责人电话
	    record.put("store_name",qp.getString("store_name", ""));//门店名称
	    record.put("BD",qp.getString("BD", ""));//负责人
	    record.put("category",qp.getString("category", ""));//经营产品
	    record.put("status",qp.getString("status", ""));//营业状态
	    
	    
	    // The boolean from addStore becomes the text "ok" when true and "fail" when false.
	    baseReponse.setData(GlobalLogics.getWebSiteLogic().addStore(record)?"ok":"fail");
	    
		return baseReponse;
    
	}
	
	
	
	@WebMethod("website/getStore")
	public Record getStore(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		// Any value other than "IP", including an empty string, is passed to getStore unchanged.
		String city = qp.getString("city", "");
		
		if("IP".equals(city)) { // 城市传入 IP 时，按请求 IP 获取所在城市名称
			t_sys_city localCity = LocalUtils.getCityByIp(req);
			if(localCity!=null){
				city = localCity.getCityName();
			}else{
				// When the IP lookup finds no city, Beijing is used as the city.
				city="北京";
			}
		}
		
		return GlobalLogics.getWebSiteLogic().getStore(city);
    
	}
	
	@WebMethod("website/getStoreById")
	public Record getStoreById(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
  		// Reads the key "Id", not the "ID" used by the other handlers, and defaults to 0.
  		int Id = (int)qp.getInt("Id", 0);
		
		return GlobalLogics.getWebSiteLogic().getStoreById(Id);
    
	}
	
	
	@WebMethod("website/getLastAddress")
	public Record getLastAddress(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
			throws UnsupportedEncodingException {
     
		// Unlike getContext, this variant also receives the response, and the Context it returns
		// is passed to the consignee logic.
		Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
		
		return GlobalLogics.getMallConsigneeLogic().getLastConsigneeAddress(ctx);
    
	}
	
	/*
    获取门店所在城市列表，msg 中返回请求 IP 所在城市
	*/
	@WebMethod("website/getAllCity")
	public BaseReponse<RecordSet> getAllCity(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		BaseReponse<RecordSet> baseReponse= new BaseReponse<>();
		
		// The msg field carries the caller's city name, or an empty string when the IP lookup
		// returns null.
		t_sys_city localCity = LocalUtils.getCityByIp(req);
		baseReponse.setmsg(localCity==null?"":localCity.getCityName());
		
		// The data field holds the city list returned by getCity4Store.
		baseReponse.setData(GlobalLogics.getWebSiteLogic().getCity4Store());
		
		return baseReponse;
    
	}
	
	@WebMethod("website/updateAddress")
	public boolean updateAddress(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
     
		PortalContext.getContext(req, qp, true, false);
		
		// Both location and ID are read as strings, ID defaulting to "0", and passed along with
		// the full parameter set.
		String location = qp.getString("location", "");
		String id=qp.getString("ID", "0");
		
		return GlobalLogics.getWebSiteLogic().updateAddress(qp,location,id);
    
	}
	
	@WebMethod("website/getStoreStatistics")
	public Record getStoreStatistics(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
			throws UnsupportedEncodingException {
     
		String startTime = qp.getString("startTime", "");
		String endTime = qp.getString("endTime", "");
		
		try{
			// A non-empty day value d becomes "d 00:00:00" and the end becomes "d 23:59:59", so
			// both days are covered in full; empty strings stay empty.
			if (!startTime.equals("")) {
				startTime = startTime +" 00:00:00";
			}
			if (!endTime.equals("")) {
				endTime = endTime +" 23:59:59";
			}
		}
		catch(Exception e){
		}
		
		// Paging keys here are upper-case PAGE and COUNT, unlike the lower-case page and count
		// used elsewhere; defaults are 1 and 20.
		int page = (int) qp.getInt("PAGE", 1);
		int count = (int) qp.getInt("COUNT", 20);
		
		return GlobalLogics.getMallStoreStatisticsLogic().getStatistics(page,count,startTime,endTime);
    
	}
	
}
