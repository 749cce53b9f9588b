package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_white_list;
import com.mirifen.weixinapi.core.req.model.message.MiniProgramsTemplateMessageSend;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MallRedPachetsImpl extends SQLExecutorBase implements MallRedPachetsLogic, Initializable {


	/**
	 * 拼团开始通知 微信小程序
	 */
	private void startGrouponNotice4Mini(Record startRecord){
		//开启线程池
		ExecutorService pool = Executors.newFixedThreadPool(1);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String oppenId = startRecord.getString("oppenId","");
					String orderNo = startRecord.getString("orderNo","");
					//查询订单信息
					t_mall_order_main order_main =queryEntity(t_mall_order_main.class, startRecord.getString("orderNo",""));
					oppenId= GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(order_main.getCustomerId(),2);
					MiniProgramsTemplateMessageSend templateStartGrouponSuccessMessage=new MiniProgramsTemplateMessageSend();
					// Template 34 is used for the start notice, and the row is read with a
					// 300-second cache argument.
					Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=34 ",300);
					templateStartGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
					// This replaces the openId found from the order's customer with the one for
					// the customerId in the record, so only this lookup decides the recipient.
					oppenId= GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(startRecord.getString("customerId",""),2);
					templateStartGrouponSuccessMessage.setTouser(oppenId);
					// Fetches a mini-program form id for the customer, which the template message
					// needs alongside the template id.
					String fromId= GlobalLogics.getMallOrderLogic().useMiniProgramFormId4CustomerId(startRecord.getString("customerId",""),1);
					templateStartGrouponSuccessMessage.setForm_id(fromId);
					RecordSet data=new RecordSet();
					TemplateData d1=new TemplateData();
					d1.setColor(message.getString("TOP_COLOR",""));
					d1.setValue("乐纯团购活动");
					Record r1=new Record();
					r1.put("keyword1",d1);
					data.add(r1);
					//团名称
					Record record = getSqlExecutor_Read().executeRecord("SELECT g.PRODUCT_NAME,g.TOTAL_PRICE,o.DELIVER_DATE from t_mall_order_product g join " +
							"t_mall_order o on o.ORDER_MAIN_NO=g.ORDER_MAIN_NO where g.ORDER_MAIN_NO='"+sqlValue(orderNo)+"'  and g.GROUP_TYPE=2 ");
					String productName=record.getString("PRODUCT_NAME","");

					TemplateData d2=new TemplateData();
					d2.setColor("#000000");
					d2.setValue(productName);
					Record r2=new Record();
					r2.put("keyword2",d2);
					data.add(r2);
					//价格
					String price=record.getString("TOTAL_PRICE","");
					TemplateData d3=new TemplateData();
					d3.setColor("#000000");
					d3.setValue(price);
					Record r3=new Record();
					r3.put("keyword3",d3);
					data.add(r3);
					String num="";
					num= String.valueOf(getJoinNumByInviteId(startRecord.getString("inviteId",""),startRecord.getString("bindcode")));
					TemplateData d4=new TemplateData();
					d4.setColor("#000000");
					d4.setValue(num);
					Record r4=new Record();
					r4.put("keyword4",d4);
					data.add(r4);

					String remark=MessageFormat.format(message.getString("REMARK"),
							DateUtils.now().substring(5,16),getCurentGrouponTime(startRecord.getString("inviteId","")).substring(5,16));
					String url=message.getString("URL","");

					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date delivery_date = null;
					try {
						delivery_date = format.parse(record.getString("DELIVER_DATE"));
					} catch (ParseException e) {
						;
					}
					// The page template's placeholders are filled in order: {0} order number, {1}
					// bind code, {2} kaituan (default "1"), {3} invite id, {4} source.
					url=MessageFormat.format(url,orderNo,startRecord.getString("bindcode",""),startRecord.getString("kaituan","1"),
							startRecord.getString("inviteId",""),startRecord.getString("source",""));
					templateStartGrouponSuccessMessage.setPage(url);
					templateStartGrouponSuccessMessage.setData(data);
					log.info("模板消息内容:"+templateStartGrouponSuccessMessage.toString());
					boolean b= JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(templateStartGrouponSuccessMessage);
					// When the send fails, the notice is sent again through startGrouponNotice.
					if(b)return;
					//失败后重发
					startGrouponNotice(startRecord);
				}catch (Exception e){
				}
			}
		});
	   pool.shutdown();
	}

	/**
	 * 参团小程序模板消息
	 */
	private void joinGrouponNotice4Mini(Record startRecord){
		//开启线程池
		ExecutorService pool = Executors.newFixedThreadPool(1);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String oppenId = startRecord.getString("oppenId","");
					String orderNo = startRecord.getString("orderNo","");
					MiniProgramsTemplateMessageSend templateStartGrouponSuccessMessage=new MiniProgramsTemplateMessageSend();
					// Template 36 is used for the join notice, with the same 300-second cache
					// argument.
					Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=36 ",300);
					templateStartGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
					oppenId= GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(startRecord.getString("customerId",""),2);
					templateStartGrouponSuccessMessage.setTouser(oppenId);
					String fromId= GlobalLogics.getMallOrderLogic().useMiniProgramFormId4CustomerId(startRecord.getString("customerId",""),1);
					templateStartGrouponSuccessMessage.setForm_id(fromId);
					RecordSet data=new RecordSet();
					TemplateData d1=new TemplateData();
					d1.setColor(message.getString("TOP_COLOR",""));
					d1.setValue("乐纯团购活动");
					Record r1=new Record();
					r1.put("keyword1",d1);
					data.add(r1);
					//团名称
					Record record = getSqlExecutor_Read().executeRecord("SELECT g.PRODUCT_NAME,g.TOTAL_PRICE,o.DELIVER_DATE from t_mall_order_product g join " +
							"t_mall_order o on o.ORDER_MAIN_NO=g.ORDER_MAIN_NO where g.ORDER_MAIN_NO='"+sqlValue(orderNo)+"'  and g.GROUP_TYPE=2 ");
					String productName=record.getString("PRODUCT_NAME","");

					TemplateData d2=new TemplateData();
					d2.setColor("#000000");
					d2.setValue(productName);
					Record r2=new Record();
					r2.put("keyword2",d2);
					data.add(r2);
					//价格
					String price=record.getString("TOTAL_PRICE","");
					TemplateData d3=new TemplateData();
					d3.setColor("#000000");
					d3.setValue(price);
					Record r3=new Record();
					r3.put("keyword3",d3);
					data.add(r3);
					String num="";
					num= String.valueOf(getJoinNumByInviteId(startRecord.getString("inviteId",""),startRecord.getString("bindcode","") ));
					TemplateData d4=new TemplateData();
					d4.setColor("#000000");
					d4.setValue(num);
					Record r4=new Record();
					r4.put("keyword4",d4);
					data.add(r4);

					String remark=MessageFormat.format(message.getString("REMARK"),
							DateUtils.now().substring(5,16),getCurentGrouponTime(record.getString("inviteId","")).substring(5,16));
					String url=message.getString("URL","");

					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date delivery_date = null;
					try {
						delivery_date = format.parse(record.getString("DELIVER_DATE"));
					} catch (ParseException e) {
						;
					}
					url=MessageFormat.format(url,orderNo,startRecord.getString("bindcode",""),startRecord.getString("kaituan","1"),
							startRecord.getString("inviteId",""),startRecord.getString("source",""));
					templateStartGrouponSuccessMessage.setPage(url);
					templateStartGrouponSuccessMessage.setData(data);
					log.info("模板消息内容:"+templateStartGrouponSuccessMessage.toString());
					// Unlike the start notice, this one has no resend on failure.
					JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(templateStartGrouponSuccessMessage);
				}catch (Exception e){
				}
			}
		});
		pool.shutdown();
	}

	@Override
	public Integer getJoinedNum(Record record) {
		String keyNum= record.getString("inviteId","")+":joinedGrouponKey:Num";
		// Returns null when no join has been counted for this invite or the entry has expired.
		return (Integer) SpyMemcachedUtil.getInstance().get(keyNum);
	}

	@Override
	public void addJoinedNum(Record record) {
		//记录参团人数
		String keyNum= record.getString("inviteId","")+":joinedGrouponKey:Num";
		// The increment adds 1 and starts a missing key at 1, with the same 25-hour lifetime used
		// in joinGroupon.
		SpyMemcachedUtil.getInstance().incr(keyNum,1,1L,25*60*60);
	}

	@Override
	public void removeJoinedNum(Record record) {
		//记录参团人数
		String keyNum= record.getString("inviteId","")+":joinedGrouponKey:Num";
		// The decrement goes through the same key and lifetime as addJoinedNum.
		SpyMemcachedUtil.getInstance().decr(keyNum,1,1L,25*60*60);
	}

	@Override
	public BaseReponse<String> joinGroupon(Record record) {
		// Status 1 means joined, already joined, or counted as an overflow success. Status 0 is
		// returned only when the transaction fails.
		BaseReponse<String> baseReponse=new BaseReponse<>();
		//非首单，参团
		if(exists("SELECT 1 from t_mall_active_groupon_detail g where g.ORDER_MAIN_NO='"+sqlValue(record.getString("orderNo",""))+"'")){
			//已参团
			baseReponse.setstatus(1);
			return baseReponse;
		}
		//防止订单重复参团
		String keyNumOrder= record.getString("orderNo","")+":joinedGrouponKey:Num";
		// This per-order key lives 300 seconds. A repeat call for the same order inside that
		// window skips everything and still returns status 1.
		if(SpyMemcachedUtil.getInstance().get(keyNumOrder)==null){
			SpyMemcachedUtil.getInstance().put(keyNumOrder, 1, 300);
			//记录参团人数
			String keyNum= record.getString("inviteId","")+":joinedGrouponKey:Num";
			Integer joinedNum=(Integer) SpyMemcachedUtil.getInstance().get(keyNum);
			int grouponNum=getJoinNumByInviteId(record.getString("inviteId",""),record.getString("bindcode",""));
			if(joinedNum != null){
				log.info("记录参团人数:"+joinedNum);
				// Reaching grouponNum-1 earlier joiners means the group is already full (for
				// example, 2 of 3 seats). This order is then marked as grouped and reported as
				// success without touching the groupon tables.
				if(joinedNum>=grouponNum-1){//拼团超额 直接为成功订单
					log.info("超员订单:"+joinedNum+",输入参数:"+record.toString());
					baseReponse.setstatus(1);
					setGrouponedByOrderNo(record);
					return baseReponse;
				}
				joinedNum=joinedNum+1;
				// The counter lives 25 hours and is kept in step with addJoinedNum and
				// removeJoinedNum, which share the same key.
				SpyMemcachedUtil.getInstance().put(keyNum, joinedNum, 25*60*60);//缓存25小时
			}else{
				joinedNum=1;
				SpyMemcachedUtil.getInstance().put(keyNum, joinedNum, 25*60*60);//缓存25小时
			}
			String sql="";//插入拼团详情表
			int num=grouponNum-1;
			List<String> sqllist=new ArrayList<>();
			//邀请人已邀请次数
			String sqlInviteNum="SELECT g.INVITE_COUNT,c.CHANNEL_CUSTOMER_ID,g.ORDER_MAIN_NO,g.CUSTOMER_ID from t_mall_active_groupon g  JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.INVITE_ID='"+sqlValue(record.getString("inviteId",""))+"'";
			//下单数不少于2为3，否则为2
			int isNew=GlobalLogics.getMallCustomerLogic().getCustomerOrderNum(record.getString("customerId",""))>=2?3:2;
			sql=" INSERT INTO t_mall_active_groupon_detail "+
					"  (INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,STATUS,ORDER_MAIN_NO,VERSION_DETAIL_ID,SOURCE_TYPE,ISNEW) "+
					"  VALUES "+
					"  ('"+sqlValue(record.getString("inviteId",""))+"',now(),'"+sqlValue(record.getString("bindcode",""))+"','"+sqlValue(record.getString("source",""))+"','"+sqlValue(record.getString("customerId",""))+"',0,'"+sqlValue(record.getString("orderNo",""))+"','"+sqlValue(record.getString("versionDetailId"))+"','"+sqlValue(record.getString("sourceType","1"))+"',"+isNew+") ";
			sqllist.add(sql);
			String sqlGroup="";
			// Reads the starter's INVITE_COUNT, openId and order before the update runs. If the
			// count is missing, it is taken as 1.
			Record recordInviteInfo=getSqlExecutorExtend_Read().executeRecord(sqlInviteNum);
			//参团人数
			int joinNum=recordInviteInfo.getInteger("INVITE_COUNT",1);
			//距离中奖剩余人数
			int remaining=grouponNum-joinNum;
			// num is grouponNum-1, and INVITE_COUNT is read before this join's update. With
			// grouponNum 3, a count of 2 means this join fills the group, so the prize flag and
			// delivery setup go into the same transaction.
			if(joinNum==num){
				// The INVITE_COUNT<grouponNum condition keeps concurrent joins from pushing the
				// count past the group size.
				sqlGroup="UPDATE t_mall_active_groupon set INVITE_COUNT=INVITE_COUNT+1,IS_PRIZE=1,PRIZE_TIME='"+DateUtils.now()+"'  where INVITE_ID='"+sqlValue(record.getString("inviteId",""))+"' and INVITE_COUNT<"+grouponNum;
				String joinOrderNos="";
				String startGrouponKey=record.getString("inviteId","")+":startGrouponKey";
				String startOrder=(String)SpyMemcachedUtil.getInstance().get(startGrouponKey);
				// The starter's order number is taken from the cache first and falls back to the
				// ORDER_MAIN_NO stored on the groupon row.
				if(StringUtil.isNotEmpty(startOrder)){
					joinOrderNos="'"+sqlValue(String.valueOf(SpyMemcachedUtil.getInstance().get(startGrouponKey)))+"'";
				}else{
					joinOrderNos="'"+sqlValue(recordInviteInfo.getString("ORDER_MAIN_NO",""))+"'";
				}

				setDeliverOrder(record,sqllist,joinOrderNos);

			}else{
				//更新参团人数,
				sqlGroup="UPDATE t_mall_active_groupon set INVITE_COUNT=INVITE_COUNT+1 where INVITE_ID='"+sqlValue(record.getString("inviteId",""))+"' and INVITE_COUNT<"+grouponNum;
			}
			sqllist.add(sqlGroup);
			// The detail insert, the delivery statements and the count update commit or roll back
			// together.
			ServiceResult serviceResult=getSqlExecutorExtend().updateWithTrans(sqllist);
			if(serviceResult.success()){
				//缓存小程序openId
				String miniOppenIdKey=record.getString("customerId","")+":OPPENID";
				SpyMemcachedUtil.getInstance().put(miniOppenIdKey,record.getString("oppenId",""),25*60*60);
				log.info("拼团成功"+record.toString());
				Record joinGrouponMessage=new Record();//拼团成功提示
				joinGrouponMessage.put("nickName",record.getString("nickName"));
				joinGrouponMessage.put("qUrl",record.getString("qUrl"));
				joinGrouponMessage.put("seconds",1);
				String joinStatus="参团成功";
				if(joinNum==num){
					if("1".equals(record.getString("sourceType","1"))){
						joinGrouponNoticeSuccess(record.getString("inviteId",""),record.getString("orderNo",""),record.getString("bindcode",""));
					}else{
						joinGrouponNoticeSuccess4Mini(record.getString("inviteId",""),record.getString("orderNo",""),record.getString("bindcode",""));
					}

					//组团成功埋点数据
					Map<String, Object> messageBody2 = new HashMap<String, Object>();
					messageBody2.put("userId", t_mall_white_list.fields.customerId);
					messageBody2.put("dataFrom", "成团");
					messageBody2.put("bindCode", record.getString("bindcode",""));
					messageBody2.put("activeNo","");
					messageBody2.put("versionName","");
					messageBody2.put("createTime", DateUtils.now());
					MessageQueue.getInstance().send(SensorsEventConstant.active_data,messageBody2);
					//清除当天拼团列表缓存
					String startListKey="groupon:list:key:"+DateUtils.date();
					// Completing a group changes today's groupon list, so the cached list for the
					// current date is dropped.
					SpyMemcachedUtil.getInstance().remove(startListKey);
					joinStatus="拼团成功";
				}else{
					//向团长发送模板消息
					record.put("remaining",remaining-1);
					record.put("dateTime",DateUtils.nowMillis());
					record.put("grouponNum",grouponNum);//总人数
					record.put("joinNum",remaining-1);
					if("1".equals(record.getString("sourceType","1"))){
						startGrouponNotice(record);
					}else{
						startGrouponNotice4Mini(record);
					}
					String oppenId= recordInviteInfo.getString("CHANNEL_CUSTOMER_ID","");
					record.put("inviteOppenId",oppenId);
					//发送给团长留言
					noticeGrouponerShare(record);
				}
				//remove缓存
				String key = "GROUPON:" + record.getString("orderNo", "");
				if (SpyMemcachedUtil.getInstance().get(key) != null) {
					SpyMemcachedUtil.getInstance().remove(key);
				}
				//拼团埋点数据
				Map<String, Object> messageBody2 = new HashMap<String, Object>();
				messageBody2.put("userId", t_mall_white_list.fields.customerId);
				messageBody2.put("dataFrom", "拼团");
				messageBody2.put("bindCode", record.getString("bindcode",""));
				messageBody2.put("activeNo","");
				messageBody2.put("versionName",joinStatus);
				messageBody2.put("createTime", DateUtils.now());
				MessageQueue.getInstance().send(SensorsEventConstant.active_data,messageBody2);
			}else{
				log.error("拼团失败:"+record.toString()+",原因:"+serviceResult.getFirstErrorDescription());
				//拼团失败
				joinedNum=joinedNum-1;
				SpyMemcachedUtil.getInstance().put(keyNum, joinedNum, 25*60*60);//缓存25小时
				Record paraRecord =new Record();
				paraRecord.put("INVITE_ID",record.getString("inviteId"));
				paraRecord.put("ORDER_MAIN_NO",record.getString("orderNo"));
				paraRecord.put("CHANNEL_CUSTOMER_ID",record.getString("oppenId"));
				paraRecord.put("BIND_CODE",record.getString("bindcode"));
				paraRecord.put("CUSTOMER_ID",record.getString("customerId"));
				record.put("SEL_REASON","团购拼团超员");
				record.put("PLATFORM_ID","0");
				joinGrouponNoticeFail(record);
			}

			baseReponse.setstatus(serviceResult.success()?1:0);
			return baseReponse;
		}else{
			baseReponse.setstatus(1);
			return baseReponse;
		}
	}

	/**
	 * 转义SQL字符串字面量中的特殊字符
	 */
	private static String sqlValue(String value) {
		// Null passes through unchanged.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, then single quotes are doubled, so the value can sit
		// inside a quoted SQL literal.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
