/*
 * Sends SMS messages through the SendSMS and SmsTemplat gateways and keeps their records in SQL
 * tables: send history, whitelist, per-sender settings, marketing batches with one detail row per
 * number, and raw delivery callbacks. Every write goes through getSqlExecutor on the
 * service.user.db database, and most reads go through read_getSqlExecutor on read.service.user.db.
 * Every statement is built by string concatenation, with text values passed through sqlText first.
 * Notification senders check the number and a per-order notify quota, then call sendSmsMw, which
 * sends in groups of 1000 through sendMwWlSmsReally. Successful submissions are recorded by
 * marketSmsSendResultDeal, which writes history and whitelist rows and lowers the setting's
 * SMS_COUNT. Delivery reports come in either by polling in getMwStatus, which forwards them to a
 * message queue, or as stored callbacks that dealMwBackHistory parses. init must run before any
 * other method, because it creates the connection factories.
 */
package com.mirifen.repertory.sms;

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
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.TimeUtils;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.repertory.sms.MwSms.CHttpPost;
import com.mirifen.repertory.sms.MwSms.RPT_PACK;
import com.mirifen.repertory.sms.MwSms.SendSMS;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;

/**
 * Implements both the SMS logic interface and the Initializable lifecycle. All shared state is set
 * in init: the factories, the database names, the MW_OPEN flag and the pool.
 */
public class SmsImpl implements SmsLogic, Initializable {

	private static final Logger L = Logger.getLogger(SmsImpl.class);
	/**
	 * Factory used for every write. It is assigned in init and released in destroy.
	 */
	private ConnectionFactory connectionFactory;
	private String db;
	/**
	 * Table names are fixed and concatenated into each statement without quoting, so renaming a
	 * table means changing it only here.
	 */
	private String smsSettingTable = "t_sys_sms_setting";
	private String smsWhiteListTable = "t_sys_sms_whitelist";
	private String smsHistoryTable = "t_sys_sms_history";
	private String smsInbTable = "t_sys_sms_inb";
	private String mallOrderTable = "t_mall_order";
	/**
	 * Loaded in init from mw.sms.open, with a default of 0 when the key is absent.
	 */
	private int MW_OPEN;//是否开启梦网
	private String leshiCardTable = "t_sys_sms_card_leshi";

	private String marketSmsBatchTable = "t_sys_sms_market_batch";
	private String marketSmsBatchDetailTable = "t_sys_sms_market_batch_detail";
	private String backMwSmsHistoryTable = "t_sys_sms_market_batch_received";
	
	/**
	 * Separate factory for reads. It is obtained with the same "dbcp" name as the write factory
	 * and differs only in the database name read from configuration.
	 */
	private ConnectionFactory read_connectionFactory;
	private String read_db;

	/**
	 * Cached thread pool created in init.
	 */
	private ExecutorService pool;
	@Override
	public void init() {
		Configuration conf = GlobalConfig.get();
		L.info(null, "conf:" + JsonUtils.toJson(conf, true));
		connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		db = conf.getString("service.user.db", null);
		
		read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		read_db = conf.getString("read.service.user.db", null);
		
		MW_OPEN = (int) GlobalConfig.get().getInt("mw.sms.open", 0);

		pool = Executors.newCachedThreadPool();
	}

	@Override
	public void destroy() {
		connectionFactory = ConnectionFactory.close(connectionFactory);
		db = null;
		read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
		read_db = null;
	}

	/**
	 * Builds a new executor for each call on the write database and logs the database name each
	 * time.
	 */
	private SQLExecutor getSqlExecutor() {
		L.info(null, "db:" + db);
		return new SQLExecutor(connectionFactory, db);
	}

	/**
	 * Builds a new executor on the read database, without logging. Lookups, page lists and counts
	 * use this one.
	 */
	private SQLExecutor read_getSqlExecutor() {
		return new SQLExecutor(read_connectionFactory, read_db);
	}

	/**
	 * Takes characters 11 and 12 of the DateUtils.now() string as the hour, so it relies on a
	 * "yyyy-MM-dd HH" prefix. Both ends of the range count: hour 7 and hour 21 return true, while
	 * hour 6 and hour 22 return false.
	 */
	private static boolean inSendHours() {
		int h = Integer.parseInt(DateUtils.now().substring(11, 13));
		return h >= 7 && h <= 21;
	}

