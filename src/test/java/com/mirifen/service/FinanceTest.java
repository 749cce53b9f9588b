/*
 * Drives the finance endpoints over HTTP with a signed-in ticket and checks their answers against
 * rows read back with direct SQL. Each test first deletes or replaces the rows that its fixed
 * names, years and ids would collide with, so the test can run again on the same database.
 * budgetWithChild builds the shared setup: a top budget of a year with one level-2 child of 1000.
 * budgetField reads one numeric budget column back, so totals can be compared after each call.
 */
package com.mirifen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.ServerTestBase;

/** A cost booked against a budget is confirmed only within what the budget has left, and shows in the budget report. */
public class FinanceTest extends ServerTestBase {

	@Test
	public void confirmedCostOccupiesTheBudgetInTheReport() throws Exception {
		String t = signIn();
		sql("delete from t_sys_finance_cost where COST_NAME='SvcCost'");
		// Deleting every budget of 2091 removes both the top and the child left by earlier runs,
		// which the report's size of 1 at the end relies on.
		sql("delete from t_sys_finance_budget where BUDGET_YEAR='2091'");
		assertEquals("true", get("finance/budget_create?ticket=" + t + "&BUDGET_YEAR=2091&BUDGET_NAME=SvcTop"));
		Object top = one("select BUDGET_ID from t_sys_finance_budget where BUDGET_NAME='SvcTop' and BUDGET_YEAR='2091'");
		// The child sits at level 2 under the top through BUDGET_FID and holds 1000, the ceiling
		// the confirmations below are measured against.
		assertEquals("true", get("finance/budget_create?ticket=" + t + "&BUDGET_YEAR=2091&BUDGET_NAME=SvcChild&BUDGET_LEVEL=2&BUDGET_FID=" + top + "&BUDGET_COUNT=1000"));
		Object child = one("select BUDGET_ID from t_sys_finance_budget where BUDGET_NAME='SvcChild' and BUDGET_YEAR='2091'");
		assertEquals("true", get("finance/cost_create?ticket=" + t + "&BUDGET_ID=" + child + "&EXPENSE_ID=91750&COST_TYPE=1&COST_NAME=SvcCost&COST_APPLY_COUNT=300"));
		Object cost = one("select COST_ID from t_sys_finance_cost where COST_NAME='SvcCost'");

		// Answers are status codes as text. 2000 exceeds the child's 1000 and gives "5", and a
		// non-numeric figure gives "9". A figure of 300, equal to the applied amount and within
		// the budget, gives "1".
		assertEquals("5", get("finance/cost_update_confirm?ticket=" + t + "&COST_ID=" + cost + "&CONFIRM_REALLY_COUNT=2000")); // more than the budget has
		assertEquals("9", get("finance/cost_update_confirm?ticket=" + t + "&COST_ID=" + cost + "&CONFIRM_REALLY_COUNT=abc")); // not a figure
		assertEquals("1", get("finance/cost_update_confirm?ticket=" + t + "&COST_ID=" + cost + "&CONFIRM_REALLY_COUNT=300"));

		JSONArray report = JSONArray.parseArray(get("finance/budget_get_all_for_report?ticket=" + t + "&BUDGET_YEAR=2091"));
		assertEquals(1, report.size());
		// The report has one entry per top budget, and its SON array holds the children, so the
		// first SON is SvcChild.
		JSONObject son = report.getJSONObject(0).getJSONArray("SON").getJSONObject(0);
		assertEquals("SvcChild", son.getString("BUDGET_NAME"));
		JSONArray days = son.getJSONArray("ALL_COUNT");
		// ALL_COUNT holds one entry per day, and its last entry is today, as the DATE check
		// asserts, when no START_TIME or END_TIME is sent.
		JSONObject today = days.getJSONObject(days.size() - 1);
		assertEquals(LocalDate.now().toString(), today.getString("DATE"));
		assertEquals(300.0, today.getDoubleValue("OCCUPY_COUNT"), 0.001); // confirmed, not yet paid
		assertEquals(0.0, today.getDoubleValue("USED_COUNT"), 0.001);
	}

