/*
 * Exposes web methods for historical sales records: create, update, delete, paged and single
 * lookup, monthly and daily reports, a logistics reconciliation query, an export, and two Excel
 * imports. Each web method first calls PortalContext.getContext with the request, then reads its
 * inputs from QueryParams and hands storage work to the logic object from
 * GlobalLogics.getHistorySoldLogic(). Creating a sale writes three linked rows under one generated
 * SOLD_ID (sale, product, delivery) and removes the earlier rows when a later write fails. Both
 * imports read only the first sheet, from row index 1 onward, and return a Record of counts and
 * failing codes or row numbers.
 */
package com.mirifen.repertory.historysold;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.fileupload.FileItem;

public class HistorySoldServlet extends WebMethodServlet 
{
	/**
	 * Used only by getOlddata, to log the raw date cells of a row whose date parsing threw.
	 */
	private static final Logger L = Logger.getLogger(HistorySoldServlet.class);

	public void init() throws ServletException {
		// The returned configuration is discarded; the call only makes sure GlobalConfig has been
		// obtained before the base servlet initialises.
		GlobalConfig.get();
		
        super.init();
    }
	
	//添加
	@WebMethod("historysold/data_create")
	public boolean data_create(HttpServletRequest req,QueryParams qp)throws IOException{
		// The returned context is not used by this method; the call still runs before any
		// parameter is read.
		PortalContext.getContext(req, qp, false, true);
		// One id shared by the sale, product and delivery rows, so later steps can link them and
		// the rollback below can delete by it.
		String SOLD_ID = String.valueOf(RandomUtils.generateId());
		// The only required input here; checkGetString is used, and the raw channel value is
		// mapped through Constants.getSoldChannel before storage.
		String SOLD_CHANNEL =Constants.getSoldChannel(qp.checkGetString("SOLD_CHANNEL"));//销量渠道
		String SOLD_CODE =qp.getString("SOLD_CODE","");//订单号
		String SOLD_TYPE =qp.getString("SOLD_TYPE","");//销售类型
		String MEMO =qp.getString("MEMO","");//备注
		String XDSJ =qp.getString("XDSJ","");//下单时间
		String THRQ =qp.getString("THRQ","");//兑现日期
		String WL_NAME =qp.getString("WL_NAME","");//物流名称
		String WL_TIME =qp.getString("WL_TIME","");//物流时间
		String WL_CODE =qp.getString("WL_CODE","");//物流编号
		String MEMO2 =qp.getString("MEMO2","");//配送备注
		String BUY_TIMES =qp.getString("BUY_TIMES","");//购买次数
		String PS_TIMES =qp.getString("PS_TIMES","");//配送次数
		String SOLD_STATE =qp.getString("SOLD_STATE","");//销售状态
		String BUYER =qp.getString("BUYER","");//购买方
		String SHR =qp.getString("SHR","");//收货人
		String SHR_ADDR =qp.getString("SHR_ADDR","");//收货地址
		String SHR_PHONE =qp.getString("SHR_PHONE","");//收货电话
		
		//商品信息
		String PRO_NAME =qp.getString("PRO_NAME","");//长商品名
		// Defaults to 1 when the parameter is absent.
		int PRO_COUNT =(int) qp.getInt("PRO_COUNT", 1);//商品数量 解析
		String PRO_ALL_PRICE =qp.getString("PRO_ALL_PRICE","");//总金额
		
		float s =0; 
		try{
			// Unit price is the total divided by the count, e.g. PRO_ALL_PRICE "120" with
			// PRO_COUNT 4 gives 30.0. An empty or non-numeric total throws, the exception is
			// swallowed and s stays 0; a count of 0 does not throw, because float division yields
			// Infinity, or NaN for a zero total.
			s = Float.parseFloat(PRO_ALL_PRICE)/PRO_COUNT;	
		}catch(Exception e){
			
		}
		// A sale matching on order code, order time, product name, receiver name, phone, address
		// and THRQ is treated as already present, and the request returns false without writing
		// anything.
		boolean exists = GlobalLogics.getHistorySoldLogic().existsSoldInfo(SOLD_CODE,XDSJ,PRO_NAME,SHR,SHR_PHONE,SHR_ADDR,THRQ);
		if(exists){
			return false;
		}
		
		// Arguments are positional; the empty strings and the literal 2 fill slots this endpoint
		// has no input for.
		boolean b = GlobalLogics.getHistorySoldLogic().saveSold(SOLD_ID, SOLD_CHANNEL, SOLD_CODE, SOLD_TYPE, "", "", "", MEMO, XDSJ, "", 2, "", BUYER, MEMO2 , BUY_TIMES, SOLD_STATE, WL_TIME,PRO_COUNT,PRO_ALL_PRICE,THRQ , PRO_NAME); // 添加销售信息
		if(b){
			//添加商品信息
			boolean c = GlobalLogics.getHistorySoldLogic().saveSoldProduct(String.valueOf(RandomUtils.generateId()), SOLD_ID, "", PRO_NAME, String.valueOf(PRO_COUNT), String.valueOf(s), PRO_ALL_PRICE ,"");
            if (c){
            	//添加物流信息
    			boolean d = GlobalLogics.getHistorySoldLogic().saveSoldExpress(String.valueOf(RandomUtils.generateId()), SOLD_ID,  SHR, SHR_PHONE, SHR_ADDR, WL_NAME, WL_CODE, WL_TIME, "0.0", PS_TIMES);
            	// A failed delivery write undoes the sale and product rows already written under
            	// SOLD_ID.
            	if(!d){
            		GlobalLogics.getHistorySoldLogic().deleteSoldInfo(SOLD_ID);
            		GlobalLogics.getHistorySoldLogic().deleteSoldProduct(SOLD_ID);
            	}

            }else{
            	// A failed product write only needs the sale row removed, since the delivery write
            	// has not been attempted.
            	GlobalLogics.getHistorySoldLogic().deleteSoldInfo(SOLD_ID);
            }
 		}
		// Reflects the sale write alone, so true is returned even when a later write failed and
		// the sale was removed again.
		return b;
	}
	
