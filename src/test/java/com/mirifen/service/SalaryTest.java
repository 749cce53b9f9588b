/*
 * Exercises the salary endpoints over HTTP with a user from signInHr and a plain user from signIn,
 * seeding and reading rows with direct SQL around each call. Results are checked both in the JSON
 * the endpoints return and in the stored columns. The tests cover the tax and payout worked out
 * from a base salary, the list hidden from a user off the whitelist, and quote characters in
 * search text and user ids.
 */
package com.mirifen.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.mirifen.ServerTestBase;

/** Salary settings of an employee are set by a whitelisted user, who alone sees the salary list. */
public class SalaryTest extends ServerTestBase {

	@Test
	public void whitelistedUserSetsSalaryAndSeesTheTaxWorkedOut() throws Exception {
		String other = signIn();
		String hr = signInHr();
		// replace into keeps the seed repeatable across runs, and the delete and insert leave a
		// settings row whose salary columns start empty.
		sql("replace into t_sys_salary_users(USER_ID,USER_NAME,DISPLAY_NAME,IN_DATE) values('91710','svc_emp','SvcEmp','2026-01-05')");
		sql("delete from t_sys_users_salary_setting where USER_ID='91710'");
		sql("insert into t_sys_users_salary_setting(SALARY_ID,USER_ID) values('91710','91710')");

		assertEquals("true", get("salary/update_column?ticket=" + hr + "&USER_ID=91710&COLUMN_NAME=BASE_SALARY&COLUMN_VALUE=10000"));
		assertEquals("true", get("salary/update_column?ticket=" + hr + "&USER_ID=91710&COLUMN_NAME=GESHUI_QZD&COLUMN_VALUE=3500"));

		JSONObject page = json(get("salary/all_user_page_list?ticket=" + hr + "&SEARCH_STR=svc_emp"));
		assertEquals(1, page.getIntValue("ROWS_COUNT"));
		JSONObject row = page.getJSONArray("DATAS").getJSONObject(0);
		// 10000 - 3500 = 6500 falls in the 20% bracket: 6500 * 0.2 - 555 = 745
		assertEquals(745.0, row.getDoubleValue("GESHUI"), 0.001);
		// Payout is the base less the tax: 10000 - 745 = 9255.
		assertEquals(9255.0, row.getDoubleValue("SHIFAGZ"), 0.001);
		// stored encrypted, not as the figure
		assertEquals(false, "10000".equals(one("select BASE_SALARY from t_sys_users_salary_setting where USER_ID='91710'")));

		// The same search by the plain user must come back empty, both in the count and in the
		// page data.
		JSONObject hidden = json(get("salary/all_user_page_list?ticket=" + other + "&SEARCH_STR=svc_emp"));
		assertEquals(0, hidden.getIntValue("ROWS_COUNT"));
		assertEquals(0, hidden.getJSONArray("DATAS").size());
	}

	@Test
	public void userOffTheListCannotSetASalary() throws Exception {
		String other = signIn();
		sql("delete from t_sys_users_salary_setting where USER_ID='91711'");
		sql("insert into t_sys_users_salary_setting(SALARY_ID,USER_ID) values('91711','91711')");
		// The refused update answers "false" and must leave BASE_SALARY unset.
		assertEquals("false", get("salary/update_column?ticket=" + other + "&USER_ID=91711&COLUMN_NAME=BASE_SALARY&COLUMN_VALUE=10000"));
		assertEquals(null, one("select BASE_SALARY from t_sys_users_salary_setting where USER_ID='91711'"));
	}

	/**
	 * Upserts a fixed user and logs in as it; the tests rely on this user being accepted where a
	 * plain signIn user is refused.
	 */
	private static String signInHr() throws Exception {
		sql("replace into t_users(USER_ID,USER_NAME,DISPLAY_NAME,USER_PASSWORD,USER_TYPE) values('3039050863908970637','svc_hr','HR','pw',1)");
		return json(get("user/login?USER_NAME=svc_hr&USER_PASSWORD=pw")).getString("ticket");
	}

	@Test
	public void importedSalaryOverTheTopBracketStoresTaxAndPayout() throws Exception {
		String hr = signInHr();
		sql("delete from t_sys_users_salary_setting_new where IMPORT_ID='91712'");
		sql("insert into t_sys_users_salary_setting_new(IMPORT_ID,MONTH_ID) values('91712','91712')");
		// Parameter names, COL_VAUUE included, are sent as the endpoint reads them.
		assertEquals("true", get("salary/new_single_user_update?ticket=" + hr + "&IMPORT_ID=91712&COL_NAME=S3&COL_VAUUE=100000&ENCODE=1"));
		JSONObject r = json(get("salary/new_single_user_get?ticket=" + hr + "&IMPORT_ID=91712"));
		// 100000 * 0.45 - 13505 = 31495 tax; 68505 paid out
		assertEquals(31495.0, r.getDoubleValue("S48"), 0.001);
		// Payout is the amount less the tax: 100000 - 31495 = 68505, asserted in both S50 and S51.
		assertEquals(68505.0, r.getDoubleValue("S50"), 0.001);
		assertEquals(68505.0, r.getDoubleValue("S51"), 0.001);
	}

	@Test
	public void searchFindsANameWithAnApostrophe() throws Exception {
		String hr = signInHr();
		// The doubled quote in the SQL stores O'Neil, and %27 in the URL sends the same apostrophe
		// as search text.
		sql("replace into t_sys_salary_users(USER_ID,USER_NAME,DISPLAY_NAME,IN_DATE) values('91713','svc_oneil','O''Neil','2026-01-05')");
		JSONObject page = json(get("salary/all_user_page_list?ticket=" + hr + "&SEARCH_STR=O%27Neil"));
		assertEquals(page.toString(), 1, page.getIntValue("ROWS_COUNT"));
	}

	@Test
	public void salaryOfAUserIdWithAQuoteIsSet() throws Exception {
		String hr = signInHr();
		sql("delete from t_sys_users_salary_setting where SALARY_ID in ('91714','91715')");
		// The first row belongs to user id 9171'4 and the second to 91714, the same digits without
		// the quote.
		sql("insert into t_sys_users_salary_setting(SALARY_ID,USER_ID) values('91714','9171''4'),('91715','91714')");
		assertEquals("true", get("salary/update_column?ticket=" + hr + "&USER_ID=9171%274&COLUMN_NAME=BASE_SALARY&COLUMN_VALUE=10000"));
		// The quoted id must reach its own row, where SHIFAGZ gets a value, while the look-alike
		// row keeps BASE_SALARY null.
		assertEquals(false, one("select SHIFAGZ from t_sys_users_salary_setting where SALARY_ID='91714'") == null);
		assertEquals(null, one("select BASE_SALARY from t_sys_users_salary_setting where SALARY_ID='91715'"));
	}
}
