/*
 * Exposes two web methods under the baishiexpress path through WebMethodServlet. Neither reads the
 * request: accept_routes returns the constant 100 and test returns an empty Record.
 */
package com.mirifen.service.baishiExpress;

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

public class BaiShiServlet extends WebMethodServlet {
    private final static Logger L = Logger.getLogger(BaiShiServlet.class);

    @Override
    public void init() throws ServletException {
        // Configuration is loaded before the base servlet initialises, so it is already in place
        // when super.init runs.
        GlobalConfig.get();
        super.init();
    }

	/**
	 * 百世调用接口
	 */
	@WebMethod("baishiexpress/accept_routes")
	public int refresh_token(HttpServletRequest req, QueryParams qp)
			throws IOException {
		return 100;
	}

    @WebMethod("baishiexpress/test")
    public Record back_route(HttpServletRequest req, QueryParams qp) throws IOException, ParserConfigurationException, TransformerConfigurationException {
        Record result = new Record();
        return result;
    }
}
