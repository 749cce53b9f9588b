package com.mirifen.repertory.sold;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.Tools;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import javax.servlet.http.HttpServletRequest;

// Web handlers for sold orders, packages, deliveries, print records and reports.
public class SoldServlet extends WebMethodServlet {

    private static final Logger L = Logger.getLogger(SoldServlet.class);

    private ExecutorService pool;

    @WebMethod("sold/package_update_waybill_no")
    public boolean package_update_waybill_no(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req, qp,true, true);
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
        RecordSet old_packages = GlobalLogics.getSysSold().getPackageCodeByOrderNo(ORDER_NO);

        String old_p = "";
        for(Record old:old_packages){
            old_p += old.getString("PACKAGE_CODE")+"("+old.getString("WAYBILL_NO")+")";
        }

        String PACKAGE_CODE = qp.checkGetString("PACKAGE_CODE");
        String WAYBILL_NO = qp.checkGetString("WAYBILL_NO");


        GlobalLogics.getSysSold().updatePackageWaybillNo(PACKAGE_CODE,WAYBILL_NO);


        List<String> ls_order_no = new ArrayList<>();
        ls_order_no.add(ORDER_NO);
        GlobalLogics.getSysSold().updateWaybillNoForOrder(ls_order_no);


        RecordSet new_packages = GlobalLogics.getSysSold().getPackageCodeByOrderNo(ORDER_NO);

        String new_p = "";
        for(Record old:new_packages){
            new_p += old.getString("PACKAGE_CODE")+"("+old.getString("WAYBILL_NO")+")";
        }


        GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx,old_order.getString("ORDER_MAIN_NO"),ORDER_NO,req.getRemoteAddr(),Constants.orderUpdateType_package_order,old_p,new_p,"");



        return true;
    }

    /**修改订单状态*/
    @WebMethod("sold/update_order_status")
    public boolean update_order_status(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req, qp,true,true);
        String DELIVER_FLAG = qp.checkGetString("DELIVER_FLAG");
        String THRQ = qp.checkGetString("THRQ");
        return GlobalLogics.getSysSold().updateOrderStatus(DELIVER_FLAG,THRQ);
    }

    //根据快递单号，订单号，物流公司，配送日等信息查询
    @WebMethod("sold/muti_search")
    public RecordSet muti_search (HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,false,true);
        String THRQ = qp.getString("THRQ","");
        String DELIVER_DATE = qp.getString("DELIVER_DATE","");
        String WL_INFO = qp.getString("WL_INFO","");
        String ORDER_NO = qp.getString("ORDER_NO","");
        String WLGS = qp.getString("WLGS","999");
        String QY = qp.getString("QY","999");
        int STATUS = (int) qp.getInt("STATUS",999);
        return GlobalLogics.getSysSold().getSearchAndReport(THRQ,WL_INFO,ORDER_NO,WLGS,DELIVER_DATE,QY,STATUS);
    }


    @WebMethod("sold/order_update_history_page_list")
    public Record order_update_history_page_list(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req,qp,true,true);
        String USER_DISPLAY_NAME = qp.getString("USER_DISPLAY_NAME","");
        String ORDER_NO = qp.getString("ORDER_NO","");
        String ORDER_MAIN_NO = qp.getString("ORDER_MAIN_NO","");
        String X1 = qp.getString("X1","");
        String X2 = qp.getString("X2","");
        int UPDATE_TYPE = (int)qp.getInt("UPDATE_TYPE",999);
        String p = qp.getString("PAGE","");
        int PAGE = 0;
        if(!p.equals("")){
            PAGE = (int)qp.getInt("PAGE",0);
        }

        String c = qp.getString("COUNT","");
        int COUNT = 0;
        if(!c.equals("")){
            COUNT = (int)qp.getInt("COUNT",20);
        }else{
            COUNT = 20;
        }

        return GlobalLogics.getSysSold().getAllOrderUpdateHistoryPageList(ctx,USER_DISPLAY_NAME,ORDER_MAIN_NO,ORDER_NO,UPDATE_TYPE,PAGE,COUNT,X1,X2);

    }

    @WebMethod("sold/order_update_single_show")
    public Record order_update_single_show(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req,qp,true,true);

        String ID = qp.getString("ID","");


        return GlobalLogics.getSysSold().getSingleOrderUpdateShow(ctx,ID);

    }


    @WebMethod("sold/data_get_print_page_list")
    public Record data_get_print_page_list(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req,qp,true,true);
        String WL_INFO = qp.getString("WL_INFO","");
        String SOLD_CODE = qp.getString("SOLD_CODE","");
        String THRQ = qp.getString("THRQ","");
        String DELIVER_FLAG = qp.getString("DELIVER_FLAG","999");
        String QY = qp.getString("QY","999");
        String p = qp.getString("PAGE","");
        int PAGE = 0;
        if(!p.equals("")){
            PAGE = (int)qp.getInt("PAGE",0);
        }

        String c = qp.getString("COUNT","");
        int COUNT = 0;
        if(!c.equals("")){
            COUNT = (int)qp.getInt("COUNT",20);
        }else{
            COUNT = 50;
        }

        int PRINT = (int)qp.getInt("PRINT",999);
        return GlobalLogics.getSysSold().getAllSoldPrintPageListNewList(ctx,WL_INFO,SOLD_CODE,THRQ,DELIVER_FLAG,QY,PRINT,PAGE,COUNT);

    }

    @WebMethod("sold/sel_and_print_bd")
    public boolean sel_and_print_bd(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);
        String ORDER_NOS = qp.checkGetString("ORDER_NOS");
        int n = GlobalLogics.getSysSold().printOrderSelNo(ORDER_NOS);
        return n > 0;
    }

    @WebMethod("sold/get_all_deliver")
    public RecordSet get_all_deliver(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);
        int STATUS = (int)qp.getInt("STATUS",9);

        return GlobalLogics.getSysSold().getAllDeliver(STATUS);

    }

    @WebMethod("sold/get_all_deliver_for_update")
    public RecordSet get_all_deliver_for_update(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);
        String ORDER_NO = qp.getString("ORDER_NO");

        return GlobalLogics.getSysSold().getAllDeliverForOrderUpdate(ORDER_NO);

    }

    @WebMethod("sold/order_all_record")
    public Record order_all_record(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        return GlobalLogics.getSysSold().getAllOrderRecord(ORDER_NO);
    }

    @WebMethod("sold/print_deal_double")
    public boolean print_deal_double(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);
        String PRINT_ID = qp.checkGetString("PRINT_ID");
        int STATE = (int)qp.checkGetInt("STATE");
        return GlobalLogics.getSysSold().dealOrderPrintRecord(PRINT_ID,STATE);

    }

    @WebMethod("sold/excel_data_get_by_pro_all")
    public Record excel_data_get_by_pro_all(HttpServletRequest req, QueryParams qp) throws IOException {
        RecordSet rs = data_get_by_pro_all(req,qp);
        ExcelContext ec = new ExcelContext();
        rs.removeColumns("PRO_ID","PRO_CODE");
        ec.titles = Arrays.asList("产品","类型","总计","微信[盒]","天猫[盒]","渠道线上[盒]","渠道线下[盒]","门店[盒]","地推[盒]");
        ec.data = rs;
        ec.sheetName = "导出";
        return Tools.excelResult(ec);
    }

    @WebMethod("sold/data_get_by_pro_all")
    public RecordSet data_get_by_pro_all(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,false,true);
        String THRQ1 = qp.checkGetString("THRQ1");
        String THRQ2 = qp.checkGetString("THRQ2");
        String DC_ID = qp.getString("DC_ID","999");
        String CHANNEL_ID = qp.getString("CHANNEL_ID","999");
        return GlobalLogics.getSysSold().dailyReportThProductAll(CHANNEL_ID,THRQ1 ,THRQ2,DC_ID );
    }

    @WebMethod("sold/create_pro_all_report_data")
    public void create_pro_all_report_data(HttpServletRequest req, QueryParams qp) throws IOException {

        GlobalLogics.getSysSold().create_pro_all_report_data();

    }

    @WebMethod("sold/data_get_by_pro_all_package")
    public RecordSet data_get_by_pro_all_package(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,false,true);
        String THRQ1 = qp.checkGetString("THRQ1");

        String CHANNEL_ID = qp.getString("CHANNEL_ID","999");
        String CHANNEL_ID_LX = qp.getString("CHANNEL_ID_LX","999");
        String DELIVER_ID = qp.getString("DELIVER_ID","999");
        String PROVINCE = qp.getString("PROVINCE","");
        String CITY = qp.getString("CITY","");
        String PRO_ID_LX = qp.getString("PRO_ID_LX","999");

        return GlobalLogics.getSysSold().dailyReportThProductAllPackage(THRQ1,CHANNEL_ID,DELIVER_ID,PROVINCE,CITY,PRO_ID_LX,CHANNEL_ID_LX );
    }

    @WebMethod("sold/excel_data_get_by_pro_all_package")
    public Object excel_data_get_by_pro_all_package(HttpServletRequest req, QueryParams qp) throws IOException {
        RecordSet rs = data_get_by_pro_all_package(req,qp);
        ExcelContext ec = new ExcelContext();
        ec.titles = Arrays.asList(("类型\t品名\t应提货[盒]\t顺义已包装\t顺义未包装\t武汉已包装\t武汉未包装\t上海已包装\t上海未包装").split("\t"));
        ec.sheetName = "今日提货-包装数汇总--按单品";
        for(Record e:rs){
            Record a = e.copy("PRO_TYPE","PRO_NAME_SX","PRO_COUNT_ALL","PRO_COUNT_SY_WBZ","PRO_COUNT_SY_YBZ","PRO_COUNT_WH_WBZ","PRO_COUNT_WH_YBZ",
                    "PRO_COUNT_JD_WBZ","PRO_COUNT_JD_YBZ","PRO_COUNT_QT_WBZ","PRO_COUNT_QT_YBZ","PRO_COUNT_SH_WBZ","PRO_COUNT_SH_YBZ"
            );
            ec.data.add(a);
        }
        return Tools.excelResult(ec);
    }

    @WebMethod("sold/data_get_channel_kw")
    public RecordSet data_get_channel_kw(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,false,true);
        int CHANNEL_ID = (int)qp.checkGetInt("CHANNEL_ID");
        return GlobalLogics.getSysSold().getChannelDcNo(CHANNEL_ID);
    }

    @WebMethod("sold/meiyu_get_wl_data_retry")
    public boolean get_wl_data_retry(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req,qp,true,true);
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
        boolean b = GlobalLogics.getSysSold().deleteOrderExport(ORDER_NO);
        if(b){
            GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx,order.getString("ORDER_MAIN_NO"),ORDER_NO,req.getRemoteAddr(),Constants.orderUpdateType_import_deliver,order.getString("WAYBILL_NO"),"",order.getString("DELIVER_ID")+"_"+order.getString("DELIVER_NAME"));
        }
        return b;
    }

    @WebMethod("sold/clear_print_history_batch")
    public boolean clear_print_history_batch(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);
        String ORDER_NO = qp.getString("ORDER_NO");
        List<String> ls = StringUtils2.splitList(ORDER_NO,",",true);
        StringUtil.joinString(ls,",");
        String PRINT_TIME1 = qp.checkGetString("PRINT_TIME1");
        String PRINT_TIME2 = qp.checkGetString("PRINT_TIME2");
        String DELIVER_ID = qp.getString("DELIVER_ID","999");

        boolean b = GlobalLogics.getSysSold().clearOrderPrint(ORDER_NO,PRINT_TIME1,PRINT_TIME2,DELIVER_ID);
        return b;
    }


    @WebMethod("sold/meiyu_get_fh_all")
    public boolean meiyu_get_fh_all(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);

        String DELIVER_ID = qp.checkGetString("DELIVER_ID");
        String PSRQ = qp.checkGetString("PSRQ");
        boolean b = GlobalLogics.getSysSold().updateOrderStatusBatch(DELIVER_ID,PSRQ);
        return b;
    }

    @WebMethod("sold/meiyu_update_wl_manual")
    public int meiyu_update_wl_manual(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req,qp,true,true);

        String THRQ = qp.checkGetString("THRQ");
        int COUNT = (int)qp.checkGetInt("COUNT");
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID",999);
        String OLD_DELIVER_ID = qp.checkGetString("OLD_DELIVER_ID");
        String PROVINCE = qp.getString("PROVINCE","");
        String CITY = qp.getString("CITY","");
        String NEW_DELIVER_ID = qp.checkGetString("NEW_DELIVER_ID");
        String NEW_DELIVER_NAME = qp.checkGetString("NEW_DELIVER_NAME");
        String SPEC = qp.checkGetString("SPEC");
        String PRO_ID = qp.getString("PRO_ID","999");
        String GROUP_ID = qp.getString("GROUP_ID","999");
        String ORDER_NOS = qp.getString("ORDER_NOS","");
        int HAS_MEMO = (int)qp.getInt("HAS_MEMO",9);
        int HAS_WAYBILL = (int)qp.getInt("HAS_WAYBILL",999);

        Record oldDeliver = GlobalLogics.getSysSold().getDeliver(OLD_DELIVER_ID);
        Record newDeliver = GlobalLogics.getSysSold().getDeliver(NEW_DELIVER_ID);

        if(oldDeliver.getInt("DELIVER_DAYS")!= newDeliver.getInt("DELIVER_DAYS"))
            return 3;

        return GlobalLogics.getSysSold().updateWlManual(ctx,GROUP_ID,PRO_ID,CHANNEL_ID,THRQ,COUNT,OLD_DELIVER_ID,NEW_DELIVER_ID,NEW_DELIVER_NAME,HAS_MEMO,SPEC,PROVINCE,CITY,ORDER_NOS,HAS_WAYBILL);
    }

    @WebMethod("sold/update_send_goods_manual")
    public void update_send_goods_manual(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req,qp,true,true);


        //jd
        RecordSet de_jd = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","JD");
        String JD_DELIVER_IDS = de_jd.joinColumnValues("DELIVER_ID",",");

        //sf
        RecordSet de_sf = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","SF");
        String SF_DELIVER_IDS= de_sf.joinColumnValues("DELIVER_ID",",");

        //BDWM
        RecordSet de_bdwm = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","BDWM");
        String BDWM_DELIVER_IDS = de_bdwm.joinColumnValues("DELIVER_ID",",");

        //JKSZ
        RecordSet de_jksz = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","JKSZ");
        String JKSZ_DELIVER_IDS= de_jksz.joinColumnValues("DELIVER_ID",",");

        //TMALL
        RecordSet de_tmall = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","TMALL");
        String TMALL_DELIVER_IDS= de_tmall.joinColumnValues("DELIVER_ID",",");

        //圆通
        RecordSet de_yuantong = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","YTKD");
        String YUANTONG_DELIVER_IDS= de_yuantong.joinColumnValues("DELIVER_ID",",");

        //BSKD
        RecordSet de_baishi = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","BSKD");
        String BAISHI_DELIVER_IDS= de_baishi.joinColumnValues("DELIVER_ID",",");


        String DELIVER_IDS = JD_DELIVER_IDS;
        if(SF_DELIVER_IDS.length()>0){
            DELIVER_IDS += ","+SF_DELIVER_IDS;
        }
        if(BDWM_DELIVER_IDS.length()>0){
            DELIVER_IDS += ","+BDWM_DELIVER_IDS;
        }

        if(JKSZ_DELIVER_IDS.length()>0){
            DELIVER_IDS += ","+JKSZ_DELIVER_IDS;
        }

        if(TMALL_DELIVER_IDS.length()>0){
            DELIVER_IDS += ","+TMALL_DELIVER_IDS;
        }

        if(YUANTONG_DELIVER_IDS.length()>0){
            DELIVER_IDS += ","+YUANTONG_DELIVER_IDS;
        }

        if(BAISHI_DELIVER_IDS.length()>0){
            DELIVER_IDS += ","+BAISHI_DELIVER_IDS;
        }

        if(DELIVER_IDS.length()<=1) return;
        RecordSet recs = GlobalLogics.getSysSold().getAllOrderTodayPS(DELIVER_IDS);
        L.debug(null, DateUtils.now()+" AUTO SEND SMS DATA SIZE="+recs.size());

        for(Record record:recs){

            GlobalLogics.getSysSold().updateOrderStatusAuto(record.getString("ORDER_MAIN_NO"),record.getString("ORDER_NO"));

        }

        // status messages are sent in the background
        pool.execute(sendStatusMsg(ctx,recs));
    }

}
