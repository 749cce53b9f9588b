/*
 * Runs a crowdfunding campaign feature on top of SQL tables. It builds views of the newest started
 * campaign's products, with join counts and progress percentages. On one-thread background pools
 * it settles ended campaigns: when a target is met it issues coupons and sends success messages,
 * and when it is missed it sends failure messages and requests refunds. It also reissues follow-up
 * coupons, recharges balances and runs a forum with likes. The main shared state is two flags on
 * t_mall_crowd_funding rows, MESSAGE_STATUS and AMOUNT_STATUS. Settlement reads rows with a flag
 * at 1 and sets it to 2, so a later run skips them. Join counts come from orders of ORDER_CLASS 6
 * plus a configured PEOPLE_COUNT offset, and the paged listings all use the same count-then-page
 * pattern built with MessageFormat.
 */
package com.mirifen.repertory.mallcrowd;

import com.alibaba.fastjson.JSON;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_sys_product;
import com.mirifen.enums.CacheKeyConstants;
import com.mirifen.enums.MallCrowdConstants;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateCrowdFailMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateCrowdSuccessMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uses the inherited read and write SQL executors and the inherited log. It keeps no fields of its
 * own, so every piece of state lives in the database or in the memcached like-list cache.
 */
public class MallCrowdFundingImpl extends SQLExecutorBase implements MallCrowdFundingLogic, Initializable {

	@Override
	public MallCrowdfundingListVo getCrowdList(String customer_id) {
		MallCrowdfundingListVo vo = null;
		List<MallCrowdfundingEntity> list = getCrowdListNew();
		if (list != null && list.size() > 0) {
			String active_no = list.get(0).getActiveNo();
			t_mall_active active = GlobalLogics.getMallActiveLogic().getActiveCache(active_no);
			if (active != null) {
				vo = new MallCrowdfundingListVo();
				int crowd_join_crowd_id = getCustomerJoin(customer_id, active_no);
				// Status 1 means open. It becomes 2 when the activity is disabled or its end time
				// has passed. One status and one remaining-days value are computed once and copied
				// onto the list view and onto every product view.
				int crowd_status = 1;
				int surplus_date = getDateDiff(active.getEndTime());
				vo.setActiveNo(active_no);
				vo.setEndTime(DateUtils.formatDate(active.getEndTime()));
				vo.setBeginTime(DateUtils.formatDate(active.getBeginTime()));
				vo.setSurplusDate(surplus_date);

				if (active.getStatus() == 0 || active.getEndTime().before(new Date())) {
					crowd_status = 2;// 已结束
				}
				MallCrowdfundingdetailVo pro_vo = null;
				List<MallCrowdfundingdetailVo> pro_list = new ArrayList<MallCrowdfundingdetailVo>();
				for (MallCrowdfundingEntity cf : list) {
					t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(cf.getProId());
					if (product != null) {
						pro_vo = new MallCrowdfundingdetailVo();
						// The label shows a single price unless ProPrice1 parses to a positive
						// number and differs from ProPrice as text. For example, price 10, price1
						// 15 and unit kg give "众筹券价¥10-15/kg". A non-numeric ProPrice1 makes
						// parseDouble throw NumberFormatException out of this method.
						String pro_price = "众筹券价¥" + product.getProPrice() + "/" + product.getProDw();
						if (product.getProPrice1() != null && !"".equals(product.getProPrice1())
								&& Double.parseDouble(product.getProPrice1()) > 0) {
							if (!product.getProPrice1().equals(product.getProPrice())) {
								pro_price = "众筹券价¥" + product.getProPrice() + "-" + product.getProPrice1() + "/" + product.getProDw();
							}
						}
						pro_vo.setCrowdStatus(crowd_status);
						pro_vo.setCrowdJoinCrowdId(crowd_join_crowd_id);
						pro_vo.setActivNo(active_no); 
						pro_vo.setBeginTime(DateUtils.formatDate(active.getBeginTime()));
						pro_vo.setEndTime(DateUtils.formatDate(active.getEndTime()));
						pro_vo.setSurplusDate(surplus_date);
						pro_vo.setCrowdPrice(cf.getCrowdPrice().doubleValue());
						pro_vo.setCrowdId(cf.getId());
						pro_vo.setProId(cf.getProId());
						pro_vo.setProMemo(product.getMemo());
						pro_vo.setProName(product.getProName());
						pro_vo.setProPrice(pro_price);
						pro_vo.setProImage(GlobalLogics.getMallProductLogic().getProductPic(cf.getProId(), new Record(), 0)); 
						
						// The join count is the number of qualifying order-product rows plus the
						// campaign's configured PEOPLE_COUNT offset. See getJoinPeopleCount.
						int join_people = getJoinPeopleCount(active_no, cf.getProId(), cf.getPeopleCount());
						pro_vo.setJoinPeople(join_people);
						pro_vo.setTargerProple(cf.getTargerPeople());
						// Progress in percent, rounded to four decimals before scaling. For
						// example, 45 joined against a target of 60 gives div 0.75, and mul turns
						// that into 75.0. A target of 0 makes the BigDecimal division throw
						// ArithmeticException.
						double scale = mul(div((double) pro_vo.getJoinPeople(), (double) pro_vo.getTargerProple(), 4), 100);
						pro_vo.setPropleScale(scale);
						pro_list.add(pro_vo);
					}
				}

				vo.setCrowdJoinCrowdId(crowd_join_crowd_id);
				vo.setCrowdStatus(crowd_status);
				vo.setProList(pro_list);
			}
		}
		return vo;
	}

