/*
 * Serves the dashboard web methods under the "dashboard/" path. get_mine reads the current user's
 * modules and sets one boolean flag per dashboard section. It then fetches only the flagged
 * sections, through GlobalLogics.getDashboard() or the TMall logic, and puts each result into one
 * Record under a fixed key. The sold_*, tmall_double and export_waybill_err methods each build a
 * Context and return a single section directly, without checking modules. Each section fetch hands
 * its work to the logic classes, so this servlet holds no state of its own.
 */
package com.mirifen.service.dashboard;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.service.express.ShortUrl;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class DashboardServlet extends WebMethodServlet {
	
	@Override
	public void init() throws ServletException {
		// The configuration returned here is discarded. The call only ensures GlobalConfig.get()
		// runs before the base servlet's own initialization.
		GlobalConfig.get() ;
		super.init();
	}

	
	/**
	 * 获得我的 仪表盘
	 */
	@WebMethod("dashboard/get_mine")
	public Record get_mine(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException{
		// The Context built here supplies the user id that decides which dashboard sections this
		// user sees.
		Context ctx = PortalContext.getContext(req, qp, true, true);
		Record out_rec = new Record();
		// The MOD_URL of each returned module record drives the section flags below.
		RecordSet recs_mod = GlobalLogics.getUserMod().getModSonAll(ctx.getUser_id());
		// Each flag starts false and only ever becomes true inside the loop, so the order of the
		// modules does not change the result.
		boolean not_deliver = false;
		boolean not_send = false;
		boolean error_package = false;
		boolean error_package_time = false;
		boolean error_pickup_time = false;
		
		boolean error_express = false;
		boolean tk_order = false;
		boolean allo_task_received = false;
		boolean allo_goods_received = false;
		boolean print_double = false;
		boolean error_print = false;
		boolean error_occupy = false;
		
		for(Record mod : recs_mod){
			// Lowercasing makes the comparison case-insensitive. For example,
			// "Admin_Sys_Sold_View_List.html" matches "admin_sys_sold_view_list.html".
			String MOD_URL = mod.getString("MOD_URL").toLowerCase();
			// Any one of these five order pages turns on seven sections at once.
			if(MOD_URL.equals("admin_sys_sold_view_list.html") || MOD_URL.equals("mall_order_express_list.html") || MOD_URL.equals("admin_sys_sold_new_manual.html") || MOD_URL.equals("admin_sys_order_update_history_list.html")
					|| MOD_URL.equals("admin_sys_sold_edit_order_meiyu.html")){
				
				not_send = true;
				error_print = true;
				print_double = true;
				not_deliver = true;
				error_package_time = true;
				error_occupy = true;
				error_pickup_time = true;
			}
			if(MOD_URL.equals("admin_sys_sold_view_list.html") || MOD_URL.equals("mall_order_express_list.html") || MOD_URL.equals("admin_sys_sold_new_manual.html") || MOD_URL.equals("admin_sys_order_update_history_list.html")
					|| MOD_URL.equals("admin_sys_sold_edit_order_meiyu.html")){
				error_package = true;
				print_double = true;
			}
			// Only the meiyu order-edit page turns on the ERROR_EXPRESS section.
			if(MOD_URL.equals("admin_sys_sold_edit_order_meiyu.html")){
				error_express = true;
			}	
			// Either of the two tk list pages turns on TK_ORDER.
			if(MOD_URL.equals("admin_sys_sold_tk_list.html") || MOD_URL.equals("admin_sys_sold_accepttk_list.html")){
				tk_order = true;
			}
		}
		// Sections whose flag stays false are left out of out_rec entirely. For example, a user
		// whose only module is admin_sys_sold_tk_list.html gets a Record holding just TK_ORDER.
		if( not_send ){
			RecordSet recs_not_send = GlobalLogics.getDashboard().getNoSendExpress(ctx);
			out_rec.put("NOT_SEND", recs_not_send);	
		}
		if( not_deliver ){
			RecordSet recs_not_deliver_id = GlobalLogics.getDashboard().getNoDeliverId(ctx);
			out_rec.put("NOT_DELIVER_ID", recs_not_deliver_id);	
		}
		
		// One flag fills two keys here: PRINT_DOUBLE and PRINT_WAYBILL_ERR.
		if (print_double){
			RecordSet recs_print_double = GlobalLogics.getDashboard().getPrintDouble(ctx);
			out_rec.put("PRINT_DOUBLE", recs_print_double);	
			
			RecordSet recs_tmall_WAYBILL_ERR = GlobalLogics.getDashboard().getErrorPrintWaybillNo(ctx);
			out_rec.put("PRINT_WAYBILL_ERR", recs_tmall_WAYBILL_ERR);	
		}
		if ( error_package){
			// This section comes from the TMall logic rather than the dashboard, keyed by the
			// first ten characters of DateUtils.now().
			RecordSet recs_tmall_double = GlobalLogics.getTMallLogic().getDoubleChannelOrder(DateUtils.now().substring(0,10));
			out_rec.put("TMALL_ORDER_DOUBLE", recs_tmall_double);
		}
		if (error_print){
			RecordSet recs_error_print = GlobalLogics.getDashboard().getErrorPrint(ctx);
			out_rec.put("ERROR_PRINT", recs_error_print);	
		}
		
		
		if ( error_express){
			RecordSet recs_error_express = GlobalLogics.getDashboard().getErrorExpressOrder(ctx);
			out_rec.put("ERROR_EXPRESS", recs_error_express);
		}
		if ( error_package_time){
			// Fetching this section also updates the matching orders' pick-up time, so loading the
			// dashboard can write data.
			RecordSet recs_error_package_time = GlobalLogics.getDashboard().getErrorPackagePickUpTime(ctx);
			out_rec.put("ERROR_PACKAGE_TIME", recs_error_package_time);
		}
		if ( error_pickup_time){
			RecordSet recs_error_pickup_time = GlobalLogics.getDashboard().getErrorOrderPickUpTime(ctx);
			out_rec.put("ERROR_PICKUP_TIME", recs_error_pickup_time);
		}
		
		if ( tk_order ){
			RecordSet recs_tk = GlobalLogics.getDashboard().getTkOrder(ctx);
			out_rec.put("TK_ORDER", recs_tk);	
		}

		if ( allo_task_received ){
			RecordSet recs_received = GlobalLogics.getDashboard().getAllocationReceived(ctx);
			out_rec.put("ALLO_TASK_RECEIVED", recs_received);	
		}
		if ( allo_goods_received ){
			RecordSet recs_goods_received = GlobalLogics.getDashboard().getAllocationAcceptGoods(ctx);
			out_rec.put("ALLO_GOODS_RECEIVED", recs_goods_received);	
		}
		
		// When no module matches, this returns an empty Record.
		return out_rec ;
	}
	
	@WebMethod("dashboard/s")
	public String www(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException {
		
		// The request and query parameters are not read. The result depends only on the fixed
		// identifier passed to ShortUrl.
		String shorturl = ShortUrl.getShortUrl("2016040618235852804");
		
		return shorturl ;
	}
	
	@WebMethod("dashboard/sold_wfh")
	public RecordSet sold_wfh(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		// Returns the same data as the NOT_SEND key of get_mine.
		RecordSet recs_not_send = GlobalLogics.getDashboard().getNoSendExpress(ctx);
		return recs_not_send;
	}
	@WebMethod("dashboard/sold_wdy")
	public RecordSet sold_wdy(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		// Returns the same data as the ERROR_PRINT key of get_mine.
		RecordSet recs_not_send = GlobalLogics.getDashboard().getErrorPrint(ctx);
		return recs_not_send;
	}
	@WebMethod("dashboard/sold_cfdy")
	public RecordSet sold_cfdy(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		// Returns the same data as the PRINT_DOUBLE key of get_mine.
		RecordSet recs_not_send = GlobalLogics.getDashboard().getPrintDouble(ctx);
		return recs_not_send;
	}
	@WebMethod("dashboard/sold_drwlcw")
	public RecordSet sold_drwlcw(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		// Returns the same data as the ERROR_EXPRESS key of get_mine.
		RecordSet recs_not_send = GlobalLogics.getDashboard().getErrorExpressOrder(ctx);
		return recs_not_send;
	}
	@WebMethod("dashboard/tmall_double")
	public RecordSet tmall_double(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException {
		// The Context is built but not kept, because the TMall query needs only the date prefix.
		PortalContext.getContext(req, qp, true, true);
		RecordSet recs_tmall_double = GlobalLogics.getTMallLogic().getDoubleChannelOrder(DateUtils.now().substring(0,10));
		return recs_tmall_double;
	}
	@WebMethod("dashboard/export_waybill_err")
	public RecordSet export_waybill_err(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		// get_mine never includes this section, so this endpoint is the only way to reach it here.
		RecordSet recs_waybill_err = GlobalLogics.getDashboard().getErrorPackageWaybillNOForWarn(ctx);
		return recs_waybill_err;
	}
}
