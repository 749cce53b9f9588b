/*
 * Exposes the cooperation report through four web methods, each reading request parameters with
 * defaults and passing them to the CooperationLogic obtained from GlobalLogics. taskData rebuilds
 * daily rows, and updateData refreshes the stored BD and city names. The list method returns one
 * page, and the export method renders the full filtered list as an Excel sheet over the same
 * filters. Both date helpers are static and take no part in the request handling.
 */
package com.mirifen.dataReport.cooperation;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CooperationServlet extends PreparedFilterServlet {

    /**
     * 执行异业合作统计
     */
    @WebMethod("cooperation/taskData")
    public Record taskData(HttpServletRequest req, QueryParams qp) {
        String beginDate = qp.getString("beginDate", "");
        String endDate = qp.getString("endDate", "");
        // Failures inside buildOrders' day loop are caught and logged there, so this returns an
        // empty record in that case too.
        GlobalLogics.getCooperationLogic().buildOrders(beginDate, endDate);
        return new Record();
    }

    /**
     * 更新异业到执行BD和城市名称信息
     *
     * @param qp 请求参数：beginDate 开始日期，endDate 结束日期
     *
     * */
    @WebMethod("cooperation/updateData")
    public Record updateData(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        Record r = new Record();
        // status and msg are set before the update runs. An exception from updateData propagates
        // instead of producing this record.
        r.put("status", 1);
        r.put("msg", "成功");
        String beginDate = qp.getString("beginDate", "");
        String endDate = qp.getString("endDate", "");
        GlobalLogics.getCooperationLogic().updateData(beginDate, endDate);
        return r;
    }

    /**
     * 查询异业合作统计列表
     *
     * @param qp 请求参数：cityName 城市名称，BDName 执行BD，beginDate 开始日期，endDate 结束日期，
     *           tjType 是否合计，page 第几页，count 页数据量
     * */
    @WebMethod("cooperation/getAllCooperationPageList")
    public Record getAllCooperationList(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        String cityName = qp.getString("cityName", "");
        String BDName = qp.getString("BDName", "");
        String beginDate = qp.getString("beginDate", "");
        String endDate = qp.getString("endDate", "");
        // The default 0 selects the summed per-activity view built in getSql.
        int tjType = qp.getInt("tjType", 0);
        // page is 1-based in the offset calculation, so it defaults to 1, the first page.
        int page = qp.getInt("page", 1);
        // count is the page size and must be positive for the page-count arithmetic.
        int count = qp.getInt("count", 20);
        return GlobalLogics.getCooperationLogic().getAllCooperationPageList(cityName, BDName, beginDate, endDate,
                tjType, page, count);
    }

    /**
     * 导出异业合作统计表excel
     *
     * @param qp 请求参数：cityName 城市名称，BDName 执行BD，beginDate 开始日期，endDate 结束日期，tjType 是否合计
     * */
    @WebMethod("cooperation/expAllCooperationExcel")
    public Object expAllCooperationExcel(HttpServletRequest req, JsonParams qp) throws IOException {
        String cityName = qp.getString("cityName", "");
        String BDName = qp.getString("BDName", "");
        String beginDate = qp.getString("beginDate", "");
        String endDate = qp.getString("endDate", "");
        int tjType = qp.getInt("tjType", 0);
        RecordSet allCac = GlobalLogics.getCooperationLogic().getAllCooperationList(cityName, BDName, beginDate,
                endDate, tjType);
        ExcelContext ec = new ExcelContext();
        // Eight titles, one for each field put on every row below, in the same order.
        ec.titles.addAll(Arrays.asList("活动名称", "日期", "城市", "BD", "扫码数", "新关注用户数", "订单数","首单用户数"));
        for (Record e : allCac) {
            Record record = new Record();
            record.put("ACTIVE_NAME", e.getString("ACTIVE_NAME"));
            // For the summed view, the request's own begin~end range becomes the date column,
            // matching the label getSql emits.
            if (tjType == 0) {
                record.put("CREATE_TIME", beginDate + "~" + endDate);
            }else {
                record.put("CREATE_TIME", e.getString("CREATE_TIME"));
            }
            record.put("cityName", e.getString("cityName"));
            record.put("DISPLAY_NAME", e.getString("DISPLAY_NAME"));
            record.put("SCAN_COUNT", e.getString("SCAN_COUNT"));
            record.put("SUBSCRIBE_SUM", e.getString("SUBSCRIBE_SUM"));
            record.put("order_num", e.getString("order_num"));
            record.put("first_order_num", e.getString("first_order_num"));
            ec.data.add(record);
        }
        ec.sheetName = "异业合作数据统计报表";
        return Tools.excelResult(ec);
    }

    /**日期转化*/
    static Date stringToDate(String dataStr) {
        // Returns the current time when dataStr cannot be parsed as yyyy-MM-dd.
        String str = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(str);
        Date date = new Date ();
         try {
             date = format.parse(dataStr);
        } catch (Exception e) {
            e.getStackTrace();
         }
         return date;
     }

    /**
     * 日期格式转换为Calendar
     */
    static Calendar dateToCalendar(Date date){
        // Uses the default time zone and locale of Calendar.getInstance.
        Calendar calendar= Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

}