	@Override
	public void updateCrowdFundingResult(Record rs, QueryParams qp) {
	ExecutorService pool = Executors.newFixedThreadPool(1);
	
	pool.execute(new Runnable() {
	public void run() {
		try {
		// Only rows with MESSAGE_STATUS 1 and an activity end time in the past are returned. Each
		// row handled below gets MESSAGE_STATUS 2, which keeps it from being settled twice.
		List<MallCrowdfundingEntity> list = getCrowdListMessage();
		if (list != null && list.size() > 0) {
			// Only rows of the first row's activity are handled in this run; the check inside the
			// loop skips the others. Skipped rows keep MESSAGE_STATUS 1 and are picked up by a
			// later call.
			String active_no = list.get(0).getActiveNo();
			String bindCode = "";

			// The success coupon is the BIND_CODE of the first qrcode row with ACTIVE_TYPE 1. If
			// no such row exists, an empty bind code is passed to sendCashticket.
			RecordSet rs = GlobalLogics.getMallActiveLogic().getQrcodeBindCodeByActiveNo(active_no);
			for (Record item : rs) {
				if (item.getInteger("ACTIVE_TYPE",0)==1) {
					bindCode = item.getString("BIND_CODE", "");
					break;
				}
			}
			t_mall_active active = GlobalLogics.getMallActiveLogic().getActiveCache(active_no);
			if (active != null) {
				for (MallCrowdfundingEntity cf : list) {
					if (!active_no.equals(cf.getActiveNo())) {
						continue;
					}
					t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(cf.getProId());
					if (product != null) {
						int join_people = getJoinPeopleCount(active_no, cf.getProId(), cf.getPeopleCount());
						log.info("产品:"+product.getProName()+",众筹人数:"+join_people);
						RecordSet ls = getJoinPeopleOrder(active_no, cf.getProId());
						// 众筹成功,发送优惠券
						if (join_people >= cf.getTargerPeople()) {
							for (Record r : ls) {
								String channel_customer_id = r.getString("CHANNEL_CUSTOMER_ID");
								log.info("众筹成功开始发放优惠券,用户:"+channel_customer_id);
								ServiceResult serviceResult = GlobalLogics.getMallCashTicketLogic().sendCashticket(r.getString("CUSTOMER_ID","") , bindCode); 
								if(serviceResult.success()) {
									sendSuccessMessage(channel_customer_id,product.getProName(), cf.getCrowdPrice()+"元",active.getBeginTime());
									List<String> update=new ArrayList<>();
									update.add("update t_mall_order_main set status=16 where ORDER_MAIN_NO='"+r.getString("ORDER_MAIN_NO","")+"' and status=3 ");
									update.add("update t_mall_order set status=16 where ORDER_MAIN_NO='"+r.getString("ORDER_MAIN_NO","")+"'  and status=3");
									serviceResult=getSqlExecutorExtend().updateWithTrans(update);
								}
							}
							// 退款
						}  else {
							// Failure branch. Every order line gets a failure message. A refund of
							// TOTAL_AMOUNT with refund type 2 is requested only when the
							// campaign's AmountStatus is 1.
							for (Record r : ls) { 
								String order_main_no = r.getString("ORDER_MAIN_NO");
								String order_no = r.getString("ORDER_NO");
								String total_amount = r.getString("TOTAL_AMOUNT");
								String channel_customer_id = r.getString("CHANNEL_CUSTOMER_ID");
								log.info("开始申请退款,用户:"+channel_customer_id+",订单号:"+order_main_no);  
								//发送模板消息 退款
								sendSuccessFail(channel_customer_id,product.getProName(), "共计众筹人数"+join_people+"人，未达到目标"+cf.getTargerPeople()+"人");
								
								if(cf.getAmountStatus()==1) {
									Record record = new Record();
									record.put("ORDER_MAIN_NO", order_main_no);
									record.put("ORDER_NO", order_no);
									record.put("SEL_REASON", "众筹失败退款");
									record.put("REFUND_ORDER_TYPE", "2");
									record.put("TOTAL_AMOUNT", total_amount);
									GlobalLogics.getRedPackets().applyRefund(record);
								}
							}
							// Setting AMOUNT_STATUS to 2 here keeps updateCrowdFundingResultAmount
							// from recharging balances for a failed campaign.
							if(cf.getAmountStatus()==1) {
								updateCrowdBalance(cf.getId());
							}
							// The refund pass runs once per failed product, using today's date and
							// a context holding a fixed user id.
							Context ctx = new Context();
					        ctx.setUser_id("3000000000000000000");
							GlobalLogics.getSysSold().grouponRefund(DateUtils.date(), ctx, "众筹失败退款");
						}
						// The row is marked as notified after either branch. Any exception thrown
						// before this point skips the mark, so the row is retried on the next
						// call. Rows whose product is missing are logged and left at
						// MESSAGE_STATUS 1.
						updateCrowdMessage(cf.getId());
					} else {
						log.info("众筹产品配置错误");
					}
				}
			}
		}
	} catch (Exception e) {
		// Only the exception message is logged, not the stack. The first failure also ends the
		// loop for all remaining rows in this run.
		log.error(" 更新众筹出错" + e.getMessage());
	}
}
});
// shutdown() lets the already submitted task run to the end and then lets the pool's thread exit,
// so each call leaves no idle thread behind.
pool.shutdown();
}
	
	
	@Override
	public ServiceResult refuseTest(Record record) {
		ServiceResult serviceResult = new ServiceResult(); 
        record.put("SEL_REASON", "众筹失败退款");
        record.put("REFUND_ORDER_TYPE", "1");
        serviceResult = GlobalLogics.getRedPackets().applyRefund(record);
        if(!serviceResult.success()) {
        	log.error("众筹申请退款错误");
        }
        Context ctx = new Context();
        ctx.setUser_id("3000000000000000000");
		GlobalLogics.getSysSold().grouponRefund(DateUtils.date(), ctx, "众筹失败退款");
        return serviceResult;
	}
	