	//修改
	@WebMethod("historysold/data_update")
	public boolean update_new(HttpServletRequest req,QueryParams qp)throws IOException{
		PortalContext.getContext(req, qp, false, true);
		// Required; identifies the existing sale whose rows are rewritten.
		String SOLD_ID = qp.checkGetString("SOLD_ID");
		String SOLD_CHANNEL =Constants.getSoldChannel(qp.checkGetString("SOLD_CHANNEL"));//销量渠道
		String SOLD_CODE =qp.getString("SOLD_CODE","");//订单号
		String SOLD_TYPE =qp.getString("SOLD_TYPE","");//销售类型
		String MEMO =qp.getString("MEMO","");//备注
		String XDSJ =qp.getString("XDSJ","");//下单时间
		String THRQ =qp.getString("THRQ","");//兑现日期
		String WL_NAME =qp.getString("WL_NAME","");//物流名称
		String WL_TIME =qp.getString("WL_TIME","");//物流时间
		String WL_CODE =qp.getString("WL_CODE","");//物流编号
		String MEMO2 =qp.getString("MEMO2","");//配送备注
		String BUY_TIMES =qp.getString("BUY_TIMES","");//购买次数
		String PS_TIMES =qp.getString("PS_TIMES","");//配送次数
		String SOLD_STATE =qp.getString("SOLD_STATE","");//销售状态
		String BUYER =qp.getString("BUYER","");//购买方
		String SHR =qp.getString("SHR","");//收货人
		String SHR_ADDR =qp.getString("SHR_ADDR","");//收货地址
		String SHR_PHONE =qp.getString("SHR_PHONE","");//收货电话
		//商品信息
		String PRO_NAME =qp.getString("PRO_NAME","");//长商品名
		int PRO_COUNT =(int) qp.getInt("PRO_COUNT", 1);//商品数量 解析
		String PRO_ALL_PRICE =qp.getString("PRO_ALL_PRICE","");//总金额
		
		float s =0; 
		try{
			// Same unit-price derivation as in data_create.
			s = Float.parseFloat(PRO_ALL_PRICE)/PRO_COUNT;	
		}catch(Exception e){
			
		}
 
		// Product and delivery updates run only after the sale update succeeds; their results are
		// not checked, so the return value reflects only the sale row.
		boolean b = GlobalLogics.getHistorySoldLogic().updateSoldInfo(SOLD_ID, SOLD_CHANNEL, SOLD_CODE, SOLD_TYPE, MEMO, XDSJ, BUYER, MEMO2 , BUY_TIMES, SOLD_STATE, THRQ, WL_TIME,PRO_COUNT,PRO_ALL_PRICE); // 修改销售信息
		if(b){
			//修改商品
			GlobalLogics.getHistorySoldLogic().updateSoldProduct(SOLD_ID,  PRO_NAME, String.valueOf(PRO_COUNT), String.valueOf(s), PRO_ALL_PRICE ,"");
            //修改物流信息
			GlobalLogics.getHistorySoldLogic().updateSoldExpressSingle(SOLD_ID,  SHR, SHR_PHONE, SHR_ADDR, WL_NAME, WL_CODE, WL_TIME,"0.0",PS_TIMES);

		}
		return b;
	}
	
