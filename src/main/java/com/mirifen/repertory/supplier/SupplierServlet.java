/*
 * Exposes gys records and their links to WL_ID values as web methods, each bound by @WebMethod to
 * a path such as gys/create. Each handler reads its parameters from QueryParams: ids with
 * checkGetString, optional fields with getString and a default. It then passes them straight to
 * the object returned by GlobalLogics.getGys() and returns that call's boolean, Record or
 * RecordSet. The handlers keep no state between calls.
 */
package com.mirifen.repertory.supplier;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SupplierServlet extends PreparedFilterServlet {

	@WebMethod("gys/create")
	public boolean gys_create(HttpServletRequest req, QueryParams qp) throws IOException {
		// The id is made on the server from RandomUtils.generateId() as a decimal string, so a
		// client cannot choose GYS_ID here; GYS_TYPE is fixed at 1 for every record created
		// through this path.
		String GYS_ID = String.valueOf(RandomUtils.generateId());
		String GYS_NAME = qp.checkGetString("GYS_NAME");
		int GYS_TYPE = 1;
		String ADDR = qp.getString("ADDR", "");
		String CONTACT_USER = qp.getString("CONTACT_USER", "");
		String PHONE = qp.getString("PHONE", "");
		// KEYWORD is never read from the request, so both create and update_all always send an
		// empty keyword.
		String KEYWORD = "";
		// SUPPORT_TYPE falls back to 商品 when absent, the same default update_all uses.
		String SUPPORT_TYPE = qp.getString("SUPPORT_TYPE", "商品");
		String MEMO = qp.getString("MEMO", "");

		// 以下参数前端可不传，缺省为空
		String BANK = qp.getString("BANK", "");
		String BANK_USER = qp.getString("BANK_USER", "");
		String BANK_NUMBER = qp.getString("BANK_NUMBER", "");
		String PAY_TYPE = qp.getString("PAY_TYPE", "");
		String IFKP = qp.getString("IFKP", "");
		String KP_TYPE = qp.getString("KP_TYPE", "");
		String TAX = qp.getString("TAX", "");
		String FK_YD = qp.getString("FK_YD", "");


		// saveGys takes FK_YD before IFKP, KP_TYPE and TAX, not in the order they are read above;
		// keep this argument order when adding fields.
		return GlobalLogics.getGys().saveGys( GYS_ID, GYS_NAME,GYS_TYPE,ADDR,CONTACT_USER,PHONE,KEYWORD,SUPPORT_TYPE,MEMO,BANK,BANK_USER,BANK_NUMBER,PAY_TYPE,FK_YD,IFKP,KP_TYPE,TAX);

	}

	@WebMethod("gys/update_all")
	public boolean gys_update(HttpServletRequest req, QueryParams qp) throws IOException {
		// Unlike create, the id must be sent and GYS_TYPE is neither read nor passed; omitted
		// optional fields go to updateGys as empty strings rather than being left out.
		String GYS_ID = qp.checkGetString("GYS_ID");
		String GYS_NAME = qp.checkGetString("GYS_NAME");
		String ADDR = qp.getString("ADDR", "");
		String CONTACT_USER = qp.getString("CONTACT_USER", "");
		String PHONE = qp.getString("PHONE", "");
		String KEYWORD = "";
		String SUPPORT_TYPE = qp.getString("SUPPORT_TYPE", "商品");
		String MEMO = qp.getString("MEMO", "");

		// 以下参数前端可不传，缺省为空
		String BANK = qp.getString("BANK", "");
		String BANK_USER = qp.getString("BANK_USER", "");
		String BANK_NUMBER = qp.getString("BANK_NUMBER", "");
		String PAY_TYPE = qp.getString("PAY_TYPE", "");
		String IFKP = qp.getString("IFKP", "");
		String KP_TYPE = qp.getString("KP_TYPE", "");
		String TAX = qp.getString("TAX", "");
		String FK_YD = qp.getString("FK_YD", "");

		// Same argument order as saveGys, without GYS_TYPE.
		return GlobalLogics.getGys().updateGys( GYS_ID,GYS_NAME,ADDR, CONTACT_USER, PHONE, KEYWORD,SUPPORT_TYPE,MEMO,BANK,BANK_USER,BANK_NUMBER,PAY_TYPE,FK_YD,IFKP,KP_TYPE,TAX);

	}

	@WebMethod("gys/update_column")
	public boolean update_column(HttpServletRequest req, QueryParams qp) throws IOException {
		// Sets the single field named by COLUMN_NAME to COLUMN_VALUE; all three parameters are
		// required, and the result of updateGysByColumn is returned unchanged.
		String GYS_ID = qp.checkGetString("GYS_ID");
		String COLUMN_NAME = qp.checkGetString("COLUMN_NAME");
		String COLUMN_VALUE = qp.checkGetString("COLUMN_VALUE");
		boolean b = GlobalLogics.getGys().updateGysByColumn(GYS_ID,COLUMN_NAME,COLUMN_VALUE);

		return b;

	}

	@WebMethod("gys/delete")
	public boolean gys_delete(HttpServletRequest req, QueryParams qp) throws IOException {
		String GYS_ID = qp.checkGetString("GYS_ID");
		return GlobalLogics.getGys().deleteGys(GYS_ID);
	}

	@WebMethod("gys/get_all")
	public RecordSet gys_get_all(HttpServletRequest req, QueryParams qp) throws IOException {
		String SEARCH_STR = qp.getString("SEARCH_STR","");

		return GlobalLogics.getGys().getAllGys(SEARCH_STR);
	}


	@WebMethod("gys/get_all_type_sel")
	public RecordSet get_all_type_sel(HttpServletRequest req, QueryParams qp) throws IOException {
		// All three filters default to empty strings and are forwarded unchanged to
		// getAllGysSupportType.
		String SEARCH_STR = qp.getString("SEARCH_STR","");
		String SUPPORT_TYPE = qp.getString("SUPPORT_TYPE","");
		String WL_TYPE = qp.getString("WL_TYPE","");
		return GlobalLogics.getGys().getAllGysSupportType(SEARCH_STR,SUPPORT_TYPE,WL_TYPE);
	}

	@WebMethod("gys/get_all_page_list")
	public Record gys_get_all_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
		String SEARCH_STR = qp.getString("SEARCH_STR","");
		// PAGE and COUNT are first read as strings so that an absent or empty value can be told
		// apart; for example, no PAGE with COUNT=50 gives page 0 and count 50, while neither gives
		// page 0 and count 20.
		String pageStr = qp.getString("PAGE","");
		int PAGE = 0;
		if(!pageStr.equals("")){
			// getInt returns a long, which is narrowed to int here.
			PAGE = (int)qp.getInt("PAGE", 0L);
		}
		String countStr = qp.getString("COUNT","");
		int COUNT = 0;
		if(!countStr.equals("")){
			COUNT = (int)qp.getInt("COUNT", 20L);
		}else {
			COUNT = 20;
		}
		return GlobalLogics.getGys().getAllGysPageList(SEARCH_STR,PAGE,COUNT);
	}

	@WebMethod("gys/get_single_gys")
	public Record get_single_gys(HttpServletRequest req, QueryParams qp) throws IOException {
		String GYS_ID = qp.checkGetString("GYS_ID");
		return GlobalLogics.getGys().singleGys(GYS_ID);
	}



	@WebMethod("gys/create_gys_wl")
	public boolean create_gys_pro(HttpServletRequest req, QueryParams qp, HttpServletResponse resp) throws Exception {
		// Links one GYS_ID to one WL_ID; delete_gys_wl below takes the same pair to remove that
		// link.
		String GYS_ID = qp.checkGetString("GYS_ID");//供应商id
		String WL_ID = qp.checkGetString("WL_ID");
		return GlobalLogics.getGys().saveGysWl(GYS_ID,WL_ID);

	}
	@WebMethod("gys/delete_gys_wl")
	public boolean delete_gys_pro(HttpServletRequest req, QueryParams qp, HttpServletResponse resp) throws Exception {
		String GYS_ID = qp.checkGetString("GYS_ID");//供应商id
		String WL_ID = qp.checkGetString("WL_ID");
		return GlobalLogics.getGys().deleteGysWl(GYS_ID,WL_ID);

	}

	@WebMethod("gys/get_all_gys_wls")
	public RecordSet get_all_gys_wls(HttpServletRequest req, QueryParams qp) throws IOException {
		// get_all_gys_wls and get_all_wl_gys read the same links from opposite ends: by GYS_ID
		// here, by WL_ID below.
		String GYS_ID = qp.checkGetString("GYS_ID");//供应商id
		return GlobalLogics.getGys().getAllGysWl(GYS_ID);
	}

	@WebMethod("gys/get_all_wl_gys")
	public RecordSet get_all_wl_gys(HttpServletRequest req, QueryParams qp) throws IOException {
		String WL_ID = qp.checkGetString("WL_ID");
		return GlobalLogics.getGys().getAllWlGys(WL_ID);
	}

	@WebMethod("gys/get_all_gys_for_sel")
	public RecordSet get_all_gys_for_sel(HttpServletRequest req, QueryParams qp) throws IOException {
		// WL_ID is required and SEARCH_STR is optional, and both are passed to getAllGysForSel.
		String WL_ID = qp.checkGetString("WL_ID");
		String SEARCH_STR = qp.getString("SEARCH_STR","");
		return GlobalLogics.getGys().getAllGysForSel(WL_ID,SEARCH_STR);
	}
}
