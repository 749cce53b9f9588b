/*
 * Servlet that exposes two web methods under the yuantongexpress path, each returning a fixed
 * value without reading the request or the query parameters.
 */
package com.mirifen.service.yuantongExpress;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

public class YuanTongServlet extends WebMethodServlet
{
	private final static Logger L = Logger.getLogger(YuanTongServlet.class);

	@Override
	public void init() throws ServletException {
		// Global configuration is fetched before the base servlet's init runs; the returned object
		// is not kept.
		GlobalConfig.get();
		super.init();
	}

	/**
	 * Every request to accept_routes gets the constant 100.
	 */
	@WebMethod(value = "yuantongexpress/accept_routes")
	public int refresh_token(HttpServletRequest req, QueryParams qp) throws
			IOException
	{
		return 100;
	}

	/**
	 * Each call to the test path returns a new empty Record.
	 */
	@WebMethod(value = "yuantongexpress/test")
	public Record back_route(HttpServletRequest req, QueryParams qp) throws IOException, ParserConfigurationException, TransformerConfigurationException
	{

return new Record();
	}

}
