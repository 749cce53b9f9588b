package com.mirifen.repertory.sold;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.TimeUtils;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringUtils;

public class SoldServlet extends WebMethodServlet {
    private String SUPER_EDIT_USER;

    // 编辑5-修改订单的到货日期
    @WebMethod("sold/express_update_by_edit_5_psrq")
    public Record express_update_by_edit_5_psrq(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        Record out_rec = new Record();
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        RecordSet print_record = GlobalLogics.getSysSold().getOrderPrintRecord(ORDER_NO);
        if (print_record.size() > 0) {
            if (SUPER_EDIT_USER.indexOf(ctx.getUser_id()) < 0) {
                out_rec.put("RESULT", 0);
                out_rec.put("PICK_DATE", "");
                out_rec.put("PRO", "");
                out_rec.put("ERROR_STR", "该订单已经打印出货了,实在要改,找权限更高的人修改吧");
                return out_rec;
            }
        }

        List<String> unPro = new ArrayList<>();
        Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, true);

        String DELIVER_ID = old_order.getString("DELIVER_ID");
        Record deliver = GlobalLogics.getSysSold().getDeliver(DELIVER_ID);
        int DELIVER_DAYS = (int) deliver.getInt("DELIVER_DAYS");

        TimeUtils tu = new TimeUtils();
        long dateDiff = tu.getDaysDiff(qp.checkGetString("PSRQ"), DateUtils.now());

        int nowHour = Integer.parseInt(Constants.dateLongToStringHour(DateUtils.nowMillis()));
        boolean error_ps = false;
        if (nowHour >= 18) {
            if (dateDiff < DELIVER_DAYS + 1) {
                error_ps = true;
            }
        } else {
            if (dateDiff < DELIVER_DAYS) {
                error_ps = true;
            }
        }
        if (error_ps) {
            if (SUPER_EDIT_USER.indexOf(ctx.getUser_id()) < 0) {
                out_rec.put("RESULT", 0);
                out_rec.put("PICK_DATE", "");
                out_rec.put("PRO", "");
                out_rec.put("ERROR_STR", "已过截单时间，无法更改到此时间配送");
                return out_rec;
            }
        }

        int channel_id = GlobalLogics.getSysSold().getChannel_id(old_order.getString("ORDER_MAIN_NO"));
        int offlineTypId = ChannelUtil.getOfflineTypeId(channel_id);

        String AreaId = old_order.getString("CONSIGNEE_AREAID");
        String PSRQ = qp.checkGetString("PSRQ");
        String OLD_PSRQ = old_order.getString("DELIVER_DATE").substring(0, 10);
        if (PSRQ.equals(OLD_PSRQ)) {
            out_rec.put("RESULT", 1);
            return out_rec;
        }

        Record chanel = GlobalLogics.getSysSold().getChannel(channel_id);
        int PRO_INVENTORY1 = (int) chanel.getInt("PRO_INVENTORY", 1);    // 1控制库存
        int PRO_OCCUPY1 = (int) chanel.getInt("PRO_OCCUPY", 1);
        // 1占用库存

        int deliverAreaId0 = GlobalLogics.getSysSold().gerDeliverAreaId(Integer.parseInt(AreaId), channel_id, (int) old_order.getInt("DELIVER_ID"),
                GlobalLogics.getSysSold().getOrderTransportType(ORDER_NO));
        String NEW_THRQ = "";
        if (deliverAreaId0 == 0) {
            NEW_THRQ = new TimeUtils().getOtherDaySimple(PSRQ, -DELIVER_DAYS);
        } else {
            NEW_THRQ = GlobalLogics.getMallDeliverLogic().getPickDateNew(PSRQ, deliverAreaId0, GlobalLogics.getSysSold().getOrderTransportType(ORDER_NO));
        }

        // 校验库存
        RecordSet old_occupy = GlobalLogics.getProStorage().getOrderOccupy(ORDER_NO, offlineTypId);
        String DCNO = OrderUtil.getKwId(ORDER_NO);

        String old_pro_ids = old_occupy.joinColumnValues("PRO_ID", ",");

