package com.mirifen.repertory.mallorder;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_order_pay;
import com.mirifen.entity.t_sys_city;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderDeliveredMonthMessage;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable {

    @Override
    public Boolean sendOrderDeliveredMonthMessageTest(t_mall_customer customer) {
        String orderMainNo = "";
        String orderNo = "2017112917581080473";
        com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderDeliveredMonthMessage templateMessage = new TemplateOrderDeliveredMonthMessage();
        Record message = this.getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderDeliveredMonthMessage.message_id,
                300);
        t_mall_order_main orderMain = null;
        t_mall_order order = null;
        if (!orderMainNo.isEmpty())
            orderMain = this.queryEntity(t_mall_order_main.class, orderMainNo, true);
        // When only an order number is given, the order main is loaded through that order. This
        // assumes the order exists, because order is dereferenced before the null check below.
        if (!orderNo.isEmpty()) {
            order = this.queryEntity(t_mall_order.class, orderNo, true);
            if (orderMain == null) {
                orderMainNo = order.getOrderMainNo();
                orderMain = this.queryEntity(t_mall_order_main.class, orderMainNo, true);
            }
        }
        if (order == null) {
            log.error("测试发送(体验一次)订单消息：发送失败,没有找到该订单：2016082618440287196！");
            return false;
        }
        if (message.size() > 0) {
            String templateId = message.getString("TEMPLATE_ID");
            String first = message.getString("FIRST");
            String url = message.getString("URL");
            // The {orderMainNo} placeholder is replaced with a whole query parameter, not only the
            // order number.
            if (url.contains("{orderMainNo}"))
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            templateMessage.setTemplate_id(templateId);
            com.mirifen.weixinapi.core.req.model.message.template.TemplateData d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));

            first = first.replace("$orderno", order.getOrderNo()).replace("$count", order.getPsTimes().toString()) + "\n";
            // Compares the current delivery index with the main order's total delivery count. For
            // example, with a total of 4 and a current index of 3, the remaining count is 1, which
            // selects the renewal reminder text.
            if (orderMain.getDeliverCount().intValue() == order.getPsTimes().intValue())
                first += "这是您的第" + order.getPsTimes() + "次配送，还剩0次配送啦，点击立即续订。";
            else if ((orderMain.getDeliverCount() - order.getPsTimes()) == 1)
                first += "这是您的第" + order.getPsTimes() + "次配送，还剩1次配送啦，要记得续订噢(≧∇≦)ﾉ";
            else
                first += "这是您的第" + order.getPsTimes() + "次配送，还剩" + (orderMain.getDeliverCount() - order.getPsTimes()) + "次配送啦。";

            d0.setValue(first);
            templateMessage.setFirst(d0);

            // Builds one line per distinct name and quantity pair, written as "name X qty". Orders
            // whose GROUP_TYPE is 4 use the short product name from t_sys_product.
            String productName = this.getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')from (" +
                    "select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product  from t_mall_order_product t1 " +
                    "LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID " +
                    "where t1.order_no='" + orderNo + "' group by t1.product_name,t1.quantity ) t").toString();

            com.mirifen.weixinapi.core.req.model.message.template.TemplateData d1 = new TemplateData();
            d1.setColor("#000000");
            d1.setValue(productName);
            templateMessage.setKeyword1(d1);

            com.mirifen.weixinapi.core.req.model.message.template.TemplateData d2 = new TemplateData();
            d2.setColor("#000000");
            d2.setValue(order.getDeliverName());
            templateMessage.setKeyword2(d2);

            com.mirifen.weixinapi.core.req.model.message.template.TemplateData d3 = new TemplateData();
            d3.setColor("#000000");
            d3.setValue(order.getWaybillNo());
            templateMessage.setKeyword3(d3);

            com.mirifen.weixinapi.core.req.model.message.template.TemplateData d4 = new TemplateData();
            d4.setColor("#000000");
            d4.setValue(order.getConsigneeName() + " " + order.getConsigneeAddr() + order.getConsigneeHousenum());
            templateMessage.setKeyword4(d4);

            com.mirifen.weixinapi.core.req.model.message.template.TemplateData remark = new TemplateData();
            remark.setColor(message.getString("TOP_COLOR"));
            remark.setValue("\r\n" + message.getString("REMARK"));
            templateMessage.setRemark(remark);
            log.error("准备调用发送模板方法");
            boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateMessage, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
            log.debug("TEST订单：" + orderMainNo + "/" + orderNo + "订单发货通知模板消息,发送：" + b);
            return b;
        }
        return false;
    }

    @Override
    public Record pay(Context ctx, String orderMainNo, HttpServletRequest req, int payType) {
        if (orderMainNo.isEmpty())
            return Record.of("status", 0);
        GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城", false, "check", "开始检测支付状态");
        ServiceResult result = GlobalLogics.getMallOrderLogic().checkOrderPayComplate(orderMainNo, req);
        // Status codes built here: 2 means the check failed, 6 means the check failed but reported
        // "success" as its data, 3 is the starting value, 5 and 4 mean the hand-off to a payment
        // provider succeeded or failed, and 7 is 6 for a customer with no orders in any of the
        // five counted states.
        int status = 3;
        if (!result.success())
            status = 2;
        // This is a reference comparison with ==, so it only holds when getDynamicData returns
        // that same string instance.
        if (!result.success() && result.getDynamicData() == "success") {
            status = 6;
        }
        GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城", result.success(), "check", result.getFirstErrorMessage() + "," + result.getFirstErrorDescription());
        if (result.success()) {
            String payId = (String) result.getDynamicData();
            // A non-zero payType overrides the stored pay type, both in the database and on the
            // loaded entity. A payType of 0 takes the stored value, so the caller receives the pay
            // type that was actually used.
            if (payType != 0) {
                updateOrderPayPayType(payId, payType);
            }
            t_mall_order_pay orderPay = this.queryEntity(t_mall_order_pay.class, payId, true);
            if (orderPay != null && !ctx.getUser_id().isEmpty() && !payId.isEmpty()) {
                if (payType != 0)
                    orderPay.setPaytypeId(payType);
                else
                    payType = orderPay.getPaytypeId();
                // The alipay and wechat branches are exclusive only because the pay type holds a
                // single value. Any other pay type leaves result as the successful check, so
                // status becomes 5 without going to a provider.
                if (orderPay.getPaytypeId().intValue() == OrderConstants.OrderPayType.aliType) {
                    GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城", false, "check", "转到支付宝支付");
                    result = GlobalLogics.getMallOrderLogic().alipaytoPay(req, null, ctx, orderPay);
                }
                if (orderPay.getPaytypeId().intValue() == OrderConstants.OrderPayType.wechatType) {
                    GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城", false, "check", "转到微信支付");
                    result = GlobalLogics.getWechatPayLogic().toPay(ctx, orderPay);
                }
            } else
                result.addErrorMessage("支付信息错误");
            status = result.success() ? 5 : 4;
        }
        GlobalLogics.getMallOrderLogic().saveOrderlog("admin", result.success(), "", result.getFirstErrorMessage());
        if (status == 6) {
            Record r = GlobalLogics.getMallOrderLogic().getOrderCount(GlobalLogics.getMallOrderLogic().getOrderMain(orderMainNo).getString("CUSTOMER_ID", ""));
            if (r.getInt("status1") == 0 && r.getInt("status2") == 0 && r.getInt("status3") == 0 && r.getInt("status4") == 0
                    && r.getInt("status5") == 0)
                status = 7;
        }
        Record r = new Record();
        // On success, result.getDynamicData is expected to hold the provider's Record. Its "u"
        // entry is renamed to "url" before being returned.
        if (result.success())
            r = (Record) result.getDynamicData();
        r.put("payType", payType);
        r.put("status", status);
        r.put("url", r.getString("u"));
        r.put("message", result.getFirstErrorMessage());
        r.remove("u");

        return r;
    }

    @Override
    public Record editOrderAddress(Context cxt, HttpServletRequest req, String addressId, String orderNo,
                                   int orderType) {
        Record address = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(cxt, addressId);
        if (address.size() == 0)
            return Record.of("status", 0, "message", "地址不存在");
        t_mall_order order = this.queryEntity(t_mall_order.class, orderNo, true);

        /**
         *
         * 判断订单是否能修改
         */
        Record orderRd = new Record();
        orderRd.put("ORDER_NO", order.getOrderNo());
        orderRd.put("DELIVER_DATE", order.getDeliverDate());
        orderRd.put("STATUS", order.getStatus());
        orderRd.put("PICKUP_TIME", order.getPickupTime());
        boolean isEdit = this.iseditOrder(orderRd, cxt.getUser_id());
        if (!isEdit)
            return Record.of("status", 0, "message", "该订单不能修改");

        /**
         * 获取组合商品，用于判断库存
         */
        List<GroupProductEntity> groupProductEntities = this.getGroupProducts(orderNo);

        int o_areaId = order.getConsigneeAreaid();
        String o_name = order.getConsigneeName();
        String o_phone = order.getConsigneePhone();
        String o_address = order.getConsigneeAddr();

        // Orders may only be moved to an address in the same province.
        if (!order.getConsigneeProvincename().equals(address.getString("PROVINCE_NAME")))
            return Record.of("status", 0, "message", "暂不允许跨省修改");

        // When the area and street address are unchanged, only the contact and name fields are
        // rewritten and no stock check is made. Any other difference, even in the street text
        // alone, goes through delivery lookup and stock re-occupation.
        if (o_areaId == address.getInt("AREA_ID") && o_address.equals(address.getString("ADDRESS"))) {

            String sql = "update t_mall_order set CONSIGNEE_NAME='" + sqlText(address.getString("CONSIGNEE_NAME"))
                    + "',CONSIGNEE_PHONE='" + sqlText(address.getString("CONSIGNEE_PHONE")) + "',CONSIGNEE_ADDR='"
                    + sqlText(address.getString("ADDRESS")) + "',CONSIGNEE_PROVINCENAME='" + sqlText(address.getString("PROVINCE_NAME"))
                    + "',  CONSIGNEE_CITYNAME='" + sqlText(address.getString("CITY_NAME")) + "',CONSIGNEE_AREANAME='"
                    + sqlText(address.getString("AREA_NAME")) + "', CONSIGNEE_AREAID=" + address.getInt("AREA_ID")
                    + " where order_no='" + sqlText(orderNo) + "'";
            ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);
            if (!result.success())
                return Record.of("status", 0, "message", "所修改地址失败");

        } else {

            /**
             * 判断所在区域的库存是否足够
             */
            DeliverEntity deliverEntity = GlobalLogics.getMallDeliverLogic().getDeliver((int) address.getInt("PROVINCE_ID"),
                    (int) address.getInt("CITY_ID"), (int) address.getInt("AREA_ID"), order.getDeliverDate(), groupProductEntities,
                    false, address.getString("ADDRESS"), 1, orderType);
            t_sys_city city = getSqlExecutorExtend_Read().query(t_sys_city.class,
                    "select * from t_sys_city where city_id='" + address.getInt("CITY_ID") + "'", 432000);

            if (deliverEntity == null || deliverEntity.getDeliverId() == 0) {
                return Record.of("status", 0, "message", "所修改地址的库存不足，无法修改");

            }

            // The change is refused when the new pick date plus 15 hours falls before now, or when
            // the delivery date the new route offers differs from the order's current date.
            // Changing the address is not allowed to move the delivery day.
            if (DateUtils.getLongDateFromDateString(
                    DateUtils.getAddDateBySecond(deliverEntity.getPickDate(), 15 * 3600, "yyyy-MM-dd")) < DateUtils
                    .getLongDateFromDateString(DateUtils.now())
                    || !deliverEntity.getDelviverDate()
                    .equals(DateUtils.formatDate(order.getDeliverDate(), "yyyy-MM-dd"))) {

                return Record.of("status", 0, "message", "修改的地址无法按照既定日期配送");
            }

            String sql = "update t_mall_order set CONSIGNEE_NAME='" + sqlText(address.getString("CONSIGNEE_NAME"))
                    + "',CONSIGNEE_PHONE='" + sqlText(address.getString("CONSIGNEE_PHONE")) + "',CONSIGNEE_ADDR='"
                    + sqlText(address.getString("ADDRESS")) + "',CONSIGNEE_PROVINCENAME='" + sqlText(address.getString("PROVINCE_NAME"))
                    + "',  CONSIGNEE_CITYNAME='" + sqlText(address.getString("CITY_NAME")) + "',CONSIGNEE_AREANAME='"
                    + sqlText(address.getString("AREA_NAME")) + "', CONSIGNEE_AREAID=" + address.getInt("AREA_ID")
                    + ",CONSIGNEE_AC='" + sqlText(String.valueOf(city.getAc())) + "',  DELIVER_DATE='" + sqlText(deliverEntity.getDelviverDate())
                    + "',DELIVER_ID=" + deliverEntity.getDeliverId() + ", DELIVER_NAME='"
                    + sqlText(deliverEntity.getDelivername()) + "',PICKUP_TIME='" + sqlText(deliverEntity.getPickDate())
                    + "',ADDRESS_TYPE=" + address.getInt("ADDRESS_TYPE") + " ,CONSIGNEE_HOUSENUM='"
                    + sqlText(address.getString("HOUSENUM", "")) + "'  where order_no='" + sqlText(orderNo) + "'";

            ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);

            if (!result.success())
                return Record.of("status", 0, "message", "修改地址失败");

            // 如果订单分仓或取货时间已经改变，则删除占用，重新占用库存

            if (!order.getDcId().equals(deliverEntity.getDcId())
                    || order.getPickupTime().getTime() != DateUtils
                    .getLongDateFromDateString(deliverEntity.getPickDate())) {
                // The package print is deleted before stock is freed and re-occupied, so a print
                // made for the old warehouse or pickup time is not reused.
                GlobalLogics.getSysSold().deletePackagePrint(orderNo);

                // 先释放库存
                GlobalLogics.getMallHooksLogic().freeOccupy(orderNo, orderType);

                // 重新占用库存
                RecordSet order_pro = this.getOrderProductList(orderNo);
                // Each product row re-occupies its own quantity against the new warehouse and pick
                // date, tagged with the order main number from the row and the channel derived
                // from the order number.
                for (Record pro : order_pro) {

                    GlobalLogics.getMallHooksLogic().saveOccupy(pro.getString("PRODUCT_ID"),
                            deliverEntity.getPickDate(), (int) pro.getInt("QUANTITY"), orderNo, deliverEntity.getDcId(),
                            pro.getString("ORDER_MAIN_NO"), orderType, OrderUtil.getChannelId_by_orderNo(orderNo));
                }

            }

        }

        // The history strings put the original delivery date on both sides, because an address
        // change never moves the delivery date.
        String old_address = o_name + "," + o_phone + "," + o_areaId + "," + o_address + "," + DateUtils.formatDate(order.getDeliverDate().getTime());
        String new_address = address.getString("CONSIGNEE_NAME") + "," + address.getString("CONSIGNEE_PHONE") + ","
                + address.getInt("AREA_ID") + "," + address.getString("ADDRESS") + "," + DateUtils.formatDate(order.getDeliverDate().getTime());

        GlobalLogics.getSysSold().saveOrderUpdateHistory(cxt, order.getOrderMainNo(), orderNo, req.getRemoteAddr(),
                Constants.orderUpdateType_update_addr, old_address, new_address, "商城");

        return Record.of("status", 1, "message", "", "address", address);
    }

    @Override
    public Record editOrderDeliverDate(Context cxt, HttpServletRequest req, String deliverDate, String orderNo,
                                       int orderType) {
        t_mall_order order = this.queryEntity(t_mall_order.class, orderNo, true);
        /**
         *
         * 判断订单是否能修改
         */
        Record orderRd = new Record();
        orderRd.put("ORDER_NO", order.getOrderNo());
        orderRd.put("DELIVER_DATE", order.getDeliverDate());
        orderRd.put("STATUS", order.getStatus());
        orderRd.put("PICKUP_TIME", order.getPickupTime());
        boolean isEdit = this.iseditOrder(orderRd, cxt.getUser_id());
        if (!isEdit)
            return Record.of("status", 0, "message", "该订单不能修改");

        /**
         * 获取组合商品，用于判断库存
         */
        List<GroupProductEntity> groupProductEntities = this.getGroupProducts(orderNo);

        // Compares the chosen date, parsed to epoch millis, with the stored delivery date. This
        // only matches when the stored date has no time-of-day part.
        if (DateUtils.getLongDateFromDateString(deliverDate) == order.getDeliverDate().getTime())
            return Record.of("status", 0, "message", "选择日期与原日期一致，无需修改");

        /**
         * 判断所在区域的库存是否足够
         */
        DeliverEntity deliverEntity = GlobalLogics.getMallDeliverLogic().getDeliver(0, 0, order.getConsigneeAreaid(),
                DateUtils.getDateFromString(deliverDate, "yyyy-MM-dd"), groupProductEntities, false,
                order.getConsigneeAddr(), 1, orderType);
        if (deliverEntity == null || deliverEntity.getDeliverId() == 0) {
            return Record.of("status", 0, "message", "所修改日期的库存不足，无法修改");

        }

        /**
         * 修改订单的配送日期、配送方和取货时间
         */

        String sql = "update t_mall_order set  DELIVER_DATE='" + sqlText(deliverEntity.getDelviverDate()) + "',DELIVER_ID="
                + deliverEntity.getDeliverId() + ", DELIVER_NAME='" + sqlText(deliverEntity.getDelivername())
                + "',PICKUP_TIME='" + sqlText(deliverEntity.getPickDate()) + "' where order_no='" + sqlText(orderNo) + "'";

        ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);

        if (!result.success()) {
            return Record.of("status", 0, "message", "修改日期失败");
        } else {

            // 如果订单分仓或取货时间已经改变，则删除占用，重新占用库存
            if (!order.getDcId().equals(deliverEntity.getDcId())
                    || order.getPickupTime().getTime() != DateUtils
                    .getLongDateFromDateString(deliverEntity.getPickDate())) {
                GlobalLogics.getSysSold().deletePackagePrint(orderNo);

                // 先释放库存
                GlobalLogics.getProStorage().freeOccupy(orderNo, orderType);

                // 重新占用库存
                RecordSet order_pro = this.getOrderProductList(orderNo);
                for (Record pro : order_pro) {

                    GlobalLogics.getMallHooksLogic().saveOccupy(pro.getString("PRODUCT_ID"),
                            deliverEntity.getPickDate(), (int) pro.getInt("QUANTITY"), orderNo, deliverEntity.getDcId(),
                            pro.getString("ORDER_MAIN_NO"), orderType, OrderUtil.getChannelId_by_orderNo(orderNo));
                }

                GlobalLogics.getSysSold().saveOrderUpdateHistory(cxt, order.getOrderMainNo(), orderNo, req.getRemoteAddr(),
                        Constants.orderUpdateType_update_deliver_date, DateUtils.formatDate(order.getDeliverDate().getTime()),
                        deliverEntity.getDelviverDate(), "商城");
            }

        }

        return Record.of("status", 1, "message", "", "address", "", "ordermainno", order.getOrderMainNo());
    }

    /**
     * Escapes a value for a single-quoted MySQL string literal: backslashes are doubled before
     * quotes are escaped, so a quote becomes \' and the backslash added for it is not doubled
     * again. Reversing the two replacements would turn \' into \\' and reopen the literal. Null
     * input returns null, which the callers concatenate as the text null.
     */
    private static String sqlText(String value) {
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

}
