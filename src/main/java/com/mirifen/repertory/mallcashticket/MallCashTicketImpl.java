/*
 * Coupon ("cash ticket") service built on three linked tables. Batches hold the rules and issue
 * quantities, t_mall_cashticket holds the individual tickets and their codes, and
 * t_mall_cashticket_customer binds a ticket to a customer with its own validity window and usage
 * state. Issuing runs from a bind code or batch ID through MallCashTicketCheck into sendOne, which
 * creates or reuses a ticket, binds it, raises the batch's ALREADY_QUANTITY and writes a send log.
 * At checkout the eligible-coupon queries feed getEnableCashTicket, which prices each coupon
 * against the order lines and spreads the deduction over them. New ticket and binding IDs come
 * from max+1 queries taken under one static lock, a two-thread pool runs the asynchronous sends,
 * and each binding is flagged once an expiry or claim reminder has been attempted.
 */
package com.mirifen.repertory.mallcashticket;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_cashticket_batch;
import com.mirifen.entity.t_mall_cashticket_class;
import com.mirifen.enums.CashTicketConstants;
import com.mirifen.repertory.mallcommon.MallSql;
import com.mirifen.weixinapi.core.req.model.message.MiniProgramsTemplateMessageSend;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 优惠券（代金券）：批次管理、发放、激活、下单使用、过期提醒。
 *
 * t_mall_cashticket.STATUS：0 未激活，1 已激活，2 已使用，4 可重复使用的优惠码，5 冻结。
 * t_mall_cashticket_customer.STATUS：1 未使用，2 已使用（锁定在订单上），9 作废。
 */
public class MallCashTicketImpl extends SQLExecutorBase implements MallCashTicketLogic, Initializable {

	/**
	 * Column list shared by the customer-coupon queries; the cc, t and b aliases must match
	 * TICKET_FROM. The result records are keyed by these bare column names, and
	 * getEnableCashTicket reads several of them, such as TICKET_TYPE, MIN_USEAMOUNT, DISCOUNT_MODE
	 * and DISCOUNT_AMOUNT.
	 */
	private static final String TICKET_COLUMNS = "cc.TICKET_CUSTOMER_ID,cc.TICKET_ID,cc.TICKET_BATCH_ID,cc.CUSTOMER_ID,cc.ORDER_MAIN_NO,cc.STATUS,"
			+ "cc.CREATE_TIME,cc.USED_TIME,cc.BEGIN_TIME,cc.END_TIME,cc.BIND_CODE,t.TICKET_NO,t.TICKET_NAME,t.TICKET_AMOUNT,"
			+ "b.TICKET_BATCH_NAME,b.AMOUNT,b.TICKET_TYPE,b.CREATE_TYPE,b.MIN_USEAMOUNT,b.DISCOUNT_MODE,b.DISCOUNT_AMOUNT,b.TICET_CLASS,b.USED_RULE,b.USED_LIMIT,b.REMARK,b.USER_VISIBLE";

	/**
	 * Both joins are inner joins, so a binding whose ticket or batch row is absent drops out of
	 * every query built on this clause.
	 */
	private static final String TICKET_FROM = " from t_mall_cashticket_customer cc inner join t_mall_cashticket t on cc.TICKET_ID=t.TICKET_ID"
			+ " inner join t_mall_cashticket_batch b on cc.TICKET_BATCH_ID=b.TICKET_BATCH_ID ";

	/**
	 * Static, so it is shared by every instance of this class. createTicket and bindToCustomer
	 * hold it across both the max+1 read and the insert, so two threads in this process cannot
	 * compute the same next ID.
	 */
	private static final Object ID_LOCK = new Object();

	/**
	 * Fixed pool of two threads used only by the sendCashticketAsynchronous overloads. Extra tasks
	 * queue until a thread is free.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(2);

	// ------------------------------------------------------------------ sql helpers
	private RecordSet query(String sql, Object... params) {
		// Most reads and writes in this class go through these helpers: queries use MallSql.read()
		// and changes use MallSql.write(). nextId is the exception, because it uses the inherited
		// SQL executor.
		return MallSql.read().query(sql, params);
	}

	private Record queryOne(String sql, Object... params) {
		return MallSql.read().queryOne(sql, params);
	}

	private long update(String sql, Object... params) {
		return MallSql.write().update(sql, params);
	}

	private long scalar(String sql, Object... params) {
		return MallSql.read().scalar(0L, sql, params);
	}

	private static String now() {
		return DateUtils.now();
	}

	private int nextId(String table, String col) {
		// Next ID is the numeric maximum of the column plus one, so an empty table yields 1, and a
		// table whose highest TICKET_ID is 41 yields 42. The cast makes string-typed IDs compare
		// as numbers. The table and column names are concatenated into the SQL, so callers pass
		// only fixed names.
		return (int) getSqlExecutor().executeIntScalar("select ifnull(max(cast(" + col + " as signed)),0)+1 from " + table, 1L);
	}

	// ------------------------------------------------------------------ 用户可用券
	@Override
	public RecordSet getEnableCashTicketList(String customerId, Date createDate) {
		// An empty status means no TICKET_NO filter, so this returns every unused binding of the
		// customer whose window contains the given date.
		return getEnableCashTicketForPay(customerId, createDate, "");
	}

	/**
	 * 下单时的可用券列表：每张券按订单商品计算可抵扣金额（enableticketamount），不可用的不返回。
	 */
	@Override
	public RecordSet getEnableCashTicketList(String productId, Date createDate, List<GroupProductEntity> products, int fullAmount) {
		// The first argument serves both as the customer ID for the lookup and as the value passed
		// on to getEnableCashTicket.
		RecordSet all = getEnableCashTicketForPay(productId, createDate, "");
		RecordSet out = new RecordSet();
		for (Record ticket : all) {
			// Each ticket is priced against its own copy of the lines, because getEnableCashTicket
			// writes ticketFlag and ticketAmount onto them. This keeps one coupon's allocation out
			// of the next and leaves the caller's list unchanged. When products is null, every
			// valid coupon is returned without an enableticketamount.
			if (products == null || getEnableCashTicket(ticket, productId, createDate, copyProducts(products), fullAmount)) {
				out.add(ticket);
			}
		}
		return out;
	}

	/**
	 * The copy takes only the six fields the pricing reads, so ticketFlag and ticketAmount on the
	 * copy start from the entity's defaults.
	 */
	private List<GroupProductEntity> copyProducts(List<GroupProductEntity> products) {
		List<GroupProductEntity> list = new ArrayList<>();
		for (GroupProductEntity gp : products) {
			GroupProductEntity c = new GroupProductEntity();
			c.setGroupType(gp.getGroupType());
			c.setGroupId(gp.getGroupId());
			c.setProductId(gp.getProductId());
			c.setQuantity(gp.getQuantity());
			c.setFactPrice(gp.getFactPrice());
			c.setFullCutAmount(gp.getFullCutAmount());
			list.add(c);
		}
		return list;
	}

	@Override
	public RecordSet getEnableCashTicketForPay(String customerId, Date createDate, String status) {
		// An empty customer ID returns an empty set without touching the database.
		if (StringUtil.isEmpty(customerId)) {
			return new RecordSet();
		}
		// A null date means now. The same instant is bound to both the BEGIN_TIME and END_TIME
		// conditions, so the binding's window must contain it.
		Date d = createDate == null ? new Date() : createDate;
		String sql = "select " + TICKET_COLUMNS + TICKET_FROM
				+ " where cc.CUSTOMER_ID=? and cc.STATUS=1 and b.STATUS=1 and t.STATUS<>5 and cc.BEGIN_TIME<=? and cc.END_TIME>=?";
		// The status argument is matched against t.TICKET_NO, not against a status column.
		if (!StringUtil.isEmpty(status)) {
			return query(sql + " and t.TICKET_NO=? order by t.TICKET_AMOUNT desc,cc.END_TIME", customerId, d, d, status);
		}
		// Highest face value comes first, and equal values are ordered by the earliest expiry.
		return query(sql + " order by t.TICKET_AMOUNT desc,cc.END_TIME", customerId, d, d);
	}

	@Override
	public RecordSet getEnableCashTicket(String customerId, Date createDate, String status) {
		// Unlike the method above, this one has no begin-time check and no empty-customer guard.
		// It only filters on cc.STATUS when a status is given.
		Date d = createDate == null ? new Date() : createDate;
		String sql = "select " + TICKET_COLUMNS + TICKET_FROM + " where cc.CUSTOMER_ID=? and cc.END_TIME>=?";
		if (!StringUtil.isEmpty(status)) {
			return query(sql + " and cc.STATUS=? order by cc.END_TIME", customerId, d, status);
		}
		return query(sql + " order by cc.END_TIME", customerId, d);
	}

	/**
	 * 计算券对订单商品的可抵扣金额：符合券类型的商品合计（乘以配送次数）不低于 MIN_USEAMOUNT 才可用；
	 * 可用时在 ticket 中放入 enableticketamount，并把金额按比例分摊到可用商品（ticketFlag=1）。
	 */
	@Override
	public boolean getEnableCashTicket(Record ticket, String customerId, Date createDate, List<GroupProductEntity> products, int fullAmount) {
		if (ticket == null || ticket.isEmpty() || products == null) {
			return false;
		}
		// fullAmount acts as a multiplier on every line, for example a delivery count. Zero or a
		// negative value is treated as 1.
		int times = fullAmount <= 0 ? 1 : fullAmount;
		int ticketType = (int) ticket.getInt("TICKET_TYPE", 0);
		// For the all-products type the set is empty and never consulted, because the type test
		// below short-circuits first.
		Set<String> allowed = allowedProducts(ticket.getString("TICKET_BATCH_ID"), ticketType);
		float eligible = 0;
		List<GroupProductEntity> hits = new ArrayList<>();
		for (GroupProductEntity gp : products) {
			// Group lines (groupType 2) are matched by group ID, and all other lines by product
			// ID.
			String key = gp.getGroupType() == 2 ? gp.getGroupId() : gp.getProductId();
			boolean ok = ticketType == CashTicketConstants.TicketType.all || (key != null && allowed.contains(key));
			if (ok) {
				hits.add(gp);
				// Line value is price × quantity − full-cut, times the multiplier. For example,
				// price 30, quantity 2, full-cut 10 and times 3 give (60−10)×3 = 150.
				eligible += (gp.getFactPrice() * gp.getQuantity() - gp.getFullCutAmount()) * times;
			}
		}
		// The coupon is rejected when no line matches, when the eligible total is not positive, or
		// when it is under MIN_USEAMOUNT. For example, an eligible total of 150 against a minimum
		// of 200 returns false and leaves the ticket record untouched.
		if (hits.isEmpty() || eligible <= 0 || eligible < ticket.getFloat0("MIN_USEAMOUNT")) {
			return false;
		}
		float amount = ticket.getFloat0("TICKET_AMOUNT");
		// In DISCOUNT_MODE 2, DISCOUNT_AMOUNT is the percentage still paid, and the deduction is
		// eligible × (100 − d) / 100. For example, 150 at 85 deducts 22.5. A DISCOUNT_AMOUNT of
		// 100 yields no deduction. In other modes the ticket's fixed TICKET_AMOUNT applies.
		if (ticket.getInt("DISCOUNT_MODE", 0) == 2) {
			float discount = ticket.getFloat0("DISCOUNT_AMOUNT", 100f);
			amount = eligible * (100f - discount) / 100f;
		}
		// The deduction never exceeds what the matching lines are worth. A 200 coupon on an
		// eligible total of 150 deducts 150.
		if (amount > eligible) {
			amount = eligible;
		}
		// Rounds to cents before splitting, so the split below divides an already rounded figure.
		amount = Math.round(amount * 100) / 100f;
		float left = amount;
		// Every line but the last gets its proportional share rounded to cents, and the last line
		// gets whatever remains, so the parts add back to the total. For example, 10 over lines
		// worth 100 and 200 gives 3.33, and the last line gets 6.67.
		for (int i = 0; i < hits.size(); i++) {
			GroupProductEntity gp = hits.get(i);
			float part;
			if (i == hits.size() - 1) {
				part = left;
			} else {
				part = Math.round(amount * ((gp.getFactPrice() * gp.getQuantity() - gp.getFullCutAmount()) * times / eligible) * 100) / 100f;
				left -= part;
			}
			gp.setTicketFlag(1);
			gp.setTicketAmount(part);
		}
		// Stored on the ticket record only when the coupon is usable. Callers read the priced
		// amount from this key.
		ticket.put("enableticketamount", amount);
		return true;
	}

