/*
 * Exposes the recommendation service as web methods. Each handler reads query parameters, applies
 * defaults and delegates to the MallRecommendLogic from GlobalLogics, returning its Record or
 * RecordSet. Every handler except updateRecommend first builds a portal context from the request.
 */
package com.mirifen.repertory.mallrecommend;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MallRecommendServlet extends WebMethodServlet {
	@Override
	public void init() throws ServletException {
		GlobalConfig.get();
		super.init();
	}
	
	/**
	 * 获取推荐类型
	 */
	@WebMethod("mallrecommend/getrecommendtype")
	public RecordSet getRecommendType(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp, true, false);
		return GlobalLogics.getMallRecommendLogic().getRecommendType();
	}
	
	/**
	 * 根据推荐类型获取商品
	 */
	@WebMethod("mallrecommend/getrecommendproduct")
	public RecordSet getRecommendProduct(HttpServletRequest req,
			QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp, true, false);
		int recommendType = (int) qp.getInt("recommendType", 0);
		return GlobalLogics.getMallRecommendLogic().getRecommendProduct(recommendType);
	}

	/**
	 * 保存推荐商品
	 */
	@WebMethod("mallrecommend/saverecommendproduct")
	public Record saveRecommendProduct(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp, true, false);
		int recommendType = (int) qp.getInt("recommendType", 0);
		String product = qp.getString("product", "");
		// Fixed at 1, so these saves touch only group-1 rows, which are the rows
		// getRecommendProductOrderPlan and type-1 getRecommendProduct read. A checked value of 1
		// adds the product; any other value removes it.
		int groupType = 1;
		int sort=(int)qp.getInt("sort",0);
		int checked=(int)qp.getInt("checked",0);
		boolean b = GlobalLogics.getMallRecommendLogic().saveRecommendProduct(recommendType, product, groupType,sort, checked)
				.success();
		Record r = new Record();
		r.put("status", b ? 1 : 0);
		// status is 1 whenever the service reports success, for additions as well as removals.
		r.put("message", b ? "删除成功" : "删除失败");
		return r;
	}
	
	/**
	 * 猜你想买
	 */
	@WebMethod("mallrecommend/getrecommend")
	public RecordSet getRecommend(HttpServletRequest req,HttpServletResponse response, QueryParams qp)
			throws UnsupportedEncodingException {
		// Builds the mall context from request and response and passes its user id; the
		// implementation returns an empty set for every user.
		Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
		return GlobalLogics.getMallRecommendLogic().getRecommend(ctx.getUser_id());
	}

	@WebMethod("mallrecommend/updateRecommend")
	public Record updateRecommend(HttpServletRequest req, QueryParams qp)
			throws UnsupportedEncodingException {
		// The parameter is read under the name recommenType with default 2, so a call without it
		// rebuilds the sales-based list.
		int recommendType=(int)qp.getInt("recommenType",2);
		return GlobalLogics.getMallRecommendLogic().updateRecommend(recommendType);
	}
}
