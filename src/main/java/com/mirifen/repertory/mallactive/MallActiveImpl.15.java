package com.mirifen.repertory.mallactive;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_regular;
import java.sql.Timestamp;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic,Initializable {

	// Collects the daily counters of the gift activity into one record keyed by date.
	@Override
	public Record giftOrderStatistic() {
		// DISTINCT on page, customer and day counts a customer once per page per day. For example,
		// one customer opening the page five times on one day adds 1 to that day.
		String sql1 = "select CREATE_TIME,COUNT(CUSTOMER_ID) AS 选购页UV FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('/active/pleaseYogurt/index.html')) t GROUP BY PAGE,CREATE_TIME";
		String sql2="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 选购页按钮点击 FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('pleasefirstbutton')) t GROUP BY PAGE,CREATE_TIME";
		String sql3="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 礼品卡页UV FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('/active/pleaseYogurt/goPay.html')) t GROUP BY PAGE,CREATE_TIME";
		String sql4="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 礼品卡页按钮点击 FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('pleasegiftbutton')) t GROUP BY PAGE,CREATE_TIME";
		String sql5="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 分享页面UV FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('/active/pleaseYogurt/success.html')) t GROUP BY PAGE,CREATE_TIME";
		String sql6="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 收礼页UV FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('/active/pleaseYogurt/receive.html')) t GROUP BY PAGE,CREATE_TIME";
		String sql7="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 收礼页按钮点击 FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('pleasetackbutton')) t GROUP BY PAGE,CREATE_TIME";
		String sql8="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 立即享用按钮点击数 FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('pleaseusedbutton')) t GROUP BY PAGE,CREATE_TIME";
		String sql9="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 存入账户按钮点击数 FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('pleaseaccountbutton')) t GROUP BY PAGE,CREATE_TIME";
		// Counts distinct customers per share day, and only shares with this exact BIND_CODE.
		String sql10 = "SELECT CREATE_TIME,COUNT(CUSTOMER_ID) AS 成功分享数 from (SELECT DISTINCT CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS CREATE_TIME FROM t_mall_active_share where BIND_CODE='a6e38384f91a43619f4176c25cfd4f61') s GROUP BY CREATE_TIME";
		// Counts gifts whose STATUS is 1 or more. DISTINCT keeps each gift once per creation day.
		String sql11 = "SELECT CREATE_TIME,COUNT(GIFT_ID) AS 成功支付数 FROM (SELECT DISTINCT GIFT_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS CREATE_TIME from t_mall_gift where `STATUS` >= 1) g GROUP BY CREATE_TIME";
		// The WHERE on gd drops gifts with no detail row of PRODUCT_TYPE 2. COUNT counts detail
		// rows, not gifts, so a gift with two type-2 details adds 2.
		String sql12 = "select g.CREATE_TIME,COUNT(gd.GIFT_DETAIL_ID) AS 套装购买数 from (SELECT DISTINCT GIFT_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS CREATE_TIME from t_mall_gift where `STATUS` >= 1) g  LEFT JOIN t_mall_gift_detail gd ON g.GIFT_ID=gd.GIFT_ID  WHERE gd.PRODUCT_TYPE = 2   GROUP BY g.CREATE_TIME";
		// Only gifts in STATUS 3 or 4 whose type-2 detail has STATUS 1 are counted. Days come from
		// the gift's CREATE_TIME, not from when it was redeemed.
		String sql13 = "select g.CREATE_TIME,COUNT(gd.GIFT_DETAIL_ID) AS 套装兑换数 from (SELECT DISTINCT GIFT_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS CREATE_TIME from t_mall_gift where `STATUS` in (3,4)) g  LEFT JOIN t_mall_gift_detail gd ON g.GIFT_ID=gd.GIFT_ID  WHERE gd.PRODUCT_TYPE = 2 AND gd.`STATUS` = 1 GROUP BY g.CREATE_TIME";
		// Same counting as the set purchase count, but for detail rows with PRODUCT_TYPE 4.
		String sql14 = "select g.CREATE_TIME,COUNT(gd.GIFT_DETAIL_ID) AS 礼品卡购买数 from (SELECT DISTINCT GIFT_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS CREATE_TIME from t_mall_gift where `STATUS` >= 1) g  LEFT JOIN t_mall_gift_detail gd ON g.GIFT_ID=gd.GIFT_ID  WHERE gd.PRODUCT_TYPE = 4   GROUP BY g.CREATE_TIME";
		// Same rules as the set redemption count, applied to PRODUCT_TYPE 4 details.
		String sql15 = "select g.CREATE_TIME,COUNT(gd.GIFT_DETAIL_ID) AS 礼品卡兑换数 from (SELECT DISTINCT GIFT_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS CREATE_TIME from t_mall_gift where `STATUS` in (3,4)) g  LEFT JOIN t_mall_gift_detail gd ON g.GIFT_ID=gd.GIFT_ID  WHERE gd.PRODUCT_TYPE = 4  AND gd.`STATUS` = 1 GROUP BY g.CREATE_TIME";
		// All fifteen queries run one after another on the read executor, with no shared
		// transaction, so the counters can come from slightly different moments.
		RecordSet rs1 = getSqlExecutor_Read().executeRecordSet(sql1);
		RecordSet rs2 = getSqlExecutor_Read().executeRecordSet(sql2);
		RecordSet rs3 = getSqlExecutor_Read().executeRecordSet(sql3);
		RecordSet rs4 = getSqlExecutor_Read().executeRecordSet(sql4);
		RecordSet rs5 = getSqlExecutor_Read().executeRecordSet(sql5);
		RecordSet rs6 = getSqlExecutor_Read().executeRecordSet(sql6);
		RecordSet rs7 = getSqlExecutor_Read().executeRecordSet(sql7);
		RecordSet rs8 = getSqlExecutor_Read().executeRecordSet(sql8);
		RecordSet rs9 = getSqlExecutor_Read().executeRecordSet(sql9);
		RecordSet rs10 = getSqlExecutor_Read().executeRecordSet(sql10);
		RecordSet rs11 = getSqlExecutor_Read().executeRecordSet(sql11);
		RecordSet rs12 = getSqlExecutor_Read().executeRecordSet(sql12);
		RecordSet rs13 = getSqlExecutor_Read().executeRecordSet(sql13);
		RecordSet rs14 = getSqlExecutor_Read().executeRecordSet(sql14);
		RecordSet rs15 = getSqlExecutor_Read().executeRecordSet(sql15);
		Record rRtn = new Record();
		// Each loop adds one counter per day into rRtn, keyed by "yyyy-MM-dd". A day gets only the
		// counters whose query returned a row for it, so a missing counter means no rows that day,
		// not a stored zero. The loops can run in any order, but each counter name must match the
		// alias in its query.
		for (Record r1 : rs1) {
			Record rrr = new Record();
			// The stored key is CREATE_TIME as text, and DATE_FORMAT already returns text, so this
			// lookup matches days added by earlier loops and merges into that day's record instead
			// of replacing it.
			if (rRtn.keySet().contains(r1.get("CREATE_TIME"))) {
				((Record) rRtn.get(r1.get("CREATE_TIME"))).put("选购页UV", r1.get("选购页UV"));
				continue;
			}
			rrr.put("选购页UV", r1.get("选购页UV"));
			rRtn.put(r1.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r2:rs2) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r2.get("CREATE_TIME"))) {
				((Record) rRtn.get(r2.get("CREATE_TIME"))).put("选购页按钮点击", r2.get("选购页按钮点击"));
				continue;
			}
			rrr.put("选购页按钮点击", r2.get("选购页按钮点击"));
			rRtn.put(r2.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r3:rs3) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r3.get("CREATE_TIME"))) {
				((Record) rRtn.get(r3.get("CREATE_TIME"))).put("礼品卡页UV", r3.get("礼品卡页UV"));
				continue;
			}
			rrr.put("礼品卡页UV", r3.get("礼品卡页UV"));
			rRtn.put(r3.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r4:rs4) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r4.get("CREATE_TIME"))) {
				((Record) rRtn.get(r4.get("CREATE_TIME"))).put("礼品卡页按钮点击", r4.get("礼品卡页按钮点击"));
				continue;
			}
			rrr.put("礼品卡页按钮点击", r4.get("礼品卡页按钮点击"));
			rRtn.put(r4.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r5:rs5) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r5.get("CREATE_TIME"))) {
				((Record) rRtn.get(r5.get("CREATE_TIME"))).put("分享页面UV", r5.get("分享页面UV"));
				continue;
			}
			rrr.put("分享页面UV", r5.get("分享页面UV"));
			rRtn.put(r5.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r6:rs6) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r6.get("CREATE_TIME"))) {
				((Record) rRtn.get(r6.get("CREATE_TIME"))).put("收礼页UV", r6.get("收礼页UV"));
				continue;
			}
			rrr.put("收礼页UV", r6.get("收礼页UV"));
			rRtn.put(r6.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r7:rs7) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r7.get("CREATE_TIME"))) {
				((Record) rRtn.get(r7.get("CREATE_TIME"))).put("收礼页按钮点击", r7.get("收礼页按钮点击"));
				continue;
			}
			rrr.put("收礼页按钮点击", r7.get("收礼页按钮点击"));
			rRtn.put(r7.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r8:rs8) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r8.get("CREATE_TIME"))) {
				((Record) rRtn.get(r8.get("CREATE_TIME"))).put("立即享用按钮点击数", r8.get("立即享用按钮点击数"));
				continue;
			}
			rrr.put("立即享用按钮点击数", r8.get("立即享用按钮点击数"));
			rRtn.put(r8.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r9:rs9) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r9.get("CREATE_TIME"))) {
				((Record) rRtn.get(r9.get("CREATE_TIME"))).put("存入账户按钮点击数", r9.get("存入账户按钮点击数"));
				continue;
			}
			rrr.put("存入账户按钮点击数", r9.get("存入账户按钮点击数"));
			rRtn.put(r9.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r10:rs10) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r10.get("CREATE_TIME"))) {
				((Record) rRtn.get(r10.get("CREATE_TIME"))).put("成功分享数", r10.get("成功分享数"));
				continue;
			}
			rrr.put("成功分享数", r10.get("成功分享数"));
			rRtn.put(r10.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r11:rs11) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r11.get("CREATE_TIME"))) {
				((Record) rRtn.get(r11.get("CREATE_TIME"))).put("成功支付数", r11.get("成功支付数"));
				continue;
			}
			rrr.put("成功支付数", r11.get("成功支付数"));
			rRtn.put(r11.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r12:rs12) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r12.get("CREATE_TIME"))) {
				((Record) rRtn.get(r12.get("CREATE_TIME"))).put("套装购买数", r12.get("套装购买数"));
				continue;
			}
			rrr.put("套装购买数", r12.get("套装购买数"));
			rRtn.put(r12.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r13:rs13) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r13.get("CREATE_TIME"))) {
				((Record) rRtn.get(r13.get("CREATE_TIME"))).put("套装兑换数", r13.get("套装兑换数"));
				continue;
			}
			rrr.put("套装兑换数", r13.get("套装兑换数"));
			rRtn.put(r13.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r14:rs14) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r14.get("CREATE_TIME"))) {
				((Record) rRtn.get(r14.get("CREATE_TIME"))).put("礼品卡购买数", r14.get("礼品卡购买数"));
				continue;
			}
			rrr.put("礼品卡购买数", r14.get("礼品卡购买数"));
			rRtn.put(r14.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r15:rs15) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r15.get("CREATE_TIME"))) {
				((Record) rRtn.get(r15.get("CREATE_TIME"))).put("礼品卡兑换数", r15.get("礼品卡兑换数"));
				continue;
			}
			rrr.put("礼品卡兑换数", r15.get("礼品卡兑换数"));
			rRtn.put(r15.get("CREATE_TIME").toString(), rrr);
		}
		return rRtn;
	}

	@Override
	public RecordSet queryRegular() {
		String sql = "select REGULAR_ID,REGULAR_NAME,REGULAR_TYPE,REGULAR_PRICE,REGULAR_ORIGIN_PRICE,REGULAR_COUNT,STATUS,CREATE_TIME,REGULAR_DELIVER_COUNT,PRICE_MODE,DISCOUNT from t_mall_regular";
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	@Override
	public Record getRegular(String regularId) {
		// escape backslashes and quotes so the id stays inside the SQL literal
		String sql = "select REGULAR_ID,REGULAR_NAME,REGULAR_TYPE,REGULAR_PRICE,REGULAR_ORIGIN_PRICE,REGULAR_COUNT,STATUS,CREATE_TIME,REGULAR_DELIVER_COUNT,PRICE_MODE,DISCOUNT from t_mall_regular where REGULAR_ID='"+String.valueOf(regularId).replace("\\", "\\\\").replace("'", "''")+"'";
		return getSqlExecutor_Read().executeRecord(sql);
	}

	@Override
	public ServiceResult saveRegular(t_mall_regular regular) {
		ServiceResult result = new ServiceResult();
		if (regular.getRegularId() != null && !"".equals(regular.getRegularId()) ) {
			result = updateIdentity(t_mall_regular.class,regular);
		}else {
			regular.setCreateTime(Timestamp.valueOf(DateUtils.now()));
			regular.setRegularId(RandomUtils.generateStrId());
			result = insertIdentity(t_mall_regular.class,regular);
		}
		return result;
	}

	@Override
	public boolean getActiveAsk(String customerId) {
		SQLExecutor se = getSqlExecutor_Read();
		// escape backslashes and quotes so the id stays inside the SQL literal
		String sql = "select 1 from t_mall_active_ask where CUSTOMER_ID = '" + String.valueOf(customerId).replace("\\", "\\\\").replace("'", "''") + "'";
		// Any matching row gives false, even if duplicates exist for the same customer.
		return se.executeRecordSet(sql).size() == 0;
	}

	@Override
	public boolean saveActiveAsk(String customerId) {
		SQLExecutor se = getSqlExecutor();
		// escape backslashes and quotes so the id stays inside the SQL literal
		String sql = "insert into t_mall_active_ask(" + "CUSTOMER_ID," + "CREATE_TIME) " + "values (" + "'" + String.valueOf(customerId).replace("\\", "\\\\").replace("'", "''")
				+ "'," + "'" + DateUtils.now() + "')";
		// Returns true only if at least one row was inserted.
		return se.executeUpdate(sql) > 0;
	}

}
