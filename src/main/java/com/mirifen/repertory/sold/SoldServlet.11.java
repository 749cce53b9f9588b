package com.mirifen.repertory.sold;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringUtils;

public class SoldServlet extends WebMethodServlet
{

	@WebMethod("sold/export_channel_order_to_excel")
	public Object export_channel_order_to_excel(HttpServletRequest req,QueryParams qp) throws IOException{
		PortalContext.getContext(req, qp, true, true);
		String pickup_time = qp.getString("pickup_time", "");
		RecordSet channelList =  GlobalLogics.getSysSold().getChannelByLikeName("严选");
		int channelId = 1003;
		if (channelList != null && channelList.size() > 0) {
			channelId = (int)channelList.get(0).getInt("CHANNEL_ID");
		}
		RecordSet recordSet =  GlobalLogics.getSysSold().queryImportOrder(channelId, pickup_time);
		ExcelContext c = new ExcelContext();
		c.sheetName="网易严选订单";
		c.titles.addAll(Arrays.asList("编号","订单号","收件人姓名","收件人手机","详细地址","总计数","商品名称","商品数量","skuId","物流公司","物流编号","子单号","下单时间","省","市","区","包裹号"));
		for (Record e : recordSet) {
			String addPros = e.getString("REMARK");
			JSONObject jsonObject = JSONObject.fromObject(addPros);
			String skuDetail = jsonObject.getString("sku_detail");
			System.out.println(skuDetail);
			String[] skuArray = skuDetail.split("\\|");
			int total = 0;
			for (String sku : skuArray) {
				String[] tempArr = sku.split("@");
				total += Integer.parseInt(tempArr[1]);
			}
			for (String sku : skuArray) {
				String[] tempArr = sku.split("@");
				Record d = new Record()
						.set("channel_code", jsonObject.getString("channel_code"))
						.set("CHANNEL_ORDER_NO", e.getString("CHANNEL_ORDER_NO"))
						.set("CONSIGNEE_NAME", e.getString("CONSIGNEE_NAME"))
						.set("CONSIGNEE_PHONE", e.getString("CONSIGNEE_PHONE"))
						.set("CONSIGNEE_ADDR", e.getString("CONSIGNEE_ADDR"))
						.set("total", total)
						.set("PRODUCT_NAME", tempArr[2])
						.set("PRODUCT_COUNT", tempArr[1])
						.set("SKU_ID", tempArr[0])
						.set("DELIVER_NAME", e.getString("DELIVER_NAME"))
						.set("WAYBILL_NO", e.getString("WAYBILL_NO"))
						.set("SUB_ORDER_NO", "")
						.set("ORDER_CREATE_TIME", e.getString("ORDER_CREATE_TIME"))
						.set("CONSIGNEE_PROVINCENAME", e.getString("CONSIGNEE_PROVINCENAME"))
						.set("CONSIGNEE_CITYNAME", e.getString("CONSIGNEE_CITYNAME"))
						.set("CONSIGNEE_AREANAME", e.getString("CONSIGNEE_AREANAME"))
						.set("PACKAGE_CODE", jsonObject.getString("channel_packagecode"));
				c.data.add(d);
			}
		}
		return Tools.excelResult(c);

	}

