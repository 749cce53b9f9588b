package com.mirifen.repertory.mallorder;

import com.mirifen.alipay.wap.AlipayWapPay;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_sys_product;
import com.mirifen.entity.t_sys_product_group;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.OrderConstants;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable {

    @Override
    public Record cancelCustomerOrder(String customerId, String orderMainNo, int source, int orderType) {
        // Customer id is matched too, so one customer cannot cancel another's order by its number.
        String sql = "select status from t_mall_order_main where ORDER_MAIN_NO='" + sqlText(orderMainNo) + "' and CUSTOMER_ID='" + sqlText(customerId) + "'";
        boolean b = false;
        // With no matching row the scalar falls back to -10, whose status class is expected to
        // differ from 1, so unknown orders end up here as a plain failure.
        int status = (int) getSqlExecutor_Read().executeIntScalar(sql, -10);
        // Only orders in status class 1 may be cancelled; every other state returns failure before
        // any payment channel or stock is touched.
        if (OrderConstants.OrderStatusClass.getStatusClassByStatus(status) != 1) {
            return Record.of("status", b ? 1 : 0, "message", b ? "成功取消订单" : "订单取消失败");
        }
        boolean cashSuccess = true;
        boolean invSuccess = false;
        boolean giftSuccess = true;
        int cashId = 0;
        Float cashAmount = 0F;
        try {
            boolean aliResult = AlipayWapPay.getInstance().alipayCloseOrder(orderMainNo, customerId);
            if (!aliResult) {
            }
            // The WeChat order is closed before stock, ticket or balance are released; if it
            // cannot be closed the order stays as it is.
            ServiceResult r = GlobalLogics.getWechatPayLogic().closeOrder(orderMainNo);
            if (!r.success()) {
                if ("订单已支付".equals(r.getFirstErrorMessage()))
                {
                    // A close refused because the order is already paid triggers a payment query,
                    // so the paid state can be recorded instead of the order being cancelled.
                    GlobalLogics.getWechatPayLogic().searchOrderPay(orderMainNo);
                    return Record.of("status", 0, "message", "订单已支付,关闭微信订单失败");
                }

                return Record.of("status", 0, "message", "关闭微信订单失败");
            }
            // Stock is unlocked even when later steps fail, and its result is not checked before
            // cancelling.
            invSuccess = GlobalLogics.getMallCommonLogic().unlockProductInventory(orderMainNo,orderType);
            sql = "select CASHTICKET_ID,PAYAMOUNT from t_mall_order_pay where ORDER_MAIN_NO='" + sqlText(orderMainNo) + "' and PAYTYPE_ID=3";
            Record r1 = getSqlExecutor_Read().executeRecord(sql);
            // Pay type 3 carries the cash ticket; a missing row gives id 0, meaning no ticket to
            // release.
            cashId = (int) r1.getInt("CASHTICKET_ID", 0);
            cashAmount = r1.getFloat0("PAYAMOUNT", 0f);
            if (cashId != 0) {
                // Status 1 with amount 0 frees the ticket; the catch block below reverses this
                // with status 2 and the original amount.
                cashSuccess = GlobalLogics.getMallCashTicketLogic().updateCustomerCashTicketStatus(customerId,
                        cashId, orderMainNo, 1, 0f);
                if (!cashSuccess) {
                    return Record.of("status", 0, "message", "释放优惠券失败");
                }
            }

            // Only successful balance payments (pay type 8) are summed; with none the sum is null
            // and this block is skipped.
            sql = "select sum(PAYAMOUNT) PAYAMOUNT from t_mall_order_pay where ISSUCCESS=1 and ORDER_MAIN_NO='" + sqlText(orderMainNo) + "' and PAYTYPE_ID=8";
            Object o = getSqlExecutor_Read().executeScalar(sql);
            if (o != null) {
                float amount = Float.valueOf(o.toString());

                Object s = getSqlExecutor_Read().executeScalar("select sign from t_mall_customer where customer_id='" + sqlText(customerId) + "'");
                if (s != null) {
                    giftSuccess = GlobalLogics.getMallCommonLogic().cancelGiftBalance(s.toString(), orderMainNo, amount).success();
                    if (giftSuccess) {
                        // Marking the balance payments as failed right after the refund keeps a
                        // repeated cancel from refunding the same balance twice.
                        getSqlExecutor().executeUpdate("update t_mall_order_pay set ISSUCCESS=0 where ORDER_MAIN_NO='" + sqlText(orderMainNo) + "' and PAYTYPE_ID=8");

                    }
                    ;
                }
                if (!giftSuccess) {
                    return Record.of("status", 0, "message", "释放余额失败");
                }
            }

            if (cashSuccess && giftSuccess) {
                List<String> updateSql = new ArrayList<>();
                updateSql.add("update t_mall_order_main set CANCEL_TIME='" + DateUtils.now() + "', status=" + 0 + " where ORDER_MAIN_NO='" + sqlText(orderMainNo) + "'");
                updateSql.add("update t_mall_order set CANCEL_TIME='" + DateUtils.now() + "', status=" + 0 + " where ORDER_MAIN_NO='" + sqlText(orderMainNo) + "'");
                updateSql.add("update t_mall_order_pay set ISSUCCESS=0 where  ORDER_MAIN_NO='" + sqlText(orderMainNo) + "'");
                // The three updates run in one transaction so main order, sub-orders and payments
                // never disagree on status.
                b = getSqlExecutorExtend().updateWithTrans(updateSql).success();
                if (!b) {
                    throw new Exception("取消订单失败");
                }
            }
        } catch (Exception e) {
            // give the released cash ticket back to the order
            if (cashSuccess && cashId != 0) {
                GlobalLogics.getMallCashTicketLogic().updateCustomerCashTicketStatus(customerId,
                        cashId, orderMainNo, 2, cashAmount);
            }

        }
        return Record.of("status", b ? 1 : 0, "message", b ? "成功取消订单" : "订单取消失败");
    }

    @Override
    public Record getCustomerOrderDetail(String customerId, String orderMainNo, String orderNo) {
        RecordSet pay = getSqlExecutor_Read().executeRecordSet("select * from t_mall_order_pay where ORDER_MAIN_NO='" + sqlText(orderMainNo) + "'");
        float cashTicket = 0f;
        float giftBalance = 0f;
        // Pay type 3 is the cash ticket and 8 the gift balance; without such a payment the amount
        // stays 0.
        RecordSet c = pay.findFloat("PAYTYPE_ID", 3f);
        if (c != null) {
            cashTicket = c.getFirstRecord().getFloat0("PAYAMOUNT", 0f);
        }
        RecordSet cc = pay.findFloat("PAYTYPE_ID", 8f);
        if (cc != null) {
            giftBalance = cc.getFirstRecord().getFloat0("PAYAMOUNT", 0f);
        }

        // Both ratio columns are the sub-order's share of the main order amount; they are
        // multiplied by the ticket and balance totals below.
        String sql = "select t1.ORDER_MAIN_NO,t1.CREATE_TIME,t1.DELIVER_PERIOD,t1.DELIVER_COUNT,t2.ORDER_NO,t2.QUANTITY,t2.TOTAL_AMOUNT" +
                ",t2.FREIGHT,t2.STATUS,(t2.ORDER_AMOUNT/t1.ORDER_AMOUNT) cashTicketAmount," +
                "t2.ORDER_AMOUNT,(t2.ORDER_AMOUNT/t1.ORDER_AMOUNT) giftBalanceAmount," +
                "t2.PAY_AMOUNT,t2.CONSIGNEE_NAME,t2.CONSIGNEE_PHONE," +
                "t2.CONSIGNEE_PROVINCENAME,t2.CONSIGNEE_CITYNAME,t2.CONSIGNEE_AREANAME" +
                ",t2.CONSIGNEE_ADDR,t2.CONSIGNEE_HOUSENUM,t2.ADDRESS_TYPE,t2.CONSIGNEE_AREAID,t2.PS_TIMES,t2.DELIVER_DATE,t1.ORDER_CLASS," +
                "t2.PICKUP_TIME,t2.DELIVER_NAME,t2.ARRIVED_TIME,t1.BUY_FLAG,t1.ORDER_SOURCE, t2.WAYBILL_NO,t2.CONSIGNEE_AREAID from t_mall_order_main t1" +
                " inner join t_mall_order t2 " +
                " on t1.ORDER_MAIN_NO=t2.ORDER_MAIN_NO" +
                " where t1.ISSHOW=1 and t1.ORDER_MAIN_NO='" + sqlText(orderMainNo) + "' and t1.CUSTOMER_ID='" + sqlText(customerId) + "'";
        sql += " order by t2.PS_TIMES";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, null);
        if (rs.size() == 0) {
            return null;
        }

        RecordSet orderList = new RecordSet();
        Record r = getCurOrder(rs, orderNo);
        // For example a sub-order of 50 in a main order of 200 with a 20 ticket shows 0.25 * 20 =
        // 5.00.
        r.put("cashTicketAmount", com.mirifen.basedevss.base.util.NumberUtils.format(r.getFloat("cashTicketAmount") * cashTicket, 2));
        r.put("giftBalanceAmount", com.mirifen.basedevss.base.util.NumberUtils.format(r.getFloat("giftBalanceAmount") * giftBalance, 2));
        r.put("DELIVER_DATE", DateUtils.formatDate(r.getString("DELIVER_DATE"), "yyyy-MM-dd"));
        for (Record o: rs)
        {
            Record rr = new Record();
            rr.put("ORDER_NO", o.getString("ORDER_NO"));
            rr.put("PS_TIMES", o.getString("PS_TIMES"));
            rr.put("STATUS", o.getString("STATUS"));
            rr.put("statusClass", OrderConstants.OrderStatusClass.getStatusClassByStatus((int)rr.getInt("STATUS")));
            rr.put("statusClassName", OrderConstants.OrderStatusClass.getStatusClassName((int)rr.getInt("statusClass")));
            rr.put("isEvaluate", "1");
            rr.put("ARRIVED_TIME", o.getString("ARRIVED_TIME"));

            orderList.add(rr);
        }
        String sqlProduct = "select t1.GROUP_ID,t1.GROUP_TYPE,t1.PRODUCT_ID,t1.PRODUCT_NAME,t1.ORIGINAL_PRICE UNIT_PRICE,t1.UNIT_PRICE FACT_PRICE," +
                "t1.QUANTITY QUANTITY,t1.TOTAL_PRICE as TOTAL_PRICE  from t_mall_order_product t1 " +
                "where t1.ORDER_MAIN_NO='" + sqlText(orderMainNo) + "'";
        // Products are listed for the requested sub-order, or for the one getCurOrder picked when
        // no number is given.
        if (!orderNo.isEmpty()) {
            sqlProduct += " and t1.ORDER_NO='" + sqlText(orderNo) + "'";
        } else {
            sqlProduct += " and t1.ORDER_NO='" + sqlText(r.getString("ORDER_NO")) + "'";
        }
        Record r1 = getCurOrder(rs, "");
        boolean isEdit = false;
        // This is a reference check: editing is only offered when the shown sub-order is the one
        // picked by default, not one chosen by number.
        if (r1 != r) {
            isEdit = false;
        }else {
            isEdit = iseditOrder(r,customerId);
        }
        r.put("statusClass", OrderConstants.OrderStatusClass.getStatusClassByStatus((int)r.getInt("STATUS")));
        r.put("statusClassName", OrderConstants.OrderStatusClass.getStatusClassName((int)r.getInt("statusClass")));
        r.put("isedit", isEdit ? 1 : 0);
        RecordSet productlist = getSqlExecutor_Read().executeRecordSet(sqlProduct);

        String sqlpic = "";
        String picStr = "";
        RecordSet prod = new RecordSet();
        for (Record rr : productlist) {
            // Group type 4 is a product sold alone, so its pictures and unit come from the
            // product; other types use the group id.
            String proId = rr.getInt("GROUP_TYPE") == 4 ? rr.getString("PRODUCT_ID") : rr.getString("GROUP_ID");
            prod.add(Record.of("productId",proId,"groupType",rr.getInt("GROUP_TYPE")));
            if (rr.getInt("GROUP_TYPE")==4L) //独卖
            {
                t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(proId);
                if (product!=null) {
                    rr.put("PRO_TYPE_ID",product.getProTypeId());
                    rr.put("PRO_DW",product.getProDw());
                } else {
                    rr.put("PRO_TYPE_ID",0);
                    rr.put("PRO_DW","套");
                }
            } else {

                t_sys_product_group group = GlobalLogics.getMallProductLogic().getProductGroup(proId);
                if (group != null) {
                    rr.put("PRO_TYPE_ID", 0);
                    rr.put("PRO_DW",group.getGroupUnit());
                }
            }
            sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE " +
                    "from t_sys_product_pic where pic_type=5 and " +
                    " pic_id in(select max(pic_id) pic_id from t_sys_product_pic where pic_type=5 group by PRO_ID,PIC_TYPE) " +
                    "and PRO_ID='" + sqlText(proId) + "'";
            RecordSet rrs = getSqlExecutor().executeRecordSet(sqlpic, 300);
            rr.put("PIC_ADDR5", "");

            for (Record pic : rrs) {
                picStr = pic.getString("PIC_ADDR")+"_O."+pic.getString("EXP_NAME");
                if (!picStr.isEmpty()) {
                    picStr = ImageMerge.getProductImageServerPath(picStr);
                }
                rr.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);
            }
        }
        r.put("orderProType",GlobalLogics.getMallDeliverLogic().getOrderProType(prod));
        Record printTime = getSqlExecutor_Read().executeRecord("SELECT print_time from t_mall_order_package_printrecord where order_no='" +
                sqlText(r.getString("ORDER_NO")) + "' and DEAL=1 limit 1",300);

        // For product type 2 the delivery text is the print time if the package was printed,
        // otherwise a computed delay date.
        if (r.getInt("orderProType") == 2) {
            if (printTime.size()>0){
                r.put("DELIVER_DATE_SHOW", "已于" + DateUtils.formatDate(printTime.getString("print_time"), "MM月dd日HH:00") + "出库");
            }else{
                r.put("DELIVER_DATE_SHOW",GlobalLogics.getMallDeliverLogic().getDelayDateName(r.getString("CREATE_TIME"), r.getString("PICKUP_TIME"),1));
                // Group-buy orders prefix the date text, since shipping waits for the group to
                // form.
                if (r.getInt("ORDER_SOURCE") == CacheItemConstants.buyCacheKeyType.groupBuy)
                    r.put("DELIVER_DATE_SHOW", "成团后" + r.getString("DELIVER_DATE_SHOW"));
            }
        }
        if (productlist!=null && productlist.size()==1 && productlist.get(0).getInt("GROUP_TYPE")== 2L) {
            RecordSet rrs = GlobalLogics.getSysProduct().getAllGroupProduct(productlist.get(0).getString("GROUP_ID"));
            r.put("group_products", rrs);
        }
        r.put("product", productlist);
        r.put("orderList",orderList.size()>0?orderList:null);

        // Status 1 orders get a countdown in seconds until automatic cancellation.
        if (r.getInt("STATUS") == 1)
        {
            // seconds left before the unpaid order is cancelled
            int cancelTimes =(int) GlobalConfig.get().getInt("mirifen.cancelOrderTime", 30) - 1;

            long i = DateUtils.getDateDiffSecond(DateUtils.now(),
                    DateUtils.getAddDateBySecond(r.getString("CREATE_TIME"), cancelTimes * 60, "yyyy-MM-dd HH:mm:ss"));
            // A deadline in the past is clamped to 0 rather than shown negative.
            if (i < 0)
            {
                i = 0;
            }
            r.put("cancelTimes", i);
            if (i == 0)
            {
                // Once the countdown reaches 0 the order is shown in the class of status 0, as
                // cancelled.
                r.put("statusClass", OrderConstants.OrderStatusClass.getStatusClassByStatus(0));
            }

        }
        RecordSet delivers = new RecordSet();

        // Waybill tracking is only loaded for classes 3 to 5 on orders of class 1.
        if ((r.getInt("statusClass") == 3 || r.getInt("statusClass") == 4 ||r.getInt("statusClass") == 5)
                && r.getInt("ORDER_CLASS")==1L)
        {
            delivers = GlobalLogics.getMallDeliverLogic().getWayBillInfo(r.getString("ORDER_NO"));
            if (!printTime.getString("print_time").isEmpty()&&!r.getString("WAYBILL_NO").isEmpty())
            {
                delivers.add(Record.of("CREATE_TIME", printTime.getString("print_time"), "CONTENT", "物流单号："+r.getString("WAYBILL_NO"),"PUSH_TIME",printTime.getString("print_time")));

            }
        }
        // Without tracking entries a single entry from the creation time and status keeps the list
        // non-empty.
        if (delivers.size() == 0) {
            delivers.add(Record.of("CREATE_TIME", r.getString("CREATE_TIME"), "CONTENT",
                    OrderConstants.OrderStatusClass.getStatusClassNameByStatus((int)r.getInt("STATUS"))));
        }
        r.put("delivers", delivers);

        r.put("OPEN_CITY_STATUS", GlobalLogics.getMallCommonLogic().getProvinceCityAreaId(r.getString("CONSIGNEE_AREAID")).getInt("OPEN_CITY_STATUS"));
        // Open-city orders rebuild the delivery text, replacing whatever was set above.
        if (r.getInt("OPEN_CITY_STATUS") == 1) {
            r.put("DELIVER_DATE_SHOW", "");
            if (printTime.size()>0){
                r.put("DELIVER_DATE_SHOW", "已于" + DateUtils.formatDate(printTime.getString("print_time"), "MM月dd日HH:00") + "出库");
            }else{
                r.put("DELIVER_DATE_SHOW",GlobalLogics.getMallDeliverLogic().getDelayDateName(r.getString("CREATE_TIME"), r.getString("PICKUP_TIME"),1));
                if (r.getInt("ORDER_SOURCE") == CacheItemConstants.buyCacheKeyType.groupBuy)
                    r.put("DELIVER_DATE_SHOW", "成团后" + r.getString("DELIVER_DATE_SHOW"));
            }
        }
        for (Record order : orderList) {
            order.put("statusClass",OrderConstants.OrderStatusClass.getStatusClassByStatus((int)order.getInt("STATUS")));
            order.put("statusClassName", OrderConstants.OrderStatusClass.getStatusClassName((int)order.getInt("statusClass")));
            // Status 16 sub-orders ask the evaluation service; a code of 10000 with flag "0" means
            // evaluation is still allowed, anything else shows class 7.
            if (order.getInt("STATUS") == 16) {
                // ask the evaluation service whether the order can still be evaluated
                String isApplyUrl = GlobalConfig.get().getString("mirifen.gift.url", "") + "/user/evaluate/isapply?orderNo=" + order.getString("ORDER_NO");
                String json = HttpRequest.httpsPost(isApplyUrl, "");
                Record isApplyResult = JsonUtils.fromJson(json, Record.class);

                if (isApplyResult.getInt("code") == 10000 && "0".equals(((LinkedHashMap)isApplyResult.get("data")).get("flag"))) {
                    order.put("isEvaluate", "0");
                } else {
                    order.put("isEvaluate", "1");
                    order.put("statusClass", 7);
                    order.put("statusClassName", OrderConstants.OrderStatusClass.getStatusClassName(7));
                }
            }
        }
        // several sub-orders: show the main order's totals
        if (orderList.size()>1&&r.getInt("DELIVER_COUNT") == 1)
        {
            r.put("isSplitOrder","1");
            Record orderMain = getOrderMain(orderMainNo);
            r.put("ORDER_AMOUNT",orderMain.getFloat("ORDER_AMOUNT"));
            r.put("PAY_AMOUNT",orderMain.getFloat("PAY_AMOUNT"));
            r.put("QUANTITY",orderMain.getInt("QUANTITY"));
            r.put("giftBalanceAmount",giftBalance);
            r.put("cashTicketAmount",cashTicket);
        } else if (orderList.size()>1&&r.getInt("DELIVER_COUNT") > 1) {
            r.put("isSplitOrder","0");
            Record orderMain = getOrderMain(orderMainNo);
            r.put("ORDER_AMOUNT",orderMain.getFloat("ORDER_AMOUNT"));
            r.put("PAY_AMOUNT",orderMain.getFloat("PAY_AMOUNT"));
        } else {
            r.put("isSplitOrder","0");
        }
        return r;
    }

    // Escapes a value for use inside a single-quoted SQL string literal.
    private static String sqlText(String value) {
        // Backslashes are doubled before quotes so the added escapes are not escaped again; a null
        // value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    // Returns the requested sub-order, or, without an order number, the first one delivered today or later.
    private Record getCurOrder(RecordSet order, String orderNo) {
        // DELIVER_DATE_SHOW is set on every row checked, so rows before the match are changed as
        // well.
        if (orderNo.isEmpty()) {
            for (Record r : order) {
                r.put("DELIVER_DATE_SHOW", DateUtils.formatDate(r.getString("DELIVER_DATE"), "MM月dd日"));
                // Dates are compared by day, so a sub-order delivered today still counts as
                // current.
                if (DateUtils.dateToTimestamp(r.getString("DELIVER_DATE")) >= DateUtils.dateToTimestamp(DateUtils.date())) {
                    return r;
                }
            }

            // When all deliveries are past, the first row in PS_TIMES order is returned.
            return order.getFirstRecord();
        } else {
            Record r = order.find0("ORDER_NO", orderNo).get(0);
            r.put("DELIVER_DATE_SHOW", DateUtils.formatDate(r.getString("DELIVER_DATE"), "MM月dd日"));
            return r;
        }

    }

}
