/*
 * Exposes one web method, meishisong/get, which loads a single order by a fixed order number,
 * submits it through the delivery logic and returns the platform's data, or an empty Record when
 * the address is not served or the call fails.
 */
package com.mirifen.service.meishisongExpress;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

public class MeiShiSongServlet extends WebMethodServlet {
	private static final Logger L = Logger.getLogger(MeiShiSongServlet.class);

	@Override
	public void init() throws ServletException {
		// Loads the global configuration before the base servlet initializes, so settings are
		// available to the web methods it registers.
		GlobalConfig.get();

		super.init();
	}

	@WebMethod("meishisong/get")
	public Record get_token(HttpServletRequest req, QueryParams qp) throws IOException, ParserConfigurationException, TransformerConfigurationException{

		// The order number is fixed, so every call resubmits the same order.
		Record order = GlobalLogics.getSysSold().getSingleOrderNo("2016071313572882265",false);
		Record rec1 = GlobalLogics.getMss().createOrder(order);
		return rec1;
	}

}