	//删除销售历史数据（整个删掉）
	@WebMethod("historysold/data_delete")
	public boolean data_delete(HttpServletRequest req,QueryParams qp) throws IOException{
		PortalContext.getContext(req, qp, false, true);
		String SOLD_ID = qp.checkGetString("SOLD_ID");
		// Calls deleteSoldInfo alone, unlike the rollback path in data_create, which also calls
		// deleteSoldProduct.
		boolean b = GlobalLogics.getHistorySoldLogic().deleteSoldInfo(SOLD_ID);
		return b;	
	}

	//更新数据
    @WebMethod("historysold/update_data")
	public int update_data(HttpServletRequest req,QueryParams qp)throws IOException {
		
		Context ctx = PortalContext.getContext(req, qp,false,false);
	
		// The whole update is delegated with the request context; its int result is returned as
		// is.
		return GlobalLogics.getHistorySoldLogic().updateSoldThrq(ctx);
	}
	
	/**获取所有销售历史数据()分页*/
	@WebMethod("historysold/data_get_all_page_list")
	public Record invoice_get_all_page_list(HttpServletRequest req,QueryParams qp)throws IOException{
		Context ctx = PortalContext.getContext(req, qp,false,true);
		// Defaults to "999" and, unlike create and update, is passed on without
		// Constants.getSoldChannel.
		String SOLD_CHANNEL =qp.getString("SOLD_CHANNEL", "999");
		String WL_INFO =qp.getString("WL_INFO", "");//物流
		String PRO_NAME =qp.getString("PRO_NAME", "");//商品
		String SOLD_CODE =qp.getString("SOLD_CODE", "");//订单号
		String START_TIME =qp.getString("START_TIME", "");
		String END_TIME =qp.getString("END_TIME", "");
		// PAGE is 0 when absent or empty; COUNT falls back to 20 in the same cases. Example:
		// COUNT=50 with no PAGE asks for page 0 with 50 rows.
		String p = qp.getString("PAGE","");
		int PAGE = 0;
		if(!p.equals("")){
			PAGE = (int) qp.getInt("PAGE", 0);
		}
		String c= qp.getString("COUNT","");
		
		int COUNT = 0;
		if(!c.equals("")){
			COUNT = (int) qp.getInt("COUNT", 20);
		}else{
			COUNT =20;
		}
		return GlobalLogics.getHistorySoldLogic().getAllSoldPageList(ctx, SOLD_CHANNEL, WL_INFO, SOLD_CODE, PRO_NAME, START_TIME, END_TIME, PAGE, COUNT);
	}
	