	@Override
	public void updateCrowdFundingResult(QueryParams qp) {
	ExecutorService pool = Executors.newFixedThreadPool(1);
	
	pool.execute(new Runnable() {
		public void run() {
			try { 
				List<t_mall_active_qrcode> activeList = getCrowdActiveList();
				for(t_mall_active_qrcode qrcode : activeList) {
					RecordSet ls = getJoinPeopleOrder(qrcode.getActiveNo()); 
					for (Record r : ls) {
						if(MallCrowdFundingImpl.this.exists("SELECT 1 from t_mall_cashticket_customer c where  c.CUSTOMER_ID='"+r.getString("CUSTOMER_ID","")+"' and c.`STATUS`=1  and c.END_TIME<now()  and c.BIND_CODE='"+r.getString("BIND_CODE","")+"'")) {
							if(!MallCrowdFundingImpl.this.exists("SELECT 1 from t_mall_cashticket_customer c where  c.CUSTOMER_ID='"+r.getString("CUSTOMER_ID","")+"'  and c.BIND_CODE='"+qrcode.getBindCode()+"'")) {
								GlobalLogics.getMallCashTicketLogic().sendCashticket(r.getString("CUSTOMER_ID","") , qrcode.getBindCode());
							}else {
								log.info(MessageFormat.format("用户:{0}补送券已发送", r.getString("CUSTOMER_ID","")));
							}
						}else {
							log.info(MessageFormat.format("用户:{0}不存在未使用的券", r.getString("CUSTOMER_ID","")));
						}
					}
				}
		} catch (Exception e) {
			log.error(" 补发过期券出错" + e.getMessage());
		}
	}
	});
	pool.shutdown();
	}
	@Override
	public void updateCrowdFundingResult2(QueryParams qp) {
	ExecutorService pool = Executors.newFixedThreadPool(1);
	
	pool.execute(new Runnable() {
		public void run() {
			try {
				List<t_mall_active_qrcode> activeList = getCrowdActiveList();
				for(t_mall_active_qrcode qrcode : activeList) {
					RecordSet ls = getJoinPeopleOrder(qrcode.getActiveNo()); 
					for (Record r : ls) {
						if(MallCrowdFundingImpl.this.exists("SELECT 1 from t_mall_cashticket_customer c where  c.CUSTOMER_ID='"+r.getString("CUSTOMER_ID","")+"' and c.`STATUS`=1 and c.BIND_CODE='"+r.getString("BIND_CODE","")+"'")) {
							if(!MallCrowdFundingImpl.this.exists("SELECT 1 from t_mall_cashticket_customer c where  c.CUSTOMER_ID='"+r.getString("CUSTOMER_ID","")+"'  and c.BIND_CODE='"+qrcode.getBindCode()+"'")) {
								GlobalLogics.getMallCashTicketLogic().sendCashticket(r.getString("CUSTOMER_ID","") , qrcode.getBindCode());
							}else {
								log.info(MessageFormat.format("用户:{0}补送券已发送", r.getString("CUSTOMER_ID","")));
							}
						}else {
							log.info(MessageFormat.format("用户:{0}不存在未使用的券", r.getString("CUSTOMER_ID","")));
						}
					}
				}
		} catch (Exception e) {
			log.error(" 补发过期券出错" + e.getMessage());
		}
	}
	});
	pool.shutdown();
	}
	@Override
	public void updateCrowdFundingResultAmount(Record rs, QueryParams qp) {
	ExecutorService pool = Executors.newFixedThreadPool(1);
	
	pool.execute(new Runnable() {
		public void run() {
			List<MallCrowdfundingEntity> list = getCrowdListBalance();
			if (list != null && list.size() > 0) {
				String active_no = list.get(0).getActiveNo();

				t_mall_active active = GlobalLogics.getMallActiveLogic().getActiveCache(active_no);
				if (active != null) {
					for (MallCrowdfundingEntity cf : list) {
						if (!active_no.equals(cf.getActiveNo())) {
							continue;
						}
						t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(cf.getProId());
						if (product != null) {
							int join_people = getJoinPeopleCount(active_no, cf.getProId(), cf.getPeopleCount());
							RecordSet ls = getJoinPeopleOrder(active_no, cf.getProId());

							// 众筹成功
							if (join_people >= cf.getTargerPeople()) {
								String bindCode = "";
								for (Record item : GlobalLogics.getMallActiveLogic().getQrcodeBindCodeByActiveNo(active_no)) {
									if (item.getInteger("ACTIVE_TYPE",0)==1) {
										bindCode = item.getString("BIND_CODE", "");
										break;
									}
								}
								if (cf.getAmountStatus() == 1) {
									for (Record r : ls) {
										String customer_id = r.getString("CUSTOMER_ID");
										// Looks up one coupon with STATUS 1 under the success bind
										// code for this customer. When no TICKET_CUSTOMER_ID is
										// read, the customer is skipped and no recharge happens.
										Record record = MallCrowdFundingImpl.this.getSqlExecutor_Read().executeRecord(
												"SELECT TICKET_CUSTOMER_ID from t_mall_cashticket_customer c where c.`STATUS`=1  and c.BIND_CODE='"
														+ bindCode + "' and c.CUSTOMER_ID='" + customer_id + "' limit 1");
										if (StringUtil.isNotEmpty(record.getString("TICKET_CUSTOMER_ID",""))) {

											// The amount is in the smallest currency unit. The
											// crowd price is multiplied by 100 exactly, and
											// intValue drops any remaining fraction. For example,
											// 9.90 gives 990, and 12.345 gives 1234.
											ServiceResult serviceResult = GlobalLogics.getRedPackets().recharge(
													customer_id, cf.getCrowdPrice().multiply(new BigDecimal(100)).intValue(), "add",
													"众筹充值余额", true);
											if (serviceResult.success()) {
												// The coupon is set to STATUS 2 only after a
												// successful recharge. The STATUS=1 guard means a
												// coupon already moved by another path is left
												// unchanged.
												MallCrowdFundingImpl.this.getSqlExecutorExtend()
														.executeUpdate(
																"UPDATE t_mall_cashticket_customer set `STATUS`=2 where TICKET_CUSTOMER_ID="
																		+ record.getString("TICKET_CUSTOMER_ID","") + " and `STATUS`=1");
											} else {
												log.error("众筹充值余额失败:" + r.getString("CUSTOMER_ID","") );
											}
										}
									}
									// The campaign is marked as amount-processed after every order
									// line has been tried, including customers whose recharge
									// failed. Those failures appear only in the log.
									updateCrowdBalance(cf.getId());
								}
							}
						}
					}
				}
			}
		}
	});
	pool.shutdown();
	}