	/**
	 * 券可用的商品/组合 ID：按商品取 t_mall_cashticket_batch_product；按品类取该品类下的商品；
	 * 套装、包月也按批次商品表。
	 */
	private Set<String> allowedProducts(String batchId, int ticketType) {
		// An empty set here means "no restriction" only because getEnableCashTicket checks for the
		// all-products type before looking anything up.
		Set<String> set = new HashSet<>();
		if (ticketType == CashTicketConstants.TicketType.all) {
			return set;
		}
		if (ticketType == CashTicketConstants.TicketType.category) {
			// A category coupon expands to the IDs of every product whose PRO_TYPE_ID is one of
			// the batch's category numbers.
			RecordSet rs = query("select p.PRO_ID from t_sys_product p inner join t_mall_cashticket_batch_category c on p.PRO_TYPE_ID=c.TICKET_BATCH_CATEGORY_NO"
					+ " where c.TICKET_BATCH_ID=?", batchId);
			for (Record r : rs) {
				set.add(r.getString("PRO_ID"));
			}
			return set;
		}
		// Every other type reads the batch's product table, which holds whatever IDs
		// saveBatchScope stored: product IDs or group IDs.
		RecordSet rs = query("select PRODUCT_ID from t_mall_cashticket_batch_product where TICKET_BATCH_ID=?", batchId);
		for (Record r : rs) {
			set.add(r.getString("PRODUCT_ID"));
		}
		return set;
	}

	@Override
	public RecordSet getFiveActiveCoupon(String ticketNo, String customerId, String productId) {
		if (StringUtil.isEmpty(customerId)) {
			return new RecordSet();
		}
		// Returns the five most recently created unused bindings that have not yet ended. There is
		// no begin-time check and no product filtering.
		return query("select " + TICKET_COLUMNS + TICKET_FROM + " where cc.CUSTOMER_ID=? and cc.STATUS=1 and cc.END_TIME>=? order by cc.CREATE_TIME desc limit 5",
				customerId, new Date());
	}

	/**
	 * 调用方传入 (用户ID, 当前时间, 绑定码)：该用户从绑定码领取的、当前可用的券。
	 */
	@Override
	public RecordSet getCouponByBindCode(String bindCode, String customerId, String phone) {
		// Values bind by position: bindCode fills CUSTOMER_ID, phone fills BIND_CODE, and
		// customerId fills both the BEGIN_TIME and END_TIME bounds.
		return query("select " + TICKET_COLUMNS + TICKET_FROM + " where cc.CUSTOMER_ID=? and cc.BIND_CODE=? and cc.STATUS=1 and cc.BEGIN_TIME<=? and cc.END_TIME>=?"
				+ " order by t.TICKET_AMOUNT desc", bindCode, phone, customerId, customerId);
	}

	/**
	 * 调用方传入 (用户ID, 券ID, 主订单号, 状态, 金额)：2 把未使用的券锁定到订单，1 把订单上的券退回未使用。
	 */
	@Override
	public boolean updateCustomerCashTicketStatus(String remark, int status, String masterNo, int desc, Float num) {
		String customerId = remark;
		int ticketId = status;
		int newStatus = desc;
		long n;
		if (newStatus == 2) {
			// Locking only moves a binding that is still unused (STATUS 1), so a second lock
			// attempt on the same coupon changes no row and the method returns false.
			n = update("update t_mall_cashticket_customer set STATUS=2,ORDER_MAIN_NO=?,USED_TIME=? where CUSTOMER_ID=? and TICKET_ID=? and STATUS=1",
					masterNo, now(), customerId, ticketId);
			if (n > 0) {
				// The ticket row changes only after a binding changed. LASTSTATUS keeps the prior
				// value. STATUS in (0,1) leaves reusable code tickets (4) and frozen ones (5) as
				// they are, so a shared code stays reusable while each customer's binding is
				// marked used.
				update("update t_mall_cashticket set LASTSTATUS=STATUS,STATUS=2,USED_TIME=? where TICKET_ID=? and STATUS in (0,1)", now(), ticketId);
			}
		} else if (newStatus == 1) {
			// Release requires the same order number, so a call for a different order cannot free
			// a coupon locked elsewhere.
			n = update("update t_mall_cashticket_customer set STATUS=1,ORDER_MAIN_NO=NULL,USED_TIME=NULL where CUSTOMER_ID=? and TICKET_ID=? and STATUS=2 and ORDER_MAIN_NO=?",
					customerId, ticketId, masterNo);
			if (n > 0) {
				// Only a ticket currently at 2 goes back to 1, so code tickets at 4 keep their
				// status.
				update("update t_mall_cashticket set STATUS=1,USED_TIME=NULL where TICKET_ID=? and STATUS=2", ticketId);
			}
		} else {
			// Any other status is written to every binding of that customer and ticket, without
			// checking the current state and without touching the ticket row.
			n = update("update t_mall_cashticket_customer set STATUS=? where CUSTOMER_ID=? and TICKET_ID=?", newStatus, customerId, ticketId);
		}
		return n > 0;
	}

	// ------------------------------------------------------------------ 批次管理
	@Override
	public Record getCashTicketBatchList(QueryParams qp) {
		// Page and count default to 1 and 20 and are raised to at least 1, so a request for page 0
		// or count −5 still returns page 1 with one row per page.
		int page = Math.max((int) qp.getInt("page", 1L), 1);
		int count = Math.max((int) qp.getInt("count", 20L), 1);
		StringBuilder where = new StringBuilder(" where 1=1");
		List<Object> params = new ArrayList<>();
		// TICKET_BATCH_NAME takes precedence, and batchname is used only when it is absent.
		String name = qp.getString("TICKET_BATCH_NAME", qp.getString("batchname", ""));
		if (!StringUtil.isEmpty(name)) {
			where.append(" and b.TICKET_BATCH_NAME like ?");
			params.add("%" + name + "%");
		}
		String status = qp.getString("STATUS", "");
		if (!StringUtil.isEmpty(status)) {
			where.append(" and b.STATUS=?");
			params.add(status);
		}
		String ticketClass = qp.getString("TICET_CLASS", "");
		if (!StringUtil.isEmpty(ticketClass)) {
			where.append(" and b.TICET_CLASS=?");
			params.add(ticketClass);
		}
		// The total is counted with the filter parameters alone. The two paging values are
		// appended only afterwards, so this order must stay.
		long total = scalar("select count(1) from t_mall_cashticket_batch b" + where, params.toArray());
		// Offset is (page − 1) × count: page 3 with count 20 skips 40 rows.
		params.add((page - 1) * count);
		params.add(count);
		// SURPLUS is the batch's quantity minus the number already issued.
		RecordSet rs = query("select b.*,(b.QUANTITY-b.ALREADY_QUANTITY) as SURPLUS from t_mall_cashticket_batch b" + where
				+ " order by b.CREATE_TIME desc limit ?,?", params.toArray());
		for (Record r : rs) {
			// The numeric type codes are turned into display names through the CashTicketConstants
			// lookups.
			r.put("TICKET_TYPE_NAME", CashTicketConstants.TicketType.getTicketName((int) r.getInt("TICKET_TYPE", 0)));
			r.put("CREATE_TYPE_NAME", CashTicketConstants.CreateType.getCreateTypeName((int) r.getInt("CREATE_TYPE", 0)));
			r.put("PERIOD_TYPE_NAME", CashTicketConstants.PeriodType.getPeriodTypeName((int) r.getInt("PERIOD_TYPE", 0)));
		}
		return Record.of("total", total, "page", page, "count", count, "data", rs);
	}

	/**
	 * 按日期统计发放与使用的张数（sdate..edate，默认最近 30 天）。
	 */
	@Override
	public Record getcashDatelist(QueryParams qp) {
		// The range defaults to the 30 days up to today. Each end is widened to a full day by
		// appending 00:00:00 and 23:59:59.
		String sdate = qp.getString("sdate", DateUtils.getAddDateByDay(DateUtils.date(), -30, "yyyy-MM-dd"));
		String edate = qp.getString("edate", DateUtils.date());
		RecordSet send = query("select date(CREATE_TIME) D,count(1) C from t_mall_cashticket_customer where CREATE_TIME>=? and CREATE_TIME<=?"
				+ " group by date(CREATE_TIME) order by D", sdate + " 00:00:00", edate + " 23:59:59");
		// Only bindings still in STATUS 2 count as used, so a coupon released back to 1 no longer
		// appears on its use date.
		RecordSet used = query("select date(USED_TIME) D,count(1) C from t_mall_cashticket_customer where STATUS=2 and USED_TIME>=? and USED_TIME<=?"
				+ " group by date(USED_TIME) order by D", sdate + " 00:00:00", edate + " 23:59:59");
		return Record.of("send", send, "used", used);
	}

	@Override
	public RecordSet getcashticketbatchlist4group(QueryParams qp) {
		// Returns all active (STATUS 1) batches, newest first, with no paging and no filtering by
		// the query parameters.
		return query("select TICKET_BATCH_ID,TICKET_BATCH_NAME,AMOUNT,MIN_USEAMOUNT,QUANTITY,ALREADY_QUANTITY from t_mall_cashticket_batch where STATUS=1 order by CREATE_TIME desc");
	}

	@Override
	public boolean updateCashTicketBatchStatus(String batchId, int status) {
		// True when at least one batch row was reported as changed.
		return update("update t_mall_cashticket_batch set STATUS=? where TICKET_BATCH_ID=?", status, batchId) > 0;
	}

