/*
 * Serves the SMS web endpoints: delivery-report callbacks, history and setting queries, manual and
 * bulk sends, and market-SMS batch management. Most endpoints build a Context with PortalContext
 * and pass their query parameters to the SMS logic from GlobalLogics, returning its Record,
 * RecordSet or boolean unchanged. Bulk sends that read numbers from an uploaded .xls sheet (read
 * with jxl) or from a comma list go to a cached thread pool, so the request returns an empty
 * Record before any message is sent. Two endpoints take provider callbacks: sms/back parses an XML
 * body, and sms/get_all_notify checks a user id and an MD5 signature before storing a report. init
 * must run before any endpoint that uses the pool.
 */
package com.mirifen.repertory.sms;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Encoders;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.NoResponse;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.sms.MwSms.SendSMS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.fileupload.FileItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SmsServlet extends WebMethodServlet {

	/**
	 * Created from the class name in service.servlet.proImgStorage and initialised once in init.
	 */
	private StaticFileStorage proImgStorage;
	
	/**
	 * A format string with one %s slot; without service.proImgPattern it is an http URL on
	 * server.host (localhost when unset) ending in /proImgStorage/%s.
	 */
	private String proImgPattern;

	/**
	 * Cached pool made in init; it creates threads on demand, so several uploads sent at once each
	 * get their own worker.
	 */
	private ExecutorService pool;
	
	private final static Logger L = Logger.getLogger(SmsServlet.class);

	@Override
	public void init() throws ServletException {

		Configuration conf = GlobalConfig.get();
		super.init();
		// The configured class must be a StaticFileStorage for this cast to succeed, and its
		// init() runs here so the instance is ready before any request.
		proImgStorage = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.servlet.proImgStorage", ""));
		proImgStorage.init();
		proImgPattern = conf.getString("service.proImgPattern", "http://" + conf.getString("server.host", "localhost") + "/proImgStorage/%s");
		pool = Executors.newCachedThreadPool();
	}

	/**
	 * Receives an XML delivery report in the request body, reads smsid and status from the root's
	 * direct children, and records it with updateArrived. Nothing is written to the response.
	 */
	@WebMethod("sms/back")
	public void back(final HttpServletRequest req, final QueryParams qp) throws IOException {
	
		InputStream inputStream = req.getInputStream();
		String s = null;
		//读取数据
		BufferedReader in2 = new BufferedReader(new InputStreamReader(inputStream, "UTF-8")); 
		// Lines are joined with no separator, so line breaks in the body vanish; this only keeps
		// the XML intact when breaks fall between tags or inside ignorable whitespace.
		StringBuffer sb = new StringBuffer();
		while ((s = in2.readLine()) != null) {
			sb.append(s);
		}
	// The raw body is logged before parsing, so malformed reports still leave a trace.
	L.debug(null,"sms back2=" + sb.toString());
		//继续读取数据，生成文档
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//禁止 DOCTYPE，防止外部实体注入
		try {
			// The feature name is one that Xerces-based parsers understand; if the factory rejects
			// it, the exception is ignored and parsing goes on.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		try {
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
			}
			StringReader sr = new StringReader(sb.toString());
			InputSource is = new InputSource(sr);
			Document doc = null;
			try {
				doc = builder.parse(is);
			} catch (SAXException e) {
			}
			//获取到document里面的全部结点
			Element rootElement = doc.getDocumentElement();
			// Only direct children of the root are scanned, so nested elements are not seen. For
			// example, a root holding smsid 123 and status 0 gives SMS_ID "123" and STATUS 0.
			NodeList backs = rootElement.getChildNodes();
			String SMS_ID = "";
			// STATUS stays 1 when the report has no status element.
			int STATUS = 1;
			for (int j = 0; j < backs.getLength(); j++) {
				Node child = backs.item(j);
				String nodeName = child.getNodeName();
				if (nodeName.equals("smsid")) {
					// getFirstChild is the element's text node; if smsid appears twice, the last
					// value wins.
					SMS_ID = child.getFirstChild().getNodeValue();
				}
				if (nodeName.equals("status")) {
					// A non-numeric status makes parseInt throw NumberFormatException, which the
					// IOException handler below does not catch.
					STATUS = Integer.parseInt(child.getFirstChild().getNodeValue());
				}
			}
			// No update is made when no smsid element was found or its text was empty.
			if(SMS_ID.length() > 0) GlobalLogics.getSmsLogic().updateArrived(SMS_ID, STATUS, "");
		} catch (IOException e) {
		}
		in2.close();
		inputStream.close();
	}

	@WebMethod("sms/history_get_single")
	public Record history_get_single(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		// MSG_ID is read with checkGetString, where most optional parameters in this class use
		// getString with a default.
		String MSG_ID = qp.checkGetString("MSG_ID");
		Record rec = GlobalLogics.getSmsLogic().singleHistory(MSG_ID);
		return rec;
	}

	@WebMethod("sms/history_get_page_list")
	public Record history_get_page_list(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String MSISDN = qp.getString("MSISDN", "");
		String SEND_DATE = qp.getString("SEND_DATE", "");
		String TEMPLETE_ID = qp.getString("TEMPLETE_ID", "");
		String TID = qp.getString("TID", "");
		// ARRIVED defaults to 999 when absent and is passed on unchanged; the long from getInt is
		// narrowed to int.
		int ARRIVED = (int) qp.getInt("ARRIVED", 999L);
		// PAGE and COUNT are first read as strings so that an absent value can be told apart:
		// absent PAGE gives 0 and absent COUNT gives 20, while COUNT=50 gives 50.
		String p = qp.getString("PAGE", "");
		int PAGE = 0;
		if (!p.equals(""))
			PAGE = (int) qp.getInt("PAGE", 0L);
		String c = qp.getString("COUNT", "");
		int COUNT = 0;
		if(!c.equals("")) COUNT = (int) qp.getInt("COUNT", 20L); else COUNT = 20;
		return GlobalLogics.getSmsLogic().getHistoryPageList(MSISDN, SEND_DATE, TEMPLETE_ID, TID, ARRIVED, PAGE, COUNT);
	}

	@WebMethod("sms/setting_get_all")
	public RecordSet setting_get_all(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		RecordSet recs = GlobalLogics.getSmsLogic().getAllSetting();
		return recs;
	}

	@WebMethod("sms/setting_get_single")
	public Record setting_get_single(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String SETTING_ID = qp.checkGetString("SETTING_ID");
		Record rec = GlobalLogics.getSmsLogic().singleSetting(SETTING_ID);
		return rec;
	}
	
	@WebMethod("sms/update_add")
	public boolean update_product(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String SETTING_ID = qp.checkGetString("SETTING_ID");
		// ADD_COUNT defaults to 1 when not supplied.
		int ADD_COUNT = (int) qp.getInt("ADD_COUNT", 1L);
		boolean b = GlobalLogics.getSmsLogic().addSettingSmsCount(SETTING_ID, ADD_COUNT);
		return b;
	}
	
	@WebMethod("sms/update_setting")
	public boolean update_setting(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String SETTING_ID = qp.checkGetString("SETTING_ID");
		// All seven setting fields are read with checkGetString and forwarded together in one
		// updateSetting call.
		String SMSVID = qp.checkGetString("SMSVID");
		String IP1 = qp.checkGetString("IP1");
		String IP2 = qp.checkGetString("IP2");
		String IP3 = qp.checkGetString("IP3");
		String SUBFIX = qp.checkGetString("SUBFIX");
		String SMSROUTE = qp.checkGetString("SMSROUTE");
		boolean b = GlobalLogics.getSmsLogic().updateSetting(SETTING_ID, SMSVID, IP1, IP2, IP3, SUBFIX, SMSROUTE);
		return b;
	}
	
	@WebMethod("sms/send_sms_manual_for_power_off")
	public Record send_sms_manual_for_power_off(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException, BiffException {
		// This and the other send and batch-write endpoints call getContext with false as the last
		// flag, where the query endpoints pass true.
		Context ctx = PortalContext.getContext(req, qp, true, false);
		String PHONES = qp.checkGetString("PHONES");
		// Full-width commas, periods and ideographic full stops become ASCII commas before
		// splitting, so "A，B。C" becomes the entries A, B and C.
		PHONES = PHONES.replace("，", ",").replace(".", ",").replace("。", ",");
		List<String> ls_phone = StringUtils2.splitList(PHONES, ",", true);
		final Context ctx0 = ctx;
		Record notInsert = new Record();
		// Sending runs on the pool; the empty Record is returned at once whatever the outcome, and
		// no work is queued for an empty list.
		if(ls_phone.size() > 0) pool.execute(sendWlSmsManual(ctx0, ls_phone));
		return notInsert;
	}
	
	/**
	 * The anonymous Thread serves only as a Runnable: the pool calls its run() on a pool worker
	 * and never starts it as a thread of its own.
	 */
	private Runnable sendWlSmsManual(final Context ctx, final List<String> ls) {
		return new Thread() {
			@Override
			public void run() {
				SendDataPowerOff(ctx, ls);
			}
		};
	}
	
	//断电发送短息给客户使用
	private List<String> SendDataPowerOff(Context ctx, List<String> ls) {
		// Entries that fail Constants.isMobileNO are collected in ls_err and returned, but the
		// Runnable that calls this ignores the result.
		List<String> ls_err = new ArrayList<>();
		for (String ls0 : ls) {
			if (Constants.isMobileNO(ls0)) {
				// The flag joins the number, _POWER_, and the year, month and day as the Constants
				// getters return them, so one number gets the same flag for every send on one day.
				String FLAG_STR = ls0 + "_POWER_" + Constants.getNowYear() + Constants.getNowMonth() + Constants.getNowDay();
				GlobalLogics.getSmsLogic().sendSmsManualForPowerOff(ctx, ls0, FLAG_STR);
			} else ls_err.add(ls0);
		}
		return ls_err;
	}
	
	
	@WebMethod("sms/send_sms_common")
	public Record send_sms_common(final HttpServletRequest req, final QueryParams qp) throws UnsupportedEncodingException, BiffException {
		final Context ctx = PortalContext.getContext(req, qp, true, false);
		// The uploaded sheet and the template fields are captured in final variables so the
		// background task can use them after the request has ended.
		final FileItem file_item = qp.getFile("Filedata");
		final String TEMPLETE_ID = qp.getString("TEMPLETE_ID");
		final String CONTENT = qp.getString("CONTENT");
		final String P1 = qp.getString("P1");
		final String P2 = qp.getString("P2");
		final String P3 = qp.getString("P3");
		final String P4 = qp.getString("P4");
		final String P5 = qp.getString("P5");
		final String P6 = qp.getString("P6");
		Record notInsert = new Record();
		// Work is queued only for a non-empty upload; with no file, nothing is sent and the empty
		// Record is still returned.
		if(file_item != null && file_item.getSize() > 0) pool.execute(sendSmsConmmon(ctx, file_item, TEMPLETE_ID, CONTENT, P1, P2, P3, P4, P5, P6));
		return notInsert;
	}
	
	private Runnable sendSmsConmmon(final Context ctx, final FileItem file_item, final String TEMPLETE_ID, final String CONTENT, final String P1, final String P2, final String P3, final String P4, final String P5, final String P6) {
		return new Thread() {
			@Override
			public void run() {
				getCommondata(ctx, file_item, TEMPLETE_ID, CONTENT, P1, P2, P3, P4, P5, P6);
			}
		};
	}

	/**
	 * Reads phone numbers from column A of the uploaded workbook and sends each valid one with
	 * sendSmsCommon, passing the template, content and P1 to P6 unchanged.
	 */
	private int getCommondata(Context ctx, FileItem file_item, String TEMPLETE_ID, String CONTENT, String P1, String P2, String P3,
			String P4, String P5, String P6) {
		Workbook wb = null;
		try {
			wb = Workbook.getWorkbook(file_item.getInputStream());
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int success_count = 0;
		List<String> lsNot = new ArrayList<>();
		Sheet[] sheet = wb.getSheets();
		int rowNum = 0;
		int r = 0;
		if (sheet != null && sheet.length > 0) {
			// The bound of 1 means only the first sheet is read, even when the workbook has
			// several.
			for (int i = 0; i < 1; i++) {
				rowNum = sheet[i].getRows();
				for (int j = 0; j < rowNum; j++) {
					Cell[] cells = sheet[i].getRow(j);
					try {
						// A row with no cells makes cells[0] throw; the empty catch below skips
						// that row and goes on to the next.
						String PHONE = cells[0].getContents().trim();
						// For a number N and template T, the flag is N_T followed by the year,
						// month and day, so it differs per template and per day.
						String FLAG_STR = PHONE + "_" + TEMPLETE_ID + "_" + Constants.getNowYear() + Constants.getNowMonth()
								+ Constants.getNowDay();
						if(Constants.isMobileNO(PHONE)) {
							GlobalLogics.getSmsLogic().sendSmsCommon(ctx, PHONE, TEMPLETE_ID, CONTENT, P1, P2, P3, P4, P5, P6, FLAG_STR);
						} else lsNot.add(String.valueOf(PHONE));
					} catch (Exception e) {
					}
				}
			}
		}
		return success_count;
	}
	
	
	//mw 群发快讯
	@WebMethod("sms/mw_send_sms")
	public Record mw_send_sms(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException, BiffException {
		Context ctx = PortalContext.getContext(req, qp, true, false);
		Record notInsert = new Record();
		String MSISDNS = qp.getString("MSISDNS", "");
		String CONTENT = qp.getString("CONTENT", "");
		int SMS_TYPE = (int) qp.getInt("SMS_TYPE", 1L);
		// Unlike the Excel paths, this send runs on the request thread. The flag is MW_, then
		// SMS_TYPE, then the first ten characters of DateUtils.now(); with SMS_TYPE 2 it starts
		// MW_2_.
		List<String> ls = StringUtils2.splitList(MSISDNS, ",", true);
		GlobalLogics.getSmsLogic().sendSmsMw(ctx, SMS_TYPE, ls, CONTENT, "MW" + "_" + String.valueOf(SMS_TYPE) + "_" + DateUtils.now().substring(0,10));
		return notInsert;
	}
	
	//mw selcet.file send 群发
	@WebMethod("sms/mw_send_sms2")
	public Record mw_send_sms2(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException, BiffException {
		Context ctx = PortalContext.getContext(req, qp, true, false);
		FileItem file_item = qp.getFile("Filedata");
		// The message text comes from MSG_CONTENT, not CONTENT as in mw_send_sms.
		String CONTENT = qp.getString("MSG_CONTENT", "");
		int SMS_TYPE =  (int) qp.getInt("SMS_TYPE", 1L);
		Record notInsert = new Record();
		if(file_item != null && file_item.getSize() > 0) pool.execute(sendMwSMS(ctx, file_item, SMS_TYPE, CONTENT));
		return notInsert;
	}
	
	private Runnable sendMwSMS(final Context ctx, final FileItem file_item, final int SMS_TYPE, final String CONTENT) {
		return new Thread() {
			@Override
			public void run() {
				readSenMwSMS(ctx, file_item, SMS_TYPE, CONTENT);
			}
		};
	}
	
	/**
	 * Gathers every valid number in the first sheet's column A, then makes one sendSmsMw call for
	 * the whole list.
	 */
	private void readSenMwSMS(final Context ctx, final FileItem file_item, final int SMS_TYPE,  final String CONTENT) {
		Workbook wb = null;
		try {
			wb = Workbook.getWorkbook(file_item.getInputStream());
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Sheet[] sheet = wb.getSheets();
		int rowNum = 0;
		if (sheet != null && sheet.length > 0) {
			for (int i = 0; i < 1; i++) {
				rowNum = sheet[i].getRows();
				List<String> ls_msisdn = new ArrayList<>();
				for (int j = 0; j < rowNum; j++) {
					Cell[] cells = sheet[i].getRow(j);
					try {
						String PHONE = cells[0].getContents().trim();
						// Besides isMobileNO, a number must be exactly 11 characters after
						// trimming.
						if(PHONE.length() == 11 && Constants.isMobileNO(PHONE)) ls_msisdn.add(PHONE);
					} catch (Exception e) {
					}
				}
				// The flag here also ends with _CONTENT, so two files sent on the same day with
				// the same type but different text get different flags.
				GlobalLogics.getSmsLogic().sendSmsMw(ctx, SMS_TYPE, ls_msisdn, CONTENT, "MW" + "_" + String.valueOf(SMS_TYPE) + "_" + DateUtils.now().substring(0,10) + "_" + CONTENT);
			}
		}
	}
	
	@WebMethod("sms/history_get_report")
	public Record history_get_report(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);	
		String START_TIME = qp.getString("START_TIME", "");
		String MID = qp.getString("MID", "");
		// CHANNEL_ID defaults to 1 when absent.
		int CHANNEL_ID = (int) qp.getInt("CHANNEL_ID", 1L);
		String END_TIME = qp.getString("END_TIME", "");
		String SEND_USER_IDS = qp.getString("SEND_USER_IDS", "");
		return GlobalLogics.getSmsLogic().getHistoryPage(START_TIME, END_TIME, SEND_USER_IDS, MID, CHANNEL_ID);
	}
	
	@WebMethod("sms/mw_get_balance")
	public Record mw_get_balance(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);		
		// The balance comes straight from the static SendSMS.QueryBalance; the context built above
		// is not passed on.
		return SendSMS.QueryBalance();
	}
	
	@WebMethod("sms/all_send_users")
	public RecordSet all_send_users(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		return GlobalLogics.getSmsLogic().getAllSendSmsUsers();	
	}
	
	//mw_market sms
	@WebMethod("sms/market_sms_batch_get_page_list")
	public Record market_sms_batch_get_page_list(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		// VID defaults to the string "20000", the same default that save_market_sms_batch uses.
		String VID = qp.getString("VID", "20000");
		String MSG = qp.getString("MSG", "");
		String START_TIME = qp.getString("START_TIME", "");
		String END_TIME = qp.getString("END_TIME", "");
		String SEND_USER_ID = qp.getString("SEND_USER_ID", "");
		String p = qp.getString("PAGE", "");
		int PAGE = 0;
		if (!p.equals(""))
			PAGE = (int) qp.getInt("PAGE", 0L);
		String c = qp.getString("COUNT", "");
		int COUNT = 0;
		if(!c.equals("")) COUNT = (int) qp.getInt("COUNT", 20L); else COUNT = 20;
		return GlobalLogics.getSmsLogic().getMarketSmsBatchPageList(VID, MSG, START_TIME, END_TIME, SEND_USER_ID, PAGE, COUNT);
	}
	
	@WebMethod("sms/save_market_sms_batch")
	public boolean save_market_sms_batch(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, false);
		String VID = qp.getString("VID", "20000");
		// A new MID is generated on each call, so every save creates a separate batch and the
		// caller cannot pick its id.
		String MID = String.valueOf(RandomUtils.generateId());
		String MSG = qp.checkGetString("MSG");
		String sendTime = qp.getString("sendTime", "");
		// Straight single quotes become the ‘ character and double quotes become spaces, so it's
		// "ok" is stored as it‘s  ok with spaces where the quotes were.
		MSG = MSG.replace("'", "‘");
		MSG = MSG.replace("\"", " ");
		return GlobalLogics.getSmsLogic().saveMarketSmsBatch(MID, VID, MSG, ctx.getUser_id(), sendTime);
	}
	
	@WebMethod("sms/update_market_sms_batch")
	public boolean update_market_sms_batch(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, false);
		String MID = qp.checkGetString("MID");
		// Unlike save_market_sms_batch, this forwards MSG without replacing quotes.
		String MSG = qp.checkGetString("MSG");
		return GlobalLogics.getSmsLogic().updateMarketSmsBatch(MID, MSG);
	}
	
	@WebMethod("sms/delete_market_sms_batch")
	public boolean delete_market_sms_batch(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String MID = qp.checkGetString("MID");
		return GlobalLogics.getSmsLogic().deleteMarketSmsBatch(MID);
	}
	
	@WebMethod("sms/single_market_sms_batch")
	public Record single_market_sms_batch(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String MID = qp.checkGetString("MID");
		// DETAIL defaults to 0 and is passed on unchanged.
		int DETAIL = (int) qp.getInt("DETAIL", 0L);
		return GlobalLogics.getSmsLogic().singleMarketSmsBatch(MID, DETAIL);
	}
	
	@WebMethod("sms/single_market_sms_batch_details")
	public RecordSet single_market_sms_batch_DETAILS(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String MID = qp.checkGetString("MID");
		return GlobalLogics.getSmsLogic().getMarketSmsBatchDetails(MID, 9, 9);
	}

	@WebMethod("sms/market_sms_batch_send")
	public Record market_sms_batch_send(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String MID = qp.checkGetString("MID");
		return GlobalLogics.getSmsLogic().marketSmsBatchSend(ctx, MID, 2);
	}
	
	@WebMethod("sms/delete_sms_batch_details_sel")
	public boolean delete_sms_batch_details_sel(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String MID = qp.checkGetString("MID");
		//删除n天前的数据
		int DAYS = (int) qp.getInt("DAYS", 999L);
		return GlobalLogics.getSmsLogic().deleteMarketSmsBatchBefore(MID, DAYS);  
	}
	
	@WebMethod("sms/market_sms_batch_details_page_list")
	public Record market_sms_batch_details_page_list(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String MSISDN = qp.getString("MSISDN", "");
		String MID = qp.checkGetString("MID");
		// SEND and ARRIVED default to 999 when absent, as ARRIVED does in history_get_page_list;
		// PAGE and COUNT follow the same defaults.
		int SEND = (int) qp.getInt("SEND", 999L);
		int ARRIVED = (int) qp.getInt("ARRIVED", 999L);
		String p = qp.getString("PAGE", "");
		int PAGE = 0;
		if (!p.equals(""))
			PAGE = (int) qp.getInt("PAGE", 0L);
		String c = qp.getString("COUNT", "");
		int COUNT = 0;
		if(!c.equals("")) COUNT = (int) qp.getInt("COUNT", 20L); else COUNT = 20;
		return GlobalLogics.getSmsLogic().getMarketSmsBatchDetailsPageList(MID, MSISDN, SEND, ARRIVED, PAGE, COUNT);
		
	}
	
	@WebMethod("sms/market_sms_batch_delete")
	public boolean market_sms_batch_delete(final HttpServletRequest req, final QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String MID = qp.checkGetString("MID");
		String MSISDN = qp.checkGetString("MSISDN");
		return GlobalLogics.getSmsLogic().deleteMarketSmsBatchDetail(MID, MSISDN);
	}
	
	@WebMethod("sms/get_all_notify_erp")
	public RecordSet get_all_notify(final HttpServletRequest req, final QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		// This endpoint queries the notification logic by ORDER_NO, not the SMS logic.
		return GlobalLogics.getNotification().getAllNotifi(ORDER_NO);
	}
	
	@WebMethod("sms/analysis_market_sms_batch_detail")
	public Record analysis_market_sms_batch_detail(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException, BiffException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String MID = qp.checkGetString("MID");
		return GlobalLogics.getSmsLogic().getMarketSmsBatchDetailsAnalysis(MID);
	}
	
	@WebMethod("sms/create_market_sms_batch_detail")
	public Record create_market_sms_batch_detail(final HttpServletRequest req, final QueryParams qp) throws UnsupportedEncodingException, BiffException {
		Context ctx = PortalContext.getContext(req, qp, true, false);
		final FileItem file_item = qp.getFile("Filedata");
		final String MID = qp.checkGetString("MID");
		Record r = new Record();
		// Parsing runs on the request thread here, so the caller gets the STATUS and MSG fields at
		// once; without a file, an empty Record is returned.
		if(file_item != null && file_item.getSize() > 0) r = parseMarketSmsReal(r, MID, file_item);
		return r;
	}
	
	/**
	 * Handles a provider report request and always answers in plain text as
	 * cmd=RPT_RESP&seqid=<seqid>&ret=<code>: 0 once the report is stored, and 9 for a wrong cmd,
	 * an unknown user id, a bad signature or a failed save.
	 */
	@WebMethod("sms/get_all_notify")
	public NoResponse mw_get_notify(HttpServletRequest req, QueryParams qp, HttpServletResponse resp) throws IOException, BiffException {
		
		String cmd = qp.getString("cmd");
		String seqid = qp.getString("seqid");
		// seqid is echoed back unchanged so the caller can match the reply to its request.
		String returnStr = "cmd=RPT_RESP&seqid=" + seqid + "&ret=";
		resp.setContentType("text/html");
		if (!cmd.equals("RPT_REQ")) {
			returnStr += "9";
			// The content length is set to the character count of returnStr.
			resp.setContentLength(returnStr.length());
			resp.getWriter().print(returnStr);
			return NoResponse.get();
		}
		String userid = qp.getString("userid");
		String userid2 = SendSMS.getMwSmsInfo(2).getString("strUserId");
		// The user id must equal strUserId for either account 1 or account 2.
		if(!userid.equals(SendSMS.getMwSmsInfo(1).getString("strUserId")) && !userid.equals(userid2)) {
			returnStr += "9";
			resp.setContentLength(returnStr.length());
			resp.getWriter().print(returnStr);
			return NoResponse.get();
		}
		String pwd = qp.getString("pwd"); 
		int SMS_TYPE = 1;
		// If both accounts share the same user id, account 2 is chosen.
		if(userid.equals(userid2)) SMS_TYPE = 2;
		Record u = SendSMS.getMwSmsInfo(SMS_TYPE);
		// The expected signature is the MD5 hex of the account's strPwd followed by seqid,
		// lowercased; pwd is compared exactly as sent, so it must be lowercase hex.
		String sign = Encoders.md5Hex(u.getString("strPwd") + seqid);
		if (!sign.toLowerCase().equals(pwd)) {
			returnStr += "9";
			resp.setContentLength(returnStr.length());
			resp.getWriter().print(returnStr);
			return NoResponse.get();
		}
		// The raw cmd, userid, pwd, seqid and rpts values are stored together with the full query
		// string from qp.toString().
		boolean b = GlobalLogics.getSmsLogic().saveMwBackHistory(qp.getString("cmd"), qp.getString("userid"), qp.getString("pwd"), qp.getString("seqid"), qp.getString("rpts"), qp.toString());
		if(b) {
			returnStr += "0";
			resp.setContentLength(returnStr.length());
			resp.getWriter().print(returnStr);
			return NoResponse.get();
		} else {
			returnStr += "9";
			resp.setContentLength(returnStr.length());
			resp.getWriter().print(returnStr);
			return NoResponse.get();
		}
	}
	
	
	/**
	 * Reads the first sheet's column A and keeps trimmed 11-character valid numbers. It saves them
	 * in comma-joined groups of at most 1000 under MID and returns STATUS "1". An unreadable
	 * workbook returns STATUS "0" with a message asking for a plain xls file.
	 */
	private Record parseMarketSmsReal(final Record r, final String MID, final FileItem file_item) {
		Workbook wb = null;
		try {
			wb = Workbook.getWorkbook(file_item.getInputStream());
		} catch (BiffException e) {
			e.printStackTrace();
			r.put("STATUS", "0");
			r.put("MSG", "EXCEL文件读取错误,请另存为 xls ,并且 sheet 和 文件名不要有特殊字符,最好是英文字符");
			return r;
		} catch (IOException e) {
			e.printStackTrace();
			r.put("STATUS", "0");
			r.put("MSG", "EXCEL文件读取错误,请另存为 xls ,并且 sheet 和 文件名不要有特殊字符,最好是英文字符");
			return r;
		}
		Sheet[] sheet = wb.getSheets();
		int rowNum = 0;
		if (sheet != null && sheet.length > 0) {
			for (int i = 0; i < 1; i++) {
				rowNum = sheet[i].getRows();
				List<String> ls_msisdn = new ArrayList<>();
				for (int j = 0; j < rowNum; j++) {
					Cell[] cells = sheet[i].getRow(j);
					try {
						String PHONE = cells[0].getContents().trim();
						if(PHONE.length() == 11 && Constants.isMobileNO(PHONE)) ls_msisdn.add(PHONE);
					} catch (Exception e) {
					}
				}
				// With no valid numbers, the loop ends without saving anything, yet STATUS "1" is
				// still returned below.
				if(ls_msisdn.size() <= 0) {
					break;
				}
				int msgCount = ls_msisdn.size();
				final int c = 1000;
				// This is ceiling division: 2500 numbers give 2500 % 1000 = 500, which is not
				// zero, so 2500 / 1000 + 1 = 3 groups.
				int groupCount = msgCount % c == 0 ? msgCount / c : msgCount / c + 1;
				for (int k = 0; k < groupCount; k++) {
					int min = c;
					// The last group may be short: with 2500 numbers, k = 2 gives min = 2500 -
					// 2000 = 500, so indices 2000 to 2499.
					if(msgCount - k * c < min) min = msgCount - k * c;
					String msisdn_str = "";
					List<String> this_ls = new ArrayList<>();
					for(int m = k * c; m < (k * c + min); m++) {
						String mobile = ls_msisdn.get(m);
						this_ls.add(mobile);
						msisdn_str += mobile + ",";
					}
					// This drops the trailing comma; every group holds at least one number, so the
					// check always passes.
					if(msisdn_str.length() > 1) msisdn_str = msisdn_str.substring(0, msisdn_str.length() - 1);
					Map<String, Object> cot = new HashMap<>();
					cot.put("mid", MID);
					cot.put("msisdns", msisdn_str);
					// Each group is saved as one comma-separated string with a separate call.
					GlobalLogics.getSmsLogic().saveMarketSmsBatchDetailStr(MID, msisdn_str);
				}
			}
		}
		// Success only means the rows were parsed and handed over for saving, as the message asks
		// the user to refresh later.
		r.put("STATUS", "1");
		r.put("MSG", "XLS解析成功,请等待更新入库,大约5分钟后请刷新此页");
		return r;
	}
}