    //获取单条销售历史数据
	@WebMethod("historysold/data_get_single")
	public Record data_get_single(HttpServletRequest req,QueryParams qp)throws IOException{

		PortalContext.getContext(req, qp, false ,true);
		String SOLD_ID = qp.checkGetString("SOLD_ID");
		return GlobalLogics.getHistorySoldLogic().getSingleSoldInfo(SOLD_ID);
	}
	
	
	//获取投诉月报表
	@WebMethod("historysold/data_get_report_month_th")
	public RecordSet data_get_report_month_th(HttpServletRequest req,QueryParams qp)throws IOException{
		// Takes no filter parameters; note the first flag passed to getContext is true here,
		// unlike the create and lookup methods.
		PortalContext.getContext(req, qp, true ,true);
		return GlobalLogics.getHistorySoldLogic().getAllSoldReportMonth();
	}
	
	
	//获取销售月报表
	@WebMethod("historysold/data_get_report_month_xs")
	public RecordSet data_get_report_month_xs(HttpServletRequest req,QueryParams qp)throws IOException{
		PortalContext.getContext(req, qp, true ,true);
		return GlobalLogics.getHistorySoldLogic().getAllSoldReportMonthXS();
	}
	
	//获取销售日报表
	@WebMethod("historysold/data_get_report_daily")
	public RecordSet data_get_report_daily(HttpServletRequest req,QueryParams qp)throws IOException{
		PortalContext.getContext(req, qp, true ,true);
		// Optional; an empty string is passed on when absent.
		String START_TIME = qp.getString("START_TIME","");
		return GlobalLogics.getHistorySoldLogic().getAllSoldReportDaily(START_TIME);
	}
	
	
	//物流对账
	@WebMethod("historysold/wl_report_to_excel")
	public RecordSet wl_report_to_excel(HttpServletRequest req,QueryParams qp)throws IOException{
		PortalContext.getContext(req, qp, false ,true);
		String START_TIME = qp.getString("START_TIME","");
		String END_TIME = qp.getString("END_TIME","");
		RecordSet recs = GlobalLogics.getHistorySoldLogic().getReportForWl(START_TIME,END_TIME);
		return recs;
	}
	
	
	//获取所有汇总导出
    @WebMethod("historysold/export_thd_to_excel")
	public String xsjz_get_all_tb_excel(HttpServletRequest req, QueryParams qp)
			throws IOException {
		PortalContext.getContext(req, qp, false, true);
		// Both inputs are required and are passed unchanged to the query and to the workbook
		// builder, whose String result is returned.
		String YEAR_MONTH_DAY = qp.checkGetString("YEAR_MONTH_DAY");
		String WL_NAME = qp.checkGetString("WL_NAME");
		
		RecordSet recs = GlobalLogics.getHistorySoldLogic().getAllSoldForWL(YEAR_MONTH_DAY, WL_NAME);
		return SoldExportExcel.makeExcelForWL(recs,YEAR_MONTH_DAY, WL_NAME);
	}
	
    
    
