/*
 * Serves the salary web methods: paged salary and user lists, per-user salary history, monthly
 * reports and an Excel export, an .xls upload that becomes one Salary record per spreadsheet row,
 * edits to users and imported rows, month records, ticket batches, and the queueing of salary and
 * ticket emails. Each method first obtains a Context from PortalContext. Some methods then compare
 * the caller's user id with hard-coded ids, either inline or through verifySalaryAdmin, and answer
 * with an empty or false result on a mismatch. The rest read query parameters and hand them to the
 * salary logic from GlobalLogics. Imported and hand-made rows are keyed by an IMPORT_ID and
 * grouped under a MONTH_ID, and later update, ticket and email calls address rows by those two
 * ids. The two email web methods do not send mail themselves; they put messages tagged MAIL_TYPE 1
 * or 2 on the "erpMqSendSEmail" queue.
 */
package com.mirifen.service.salary;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.PortalContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringUtils;

/**
 * Each public method carries a WebMethod path, takes the request and its QueryParams, and returns
 * a Record, RecordSet, boolean, String or nothing.
 */
public class SalaryServlet extends WebMethodServlet {
	private static final Logger L = Logger.getLogger(SalaryServlet.class);

	/**
	 * Cached thread pool created in init; Executors.newCachedThreadPool starts threads on demand
	 * and reuses idle ones.
	 */
	private ExecutorService pool;

	@Override
    public void init() throws ServletException {
		// GlobalConfig is obtained first, then the base servlet initializes, then the pool is
		// created, all before the container routes any request to a web method.
		GlobalConfig.get();
    	super.init();
		pool = Executors.newCachedThreadPool();
    }

	/**
	 * Returns one page of every user's salary rows, filtered by search text, work area and an
	 * optional day range. A caller outside the three inline ids gets a well-formed empty page
	 * rather than an error.
	 */
	@WebMethod("salary/all_user_page_list")
    public Record all_user_page_list(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp,true,false);
		// only whitelisted users may view; others get an empty page
		if(!ctx.getUser_id().equals("3039050863908970637")&&
				!ctx.getUser_id().equals("3041758627879893606")&&
				!ctx.getUser_id().equals("3088497428309516457")){
			// The empty answer has zero rows and pages, page 0, page size 10 and an empty DATAS
			// set.
			Record out_rec = new Record();
			out_rec.put("ROWS_COUNT", 0);
			out_rec.put("PAGE_COUNT", 0);
			out_rec.put("CURRENT_PAGE", 0);//current page
			out_rec.put("PAGE_SIZE", 10);//page size

			out_rec.put("DATAS", new RecordSet());
			return out_rec;
		}
		String SEARCH_STR = qp.getString("SEARCH_STR","");
		// WORK_AREA falls back to "999" when absent and is passed on unchanged.
		String WORK_AREA = qp.getString("WORK_AREA","999");
		
		String p =qp.getString("PAGE","") ;
		
		String START_TIME = qp.getString("START_TIME","") ;
		String END_TIME = qp.getString("END_TIME", "");
		try{
			// Dates are widened to whole days: a day string D becomes "D 00:00:00" as start and "D
			// 23:59:59" as end, so the end day is included. Empty values stay empty and are passed
			// through as such.
			if(!START_TIME.equals("")){
				START_TIME += " 00:00:00";
			}
			if(!END_TIME.equals("")){
				END_TIME += " 23:59:59";
			}
		}catch(Exception e){
		}
		
