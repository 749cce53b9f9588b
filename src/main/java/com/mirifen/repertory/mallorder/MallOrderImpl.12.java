package com.mirifen.repertory.mallorder;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.enums.ChannelConstants;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderDeliveredMonthMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderDeliveredNoticeMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderDeliveredOnceMessage;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.util.Date;
import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Builds WeChat shipping-notice template messages for mall orders and sends them to the buyer's
 * channel customer id. Each template's id, header text, link, colour and remark come from a row in
 * t_mall_template_message, read with a cache time of 300.
 */
public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic,Initializable {

	@Override
	public void sendOrderDeliveredUpdateMessage(String orderMainNo, String orderNo) {
		String curdate = DateFormatUtils.format(new Date(), "yyyy-MM-dd");
		// On two fixed calendar days, compared as yyyy-MM-dd strings in the server's default time
		// zone, this method returns before any lookup or send.
		if ("2017-01-24".equals(curdate) || "2017-01-25".equals(curdate)) return;
		TemplateOrderDeliveredNoticeMessage orderStatusMessage = new TemplateOrderDeliveredNoticeMessage();
		Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderDeliveredNoticeMessage.message_id,300);

		if(message.size()<=0){
			return;
		}
		String templateId = message.getString("TEMPLATE_ID");
		String first = message.getString("FIRST");
		String url = message.getString("URL");
		orderStatusMessage.setTemplate_id(templateId);

		TemplateData data;
		data = new TemplateData();
		data.setColor(message.getString("TOP_COLOR"));

		t_mall_order_main orderMain = null;
		t_mall_order order = null;
		// The main order is looked up first. If orderMainNo is empty or finds no row, it is taken
		// from the order itself further down, so a caller may pass only orderNo.
		if (!orderMainNo.isEmpty()) {
			orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
		}
		if (!orderNo.isEmpty()) {
			order = queryEntity(t_mall_order.class, orderNo, true);
			if (orderMain == null) {
				// orderMainNo is reassigned here so that the link and log lines below use the main
				// order number that was actually found.
				orderMainNo = order.getOrderMainNo();
				orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
			}
		}

		if (order == null)
			return;

		// The {orderMainNo} placeholder is replaced with a whole query pair. For main order 123
		// the link gets "ordermainno=123", not just the number.
		if (url.contains("{orderMainNo}")) {
			url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
		}
		// Only $orderno in the header text is replaced. Any other placeholder reaches the buyer
		// unchanged.
		data.setValue(first.replace("$orderno",order.getOrderNo()));
		orderStatusMessage.setFirst(data);
		TemplateData d1 = new TemplateData();
		d1.setColor("#000000");
		d1.setValue(order.getDeliverName());
		orderStatusMessage.setKeyword1(d1);//物流公司
		TemplateData d2 = new TemplateData();
		d2.setColor("#000000");
		d2.setValue(order.getWaybillNo());//运单号
		orderStatusMessage.setKeyword2(d2);
        // Builds one line per product, joined by CRLF. Items with GROUP_TYPE 4 use the short name
        // from t_sys_product, and other items use the order line's own name, e.g. "Plain X6". Rows
        // with the same product name and quantity collapse into one line. With the LEFT JOIN, a
        // GROUP_TYPE 4 item that has no t_sys_product row gives NULL, and GROUP_CONCAT leaves it
        // out.
        String productName = getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product " +
                " from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_no='"+escapeSqlLiteral(orderNo)+"' group by t1.product_name,t1.quantity ) t").toString();
		TemplateData d3 = new TemplateData();
		d3.setColor("#000000");
		d3.setValue(productName);//商品
		orderStatusMessage.setKeyword3(d3);
		TemplateData d4 = new TemplateData();
		d4.setColor("#000000");
		d4.setValue(String.valueOf(order.getQuantity()));//商品数量
		orderStatusMessage.setKeyword4(d4);
		TemplateData remark;
		remark = new TemplateData();
		remark.setColor(message.getString("TOP_COLOR"));
		remark.setValue("\r\n"+ message.getString("REMARK"));
		orderStatusMessage.setRemark(remark);
		boolean updateResult=false;
		// The customer comes from the main order, not from the order, so orderMain must have been
		// found by this point.
		t_mall_customer customer = queryEntity(t_mall_customer.class, orderMain.getCustomerId());
        // The same key triple (orderNo, 1, 31) is used here and in saveNotification below. Both
        // must change together, or the check and the record stop matching.
        boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(orderNo, 1, 31);
        if(can_send_notify){
            boolean b = JwTemplateMessageAPI.sendTemplateMsg(orderStatusMessage, customer.getChannelCustomerId(), url,message.getString("TOP_COLOR"));
            log.debug("订单：" + orderMainNo + "/" + orderNo + "订单发货通知模板消息,发送：" + b);
            if(b){
                // A record is saved only after a successful send. Its content is the four keyword
                // values joined with no separator.
                GlobalLogics.getNotification().saveNotification(orderNo,customer.getChannelCustomerId(),"", 1, 31,orderStatusMessage.getKeyword1().getValue()+orderStatusMessage.getKeyword2().getValue()+orderStatusMessage.getKeyword3().getValue()+orderStatusMessage.getKeyword4().getValue());
            }
        }
	}

    @Override
    public Boolean sendOrderDeliveredUpdateMessageTest(t_mall_customer customer) {
        String orderNo = "2015010100000000000";
        String orderMainNo = "20150101000000000";
        boolean b=false;
        TemplateOrderDeliveredNoticeMessage orderStatusMessage = new TemplateOrderDeliveredNoticeMessage();
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderDeliveredNoticeMessage.message_id,300);
        if(message.size()>0){
            String templateId = message.getString("TEMPLATE_ID");
            String first = message.getString("FIRST");
            String url = message.getString("URL");
            if (url.contains("{orderMainNo}")) {
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            }
            orderStatusMessage.setTemplate_id(templateId);

            TemplateData data;
            data = new TemplateData();
            data.setColor(message.getString("TOP_COLOR"));
            String orderNo1 = "2015010100000000000";
            data.setValue(first.replace("$orderno",orderNo1));
            orderStatusMessage.setFirst(data);
            String delivername = "悦禾配送";
            TemplateData d1 = new TemplateData();
            d1.setColor("#000000");
            d1.setValue(delivername);
            orderStatusMessage.setKeyword1(d1);//物流公司
            TemplateData d2 = new TemplateData();
            d2.setColor("#000000");
            String waybillNo ="000000000";
            d2.setValue(waybillNo);//运单号
            orderStatusMessage.setKeyword2(d2);

            String productName = "悦禾酸奶测试味X6";
            TemplateData d3 = new TemplateData();
            d3.setColor("#000000");
            d3.setValue(productName);//商品
            orderStatusMessage.setKeyword3(d3);
            TemplateData d4 = new TemplateData();
            d4.setColor("#000000");
            d4.setValue("6");//商品数量
            orderStatusMessage.setKeyword4(d4);
            TemplateData remark;
            remark = new TemplateData();
            remark.setColor(message.getString("TOP_COLOR"));
            remark.setValue("\r\n" + message.getString("REMARK"));
            orderStatusMessage.setRemark(remark);
            b =JwTemplateMessageAPI.sendTemplateMsg(orderStatusMessage, customer.getChannelCustomerId(), url,message.getString("TOP_COLOR"));
            log.debug("订单：20150101000000000/2015010100000000000订单发货通知模板消息,发送TEST："+b);
        }
        return b;
    }

    @Override
    public void sendOrderDeliveredOnceMessage(String orderMainNo, String orderNo) {
        TemplateOrderDeliveredOnceMessage templateMessage = new TemplateOrderDeliveredOnceMessage();
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateOrderDeliveredOnceMessage.message_id,300);

        t_mall_order_main orderMain = null;
        t_mall_order order = null;
        if(!orderMainNo.isEmpty()){
            orderMain = queryEntity(t_mall_order_main.class,orderMainNo,true);
        }
        if(!orderNo.isEmpty()){
            order = queryEntity(t_mall_order.class,orderNo,true);
            if(orderMain == null){
                orderMainNo = order.getOrderMainNo();
                orderMain = queryEntity(t_mall_order_main.class, orderMainNo,true);
            }
        }

        if(order == null) return;
        // When the template row is missing, the template send is skipped but the mini-program
        // check below still runs.
        if(message.size()>0){
            String templateId = message.getString("TEMPLATE_ID");
            String  first = message.getString("FIRST");
            String  url= message.getString("URL");
            if (url.contains("{orderMainNo}")) {
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            }
            templateMessage.setTemplate_id(templateId);
            TemplateData d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            d0.setValue(first.replace("$orderno", order.getOrderNo()));
            templateMessage.setFirst(d0);

            String productName = getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product " +
                    " from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_no='"+escapeSqlLiteral(orderNo)+"' group by t1.product_name,t1.quantity ) t").toString();
            TemplateData d1 = new TemplateData();
            d1.setColor("#000000");
            d1.setValue(productName);//商品名称
            templateMessage.setKeyword1(d1);
            TemplateData d2 = new TemplateData();
            d2.setColor("#000000");
            d2.setValue(order.getDeliverName());//快递公司
            templateMessage.setKeyword2(d2);
            TemplateData d3 = new TemplateData();
            d3.setColor("#000000");
            d3.setValue(order.getWaybillNo());//运单号
            templateMessage.setKeyword3(d3);
			TemplateData d4 = new TemplateData();
			d4.setColor("#000000");
			// String.valueOf turns a missing consignee field into the text "null". The address and
			// house number are joined with no space, so "Road 1" and "5B" become "Road 15B".
			d4.setValue(String.valueOf(order.getConsigneeName())+ " "+ String.valueOf(order.getConsigneeAddr())+String.valueOf(order.getConsigneeHousenum()));//收货人及地址
			templateMessage.setKeyword4(d4);

            d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            d0.setValue("\r\n"+ message.getString("REMARK"));
            templateMessage.setRemark(d0);
            boolean updateResult=false;
            // This method uses key 31, the same key as sendOrderDeliveredUpdateMessage, so a send
            // by either method affects what canSendNotify reports for the other.
            t_mall_customer customer = queryEntity(t_mall_customer.class, orderMain.getCustomerId());
            boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(orderNo, 1, 31);
            if(can_send_notify){
                boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateMessage, customer.getChannelCustomerId(), url,message.getString("TOP_COLOR"));
                log.debug("订单：" + orderMainNo + "/" + orderNo + "订单发货通知模板消息,发送：" + b);
                if(b){
                    GlobalLogics.getNotification().saveNotification(orderNo,customer.getChannelCustomerId(),"", 1, 31,
                            templateMessage.getKeyword1().getValue()+templateMessage.getKeyword2().getValue()+templateMessage.getKeyword3().getValue()+templateMessage.getKeyword4().getValue());
                }
            }
        }
		//如果是小程序则发发货小程序通知买家
		if (orderMain.getChannelId().intValue() == ChannelConstants.miniProgram) {
			// Mini-program orders also get the mini-program notice, whether or not the template
			// message above was sent.
			sendOrderDeliveredMiniMessage(orderNo);
		}
    }

    @Override
    public Boolean sendOrderDeliveredOnceMessageTest(t_mall_customer customer) {
        String orderMainNo = "";
        String orderNo = "2017112917581080473";
        TemplateOrderDeliveredOnceMessage templateMessage = new TemplateOrderDeliveredOnceMessage();
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateOrderDeliveredOnceMessage.message_id,300);

        t_mall_order_main orderMain = null;
        t_mall_order order = null;
        if(!orderMainNo.isEmpty()){
            orderMain =queryEntity(t_mall_order_main.class,orderMainNo,true);
        }
        if(!orderNo.isEmpty()){
            order = queryEntity(t_mall_order.class,orderNo,true);
            if(orderMain == null){
                orderMainNo = order.getOrderMainNo();
                orderMain = queryEntity(t_mall_order_main.class, orderMainNo,true);
            }
        }

        if(order == null){
            // The logged order number is fixed text and does not match the orderNo being looked
            // up.
            log.error("测试发送(体验一次)订单消息：发送失败,没有找到该订单：2016070619270819640！");
        }else if(message.size()>0){
            String templateId = message.getString("TEMPLATE_ID");
            String  first = message.getString("FIRST");
            String  url= message.getString("URL");
            if (url.contains("{orderMainNo}")) {
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            }
            templateMessage.setTemplate_id(templateId);
            TemplateData d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            d0.setValue(first.replace("$orderno", order.getOrderNo()));
            templateMessage.setFirst(d0);

            String productName = getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product " +
                    " from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_no='"+escapeSqlLiteral(orderNo)+"' group by t1.product_name,t1.quantity ) t").toString();
            TemplateData d1 = new TemplateData();
            d1.setColor("#000000");
            d1.setValue(productName);//商品名称
            templateMessage.setKeyword1(d1);
            TemplateData d2 = new TemplateData();
            d2.setColor("#000000");
            d2.setValue(order.getDeliverName());//快递公司
            templateMessage.setKeyword2(d2);
            TemplateData d3 = new TemplateData();
            d3.setColor("#000000");
            d3.setValue(order.getWaybillNo());//运单号
            templateMessage.setKeyword3(d3);
			TemplateData d4 = new TemplateData();
			d4.setColor("#000000");
			d4.setValue(String.valueOf(order.getConsigneeName())+ " "+ String.valueOf(order.getConsigneeAddr())+String.valueOf(order.getConsigneeHousenum()));//收货人及地址
			templateMessage.setKeyword4(d4);

            d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            d0.setValue("\r\n"+ message.getString("REMARK"));

            templateMessage.setRemark(d0);
            log.error("准备调用发送模板方法");
            boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateMessage, customer.getChannelCustomerId(), url,message.getString("TOP_COLOR"));
            log.debug("TEST订单：" + orderMainNo + "/" + orderNo + "订单发货通知模板消息,发送："+b);
            return b;
        }
        return false;
    }

    @Override
    public void sendOrderDeliveredMonthMessage(String orderMainNo, String orderNo) {
        TemplateOrderDeliveredMonthMessage templateMessage = new TemplateOrderDeliveredMonthMessage();
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateOrderDeliveredMonthMessage.message_id,300);

        t_mall_order_main orderMain = null;
        t_mall_order order = null;
        if(!orderMainNo.isEmpty()){
            orderMain = queryEntity(t_mall_order_main.class,orderMainNo,true);
        }
        if(!orderNo.isEmpty()){
            order = queryEntity(t_mall_order.class,orderNo,true);
            if(orderMain == null){
                orderMainNo = order.getOrderMainNo();
                orderMain = queryEntity(t_mall_order_main.class, orderMainNo,true);
            }
        }

        if(order == null) return;
        if(message.size()>0){
            String templateId = message.getString("TEMPLATE_ID");
            String  first = message.getString("FIRST");
            String  url= message.getString("URL");
            if (url.contains("{orderMainNo}")) {
                url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);
            }
            templateMessage.setTemplate_id(templateId);
            TemplateData d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            first = first.replace("$orderno", order.getOrderNo());
            // $count becomes this delivery's index, then a newline is added before the progress
            // sentence.
            first = first.replace("$count",order.getPsTimes().toString())+"\n";
            // Remaining deliveries = total minus index. For total 10 and index 10, the text shows
            // 0 remaining and offers renewal. For index 9 it shows 1 remaining with a reminder.
            // For index 7 it shows 3 remaining. An index above the total falls into the last
            // branch and shows a negative count.
            if(orderMain.getDeliverCount().intValue()==order.getPsTimes().intValue()){
                first = first + "这是您的第"+order.getPsTimes()+"次配送，还剩0次配送啦，点击立即续订。";
            }else if(orderMain.getDeliverCount() - order.getPsTimes() ==1){
                first = first +  "这是您的第"+order.getPsTimes()+"次配送，还剩1次配送啦，要记得续订噢(≧∇≦)ﾉ";
            }else{
                first = first +  "这是您的第"+order.getPsTimes()+"次配送，还剩"+(orderMain.getDeliverCount() - order.getPsTimes())+"次配送啦。";
            }

            d0.setValue(first);
            templateMessage.setFirst(d0);

            String productName = getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product " +
                    " from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_no='"+escapeSqlLiteral(orderNo)+"' group by t1.product_name,t1.quantity ) t").toString();
            TemplateData d1 = new TemplateData();
            d1.setColor("#000000");
            d1.setValue(productName);//商品名称
            templateMessage.setKeyword1(d1);
            TemplateData d2 = new TemplateData();
            d2.setColor("#000000");
            d2.setValue(order.getDeliverName());//快递公司
            templateMessage.setKeyword2(d2);
            TemplateData d3 = new TemplateData();
            d3.setColor("#000000");
            d3.setValue(order.getWaybillNo());//运单号
            templateMessage.setKeyword3(d3);
			TemplateData d4 = new TemplateData();
			d4.setColor("#000000");
			d4.setValue(String.valueOf(order.getConsigneeName())+ " "+ String.valueOf(order.getConsigneeAddr())+String.valueOf(order.getConsigneeHousenum()));//收货人及地址
			templateMessage.setKeyword4(d4);

            d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            d0.setValue("\r\n"+ message.getString("REMARK"));
            templateMessage.setRemark(d0);
            boolean updateResult=false;
            t_mall_customer customer = queryEntity(t_mall_customer.class, orderMain.getCustomerId());
            // Uses key 32, kept apart from the once/update key 31, so a multi-delivery order can
            // be notified separately from those messages.
            boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(orderNo, 1, 32);
            if(can_send_notify){
                boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateMessage, customer.getChannelCustomerId(), url,message.getString("TOP_COLOR"));
                log.debug("订单：" + orderMainNo + "/" + orderNo + "订单发货通知模板消息,发送：" + b);
                if(b){
                    GlobalLogics.getNotification().saveNotification(orderNo,customer.getChannelCustomerId(),"", 1, 32,
                            templateMessage.getKeyword1().getValue()+templateMessage.getKeyword2().getValue()+templateMessage.getKeyword3().getValue()+templateMessage.getKeyword4().getValue());
                }
            }
        }
    }

    /**
     * Doubles backslashes and single quotes so the value can sit inside a quoted MySQL literal.
     * Backslashes are doubled first, so the backslashes added by this method are never doubled
     * again. For O'B\ the result is O''B\\. A null value returns null, which string concatenation
     * then writes as the text null.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
