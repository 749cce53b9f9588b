/*
 * Records orders, their product lines, their pay rows, invoices and invoice-to-order links in SQL
 * tables, and builds list, page, detail and report views of them. Every change goes through an
 * executor built on the service.user.db settings, and almost every query goes through one built on
 * read.service.user.db, so init must run before any call. Detail and list reads pass each order
 * row through formatGYSOrder. That method adds GYS and user fields and calls getOrderProducts,
 * getOrderInvoice, allGysOrderPrice and ifAllInKuCun. Pay changes spread outward: confirming or
 * deleting a pay row calls flashOrderMainPayDone to rewrite the order's PAY_DONE, and saving,
 * confirming or deleting one also creates, confirms or removes a cost entry through the finance
 * logic taken from GlobalLogics.
 */
package com.mirifen.repertory.order;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.channel.utils.Tools;

import java.math.BigDecimal;

public class GysOrderImpl implements GysOrderLogic, Initializable {
	private static final Logger L = Logger.getLogger(GysOrderImpl.class);
	/**
	 * Write-side settings. getSqlExecutor builds a new executor from these on every call, so they
	 * must be filled by init before any insert, update or delete runs.
	 */
	private ConnectionFactory connectionFactory;
	private String db;

	private String gysOrderTable = "t_sys_order";//供应商采购订单
	private String gysOrderPayTable = "t_sys_order_pay";//供应商采购订单支付记录
	/**
	 * Read only by getAllGysReport, which walks the non-deleted rows of this table to group order
	 * and invoice totals per GYS_ID.
	 */
	private String gysTable = "t_sys_gys";
	private String gysWlTable = "t_sys_gys_wl";//供应商存储物料表
	private String orderProductTable = "t_sys_order_product";//供应商采购订单物料
	private String wlTable = "t_sys_wl";//物料表
	private String invoiceTable = "t_sys_invoice";//发票表
	private String orderInvoiceTable = "t_sys_order_invoice";//发票采购订单关系


	/**
	 * Read-side counterpart used by read_getSqlExecutor. init takes it from the same "dbcp"
	 * factory kind but pairs it with a separate database name.
	 */
	private ConnectionFactory read_connectionFactory;
	private String read_db;

	@Override
	public void init() {
		// A missing key leaves the matching db name null, because null is the default passed to
		// getString.
		Configuration conf = GlobalConfig.get();
		connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		db = conf.getString("service.user.db", null);

		read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		read_db = conf.getString("read.service.user.db", null);
	}

	@Override
	public void destroy() {
		// Closes both factories and stores what ConnectionFactory.close returns back in each
		// field. Clears both db names and two of the table names.
		gysOrderTable = null;
		gysOrderPayTable = null;
		connectionFactory = ConnectionFactory.close(connectionFactory);
		db = null;
		read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
		read_db = null;
	}

	/**
	 * A fresh executor per call. Every method that changes rows takes its executor from here.
	 */
	private SQLExecutor getSqlExecutor() {
		return new SQLExecutor(connectionFactory, db);
	}

	/**
	 * Used for queries. flashOrderMainPayDone is the one method that reads through the write
	 * executor instead.
	 */
	private SQLExecutor read_getSqlExecutor() {
		return new SQLExecutor(read_connectionFactory, read_db);
	}

	/**
	 * Doubles each backslash and each single quote so the value stays inside one quoted SQL
	 * literal. For example, O'Neil becomes O''Neil and a\b becomes a\\b. A null input returns
	 * null, which string concatenation then writes as the text null.
	 */
	private static String esc(String s) {
		return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
	}

	//保存订单
	@Override
	public boolean saveGysOrder(Context ctx, String ORDER_ID, String GYS_ID, String GYS_NAME, String SEND_PRICE, String OTHER_PRICE, String PAY_TYPE, String MEMO, String JH_TIME, String JH_TYPE, String JH_ADDR, String IFKP, String KP_TYPE, String TAX, String FK_YD, int isBack, int status) {
		// CREATE_TIME comes from DateUtils.now(), USER_ID from the context, and VERIFY_STATUS
		// starts at '0'. isBack and status are written as quoted numbers. SUM_PRICE and ORDER_CODE
		// are not part of this insert. SUM_PRICE is set later by updateGysOrderSumPrice.
		String sql = "INSERT INTO " + gysOrderTable + " (ORDER_ID, GYS_ID, GYS_NAME,   SEND_PRICE, OTHER_PRICE, PAY_TYPE, MEMO,CREATE_TIME,JH_TIME, JH_TYPE, JH_ADDR, IFKP, KP_TYPE, TAX, FK_YD,USER_ID,IS_BACK,STATUS, VERIFY_STATUS)" +
				" VALUES " +
				"('" + esc(ORDER_ID) + "','" + esc(GYS_ID) + "','" + esc(GYS_NAME) + "','" + esc(SEND_PRICE) + "','" + esc(OTHER_PRICE) + "','" + esc(PAY_TYPE) + "','" + esc(MEMO) + "','" + DateUtils.now() + "','" + esc(JH_TIME) + "','" + esc(JH_TYPE) + "','" + esc(JH_ADDR) + "','" + esc(IFKP) + "','" + esc(KP_TYPE) + "','" + esc(TAX) + "','" + esc(FK_YD) + "','" + ctx.getUser_id() + "','" + isBack + "','" + status + "','0') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		// As in the other write methods, success means executeUpdate reported at least one
		// affected row. An UPDATE or DELETE whose WHERE matches nothing therefore returns false.
		return n > 0;
	}