		int PAGE=0;
		// PAGE stays 0 unless the parameter is present. COUNT is 20 when the parameter is missing
		// and also when getInt falls back to its default. Example: a request with neither
		// parameter asks for page 0 with 20 rows.
		if(!p.equals("")){PAGE = (int)qp.getInt("PAGE",0);
		}		
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if(!c.equals("")){COUNT = (int)qp.getInt("COUNT",20);
		}else{COUNT = 20;}
		// All filters, the page and the count go to getAllUserSalaryPageList together with the
		// caller's Context.
		Record rec = GlobalLogics.getSalary().getAllUserSalaryPageList(ctx, SEARCH_STR, WORK_AREA, PAGE, COUNT, START_TIME, END_TIME);
		return rec;
	}
	/**
	 * Same id gate, empty page and parameter handling as all_user_page_list, but it reads history
	 * rows through getAllUserSalaryHistoryPageList.
	 */
	@WebMethod("salary/all_user_page_list_month")
    public Record all_user_page_list_month(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp,true,false);
		// only whitelisted users may view; others get an empty page
		if(!ctx.getUser_id().equals("3039050863908970637")&&
				!ctx.getUser_id().equals("3041758627879893606")&&
				!ctx.getUser_id().equals("3088497428309516457")){
			Record out_rec = new Record();
			out_rec.put("ROWS_COUNT", 0);
			out_rec.put("PAGE_COUNT", 0);
			out_rec.put("CURRENT_PAGE", 0);//current page
			out_rec.put("PAGE_SIZE", 10);//page size

			out_rec.put("DATAS", new RecordSet());
			return out_rec;
		}
		String SEARCH_STR = qp.getString("SEARCH_STR","");
		String WORK_AREA = qp.getString("WORK_AREA","999");
		String p =qp.getString("PAGE","") ;
		String START_TIME = qp.getString("START_TIME","") ;
		String END_TIME = qp.getString("END_TIME", "");
		try{
			if(!START_TIME.equals("")){
				START_TIME += " 00:00:00";
			}
			if(!END_TIME.equals("")){
				END_TIME += " 23:59:59";
			}
		}catch(Exception e){
		}
		
		int PAGE=0;
		if(!p.equals("")){PAGE = (int)qp.getInt("PAGE",0);
		}		
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if(!c.equals("")){COUNT = (int)qp.getInt("COUNT",20);
		}else{COUNT = 20;}
		// YEAR_MONTH is optional here; when absent it is passed as an empty string.
		String YEAR_MONTH = qp.getString("YEAR_MONTH", "");
		Record rec = GlobalLogics.getSalary().getAllUserSalaryHistoryPageList(ctx, YEAR_MONTH, SEARCH_STR, WORK_AREA, PAGE, COUNT, START_TIME, END_TIME);
		return rec;
	}
	
	/**
	 * Returns every salary history row for one required USER_ID via the two-argument
	 * getAllUserSalaryHistoryPageList.
	 */
	@WebMethod("salary/user_get_all")
    public RecordSet user_get_all(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp,true,false);
		
		String USER_ID = qp.checkGetString("USER_ID");
		RecordSet recordSet = GlobalLogics.getSalary().getAllUserSalaryHistoryPageList(ctx, USER_ID);
		return recordSet;
	}
	/**
	 * Callers failing verifySalaryAdmin get false and nothing changes. Otherwise the named column
	 * of USER_ID's salary setting is set to COLUMN_VALUE, and the column name is passed through
	 * exactly as sent.
	 */
	@WebMethod("salary/update_column")
    public boolean update_column(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp,true,false);
		if(!verifySalaryAdmin(ctx)){
			return false;
		}
		
		String USER_ID = qp.checkGetString("USER_ID");
		String COLUMN_NAME = qp.checkGetString("COLUMN_NAME");
		String COLUMN_VALUE = qp.checkGetString("COLUMN_VALUE");
		
		return GlobalLogics.getSalary().updateSalarySetting(USER_ID, COLUMN_NAME, COLUMN_VALUE);
	}
	@WebMethod("salary/has_month")
    public String updahas_monthte_column(HttpServletRequest req,QueryParams qp) throws IOException{
		PortalContext.getContext(req, qp,true,false);
		return GlobalLogics.getSalary().getHasSalaryMonth();
	}
	@WebMethod("salary/flash")
    public boolean flash(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp,true,false);
		if(!verifySalaryAdmin(ctx)){
			return false;
		}
		
		return GlobalLogics.getSalary().flashUserAllSalary(GlobalLogics.getSalary().getAllUserByUserType());
	}
	
	@WebMethod("salary/user_salary_month_report")
    public RecordSet all_user_salary_month_report(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException{
    	PortalContext.getContext(req, qp,true,true);
    	String YEAR_MONTH = qp.checkGetString("YEAR_MONTH");
    	RecordSet recs =GlobalLogics.getSalary().salaryMonthReport(YEAR_MONTH);
    	
    	return recs;
    }
	@WebMethod("salary/user_history_all")
    public RecordSet  user_history_all(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp,true,false);
		
		String USER_ID = qp.getString("USER_ID","");
		// SEL_YEAR_MONTH is optional and is passed as an empty string when absent.
		String SEL_YEAR_MONTH = qp.getString("SEL_YEAR_MONTH","");
		if(!USER_ID.equals(ctx.getUser_id())&&!verifySalaryAdmin(ctx)){
			return new RecordSet();
		}
		
		RecordSet recordSet = GlobalLogics.getSalary().getUserSalaryHistory(USER_ID,SEL_YEAR_MONTH);
		return recordSet;
	}
	@WebMethod("salary/month_all_to_excel")
	public String xsjz_get_all_tb_excel(HttpServletRequest req,QueryParams qp) throws IOException {
    	PortalContext.getContext(req, qp,true,true);
    	String YEAR_MONTH = qp.checkGetString("YEAR_MONTH");
    	RecordSet recs =GlobalLogics.getSalary().getAllUserSalaryExport(YEAR_MONTH);
    	RecordSet recs_all = GlobalLogics.getSalary().salaryMonthReport(YEAR_MONTH);
    	return SalaryExportExcel.makeExcelForMonthAll(recs,recs_all, YEAR_MONTH);
	}
	
	/**
	 * 导入 Excel
	 * @param req
	 * @param qp
	 * @return
	 */
	@WebMethod("salary/setting_excel_update")
    public Record history_wl_excel_insert(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException,BiffException {
    	// Reads the uploaded "Filedata" file and a required MONTH_ID. An absent or zero-byte
    	// upload returns an empty Record with no STATUS or MSG key, and nothing is saved.
    	Context ctx = PortalContext.getContext(req, qp,true,false);
    	FileItem file_item = qp.getFile("Filedata");
    	String MONTH_ID = qp.checkGetString("MONTH_ID");
    	
    	Record notInsert = new Record();
    	if(file_item!=null&&file_item.getSize()>0){
    		// The same Record is passed both as the result holder and as the error argument;
    		// getAllSetting fills it and returns it.
    		notInsert=getAllSetting(ctx,notInsert,file_item,notInsert,MONTH_ID);//设置全量
    	}
    	return notInsert;
    }
	
	
	@SuppressWarnings("resource")
	private Record getAllSetting(Context ctx,Record r,FileItem file_item,Record error,String MONTH_ID) throws  BiffException{
		
		Workbook wb = null;		
		try {
			// If opening fails with a BiffException or IOException, the import stops with STATUS
			// "0" and a message asking to re-save the file as xls with plain characters in sheet
			// and file names. No rows are saved in that case.
			wb = Workbook.getWorkbook(file_item.getInputStream());
		} catch (BiffException e) {
			 e.printStackTrace();
			 r.put("STATUS", "0");
			 r.put("MSG", "EXCEL文件读取错误,请另存为 xls ,并且 sheet 和 文件名不要有特殊字符,最好是英文字符");
			 return r;
		 }catch (IOException e) {
			 e.printStackTrace();
			 r.put("STATUS", "0");
			 r.put("MSG", "EXCEL文件读取错误,请另存为 xls ,并且 sheet 和 文件名不要有特殊字符,最好是英文字符");
			 return r;
		}
		 
		// Holds the display name of each failed row in row order; duplicates are kept, so two
		// failing rows with the same name list it twice.
		List<String> lsNot = new ArrayList<String>();
		
		
		Sheet[] sheet = wb.getSheets();		
		
		
		int rowNum = 0;
	 	if(sheet!=null&&sheet.length>0){
	 		// Only the first sheet is read, because the loop runs for i = 0 alone; any other
	 		// sheets are ignored.
	 		for(int i=0;i<1;i++){
 				// Row 0 is treated as a header. Data rows start at index 1, and at most 400 rows
 				// are read (indices 1 through 400). Example: a sheet with 500 rows gives rows 1 to
 				// 400, and rows 401 to 499 are skipped without any message.
 				rowNum = sheet[i].getRows();
 				//人员开始行号
 				for(int j=1;j<rowNum&&j<=400;j++){
 					Cell[] cells = sheet[i].getRow(j);
 					// Rows with fewer than 42 cells are skipped and are not added to lsNot, since
 					// indices 0 to 41 are read below.
 					if(cells.length>=42){
 						
 						Salary salary = new Salary();
 						salary.setMONTH_ID(MONTH_ID);
 						
 						String DISPLAY_NAME="";
						// The name is read before the try block so that the catch can still report
						// it if a later step throws. An empty name is stored as is.
						DISPLAY_NAME=cells[2].getContents().trim();
						salary.setU1(DISPLAY_NAME);
						
						// Each row gets a fresh IMPORT_ID from RandomUtils.generateId(); the
						// new_single_user_* and email methods address the row by this id.
						salary.setIMPORT_ID(String.valueOf(RandomUtils.generateId()));
						salary.setU0("");
						try{
							
							salary.setU8("");
							salary.setU2("");
							
							String EMAIL = cells[0].getContents().trim();
							// Column 0 holds the value stored in U3.
							salary.setU3(EMAIL);
							salary.setU4("");
							salary.setU5("");
							salary.setU6("");
							salary.setU7("");
							
							//2-基本工资应发
							String JIBENGONGZIYINGFA = cells[6].getContents().trim();
							// Every amount cell follows the same rule: the trimmed cell contents
							// are stored, and an empty cell becomes "0.0". Non-empty text is
							// stored without parsing, so whatever the cell shows reaches the
							// salary logic unchanged.
							if(JIBENGONGZIYINGFA.trim().equals("")){
								JIBENGONGZIYINGFA="0.0";
							}
							salary.setU9(JIBENGONGZIYINGFA);
							//工资
							String GONGZI = cells[3].getContents().trim();
							if(GONGZI.trim().equals("")){
								GONGZI = "0.0";
							}
							salary.setS1(GONGZI);
							String GONGZIQITA = cells[5].getContents().trim();
							if(GONGZIQITA.trim().equals("")){
								GONGZIQITA = "0.0";
							}
							salary.setS2(GONGZIQITA);
							String BASE_SALARY = cells[4].getContents().trim();
							if(BASE_SALARY.trim().equals("")){
								BASE_SALARY = "0.0";
							}
							salary.setS3(BASE_SALARY);
							// S4 and S5 have no source column and are fixed at "0.0".
							salary.setS4("0.0");
							salary.setS5("0.0");
							
							
							//jxgz
							String JXGZ = cells[7].getContents().trim();
							if(JXGZ.trim().equals("")){
								JXGZ = "0.0";
							}
							salary.setS6(JXGZ);
							//HBBZ
							String HBBZ = cells[10].getContents().trim();
							if(HBBZ.trim().equals("")){
								HBBZ = "0.0";
							}
							// Column 10 fills S57 and column 11 fills S7, so setter numbers do not
							// follow column numbers. The same holds down to column 18: 12→S64,
							// 13→S58, 16→S59, 17→S63, 8→S56, 9→S8, 14→S9, 18→S10, 15→S65.
							salary.setS57(HBBZ);
							
							//HB
							String HB = cells[11].getContents().trim();
							if(HB.trim().equals("")){
								HB = "0.0";
							}
							salary.setS7(HB);
							
							//JTBBZ
							String JTBBZ = cells[12].getContents().trim();
							if(JTBBZ.trim().equals("")){
								JTBBZ = "0.0";
							}
							salary.setS64(JTBBZ);

							
							//JTB
							String JTB = cells[13].getContents().trim();
							if(JTB.trim().equals("")){
								JTB = "0.0";
							}
							salary.setS58(JTB);
							
							//CCBZ
							String CCBZ = cells[16].getContents().trim();
							if(CCBZ.trim().equals("")){
								CCBZ = "0.0";
							}
							salary.setS59(CCBZ);
							
							//QIBZ
							String QIBZ = cells[17].getContents().trim();
							if(QIBZ.trim().equals("")){
								QIBZ = "0.0";
							}
							salary.setS63(QIBZ);
							
							//CBBZ
							String CBBZ = cells[8].getContents().trim();
							if(CBBZ.trim().equals("")){
								CBBZ = "0.0";
							}
							salary.setS56(CBBZ);
							
							//CB
							String CB = cells[9].getContents().trim();
							if(CB.trim().equals("")){
								CB = "0.0";
							}
							salary.setS8(CB);
							
							//DNBT
							String DNBT = cells[14].getContents().trim();
							if(DNBT.trim().equals("")){
								DNBT = "0.0";
							}
							salary.setS9(DNBT);
							
							//JJ
							String JJ = cells[18].getContents().trim();
							if(JJ.trim().equals("")){
								JJ = "0.0";
							}
							salary.setS10(JJ);
							//FB
							String FB = cells[15].getContents().trim();
							if(FB.trim().equals("")){
								FB = "0.0";
							}
							salary.setS65(FB);
							//CHUQINTIANSHU
							String CHUQINTIANSHU = cells[19].getContents().trim();
							// From column 19 on, columns run in sequence: columns 19 to 23 fill
							// S11 to S15, S16 is fixed at "0.0", then columns 24 to 29 fill S17 to
							// S22.
							if(CHUQINTIANSHU.trim().equals("")){
								CHUQINTIANSHU = "0.0";
							}
							salary.setS11(CHUQINTIANSHU);
							//JIABANXIAOSHI
							String JIABANXIAOSHI = cells[20].getContents().trim();
							if(JIABANXIAOSHI.trim().equals("")){
								JIABANXIAOSHI = "0.0";
							}
							salary.setS12(JIABANXIAOSHI);
							
							//JIABANFEI
							String JIABANFEI = cells[21].getContents().trim();
							if(JIABANFEI.trim().equals("")){
								JIABANFEI = "0.0";
							}
							salary.setS13(JIABANFEI);
							
							//JIEJIARIJBXSH
							String JIEJIARIJBXSH = cells[22].getContents().trim();
							if(JIEJIARIJBXSH.trim().equals("")){
								JIEJIARIJBXSH = "0.0";
							}
							salary.setS14(JIEJIARIJBXSH);
									
							//JIEJIARIXINZI
							String JIEJIARIXINZI = cells[23].getContents().trim();
							if(JIEJIARIXINZI.trim().equals("")){
								JIEJIARIXINZI = "0.0";
							}
							salary.setS15(JIEJIARIXINZI);
									
							salary.setS16("0.0");
									
							//QUEQINTIANSHU
							String QUEQINTIANSHU = cells[24].getContents().trim();
							if(QUEQINTIANSHU.trim().equals("")){
								QUEQINTIANSHU = "0.0";
							}
							salary.setS17(QUEQINTIANSHU);
									
							//QUEQINKOUKUAN
							String QUEQINKOUKUAN = cells[25].getContents().trim();
							if(QUEQINKOUKUAN.trim().equals("")){
								QUEQINKOUKUAN = "0.0";
							}
							salary.setS18(QUEQINKOUKUAN);
							//SHIJIATIANSHU
							String SHIJIATIANSHU = cells[26].getContents().trim();
							if(SHIJIATIANSHU.trim().equals("")){
								SHIJIATIANSHU = "0.0";
							}
							salary.setS19(SHIJIATIANSHU);
									
							//SHIJIAKOUKUAN
							String SHIJIAKOUKUAN = cells[27].getContents().trim();
							if(SHIJIAKOUKUAN.trim().equals("")){
								SHIJIAKOUKUAN = "0.0";
							}
							salary.setS20(SHIJIAKOUKUAN);
									
							//BINGJIATIANSHU
							String BINGJIATIANSHU = cells[28].getContents().trim();
							if(BINGJIATIANSHU.trim().equals("")){
								BINGJIATIANSHU = "0.0";
							}
							salary.setS21(BINGJIATIANSHU);
									
							//BINGJIAKOUKUAN
							String BINGJIAKOUKUAN = cells[29].getContents().trim();
							if(BINGJIAKOUKUAN.trim().equals("")){
								BINGJIAKOUKUAN = "0.0";
							}
							salary.setS22(BINGJIAKOUKUAN);
									
							//QITAKOUKUAN
							String QITAKOUKUAN = cells[31].getContents().trim();
							// Column 30 is skipped at this point and read further down into S49;
							// columns 31 and 32 fill S23 and S24.
							if(QITAKOUKUAN.trim().equals("")){
								QITAKOUKUAN = "0.0";
							}
							salary.setS23(QITAKOUKUAN);
									
							//YINGFUGONGZI
							String YINGFUGONGZI = cells[32].getContents().trim();
							if(YINGFUGONGZI.trim().equals("")){
								YINGFUGONGZI = "0.0";
							}
							salary.setS24(YINGFUGONGZI);
									
							// S25 to S32 have no source column.
							salary.setS25("0.0");
							salary.setS26("0.0");
							salary.setS27("0.0");
							salary.setS28("0.0");
							salary.setS29("0.0");
							salary.setS30("0.0");
							salary.setS31("0.0");
							salary.setS32("0.0");
									
							//GS_SHEBAO_HEJI
							String GS_SHEBAO_HEJI = cells[33].getContents().trim();
							// Columns 33 and 34 fill S33 and S34, then S35 to S39 are fixed at
							// zero.
							if(GS_SHEBAO_HEJI.trim().equals("")){
								GS_SHEBAO_HEJI = "0.0";
							}
							salary.setS33(GS_SHEBAO_HEJI);
									
							//GS_GONGJIJIN_HEJI
							String GS_GONGJIJIN_HEJI = cells[34].getContents().trim();
							if(GS_GONGJIJIN_HEJI.trim().equals("")){
								GS_GONGJIJIN_HEJI = "0.0";
							}
							salary.setS34(GS_GONGJIJIN_HEJI);
									
							salary.setS35("0.0");
							salary.setS36("0.0");
							salary.setS37("0.0");
							salary.setS38("0.0");
							salary.setS39("0.0");
									
							//GR_HEJI_SHEBAO
							String GR_HEJI_SHEBAO = cells[35].getContents().trim();
							// Columns 35 to 37 fill S40 to S42, then S43 to S46 are fixed at zero.
							if(GR_HEJI_SHEBAO.trim().equals("")){
								GR_HEJI_SHEBAO = "0.0";
							}
							salary.setS40(GR_HEJI_SHEBAO);
									
							//GR_HEJI_GONGJIJIN
							String GR_HEJI_GONGJIJIN = cells[36].getContents().trim();
							if(GR_HEJI_GONGJIJIN.trim().equals("")){
								GR_HEJI_GONGJIJIN = "0.0";
							}
							salary.setS41(GR_HEJI_GONGJIJIN);
									
							//GONGZI_YINGSHUI
							String GONGZI_YINGSHUI = cells[37].getContents().trim();
							if(GONGZI_YINGSHUI.trim().equals("")){
								GONGZI_YINGSHUI = "0.0";
							}
							salary.setS42(GONGZI_YINGSHUI);
									
							salary.setS43("0.0");
							salary.setS44("0.0");
							salary.setS45("0.0");
							salary.setS46("0.0");
							
							//GESHUI
							String GESHUI = cells[38].getContents().trim();
							// Column 38 fills S48, column 30 fills S49 and column 39 fills S47.
							// S47 is set only from column 39, even though it is set after S48 and
							// S49.
							if(GESHUI.trim().equals("")){
								GESHUI = "0.0";
							}
							salary.setS48(GESHUI);
									
							//qitafafang
							String QITA_FAFANG = cells[30].getContents().trim();
							if(QITA_FAFANG.trim().equals("")){
								QITA_FAFANG = "0.0";
							}
							salary.setS49(QITA_FAFANG);
									
							//shuihoukouchu
							
							String SHUIHOUKOUCHU = cells[39].getContents().trim();
							if(SHUIHOUKOUCHU.trim().equals("")){
								SHUIHOUKOUCHU = "0.0";
							}
							salary.setS47(SHUIHOUKOUCHU);
									
							//MIRIFEN_DUIGONG_SHIFA
							String MIRIFEN_DUIGONG_SHIFA = cells[40].getContents().trim();
							// Columns 40 and 41 fill S50 and S51; index 41 is the highest one
							// read, which is why a row needs at least 42 cells.
							if(MIRIFEN_DUIGONG_SHIFA.trim().equals("")){
								MIRIFEN_DUIGONG_SHIFA = "0.0";
							}
							salary.setS50(MIRIFEN_DUIGONG_SHIFA);
									
							//SHIFAGONGZI_
							String SHIFAGONGZI_ = cells[41].getContents().trim();
							if(SHIFAGONGZI_.trim().equals("")){
								SHIFAGONGZI_ = "0.0";
							}
							salary.setS51(SHIFAGONGZI_);
									
							//FAXINDI
							String FAXINDI = cells[1].getContents().trim();
							// Column 1 fills S52 under the same empty-to-"0.0" rule as the amount
							// columns.
							if(FAXINDI.trim().equals("")){
								FAXINDI = "0.0";
							}
							salary.setS52(FAXINDI);
									
							salary.setS53("0.0");
							salary.setS54("0.0");
							salary.setS55("0.0");

							// S60 stamps the import time from DateUtils.now(); S61 and S62 are
							// empty strings.
							salary.setS60(DateUtils.now());						
							salary.setS61("");
							salary.setS62("");
							
							// A false return marks the row as failed, but the loop goes on with
							// the next row, so one bad row does not stop the rest.
							boolean b = GlobalLogics.getSalary().saveSalaryNewByImport(salary);
							if(!b){
								lsNot.add(DISPLAY_NAME);
							}
							if(j>400){
								break;
							}
						}catch(Exception e){
							// Any exception from the setters or the save call is caught per row:
							// the name is recorded as failed and processing continues with the
							// next row.
							lsNot.add(DISPLAY_NAME);
						}
						
 					}
 				}
 			}
		}

	 	// Failure takes precedence over success. The MSG is the failure prefix followed by the
	 	// names joined with commas, e.g. failing rows A and B give "...:A,B". Rows that did save
	 	// are not undone here.
	 	if(!lsNot.isEmpty()){
	 		r.put("STATUS", "0");
	 		r.put("MSG", "以下人员导入失败:"+StringUtils.join(lsNot, ","));
	 		return r;
	 	}
	 	// The success message tells the uploader that parsing succeeded and asks them to refresh
	 	// the page later.
	 	r.put("STATUS", "1");
		 r.put("MSG", "XLS解析成功,请等待更新入库,稍后请刷新此页");
	 	
	 	return r;
	}

	@WebMethod("salary/admin_user_get_page_list")
    public Record admin_user_get_page_list(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, qp,true,true);
		String SEARCH_STR = qp.getString("SEARCH_STR","");
		String WORK_AREA = qp.getString("WORK_AREA","999");
		
		String p =qp.getString("PAGE","") ;
		
		String START_TIME = qp.getString("START_TIME","") ;
		String END_TIME = qp.getString("END_TIME", "");
		try{
			if(!START_TIME.equals("")){
				START_TIME += " 00:00:00";
			}
			if(!END_TIME.equals("")){
				END_TIME += " 23:59:59";
			}
		}catch(Exception e){
		}
		
		int PAGE=0;
		if(!p.equals("")){PAGE = (int)qp.getInt("PAGE",0);
		}		
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if(!c.equals("")){COUNT = (int)qp.getInt("COUNT",20);
		}else{COUNT = 20;}
		Record rec = GlobalLogics.getSalary().getAllUserPageList(ctx, SEARCH_STR, WORK_AREA, PAGE, COUNT, START_TIME, END_TIME);
		return rec;
    }
	
	@WebMethod("salary/admin_update_column")
    public boolean admin_update_column(HttpServletRequest req,QueryParams qp) throws IOException{
		PortalContext.getContext(req, qp,false,true);
		
		String USER_ID = qp.checkGetString("USER_ID");
		String COLUMN_NAME = qp.checkGetString("COLUMN_NAME");
		String COLUMN_VALUE = qp.checkGetString("COLUMN_VALUE");
		
		return GlobalLogics.getSalary().updateUserByAdminColumn(USER_ID, COLUMN_NAME, COLUMN_VALUE);
	}
    
	@WebMethod("salary/user_delete")
    public boolean User_delete(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException {
    	Context ctx = PortalContext.getContext(req, qp,true,true);
    	String USER_ID = qp.checkGetString("USER_ID");
    	return GlobalLogics.getSalary().deleteUser(ctx, USER_ID);
    }
	@WebMethod("salary/get_single_admin")
    public Record get_single_admin(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException{
    	PortalContext.getContext(req, qp,true,true);
    	String USER_ID = qp.checkGetString("USER_ID");
    	return GlobalLogics.getSalary().getSingleForAdminUpdate(USER_ID);
    }
    @WebMethod("salary/admin_update")
    public boolean admin_update(HttpServletRequest req,QueryParams qp) throws IOException{
    	PortalContext.getContext(req, qp,true,true);
    	String USER_ID = qp.checkGetString("USER_ID");
    	String USER_NAME = qp.checkGetString("USER_NAME");
    	String DISPLAY_NAME = qp.checkGetString("DISPLAY_NAME");
    	String MOBILE = qp.getString("MOBILE","");
    	String MEMO = qp.getString("MEMO","");
    	String WORK_AREA = qp.getString("WORK_AREA", "1");
    	String ID_CARD = qp.getString("ID_CARD","");
    	String BANK_CARD = qp.getString("BANK_CARD","");
    	String IN_DATE = qp.getString("IN_DATE",""); 
    	String R_DATE = qp.getString("R_DATE","");
    	
    	// A non-empty Record from getExistsUserNameNotMe means the lookup found this USER_NAME on
    	// another user. The update is then refused with false before anything is written.
    	Record rec = GlobalLogics.getSalary().getExistsUserNameNotMe(USER_ID,USER_NAME);
    	if(!rec.isEmpty()){
    		return false;
    	}
    	boolean b = GlobalLogics.getSalary().updateUserByAdmin(USER_ID,USER_NAME,DISPLAY_NAME,MOBILE,MEMO,WORK_AREA,ID_CARD,BANK_CARD,IN_DATE,R_DATE);
    	return b;
    }
    
    @WebMethod("salary/new_single_user_delete")
    public boolean new_single_user_delete(HttpServletRequest req,QueryParams qp) throws IOException{
    	PortalContext.getContext(req, qp,true,true);
    	String IMPORT_ID=qp.checkGetString("IMPORT_ID");
    	return GlobalLogics.getSalary().deleteSalaryNew(IMPORT_ID);
    }
    
    @WebMethod("salary/new_single_user_update")
    public boolean new_single_user_update(HttpServletRequest req,QueryParams qp) throws IOException {
    	Context ctx = PortalContext.getContext(req, qp,true,true);
    	if(!verifySalaryAdmin(ctx)){
    		return false;
    	}
    	String IMPORT_ID=qp.checkGetString("IMPORT_ID");
    	String COL_NAME = qp.checkGetString("COL_NAME");
    	// The request parameter is spelled COL_VAUUE, so clients must send the value under that
    	// exact name.
    	String COL_VAUUE = qp.checkGetString("COL_VAUUE");
    	int ENCODE = (int)qp.getInt("ENCODE",0);
    	// ENCODE that is 0 or absent gives false; any other integer, e.g. 1 or -1, gives true, and
    	// the flag is passed to updateSalaryNew.
    	boolean encode = ENCODE==0?false:true;
    	return GlobalLogics.getSalary().updateSalaryNew(IMPORT_ID, COL_NAME, COL_VAUUE,encode);
    }
    @WebMethod("salary/new_single_user_save")
    public boolean new_single_user_save(HttpServletRequest req,QueryParams qp) throws IOException {
    	PortalContext.getContext(req, qp,true,true);
    	String MONTH_ID = qp.checkGetString("MONTH_ID");
    	String U0=qp.checkGetString("U0");
    	String U1 = qp.checkGetString("U1");
    	String U3 = qp.checkGetString("U3");
    	
    	Salary salary = new Salary();
    	salary.setMONTH_ID(MONTH_ID);
    	salary.setU1(U1);
    	// A new IMPORT_ID is generated here, exactly as in the import.
    	salary.setIMPORT_ID(String.valueOf(RandomUtils.generateId()));
    	salary.setU0(U0);
    	
    	// Any exception thrown by the setters is ignored, and the save below still runs with
    	// whatever fields were set by then.
    	try{
    		
    		salary.setU8("");
		
			salary.setU2("");
			
			salary.setU3(U3);
			salary.setU4("");
			salary.setU5("");
			salary.setU6("");
			salary.setU7("");
		
			//2-基本工资应发
			salary.setU9("");
			//工资
			salary.setS1("0.0");
			salary.setS2("0.0");
			salary.setS3("0.0");
			salary.setS4("0.0");
			salary.setS5("0.0");;
			salary.setS6("0.0");
			salary.setS7("0.0");
			salary.setS8("0.0");
			salary.setS9("0.0");;
			salary.setS10("0.0");
			salary.setS11("0.0");
			salary.setS12("0.0");
			salary.setS13("0.0");;
			salary.setS14("0.0");
			salary.setS15("0.0");
			salary.setS16("0.0");
			salary.setS17("0.0");;
			salary.setS18("0.0");
			salary.setS19("0.0");
			salary.setS20("0.0");
			salary.setS21("0.0");;
			salary.setS22("0.0");
			salary.setS23("0.0");
			salary.setS24("0.0");
			salary.setS25("0.0");;
			salary.setS26("0.0");
			salary.setS27("0.0");
			salary.setS28("0.0");
			salary.setS29("0.0");;
			salary.setS30("0.0");
			salary.setS31("0.0");
			salary.setS32("0.0");;
			salary.setS33("0.0");
			salary.setS34("0.0");
			salary.setS35("0.0");
			salary.setS36("0.0");;
			salary.setS37("0.0");
			salary.setS38("0.0");
			salary.setS39("0.0");;
			salary.setS40("0.0");
			salary.setS41("0.0");
			salary.setS42("0.0");
			salary.setS43("0.0");;
			salary.setS44("0.0");
			salary.setS45("0.0");
			salary.setS46("0.0");
			salary.setS47("0.0");
			salary.setS48("0.0");
			salary.setS49("0.0");
			salary.setS50("0.0");
			salary.setS51("0.0");
			salary.setS52("0.0");
			salary.setS53("0.0");
			salary.setS54("0.0");
			salary.setS55("0.0");
			salary.setS56("0.0");
			salary.setS57("0.0");
			salary.setS58("0.0");
			salary.setS59("0.0");
			
			// S60 records the creation time; S61 to S63 are empty strings, and S64 and S65 are
			// zero.
			salary.setS60(DateUtils.now());						
			salary.setS61("");
			salary.setS62("");
			salary.setS63("");
			salary.setS64("0.0");
			salary.setS65("0.0");
		}catch(Exception e){
		}
    	
		boolean b = GlobalLogics.getSalary().saveSalaryNewByImportTicket(salary);
    	return b;
    }
    
    @WebMethod("salary/new_single_user_update1") 
    public boolean new_single_user_update1(HttpServletRequest req,QueryParams qp) throws IOException {
    	PortalContext.getContext(req, qp,true,true);
    	String IMPORT_ID=qp.checkGetString("IMPORT_ID");
    	String U0=qp.checkGetString("U0");
    	String U1=qp.checkGetString("U1");
    	String U3=qp.checkGetString("U3");
    	return GlobalLogics.getSalary().updateSalaryNew1(IMPORT_ID, U0, U1,U3);
    }
    
    @WebMethod("salary/new_user_get_single")
    public Record new_user_get_single(HttpServletRequest req,QueryParams qp) throws IOException {
    	PortalContext.getContext(req, qp,true,true);
    	String IMPORT_ID = qp.checkGetString("IMPORT_ID");
    	return GlobalLogics.getSalary().getSingleSalaryNewForTicket(IMPORT_ID);
    }
    
    @WebMethod("salary/new_single_user_get")
    public Record new_single_user_get(HttpServletRequest req,QueryParams qp) throws IOException {
    	Context ctx = PortalContext.getContext(req, qp,true,true);
    	if(!verifySalaryAdmin(ctx)){return new Record();}
    	String IMPORT_ID = qp.checkGetString("IMPORT_ID");
    	return GlobalLogics.getSalary().getSingleSalaryNew(IMPORT_ID);
    }
    @WebMethod("salary/new_user_getall")
    public RecordSet new_user_getall(HttpServletRequest req,QueryParams qp) throws IOException {
    	Context ctx = PortalContext.getContext(req, qp,true,true);
    	if(!verifySalaryAdmin(ctx)){return new RecordSet();}
    	
    	String MONTH_ID = qp.checkGetString("MONTH_ID");
    	String U0 = qp.getString("U0","");
    	String U1 = qp.getString("U1","");
    	// The other arguments are fixed: an empty import id, 9, true, 999 and 999.
    	// new_user_get_send_email passes the same values, except that its 9 comes from the SEND
    	// parameter.
    	return GlobalLogics.getSalary().getSingleSalaryNewByMonthID(U0, U1, MONTH_ID, "", 9,true,999,999);
    }
    @WebMethod("salary/new_single_month_delete")
    public boolean new_single_month_delete(HttpServletRequest req,QueryParams qp) throws IOException{
    	Context ctx = PortalContext.getContext(req, qp,true,true);
    	if(!verifySalaryAdmin(ctx)){
    		return false;
    	}
    	String MONTH_ID=qp.checkGetString("MONTH_ID");
    	return GlobalLogics.getSalary().deleteSalaryNewMonth(MONTH_ID);
    }
    
    @WebMethod("salary/new_single_month_update")
    public boolean new_single_month_update(HttpServletRequest req,QueryParams qp) throws IOException {
    	Context ctx = PortalContext.getContext(req, qp,true,true);
    	
    	// The gate here accepts only the three inline ids, not the fourth id that
    	// verifySalaryAdmin also accepts. So a caller with that fourth id can create a month
    	// through new_single_month_save but gets false when updating one.
    	if(!ctx.getUser_id().equals("3039050863908970637")&&
				!ctx.getUser_id().equals("3041758627879893606")&&
				!ctx.getUser_id().equals("3088497428309516457")){
    		return false;
    	}
    	String MONTH_ID=qp.checkGetString("MONTH_ID");
    	String MONTH = qp.checkGetString("MONTH");
    	String MEMO = qp.checkGetString("MEMO");
    	return GlobalLogics.getSalary().updateSalaryNewMonth(MONTH_ID, MONTH, MEMO);
    }
    
    
    @WebMethod("salary/get_ticket_batch_list")
    public RecordSet get_ticket_batch_list(HttpServletRequest req,QueryParams qp) throws IOException{
    	PortalContext.getContext(req, qp,true,true);
    	RecordSet rs1 = GlobalLogics.getMallCashTicketLogic().getInsideCashticketBatch();
    	for(Record r:rs1){
    		r.put("TICKET_BATCH_CAN_USED", GlobalLogics.getSalary().batchTicketCanUsedCount(r.getString("TICKET_BATCH_ID")));
    	}
    	return rs1;
    }
    
    @WebMethod("salary/get_ticket_batch_detail")
    public RecordSet get_ticket_batch_detail(HttpServletRequest req,QueryParams qp) throws IOException{
    	PortalContext.getContext(req, qp,true,true);
    	int JH = (int)qp.getInt("JH",999);
    	int SY = (int)qp.getInt("SY",999);
    	RecordSet rs1 = GlobalLogics.getSalary().batchTicketCanUsedDetail(qp.checkGetString("TICKET_BATCH_ID"),JH,SY);
    	return rs1;
    }
    @WebMethod("salary/new_user_get_send_email")
    public RecordSet new_user_get_send_email(HttpServletRequest req,QueryParams qp) throws IOException {
    	Context ctx = PortalContext.getContext(req, qp,true,true);
    	if(!verifySalaryAdmin(ctx)){return new RecordSet();}
    	
    	String MONTH_ID = qp.checkGetString("MONTH_ID");
    	int SEND = (int)qp.getInt("SEND",9);
    	return GlobalLogics.getSalary().getSingleSalaryNewByMonthID("", "", MONTH_ID, "", SEND,true,999,999);
    }
    
    
    @WebMethod("salary/new_user_get_send_email_ticket")
    public RecordSet new_user_get_send_email_ticket(HttpServletRequest req,QueryParams qp) throws IOException {
    	PortalContext.getContext(req, qp,true,true);	
    	String MONTH_ID = qp.checkGetString("MONTH_ID");
    	String U0 = qp.getString("U0","");
    	String U1 = qp.getString("U1","");
    	int SEND_SALARY_MAIL = (int)qp.getInt("SEND",9);
    	int SEND_TICKET_MAIL = (int)qp.getInt("SEND_MAIL",999);
    	int HAS_TICKET=(int)qp.getInt("HAS_TICKET",999);
    	return GlobalLogics.getSalary().getSingleSalaryNewByMonthIDSimple(U0,U1,MONTH_ID, "", SEND_SALARY_MAIL,false,SEND_TICKET_MAIL,HAS_TICKET);
    }
    
    @WebMethod("salary/new_get_ticket_batch")
    public RecordSet new_get_ticket_batch(HttpServletRequest req,QueryParams qp) throws IOException{
    	PortalContext.getContext(req, qp,true,true);
    	String MONTH_ID = qp.checkGetString("MONTH_ID");
    	return GlobalLogics.getSalary().getSingleSalaryBatchTicket(MONTH_ID);
    }
    @WebMethod("salary/new_get_ticket_batch_send")
    public RecordSet new_get_ticket_batch_send(HttpServletRequest req,QueryParams qp) throws IOException{
    	Context ctx = PortalContext.getContext(req, qp,true,false);
    	if(!verifySalaryAdmin(ctx)){return new RecordSet();}
    	String MONTH_ID = qp.checkGetString("MONTH_ID");
    	RecordSet recs_batck_ticket = GlobalLogics.getSalary().getSingleSalaryBatchTicket(MONTH_ID);
    	String IMPORTS_IDS = qp.checkGetString("IMPORTS_IDS");
    	
    	List<String> ls =  StringUtils2.splitList(IMPORTS_IDS, ",", true);
    	for(String l:ls){
    		GlobalLogics.getSalary().saveSalaryMonthTicket(recs_batck_ticket,l,true);
    	}
    	// Returns the batch list, not per-id outcomes; the results of saveSalaryMonthTicket are
    	// not collected.
    	return recs_batck_ticket;
    }
    
    @WebMethod("salary/new_get_ticket_batch_send_mail")
    public void new_get_ticket_batch_send_mail(HttpServletRequest req,QueryParams qp) throws IOException{
    	
    	PortalContext.getContext(req, qp,true,false);
    	final String IMPORTS_IDS = qp.checkGetString("IMPORTS_IDS");
    	final String MONTH_ID = qp.checkGetString("MONTH_ID");
    	// The month record is read once, and its MONTH value is reused as YEAR_MONTH in every
    	// message.
    	Record month_single = GlobalLogics.getSalary().singleSalaryNewMonth(MONTH_ID);
    	
    	List<String> ls =  StringUtils2.splitList(IMPORTS_IDS, ",", true);
    	int msgCount = ls.size();
    	// queue the ids in groups of at most 100 per message
    	int c = 100;
		// groupCount is the ceiling of msgCount / 100: 250 ids give 3 groups, 200 ids give 2, and
		// 0 ids give 0, so nothing is queued.
		int groupCount = msgCount%c==0?msgCount/c:msgCount/c+1;
		for(int k=0;k<groupCount;k++){
			int min = c;
			// min is the size of group k: 100 for full groups and the remainder for the last one.
			// Example: with 250 ids, group 2 holds 250 - 200 = 50 ids, indices 200 to 249.
			if(msgCount-k*c<min){min=msgCount-k*c;}			
			List<String> this_ls = new ArrayList<String>();
			for(int m=k*c;m<k*c+min;m++){
				this_ls.add(ls.get(m));
			}
			Map<String,Object> cot = new HashMap<String,Object>();
			cot.put("MAIL_TYPE", 2);//MAIL_TYPE 1 email 2 ticket
			cot.put("MONTH_ID", MONTH_ID);
			// Each message carries its group's ids joined by commas, so one queue message stands
			// for up to 100 rows.
			cot.put("IMPORT_ID", StringUtils.join(this_ls, ","));
			cot.put("YEAR_MONTH",month_single.getString("MONTH"));
			MessageQueue.getInstance().send("erpMqSendSEmail", cot);							
		}
    	
    }
    
    @WebMethod("salary/new_get_ticket_batch_insert")
    public boolean new_get_ticket_batch_insert(HttpServletRequest req,QueryParams qp) throws IOException{
    	PortalContext.getContext(req, qp,true,true);
    	String MONTH_ID = qp.checkGetString("MONTH_ID");
    	String TICKET_BATCH_ID = qp.checkGetString("TICKET_BATCH_ID");
    	String TICKET_BATCH_NAME = qp.checkGetString("TICKET_BATCH_NAME");
    	// Only the first element of the comma split of TICKET_BATCH_NAME is stored, e.g. "x,y" is
    	// stored as "x".
    	TICKET_BATCH_NAME = StringUtils2.splitArray(TICKET_BATCH_NAME, ",", true)[0].toString();
    	return GlobalLogics.getSalary().saveBatchTicket(MONTH_ID, TICKET_BATCH_ID,TICKET_BATCH_NAME);
    }
    @WebMethod("salary/new_get_ticket_batch_update_count")
    public boolean new_get_ticket_batch_update_count(HttpServletRequest req,QueryParams qp) throws IOException{
    	PortalContext.getContext(req, qp,true,true);
    	String MONTH_ID = qp.checkGetString("MONTH_ID");
    	String TICKET_BATCH_ID = qp.checkGetString("TICKET_BATCH_ID");
    	int COUNT = (int)qp.checkGetInt("COUNT");
    	return GlobalLogics.getSalary().updateBatchTicketCount(MONTH_ID, TICKET_BATCH_ID, COUNT);
    }
    
    @WebMethod("salary/new_get_ticket_batch_delete")
    public boolean new_get_ticket_batch_delete(HttpServletRequest req,QueryParams qp) throws IOException{
    	PortalContext.getContext(req, qp,true,true);
    	String MONTH_ID = qp.checkGetString("MONTH_ID");
    	String TICKET_BATCH_ID = qp.checkGetString("TICKET_BATCH_ID");
    	return GlobalLogics.getSalary().deleteBatchTicketCount(MONTH_ID, TICKET_BATCH_ID);
    }
    @WebMethod("salary/new_single_month_save")
    public boolean new_single_month_save(HttpServletRequest req,QueryParams qp) throws IOException {
    	Context ctx = PortalContext.getContext(req, qp,true,true);
    	if(!verifySalaryAdmin(ctx)){
    		return false;
    	}
    	
    	String MONTH_ID = String.valueOf(RandomUtils.generateId());
    	String MONTH = qp.checkGetString("MONTH");
    	String MEMO = qp.checkGetString("MEMO");
    	
    	return GlobalLogics.getSalary().saveSalaryNewMonth(MONTH_ID, MONTH, MEMO);
    }
    
    @WebMethod("salary/new_month_getall")
    public RecordSet new_month_getall(HttpServletRequest req,QueryParams qp) throws IOException {
    	PortalContext.getContext(req, qp,true,true);
    	return GlobalLogics.getSalary().getSingleSalaryNewMonth();
    }
    
    /**
     * Accepts four hard-coded user ids: the three used by the inline checks plus one more. Because
     * equals compares exactly, any other id is rejected, including one that differs only by case
     * or surrounding spaces.
     */
    private boolean verifySalaryAdmin(Context ctx){
    	if(
    	     ctx.getUser_id().equals("3216046400859175481")
    	    	||ctx.getUser_id().equals("3039050863908970637")
    	    	||ctx.getUser_id().equals("3041758627879893606")
    	    	||ctx.getUser_id().equals("3088497428309516457")
    	){
    		return true;
    	}else{
    		return false;
    	}
    }
    //确认发送邮件
    @WebMethod("salary/send_user_salary_eamil")
    public boolean send_user_salary_eamil(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException {
    	// Queues one MAIL_TYPE 1 message per salary row of MONTH_ID. IMPORT_ID is read without a
    	// default and passed as the import-id filter. The method returns true whenever it
    	// completes, even when no row matches and nothing is queued.
    	PortalContext.getContext(req, qp,true,true);
    	String MONTH_ID = qp.checkGetString("MONTH_ID");
    	String IMPORT_ID = qp.getString("IMPORT_ID");
    	RecordSet recs = GlobalLogics.getSalary().getSingleSalaryNewByMonthID("", "", MONTH_ID, IMPORT_ID, 9, true,999,999);
    	// The month record is read once, and its MONTH value is reused for every message.
    	Record month = GlobalLogics.getSalary().singleSalaryNewMonth(MONTH_ID);
    	String YEAR_MONTH = month.getString("MONTH");
    	for(Record r:recs){
    		Map<String,Object> cot = new HashMap<String,Object>();
			cot.put("MAIL_TYPE", 1);//MAIL_TYPE 1 email 2 ticket
			cot.put("MONTH_ID", MONTH_ID);
			// Each message holds a single IMPORT_ID, unlike the ticket mail, so 250 rows give 250
			// messages.
			cot.put("IMPORT_ID", r.getString("IMPORT_ID"));
			cot.put("YEAR_MONTH",YEAR_MONTH );
			MessageQueue.getInstance().send("erpMqSendSEmail", cot);							
		}
    	
    	return true;
    }
    
    /**
     * Builds a Thread, returned as a Runnable, that calls singleSendSalaryEmail directly for each
     * record's IMPORT_ID when run.
     */
    private Runnable sendUserSalaryEmailNew(final String MONTH_ID,final RecordSet recs,final String YEAR_MONTH){
    	 return new Thread(){
    		public void run(){
    			// YEAR_MONTH must contain a "-": the part before it is read as the year and the
    			// next part as the month. A value without "-" makes split(...)[1] throw
    			// ArrayIndexOutOfBoundsException.
    			String title = YEAR_MONTH.split("-")[0]+"年"+YEAR_MONTH.split("-")[1]+"月薪酬明细";
    			for(Record r:recs){
    	    		GlobalLogics.getSalary().singleSendSalaryEmail(MONTH_ID,r.getString("IMPORT_ID"),YEAR_MONTH);
    	    	}
    		}
    	};
    }
}
