/*
 * Contract for turning one incoming message, together with its servlet request and response, into
 * a reply string.
 */
package com.mirifen.weixinapi.wxreceivemsg;

import com.mirifen.weixinapi.wxreceivemsg.entity.InputMessage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ReceiveHandle {

	public String doHandle(HttpServletRequest request, HttpServletResponse response, InputMessage inputMessage);
	
}
