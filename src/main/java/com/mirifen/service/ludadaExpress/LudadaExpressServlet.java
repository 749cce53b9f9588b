/*
 * Web endpoint class for courier callbacks, which registers the paths ludada/back_dc and
 * ludada/back_route through WebMethod. Both handlers ignore their request and parameters and
 * return false.
 */
package com.mirifen.service.ludadaExpress;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

public class LudadaExpressServlet extends WebMethodServlet {
	
	private static final Logger L = Logger.getLogger(LudadaExpressServlet.class);
	
	@Override
	public void init() throws ServletException {
		// Loads GlobalConfig before the base servlet's own init runs.
		GlobalConfig.get();
		super.init();
	}
	
	//暂不处理，始终返回false
	@WebMethod("ludada/back_dc")
	public boolean back_dc(HttpServletRequest req, QueryParams qp) throws IOException, ParserConfigurationException, TransformerConfigurationException{
		return false;
	}
	
	//暂不处理，始终返回false
	@WebMethod("ludada/back_route")
	public boolean back_route(HttpServletRequest req, QueryParams qp) throws IOException, ParserConfigurationException, TransformerConfigurationException{
		return false;
	}
	
}
