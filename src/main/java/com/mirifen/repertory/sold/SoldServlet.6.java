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
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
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

public class SoldServlet extends WebMethodServlet
{
    public static String makeExcelCommon(Context ctx, HttpServletRequest req, RecordSet recs, String THRQ, String PSRQ,
            String WL, boolean UPDATE_STATE) throws IOException
    {
        InnovExcel ie = new InnovExcel();
        List<List<String>> dataList = new ArrayList<List<String>>();
        
        // These 25 headers must stay in the same order as the values added for each row below. The
        // import reads columns 0 to 4 by position.
        dataList.add(Arrays.asList("快递公司", "快递单号", "主订单号", "子订单号", "箱码", "收货人", "联系电话", "省份", "地区", "辖区",
                "收货地址", "下单时间", "提货日期", "配送日期", "商品详情", "酸奶数量", "其他数量", "总数量", "备注一", "备注二", "仓库",
                "渠道ID", "渠道订单号", "打印时间", "扩展"));
        
        for (Record us : recs)
        {
            String PICKUP_TIME = us.getString("PICKUP_TIME");
            // Only the first 10 characters are kept, which is the date part of a longer timestamp.
            if (PICKUP_TIME.length() > 10)
                PICKUP_TIME = PICKUP_TIME.substring(0, 10);
            String PRINT_TIME = us.getString("PRINT_TIME");
            
            String DELIVER_DATE = us.getString("DELIVER_DATE");
            if (DELIVER_DATE.length() > 10)
                DELIVER_DATE = DELIVER_DATE.substring(0, 10);
            
            // The house number is joined to the street address with no space in between.
            String addr = us.getString("CONSIGNEE_PROVINCENAME") + " " + us.getString("CONSIGNEE_CITYNAME") + " "
                    + us.getString("CONSIGNEE_AREANAME") + " " + us.getString("CONSIGNEE_ADDR")
                    + us.getString("CONSIGNEE_HOUSENUM");
            
            dataList.add(Arrays.asList(us.getString("DELIVER_NAME"), us.getString("WAYBILL_NO_DETAIL"),
                    us.getString("ORDER_MAIN_NO"), us.getString("ORDER_NO"), us.getString("PACKAGE_CODE"),
                    us.getString("CONSIGNEE_NAME"), us.getString("CONSIGNEE_PHONE"),
                    us.getString("CONSIGNEE_PROVINCENAME"), us.getString("CONSIGNEE_CITYNAME"),
                    us.getString("CONSIGNEE_AREANAME"), addr, us.getString("CREATE_TIME"), PICKUP_TIME, DELIVER_DATE,
                    us.getString("PRO_NAME_STR"),
                    us.getString("YOGURT_COUNT"), us.getString("OTHER_PRO_COUNT"), us.getString("PRO_COUNT"),
                    us.getString("REMARK"), us.getString("REMARK2"), us.getString("DC_ID"), us.getString("CHANNEL_ID"),
                    us.getString("CHANNEL_ORDER_NO"), PRINT_TIME, us.getString("EXP1")));
        }
        
        // The title date falls back from THRQ to PSRQ, and then to the literal "NOW" when both are
        // empty.
        if (THRQ.length() <= 0)
            THRQ = PSRQ;
        if (THRQ.length() <= 0)
            THRQ = "NOW";
        String titName = WL + "-" + THRQ + " 记录";
        // Dashes, colons and spaces are removed, so a value like "YYYY-MM-DD" becomes "YYYYMMDD"
        // before it is passed on.
        byte[] buff = ie.genInnovSoldHistoryTHNew(titName, dataList, THRQ.replace("-", "").replace(":", "").replace(" ", ""));
        
        Configuration conf = GlobalConfig.get();
        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(
                conf.getString("service.export.excel.fileStorage", ""));
        
        // Adding the current time, stripped the same way, gives each export its own file name,
        // down to the second.
        String file = "filter_" + THRQ.replace("-", "").replace(":", "").replace(" ", "") + "_"
                + DateUtils.now().replace("-", "").replace(":", "").replace(" ", "") + ".xls";
        OutputStream out = null;
        try
        {
            // The file is created through the storage class named in configuration, so the export
            // location is set by that configuration.
            out = new BufferedOutputStream(sfs.create(file), 16384);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        }
        catch (IOException e)
        {
            // Write failures are rethrown as ServerException 9101.
            throw new ServerException(9101, e);
        }
        finally
        {
            // The stream is closed on both the success path and the failure path.
            IOUtils.closeQuietly(out);
        }
        // The pattern's %s is replaced by the file name, giving the URL returned to the caller.
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"),
                file);
        