	//获得地理分布
	@WebMethod("sold/get_map_address")
	public RecordSet get_map_address(HttpServletRequest req,QueryParams qp) throws IOException{
		PortalContext.getContext(req, qp, true, true);
		String PSRQ1 = qp.getString("PSRQ1","");
		String PSRQ2 = qp.getString("PSRQ2","");
		String DELIVER_IDS = qp.getString("DELIVER_IDS","6");
		String CONSIGNEE_PROVINCENAME = qp.getString("CONSIGNEE_PROVINCENAME","北京");	//省
		String CONSIGNEE_CITYNAME = qp.getString("CONSIGNEE_CITYNAME","北京市");		//市
		String CONSIGNEE_AREANAME = qp.getString("CONSIGNEE_AREANAME","");		//区
		return GlobalLogics.getSysSold().getAddrMap(PSRQ1,PSRQ2,DELIVER_IDS,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME);
	}
	//获得地理分布热力图
	@WebMethod("sold/get_heat_map")
	public RecordSet get_heat_map(HttpServletRequest req,QueryParams qp) throws IOException{
		PortalContext.getContext(req, qp, true, true);
		String PSRQ1 = qp.getString("PSRQ1","");
		String PSRQ2 = qp.getString("PSRQ2","");
		String BC = qp.getString("BC","9");
		String DELIVER_IDS = qp.getString("DELIVER_IDS","6");
		String CONSIGNEE_PROVINCENAME = qp.getString("CONSIGNEE_PROVINCENAME","北京");	//省
		String CONSIGNEE_CITYNAME = qp.getString("CONSIGNEE_CITYNAME","北京市");		//市
		String CONSIGNEE_AREANAME = qp.getString("CONSIGNEE_AREANAME","");		//区
		return GlobalLogics.getSysSold().getAddrHeatMap(PSRQ1,PSRQ2,DELIVER_IDS,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,BC);
	}
	//把产品数量从旧库位转到新库位，PRO_VALUES 格式为 产品@数量,产品@数量
	@WebMethod("sold/kc_sj_trans")
	public boolean kc_sj_trans(HttpServletRequest req,QueryParams qp) throws IOException{
		PortalContext.getContext(req, qp, true, true);
		String PRO_VALUES = qp.checkGetString("PRO_VALUES");
		String OLD_KW_ID = qp.checkGetString("OLD_KW_ID");
		String NEW_KW_ID = qp.checkGetString("NEW_KW_ID");
		String START_TIME = qp.checkGetString("START_TIME");
		String sj_type = qp.getString("SJ_TYPE", InventoryConfig.yunyingId.toString());
		List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
		for(String pro_str:ls_p) {
			List<String> lp = StringUtils2.splitList(pro_str, "@", true);
			if(lp.size() < 2) {
				continue;
			}
			boolean b =	GlobalLogics.getProStorage().saveProSjForNew(lp.get(0), Integer.parseInt(lp.get(1)), START_TIME, OLD_KW_ID, false,sj_type);
			if(b) {
				b = GlobalLogics.getProStorage().saveProSjForNew(lp.get(0), Integer.parseInt(lp.get(1)), START_TIME, NEW_KW_ID, true,sj_type);
			}
		}
		return true;
	}

	@WebMethod("sold/data_excel_insert_new")
	public Record data_kd_excel_insert_new(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException, BiffException{
		Context ctx = PortalContext.getContext(req, qp, false, false);
		FileItem file_item = qp.getFile("Filedata");
		int TYPE = (int)qp.checkGetInt("TYPE");
		int SOLD_TYPE_ID = (int)qp.checkGetInt("SOLD_TYPE_ID");
		int SOLD_DEPT_ID = (int)qp.checkGetInt("SOLD_DEPT_ID");
		int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 5L);
		//返回一个标准的 record对象 这样前端ext的上传控件就给出相应的提示了	{"success":"true","ERROR_TYPE":"1，2,0"}	//0一直正常上传　1文档类型错误　2内容存在问题 
		Record return_rec = new Record();
		if (file_item == null || file_item.getSize() <= 0){
		} else {
			String contentType = file_item.getContentType().toUpperCase();	//类型，不要使用filename判断，只判断类型
			if (contentType.contains("CSV"))
			{//不支持csv类型的文件
				return_rec.put("ERROR_TYPE", "1");
				return_rec.put("ERRORS", "1");
				return_rec.put("ERROR_MSG", "file type error");
				
			}else if (contentType.contains("EXCEL"))
			{//只支持excel的xls类型的文件
				return_rec = readExcelSoldDataXLSNew(ctx,file_item,return_rec,TYPE,CHANNEL_ID,SOLD_TYPE_ID,SOLD_DEPT_ID);
			}else{
				return_rec.put("ERROR_TYPE", "1");
				return_rec.put("ERRORS", "1");
				return_rec.put("ERROR_MSG", "file type error");
				
			}			
		}
		return return_rec;
	}

