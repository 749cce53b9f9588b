/*
 * Receives ERP order event calls through web methods after a token check. checkSafe compares the
 * request's token parameter with the configured erp_token, records an error when they differ, and
 * installs a shared context tied to the system user. Each handler reads one required parameter and
 * replies with an empty string.
 */
package com.mirifen.service.erpPublic.servlet;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;

@Controller
public class OrderEventServlet extends PreparedFilterServlet {
	/**
	 * Token callers must send; when erp_token is not configured every request is rejected.
	 */
	private String erpToken = GlobalConfig.get().getString("erp_token", null);
	/**
	 * Built once in the constructor and reused for every request, with the system user as its user
	 * id.
	 */
	private Context defaultContext = new Context();

	public OrderEventServlet()
	{
		defaultContext.setUser_id(Tools.getSystemUserId());
	}
	@Override
	protected ServiceResult checkSafe(ServiceResult success, JsonParams params, HttpServletRequest req, HttpServletResponse res) throws ServerException {
		if(erpToken == null || erpToken.isEmpty() || !erpToken.equals(params.getStringDef("token")))
			success.addErrorMessage("token not exist");

		Current.setContext(defaultContext);
		return success;
	}

	/**
	 * 订单打包事件
	 *
	 * @param q
	 *        orderNo - 订单号
	 * @return Object
	 */
	@WebMethod("public_erpOrderEvent/onPackage")
	public Object onPackage(JsonParams q) {
		// The order number is read but not used, and the reply is always an empty string.
		q.checkGetString("orderNo");
		return "";
	}

	/**
	 * 订单占用事件
	 * 
	 * @param q
	 *        proId
	 * @return Object
	 */
	@WebMethod("public_erpOrderEvent/onOccupy")
	public Object onOccupy(JsonParams q) {
		q.checkGetString("proId");
		return "";
	}


	/**
	 * 订单释放占用事件
	 * @param q
	 *        orderNo - 订单号
	 * @return Object
	 */
	@WebMethod("public_erpOrderEvent/onFreeOccupy")
	public Object onFreeOccupy(JsonParams q) {
		q.checkGetString("orderNo");
		return "";
	}
}
