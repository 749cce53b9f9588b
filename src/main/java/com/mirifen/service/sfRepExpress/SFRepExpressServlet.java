/*
 * Exposes three web methods: two receive pushed status callbacks from the warehouse service, and
 * one looks up an outbound order's route. Each push handler reads the whole request body as UTF-8
 * and passes the text to the logic from GlobalLogics. It then writes an XML Response with success
 * true or false straight to the response writer and returns NoResponse. The query method returns
 * the Record built by SFRepXMLTools for the given ORDER_NO.
 */
package com.mirifen.service.sfRepExpress;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.NoResponse;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.read.biff.BiffException;

public class SFRepExpressServlet extends WebMethodServlet {
	private final static Logger L = Logger.getLogger(SFRepExpressServlet.class);
	
	@Override
	public void init() throws ServletException{
		GlobalConfig.get();
		super.init();
	}
	
	//超灵送入库状态通知
	@WebMethod("sfrep/in_rep_push")
	public NoResponse in_rep_push(HttpServletRequest req, QueryParams qp,  HttpServletResponse response) throws IOException, BiffException {
		// The encoding is set before the body is read, and the reader below also decodes
		// explicitly as UTF-8.
		req.setCharacterEncoding("UTF-8");
		PortalContext.getContext(req, qp,false, false);
		// 接收数据
		InputStream inputStream = req.getInputStream();
		String s = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuffer sb = new StringBuffer();
		// readLine drops line breaks, so a body that spans several lines is joined into one string
		// with no separators.
		while ((s = in.readLine()) != null) {
			sb.append(s);
		}
		in.close();
		inputStream.close();
		//处理接收的信息流
		boolean b = GlobalLogics.getSfRepLogic().createInRepPushStateAction(sb.toString());
		// A false from the logic, such as an inbound push whose product line matches no stored
		// line, gets the accept error reply. Exceptions are not caught here.
		if(!b){
			//reason 返回错误信息
			response.getWriter().print("<Response><success>false</success><reason>accept error</reason></Response>");
			return NoResponse.get();
		}
		//response  返回true,reason为空
		response.getWriter().print("<Response><success>true</success><reason></reason></Response>");
		return NoResponse.get();
	}
	
	//超灵送出库状态通知
	@WebMethod("sfrep/out_rep_push")
	public NoResponse out_rep_push(HttpServletRequest req, QueryParams qp,  HttpServletResponse response) throws IOException, BiffException {
		req.setCharacterEncoding("UTF-8");
		PortalContext.getContext(req, qp,false, false);
		// 接收数据
		InputStream inputStream = req.getInputStream();
		String s = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuffer sb = new StringBuffer();
		while ((s = in.readLine()) != null) {
			sb.append(s);
		}
		in.close();
		inputStream.close();
		// The body is read the same way as in in_rep_push. The logic records the route status and,
		// for status code 10, updates the order and its packages.
		boolean b = GlobalLogics.getSfRepLogic().createOutRepPushStateAction(sb.toString());
		if(!b){
			//reason 返回错误信息
			response.getWriter().print("<Response><success>false</success><reason>accept error</reason></Response>");
			return NoResponse.get();
		}
		//response  返回true,reason为空
		response.getWriter().print("<Response><success>true</success><reason></reason></Response>");
		return NoResponse.get();
	}
	
	
	//查询出库状态
	@WebMethod("sfrep/query_out_rep_state")
	public Record query_out_rep_state(HttpServletRequest req, QueryParams qp,  HttpServletResponse response) throws IOException, BiffException {
		// The lookup goes directly to SFRepXMLTools with the ORDER_NO parameter; the logic's
		// createSearchRepStateXML is not called here.
		String ORDER_NO = qp.getString("ORDER_NO");
		//返回查询的数据
		Record recs =  SFRepXMLTools.parserBackStrToQueryRoute(ORDER_NO);
		return recs;
	}
	
	

	
}
