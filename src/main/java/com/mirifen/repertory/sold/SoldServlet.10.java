package com.mirifen.repertory.sold;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.Tools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

// sold servlet for web request
public class SoldServlet extends WebMethodServlet {

    /**
     * Builds a task that notifies consignees about shipped orders; it is returned unstarted, so
     * the caller decides which thread runs it. An exception on one record stops the remaining
     * records.
     */
    private Runnable sendStatusMsg(final Context ctx, final RecordSet recs) {
        Runnable run = new Thread() {
            @Override
            public void run() {

                for (Record record : recs) {
                    String MSISDN = record.getString("CONSIGNEE_PHONE");
                    String DELIVER_NAME = record.getString("DELIVER_NAME");
                    String WAYBILL_NO = record.getString("WAYBILL_NO");
                    // The flag joins phone and order number, e.g. "13800000000_A123", so each
                    // order to each phone gets its own key.
                    String FLAG_STR = MSISDN + "_" + record.getString("ORDER_NO");
                    Record deliver = GlobalLogics.getSysSold().getDeliver(record.getString("DELIVER_ID"));

                    // An SMS goes out only when a waybill exists, the delivery date falls on today
                    // (compared as the first 10 chars, e.g. "2024-05-01"), and the carrier has
                    // SEND_SMS set to 1; DELIVER_DATE shorter than 10 chars throws and ends the
                    // whole loop.
                    if (record.getString("WAYBILL_NO").length() > 0 && record.getString("DELIVER_DATE").substring(0, 10).equals(DateUtils.now().substring(0, 10)) && deliver.getInt("SEND_SMS") == 1) {
                        GlobalLogics.getSmsLogic().sendSmsToSendAuto(ctx, record.getString("ORDER_NO"), MSISDN, DELIVER_NAME, WAYBILL_NO, FLAG_STR);
                    }


                    // The template message needs only a waybill and SEND_TEMPLETE = 1 on the
                    // carrier; unlike the SMS it is not limited to today's deliveries.
                    if (WAYBILL_NO.length() > 0 && deliver.getInt("SEND_TEMPLETE") == 1) {
                        Record orderMain = GlobalLogics.getMallOrderLogic().queryIdentity(t_mall_order_main.class, record.getString("ORDER_MAIN_NO"));
                        // buyFlag 1 selects the monthly-order message, any other value the one-off
                        // message.
                        if (orderMain.getInt("buyFlag") == 1) {
                            GlobalLogics.getMallOrderLogic().sendOrderDeliveredMonthMessage("", record.getString("ORDER_NO"));
                        } else {
                            GlobalLogics.getMallOrderLogic().sendOrderDeliveredOnceMessage("", record.getString("ORDER_NO"));
                        }
                    }
                }
            }
        };
        return run;
    }




    @WebMethod(value = "sold/data_get_by_area")//区域配送日报表单到量
    public RecordSet data_get_by_area(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);


        // THRQ is mandatory; checkGetString rejects the request when it is missing.
        String THRQ = qp.checkGetString("THRQ");//退货日期
        String BIG_AREA = qp.getString("BIG_AREA", "");    //0全部，1城市，2偏远市

