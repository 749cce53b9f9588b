/*
 * Exposes budget, budget-change, expense-category and cost operations as web methods under the
 * finance/ path. Each handler reads request parameters from QueryParams, fills in defaults and
 * passes them to the finance logic object returned by GlobalLogics.getFinance(). Every handler
 * first builds a Context from the request. Create handlers generate a fresh ID with RandomUtils,
 * and several take the acting user from that context. Cost and budget-change handlers that spend
 * money first fetch the budget's usable amount and compare the requested figure with it, so they
 * answer with integer codes rather than a boolean. List handlers pad date-only bounds into
 * whole-day time strings and default paging to page 0 with 20 rows.
 */
package com.mirifen.service.finance;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class FinanceServlet extends WebMethodServlet
{
	@Override
	public void init() throws ServletException
	{
		// GlobalConfig.get() is called before super.init(), so the global configuration is touched
		// ahead of the base servlet's own setup; keep this order when adding setup steps.
		GlobalConfig.get();
		super.init();
	}
	/////////////////////////////////////////////////////////////////
	//////////////////////预算管理////////////////////////////////////////////
	////////////////////////////////////////////////////////////////
	@WebMethod(value="finance/budget_create")
	public boolean budget_create(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		// The context is built before any parameter is read and is passed on to saveBudget, so the
		// logic layer receives the request context for the new row.
		Context ctx=PortalContext.getContext(req, qp, true, true);
		// The freshly generated ID is used as the row key and may also become the parent ID below.
		String BUDGET_ID=String.valueOf(RandomUtils.generateId());
		String BUDGET_YEAR=qp.getString("BUDGET_YEAR",Constants.getNowYear());
		String BUDGET_NAME=qp.checkGetString("BUDGET_NAME");
		int BUDGET_LEVEL=(int)qp.getInt("BUDGET_LEVEL", 1);
		String BUDGET_COUNT=qp.getString("BUDGET_COUNT","0.0");
		// When BUDGET_FID is absent it falls back to the new budget's own ID, so a child budget
		// sent without a parent points at itself.
		String BUDGET_FID=qp.getString("BUDGET_FID", BUDGET_ID);
		// A level-1 budget is a root: its parent is forced to itself and its amount to 0.0
		// whatever was sent. For example, BUDGET_LEVEL=1, BUDGET_COUNT=500 and BUDGET_FID=77 is
		// saved with FID equal to the new ID and count 0.0. With BUDGET_LEVEL=2 the same request
		// keeps 500 and parent 77.
		if (BUDGET_LEVEL==1)
		{
			BUDGET_FID=BUDGET_ID;
			BUDGET_COUNT="0.0";
		}
		// The second count argument starts as a copy of BUDGET_COUNT after the level-1 reset, so
		// both values are 0.0 for a root budget and equal for a child budget.
		String NOW_BUDGET_COUNT=BUDGET_COUNT;
		
		boolean b=GlobalLogics.getFinance().saveBudget(ctx,BUDGET_ID,BUDGET_YEAR,BUDGET_NAME,BUDGET_COUNT,
				BUDGET_LEVEL,BUDGET_FID,NOW_BUDGET_COUNT);
		return b;
	}
	@WebMethod(value="finance/budget_update_info")
	public boolean budget_update_info(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		// All three fields are required through checkGetString. The amount is forwarded as the raw
		// string, with no numeric check on this path.
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		String BUDGET_NAME=qp.checkGetString("BUDGET_NAME");
		String BUDGET_COUNT=qp.checkGetString("BUDGET_COUNT");
		
		boolean b=GlobalLogics.getFinance().updateBudget(BUDGET_ID,BUDGET_NAME,BUDGET_COUNT);
		return b;
	}
	@WebMethod(value="finance/budget_update_sort")
	public boolean budget_update_sort(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		// SORT is required, and the value from checkGetInt is cast to int before being forwarded.
		int SORT=(int)qp.checkGetInt("SORT");
		
		boolean b=GlobalLogics.getFinance().updateBudgetSort(BUDGET_ID,SORT);
		return b;
	}
	@WebMethod(value="finance/budget_delete")
	public boolean budget_delete(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		
		boolean b=GlobalLogics.getFinance().deleteBudget(BUDGET_ID);
		return b;
	}
	@WebMethod(value="finance/budget_get_single_base")
	public Record budget_get_single_base(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		
		Record rec=GlobalLogics.getFinance().singleBudgetBase(BUDGET_ID);
		return rec;
	}
	@WebMethod(value="finance/budget_get_single")
	public Record budget_get_single(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		
		Record rec=GlobalLogics.getFinance().singleBudget(BUDGET_ID);
		return rec;
	}
	@WebMethod(value="finance/budget_get_all")
	public RecordSet budget_get_all(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		// The year defaults to Constants.getNowYear(). Change history is requested only when
		// GET_CHANGE_HISTORY is sent as true.
		String BUDGET_YEAR=qp.getString("BUDGET_YEAR",Constants.getNowYear());
		boolean GET_CHANGE_HISTORY=qp.getBoolean("GET_CHANGE_HISTORY", false);
		
		RecordSet recordSet = GlobalLogics.getFinance().getBudgetAll(BUDGET_YEAR,GET_CHANGE_HISTORY);
		return recordSet;
	}
	@WebMethod(value="finance/budget_get_all_for_report")
	public RecordSet budget_get_all_for_report(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String BUDGET_YEAR=qp.getString("BUDGET_YEAR",Constants.getNowYear());
		String START_TIME=qp.getString("START_TIME", "");
		String END_TIME=qp.getString("END_TIME", "");
		// Date-only bounds are widened to whole days: a START_TIME of D becomes "D 00:00:00" and
		// an END_TIME of D becomes "D 23:59:59". An omitted bound stays the empty string.
		try{if (!START_TIME.equals("")){START_TIME=START_TIME+" 00:00:00";}}
		catch(Exception ex){}
		try{if (!END_TIME.equals("")){END_TIME=END_TIME+" 23:59:59";}}
		catch(Exception ex){}
		
		// The report always passes false for the history flag, while budget_get_all reads that
		// flag from the request.
		RecordSet recordSet = GlobalLogics.getFinance().getBudgetAllForReport(BUDGET_YEAR,false,START_TIME,END_TIME);
		return recordSet;
	}
	/////////////////////////////////////////////////////////////////
	//////////////////////预算变更管理////////////////////////////////////////////
	////////////////////////////////////////////////////////////////
	@WebMethod(value="finance/budget_change_create")
	public int budget_change_create(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		// Returns 1 when saveBudgetChange succeeds and 0 when it fails, or exits early with 5 or 9
		// from the amount check below. Callers must read these codes rather than a true/false
		// result.
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String CHANGE_ID=String.valueOf(RandomUtils.generateId());
		String FROM_BUDGET_ID=qp.checkGetString("FROM_BUDGET_ID");
		String CHANGE_COUNT=qp.checkGetString("CHANGE_COUNT");
		String TO_BUDGET_ID=qp.getString("TO_BUDGET_ID","");
		// CHANGE_TYPE defaults to 增加, which skips the amount check below. CHANGE_FLAG defaults to
		// 1, and TO_BUDGET_ID defaults to empty when no target budget is sent.
		String CHANGE_TYPE=qp.getString("CHANGE_TYPE","增加");
		int CHANGE_FLAG=(int)qp.getInt("CHANGE_FLAG",1);
		// The change is recorded under the acting user taken from the context, never under a
		// request parameter.
		String CHANGE_USER_ID=ctx.getUser_id();
		
		// Only the types 减少 and 转移 are compared with FROM_BUDGET_ID's usable amount. Example: with
		// usable 300, CHANGE_COUNT 350 returns 5 without saving, "abc" returns 9, and 200 goes on
		// to save. For any other type the amount is not parsed here at all.
		if (CHANGE_TYPE.equals("减少") || CHANGE_TYPE.equals("转移"))
		{
			// The usable amount is fetched before the amount is parsed, so the lookup runs even
			// when the amount turns out to be malformed.
			float can_used=GlobalLogics.getFinance().getBudgetCanUsedCount(FROM_BUDGET_ID);
			try
			{
				// Parsing as float means the comparison uses single precision. An amount exactly
				// equal to the usable figure passes, because the test is strictly greater-than.
				float c=Float.parseFloat(CHANGE_COUNT);
				if (c>can_used)
				{
					//金额大于可用预算
					return 5;
				}
			}
			catch(Exception ex)
			{
				//金额格式不正确
				return 9;
			}
		}
		
		boolean b=GlobalLogics.getFinance().saveBudgetChange(ctx,CHANGE_ID,FROM_BUDGET_ID,CHANGE_COUNT,
				TO_BUDGET_ID,CHANGE_TYPE,CHANGE_FLAG,CHANGE_USER_ID);
		if (b)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
	@WebMethod(value="finance/budget_change_get_all")
	public RecordSet budget_change_get_all(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		
		RecordSet recordSet = GlobalLogics.getFinance().getBudgetChangeAll(BUDGET_ID);
		return recordSet;
	}
	/////////////////////////////////////////////////////////////////
	//////////////////////费用管理////////////////////////////////////////////
	////////////////////////////////////////////////////////////////
	@WebMethod(value="finance/expense_create")
	public boolean expense_create(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String EXPENSE_ID=String.valueOf(RandomUtils.generateId());
		String EXPENSE_YEAR=qp.getString("EXPENSE_YEAR",Constants.getNowYear());
		String EXPENSE_NAME=qp.checkGetString("EXPENSE_NAME");
		int EXPENSE_LEVEL=(int)qp.getInt("EXPENSE_LEVEL", 1);
		int EXPENSE_FLAG=(int)qp.getInt("EXPENSE_FLAG", 1);
		// EXPENSE_FID defaults to the new ID, and level 1 forces it to that ID regardless of
		// input, so level-1 expenses are their own parents. Unlike budgets, no amount is reset
		// here.
		String EXPENSE_FID=qp.getString("EXPENSE_FID", EXPENSE_ID);
		if (EXPENSE_LEVEL==1)
		{
			EXPENSE_FID=EXPENSE_ID;
		}
		
		boolean b=GlobalLogics.getFinance().saveExpense(ctx,EXPENSE_ID,EXPENSE_YEAR,EXPENSE_NAME,EXPENSE_LEVEL,EXPENSE_FLAG,EXPENSE_FID);
		return b;
	}
	@WebMethod(value="finance/expense_update")
	public boolean expense_update(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String EXPENSE_ID=qp.checkGetString("EXPENSE_ID");
		String EXPENSE_NAME=qp.checkGetString("EXPENSE_NAME");
		// When EXPENSE_FLAG is omitted, updateExpense receives 1 rather than the value currently
		// stored.
		int EXPENSE_FLAG=(int)qp.getInt("EXPENSE_FLAG", 1);
		
		boolean b=GlobalLogics.getFinance().updateExpense(EXPENSE_ID,EXPENSE_NAME,EXPENSE_FLAG);
		return b;
	}
	@WebMethod(value="finance/expense_update_sort")
	public boolean expense_update_sort(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String EXPENSE_ID=qp.checkGetString("EXPENSE_ID");
		int SORT=(int)qp.checkGetInt("SORT");
		
		boolean b=GlobalLogics.getFinance().updateExpenseSort(EXPENSE_ID, SORT);
		return b;
	}
	@WebMethod(value="finance/expense_delete")
	public boolean expense_delete(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String EXPENSE_ID=qp.checkGetString("EXPENSE_ID");
		
		boolean b=GlobalLogics.getFinance().deleteExpense(EXPENSE_ID);
		return b;
	}
	@WebMethod(value="finance/expense_get_single")
	public Record expense_get_single(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String EXPENSE_ID=qp.checkGetString("EXPENSE_ID");
		
		Record rec = GlobalLogics.getFinance().singleExpense(EXPENSE_ID);
		return rec;
	}
	@WebMethod(value="finance/expense_get_single_base")
	public Record expense_get_single_base(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String EXPENSE_ID=qp.checkGetString("EXPENSE_ID");
		
		Record rec = GlobalLogics.getFinance().singleExpenseBase(EXPENSE_ID);
		return rec;
	}
	@WebMethod(value="finance/expense_get_all")
	public RecordSet expense_get_all(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String EXPENSE_YEAR=qp.getString("EXPENSE_YEAR",Constants.getNowYear());
		
		RecordSet recs = GlobalLogics.getFinance().getExpenseAll(EXPENSE_YEAR);
		return recs;
	}
	@WebMethod(value="finance/expense_get_all_by_budget")
	public RecordSet expense_get_all_by_budget(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String EXPENSE_YEAR=qp.getString("EXPENSE_YEAR",Constants.getNowYear());
		// Both the year (defaulting to the current year) and the budget are used to select
		// expenses.
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		
		RecordSet recs = GlobalLogics.getFinance().getExpenseAllByBudget(EXPENSE_YEAR,BUDGET_ID);
		return recs;
	}
	@WebMethod(value="finance/expense_get_sel_by_budget")
	public RecordSet expense_get_sel_by_budget(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		// Unlike expense_get_all_by_budget, this lookup takes no year, only the required
		// BUDGET_ID.
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		
		RecordSet recs = GlobalLogics.getFinance().getExpenseAllByBudgetSel(BUDGET_ID);
		return recs;
	}
	/////////////////////////////////////////////////////////////////
	//////////////////////费用支出管理////////////////////////////////////////////
	////////////////////////////////////////////////////////////////
	@WebMethod(value="finance/cost_create")
	public boolean cost_create(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String COST_ID=String.valueOf(RandomUtils.generateId());
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		String EXPENSE_ID=qp.checkGetString("EXPENSE_ID");
		String COST_TYPE=qp.checkGetString("COST_TYPE");
		String COST_NAME=qp.checkGetString("COST_NAME");
		String COST_APPLY_COUNT=qp.checkGetString("COST_APPLY_COUNT");
		// This path does no usable-budget check. The applicant is always the acting user from the
		// context, and MEMO defaults to empty.
		String APPLY_USER_ID=ctx.getUser_id();
		String MEMO=qp.getString("MEMO","");
		
		boolean b=GlobalLogics.getFinance().saveCost(ctx,COST_ID,BUDGET_ID,EXPENSE_ID,COST_TYPE,
				COST_NAME,COST_APPLY_COUNT,APPLY_USER_ID,MEMO);
		return b;
	}
	@WebMethod(value="finance/cost_cw_create")
	public int cost_cw_create(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		// Returns 5 when the amount exceeds the budget's usable amount and 9 when it cannot be
		// parsed; otherwise saveCostCw's result is mapped to 1 or 0. Here the applicant comes from
		// the request, while the acting user is recorded as the confirmer.
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String COST_ID=String.valueOf(RandomUtils.generateId());
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		String EXPENSE_ID=qp.checkGetString("EXPENSE_ID");
		String COST_TYPE=qp.checkGetString("COST_TYPE");
		String COST_NAME=qp.checkGetString("COST_NAME");
		String COST_APPLY_COUNT=qp.checkGetString("COST_APPLY_COUNT");
		String APPLY_USER_ID=qp.checkGetString("APPLY_USER_ID");
		String USED_DATE=qp.checkGetString("USED_DATE");
		String MEMO=qp.getString("MEMO","");
		String CONFIRM_USER_ID=ctx.getUser_id();
		
		// The usable amount is read for BUDGET_ID before parsing. Example: with usable 1000, a
		// COST_APPLY_COUNT of 1000 passes and 1000.5 returns 5.
		float can_used=GlobalLogics.getFinance().getBudgetCanUsedCount(BUDGET_ID);
		
		try
		{
			float c=Float.parseFloat(COST_APPLY_COUNT);
			if (c>can_used)
			{
				//金额大于可用预算
				return 5;
			}
		}
		catch(Exception ex)
		{
			//金额格式不正确
			return 9;
		}
		
		//财务自建，直接确认
		int INVOICE=(int)qp.getInt("INVOICE", 1);
		// The invoice and payment fields are read only after the budget check. A request rejected
		// with 5 or 9 therefore never needs INVOICE_COUNT or PAY_TYPE, while a request that passes
		// the check stops here if either is missing.
		String INVOICE_COUNT=qp.checkGetString("INVOICE_COUNT");
		int INVOICE_PAPER_COUNT=(int)qp.getInt("INVOICE_PAPER_COUNT", 1);
		String PAY_TYPE=qp.checkGetString("PAY_TYPE");
		
		// The literals 1 and 5 are fixed on this path and are never taken from the request.
		boolean b=GlobalLogics.getFinance().saveCostCw(ctx,COST_ID,BUDGET_ID,EXPENSE_ID,COST_TYPE,
				COST_NAME,COST_APPLY_COUNT,APPLY_USER_ID,USED_DATE,MEMO,CONFIRM_USER_ID,
				INVOICE,INVOICE_COUNT,INVOICE_PAPER_COUNT,1,PAY_TYPE,5);
		return b?1:0;
	}
	@WebMethod(value="finance/cost_cw_update")
	public int cost_cw_update(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String COST_ID=qp.checkGetString("COST_ID");
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		String EXPENSE_ID=qp.checkGetString("EXPENSE_ID");
		String COST_TYPE=qp.checkGetString("COST_TYPE");
		String COST_NAME=qp.checkGetString("COST_NAME");
		String COST_APPLY_COUNT=qp.checkGetString("COST_APPLY_COUNT");
		String APPLY_USER_ID=qp.checkGetString("APPLY_USER_ID");
		String USED_DATE=qp.checkGetString("USED_DATE");
		String MEMO=qp.getString("MEMO","");
		
		// The full COST_APPLY_COUNT sent in the request is compared with whatever
		// getBudgetCanUsedCount reports for BUDGET_ID, using the same 5 and 9 codes as the create
		// path.
		float can_used=GlobalLogics.getFinance().getBudgetCanUsedCount(BUDGET_ID);
		
		try
		{
			float c=Float.parseFloat(COST_APPLY_COUNT);
			if (c>can_used)
			{
				//金额大于可用预算
				return 5;
			}
		}
		catch(Exception ex)
		{
			//金额格式不正确
			return 9;
		}
		
		int INVOICE=(int)qp.getInt("INVOICE", 1);
		String INVOICE_COUNT=qp.checkGetString("INVOICE_COUNT");
		int INVOICE_PAPER_COUNT=(int)qp.getInt("INVOICE_PAPER_COUNT", 1);
		String PAY_TYPE=qp.checkGetString("PAY_TYPE");
		
		// The int from updateCostCw is returned unchanged, so whatever codes it produces reach the
		// caller alongside the 5 and 9 returned by this handler.
		int d=GlobalLogics.getFinance().updateCostCw(ctx,COST_ID,BUDGET_ID,EXPENSE_ID,COST_TYPE,
				COST_NAME,COST_APPLY_COUNT,APPLY_USER_ID,USED_DATE,MEMO,
				INVOICE,INVOICE_COUNT,INVOICE_PAPER_COUNT,1,PAY_TYPE);
		return d;
	}
	@WebMethod(value="finance/cost_update_info")
	public boolean cost_update_info(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String COST_ID=qp.checkGetString("COST_ID");
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		String EXPENSE_ID=qp.checkGetString("EXPENSE_ID");
		String COST_NAME=qp.checkGetString("COST_NAME");
		String COST_APPLY_COUNT=qp.checkGetString("COST_APPLY_COUNT");
		String MEMO=qp.getString("MEMO","");
		
		// This path forwards a possibly changed BUDGET_ID and amount without comparing them with
		// the usable budget; the cw update path is the one that runs the check.
		boolean b=GlobalLogics.getFinance().updateCostInfo(COST_ID,BUDGET_ID,EXPENSE_ID,
				COST_NAME,COST_APPLY_COUNT,MEMO);
		return b;
	}
	@WebMethod(value="finance/cost_delete")
	public boolean cost_delete(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String COST_ID=qp.checkGetString("COST_ID");
		
		boolean b=GlobalLogics.getFinance().deleteCost(COST_ID);
		return b;
	}
	@WebMethod(value="finance/cost_cw_delete")
	public boolean cost_cw_delete(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String COST_ID=qp.checkGetString("COST_ID");
		
		boolean b=GlobalLogics.getFinance().deleteCostCw(COST_ID);
		return b;
	}
	@WebMethod(value="finance/cost_update_confirm")
	public int cost_update_confirm(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String COST_ID=qp.checkGetString("COST_ID");
		String CONFIRM_USER_ID=ctx.getUser_id();
		String CONFIRM_REALLY_COUNT=qp.checkGetString("CONFIRM_REALLY_COUNT");
		// The stored cost is loaded first to find its BUDGET_ID. The confirmed amount, not the
		// applied amount, is then compared with that budget's usable figure.
		Record cost=GlobalLogics.getFinance().singleCostBase(COST_ID);
		float can_used=GlobalLogics.getFinance().getBudgetCanUsedCount(cost.getString("BUDGET_ID"));
		
		try
		{
			float c=Float.parseFloat(CONFIRM_REALLY_COUNT);
			if (c>can_used)
			{
				//金额大于可用预算
				return 5;
			}
		}
		catch(Exception ex)
		{
			//金额格式不正确
			return 9;
		}
		
		boolean b=GlobalLogics.getFinance().updateCostConfirm(COST_ID,CONFIRM_USER_ID,CONFIRM_REALLY_COUNT);
		// Success and failure are mapped to 1 and 0 so they share one int channel with the 5 and 9
		// codes above.
		return b?1:0;
	}
	@WebMethod(value="finance/cost_update_pay")
	public boolean cost_update_pay(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String COST_ID=qp.checkGetString("COST_ID");
		int INVOICE=(int)qp.getInt("INVOICE", 1);
		String INVOICE_COUNT=qp.checkGetString("INVOICE_COUNT");
		int INVOICE_PAPER_COUNT=(int)qp.getInt("INVOICE_PAPER_COUNT", 1);
		String PAY_TYPE=qp.checkGetString("PAY_TYPE");
		String PAY_REALLY_COUNT=qp.checkGetString("PAY_REALLY_COUNT");
		
		// Payment is recorded with no budget check. INVOICE and INVOICE_PAPER_COUNT default to 1,
		// while the invoice amount, pay type and paid amount are required.
		boolean b=GlobalLogics.getFinance().updateCostPay(COST_ID, INVOICE, INVOICE_COUNT, 
				INVOICE_PAPER_COUNT, PAY_TYPE, PAY_REALLY_COUNT);
		return b;
	}
	@WebMethod(value="finance/cost_get_single")
	public Record cost_get_single(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String COST_ID=qp.checkGetString("COST_ID");
		
		Record rec = GlobalLogics.getFinance().singleCost(COST_ID);
		return rec;
	}
	@WebMethod(value="finance/cost_get_single_base")
	public Record cost_get_single_base(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String COST_ID=qp.checkGetString("COST_ID");
		
		Record rec = GlobalLogics.getFinance().singleCostBase(COST_ID);
		return rec;
	}
	@WebMethod(value="finance/cost_get_page_list_mine")
	public Record cost_get_page_list(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		// List handlers pass false as the last getContext argument, where the single-item and
		// write handlers pass true.
		Context ctx=PortalContext.getContext(req, qp, true, false);
		String BUDGET_ID=qp.getString("BUDGET_ID","");
		String EXPENSE_ID=qp.getString("EXPENSE_ID","");
		String APPLY_USER_ID=qp.getString("APPLY_USER_ID","");
		String START_TIME=qp.getString("START_TIME", "");
		String END_TIME=qp.getString("END_TIME", "");
		try{if (!START_TIME.equals("")){START_TIME=START_TIME+" 00:00:00";}}
		catch(Exception ex){}
		try{if (!END_TIME.equals("")){END_TIME=END_TIME+" 23:59:59";}}
		catch(Exception ex){}
		
		// PAGE is read only when present and otherwise stays 0. COUNT is 20 when it is absent and
		// 20 again if getInt falls back, so COUNT=50 gives 50 and no COUNT gives 20.
		String p=qp.getString("PAGE", "");
		int PAGE=0;
		if(!p.equals(""))
		{
			PAGE=(int)qp.getInt("PAGE",0);
		}
		String c=qp.getString("COUNT", "");
		int COUNT=0;
		if(!c.equals(""))
		{
			COUNT=(int)qp.getInt("COUNT",20);
		}
		else
		{
			COUNT=20;
		}
		// Filters that were omitted are passed as empty strings, and the paged Record from the
		// logic layer is returned directly.
		return GlobalLogics.getFinance().getAllCostPageList(ctx, BUDGET_ID, EXPENSE_ID, 
				APPLY_USER_ID, START_TIME, END_TIME, PAGE, COUNT);
	}
	@WebMethod(value="finance/cost_get_page_list_cw")
	public Record cost_get_page_list_cw(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, false);
		String BUDGET_ID=qp.getString("BUDGET_ID","");
		String EXPENSE_ID=qp.getString("EXPENSE_ID","");
		String APPLY_USER_ID=qp.getString("APPLY_USER_ID","");
		String START_TIME=qp.getString("START_TIME", "");
		String END_TIME=qp.getString("END_TIME", "");
		try{if (!START_TIME.equals("")){START_TIME=START_TIME+" 00:00:00";}}
		catch(Exception ex){}
		try{if (!END_TIME.equals("")){END_TIME=END_TIME+" 23:59:59";}}
		catch(Exception ex){}
		
		String p=qp.getString("PAGE", "");
		int PAGE=0;
		if(!p.equals(""))
		{
			PAGE=(int)qp.getInt("PAGE",0);
		}
		String c=qp.getString("COUNT", "");
		int COUNT=0;
		if(!c.equals(""))
		{
			COUNT=(int)qp.getInt("COUNT",20);
		}
		else
		{
			COUNT=20;
		}
		// Uses the same filters, time padding and paging defaults as the cost_get_page_list_mine
		// handler, but calls the cw list variant of the logic method.
		return GlobalLogics.getFinance().getAllCostPageListCw(ctx, BUDGET_ID, EXPENSE_ID, 
				APPLY_USER_ID, START_TIME, END_TIME, PAGE, COUNT);
	}
	@WebMethod(value="finance/cost_get_page_list_view_detail")
	public Record cost_get_page_list_view_detail(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, false);
		String BUDGET_ID=qp.getString("BUDGET_ID","");
		String EXPENSE_ID=qp.getString("EXPENSE_ID","");
		String APPLY_USER_ID=qp.getString("APPLY_USER_ID","");
		// SEL_DATE and BUDGET_WASTE_TYPE are extra filters that are empty when omitted.
		String SEL_DATE=qp.getString("SEL_DATE","");
		String BUDGET_WASTE_TYPE=qp.getString("BUDGET_WASTE_TYPE","");
		String START_TIME=qp.getString("START_TIME", "");
		String END_TIME=qp.getString("END_TIME", "");
		try{if (!START_TIME.equals("")){START_TIME=START_TIME+" 00:00:00";}}
		catch(Exception ex){}
		try{if (!END_TIME.equals("")){END_TIME=END_TIME+" 23:59:59";}}
		catch(Exception ex){}
		
		String p=qp.getString("PAGE", "");
		int PAGE=0;
		if(!p.equals(""))
		{
			PAGE=(int)qp.getInt("PAGE",0);
		}
		String c=qp.getString("COUNT", "");
		int COUNT=0;
		if(!c.equals(""))
		{
			COUNT=(int)qp.getInt("COUNT",20);
		}
		else
		{
			COUNT=20;
		}
		// The two extra filters go after the time range and before paging, with BUDGET_WASTE_TYPE
		// ahead of SEL_DATE; keep this argument order when editing.
		return GlobalLogics.getFinance().getAllCostPageListViewDetail(ctx, BUDGET_ID, 
				EXPENSE_ID, APPLY_USER_ID, START_TIME, END_TIME,
				BUDGET_WASTE_TYPE,SEL_DATE,PAGE, COUNT);
	}
	@WebMethod(value="finance/cost_get_page_list_confirm")
	public Record cost_get_page_list_confirm(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, false);
		String BUDGET_ID=qp.getString("BUDGET_ID","");
		String EXPENSE_ID=qp.getString("EXPENSE_ID","");
		String START_TIME=qp.getString("START_TIME", "");
		String END_TIME=qp.getString("END_TIME", "");
		try{if (!START_TIME.equals("")){START_TIME=START_TIME+" 00:00:00";}}
		catch(Exception ex){}
		try{if (!END_TIME.equals("")){END_TIME=END_TIME+" 23:59:59";}}
		catch(Exception ex){}
		
		String p=qp.getString("PAGE", "");
		int PAGE=0;
		if(!p.equals(""))
		{
			PAGE=(int)qp.getInt("PAGE",0);
		}
		String c=qp.getString("COUNT", "");
		int COUNT=0;
		if(!c.equals(""))
		{
			COUNT=(int)qp.getInt("COUNT",20);
		}
		else
		{
			COUNT=20;
		}
		// This list has no applicant filter. It uses budget, expense, the padded time range and
		// the paging defaults only.
		return GlobalLogics.getFinance().getAllCostPageListConfirm(ctx, BUDGET_ID, 
				EXPENSE_ID, START_TIME, END_TIME, PAGE, COUNT);
	}
	@WebMethod(value="finance/cost_get_page_list_pay")
	public Record cost_get_page_list_pay(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, false);
		String BUDGET_ID=qp.getString("BUDGET_ID","");
		String EXPENSE_ID=qp.getString("EXPENSE_ID","");
		String START_TIME=qp.getString("START_TIME", "");
		String END_TIME=qp.getString("END_TIME", "");
		try{if (!START_TIME.equals("")){START_TIME=START_TIME+" 00:00:00";}}
		catch(Exception ex){}
		try{if (!END_TIME.equals("")){END_TIME=END_TIME+" 23:59:59";}}
		catch(Exception ex){}
		
		String p=qp.getString("PAGE", "");
		int PAGE=0;
		if(!p.equals(""))
		{
			PAGE=(int)qp.getInt("PAGE",0);
		}
		String c=qp.getString("COUNT", "");
		int COUNT=0;
		if(!c.equals(""))
		{
			COUNT=(int)qp.getInt("COUNT",20);
		}
		else
		{
			COUNT=20;
		}
		// Mirrors the confirm list's parameters exactly but delegates to the pay list method.
		return GlobalLogics.getFinance().getAllCostPageListPay(ctx, BUDGET_ID, 
				EXPENSE_ID, START_TIME, END_TIME, PAGE, COUNT);
	}
	
	@WebMethod(value="finance/budget_link_expense")
	public boolean budget_link_expense(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		String EXPENSE_ID=qp.checkGetString("EXPENSE_ID");
		
		// Both IDs are required. The boolean from linkBudgetExpense is returned as the whole
		// response.
		boolean b=GlobalLogics.getFinance().linkBudgetExpense(BUDGET_ID,EXPENSE_ID);
		return b;
	}
	
	@WebMethod(value="finance/get_expense_by_budget")
	public RecordSet get_expense_by_budget(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException
	{
		Context ctx=PortalContext.getContext(req, qp, true, true);
		String BUDGET_ID=qp.checkGetString("BUDGET_ID");
		
		// Like expense_get_sel_by_budget this takes only BUDGET_ID, but it calls
		// getExpenseByBudget instead of getExpenseAllByBudgetSel.
		RecordSet recs = GlobalLogics.getFinance().getExpenseByBudget(BUDGET_ID);
		return recs;
	}
}
