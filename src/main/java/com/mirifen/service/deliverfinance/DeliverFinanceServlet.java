/*
 * Exposes delivery-commission configuration and monthly figures as WebMethod routes under
 * deliverfinance/. Every handler first calls PortalContext.getContext with the request and
 * parameters. It then reads its parameters from QueryParams, converts numeric text, and returns
 * the result of a DeliverFinanceLogic obtained from GlobalLogics unchanged. Float parameters are
 * parsed locally and fall back to 0 on any parse failure instead of failing the request, while
 * integer parameters go through checkGetInt. The servlet holds no fields, so nothing carries over
 * between requests.
 */
package com.mirifen.service.deliverfinance;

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

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class DeliverFinanceServlet extends WebMethodServlet {
	@Override
	public void init() throws ServletException
	{
		// GlobalConfig.get() is called before super.init(), so it has already run when the base
		// servlet's own initialization executes.
		GlobalConfig.get();
		super.init();
	}

	@WebMethod("deliverfinance/get_all_tx")
	public RecordSet get_all_tx(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		// The context is fetched even though this handler discards it, so getContext runs on every
		// route, and isOnline is fixed to true here.
		PortalContext.getContext(req, qp, true, true);
		RecordSet b = GlobalLogics.getDeliverFinanceLogic().getAllTx(true);
		return b;
	}
	
	@WebMethod("deliverfinance/get_all_type")
	public RecordSet get_all_type(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		PortalContext.getContext(req, qp, true, true);
		RecordSet b = GlobalLogics.getDeliverFinanceLogic().getAllType(qp.checkGetString("TX_ID"));
		return b;
	}

	@WebMethod("deliverfinance/update_type_jf")
	public boolean update_type_jf(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String TYPE_ID = qp.checkGetString("TYPE_ID");
		String ZZ = qp.checkGetString("ZZ");
		String VALUE = qp.checkGetString("VALUE");
		// s starts at 0 and stays 0 when VALUE is not a number: a VALUE of "abc" throws
		// NumberFormatException, the empty catch swallows it, and updateTypeJf is called with 0.
		float s = 0;
		try{
			s = Float.parseFloat(VALUE);
		}catch(Exception e){}
		boolean b = GlobalLogics.getDeliverFinanceLogic().updateTypeJf(ctx,TYPE_ID,ZZ,s);
		return b;
	}

	
	@WebMethod("deliverfinance/update_type_city_jf")
	public boolean update_type_city_jf(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String CITY_ID = qp.checkGetString("CITY_ID");
		String TYPE_ID = qp.checkGetString("TYPE_ID");
		String ZZ = qp.checkGetString("ZZ");
		String VALUE = qp.checkGetString("VALUE");
		// This uses the same fallback as update_type_jf, so a non-numeric VALUE sends 0 for this
		// type and city.
		float s = 0;
		try{
			s = Float.parseFloat(VALUE);
		}catch(Exception e){}
		boolean b = GlobalLogics.getDeliverFinanceLogic().updateSaveTypeCity(ctx,TYPE_ID,CITY_ID,ZZ,s);
		return b;
	}

	
	@WebMethod("deliverfinance/save_type_city")
	public boolean save_type_city(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String TYPE_ID = qp.checkGetString("TYPE_ID");
		String CITY_ID = qp.checkGetString("CITY_ID");
		String SZ_JF = qp.checkGetString("SZ_JF");
		// SZ_JF and XZ_JF are parsed independently, so SZ_JF "3.5" with XZ_JF "x" calls
		// saveTypeCity with 3.5 and 0.
		float s = 0;
		try{
			s = Float.parseFloat(SZ_JF);
		}catch(Exception e){}
		String XZ_JF = qp.checkGetString("XZ_JF");
		float x = 0;
		try{
			x = Float.parseFloat(XZ_JF);
		}catch(Exception e){}
		boolean b = GlobalLogics.getDeliverFinanceLogic().saveTypeCity(ctx,TYPE_ID,CITY_ID,s,x);
		return b;
	}

	@WebMethod("deliverfinance/budget_update_sort")
	public RecordSet budget_update_sort(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		@SuppressWarnings("unused")
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String TYPE_ID = qp.checkGetString("TYPE_ID");
		// This route returns the city list from getAllTypeCitys for TYPE_ID, and no ordering is
		// applied here.
		RecordSet b = GlobalLogics.getDeliverFinanceLogic().getAllTypeCitys(TYPE_ID);
		return b;
	}


	
	@WebMethod("deliverfinance/save_type_deliver")
	public boolean save_type_deliver(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		// Both IDs are required strings and are forwarded with the request Context.
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String TYPE_ID = qp.checkGetString("TYPE_ID");
		String DELIVER_ID = qp.checkGetString("DELIVER_ID");
		boolean b = GlobalLogics.getDeliverFinanceLogic().saveTypeDeliver(ctx,TYPE_ID,DELIVER_ID);
		return b;
	}


	@WebMethod("deliverfinance/get_all_type_deliver")
	public RecordSet get_all_type_deliver(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		@SuppressWarnings("unused")
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String TYPE_ID = qp.checkGetString("TYPE_ID");
		RecordSet b = GlobalLogics.getDeliverFinanceLogic().getAllTypeDeliverForSel(TYPE_ID);
		return b;
	}

	@WebMethod("deliverfinance/get_all_type_city_sel")
	public RecordSet get_all_type_city_sel(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		@SuppressWarnings("unused")
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String TYPE_ID = qp.checkGetString("TYPE_ID");
		RecordSet b = GlobalLogics.getDeliverFinanceLogic().getAllTypeCityForSave(TYPE_ID);
		return b;
	}

	@WebMethod("deliverfinance/get_all_type_jf")
	public RecordSet get_all_type_jf(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		@SuppressWarnings("unused")
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String TX_ID = qp.checkGetString("TX_ID");
		RecordSet b = GlobalLogics.getDeliverFinanceLogic().getAllTypeJf(TX_ID);
		return b;
	}

	@WebMethod("deliverfinance/save_type_jf")
	public boolean save_type_jf(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String TX_ID = qp.checkGetString("TX_ID");
		// checkGetInt's result is cast to int, and START_COUNT and END_COUNT are passed through in
		// the order received.
		int START_COUNT = (int)qp.checkGetInt("START_COUNT");
		int END_COUNT = (int)qp.checkGetInt("END_COUNT");
		String FL = qp.checkGetString("FL");
		// When FL fails to parse, the band from START_COUNT to END_COUNT is saved with fl 0.
		float s = 0;
		try{
			s = Float.parseFloat(FL);
		}catch(Exception e){}
		boolean b = GlobalLogics.getDeliverFinanceLogic().saveTypeJf(ctx,TX_ID,START_COUNT,END_COUNT,s);
		return b;
	}



	@WebMethod("deliverfinance/delete_type_jf")
	public boolean delete_type_jf(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		@SuppressWarnings("unused")
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String ID = qp.checkGetString("ID");
		// ID is forwarded as text, and the boolean from deleteTypeJf is the whole response.
		boolean b = GlobalLogics.getDeliverFinanceLogic().deleteTypeJf(ID);
		return b;
	}

	@WebMethod("deliverfinance/data_get_by_area_month_th_wlf3")
	public RecordSet data_get_by_area_month_th_wlf3(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		@SuppressWarnings("unused")
		Context ctx = PortalContext.getContext(req, qp, true, true);
		// With no YEAR_MONTH, the first 7 characters of DateUtils.now() are used, which is the
		// year and month.
		String YEAR_MONTH =qp.getString("YEAR_MONTH", DateUtils.now().substring(0 ,7));
		// The month string, whether defaulted or supplied, goes straight to sumDeliverFinance with
		// no format check here.
		return GlobalLogics.getDeliverFinanceLogic().sumDeliverFinance(YEAR_MONTH);
	}
	

	@WebMethod("deliverfinance/data_get_by_type_month")
	public Record data_get_by_type_month(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		@SuppressWarnings("unused")
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String TYPE_ID = qp.checkGetString("TYPE_ID");
		String DELIVER_MONTH = qp.checkGetString("DELIVER_MONTH");
		// TYPE_ID and DELIVER_MONTH are both required and together select the single Record
		// returned.
		return GlobalLogics.getDeliverFinanceLogic().getFinanceByTypeMonth(TYPE_ID,DELIVER_MONTH);
	}

	@WebMethod("deliverfinance/update_pf")
	public boolean update_pf(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		@SuppressWarnings("unused")
		Context ctx = PortalContext.getContext(req, qp, true, true);
		
		String TYPE_ID = qp.checkGetString("TYPE_ID");
		String DELIVER_MONTH = qp.checkGetString("DELIVER_MONTH");

		String PF = qp.checkGetString("PF");
		// PF and OTHER_PF each default to 0 on their own, so PF "12.5" with OTHER_PF "n/a" calls
		// updateDeliverFinance with 12.5 and 0. Unlike the other update routes, no Context is
		// passed on.
		float pf = 0;
		try{
			pf = Float.parseFloat(PF);
		}catch(Exception e){}
		String OTHER_PF = qp.checkGetString("OTHER_PF");
		float other_pf = 0;
		try{
			other_pf = Float.parseFloat(OTHER_PF);
		}catch(Exception e){}
		return GlobalLogics.getDeliverFinanceLogic().updateDeliverFinance(TYPE_ID,DELIVER_MONTH,pf,other_pf);
		
	}
		

	
	@WebMethod("deliverfinance/format_month_deliverfinance")
	public void test(HttpServletRequest req , QueryParams qp) throws UnsupportedEncodingException{
		@SuppressWarnings("unused")
		Context ctx = PortalContext.getContext(req, qp, true, true);
		// Unlike data_get_by_area_month_th_wlf3, this handler gives YEAR_MONTH no default, so
		// whatever getString yields for a missing parameter is passed on, and the route returns
		// nothing.
		GlobalLogics.getDeliverFinanceLogic().countWlfToWriteHistory(qp.getString("YEAR_MONTH"));
	}

}