	@Override
	public Record getCashTicketBatch(String batchId) {
		// The product and category lists are attached only when the batch exists, so a missing ID
		// returns the empty record as is.
		Record r = queryOne("select * from t_mall_cashticket_batch where TICKET_BATCH_ID=?", batchId);
		if (!r.isEmpty()) {
			r.put("PRODUCTS", query("select PRODUCT_ID from t_mall_cashticket_batch_product where TICKET_BATCH_ID=?", batchId));
			r.put("CATEGORYS", query("select TICKET_BATCH_CATEGORY_NO from t_mall_cashticket_batch_category where TICKET_BATCH_ID=?", batchId));
		}
		return r;
	}

	@Override
	public Record getCategoryAndProduct(String batchId) {
		// The category list is built from the distinct type pairs of products that are not
		// deleted, not from a separate category table.
		RecordSet categorys = query("select PRO_TYPE_ID,PRO_TYPE from t_sys_product where DELETE_TIME is null group by PRO_TYPE_ID,PRO_TYPE");
		RecordSet products = query("select PRO_ID,PRO_NAME,PRO_TYPE_ID from t_sys_product where DELETE_TIME is null order by PRO_NAME");
		RecordSet groups = query("select GROUP_ID,GROUP_NAME from t_sys_product_group where DELETE_TIME is null order by GROUP_NAME");
		Record r = Record.of("categorys", categorys, "products", products, "groups", groups);
		if (!StringUtil.isEmpty(batchId)) {
			r.put("selectProducts", query("select PRODUCT_ID from t_mall_cashticket_batch_product where TICKET_BATCH_ID=?", batchId));
			r.put("selectCategorys", query("select TICKET_BATCH_CATEGORY_NO from t_mall_cashticket_batch_category where TICKET_BATCH_ID=?", batchId));
		}
		return r;
	}