	@Test
	public void costBookedByHandIsListedAndExpensesLinkToBudgets() throws Exception {
		String t = signIn();
		sql("delete from t_sys_finance_cost where COST_NAME='SvcCost2'");
		// budget_link_expense toggles a link, as the unlinking test shows. Clearing these links
		// first makes each call here a link and not an unlink.
		sql("delete from t_sys_finance_budget_expense where EXPENSE_ID in ('91751','91755','91756')");
		// replace into keeps the three expense rows fixed across runs: 91751 is a level-1 group
		// that is its own parent, and 91755 and 91756 are its level-2 items.
		sql("replace into t_sys_finance_expense(EXPENSE_ID,EXPENSE_NAME,EXPENSE_LEVEL,EXPENSE_FID,SORT) values('91751','SvcExp',1,'91751',1),"
				+ "('91755','SvcExpA',2,'91751',1),('91756','SvcExpB',2,'91751',2)");
		assertEquals("true", get("finance/cost_create?ticket=" + t + "&BUDGET_ID=91752&EXPENSE_ID=91755&COST_TYPE=1&COST_NAME=SvcCost2&COST_APPLY_COUNT=10"));
		// The list of budget 91752 must include the cost just booked by hand.
		assertTrue(get("finance/cost_get_page_list_mine?ticket=" + t + "&BUDGET_ID=91752").contains("SvcCost2"));
		// two items of one expense group to a budget, and one of them to a second budget
		assertEquals("true", get("finance/budget_link_expense?ticket=" + t + "&BUDGET_ID=91753&EXPENSE_ID=91755"));
		assertEquals("true", get("finance/budget_link_expense?ticket=" + t + "&BUDGET_ID=91753&EXPENSE_ID=91756"));
		// Item A is linked to two budgets and B to one, so the checks below show that links are
		// kept per budget: 91753 lists both items and 91754 lists only A.
		assertEquals("true", get("finance/budget_link_expense?ticket=" + t + "&BUDGET_ID=91754&EXPENSE_ID=91755"));
		String first = get("finance/get_expense_by_budget?ticket=" + t + "&BUDGET_ID=91753");
		assertTrue(first, first.contains("SvcExpA") && first.contains("SvcExpB"));
		String second = get("finance/get_expense_by_budget?ticket=" + t + "&BUDGET_ID=91754");
		assertTrue(second, second.contains("SvcExpA") && !second.contains("SvcExpB"));
	}

	/** A budget of the year with one child budget of 1000: the ids of both. */
	private static Object[] budgetWithChild(String t, String year) throws Exception {
		// Clearing the whole year first makes each level query below match a single row. The
		// answers of the two creates are not checked. Index 0 of the result is the top and index 1
		// is the child.
		sql("delete from t_sys_finance_budget where BUDGET_YEAR=?", year);
		get("finance/budget_create?ticket=" + t + "&BUDGET_YEAR=" + year + "&BUDGET_NAME=SvcTop");
		// The top is found by BUDGET_LEVEL=1 although it was created without a level.
		Object top = one("select BUDGET_ID from t_sys_finance_budget where BUDGET_YEAR=? and BUDGET_LEVEL=1", year);
		get("finance/budget_create?ticket=" + t + "&BUDGET_YEAR=" + year + "&BUDGET_NAME=SvcChild&BUDGET_LEVEL=2&BUDGET_FID=" + top + "&BUDGET_COUNT=1000");
		return new Object[] { top, one("select BUDGET_ID from t_sys_finance_budget where BUDGET_YEAR=? and BUDGET_LEVEL=2", year) };
	}

	private static double budgetField(Object budget, String field) throws Exception {
		// The column name is pasted into the SQL text, so callers pass only fixed column names.
		// The value is parsed through its text, for example 1000 becomes 1000.0.
		return Double.parseDouble(one("select " + field + " from t_sys_finance_budget where BUDGET_ID=?", budget).toString());
	}

	@Test
	public void deletingTheLastChildBudgetEmptiesItsParent() throws Exception {
		String t = signIn();
		Object[] b = budgetWithChild(t, "2093");
		// The parent's BUDGET_COUNT already equals its only child's 1000, and after the child is
		// deleted it falls to 0.
		assertEquals(1000.0, budgetField(b[0], "BUDGET_COUNT"), 0.001);
		assertEquals("true", get("finance/budget_delete?ticket=" + t + "&BUDGET_ID=" + b[1]));
		assertEquals(0.0, budgetField(b[0], "BUDGET_COUNT"), 0.001);
	}

	@Test
	public void reportOfOnePastDayListsThatDay() throws Exception {
		String t = signIn();
		budgetWithChild(t, "2094");
		// Start and end on the same past day bound the report's days, so ALL_COUNT of the top
		// entry has exactly one element, for 2009-05-01.
		JSONArray report = JSONArray.parseArray(get("finance/budget_get_all_for_report?ticket=" + t + "&BUDGET_YEAR=2094&START_TIME=2009-05-01&END_TIME=2009-05-01"));
		JSONArray days = report.getJSONObject(0).getJSONArray("ALL_COUNT");
		assertEquals(1, days.size());
		assertEquals("2009-05-01", days.getJSONObject(0).getString("DATE"));
	}

	@Test
	public void raiseByNoFigureKeepsTheBudget() throws Exception {
		String t = signIn();
		Object child = budgetWithChild(t, "2095")[1];
		get("finance/budget_change_create?ticket=" + t + "&FROM_BUDGET_ID=" + child + "&CHANGE_COUNT=abc&CHANGE_TYPE=%E8%BF%BD%E5%8A%A0"); // 追加
		// An amount of "abc" must change neither the child's total nor its current amount. The
		// answer of the change call is not checked.
		assertEquals(1000.0, budgetField(child, "BUDGET_COUNT"), 0.001);
		assertEquals(1000.0, budgetField(child, "NOW_BUDGET_COUNT"), 0.001);
	}

