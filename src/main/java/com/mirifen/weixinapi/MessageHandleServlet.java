/*
 * Serves weixinapi/index in two modes: a GET runs Message.access and echoes the echostr parameter
 * back as plain text, and any other method hands the request to Message.acceptMessage and returns
 * its result directly. weixinapi/healthcheck always answers success.
 */
package com.mirifen.weixinapi;

import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.DirectResponse;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.weixinapi.wxreceivemsg.Message;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MessageHandleServlet extends WebMethodServlet {

	@Override
	public void init() throws ServletException {
		super.init();
	}

	@WebMethod(value = "weixinapi/index")
	public DirectResponse index(HttpServletRequest request, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
		response.setContentType("text/html;charset=utf-8");
		// Lowercasing sends GET, get or Get to the echo branch alike.
		boolean isGet = request.getMethod().toLowerCase().equals("get");
		if (isGet) {
			String signature = request.getParameter("signature");
			// 时间戳
			String timestamp = request.getParameter("timestamp");
			// 随机数
			String nonce = request.getParameter("nonce");
			// A missing echostr yields an empty body rather than null.
			String echostr = qp.getString("echostr", "");

			Message.access(request, response);
			// Set after Message.access so the echoed value goes out as text/plain, replacing the
			// earlier text/html type.
			response.setContentType("text/plain;charset=utf-8");
			return DirectResponse.of(echostr);
		} else {
			// Any exception from acceptMessage is printed, and the method then falls through to
			// return null.
			try {
				return DirectResponse.of(Message.acceptMessage(request, response));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;

	}


	@WebMethod(value = "weixinapi/healthcheck")
	public DirectResponse healthcheck(HttpServletRequest request, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {

		return DirectResponse.of("success");
	}


}