	/**
	 * 新建或修改批次（TICKET_BATCH_ID 为空时新建）。优惠码批次（CREATE_TYPE=1）同时生成一张可重复激活的券；
	 * PRODUCTS / CATEGORYS（逗号分隔）写入批次商品、品类。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ServiceResult saveCastTicketBatch(Context context, QueryParams qp) {
		// A batch counts as new when no ID is given or when the given ID is not in the table. In
		// the second case the new batch keeps the caller's ID.
		String batchId = qp.getString(t_mall_cashticket_batch.fields.ticketBatchId, "");
		boolean isNew = batchId.isEmpty() || queryOne("select TICKET_BATCH_ID from t_mall_cashticket_batch where TICKET_BATCH_ID=?", batchId).isEmpty();
		// The check chosen here returns, as its dynamic data, the column-to-value map that is
		// written below.
		ServiceResult result = isNew
				? MallCashTicketCheck.getCashTicketCheck().cashTicketBatchAddCheck(context, qp)
				: MallCashTicketCheck.getCashTicketCheck().cashTicketBatchUpdateCheck(context, qp);
		if (!result.success()) {
			return result;
		}
		// The map's keys go straight into the SQL as column names, both in insertMap and in the
		// update branch.
		Map<String, String> map = (Map<String, String>) result.getDynamicData();
		if (isNew) {
			if (batchId.isEmpty()) {
				batchId = RandomUtils.generateStrId();
			}
			map.put(t_mall_cashticket_batch.fields.ticketBatchId, batchId);
			// New batches start with no tickets issued. STATUS, FX_ID, USED_RULE, USED_LIMIT and
			// AMOUNT_MIN come from the raw parameters, with STATUS defaulting to "1" and the
			// numeric fields to "0".
			map.put(t_mall_cashticket_batch.fields.alreadyQuantity, "0");
			map.put(t_mall_cashticket_batch.fields.status, qp.getString("STATUS", "1"));
			map.put(t_mall_cashticket_batch.fields.fxId, qp.getString("FX_ID", ""));
			map.put(t_mall_cashticket_batch.fields.usedRule, qp.getString("USED_RULE", ""));
			map.put(t_mall_cashticket_batch.fields.usedLimit, qp.getString("USED_LIMIT", "0"));
			map.put(t_mall_cashticket_batch.fields.amountMin, qp.getString("AMOUNT_MIN", "0"));
			result = insertMap("t_mall_cashticket_batch", map);
			if (!result.success()) {
				return result;
			}
			// Integer.parseInt throws when the check's map lacks createType or holds a non-numeric
			// value.
			if (Integer.parseInt(map.get(t_mall_cashticket_batch.fields.createType)) == CashTicketConstants.CreateType.preferentialCode) {
				// The batch is re-read so that createTicket sees the stored period type, dates,
				// name and remark.
				Record batch = queryOne("select * from t_mall_cashticket_batch where TICKET_BATCH_ID=?", batchId);
				if ("1".equals(map.get(t_mall_cashticket_batch.fields.ticketNoAuto))) {
					// 自动生成 TICKET_NO_NUM 个优惠码（每个码可被激活，合计不超过批次张数）
					int n = 1;
					try {
						n = Integer.parseInt(map.get(t_mall_cashticket_batch.fields.ticketNoNum));
					} catch (Exception e) {
						n = 1;
					}
					// The code count is clamped to 1..10000: "0" becomes 1, and "50000" becomes
					// 10000. Each code is an 8-character ticket with status 4, the reusable state.
					n = Math.min(Math.max(n, 1), 10000);
					for (int i = 0; i < n; i++) {
						createTicket(batch, newTicketNo(8), batch.getFloat0("AMOUNT"), 4);
					}
				} else {
					// The single code is taken as given from ticketNo, and this method does not
					// check it against existing ticket numbers.
					createTicket(batch, map.get(t_mall_cashticket_batch.fields.ticketNo), batch.getFloat0("AMOUNT"), 4);
				}
			}
		} else {
			// The update writes every entry of the map, including null values, which set the
			// column to NULL. insertMap, by contrast, skips them.
			StringBuilder set = new StringBuilder();
			List<Object> params = new ArrayList<>();
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (set.length() > 0) {
					set.append(',');
				}
				set.append(e.getKey()).append("=?");
				params.add(e.getValue());
			}
			params.add(batchId);
			update("update t_mall_cashticket_batch set " + set + " where TICKET_BATCH_ID=?", params.toArray());
		}
		// Runs for both new and existing batches. A null list leaves that scope untouched, while
		// an empty string clears it.
		saveBatchScope(batchId, qp.getString("PRODUCTS", null), qp.getString("CATEGORYS", null));
		result.setDynamicData(batchId);
		return result;
	}

	/**
	 * Null values are left out of the column list, so the table's defaults apply to them. A
	 * zero-row result is reported as an error message rather than an exception.
	 */
	private ServiceResult insertMap(String table, Map<String, String> map) {
		ServiceResult result = new ServiceResult();
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> params = new ArrayList<>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (cols.length() > 0) {
				cols.append(',');
				marks.append(',');
			}
			cols.append(e.getKey());
			marks.append('?');
			params.add(e.getValue());
		}
		if (update("insert into " + table + " (" + cols + ") values(" + marks + ")", params.toArray()) <= 0) {
			result.addErrorMessage("保存失败");
		}
		return result;
	}

	/**
	 * Each non-null list replaces the stored scope. Entries are trimmed and blank ones skipped, so
	 * "a,,b " stores a and b.
	 */
	private void saveBatchScope(String batchId, String products, String categorys) {
		if (products != null) {
			update("delete from t_mall_cashticket_batch_product where TICKET_BATCH_ID=?", batchId);
			for (String p : products.split(",")) {
				if (!p.trim().isEmpty()) {
					update("insert into t_mall_cashticket_batch_product (TICKET_BATCH_PRODUCT_ID,TICKET_BATCH_ID,PRODUCT_ID) values(?,?,?)",
							RandomUtils.generateStrId(), batchId, p.trim());
				}
			}
		}
		if (categorys != null) {
			update("delete from t_mall_cashticket_batch_category where TICKET_BATCH_ID=?", batchId);
			for (String c : categorys.split(",")) {
				if (!c.trim().isEmpty()) {
					update("insert into t_mall_cashticket_batch_category (TICKET_BATCH_CATEGORY_ID,TICKET_BATCH_ID,TICKET_BATCH_CATEGORY_NO) values(?,?,?)",
							RandomUtils.generateStrId(), batchId, c.trim());
				}
			}
		}
	}

	/**
	 * Alphabet of 31 characters for generated codes: the letters without i, l and o, plus the
	 * digits 2 to 9.
	 */
	private static final char[] CODE_CHARS = "abcdefghjkmnpqrstuvwxyz23456789".toCharArray();
	private final Random random = new Random();

	/**
	 * Lengths under 4 become 8. The method tries up to 20 random codes against existing TICKET_NO
	 * values and, if all collide, falls back to a numeric ID as text.
	 */
	private String newTicketNo(int len) {
		int n = len < 4 ? 8 : len;
		for (int tries = 0; tries < 20; tries++) {
			StringBuilder sb = new StringBuilder(n);
			for (int i = 0; i < n; i++) {
				sb.append(CODE_CHARS[random.nextInt(CODE_CHARS.length)]);
			}
			if (queryOne("select TICKET_ID from t_mall_cashticket where TICKET_NO=?", sb.toString()).isEmpty()) {
				return sb.toString();
			}
		}
		return Long.toString(RandomUtils.generateId());
	}

	/**
	 * 为批次生成一张券，返回券 ID。
	 */
	private int createTicket(Record batch, String ticketNo, float amount, int status) {
		// The lock covers both the max+1 read and the insert that uses the ID.
		synchronized (ID_LOCK) {
			int ticketId = nextId("t_mall_cashticket", "TICKET_ID");
			Date begin = null;
			Date end = null;
			// Only date-period batches copy their window onto the ticket, parsed as yyyy-MM-dd
			// HH:mm:ss. Day-count batches leave the ticket's BEGIN_TIME and END_TIME NULL, because
			// their window lives on each binding.
			if (batch.getInt("PERIOD_TYPE", 0) == CashTicketConstants.PeriodType.date) {
				begin = DateUtils.getDateFromString(batch.getString("BEGIN_TIME"), "yyyy-MM-dd HH:mm:ss");
				end = DateUtils.getDateFromString(batch.getString("END_TIME"), "yyyy-MM-dd HH:mm:ss");
			}
			// New tickets start with LASTSTATUS 0 and an activation count of 0. The caller chooses
			// STATUS: 0, 1 or 4.
			update("insert into t_mall_cashticket (TICKET_ID,TICKET_BATCH_ID,TICKET_NO,TICKET_NAME,TICKET_AMOUNT,STATUS,LASTSTATUS,BEGIN_TIME,END_TIME,"
					+ "ACTIVTION_COUNT,REMARK,CREATE_TIME,FX_ID) values(?,?,?,?,?,?,0,?,?,0,?,?,?)",
					ticketId, batch.getString("TICKET_BATCH_ID"), ticketNo, batch.getString("TICKET_BATCH_NAME"), amount, status,
					begin, end, batch.getString("REMARK"), now(), batch.getString("FX_ID"));
			return ticketId;
		}
	}

	@Override
	public Record getCashTicketList(QueryParams qp) {
		int page = Math.max((int) qp.getInt("page", 1L), 1);
		int count = Math.max((int) qp.getInt("count", 20L), 1);
		StringBuilder where = new StringBuilder(" where 1=1");
		List<Object> params = new ArrayList<>();
		// The batch filter reads TICKET_BATCH_ID, or ID when that is absent.
		String batchId = qp.getString("TICKET_BATCH_ID", qp.getString("ID", ""));
		if (!StringUtil.isEmpty(batchId)) {
			where.append(" and t.TICKET_BATCH_ID=?");
			params.add(batchId);
		}
		String ticketNo = qp.getString("TICKET_NO", "");
		if (!StringUtil.isEmpty(ticketNo)) {
			where.append(" and t.TICKET_NO=?");
			params.add(ticketNo);
		}
		String status = qp.getString("STATUS", "");
		if (!StringUtil.isEmpty(status)) {
			where.append(" and t.STATUS=?");
			params.add(status);
		}
		long total = scalar("select count(1) from t_mall_cashticket t" + where, params.toArray());
		params.add((page - 1) * count);
		params.add(count);
		// CUSTOMER_COUNT counts every binding of the ticket, so a reusable code shows how many
		// customers have taken it.
		RecordSet rs = query("select t.*,(select count(1) from t_mall_cashticket_customer cc where cc.TICKET_ID=t.TICKET_ID) as CUSTOMER_COUNT"
				+ " from t_mall_cashticket t" + where + " order by t.TICKET_ID desc limit ?,?", params.toArray());
		return Record.of("total", total, "page", page, "count", count, "data", rs);
	}

	@Override
	public boolean updateCashTicketStatus(int ticketId, int status) {
		// The previous status is moved into LASTSTATUS before being overwritten.
		return update("update t_mall_cashticket set LASTSTATUS=STATUS,STATUS=? where TICKET_ID=?", status, ticketId) > 0;
	}

	@Override
	public int getTicketIdByTicketNo(String ticketNo) {
		// Returns 0 when no ticket has that number. ImportCashTicket relies on this to detect an
		// unused code.
		return (int) queryOne("select TICKET_ID from t_mall_cashticket where TICKET_NO=? limit 1", ticketNo).getInt("TICKET_ID", 0);
	}

	// ------------------------------------------------------------------ 激活、发放
	@Override
	public ServiceResult activeCashTicket(String customerId, String ticketNo, List<GroupProductEntity> products) {
		ServiceResult result = MallCashTicketCheck.getCashTicketCheck().activeCashticketCheck(customerId, ticketNo);
		if (!result.success()) {
			return result;
		}
		// The check's dynamic data is the ticket record. It supplies the batch ID, ticket ID,
		// CREATE_TYPE and name used below.
		Record cash = (Record) result.getDynamicData();
		Record batch = queryOne("select * from t_mall_cashticket_batch where TICKET_BATCH_ID=?", cash.getString("TICKET_BATCH_ID"));
		int ticketId = (int) cash.getInt("TICKET_ID", 0);
		String[] period = period(batch);
		// The binding is created first. If it fails, the method returns before any counter or
		// ticket status changes.
		int ticketCustomerId = bindToCustomer(ticketId, batch.getString("TICKET_BATCH_ID"), customerId, period[0], period[1], "", "", "");
		if (ticketCustomerId <= 0) {
			result.addErrorMessage("激活优惠券失败");
			return result;
		}
		// A plain cash ticket becomes active (STATUS 1) and takes the binding's window. Other
		// create types, such as reusable codes, keep their status and only count the activation.
		if (cash.getInt("CREATE_TYPE", 0) == CashTicketConstants.CreateType.cashTicket) {
			update("update t_mall_cashticket set STATUS=1,ACTIVTION_COUNT=ACTIVTION_COUNT+1,ACTIVTION_TIME=?,BEGIN_TIME=?,END_TIME=? where TICKET_ID=?",
					now(), period[0], period[1], ticketId);
		} else {
			update("update t_mall_cashticket set ACTIVTION_COUNT=ACTIVTION_COUNT+1,ACTIVTION_TIME=? where TICKET_ID=?", now(), ticketId);
		}
		// Every activation adds one issued coupon to the batch, so a reusable code counts once per
		// customer who activates it.
		update("update t_mall_cashticket_batch set ALREADY_QUANTITY=ALREADY_QUANTITY+1 where TICKET_BATCH_ID=?", batch.getString("TICKET_BATCH_ID"));
		Record data = Record.of("TICKET_ID", ticketId, "TICKET_NO", ticketNo, "TICKET_NAME", cash.getString("TICKET_NAME"),
				"TICKET_AMOUNT", cash.getFloat0("TICKET_AMOUNT"), "BEGIN_TIME", period[0], "END_TIME", period[1],
				"MIN_USEAMOUNT", batch.getFloat0("MIN_USEAMOUNT"));
		// Returns the customer's refreshed list of usable coupons. When order lines are given,
		// each coupon is priced against them with a multiplier of 1.
		RecordSet cashlists = products == null ? getEnableCashTicketList(customerId, new Date())
				: getEnableCashTicketList(customerId, new Date(), products, 1);
		data.put("cashlists", cashlists);
		result.setDynamicData(data);
		return result;
	}

	/**
	 * 批次的有效期：按日期取批次起止；按天数从现在起 DAYS 天。
	 */
	private String[] period(Record batch) {
		// Date-period batches use their stored begin and end strings as they are.
		if (batch.getInt("PERIOD_TYPE", 0) == CashTicketConstants.PeriodType.date) {
			return new String[]{batch.getString("BEGIN_TIME"), batch.getString("END_TIME")};
		}
		int days = (int) batch.getInt("DAYS", 0);
		String begin = now();
		// Day-count batches run from now to the end of the day DAYS days ahead. DAYS 7 taken on
		// the 10th ends on the 17th at 23:59:59, and DAYS 0 ends tonight.
		String end = DateUtils.getAddDateByDay(DateUtils.date(), days, "yyyy-MM-dd") + " 23:59:59";
		return new String[]{begin, end};
	}

	/**
	 * Inserts an unused binding (STATUS 1) with both reminder flags at 0, and returns the new
	 * TICKET_CUSTOMER_ID, or 0 when no row was inserted.
	 */
	private int bindToCustomer(int ticketId, String batchId, String customerId, String begin, String end, String bindCode,
							   String versionDetailId, String activeNo) {
		synchronized (ID_LOCK) {
			int id = nextId("t_mall_cashticket_customer", "TICKET_CUSTOMER_ID");
			long n = update("insert into t_mall_cashticket_customer (TICKET_CUSTOMER_ID,TICKET_ID,TICKET_BATCH_ID,CUSTOMER_ID,SOURCE_ACTIVE_NO,STATUS,CREATE_TIME,"
							+ "SEND_TACKET_MESSAGE,SEND_EXPIRE_MESSAGE,BEGIN_TIME,END_TIME,BIND_CODE,VERSION_DETAIL_ID) values(?,?,?,?,?,1,?,0,0,?,?,?,?)",
					id, ticketId, batchId, customerId, activeNo, now(), begin, end, bindCode, versionDetailId);
			return n > 0 ? id : 0;
		}
	}

	/**
	 * 按批次给用户发一张券（生成券号、绑定用户、累加已发数量、写发放日志）。amount&lt;=0 时取批次金额。
	 */
	private Record sendOne(Record batch, String customerId, String bindCode, String versionDetailId, float amount) {
		// A positive amount overrides the batch's AMOUNT and turns off the random range below.
		float ticketAmount = amount > 0 ? amount : batch.getFloat0("AMOUNT");
		float amountMin = batch.getFloat0("AMOUNT_MIN");
		// When AMOUNT_MIN lies between 0 and AMOUNT, the value is drawn as a whole step from the
		// range: AMOUNT 20 with AMOUNT_MIN 5 gives 5 + nextInt(16), so 5 to 20 inclusive. A
		// fractional AMOUNT such as 10.5 is cut to 10 first.
		if (amount <= 0 && amountMin > 0 && amountMin < ticketAmount) {
			ticketAmount = amountMin + random.nextInt((int) (ticketAmount - amountMin) + 1);
		}
		int ticketId;
		String ticketNo;
		// A preferential-code batch whose record carries a TICKET_ID reuses that one ticket for
		// every customer. The drawn amount then goes into the log and the returned record, but the
		// ticket's stored amount is not changed.
		if (batch.getInt("CREATE_TYPE", 0) == CashTicketConstants.CreateType.preferentialCode
				&& !StringUtil.isEmpty(batch.getString("TICKET_ID"))) {
			ticketId = (int) batch.getInt("TICKET_ID", 0);
			ticketNo = queryOne("select TICKET_NO from t_mall_cashticket where TICKET_ID=?", ticketId).getString("TICKET_NO");
			update("update t_mall_cashticket set ACTIVTION_COUNT=ACTIVTION_COUNT+1,ACTIVTION_TIME=? where TICKET_ID=?", now(), ticketId);
		} else {
			// Otherwise each send creates its own 10-character ticket, already active (STATUS 1)
			// with one activation.
			ticketNo = newTicketNo(10);
			ticketId = createTicket(batch, ticketNo, ticketAmount, 1);
			update("update t_mall_cashticket set ACTIVTION_COUNT=1,ACTIVTION_TIME=? where TICKET_ID=?", now(), ticketId);
		}
		String[] period = period(batch);
		// The activity number is taken from the QR-code table by bind code, and it is empty when
		// there is no bind code or no matching row.
		String activeNo = StringUtil.isEmpty(bindCode) ? ""
				: queryOne("select ACTIVE_NO from t_mall_active_qrcode where BIND_CODE=? limit 1", bindCode).getString("ACTIVE_NO", "");
		int tcId = bindToCustomer(ticketId, batch.getString("TICKET_BATCH_ID"), customerId, period[0], period[1], bindCode, versionDetailId, activeNo);
		// The batch's issued count rises even when the binding insert reported no row.
		update("update t_mall_cashticket_batch set ALREADY_QUANTITY=ALREADY_QUANTITY+1 where TICKET_BATCH_ID=?", batch.getString("TICKET_BATCH_ID"));
		// This message text is what redoSendCash excludes: it retries only log rows whose MESSAGE
		// differs from it.
		update("insert into t_mall_cashticket_sendlog (TICKET_BATCH_ID,TICKET_ID,TICKET_NO,AMOUNT,TICKET_BATCH_NAME,BIND_CODE,CUSTOMER_ID,CREATE_TIME,MESSAGE,VERSION_DETAIL_ID)"
						+ " values(?,?,?,?,?,?,?,?,?,?)", batch.getString("TICKET_BATCH_ID"), ticketId, ticketNo, ticketAmount,
				batch.getString("TICKET_BATCH_NAME"), bindCode, customerId, now(), "发放成功", versionDetailId);
		// TICKET_CUSTOMER_ID in the result is 0 when the binding insert reported no row.
		return Record.of("TICKET_CUSTOMER_ID", tcId, "TICKET_ID", ticketId, "TICKET_NO", ticketNo, "TICKET_NAME", batch.getString("TICKET_BATCH_NAME"),
				"TICKET_AMOUNT", ticketAmount, "BEGIN_TIME", period[0], "END_TIME", period[1], "TICKET_BATCH_ID", batch.getString("TICKET_BATCH_ID"),
				"MIN_USEAMOUNT", batch.getFloat0("MIN_USEAMOUNT"), "REMARK", batch.getString("REMARK"));
	}

	/**
	 * 按绑定码发券：t_mall_active_cashticket 中该绑定码下的每个批次各发 COUNT 张。
	 */
	private ServiceResult sendByBindCode(String customerId, String bindCode, String versionDetailId, float amount) {
		ServiceResult result = new ServiceResult();
		// Each row names one batch to issue under this bind code, with the number of copies to
		// send in COUNT.
		RecordSet actives = query("select * from t_mall_active_cashticket where BIND_CODE=?", bindCode);
		// The take type comes from the first row only. It defaults to 1 and is reset to 1 when
		// outside 1..3.
		int tackType = actives.isEmpty() ? 1 : (int) actives.getFirstRecord().getInt("TACK_TYPE", 1);
		if (tackType < 1 || tackType > 3) {
			tackType = 1;
		}
		// On success the check returns the batch records allowed for this customer as a RecordSet.
		result = MallCashTicketCheck.getCashTicketCheck().checkSendCashticket(customerId, tackType, actives);
		if (!result.success()) {
			return result;
		}
		RecordSet batchs = (RecordSet) result.getDynamicData();
		RecordSet sent = new RecordSet();
		for (Record active : actives) {
			// Rows whose batch the check did not return are skipped silently, so a partial send
			// still reports success.
			Record batch = batchs.find("TICKET_BATCH_ID", active.getString("TICKET_BATCH_ID"));
			if (batch == null) {
				continue;
			}
			// A COUNT of zero or less still sends one coupon.
			int count = Math.max((int) active.getInt("COUNT", 1), 1);
			for (int i = 0; i < count; i++) {
				// The same amount override applies to every coupon in this send.
				sent.add(sendOne(batch, customerId, bindCode, versionDetailId, amount));
			}
		}
		result.setDynamicData(sent);
		return result;
	}

	@Override
	public ServiceResult sendCashticket(String customerId, String ticketNo) {
		// The ticket number argument is used as the bind code.
		return sendByBindCode(customerId, ticketNo, "", 0);
	}

	/**
	 * isFast 为 true 时第二个参数是批次 ID（如会员奖励直接按批次发），否则是绑定码。
	 */
	@Override
	public ServiceResult sendCashticket(String customerId, String ticketNo, boolean isFast) {
		if (isFast) {
			// The batch path skips the bind-code table and issues exactly one coupon.
			return sendCashticketByBatchId(customerId, ticketNo, "");
		}
		return sendByBindCode(customerId, ticketNo, "", 0);
	}

	@Override
	public ServiceResult sendCashticket(String customerId, String ticketNo, float price) {
		return sendByBindCode(customerId, ticketNo, "", price);
	}

	/**
	 * 调用方传入 (版本明细ID, 用户ID, 绑定码)。
	 */
	@Override
	public ServiceResult sendCashticket(String customerId, String ticketNo, String phone) {
		// The arguments are shifted: ticketNo becomes the customer, phone becomes the bind code,
		// and customerId becomes the version-detail ID.
		return sendByBindCode(ticketNo, phone, customerId, 0);
	}

	/**
	 * 调用方传入 (版本明细ID, 用户ID, 绑定码, 金额)。
	 */
	@Override
	public ServiceResult sendCashticket(String customerId, String ticketNo, String phone, float price) {
		// Same shift as above, with price passed on as the amount override.
		return sendByBindCode(ticketNo, phone, customerId, price);
	}

	@Override
	public ServiceResult sendCashticketByBatchId(String customerId, String batchId, String bindCode) {
		RecordSet actives = new RecordSet();
		actives.add(Record.of("TICKET_BATCH_ID", batchId, "COUNT", 1));
		ServiceResult result = MallCashTicketCheck.getCashTicketCheck().checkSendCashticket(customerId, 1, actives);
		if (!result.success()) {
			return result;
		}
		Record batch = ((RecordSet) result.getDynamicData()).getFirstRecord();
		// An amount of 0 means the batch's AMOUNT, or the random AMOUNT_MIN range when one is set.
		result.setDynamicData(sendOne(batch, customerId, bindCode, "", 0));
		return result;
	}

	@Override
	public ServiceResult sendCashticketAsynchronous(String customerId, String phone) {
		// The send runs later on the pool. The empty result returned here does not reflect its
		// outcome.
		pool.execute(() -> sendCashticket(customerId, phone));
		return new ServiceResult();
	}

	/**
	 * 调用方传入 (用户ID, 绑定码, 版本明细ID)。
	 */
	@Override
	public ServiceResult sendCashticketAsynchronous(String customerId, String ticketNo, String phone) {
		// Same as above, with phone passed on as the version-detail ID.
		pool.execute(() -> sendByBindCode(customerId, ticketNo, phone, 0));
		return new ServiceResult();
	}

	/**
	 * 调用方传入 (用户ID, 发放参数)：按字典 19 配置的绑定码给用户快速发券。
	 */
	@Override
	public ServiceResult fastActiveCashticket(String desc, String remark) {
		String bindCode = GlobalLogics.getMallCommonLogic().getEnableDictionayName(19, remark);
		// With no bind code found, the method returns an error message and sends nothing.
		if (StringUtil.isEmpty(bindCode)) {
			ServiceResult r = new ServiceResult();
			r.addErrorMessage("没有可领取的优惠券");
			return r;
		}
		return sendByBindCode(desc, bindCode, "", 0);
	}

	@Override
	public RecordSet getCashTicketByCustomerId(String customerId, boolean isExpire, int status) {
		// Bindings of batches with USER_VISIBLE 0 are left out of the list.
		StringBuilder sql = new StringBuilder("select " + TICKET_COLUMNS + TICKET_FROM + " where cc.CUSTOMER_ID=? and b.USER_VISIBLE<>0");
		List<Object> params = new ArrayList<>();
		params.add(customerId);
		// When isExpire is true, only bindings that have not yet ended are returned.
		if (isExpire) {
			sql.append(" and cc.END_TIME>=?");
			params.add(new Date());
		}
		// A negative status means any status.
		if (status >= 0) {
			sql.append(" and cc.STATUS=?");
			params.add(status);
		}
		// Lower status values come first, and within a status the latest end time comes first.
		sql.append(" order by cc.STATUS,cc.END_TIME desc");
		RecordSet rs = query(sql.toString(), params.toArray());
		String today = now();
		for (Record r : rs) {
			// IS_EXPIRE compares END_TIME with now() as strings, which matches the time order only
			// while both use the same zero-padded date-time format.
			r.put("IS_EXPIRE", r.getString("END_TIME").compareTo(today) < 0 ? 1 : 0);
		}
		return rs;
	}

	@Override
	public int getCashTicketCount(String customerId, int status) {
		// Counts bindings in the given status that have not yet ended.
		return (int) scalar("select count(1) from t_mall_cashticket_customer where CUSTOMER_ID=? and STATUS=? and END_TIME>=?", customerId, status, new Date());
	}

	// ------------------------------------------------------------------ 导入
	/**
	 * 外部系统导入批次：data 为批次 JSON（batchId, batchName, batchType, startAmount, amountMin, amountMax, position,
	 * quantity, periodType, days, beginTime, endTime, userGetCount, usedRule, createType, status）。
	 * 第三个参数为 true 时更新已有批次。
	 */
	@Override
	public ServiceResult ImportCashTickBatch(String desc, String file, boolean isActive) {
		ServiceResult result = new ServiceResult();
		Record r;
		try {
			// Malformed JSON is reported as an error message rather than thrown.
			r = JsonUtils.fromJson(desc, Record.class);
		} catch (Exception e) {
			result.addErrorMessage("数据格式错误");
			return result;
		}
		String batchId = r.getString("batchId", "");
		if (batchId.isEmpty()) {
			result.addErrorMessage("批次ID为空");
			return result;
		}
		boolean exists = !queryOne("select TICKET_BATCH_ID from t_mall_cashticket_batch where TICKET_BATCH_ID=?", batchId).isEmpty();
		// The flag chooses the mode strictly: true only updates an existing batch, and false only
		// creates a new one. A mismatch returns an error without writing.
		if (exists && !isActive) {
			result.addErrorMessage("批次已存在");
			return result;
		}
		if (!exists && isActive) {
			result.addErrorMessage("批次不存在");
			return result;
		}
		String begin = r.getString("beginTime", "");
		String end = r.getString("endTime", "");
		// The value order must match both column lists below. startAmount becomes MIN_USEAMOUNT,
		// and AMOUNT takes amountMax when it is positive, otherwise amountMin. For example,
		// amountMin 5 and amountMax 20 store AMOUNT 20 and AMOUNT_MIN 5, so sendOne later draws 5
		// to 20.
		Object[] values = {r.getString("batchName", ""), r.getInt("batchType", CashTicketConstants.TicketType.all), r.getInt("createType", CashTicketConstants.CreateType.cashTicket), r.getInt("position", 0L),
				r.getFloat0("startAmount"), r.getInt("quantity", 0L), r.getInt("amountMax", 0L) > 0 ? r.getFloat0("amountMax") : r.getFloat0("amountMin"),
				r.getInt("periodType", CashTicketConstants.PeriodType.days), r.getInt("days", 0L), begin.isEmpty() ? null : begin, end.isEmpty() ? null : end,
				r.getInt("userGetCount", 1L), r.getString("usedRule", ""), r.getFloat0("amountMin"), r.getInt("status", 1L)};
		long n;
		if (exists) {
			Object[] p = new Object[values.length + 1];
			System.arraycopy(values, 0, p, 0, values.length);
			// For the update, the batch ID is appended last to fill the WHERE placeholder.
			p[values.length] = batchId;
			n = update("update t_mall_cashticket_batch set TICKET_BATCH_NAME=?,TICKET_TYPE=?,CREATE_TYPE=?,TICKET_POSITION=?,MIN_USEAMOUNT=?,QUANTITY=?,AMOUNT=?,"
					+ "PERIOD_TYPE=?,DAYS=?,BEGIN_TIME=?,END_TIME=?,USER_TACK_COUNT=?,USED_RULE=?,AMOUNT_MIN=?,STATUS=? where TICKET_BATCH_ID=?", p);
		} else {
			Object[] p = new Object[values.length + 2];
			p[0] = batchId;
			System.arraycopy(values, 0, p, 1, values.length);
			// For the insert, the batch ID is placed first and the creation time last, which
			// defaults to now.
			p[values.length + 1] = r.getString("createTime", now());
			// Imported batches start with no tickets issued, DISCOUNT_MODE 1 and DISCOUNT_AMOUNT
			// 100.
			n = update("insert into t_mall_cashticket_batch (TICKET_BATCH_ID,TICKET_BATCH_NAME,TICKET_TYPE,CREATE_TYPE,TICKET_POSITION,MIN_USEAMOUNT,QUANTITY,AMOUNT,"
					+ "PERIOD_TYPE,DAYS,BEGIN_TIME,END_TIME,USER_TACK_COUNT,USED_RULE,AMOUNT_MIN,STATUS,CREATE_TIME,ALREADY_QUANTITY,DISCOUNT_MODE,DISCOUNT_AMOUNT)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,1,100)", p);
		}
		if (n <= 0) {
			result.addErrorMessage("保存批次失败");
		}
		return result;
	}

	/**
	 * 外部系统导入已发给用户的券：data 为券 JSON（batchId, cashTicketNo, customerId, periodType, days, beginTime, endTime, amount）。
	 */
	@Override
	public ServiceResult ImportCashTicket(String ticketCode, String customerId) {
		ServiceResult result = new ServiceResult();
		Record r;
		try {
			r = JsonUtils.fromJson(ticketCode, Record.class);
		} catch (Exception e) {
			result.addErrorMessage("数据格式错误");
			return result;
		}
		Record batch = queryOne("select * from t_mall_cashticket_batch where TICKET_BATCH_ID=?", r.getString("batchId", ""));
		if (batch.isEmpty()) {
			result.addErrorMessage("批次不存在");
			return result;
		}
		String ticketNo = r.getString("cashTicketNo", "");
		// An empty code or a code already present is rejected before anything is written.
		if (ticketNo.isEmpty() || getTicketIdByTicketNo(ticketNo) > 0) {
			result.addErrorMessage("券号为空或已存在");
			return result;
		}
		String user = r.getString("customerId", "");
		// The amount from the JSON is used when positive, otherwise the batch's AMOUNT. The ticket
		// is active (1) when a customer is named and not activated (0) when none is.
		int ticketId = createTicket(batch, ticketNo, r.getFloat0("amount") > 0 ? r.getFloat0("amount") : batch.getFloat0("AMOUNT"), user.isEmpty() ? 0 : 1);
		if (!user.isEmpty()) {
			String[] period = period(batch);
			// A date-period import with a begin time uses the JSON window instead of the batch's
			// period.
			if (r.getInt("periodType", 0L) == CashTicketConstants.PeriodType.date && !r.getString("beginTime", "").isEmpty()) {
				period = new String[]{r.getString("beginTime"), r.getString("endTime")};
			}
			bindToCustomer(ticketId, batch.getString("TICKET_BATCH_ID"), user, period[0], period[1], "", "", "");
			update("update t_mall_cashticket set ACTIVTION_COUNT=1,ACTIVTION_TIME=? where TICKET_ID=?", now(), ticketId);
		}
		// The batch's issued count rises even when the ticket is not bound to any customer.
		update("update t_mall_cashticket_batch set ALREADY_QUANTITY=ALREADY_QUANTITY+1 where TICKET_BATCH_ID=?", batch.getString("TICKET_BATCH_ID"));
		result.setDynamicData(ticketId);
		return result;
	}

	// ------------------------------------------------------------------ 过期提醒
	private RecordSet expiringTickets(int days, String customerId) {
		// The window runs from now to the end of the day N days ahead, so 3 covers everything
		// ending before midnight three days from today.
		String from = now();
		String to = DateUtils.getAddDateByDay(DateUtils.date(), days, "yyyy-MM-dd") + " 23:59:59";
		// Only unused bindings not yet reminded are selected, and couponWarn sets the flag, so a
		// binding is picked up at most once.
		String sql = "select " + TICKET_COLUMNS + TICKET_FROM + " where cc.STATUS=1 and cc.SEND_EXPIRE_MESSAGE=0 and cc.END_TIME>=? and cc.END_TIME<=?";
		if (customerId != null) {
			return query(sql + " and cc.CUSTOMER_ID=?", from, to, customerId);
		}
		return query(sql, from, to);
	}

	//用户ID、手机号或 openid(CHANNEL_CUSTOMER_ID，malltemplatemessage/sendTest 传的)
	private RecordSet customerByPhoneOrId(String phone) {
		// The one argument is matched against the customer ID, the mobile number and the channel
		// customer ID, and the first match wins.
		return query("select CUSTOMER_ID from t_mall_customer where CUSTOMER_ID=? or MOBILE=? or CHANNEL_CUSTOMER_ID=? limit 1", phone, phone, phone);
	}

	@Override
	public void cashTicketExpireWarn(int days) {
		couponWarn(expiringTickets(days, null));
	}

	@Override
	public Boolean cashTicketExpireWarnTest(String phone) {
		RecordSet c = customerByPhoneOrId(phone);
		if (c.isEmpty()) {
			return false;
		}
		couponWarn(expiringTickets(10, c.getFirstRecord().getString("CUSTOMER_ID")));
		return true;
	}

	@Override
	public void cashTicketExpireWarnByWeek(Integer days) {
		couponWarn(expiringTickets(days == null ? 7 : days, null));
	}

	@Override
	public Boolean cashTicketExpireWarnByWeekTest(String phone) {
		RecordSet c = customerByPhoneOrId(phone);
		if (c.isEmpty()) {
			return false;
		}
		couponWarn(expiringTickets(7, c.getFirstRecord().getString("CUSTOMER_ID")));
		return true;
	}

	/**
	 * 统一提醒：按各优惠券分类（t_mall_cashticket_class.DAYS）提前提醒。
	 */
	@Override
	public void cashTicketExpireWarnUnified() {
		RecordSet classes = query("select * from t_mall_cashticket_class");
		// The window is the largest DAYS over all coupon classes, but never under 3. Classes with
		// DAYS 2 and 5 give 5.
		int days = 3;
		for (Record c : classes) {
			days = Math.max(days, (int) c.getInt("DAYS", 0));
		}
		couponWarn(expiringTickets(days, null));
	}

	@Override
	public Boolean cashTicketExpireWarnUnifiedTest(String phone) {
		RecordSet c = customerByPhoneOrId(phone);
		if (c.isEmpty()) {
			return false;
		}
		// The test variants use a fixed window, here 3 days, limited to the single matched
		// customer.
		couponWarn(expiringTickets(3, c.getFirstRecord().getString("CUSTOMER_ID")));
		return true;
	}

	@Override
	public void cashTicketExpireWarnUnifiedEveryday() {
		couponWarn(expiringTickets(1, null));
	}

	@Override
	public Boolean cashTicketExpireWarnUnifiedEverydayTest(String phone) {
		RecordSet c = customerByPhoneOrId(phone);
		if (c.isEmpty()) {
			return false;
		}
		couponWarn(expiringTickets(1, c.getFirstRecord().getString("CUSTOMER_ID")));
		return true;
	}

	/**
	 * 给列表中的每张券发过期提醒（小程序模板消息），并记下已提醒。
	 */
	@Override
	public void couponWarn(RecordSet warnList) {
		if (warnList == null) {
			return;
		}
		for (Record r : warnList) {
			// ticketStatus 1 selects the expiry template. The keywords are the ticket number, the
			// amount and the fixed text.
			boolean ok = sendCashticketMiniMessage(1, "优惠券即将过期", r.getString("TICKET_NO"), r.getString("CUSTOMER_ID"), r.getFloat0("TICKET_AMOUNT"));
			// The reminded flag is set even when sending fails. SEND_EXPIRE_SUCCESS records the
			// outcome, and the row is not selected again.
			update("update t_mall_cashticket_customer set SEND_EXPIRE_MESSAGE=1,SEND_EXPIRE_SUCCESS=? where TICKET_CUSTOMER_ID=?", ok ? 1 : 0,
					r.getInt("TICKET_CUSTOMER_ID", 0));
		}
	}

	// ------------------------------------------------------------------ 领券提醒
	/**
	 * 调用方传入 (用户ID, 绑定码)。
	 */
	@Override
	public String getCashTicketNoByBindCode(String mobilePhone, String customerId) {
		// Returns the number of the ticket most recently bound to the customer under that bind
		// code, or an empty string when there is none.
		return queryOne("select t.TICKET_NO from t_mall_cashticket_customer cc inner join t_mall_cashticket t on cc.TICKET_ID=t.TICKET_ID"
				+ " where cc.CUSTOMER_ID=? and cc.BIND_CODE=? order by cc.CREATE_TIME desc limit 1", mobilePhone, customerId).getString("TICKET_NO", "");
	}

	/**
	 * 调用方传入 (用户ID, 绑定码)：该绑定码发给用户、还没发过领取提醒的券。
	 */
	@Override
	public RecordSet getUnSendMessageCashTicketByBindCode(String mobilePhone, String customerId) {
		// Values bind by position: mobilePhone fills CUSTOMER_ID and customerId fills BIND_CODE.
		// The same holds for the two lookups around it.
		return query("select " + TICKET_COLUMNS + TICKET_FROM + " where cc.CUSTOMER_ID=? and cc.BIND_CODE=? and cc.SEND_TACKET_MESSAGE=0", mobilePhone, customerId);
	}

	/**
	 * 调用方传入 (用户ID, 绑定码)。
	 */
	@Override
	public RecordSet getCustomerCashTicketByBindCode(String mobilePhone, String customerId) {
		return query("select " + TICKET_COLUMNS + TICKET_FROM + " where cc.CUSTOMER_ID=? and cc.BIND_CODE=? order by cc.CREATE_TIME desc", mobilePhone, customerId);
	}

	/**
	 * 调用方传入 (券ID, 用户ID, 批次名, 到期时间, 金额)：给用户发领券提醒，并记下该券已提醒。
	 */
	@Override
	public void cashTicketTackMessage(int ticketSize, String cashId, String customerId, String cashTicketNo, float ticketPrice) {
		String user = cashId;
		// ticketStatus 0 selects the claim template. The ticket ID, given as text, becomes
		// keyword1, and the remark joins the third and fourth arguments.
		boolean ok = sendCashticketMiniMessage(0, customerId + "，有效期至" + cashTicketNo, String.valueOf(ticketSize), user, ticketPrice);
		// Every binding of that customer and ticket is flagged as reminded, whether or not the
		// send succeeded.
		update("update t_mall_cashticket_customer set SEND_TACKET_MESSAGE=1,SEND_TACKET_SUCCESS=? where CUSTOMER_ID=? and TICKET_ID=?",
				ok ? 1 : 0, user, ticketSize);
	}

	/**
	 * 调用方(malltemplatemessage/sendTest 的 2)传用户的 openid：给该用户最近领的券发领券提醒。
	 */
	@Override
	public Boolean cashTicketTackMessageTest(String cid) {
		RecordSet c = customerByPhoneOrId(cid);
		if (c.isEmpty()) {
			return false;
		}
		String customerId = c.getFirstRecord().getString("CUSTOMER_ID");
		// Takes the customer's most recently created binding of any status.
		Record r = queryOne("select " + TICKET_COLUMNS + TICKET_FROM + " where cc.CUSTOMER_ID=? order by cc.CREATE_TIME desc limit 1", customerId);
		if (r.isEmpty()) {
			return false;
		}
		cashTicketTackMessage((int) r.getInt("TICKET_ID", 0), customerId, r.getString("TICKET_BATCH_NAME"), r.getString("END_TIME"), r.getFloat0("TICKET_AMOUNT"));
		// Reports the outcome by reading back the SEND_TACKET_SUCCESS flag written by the call
		// above.
		return query("select 1 from t_mall_cashticket_customer where CUSTOMER_ID=? and TICKET_ID=? and SEND_TACKET_SUCCESS=1", customerId,
				r.getInt("TICKET_ID", 0)).size() > 0;
	}

	/**
	 * 券的提醒消息：小程序模板消息(JwTemplateMessageAPI.sendMiniProgramsTemplateMsg)，模板为 malltemplatemessage/sendTest 里的
	 * 领券提醒 2(ticketStatus 0)或过期提醒 5(其他)；keyword1 券号、keyword2 金额、keyword3 说明。用户没有可用的 formId 时不发，返回 false。
	 */
	@Override
	public Boolean sendCashticketMiniMessage(int ticketStatus, String remark, String cashticketNo, String customerId, float amount) {
		// The template row is picked by message ID: 2 when ticketStatus is 0, and 5 otherwise.
		// With no row, nothing is sent.
		Record message = queryOne("select * from t_mall_template_message where MESSAGE_ID=?", ticketStatus == 0 ? 2 : 5);
		if (message.isEmpty()) {
			return false;
		}
		// Without a form ID from the order logic, the message is not sent and the method returns
		// false.
		String formId = GlobalLogics.getMallOrderLogic().useMiniProgramFormId4CustomerId(customerId, 1);
		if (formId.isEmpty()) {
			return false;
		}
		MiniProgramsTemplateMessageSend send = new MiniProgramsTemplateMessageSend();
		send.setTouser(GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(customerId, 2));
		send.setTemplate_id(message.getString("TEMPLATE_ID"));
		send.setForm_id(formId);
		RecordSet data = new RecordSet();
		String[] values = {cashticketNo, String.valueOf(amount), remark};
		for (int i = 0; i < values.length; i++) {
			// Each keyword uses the template's TOP_COLOR, or the fixed colour when that field is
			// empty.
			data.add(Record.of("keyword" + (i + 1), Record.of("value", values[i], "color", message.getString("TOP_COLOR", "#173177"))));
		}
		send.setData(data);
		return JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(send);
	}

	// ------------------------------------------------------------------ 导出
	private String writeCsv(String prefix, RecordSet rs, String[] cols) {
		// The storage implementation is created by class name from configuration.
		StaticFileStorage sfs = ClassUtils2.newInstance(GlobalConfig.get().getString("service.export.excel.fileStorage", ""));
		// The file name is prefix_yyyyMMddHHmmss_randomId.csv, which keeps two exports in the same
		// second apart.
		String name = prefix + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + RandomUtils.generateId() + ".csv";
		try (Writer w = new OutputStreamWriter(sfs.create(name), StandardCharsets.UTF_8)) {
			// A UTF-8 byte order mark is written before the unquoted header row.
			w.write('\uFEFF');
			w.write(String.join(",", cols));
			w.write("\n");
			for (Record r : rs) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < cols.length; i++) {
					if (i > 0) {
						sb.append(',');
					}
					// Every value is quoted and inner quotes are doubled, so a"b is written as
					// "a""b". A missing column becomes an empty string.
					sb.append('"').append(r.getString(cols[i], "").replace("\"", "\"\"")).append('"');
				}
				w.write(sb.append('\n').toString());
			}
		} catch (Exception e) {
			// Any failure while writing returns an empty string instead of a download path.
			return "";
		}
		// The download path is the configured pattern with the file name substituted for %s.
		return String.format(GlobalConfig.get().getString("service.export.excelPattern", "/exportFileStorage/%s"), name);
	}

	/**
	 * 调用方传入 (券名, 券号, 状态, 创建起, 创建止, 使用起, 使用止)，导出 CSV 并返回其下载地址。
	 */
	@Override
	public String exportCashTicketExcel(String cashTicketNo, String mobilePhone, String name, String startDate, String endDate, String status, String type) {
		// The left join keeps tickets without a binding, with empty customer columns. A ticket
		// with several bindings, such as a reusable code, yields one row per binding.
		StringBuilder sql = new StringBuilder("select t.TICKET_NO,t.TICKET_NAME,t.TICKET_AMOUNT,t.STATUS,t.CREATE_TIME,cc.CUSTOMER_ID,cc.USED_TIME,cc.ORDER_MAIN_NO"
				+ " from t_mall_cashticket t left join t_mall_cashticket_customer cc on cc.TICKET_ID=t.TICKET_ID where 1=1");
		List<Object> p = new ArrayList<>();
		if (!StringUtil.isEmpty(cashTicketNo)) { sql.append(" and t.TICKET_NAME like ?"); p.add("%" + cashTicketNo + "%"); }
		if (!StringUtil.isEmpty(mobilePhone)) { sql.append(" and t.TICKET_NO=?"); p.add(mobilePhone); }
		if (!StringUtil.isEmpty(name)) { sql.append(" and t.STATUS=?"); p.add(name); }
		if (!StringUtil.isEmpty(startDate)) { sql.append(" and t.CREATE_TIME>=?"); p.add(startDate); }
		if (!StringUtil.isEmpty(endDate)) { sql.append(" and t.CREATE_TIME<=?"); p.add(endDate); }
		// The used-date filters are on the binding, so when either is set, tickets without a
		// binding drop out of the export.
		if (!StringUtil.isEmpty(status)) { sql.append(" and cc.USED_TIME>=?"); p.add(status + " 00:00:00"); }
		if (!StringUtil.isEmpty(type)) { sql.append(" and cc.USED_TIME<=?"); p.add(type + " 23:59:59"); }
		return writeCsv("cashticket", query(sql.toString(), p.toArray()),
				new String[]{"TICKET_NO", "TICKET_NAME", "TICKET_AMOUNT", "STATUS", "CREATE_TIME", "CUSTOMER_ID", "USED_TIME", "ORDER_MAIN_NO"});
	}

	@Override
	public String exportCashTicketBatchExcel(String batchName, String createPerson, String createDate, String importPerson, String importDate) {
		StringBuilder sql = new StringBuilder("select * from t_mall_cashticket_batch where 1=1");
		List<Object> p = new ArrayList<>();
		if (!StringUtil.isEmpty(batchName)) { sql.append(" and TICKET_BATCH_NAME like ?"); p.add("%" + batchName + "%"); }
		// Values bind by position: createPerson filters TICKET_NO, createDate filters STATUS, and
		// importPerson and importDate bound CREATE_TIME.
		if (!StringUtil.isEmpty(createPerson)) { sql.append(" and TICKET_NO=?"); p.add(createPerson); }
		if (!StringUtil.isEmpty(createDate)) { sql.append(" and STATUS=?"); p.add(createDate); }
		if (!StringUtil.isEmpty(importPerson)) { sql.append(" and CREATE_TIME>=?"); p.add(importPerson); }
		if (!StringUtil.isEmpty(importDate)) { sql.append(" and CREATE_TIME<=?"); p.add(importDate); }
		return writeCsv("cashticketbatch", query(sql.toString(), p.toArray()),
				new String[]{"TICKET_BATCH_ID", "TICKET_BATCH_NAME", "TICKET_TYPE", "CREATE_TYPE", "AMOUNT", "MIN_USEAMOUNT", "QUANTITY", "ALREADY_QUANTITY", "STATUS", "CREATE_TIME"});
	}

	// ------------------------------------------------------------------ 券分类
	/**
	 * 新增券分类：字典类型 8 下新增一条（DICTIONARY_KEY / DICTIONARY_NAME）。
	 */
	@Override
	public boolean addTicketClassify(QueryParams context) {
		String key = context.getString("DICTIONARY_KEY", "");
		String name = context.getString("DICTIONARY_NAME", "");
		// A name is required, and without one nothing is inserted.
		if (name.isEmpty()) {
			return false;
		}
		if (key.isEmpty()) {
			// With no key given, the next number within dictionary type 8 is used: keys 1 to 4
			// give "5".
			key = String.valueOf(scalar("select ifnull(max(cast(DICTIONARY_KEY as signed)),0)+1 from t_mall_dictionary where DICTIONARY_TYPE_ID=8"));
		}
		return update("insert into t_mall_dictionary (DICTIONARY_ID,DICTIONARY_TYPE_ID,DICTIONARY_KEY,DICTIONARY_NAME,STATUS,SORT,REMARK) values(?,8,?,?,1,0,?)",
				nextId("t_mall_dictionary", "DICTIONARY_ID"), key, name, context.getString("REMARK", "")) > 0;
	}

	@Override
	public Record queryCashTicketClass(Context context, int pageIndex, int pageSize) {
		int page = Math.max(pageIndex, 1);
		// The page is raised to at least 1, and a non-positive size becomes 20.
		int size = pageSize <= 0 ? 20 : pageSize;
		long total = scalar("select count(1) from t_mall_cashticket_class");
		RecordSet rs = query("select * from t_mall_cashticket_class order by TICKET_CLASS_ID limit ?,?", (page - 1) * size, size);
		return Record.of("total", total, "data", rs);
	}

	@Override
	public Record get(Integer id) {
		return queryOne("select * from t_mall_cashticket_class where TICKET_CLASS_ID=?", id);
	}

	@Override
	public Boolean delete(Integer id) {
		return update("delete from t_mall_cashticket_class where TICKET_CLASS_ID=?", id) > 0;
	}

	@Override
	public ServiceResult saveCashTicketClass(t_mall_cashticket_class c) {
		ServiceResult result = new ServiceResult();
		if (c == null) {
			result.addErrorMessage("参数为空");
			return result;
		}
		long n;
		// The row is updated only when the ID is positive and already exists. Otherwise a new row
		// is inserted under the next max+1 ID, and the given ID is ignored.
		if (c.getTicketClassId() != null && c.getTicketClassId() > 0 && !get(c.getTicketClassId()).isEmpty()) {
			n = update("update t_mall_cashticket_class set DICTIONARY_TYPE_ID=?,DICTIONARY_KEY=?,DICTIONARY_NAME=?,TEMPLATE_MESSAGE_ID=?,DAYS=?,DAYS2=?,WEEK=?"
							+ " where TICKET_CLASS_ID=?", c.getDictionaryTypeId(), c.getDictionaryKey(), c.getDictionaryName(), c.getTemplateMessageId(),
					c.getDays(), c.getDays2(), c.getWeek(), c.getTicketClassId());
		} else {
			n = update("insert into t_mall_cashticket_class (TICKET_CLASS_ID,DICTIONARY_TYPE_ID,DICTIONARY_KEY,DICTIONARY_NAME,TEMPLATE_MESSAGE_ID,DAYS,DAYS2,WEEK) values(?,?,?,?,?,?,?,?)",
					nextId("t_mall_cashticket_class", "TICKET_CLASS_ID"), c.getDictionaryTypeId(), c.getDictionaryKey(), c.getDictionaryName(), c.getTemplateMessageId(), c.getDays(), c.getDays2(), c.getWeek());
		}
		if (n <= 0) {
			result.addErrorMessage("保存失败");
		}
		return result;
	}

	// ------------------------------------------------------------------ 其他
	/**
	 * 调用方传入 (开始日期, 结束日期)：给这段时间内绑定码领券失败（发放日志非成功）的用户重发。
	 */
	@Override
	public Record redoSendCash(String customerId, String remark) {
		// The first argument is the start date and the second the end date. Each distinct
		// customer, bind code and version triple is retried once.
		RecordSet rs = query("select distinct CUSTOMER_ID,BIND_CODE,VERSION_DETAIL_ID from t_mall_cashticket_sendlog where CREATE_TIME>=? and CREATE_TIME<=?"
				+ " and MESSAGE<>'发放成功' and BIND_CODE<>''", customerId + " 00:00:00", remark + " 23:59:59");
		int ok = 0;
		for (Record r : rs) {
			// Retries always use the batch amount, or its random range, and the count includes
			// every send whose check passed.
			if (sendByBindCode(r.getString("CUSTOMER_ID"), r.getString("BIND_CODE"), r.getString("VERSION_DETAIL_ID"), 0).success()) {
				ok++;
			}
		}
		return Record.of("status", 1, "total", rs.size(), "success", ok);
	}

	@Override
	public RecordSet getInsideCashticketBatch() {
		// The internal class value comes from configuration, with the literal used when the key is
		// absent.
		return query("select * from t_mall_cashticket_batch where STATUS=1 and TICET_CLASS=? order by CREATE_TIME desc",
				GlobalConfig.get().getString("mall.cashticket.insideClass", "99"));
	}

	/**
	 * 调用方传入 (员工ID, 员工名, 邮箱, 月份, 内部券批次)：每个批次按员工每月发一次，记录到 t_mall_cashticket_senduser。
	 */
	@Override
	public Record getInsideCashticket(String customerId, String mobilePhone, String cashticketNo, String productId, RecordSet essenceProduct) {
		RecordSet sent = new RecordSet();
		if (essenceProduct != null) {
			for (Record batch : essenceProduct) {
				String batchId = batch.getString("TICKET_BATCH_ID");
				// A batch already recorded for this user and period is skipped, so each batch is
				// issued at most once per user per period.
				if (!queryOne("select ID from t_mall_cashticket_senduser where TICKET_BATCH_ID=? and USER_ID=? and PERIOD=? limit 1",
						batchId, customerId, productId).isEmpty()) {
					continue;
				}
				Record b = queryOne("select * from t_mall_cashticket_batch where TICKET_BATCH_ID=?", batchId);
				if (b.isEmpty()) {
					continue;
				}
				// The copy count comes from the passed-in batch record and is at least 1, while
				// amount and period come from the stored batch.
				int count = Math.max((int) batch.getInt("COUNT", 1), 1);
				for (int i = 0; i < count; i++) {
					String no = newTicketNo(10);
					// Internal tickets are created not activated (STATUS 0) and are not bound to
					// the user. The user gets the codes from the returned data.
					int ticketId = createTicket(b, no, b.getFloat0("AMOUNT"), 0);
					// Each ticket gets its own log row, and each row repeats the batch's copy
					// count.
					update("insert into t_mall_cashticket_senduser (UUID,TICKET_BATCH_ID,COUNT,TICKET_ID,TICKET_NO,USER_ID,USER_NAME,USER_EMAIL,CREATE_TIME,PERIOD,AMOUNT)"
									+ " values(?,?,?,?,?,?,?,?,?,?,?)", RandomUtils.generateStrId(), batchId, count, ticketId, no, customerId, mobilePhone,
							cashticketNo, now(), productId, b.getFloat0("AMOUNT"));
					sent.add(Record.of("TICKET_ID", ticketId, "TICKET_NO", no, "AMOUNT", b.getFloat0("AMOUNT")));
				}
			}
		}
		return Record.of("status", 1, "data", sent);
	}

	@Override
	public Record getUserCashTicketList(int pageIndex, int pageSize) {
		// Same paging rules as queryCashTicketClass.
		int page = Math.max(pageIndex, 1);
		int size = pageSize <= 0 ? 20 : pageSize;
		long total = scalar("select count(1) from t_mall_cashticket_user");
		RecordSet rs = query("select * from t_mall_cashticket_user order by ID limit ?,?", (page - 1) * size, size);
		return Record.of("total", total, "data", rs);
	}

	@Override
	public ServiceResult saveCashTicketUserInfo(Record r) {
		ServiceResult result = new ServiceResult();
		long n;
		String id = r.getString("ID", "");
		// Updates when the ID exists. Otherwise the insert lists no ID column.
		if (!id.isEmpty() && !queryOne("select ID from t_mall_cashticket_user where ID=?", id).isEmpty()) {
			n = update("update t_mall_cashticket_user set MAX_NUM=?,MAX_VALUE=?,MOD_ID=?,USER_ID=? where ID=?",
					r.getString("MAX_NUM"), r.getString("MAX_VALUE"), r.getString("MOD_ID"), r.getString("USER_ID"), id);
		} else {
			n = update("insert into t_mall_cashticket_user (MAX_NUM,MAX_VALUE,MOD_ID,USER_ID) values(?,?,?,?)",
					r.getString("MAX_NUM"), r.getString("MAX_VALUE"), r.getString("MOD_ID"), r.getString("USER_ID"));
		}
		if (n <= 0) {
			result.addErrorMessage("保存失败");
		}
		return result;
	}

	/**
	 * 调用方传入 (规则ID, 批次ID)。
	 */
	@Override
	public Record getCashTicketBatchRule(String productId, String customerId) {
		// A non-empty first argument returns that single rule. Otherwise all rules of the batch
		// are returned under "rules".
		if (!StringUtil.isEmpty(productId)) {
			return queryOne("select * from t_mall_cashticket_batch_rule where BATCH_RULE_ID=?", productId);
		}
		return Record.of("rules", query("select * from t_mall_cashticket_batch_rule where TICKET_BATCH_ID=?", customerId));
	}

	/**
	 * 调用方传入 (规则ID, 批次ID, 规则代码, 规则值)。
	 */
	@Override
	public Record saveCashTicketBatchRule(String productId, String customerId, int orderStatus, int shipStatus) {
		long n;
		String ruleId = productId;
		// Updates an existing rule. Otherwise a new rule is inserted with a random ID, which is
		// returned so the caller can refer to it.
		if (!StringUtil.isEmpty(ruleId) && !queryOne("select BATCH_RULE_ID from t_mall_cashticket_batch_rule where BATCH_RULE_ID=?", ruleId).isEmpty()) {
			n = update("update t_mall_cashticket_batch_rule set TICKET_BATCH_ID=?,RULE_CODE=?,RULE_VALUE=? where BATCH_RULE_ID=?", customerId, orderStatus, shipStatus, ruleId);
		} else {
			ruleId = RandomUtils.generateStrId();
			n = update("insert into t_mall_cashticket_batch_rule (BATCH_RULE_ID,TICKET_BATCH_ID,RULE_CODE,RULE_VALUE) values(?,?,?,?)", ruleId, customerId, orderStatus, shipStatus);
		}
		return Record.of("status", n > 0 ? 1 : 0, "BATCH_RULE_ID", ruleId);
	}

	/**
	 * 用户是否已领过某分类（字典 8 的键 TICET_CLASS）的券。
	 */
	@Override
	public boolean checkHasClassCoupon(int ticketId, String customerId) {
		// The class is compared as text against TICET_CLASS, and bindings in any status count.
		return scalar("select count(1) from t_mall_cashticket_customer cc inner join t_mall_cashticket_batch b on cc.TICKET_BATCH_ID=b.TICKET_BATCH_ID"
				+ " where cc.CUSTOMER_ID=? and b.TICET_CLASS=?", customerId, String.valueOf(ticketId)) > 0;
	}

	@Override
	public boolean checkHasCoupon(String customerId, String batchId) {
		// Bindings in any status count, including used and voided ones.
		return scalar("select count(1) from t_mall_cashticket_customer where CUSTOMER_ID=? and TICKET_BATCH_ID=?", customerId, batchId) > 0;
	}

	/**
	 * 调用方传入 (绑定码, 用户ID)：用户是否已有该绑定码发出的、仍可用的券。
	 */
	@Override
	public boolean checkHasEableCoupon(String customerId, String batchId) {
		// Values bind by position: customerId fills BIND_CODE and batchId fills CUSTOMER_ID.
		return scalar("select count(1) from t_mall_cashticket_customer where BIND_CODE=? and CUSTOMER_ID=? and STATUS=1 and END_TIME>=?",
				customerId, batchId, new Date()) > 0;
	}

	@Override
	public RecordSet getCashTicketListByBindcode(String bindCode) {
		// Lists the full batch rows linked to the bind code through the activity table.
		return query("select b.* from t_mall_active_cashticket a inner join t_mall_cashticket_batch b on a.TICKET_BATCH_ID=b.TICKET_BATCH_ID where a.BIND_CODE=?", bindCode);
	}

	@Override
	public Record getFiveAcitveCouponRecord(Context context) {
		// Wraps getFiveActiveCoupon for the current user, with status 0 when the list is empty and
		// 1 otherwise.
		RecordSet rs = getFiveActiveCoupon("", context.getUser_id(), "");
		if (rs.isEmpty()) {
			return Record.of("status", 0, "message", "没有券");
		}
		return Record.of("status", 1, "data", rs);
	}

	/**
	 * 绑定码下各批次剩余可发数量之和（批次张数减已发）。
	 */
	@Override
	public long getSurplusNum(String batchId) {
		// The argument is first treated as a bind code. Only when that yields no batches is it
		// looked up as a batch ID.
		RecordSet rs = getCashTicketListByBindcode(batchId);
		if (rs.isEmpty()) {
			rs = query("select * from t_mall_cashticket_batch where TICKET_BATCH_ID=?", batchId);
		}
		long n = 0;
		for (Record r : rs) {
			// Over-issued batches count as 0, not negative: batches at 100/30 and 50/60 give 70 +
			// 0 = 70.
			n += Math.max(r.getInt("QUANTITY", 0) - r.getInt("ALREADY_QUANTITY", 0), 0);
		}
		return n;
	}

	/**
	 * 修正券状态不一致：订单已取消（STATUS=0/取消）但券仍标记已用的，退回未使用。
	 */
	@Override
	public void processTicketError() {
		// Selects used bindings whose order has a cancel time set.
		RecordSet rs = query("select cc.TICKET_CUSTOMER_ID,cc.TICKET_ID from t_mall_cashticket_customer cc inner join t_mall_order_main m on cc.ORDER_MAIN_NO=m.ORDER_MAIN_NO"
				+ " where cc.STATUS=2 and m.CANCEL_TIME is not null");
		for (Record r : rs) {
			// The binding goes back to unused and its order number and use time are cleared.
			update("update t_mall_cashticket_customer set STATUS=1,ORDER_MAIN_NO=NULL,USED_TIME=NULL where TICKET_CUSTOMER_ID=?", r.getInt("TICKET_CUSTOMER_ID", 0));
			// The ticket is reset only from 2, so reusable code tickets at 4 keep their status.
			update("update t_mall_cashticket set STATUS=1 where TICKET_ID=? and STATUS=2", r.getInt("TICKET_ID", 0));
		}
	}
}