    /***导入历史物流单号(Excel表导入)*/
	@WebMethod("historysold/history_wl_excel_insert")
	public Record history_wl_excel_insert(HttpServletRequest req,QueryParams qp)throws UnsupportedEncodingException, BiffException{
		Context ctx = PortalContext.getContext(req, qp,false,false);
		// Reads the upload field "Filedata"; when it is missing or empty, an empty Record with no
		// counts is returned.
		FileItem file_item = qp.getFile("Filedata");
		Record notInsert = new Record();
		if (null != file_item && file_item.getSize() > 0) {
			notInsert = getWldata(ctx, file_item,notInsert);//物流编号
		}	
		return notInsert;
	}
    
    
    /**
     * Fills and returns the given Record. Column 0 holds the logistics name, 1 the logistics code
     * and 2 the order code.
     */
    private Record getWldata(Context ctx,FileItem file_item,Record error)throws BiffException {
		// opening the Excel workbook
		Workbook wb = null;
		try {
			// Open failures are printed and leave wb null, which the next check turns into a
			// FILE_ERROR key with no counts.
			wb = Workbook.getWorkbook(file_item.getInputStream());
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(wb==null){
			error.put("FILE_ERROR", "");
			return error;
		}
		
		List<String> lsNot = new ArrayList<String>();
		List<String> lsNot_save = new ArrayList<String>(); 
		
		Sheet[] sheet = wb.getSheets();
		int rowNum = 0;
		int r = 0;
 

		if (sheet != null && sheet.length > 0) {
			// 先看是否存在数据
			for (int i = 0; i < 1; i++) {// Sheet
				rowNum = sheet[i].getRows();
				// Starts at 1 so the header row is skipped.
				for (int j = 1; j < rowNum; j++) {// Sheet：每一行
					Cell[] cells = sheet[i].getRow(j);				
					try{
						String SOLD_CODE = cells[2].getContents().trim();//订单号 
						// Single quotes are removed from the name and code before they are stored.
						String WL_NAME = cells[0].getContents().trim().replace("'", "");//物流名 
						String WL_CODE = cells[1].getContents().trim().replace("'", "");//物流号 
						// Rows with both name and code empty are skipped without being counted as
						// errors.
						if(WL_NAME.length()>0 || WL_CODE.length()>0){
							// Every sale with this order code gets the logistics update, so an
							// order the history import split into several sales updates all of
							// them.
							RecordSet recs_sold_code =  GlobalLogics.getHistorySoldLogic().existsSoldCode(SOLD_CODE);
							if(recs_sold_code.size()<=0){
								// Codes with no matching sale are collected and returned in
								// NOT_ERROR.
								lsNot.add(SOLD_CODE);
								
							}else{
								//更新物流
								for(Record rec : recs_sold_code){
									GlobalLogics.getHistorySoldLogic().updateSoldExpressWl(rec.getString("SOLD_ID"),WL_NAME,WL_CODE);
								}
							}
						}
					}catch(Exception e){
						// Adds the sheet index (0 here), not the row; only the list's size is
						// used.
						lsNot_save.add(String.valueOf(i));
					}
		
				}
			}	
		}
			
		//拼接记录
		int err_c = lsNot_save.size()+lsNot.size();
		// rowNum includes the header row. Example: a header plus 10 rows with 2 unknown codes and
		// 1 failing row gives 11 - 3 = 8.
		error.put("SUCCESS_COUNT", rowNum-err_c);//成功数
		error.put("ERROR_COUNT", err_c);//失败数

		if(lsNot.size()>0){
			error.put("NOT_ERROR_COUNT", lsNot.size());//不存在
			error.put("NOT_ERROR", StringUtils2.join(",", lsNot));//不存在
		}else{
			error.put("NOT_ERROR_COUNT", 0);//不存在
			error.put("NOT_ERROR", "");//不存在
		}
		
	return error;
}

 
 	//导入Excel表数据（历史数据）
	@WebMethod("historysold/history_data_excel_insert")
	public Record history_data_excel_insert(HttpServletRequest req,QueryParams qp)throws UnsupportedEncodingException, BiffException{
		Context ctx = PortalContext.getContext(req, qp,false,false);
		FileItem file_item = qp.getFile("Filedata");
		Record notInsert = new Record();
		if (null != file_item && file_item.getSize() > 0) {
			notInsert = getOlddata(ctx, file_item,notInsert);
		}

		return notInsert;
	}
	
	/**
	 *  将日期型的格式转化成标准日期格式
	 */
	public static String formatExcelStandardDate1(String dd){
		// Removes AM/PM and collapses runs of spaces. The year is fixed to "2015"; a 3-character
		// input such as "512" splits into "5" and "12", a 4-character input into two pairs, and
		// any other length leaves month and day empty.
		dd = dd.replace("AM", "").replace("PM", "").replace("   ", " ");
		dd = dd.replace("  ", " ").replace("  ", " ");
		String date1 = "2015";
		String date2 = "";
		String date3 = "";
		
		int n = dd.length();

		if(n==3){
			date2 = Constants.DayLen1To2(dd.substring(0,1));
			date3 = Constants.DayLen1To2(dd.substring(1,3));
		}
		
		if(n==4){
			date2 = Constants.DayLen1To2(dd.substring(0,2));
			date3 = Constants.DayLen1To2(dd.substring(2,4));
		}
    
		return date1+"-"+date2+"-"+date3;
	}
	
	/**
	 * Turns a date cell into year-month-day text after stripping AM/PM and extra spaces. Slash
	 * form is month/day/yy: "3/7/16 10:00 AM" keeps "3/7/16", prefixes the year with "20" and maps
	 * "3" and "7" to month and day. Dash form is year-month-day. When both separators occur the
	 * dash branch runs last and wins; when neither matches, "--" is returned, which getOlddata
	 * then rejects by its length check.
	 */
	public static String formatExcelStandardDate2(String dd){
		dd = dd.replace("AM", "").replace("PM", "").replace("   ", " ");
		dd = dd.replace("  ", " ").replace("  ", " ");
		String date1 = "";
		String date2 = "";
		String date3 = "";
		if(dd.contains("/")){
			String[] D0 = dd.split(" ");
			String[] d01 = D0[0].split("/");
			if(d01.length==3){
				date1 = Constants.YearLen2To4("20"+d01[2]);
				date2 = Constants.DayLen1To2(d01[0]);
				date3 = Constants.DayLen1To2(d01[1]);
			}	
		}
		
		if(dd.contains("-")){
			String[] D0 = dd.split(" ");
			String[] d01 = D0[0].split("-");
			if(d01.length==3){
				date1 = Constants.YearLen2To4(d01[0]);
				date2 = Constants.DayLen1To2(d01[1]);
				date3 = Constants.DayLen1To2(d01[2]);
			}	
		}
 
		return date1+"-"+date2+"-"+date3;
	}	 

    
	/**
	 * Fills and returns the given Record. Columns 0 and 1 hold logistics name and code, 2 the
	 * order code, 3 the status, 4 to 7 the buyer and receiver fields, 8 and 9 dates, 10 delivery
	 * count, 11 the product list, 12 the amount, and 13 to 15 optional notes and buy count.
	 */
	private Record getOlddata(Context ctx,FileItem file_item,Record error)throws BiffException {
		// opening the Excel workbook
		Workbook wb = null;
		try {
			wb = Workbook.getWorkbook(file_item.getInputStream());
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(wb==null){
			error.put("FILE_ERROR", "");
			return error;
		}
		
		List<String> lsNot = new ArrayList<String>();
		List<String> lsNot_same = new ArrayList<String>();

		
		Sheet[] sheet = wb.getSheets();

		if (sheet != null && sheet.length > 0) {
			// 先看是否存在数据
			int rowNum = 0;
			// Only the first sheet; the row loop starts at 1 to skip the header.
			for (int i = 0; i < 1; i++) 
			{// Sheet
				rowNum = sheet[i].getRows();
		 
				
				for (int j = 1; j < rowNum; j++) // Sheet：每一行
				{
					Cell[] cells = sheet[i].getRow(j);

					try{
						//订单号 
						String SOLD_CODE = cells[2].getContents().trim();
						//订单渠道
						String SOLD_CHANNEL ="微信销售";
						//物流
						String WL_NAME = cells[0].getContents().trim();
						String WL_CODE = cells[1].getContents().trim();
						//下单时间
						String t = GlobalConfig.get().getString("temp.ddh.split.diff","2,16");
						String[] a = t.split(",");
						String DDH = SOLD_CODE.substring(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
						//下单时间(日期-20160202182313)
						String XDSJ = Constants.formatExcelStandardDateNum(DDH).substring(0, 10);
						//销售状态
						String SOLD_STATE = "";			
						try{
							// Optional column; a missing cell leaves the status empty.
							SOLD_STATE = cells[3].getContents().trim();
						}catch(Exception e){
							
						}
						String BUYER = cells[4].getContents().trim().replace("'", "");
						String SHR = cells[5].getContents().trim().replace("'", "");
						String SHR_PHONE = cells[6].getContents().trim().replace("'", "");
						String SHR_ADDR = cells[7].getContents().trim().replace("'", "");
						//物流时间(日期)
						
						String WL_TIME = "";//物流时间
						String THRQ = "";//退货时间
						//出现报错时候（日期格式错误）
						try{
							WL_TIME = formatExcelStandardDate2(cells[8].getContents().trim());					
							THRQ = formatExcelStandardDate2(cells[9].getContents().trim());//退货日期		 
						}catch(Exception e){
							L.debug(null, "WL_TIME:"+cells[8].getContents().trim());
							L.debug(null, "THRQ:"+cells[9].getContents().trim());
						}
						//配送次数
						String PS_TIMES = new String(cells[10].getContents().trim());
						String PRO_ALL_PRICE = cells[12].getContents().trim();//金额		
						String MEMO="";
						try{
							MEMO = cells[13].getContents().trim().replace("'", "");//备注
						}catch(Exception e){
							
						}
						String MEMO2="";
						try{
							MEMO2 = cells[14].getContents().trim().replace("'", "");//配送备注
						}catch(Exception e){
							
						}
						String BUY_TIMES="";
						try{
							BUY_TIMES = cells[15].getContents().trim();//购买次数
						}catch(Exception e){
							
						}
													
						//以下为处理多商品上的逻辑					
						String sp_long_name = cells[11].getContents().trim();
						//判断有哪种格式组合
						String splitStr = "";
						if(sp_long_name.indexOf("、")>=0){
							splitStr ="、";
						}
						if(sp_long_name.indexOf(",")>=0){
							splitStr =",";
						}
						if(sp_long_name.indexOf("，")>=0){
							splitStr ="，";
						}
						
						//把所有的商品归类
						List<String> proNs = StringUtils2.splitList(sp_long_name, splitStr, true);
						for(String pro : proNs){
							//销售历史id
							String SOLD_ID = String.valueOf(RandomUtils.generateId());
							// Each item is "name/quantity"; an item without "/" makes get(1) throw
							// and fails the whole row.
							List<String> ls_pro_names = StringUtils2.splitList(pro, "/", true);
							//商品名							
							String PRO_NAME = ls_pro_names.get(0).toString().trim();
							int PRO_COUNT = 0;
							Pattern p = Pattern.compile("(\\d+)"); //(\\d+)   表示有复数个 总数 为一个当做数字进行匹配
							Matcher m = p.matcher(ls_pro_names.get(1));
							// Items whose quantity part has no digits are skipped without being
							// saved or counted.
							if (m.find()) {
								PRO_COUNT = Integer.parseInt(m.group(0));
								//数量乘以配置的每份规格数（规格*个）
								int c0 =(int) GlobalConfig.get().getInt("temp.ddh.6.count",6);
								// The first run of digits is multiplied by the configured per-unit
								// count: "2盒" with the default 6 gives 12.
								PRO_COUNT = PRO_COUNT*c0;
								//商品均价
								float PRO_SINGLE_PRICE = 0 ;
								try{
									// The row's full amount is divided by this item's count, e.g.
									// "120" over 12 gives 10.0; each item's sale also stores the
									// full row amount.
									PRO_SINGLE_PRICE = Float.parseFloat(PRO_ALL_PRICE)/PRO_COUNT;
								}catch(Exception e){
										
								}
								
								//物流时间格式不正确则直接跳过
								if(WL_TIME.length()!=10){
									continue;
								}

								
								
								//验证重复
								boolean exists = GlobalLogics.getHistorySoldLogic().existsSoldInfo(SOLD_CODE,XDSJ,PRO_NAME,SHR,SHR_PHONE,SHR_ADDR,THRQ);
								if(exists){
									// Duplicates are recorded per item, so one row can add its
									// order code more than once.
									lsNot_same.add(SOLD_CODE);
									continue;
								}
								
								
								
								// Unlike data_create, the sale type is fixed to "单次" and the
								// channel comes from the constant above.
								boolean b = GlobalLogics.getHistorySoldLogic().saveSold(SOLD_ID, SOLD_CHANNEL, SOLD_CODE, "单次", "", "", "", MEMO, XDSJ, "", 2, "", BUYER, MEMO2 , BUY_TIMES, SOLD_STATE, WL_TIME,PRO_COUNT,PRO_ALL_PRICE,THRQ , PRO_NAME); // 添加销售信息
								if(b){
									//添加商品信息
									boolean c = GlobalLogics.getHistorySoldLogic().saveSoldProduct(String.valueOf(RandomUtils.generateId()), SOLD_ID, "", PRO_NAME, String.valueOf(PRO_COUNT), String.valueOf(PRO_SINGLE_PRICE), PRO_ALL_PRICE ,"");
				                    if (c){
				                    	//添加物流信息
				            			boolean d = GlobalLogics.getHistorySoldLogic().saveSoldExpress(String.valueOf(RandomUtils.generateId()), SOLD_ID,  SHR, SHR_PHONE, SHR_ADDR, WL_NAME, WL_CODE, WL_TIME, "0.0",PS_TIMES);
	
				            			// Same rollback as in data_create; product and delivery
				            			// failures are undone but not listed.
				            			if(!d){
				            				GlobalLogics.getHistorySoldLogic().deleteSoldInfo(SOLD_ID);
				            				GlobalLogics.getHistorySoldLogic().deleteSoldProduct(SOLD_ID);
				            			}

				                    }else{
				                    	GlobalLogics.getHistorySoldLogic().deleteSoldInfo(SOLD_ID);
				                    }
								}else{
									// Only a failed sale write lists the order code here.
									lsNot.add(SOLD_CODE);
								}
								
							}
						}
					}catch(Exception e){
						// A row that throws anywhere is recorded by its row index j, mixed into
						// the same list as order codes.
						lsNot.add(String.valueOf(j));
					}
		
				}
			}		
			
			//拼接记录
			int err_c = lsNot.size()+lsNot_same.size();
			error.put("ALL_COUNT", rowNum);				//总数
			error.put("SUCCESS_COUNT", rowNum-err_c);	//成功数
			error.put("ERROR_COUNT", err_c);			//失败数

			if(lsNot.size()>0){
				error.put("NOT_ERROR_COUNT", lsNot.size());//保存失败
				error.put("NOT_ERROR", StringUtils2.join(",", lsNot));//保存失败
			}else{
				error.put("NOT_ERROR_COUNT", 0);//保存失败
				error.put("NOT_ERROR", "");//保存失败
			}
			
			if(lsNot_same.size()>0){
				error.put("NOT_ERROR_SAME_COUNT", lsNot_same.size());//存在
				error.put("NOT_ERROR_SAME", StringUtils2.join(",", lsNot_same));//存在		
			}else{
				error.put("NOT_ERROR_SAME_COUNT", 0);//存在
				error.put("NOT_ERROR_SAME", "");//存在				
			}	
			
		}
		return error;
	}



}