	private Record readExcelSoldDataXLSNew (Context ctx,FileItem file_item,Record return_rec,int type,int CHANNEL_ID,int SOLD_TYPE_ID,int SOLD_DEPT_ID) throws BiffException{
			Workbook wb = null;
			try { wb = Workbook.getWorkbook(file_item.getInputStream()); } catch (BiffException e1) { e1.printStackTrace();} catch (IOException e1) { e1.printStackTrace();}
			if (wb == null )
			{
				return_rec.put("ERROR_TYPE", "1");
				return_rec.put("ERRORS", "1");
				return_rec.put("ERROR_MSG", "file type error");
				
				return return_rec;
			}
	        Sheet[] sheet = wb.getSheets();
	        int rowNum = 0;
	        //错误统计
	        int err_all = 0;      //统计全部的错误数
	        
	        List<String> ls_err_addr = new ArrayList<String>();
	        List<String> ls_err_user = new ArrayList<String>();
	        List<String> ls_err_date = new ArrayList<String>();
	        List<String> ls_err_money = new ArrayList<String>();
	        List<String> ls_err_pro = new ArrayList<String>();
	        List<String> ls_err_pack = new ArrayList<String>();
	        List<String> ls_err_double = new ArrayList<String>();
	        List<String> ls_err_memo = new ArrayList<String>();
	        List<String> ls_err_imports_success = new ArrayList<String>();
	        RecordSet recs_check_error_out = new RecordSet();
	        RecordSet recs_check_ok = new RecordSet();
        	if(sheet!=null&&sheet.length>0){
                for (int i = 0; i < 1; i++) {
                        sheet[i].getName();
                        rowNum = sheet[i].getRows();
                        for (int j = 1; j < rowNum; j++) {
                        	Cell[] cells = sheet[i].getRow(j);
    						int ERR_ = 0;	//错误数
    						String CHANNEL_ORDER_NO = "";
    						try{
    							CHANNEL_ORDER_NO = cells[9].getContents().trim();
    						}catch(Exception e){
    							ERR_++;
    						}

    						Record record_out = new Record();
    						//省份匹配
    						String CONSIGNEE_PROVINCENAME = "";
    						try{
    							CONSIGNEE_PROVINCENAME = cells[0].getContents().trim();
    							Record province = GlobalLogics.getSysSold().getSingleProvinceByName(CONSIGNEE_PROVINCENAME);
    							if(!province.isEmpty()){
    								if(province.getString("PROVINCE_NAME").indexOf("武汉")>=0||province.getString("PROVINCE_NAME").indexOf("郑州")>=0||province.getString("PROVINCE_NAME").indexOf("长沙")>=0){
    									ERR_++;
    	    							ls_err_addr.add(CHANNEL_ORDER_NO);
    								}else{
    									record_out.put("CONSIGNEE_PROVINCENAME", province.getString("PROVINCE_NAME"));
    								}
    							}else{
    								ERR_++;
	    							ls_err_addr.add(CHANNEL_ORDER_NO);
    							}
    						}catch(Exception e){
    							ERR_++;
    							ls_err_addr.add(CHANNEL_ORDER_NO);
    						}
    						//市区 准化
    						String CONSIGNEE_CITYNAME = "";
    						String CityId = "";
    						try{
    							CONSIGNEE_CITYNAME = cells[1].getContents().trim();
    							Record city = GlobalLogics.getSysSold().getSingleCityByName(CONSIGNEE_CITYNAME);
    							if(!city.isEmpty()){
    								record_out.put("CONSIGNEE_CITYNAME", city.getString("CITY_NAME"));
    								CityId = city.getString("CITY_ID");   								
    							}else{
    								ERR_++;
    								ls_err_addr.add(CHANNEL_ORDER_NO);
    							}
    						}catch(Exception e){
    							ERR_++;
    							ls_err_addr.add(CHANNEL_ORDER_NO);
    						}
    						
    						String CONSIGNEE_AREANAME = "";
    						try{
    							CONSIGNEE_AREANAME = cells[2].getContents().trim();
								record_out.put("CONSIGNEE_AREANAME", CONSIGNEE_AREANAME);
    						}catch(Exception e){
    							ERR_++;
    							ls_err_addr.add(CHANNEL_ORDER_NO);
    						}
    						String CONSIGNEE_ADDR = "";
    						try{
    							CONSIGNEE_ADDR = cells[3].getContents().trim();
								record_out.put("CONSIGNEE_ADDR", CONSIGNEE_ADDR);
    						}catch(Exception e){
    							ERR_++;
    							ls_err_addr.add(CHANNEL_ORDER_NO);
    						}
    						String CONSIGNEE_NAME = "";
    						try{
    							CONSIGNEE_NAME = cells[4].getContents().trim();
								record_out.put("CONSIGNEE_NAME", CONSIGNEE_NAME);
    						}catch(Exception e){
    							ERR_++;
    							ls_err_user.add(CHANNEL_ORDER_NO);
    						}
    						String CONSIGNEE_PHONE = "";
    						try{
    							CONSIGNEE_PHONE = cells[5].getContents().trim();
								record_out.put("CONSIGNEE_PHONE", CONSIGNEE_PHONE);
								if(!Constants.isMobileNO(CONSIGNEE_PHONE)){
        							ERR_++;
        							ls_err_user.add(CHANNEL_ORDER_NO);
        						}
    						}catch(Exception e){
    							ERR_++;
    							ls_err_user.add(CHANNEL_ORDER_NO);
    						}
    						
    						String DELIVER_DATE = "";
    						try{
    							DELIVER_DATE = cells[6].getContents().trim();
								record_out.put("DELIVER_DATE", DELIVER_DATE);
								List<String> ls_d = StringUtils2.splitList(DELIVER_DATE, "-", true);
								if(ls_d.size()!=3){
        							ERR_++;
        							ls_err_date.add(CHANNEL_ORDER_NO);
        						}
								if(DELIVER_DATE.contains(" ")||DELIVER_DATE.contains("/")||DELIVER_DATE.contains(":")){
        							ERR_++;
        							ls_err_date.add(CHANNEL_ORDER_NO);
        						}
    						}catch(Exception e){
    							
    						}
    						
    						String AreaId = "";
    						String ProvinceId = "";
							RecordSet area = GlobalLogics.getSysSold().getAllAreaByName(CityId, CONSIGNEE_AREANAME);
							if(area.size()<=0){
								ls_err_addr.add(CHANNEL_ORDER_NO);
								ERR_++;
							}else{
								int k = 0;
								for (Record rec_a : area) {
									AreaId = rec_a.getString("AREA_ID");
									CityId = rec_a.getString("CITY_ID");
									Record city = GlobalLogics.getSysSold().getSingleCity(CityId);
									ProvinceId = city.getString("PROVINCE_ID");
									String city_name = city.getString("CITY_NAME");
									if(city_name.equals(CONSIGNEE_CITYNAME) && ProvinceId.length()>0){
										k++;
									}
								}
								if(k==0){
									ls_err_addr.add(CHANNEL_ORDER_NO);
									ERR_++;
								}
							}
    						int SPEC = 0;
    						try{
    							SPEC = Integer.parseInt(cells[8].getContents().trim());
    						}catch(Exception e){
        					 	ls_err_pack.add(CHANNEL_ORDER_NO);
        					 	ERR_++;
        					}
    						

    						
    						SimpleDateFormat formatter   =   new   SimpleDateFormat("yyyy-MM-dd");
    						Date date =null; 
    						try { date = formatter.parse(DELIVER_DATE); } catch (ParseException e1) { ERR_++;ls_err_date.add(CHANNEL_ORDER_NO); }
    						String ORDER_CREATE_TIME = "";
    						try{
    							ORDER_CREATE_TIME = cells[10].getContents().trim();
    							ORDER_CREATE_TIME = Constants.dateLongToString(Constants.dateString2long(ORDER_CREATE_TIME));
    						}catch(Exception e){
    							ls_err_date.add(CHANNEL_ORDER_NO);
    							 ERR_++;
    						}
    						String PRICE = "";
    						try{
    							PRICE = cells[11].getContents().trim();
    							Float.parseFloat(PRICE);
    						}catch(Exception e){
    							ls_err_money.add(CHANNEL_ORDER_NO);
    						 	ERR_++;
    						}
    						String LY_NC = "";
    						try{
    							LY_NC = cells[12].getContents().trim();
    							if(Constants.length(LY_NC) > 6)
    								LY_NC = LY_NC.substring(0,3);
    						}catch(Exception e){
    							 
    						}
    						String LY_NEIR = "";
    						try{
    							LY_NEIR = cells[13].getContents().trim();
    							if(Constants.length(LY_NEIR) > 22)
    								LY_NEIR = LY_NEIR.substring(0,11);
    						}catch(Exception e){
    							 
    						}
    						String CHANNEL_CODE = "";
    						try{
    							CHANNEL_CODE = cells[14].getContents().trim();
    						}catch(Exception e){
    						}
    						String SKU_COUNT = "";
    						try{
    							SKU_COUNT = cells[15].getContents().trim();
    						}catch(Exception e){
    						}
    						String CHANNEL_SKU = "";
    						try{
    							CHANNEL_SKU = cells[16].getContents().trim();
    						}catch(Exception e){
    						}
    						String CHANNEL_PACKAGECODE = "";
    						try{
    							CHANNEL_PACKAGECODE = cells[17].getContents().trim();
    						}catch(Exception e){
    						}
    						
    						String sp_long_name = "";
    						RecordSet new_pros = new RecordSet();
    						try
    						{
    							sp_long_name = cells[7].getContents().trim();	//解析产品
    							record_out.put("PRO_NAMES", sp_long_name);
    							List<String> ls_pro_names = StringUtils2.splitList(sp_long_name, ")", true);    			
    							for(String l:ls_pro_names)
    							{
			   						List<String> t0 = StringUtils2.splitList(l, "(", true);
    								if(t0.size()!=2)
    	    						{
    		   						 	ERR_++;
    		   						    ls_err_pro.add(CHANNEL_ORDER_NO);
    		   						    continue;
    	    						}
    								int PRO_COUNT = Integer.parseInt(t0.get(1));
    								String pro_name = t0.get(0);
    								Record pro = GlobalLogics.getSysProduct().getSingleProductBaseByName(pro_name);
    								if(pro.isEmpty())
    								{
    									ls_err_pro.add(CHANNEL_ORDER_NO);
    									ERR_++;
    									continue;
    								}
    								Record rec_pro = new Record();
    								rec_pro.put("PRO_ID", pro.getString("PRO_ID"));
    								rec_pro.put("PRO_COUNT", PRO_COUNT);
    								new_pros.add(rec_pro);
    							}
    						}catch(Exception e){ }
    						record_out.put("ERR_S", ERR_);
    						if(ERR_!=0){
    							recs_check_error_out.add(record_out);
    						}
    						err_all += ERR_;
    						if(ERR_==0){
    							//可以保存进入数据库
    							Record IMPORT_RESULT = GlobalLogics.getSysSold().saveOrderImportRecord(CHANNEL_ID, CHANNEL_ORDER_NO, CONSIGNEE_NAME, CONSIGNEE_PHONE, CONSIGNEE_ADDR  , CONSIGNEE_PROVINCENAME
        						, CONSIGNEE_CITYNAME, CONSIGNEE_AREANAME, DELIVER_DATE, SPEC, sp_long_name, ORDER_CREATE_TIME, PRICE, "", "", "", 4, LY_NC, LY_NEIR, "", "",SOLD_TYPE_ID,SOLD_DEPT_ID);
    							if(IMPORT_RESULT.getString("STATUS").equals("EXISTS")){
    								err_all += ERR_;
    								recs_check_error_out.add(record_out);
    							}else{
    								// 严选导入 编码之类的
    								Record channel = GlobalLogics.getSysSold().getChannel(CHANNEL_ID);
    								if (!channel.isEmpty()) {
    									if (channel.getString("CHANNEL_NAME").indexOf("严选") > -1) {
    										GlobalLogics.getSysSold().updateOrderImportRecord(
												IMPORT_RESULT.getString("IMPORT_NO"), CHANNEL_ORDER_NO, 
												CHANNEL_ID, CHANNEL_CODE, SKU_COUNT, 
												CHANNEL_SKU, CHANNEL_PACKAGECODE, 
												sp_long_name, IMPORT_RESULT.getString("STATUS"));
    									}
    								}
    							}
    						}
                        }
        			}
        	}       	
        	if(type==1){
        		//获取统计信息
    			return_rec.put("ERROR_TYPE", "2");
    			return_rec.put("ERRORS", err_all);
    			return_rec.put("ERROR_MSG", "data error");
    			return_rec.put("DATA", recs_check_error_out);
    			return_rec.put("ERR_MONEY", StringUtils.join(ls_err_money,","));
    			return_rec.put("ERR_ADDR", StringUtils.join(ls_err_addr,","));
    			return_rec.put("ERR_USER", StringUtils.join(ls_err_user,","));
    			return_rec.put("ERR_DATE", StringUtils.join(ls_err_date,","));
    			return_rec.put("ERR_PRO", StringUtils.join(ls_err_pro,","));
    			return_rec.put("ERR_PACK", StringUtils.join(ls_err_pack,","));
    			return_rec.put("ERR_DOUBLE", StringUtils.join(ls_err_double,","));
    			return_rec.put("ERR_MEMO", StringUtils.join(ls_err_memo,","));
        	}

			return return_rec;
	}

}
