package com.mirifen.repertory.mallorder;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.enums.ChannelConstants;
import com.mirifen.weixinapi.core.req.model.message.MiniProgramsTemplateMessageSend;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderGoodsReceiptNoticeManualMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderGoodsReceiptNoticeMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderPaySuccessNoticeMessage;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.text.DecimalFormat;
import java.util.Date;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic,Initializable {

	/**
	 * Sends a pay-success template message to the given customer using fixed sample order numbers,
	 * product text and amount. It returns true only when the send call reports success. Any
	 * exception is printed and gives false.
	 */
	@Override
	public Boolean sendOrderPaySuccessMessageTest(t_mall_customer customer) {
		String orderNo="2015010100000000000";
		String orderMainNo="20150101000000000";

		boolean b = false;
		try{
			TemplateOrderPaySuccessNoticeMessage orderPaySuccessNoticeMessage = new TemplateOrderPaySuccessNoticeMessage();
			// The template row is cached for 300 seconds. An empty record skips the send and
			// returns false.
			Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+ TemplateOrderPaySuccessNoticeMessage.message_id,300);
			if(message.size()>0) {
				String templateId =  message.getString("TEMPLATE_ID");
				String first = message.getString("FIRST");
				String url = message.getString("URL");

				// The placeholder becomes "ordermainno=<number>", so the stored URL must hold only
				// the path and separator around it.
				if(url.contains("{orderMainNo}"))
					url = url.replace("{orderMainNo}","ordermainno=" + orderMainNo);

				orderPaySuccessNoticeMessage.setTemplate_id(templateId);

				TemplateData remark = new TemplateData();
				remark.setColor(message.getString("TOP_COLOR"));
				remark.setValue(message.getString("REMARK"));
				orderPaySuccessNoticeMessage.setRemark(remark);

				TemplateData data = new TemplateData();
				data.setColor(message.getString("TOP_COLOR"));
				data.setValue(message.getString("FIRST"));
				orderPaySuccessNoticeMessage.setFirst(data);

				TemplateData d =  new TemplateData();
				d.setColor("#000000");
				d.setValue("6");
				orderPaySuccessNoticeMessage.setOrderMoneySum(d);


				String productName = "乐纯酸奶测试味X6";
				productName += "\r\n"+"收货人：" + customer.getNickName();
				productName += "\r\n"+"联系电话：18888888888";
				productName += "\r\n"+"收货地址：示例市示例区示例路1号";
				productName += "\r\n"+"配送日期："+DateUtils.formatDate(new Date(),"yyyy-MM-dd");
				d =  new TemplateData();
				d.setColor("#000000");
				d.setValue(productName);
				orderPaySuccessNoticeMessage.setOrderProductName(d);

				boolean updateResult = false;
                b = JwTemplateMessageAPI.sendTemplateMsg(orderPaySuccessNoticeMessage,customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));

				log.debug("用户：" + customer.getChannelCustomerId() + "订单支付成功模板消息,发送：" + b);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
        return b;
	}

	@Override
	public Boolean sendOrderPaySuccessMiniMessage(String orderMainNo) {
        boolean b = false;
        // Amounts are formatted with exactly two decimals, e.g. 6 becomes "6.00" and 12.5 becomes
        // "12.50".
        DecimalFormat decimalformat = new DecimalFormat("0.00");
        try {
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=21",300);
            t_mall_order_main orderMain = queryEntity(t_mall_order_main.class,orderMainNo);
            if(orderMain==null){
            	return b;
            }
			// Only orders whose channel is the mini program get this message. Every other channel
			// returns false.
			if(orderMain.getChannelId()!= ChannelConstants.miniProgram){
				return b;
			}
			// The form id is fetched before any message is built. With none, the method returns
			// false without reading the customer's open id.
			String prePayId = useMiniProgramFormId(orderMain.getCustomerId(),2);
			if(prePayId.isEmpty()){
				return b;
			}else {
				// Each keyword goes into its own record in the data set, keyed by its keyword name
				// with a value and a color.
				if (message.size() > 0 && orderMain!=null) {
					String openId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(orderMain.getCustomerId(),2);
					MiniProgramsTemplateMessageSend messageSend = new MiniProgramsTemplateMessageSend();
					messageSend.setTouser(openId);
					messageSend.setTemplate_id(message.getString("TEMPLATE_ID"));
					messageSend.setPage(null);
					messageSend.setForm_id(prePayId);
					RecordSet data = new RecordSet();
					//订单号码
					Record keyword1 = new Record();
					Record data1 = new Record();
					keyword1.put("value",orderMainNo);
					keyword1.put("color","#173177");
					data1.put("keyword1",keyword1);
					data.add(data1);
					//订单金额
					Record keyword2 = new Record();
					Record data2 = new Record();
					keyword2.put("value", decimalformat.format(orderMain.getPayAmount()));
					keyword2.put("color", "#173177");
					data2.put("keyword2", keyword2);
					data.add(data2);
					//订单时间
					Record keyword3 = new Record();
					Record data3 = new Record();
					keyword3.put("value",DateUtils.formatDate(orderMain.getPayTime()));
					keyword3.put("color","#173177");
					data3.put("keyword3",keyword3);
					data.add(data3);
					// 转义后再拼入SQL
					String safeOrderMainNo = String.valueOf(orderMainNo).replace("\\", "\\\\").replace("'", "''");
					//商品名称
					Record keyword4 = new Record();
					Record data4 = new Record();
					// Items come back as one string, one "nameXquantity" per line joined by CR LF.
					// A GROUP_TYPE of 4 takes the short name from t_sys_product, any other type
					// takes the order line's own name, e.g. "YogurtX6". Rows with the same name
					// and quantity are grouped into one line.
					String productName =  getSqlExecutor_Read().executeScalar("select GROUP_CONCAT(product SEPARATOR '\r\n')" +
							"from (select IF(t1.GROUP_TYPE=4,CONCAT(t2.PRO_NAME_SX,'X',t1.quantity),CONCAT(t1.PRODUCT_NAME,'X',t1.quantity)) as product " +
							" from t_mall_order_product t1 LEFT JOIN t_sys_product t2 ON t1.product_id = t2.PRO_ID where t1.order_main_no='"+safeOrderMainNo+"' group by t1.product_name,t1.quantity ) t").toString();
					keyword4.put("value",productName);
					keyword4.put("color","#173177");
					data4.put("keyword4",keyword4);
					data.add(data4);
					//收货人电话
					Record keyword5 = new Record();
					Record data5 = new Record();
					// Only the first order row under this main order is read, so every keyword
					// that uses it shows that row's consignee data.
					Record deliver = getSqlExecutor_Read().executeRecord("select consignee_name,consignee_phone,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,consignee_addr,deliver_date,CONSIGNEE_HOUSENUM from t_mall_order where order_main_no='" + safeOrderMainNo+"'  limit 0,1", null);
					keyword5.put("value",deliver.getString("consignee_phone"));
					keyword5.put("color","#173177");
					data5.put("keyword5",keyword5);
					data.add(data5);
					//收货人
					Record keyword6 = new Record();
					Record data6 = new Record();
					keyword6.put("value",deliver.getString("consignee_name"));
					keyword6.put("color","#173177");
					data6.put("keyword6",keyword6);
					data.add(data6);
					//收货地址
					Record keyword7 = new Record();
					Record data7 = new Record();
					// The house number defaults to an empty string, so it adds nothing when
					// missing. The other four parts use plain getString.
					keyword7.put("value",deliver.getString("CONSIGNEE_PROVINCENAME")+deliver.getString("CONSIGNEE_CITYNAME")+
							deliver.getString("CONSIGNEE_AREANAME")+deliver.getString("consignee_addr")+deliver.getString("CONSIGNEE_HOUSENUM",""));
					keyword7.put("color","#173177");
					data7.put("keyword7",keyword7);
					data.add(data7);

					// 订单总额
					Record keyword8 = new Record();
					Record data8 = new Record();
					keyword8.put("value",decimalformat.format(orderMain.getOrderAmount()));
					keyword8.put("color","#173177");
					data8.put("keyword8",keyword8);
					data.add(data8);

					// 备注
					Record keyword9 = new Record();
					Record data9 = new Record();
					keyword9.put("value",message.getString("REMARK"));
					keyword9.put("color","#173177");
					data9.put("keyword8",keyword9);
					data.add(data9);

					messageSend.setData(data);
					// keyword1, the order number, is the one emphasised in the message.
					messageSend.setEmphasis_keyword("keyword1.DATA");
					b = JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(messageSend);
					// A text message is tried only when the mini-program send returns false. The
					// method still returns that false.
					if(!b){
						sendOrderPaySuccessTextMessage(orderMainNo);
					}

					log.debug("用户：" + openId + "小程序-订单支付成功模板消息,发送：" + b);
				}
			}
        }catch (Exception e){
            e.printStackTrace();
        }

        return b;
	}

	/**
	 * Sends the goods-receipt template message for one order. Nothing is sent when the template
	 * row or the order is missing, and errors are printed and ignored.
	 */
	@Override
	public void sendOrderGoodsReceiptMessage(String order_No,String createTime){
		try {
			TemplateOrderGoodsReceiptNoticeMessage GoodsReceipt = new TemplateOrderGoodsReceiptNoticeMessage();
			Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderGoodsReceiptNoticeMessage.message_id,300);
			if (message.size() > 0) {
				String templateId = message.getString("TEMPLATE_ID");
				String first = message.getString("FIRST");
				String url = message.getString("URL");
				GoodsReceipt.setTemplate_id(templateId);

				TemplateData remark = new TemplateData();
				remark.setColor(message.getString("TOP_COLOR"));
				remark.setValue(message.getString("REMARK"));
				GoodsReceipt.setRemark(remark);

				TemplateData data = new TemplateData();
				data.setColor(message.getString("TOP_COLOR"));
				t_mall_order order= queryEntity(t_mall_order.class,order_No);
				if (order!=null){
					data.setValue(message.getString("FIRST"));
					GoodsReceipt.setFirst(data);

					TemplateData d1 = new TemplateData();
					d1.setColor("#000000");
					d1.setValue(order_No);
					GoodsReceipt.setKeyword1(d1);//订单号码

					d1 = new TemplateData();
					d1.setColor("#000000");
					d1.setValue(order.getOrderAmount().toString());
					GoodsReceipt.setKeyword2(d1);//订单金额

					// An empty createTime means the order's complete time is shown instead. A null
					// createTime throws here and the whole send is dropped.
					if (createTime.equals("")){
						createTime=order.getCompleteTime().toString();
					}

					d1 = new TemplateData();
					d1.setColor("#000000");
					d1.setValue(createTime);
					GoodsReceipt.setKeyword3(d1);//订单完成时间

                    String orderMainNo = order.getOrderMainNo();
                    t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, orderMainNo);

					if(url.contains("{orderMainNo}"))
						url = url.replace("{orderMainNo}","ordermainno=" + orderMainNo);
					// The customer comes from the main order, not the order row. A missing main
					// order throws, which the catch below swallows.
					t_mall_customer customer = queryEntity(t_mall_customer.class,orderMain.getCustomerId(),true,600);
					boolean updateResult = false;
					// The check here and the save below use the same order number and the same
					// numbers 1 and 62. Recording only after a successful send lets a failed send
					// be retried, while a recorded one blocks a repeat.
					boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(order.getOrderNo(),1,62);
					if(can_send_notify) {
						boolean b = JwTemplateMessageAPI.sendTemplateMsg(GoodsReceipt, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
						log.debug("用户：" + customer.getChannelCustomerId() + "订单确认收货模板消息,发送：" + b);

						if(b){
							// The saved text is keyword1, keyword2 and keyword3 concatenated with
							// no separator.
							GlobalLogics.getNotification().saveNotification(order.getOrderNo(),customer.getChannelCustomerId(),"",1,62,
									GoodsReceipt.getKeyword1().getValue()+GoodsReceipt.getKeyword2().getValue()+GoodsReceipt.getKeyword3().getValue());
						}
					}

				}

			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public Boolean sendOrderGoodsReceiptMessageTest(t_mall_customer customer){
		String orderNo="2015010100000000000";
		String orderMainNo="20150101000000000";

		boolean b = false;
		try {
			TemplateOrderGoodsReceiptNoticeMessage GoodsReceipt = new TemplateOrderGoodsReceiptNoticeMessage();
			Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderGoodsReceiptNoticeMessage.message_id,300);
			if (message.size() > 0) {
				String templateId = message.getString("TEMPLATE_ID");
				String first = message.getString("FIRST");
				String url = message.getString("URL");

				if(url.contains("{orderMainNo}"))
					url = url.replace("{orderMainNo}","ordermainno=" + orderMainNo);

				GoodsReceipt.setTemplate_id(templateId);

				TemplateData remark = new TemplateData();
				remark.setColor(message.getString("TOP_COLOR"));
				remark.setValue(message.getString("REMARK"));
				GoodsReceipt.setRemark(remark);

				TemplateData data = new TemplateData();
				data.setColor(message.getString("TOP_COLOR"));
				data.setValue(message.getString("FIRST"));
				GoodsReceipt.setFirst(data);

				TemplateData d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue("乐纯配送");
				GoodsReceipt.setKeyword1(d1);//订单号码

				d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue("6");
				GoodsReceipt.setKeyword2(d1);//订单金额

				d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue(DateUtils.formatDate(new Date()));
				GoodsReceipt.setKeyword3(d1);//订单完成时间

				boolean updateResult = false;
                b = JwTemplateMessageAPI.sendTemplateMsg(GoodsReceipt, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));

				log.debug("用户：" + customer.getChannelCustomerId() + "订单确认收货模板消息,发送：" + b);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
        return b;
	}

	/**
	 * Sends the manual receipt notice for one order, at most once per order as tracked by the
	 * notification records.
	 */
	public void sendOrderGoodsReceiptManualMessage(String orderNo,String createTime){
		// orderMainNo starts empty, so the main order is always looked up through the order row
		// found by orderNo.
		String orderMainNo = "";

		try {
			TemplateOrderGoodsReceiptNoticeManualMessage templateMessage = new TemplateOrderGoodsReceiptNoticeManualMessage();
			Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOrderGoodsReceiptNoticeManualMessage.message_id,300);
			t_mall_order_main orderMain = null;
			t_mall_order order = null;

			if(!orderMainNo.isEmpty()) {
				orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
			}
			if (!orderNo.isEmpty()) {
				order = queryEntity(t_mall_order.class,orderNo,true);
				if (orderMain == null) {
					// With an unknown orderNo, order is null and this line throws before the null
					// check below runs. The outer catch then ends the method silently.
					orderMainNo = order.getOrderMainNo();
					orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
				}
			}

			if(order==null)
				return;

			if (message.size() > 0) {
				String templateId = message.getString("TEMPLATE_ID");
				String first = message.getString("FIRST");
				String url = message.getString("URL");

				if (url.contains("{orderMainNo}"))
					url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);

				// Both placeholders can appear in one URL. Each is replaced by a "name=value"
				// pair, so the stored URL supplies only the separators.
				if (url.contains("{orderNo}"))
					url = url.replace("{orderNo}", "orderNo=" + orderNo);

				templateMessage.setTemplate_id(templateId);

				TemplateData d1 = new TemplateData();
				d1.setColor(message.getString("TOP_COLOR"));
				// The "$orderdate" placeholder in the stored first line is replaced with the main
				// order's creation date in Chinese date format.
				d1.setValue(first.replace("$orderdate",DateUtils.formatDateCh(orderMain.getCreateTime())));
				templateMessage.setFirst(d1);

				d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue(orderMainNo);
				templateMessage.setKeyword1(d1);//订单编号


				d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue(order.getConsigneeName()+" "+order.getConsigneeAddr() + order.getConsigneeHousenum());
				templateMessage.setKeyword2(d1);//收货信息

				d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue("已签收");
				templateMessage.setKeyword3(d1);//订单状态


				TemplateData remark = new TemplateData();
				remark.setColor(message.getString("TOP_COLOR"));
				// The leading CR LF puts the remark on its own line below the keywords.
				remark.setValue("\r\n"+message.getString("REMARK"));//备注
				templateMessage.setRemark(remark);

				// 开始发送模版信息
				boolean updateResult = false;
				t_mall_customer customer = queryEntity(t_mall_customer.class,orderMain.getCustomerId());
				// The same 1 and 61 pair is used to check here and to save below, so a
				// successfully sent manual receipt notice is not sent again for this order.
				boolean can_send_notify = GlobalLogics.getNotification().canSendNotify(orderNo,1,61);
				if(can_send_notify) { // 模板信息尚未发送才发送
					boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateMessage, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
					log.debug("订单：" + orderMainNo + "/"+orderNo + "订单收货通知模板(手动)消息,发送：" + b);
					if(b){
						GlobalLogics.getNotification().saveNotification(orderNo,customer.getChannelCustomerId(),"",1,61,
								templateMessage.getKeyword1().getValue()+templateMessage.getKeyword2().getValue()+templateMessage.getKeyword3().getValue());
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public Boolean sendOrderGoodsReceiptManualMessageTest(t_mall_customer customer){
		// Both numbers are fixed test values. Only orderNo is used to find the order, and the main
		// order number comes from that order.
		String orderMainNo = "";
		String orderNo = "2016082518292924853";

		boolean b = false;
		TemplateOrderGoodsReceiptNoticeManualMessage templateMessage = new TemplateOrderGoodsReceiptNoticeManualMessage();
		// This test method has no try block, so query errors and a null main order reach the
		// caller as exceptions.
		Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+ TemplateOrderGoodsReceiptNoticeManualMessage.message_id,300);
		t_mall_order_main orderMain = null;
		t_mall_order order = null;

		if(!orderMainNo.isEmpty()) {
			orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
		}
		if (!orderNo.isEmpty()) {
			order = queryEntity(t_mall_order.class,orderNo,true);
			if (orderMain == null) {
				orderMainNo = order.getOrderMainNo();
				orderMain = queryEntity(t_mall_order_main.class, orderMainNo, true);
			}
		}

		if(order==null){
			// The order number in the log text is fixed and does not track the orderNo that was
			// searched.
			log.error("测试收货通知模板 (手动)消息："+"发送失败,没有找到该订单："+"2016070619270819640！");
			return false;
		}
		if (message.size() > 0) {
			String templateId = message.getString("TEMPLATE_ID");
			String first = message.getString("FIRST");
			String url = message.getString("URL");

			if (url.contains("{orderMainNo}"))
				url = url.replace("{orderMainNo}", "ordermainno=" + orderMainNo);

            if (url.contains("{orderNo}"))
                url = url.replace("{orderNo}", "orderNo=" + orderNo);

            templateMessage.setTemplate_id(templateId);

            TemplateData d1 = new TemplateData();
            d1.setColor(message.getString("TOP_COLOR"));
            d1.setValue(first.replace("$orderdate",DateUtils.formatDateCh(orderMain.getCreateTime())));
            templateMessage.setFirst(d1);

			d1 = new TemplateData();
			d1.setColor("#000000");
			d1.setValue(orderMainNo);
			templateMessage.setKeyword1(d1);//订单编号


			d1 = new TemplateData();
			d1.setColor("#000000");
			d1.setValue(order.getConsigneeName()+" "+order.getConsigneeAddr() + order.getConsigneeHousenum());
			templateMessage.setKeyword2(d1);//收货信息

			d1 = new TemplateData();
			d1.setColor("#000000");
			d1.setValue("已签收");
			templateMessage.setKeyword3(d1);//订单状态


			TemplateData remark = new TemplateData();
			remark.setColor(message.getString("TOP_COLOR"));
			remark.setValue("\r\n"+message.getString("REMARK"));//备注
			templateMessage.setRemark(remark);

			// 开始发送模版信息
			log.error("准备调用发送模板方法");
            // The test send goes through sendTemplateMsgTest and does not check or save the
            // notification record.
            b = JwTemplateMessageAPI.sendTemplateMsgTest(templateMessage, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
            log.debug("TEST订单：" + orderMainNo + "/"+orderNo + "收货通知模板消息,发送：" + b);
        }
        return b;
	}
}
