package com.mirifen.v2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.ServerTestBase;

/**
 * v2 ERP (com.beltabex) tests: rows with ids 95xxx, a JSON body sent as the v2 pages send it
 * (content type exactly "mirifen/postjson", which PreparedFilterServlet.getParams reads as JSON).
 */
public abstract class V2TestBase extends ServerTestBase {

	/**
	 * Every fixed id is in the 95xxx range so that the deletes in seedBase touch only rows the
	 * tests own.
	 */
	protected static final String KW = "95001";
	protected static final String ITEM = "95101";
	protected static final String PRODUCT = "95102";
	protected static final String SUPPLIER = "95201";

	/** POST of a JSON body to a v2 method with the ticket in the query. */
	protected static JSONObject postJson(String path, String ticket, String body) throws Exception {
		// The ticket rides in the query, because the body is JSON.
		return json(postJson(path + "?ticket=" + ticket, body));
	}

	/** GET of a v2 method with the ticket, answer as JSON. */
	protected static JSONObject call(String pathAndQuery, String ticket) throws Exception {
		// Appends the ticket with & when the path already has a query and ? when it does not.
		return json(get(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "ticket=" + ticket));
	}

	/** The row of a list whose key holds the value, or null. */
	protected static JSONObject find(JSONArray list, String key, String value) {
		// Rows without the key are skipped; value must not be null.
		for (Object o : list)
			if (value.equals(((JSONObject) o).getString(key)))
				return (JSONObject) o;
		return null;
	}

	/** Runs each statement (rows put in without parameters). */
	protected static void rows(String... statements) throws Exception {
		// A failing statement throws, and the statements after it are not run.
		for (String st : statements)
			sql(st);
	}

	/** The rows most v2 jobs rest on: a warehouse (its own head) the test user may use, a unit, a material, a product, a supplier, a department, the purchase inbound type. */
	protected static void seedBase() throws Exception {
		// FID equal to KW_ID makes the warehouse its own head.
		sql("delete from t_sys_kw where KW_ID=?", KW);
		sql("insert into t_sys_kw(KW_ID,KW_NAME,FID,KF_FLAG,LEVEL,FACTID) values(?,'V2 House',?,1,1,999)", KW, KW);
		sql("delete from t_sys_kw_user where KW_ID=? and USER_ID='900001'", KW);
		// Links user 900001 to KW; v2 inventory lists only the user's warehouses.
		sql("insert into t_sys_kw_user(KW_ID,USER_ID,FACTID) values(?,'900001',999)", KW);
		sql("delete from erp_unit where UNIT_ID=9501");
		// The unit is its own upper unit with proportion 1, so counts need no conversion.
		sql("insert into erp_unit(UNIT_ID,UPPER_UNIT_ID,UNIT_NAME,PROPORTION_QUANTITY) values(9501,9501,'kg',1)");
		sql("delete from t_sys_wl where WL_ID in (?,?)", ITEM, PRODUCT);
		sql("insert into t_sys_wl(WL_ID,WL_TYPE,WL_CODE,WL_NAME,WL_DW,WL_PRICE,WL_TYPE_ID,UNIT_ID,SEAL_STATUS) values(?,'原料','V2M1','V2 Milk','kg',3,1,9501,'0')", ITEM);
		sql("insert into t_sys_wl(WL_ID,WL_TYPE,WL_CODE,WL_NAME,WL_DW,WL_PRICE,WL_TYPE_ID,UNIT_ID,SEAL_STATUS) values(?,'成品','V2P1','V2 Yogurt','kg',9,3,9501,'0')", PRODUCT);
		sql("delete from t_sys_gys where GYS_ID=?", SUPPLIER);
		sql("insert into t_sys_gys(GYS_ID,GYS_NAME,GYS_TYPE,ADDR,CREATE_TIME) values(?,'V2 Supplier',1,'Road 9',now())", SUPPLIER);
		sql("delete from erp_inbound_type where INBOUND_TYPE_ID='1'");
		sql("insert into erp_inbound_type(INBOUND_TYPE_ID,UPPER_ID,LEVEL,INBOUND_TYPE_NAME) values('1','1','1','采购入库')");
		sql("delete from t_sys_user_department where DEPARTMENT_ID=9501");
		sql("insert into t_sys_user_department(DEPARTMENT_ID,DEPARTMENT_NAME) values(9501,'V2 Dept')");
	}
}