       return GlobalLogics.getSysSold().dailyReportThAreaAll(THRQ, BIG_AREA);

    }

    @WebMethod(value = "sold/data_get_by_area_month")//区域配送日报表单量导出日期段查询
    public RecordSet data_get_by_area_month(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");//品牌id
        String DELIVER_ID = qp.getString("DELIVER_ID", "999");//快递公司id
        String BIG_AREA = qp.getString("BIG_AREA", "");    //0全部，1城市，2偏远市
        String B2C = qp.getString("B2C", "999");    //0全部，1非b2c1 b2c

       return GlobalLogics.getSysSold().dailyReportThAreaMonthAll_override(DELIVER_ID, CHANNEL_ID, START_TIME, END_TIME, BIG_AREA, B2C);
    }
    
    @WebMethod(value = "sold/excel_data_get_by_area_month")
    public Object excel_data_get_by_area_month(HttpServletRequest req, QueryParams qp)throws IOException{
    	RecordSet data = data_get_by_area_month(req, qp);
    	ExcelContext ec = new ExcelContext();
    	ec.sheetName = "导出";
    	// Flattens the province -> city nesting so each output row is one city carrying its
    	// province name.
    	for (Record e : data) {
			String CONSIGNEE_PROVINCENAME = e.getString("CONSIGNEE_PROVINCENAME");
			RecordSet data_subs = e.getRecordSet("PROVINCE_CITY_DATA");
			for (Record e1 : data_subs) {
				String CONSIGNEE_CITYNAME = e1.getString("CONSIGNEE_CITYNAME");
				String CITY_ORDER_COUNT = e1.getString("CITY_ORDER_COUNT");
				String CITY_COUNT = e1.getString("CITY_COUNT");
				Record el = new Record();
				el.put("CONSIGNEE_PROVINCENAME", CONSIGNEE_PROVINCENAME);
				el.put("CONSIGNEE_CITYNAME", CONSIGNEE_CITYNAME);
				el.put("CITY_ORDER_COUNT", CITY_ORDER_COUNT);
				el.put("CITY_COUNT", CITY_COUNT);
				ec.data.add(el);
			}
		}
    	// Titles must stay in the same order as the four keys put into each row.
    	ec.titles.addAll(Arrays.asList("省","城市","订单","箱数"));
    	return Tools.excelResult(ec);
    }

    @WebMethod(value = "sold/data_get_by_area_month_th")//区域配送日报表单量导出日期段查询退换货
    public RecordSet data_get_by_area_month_th(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");//品牌id
        String BIG_AREA = qp.getString("BIG_AREA", "");    //0全部，1城市，2偏远市
        String B2C = qp.getString("B2C", "999");    //0全部，1非b2c1 b2c

       return GlobalLogics.getSysSold().dailyReportThAreaMonthAllTh_fast(CHANNEL_ID, START_TIME, END_TIME, BIG_AREA, B2C);
    }

    @WebMethod(value = "sold/data_get_by_area_month_th_new")//区域配送日报表单量导出日期段查询退换货
    public RecordSet data_get_by_area_month_th_new(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String B2C = qp.getString("B2C", "999");    //0全部，1非b2c1 b2c

        return GlobalLogics.getSysSold().dailyReportThAreaMonthAllTh_fast_new(START_TIME, END_TIME, B2C);
    }

    @WebMethod(value = "sold/data_get_by_box60")//周转箱使用情况
    public Record data_get_by_box60(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String DC_TYPE = qp.getString("DC_TYPE", "1");//是哪处库
        // The store type is mapped to a list of warehouse ids before querying; DC_TYPE defaults to
        // "1".
        String kw_ids = Constants.getDcType(DC_TYPE);

        return GlobalLogics.getSysSold().dailyReportUsedBox60(START_TIME, END_TIME, kw_ids);
    }


    @WebMethod(value = "sold/data_get_by_area_month_th_wlf1")//区域配送日报表单量导出日期段查询退换货物流及自提所发订单
    public RecordSet data_get_by_area_month_th_wlf1(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String DC_TYPE = qp.getString("DC_TYPE", "1");//是哪处库
        // 999 in these filters stands for "not restricted", as with the other 999 defaults in this
        // class.
        int DELIVER_LX = (int) qp.getInt("DELIVER_LX", 999);//0快递1自提
        int DELIVER_TYPE = (int) qp.getInt("DELIVER_TYPE", 999);//0 b2c 1 传统
        String kw_ids =  Constants.getDcType(DC_TYPE);

        return GlobalLogics.getSysSold().dailyReportThAreaMonthAllTh_wlf1(START_TIME, END_TIME, kw_ids, DELIVER_LX, DELIVER_TYPE);
    }


    @WebMethod(value = "sold/data_get_by_wlyc")//物流延迟单页主数据
    public RecordSet data_get_by_wlyc(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//开始时间
        String END_TIME = qp.getString("END_TIME", "");//结束时间
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");//品牌

        return GlobalLogics.getSysSold().dailyReportWlyc(START_TIME, END_TIME, CHANNEL_ID);
    }


    @WebMethod(value = "sold/data_get_by_wlyc_city")//物流延迟点开后二级页面城市信息
    public RecordSet data_get_by_wlyc_city(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String DELIVER_ID = qp.getString("DELIVER_ID", "");//快递公司id
        String START_TIME = qp.getString("START_TIME", "");//开始时间
        String END_TIME = qp.getString("END_TIME", "");//结束时间
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");//品牌

        return GlobalLogics.getSysSold().dailyReportWlCityDetails(DELIVER_ID, START_TIME, END_TIME, CHANNEL_ID);
    }


    @WebMethod(value = "sold/data_get_by_wlyc_all_orders")//物流延迟点开后导出所有相关订单
    public String data_get_by_wlyc_all_orders(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//开始时间
        String END_TIME = qp.getString("END_TIME", "");//结束时间

        RecordSet recs = GlobalLogics.getSysSold().getShiJWlsj(START_TIME, END_TIME);
        // An empty result returns the text "NO DATA" instead of a URL, so callers must tell the
        // two apart.
        if (recs.size() <= 0) return "NO DATA";

        return makeExcelForWlyc(ctx, req ,recs, START_TIME, END_TIME, "production_search");
    }

    /**
     * Writes one header row plus one row per record to an .xls in static file storage and returns
     * its URL; the column order of each row must match the header list.
     */
    public static String makeExcelForWlyc(Context ctx, HttpServletRequest req, RecordSet recs, String START_TIME, String END_TIME, String TITLE) throws IOException {
        InnovExcel ie = new InnovExcel();
        List<List<String>> dataList = new ArrayList<>();
        // 写标题
        dataList.add(Arrays.asList("快递公司", "快递单号", "主订单号", "子订单号", "收货人","联系电话", "省份", "地区", "辖区", "收货地址", "生产日期", "提货日期", "配送日期", "送达日期", "出货仓", "商品明细"));
        for (Record us : recs) {
            String PICKUP_TIME = us.getString("PICKUP_TIME");
            // Date-times are cut to the date part; values of 10 chars or fewer are kept as they
            // are.
            if (PICKUP_TIME.length() > 10) PICKUP_TIME = PICKUP_TIME.substring(0, 10);
            String DELIVER_DATE = us.getString("DELIVER_DATE");
            if (DELIVER_DATE.length() > 10) DELIVER_DATE = DELIVER_DATE.substring(0, 10);
            // Province, city and area are space-separated but house number is appended to the
            // street address with no separator.
            String addr = us.getString("CONSIGNEE_PROVINCENAME")+" "+us.getString("CONSIGNEE_CITYNAME")+" "+us.getString("CONSIGNEE_AREANAME")+" "+us.getString("CONSIGNEE_ADDR")+us.getString("CONSIGNEE_HOUSENUM");
            List<String> dataRow = Arrays.asList(us.getString("DELIVER_NAME"),us.getString("WAYBILL_NO"), us.getString("ORDER_MAIN_NO"), us.getString("ORDER_NO"), us.getString("CONSIGNEE_NAME"),us.getString("CONSIGNEE_PHONE"), us.getString("CONSIGNEE_PROVINCENAME"), us.getString("CONSIGNEE_CITYNAME"), us.getString("CONSIGNEE_AREANAME"), addr, us.getString("PRODUCTION_DATE"), PICKUP_TIME, DELIVER_DATE, us.getString("REALLY_FINISH_TIME"), us.getString("DC_ID"), us.getString("PRO_DETAILS"));
            dataList.add(dataRow);
        }
        String titName = TITLE;
        byte[] buff = ie.genInnovOrderWlyc(titName, dataList, titName);

        Configuration conf = GlobalConfig.get();

        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));
        // The file name strips '-', ':' and spaces from both bounds and the current time, e.g.
        // "2024-05-01 00:00" becomes "202405010000", so repeated exports of the same range get
        // distinct names.
        String file = "filter_"+TITLE+"_" + START_TIME.replace("-", "").replace(":", "").replace(" ", "") + "-" + END_TIME.replace("-", "").replace(":", "").replace(" ", "") + "_" + DateUtils.now().replace("-", "").replace(":", "").replace(" ", "") + ".xls";
        OutputStream out = null;
        try {
            // The storage class comes from configuration; an empty or unknown class name fails at
            // the newInstance call above before any file is written.
            out = new BufferedOutputStream(sfs.create(file), 16 * 1024);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        } catch (IOException e) {
            // Write failures surface as error code 9101; the stream is closed in every case by the
            // finally block.
            throw new ServerException(9101, e);
        } finally {
            IOUtils.closeQuietly(out);
        }
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);

        ie = null;
        return url0;
    }


    @WebMethod(value = "sold/all_get_exactly_city_order")//得到已延迟或者未延迟城市的数据
    public RecordSet all_get_exactly_city_order(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String DELIVER_ID = qp.getString("DELIVER_ID", "");//快递公司id
        String START_TIME = qp.getString("START_TIME", "");//物流开始时间
        String END_TIME = qp.getString("END_TIME", "");//物流结束时间
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");//品牌id
        String CITY_NAME = qp.getString("CITY_NAME", "999");//城市
        String YC = qp.getString("YC", "9");//是否延迟0，1


        return GlobalLogics.getSysSold().dailyReportWlDetails(YC, CITY_NAME, DELIVER_ID, START_TIME, END_TIME, CHANNEL_ID);
    }


    @WebMethod(value = "sold/data_get_by_area_month_th_wlf2")//区域配送日报表单量导出日期段查询退换货物流及自提所发订单例外点击事件数据
    public RecordSet data_get_by_area_month_th_wlf2(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String B2C = qp.getString("B2C", "999");    //0全部，1非b2c1 b2c
        String PRO_ID = qp.getString("PRO_ID", "");//省份ID
        String PROVINCE = qp.getString("PROVINCE", "");//省份
        String CITY = qp.getString("CITY", "");//城市

        return GlobalLogics.getSysSold().dailyReportThAreaMonthAllTh_wlf2(START_TIME, END_TIME, B2C, PRO_ID, PROVINCE, CITY);
    }

    @WebMethod(value = "sold/data_get_by_area_month_th_wlf3")//区域配送日报表单量 日期段订单集合金额统计查询方法
    public RecordSet data_get_by_area_month_th_wlf3(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间

        return GlobalLogics.getSysSold().dailyReportThAreaMonthAllTh_wlf3(START_TIME, END_TIME);
    }

    @WebMethod(value = "sold/data_get_by_fencang_fentan")//打包柜分仓分单查询
    public RecordSet data_get_by_fencang_fentan(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String KW_ID = qp.getString("KW_ID", "");//仓库id

        return GlobalLogics.getSysSold().fcdbSjcf(START_TIME, END_TIME, KW_ID);
    }

    @WebMethod(value = "sold/city_jd_time_all")//得到所有城市简单搜索
    public RecordSet data_get_by_city_jd(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String CITY_NAME = qp.getString("CITY_NAME", "");//得到输入的城市信息


        return GlobalLogics.getSysSold().getCityJdTime(CITY_NAME);
    }


    @WebMethod(value = "sold/export_muti_order_personal")//根据配送日期导调拨人员不合理的调拨信息
    public String export_muti_order_personal(HttpServletRequest req, QueryParams qp) throws IOException {
        // Unlike the read-only reports, this export calls getContext with false as its last
        // argument.
        Context ctx = PortalContext.getContext(req, qp, true, false);

        String PSRQ = qp.checkGetString("PSRQ");
        RecordSet recs2 = GlobalLogics.getSysSold().getBaoyueOrderByPsrq(PSRQ);
        return makeExcelCommon(ctx, req ,recs2, "", PSRQ, "", false);
    }

    @WebMethod(value = "sold/find_baoyue")//导入退货信息核实
    public String find_baoyue(HttpServletRequest req, QueryParams qp) throws IOException, BiffException {
        Context ctx = PortalContext.getContext(req, qp, true, false);

        FileItem file_item = qp.getFile("Filedata");

        // The error Record built here is discarded, so execution continues to the read even with
        // no upload.
        if (file_item == null || file_item.getSize() <= 0) {
           Record.of("ERR", "文件读取错误");
        }

        List<String> ls_order_no = readExcelOrderNoTemp(file_item);
        RecordSet recordSet = GlobalLogics.getSysSold().getData1Export1(StringUtils.join(ls_order_no, ","));
        return makeExcelCommon(ctx, req ,recordSet, "", "", "", false);
    }

    /**
     * Reads order numbers from an uploaded .xls (jxl handles the binary Excel format only) and
     * returns those whose delivery date in the sheet no longer matches the stored one.
     */
    private List<String> readExcelOrderNoTemp(FileItem file_item) throws BiffException {

        //创建Workbook对象(excel工作簿)

        Workbook wb = null;
        try {
            // If the workbook cannot be parsed or read, the error is only printed and wb stays
            // null, so the getSheets call below throws a NullPointerException.
            wb = Workbook.getWorkbook(file_item.getInputStream());
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<String> ls_order_no = new ArrayList<>();

        //sheet(工作表对象)

        Sheet[] sheet = wb.getSheets();

        int rowNum = 0;

        if (sheet != null && sheet.length > 0) {
            // Only the first sheet is read; any further sheets in the workbook are ignored.
            for (int i = 0; i < 1; i++) {

                rowNum = sheet[i].getRows(); // 得到的是有效数据的行数

                // Row 0 is the header, so data starts at row 1; a sheet with only a header yields
                // an empty list.
                for (int j = 1; j < rowNum; j++) { // 跳过标题，直接读取数据
                    // 得到行数据
                    Cell[] cells = sheet[i].getRow(j);
                    try {
                        // Column 3 holds the order number and column 8 the delivery date; a short
                        // row, a missing order or a stored date under 10 chars throws here and the
                        // row is silently skipped by the catch below.
                        String ORDER_NO = cells[3].getContents().trim();
                        String PSRQ = cells[8].getContents().trim();

                        String nowPSRQ = GlobalLogics.getSysSold().getSingleOrderNoPSRQ(ORDER_NO);//查询该订单号之前的配送日期
                        // Only rows whose stored delivery date (first 10 chars, yyyy-MM-dd)
                        // differs from the sheet's delivery date are collected; an equal date
                        // drops the order from the export.
                        if(!nowPSRQ.substring(0, 10).equals(PSRQ)) {

                            ls_order_no.add(ORDER_NO);//表格里的配送日期和数据里面的配送日期不一样,开始收集
                        }
                    } catch (Exception e) {
                        // 无法解析的行直接跳过
                    }
                }
            }
        }

        return ls_order_no;
    }

    @WebMethod(value = "sold/query_import_order")
    public Record query_import_order(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String pickup_time = qp.getString("pickup_time", "");
        RecordSet channelList = GlobalLogics.getSysSold().getChannelByLikeName("严选");
        // Falls back to channel 1003 when no channel name matches; with several matches the first
        // one returned is used.
        int channelId = 1003;
        if (channelList != null && channelList.size() > 0) {
            channelId = (int) channelList.get(0).getInt("CHANNEL_ID");
        }
        RecordSet recordSet = GlobalLogics.getSysSold().queryImportOrder(channelId, pickup_time);
        return Record.of("data", recordSet);
    }
}