	/**
	 * Doubles each backslash and each single quote so that a value can sit inside a quoted SQL
	 * literal. For example, O'Neil becomes O''Neil and a\b becomes a\\b. A null input is returned
	 * as null, and string concatenation then writes it as the text null.
	 */
	private static String sqlText(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public boolean updateUsed(String CODES,String MSISDN) {
		String sql = "UPDATE " + leshiCardTable + "  SET MSISDN='"
				+ sqlText(MSISDN)
				+ "',STATUS='1',USED_TIME='" + DateUtils.now()
				+ "' WHERE CODE IN (" + Constants.formatString(sqlText(CODES)) + ") ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public boolean updateSend(String CODES,int SEND_FLAG,String SMS_ID) {
		String sql = "UPDATE " + leshiCardTable + "  SET SEND_FLAG='"
				+ SEND_FLAG
				+ "',SMS_ID='" + sqlText(SMS_ID)
				+ "' WHERE CODE IN (" + Constants.formatString(sqlText(CODES)) + ") ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public boolean saveWhiteList(String VID, String MSISDN) {
		String sql = "INSERT INTO " + smsWhiteListTable
				+ " (VID,MSISDN, CREATE_TIME) VALUES ('" + sqlText(VID)
				+ "','" + sqlText(MSISDN) + "','" + DateUtils.now()
				+ "') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	/**
	 * Builds one INSERT per number and runs them as one list through executeUpdate. Each row gets
	 * its own DateUtils.now() value. The result is true when the reported count is above zero.
	 */
	public boolean saveWhiteList(String VID, List<String> ls_msisdn) {
		List<String> ls_sql = new ArrayList<String>();
		SQLExecutor se = getSqlExecutor();
		for (String l : ls_msisdn) {
			ls_sql.add("INSERT INTO " + smsWhiteListTable
					+ " (VID,MSISDN, CREATE_TIME) VALUES ('" + sqlText(VID)
					+ "','" + sqlText(l) + "','" + DateUtils.now()
					+ "') ");
		}

		long n = se.executeUpdate(ls_sql);
		return n > 0;
	}

	@Override
	public Record existsWhiteList(String VID, String MSISDN) {
		String sql = "SELECT * FROM " + smsWhiteListTable
				+ " WHERE VID='" + sqlText(VID)
				+ "' AND MSISDN='" + sqlText(MSISDN) + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public boolean saveHistory(String VID,
							   String UID, String MSISDN, String MSG,int MSG_STATUS,String STATUS_DESC,
							   String MSG_ID,String FLAG_STR,String TEMPLETE_ID,String SMS_ID,String SEND_USER_ID) {
		String sql = "INSERT INTO " + smsHistoryTable
				+ " (VID,  UID, MSISDN, MSG,CREATE_TIME, MSG_STATUS, STATUS_DESC,LAST_TIME, MSG_ID,FLAG_STR,TEMPLETE_ID,SMS_ID,SEND_USER_ID) VALUES ('"
				+ sqlText(VID) + "','" 
				+ sqlText(UID) + "','" + sqlText(MSISDN) + "','"+sqlText(MSG)+"','"
				+ DateUtils.now() + "','" + MSG_STATUS + "','"+sqlText(STATUS_DESC)+"','"+DateUtils.now()+"','"+sqlText(MSG_ID)
				+ "','"+sqlText(FLAG_STR)+"','"+sqlText(TEMPLETE_ID)+"','"+sqlText(SMS_ID)+"','"+sqlText(SEND_USER_ID)+"') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	/**
	 * Same insert as saveHistory but one row per number. FLAG_STR is stored as number_flag: for
	 * number N and flag F the row holds "N_F". Because of this, these rows do not match
	 * existsFlagStr called with the plain flag F.
	 */
	public boolean saveHistoryBatch(String VID,
									String UID, List<String> ls_msisdn, String MSG,int MSG_STATUS,String STATUS_DESC,
									String MSG_ID,String FLAG_STR,String TEMPLETE_ID,String SMS_ID,String SEND_USER_ID) {
		List<String> ls_sql = new ArrayList<String>();
		SQLExecutor se = getSqlExecutor();
		for (String l : ls_msisdn) {
			ls_sql.add("INSERT INTO " + smsHistoryTable
					+ " (VID,  UID, MSISDN, MSG,CREATE_TIME, MSG_STATUS, STATUS_DESC,LAST_TIME, MSG_ID,FLAG_STR,TEMPLETE_ID,SMS_ID,SEND_USER_ID) VALUES ('"
					+ sqlText(VID) + "','"
					+ sqlText(UID) + "','" + sqlText(l) + "','"+sqlText(MSG)+"','"
					+ DateUtils.now() + "','" + MSG_STATUS + "','"+sqlText(STATUS_DESC)+"','"+DateUtils.now()+"','"+sqlText(MSG_ID)
					+ "','"+sqlText(l+"_"+FLAG_STR)+"','"+sqlText(TEMPLETE_ID)+"','"+sqlText(SMS_ID)+"','"+sqlText(SEND_USER_ID)+"') ");
		}

		long n = se.executeUpdate(ls_sql);
		return n > 0;
	}

	/**
	 * Finds earlier accepted sends (MSG_STATUS=2) with the same flag and template id.
	 * sendSmsReally uses it to stop a repeat send of the same flag and template pair.
	 */
	public Record existsFlagStr(String FLAG_STR,String templateId) {
		String sql = "SELECT FLAG_STR FROM " + smsHistoryTable
				+ " WHERE FLAG_STR='" + sqlText(FLAG_STR)
				+ "' AND MSG_STATUS=2 AND TEMPLETE_ID='"+sqlText(templateId)+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public boolean updateArrived(String SMS_ID,int ARRIVED,String MSISDN) {
		String sql = "UPDATE " + smsHistoryTable + "  SET ARRIVED='"
				+ ARRIVED + "' WHERE SMS_ID='" + sqlText(SMS_ID) + "' ";
		if(MSISDN.length() > 0){
			sql +=" AND MSISDN='"+sqlText(MSISDN)+"' ";
		}
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public Record singleHistory(String MSG_ID) {
		String sql = "SELECT * FROM " + smsHistoryTable + " WHERE MSG_ID='"
				+ sqlText(MSG_ID) + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public Record singleHistory(String MSG_ID,String MSISDN) {
		String sql = "SELECT * FROM " + smsHistoryTable + " WHERE MSG_ID='"
				+ sqlText(MSG_ID) + "' AND MSISDN='"+sqlText(MSISDN)+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public Record getHistoryPageList(String MSISDN, String SEND_DATE,String TEMPLETE_ID,String TID,int ARRIVED,int page, int count) {
		SQLExecutor se = read_getSqlExecutor();
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + smsHistoryTable
				+ " WHERE 1=1 ";
		if (MSISDN.length() >0 && !MSISDN.equals("999")) {
			sql0 += " AND MSISDN='" + sqlText(MSISDN) + "'";
		}
		if (SEND_DATE.length() > 0 && !SEND_DATE.equals("999")) {
			sql0 += " AND LEFT(CREATE_TIME,10)='"+sqlText(SEND_DATE)+"'";
		}
		if (TEMPLETE_ID.length() > 0 && !TEMPLETE_ID.equals("999")) {
			sql0 += " AND TEMPLETE_ID='" + sqlText(TEMPLETE_ID) + "'";
		}
		if (TID.length() > 0) {
			sql0 += " AND MSG LIKE '%" + sqlText(TID) + "%'";
		}
		if (ARRIVED != 999) {
			if(ARRIVED == 0){
				sql0 +=" AND ARRIVED = 0";
			}else{
				sql0 +=" AND ARRIVED != 0";
			}
		}

		int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
		int page_count = 0;
		// Page count is the row count divided by count, rounded up: 31 rows with count 15 gives 2
		// remainder 1, so 3 pages. count must not be zero when rows exist, because of the
		// division.
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		String sql = "SELECT * FROM " + smsHistoryTable
				+ " WHERE 1=1 ";
		if (MSISDN.length() >0 && !MSISDN.equals("999")) {
			sql += " AND MSISDN='" + sqlText(MSISDN) + "'";
		}
		if (SEND_DATE.length() > 0 && !SEND_DATE.equals("999")) {
			sql += " AND LEFT(CREATE_TIME,10)='"+sqlText(SEND_DATE)+"'";
		}
		if (TEMPLETE_ID.length() > 0 && !TEMPLETE_ID.equals("999")) {
			sql += " AND TEMPLETE_ID='" + sqlText(TEMPLETE_ID) + "'";
		}
		if (TID.length() > 0) {
			sql += " AND MSG LIKE '%" + sqlText(TID) + "%'";
		}
		if (ARRIVED != 999) {
			if(ARRIVED == 0){
				sql +=" AND ARRIVED = 0";
			}else{
				sql +=" AND ARRIVED != 0";
			}
		}
		int p = 0;
		// Page 0 and page 1 both map to offset 0, and CURRENT_PAGE reports them as 1. Page 3 with
		// count 15 gives LIMIT 30,15.
		if (page == 0 || page == 1) {
			p = 0;
		} else {
			p = (page - 1) * count;
		}
		sql += " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count + " ";

		RecordSet recs = se.executeRecordSet(sql, null);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (page == 0 || page == 1) {
			out_rec.put("CURRENT_PAGE", 1);
		} else {
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);

		return out_rec;
	}

	@Override
	public boolean updateSettingSmsCount(String SMSVID, int c) {
		String sql = "UPDATE " + smsSettingTable
				+ " SET SMS_COUNT=SMS_COUNT-"
				+ c + " WHERE SMSVID='" + sqlText(SMSVID)
				+ "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public RecordSet getAllSetting() {
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT * FROM " + smsSettingTable
				+ " WHERE 1=1 ";
		sql += " ORDER BY SMSVID ";
		RecordSet recs = se.executeRecordSet(sql, null);

		return recs;
	}

	@Override
	public boolean updateSetting(String SETTING_ID, String SMSVID,
								 String IP1, String IP2, String IP3, String SUBFIX,String SMSROUTE) {
		String sql = "UPDATE " + smsSettingTable
				+ " SET SMSVID='" + sqlText(SMSVID) + "',IP1='" + sqlText(IP1)
				+ "',IP2='" + sqlText(IP2) + "',IP3='" + sqlText(IP3) + "',SUBFIX='" + sqlText(SUBFIX)
				+ "',SMSROUTE='"+sqlText(SMSROUTE)+"' WHERE SETTING_ID='" + sqlText(SETTING_ID) + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public Record singleSetting(String SETTING_ID) {
		String sql = "SELECT * FROM " + smsSettingTable
				+ " WHERE SETTING_ID='" + sqlText(SETTING_ID) + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public boolean addSettingSmsCount(String SETTING_ID, int ADD_COUNT) {
		String sql = "UPDATE " + smsSettingTable
				+ " SET SMS_COUNT=SMS_COUNT+"
				+ ADD_COUNT + " WHERE SETTING_ID='" + sqlText(SETTING_ID)
				+ "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public void sendSmsMw(Context ctx,int SMS_TYPE,List<String> ls, String CONTENT,String FLAG_STR) {
		String n = DateUtils.now().substring(11, 13);
		if (Integer.parseInt(n) < 7 || Integer.parseInt(n) > 21) {
			return;//早上7点前，晚上21点后，不能发短信
		}
		String VID = "20000";
		int msgCount = ls.size();
		int c = 1000;
		int groupCount = msgCount % c == 0 ? msgCount / c : msgCount / c + 1;
		for (int k = 0; k < groupCount; k++) {
			int min = c;
			// Only the last group can be short. Its size is what remains after k full groups.
			if ((msgCount - (k * c)) < c) {
				min = msgCount - (k * c);
			}
			List<String> this_ls = new ArrayList<>();
			for (int m = k * c; m < k * c + min; m++) {
				this_ls.add(ls.get(m));
			}

			sendMwWlSmsReally(1,this_ls,VID,CONTENT,FLAG_STR,ctx.getUser_id());
		}
	}

	/**
	 * Wraps getMwStatus in a Thread that is returned as a Runnable. Nothing here starts it or
	 * submits it.
	 */
	private Runnable receivedMwStatus_delete(final int SMS_TYPE, final String MID) {
		return new Thread() {
			@Override
			public void run() {
				getMwStatus(SMS_TYPE,MID);
			}
		};
	}

	@Override
	public void getMwStatus(int SMS_TYPE,String MID) {
		Record u = SendSMS.getMwSmsInfo(SMS_TYPE);
		int rptErrorCount = 0;
		List<RPT_PACK> rptPackList;
		while (true) {
			try {
				rptPackList = CHttpPost.GetRpt(u.getString("ip"), u.getString("port"),
						u.getString
				("strUserId"), u.getString("strPwd"));
				
				// A null list is logged as size 0 and then counted as an empty pull below.
				L.debug(null,"SEND SMS 4,rptPackList="+(rptPackList == null ? 0 : rptPackList.size()));
				
				if (rptPackList == null || rptPackList.size() == 0) {
					rptErrorCount++;
					if (rptErrorCount >= 10) {
						break;
					} else {
						try {
							// An interrupt during this wait is only printed, and polling goes on.
							Thread.sleep(5 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
				}
				for (RPT_PACK p : rptPackList) {
					
					L.debug(null,"SEND SMS 5,RPT_PACK p="+p.getStrMobile()+"|"+p.getStrUserMsgId()+"|"+p.getnStatus());
					
					// Each queue message carries one report. The status is sent as a string and
					// the gateway error code goes in memo.
					Map<String, Object> cot0 = new HashMap<>();
					cot0.put("mid", MID);
					cot0.put("mobile", p.getStrMobile());
					cot0.put("userMsgId", p.getStrUserMsgId());
					cot0.put("sms_type", String.valueOf(SMS_TYPE));
					cot0.put("memo", p.getStrErCode());
					cot0.put("status", String.valueOf(p.getnStatus()));
					MessageQueue.getInstance().send("erpMqUpdateSmsState", cot0);
				}
			} catch (Exception e) {
				L.debug(null,"SEND SMS 9,Exception="+e.toString());

				e.printStackTrace();
				try {
					Thread.sleep(10 * 1000);
				} catch (Exception ex) {
					ex.printStackTrace();
					break;
				}
			}
		}
	}

	@Override
	public Record sendSmsCommon(Context ctx,String MSISDN, String TEMPLETE_ID,
			String CONTENT,
								String P1, String P2, String P3, String P4,
								String P5, String P6,String FLAG_STR) {
		String VID = GlobalConfig.get().getString("sms.select","10000");
		String PARAM = "";
		if(P1.length() >0) PARAM = P1.replace(",", "");
		if(P2.length() >0) PARAM += ","+P2.replace(",", "");
		if(P3.length() >0) PARAM += ","+P3.replace(",", "");
		if(P4.length() >0) PARAM += ","+P4.replace(",", "");
		if(P5.length() >0) PARAM += ","+P5.replace(",", "");
		if(P6.length() >0) PARAM += ","+P6.replace(",", "");
		Record return_rec = sendSmsReally(MSISDN,VID,TEMPLETE_ID,PARAM,FLAG_STR,CONTENT,ctx.getUser_id());
		return return_rec;
	}

	@Override
	public Record sendSmsReceivedGoods(Context ctx,String MSISDN,String ORDER_NO,String FLAG_STR) {
		if(!Constants.isMobileNO(MSISDN)){
			return Record.of("resp_code", "000001");
		}
		boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(ORDER_NO,
				2,
				62);//短信发送控制
		if(!can_send_notify) return Record.of("resp_code", "000000");
		List<String> ls = new ArrayList<>();
		ls.add(MSISDN);

		// The phone number in this text is fixed in the string, unlike sendSmsManualForPowerOff,
		// which reads it from configuration.
		String CONTENT = "小伙伴，您的优鲜已签收，如有疑问请联系我们哦~服务电话4001234567！感谢您对优鲜的支持么么哒！";
		if (!inSendHours()) return Record.of("resp_code", "000001");

		sendSmsMw(ctx,1,ls,CONTENT,FLAG_STR);

		GlobalLogics.getNotification().saveNotification(ORDER_NO, "",
				MSISDN, 2,
				62, CONTENT);
		return Record.of("resp_code", "000000");
	}

	@Override
	public Record sendSmsExpressRoute(Context ctx,String ORDER_NO,String MSISDN,String CONTENT,String SHORT_URL,String FLAG_STR) {
		if(!Constants.isMobileNO(MSISDN)){
			return Record.of("resp_code", "000001");
		}
		boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(ORDER_NO,
				2,
				42);//短信发送控制
		if(!can_send_notify) {return Record.of("resp_code", "000000");}
		List<String> ls = new ArrayList<>();
		ls.add(MSISDN);

        String CONTENT1 = "小伙伴，您的优鲜配送状态已经产生了变化哦："+CONTENT+"，您可以点击 "+SHORT_URL+" 追踪~";

        if (!inSendHours()) return Record.of("resp_code", "000001");
        sendSmsMw(ctx,1,ls,CONTENT1,FLAG_STR);

		GlobalLogics.getNotification().saveNotification(ORDER_NO, "",
				MSISDN, 2,
				42, CONTENT1);
		return Record.of("resp_code", "000000");
	}

	@Override
	public Record sendSmsManualForPowerOff(Context ctx,String MSISDN,String FLAG_STR) {
		if(!Constants.isMobileNO(MSISDN)){
			return Record.of("resp_code", "000001");
		}

		List<String> ls = new ArrayList<>();
		ls.add(MSISDN);

		String kfPhone = GlobalConfig.get().getString("sms.mirifen.kf.phone", "4001234567");
		String MSG = "您好，这里是优鲜，您的电话关机无法给您配送，请尽快与我们联系！优鲜祝您生活愉快！请尽快拨打"+kfPhone+"与优鲜联系哦！小酸奶无家可归好伤心！";

		sendSmsMw(ctx,1,ls,MSG,FLAG_STR);

		return Record.of("resp_code", "000000");
	}

	@Override
	public Record sendSmsToSendAuto(Context ctx,String ORDER_NO,String MSISDN,String WL_NAME,String WL_CODE,String FLAG_STR) {
		if(!Constants.isMobileNO(MSISDN)){
			return Record.of("resp_code", "000001");
		}
		boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(ORDER_NO,
				2,
				31);//物流发货 短信通知
		if(!can_send_notify) {return Record.of("resp_code", "000001");}//控制不发 短信
		Record rec_wl = GlobalLogics.getSysSold().getDeliverByName(WL_NAME);

		List<String> ls = new ArrayList<>();
		ls.add(MSISDN);

		String CONTENT = "小伙伴，您的优鲜预计今日配送。感谢您的耐心等待，"+WL_NAME+"的快递小哥正元气满满地向您冲，~拨打"+rec_wl.getString("PHONE")+"，报上运单号"+WL_CODE+"，即可追踪到酸奶位置啦~";
		if (!inSendHours()) return Record.of("resp_code", "000001");

		sendSmsMw(ctx,1,ls,CONTENT,FLAG_STR);

		GlobalLogics.getNotification().saveNotification(ORDER_NO, "",
				MSISDN, 2,
				31, CONTENT);
		return Record.of("resp_code", "000000");
	}

    /**
     * Outside the hours 7 to 21 it returns an empty Record and writes nothing. If an accepted send
     * with this flag and template already exists, it writes a -9 history row and returns empty.
     * Otherwise it adds a whitelist row, sends through the template and records status 2 when
     * resp_code is 000000, or -1 when it is not. STATUS_DESC is taken from the result's respCode
     * entry. On success the sender's count is lowered by 1.
     */
    public Record sendSmsReally(String MSISDN, String VID, String templateId, String param,
								String FLAG_STR,String MSG,String SEND_USER_ID) {
        Record result = new Record();

        String MSG_ID = String.valueOf(RandomUtils.generateId());
        String UID = String.valueOf(RandomUtils.generateId());

        //早上7点前，晚上21点后，不能发短信
        String n = DateUtils.now().substring(11, 13);
        if (Integer.parseInt(n) < 7 || Integer.parseInt(n) > 21) {
            return result;
        }

        //只需要判断历史里面是否   FLAG_STR 和  templetId 联合唯一
        Record exists_flag_str = existsFlagStr(FLAG_STR,templateId);
        if(!exists_flag_str.isEmpty()) {
            saveHistory(VID,UID,MSISDN,MSG,-9,"-9",
                    MSG_ID,FLAG_STR,templateId,"",SEND_USER_ID);
            return result;
        }

        saveWhiteList(VID, MSISDN);
        result = SmsTemplat.templateSMS(MSISDN,
                param,
                templateId);
        int SEND_STATUS = 0;
        if (result.getString("resp_code").equals("000000")) {
            SEND_STATUS = 2;
        } else {
            SEND_STATUS = -1;
        }
        saveHistory(VID, UID, MSISDN, MSG, SEND_STATUS, result.getString("respCode"),
                MSG_ID, FLAG_STR, templateId, result.getString("sms_id"), SEND_USER_ID);
        if (SEND_STATUS == 2) {
            updateSettingSmsCount(VID, 1);
        }

        return result;
    }

    @Override
    public Record sendSmsReallyNow(Context ctx,String MSISDN, String templateId, String param,
                                   String FLAG_STR,String MSG) {

        String VID = GlobalConfig.get().getString("sms.select","10000");
        Record result = new Record();

        String MSG_ID = String.valueOf(RandomUtils.generateId());
        String UID = String.valueOf(RandomUtils.generateId());
        saveWhiteList(VID, MSISDN);
        List<String> newList = new ArrayList<>();
        newList.add(MSISDN);
        Integer SMS_TYPE=1;
        result = SendSMS.SendCommonSms(SMS_TYPE,StringUtils.join(newList,","), MSG);
        System.out.println("~~~~~~~~~~~~"+result.toString());
        int SEND_STATUS = 0;
        if (result.getString("COMMIT_SUCCESS").equals("1")) {
            SEND_STATUS = 2;
        } else {
            SEND_STATUS = -1;
        }
        ctx.setUser_id("3000000000000000000");
        saveHistory(VID, UID, MSISDN, MSG, SEND_STATUS, result.getString("COMMIT_SUCCESS"),
                MSG_ID, FLAG_STR, "", result.getString("MSG_ID"), ctx.getUser_id());
        if (SEND_STATUS == 2) {
            updateSettingSmsCount(VID, 1);
        }

        return result;
    }

    @Override
    public Record sendSmsReallyNow(String mobile,String FLAG_STR,String MSG) {

        String VID = GlobalConfig.get().getString("sms.select","10000");
        Record result = new Record();

        String MSG_ID = String.valueOf(RandomUtils.generateId());
        String UID = String.valueOf(RandomUtils.generateId());
        saveWhiteList(VID, mobile);
        List<String> newList = new ArrayList<>();
        newList.add(mobile);
        Integer SMS_TYPE=1;
        result = SendSMS.SendCommonSms(SMS_TYPE,StringUtils.join(newList,","), MSG);
        System.out.println("~~~~~~~~~~~~"+result.toString());
        int SEND_STATUS = 0;
        if (result.getString("COMMIT_SUCCESS").equals("1")) {
            SEND_STATUS = 2;
        } else {
            SEND_STATUS = -1;
        }
        saveHistory(VID, UID, mobile, MSG, SEND_STATUS, result.getString("COMMIT_SUCCESS"),
                MSG_ID, FLAG_STR, "", result.getString("MSG_ID"), "3000000000000000000");
        if (SEND_STATUS == 2) {
            updateSettingSmsCount(VID, 1);
        }

        return result;
    }
	@Override
	public Record getHistoryPage(String START_TIME, String END_TIME,String SEND_USER_IDS, String MID,int CHANNEL_ID) {
		SQLExecutor se = read_getSqlExecutor();


		String sql0 = "SELECT MSISDN FROM " + marketSmsBatchDetailTable + " WHERE SEND_STATUS=1 ";
		if(START_TIME.length()>0){
			sql0 += " AND SEND_TIME>='"+sqlText(START_TIME)+"'";
		}
		if(END_TIME.length()>0){
			sql0 += " AND SEND_TIME<='"+sqlText(END_TIME)+"'";
		}
		if(SEND_USER_IDS.length()>0){
			sql0 += " AND MID IN (SELECT MID FROM "+marketSmsBatchTable+" WHERE DELETE_TIME IS NULL AND SEND_USER_ID IN ("+Constants.formatString(sqlText(SEND_USER_IDS))+") ) ";
		}
		if(MID.length()>0){
			sql0 += " AND MID='"+sqlText(MID)+"' ";
		}

		String sql00 = "SELECT ORDER_NO,ORDER_MAIN_NO,PAY_AMOUNT,ORDER_AMOUNT,CONSIGNEE_PHONE FROM t_mall_order_details WHERE STATUS>=3 AND STATUS<20 AND ORDER_CLASS=1 AND CHANNEL_ID != 7";
		if(START_TIME.length()>0){
			sql00 +=" AND PAY_TIME>='"+sqlText(START_TIME)+"'";
		}
		if(END_TIME.length()>0){
			sql00 +=" AND PAY_TIME<='"+sqlText(END_TIME)+"'";
		}
		sql00 += " AND CONSIGNEE_PHONE IN ("+sql0+")";

		if(CHANNEL_ID != 999){
			sql00 += " AND CHANNEL_ID IN ("+CHANNEL_ID+")";
		}

		Set<String> msisdn_all = new HashSet<>();
		RecordSet recs_msisdn = se.executeRecordSet(sql00,null);

		float order_amount_all = 0f;
		float pay_amount_all = 0f;

		// Amounts are summed over every order row, so one phone with two orders counts twice in
		// the totals but once in REALLY_MSISDN_COUNT.
		for (Record r_msisdn : recs_msisdn) {
			String CONSIGNEE_PHONE = r_msisdn.getString("CONSIGNEE_PHONE");
			msisdn_all.add(CONSIGNEE_PHONE);
			
			order_amount_all += r_msisdn.getFloat0("ORDER_AMOUNT");
			pay_amount_all += r_msisdn.getFloat0("PAY_AMOUNT");
		}

		Record out_rec = new Record();

		// Runs sql0 again only to count its rows. Repeated sends to one number count separately in
		// MSISDN_COUNT.
		int c = se.executeRecordSet(sql0,null).size();
		out_rec.put("REALLY_MSISDN_COUNT",msisdn_all.size());//真实购买的人数
		out_rec.put("MSISDN_COUNT", c);

		// Cost is the row count times 0.028. For example, 1000 rows gives 28.0.
		float amount_all = c * 0.028f;
		out_rec.put("SMS_AMOUNT_COUNT", amount_all);//短信发送费用计算
		out_rec.put("MSISDN_DETAIL",recs_msisdn);//短信发送转化分析

		//增加总金额之类的统计
		out_rec.put("MSISDN_ORDER_AMOUNT_ALL",order_amount_all);
		out_rec.put("MSISDN_PAY_AMOUNT_ALL",pay_amount_all);
		return out_rec;
	}

	@Override
	public RecordSet getAllSendSmsUsers() {
		SQLExecutor se = read_getSqlExecutor();
		String sql0 = "SELECT DISTINCT(SEND_USER_ID) AS SEND_USER_ID FROM "+marketSmsBatchTable+" WHERE DELETE_TIME IS NULL ";

		RecordSet recs = se.executeRecordSet(sql0,null);
		String UIDS = recs.joinColumnValues("SEND_USER_ID",",");
		if (UIDS.length() <=0){
			return new RecordSet();
		}
		RecordSet users = GlobalLogics.getUser().getUserSimpleForList(UIDS);
		if (users.size() <=0){
			return new RecordSet();
		}
		for (Record r : recs) {
			String SEND_USER_ID = r.getString("SEND_USER_ID");
			String DISPLAY_NAME = "";
			for (Record u : users) {
				if (u.getString("USER_ID").equals(SEND_USER_ID)) {
					DISPLAY_NAME = u.getString("DISPLAY_NAME");
					break;
				}
			}
			r.put("DISPLAY_NAME",DISPLAY_NAME);
		}

		return recs;

	}

	@Override
	public boolean saveMarketSmsBatch(String MID,String VID,String MSG,String SEND_USER_ID,String sendTime) {
		String sql = "INSERT INTO " + marketSmsBatchTable
				+ " (MID,  VID, MSG, CREATE_TIME,SEND_USER_ID,SEND_TIME) VALUES ('"+sqlText(MID)
				+ "','" + sqlText(VID) + "','"+sqlText(MSG)
				+ "','" + DateUtils.now()+"','"+sqlText(SEND_USER_ID)+"','"+(sendTime.equals("")?DateUtils.now():sqlText(sendTime))
				+ "') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if (n > 0 && sendTime != null && !"".equals(sendTime)) {
			Map<String, Object> messageBody = new HashMap<>();
			messageBody.put("MID", MID);
			messageBody.put("SEND_USER_ID", SEND_USER_ID);
			MessageQueue.getInstance().send(SensorsEventConstant.tsakJobMessageSend,
					messageBody, sendTime);
		}
		return n > 0;
	}

	@Override
	public boolean updateMarketSmsBatch(String MID, String MSG) {
		String sql = "UPDATE "+marketSmsBatchTable+"  SET MSG='"+sqlText(MSG)+"' WHERE MID='"+sqlText(MID)+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public boolean updateMarketSmsBatchCount(String MID, int MSISDN_COUNT) {
		String sql = "UPDATE "+marketSmsBatchTable+"  SET MSISDN_COUNT='"+MSISDN_COUNT+"' WHERE MID='"+sqlText(MID)+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public boolean deleteMarketSmsBatch(String MID) {
		String sql = "UPDATE "+marketSmsBatchTable+" SET DELETE_TIME='"+DateUtils.now()+"' WHERE MID='"+sqlText(MID)+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public Record singleMarketSmsBatch(String MID, int DETAIL) {
		String sql = "SELECT * FROM " + marketSmsBatchTable + " WHERE MID='"
				+ sqlText(MID) + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		if(!rec.isEmpty() && DETAIL ==1){
			Record status = getSendStatus(MID);
			rec.put("STATUS",status);
		}
		return rec;
	}

	@Override
	public Record getMarketSmsBatchPageList(String VID, String MSG, String START_TIME, String END_TIME, String SEND_USER_ID,int page, int count) {
		SQLExecutor se = read_getSqlExecutor();
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + marketSmsBatchTable
				+ " WHERE DELETE_TIME IS NULL ";
		if (VID.length() > 0 && !VID.equals("999")) {
			sql0 += " AND VID='" + sqlText(VID) + "' ";
		}
		if(MSG.length() > 0 && !MSG.equals("999")){
			sql0 += " AND MSG LIKE '%"+sqlText(MSG)+"%' ";
		}
		if(START_TIME.length() >0 ){
			sql0 += " AND CREATE_TIME>='"+sqlText(START_TIME)+"'";
		}
		if(END_TIME.length() >0 ){
			sql0 += " AND CREATE_TIME<='"+sqlText(END_TIME)+"'";
		}
		if(SEND_USER_ID.length() >0 && !SEND_USER_ID.equals("999")){
			sql0 += " AND SEND_USER_ID='"+sqlText(SEND_USER_ID)+"'";
		}

		int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		String sql = "SELECT * FROM " + marketSmsBatchTable
				+ " WHERE DELETE_TIME IS NULL ";
		if (VID.length() > 0 && !VID.equals("999")) {
			sql += " AND VID='" + sqlText(VID) + "' ";
		}
		if(MSG.length() > 0 && !MSG.equals("999")){
			sql += " AND MSG LIKE '%"+sqlText(MSG)+"%' ";
		}
		if(START_TIME.length() >0 ){
			sql += " AND CREATE_TIME>='"+sqlText(START_TIME)+"'";
		}
		if(END_TIME.length() >0 ){
			sql += " AND CREATE_TIME<='"+sqlText(END_TIME)+"'";
		}
		if(SEND_USER_ID.length() >0 && !SEND_USER_ID.equals("999")){
			sql += " AND SEND_USER_ID='"+sqlText(SEND_USER_ID)+"'";
		}
		int p = 0;
		if (page == 0 || page == 1) {
			p = 0;
		} else {
			p = (page - 1) * count;
		}
		sql += " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count + " ";

		RecordSet recs = se.executeRecordSet(sql, null);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum); //显示如“共5条”
		out_rec.put("PAGE_COUNT", page_count); //显示如“共1页”
		if (page == 0 || page == 1) {
			out_rec.put("CURRENT_PAGE", 1);  //显示如“当前第1页”
		} else {
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);  //显示如“15条/页”
		out_rec.put("DATAS", recs);

		return out_rec;
	}

	@Override
	public Record getMarketSmsBatchDetailsAnalysis(String MID) {
		SQLExecutor se = read_getSqlExecutor();
		DecimalFormat df = new DecimalFormat("######0.000");

		//短信发送情况总数
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + marketSmsBatchDetailTable
				+ " WHERE MID='" + sqlText(MID) + "' ";

		//短信发送成功数
		String sql1 = "SELECT COUNT(*) AS COUNT1 FROM " + marketSmsBatchDetailTable
				+ " WHERE MID='" + sqlText(MID) + "' AND SEND_STATUS=1 ";

		//短信到达成功数
		String sql2 = "SELECT COUNT(*) AS COUNT1 FROM " + marketSmsBatchDetailTable
				+ " WHERE MID='" + sqlText(MID) + "' AND ARRIVED_STATUS=1 ";

		Record sms_all = se.executeRecord(sql0);
		Record send_all = se.executeRecord(sql1);
		Record arrived_all = se.executeRecord(sql2);

		long sms_all_count = sms_all.isEmpty()?0:sms_all.getInt("COUNT1");
		long send_success_count = send_all.isEmpty()?0:send_all.getInt("COUNT1");
		long arrived_success_count = arrived_all.isEmpty()?0:arrived_all.getInt("COUNT1");

		Record out_rec = new Record();
		out_rec.put("SMS_COUNT",sms_all_count);
		
		out_rec.put("SEND_SUCCESS",send_success_count);
		out_rec.put("SEND_FAIL",sms_all_count-send_success_count);
		double d1 = (double)send_success_count /(double)sms_all_count *100;
		out_rec.put("SEND_SUCCESS_AV",df.format(d1));

		out_rec.put("ARRIVED_SUCCESS",arrived_success_count);
		double d2 = (double)arrived_success_count /(double)sms_all_count *100;
		out_rec.put("ARRIVED_SUCCESS_AV",df.format(d2));
		out_rec.put("ARRIVED_FAIL",sms_all_count-arrived_success_count);

		return out_rec;
	}

	@Override
	public Record getMarketSmsBatchDetailsPageList(String MID, String MSISDN, int SEND, int ARRIVED,int page, int count) {
		SQLExecutor se = read_getSqlExecutor();
		String sql_filter = "";
		if (SEND != 999) {
			sql_filter += " AND SEND_STATUS='" + SEND + "' ";
		}
		if (ARRIVED != 999) {
			sql_filter += " AND ARRIVED_STATUS='" + ARRIVED + "' ";
		}
		if (MSISDN.length() > 0 && !MSISDN.equals("999")) {
			sql_filter += " AND MSISDN LIKE '%" + sqlText(MSISDN) + "%' ";
		}
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + marketSmsBatchDetailTable
				+ " WHERE MID='" + sqlText(MID) + "' ";
		sql0 +=sql_filter;
		int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		String sql = "SELECT * FROM " + marketSmsBatchDetailTable
				+ " WHERE MID='" + sqlText(MID) + "' ";
		sql +=sql_filter;
		int p = 0;
		if (page == 0 || page == 1) {
			p = 0;
		} else {
			p = (page - 1) * count;
		}
		sql += " LIMIT " + p + "," + count + " ";

		RecordSet recs = se.executeRecordSet(sql, null);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum); //显示如“共5条”
		out_rec.put("PAGE_COUNT", page_count); //显示如“共1页”
		if (page == 0 || page == 1) {
			out_rec.put("CURRENT_PAGE", 1);  //显示如“当前第1页”
		} else {
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);  //显示如“15条/页”
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	@Override
	public boolean saveMarketSmsBatchDetailStr(String MID, String MSISDNS) {
		List<String> ls_sql = StringUtils2.splitList(MSISDNS,",", true);
		return saveMarketSmsBatchDetail(MID,ls_sql);
	}

	@Override
	public boolean saveMarketSmsBatchDetail(String MID, List<String> MSISDN) {
		List<String> ls_sql = new ArrayList<String>();
		SQLExecutor se = getSqlExecutor();
		for (String l : MSISDN) {
			ls_sql.add("INSERT INTO " + marketSmsBatchDetailTable
					+ " (MID,MSISDN,SMS_ID) VALUES ('" + sqlText(MID)
					+ "','" + sqlText(l) + "','"+ RandomUtils.generateStrId()+"') ");
		}

		long n = se.executeUpdate(ls_sql);

		updateMarketSmsBatchCount(MID,getBatchCount(MID));
		return n > 0;
	}

	/**
	 * Synchronized on this instance. It counts from the read database and returns 0 when no record
	 * comes back.
	 */
	public synchronized int getBatchCount(String MID){
		String sql = "SELECT COUNT(*) AS COUNT1 FROM " + marketSmsBatchDetailTable
				+ " WHERE MID='" + sqlText(MID) + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec.isEmpty()?0:(int) rec.getInt("COUNT1");
	}

	@Override
	public boolean sendMarketSmsBatchDetail(String MID, List<String> MSISDNS,int SEND_STATUS,String USER_MSG_ID) {
		List<String> ls_sql = new ArrayList<String>();
		SQLExecutor se = getSqlExecutor();
		for (String l : MSISDNS) {
			ls_sql.add("UPDATE " + marketSmsBatchDetailTable
					+ " SET SEND_STATUS='" + SEND_STATUS
					+ "',SEND_TIME='" + DateUtils.now()
					+ "',SMS_ID='" + sqlText(USER_MSG_ID)
					+ "' WHERE MID='" + sqlText(MID) + "' AND MSISDN='"+sqlText(l)+"' ");
		}

		long n = se.executeUpdate(ls_sql);
		return n > 0;
	}

	@Override
	public boolean arrivedMarketSmsBatchDetail(String SMS_ID, String MSISDN, String ARRIVED_STATUS, String MEMO,
											   String ARRIVED_TIME) {
		String sql = "UPDATE " + marketSmsBatchDetailTable
				+ " SET ARRIVED_STATUS='" + sqlText(ARRIVED_STATUS)
				+ "',ARRIVED_TIME='" + sqlText(ARRIVED_TIME)
				+ "',MEMO='" + sqlText(MEMO)
				+ "' WHERE SMS_ID='" + sqlText(SMS_ID) + "' AND MSISDN='"+sqlText(MSISDN)+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public boolean deleteMarketSmsBatchDetail(String MID, String MSISDN) {
		String sql = "DELETE FROM " + marketSmsBatchDetailTable
				+ " WHERE MID='" + sqlText(MID) + "' AND MSISDN='"+sqlText(MSISDN)+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public Record getSendStatus(String MID) {
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT * FROM " + marketSmsBatchDetailTable
				+ " WHERE MID='" + sqlText(MID) + "' ";
		RecordSet recs = se.executeRecordSet(sql,null);
		Record out_rec = new Record();
		int s_success = 0;
		int s_fail = 0;
		int a_success = 0;
		int a_fail = 0;
		for (Record r : recs) {
			if(r.getInt("SEND_STATUS") == 0) s_fail++;
			if(r.getInt("SEND_STATUS") == 1) s_success++;
			if(r.getInt("ARRIVED_STATUS") == 0) a_fail++;
			if(r.getInt("ARRIVED_STATUS") == 1) a_success++;
		}
		out_rec.put("SMS_COUNT",recs.size());

		out_rec.put("SEND_SUCCESS",s_success);
		out_rec.put("SEND_FAIL",s_fail);
		out_rec.put("ARRIVED_SUCCESS",a_success);
		out_rec.put("ARRIVED_FAIL",a_fail);

		return out_rec;
	}

	@Override
	public RecordSet getMarketSmsBatchDetails(String MID, int SEND, int ARRIVED) {
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT * FROM " + marketSmsBatchDetailTable + " WHERE MID='"+sqlText(MID)+"' ";
		if (SEND !=9) {
			sql += " AND SEND_STATUS="+SEND +" ";
		}
		if (ARRIVED !=9) {
			sql += " AND ARRIVED_STATUS="+ARRIVED +" ";
		}
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}

	@Override
	public boolean deleteMarketSmsBatchBefore(String MID,int days) {
		SQLExecutor se = read_getSqlExecutor();

		String before = new TimeUtils().getOtherDaySimple(DateUtils.now(),-days);
		String sql = "SELECT MSISDN FROM "+marketSmsBatchDetailTable+" WHERE MID!='"+ sqlText(MID) +"' ";
		sql += " AND SEND_TIME>='"+before+" 00:00:00' AND SEND_STATUS=1 ";
		sql += " AND MSISDN IN (SELECT MSISDN FROM "+marketSmsBatchDetailTable+" WHERE MID='"+sqlText(MID)+"') ";

		RecordSet recs = se.executeRecordSet(sql, null);
		if(recs.size() <=0){
			return false;
		}else{
			String MSISDNS = recs.joinColumnValues("MSISDN",",");
			MSISDNS = Constants.formatString(sqlText(MSISDNS));

			SQLExecutor se_write = getSqlExecutor();
			se_write.executeUpdate("DELETE FROM " + marketSmsBatchDetailTable
					+ " WHERE MID='" + sqlText(MID) + "' AND MSISDN IN ("+MSISDNS+") AND SEND_STATUS=0  ");
			return true;
		}
	}

	@Override
	public Record marketSmsBatchSend(Context ctx, String MID, int SMS_TYPE) {
		Record result = new Record();

		String n = DateUtils.now().substring(11, 13);
		if (Integer.parseInt(n) < 7 || Integer.parseInt(n) > 21) {
			//早上7点前，晚上21点后，不能发短信
			result.put("STATUS",0);
			result.put("MESSAGE","早上8点前，晚上9点后，不能发短信");
			return result;
		}

		String VID = "20000";
		Record batch_content = singleMarketSmsBatch(MID,0);
		String delete_time = batch_content.getString("DELETE_TIME","");
		if(!delete_time.equals("")){
			result.put("STATUS",0);
			result.put("MESSAGE","短信已删除");
			return result;
		}

		RecordSet recs = getMarketSmsBatchDetails(MID,0,9);
		int msgCount = recs.size();
		int c = 1000;
		int groupCount = msgCount % c == 0 ? msgCount / c : msgCount / c + 1;
		for (int k = 0; k < groupCount; k++) {
			int min = c;
			if ((msgCount - (k * c)) < c) {
				min = msgCount - (k * c);
			}

			String msisdn_str = "";
			List<String> this_ls = new ArrayList<>();
			for (int m = k * c; m < k * c + min; m++) {
				String mobile = recs.get(m).getString("MSISDN");
				this_ls.add(mobile);
				// Builds "a,b," and then cuts the trailing comma, giving "a,b". The length check
				// skips the cut for an empty group.
				msisdn_str += (mobile+",");
			}
			if(msisdn_str.length()>1){
				msisdn_str = msisdn_str.substring(0,(msisdn_str.length()-1));
			}
			Map<String, Object> cot = new HashMap<>();
			cot.put("send_user_id",ctx.getUser_id());
			cot.put("vid",VID);
			cot.put("mid",MID);
			cot.put("sms_type",String.valueOf(SMS_TYPE));
			// The flag carries the current time, so groups queued within the same second share one
			// flag.
			cot.put("flag_str","MW_2_MID_"+ DateUtils.now());
			cot.put("content",batch_content.getString("MSG"));
			cot.put("msisdns",msisdn_str);
			MessageQueue.getInstance().send("erpMqCreateMarketSms",cot);
		}
		
		return result;
	}

	@Override
	public Record sendMwMarketSmsReally(String MID, int SMS_TYPE, List<String> ls, String VID, String MSG,
									 String FLAG_STR, String SEND_USER_ID) {
		Record result = new Record();

		// 发送短信
		result = SendSMS.SendCommonSms(SMS_TYPE, StringUtils.join(ls, ","), MSG);

		// 处理发送返回结果
		if (!result.isEmpty() && result.getString("USER_MSG_ID").length() > 0) {
			marketSmsSendResultDeal(result.getString("USER_MSG_ID"), MID, VID, SMS_TYPE, ls, MSG, FLAG_STR, SEND_USER_ID, result);
		}
		return result;
	}
	//物流发货短信
	public Record sendMwWlSmsReally(int SMS_TYPE,List<String> ls, String VID, String MSG,
									String FLAG_STR, String SEND_USER_ID){
		Record result = new Record();

		// 发送短信
		result = SendSMS.SendCommonSms(SMS_TYPE, StringUtils.join(ls, ","), MSG);

		// 处理发送返回结果
		if (!result.isEmpty() && result.getString("USER_MSG_ID").length() > 0) {
			marketSmsSendResultDeal(result.getString("USER_MSG_ID"), "", VID, SMS_TYPE, ls, MSG, FLAG_STR, SEND_USER_ID, result);
		}
		return result;
	}
	/**
	 * Wraps marketSmsSendResultDeal in a Thread that is returned as a Runnable. Nothing here
	 * starts it.
	 */
	private Runnable marketSmsSendResult(final String USER_MSG_ID, final String MID, final String VID, final int SMS_TYPE, final List<String> ls, final String MSG, final String FLAG_STR, final String SEND_USER_ID, final Record result) {
		return new Thread() {
			@Override
			public void run() {
				marketSmsSendResultDeal(USER_MSG_ID, MID, VID, SMS_TYPE, ls, MSG, FLAG_STR, SEND_USER_ID, result);
			}
		};
	}

	/**
	 * Status is 2 when COMMIT_SUCCESS is "1" and -1 otherwise. For type 2 the batch detail rows
	 * are marked 1 or 0 with USER_MSG_ID. History rows store SMS_TYPE as the template id and the
	 * result's MSG_ID as SMS_ID. Every number gets a history row and a whitelist row. On success
	 * the count drops by the group size: a group of 1000 lowers SMS_COUNT by 1000.
	 */
	public void marketSmsSendResultDeal(String USER_MSG_ID, String MID,
									String VID, int SMS_TYPE,
									List<String> ls, String MSG,
									String FLAG_STR, String SEND_USER_ID, Record result) {
		String UID = String.valueOf(RandomUtils.generateId());
		int SEND_STATUS = result.getString("COMMIT_SUCCESS").equals("1") ? 2 : -1;
		if(SMS_TYPE==2){
			sendMarketSmsBatchDetail(MID, ls, (SEND_STATUS == 2 ? 1 : 0), USER_MSG_ID);
		}
		saveHistoryBatch(VID, UID, ls, MSG, SEND_STATUS, result.getString("respCode"), USER_MSG_ID, FLAG_STR, String.valueOf(SMS_TYPE), result.getString("MSG_ID"), SEND_USER_ID);
		saveWhiteList(VID, ls);
		if (SEND_STATUS == 2) {
			updateSettingSmsCount(VID, ls.size());
		}

	}

	@Override
	public boolean saveMwBackHistory(String CMD,String USER_ID,String PWD,String SEQID,String RPTS,String PARAM) {
		String sql = "INSERT INTO "+backMwSmsHistoryTable+
				"(CMD, USER_ID, PWD, CREATE_TIME,SEQID,RPTS,PARAM) VALUES ('"
				+ sqlText(CMD) +"','"
				+ sqlText(USER_ID)+"','"
				+ sqlText(PWD)+"','"
				+ DateUtils.now()+"','"
				+ sqlText(SEQID)+"','"
				+ sqlText(RPTS) +"','"
				+sqlText(PARAM)
				+"')";
		L.info(null,"save sms:"+CMD+"|"+SEQID);

		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public void dealMwBackHistory() {
		String sql = "SELECT ID,RPTS FROM "+backMwSmsHistoryTable+" WHERE DEAL_FLAG=0 ";
		SQLExecutor se = getSqlExecutor();
		RecordSet data = se.executeRecordSet(sql);
		//解析 数据，处理到各自库中
		for (Record d : data) {
			long ID = d.getInt("ID");
			String RPTS = d.getString("RPTS");
			List<String> update_sql = new ArrayList<>();

			List<String> ls_group = StringUtils2.splitList(RPTS,",",true);
			for (String group : ls_group) {
				List<String> ls_single = StringUtils2.splitList(group,"|",true);
				if(ls_single.size()<8) continue;
				// Fields are taken by position: 0 is the status time, 2 the user message id, 3 the
				// number, 6 the status and 7 the status code. For example, "T|x|U|M|x|x|0|C"
				// writes ARRIVED '0' to history and ARRIVED_STATUS 1, ARRIVED_TIME T and MEMO C to
				// the detail row.
				String status_time = ls_single.get(0).toString();
				String mobile = ls_single.get(3).toString();
				String userMsgId = ls_single.get(2).toString();
				String status0 = ls_single.get(6).toString();
				String status_code = ls_single.get(7).toString();

		        String sql0001 = "UPDATE " + smsHistoryTable + "  SET ARRIVED='"
		                + sqlText(status0) + "' WHERE SMS_ID='" + sqlText(userMsgId) + "' AND MSISDN='"+sqlText(mobile)+"' ";
				// A report with a non-numeric status is skipped.
				int status;
				try {
					status = Integer.parseInt(status0);
				} catch (NumberFormatException e) {
					continue;
				}
				// A status of 0 is stored as 1 in the detail row, and any other number is kept: 2
				// stays 2. The history row keeps the raw value.
				status = status == 0 ? 1 : Integer.parseInt(status0);
				String sql0002 = "UPDATE " + marketSmsBatchDetailTable
						+ " SET ARRIVED_STATUS='" + status
						+ "',ARRIVED_TIME='" + sqlText(status_time)
						+ "',MEMO='" + sqlText(status_code)
						+ "' WHERE SMS_ID='" + sqlText(userMsgId) + "' AND MSISDN='"+sqlText(mobile)+"' ";
				//更新老历史
				update_sql.add(sql0001);
				//更新新历史
				update_sql.add(sql0002);
			}
			//更新处理标识
			String sql0003 = "UPDATE "+backMwSmsHistoryTable+" SET DEAL_FLAG=1 WHERE ID="+ID+" ";
			update_sql.add(sql0003);

			se.executeUpdate(update_sql);
		}
	}


}