	//更新订单总价
	@Override
	public boolean updateGysOrderSumPrice(String ORDER_ID, String SUM_PRICE) {
		// flashOrderMainPayDone compares this stored value with the confirmed payments, and
		// formatGYSOrder subtracts those payments from it. Changing it does not alter PAY_DONE
		// until flashOrderMainPayDone runs again.
		String sql = "UPDATE " + gysOrderTable + " SET SUM_PRICE='" + SUM_PRICE + "' WHERE ORDER_ID='" + ORDER_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//新增订单产品
	@Override
	public boolean saveGysOrderPro(Context ctx, String ORDER_ID, String WL_ID, String WL_COUNT, String WL_PRICE, String TAX_PRICE, String WL_CODE_NUMBER, String IFSF, String WL_TYPE, String WL_TYPE_ID, String WL_NAME, String totalPrice, String ORDER_ITEM_ID, String WS_PRO_PRICE, String TAX_RATE, String WSTotalPrice) {
		// A count that parses to zero ("0", "0.00" or "-0") removes the order's line for this
		// WL_ID instead of inserting one, and returns false if no such line existed. A count that
		// does not parse throws NumberFormatException before any SQL runs.
		if (Double.valueOf(WL_COUNT) == 0) {
			String sql = "DELETE FROM " + orderProductTable + " WHERE ORDER_ID='" + ORDER_ID + "' AND WL_ID='" + WL_ID + "' ";
			SQLExecutor se = getSqlExecutor();
			long n = se.executeUpdate(sql);
			return n > 0;
		}

		// Argument order differs from column order. WS_PRO_PRICE fills VAT_EXCLUDED_UNIT_PRICE,
		// WSTotalPrice fills VAT_EXCLUDED_PRICE and totalPrice fills TOTAL_PRICE, and WL_NAME
		// comes before WL_TYPE_ID and WL_TYPE.
		String sql = "INSERT INTO " + orderProductTable + " (ORDER_ID, WL_ID,WL_COUNT, WL_PRICE, TAX_PRICE, WL_CODE_NUMBER,CREATE_TIME,IFSF,WL_NAME, WL_TYPE_ID, WL_TYPE,TOTAL_PRICE, ORDER_ITEM_ID, TAX_RATE, VAT_EXCLUDED_UNIT_PRICE, VAT_EXCLUDED_PRICE)" +
				" VALUES " +
				"('" + ORDER_ID + "','" + WL_ID + "','" + WL_COUNT + "','" + WL_PRICE + "','" + TAX_PRICE + "','" + WL_CODE_NUMBER + "','" + DateUtils.now() + "','" + IFSF + "','" + WL_NAME + "','" + WL_TYPE_ID + "','" + WL_TYPE + "','" + totalPrice + "','" + ORDER_ITEM_ID + "','" + TAX_RATE + "','" + WS_PRO_PRICE + "','"+WSTotalPrice+"') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//更新订单产品
	@Override
	public boolean updateGysOrderProSingle(String ORDER_ID, String WL_ID, String WL_COUNT, String IFSF) {
		// Uses the same zero-count rule as saveGysOrderPro. Zero deletes the line. Any other
		// parsed value, including a negative one, rewrites WL_COUNT and IFSF on the line keyed by
		// ORDER_ID and WL_ID.
		if (Double.valueOf(WL_COUNT) == 0) {
			String sql = "DELETE FROM " + orderProductTable + " WHERE ORDER_ID='" + ORDER_ID + "' AND WL_ID='" + WL_ID + "' ";
			SQLExecutor se = getSqlExecutor();
			long n = se.executeUpdate(sql);
			return n > 0;
		}
		String sql = "UPDATE " + orderProductTable + " SET WL_COUNT='" + WL_COUNT + "',IFSF='" + IFSF + "' WHERE ORDER_ID='" + ORDER_ID + "' AND WL_ID='" + WL_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//更新订单产品单价
	@Override
	public boolean updateGysOrderProSingleNew(String ORDER_ID, String WL_ID, String WL_COUNT, String WL_PRICE, String TAX_PRICE, String IFSF, String TOTAL_PRICE, String WS_PRO_PRICE, String TAX_RATE, String WSTotalPrice) {
		// Zero deletes the line as in the other product writes. Otherwise the prices are rewritten
		// with the same column mapping as the insert: WS_PRO_PRICE goes to VAT_EXCLUDED_UNIT_PRICE
		// and WSTotalPrice goes to VAT_EXCLUDED_PRICE.
		if (Double.valueOf(WL_COUNT) == 0) {
			String sql = "DELETE FROM " + orderProductTable + " WHERE ORDER_ID='" + ORDER_ID + "' AND WL_ID='" + WL_ID + "' ";
			SQLExecutor se = getSqlExecutor();
			long n = se.executeUpdate(sql);
			return n > 0;
		}
		String sql = "UPDATE " + orderProductTable + " SET WL_COUNT='" + WL_COUNT + "',WL_PRICE='" + WL_PRICE + "',TAX_PRICE='" + TAX_PRICE + "',IFSF='" + IFSF + "',TOTAL_PRICE='" + TOTAL_PRICE + "',VAT_EXCLUDED_UNIT_PRICE='" + WS_PRO_PRICE + "', TAX_RATE='" + TAX_RATE + "', VAT_EXCLUDED_PRICE='" + WSTotalPrice + "'   WHERE ORDER_ID='" + ORDER_ID + "' AND WL_ID='" + WL_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//删除订单所有产品
	@Override
	public boolean deleteGysOrderPro(String ORDER_ID) {
		// Removes every line of the order. An order that already has no lines returns false.
		String sql = "DELETE FROM " + orderProductTable + " WHERE ORDER_ID='" + ORDER_ID + "'";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//查询物料单条记录
	@Override
	public Record getSingleOrderPro(String ORDER_ID, String WL_ID) {
		// Looks up one line by the ORDER_ID and WL_ID pair, the same key that the product update
		// and delete methods use.
		String sql = "SELECT * FROM " + orderProductTable + " WHERE ORDER_ID='" + ORDER_ID + "' AND WL_ID='" + WL_ID + "'";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	//更新订单产品入库标识
	@Override
	public boolean updateGysOrderRukuFlag(String ORDER_ID, String WL_ID) {
		// Once a line has IFRK 1, ifAllInKuCun no longer counts it as outstanding and
		// getAllGysPageListRuku no longer lists it, because both look for IFRK 0.
		String sql = "UPDATE " + orderProductTable + " SET IFRK='1' WHERE ORDER_ID='" + ORDER_ID + "' AND WL_ID='" + WL_ID + "'";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//更新订单状态
	@Override
	public boolean updateGysOrderState(String ORDER_ID, int STATE) {
		// Writes STATE, the column that getAllGysPageListRuku requires to be 2. STATUS, which
		// completeGysOrder sets, is a separate column.
		String sql = "UPDATE " + gysOrderTable + " SET STATE='" + STATE + "' WHERE ORDER_ID='" + ORDER_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//更新订单详细信息，不含状态
	@Override
	public boolean updateGysOrder(String ORDER_ID, String SEND_PRICE, String OTHER_PRICE, String PAY_TYPE, String MEMO, String JH_TIME, String JH_TYPE, String JH_ADDR, String IFKP, String KP_TYPE, String TAX, String FK_YD) {
		// Leaves STATE, STATUS, SUM_PRICE, PAY_DONE and the creation fields as they are.
		String sql = "UPDATE " + gysOrderTable + " SET SEND_PRICE='" + SEND_PRICE + "',OTHER_PRICE='" + OTHER_PRICE + "',PAY_TYPE='" + esc(PAY_TYPE) + "',MEMO='" + esc(MEMO) + "',JH_TIME='" + esc(JH_TIME) + "',JH_TYPE='" + esc(JH_TYPE) + "',JH_ADDR='" + esc(JH_ADDR) + "',IFKP='" + esc(IFKP) + "',KP_TYPE='" + esc(KP_TYPE) + "',TAX='" + esc(TAX) + "',FK_YD='" + esc(FK_YD) + "' WHERE ORDER_ID='" + esc(ORDER_ID) + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//更新订单状态
	@Override
	public boolean updateOrderState(String ORDER_ID, int STATE) {
		// Issues the same statement as updateGysOrderState.
		String sql = "UPDATE " + gysOrderTable + " SET STATE='" + STATE + "' WHERE ORDER_ID='" + ORDER_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//根据订单编号查询订单ID
	@Override
	public Record getOrderIDByCode(String ORDER_CODE) {
		// Takes the first row of the result. If several orders share an ORDER_CODE, only one ID
		// comes back, in whatever order the database returns them.
		String sql = "SELECT ORDER_ID FROM " + gysOrderTable + " WHERE ORDER_CODE='" + ORDER_CODE + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecordSet(sql, null).getFirstRecord();
		return rec;
	}

	//根据订单ID查询订单详细信息，包含ORDER_CODE等
	@Override
	public Record getOrderIDByID(String ORDER_ID) {
		// Returns only the four listed columns, not the enriched view that formatGYSOrder builds.
		String sql = "SELECT ORDER_ID,JH_ADDR,JH_TIME,ORDER_CODE FROM " + gysOrderTable + " WHERE ORDER_ID='" + ORDER_ID + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecordSet(sql, null).getFirstRecord();
		return rec;
	}

	//更新订单信息指定字段
	@Override
	public boolean updateGysOrderByColumn(String ORDER_ID, String COLUMN_NAME, String COLUMN_VALUE) {
		// The column name is wrapped in backticks with any inner backtick doubled, so it is read
		// as a single identifier. For example, a`b becomes `a``b`. The value and ORDER_ID go
		// through esc.
		String sql = "UPDATE " + gysOrderTable + " SET `" + COLUMN_NAME.replace("`", "``") + "`='" + esc(COLUMN_VALUE) + "' WHERE ORDER_ID='" + esc(ORDER_ID) + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//删除订单
	@Override
	public boolean deleteGysOrder(String ORDER_ID) {
		// Soft delete: the row stays in the table. List, page and report queries drop it through
		// their DELETE_TIME IS NULL filter, while singleGysOrder and singleGysOrderBase still find
		// it by ID.
		String sql = "UPDATE " + gysOrderTable + " SET DELETE_TIME='" + DateUtils.now() + "' WHERE ORDER_ID='" + ORDER_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//完成订单（入库）
	@Override
	public boolean completeGysOrder(String ORDER_ID) {
		// Sets STATUS to 2. getAllGysPageList filters on STATUS through INBOUND_STATUS_BEGIN and
		// INBOUND_STATUS_END. STATE and the product IFRK flags are not touched.
		String sql = "UPDATE " + gysOrderTable + " SET STATUS='2' WHERE ORDER_ID='" + ORDER_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//供应商所有订单
	@Override
	public RecordSet getAllGysOrder(String GYS_ID, String START_TIME, String END_TIME) {
		String sql = "SELECT * FROM " + gysOrderTable + " WHERE DELETE_TIME IS NULL  ";
		// An empty GYS_ID or "0" lists every GYS, and an empty time bound is skipped. CREATE_TIME
		// is compared with the given text as passed. A null argument throws on length().
		if (GYS_ID.length() > 0 && !GYS_ID.equals("0"))
			sql = sql + " AND GYS_ID='" + GYS_ID + "' ";
		if (START_TIME.length() > 0)
			sql = sql + " AND CREATE_TIME >= '" + START_TIME + "' ";
		if (END_TIME.length() > 0)
			sql = sql + " AND CREATE_TIME <= '" + END_TIME + "' ";
		sql = sql + " ORDER BY CREATE_TIME DESC";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		// formatGYSOrder adds fields to the same Record object, and that is how the returned set
		// receives them; reassigning rec does not replace the set's element. Each order costs
		// several further queries.
		for (Record rec : recs) {
			rec = formatGYSOrder(rec, se);
		}
		return recs;
	}

	public Record formatGYSOrder(Record rec, SQLExecutor se) {
		//GYS
		Record GYS = GlobalLogics.getGys().singleGys(rec.getString("GYS_ID"));
		// The GYS and user lookups are used without a null check, so each order needs a GYS_ID and
		// USER_ID that those lookups can resolve.
		rec.put("GYS_NAME", GYS.getString("GYS_NAME"));
		rec.put("GYS_ADDR", GYS.getString("GYS_ADDR"));
		rec.put("GYS_CONTACT_USER", GYS.getString("GYS_CONTACT_USER"));
		rec.put("GYS_PHONE", GYS.getString("GYS_PHONE"));
		//CREATE_USER
		Record CREATE_USER = GlobalLogics.getUser().getSingleForAdminUpdate(rec.getString("USER_ID"));
		rec.put("USER_NAME", CREATE_USER.getString("DISPLAY_NAME"));
		//ORDER_PRODUCT
		RecordSet order_product = getOrderProducts(rec.getString("ORDER_ID"));
		// ORDER_PRODUCTS joins the lines' WL_NAME values with commas, in the CREATE_TIME DESC
		// order used by getOrderProducts. PRODUCTS keeps the full enriched lines.
		rec.put("ORDER_PRODUCTS", order_product.joinColumnValues("WL_NAME", ","));
		rec.put("PRODUCTS", order_product);
		//ORDER_PAY
		String sql = "SELECT PAY_PRICE,PAY_DONE FROM " + gysOrderPayTable + " WHERE ORDER_ID='" + rec.getString("ORDER_ID") + "' ";
		RecordSet recs = se.executeRecordSet(sql, null);
		// Only confirmed rows (PAY_DONE 1) are summed, and the unpaid figure is derived from
		// SUM_PRICE. For example, SUM_PRICE "100.5", confirmed pays of 30 and 20 and an
		// unconfirmed pay of 10 give ORDER_SUM_PAY_DONE 50 and ORDER_SUM_PAY_NOT 50.5.
		float SUM_PAY_NOT = 0, SUM_PAY_DONE = 0;
		for (Record rec0 : recs) {
			if (rec0.getInt("PAY_DONE") == 1) {
				SUM_PAY_DONE = SUM_PAY_DONE + Float.parseFloat(rec0.getString("PAY_PRICE"));
			}
		}
		String SUM_PRICE = rec.getString("SUM_PRICE");
		// A missing or empty SUM_PRICE counts as 0. An order whose SUM_PRICE was never set
		// therefore shows a negative unpaid amount once any pay is confirmed.
		if (SUM_PRICE == null || SUM_PRICE.isEmpty())
			SUM_PRICE = "0";
		SUM_PAY_NOT = Float.parseFloat(SUM_PRICE) - SUM_PAY_DONE;
		rec.put("ORDER_SUM_PAY_NOT", SUM_PAY_NOT);
		rec.put("ORDER_SUM_PAY_DONE", SUM_PAY_DONE);
		//ORDER_INVOICE
		RecordSet Invoice = getOrderInvoice(rec.getString("ORDER_ID"));
		rec.put("ORDER_INVOICE_COUNT", Invoice.size());
		rec.put("ORDER_INVOICE", Invoice);
		//所有实际订单产品的金额
		rec.put("PRO_SUM_PRICE", allGysOrderPrice(rec.getString("ORDER_ID")));
		rec.put("ALL_RUKU", ifAllInKuCun(rec.getString("ORDER_ID")) ? 1 : 0);

		return rec;
	}

	//查询供应商对应的物料
	@Override
	public RecordSet getAllWlByGysId(String GYS_ID) {
		SQLExecutor se = read_getSqlExecutor();
		// Returns non-deleted WL rows whose WL_ID is linked to this GYS_ID in gysWlTable, sorted
		// by WL_NAME.
		String sql = "SELECT * FROM " + wlTable + " WHERE DELETE_TIME IS NULL AND WL_ID IN (SELECT WL_ID FROM " + gysWlTable + " WHERE GYS_ID='" + GYS_ID + "') ";
		sql = sql + " ORDER BY WL_NAME  ";
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}

	//查询供应商订单物料是否全入库
	@Override
	public boolean ifAllInKuCun(String ORDER_ID) {
		String sql = "SELECT IFRK FROM " + orderProductTable + "  WHERE ORDER_ID='" + ORDER_ID + "' ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		// Counts lines whose IFRK is 0; any other value counts as already in. An order with no
		// lines returns true.
		int i = 0;
		for (Record rec : recs) {
			if (rec.getInt("IFRK") == 0)
				i++;
		}
		return i == 0 ? true : false;
	}

	//计算供应商订单产品的总价
	@Override
	public double allGysOrderPrice(String ORDER_ID) {
		String sql = "SELECT * FROM " + orderProductTable + "  WHERE ORDER_ID='" + ORDER_ID + "' ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		double SUM_ORDER = 0.00;
		// Each line adds WL_PRICE × WL_COUNT + TAX_PRICE. For example, 2.5 × 4 + 1 = 11. WL_COUNT
		// is parsed before the try, so a count that does not parse throws out of the method, while
		// a WL_PRICE that does not parse only drops that line from the sum.
		for (Record rec : recs) {
			String PRO_PRICE = rec.getString("WL_PRICE");
			double PRO_COUNT = Double.valueOf(rec.getString("WL_COUNT"));
			double TAX_PRICE = Tools.safe(rec.getString("TAX_PRICE"), 0.00);
			try {
				SUM_ORDER = SUM_ORDER + ((Double.valueOf(PRO_PRICE)) * PRO_COUNT) + (Double.valueOf(TAX_PRICE));
			} catch (Exception e) {
			}
		}
		return SUM_ORDER;
	}

	//供应商所有订单分页
	@Override
	public Record getAllGysPageList(Context ctx, String WL_TYPE, String GYS_ID, String START_TIME, String END_TIME, String STATE, int PAY_DONE, int page, int count, String ORDER_ID, String INBOUND_STATUS_BEGIN, String INBOUND_STATUS_END) {
		SQLExecutor se = read_getSqlExecutor();
		// The count query and the page query must carry the same filters, or ROWS_COUNT and
		// PAGE_COUNT stop matching DATAS. The filters may come in a different order. PAY_DONE 9
		// means no pay filter, and a WL_TYPE of "", "0" or "999" means no type filter.
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + gysOrderTable + "  WHERE DELETE_TIME IS NULL ";
		if (GYS_ID.length() > 0 && !GYS_ID.equals("0"))
			sql0 = sql0 + " AND GYS_ID='" + GYS_ID + "' ";
		if (START_TIME.length() > 0)
			sql0 = sql0 + " AND CREATE_TIME >= '" + START_TIME + "' ";
		if (END_TIME.length() > 0)
			sql0 = sql0 + " AND CREATE_TIME <= '" + END_TIME + "' ";
		if (INBOUND_STATUS_BEGIN.length() > 0)
			sql0 = sql0 + " AND STATUS >= '" + esc(INBOUND_STATUS_BEGIN) + "' ";
		if (INBOUND_STATUS_END.length() > 0)
			sql0 = sql0 + " AND STATUS <= '" + esc(INBOUND_STATUS_END) + "' ";
		if (PAY_DONE != 9)
			sql0 = sql0 + " AND PAY_DONE='" + PAY_DONE + "' ";
		if (ORDER_ID.length() > 0)
			sql0 = sql0 + " AND ORDER_ID='" + ORDER_ID + "' ";
		// Keeps orders that have at least one line whose WL_ID belongs to a WL row of the given
		// WL_TYPE.
		if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999") && !WL_TYPE.equals("0"))
			sql0 = sql0 + " AND ORDER_ID IN (SELECT ORDER_ID FROM " + orderProductTable + " WHERE WL_ID IN (SELECT WL_ID FROM " + wlTable + " WHERE WL_TYPE='" + WL_TYPE + "')) ";
		int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
		int page_count = 0;
		// Rounds up: 23 rows with count 10 give 3 pages, 20 rows give 2 pages, and 0 rows give 0
		// pages. When rows exist, a count of 0 makes the integer division throw
		// ArithmeticException.
		if (rowNum > 0) {
			if (rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}

		String sql = "SELECT * FROM " + gysOrderTable + " WHERE DELETE_TIME IS NULL ";
		if (GYS_ID.length() > 0 && !GYS_ID.equals("0"))
			sql = sql + " AND GYS_ID='" + GYS_ID + "' ";
		if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999")&&!WL_TYPE.equals("0"))
			sql = sql + " AND ORDER_ID IN (SELECT ORDER_ID FROM " + orderProductTable + " WHERE WL_ID IN (SELECT WL_ID FROM " + wlTable + " WHERE WL_TYPE='" + WL_TYPE + "')) ";
		if (START_TIME.length() > 0)
			sql = sql + " AND CREATE_TIME >= '" + START_TIME + "' ";
		if (END_TIME.length() > 0)
			sql = sql + " AND CREATE_TIME <= '" + END_TIME + "' ";
		if (INBOUND_STATUS_BEGIN.length() > 0)
			sql = sql + " AND STATUS >= '" + esc(INBOUND_STATUS_BEGIN) + "' ";
		if (INBOUND_STATUS_END.length() > 0)
			sql = sql + " AND STATUS <= '" + esc(INBOUND_STATUS_END) + "' ";
		if (PAY_DONE != 9)
			sql = sql + " AND PAY_DONE='" + PAY_DONE + "' ";
		if (ORDER_ID.length() > 0)
			sql = sql + " AND ORDER_ID='" + ORDER_ID + "' ";

		// Page 0 and page 1 both start at offset 0. Page 3 with count 10 gives LIMIT 20,10.
		int p = 0;
		if (page == 0 || page == 1)
			p = 0;
		else
			p = (page - 1) * count;
		sql = sql + " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		// Only the rows of the requested page are passed through formatGYSOrder.
		for (Record rec : recs) {
			rec = formatGYSOrder(rec, se);
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		// Page 0 is reported as 1, which matches the offset of 0 used for it.
		if (page == 0 || page == 1)
			out_rec.put("CURRENT_PAGE", 1);
		else
			out_rec.put("CURRENT_PAGE", page);
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	//供应商申请入库所有订单，STATE=2
	@Override
	public RecordSet getAllGysPageListRuku() {
		SQLExecutor se = read_getSqlExecutor();
		// Lists lines whose IFSF equals the literal '实' and whose IFRK is still 0, on non-deleted
		// orders with STATE 2. Setting IFRK to 1 through updateGysOrderRukuFlag or updateRukuState
		// removes a line from this list.
		String sql = "SELECT P.*,O.* FROM " + orderProductTable + " P INNER JOIN " + gysOrderTable + " O ON P.ORDER_ID=O.ORDER_ID WHERE O.DELETE_TIME IS NULL AND P.IFSF='实' AND P.IFRK=0 AND O.STATE=2 ORDER BY P.IFRK,O.CREATE_TIME DESC ";
		RecordSet recs = se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			// The line's own WL_NAME and WL_CODE are replaced with the WL record's current values.
			Record PRO = GlobalLogics.getWl().getSingleWlSimple(rec.getString("WL_ID"));
			rec.put("WL_NAME", PRO.getString("WL_NAME"));
			rec.put("WL_CODE", PRO.getString("WL_CODE"));
		}
		return recs;
	}

	//供应商单个订单详细
	@Override
	public Record singleGysOrder(String ORDER_ID) {
		String sql = "SELECT * FROM " + gysOrderTable + "  WHERE ORDER_ID='" + ORDER_ID + "' ";
		SQLExecutor se = read_getSqlExecutor();
		// No DELETE_TIME filter is applied, so a soft-deleted order is still returned and
		// enriched.
		Record rec = se.executeRecord(sql, null);
		rec = formatGYSOrder(rec, se);
		return rec;
	}

	//供应商单个订单的基础信息
	@Override
	public Record singleGysOrderBase(String ORDER_ID) {
		String sql = "SELECT * FROM " + gysOrderTable + "  WHERE ORDER_ID='" + ORDER_ID + "' ";
		SQLExecutor se = read_getSqlExecutor();
		// Returns the raw order row without enrichment. The pay and report methods use it when
		// they need SUM_PRICE, GYS_ID, ORDER_CODE or USER_ID.
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	//新建供应商采购订单支付
	@Override
	public boolean saveGysOrderPay(Context ctx, String PAY_ID, String ORDER_ID, String PAY_PRICE, String PAY_TYPE, String CREATE_TIME) {
		float SUM_P = 0;
		// If Float.parseFloat rejects PAY_PRICE, the method returns false before any write. The
		// amount stored is String.valueOf of the float, so "12" is saved as "12.0".
		try {
			SUM_P = Float.parseFloat(PAY_PRICE);
		} catch (Exception e) {
			return false;
		}
		String sql = "INSERT INTO " + gysOrderPayTable + " (PAY_ID,ORDER_ID, PAY_PRICE,  PAY_TYPE,CREATE_TIME ) VALUES ('" + PAY_ID + "','" + ORDER_ID + "','" + String.valueOf(SUM_P) + "','" + PAY_TYPE + "','" + CREATE_TIME + "' ) ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		// The cost entry is created only after the pay row is inserted. The 2 and PAY_ID passed
		// last form the same pair that deleteGysOrderPay and updateGysOrderPAYDONE give to
		// getCostIdByOtherId to find the entry again. The finance call receives the original
		// PAY_PRICE text, not the parsed float.
		if (n > 0) {
			Record order_main = GlobalLogics.getGysOrderLogic().singleGysOrderBase(ORDER_ID);//获取订单信息
			String COST_NAME = "订单" + order_main.getString("ORDER_CODE") + "采购";
			GlobalLogics.getFinance().saveCostCwForCg(ctx, String.valueOf(RandomUtils.generateId()), "3043922052855098181", "3044074860231560855",
					"经费", COST_NAME, PAY_PRICE, order_main.getString("USER_ID"), DateUtils.now(), "", ctx.getUser_id(), PAY_TYPE, 2, PAY_ID);
		}
		// The result reflects the insert alone. The order's PAY_DONE is not refreshed here;
		// updateGysOrderPAYDONE and deleteGysOrderPay do that.
		return n > 0;
	}

	//删除供应商采购订单支付
	@Override
	public boolean deleteGysOrderPay(String PAY_ID) {
		// The pay row is read before the DELETE because its ORDER_ID, PAYDONE_TIME and PAY_PRICE
		// are still needed after the row is gone.
		Record rec_order_pay = getSingleOrderPay(PAY_ID);
		String ORDER_ID = rec_order_pay.getString("ORDER_ID");
		String PAYDONE_TIME = rec_order_pay.getString("PAYDONE_TIME");//付款确认时间
		String PAY_PRICE = rec_order_pay.getString("PAY_PRICE");
		String sql = "DELETE FROM " + gysOrderPayTable + "  WHERE PAY_ID='" + PAY_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		// After a successful delete, PAY_DONE is recomputed without this row. The budget call then
		// depends on whether updateGysOrderPAYDONE had set PAYDONE_TIME. Last, the linked cost
		// entry is found by (2, PAY_ID) and removed.
		if (n > 0) {
			//更新主表的付款状态
			flashOrderMainPayDone(ORDER_ID);
			//同步更新预算占用、已使用金额
			if (PAYDONE_TIME.length() <= 0)
				GlobalLogics.getFinance().deleteOccupyBudget("3043922052855098181", PAY_PRICE);// 减少预算占用
			else
				GlobalLogics.getFinance().addBudgetUsed("3043922052855098181", PAY_PRICE);//增加预算已使用金额
			//同步删除财务
			Record cost = GlobalLogics.getFinance().getCostIdByOtherId(2,PAY_ID);
			GlobalLogics.getFinance().deleteCostForCg(cost.getString("COST_ID"));
		}
		return n > 0;
	}

	//查询供应商采购订单支付单条记录
	@Override
	public Record getSingleOrderPay(String PAY_ID) {
		String sql = "SELECT * FROM " + gysOrderPayTable + "  WHERE PAY_ID='" + PAY_ID + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	//更新供应商采购订单支付付款状态
	@Override
	public boolean updateGysOrderPAYDONE(Context ctx, String PAY_ID) {
		// The row must hold PAY_DONE 1 before flashOrderMainPayDone runs, because that method sums
		// only confirmed rows. Setting PAYDONE_TIME also removes the row from getAllGysYfzkReport
		// and db_yfzk, which list only rows where it is null, and sends a later deleteGysOrderPay
		// down its confirmed-pay branch.
		String sql = "UPDATE " + gysOrderPayTable + " SET PAY_DONE=1,PAYDONE_TIME='" + DateUtils.now() + "' WHERE PAY_ID='" + PAY_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if (n > 0) {
			Record rec_order_pay = getSingleOrderPay(PAY_ID);
			String ORDER_ID = rec_order_pay.getString("ORDER_ID");
			flashOrderMainPayDone(ORDER_ID);
			Record cost = GlobalLogics.getFinance().getCostIdByOtherId(2, PAY_ID);
			// Finds the cost entry by the (2, PAY_ID) pair that saveGysOrderPay used, and passes
			// that entry's CONFIRM_REALLY_COUNT back to the finance logic.
			GlobalLogics.getFinance().saveCostCwForCgPay(ctx, cost.getString("COST_ID"), 0, "0.0", 0, cost.getString("CONFIRM_REALLY_COUNT"));
		}
		return n > 0;
	}

	//查询供应商订单的所有付款记录
	@Override
	public Record getAllGysOrderPay(String ORDER_ID, int PAY_DONE) {
		Record out_rec = new Record();
		//ORDER_PAY
		String sql = "SELECT * FROM " + gysOrderPayTable + " WHERE ORDER_ID='" + ORDER_ID + "' ";
		// PAY_DONE 9 returns every pay row. A value of 0 or 1 restricts both ORDER_PAY_DATA and
		// the sums.
		if (PAY_DONE != 9)
			sql = sql + " AND PAY_DONE='" + PAY_DONE + "' ";
		sql = sql + " ORDER BY CREATE_TIME DESC";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		float SUM_PAY_NOT = 0, SUM_PAY_DONE = 0;
		for (Record rec : recs) {
			if (rec.getInt("PAY_DONE") == 1)
				SUM_PAY_DONE = SUM_PAY_DONE + Float.parseFloat(rec.getString("PAY_PRICE"));

			if (rec.getInt("PAY_DONE") == 0)
				SUM_PAY_NOT = SUM_PAY_NOT + Float.parseFloat(rec.getString("PAY_PRICE"));
		}
		Record rec_o = singleGysOrderBase(ORDER_ID);
		out_rec.put("ORDER_ID", ORDER_ID);
		out_rec.put("ORDER_SUM_PRICE", rec_o.getString("SUM_PRICE"));
		// This is SUM_PRICE minus the confirmed total. With the PAY_DONE 0 filter the confirmed
		// total is 0, so the full SUM_PRICE is reported. An empty SUM_PRICE makes Float.parseFloat
		// throw here.
		out_rec.put("ORDER_SUM_PAY_NOT", Float.parseFloat(rec_o.getString("SUM_PRICE")) - SUM_PAY_DONE);
		out_rec.put("ORDER_SUM_PAY_DONE", SUM_PAY_DONE);
		out_rec.put("ORDER_PAY_DATA", recs);
		return out_rec;
	}

	//查询供应商所有订单
	@Override
	public RecordSet getAllGysOrders(Context ctx, String GYS_ID) {
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT * FROM " + gysOrderTable + " WHERE DELETE_TIME IS NULL ";
		// Works like getAllGysOrder, without the time bounds.
		if (GYS_ID.length() > 0 && !GYS_ID.equals("0"))
			sql = sql + " AND GYS_ID='" + GYS_ID + "' ";
		sql = sql + " ORDER BY CREATE_TIME DESC  ";
		RecordSet recs = se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			rec = formatGYSOrder(rec, se);
		}
		return recs;
	}

	//新建供应商发票
	@Override
	public boolean saveInvoice(Context ctx, String INVOICE_ID, String GYS_ID, String INVOICE_CODE_NUMBER, String INVOICE_PRICE, String INVOICE_TYPE, String INVOICE_TAX, String MEMO) {
		float SUM_P = 0;
		// If Float.parseFloat rejects INVOICE_PRICE, the method returns false before any write.
		// The stored price is the float's String.valueOf text.
		try {
			SUM_P = Float.parseFloat(INVOICE_PRICE);
		} catch (Exception e) {
			return false;
		}
		String sql = "INSERT INTO " + invoiceTable + " (INVOICE_ID,GYS_ID,INVOICE_CODE_NUMBER, INVOICE_PRICE,  INVOICE_TYPE,INVOICE_TAX,MEMO,CREATE_TIME ) VALUES ('" + INVOICE_ID + "','" + GYS_ID + "','" + INVOICE_CODE_NUMBER + "','" + String.valueOf(SUM_P) + "','" + INVOICE_TYPE + "','" + INVOICE_TAX + "','" + MEMO + "','" + DateUtils.now() + "' ) ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);

		return n > 0;
	}

	//删除供应商发票
	@Override
	public boolean deleteInvoice(String INVOICE_ID) {
		// Removes the invoice row itself. Links in orderInvoiceTable that name this INVOICE_ID are
		// left in place.
		String sql = "DELETE FROM " + invoiceTable + "  WHERE INVOICE_ID='" + INVOICE_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//刷新订单的付款状态
	public boolean flashOrderMainPayDone(String ORDER_ID) {
		// Recomputes the order's PAY_DONE from scratch each time, so repeated calls give the same
		// result. The order and its pay rows are read through the same write executor that issues
		// the final UPDATE.
		SQLExecutor se = getSqlExecutor();
		String sql0 = "SELECT SUM_PRICE FROM " + gysOrderTable + " WHERE ORDER_ID='" + ORDER_ID + "' ";
		Record rec_main_order = se.executeRecord(sql0, null);
		String sumPriceText = rec_main_order.getString("SUM_PRICE");
		// A null or blank SUM_PRICE counts as 0.
		BigDecimal ORDER_SUM_PRICE = (sumPriceText == null || sumPriceText.trim().isEmpty()) ? BigDecimal.ZERO : new BigDecimal(sumPriceText.trim());
		String sql = "SELECT PAY_PRICE,PAY_DONE FROM " + gysOrderPayTable + " WHERE ORDER_ID='" + ORDER_ID + "' ";
		RecordSet recs = se.executeRecordSet(sql, null);
		BigDecimal SUM_PAY_DONE = BigDecimal.ZERO;
		for (Record rec0 : recs) {
			if (rec0.getInt("PAY_DONE") == 1) {
				// Only confirmed rows count. A PAY_PRICE that is not a plain decimal makes the
				// BigDecimal constructor throw NumberFormatException.
				SUM_PAY_DONE = SUM_PAY_DONE.add(new BigDecimal(rec0.getString("PAY_PRICE").trim()));

			}
		}
		int mainPayDone = 0;
		//金额按分比较（SUM_PRICE 由 double 求和得来，末位可有误差）
		if (ORDER_SUM_PRICE.setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(SUM_PAY_DONE.setScale(2, BigDecimal.ROUND_HALF_UP)) == 0)
			mainPayDone = 1;
		String sql1 = "UPDATE " + gysOrderTable + " SET PAY_DONE='" + mainPayDone + "'  WHERE ORDER_ID='" + ORDER_ID + "' ";
		long n = se.executeUpdate(sql1);
		return n > 0;
	}

	//查询所有发票
	@Override
	public RecordSet getAllGysInvoice(Context ctx, String GYS_ID) {
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT * FROM " + invoiceTable + " WHERE DELETE_TIME IS NULL ";
		if (GYS_ID.length() > 0 && !GYS_ID.equals("0"))
			sql = sql + " AND GYS_ID='" + GYS_ID + "' ";
		sql = sql + " ORDER BY CREATE_TIME DESC  ";
		RecordSet recs = se.executeRecordSet(sql, null);
		for (Record record : recs) {
			// ORDER_COUNT is the number of link rows in orderInvoiceTable for the invoice. It
			// costs one extra query per invoice.
			RecordSet o = getInvoiceOrder(record.getString("INVOICE_ID"));
			record.put("ORDER_COUNT", o.size());
		}
		return recs;
	}

	//添加发票订单关系，已存在则删除
	@Override
	public boolean saveOrderInvoice(String INVOICE_ID, String ORDER_ID) {
		// Acts as a toggle: an absent link is inserted and an existing one is deleted, so calling
		// this twice with the same pair leaves no link. existsOrderInvoice returning an empty
		// Record counts as absent.
		if (existsOrderInvoice(INVOICE_ID, ORDER_ID).isEmpty()) {
			String sql = "INSERT INTO " + orderInvoiceTable + " (INVOICE_ID,ORDER_ID) VALUES ('" + INVOICE_ID + "','" + ORDER_ID + "') ";
			SQLExecutor se = getSqlExecutor();
			long n = se.executeUpdate(sql);
			return n > 0;
		} else
			return deleteOrderInvoice(INVOICE_ID, ORDER_ID);
	}

	//已存在的发票订单关系
	@Override
	public Record existsOrderInvoice(String INVOICE_ID, String ORDER_ID) {
		// Callers test the result with isEmpty() rather than null.
		String sql = "SELECT * FROM " + orderInvoiceTable + " WHERE INVOICE_ID='" + INVOICE_ID + "' AND ORDER_ID='" + ORDER_ID + "'  ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	//删除发票订单关系
	@Override
	public boolean deleteOrderInvoice(String INVOICE_ID, String ORDER_ID) {
		String sql = "DELETE FROM " + orderInvoiceTable + " WHERE INVOICE_ID='" + INVOICE_ID + "' AND ORDER_ID='" + ORDER_ID + "'  ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//订单的所有发票
	@Override
	public RecordSet getOrderInvoice(String ORDER_ID) {
		// Lists one direction of the link table, the invoices linked to an order. formatGYSOrder
		// uses it for ORDER_INVOICE and its count.
		String sql = "SELECT * FROM " + orderInvoiceTable + " WHERE ORDER_ID='" + ORDER_ID + "'  ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}

	//发票的所有订单
	@Override
	public RecordSet getInvoiceOrder(String INVOICE_ID) {
		// Lists the other direction, the orders linked to an invoice. The invoice listings use its
		// size as ORDER_COUNT.
		String sql = "SELECT * FROM " + orderInvoiceTable + " WHERE INVOICE_ID='" + INVOICE_ID + "'  ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}

	//发票分页
	@Override
	public Record getAllInvoicePageList(Context ctx, String GYS_ID, String INVOICE_CODE_NUMBER, String START_TIME, String END_TIME, int page, int count) {
		SQLExecutor se = read_getSqlExecutor();
		// As in getAllGysPageList, the count query and the page query must keep the same filters.
		// A GYS_ID or INVOICE_CODE_NUMBER of "" or "0" means no filter.
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + invoiceTable + "  WHERE DELETE_TIME IS NULL ";
		if (GYS_ID.length() > 0 && !GYS_ID.equals("0"))
			sql0 = sql0 + " AND GYS_ID='" + GYS_ID + "' ";
		if (INVOICE_CODE_NUMBER.length() > 0 && !INVOICE_CODE_NUMBER.equals("0"))
			sql0 = sql0 + " AND INVOICE_CODE_NUMBER LIKE '%" + esc(INVOICE_CODE_NUMBER) + "%' ";
		if (START_TIME.length() > 0)
			sql0 = sql0 + " AND CREATE_TIME >= '" + START_TIME + "' ";
		if (END_TIME.length() > 0)
			sql0 = sql0 + " AND CREATE_TIME <= '" + END_TIME + "' ";
		int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			// Rounds up with the same arithmetic as the order page list. For example, 11 rows at
			// count 5 give 3 pages.
			if (rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}

		String sql = "SELECT * FROM " + invoiceTable + " WHERE DELETE_TIME IS NULL ";
		if (GYS_ID.length() > 0 && !GYS_ID.equals("0"))
			sql = sql + " AND GYS_ID='" + GYS_ID + "' ";
		if (INVOICE_CODE_NUMBER.length() > 0 && !INVOICE_CODE_NUMBER.equals("0"))
			sql = sql + " AND INVOICE_CODE_NUMBER LIKE '%" + esc(INVOICE_CODE_NUMBER) + "%' ";
		if (START_TIME.length() > 0)
			sql = sql + " AND CREATE_TIME >= '" + START_TIME + "' ";
		if (END_TIME.length() > 0)
			sql = sql + " AND CREATE_TIME <= '" + END_TIME + "' ";
		int p = 0;
		if (page == 0 || page == 1)
			p = 0;
		else
			p = (page - 1) * count;
		sql = sql + " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			RecordSet o = getInvoiceOrder(rec.getString("INVOICE_ID"));
			rec.put("ORDER_COUNT", o.size());
			// GYS_NAME comes from singleGysBase for each row on the page.
			Record gys = GlobalLogics.getGys().singleGysBase(rec.getString("GYS_ID"));
			rec.put("GYS_NAME", gys.getString("GYS_NAME"));
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (page == 0 || page == 1)
			out_rec.put("CURRENT_PAGE", 1);
		else
			out_rec.put("CURRENT_PAGE", page);
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	//供应商报表，以供应商为单位统计
	@Override
	public RecordSet getAllGysReport(Context ctx, String GYS_ID, String START_TIME, String END_TIME) {
		SQLExecutor se = read_getSqlExecutor();
		// Walks every non-deleted GYS, or only the one given, and issues one order query and one
		// invoice query per GYS, plus one pay query per order.
		String sql00 = "SELECT GYS_ID,GYS_NAME FROM " + gysTable + " WHERE DELETE_TIME IS NULL ";
		if (GYS_ID.length() > 0 && !GYS_ID.equals("0"))
			sql00 = sql00 + " AND GYS_ID='" + GYS_ID + "' ";
		sql00 = sql00 + " ORDER BY GYS_NAME ";
		RecordSet recs_gys = se.executeRecordSet(sql00, null);
		for (Record gys : recs_gys) {
			String GYS_ID_0 = gys.getString("GYS_ID");
			String sql = "SELECT * FROM " + gysOrderTable + " WHERE DELETE_TIME IS NULL  AND GYS_ID='" + GYS_ID_0 + "' ";
			if (START_TIME.length() > 0)
				sql = sql + " AND CREATE_TIME >= '" + START_TIME + "' ";
			if (END_TIME.length() > 0)
				sql = sql + " AND CREATE_TIME <= '" + END_TIME + "' ";
			RecordSet recs_order = se.executeRecordSet(sql, null);
			float GYS_SUM_PRICE = 0, GYS_SUM_PAY_NOT = 0, GYS_SUM_PAY_DONE = 0;
			for (Record rec_order : recs_order) {
				//PAY
				String sql2 = "SELECT PAY_PRICE,PAY_DONE FROM " + gysOrderPayTable + " WHERE ORDER_ID='" + rec_order.getString("ORDER_ID") + "' ";
				RecordSet recs_o = se.executeRecordSet(sql2, null);
				// For each order, only confirmed pays are summed. The unpaid part is SUM_PRICE
				// minus that sum. For example, orders of 100 and 50 with confirmed pays of 100 and
				// 20 give GYS_SUM_PRICE 150, GYS_SUM_PAY_DONE 120 and GYS_SUM_PAY_NOT 30.
				float SUM_PAY_NOT = 0, SUM_PAY_DONE = 0;
				for (Record rec0 : recs_o) {
					if (rec0.getInt("PAY_DONE") == 1) {
						SUM_PAY_DONE = SUM_PAY_DONE + Float.parseFloat(rec0.getString("PAY_PRICE"));

					}
				}
				// An empty SUM_PRICE on any order makes Float.parseFloat throw here and ends the
				// whole report.
				SUM_PAY_NOT = Float.parseFloat(rec_order.getString("SUM_PRICE")) - SUM_PAY_DONE;
				//gys STAT
				GYS_SUM_PRICE = GYS_SUM_PRICE + Float.parseFloat(rec_order.getString("SUM_PRICE"));
				GYS_SUM_PAY_NOT = GYS_SUM_PAY_NOT + SUM_PAY_NOT;
				GYS_SUM_PAY_DONE = GYS_SUM_PAY_DONE + SUM_PAY_DONE;
			}
			gys.put("GYS_SUM_PRICE", GYS_SUM_PRICE);
			gys.put("GYS_SUM_PAY_NOT", GYS_SUM_PAY_NOT);
			gys.put("GYS_SUM_PAY_DONE", GYS_SUM_PAY_DONE);
			//GYS_INVOICE
			float GYS_INVOICE_PRICE = 0;
			// Invoice totals are windowed by the invoice's own CREATE_TIME, not by the dates of
			// the orders.
			String sql3 = "SELECT * FROM " + invoiceTable + " WHERE DELETE_TIME IS NULL  AND GYS_ID='" + GYS_ID_0 + "' ";
			if (START_TIME.length() > 0)
				sql3 = sql3 + " AND CREATE_TIME >= '" + START_TIME + "' ";
			if (END_TIME.length() > 0)
				sql3 = sql3 + " AND CREATE_TIME <= '" + END_TIME + "' ";
			RecordSet recs_invoice = se.executeRecordSet(sql3, null);
			for (Record invoice : recs_invoice) {
				GYS_INVOICE_PRICE = GYS_INVOICE_PRICE + Float.parseFloat(invoice.getString("INVOICE_PRICE"));
			}
			gys.put("GYS_INVOICE_PRICE", GYS_INVOICE_PRICE);
		}

		return recs_gys;
	}

	//应付账款报表,查看没支付的
	@Override
	public RecordSet getAllGysYfzkReport(Context ctx, String GYS_ID, String START_TIME, String END_TIME) {
		SQLExecutor se = read_getSqlExecutor();
		// Starts from pay rows that are not deleted and have no PAYDONE_TIME, optionally limited
		// by pay CREATE_TIME.
		String sql00 = "SELECT * FROM " + gysOrderPayTable + " WHERE DELETE_TIME IS NULL AND PAYDONE_TIME IS NULL ";
		if (START_TIME.length() > 0)
			sql00 = sql00 + " AND CREATE_TIME >= '" + START_TIME + "' ";
		if (END_TIME.length() > 0)
			sql00 = sql00 + " AND CREATE_TIME <= '" + END_TIME + "' ";

		if (GYS_ID.length() > 0 && !GYS_ID.equals("0"))
			sql00 = sql00 + " AND ORDER_ID IN (SELECT ORDER_ID FROM " + gysOrderTable + " WHERE GYS_ID='" + GYS_ID + "') ";
		sql00 = sql00 + " ORDER BY CREATE_TIME DESC ";
		new TimeUtils();


		RecordSet recs_pay = se.executeRecordSet(sql00, null);

		//只保留已有实物入库的付款
		for (Record pay : recs_pay) {
			// K counts the order's lines that have IFRK 1 and IFSF equal to '实'. The field K stays
			// on each returned row.
			String sql1 = "SELECT IFSF,IFRK FROM " + orderProductTable + " WHERE ORDER_ID='" + pay.getString("ORDER_ID") + "' ";
			RecordSet recs_pro = se.executeRecordSet(sql1, null);
			int k = 0;
			for (Record rec_p : recs_pro) {
				String IFSF = rec_p.getString("IFSF");
				int IFRK = (int) rec_p.getInt("IFRK");
				if (IFRK == 1 && IFSF.equals("实"))
					k++;
			}
			pay.put("K", k);
		}
		// Removal runs from the last index down, so taking out a row never shifts a row that has
		// not been checked yet.
		for (int i = recs_pay.size() - 1; i >= 0; i--) {
			if (recs_pay.get(i).getInt("K") == 0)
				recs_pay.remove(i);
		}

		for (Record pay : recs_pay) {
			// Each kept row gains GYS_ID, GYS_NAME and the raw ORDER record, which means two more
			// lookups per row.
			Record ORDER = singleGysOrderBase(pay.getString("ORDER_ID"));
			String GYS_ID_0 = ORDER.getString("GYS_ID");
			Record gys = GlobalLogics.getGys().singleGysBase(GYS_ID_0);
			pay.put("GYS_ID", GYS_ID_0);
			pay.put("GYS_NAME", gys.getString("GYS_NAME"));
			//ORDER
			pay.put("ORDER", ORDER);
			int DAY_COUNT = 0;
			// DAY_COUNT is the value of TimeUtils.getDaysDiff from the pay's CREATE_TIME to now,
			// cast to int.
			DAY_COUNT = (int) TimeUtils.getDaysDiff(pay.getString("CREATE_TIME"), DateUtils.now());
			pay.put("DAY_COUNT", DAY_COUNT);
		}
		// Sorts on DAY_COUNT, with true passed as the direction flag to RecordSet.sort.
		recs_pay.sort("DAY_COUNT", true);
		return recs_pay;
	}

	@Override
	public RecordSet db_yfzk(int DIFF_DAY0) {
		SQLExecutor se = read_getSqlExecutor();
		// Lists unconfirmed, non-deleted pay rows whose order is not deleted. No time or GYS
		// filter is applied and no product check is made.
		String sql00 = "SELECT * FROM " + gysOrderPayTable + " WHERE DELETE_TIME IS NULL AND PAYDONE_TIME IS NULL  AND ORDER_ID IN (SELECT ORDER_ID FROM " + gysOrderTable + " WHERE DELETE_TIME IS NULL)";
		sql00 = sql00 + " ORDER BY CREATE_TIME DESC";
		new TimeUtils();
		RecordSet recs_pay = se.executeRecordSet(sql00, null);

		for (Record pay : recs_pay) {
			Record ORDER = singleGysOrderBase(pay.getString("ORDER_ID"));
			String GYS_ID_0 = ORDER.getString("GYS_ID");
			Record gys = GlobalLogics.getGys().singleGysBase(GYS_ID_0);
			pay.put("GYS_ID", GYS_ID_0);
			pay.put("GYS_NAME", gys.getString("GYS_NAME"));
			int DAY_COUNT = 0;
			DAY_COUNT = (int) TimeUtils.getDaysDiff(pay.getString("CREATE_TIME"), DateUtils.now());
			pay.put("DAY_COUNT", DAY_COUNT);
		}
		recs_pay.sort("DAY_COUNT", true);
		// After sorting, rows whose DAY_COUNT exceeds DIFF_DAY0 are removed from the back, which
		// keeps the sorted order. With DIFF_DAY0 30, a row at 31 days is dropped and a row at 30
		// days stays.
		for (int i = recs_pay.size() - 1; i >= 0; i--) {
			if (recs_pay.get(i).getInt("DAY_COUNT") > DIFF_DAY0)
				recs_pay.remove(i);
		}
		return recs_pay;
	}

	
	//更新物料入库状态
	@Override
	public boolean updateRukuState(String ORDER_ID, String PRO_ID) {
		String sql = "";
		// A PRO_ID of "" or "0" marks every line of the order as IFRK 1. Any other value limits
		// the update to lines with that PRO_ID. updateGysOrderRukuFlag instead keys on WL_ID.
		if (PRO_ID.length() > 0 && !PRO_ID.equals("0"))
			sql = "UPDATE " + orderProductTable + " SET IFRK=1 WHERE ORDER_ID='" + ORDER_ID + "' AND PRO_ID='" + PRO_ID + "'";
		else
			sql = "UPDATE " + orderProductTable + " SET IFRK=1 WHERE ORDER_ID='" + ORDER_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	//获取订单产品
	@Override
	public RecordSet getOrderProducts(String ORDER_ID) {
		SQLExecutor se = read_getSqlExecutor();
		// Lines come back newest first. formatGYSOrder passes this order on to ORDER_PRODUCTS.
		String sql00 = "SELECT * FROM " + orderProductTable + " WHERE ORDER_ID='" + ORDER_ID + "' ORDER BY CREATE_TIME DESC";
		RecordSet recs_products = se.executeRecordSet(sql00, null);
		for (Record product : recs_products) {
			Record PRODUCT = GlobalLogics.getWl().getSingleWlSimple(product.getString("WL_ID"));
			// The WL fields, including WL_NAME and WL_TYPE, overwrite the line's stored copies
			// with the WL record's current values. The line's own WL_PRICE is kept.
			product.put("WL_NAME", PRODUCT.getString("WL_NAME"));
			product.put("WL_CODE", PRODUCT.getString("WL_CODE"));
			product.put("WL_DW", PRODUCT.getString("WL_DW"));
			product.put("WL_SPEC", PRODUCT.getString("WL_SPEC"));
			product.put("GYS_PERIOD", PRODUCT.getString("GYS_PERIOD"));
			product.put("WL_TYPE", PRODUCT.getString("WL_TYPE"));
			// WL_OLD_PRICE holds the WL record's price so that it can be shown beside the price
			// stored on the line.
			product.put("WL_OLD_PRICE", PRODUCT.getString("WL_PRICE"));
			//计算价格，增加税费
			double PSUM = 0;
			try {
				// Uses the same per-line formula as allGysOrderPrice, with WL_COUNT and TAX_PRICE
				// read through Tools.safe. For example, 2.5 × 4 + 1 gives PSUM 11. Any exception
				// leaves PSUM at 0.
				PSUM = Double.valueOf(product.getString("WL_PRICE")) * Tools.safe(product.getString("WL_COUNT"), 0.00D) + Tools.safe(product.getString("TAX_PRICE"), 0.00);
			} catch (Exception e) {
			}
			product.put("PSUM", PSUM);
		}
		return recs_products;
	}

	//获取订单产品
	@Override
	public RecordSet getOrderProducts(String ORDER_ID, String PRO_ID) {
		SQLExecutor se = read_getSqlExecutor();
		String sql00 = "SELECT * FROM " + orderProductTable + " WHERE ORDER_ID='" + ORDER_ID + "' ";
		// A PRO_ID of "" or "0" returns every line of the order. Rows come back raw, without the
		// WL enrichment or PSUM that the one-argument overload adds.
		if (PRO_ID.length() > 0 && !PRO_ID.equals("0"))
			sql00 = sql00 + " AND PRO_ID='" + PRO_ID + "' ";
		RecordSet recs_products = se.executeRecordSet(sql00, null);
		return recs_products;
	}

}
