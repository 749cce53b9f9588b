/*
 * Exposes three web methods that forward to the courier logic from GlobalLogics and return its
 * Record. The route endpoint queries one literal waybill, the create endpoint always sends with
 * retry set, and the order query first runs ExpressService route handling for the "SF" flag before
 * asking the courier about the order.
 */
package com.mirifen.service.sfExpress;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.service.express.ExpressService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

public class SFExpressServlet extends WebMethodServlet {
	private static final Logger L = Logger.getLogger(SFExpressServlet.class);
	
	public void init() throws ServletException {
		// Loads the global configuration before the base servlet initializes.
		GlobalConfig.get();
		super.init();
	}
	
	@WebMethod("sfexpress/get_route")
	public Record get_token(HttpServletRequest req,QueryParams qp) throws IOException, ParserConfigurationException, TransformerConfigurationException {
		// Request parameters are not read; the route query always uses this literal waybill.
		Record rec1 = GlobalLogics.getSfExpressLogic().queryOrderRoute("610318611638");
		return rec1;
	}
	
	@WebMethod("sfexpress/create")
	public Record create(HttpServletRequest req,QueryParams qp) throws IOException, ParserConfigurationException, TransformerConfigurationException {
		// The order number comes from the request and retry is always set, so each call sends a new
		// randomized orderid.
		String ORDER_NO = qp.getString("ORDER_NO");
		Record rec1 = GlobalLogics.getSfExpressLogic().createOrder(ORDER_NO,true);
		return rec1;
	}
	
	@WebMethod("sfexpress/query_order")
	public Record query_order(HttpServletRequest req,QueryParams qp) throws IOException, ParserConfigurationException, TransformerConfigurationException {
		String ORDER_NO = qp.getString("ORDER_NO");
		// Runs route handling for the order first and discards its result; only the courier order
		// query is returned.
		ExpressService.queryOrderRouteByFlag("SF", ORDER_NO);
		Record rec1 = GlobalLogics.getSfExpressLogic().queryOrder(ORDER_NO);
		return rec1;
	}
	
	
}
