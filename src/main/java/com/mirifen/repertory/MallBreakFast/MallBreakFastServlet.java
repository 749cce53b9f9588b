/*
 * Servlet exposing the breakfast invite activity as web methods that each delegate to the logic
 * from GlobalLogics. Most endpoints build the mall context from the request, start with STATE "1"
 * and a success MSG, put the logic's result under DATA, and on any exception switch to STATE "-1"
 * with a failure message. Only the exception message is logged. getList skips this envelope and
 * returns the logic's record directly. Missing query parameters default to empty strings, or to
 * today's date for the date range.
 */
package com.mirifen.repertory.MallBreakFast;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MallBreakFastServlet extends WebMethodServlet{
	private static final Logger log = LoggerFactory.getLogger(MallBreakFastServlet.class);
	@Override
	public void init() throws ServletException {
	}
	
	/**
	 * 获取活动状态
	 */
	@WebMethod("mallBreakFast/getMallBreakFastState")
	public Record getMallBreakFastState(HttpServletRequest req, QueryParams qp, HttpServletResponse response){
		Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
		Record rs = new Record();
		rs.put("STATE", "1");
		rs.put("MSG","成功");
		try {
			// The caller's identity comes from the mall context, and the QR bind code and invite
			// id are passed as received.
			Record data = GlobalLogics.getMallBreakFastLogic().getMallBreakFastState(ctx.getUser_id(), qp.getString("qrcode_bind_code", ""),qp.getString("invite_id",""));
			rs.put("DATA", data);
		} catch (Exception e) {
			rs.put("STATE", "-1");
			rs.put("MSG","获取失败");
			log.error(e.getMessage());
		}
		return rs;
	}

	/**
	 * 保存邀请，返回 invite_id
	 */
	@WebMethod("mallBreakFast/saveMallBreakFastInvite")
	public Record saveMallBreakFastInvite(HttpServletRequest req, QueryParams qp, HttpServletResponse response){
		Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
		Record rs = new Record();
		rs.put("STATE", "1");
		rs.put("MSG","成功");
		try {
			String invite_id = GlobalLogics.getMallBreakFastLogic().saveMallBreakFastInvite(ctx.getUser_id(), qp.getString("qrcode_bind_code", ""));
			// An empty invite id signals failure without an exception. A null one would throw here
			// and end up in the catch as "失败".
			if(invite_id.equals("")){
				rs.put("STATE", "-1");
				rs.put("MSG","获取失败");
			}else{
				rs.put("invite_id", invite_id);
			}
		} catch (Exception e) {
			rs.put("STATE", "-1");
			rs.put("MSG","失败");
			log.error(e.getMessage());
		}
		return rs;
	}

	@WebMethod("mallBreakFast/getMallBreakFastDetail")
	public Record getMallBreakFastDetail(HttpServletRequest req, QueryParams qp, HttpServletResponse response){
		Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
		Record rs = new Record();
		rs.put("STATE", "1");
		rs.put("MSG","成功");
		try {
			Record data = GlobalLogics.getMallBreakFastLogic().getMallBreakFastDetail(ctx, qp.getString("invite_id",""));
			rs.put("DATA", data);
		} catch (Exception e) {
			rs.put("STATE", "-1");
			rs.put("MSG","获取失败");
			log.error(e.getMessage());
		}
		return rs;
	}
	
	@WebMethod("mallBreakFast/getMallBreakFastShareDetail")
	public Record getMallBreakFastShareDetail(HttpServletRequest req, QueryParams qp, HttpServletResponse response){
		Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
		Record rs = new Record();
		rs.put("STATE", "1");
		rs.put("MSG","成功");
		try {
			Record data = GlobalLogics.getMallBreakFastLogic().getMallBreakFastShareDetail(ctx, qp.getString("invite_id",""));
			rs.put("DATA", data);
		} catch (Exception e) {
			rs.put("STATE", "-1");
			rs.put("MSG","获取失败");
			log.error(e.getMessage());
		}
		return rs;
	}
	
	@WebMethod("mallBreakFast/joinMallBreakFast")
	public Record joinMallBreakFast(HttpServletRequest req, QueryParams qp, HttpServletResponse response){
		Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
		Record rs = new Record();
		rs.put("STATE", "1");
		rs.put("MSG","成功");
		try {
			// Nothing is returned on success, so STATE "1" only means the call did not throw.
			GlobalLogics.getMallBreakFastLogic().joinMallBreakFast(ctx, qp.getString("invite_id",""));
		} catch (Exception e) {
			rs.put("STATE", "-1");
			rs.put("MSG","获取失败");
			log.error(e.getMessage());
		}
		return rs;
	}
	
	/**
	 * 添加提现
	 */
	@WebMethod("mallBreakFast/SaveMallBreakFastCash")
	public Record SaveMallBreakFastCash(HttpServletRequest req, QueryParams qp, HttpServletResponse response){
		Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
		Record rs = new Record();
		rs.put("STATE", "1");
		rs.put("MSG","成功");
		try {
			// On success the logic's record replaces the envelope, so STATE and MSG are only
			// whatever it sets. If the call throws, the assignment never happens and the default
			// envelope is marked failed.
			rs = GlobalLogics.getMallBreakFastLogic().SaveMallBreakFastCash(ctx, qp.getString("invite_id",""));
		} catch (Exception e) {
			rs.put("STATE", "-1");
			rs.put("MSG","领取失败");
			log.error(e.getMessage());
		}
		return rs;
	}
	
	@WebMethod("mallBreakFast/getMyDetail")
	public Record getMyDetail(HttpServletRequest req, QueryParams qp, HttpServletResponse response){
		Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
		Record rs = new Record();
		rs.put("STATE", "1");
		rs.put("MSG","成功");
		try {
			// Uses the same qrcode_bind_code parameter as the state endpoint, keyed by the
			// caller's user id.
			Record data = GlobalLogics.getMallBreakFastLogic().getMyDetail(ctx.getUser_id(), qp.getString("qrcode_bind_code",""));
			rs.put("DATA", data);
		} catch (Exception e) {
			rs.put("STATE", "-1");
			rs.put("MSG","领取失败");
			log.error(e.getMessage());
		}
		return rs;
	}
	
	@WebMethod("mallBreakFast/getList")
	public Record getFitOrderList(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
		// The context result is not kept, and there is no try/catch, so any exception from getList
		// propagates to the servlet framework.
		PortalContext.getContext(req, qp, false, false);
		Record record = new Record();
		record = GlobalLogics.getMallBreakFastLogic().getList(qp);
		return record;
	}
	
	
	@WebMethod("mallBreakFast/buildOrders")
	public Record buildOrders(HttpServletRequest req, QueryParams qp, HttpServletResponse response) {
		// This endpoint uses getContext with true as its third argument rather than the mall
		// context.
		PortalContext.getContext(req, qp, true, false);
		Record rs = new Record();
		rs.put("STATE", "1");
		rs.put("MSG","成功");
		try {
			String date = DateUtils.date();
			// Without beginDate or endDate the range collapses to today, so a bare call builds
			// orders for the current date only.
			String beginDate = qp.getString("beginDate", date);
			String endDate = qp.getString("endDate", date);
			GlobalLogics.getMallBreakFastLogic().buildOrders(beginDate, endDate);
		} catch (Exception e) {
			rs.put("STATE", "-1");
			rs.put("MSG","领取失败");
			log.error(e.getMessage());
		}
		return rs;
	}
}