        // The export history is saved first. Order statuses and the per-order update log change
        // only when that save returns true.
        if (UPDATE_STATE)
        {
        
            String EXPORT_TIME = DateUtils.now();
            
            boolean c = GlobalLogics.getSysSold().saveMallFilterHistory(EXPORT_TIME, THRQ, WL, file, recs.size());
            if (c)
            {
                GlobalLogics.getSysSold().updateStatusForFilterAllTrans(recs);
                
                // Every exported order is logged in a single entry as one comma-separated list of
                // ORDER_NO values.
                GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, "", "", req.getRemoteAddr(),
                    Constants.orderUpdateType_export_deliver, "", "", recs.joinColumnValues("ORDER_NO", ","));
            }
        }
        
        ie = null;
        
        return url0;
    }
    
    /**
     * Builds the order-history sheet. Product counts are recalculated from ORDER_PRODUCT_INFO
     * instead of being read from columns, and no order status is changed.
     */
    public static String makeExcelCommonHistoryOrder(Context ctx, HttpServletRequest req, RecordSet recs, String THRQ,
            String PSRQ, String WL) throws IOException
    {
        InnovExcel ie = new InnovExcel();
        List<List<String>> dataList = new ArrayList<List<String>>();
        
        dataList.add(Arrays.asList("快递公司", "快递单号", "主订单号", "子订单号", "收货人", "联系电话", "省份", "地区", "辖区", "收货地址",
                "下单时间", "提货日期", "配送日期", "商品详情", "酸奶数量", "其他数量", "总数量", "箱数", "备注", "仓库", "渠道ID", "渠道订单号"));
        
        // All product names are loaded once, so each order line can look up its product type
        // without another query.
        RecordSet all_products = GlobalLogics.getSysSold().getAllProductName();
        
        for (Record us : recs)
        {
            String PICKUP_TIME = us.getString("PICKUP_TIME");
            if (PICKUP_TIME.length() > 10)
                PICKUP_TIME = PICKUP_TIME.substring(0, 10);
            
            String DELIVER_DATE = us.getString("DELIVER_DATE");
            if (DELIVER_DATE.length() > 10)
                DELIVER_DATE = DELIVER_DATE.substring(0, 10);
            
            String addr = us.getString("CONSIGNEE_PROVINCENAME") + " " + us.getString("CONSIGNEE_CITYNAME") + " "
                    + us.getString("CONSIGNEE_AREANAME") + " " + us.getString("CONSIGNEE_ADDR")
                    + us.getString("CONSIGNEE_HOUSENUM");
            
            String ORDER_PRODUCT_INFO = us.getString("ORDER_PRODUCT_INFO");
            
            RecordSet product = infoTransDs(ORDER_PRODUCT_INFO);
            
            int YOGURT_COUNT = 0;
            int OTHER_PRO_COUNT = 0;
            int PRO_COUNT = 0;
            String pro_str = "";
            
            for (Record p : product)
            {
                PRO_COUNT += p.getInt("QUANTITY");
                
                // Each product appears as name(quantity), for example "A(2)B(1)", with no
                // separator between entries.
                pro_str += p.getString("PRODUCT_NAME") + "(" + String.valueOf(p.getInt("QUANTITY")) + ")";
                
                String pro_id = p.getString("PRODUCT_ID");
                
                // product types 1 and 2 are counted as yogurt
                Record s = all_products.findEq("PRO_ID", pro_id);
                if (s.getInt("PRO_TYPE_ID") == 1 || s.getInt("PRO_TYPE_ID") == 2)
                {
                    YOGURT_COUNT += p.getInt("QUANTITY");
                }
                
            }
            
            OTHER_PRO_COUNT = PRO_COUNT - YOGURT_COUNT;
            
            int PACKAGE_COUNT = 0;
            
            RecordSet recs_package = RecordSet.fromJson(us.getString("ORDER_PACKAGE_INFO"));
            // The box count is the number of entries in the order's package JSON.
            PACKAGE_COUNT = recs_package.size();
            
            dataList.add(Arrays.asList(us.getString("DELIVER_NAME"), us.getString("WAYBILL_NO_DETAIL"),
                    us.getString("ORDER_MAIN_NO"), us.getString("ORDER_NO"), us.getString("CONSIGNEE_NAME"),
                    us.getString("CONSIGNEE_PHONE"), us.getString("CONSIGNEE_PROVINCENAME"), us.getString("CONSIGNEE_CITYNAME"),
                    us.getString("CONSIGNEE_AREANAME"), addr, us.getString("CREATE_TIME"), PICKUP_TIME, DELIVER_DATE, pro_str,
                    String.valueOf(YOGURT_COUNT), String.valueOf(OTHER_PRO_COUNT), String.valueOf(PRO_COUNT),
                    String.valueOf(PACKAGE_COUNT), us.getString("REMARK"),
                    
                    us.getString("DC_ID"), us.getString("CHANNEL_ID"), us.getString("CHANNEL_ORDER_NO")));
        }
        
        if (THRQ.length() <= 0)
            THRQ = PSRQ;
        if (THRQ.length() <= 0)
            THRQ = "NOW";
        String titName = WL + "-" + THRQ + " 记录";
        byte[] buff = ie.genInnovOrderHistory(titName, dataList, THRQ.replace("-", "").replace(":", "").replace(" ", ""));
        
        Configuration conf = GlobalConfig.get();
        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(
                conf.getString("service.export.excel.fileStorage", ""));
        
        String file = "filter_" + THRQ.replace("-", "").replace(":", "").replace(" ", "") + "_"
                + DateUtils.now().replace("-", "").replace(":", "").replace(" ", "") + ".xls";
        OutputStream out = null;
        try
        {
            out = new BufferedOutputStream(sfs.create(file), 16384);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        }
        catch (IOException e)
        {
            throw new ServerException(9101, e);
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"),
                file);
        
        ie = null;
        
        return url0;
    }
    
    // Parses "|"-separated entries of the form GROUP_TYPE_GROUP_ID_PRODUCT_ID_PRODUCT_NAME_QUANTITY
    private static RecordSet infoTransDs(String ORDER_PRODUCT_INFO)
    {
        RecordSet recs = new RecordSet();
        List<String> ls = StringUtils2.splitList(ORDER_PRODUCT_INFO, "|", true);
        for (String l : ls)
        {
            // Empty fields are kept so the positions stay fixed. An entry with fewer than five
            // parts throws.
            List<String> ls_detail = StringUtils2.splitListContainsEmpty(l, "_");
            Record r = new Record();
            r.put("GROUP_TYPE", ls_detail.get(0));
            r.put("GROUP_ID", ls_detail.get(1));
            r.put("PRODUCT_ID", ls_detail.get(2));
            r.put("PRODUCT_NAME", ls_detail.get(3));
            r.put("QUANTITY", ls_detail.get(4));
            
            recs.add(r);
        }
        return recs;
    }
    
    /**
     * Same export as makeExcelCommon, but without the box code and print time columns, and it
     * never updates status or history.
     */
    public static String makeExcelCommonOrderOnly(Context ctx, HttpServletRequest req, RecordSet recs, String THRQ, String PSRQ,
            String WL) throws IOException
    {
        InnovExcel ie = new InnovExcel();
        List<List<String>> dataList = new ArrayList<List<String>>();
        
        dataList.add(Arrays.asList("快递公司", "快递单号", "主订单号", "子订单号", "收货人", "联系电话", "省份", "地区", "辖区", "收货地址",
                "下单时间", "提货日期", "配送日期", "商品详情", "酸奶数量", "其他数量", "总数量", "备注一", "备注二", "仓库", "渠道ID",
                "渠道订单号"));
        
        for (Record us : recs)
        {
            String PICKUP_TIME = us.getString("PICKUP_TIME");
            if (PICKUP_TIME.length() > 10)
                PICKUP_TIME = PICKUP_TIME.substring(0, 10);
            
            String DELIVER_DATE = us.getString("DELIVER_DATE");
            if (DELIVER_DATE.length() > 10)
                DELIVER_DATE = DELIVER_DATE.substring(0, 10);
            
            String addr = us.getString("CONSIGNEE_PROVINCENAME") + " " + us.getString("CONSIGNEE_CITYNAME") + " "
                    + us.getString("CONSIGNEE_AREANAME") + " " + us.getString("CONSIGNEE_ADDR")
                    + us.getString("CONSIGNEE_HOUSENUM");
            
            dataList.add(Arrays.asList(us.getString("DELIVER_NAME"), us.getString("WAYBILL_NO_DETAIL"),
                    us.getString("ORDER_MAIN_NO"), us.getString("ORDER_NO"), us.getString("CONSIGNEE_NAME"),
                    us.getString("CONSIGNEE_PHONE"), us.getString("CONSIGNEE_PROVINCENAME"), us.getString("CONSIGNEE_CITYNAME"),
                    us.getString("CONSIGNEE_AREANAME"), addr, us.getString("CREATE_TIME"), PICKUP_TIME, DELIVER_DATE,
                    us.getString("PRO_NAME_STR"),
                    us.getString("YOGURT_COUNT"), us.getString("OTHER_PRO_COUNT"), us.getString("PRO_COUNT"),
                    us.getString("REMARK"), us.getString("REMARK2"), us.getString("DC_ID"), us.getString("CHANNEL_ID"),
                    us.getString("CHANNEL_ORDER_NO")));
        }
        
        if (THRQ.length() <= 0)
            THRQ = PSRQ;
        if (THRQ.length() <= 0)
            THRQ = "NOW";
        String titName = WL + "-" + THRQ + " 记录";
        byte[] buff = ie.genInnovSoldHistoryTHNewOnlyOrder(titName, dataList,
                THRQ.replace("-", "").replace(":", "").replace(" ", ""));
        
        Configuration conf = GlobalConfig.get();
        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(
                conf.getString("service.export.excel.fileStorage", ""));
        
        String file = "filter_" + THRQ.replace("-", "").replace(":", "").replace(" ", "") + "_"
                + DateUtils.now().replace("-", "").replace(":", "").replace(" ", "") + ".xls";
        OutputStream out = null;
        try
        {
            out = new BufferedOutputStream(sfs.create(file), 16384);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        }
        catch (IOException e)
        {
            throw new ServerException(9101, e);
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"),
                file);
        
        ie = null;
        
        return url0;
    }
    
    @WebMethod("sold/history_wl_excel_insert")
    public Record history_wl_excel_insert(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException, BiffException
    {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        FileItem file_item = qp.getFile("Filedata");
        // UPDATE_STATUS defaults to 1 when the parameter is absent.
        int UPDATE_STATUS = (int) qp.getInt("UPDATE_STATUS", 1);
        
        Record notInsert = new Record();
        
        // An empty upload is skipped, and the caller gets an empty record.
        if (file_item != null && file_item.getSize() > 0)
        {
            notInsert = getWldata(ctx, req, file_item, notInsert, UPDATE_STATUS);
        }
        
        // This deletes the uploaded item's stored data whether or not it was processed.
        if (file_item != null)
            file_item.delete();
        
        return notInsert;
    }
    
    private Record getWldata(Context ctx, HttpServletRequest req, FileItem file_item, Record error, int UPDATE_STATUS)
            throws BiffException
    {
        
        Workbook wb = null;
        try
        {
            wb = Workbook.getWorkbook(file_item.getInputStream());
        }
        catch (BiffException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // If the workbook could not be parsed, the only result is the FILE_ERROR key, and no
        // counts are set.
        if (wb == null)
        {
            error.put("FILE_ERROR", "");
            return error;
        }
        
        List<String> lsNot_deliver_error = new ArrayList<String>();
        List<String> lsNot_package_error = new ArrayList<String>();
        List<String> lsNot_save_error = new ArrayList<String>();
        List<String> lsNot_try_error = new ArrayList<String>();
        
        // only the first sheet is read
        int sheet_num = 1;
        Sheet[] sheet = wb.getSheets();
        
        int rowNum = 0;
        
        int success_data = 0;
        
        if (sheet != null && sheet.length > 0)
        {
            // sheet_num is fixed at 1, so only the first sheet is ever read, even when more exist.
            for (int i = 0; i < sheet_num; i++)
            {
                rowNum = sheet[i].getRows();
                
                List<String> ls_order_no = new ArrayList<String>();
                // Row 0 is the header written by the export, so reading starts at row 1.
                for (int j = 1; j < rowNum; j++)
                {
                    Cell[] cells = sheet[i].getRow(j);
                    
                    try
                    {
                        // Column positions follow the export layout: 0 courier, 1 waybill, 2 main
                        // order, 3 sub-order, 4 box code. A row with fewer than five cells throws,
                        // and the catch below counts it.
                        String ORDER_NO = cells[3].getContents().trim();
                        String ORDER_MAIN_NO = cells[2].getContents().trim();
                        
                        // Apostrophes are stripped from the courier and waybill fields before they
                        // are stored.
                        String DELIVER_NAME = cells[0].getContents().trim().replace("'", "");
                        String WAYBILL_NO = cells[1].getContents().trim().replace("'", "");
                        
                        String PACKAGE_CODE = cells[4].getContents().trim();
                        
                        // A row is only processed if it has a courier name or a waybill number.
                        // Otherwise its order number is reported under DELIVER_ERROR.
                        if (DELIVER_NAME.length() <= 0 && WAYBILL_NO.length() <= 0)
                        {
                            lsNot_deliver_error.add(ORDER_NO);
                        }
                        else
                        {
                            // Without a box code there is no package to attach the waybill to, so
                            // the row is reported under PACKAGE_ERROR.
                            if (PACKAGE_CODE.length() <= 0)
                                lsNot_package_error.add(ORDER_NO);
                            else
                            {
                                // The package's waybill is written before the order update, and it
                                // stays written even if updateSoldCode fails for this row.
                                GlobalLogics.getSysSold().updatePackageWaybillNo(PACKAGE_CODE, WAYBILL_NO);
                                
                                // The courier is looked up by the name exactly as it appears in
                                // the sheet.
                                Record rec_wl = GlobalLogics.getSysSold().getDeliverByName(DELIVER_NAME);
                                
                                boolean b = GlobalLogics.getSysSold().updateSoldCode(rec_wl.getString("DELIVER_ID"),
                                    DELIVER_NAME, WAYBILL_NO, ORDER_NO);
                                if (!b)
                                    lsNot_save_error.add(ORDER_NO);
                                else
                                {
                                    success_data += 1;
                                    GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, ORDER_MAIN_NO, ORDER_NO,
                                        req.getRemoteAddr(), Constants.orderUpdateType_import_deliver, "", WAYBILL_NO,
                                        StringUtils2.joinIgnoreBlank(",", ls_order_no));
                                }
                                
                                // The order number is added only after the history entry is saved,
                                // so each history entry lists the orders from earlier rows of this
                                // sheet and not the current one. A number that appears twice is
                                // kept once.
                                if (!ls_order_no.contains(ORDER_NO))
                                {
                                    ls_order_no.add(ORDER_NO);
                                }
                                
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        lsNot_try_error.add("" + i);
                    }
                }
                
                // This runs once per sheet, after every row is done. It covers every order whose
                // row had a package code, including rows whose save failed.
                GlobalLogics.getSysSold().updateWaybillNoForOrder(ls_order_no); // 更新订单中的waybill_id
            }
        }
        
        // Subtracting one leaves out the header row. When the workbook has no sheets, rowNum stays
        // 0 and this reports -1.
        error.put("ALL_COUNT", rowNum - 1);
        error.put("SUCCESS_COUNT", success_data);
        // Every row that did not end in a successful save is counted here, whatever the reason.
        error.put("ERROR_COUNT", rowNum - 1 - success_data);
        if (lsNot_deliver_error.size() > 0)
        {
            error.put("DELIVER_ERROR_COUNT", lsNot_deliver_error.size());
            error.put("DELIVER_ERROR", StringUtils2.join(",", lsNot_deliver_error));
        }
        if (lsNot_package_error.size() > 0)
        {
            error.put("PACKAGE_ERROR_COUNT", lsNot_package_error.size());
            error.put("PACKAGE_ERROR", StringUtils2.join(",", lsNot_package_error));
        }
        if (lsNot_try_error.size() > 0)
        {
            error.put("TRY_ERROR_COUNT", lsNot_try_error.size());
            error.put("TRY_ERROR", StringUtils2.join(",", lsNot_try_error));
        }
        if (lsNot_save_error.size() > 0)
        {
            error.put("SAVE_ERROR_COUNT", lsNot_save_error.size());
            error.put("SAVE_ERROR", StringUtils2.join(",", lsNot_save_error));
        }
        
        // The workbook is closed only after the result record has been filled in.
        wb.close();
        
        return error;
    }
    
    @WebMethod("sold/data_get_report_daily")
    public RecordSet data_get_report_daily(HttpServletRequest req, QueryParams qp) throws IOException
    {
        PortalContext.getContext(req, qp, true, true);
        
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        // If CHANNEL_ID, CHANNEL_ID_LX or PRO_TYPES are not supplied, the defaults 999, 1 and 9
        // are used.
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");
        String CHANNEL_ID_LX = qp.getString("CHANNEL_ID_LX", "1");
        String PRO_TYPES = qp.getString("PRO_TYPES", "9");
        
        return GlobalLogics.getSysSold().dailyReport(CHANNEL_ID, START_TIME, END_TIME, CHANNEL_ID_LX, PRO_TYPES);
    }
}