	@Test
	public void deletedFinanceCostGivesItsMoneyBack() throws Exception {
		String t = signIn();
		Object child = budgetWithChild(t, "2096")[1];
		sql("delete from t_sys_finance_cost where COST_NAME in ('SvcCw1','SvcCw2')");
		// Each cost_cw_create answers "1" and takes its amount off the child at once: 1000 - 600 -
		// 300 = 100.
		for (String c : new String[] { "SvcCw1&COST_APPLY_COUNT=600", "SvcCw2&COST_APPLY_COUNT=300" })
			assertEquals("1", get("finance/cost_cw_create?ticket=" + t + "&BUDGET_ID=" + child + "&EXPENSE_ID=91750&COST_TYPE=1&APPLY_USER_ID=900001"
					+ "&USED_DATE=2096-01-02&INVOICE_COUNT=1&PAY_TYPE=1&COST_NAME=" + c));
		assertEquals(100.0, budgetField(child, "NOW_BUDGET_COUNT"), 0.001);
		Object first = one("select COST_ID from t_sys_finance_cost where COST_NAME='SvcCw1'");
		assertEquals("true", get("finance/cost_cw_delete?ticket=" + t + "&COST_ID=" + first)); // gives back 600, more than the 100 left
		// 100 + 600 = 700, so the full amount is added back even though it exceeds what the budget
		// had left.
		assertEquals(700.0, budgetField(child, "NOW_BUDGET_COUNT"), 0.001);
	}

	@Test
	public void costNameWithAQuoteIsSaved() throws Exception {
		String t = signIn();
		// Deleting every cost of budget 91757 also clears the rows that the applicant test inserts
		// under that budget, so the select below finds only this cost.
		sql("delete from t_sys_finance_cost where BUDGET_ID='91757'");
		// The quote reaches the server raw in both COST_NAME and MEMO, and %20 becomes a space, so
		// the stored name is Svc O'Neil.
		assertEquals("true", get("finance/cost_create?ticket=" + t + "&BUDGET_ID=91757&EXPENSE_ID=91750&COST_TYPE=1&COST_NAME=Svc%20O'Neil&MEMO=Li's&COST_APPLY_COUNT=10"));
		assertEquals("Svc O'Neil", one("select COST_NAME from t_sys_finance_cost where BUDGET_ID='91757'"));
	}

	@Test
	public void unlinkingABudgetsLastItemOfAGroupUnlinksTheGroup() throws Exception {
		String t = signIn();
		sql("delete from t_sys_finance_budget_expense where EXPENSE_ID in ('91751','91755','91756')");
		sql("replace into t_sys_finance_expense(EXPENSE_ID,EXPENSE_NAME,EXPENSE_LEVEL,EXPENSE_FID,SORT) values('91751','SvcExp',1,'91751',1),"
				+ "('91755','SvcExpA',2,'91751',1),('91756','SvcExpB',2,'91751',2)");
		// Budget 91753 keeps a link to item B of the same group, and this link must not keep the
		// group listed for 91754.
		assertEquals("true", get("finance/budget_link_expense?ticket=" + t + "&BUDGET_ID=91753&EXPENSE_ID=91756"));
		assertEquals("true", get("finance/budget_link_expense?ticket=" + t + "&BUDGET_ID=91754&EXPENSE_ID=91755"));
		assertEquals("true", get("finance/budget_link_expense?ticket=" + t + "&BUDGET_ID=91754&EXPENSE_ID=91755")); // again: unlinks
		// After the second call, budget 91754 has neither its item nor the group, so the answer is
		// an empty JSON array.
		assertEquals("[]", get("finance/get_expense_by_budget?ticket=" + t + "&BUDGET_ID=91754"));
	}

	/** finance/cost_get_page_list_mine lists the costs of the applicant asked for, a quote in its id too. */
	@Test
	public void costListOfAnApplicantIdWithAQuote() throws Exception {
		String t = signIn();
		// The rows are inserted directly. In SQL, '' is one quote, so the first applicant id is
		// Svc'A. The second, SvcA, lacks the quote and must not match.
		sql("delete from t_sys_finance_cost where COST_ID in ('91758','91759')");
		sql("insert into t_sys_finance_cost(COST_ID,BUDGET_ID,EXPENSE_ID,COST_NAME,APPLY_USER_ID,APPLY_TIME,DATA_TYPE) values"
				+ "('91758','91757','91750','SvcQuote','Svc''A','2090-01-02 10:00:00',1),('91759','91757','91750','SvcOther','SvcA','2090-01-02 10:00:00',1)");
		// %27 sends the quote. Both rows fall inside the 2090-01-01 to 2090-01-03 range, so only
		// the applicant id separates them.
		JSONObject list = json(get("finance/cost_get_page_list_mine?ticket=" + t + "&APPLY_USER_ID=Svc%27A&START_TIME=2090-01-01&END_TIME=2090-01-03"));
		assertEquals(list.toString(), 1, list.getIntValue("ROWS_COUNT"));
		assertEquals("SvcQuote", list.getJSONArray("DATAS").getJSONObject(0).getString("COST_NAME"));
	}
}