	/**
	 * Builds the success template message from the stored template row. That row supplies the
	 * template id, the header and remark text with their colours, and the link; the product name,
	 * the amount and the start date fill the three keywords. No row means nothing is sent.
	 * Exceptions are printed and swallowed, so a send failure never stops settlement.
	 */
	private void sendSuccessMessage(String openId, String product_name, String amount, Date crowdDate) {
		try {
			TemplateCrowdSuccessMessage successMessage = new TemplateCrowdSuccessMessage();
			Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="
					+ TemplateCrowdSuccessMessage.message_id, 300);
			if (message.size() > 0) {
				successMessage.setTemplate_id(message.getString("TEMPLATE_ID"));

				TemplateData data = new TemplateData();
				data.setColor(message.getString("TOP_COLOR"));
				data.setValue(message.getString("FIRST"));
				successMessage.setFirst(data);

				TemplateData remark = new TemplateData();
				remark.setColor(message.getString("BOTTOM_COLOR"));
				remark.setValue(message.getString("REMARK"));
				successMessage.setRemark(remark);

				TemplateData d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue(product_name);
				successMessage.setKeyword1(d1);

				TemplateData d2 = new TemplateData();
				d2.setColor("#000000");
				d2.setValue(amount);
				successMessage.setKeyword2(d2);

				TemplateData d3 = new TemplateData();
				d3.setColor("#000000");
				d3.setValue(DateUtils.formatDate(crowdDate, "yyyy年MM月dd日"));
				successMessage.setKeyword3(d3);

				boolean b = JwTemplateMessageAPI.sendTemplateMsg(successMessage, openId, message.getString("URL"),
						message.getString("TOP_COLOR"));
				log.debug("用户：" + openId + "订单确认收货模板消息,发送：" + b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public ServiceResult sendSuccessMessageTemp(String openId, String product_name, String amount) {
		try {
			TemplateCrowdSuccessMessage successMessage = new TemplateCrowdSuccessMessage();
			Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="
					+ TemplateCrowdSuccessMessage.message_id, 300);
			if (message.size() > 0) {
				successMessage.setTemplate_id(message.getString("TEMPLATE_ID"));

				TemplateData data = new TemplateData();
				data.setColor(message.getString("TOP_COLOR"));
				data.setValue(message.getString("FIRST"));
				successMessage.setFirst(data);

				TemplateData remark = new TemplateData();
				remark.setColor(message.getString("BOTTOM_COLOR"));
				remark.setValue(message.getString("REMARK"));
				successMessage.setRemark(remark);

				TemplateData d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue(product_name);
				successMessage.setKeyword1(d1);

				TemplateData d2 = new TemplateData();
				d2.setColor("#000000");
				d2.setValue(amount);
				successMessage.setKeyword2(d2);

				TemplateData d3 = new TemplateData();
				d3.setColor("#000000");
				d3.setValue("2018年8月16日-2018年8月30日");
				successMessage.setKeyword3(d3);

				boolean b = JwTemplateMessageAPI.sendTemplateMsg(successMessage, openId, message.getString("URL"),
						message.getString("TOP_COLOR"));
				ServiceResult serviceResult = new ServiceResult();
				// A true result from the message API returns the new, error-free result at once.
				if( b ) {
					return serviceResult;
				}else {
					serviceResult.addErrorMessage("众筹消息发放失败");
				}
				log.debug("用户：" + openId + "订单确认收货模板消息,发送：" + b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ServiceResult();
	}
	
	/**
	 * Builds the failure template message. The second keyword carries the prepared join-count
	 * sentence, and the third carries the date five days after today, formatted as year, month and
	 * day. Like the success sender, it prints and swallows any exception.
	 */
	private void sendSuccessFail(String openId, String product_name, String joinCount) {
		try {
			TemplateCrowdFailMessage failMessage = new TemplateCrowdFailMessage();
			Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="
					+ TemplateCrowdFailMessage.message_id, 300);
			if (message.size() > 0) {
				failMessage.setTemplate_id(message.getString("TEMPLATE_ID"));

				TemplateData data = new TemplateData();
				data.setColor(message.getString("TOP_COLOR"));
				data.setValue(message.getString("FIRST"));
				failMessage.setFirst(data);

				TemplateData remark = new TemplateData();
				remark.setColor(message.getString("BOTTOM_COLOR"));
				remark.setValue(message.getString("REMARK"));
				failMessage.setRemark(remark);

				TemplateData d1 = new TemplateData();
				d1.setColor("#000000");
				d1.setValue(product_name);
				failMessage.setKeyword1(d1);

				TemplateData d2 = new TemplateData();
				d2.setColor("#000000");
				d2.setValue(joinCount);
				failMessage.setKeyword2(d2);

				TemplateData d3 = new TemplateData();
				d3.setColor("#000000");
				d3.setValue(DateUtils.getAddDateByDay(DateUtils.date(), 5, "yyyy年MM月dd日"));
				failMessage.setKeyword3(d3);

				boolean b = JwTemplateMessageAPI.sendTemplateMsg(failMessage, openId, message.getString("URL"),
						message.getString("TOP_COLOR"));
				log.debug("用户：" + openId + "订单确认收货模板消息,发送：" + b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one row per order-product line for crowdfunding orders of this activity and product.
	 * Only orders with a main status from 2 up to 19 are included, and the customer's channel id
	 * is added for messaging. Orders with status 20 or above are still counted by
	 * getJoinPeopleCount but are not listed here.
	 */
	private RecordSet getJoinPeopleOrder(String active_no, String pro_id) {
		String sql = 
				" SELECT a.ORDER_MAIN_NO,a.CUSTOMER_ID,a.TOTAL_AMOUNT,b.ORDER_NO,c.CHANNEL_CUSTOMER_ID,a.BIND_CODE "
						+ " FROM t_mall_order_main a ,t_mall_order_product b,t_mall_customer c "
						+ " WHERE a.ORDER_MAIN_NO=b.ORDER_MAIN_NO AND a.ORDER_CLASS=6 "
						+ " AND a.CUSTOMER_ID=c.CUSTOMER_ID " + " AND a.STATUS>=2 AND a.STATUS<20"
						+ " AND a.ACTIVE_NO='"+active_no+"' AND b.PRODUCT_ID='"+pro_id+"'";
		log.info("产品众筹人数,sql=" + sql);
		return getSqlExecutorExtend_Read().executeRecordSet(sql);
	}

	/**
	 * Returns one row per order main of this activity, with the same class and status range,
	 * carrying the bind code used when the customer ordered. There is no product or customer join.
	 */
	private RecordSet getJoinPeopleOrder(String active_no) {
		String sql = 
				" SELECT a.ORDER_MAIN_NO,a.CUSTOMER_ID,a.TOTAL_AMOUNT,a.BIND_CODE "
						+ " FROM t_mall_order_main a "
						+ " WHERE a.ORDER_CLASS=6 "
						+ " AND a.STATUS>=2 AND a.STATUS<20"
						+ " AND a.ACTIVE_NO='"+active_no+"' ";
		return getSqlExecutorExtend_Read().executeRecordSet(sql);
	}
	
	// 获取已结束且尚未发送结果通知的众筹
	private List<MallCrowdfundingEntity> getCrowdListMessage() {
		String sql = "SELECT t.* FROM t_mall_crowd_funding t,t_mall_active b WHERE t.ACTIVE_NO=b.ACTIVE_NO AND NOW()>b.END_TIME AND t.MESSAGE_STATUS=1 ";
		return getSqlExecutorExtend_Read().queryList(MallCrowdfundingEntity.class, sql);
	}
	
	// 获取已结束且已发送结果通知的众筹活动的补送券配置
		private List<t_mall_active_qrcode> getCrowdActiveList() {
			// Each qrcode row comes back once for each crowd funding row of its activity. The
			// reissue callers therefore see the same bind code several times, and their existence
			// check stops a second send.
			String sql = "SELECT q.* FROM t_mall_crowd_funding t,t_mall_active b,t_mall_active_qrcode q WHERE t.ACTIVE_NO=b.ACTIVE_NO  AND q.ACTIVE_NO=b.ACTIVE_NO AND NOW()>b.END_TIME AND t.MESSAGE_STATUS=2  AND q.ACTIVE_TYPE=2 ";
			return getSqlExecutorExtend_Read().queryList(t_mall_active_qrcode.class, sql);
		}
	// 获取已结束且等待发放金额的众筹
	private List<MallCrowdfundingEntity> getCrowdListBalance() {
		String sql = "SELECT t.* FROM t_mall_crowd_funding t,t_mall_active b WHERE t.ACTIVE_NO=b.ACTIVE_NO AND NOW()>b.END_TIME AND t.AMOUNT_STATUS=1 ";
		return getSqlExecutorExtend_Read().queryList(MallCrowdfundingEntity.class, sql);
	}

	// 标记活动结果已通知
	private void updateCrowdMessage(int id) {
		String sql = "UPDATE t_mall_crowd_funding t SET t.MESSAGE_STATUS=2 WHERE t.ID= " + id;
		getSqlExecutorExtend().executeUpdate(sql);
	}

	// 标记活动金额已处理
	private void updateCrowdBalance(int id) {
		String sql = "UPDATE t_mall_crowd_funding t SET t.AMOUNT_STATUS=2 WHERE t.ID= " + id;
		getSqlExecutorExtend().executeUpdate(sql);
	}
	
	@Override
	public MallCrowdfundingdetailVo getCrowdListDetail(String customer_id, int crowd_id) {
		MallCrowdfundingdetailVo pro_vo = null;
		MallCrowdfundingEntity cf = getCrowdFunding(crowd_id);
		if (cf != null) {
			t_mall_active active = GlobalLogics.getMallActiveLogic().getActiveCache(cf.getActiveNo());
			t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(cf.getProId());
			if (product != null && active != null) {
				pro_vo = new MallCrowdfundingdetailVo();

				int crowd_join_crowd_id = getCustomerJoin(customer_id, cf.getActiveNo());
				pro_vo.setCrowdJoinCrowdId(crowd_join_crowd_id);
				int crowd_status = 1;
				if (active.getStatus() == 0 || active.getEndTime().before(new Date())) {
					crowd_status = 2;// 已结束
				}
				pro_vo.setCrowdStatus(crowd_status);
				int surplus_date = getDateDiff(active.getEndTime());
				pro_vo.setSurplusDate(surplus_date);
				pro_vo.setActivNo(cf.getActiveNo());
				pro_vo.setBeginTime(DateUtils.formatDate(active.getBeginTime()));
				pro_vo.setEndTime(DateUtils.formatDate(active.getEndTime()));
				pro_vo.setCrowdPrice(cf.getCrowdPrice().doubleValue());
				pro_vo.setCrowdId(cf.getId());
				pro_vo.setProId(cf.getProId());
				pro_vo.setProMemo(product.getMemo());
				pro_vo.setProName(product.getProName());
				String pro_price = "零售价¥" + product.getProPrice() + "/" + product.getProDw();
				if (product.getProPrice1() != null && !"".equals(product.getProPrice1())
						&& Double.parseDouble(product.getProPrice1()) > 0) {
					if (!product.getProPrice1().equals(product.getProPrice())) {
						pro_price = "零售价¥" + product.getProPrice() + "-" + product.getProPrice1() + "/" + product.getProDw();
					}
				}
				pro_vo.setProPrice(pro_price);
				
				pro_vo.setProImage(GlobalLogics.getMallProductLogic().getProductPic(cf.getProId(), new Record(), 0));
				pro_vo.setProDetailImages(GlobalLogics.getMallProductLogic().getProductPicList(cf.getProId(), 7)); 

				int join_people = getJoinPeopleCount(cf.getActiveNo(), cf.getProId(), cf.getPeopleCount()); 
				pro_vo.setJoinPeople(join_people);
				pro_vo.setTargerProple(cf.getTargerPeople());
				double scale = mul(div((double) pro_vo.getJoinPeople(), (double) pro_vo.getTargerProple(), 4), 100);
				pro_vo.setPropleScale(scale);

				pro_vo.setForum_count(getCrowdForumListCount(crowd_id, MallCrowdConstants.CROWD_TYPE.CROWD_TYPE_XINPIN.getValue()));
			}
		}
		return pro_vo;
	}

	@Override
	public Record getCrowdForumList(String customer_id, String crowd_id, String crowd_type, String forum_source, int page, int count) {
		String sql = " SELECT {0} FROM t_mall_crowd_funding_forum t "
				+ "WHERE t.CROWD_TYPE = '"+escapeSql(crowd_type)+"' AND t.FORUM_TYPE = 2 "
						+ " AND t.FORUM_MSG_TYPE = 1 AND t.PARENT_ID = 0 AND t.CROWD_ID = '"+escapeSql(crowd_id)+"' and t.STATUS=1 $1 ";
		String where = "";
		if ("2".equals(forum_source)) {
			where = where+ " AND CUSTOMER_ID='"+escapeSql(customer_id)+"'";
		}
		sql = sql.replace("$1", where);
		// MessageFormat treats a single quote as a quoting character and turns '' back into one
		// quote. Doubling every quote before formatting lets the SQL string literals pass through
		// format unchanged. Without this step, the quotes would be stripped and the text between
		// them left unformatted.
		sql = sql.replace("'", "''");
		int rowNum = (int) this.getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1"), null).getInt("COUNT1");
		int page_count = 0;
		// Ceiling division gives the page count. For example, 23 rows with count 10 give 3 pages.
		// When rows exist, a count of 0 throws ArithmeticException.
		if (rowNum > 0) {
			if (rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}
		// Pages 0 and 1 both map to offset 0. Page 3 with count 10 gives offset 20 for the LIMIT
		// clause.
		int p = 0;
		if (page == 0 || page == 1)
			p = 0;
		else
			p = (page - 1) * count;
		String col = " t.ID,t.ACTIVE_NO,t.CROWD_ID,t.NICK_NAME,t.HEAD_IMAGE_URL,t.FORUM_MSG_CONTNET, t.FORUM_MSG_RETURN_CONTNET,t.FORUM_LIKE_COUNT, t.CREATE_TIME ";
		sql = MessageFormat.format(sql, col);
		sql = sql + " ORDER BY FORUM_LIKE_COUNT DESC,t.CREATE_TIME desc  LIMIT " + p + "," + count + " ";
		List<MallCrowdfundingForumVo> rs = getSqlExecutorExtend_Read().queryList(MallCrowdfundingForumVo.class, sql);
		if (rs != null && rs.size() > 0) {
			// The customer's liked forum ids come as strings, from the cache or the database. Each
			// post id is turned into a string to compare, and a match sets isLike to 2.
			List<String> ls = getCustomerLikeList(customer_id);
			for (MallCrowdfundingForumVo vo : rs) {
				vo.setDiffDate(getDateTimeDiff(vo.getCreateTime()));
				if (ls.contains(vo.getId() + "")) {
					vo.setIsLike(2);
				}
			}
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (page == 0 || page == 1) {
			out_rec.put("CURRENT_PAGE", 1);
		} else {
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);  
		out_rec.put("DATAS", rs);
		
		return out_rec;
	}

	@Override
	public Record getCrowdForumListAll(int page, int count, QueryParams qp) {
		String forum_type  = qp.getString("forum_type", "2");
		
		String startTime = qp.getString("startTime", "");
		String endTime = qp.getString("endTime", "");
		String keyword = qp.getString("keyword", "");
		
		try {
			if (!startTime.equals(""))
				;
			// Appending the end of day lets a date-only end value include every post created on
			// that day.
			if (!endTime.equals(""))
				endTime = endTime + " 23:59:59";
		} catch (Exception e) {
		}
		String sql = " SELECT {0} FROM t_mall_crowd_funding_forum t "
				+ "WHERE t.CROWD_TYPE = 1 AND t.FORUM_TYPE='"+escapeSql(forum_type)+"'  $1 ";
		String where = "";
		if (startTime.length() > 0) {
			where = where+ " AND t.CREATE_TIME >= '"+escapeSql(startTime)+"' ";
		}
		
		if (endTime.length() > 0) {
			where = where+ " AND t.CREATE_TIME <= '"+escapeSql(endTime)+"' ";
		}
		
		if (keyword.length() > 0) {
			where = where+ " AND t.FORUM_MSG_CONTNET like '%"+escapeSql(keyword)+"%' ";
		}
		
		sql = sql.replace("$1", where);
		sql = sql.replace("'", "''");
		int rowNum = (int) this.getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1"), null).getInt("COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}
		int p = 0;
		if (page == 0 || page == 1)
			p = 0;
		else
			p = (page - 1) * count;
		String col = " t.id,t.NICK_NAME,t.HEAD_IMAGE_URL,t.FORUM_MSG_TYPE,t.FORUM_MSG_CONTNET,t.CREATE_TIME,t.STATUS,t.FORUM_LIKE_COUNT ";
		sql = MessageFormat.format(sql, col);
		sql = sql + " ORDER BY  t.CREATE_TIME desc  LIMIT " + p + "," + count + " ";
		RecordSet cash = this.getSqlExecutor_Read().executeRecordSet(sql);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (page == 0 || page == 1) {
			out_rec.put("CURRENT_PAGE", 1);
		} else {
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);  
		out_rec.put("DATAS", cash);
		
		return out_rec;
	}

	@Override
	public int getCrowdForumListCount(int crowd_id, int crowd_type) {
		String sql = " SELECT count(1) as COUNT1 FROM t_mall_crowd_funding_forum t "
				+ " WHERE t.CROWD_TYPE = "+crowd_type+" AND t.FORUM_TYPE = 2  AND t.FORUM_MSG_TYPE = 1 "
				+ "AND t.PARENT_ID = 0 AND t.CROWD_ID = "+crowd_id+" AND t.STATUS = 1 ";
		return (int) this.getSqlExecutor_Read().executeRecord(sql, null).getInt("COUNT1");
	}

	@Override
	public boolean saveForum(String customer_id, String crowd_type, String active_no, String crowd_id, String forum_type, String parent_id,
			String msg_content, String forum_msg_type) {
		t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(customer_id, 10);
		String nick_name = "";
		String head_image_url = "";
		if (customer != null) {
			if (customer.getNickName() != null)
				nick_name = customer.getNickName();
			if (customer.getHeadImageUrl() != null)
				head_image_url = customer.getHeadImageUrl();
		}
		List<String> sqls = new ArrayList<>();
		sqls.add("INSERT INTO t_mall_crowd_funding_forum(CUSTOMER_ID,CROWD_TYPE,ACTIVE_NO,CROWD_ID,FORUM_TYPE,FORUM_MSG_TYPE,"
				+ "PARENT_ID,FORUM_MSG_CONTNET,NICK_NAME,HEAD_IMAGE_URL,FORUM_MSG_RETURN_CONTNET) VALUES ('"+escapeSql(customer_id)+"','"+escapeSql(crowd_type)+"','"+escapeSql(active_no)+"','"+escapeSql(crowd_id)+"','"+escapeSql(forum_type)+"','"+escapeSql(forum_msg_type)+"','"+escapeSql(parent_id)+"','"+
				escapeSql(msg_content)+"','"+escapeSql(nick_name)+"','"+escapeSql(head_image_url)+"','')");
		log.debug(sqls.get(0));

		// For a reply, the parent's reply field gets a comma plus a JSON object with nickName and
		// contnet appended, in the same transaction as the insert. An empty field therefore
		// becomes something like ,{"nickName":"A","contnet":"hi"}. Key order follows the HashMap.
		if (!parent_id.equals("0")) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("nickName", nick_name);
			map.put("contnet", msg_content);
			sqls.add("UPDATE t_mall_crowd_funding_forum t SET t.FORUM_MSG_RETURN_CONTNET=CONCAT(IFNULL(t.FORUM_MSG_RETURN_CONTNET,''),',"
					+ escapeSql(String.valueOf(JSON.toJSON(map))) + "') WHERE t.id='" + escapeSql(parent_id) + "'");
		}
		ServiceResult result = getSqlExecutorExtend().updateWithTrans(sqls);
		return result.success();
	}

	// 转义字符串中的反斜杠和单引号，用于拼接进 SQL 字符串常量
	private static String escapeSql(String value) {
		// Example: O'Brien\ becomes O''Brien\\. A null value stays null, and string concatenation
		// then writes the word null into the SQL.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public void deleteForum(Record rs, QueryParams qp) {
		long id = qp.getInt("id" , 0);
		if(id == 0) {
			rs.put("status", 0);
			rs.put("message", "参数错误");
			return;
		}
		
		String sql ="UPDATE t_mall_crowd_funding_forum t SET t.STATUS=2 WHERE t.id="+id;
		long flag = getSqlExecutorExtend().executeUpdate(sql);
		if(flag < 1) {
			rs.put("status", 0);
			rs.put("message", "失败");
		}
	}

	@Override
	public ServiceResult saveLike(String customer_id, String forum_id) {
		ServiceResult result = new ServiceResult();
		if (!getCustomerLikeExist(customer_id, forum_id)) {
			List<String> likeSql = new ArrayList<String>();
			likeSql.add(" INSERT INTO t_mall_crowd_funding_forum_like(customer_id,forum_id) VALUES('"+escapeSql(customer_id)+"','" + escapeSql(forum_id) + "')");
			likeSql.add(" UPDATE t_mall_crowd_funding_forum t SET t.FORUM_LIKE_COUNT=t.FORUM_LIKE_COUNT+1 WHERE t.id='" + escapeSql(forum_id) + "'");
			if (!likeSql.isEmpty()) {
				result = getSqlExecutorExtend().updateWithTrans(likeSql);
				SpyMemcachedUtil.getInstance().remove(CacheKeyConstants.getMallCrowdLike(customer_id));
			}
		}
	
		return result;
	}

	/**
	 * Reads up to 12 open crowd rows (STATUS 1) of activities that have already begun, newest
	 * activity first. It then keeps only the rows whose activity matches the first row's. For
	 * example, activities A, A, B, A keep the three A rows. An empty query gives an empty list,
	 * never null.
	 */
	private List<MallCrowdfundingEntity> getCrowdListNew() {
		List<MallCrowdfundingEntity> rs = new ArrayList<MallCrowdfundingEntity>();
		String sql = "SELECT t.* FROM t_mall_crowd_funding t,t_mall_active b WHERE t.ACTIVE_NO=b.ACTIVE_NO AND NOW()>b.BEGIN_TIME AND t.STATUS=1 ORDER BY b.create_time  DESC,t.id  limit 12";
		List<MallCrowdfundingEntity> value = getSqlExecutorExtend_Read().queryList(MallCrowdfundingEntity.class, sql, 300);
		if (value != null && value.size() > 0) {
			String active_no = null;
			for (MallCrowdfundingEntity cf : value) {
				if (active_no == null || active_no.equals(cf.getActiveNo())) {
					active_no = cf.getActiveNo();
					rs.add(cf);
				}
			}
		}
		return rs;
	}

	@Override
	public MallCrowdfundingEntity getCrowdFunding(int crowd_id) {
		String sql = "SELECT t.* FROM t_mall_crowd_funding t  WHERE t.id=" + crowd_id;
		MallCrowdfundingEntity rs = getSqlExecutorExtend_Read().query(MallCrowdfundingEntity.class, sql, 300);
		return rs;
	}

	private boolean getCustomerLikeExist(String customer_id, String forum_id) {
		String sql = "SELECT t.id FROM  t_mall_crowd_funding_forum_like t WHERE t.CUSTOMER_ID='" + escapeSql(customer_id) + "' AND t.FORUM_ID='"
				+ escapeSql(forum_id) + "'";
		RecordSet rs = getSqlExecutorExtend_Read().executeRecordSet(sql);
		if (rs != null && rs.size() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Cache-aside lookup. On a miss the database list is stored even when it is empty, so a later
	 * read of that customer is answered from the cache until saveLike removes the entry.
	 */
	private List<String> getCustomerLikeList(String customer_id) {
		List<String> value = (List<String>) SpyMemcachedUtil.getInstance().get(CacheKeyConstants.getMallCrowdLike(customer_id));
		if (value == null) {
			String sql = "SELECT t.forum_id FROM  t_mall_crowd_funding_forum_like t WHERE t.CUSTOMER_ID='" + escapeSql(customer_id) + "'";
			value = getSqlExecutorExtend_Read().queryList(String.class, sql);
			SpyMemcachedUtil.getInstance().put(CacheKeyConstants.getMallCrowdLike(customer_id), value);
		}
		return value;
	}

	/**
	 * Counts every order-product line, not distinct customers. An order holding the product on two
	 * lines counts twice, and orders in any status from 2 upward are included. For example, 40
	 * lines plus an offset of 5 give 45.
	 */
	private int getJoinPeopleCount(String active_no, String pro_id, int people_count) {
		String sql = "SELECT 1 FROM t_mall_order_main a ,t_mall_order_product b WHERE a.ORDER_MAIN_NO=b.ORDER_MAIN_NO AND a.ORDER_CLASS=6  "
				+ " AND a.STATUS>=2 AND a.ACTIVE_NO='" + active_no + "' AND b.PRODUCT_ID='" + pro_id + "'";
		RecordSet rs = getSqlExecutorExtend_Read().executeRecordSet(sql);
		return rs.size() + people_count;
	}

	@Override
	public int getCustomerJoin(String customer_id, String active_no) {
		int value = 0;
		String sql = "SELECT c.id crowd_id FROM t_mall_order_main a ,t_mall_order_product b , t_mall_crowd_funding c "
				+ " WHERE a.ORDER_MAIN_NO=b.ORDER_MAIN_NO AND a.active_no=c.active_no AND b.product_id=c.pro_id "
				+ " AND a.STATUS>=2 AND a.CUSTOMER_ID='" + escapeSql(customer_id) + "' AND a.ACTIVE_NO='" + escapeSql(active_no) + "'";
		RecordSet rs = getSqlExecutorExtend_Read().executeRecordSet(sql);
		if (rs != null && rs.size() > 0) {
			value = rs.getFirstRecord().getInteger("crowd_id",0);
		}
		return value;
	}

	@Override
	public void crowdOrderPayAfter(String customer_id, String order_main_no) {
	}

	/**
	 * Finds the crowd row whose activity and product match an order main number through its
	 * product lines.
	 */
	private MallCrowdfundingEntity getCrowd4Order (String order_main_no) {
		String sql = "SELECT c.* FROM t_mall_order_main a ,t_mall_order_product b , t_mall_crowd_funding c "
				+ " WHERE a.ORDER_MAIN_NO=b.ORDER_MAIN_NO "
				+ " AND a.active_no=c.active_no AND b.product_id=c.pro_id "
				+ " AND a.ORDER_MAIN_NO='" + escapeSql(order_main_no) + "'";
		return getSqlExecutorExtend_Read().query(MallCrowdfundingEntity.class, sql);
	}

	/**
	 * Returns 0 once the date has passed. Otherwise it returns the whole days remaining plus one,
	 * with a minimum of 1. For example, 2.5 days left floor to 2 and give 3, and 5 hours left give
	 * 1.
	 */
	private static int getDateDiff(Date sdate) {
		Date now = new Date();
		if (now.after(sdate)) {
			return 0;
		}
		int day = 0;
		try {
			day = (int) ((sdate.getTime() - now.getTime()) / (24 * 60 * 60 * 1000));
			return day > 0 ? day + 1 : 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Elapsed minutes are raised to at least 1. Under 60 minutes the text is in minutes, under
	 * 1440 in whole hours (150 minutes gives "2小时前"), and under 30 days in whole days. Beyond that
	 * only the year and month fields are compared, so the month count follows the calendar and not
	 * the elapsed days.
	 */
	private static String getDateTimeDiff(Date d1) {
		Calendar cal_now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(d1);

		long fz = (cal_now.getTimeInMillis() - cal.getTimeInMillis()) / (60 * 1000);
		fz = fz < 1 ? 1 : fz;
		if (fz < 60) {
			return fz + "分钟前";
		}
		if (fz < 1440) {
			return fz / 60 + "小时前";
		}
		if (fz < 1440 * 30) {
			return fz / 1440 + "天前";
		}

		int now_y = cal_now.get(Calendar.YEAR);
		int y = cal.get(Calendar.YEAR);
		int now_m = cal_now.get(Calendar.MONTH);
		int m = cal.get(Calendar.MONTH);
		return ((now_y - y) * 12 + now_m - m) + "月前";
	}

	/**
	 * Building each BigDecimal from Double.toString avoids binary fraction noise. The quotient is
	 * rounded half up to the given scale, so 1 divided by 3 at scale 4 gives 0.3333. A zero
	 * divisor throws ArithmeticException.
	 */
	public static Double div(Double dividend, Double divisor, Integer scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		BigDecimal b1 = new BigDecimal(Double.toString(dividend));
		BigDecimal b2 = new BigDecimal(Double.toString(divisor));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Exact decimal product converted back to a double. For example, 0.3333 times 100 gives 33.33.
	 */
	public static Double mul(Number value1, Number value2) {
		BigDecimal b1 = new BigDecimal(Double.toString(value1.doubleValue()));
		BigDecimal b2 = new BigDecimal(Double.toString(value2.doubleValue()));
		return b1.multiply(b2).doubleValue();
	}

	@Override
	public Record getCrowdList(int page, int count, QueryParams qp) {
	 	String sql = " SELECT {0} FROM t_mall_active a,t_mall_crowd_funding b ,t_sys_product c WHERE a.ACTIVE_NO=b.ACTIVE_NO AND b.PRO_ID=c.PRO_ID $1 ";
	 	String where = ""; 
	 	
		if(!qp.getString("id", "0").equals("0")){
			where = where+ " AND b.ID = '"+escapeSql(qp.getString("id", "0")) +"' ";
		}
		
		sql = sql.replace("$1", where);
		sql = sql.replace("'", "''");
		int rowNum = (int) this.getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1"), null).getInt("COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}
		int p = 0;
		if (page == 0 || page == 1)
			p = 0;
		else
			p = (page - 1) * count;
		String col = "b.ID,b.ACTIVE_NO,b.PRO_ID, a.ACTIVE_NAME,c.PRO_NAME,b.TARGER_PEOPLE,b.CROWD_PRICE,b.NOTICE,b.STATUS,b.PEOPLE_COUNT ";
		sql = MessageFormat.format(sql, col);
		sql = sql + " ORDER BY a.create_time  DESC,b.id  LIMIT " + p + "," + count + " ";
		RecordSet cash = this.getSqlExecutor_Read().executeRecordSet(sql);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (page == 0 || page == 1) {
			out_rec.put("CURRENT_PAGE", 1);
		} else {
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);  
		out_rec.put("DATAS", cash);
		return out_rec;
	}

	@Override
	public void saveCrowdFunding(Record rs, QueryParams qp) {
		
		long id = qp.getInt("id", 0);
		String active_no = qp.getString("active_no", "");
		String pro_id = qp.getString("pro_id", "");
		long targer_people = qp.getInt("targer_people", 0);
		String crowd_price = qp.getString("crowd_price", "0.00");
		long peopleCount = qp.getInt("people_count", 0);
		String notice = qp.getString("notice", "");
		if(active_no.equals("") || pro_id.equals("")) {
			rs.put("status", 0);
			rs.put("message", "参数错误");
			return;
		}
		
		if(targer_people == 0 || "0.00".equals(crowd_price)) {
			rs.put("status", 0);
			rs.put("message", "参数错误");
			return;
		}
		
		if(id == 0) {
			String sql ="INSERT INTO t_mall_crowd_funding(ACTIVE_NO, PRO_ID, TARGER_PEOPLE, CROWD_PRICE,PEOPLE_COUNT, NOTICE) VALUES('"+escapeSql(active_no)+"','"+escapeSql(pro_id)+"',"+targer_people+",'"+escapeSql(crowd_price)+"',"+peopleCount+",'"+escapeSql(notice)+"') ";
			long flag = getSqlExecutorExtend().executeUpdate(sql);
			if(flag < 1) {
				rs.put("status", 0);
				rs.put("message", "保存失败");
			}
		}else {
			updateCrowdFunding(rs, qp);
		}
		
	}

	@Override
	public void updateCrowdFunding(Record rs, QueryParams qp) {
		// Only the notice, the people-count offset and the status change here, with status
		// defaulting to 1. An id of 0 matches no row, so the update count is 0 and the result
		// reports "保存失败".
		long id = qp.getInt("id", 0);
		String notice = qp.getString("notice", "");
		long status = qp.getInt("status", 1);
		long peopleCount = qp.getInt("people_count", 0);
		String sql ="UPDATE t_mall_crowd_funding  SET NOTICE='"+escapeSql(notice)+"' ,PEOPLE_COUNT="+peopleCount+",STATUS="+status+" WHERE ID="+id;
		long flag = getSqlExecutorExtend().executeUpdate(sql);
		if(flag < 1) {
			rs.put("status", 0);
			rs.put("message", "保存失败");
		}
	}
 
 
}
