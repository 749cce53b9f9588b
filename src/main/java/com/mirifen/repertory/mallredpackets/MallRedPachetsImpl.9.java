package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_order_main;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MallRedPachetsImpl extends SQLExecutorBase implements MallRedPachetsLogic, Initializable{

	@Override
	public void recharge4Groupon(String orderNo, String customerId) {
		String sql = " SELECT g.ORDER_MAIN_NO,g.CUSTOMER_ID,1 ORDER_TYPE,g.INVITE_ID  from t_mall_active_groupon g where g.ORDER_MAIN_NO='"+orderNo+"' " +
				"    union ALL " +
				"    SELECT d.ORDER_MAIN_NO,d.ACCEPT_CUSTOMER_ID CUSTOMER_ID,2 ORDER_TYPE,d.INVITE_ID " +
				"    from t_mall_active_groupon_detail d " +
				"    where  d.ORDER_MAIN_NO='"+orderNo+"' ";
		Record grouponRecord  =  getSqlExecutorExtend_Read().executeRecord(sql);

		sql = " SELECT g.ORDER_MAIN_NO,g.CUSTOMER_ID,1 ORDER_TYPE,g.INVITE_ID,om.TOTAL_AMOUNT,om.ACTIVE_NO,om.`STATUS`  from t_mall_active_groupon g JOIN t_mall_order_main om on om.ORDER_MAIN_NO=g.ORDER_MAIN_NO " +
				" where " +
				"    g.INVITE_ID='"+grouponRecord.getString("INVITE_ID","")+"' ";
		Record startRecord  =  getSqlExecutorExtend_Read().executeRecord(sql);

        String startGrowthKey = startRecord.getString("ORDER_MAIN_NO","")+":StartActiveGrowthOrder";
        Integer growthActive	 = (Integer)SpyMemcachedUtil.getInstance().get(startGrowthKey);
		boolean isSendRechange	= false;
        log.info("缓存"+startGrowthKey);
		if(growthActive==null){
            t_mall_active active = GlobalLogics.getMallActiveLogic().getSingleActive("3196657655333226521");
            if(active!=null) {
                if (exists("SELECT 1 from t_mall_active_groupon g where g.ORDER_MAIN_NO='" + startRecord.getString("ORDER_MAIN_NO", "") + "' and g.SOURCE_TYPE=1  and g.CREATE_TIME>='" + DateUtils.formatDate(active.getBeginTime(), "yyyy-MM-dd HH:mm:ss") + "' and g.CREATE_TIME<'" + DateUtils.formatDate(active.getEndTime(), "yyyy-MM-dd HH:mm:ss") + "'  and g.IS_PRIZE=1 ")) {
                    isSendRechange = true;
                }else{
					log.info("不是团购活动增长的订单,orderNo="+orderNo+",customerId="+customerId);
				}
            }
		}else{
			isSendRechange = true;
		}
		if(!isSendRechange) {
            log.info("缓存值不存在，不是增长活动团购"+startGrowthKey);
            String rechareKey = orderNo+":"+customerId+":groupon";
            if(SpyMemcachedUtil.getInstance().get(rechareKey)==null){
                SpyMemcachedUtil.getInstance().put(rechareKey,1,18000);
                sql = "SELECT d.CUSTOMER_ID,d.INVITE_ID,d.ISNEW from t_mall_active_groupon_detail d  where d.ORDER_MAIN_NO='" + orderNo + "'  and d.ACCEPT_CUSTOMER_ID='" + customerId + "' and d.STATUS=0 ";
                Record temp = getSqlExecutorExtend_Read().executeRecord(sql);
                if(temp.getInteger("ISNEW",2)==0) {
                    ServiceResult serviceResult = recharge(temp.getString("CUSTOMER_ID", ""), getRechange(), "add", "团员收货，团主奖励", temp.getString("INVITE_ID", ""), true);
                    if (serviceResult.success()) {
                        sql = " update t_mall_active_groupon_detail set STATUS=3 where ORDER_MAIN_NO='" + orderNo + "' ";
                        getSqlExecutorExtend().executeUpdate(sql);
                        log.info("已完成团购收货送余额,orderNo:"+orderNo+",customerId="+customerId);
                    }

                }
            }
		}else{
            log.info("缓存值 存在， 是增长活动团购"+startGrowthKey);
            if(exists("SELECT 1 from t_mall_order_main om where om.ORDER_MAIN_NO='" + orderNo + "'  and om.ORDER_SOURCE=14")){
				if( startRecord.getInteger("STATUS",0)==16){
					sql = "SELECT d.`STATUS`,d.ISNEW from t_mall_active_groupon_detail d where d.INVITE_ID='"+grouponRecord.getString("INVITE_ID","")+"' ";
					RecordSet grouponRecordSet = getSqlExecutorExtend_Read().executeRecordSet(sql);
					boolean joined=true;
					if(grouponRecordSet.size()>=1) {
						for(Record item:grouponRecordSet){
							if(!("0".equals(item.getString("STATUS","-1"))&&item.getInteger("ISNEW",0)==1)){
								log.info("存在拼团未收货或者不是新用户:orderNo="+item.getString("STATUS","-1")+",isnews="+item.getInteger("ISNEW",0));
								joined = false;
							}
						}
						if(joined) {
							BigDecimal rechangeValue = startRecord.getDecimal("TOTAL_AMOUNT").multiply(new BigDecimal(100));
							int rechange = rechangeValue.divide(new BigDecimal("2"), 1, BigDecimal.ROUND_HALF_UP).intValue();
							ServiceResult serviceResult = recharge(startRecord.getString("CUSTOMER_ID", ""), rechange, "add", "邀请新用户拼团，团主半价", startRecord.getString("INVITE_ID", ""), true);
							if (serviceResult.success()) {
								log.info("已完成团购收货团主半价,orderNo:"+orderNo+",customerId="+customerId);

								sql = " update t_mall_active_groupon_detail set STATUS=3 where INVITE_ID='" + startRecord.getString("INVITE_ID", "") + "' ";
								getSqlExecutorExtend().executeUpdate(sql);
							}else{
								log.error("余额充值失败:orderNo="+orderNo);
							}
							Map<String, Object> messageBody2 = new HashMap<String, Object>();
							messageBody2.put("userId", startRecord.getString("CUSTOMER_ID", ""));
							messageBody2.put("dataFrom", "团主半价");
							messageBody2.put("bindCode", "");
							messageBody2.put("activeNo", startRecord.getString("ACTIVE_NO", ""));
							messageBody2.put("versionName", "");
							messageBody2.put("createTime", DateUtils.now());
							MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
						}
					}else{
						log.info("团购未收货:orderNo="+orderNo);
					}
				}
			}
		}
	}

	@Override
	public void sendCoupon4GrouponOrder(String orderNo, String customerId) {
		String sql = "select * from t_mall_order_main where ORDER_MAIN_NO='"+orderNo+"'";
		t_mall_order_main orderMain = getSqlExecutorExtend_Read().query(t_mall_order_main.class, sql);
		if(orderMain.getOrderSource()!=null) {
			if (orderMain.getOrderSource() == 14||orderMain.getOrderSource()==8) {
				updateGrouponInfo(orderMain);
			}
			String key = "Groupon:Send:Coupon:Order:"+orderNo;
			sql = "SELECT dd.INVITE_ID,dd.ACCEPT_CUSTOMER_ID,dd.BIND_CODE from t_mall_active_groupon_detail d " +
					"JOIN  t_mall_active_groupon_detail dd on dd.INVITE_ID=d.INVITE_ID " +
					"JOIN t_mall_active_groupon g on g.INVITE_ID=d.INVITE_ID " +
					"where d.ORDER_MAIN_NO='" + orderNo + "' " +
					"                        and g.IS_PRIZE=1 " +
					"                        and g.PRIZE_TIME<=date_add(g.CREATE_TIME,interval +" + getCouponGrouponTime() + "  MINUTE) ";
			RecordSet recordSet = getSqlExecutorExtend_Read().executeRecordSet(sql);
			try {
				if (recordSet.size() >= 1) {
					String bindCode = getBindcode4GrouponActive(recordSet.getFirstRecord().getString("BIND_CODE", ""));
					for (Record item : recordSet) {
                        GlobalLogics.getMallCashTicketLogic().sendCashticket("",item.getString("ACCEPT_CUSTOMER_ID", ""), bindCode);
					}
				}else{
					log.info("不符合发放优惠券条件,orderNo="+orderNo+",customerId="+customerId);
				}
			} catch (Exception e) {
				log.info(" 执行发放优惠券出错: " + e.getMessage());
			}
		}
	}

	private void updateGrouponInfo(t_mall_order_main orderMain){
		getSqlExecutorExtend().executeUpdate("UPDATE t_mall_active_groupon set BIND_CODE='"+orderMain.getBindCode()+"',ACTIVE_NO='"+orderMain.getActiveNo()+"' where ORDER_MAIN_NO='"+orderMain.getOrderMainNo()+"' and  BIND_CODE='' ");
	}

	@Override
	public Record inviteUser(String inviteId){
		String sql = " SELECT c.NICK_NAME nickName,c.HEAD_IMAGE_URL header_image from t_mall_active_groupon g join t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID where g.INVITE_ID='" + inviteId + "' limit 1 ";
        return getSqlExecutorExtend_Read().executeRecord(sql);
	}

	private void overGrouponer(Record record) {
		String sql = "SELECT o.ORDER_NO,o.ORDER_MAIN_NO,om.TOTAL_AMOUNT from t_mall_order o " +
				" JOIN t_mall_order_main om on om.ORDER_MAIN_NO=o.ORDER_MAIN_NO " +
				" where o.ORDER_MAIN_NO='"+record.getString("orderNo","")+"' LIMIT 1  ";
		log.info("拼团超员:"+sql);
		Record paraRecord = getSqlExecutorExtend_Read().executeRecord(sql);
		paraRecord.put("SEL_REASON","拼团超员");
		paraRecord.put("REFUND_ORDER_TYPE","1");
		ServiceResult serviceResult = applyRefund(paraRecord);
		if(serviceResult.success()){
            sql = "UPDATE t_mall_active_groupon_detail set `STATUS`=2  where ORDER_MAIN_NO='"+record.getString("orderNo","")+"' and `STATUS`=0 ";
            long temp = getSqlExecutorExtend().executeUpdate(sql);
            if(temp>=1L){
				log.info("已设置申请退款成功,参数:"+record.toString());
            }else{
				log.error("设置团购申请退款失败,参数："+record.toString());
            }
            noticeGrouponerOver(record);
        }
	}

	private void noticeGrouponerShare(Record record) {
		try {
			ExecutorService pool = Executors.newFixedThreadPool(1);
			pool.execute(new Runnable() {
				@Override
				public void run() {
					String sql = "SELECT mk.TITLE,mk.CONTENT,mk.URL,mk.REMARK from t_mall_message_keyword mk where mk.KEYWORD='团主继续分享通知'";
					Record temp = getSqlExecutorExtend_Read().executeRecord(sql, 300);
					log.info("继续分享通知:" + temp.toString());
					String url = temp.getString("URL", "");
					url = MessageFormat.format(url, record.getString("orderNo", ""), record.getString("bindcode", ""), record.getString("kaituan", "1"), record.getString("inviteId", ""), record.getString("source", ""), String.valueOf(record.getString("dateTime", "")), 2);
					url += "&version=" + record.getString("V", "") + "&versiondetailid=" + record.getString("versionDetailId") + "&grouponNum=" + record.getString("grouponNum", "3");
					String content = "";
					if ("2".equals(record.getString("sourceType", "1"))) {
						content = MessageFormat.format(temp.getString("CONTENT", ""), record.getString("nickName", ""), record.getString("remaining", "1"));
					} else {
						content = MessageFormat.format(temp.getString("CONTENT", ""), record.getString("nickName", ""), record.getString("remaining", "1")) + "<a href='" + url + "'>" + temp.getString("TITLE", "") + "</a>";
					}
					log.info("通知继续分享内容:" + content);
					SpyMemcachedUtil.getInstance().put(record.getString("inviteOppenId", "") + ":continuNotice", record.getString("bindcode", ""), 300);
					MessageQueue.getInstance().sendWechatTextMessage(record.getString("inviteOppenId", ""), content, 0L);

				}
			});
			pool.shutdown();
		}catch (Exception e){
			log.debug(e.getMessage());
		}
	}
	private void noticeGrouponerOver(Record record) {
		String sql = "SELECT mk.TITLE,mk.CONTENT,mk.URL,mk.REMARK from t_mall_message_keyword mk where mk.KEYWORD='超员通知' ";
		Record paraRecord= new Record();
		Record temp = getSqlExecutorExtend_Read().executeRecord(sql);
		String content = temp.getString("CONTENT","")+"<a href='"+temp.getString("URL","")+"&pageFrom=1&bindcode="+record.getString("bindcode","")+"&version="+record.getString("V","")+"&versiondetailid="+record.getString("versionDetailId")+"'>"+temp.getString("TITLE")+"</a>";
		paraRecord.put("type","text");
		paraRecord.put("oppenId",record.getString("oppenId",""));
		paraRecord.put("content",content);
		SpyMemcachedUtil.getInstance().put(record.getString("oppenId","")+":overNum",record.getString("bindcode",""),300);
		try {
			MessageQueue.getInstance().sendWechatTextMessage(record.getString("oppenId",""), content, 0L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getGrouponStatus(Record record) {
		String sql = "SELECT g.INVITE_COUNT,g.CREATE_TIME,g.END_TIME from t_mall_active_groupon  g   where g.INVITE_ID='" + record.getString("inviteId", "") + "' ";
		Record result = getSqlExecutorExtend_Read().executeRecord(sql);

		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			df.parse(df.format(new java.util.Date()));
			String endTemp = "";
			if(record.size()>=1){
                Date endGrouponDate = df.parse(result.getString("END_TIME", ""));
                Date current = df.parse(DateUtils.now());
                if (endGrouponDate.before(current)) {
                    return 4;
                }
            }
		} catch (ParseException e) {
			log.error(""+e.getMessage());
		}


		int inviteCount = result.getInteger("INVITE_COUNT", 1);

		int grouponNum = getJoinNumByInviteId(record.getString("inviteId", ""),record.getString("bindcode",""));
		if (inviteCount >= grouponNum) {
			return 3;
		} else if (record.getInteger("allowUserType", 1) == 2) {
			Integer allow_num = 1;
			Record groupConfig = getGrouponConfig(record.getString("bindcode", ""));
			allow_num = groupConfig.getInteger("ALLOW_NUM", 1);
			int participationNum = getParticipationNum(record.getString("bindcode", ""), record.getString("customerId", ""), groupConfig.getString("ACTIVE_NO", ""));
			if (allow_num <= participationNum) {
				return 6;
			}
		}
		return 1;
	}
	@Override
	public BaseReponse<RecordSet> getGrouponList(Record record){
        String startListKey = "groupon:list:key:"+DateUtils.date();
        BaseReponse<RecordSet> baseReponse =  new BaseReponse<RecordSet>();
        if(SpyMemcachedUtil.getInstance().get(startListKey)!=null){
            baseReponse = (BaseReponse<RecordSet>) SpyMemcachedUtil.getInstance().get(startListKey);
            return baseReponse;
        }
        String sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,g.INVITE_ID,g.INVITE_COUNT,g.CREATE_TIME,g.CUSTOMER_ID 'source'  from t_mall_active_groupon  g   JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.IS_PRIZE=0 and g.BIND_CODE='"+record.getString("bindcode","")+"' ";
        String where = "";
        String startTime = record.getString("startTime", " DATE_ADD(now(),interval -"+getGrouponTime(record.getString("bindcode",""))+" HOUR) ");
        if(startTime.length()>0){
            where += " AND g.CREATE_TIME>= "+startTime+" ";
            sql += where;
        }
        sql += " ORDER BY g.INVITE_COUNT desc,g.CREATE_TIME limit 2 ";
        baseReponse.setstatus(1);
        RecordSet recordSet = getSqlExecutorExtend_Read().executeRecordSet(sql);
		int activeNum = getJoinNum(record.getString("bindcode"));
        for (Record item:recordSet){
			long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),getCurentGrouponTime(item.getString("INVITE_ID","")));
			item.put("seconds",seconds);
			item.put("only",activeNum-item.getInteger("INVITE_COUNT",0));
		}
        baseReponse.setData(recordSet);
		baseReponse.setmsg(String.valueOf(activeNum));
        SpyMemcachedUtil.getInstance().put(startListKey,baseReponse);
        return baseReponse;
	}
	@Override
	public String getGrouponListByTimestamp(Record record){
        String result = "";
        BaseReponse<RecordSet> baseReponse = getGrouponList(record);
        if(baseReponse.getData().size()==0) return "";
        return JsonUtils.toJson(baseReponse.getData(),false);
	}
	@Override
	public RecordSet getGrouponDetails(Record record){
		RecordSet recordSet = new RecordSet();
        String sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,g.INVITE_COUNT,g.CREATE_TIME,1 HEADER  from t_mall_active_groupon  g   JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.INVITE_ID='"+record.getString("inviteId","")+"' ";
        Record grouponnerRecord = getSqlExecutorExtend_Read().executeRecord(sql);
		int activeNum = getJoinNumByInviteId(record.getString("inviteId",""), record.getString("bindcode"));
		long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),getCurentGrouponTime(record.getString("inviteId","")));
		grouponnerRecord.put("seconds",seconds);
        grouponnerRecord.put("only",activeNum-grouponnerRecord.getInteger("INVITE_COUNT",0));
        recordSet.add(grouponnerRecord);
        sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,gd.CREATE_TIME,0 HEADER  from t_mall_active_groupon_detail  gd   JOIN t_mall_customer c on c.CUSTOMER_ID=gd.ACCEPT_CUSTOMER_ID  where gd.INVITE_ID='"+record.getString("inviteId","")+"' and gd.STATUS in (0,1,3) ";
        recordSet.addAll(getSqlExecutorExtend_Read().executeRecordSet(sql));
		return recordSet;
	}
}