        if (PRO_INVENTORY1 == 1) {
            if (old_pro_ids.length() > 0) {
                if (SUPER_EDIT_USER.indexOf(ctx.getUser_id()) < 0) {
                    RecordSet out_enough = GlobalLogics.getProStorage().getProKCForHooks(NEW_THRQ.substring(0, 10), DCNO, old_pro_ids, offlineTypId, ChannelUtil.getChannelRef(channel_id));
                    int not = 0;
                    for (Record pro : old_occupy) {
                        for (Record enough : out_enough) {
                            if (enough.getString("PRO_ID").equals(pro.getString("PRO_ID"))) {
                                int old_occupy_count = (int) pro.getInt("PRO_COUNT");
                                if (enough.getInt("PRO_COUNT") < old_occupy_count) {
                                    not++;
                                    unPro.add(GlobalLogics.getSysProduct().getProductById(enough.getString("PRO_ID")).getProNameSx() + "少" + Math.abs(old_occupy_count - enough.getInt("PRO_COUNT")) + "个");
                                }
                            }
                        }
                    }
                    if (not > 0) {
                        out_rec.put("RESULT", 0);
                        out_rec.put("PICK_DATE", NEW_THRQ);
                        out_rec.put("PRO", unPro);
                        out_rec.put("ERROR_STR", "库存不足 " + chanel.getString("CHANNEL_NAME") + NEW_THRQ + " " + ChannelUtil.getKw(DCNO).getKwName() + "中的 产品 : " + SqlUtils.joinUnique(",", unPro) + " ");
                        return out_rec;
                    }
                }
            }
        }

        boolean b = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit5psrq(ORDER_NO, PSRQ, NEW_THRQ);
        if (b) {
            GlobalLogics.getSysSold().packageOrderProductRetry(ctx, ORDER_NO, (int) old_order.getInt("SPEC"), false);

            if (PRO_OCCUPY1 == 1) {
                GlobalLogics.getSysSold().occupyReset(ctx, ORDER_NO, offlineTypId, old_order.getString("PICKUP_TIME").substring(0, 10), NEW_THRQ, old_order.getString("DC_ID"), DCNO, channel_id, Constants.orderUpdateType_update_deliver_date);
            }

            //判断是否批量修改
            String updateType = qp.checkGetString("updateType");
            if (updateType.equals("batch")) {
                //获取当前订单的配送日期和提货日期
                Date currentDeliverDate = DateUtils.getDateFromString(PSRQ, "yyyy-MM-dd");
                Date currentPickupDate = DateUtils.getDateFromString(NEW_THRQ, "yyyy-MM-dd");

                //根据主订单获取所有子订单
                RecordSet orderList = GlobalLogics.getSysSold().getOrderListByOrderMainNo(old_order.getString("ORDER_MAIN_NO"));

                //循环通过配送时间判断依次加一周
                int i = 1;
                for (Record tempOrder : orderList) {
                    //子订单配送日期不早于当前配送日期则批量改
                    String strDeliverDate = tempOrder.getString("DELIVER_DATE");
                    Date tempDeliverDate = DateUtils.getDateFromString(strDeliverDate);
                    if (!tempOrder.getString("ORDER_NO").equals(ORDER_NO)) {
                        if (!tempDeliverDate.before(currentDeliverDate)) {
                            String tempOrderNo = tempOrder.getString("ORDER_NO");
                            String newDeliverDate = DateUtils.getAddDateByDay(currentDeliverDate, (i * 7), "yyyy-MM-dd");//配送日期
                            String newPickupDate = DateUtils.getAddDateByDay(currentPickupDate, (i * 7), "yyyy-MM-dd");//提货日期

                            boolean tempResult = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit5psrq(tempOrderNo, newDeliverDate, newPickupDate);
                            if (tempResult) {
                                GlobalLogics.getSysSold().packageOrderProductRetry(ctx, tempOrderNo, (int) old_order.getInt("SPEC"), false);
                                GlobalLogics.getSysSold().occupyReset(ctx, ORDER_NO, offlineTypId, old_order.getString("PICKUP_TIME").substring(0, 10), NEW_THRQ, old_order.getString("DC_ID"), DCNO, channel_id, Constants.orderUpdateType_update_deliver_date);
                                GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, old_order.getString("ORDER_MAIN_NO"), tempOrderNo, req.getRemoteAddr(), Constants.orderUpdateType_update_deliver_date, newPickupDate, newDeliverDate, "");
                            }
                            i++;
                        }
                    }
                }
            }

            GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, old_order.getString("ORDER_MAIN_NO"), ORDER_NO, req.getRemoteAddr(), Constants.orderUpdateType_update_deliver_date, OLD_PSRQ, PSRQ, "");
            out_rec.put("RESULT", 1);
            return out_rec;
        } else {
            out_rec.put("RESULT", 0);
            out_rec.put("ERROR_STR", "数据保存失败");
            return out_rec;
        }
    }


    // 配送改期-方式4 - 受影响的所有的订单
    @WebMethod("sold/express_update_psrq_batch_0_all")
    public Record express_update_psrq_batch_0_all(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, false);

        int orderType = (int) qp.getInt("orderType", 1);
        String PSRQ = qp.checkGetString("PSRQ");
        String PSRQ_OLD = qp.checkGetString("PSRQ_OLD");
        RecordSet recs = GlobalLogics.getSysSold().getAllOrderByPsrq(PSRQ_OLD);
        List<String> ls_order_no = new ArrayList<>();
        for (Record rec : recs) {
            ls_order_no.add(rec.getString("ORDER_NO"));
        }
        String err = savePsrqUpdate(ctx, req, ls_order_no, PSRQ, orderType);
        return Record.of("ERR", err);
    }

    @WebMethod("sold/resend_deliver_email")
    public void resend_deliver_email(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.getString("THRQ", DateUtils.now().substring(0, 10));
        String DELIVER_IDS = qp.getString("DELIVER_IDS", "");
        GlobalLogics.getSysSold().sendDeliverEmail(THRQ, DELIVER_IDS);
    }

    // 配送改期-方式1 输入订单号更新
    @WebMethod("sold/express_update_psrq_batch_1_input")
    public Record express_update_psrq_batch_1_input(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        String ORDER_NOS = qp.checkGetString("ORDER_NOS");
        int orderType = (int) qp.getInt("orderType", 1);
        ORDER_NOS = ORDER_NOS.replace("，", ",");
        String PSRQ = qp.checkGetString("PSRQ");
        List<String> ls_order_no = StringUtils2.splitList(ORDER_NOS, ",", true);
        String err = savePsrqUpdate(ctx, req, ls_order_no, PSRQ, orderType);
        return Record.of("ERR", err);
    }

    // 配送改期-方式2-上传excel
    @WebMethod("sold/express_update_psrq_batch_2_excel")
    public Record express_update_psrq_batch_2_excel(HttpServletRequest req, QueryParams qp) throws IOException, BiffException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        int orderType = (int) qp.getInt("orderType", 1);
        FileItem file_item = qp.getFile("Filedata");
        if (file_item == null || file_item.getSize() <= 0) {
            return Record.of("ERR", "文件读取错误");
        }

        String PSRQ = qp.checkGetString("PSRQ");
        List<String> ls_order_no = new ArrayList<>(new HashSet(readExcelOrderNo(file_item, 3)));
        String err = savePsrqUpdate(ctx, req, ls_order_no, PSRQ, orderType);
        return Record.of("ERR", err);
    }

    // 配送改期-方式3-执行SQL查询订单
    @WebMethod("sold/express_update_psrq_batch_3_sql")
    public Record express_update_psrq_batch_3_sql(HttpServletRequest req, QueryParams qp) throws IOException, BiffException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        String SQL = qp.checkGetString("SQL");
        RecordSet recs_sql_result = GlobalLogics.getSysSold().getDataBySql(SQL);
        int orderType = (int) qp.getInt("orderType", 1);
        String PSRQ = qp.checkGetString("PSRQ");

        List<String> ls_order_no = new ArrayList<>();
        for (Record rec : recs_sql_result) {
            ls_order_no.add(rec.getString("ORDER_NO"));
        }
        String err = savePsrqUpdate(ctx, req, ls_order_no, PSRQ, orderType);
        return Record.of("ERR", err);
    }

    // 从excel读取订单号
    private List<String> readExcelOrderNo(FileItem file_item, int COLUMN) throws BiffException {

        Workbook wb = null;
        try {
            wb = Workbook.getWorkbook(file_item.getInputStream());
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<String> ls_order_no = new ArrayList<>();
        Sheet[] sheet = wb.getSheets();
        int rowNum = 0;
        int not_data = 0;

        if (sheet != null && sheet.length > 0) {
            for (int i = 0; i < 1; i++) {
                rowNum = sheet[i].getRows();
                for (int j = 0; j < rowNum; j++) {
                    Cell[] cells = sheet[i].getRow(j);
                    try {
                        String Column_VALUE = cells[COLUMN].getContents().trim();
                        ls_order_no.add(Column_VALUE);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return ls_order_no;
    }

    // 统一保存
    private String savePsrqUpdate(Context ctx, HttpServletRequest req, List<String> ls_order_no, String PSRQ, int offlineTypId) {
        List<String> ls_order_no_error = new ArrayList<>();
        for (String single_order_no : ls_order_no) {
            RecordSet print_record = GlobalLogics.getSysSold().getOrderPrintRecord(single_order_no);
            if (print_record.size() > 0) {
                continue;
            }

            Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(single_order_no, true);
            if (old_order.isEmpty()) {
                continue;
            }

            int CHANNEL_ID = GlobalLogics.getSysSold().getChannel_id(old_order.getString("ORDER_MAIN_NO"));
            offlineTypId = ChannelUtil.getOfflineTypeId(CHANNEL_ID);

            String ProvinceId = old_order.getString("PROVINCE_ID");
            String CityId = old_order.getString("CITY_ID");
            String AreaId = old_order.getString("CONSIGNEE_AREAID");

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = formatter.parse(PSRQ);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            RecordSet order_pro = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(single_order_no);
            List<GroupProductEntity> gpEntityList = new ArrayList<>();

            for (Record rec_p : order_pro) {
                GroupProductEntity gpEntity = new GroupProductEntity();
                gpEntity.setProductId(rec_p.getString("PRODUCT_ID"));
                gpEntity.setProductName(rec_p.getString("PRODUCT_NAME"));
                gpEntity.setQuantity((int) rec_p.getInt("QUANTITY"));
                gpEntity.setPrice(rec_p.getFloat0("UNIT_PRICE"));
                gpEntityList.add(gpEntity);
            }

            DeliverEntity deliverEntity = null;
            try {
                deliverEntity = GlobalLogics.getMallDeliverLogic()
                        .getDeliver(
                                Integer.parseInt(ProvinceId),
                                Integer.parseInt(CityId),
                                Integer.parseInt(AreaId),
                                date,
                                gpEntityList,
                                false,
                                (old_order.getString("CONSIGNEE_ADDR") + old_order.getString("CONSIGNEE_HOUSENUM")),
                                CHANNEL_ID,
                                offlineTypId);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (deliverEntity == null) {
                ls_order_no_error.add(single_order_no);
                continue;
            }

            if (deliverEntity.getDeliverId() == 0) {// 无法找到配送商
                ls_order_no_error.add(single_order_no);
                continue;
            }

            String DCNO = deliverEntity.getDcId();
            if (DCNO.equals("")) {
                RecordSet old_occupy = GlobalLogics.getProStorage().getOrderOccupy(single_order_no, offlineTypId);
                DCNO = old_occupy.getFirstRecord().getString("KW_ID");
            }

            int deliverAreaId = GlobalLogics.getSysSold().gerDeliverAreaId(Integer.parseInt(AreaId), CHANNEL_ID, (int) old_order.getInt("DELIVER_ID"), GlobalLogics.getSysSold().getProductsTransportType(order_pro));

            String THRQ = "";
            if (deliverAreaId == 0) {
                THRQ = new TimeUtils().getOtherDaySimple(PSRQ, -2);
            } else {
                THRQ = GlobalLogics.getMallDeliverLogic().getPickDateNew(PSRQ, deliverAreaId, GlobalLogics.getSysSold().getProductsTransportType(order_pro));
            }

            String OLD_PSRQ = old_order.getString("DELIVER_DATE").substring(0, 10);
            boolean b = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit5psrq(single_order_no, PSRQ, THRQ);

            if (b) {
                // 占用库存
                GlobalLogics.getSysSold().occupyReset(ctx, single_order_no, offlineTypId, old_order.getString("PICKUP_TIME").substring(0, 10), THRQ, DCNO, DCNO, CHANNEL_ID, Constants.orderUpdateType_update_deliver_date);
                GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, old_order.getString("ORDER_MAIN_NO"), single_order_no, req.getRemoteAddr(), Constants.orderUpdateType_update_deliver_date, OLD_PSRQ, PSRQ, "");
                continue;
            } else {
                ls_order_no_error.add(single_order_no);
                continue;
            }
        }
        return StringUtils.join(ls_order_no_error, ",");
    }


    // 换配送商
    @WebMethod("sold/express_update_by_edit_6_deliver")
    public Record express_update_by_edit_6_deliver(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);

        String ORDER_NO = qp.checkGetString("ORDER_NO");
        Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
        String DELIVER_ID = qp.checkGetString("DELIVER_ID");
        String DELIVER_NAME = qp.checkGetString("DELIVER_NAME");

        Record rec = GlobalLogics.getSysSold().updateWlManualSingle(ctx, ORDER_NO, DELIVER_ID, DELIVER_NAME);
        if (rec.getInt("status") == 1) {
            GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, old_order.getString("ORDER_MAIN_NO"), ORDER_NO, req.getRemoteAddr(), Constants.orderUpdateType_update_deliver_name, old_order.getString("DELIVER_NAME"), DELIVER_NAME, "");
        }
        return rec;
    }

    @WebMethod("sold/express_all_list")
    public RecordSet express_all_list(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String SOLD_ID = qp.checkGetString("SOLD_ID");
        return GlobalLogics.getSysSold().getAllSoldExpress(SOLD_ID);
    }
}
