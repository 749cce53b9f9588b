/*
 * Declares the dashboard queries that DashBoardImpl answers and DashboardServlet reaches through
 * GlobalLogics.getDashboard(). Each takes the request Context, and every method except
 * getErrorPackage returns a RecordSet.
 */
package com.mirifen.service.dashboard;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.RecordSet;

public interface DashboardLogic {
	
	public RecordSet getNoSendExpress(Context ctx);
	/**
	 * Declared void, so it yields no data to the caller.
	 */
	public void getErrorPackage(Context ctx);
	public RecordSet getErrorExpressOrder(Context ctx);
	public RecordSet getTkOrder(Context ctx);
	public RecordSet getAllocationReceived(Context ctx);
	public RecordSet getAllocationAcceptGoods(Context ctx);
	public RecordSet getPrintDouble(Context ctx);
	public RecordSet getNoDeliverId(Context ctx);
	/**
	 * The implementation also updates the matched orders, so calling this changes stored data.
	 */
	public RecordSet getErrorPackagePickUpTime(Context ctx);
	public RecordSet getErrorPrint(Context ctx);
	public RecordSet getErrorPrintWaybillNo(Context ctx);
	public RecordSet getErrorPrintAlready(Context ctx);
	public RecordSet getErrorPackageWaybillNOForWarn(Context ctx);
	public RecordSet getErrorOrderPickUpTime(Context ctx);

}
