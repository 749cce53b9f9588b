/*
 * Answers dashboard warning queries by forwarding each one to the sold-order or allocation logic
 * reached through GlobalLogics. Every sold-order call passes the first ten characters of
 * DateUtils.now() as its date argument. init reads two database names from GlobalConfig and gets
 * two "dbcp" ConnectionFactory instances, one paired with each name, and destroy closes and clears
 * them. The private executor helpers build a new SQLExecutor from these fields on each call, so
 * they rely on init having run first and on destroy not having run yet.
 */
package com.mirifen.service.dashboard;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;

public class DashBoardImpl implements DashboardLogic, Initializable {

	private static final Logger L = Logger.getLogger(DashBoardImpl.class);
	private ConnectionFactory connectionFactory ;
	private String db ;
	private ConnectionFactory read_connectionFactory ;
	private String read_db ;
	
	@Override
	public void init() {
		Configuration conf = GlobalConfig.get() ;
		// Both factories come from the same "dbcp" lookup; only the database name read from
		// configuration differs between the pairs.
		connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		// Defaults to null when the key is absent, so the executor helpers would then get a null
		// database name.
		db = conf.getString("service.user.db", null) ;
		
		read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		read_db = conf.getString("read.service.user.db", null) ;
	}

	@Override
	public void destroy() {
		// ConnectionFactory.close returns the value stored back into the field.
		connectionFactory = ConnectionFactory.close(connectionFactory);
		db = null;
		read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
		read_db = null;
	}
	
	private SQLExecutor getSqlExecutor() {
		// Each call builds a fresh executor instead of caching one.
		return new SQLExecutor(connectionFactory,db) ;
	}
	
	private SQLExecutor read_getSqlExecutor() {
		return new SQLExecutor(read_connectionFactory,read_db) ;
	}

	@Override
	public RecordSet getPrintDouble(Context ctx) {
		// substring(0,10) throws StringIndexOutOfBoundsException if DateUtils.now() ever returns
		// fewer than ten characters.
		RecordSet recs = GlobalLogics.getSysSold().getPrintDoubleForWarn(DateUtils.now().substring(0,10));
		return recs;
	}

	@Override
	public RecordSet getNoSendExpress(Context ctx) {
		RecordSet recs = GlobalLogics.getSysSold().getNotSendOrderForWarn(DateUtils.now().substring(0,10));
		return recs;
	}
	@Override
	public RecordSet getNoDeliverId(Context ctx) {
		RecordSet recs = GlobalLogics.getSysSold().getNotDeliverForWarn(DateUtils.now().substring(0,10));
		return recs;
	}
	@Override
	public void getErrorPackage(Context ctx) {
		// The result of the lookup is discarded, so callers of this method get no records back.
		GlobalLogics.getSysSold().getErrorPackageOrderForWarn(DateUtils.now().substring(0,10),999,20);
	}
	@Override
	public RecordSet getErrorPackagePickUpTime(Context ctx) {
		RecordSet recs = GlobalLogics.getSysSold().getErrorPackagePickUpTimeForWarn(DateUtils.now().substring(0,10));
		// The update step is skipped for an empty result, so it is never called with an empty
		// order list.
		if(recs.size() > 0) {
			// The ORDER_NO values are joined with commas, for example orders A1 and B2 become
			// "A1,B2". The same records are then returned, so this method writes as well as reads.
			GlobalLogics.getSysSold().modifiedErrorPackagePickUpTime(recs.joinColumnValues("ORDER_NO", ","));
		}
		return recs;
	}
	
	@Override
	public RecordSet getErrorOrderPickUpTime(Context ctx) {
		RecordSet recs = GlobalLogics.getSysSold().getErrorOrderPickUpTimeForWarn(DateUtils.now().substring(0,10));
		return recs;
	}
	
	@Override
	public RecordSet getErrorPrint(Context ctx) {
		RecordSet recs = GlobalLogics.getSysSold().getNotPrintOrderForWarn(DateUtils.now().substring(0,10),10);
		return recs;
	}
	
	@Override
	public RecordSet getErrorPrintAlready(Context ctx) {
		RecordSet recs = GlobalLogics.getSysSold().getErrorPackagePrintAlreadyForWarn(DateUtils.now().substring(0,10),999);
		return recs;
	}

	@Override
	public RecordSet getErrorPrintWaybillNo(Context ctx) {
		RecordSet recs = GlobalLogics.getSysSold().getPrintWaybillErrOrderForWarn(DateUtils.now().substring(0,10));
		return recs;
	}
	@Override
	public RecordSet getErrorPackageWaybillNOForWarn( Context ctx) {
		// The date prefix is computed twice and passed as both arguments.
		RecordSet recs = GlobalLogics.getSysSold().getErrorPackageWaybillNOForWarn(DateUtils.now().substring(0,10),DateUtils.now().substring(0,10));
		return recs;
	}
	@Override
	public RecordSet getErrorExpressOrder(Context ctx) {
		RecordSet recs = GlobalLogics.getSysSold().getErrorExpressOrderForWarn(DateUtils.now().substring(0,10));
		return recs;
	}
	@Override
	public RecordSet getTkOrder(Context ctx) {
		RecordSet recs = GlobalLogics.getSysSold().getAllTkOrder(DateUtils.now().substring(0,10));
		return recs;
	}
	
	@Override
	public RecordSet getAllocationReceived(Context ctx) {
		// The string argument selects which allocation list is returned; getAllocationAcceptGoods
		// passes "ACCEPT_GOODS_USER" to the same call.
		RecordSet recs = GlobalLogics.getAllocation().getAllAllocationReceived(ctx,"ACCEPT_TASK");
		return recs;
	}
	@Override
	public RecordSet getAllocationAcceptGoods(Context ctx) {
		RecordSet recs = GlobalLogics.getAllocation().getAllAllocationReceived(ctx,"ACCEPT_GOODS_USER");
		return recs;
	}

}
