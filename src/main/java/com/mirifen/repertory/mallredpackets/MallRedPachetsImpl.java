/*
 * Runs two promotional flows on one set of SQL executors and memcached keys: a share-to-grab red
 * packet activity and a group-buy ("groupon") activity. For red packets, createInvite stores an
 * invite plus an order record holding a comma list of balance amounts, takeRedPackege checks cache
 * locks and counters, picks a coupon row, issues it through sendCoupon, writes an invite detail
 * and pays balance through the recharge HTTP call. For group buys, startGroupon or
 * startGroupon4Mini insert the group row, joinGroupon or joinGroupon4Mini count joiners in
 * memcached and write detail, order and group updates in one transaction, and notices go out on
 * short-lived single-thread pools. applyRefund(date) refunds groups that expired unfilled. Tuning
 * values come from the dictionary table, the group-buy config table and the activity named
 * '邀请好友抢红包活动'.
 */
package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import com.mirifen.entity.t_mall_active_invite_detail;
import java.sql.Timestamp;
import java.text.MessageFormat;
import com.mirifen.entity.t_mall_active_pv;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_white_list;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateStartGrouponSuccessMessage;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import com.mirifen.common.BaseReponse;
import com.mirifen.weixinapi.core.req.model.message.MiniProgramsTemplateMessageSend;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateJoinGrouponSuccessMessage;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateJoinGrouponFailMessage;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.entity.t_mall_active;
import java.math.BigDecimal;
import com.mirifen.common.Constants;
import com.mirifen.common.ImageMerge;

/**
 * log, exists, queryEntity and the read/write SQL executor getters are not declared in this class,
 * so they come from SQLExecutorBase or the implemented interfaces. Most queries are built by
 * string concatenation, with values passed through the local escapeSql, escapeSqlLiteral or
 * sqlValue helpers before they are embedded in quotes.
 */
public class MallRedPachetsImpl extends SQLExecutorBase implements MallRedPachetsLogic, Initializable {

	private final Configuration conf = GlobalConfig.get();
	
	/**
	 * 是否是会员
	 * @param customerId 
	 * @return
	 */
	@Override
	public Integer chekckIsVip(String customerId)
	{
		// The URL is looked up in two stages. The memcached key "RedPackage:VIPUrl" is read first,
		// then the URL column of the keyword row from getKeyword4VipInfo. Each stage has its own
		// catch, so a cache failure still falls through to the database lookup. The method returns
		// 1 only when the HTTP response has code "10000" and data.isVipFlag equal to 1. Every
		// other outcome returns 0, including network, JSON or missing-field errors.
		String url="";
		try
		{
		   // The cast expects a String. Any other cached type throws ClassCastException, which the
		   // catch logs, and url stays "" so the database fallback runs.
		   url=(String) SpyMemcachedUtil.getInstance().get("RedPackage:VIPUrl");
		}
		catch (Exception e)
		{
			log.error("VIPUrl 取配置信息出错:"+e.getMessage());
		}
		try
		{
			if(StringUtil.isEmpty(url))
			{
				// getKeyword4VipInfo reads the row through a 600-second cached query, so a changed
				// URL in the keyword table can take up to ten minutes to be seen.
				url=getKeyword4VipInfo().getString("URL");
			}
		}
		catch (Exception e)
		{
			log.error("VIPUrl 获取配置的会员接口url出错:"+e.getMessage());
		}
		try
		{
			// The customer id is appended as the only query parameter. If both lookups failed, the
			// post is attempted with just the query string, and any exception it raises lands in
			// the catch below, giving 0.
			url+="?userId="+customerId;
			String temp= HttpRequest.post(url,"");
			log.info("调用会员接口:result="+temp);
			JSONObject result=new JSONObject(temp);
			// Worked cases: {"code":"10000","data":{"isVipFlag":1}} gives 1.
			// {"code":"10000","data":{"isVipFlag":0}} falls through to 0. A response without a
			// data object throws inside the condition and also ends at 0.
			if(result.getString("code").equals("10000")&&result.getJSONObject("data").getInt("isVipFlag")==1)
			{
				return 1;
			}
		}
		catch (Exception e)
		{
			log.info("调用会员接口出错:result="+e.getMessage());
		}
		return 0;
	}

	/***
	 * 获取会员信息推广链接
	 * @return
	 */
	private Record getKeyword4VipInfo(){
		// One row drives several features. URL is the membership endpoint used by chekckIsVip.
		// TITLE is the "~"-split message template used by pushMessage and pushMessage4Version.
		// CONTENT is both the default red packet count read by getRedpackageNum and the value
		// cached as RedPackageTotal in createInvite.
		String sql="SELECT k.URL,k.TITLE,k.CONTENT from t_mall_active a join t_mall_weixin_keyword k on a.PAY_KEYWORD_ID=k.ID where a.ACTIVE_NAME='邀请好友抢红包活动'  LIMIT 1";
		log.info("查询接口配置相关信息,sql="+sql);
		// The second executeRecord argument is a cache lifetime in seconds. getBalanceList
		// annotates its 300 as five minutes.
		return getSqlExecutor_Read().executeRecord(sql, 600);
	}
	//获取红包优惠券Record
	private Record getRedPackets(String customerId,String inviteId){
		// The VIP check decides which slot of getRedPacket's list, sorted by AMOUNT descending, is
		// returned. The first VIP and the first non-VIP on an invite each get index 1. Later VIPs
		// get index 3 and later non-VIPs get index 2. Index 0, the largest amount, is never chosen
		// here. The list therefore needs at least four rows, otherwise RecordSet.get throws.
		Record record = new Record();
		Integer amount  = 0;
		RecordSet records = getRedPacket(inviteId);
		if(chekckIsVip(customerId)==1) {//是否是会员接口
			log.info(customerId + " 会员用户");
			// The "first VIP" marker is keyed by invite, not by customer. Once any VIP has grabbed
			// on this invite, every later VIP on the same invite gets slot 3.
			if(SpyMemcachedUtil.getInstance().get(inviteId+":vip")!=null){
				record = (Record) records.get(3);
			}else{
				record = (Record) records.get(1);
				log.info("第一个会员顾客:"+customerId);
				// amount is still 0 here. The cached value only acts as a presence marker, and
				// 2592000 seconds is 30 days.
				SpyMemcachedUtil.getInstance().put(inviteId +":vip",amount,2592000);
			}
		}else{
			log.info(customerId + " 非会员用户");
			if(SpyMemcachedUtil.getInstance().get(inviteId+":notvip")!=null){
				record = (Record) records.get(2);
			}else{
				record = (Record) records.get(1);
				log.info("第一个非会员顾客:"+customerId+",customerId="+customerId);
				try {
					// Only the non-VIP marker write is wrapped in try/catch. A failing write in
					// the VIP branch propagates to the caller.
					SpyMemcachedUtil.getInstance().put(inviteId+":notvip", amount, 2592000);
				} catch (Exception e) {
					log.error("写入menmercache缓存失败"+e.getMessage()+",message:"+inviteId+":notvip,"+amount);
				}
			}
		}
		// The amount is read only for the log line. Callers take AMOUNT and the other columns from
		// the returned record.
		amount = record.getDecimal("AMOUNT").intValue();
		log.info("顾客:"+customerId+",金额:"+amount);
		return record;
	}
	/**
	 * 根据拆分的类型，来例免机率获取对应红包
	 * @param customerId
	 * @param inviteId
	 * @param type
	 * @param num
	 * @return
	 */
	private Record getRedPackets(String customerId,String inviteId,int type,long num){
		// type selects the coupon pool through getBindCodeByType. Type 1 (a returning customer on
		// the first grab) and type 3 (a customer with no purchase) pick a random row. Type 2 picks
		// by position. An empty pool makes Random.nextInt(0) throw IllegalArgumentException, which
		// takeRedPackege's outer catch handles by rolling back its counters.
		Record record = new Record();
		Integer amount  = 0;
		RecordSet records = getBindCodeByType(type);
		if(type==1)
		{
			record = (Record) records.get(new Random().nextInt(records.size()));
		}
		if(type==2) {
             // From the seventh grab on, the position rule stops applying and a random row is
             // used.
             if(num >= 7) {
					record = (Record) records.get(new Random().nextInt(records.size()));  
			 } else {
				 // Positional rule: grab number num maps to index num-2. With three rows, num=4
				 // gives index 2 (the third row). num=5 gives index 3, which is out of range, so a
				 // random row is used. num=0 or 1 gives a negative index and also falls back to
				 // random.
				 int k = (int)num -2;
				 if(k < 0 || k >= records.size()) {
					 k = new Random().nextInt(records.size());
				 }
				 record = (Record) records.get(k);
			 }
		}
		if(type==3) {
			record = (Record) records.get(new Random().nextInt(records.size()));
		}
		// If type is not 1, 2 or 3, record is still the empty Record created above when AMOUNT is
		// read.
		amount = record.getDecimal("AMOUNT").intValue();
		log.info("顾客:"+customerId+",金额:"+amount+",余额:"+record.getInteger("BALANCE",0));
		return record;
	}
	/**
	 * 根据拆分类型取优惠劵
	 * @param type
	 * @return
	 */
	private RecordSet getBindCodeByType(int type){
		RecordSet records = new RecordSet();
		// type is matched against the qrcode SHARE_COUNT of the activity's ACTIVE_TYPE=2 codes.
		// The columns returned are the bind code, coupon AMOUNT, validity DAYS, MIN_USEAMOUNT and
		// the activity cashticket BALANCE. That BALANCE is later paid out by
		// getSendAmount(customerId, inviteId, isNew, balance). Because type is an int, only digits
		// reach the SQL.
		String sql="SELECT  aq.BIND_CODE,cb.AMOUNT,cb.DAYS,cb.MIN_USEAMOUNT,acb.BALANCE from t_mall_active a "
				+ "join t_mall_active_qrcode aq on aq.ACTIVE_NO=a.ACTIVE_NO "
				+ "INNER JOIN t_mall_active_cashticket acb on acb.BIND_CODE=aq.BIND_CODE "
				+ "INNER JOIN t_mall_cashticket_batch cb on cb.TICKET_BATCH_ID=acb.TICKET_BATCH_ID  "
				+ "where a.ACTIVE_NAME='邀请好友抢红包活动' and aq.ACTIVE_TYPE=2   "
				+ "and aq.SHARE_COUNT= "+type +"  "
				+ "ORDER BY RAND() ";
		 // The query orders by RAND() but is run with a 300-second cache argument.
		 records =  getSqlExecutor_Read().executeRecordSet(sql,300);;
		return records;
	}
	/**
	 * 会员分享的分享明细
	 */
	@Override
	public Record getInviteDetailVIP(String user_id){
		 // 获取当前的年份
	    Calendar now = Calendar.getInstance();  
	    // Counts this calendar month's 'INVITE_VIP' detail rows for the user that are in STATUS=1
	    // and whose accepted customer has an ORDER_TYPE=1 order with status 3 to 19.
	    // Calendar.MONTH is zero-based, hence the +1.
	    String sql = "select count(1) as invitecount from t_mall_active_invite_detail where INVITE_ID='INVITE_VIP' and STATUS=1 and CUSTOMER_ID='"+escapeSql(user_id)+"' " +
	    	"AND year(CREATE_TIME) = '" + now.get(Calendar.YEAR) + "' AND month(CREATE_TIME) = '" + (now.get(Calendar.MONTH) + 1) + "' " +
	    	"AND ACCEPT_CUSTOMER_ID IN (SELECT DISTINCT CUSTOMER_ID FROM t_mall_order_main WHERE `STATUS` BETWEEN 3 AND 19 AND ORDER_TYPE = 1)";
	    Record record = getSqlExecutor_Read().executeRecord(sql);
	    // A non-zero STATUS=1 count short-circuits to the "-1" branch. Only a zero count triggers
	    // the STATUS=0 recount.
	    if("0".equals(record.get("invitecount").toString())){
	    	 // Same filter with STATUS=0. Example: no STATUS=1 rows and three STATUS=0 rows gives
	    	 // invitecount 3. Two STATUS=1 rows gives "-1" whatever the STATUS=0 count is.
	    	 sql = "select count(1) as invitecount from t_mall_active_invite_detail where INVITE_ID='INVITE_VIP' and STATUS=0 and CUSTOMER_ID='"+escapeSql(user_id)+"' " +
		    	"AND year(CREATE_TIME) = '" + now.get(Calendar.YEAR) + "' AND month(CREATE_TIME) = '" + (now.get(Calendar.MONTH) + 1) + "' " +
		    	"AND ACCEPT_CUSTOMER_ID IN (SELECT DISTINCT CUSTOMER_ID FROM t_mall_order_main WHERE `STATUS` BETWEEN 3 AND 19 AND ORDER_TYPE = 1)";
		    record = getSqlExecutor_Read().executeRecord(sql);
	    }else{
	    	record.put("invitecount", "-1");
	    }
	    return record;
	}
	/**
	 * 老店主给新人充余和需求
	 * @param customerid
	 */
	@Override
	public void sendRedpackageRechange(String customerid,String orderNo) {
		// Walks the coupon lines of the order and, for the first ticket that matches, credits the
		// inviter. A match is a red packet detail with ISNEW=1 and GIVE_BALANCE>0, on a
		// SHARE_COUNT=3 qrcode, accepted by this customer with that TICKET_ID. The inviter is the
		// CUSTOMER_ID of the invite row, and the credit is GIVE_BALANCE with a user-facing
		// message. The TICKET_ID and GIVE_BALANCE values are the ones createInviteDetail with six
		// arguments stores for new users.
		RecordSet recordSet=GlobalLogics.getMallActiveLogic().getOrderCouponDetail(orderNo);
		String key=orderNo+":newUser:rechang222";
		for(Record record:recordSet)
		{
			// Lines without a coupon ticket (id 0 or missing) cannot match a detail row and are
			// skipped.
			if(record.getInteger("TICKET_ID",0)<=0)
			{
				continue;
			}
	        Record item= getSqlExecutorExtend_Read().executeRecord("SELECT d.GIVE_BALANCE,d.INVITE_ID,d.INVITE_DETAIL_ID  from t_mall_active_invite_detail d  "
	        		+ " JOIN t_mall_active_qrcode q on d.BIND_CODE=q.BIND_CODE "
	        		+ "JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO "
	                + "where a.ACTIVE_NAME='邀请好友抢红包活动'  and d.ISNEW=1 and d.GIVE_BALANCE>0 and q.SHARE_COUNT=3 "
	                + " and d.ACCEPT_CUSTOMER_ID='"+escapeSql(customerid)+"'  and d.TICKET_ID= "+record.getInteger("TICKET_ID",0) +" LIMIT 1 ");
	        // No matching detail for this ticket means it did not come from a red packet grab, so
	        // the loop moves to the next ticket.
	        if(item.size()<1)
	        {
	        	continue;
	        	
	        }
	        Record invite= getSqlExecutorExtend_Read().executeRecord("SELECT * from t_mall_active_invite ai where ai.INVITE_ID='"+escapeSql(item.getString("INVITE_ID",""))+"' LIMIT 1");
	        // recharge is called with isSendMsg=true, so the remark is also sent to the inviter as
	        // the message text.
	        ServiceResult serviceResult=recharge(invite.getString("CUSTOMER_ID","") , item.getInteger("GIVE_BALANCE",0), "add","感谢您把悦品分享给更多人",true);
			if(serviceResult.success())
			{
				 // ISNEW=2 takes the detail out of the ISNEW=1 filter above, so the same grab
				 // cannot credit the inviter twice. It is set only on success, so a failed
				 // recharge leaves the row eligible for a later call.
				 getSqlExecutorExtend().executeUpdate("UPDATE t_mall_active_invite_detail set ISNEW=2 where INVITE_DETAIL_ID="+item.getInteger("INVITE_DETAIL_ID",0));
			}
			// The loop stops after the first matched ticket, whether or not the recharge
			// succeeded, so an order credits at most one detail per call.
			break;
		}
		
		
	}

	/**
	 * 校核用户是否领取该抢红包的资格
	 * @param customeryId
	 * @param inviteId
	 * @return
	 */
	private Boolean checkUserInvite(String customeryId,String inviteId){
		// Returns true when the customer has no detail row on this invite.
		// createInviteDetail(inviteId, oppid, amount) uses it to keep one row per accepting
		// customer.
		String sql="SELECT count(1) from t_mall_active_invite_detail aid where aid.ACCEPT_CUSTOMER_ID='"+escapeSql(customeryId)+"' and aid.INVITE_ID='"+escapeSql(inviteId)+"'";
		log.info("查询用户邀请记录"+sql);
		return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString())==0;
	}

	/**
	 * Backslashes are doubled before quotes are doubled, so the backslash produced for one
	 * character is never processed again. Example: a\'b becomes a\\''b. A null input returns null,
	 * which string concatenation then writes as the four letters null.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * 取红包
	 */
	@Override
	public Record takeRedPackege(String versionDetailId, String customerId,
			String inviteId,String orderNo,int isNewUser) {
		// The result status values are: 1 coupon issued, 2 already taken, 4 none left, 6 invite
		// has no order record, 7 daily limit reached, and 0 error or coupon failure. The generic
		// exception path at the end sets no status. The isNewUser argument is recomputed below
		// from purchase history.
		Record result = new Record();
		// Per-customer, per-invite lock held for 24 hours. Every failure path after it is set
		// removes it so the customer can try again. Only the already-taken paths keep it.
		String key=inviteId+":"+customerId+":takedPackageInviteId";
		// Per-customer, per-day grab counter. getSendAmount(customerId, inviteId) increments the
		// same key, so both share the daily ceiling.
		String amountKey=customerId+":"+DateUtils.date()+":TakedAmount:Num";
		// redPackNum is the invite's total number of packets. currentNum is the number already
		// taken according to the database.
		int redPackNum=0,currentNum=0;//红包总数，已领完人数
		try {
			String sql="";
			// Checking the cache before the database gives a cheap rejection for a repeat tap
			// while the lock is still alive.
			if(SpyMemcachedUtil.getInstance().get(key)!=null)
			{
				result.put("msg", "红包已领取");
				result.put("status", 2);
				return result;
			}
			// The lock is written before any database work, so a second request from the same
			// customer on the same invite that arrives after this write sees status 2.
			SpyMemcachedUtil.getInstance().put(key, 1, 24*3600);
			sql ="SELECT count(1) from t_mall_active_invite_detail aid where aid.INVITE_ID='"+escapeSql(inviteId)+"' and aid.ACCEPT_CUSTOMER_ID='"+escapeSql(customerId) +"' ";
			//判断用户是否参加过拆分红包领取活动了   
			if(exists(sql)){
				result.put("msg", "红包已领取2");
				result.put("status", 2);
				return result;
			}
			 // Invites created by createInvite(customerId, type) or getInvite have no
			 // t_mall_active_order_record row, so grabs on them end here with status 6.
			 Record orderRecord=getRedPackageRecord(inviteId);
			 if(orderRecord.size()==0){
					log.info("inviteId:"+inviteId+",orderNo="+orderNo);
					result.put("status", 6);
					SpyMemcachedUtil.getInstance().remove(key);
					return result; 
			 }
			// Uses the NUM stored on the order record, or the keyword CONTENT default when NUM is
			// 0.
			redPackNum=getRedpackageNumByCuttent(inviteId);//红包总数
			// getNumber counts detail rows only while the inviteId+":num" counter is absent. Once
			// the counter exists it returns 0, and the counter check further down takes over.
			currentNum=getNumber(inviteId);//获取券的领取个数
			if(currentNum>=redPackNum){
				result.put("status", 4);
				SpyMemcachedUtil.getInstance().remove(key);
				result.put("msg", "红包被抢光了");
				log.info("红包被抢光了，已参与红包领取人数:"+SpyMemcachedUtil.getInstance().get(inviteId+":num"));
				return result;
			}
		
		} catch (NumberFormatException e1) {
			log.error("抢红包出错，错误消息:"+e1.getMessage()+",customerId="+customerId+",inviteId="+inviteId);
			result.put("status", 0);
			SpyMemcachedUtil.getInstance().remove(key);
			return result;
		}
		try {
			//限制每个用户一天只能拿5个红包
			long getNum=SpyMemcachedUtil.getInstance().incr(amountKey, 1, 1, 60*60*24);//领取次数
			// The rejected attempt is not decremented, so the counter keeps rising for the rest of
			// the day.
			if(getNum>=6){
				SpyMemcachedUtil.getInstance().remove(key);
				result.put("msg", "当日红包领取超过限制");
				result.put("status", 7);
				return result;
			}
			// The invite counter is seeded with the database count (or 1 when that is 0) and lives
			// 20 days. Example: with no key, three existing details and a total of 7, this call
			// stores and returns 3. Later grabs then see 4, 5 and so on.
			long num=SpyMemcachedUtil.getInstance().incr(inviteId+":num", 1,currentNum==0?1:currentNum, 60*60*24*20);//当前红包
			log.info("红包领取人数:"+num);
			// The counter went past the total, so the grab is refused. The daily counter is given
			// back and the lock released, but the invite counter is not decremented, so later
			// callers on this invite keep seeing it above the total.
			if(num>redPackNum){
				result.put("status", 4);
				SpyMemcachedUtil.getInstance().remove(key);
				SpyMemcachedUtil.getInstance().decr(amountKey, 1, 1, 60*60*24);
				result.put("msg", "红包被抢光了");
				log.info("红包被抢光了2，已参与红包领取人数:"+SpyMemcachedUtil.getInstance().get(inviteId+":num"));
				return result;
			}
			// getActiveInvite caches the invite row in memcached without an expiry. Its
			// CUSTOMER_ID is the inviter who receives the completion coupon below.
			Record record_invite=this.getActiveInvite(inviteId);
			String old_customer_id=record_invite.getString("CUSTOMER_ID");
			int type=num>=2?2:1;
			// The isNewUser argument is replaced here. A customer counts as new only when the
			// customer logic reports no buy record.
			isNewUser=0;
			Record record = new Record();
			String bindCode="";
			int amount=0;
			if(GlobalLogics.getMallCustomerLogic().hasBuyRecord(customerId)!=true){
				isNewUser=1;
			}
			// num is raised to the database count so the positional pick in getRedPackets never
			// uses a grab number below the rows already recorded.
			if(num<currentNum){
				num=currentNum;
			}
			// Example: a returning customer on grab 1 gets type 1. The same customer on grab 4
			// gets type 2, which maps to index 2 of the pool. Any customer without purchases gets
			// type 3.
			type=isNewUser==1?3:num>=2?2:1;
			record=getRedPackets(customerId, inviteId,type,num);
			bindCode=record.getString("BIND_CODE","");
			amount = record.getDecimal("AMOUNT").intValue();
			result.put("amount", amount);
			ServiceResult serviceResult=new ServiceResult();
			// The coupon for the chosen bind code is issued first. Only after it succeeds are the
			// balance payment and the detail row written, so a failed coupon leaves no detail row.
			serviceResult=sendCoupon(versionDetailId, customerId, bindCode,amount);
			if(serviceResult.success())
			{
				result.put("status", 1);
				result.put("days", record.getString("DAYS",""));
				result.put("remark", record.getString("MIN_USEAMOUNT",""));
				log.info("优惠券发放成功， "+",customerId="+customerId+",inviteId="+inviteId+" ");
				//发放余额
				int sendAmount = 0;
				// New customers receive no balance. Others receive the BALANCE column of the
				// chosen coupon row, paid asynchronously by the four-argument getSendAmount.
				if(isNewUser!=1)//如果为新用户 则金额为0
				{
					sendAmount = getSendAmount(customerId,inviteId, isNewUser,record.getInteger("BALANCE",0));
				}
				// The detail stores AMOUNT as FUNDS_STATUS and the balance as BALANCE. For new
				// customers it also stores TICKET_ID and GIVE_BALANCE, which
				// sendRedpackageRechange uses later to credit the inviter.
				createInviteDetail(inviteId,amount, customerId, isNewUser, bindCode,sendAmount);
				//抢完了送优惠券
				log.info("开始准备发放优惠劵 "+num+";"+inviteId);
				// The grab that takes the last packet triggers a reward for the inviter, but only
				// when the first grab on this invite is less than inviteSendCashTime (24) hours
				// old.
				if(num>=redPackNum)
				{
					String redPackTime=this.getInviteFirstRedPackTime(inviteId);
					if(redPackTime!=null)
					{
						// Example: a first grab 23 hours ago returns true and the inviter gets the
						// coupon. A first grab 25 hours ago only logs.
						if(dateNowHourDiff(redPackTime))
						{
							// Looks up the inviter's version id from the three-day cache written
							// by createInvite, then from the order record.
							String old_customer_versionDetailId=this.getCustoremActiveVersion(inviteId);
							if(old_customer_versionDetailId==null||"".equals(old_customer_versionDetailId))
							{
								// When neither source has a version id, the cookie-based version
								// for a fixed bind code and the inviter's customer id is used.
								Record record_version=GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId("3097588104761946525",record_invite.getString("CUSTOMER_ID", ""));
								if(record_version.size()>=1)
								{
									old_customer_versionDetailId=record_version.getString("VERSION_DETAIL_ID", "");
								}
							}
							log.info("红包24小时抢完发放优惠劵 "+old_customer_versionDetailId+":"+old_customer_id+":"+"e37dc043046c4b82806ae55b80ea73ce");
							// The fixed bind code is the same literal held in sendCashBindCode.
							GlobalLogics.getMallCashTicketLogic().sendCashticketAsynchronous(old_customer_id, "e37dc043046c4b82806ae55b80ea73ce", old_customer_versionDetailId);
						}
						else
						{
							log.error("红包首次抢完时间已超过24小时:"+inviteId+",首次抢完时间为:"+redPackTime);
						}
					}
					else
					{
						log.error("红包首次抢完时间为空:"+inviteId);
					}
					
				}
			}else{//优惠券发放失败
				// Coupon failure rolls back all three cache effects (lock, daily counter, invite
				// counter) so the customer can retry.
				SpyMemcachedUtil.getInstance().remove(key);
				SpyMemcachedUtil.getInstance().decr(amountKey, 1, 1, 60*60*24);
				SpyMemcachedUtil.getInstance().decr(inviteId+":num", 1, 1,60*60*24*10);
				log.error("优惠券发放失败， "+",customerId="+customerId+",inviteId="+inviteId+",message="+serviceResult.getFirstErrorDescription());
				result.put("status", 0);
			}
		} catch (Exception e) {
			// Any other exception rolls back the same three cache entries. result may already hold
			// "amount" but carries no status.
			log.error("抢红包出错，错误消息:"+e.getMessage()+",customerId="+customerId+",inviteId="+inviteId);
			SpyMemcachedUtil.getInstance().remove(key);
			SpyMemcachedUtil.getInstance().decr(inviteId+":num", 1, 1,60*60*24*10);
			SpyMemcachedUtil.getInstance().decr(amountKey, 1, 1, 60*60*24);
		}
		return result;
	}

	@Override
	public int getUserType(String customerId, String inviteId) {
		// Return values: 1 means the customer has no buy record, 2 means the customer is the
		// inviter, and 3 means any other returning customer. The invite lookup runs only for
		// customers with purchases.
		int isNewUser=3;
		if(GlobalLogics.getMallCustomerLogic().hasBuyRecord(customerId)!=true){
			isNewUser=1;
		}else{
			Record record_invite=this.getActiveInvite(inviteId);
			String old_customer_id=record_invite.getString("CUSTOMER_ID");
			// The comparison is against the invite's CUSTOMER_ID from getActiveInvite's cached
			// row.
			if(old_customer_id.equals(customerId))
			{
				isNewUser=2;
			}else{
				isNewUser=3;
			}
		}
		return isNewUser;
	}

	/**
	 * 发放抢红包余额，返回发放的金额
	 * @param customerId
	 * @param inviteId
	 * @return
	 */
	private int getSendAmount(String customerId,String inviteId){
		// Pays a small balance for one grab and returns the amount attempted. Any exception pays
		// 10 instead.
		int sendAmount=0;
		try{
			// getSendRechange removes one entry from the invite's cached amount pool. The amount
			// paid is decided on the next lines.
			sendAmount=getSendRechange(inviteId);//发放的余额
			boolean isSelft=checkIsSelftShare(customerId,inviteId);
			// A customer grabbing their own invite gets 50. Others get 20 when nextInt(20) is odd
			// and 10 when it is even, about half the time each.
			sendAmount=isSelft?50:(new Random().nextInt(20)%2==1?20:10);
			if(sendAmount>0)
			{
				long takedAmountNum=1 ;//充值次数
				String amountKey=customerId+":"+DateUtils.date()+":TakedAmount:Num";
				// A self-grab leaves takedAmountNum at 1 and skips the per-day counter. Other
				// grabs increment the same daily key that takeRedPackege uses.
				if(!isSelft)//如果不是自己领取红包
					takedAmountNum=SpyMemcachedUtil.getInstance().incr(amountKey, 1, 1, 60*60*24);//充值次数
				// Six or more on the daily counter means the day's limit is spent, so 0 is
				// returned without a recharge.
				if(takedAmountNum>=6)
				{
					log.info("用户今日抢红包余额超过5次,customerId="+customerId+",Date="+DateUtils.date());
					return 0;
				}
				// The recharge result is not checked. The returned value is the amount requested,
				// not a confirmed credit.
				recharge(customerId, sendAmount,"add", "抢红包赠送",inviteId,false);
			}
			else//余额为0时，默认发放20
			{
				sendAmount=20;
				log.error("余额发放失败 ,customerId="+customerId+",sendAmount="+inviteId+" ");
				recharge(customerId, 20,"add", "抢红包赠送",inviteId,false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("余额发放失败 ,customerId="+customerId+",sendAmount="+inviteId+" "+e.getMessage());
			// Any exception, including an empty pool in getSendRechange, still pays a fixed 10.
			sendAmount=10;
			recharge(customerId, 10,"add", "抢红包赠送",inviteId,false);
		}
		return sendAmount;
	}
	
	/**
	 * 选择余额
	 * @param customerId
	 * @param inviteId
	 * @param couponAmount
	 * @param num
	 * @return
	 */
	private int getSendAmount(String customerId,String inviteId,Integer couponAmount,long num,int isNew){
		// Maps the coupon amount and grab number to a balance. On the first grab (num<2), coupon 6
		// pays 300, 7 pays 200, 8 pays 100, and any other amount pays 0. On later grabs every
		// branch, including default, pays 50. New users (isNew==1) get 0. getCouponList divides
		// BALANCE by 100 for display, so 300 shows as 3.0.
		int sendAmount=0;
		if(isNew!=1){
			if(num<2){
				 switch(couponAmount) {
					case 6:sendAmount=300;break;
					case 7:sendAmount=200;break;
					case 8:sendAmount=100;break;
					default: sendAmount=0;break;
				 }
			}else{
				 switch(couponAmount) {
					case 4:sendAmount=50;break;
					case 5:sendAmount=50;break;
					case 6:sendAmount=50;break;
					case 8:sendAmount=50;break;
					case 10:sendAmount=50;	break;
					default: sendAmount=50;break;
				 }
			}
		}
		// The recharge runs on a new one-thread pool, so this method returns the amount before the
		// HTTP call has finished.
		if(sendAmount>0)
		{
			try {
				// sendAmount is reassigned above, so it is not effectively final and the anonymous
				// Runnable cannot capture it. The final copy is needed for the code to compile.
				final int sendAmount2=sendAmount;
				ExecutorService pool = Executors.newFixedThreadPool(1);
				pool.execute(new Runnable() {
					@Override
					public void run() {
						recharge(customerId, sendAmount2,"add", "抢红包赠送",inviteId,false);
					}
				});
				// shutdown lets the submitted task run to completion and then lets the worker
				// thread end. It does not wait for the task.
				pool.shutdown();
			}catch (Exception e)
			{
				log.debug(e.getMessage());
			}
		}
		return sendAmount;
	}


    /**
     * 获取赠送金额，非新用户且余额大于0时异步调用充值服务
     * @param customerId
     * @param inviteId
     * @param isNew
     * @param balance
     * @return
     */
    private int getSendAmount(String customerId,String inviteId, int isNew, Integer balance) {
        // For non-new users with a positive balance, starts an asynchronous recharge and returns
        // the balance at once. In every case the balance passed in is returned unchanged,
        // including for new users, where no recharge happens.
        if (isNew != 1) {
            if (balance > 0) {
                try {
                    //实例化线程池
                    int sendAmount = balance;
                    ExecutorService executorServicea = Executors.newFixedThreadPool(1);
                    executorServicea.execute(new Runnable() {
                        @Override
                        public void run() {
                            //异步充值
                            recharge(customerId, sendAmount,"add", "抢红包赠送", inviteId,false);
                        }
                    });
                    //关闭线程池
                    executorServicea.shutdown();
                } catch (Exception e) {
                    log.debug(e.getMessage());
                }
            }
            // The caller gets the requested balance back even when the async recharge later fails.
            return (balance);
        }
        return balance;
    }

    /**
     * 判断该邀请是否由自己发起
     * @param customerId
     * @param inviteId
     * @return
     */
    private boolean checkIsSelftShare(String customerId,String inviteId) {
        // True when the invite row's owner is the grabbing customer. getSendAmount(customerId,
        // inviteId) uses it to pay 50 and skip the daily counter.
        return exists(" SELECT 1 from t_mall_active_invite ai where ai.INVITE_ID='" + escapeSql(inviteId) + "' and ai.CUSTOMER_ID='" + escapeSql(customerId) + "' ");
    }



    private static String inviteFirstRedPackTimeKey = "invite:firstRedPackTime:";

    /**
     * Same prefix that getActiveInvite writes literally when building its cache key.
     */
    private static String activeInviteKey = "invite:select:";

    /**
     * Length in hours of the window after the first grab within which finishing all packets earns
     * the inviter a coupon. dateNowHourDiff applies it.
     */
    private static final int inviteSendCashTime = 24;

    /**
     * Same literal that takeRedPackege passes to sendCashticketAsynchronous and that
     * getOrderRecord includes in its bind-code union.
     */
    private static final String sendCashBindCode = "e37dc043046c4b82806ae55b80ea73ce";

    private String getInviteFirstRedPackTime(String inviteId) {
        String create_time = "";
        // MIN over the invite's detail rows gives the time of the first grab. takeRedPackege
        // treats a null result as missing and logs it.
        String sql = "SELECT MIN(t.CREATE_TIME) CREATE_TIME FROM t_mall_active_invite_detail t WHERE t.INVITE_ID='" + escapeSql(inviteId) + "'";
        Record record = getSqlExecutorExtend_Read().executeRecord(sql);
        if (null != record && record.size() >= 1) {
            create_time = record.getString("CREATE_TIME");
        }
        return create_time;
    }

    private Record getActiveInvite(String inviteId) {
        // The row is cached without an expiry. Only non-empty results are stored, so a missing
        // invite is looked up in the database on every call.
        String inviteKey = "invite:select:" + inviteId;
        Record record = (Record) SpyMemcachedUtil.getInstance().get(inviteKey);
        if (null == record) {
            String sql = " SELECT t.INVITE_ID,t.ACTIVE_NO,t.ACTIVE_QRCODE_ID,t.BIND_CODE,t.CUSTOMER_ID FROM  t_mall_active_invite t WHERE t.INVITE_ID='" + escapeSql(inviteId) + "'";
            record = getSqlExecutorExtend_Read().executeRecord(sql);
            if (null != record && record.size() >= 1) {
                SpyMemcachedUtil.getInstance().put(inviteKey, record);
            }
        }
        return record;
    }


    private String getCustoremActiveVersion(String inviteId) {
        // Reads the version id that createInvite caches for three days (259200 seconds). On a miss
        // it falls back to the order record and does not write the cache back.
        String key = "RedPackage:shareCouponVersionIdKey:" + inviteId;
        String versionDetailId = (String) SpyMemcachedUtil.getInstance().get(key);
        if (null == versionDetailId) {
            String sql = " SELECT r.VERSION_DETAIL_ID from t_mall_active_order_record r where r.INVITE_ID='" + escapeSql(inviteId) + "' limit 1";
            Record record = getSqlExecutorExtend_Read().executeRecord(sql);
            if (null != record && record.size() >= 1) {
                versionDetailId = record.getString("VERSION_DETAIL_ID");
            }
        }
        return versionDetailId;
    }

    private static boolean dateNowHourDiff(String date) {
        // Returns true when the given time is later than now minus inviteSendCashTime hours.
        // Example: 23 hours ago gives true and 25 hours ago gives false.
        Calendar lastDate = Calendar.getInstance();
        lastDate.add(Calendar.HOUR, -inviteSendCashTime);//24小时前
        Date target = DateUtils.getDateFromString(date);
        return lastDate.getTime().before(target);
    }

    @Override
    public int getSendRechange(String inviteId) {
        // Draws one balance from the invite's amount pool. On a cache miss the pool is rebuilt
        // from the order record's comma list minus the amounts already paid on this invite, one
        // occurrence removed per paid amount. Example: pool 10,20,20,50 with one 20 already paid
        // becomes [10,20,50]. nextInt(1000)=7 then gives 7%3=1, which selects 20, and the pool
        // left is [10,50].
        final String amountListKey = "RedPackage:Active:AmountList:" + inviteId;//红包拆红包额度列表
        int amount = 0;
        List<String> stringList = new ArrayList<>();
        Random rand = new Random();
        try {
            // The cached list is the one createInvite stores for 30 days when the invite is
            // created.
            if (SpyMemcachedUtil.getInstance().get(amountListKey) == null) {
                String sql = " SELECT r.BALANCE from t_mall_active_order_record r  where r.INVITE_ID='" + escapeSql(inviteId) + "'";
                Record record = getSqlExecutorExtend_Read().executeRecord(sql);
                // If the invite has no order record row, the list stays empty. The modulo below
                // then divides by zero and throws ArithmeticException, which this method does not
                // catch.
                if (record.size() >= 1) {
                    String items = record.getString("BALANCE", "");
                    // An empty BALANCE column returns 0 straight away, without touching the cache.
                    if (StringUtil.isNotEmpty(items)) {
                        //获取订单所有的随机额度
                        for (String item : items.split(",")) {
                            stringList.add(item);
                        }
                        //根据邀请id排除已经存在额度
                        sql = " SELECT aid.BALANCE from t_mall_active_invite_detail aid   JOIN t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID  where  aid.BIND_CODE='3097588104761946525'  and aid.INVITE_ID='" + escapeSql(inviteId) + "'   and aid.BALANCE>0  ";
                        // Only details under one fixed bind code with a positive BALANCE count as
                        // already paid.
                        RecordSet itemSet = getSqlExecutorExtend_Read().executeRecordSet(sql);
                        for (Record itemRecord : itemSet) {
                            // The break after one removal means each paid detail cancels exactly
                            // one matching entry, so duplicate amounts in the pool are handled one
                            // for one.
                            Iterator iterator = stringList.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().equals(itemRecord.getString("BALANCE", ""))) {
                                    // 将当前的字符串移除
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    } else {
                        return amount;
                    }
                }
            } else {
                stringList = (List<String>) SpyMemcachedUtil.getInstance().get(amountListKey);
            }
            // nextInt(1000) % size spreads the pick over the remaining entries.
            String select = stringList.get(rand.nextInt(1000) % stringList.size());
            // A non-numeric entry throws NumberFormatException here, before removal, so it stays
            // in the pool and the catch returns 20.
            amount = Integer.valueOf(select);
            // 获取Java集合List的迭代器(Iterator)
            Iterator<String> iteratora = stringList.iterator();
            // List.remove(Object) deletes the first equal element. The break right after it stops
            // the iterator from being advanced after the list changed, which would throw
            // ConcurrentModificationException.
            while (iteratora.hasNext()) {
                // judge whether exists next
                if (select.equals(iteratora.next())) {
                    //删除目标额度
                    stringList.remove(select);
                    //更新缓存中的额度池内容
                    SpyMemcachedUtil.getInstance().put(amountListKey, stringList);
                    // The shortened list is written back to the cache without an expiry argument.
                    break;
                }
            }
        } catch (NumberFormatException e) {
            log.error("读取红包活动赠送余额中出错:" + e.getMessage() + ",inviteId=" + inviteId);
            amount = 20;
        }
        return amount;
    }

    @Override
    public int getRedpackageNum(String inviteId) {
        // The inviteId argument is not used. The count comes from the keyword CONTENT and defaults
        // to "7". A non-numeric value throws NumberFormatException.
        String value = getKeyword4VipInfo().getString("CONTENT", "7");
        return Integer.valueOf(value);
    }

    /**
     * 获取当前邀请记录的红包数量,如果为0则取默认配置
     * @param inviteId
     * @return
     */

    @Override
    public int getRedpackageNumByCuttent(String inviteId) {
        String sql = "SELECT r.NUM from t_mall_active_order_record r where r.INVITE_ID='" + escapeSql(inviteId) + "' LIMIT 1";
        // Reads NUM through getRedPackageRecord, which caches the row for 300 seconds. A NUM of 0
        // or a missing row falls back to getRedpackageNum.
        int num = getRedPackageRecord(inviteId).getInteger("NUM", 0);
        if(num == 0){
          num = getRedpackageNum(inviteId);
        }
        return num;
    }

    private Record getRedPackageRecord(String inviteId) {
          // The order record ties an invite to its order, version id, balance pool and packet
          // count. takeRedPackege treats a missing row as status 6.
          String sql = "SELECT r.* from t_mall_active_order_record r where r.INVITE_ID='" + escapeSql(inviteId) + "' limit 1 ";
        return getSqlExecutorExtend_Read().executeRecord(sql, 300);
    }

    /**
     * 从红包领取到自己账户
     * @param customerId
     * @param amount
     * @return
     */
    @Override
    public ServiceResult recharge(String customerId, int amount, String changeType, String remark,boolean isSendMsg) {
        // Delegates with an empty inviteId.
        return recharge(customerId, amount, changeType, remark, "", isSendMsg);
    }

    @Override
    public ServiceResult recharge(String customerId, int amount, String changeType, String remark, String inviteId, boolean isSendMsg) {
        ServiceResult serviceResult = new ServiceResult();
        // The configured gift host is read on every call. When the key is absent the default host
        // is used, and the path is appended in both cases.
        String url = GlobalConfig.get().getString("mirifen.gift.url", "http://user.example") + "/user/changeWealth";
        try {
            // Parameters are appended unencoded as a query string on a POST with an empty body.
            url = url + "?userId=" + customerId;
            int wealth = amount;
            url = url + "&wealth=" + wealth;
            url = url + "&logMsg=" + remark;
            // sendMsg is sent only for "add". With isSendMsg=false it is present but empty, and
            // for other change types it is omitted.
            if (changeType.equals("add")) {
                if (isSendMsg) {
                    url = url + "&sendMsg=" + remark;
                } else {
                    url = url + "&sendMsg=";
                }
            }
            url = url + "&addOrMinus=" + changeType;
            log.info("调用充值:参数url=" + url);
            String temp = HttpRequest.post(url, "");
            log.info("调用充值:result=" + temp);
            JSONObject result = new JSONObject(temp);
            log.info("调用充值:customer="+customerId+",冲值金额:"+amount );
            // Success requires both the outer code "10000" and data.code 0. Anything else adds an
            // error message taken from data.msg, so the returned ServiceResult reports failure.
            if (result.getString("code").equals("10000") && result.getJSONObject("data").getInt("code") == 0) {//success
                log.info("活动调用充值:result="+"customer="+customerId+",冲值金额:"+amount+"冲值完成");
            } else {
                serviceResult.addErrorMessage("充值失败:CUSTOMER_ID=" + customerId + ",原因:" + result.getJSONObject("data").getString("msg"));
            }
        } catch (Exception e) {
            log.info("调用充值异常:result=" + e.getMessage());
            // Network or JSON errors become an error entry too. Callers only need to check
            // success().
            serviceResult.addErrorMessage("调用充值异常:CUSTOMER_ID=" + customerId + ",原因:" + e.getMessage());
        }
        return serviceResult;
    }

    private String getBindCode(String inviteId, String customerId) {
        //查询邀请对应活动的BIND_CODE
        String sql = "SELECT " +
                "ai.BIND_CODE " +
                "from  " +
                "t_mall_active_invite ai  " +
                "where   " +
                "ai.INVITE_ID='" + escapeSql(inviteId) + "' limit 1";
        // The cache key is one fixed string with no invite id in it. The entry is written without
        // an expiry.
        if (SpyMemcachedUtil.getInstance().get("redPagage:bindCode") == null) {
            log.info("查询getBindCode sql:" + sql);
            Record resultRecord = getSqlExecutor_Read().executeRecord(sql);
            if (resultRecord.size() > 0) {
                SpyMemcachedUtil.getInstance().put("redPagage:bindCode", resultRecord.getString("BIND_CODE"));
                return resultRecord.getString("BIND_CODE");
            } else {
                log.error("查询getBindCode记录出错,sql=" + sql);
                return "";
            }
        } else {
            return (String) SpyMemcachedUtil.getInstance().get("redPagage:bindCode");
        }
    }

    private Boolean checkActive() {
        // The activity counts as open when a row with this name has STATUS=1 and the current time
        // lies between BEGIN_TIME and END_TIME, both ends inclusive. The count is cached for 300
        // seconds.
        String sql = "select count(1) from t_mall_active where ACTIVE_NAME='邀请好友抢红包活动' and BEGIN_TIME<='" + DateUtils.now() + "' and END_TIME>='" + DateUtils.now() + "' and STATUS=1";
        int count = Integer.valueOf(getSqlExecutor_Read().executeScalar(sql, 300).toString());
        return count > 0;
    }

    /**
     * 创建邀请记录,type写入ACTIVE_TYPE
     * @param customerId
     * @param type
     * @return
     */

    public Record createInvite(String customerId, String type) {
        // Creates a bare invite of the given ACTIVE_TYPE without an order record. A closed
        // activity returns only "msg". Success adds INVITE_ID, and a failed insert returns an
        // empty record.
        Record record = new Record();
        if (!checkActive()) {
            record.put("msg", "活动过期或不存在");
            return record;
        }
        // Generated ids are numeric, so they are concatenated without escaping.
        String inviteId = String.valueOf(RandomUtils.generateId());
        String sql = "insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,UNAVAILABLE_COUNT) values('" + inviteId + "'," +
                "(select a.ACTIVE_NO from t_mall_active a where a.ACTIVE_NAME='邀请好友抢红包活动' ORDER BY a.create_time desc LIMIT 1)," +
                "0," +
                "(select a.BIND_CODE from t_mall_active a  where a.ACTIVE_NAME='邀请好友抢红包活动' ORDER BY a.create_time desc LIMIT 1),'" + escapeSql(customerId) + "',0,0,0,'" + DateUtils.now() + "',0,'" + escapeSql(type) + "'," + 0 + ")";
        // ACTIVE_NO and BIND_CODE are filled by subqueries that take the newest activity row with
        // this name.
        long count = getSqlExecutor().executeUpdate(sql);
        if (count > 0) {
            log.info("邀请记录创建成功,inviteId=" + inviteId);
            record.put("INVITE_ID", inviteId);
        } else {
            log.error("邀请记录创建失败");
            log.error("sql=" + sql);
        }

        return record;
    }

    @Override
    public Record createInvite(String customerId, QueryParams qp) {
        // Passes an empty version detail id to the three-argument overload.
        return createInvite(customerId, "", qp);
    }

    /**
     * 根据订单号创建红包邀请记录及订单红包记录
     * @param customerId
     * @param versionDetailId
     * @param qp
     * @return
     */
    @Override
    public Record createInvite(String customerId, String versionDetailId, QueryParams qp) {
        // Status values: 0 activity closed, 3 unknown order, 1 or 2 copied from an existing order
        // record, 1 new invite created, -1 exception. type1 is the invite for this order. type2 is
        // the customer's latest ACTIVE_TYPE=2 invite from getInvite.
        Record record = new Record();
        //判断活动是否开始或结束
        if (!checkActive()) {
            record.put("msg", "活动过期或不存在");
            record.put("status", 0);
            return record;
        }

        // getActiveInfo supplies ACTIVE_NO and BIND_CODE for the new invite row and is cached for
        // 600 seconds.
        Record activeInfo = getActiveInfo();
        // getInvite inserts a new invite when the customer has none, so this side effect happens
        // even when the order turns out to be invalid.
        String existingInviteId = getInvite(customerId);
        // The order number comes from the "OrderNo" query parameter and defaults to "".
        String orderNo = qp.getString("OrderNo", "");
        //查询订单号是否存在以及是否已被使用
        String itemSql = "SELECT " +
                "r.INVITE_ID," +
                "r.ORDER_MAIN_NO," +
                "r.ID," +
                "r.`STATUS`," +
                "om.ORDER_MAIN_NO " +
                "from t_mall_active_order_record r  " +
                "RIGHT JOIN t_mall_order_main om on om.ORDER_MAIN_NO=r.ORDER_MAIN_NO " +
                "where om.ORDER_MAIN_NO='" + escapeSql(orderNo) + "' LIMIT 1  ";
        // The RIGHT JOIN returns a row for any existing order, with a null INVITE_ID when the
        // order has no record yet. An unknown order returns no row at all.
        Record item = getSqlExecutorExtend_Read().executeRecord(itemSql);
        // No row means the order number does not exist.
        if (item.size() == 0) {
            record.put("type2", existingInviteId);
            record.put("type1", "");
            record.put("status", 3);//订单号错误
            return record;
        }

        //订单已被使用过则直接返回已有的邀请,不插入记录
        if (item.size() > 0 && StringUtil.isNotEmpty(item.getString("INVITE_ID", ""))) {
            record.put("type2", existingInviteId);
            record.put("type1", item.getString("INVITE_ID", ""));
            if (item.getInt("STATUS", 0) == 1) {
                record.put("status", 1);
            }
            if (item.getInt("STATUS", 0) == 2) {
                record.put("status", 2);
            }
            return record;
        }
        //生成新的邀请Id
        String newInviteId = String.valueOf(RandomUtils.generateId());
        //定义SQL数组
        List<String> stringList = new ArrayList<>();
        //创建新的的inviteId记录
        String sql = "insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,UNAVAILABLE_COUNT) " +
                "values('" + newInviteId + "','" + activeInfo.getString("ACTIVE_NO", "") +
                "',0,'" + activeInfo.getString("BIND_CODE", "") + "','" + escapeSql(customerId) + "',0,0,0,'" + DateUtils.now() + "',0," + 2 + "," + 0 + ")";
        // The invite insert and the order record insert go into one list and run together in
        // updateWithTrans.
        stringList.add(sql);
        //获取红包池
        String amountList = getBalanceList();
        // The packet count is copied into NUM now, so later changes to the keyword CONTENT do not
        // change this invite's total.
        int num = getRedpackageNum("");
        //插入一个新的orderNo,表示第一次处理这个订单
        String sql2 = " INSERT INTO t_mall_active_order_record\n" +
                "  (ORDER_MAIN_NO,STATUS,ACTIVE_NO,INVITE_ID,CREATE_TIME,VERSION_DETAIL_ID,BALANCE,NUM) \n" +
                "  VALUES \n" +
                "  ('" + escapeSql(orderNo) + "',0,'" + activeInfo.getString("ACTIVE_NO") + "','" + newInviteId + "','" + DateUtils.now() + "','" + escapeSql(versionDetailId) + "','" + amountList + "'," + num + ") ";
        // BALANCE stores the dictionary amount list as text. getSendRechange rebuilds the pool
        // from it whenever its cache entry is missing.
        stringList.add(sql2);
        try {
            // If the transaction fails, status stays unset while type1 still returns the generated
            // id.
            ServiceResult serviceResult = getSqlExecutorExtend().updateWithTrans(stringList);
            String key2 = "RedPackage:shareCouponVersionIdKey:" + newInviteId;
            //缓存发起人的版本id
            SpyMemcachedUtil.getInstance().put(key2, versionDetailId, 259200);
            if (serviceResult.success()) {
                // Total packet count cached under inviteId+":RedPackageTotal" for ten days.
                SpyMemcachedUtil.getInstance().put(newInviteId + ":RedPackageTotal", getKeyword4VipInfo().getString("CONTENT"), 24 * (60 * 60) * 10);
                //插入完成之后将数据保存到缓存
                if (StringUtil.isNotEmpty(amountList)) {
                    String key = "RedPackage:Active:AmountList:" + newInviteId;
                    List<String> strList = new ArrayList<>();
                    for (String str : amountList.split(",")) {
                        strList.add(str);
                    }
                    // The pool is cached for 30 days. getSendRechange removes entries from this
                    // same key as grabs are paid.
                    SpyMemcachedUtil.getInstance().put(key, strList, 24 * (60 * 60) * 30);
                }
                // Runs the red packet query once so its 24-hour cached result is in place before
                // the first grab.
                getRedPacket(newInviteId);//预先加载该邀请的红包
                record.put("status", 1);
            }
        } catch (Exception e) {
            record.put("status", -1);
            log.error("创建红包活动邀请记录出错" + e.getMessage());
            return record;
        }
        record.put("type2", existingInviteId);
        record.put("type1", newInviteId);
        return record;
    }
    //查询红包池


    private String getBalanceList() {
        //查询拆红包随机余额
        String sql = "SELECT " +
                "d.DICTIONARY_NAME " +
                "from t_mall_dictionary d  " +
                "JOIN t_mall_dictionary_type t on d.DICTIONARY_TYPE_ID=t.DICTIONARY_TYPE_ID where t.TYPE_NAME='红包随机余额' LIMIT 1 ";
        // A missing dictionary entry gives "", and createInvite then stores an empty pool.
        Record record = getSqlExecutorExtend_Read().executeRecord(sql, 300);//缓存5分钟
        return (record.size() >= 1) ? record.getString("DICTIONARY_NAME", "") : "";
    }

    /**
     * 取邀请
     * @param customerId
     * @return
     */
    @Override
    public String getInvite(String customerId) {
        // Looks up the customer's newest ACTIVE_TYPE=2 invite under the current ACTIVE_NO.
        String sql = "SELECT ai.INVITE_ID from t_mall_active_invite ai  where ai.ACTIVE_NO='" + getActiveInfo().getString("ACTIVE_NO", "") + "'  and ai.CUSTOMER_ID='" + escapeSql(customerId) + "'  and ai.ACTIVE_TYPE=2 ORDER BY ai.CREATE_TIME desc LIMIT 1 ";
        Object object = getSqlExecutor_Read().executeScalar(sql);
        String inviteId = (object != null) ? object.toString() : "";
        // When none exists, a new id is generated and inserted. A failed insert is only logged,
        // and the id is returned anyway.
        if (StringUtil.isEmpty(inviteId)) {
            inviteId = String.valueOf(RandomUtils.generateId());
            //创建新的的inviteId记录
            String sql2 = "insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,UNAVAILABLE_COUNT) " +
                    "values('" + inviteId + "','" + getActiveInfo().getString("ACTIVE_NO", "") + "',0,'" + getActiveInfo().getString("BIND_CODE", "") + "'," +
                    "'" + escapeSql(customerId) + "',0,0,0,'" + DateUtils.now() + "',0," + 2 + "," + 0 + ")";
            log.info("sql2:" + sql2);
            try {
                getSqlExecutorExtend().executeUpdate(sql2);
            } catch (Exception e) {
                log.error("创建红包活动邀请新用户记录出错" + e.getMessage());
            }
        }
        return inviteId;

    }

    private int getNumber(String inviteId) {
        // Returns the number of detail rows with an existing customer, but only while
        // inviteId+":num" is absent. Once the counter key exists the result is 0.
        int num = 0;
        String sql = "SELECT count(1) from t_mall_active_invite_detail aid  JOIN t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID where aid.INVITE_ID='" + escapeSql(inviteId) + "' ";
        if (!SpyMemcachedUtil.getInstance().exists(inviteId + ":num")) {
            num = Integer.valueOf(getSqlExecutorExtend_Read().executeScalar(sql).toString());
        }
        return num;
    }

    /**
     * inviteId:传入红包分享的inviteId
     * customerId:当前用登录户id
     */

    @Override
    public List<RecordInfo> getCouponList(String inviteId, String customerId) {
        // Details are returned newest first. FUNDS_STATUS holds the coupon amount written at grab
        // time.
        String sql = "SELECT c.CUSTOMER_ID,aid.FUNDS_STATUS,c.NICK_NAME,c.HEAD_IMAGE_URL,aid.CREATE_TIME,aid.BALANCE,aid.BIND_CODE,aid.ISNEW,aid.GIVE_BALANCE from t_mall_active_invite_detail aid join t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID where  aid.INVITE_ID='" + escapeSql(inviteId) + "' order by aid.INVITE_DETAIL_ID desc";
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
        List<RecordInfo> list = new ArrayList<>();
        // Comment sentences come from getDesc. Each row gets a random one, or the first sentence
        // when the random pick is blank.
        String[] arr = getDesc();
        int k = 0;
        Boolean isFirstRecord = true;
        if (cash.size() > 0) {
            for (Record c : cash) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.setAmount((int) c.getInt("FUNDS_STATUS", 0));
                recordInfo.setNickName(c.getString("NICK_NAME", ""));
                recordInfo.setImageUrl(c.getString("HEAD_IMAGE_URL", ""));
                recordInfo.setInviteTime(c.getString("CREATE_TIME", ""));
                recordInfo.setCUSTOMER_ID(c.getString("CUSTOMER_ID", ""));
                // BALANCE is divided by 100 for display. Example: 50 becomes 0.5 and 300 becomes
                // 3.0.
                recordInfo.setBalance(c.getInt("BALANCE", 0) / (float) 100);
                // Coupon validity and remark come from getCouponInfo, whose query is cached for a
                // day.
                Record tempRecord = getCouponInfo(c.getString("BIND_CODE", ""));
                recordInfo.setDays(tempRecord.getInteger("DAYS", 0));
                recordInfo.setRemark(tempRecord.getString("REMARK", ""));
                //如果赠送的红包大于零则取ISNEW,否则不是新用户
                recordInfo.setIsNew((c.getInteger("GIVE_BALANCE", 0) > 0) ? c.getInteger("ISNEW", 0) : 0);
                // getDesc returns null when no sentences are configured, and then desc is left
                // unset.
                if (arr != null) {
                    k = new Random().nextInt(arr.length);
                    if (StringUtil.isNotEmpty(arr[k])) {
                        recordInfo.setDesc(arr[k]);
                    } else {
                        recordInfo.setDesc(arr[0]);
                    }
                }
                list.add(recordInfo);
            }
        }
        return list;
    }







	/**
	 * Same escaping rule as escapeSql: backslashes doubled first, then single quotes doubled. Null
	 * stays null.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	private Record getCouponInfo(String bindCode) {
		String sql = "SELECT acb.BIND_CODE,cb.AMOUNT,cb.DAYS,cb.MIN_USEAMOUNT from t_mall_active_cashticket acb " +
				"    INNER JOIN t_mall_cashticket_batch cb on cb.TICKET_BATCH_ID=acb.TICKET_BATCH_ID " +
				"where acb.BIND_CODE='"+escapeSqlLiteral(bindCode)+"' limit 1 ";
		// The query is cached for a day, so a changed coupon batch shows up late in getCouponList.
		Record record = getSqlExecutorExtend_Read().executeRecord(sql, 3600*24);
		// REMARK is a copy of MIN_USEAMOUNT, which getCouponList reads under the REMARK name.
		record.put("REMARK",record.getString("MIN_USEAMOUNT",""));
		return record;
	}


	private String[] getDesc() {
		// The sentences are the CONTENT of the keyword linked through the qrcode GIVE_SHARE_COUNT
		// column, cached in memcached for a day.
		String result = "";
		String sql = "SELECT k.CONTENT from t_mall_active_qrcode aq join t_mall_active a on aq.ACTIVE_NO=a.ACTIVE_NO          " +
				"join t_mall_weixin_keyword k on k.ID=aq.GIVE_SHARE_COUNT where a.ACTIVE_NAME='邀请好友抢红包活动'";
		if (SpyMemcachedUtil.getInstance().get("redPackage:desc") == null) {
			Record record = getSqlExecutor_Read().executeRecord(sql, 3600);
			result = record.getString("CONTENT");
			SpyMemcachedUtil.getInstance().put("redPackage:desc", result, 3600 * 24);
		}else{
			result = SpyMemcachedUtil.getInstance().get("redPackage:desc").toString();
		}
		// Sentences are split on the full-width period "。". Example: "A。B。" gives ["A","B"].
		if (StringUtil.isNotEmpty(result)) {
			String[] arr = result.split("。");
			return arr;
		}else{
			log.error("查询随机评价语为空,sql=" + sql);

			return null;
		}
	}

	@Override
	public Record getShareParam(String inviteId) {
		// Builds share fields for one invite. TITLE is a MessageFormat pattern whose {0} becomes
		// the inviter's nickname. Example: "{0} shares a red packet" with nickname abc becomes
		// "abc shares a red packet". MessageFormat treats single quotes as quoting, so quotes in
		// the title pattern do not appear literally.
		Record result = new Record();
		String sql = "SELECT wm.AUTHOR,wm.CONTENT,wm.DIGEST,wm.IMAGE_URL,wm.MEDIA_ID,wm.TITLE " +
				"from t_mall_active_qrcode q join t_mall_weixin_media wm on q.SHARE_MEDIA=wm.MEDIA_ID   " +
				"join t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO where a.ACTIVE_NAME='邀请好友抢红包活动' LIMIT 1";
		Record record = getSqlExecutor_Read().executeRecord(sql,300);
		if(record.size()>0){
			result.put("AUTHOR", record.getString("AUTHOR"));
			String  temp=record.getString("TITLE");
			temp=MessageFormat.format(temp, getNickByInviteId(inviteId));
			result.put("TITLE",temp);
			result.put("DIGEST", record.getString("DIGEST"));
			result.put("URL", record.getString("URL"));
			result.put("IMAGE_URL", "https://"+GlobalConfig.get().getString("server.web.host")+""+record.getString("IMAGE_URL"));

			// Warms the red packet query cache for the coming grabs.
			getRedPacket(inviteId);
		}else {
			log.error("查询分享参数出错,sql=" + sql);
		}

		return result;
	}

	@Override
	public Record getShareParam() {
		// Same share fields as the invite overload, but TITLE is returned unformatted.
		Record result = new Record();
		String sql = "SELECT wm.AUTHOR,wm.CONTENT,wm.DIGEST,wm.IMAGE_URL,wm.MEDIA_ID,wm.TITLE " +
				"from t_mall_active_qrcode q join t_mall_weixin_media wm on q.SHARE_MEDIA=wm.MEDIA_ID   " +
				"join t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO where a.ACTIVE_NAME='邀请好友抢红包活动' LIMIT 1";
		Record record = getSqlExecutor_Read().executeRecord(sql,300);
		if(record.size()>0){
			result.put("AUTHOR", record.getString("AUTHOR"));
			result.put("TITLE",record.getString("TITLE"));
			result.put("DIGEST", record.getString("DIGEST"));
			result.put("URL", record.getString("URL"));
			result.put("IMAGE_URL", "https://"+GlobalConfig.get().getString("server.web.host")+""+record.getString("IMAGE_URL"));
		}else {
			log.error("查询分享参数出错,sql=" + sql);
		}

		return result;
	}

	private String getNickByInviteId(String inviteId){
		// Returns the nickname of the invite's owner, or "" when the invite or the customer is
		// missing.
		String sql = "SELECT c.NICK_NAME from t_mall_active_invite ai join t_mall_customer c on c.CUSTOMER_ID=ai.CUSTOMER_ID where ai.INVITE_ID='"+escapeSqlLiteral(inviteId)+"'  ORDER BY ai.CREATE_TIME desc LIMIT 1";
		Object o = getSqlExecutor_Read().executeScalar(sql);
		return o!=null?o.toString():"";
	}

	@Override
	public Record createInviteDetail(String inviteId) {
		// Inserts a placeholder detail with an empty acceptor, then reads back the newest row for
		// this invite with FUNDS_STATUS=0 and an empty acceptor. inviteDetailId is present only
		// when both steps found something.
		Record record = new Record();
		if (createInviteDetail(inviteId,0)) {
			String sql = "SELECT aid.INVITE_DETAIL_ID from t_mall_active_invite_detail aid where  aid.INVITE_ID='"+escapeSqlLiteral(inviteId)
					+"' and FUNDS_STATUS=0 and aid.ACCEPT_CUSTOMER_ID ='' ORDER BY aid.INVITE_DETAIL_ID desc LIMIT 1";
			Object object = getSqlExecutor_Read().executeScalar(sql);
			if (object != null) {
				record.put("inviteDetailId", object.toString());
			}
		}
		return record;
	}


	@Override
	public Record createInviteDetailVIP(String open_id, String fromCustomerId) {
		Record record = new Record();
		// Rows with the literal INVITE_ID 'INVITE_VIP' are the ones getInviteDetailVIP counts. The
		// open id goes into CUSTOMER_ID and fromCustomerId into ACCEPT_CUSTOMER_ID. The returned
		// record is always empty.
		String sql = "insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS) values(" +
				"'INVITE_VIP','" + Timestamp.valueOf(DateUtils.now()) + "',null,'" + escapeSqlLiteral(open_id) + "','" + escapeSqlLiteral(fromCustomerId) +
				"',null,0,0,null)";
		getSqlExecutor().executeUpdate(sql);
		return record;
	}

	Boolean createInviteDetail(String inviteId,Integer amount) {
		// The entity object only holds the values spliced into the insert. The "" bind code set on
		// it is not used, because BIND_CODE comes from the activity subquery.
		String bindCode = "";
		t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
		Record record = new Record();
		inviteDetail.setBindCode(bindCode);
		inviteDetail.setStatus(0);
		inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
		inviteDetail.setIp("");
		inviteDetail.setIsnew(0);
		inviteDetail.setFundsStatus(amount);
		// CUSTOMER_ID is copied from the invite's owner by subquery, so each detail records which
		// inviter it belongs to.
		String sql = "insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS) values(" +
				"'"+escapeSqlLiteral(inviteId)+"','" + inviteDetail.getCreateTime() + "'," +
				"(SELECT a.BIND_CODE from t_mall_active a  where a.ACTIVE_NAME='邀请好友抢红包活动' LIMIT 1)," +
				"(SELECT ai.CUSTOMER_ID from t_mall_active_invite ai where ai.INVITE_ID='"+escapeSqlLiteral(inviteId)+"')," +
				"'','" + inviteDetail.getIp() + "',"
				+ inviteDetail.getStatus() + "," + inviteDetail.getIsnew() + "," + inviteDetail.getFundsStatus() + ")";
		return getSqlExecutor().executeUpdate(sql) > 0;
	}

	@Override
	public Boolean createInviteDetail(String inviteId, String oppid, Integer amount) {
		// Writes at most one ISNEW=1 row per accepting customer and invite. sendCounpon4Invited
		// and flagNewUser later look for rows flagged this way.
		if (checkUserInvite(oppid, inviteId)) {
			t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
			Record record = new Record();
			inviteDetail.setAcceptCustomerId(oppid);
			inviteDetail.setStatus(0);
			inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
			inviteDetail.setIp("");
			inviteDetail.setIsnew(1);
			inviteDetail.setFundsStatus(amount);
			// BIND_CODE is the current activity's code from getActiveInfo.
			String sql = "insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS) values(" +
					"'"+ escapeSqlLiteral(inviteId) + "','" + inviteDetail.getCreateTime() + "'," + "'"+escapeSqlLiteral(getActiveInfo().getString("BIND_CODE",""))+"'," +
					"(SELECT ai.CUSTOMER_ID from t_mall_active_invite ai where ai.INVITE_ID='"+escapeSqlLiteral(inviteId)+"')," +
					"'" + escapeSqlLiteral(inviteDetail.getAcceptCustomerId()) +"','" + inviteDetail.getIp() + "',"
					+ inviteDetail.getStatus() + "," + inviteDetail.getIsnew() + "," + inviteDetail.getFundsStatus() + ")";
			if (getSqlExecutor().executeUpdate(sql) > 0) {
				log.info("新用户邀请记录写入成功,sql=" + sql);
				return true;
			}else{
				log.info("新用户邀请记录写入失败，sql=" + sql);
			}
		}
		return false;
	}

	@Override
	public Boolean createInviteDetail(String inviteId,Integer amount,String acceptCustomerId,Integer isNewUser,String bindCode) {
		// Writes a detail with the caller's bind code and new-user flag, without BALANCE,
		// TICKET_ID or GIVE_BALANCE.
		t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
		Record record = new Record();
		inviteDetail.setBindCode(bindCode);
		inviteDetail.setStatus(0);
		inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
		inviteDetail.setIp("");
		inviteDetail.setAcceptCustomerId(acceptCustomerId);
		inviteDetail.setIsnew(isNewUser);
		inviteDetail.setFundsStatus(amount);

		String sql = "insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS) values(" +
				"'"+escapeSqlLiteral(inviteId)+"','" + inviteDetail.getCreateTime() + "','"+escapeSqlLiteral(inviteDetail.getBindCode())+"',"+
				"(SELECT ai.CUSTOMER_ID from t_mall_active_invite ai where ai.INVITE_ID='"+escapeSqlLiteral(inviteId)+"')," +
				"'" + escapeSqlLiteral(inviteDetail.getAcceptCustomerId()) +"','" + inviteDetail.getIp() + "',"
				+ inviteDetail.getStatus() + "," + inviteDetail.getIsnew() + "," + inviteDetail.getFundsStatus() + ")";
		return getSqlExecutor().executeUpdate(sql) > 0;
	}

	public Boolean createInviteDetail(String inviteId,Integer amount,String acceptCustomerId,Integer isNewUser,String bindCode,int balance) {
		// takeRedPackege's variant. It adds the paid balance and, for new users, the ticket and
		// give-balance links. Success means at least one row inserted.
		t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
		Record record = new Record();
		inviteDetail.setBindCode(bindCode);
		inviteDetail.setStatus(0);
		inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
		inviteDetail.setIp("");
		inviteDetail.setAcceptCustomerId(acceptCustomerId);
		inviteDetail.setIsnew(isNewUser);
		inviteDetail.setFundsStatus(amount);

		//查询赠送余额
		Integer ticketId =0;
		Integer giveBalance =0;
		// Only new users get TICKET_ID and GIVE_BALANCE. Both stay 0 for others, so
		// sendRedpackageRechange can never match their rows.
		if(isNewUser==1) {
			 // Picks the newest ticket this customer holds under the bind code. Because the insert
			 // runs after sendCoupon, that is the coupon just issued.
			 ticketId = getTicketId(acceptCustomerId,isNewUser,bindCode);
			 // GIVE_BALANCE is the activity cashticket BALANCE for the bind code.
			 // sendRedpackageRechange later pays it to the inviter.
			 giveBalance = getGiveBalance(bindCode);
		}
		String sql = "insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS,BALANCE,TICKET_ID,GIVE_BALANCE) values(" +
				"'"+escapeSqlLiteral(inviteId)+"','" + inviteDetail.getCreateTime() + "','"+escapeSqlLiteral(inviteDetail.getBindCode())+"',"+
				"(SELECT ai.CUSTOMER_ID from t_mall_active_invite ai where ai.INVITE_ID='"+escapeSqlLiteral(inviteId)+"')," +
				"'" + escapeSqlLiteral(inviteDetail.getAcceptCustomerId()) +"','" + inviteDetail.getIp() + "',"
				+ inviteDetail.getStatus() + "," + inviteDetail.getIsnew() + "," + inviteDetail.getFundsStatus()+ ","+balance+","+ticketId+","+giveBalance+")";
		return getSqlExecutor().executeUpdate(sql) >= 1;
	}

	private Integer getTicketId(String acceptCustomerId,Integer isNewUser,String bindCode) {
		// Returns 0 when the customer holds no ticket under the bind code.
		String sql = "select c.TICKET_ID from t_mall_cashticket_customer c where c.CUSTOMER_ID='"+escapeSqlLiteral(acceptCustomerId)+"'  and c.BIND_CODE='"+escapeSqlLiteral(bindCode)+"' ORDER BY c.TICKET_CUSTOMER_ID desc LIMIT 1 ";
		return getSqlExecutorExtend_Read().executeRecord(sql).getInteger("TICKET_ID",0);
	}

	private Integer getGiveBalance(String bindCode) {
		String sql = "SELECT t.BALANCE from t_mall_active_cashticket t  where t.BIND_CODE='"+escapeSqlLiteral(bindCode)+"' LIMIT 1; ";
		return getSqlExecutorExtend_Read().executeRecord(sql).getInteger("BALANCE",0);
	}

	@Override
	public List<String> getInviteRecord(String customerId, String invite) {
		// Joins on CHANNEL_CUSTOMER_ID, so it matches details whose acceptor was stored as a
		// channel id. It keeps only STATUS=1 rows of subscribed customers and returns their avatar
		// URLs.
		String sql = "SELECT c.HEAD_IMAGE_URL from t_mall_active_invite_detail aid join t_mall_customer c on c.CHANNEL_CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID  " +
				"where aid.INVITE_ID='"+escapeSqlLiteral(invite)+"'   and aid.STATUS=1   and c.SUBSCRIBE=1  ";
		log.info("邀请人记录:sql=" + sql);
		RecordSet recordSet = getSqlExecutor_Read().executeRecordSet(sql);
		List<String> list = new ArrayList<>();
		if (recordSet.size() > 0) {
			for (Record c : recordSet) {
				list.add(c.getString("HEAD_IMAGE_URL"));
			}
		}
		return list;
	}

	private RecordSet getRedPacket(String inviteId) {
		// Returns every coupon row of the activity sorted by AMOUNT descending, cached for a day.
		// The inviteId is used only in the error log. On an exception an empty set is returned.
		RecordSet records = new RecordSet();
		try {
			String sql = "SELECT  aq.BIND_CODE,cb.AMOUNT,cb.DAYS,cb.REMARK from t_mall_active a join t_mall_active_qrcode aq " +
					"on aq.ACTIVE_NO=a.ACTIVE_NO INNER JOIN t_mall_active_cashticket acb on acb.BIND_CODE=aq.BIND_CODE " +
					"INNER JOIN t_mall_cashticket_batch cb on cb.TICKET_BATCH_ID=acb.TICKET_BATCH_ID " +
					"where a.ACTIVE_NAME='邀请好友抢红包活动' ORDER BY cb.AMOUNT desc ";
			log.info("从数据库里查询红包金额，sql=" + sql);
			// Callers rely on positions in this order: getRedPackets(customerId, inviteId) uses
			// indexes 1 to 3, and getNewUserAmount uses index 0.
			return getSqlExecutor_Read().executeRecordSet(sql, 3600 * 24);
		} catch (Exception e) {
			log.error("查询红包金额数组出错，inviteId=" + inviteId + ",错误消息:" + e.getMessage());
		}
		return records;
	}

	/**
	 * 发放优惠券并记录发放结果
	 **/
	private ServiceResult sendCoupon(String versionDetailId, String customerId, String bindCode, Integer amount) {
		// Issues the coupon through the cash ticket logic and logs the outcome. The ServiceResult
		// is returned unchanged.
		ServiceResult serviceResult = GlobalLogics.getMallCashTicketLogic()
				.sendCashticket(versionDetailId, customerId, bindCode, amount);
		if (serviceResult.success()) {
			log.info("优惠券发放成功,customerId=" + customerId + ",bindCode=" + bindCode + ",amount=" + amount);
		}else {
			log.error("优惠券发放失败,customerId=" + customerId + ",bindCode=" + bindCode + ",amount=" + amount+",err:"+serviceResult.getFirstErrorDescription());
		}
		return serviceResult;
	}


    @Override
    public ServiceResult sendCounpon4Invited(String oppenId, String bindCode, Integer flag) {
        // Rewards an inviter when a new user's channel event arrives for one of the two accepted
        // bind codes. It finds the new user's newest unprocessed ISNEW=1 detail, marks it paid
        // with the top coupon amount, sends the second-largest coupon to the inviter and pushes a
        // message. Exceptions are only logged, and the result gathered so far is returned.
        ServiceResult serviceResult=new ServiceResult();
        // The empty if-body means "accepted". Every other bind code is rejected with an error.
        if("07791d9535d248c785a76dc3ef0594eb".equals(bindCode)||"a5826d5523e442d991b68e3de524861f".equals(bindCode)){
        }else{
            log.info("bindcode="+bindCode+"不是红包活动");
            serviceResult.addErrorMessage("不是红包活动");
            return  serviceResult;
        }
        Record record = new Record();
        // newUserCUSTOMER_ID is the new user's customer id. CUSTOMER_ID, taken from aid.*, is the
        // inviter recorded on the detail.
        String sql = "SELECT c.CUSTOMER_ID 'newUserCUSTOMER_ID',c.NICK_NAME,ai.ACTIVE_TYPE,aid.* " +
                " from t_mall_active_invite_detail  aid join t_mall_active a on a.BIND_CODE=aid.BIND_CODE " +
                " join t_mall_active_invite ai on ai.INVITE_ID=aid.INVITE_ID " +
                " join t_mall_customer c on aid.ACCEPT_CUSTOMER_ID=c.CHANNEL_CUSTOMER_ID " +
                " where aid.ACCEPT_CUSTOMER_ID='" + escapeSql(oppenId) + "' " +
                " and aid.ISNEW=1 and aid.FUNDS_STATUS=0 " +
                " and a.ACTIVE_NAME='邀请好友抢红包活动' " +
                " and aid.INVITE_ID<>'' " +
                " ORDER BY aid.CREATE_TIME desc LIMIT 1 ";
        try {
        	 //查询有没有领取过
            String key = oppenId +":"+bindCode+ ":"+"redpackageactive";
            // A three-minute guard per open id and bind code stops duplicate event deliveries from
            // paying twice. It is not cleared on failure.
            if (SpyMemcachedUtil.getInstance().get(key)!=null){
                  log.info("bindCode="+bindCode+",oppenId="+oppenId+",优惠券已领取");
                  serviceResult.addErrorMessage("优惠券已参与,不能重复参与");
                  return serviceResult;
            }
            SpyMemcachedUtil.getInstance().put(key, 1, 3*60);


            // No unprocessed ISNEW=1, FUNDS_STATUS=0 detail means there is nothing to reward.
            record = getSqlExecutor_Read().executeRecord(sql);
            //如果没找到未处理记录说明用户是老用户或这是用户已经参与过了
            if (record.size() > 0) {
                // The version id comes from cache, or else from the cookie lookup.
                Record versionRecord =  getCustomerVersionId(oppenId,record.getString("newUserCUSTOMER_ID",""));
                String versionDetailId = versionRecord.getString("versiondetailid","");
                String version =versionRecord.getString("version","");
                log.info("红包活动新用户版本："+versionDetailId);
                //如果找到了的话，说明是扫描二维码后用户事件推送过来的，用户没有参与活动，那么需要发优惠券
                if (record.getInt("ACTIVE_TYPE", 0L) == 2) {
                    // 发送信息给邀请人
                    String nickName = record.getString("NICK_NAME", "");
                    // 优惠券信息
                    RecordSet recordSet = getSqlExecutor_Read().executeRecordSet("SELECT cb.AMOUNT,aq.BIND_CODE from t_mall_active a " +
                            " join t_mall_active_qrcode aq on a.ACTIVE_NO=aq.ACTIVE_NO join t_mall_active_cashticket ct on aq.BIND_CODE=ct.BIND_CODE \n" +
                            "            join t_mall_cashticket_batch cb on cb.TICKET_BATCH_ID=ct.TICKET_BATCH_ID\n " +
                            "where a.ACTIVE_NAME='邀请好友抢红包活动' ORDER BY cb.AMOUNT desc LIMIT 2",60*10);
                    // The top two coupon rows of the activity, cached for ten minutes, are used.
                    // Row 0's amount is written to the detail and row 1's coupon goes to the
                    // inviter. Fewer than two rows throws, and the catch below logs it.
                    int amount = recordSet.get(0).getDecimal("AMOUNT").intValue();
                    bindCode = recordSet.get(0).getString("BIND_CODE");
                    //修改新用户
                    sql = "update t_mall_active_invite_detail set STATUS=1,FUNDS_STATUS= " + amount + " where INVITE_DETAIL_ID=" + record.getString("INVITE_DETAIL_ID");
                    // STATUS=1 and a non-zero FUNDS_STATUS take the detail out of the lookup
                    // filter, so the same detail cannot be rewarded again.
                    if (getSqlExecutor().executeUpdate(sql) > 0) {
                        log.info("修改新用户信息成功,sql=" + sql);
                    } else {
                        log.info("修改新用户信息失败,sql=" + sql);
                    }
                    // 根据奖励，给用户发优惠卷
                    int amountInvite = recordSet.get(1).getDecimal("AMOUNT").intValue();
                    bindCode = recordSet.get(1).getString("BIND_CODE");
                    // The inviter, not the new user, receives this coupon.
                    serviceResult = sendCoupon(versionDetailId,record.getString("CUSTOMER_ID"), bindCode, amountInvite);
                    if (serviceResult.success()) {
                        log.info("邀请用户送券成功,customerId=" + record.getString("CUSTOMER_ID") + ",bindCode=" + bindCode + ",amount=" + amountInvite);
                        // The push message names the new user and carries the version parameters.
                        this.pushMessage4Version(nickName, record.getString("CUSTOMER_ID"), record.getString("INVITE_ID"),version,versionDetailId);
                    } else {
                        log.info("邀请用户送券失败，customerId=" + record.getString("CUSTOMER_ID") + ",bindCode=" + bindCode + ",amount=" + amountInvite);
                    }
                }
                //记录新关注用户
                if (record.getInt("ACTIVE_TYPE", 0L) == 1) {
                    log.info("记录抢红包新关注用户,customerId=" + record.getString("CUSTOMER_ID") + ",bindCode=" + bindCode);
                }
            } else {
                //如果没找到未处理记录说明用户是老用户或这是用户已经参与过了
                log.info("openid=" + oppenId + "是未关注的老用户,不发新用户红包,sql=" + sql);
            }
        } catch (Exception e) {
            // All exceptions end here. The returned result holds whatever errors were added before
            // the failure.
            log.error("新用户送券出错"+e.getMessage());
        }

        return serviceResult;
    }
	private Record getCustomerVersionId(String oppenId,String customerId) {
        // Returns "versiondetailid" and "version", both "" when nothing is found. The cached value
        // has the form name:id. Example: "v2:123" gives version v2 and id 123. A cached value
        // without ":" is ignored.
        Record record=new Record();
        record.put("versiondetailid","");
        record.put("version","");
        String versiondetailid="";
        try{
             // The cache key combines the open id with a fixed bind code.
             String versions = (String)SpyMemcachedUtil.getInstance().get(oppenId+":"+"3097588104761946525"+":"+"version");
              String versionName = "";
             if (StringUtil.isNotEmpty(versions) && versions.indexOf(":")!=-1){
                 versiondetailid = versions.split(":")[1];
                 versionName = versions.split(":")[0];
                 record.put("versiondetailid",versiondetailid);
                 record.put("version",versionName);
             }
        }catch (Exception e){
            log.error("读取红包活动新用户版本出错,"+e.getMessage());
        }

        //如果缓存中没有这个版本号，
        if (StringUtil.isEmpty(versiondetailid)){
            // When the cache has no id, the cookie-based version for the customer and the same
            // fixed bind code is used.
            Record version = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId("3097588104761946525", customerId);
            if (version.size() >= 1) {
                versiondetailid = version.getString("VERSION_DETAIL_ID", "");
                record.put("versiondetailid",versiondetailid);
                record.put("version",version.getString("VERSION",""));
            }
        }
        return record;
    }


    @Override
    public void recordPvByCustomerId(String customerId,String page,String versionDetailId,String bindCode) {
        // Saves the page view on a new one-thread pool, so the caller does not wait for the
        // insert.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                 t_mall_active_pv active_pv=new t_mall_active_pv();
                 active_pv.setBindCode(bindCode);
                 active_pv.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                 active_pv.setVersionDetailId(versionDetailId);
                 active_pv.setCustomerId(customerId);
                 active_pv.setPage(page);
                 GlobalLogics.getMallRedPachetsStatistics().saveNewUser(active_pv);
            }
        });

        pool.shutdown();
    }
    @Override
    public Boolean pushMessage(String cusTemp,String inviteId) {
        // TITLE must contain "~". The part before it is the text pattern and the part after it is
        // the link prefix, to which inviteId is appended. Example: TITLE "A{0}B~P" with an empty
        // nickname gives text "AB" and a link "P" followed by the invite id. A TITLE without "~"
        // makes index [1] throw.
        Record record = getKeyword4VipInfo();

        String nickName = "";
        String temp = "";
        if (record != null && record.size() > 0) {

            String content = record.getString("TITLE");
            log.info("给邀请人推送消息内容1:" + content);
            Record record1 = getSqlExecutor_Read().executeRecord("SELECT c.NICK_NAME,c.CHANNEL_CUSTOMER_ID from t_mall_customer c where c.CUSTOMER_ID='" + escapeSql(cusTemp) + "'  ORDER BY c.update_time desc LIMIT  1");

            String temp2=content.split("~")[1] + inviteId;
            // nickName is "" in this method, so {0} in the pattern always becomes empty.
            content = MessageFormat.format(content.split("~")[0], nickName)+ "<a href='" + temp2 + "'>点点点这里分享给好友赢更多乐纯大福利....</a>";

            log.info("给邀请人推送消息内容2:" + content);

            // The text goes to the inviter's channel id, found through the customer row of
            // cusTemp.
            JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), record1.getString("CHANNEL_CUSTOMER_ID"), content);

            return true;
        } else {
            return false;
        }
    }
    public Boolean pushMessage4Version(String nickName,String cusTemp,String inviteId,String version,String versiondetailid) {
        // Same "~" template split as pushMessage. The link also carries a fixed bind code, the
        // version name and the version detail id, and {0} is the new user's nickname passed in by
        // sendCounpon4Invited.
        Record record = getKeyword4VipInfo();

        if (record != null && record.size() > 0) {
            String content = record.getString("TITLE");
            log.info("给邀请人推送消息内容1:" + content);
            Record record1 = getSqlExecutor_Read().executeRecord("SELECT c.NICK_NAME,c.CHANNEL_CUSTOMER_ID from t_mall_customer c where c.CUSTOMER_ID='" + escapeSql(cusTemp) + "'  ORDER BY c.update_time desc LIMIT  1");

            String temp2=content.split("~")[1] + inviteId+"&bindcode="+"3097588104761946525"+"&version="+version+"&versiondetailid="+versiondetailid;
            content = MessageFormat.format(content.split("~")[0], nickName)+ "<a href='" + temp2 + "'>点点点这里分享给好友赢更多乐纯大福利....</a>";

            log.info("给邀请人推送消息内容2:" + content);

            JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), record1.getString("CHANNEL_CUSTOMER_ID"), content);

            return true;
        } else {
            return false;
        }
    }

    private Record getInviteInfo(String inviteId) {
        // Returns only ACTIVE_TYPE for the invite.
        String sql = "SELECT ai.ACTIVE_TYPE from t_mall_active_invite ai where ai.INVITE_ID='" + escapeSql(inviteId) + "' LIMIT 1 ";
        return getSqlExecutor_Read().executeRecord(sql);
    }


    @Override
    public Boolean flagNewUser(String customerId, String bindCode, Integer flag) {
        // Uses the two-argument getInviteInfo overload, which finds the customer's newest ISNEW=1
        // detail under the bind code, and marks it STATUS=99. Returns false when no such detail
        // exists or no row changes.
        Record record = getInviteInfo(customerId,bindCode);
        if (record.size() > 0) {
            String sql = "UPDATE t_mall_active_invite_detail set `STATUS`=99 where INVITE_DETAIL_ID="+record.getString("INVITE_DETAIL_ID");
            log.info("标识邀请用户sql:"+sql);
            return getSqlExecutor().executeUpdate(sql)>0;
        } else {
            return false;
        }
    }

    @Override
    public Boolean hasBuyRecord(String customerId) {
        // A purchase means any order with status 3 to 16 inclusive. takeRedPackege and getUserType
        // call the customer logic's hasBuyRecord, not this one.
        String sql = "SELECT count(1)  from t_mall_order_main om where om.CUSTOMER_ID='"+escapeSql(customerId)+"' and om.`STATUS`>=3 and om.`STATUS`<=16";
        log.info("是否有购物记录:"+sql);
        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString())>0;
    }

    private Record getInviteInfo(String customerId,String bindCode) {
        // The newest ISNEW=1 detail for this acceptor and bind code.
        String sql = "SELECT * from t_mall_active_invite_detail  aid where aid.ACCEPT_CUSTOMER_ID='"+escapeSql(customerId)+"' and aid.BIND_CODE='"+escapeSql(bindCode)+"' and aid.ISNEW=1 ORDER BY aid.CREATE_TIME desc LIMIT 1 ";
        log.info("查找新用户邀请记录，sql=" + sql);
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public String getInviteCutomerId(String inviteDetailId) {
        // Returns the inviter's channel id for a detail row, or "" when none is found.
        String sql = "SELECT c.CHANNEL_CUSTOMER_ID from t_mall_active_invite_detail aid join t_mall_customer c on c.CUSTOMER_ID=aid.CUSTOMER_ID "+
                "          where aid.INVITE_DETAIL_ID='"+escapeSql(inviteDetailId)+"' LIMIT 1";
        Record record = getSqlExecutor_Read().executeRecord(sql);
        if (record.size()>0) {
            return record.getString("CHANNEL_CUSTOMER_ID");
        } else {
            log.info("用户信息不存在 " + sql);
            return "";
        }
    }

    @Override
    public Record getCustomer(String inviteId) {
        // Returns avatar and nickname of the invite's owner.
        String sql = "SELECT c.HEAD_IMAGE_URL,c.NICK_NAME from t_mall_customer c join t_mall_active_invite ai on ai.CUSTOMER_ID=c.CUSTOMER_ID where ai.INVITE_ID='"+escapeSql(inviteId)+"' LIMIT 1";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public Record getActiveInfo() {
        // Picks the qrcode with the highest QRCODE_NAME of the activity and caches the row for 600
        // seconds. Its ACTIVE_NO and BIND_CODE feed every invite insert.
        String sql = "SELECT a.BIND_CODE,a.ACTIVE_NO,a.BEGIN_TIME,a.END_TIME,aq.QRCODE_IMAGE_URL,aq.QRCODE_NAME from t_mall_active a join t_mall_active_qrcode aq on a.ACTIVE_NO=aq.ACTIVE_NO where a.ACTIVE_NAME='邀请好友抢红包活动' ORDER BY aq.QRCODE_NAME desc   LIMIT 1";
        return getSqlExecutor_Read().executeRecord(sql,60*10);
    }

    @Override
    public Record setOrderRedActive(String orderNo) {
        Record record = new Record();
        // STATUS=2 on the order record is the value createInvite copies as status 2 and that
        // checkOrderRedActive2 filters for.
        String sql = "UPDATE t_mall_active_order_record set `STATUS`=2 where ORDER_MAIN_NO='"+escapeSql(orderNo)+"'  ";
        // Returns status 2 when a row changed. A missing record returns status 1.
        if (getSqlExecutorExtend().executeUpdate(sql)>=1) {
            record.put("status", 2);
        } else {
            record.put("status", 1);
        }
        return record;
    }

    @Override
    public Record checkOrderRedActive(String orderNo) {
        Record record = new Record();
        // The RIGHT JOIN separates three cases. An order without a record gives orderNo "" (not
        // used yet). An order with a record echoes the order number. An unknown order also echoes
        // it, because n2 is empty. A query error echoes it too.
        String sql = " SELECT aor.ORDER_MAIN_NO n1,om.ORDER_MAIN_NO n2 from  t_mall_active_order_record aor RIGHT JOIN t_mall_order_main om on aor.ORDER_MAIN_NO=om.ORDER_MAIN_NO where om.ORDER_MAIN_NO ='"+escapeSql(orderNo)+"'  limit 1  ";
        try{
            record =  getSqlExecutor_Read().executeRecord(sql);
            if (StringUtil.isEmpty(record.getString("n1",""))  && StringUtil.isNotEmpty(record.getString("n2",""))){
                record.put("orderNo","");
            } else {
                record.put("orderNo",orderNo);
            }
        }catch (Exception e){
            record.put("orderNo",orderNo);
        }
        return record;
    }

    @Override
    public Record checkOrderRedActive2(String orderNo) {
        Record record = new Record();
        String orders = "";
        // Builds a quoted IN list. Example: "A,B" becomes ",'A','B'" and substring(1) removes the
        // leading comma. An empty input becomes "''".
        for(String item : orderNo.split(",")){
            orders += ",'"+escapeSql(item)+"'";
        }
        orders = orders.substring(1);
        String sql = " SELECT aor.ORDER_MAIN_NO  from  t_mall_active_order_record aor  "+
                       "where aor.ORDER_MAIN_NO in ("+orders+") and aor.`STATUS`=2 ";
        RecordSet records = new RecordSet();
        try{
            records =  getSqlExecutor_Read().executeRecordSet(sql);
        }catch (Exception e){
            log.error("查询已经分享过的订单号出错,sql="+sql+",错误消息="+e.getMessage());
        }
        record.put("data",records);
        return record;
    }

    @Override
    public String getActiveBindCode() {
        String sql = "SELECT a.BIND_CODE from t_mall_active a where a.ACTIVE_NAME='邀请好友抢红包活动' limit 1";
        // Cached for a day. A missing activity row makes toString throw on the null scalar.
        return getSqlExecutor_Read().executeScalar(sql,60*60*24).toString();
    }

    @Override
    public Record getActiveBindCode(String orderNo){
        // Decides which campaign an order belongs to. If the order total equals the growth plan's
        // activity amount and its BIND_CODE equals the growth plan's QR code, the code is returned
        // as growthBindCode. Otherwise the red packet activity's code is returned as bindCode.
        String sql = "SELECT om.TOTAL_AMOUNT,om.BIND_CODE from t_mall_order_main om where om.ORDER_MAIN_NO='"+escapeSql(orderNo)+"' limit 1 ";
        log.info("查询订单金额:"+sql);
        Record record = getSqlExecutor_Read().executeRecord(sql);
        Record temp = new Record();
        String bindCode = GlobalLogics.getMallGrowthPlanLogic().getQrBindCode();
        // Both amounts are compared as double values.
        if (record.getDecimal("TOTAL_AMOUNT").doubleValue()== GlobalLogics.getMallGrowthPlanLogic().getActiveAmount().doubleValue()
                &&record.getString("BIND_CODE","").equals(bindCode)){
            temp.put("growthBindCode", bindCode);
            log.info("退票变大活动订单f:"+orderNo);
        }else {

            //金额或活动码不匹配时取红包活动的活动码
            sql = "SELECT a.BIND_CODE from t_mall_active a where a.ACTIVE_NAME='邀请好友抢红包活动' limit 1";
            temp.put("bindCode",getSqlExecutor_Read().executeScalar(sql).toString());
        }
        return temp;
    }

    @Override
    public Integer getNewUserAmount(String inviteId) {
        // The largest coupon amount of the activity, which is index 0 of getRedPacket's sorted
        // list. An empty list or any other exception returns 15.
        try{
            RecordSet records = getRedPacket(inviteId);
            return records.get(0).getDecimal("AMOUNT").intValue();
        }catch (Exception e){
            return 15;
        }
    }

    @Override
    public Record startGroupon(Record record) {
        // Opens a group for a paid order, or reports the group the order already opened. Status 0
        // means the insert failed. Status 1 comes with inviteId, seconds to END_TIME, "only"
        // (group size), product name and delivery time.
        Record result = new Record();
        // 发起拼团所需人数
        int activeNum = getJoinNum(record.getString("bindcode",""));
        // status stays 0 unless one of the branches below succeeds.
        result.put("status",0);
        // One group per order. This lookup uses the write executor and no cache argument.
        String sql = "SELECT * from t_mall_active_groupon g where g.ORDER_MAIN_NO='"+escapeSql(record.getString("orderNo",""))+"' limit 1 " ;
        Record startRecord = getSqlExecutorExtend().executeRecord(sql);
        // 如果订单号已经发起过拼团则返回
        if (startRecord.size() >= 1) {
            result.put("inviteId", startRecord.getString("INVITE_ID",""));
            result.put("startTime", DateUtils.nowMillis());
            // seconds is the countdown from now to the group's END_TIME. Example: an END_TIME
            // three hours away gives 10800.
            long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),this.getCurentGrouponTime(startRecord.getString("INVITE_ID","")));
            result.put("seconds", seconds);
            // For an existing group, "only" is the full group size, not the number of places left.
            result.put("only",activeNum);
            Record tempGrouponIno = this.getStartGrouponInfo(record);
            result.put("proName",tempGrouponIno.getString("proName"));
            result.put("deliverTime",tempGrouponIno.getString("deliverTime"));
            result.put("status",1);
            return result;
        }else {
            // The new group starts with INVITE_COUNT 1, which is the starter, and stores JOIN_NUM
            // so later config changes do not change its size.
            String inviteId = RandomUtils.generateId() + "";
            // END_TIME is computed in SQL as now plus getGrouponTime(bindcode) hours. That value
            // is 24 when the config has no GROUPON_HOUR.
            sql = " INSERT INTO t_mall_active_groupon  " +
                    " (INVITE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,CREATE_TIME,END_TIME,IS_PRIZE,VERSION_DETAIL_ID,ORDER_MAIN_NO,ORDER_TYPE,SOURCE_TYPE,JOIN_NUM)  " +
                    " VALUES  " +
                    " ('" + inviteId + "','" + escapeSql(record.getString("bindcode",""))+ "','" + escapeSql(record.getString("customerId","")) +
                    "',1,now(),DATE_ADD(now(),INTERVAL " + this.getGrouponTime(record.getString("bindcode",""))+" HOUR),0,'"+escapeSql(record.getString("versionDetailId"))+"','"+escapeSql(record.getString("orderNo"))+"'," +
                            "1,'"+escapeSql(record.getString("sourceType","1"))+"',"+activeNum+")  ";
            // Everything below runs only after the insert succeeds.
            if (this.getSqlExecutorExtend().executeUpdate(sql) >= 1) {
                String startGrouponKey = inviteId + ":startGrouponKey";
                // The starter's order number is cached for 25 hours. joinGroupon reads it to
                // include the starter's order when the group fills.
                SpyMemcachedUtil.getInstance().put(startGrouponKey, record.getString("orderNo",""), 25*60*60);
                record.put("inviteId", inviteId);
                // joinNum is the number of friends still needed, used as {0} in the start notice.
                // Example: JOIN_NUM 3 gives 2.
                record.put("joinNum",activeNum - 1);
                result.put("inviteId", inviteId);
                result.put("startTime", DateUtils.nowMillis());
                // Countdown for the new group. With 24 hours configured this is 86400 seconds.
                long seconds = DateUtils.getDateDiffSecond(DateUtils.now(), DateUtils.getAddDateByHour(DateUtils.now(), this.getGrouponTime(record.getString("bindcode","")), "yyyy-MM-dd HH:mm:ss"));
                result.put("seconds", seconds);
                result.put("only",activeNum);
                Record tempGrouponIno = this.getStartGrouponInfo(record);
                result.put("proName",tempGrouponIno.getString("proName"));
                result.put("deliverTime",tempGrouponIno.getString("deliverTime"));
                result.put("status",1);
                //删除当天发起拼团缓存
                String startListKey = "groupon:list:key:" + DateUtils.date() + ":" + record.getString("bindcode","");
                SpyMemcachedUtil.getInstance().remove(startListKey);

                // sourceType "1" means an official-account order and gets the template notice with
                // a remaining count. Other values get the mini-program notice.
                if("1".equals(record.getString("sourceType","1"))){
                    record.put("remaining",activeNum - 1);
                    this.startGrouponNotice(record);
                }else{
                    this.startGrouponNotice4Mini(record);
                }
                this.recordUserType(record);
                //删除该订单的拼团缓存
                String key = "GROUPON:"+record.getString("orderNo", "");
                // Drops the order's "GROUPON:" cache entry.
                if (SpyMemcachedUtil.getInstance().get(key)!=null){
                    SpyMemcachedUtil.getInstance().remove(key);
                }
            }
        }
        return result;
    }



    private void recordUserType(Record record){
        // Publishes an "开团" analytics event on a one-thread pool. A customer with fewer than two
        // orders is labelled new.
        try {
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                public void run() {
                    //记录新老用户
                    int isNew = GlobalLogics.getMallCustomerLogic().getCustomerOrderNum(record.getString("customerId","")) >= 2 ? 0:1;
                    // userId is filled from the constant t_mall_white_list.fields.customerId, not
                    // from a value in record.
                    Map<String,Object> messageBody2 = new HashMap<String,Object>();
                    messageBody2.put("userId",t_mall_white_list.fields.customerId);
                    messageBody2.put("dataFrom","开团");
                    messageBody2.put("bindCode",record.getString("bindcode",""));
                    messageBody2.put("activeNo","");
                    messageBody2.put("versionName",isNew == 1 ? "新用户":"老用户");
                    messageBody2.put("createTime",DateUtils.now());
                    MessageQueue.getInstance().send(SensorsEventConstant.active_data,messageBody2);
                    log.info("开团新老用户埋点已写入");
                }
            });
            pool.shutdown();
        } catch (Exception e) { log.debug(e.getMessage());
        }
    }

    public Record startGroupon4Mini(Record record) {
        // Mini-program variant of startGroupon. It inserts with ORDER_TYPE 2 inside a transaction
        // and caches the buyer's mini-program open id for two days. For a new group "only" is
        // activeNum-1.
        Record result = new Record();
        int activeNum = getJoinNum(record.getString("bindcode",""));
        result.put("status",0);
        String sql = "SELECT * from t_mall_active_groupon g where g.ORDER_MAIN_NO='" +record.getString("orderNo","")+"' limit 1 ";
        Record startRecord = this.getSqlExecutorExtend_Read().executeRecord(sql);
        // For an existing group, seconds are measured to the row's own END_TIME.
        if(startRecord.size() >=1){//该订单已开团过
            result.put("inviteId",startRecord.getString("INVITE_ID",""));
            result.put("startTime", DateUtils.nowMillis());//毫秒
            long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),startRecord.getString("END_TIME",""));
            result.put("seconds",seconds);//秒
            result.put("only",activeNum);//邀友
            Record tempGrouponIno = getStartGrouponInfo(record);
            result.put("proName",tempGrouponIno.getString("proName"));
            result.put("deliverTime",tempGrouponIno.getString("deliverTime"));
            result.put("status",1);
            return  result;
        }
        String inviteId = String.valueOf(RandomUtils.generateId());
        List<String> sqllist = new ArrayList<>();
        // sourceType and activeNum are spliced unquoted as numbers.
        sql = " INSERT INTO t_mall_active_groupon " +
                "  (INVITE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT," +
                "CREATE_TIME,END_TIME,IS_PRIZE,VERSION_DETAIL_ID,ORDER_MAIN_NO," +
                "ORDER_TYPE,SOURCE_TYPE,JOIN_NUM) " +
                "  VALUES " +
                "  ('"+inviteId+"','"+record.getString("bindcode","")+"','"+record.getString("customerId","")+"',1," +
                "now(),DATE_ADD(now(),INTERVAL "+getGrouponTime(record.getString("bindcode",""))+" HOUR),0,'"+record.getString("versionDetailId")+"','"+record.getString("orderNo")+"'," +
                "2,"+ record.getString("sourceType","1")+","+activeNum+")  ";
        sqllist.add(sql);
        ServiceResult serviceResult = this.getSqlExecutorExtend().updateWithTrans(sqllist);
        if(serviceResult.success()){
            //开团存储至缓存库，发送模板消息
            String startGrouponKey = inviteId+":startGrouponKey";
            // 90000 seconds is 25 hours, the same lifetime startGroupon uses for this key.
            SpyMemcachedUtil.getInstance().put(startGrouponKey, record.getString("orderNo",""), 90000);
            record.put("inviteId",inviteId);
            record.put("joinNum",activeNum -1);
            String miniOppenIdKey = record.getString("customerId","") + ":OPPENID";
            // joinGroupon and joinGroupon4Mini also write this customerId+":OPPENID" key.
            SpyMemcachedUtil.getInstance().put(miniOppenIdKey,record.getString("oppenId",""), 3600*24*2 );//存儲openId2天

            startGrouponNotice4Mini(record);
            result.put("inviteId",inviteId);
            result.put("startTime", DateUtils.nowMillis());//毫秒
            long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),DateUtils.getAddDateByHour(DateUtils.now(),getGrouponTime(record.getString("bindcode","")),"yyyy-MM-dd HH:mm:ss"));
            result.put("seconds",seconds);//秒
            result.put("only",activeNum  - 1);//邀友
            Record tempGrouponIno = getStartGrouponInfo(record);
            result.put("proName",tempGrouponIno.getString("proName"));
            result.put("deliverTime",tempGrouponIno.getString("deliverTime"));
            result.put("status",1);
            String startListKey = "groupon:list:key:" + DateUtils.date() + ":" + record.getString("bindcode","");
            SpyMemcachedUtil.getInstance().remove(startListKey);//开团列表
        } else {
            result.put("inviteId","");
            log.error("写入开团记录出错"+record.toString()+",sql="+sql+"："+"错误消息:"+serviceResult.getFirstErrorDescription());
        }
        // The order's polling cache entry is dropped whether or not the insert succeeded.
        String key = "GROUPON:" + record.getString("orderNo","");
        if(SpyMemcachedUtil.getInstance().get(key)!=null){
            SpyMemcachedUtil.getInstance().remove(key);
        }
        return result;
    }

    public RecordSet getAllStartGrouponList(Record record) {

        // The whole list is cached under one key for 600 seconds.
        String key = "All:Start:Groupon:List";
        RecordSet recordSet = (RecordSet) SpyMemcachedUtil.getInstance().get(key);
        if(recordSet != null ){
            return recordSet;
        }
        // Lists promotions that are currently open, together with their group-buy config, for the
        // given platform. The main group is sorted first.
        String sql = "SELECT a.ACTIVE_NO,pp.PROMOTION_PRICE,pp.ORIGIN_PRICE,p.PROMOTION_NAME,pp.PROMOTION_PRODUCT_ID,c.JOIN_NUM joinNum,c.IS_MAIN from t_mall_promotion p " +
                "JOIN t_mall_active a on a.ACTIVE_NO =p.ACTIVE_NO " +
                " JOIN t_mall_promotion_product pp on pp.PROMOTION_ID=p.PROMOTION_ID " +
                " JOIN t_mall_active_groupon_config c on c.ACTIVE_NO=a.ACTIVE_NO " +
                " where p.CREATE_TIME<=now() and p.END_TIME>now() " +
                " and a.CREATE_TIME<=now() and a.END_TIME>now() " +
                " and pp.ISSHOW=1   and p.`STATUS`=1 " +
                " and c.`PLATFORM_ID`="+record.getString("platformId","1")+" ORDER BY c.IS_MAIN desc ";
        recordSet = this.getSqlExecutorExtend_Read().executeRecordSet(sql,600);
        for(Record item :recordSet){
            Record tempRecord = new Record();
            // A config without JOIN_NUM shows a group size of 3.
            if(StringUtil.isEmpty(item.getString("joinNum",""))){
                item.put("joinNum",3);
            }
            // BIND_CODE comes from the first qrcode the active logic returns for the activity.
            item.put("BIND_CODE",GlobalLogics.getMallActiveLogic().getQrcodeBindCodeByActiveNo(item.getString("ACTIVE_NO","")).getFirstRecord().getString("BIND_CODE",""));
            // Only the first picture's HEAD_IMG_L is kept as groupPic.
            RecordSet recordSetPic = GlobalLogics.getSysProduct().getAllProPics(item.getString("PROMOTION_PRODUCT_ID",""),record.getInteger("picType",1));
            for (Record pic : recordSetPic) {
                item.put("groupPic",pic.getString("HEAD_IMG_L",""));
                break;
            }
            //参与拼团的头像图片
            item.put("joinGrouponPics",getJoinGrouponImg(item.getString("ACTIVE_NO","")));
        }
        // If no row is flagged main, the first row is marked IS_MAIN=1 so the client always has
        // one main group.
        if(recordSet!=null && recordSet.size()>=1 && recordSet.getFirstRecord().getInteger("IS_MAIN",0) == 0){
            recordSet.getFirstRecord().put("IS_MAIN",1);
        }
        SpyMemcachedUtil.getInstance().put(key,recordSet,600);
        return recordSet;
    }
    public Record getGrouponItemList(Record record) {//只通过bindcode获取推广产品信息
        // Cached per bind code for 600 seconds. Only qrcodes of ACTIVE_TYPE=1 match.
        String key = "All:Start:Groupon:Item:"+record.getString("bindcode","");
        Record result = (Record) SpyMemcachedUtil.getInstance().get(key);
        if(result != null ){
            return result;
        }
        String sql = "SELECT a.ACTIVE_NO,pp.PROMOTION_PRICE,pp.ORIGIN_PRICE,p.PROMOTION_NAME,pp.PROMOTION_PRODUCT_ID,q.BIND_CODE,c.JOIN_NUM joinNum,c.IS_MAIN from t_mall_promotion p " +
                "JOIN t_mall_active a on a.ACTIVE_NO =p.ACTIVE_NO " +
                " JOIN t_mall_promotion_product pp on pp.PROMOTION_ID=p.PROMOTION_ID " +
                " JOIN t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO " +
                " JOIN t_mall_active_groupon_config c on c.ACTIVE_NO=a.ACTIVE_NO " +
                " where p.CREATE_TIME<=now() and p.END_TIME>now() " +
                " and a.CREATE_TIME<=now() and a.END_TIME>now() " +
                " and pp.ISSHOW=1   and p.`STATUS`=1 " +
                " and q.BIND_CODE='"+record.getString("bindcode","")+"'  and q.ACTIVE_TYPE=1  limit 1 ";
        result = this.getSqlExecutorExtend_Read().executeRecord(sql,600);
        // Picture type defaults to 9 here. Every picture is returned with its HEAD_IMG_L and
        // PIC_TYPE.
        RecordSet recordSetPic = GlobalLogics.getSysProduct().getAllProPics(result.getString("PROMOTION_PRODUCT_ID",""),record.getInteger("picType",9));
        List<Record> grouppic = new ArrayList<>();
        RecordSet recordSetPicList = new RecordSet();
        for (Record pic : recordSetPic) {
            pic.put("groupPic",pic.getString("HEAD_IMG_L",""));
            Record item = new Record();
            item.put("groupPic",pic.getString("HEAD_IMG_L",""));
            item.put("PIC_TYPE",pic.getString("PIC_TYPE",""));
            recordSetPicList.add(item);
        }
        result.put("groupPicList",recordSetPicList);
        SpyMemcachedUtil.getInstance().put(key,result,600);
        return result;
    }
    //推广产品的第一张图片
    public String getGroupPicList(Record record) {
        // Returns the first picture URL of the promotion behind the bind code, or "" when there is
        // none.
        String sql = "SELECT pp.ORIGIN_PRICE,p.PROMOTION_NAME,pp.PROMOTION_PRODUCT_ID     " +
                "from t_mall_promotion p      " +
                "JOIN t_mall_promotion_product pp on pp.PROMOTION_ID=p.PROMOTION_ID       " +
                "JOIN t_mall_active a on a.ACTIVE_NO=p.ACTIVE_NO     " +
                "JOIN t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO     " +
                "WHERE q.BIND_CODE='"+record.getString("bindcode","")+"' limit 1 ";
        Record result = this.getSqlExecutorExtend_Read().executeRecord(sql,600);
        RecordSet recordSetPic = GlobalLogics.getSysProduct().getAllProPics(result.getString("PROMOTION_PRODUCT_ID",""),record.getInteger("picType",1));
        String picUrl = "";
        for (Record pic : recordSetPic) {
            picUrl = pic.getString("HEAD_IMG_L","");
            break;
        }
        return picUrl;
    }
    private RecordSet getJoinGrouponImg(String activeNo){
        // Avatars of the two most recent paid orders (status 3 to 19) in the activity, cached for
        // 600 seconds.
        String sql = "SELECT c.HEAD_IMAGE_URL " +
                " from t_mall_order_main om JOIN t_mall_customer c on c.CUSTOMER_ID=om.CUSTOMER_ID where " +
                "om.ACTIVE_NO='"+activeNo+"' and om.`STATUS`>=3 and  om.`STATUS`<20 ORDER BY om.ORDER_MAIN_NO desc LIMIT 2";
        return this.getSqlExecutorExtend_Read().executeRecordSet(sql,600);
    }
    private Record getStartGrouponInfo(Record record){//通过订单获取
        // The callers in this class read only proName and deliverTime from the result. The extra
        // fields are filled only when record has no inviteId.
        Record result = new Record();
        String sql = "";
        if(StringUtil.isEmpty(record.getString("inviteId",""))){
            String inviteId = "SELECT g.INVITE_ID,g.INVITE_COUNT,g.CREATE_TIME " +
                    "from t_mall_active_groupon g where g.ORDER_MAIN_NO='"+record.getString("orderNo","") +"' ";
            Record startRecord = this.getSqlExecutorExtend_Read().executeRecord(inviteId);
            result.put("inviteId",startRecord.getString("INVITE_ID",""));
            result.put("startTime", startRecord.getString("CREATE_TIME",""));
            long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),getCurentGrouponTime(record.getString("inviteId","")));
            result.put("seconds",seconds);//秒
            result.put("only",getJoinNumByInviteId(record.getString("inviteId",""),record.getString("bindcode","")) - startRecord.getInteger("INVITE_COUNT",0));//邀友
        }
        // Product name and delivery date come from the order's group product line, the one with
        // GROUP_TYPE=2.
        sql = "SELECT p.PRODUCT_NAME,o.DELIVER_DATE from t_mall_order_product p  JOIN t_mall_order o on o.ORDER_MAIN_NO=p.ORDER_MAIN_NO  where  p.GROUP_TYPE=2 and p.ORDER_MAIN_NO='"+record.getString("orderNo","")+"' limit 1 ";
        Record groupRecord = this.getSqlExecutorExtend_Read().executeRecord(sql);
        result.put("proName",groupRecord.getString("PRODUCT_NAME",""));
        result.put("deliverTime",groupRecord.getString("DELIVER_DATE",""));
        return result;
    }

    private void startGrouponNotice(final Record startRecord){
        //发送开团成功模板消息
        try {
            // The notice is built and sent on a one-thread pool. Exceptions inside run are not
            // caught by this try, which only covers submission.
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                public void run() {
                    String oppenId = "";
                    // The recipient is the order owner's official-account open id, not a value
                    // from startRecord.
                    t_mall_order_main orderMain = queryEntity(t_mall_order_main.class,startRecord.getString("orderNo",""));
                    oppenId =  GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(orderMain.getCustomerId(),1);
                    String orderNo = startRecord.getString("orderNo","");
                    TemplateStartGrouponSuccessMessage templateStartGrouponSuccessMessage = new TemplateStartGrouponSuccessMessage();
                    int messagId = 27;
                    if("21".equals(startRecord.getString("platFormId",""))){
                        messagId = 40;
                    }
                    // The template row is selected by
                    // TemplateStartGrouponSuccessMessage.message_id and cached for 300 seconds.
                    Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateStartGrouponSuccessMessage.message_id,300);
                    templateStartGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
                    TemplateData d0 = new TemplateData();
                    d0.setColor(message.getString("TOP_COLOR"));
                    // FIRST is a pattern whose {0} is joinNum, the number of friends still needed.
                    String first = MessageFormat.format(message.getString("FIRST"),startRecord.getString("joinNum"));
                    d0.setValue(first);
                    templateStartGrouponSuccessMessage.setFirst(d0);
                    TemplateData d1 = new TemplateData();
                    templateStartGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
                    d1.setColor(message.getString("TOP_COLOR"));
                    // Platform "21" gets a different keyword1 label.
                    d1.setValue("21".equals(startRecord.getString("platFormId","")) ? "团购":"乐纯团购活动");
                    templateStartGrouponSuccessMessage.setKeyword1(d1);
                    Record record = getSqlExecutor_Read().executeRecord( "SELECT g.PRODUCT_NAME,g.TOTAL_PRICE,o.DELIVER_DATE from t_mall_order_product g " +
                            "join t_mall_order o on o.ORDER_MAIN_NO=g.ORDER_MAIN_NO where g.ORDER_MAIN_NO='"+orderNo+"'  and g.GROUP_TYPE=2 ");
                    String productName = record.getString("PRODUCT_NAME","");
                    TemplateData d2 = new TemplateData();
                    d2.setColor("#000000");
                    d2.setValue(productName);
                    templateStartGrouponSuccessMessage.setKeyword2(d2);
                    //团购订单的实际支付金额
                    String price = record.getString("TOTAL_PRICE","");
                    TemplateData d3 = new TemplateData();
                    d3.setColor("#000000");
                    d3.setValue(price);
                    templateStartGrouponSuccessMessage.setKeyword3(d3);
                    // keyword4 shows the group size from getJoinNumByInviteId.
                    String num =  String.valueOf(getJoinNumByInviteId(record.getString("inviteId",""),StringUtil.isNotEmpty(orderMain.getBindCode())?orderMain.getBindCode():""));
                    TemplateData d4 = new TemplateData();
                    d4.setColor("#000000");
                    d4.setValue(num);
                    templateStartGrouponSuccessMessage.setKeyword4(d4);
                    // substring(5,16) of a "yyyy-MM-dd HH:mm:ss" value keeps "MM-dd HH:mm". Start
                    // is now and end is the group's END_TIME.
                    String remarkText = MessageFormat.format(message.getString("REMARK"),DateUtils.now().substring(5,16),getCurentGrouponTime(startRecord.getString("inviteId","")).substring(5,16));
                    TemplateData remark = new TemplateData();
                    remark.setColor(message.getString("TOP_COLOR"));
                    remark.setValue(remarkText);
                    templateStartGrouponSuccessMessage.setRemark(remark);
                    String url = message.getString("URL","");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = sdf.parse(record.getString("DELIVER_DATE"));
                    } catch (ParseException e) {
                    }
                    // The link template receives, in order: order no, bind code, kaituan (default
                    // "1"), invite id, source, delivery time in epoch milliseconds, and the
                    // constant 4.
                    url= MessageFormat.format(url,orderNo,StringUtil.isNotEmpty(orderMain.getBindCode())?orderMain.getBindCode():"",
                            startRecord.getString("kaituan","1"),startRecord.getString("inviteId",""),startRecord.getString("source",""),String.valueOf(date.getTime()),4
                    );
                    log.info("模板消息内容:"+templateStartGrouponSuccessMessage.toString());
                    // When the template send succeeds, a page view is recorded. When it fails, a
                    // customer-service text with the same link is sent instead.
                    boolean b = JwTemplateMessageAPI.sendTemplateMsg4platFormId(templateStartGrouponSuccessMessage, oppenId, url, message.getString("TOP_COLOR"),startRecord.getInteger("platFormId",0));
                    if(b){
                        recordPvByCustomerId(record.getString("customerId",""),"start_succ_notice","",startRecord.getString("bindcode"));
                    } else {
                        String temp = MessageFormat.format("您参与的团购差{0}个好友就能拼团成功了。",startRecord.getString("remaining",""))+ "<a href='" + url + "'>现在将您的团购页面分享给好友，一起分享乐纯滋味吧~>></a>";
                        JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),oppenId,temp);
                    }
                }
            });
            pool.shutdown();
        } catch (Exception e) { log.debug(e.getMessage());
            }
    }





	/**
	 * 拼团开始通知 微信小程序
	 */
	private void startGrouponNotice4Mini(Record startRecord){
		//开启线程池
		ExecutorService pool = Executors.newFixedThreadPool(1);
		// Mini-program start notice, built with template 34 and a form id consumed for the
		// starter. All exceptions inside are swallowed.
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
					Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=34 ",300);
					templateStartGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
					// The recipient is reset to the starter's mini-program open id, replacing the
					// order owner lookup above.
					oppenId= GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(startRecord.getString("customerId",""),2);
					templateStartGrouponSuccessMessage.setTouser(oppenId);
					// Each send uses up one stored mini-program form id of the customer.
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
					// The page link takes five arguments: order no, bind code, kaituan, invite id
					// and source.
					url=MessageFormat.format(url,orderNo,startRecord.getString("bindcode",""),startRecord.getString("kaituan","1"),
							startRecord.getString("inviteId",""),startRecord.getString("source",""));
					templateStartGrouponSuccessMessage.setPage(url);
					templateStartGrouponSuccessMessage.setData(data);
					log.info("模板消息内容:"+templateStartGrouponSuccessMessage.toString());
					boolean b= JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(templateStartGrouponSuccessMessage);
					// A failed mini-program send falls back to the official-account notice.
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
		// Mini-program join notice built from template 36 for the joiner. There is no fallback
		// when the send fails.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String oppenId = startRecord.getString("oppenId","");
					String orderNo = startRecord.getString("orderNo","");
					MiniProgramsTemplateMessageSend templateStartGrouponSuccessMessage=new MiniProgramsTemplateMessageSend();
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
					// keyword4 shows the group size, taken from the group row or the config.
					num= String.valueOf(getJoinNumByInviteId(startRecord.getString("inviteId",""),startRecord.getString("bindcode","") ));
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
					url=MessageFormat.format(url,orderNo,startRecord.getString("bindcode",""),startRecord.getString("kaituan","1"),
							startRecord.getString("inviteId",""),startRecord.getString("source",""));
					templateStartGrouponSuccessMessage.setPage(url);
					templateStartGrouponSuccessMessage.setData(data);
					log.info("模板消息内容:"+templateStartGrouponSuccessMessage.toString());
					JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(templateStartGrouponSuccessMessage);
				}catch (Exception e){
				}
			}
		});
		pool.shutdown();
	}

	@Override
	public Integer getJoinedNum(Record record) {
		// Returns the cached joiner count for an invite, or null when the key is absent or has
		// expired.
		String keyNum= record.getString("inviteId","")+":joinedGrouponKey:Num";
		return (Integer) SpyMemcachedUtil.getInstance().get(keyNum);
	}

	@Override
	public void addJoinedNum(Record record) {
		//记录参团人数
		String keyNum= record.getString("inviteId","")+":joinedGrouponKey:Num";
		// Increments the joiner count, starting at 1 when absent, with a 25-hour lifetime.
		SpyMemcachedUtil.getInstance().incr(keyNum,1,1L,25*60*60);
	}

	@Override
	public void removeJoinedNum(Record record) {
		//记录参团人数
		String keyNum= record.getString("inviteId","")+":joinedGrouponKey:Num";
		// Decrements the same counter, with the same 25-hour lifetime.
		SpyMemcachedUtil.getInstance().decr(keyNum,1,1L,25*60*60);
	}

	@Override
	public BaseReponse<String> joinGroupon(Record record) {
		// Official-account join flow. It checks for duplicates, reserves a place in the cached
		// joiner count, inserts the detail row and bumps INVITE_COUNT in one transaction, and when
		// this join fills the group it also moves every order in the group to status 3. Status 1
		// means joined or already handled, 0 means the transaction failed.
		BaseReponse<String> baseReponse=new BaseReponse<>();
		//非首单，参团
		if(exists("SELECT 1 from t_mall_active_groupon_detail g where g.ORDER_MAIN_NO='"+sqlValue(record.getString("orderNo",""))+"'")){
			//已参团
			baseReponse.setstatus(1);
			// An order with an existing detail row counts as already joined.
			return baseReponse;
		}
		//防止订单重复参团
		String keyNumOrder= record.getString("orderNo","")+":joinedGrouponKey:Num";
		// The per-order key blocks a repeat join of the same order for 300 seconds. A repeat
		// inside that window returns status 1 without doing anything.
		if(SpyMemcachedUtil.getInstance().get(keyNumOrder)==null){
			SpyMemcachedUtil.getInstance().put(keyNumOrder, 1, 300);
			//记录参团人数
			String keyNum= record.getString("inviteId","")+":joinedGrouponKey:Num";
			// The per-invite counter reserves places before any database write, so concurrent
			// joiners past the limit are diverted quickly.
			Integer joinedNum=(Integer) SpyMemcachedUtil.getInstance().get(keyNum);
			int grouponNum=getJoinNumByInviteId(record.getString("inviteId",""),record.getString("bindcode",""));
			if(joinedNum != null){
				log.info("记录参团人数:"+joinedNum);
				// Over capacity once joiners reach size-1. Example: group size 3 with 2 joiners
				// counted means a third joiner overflows. That order is moved to status 3 on its
				// own and sent a success notice instead of joining the group row.
				if(joinedNum>=grouponNum-1){//拼团超额 直接为成功订单
					log.info("超员订单:"+joinedNum+",输入参数:"+record.toString());
					baseReponse.setstatus(1);
					setGrouponedByOrderNo(record);
					return baseReponse;
				}
				// The reservation is written back with a 25-hour lifetime, matching addJoinedNum.
				joinedNum=joinedNum+1;
				SpyMemcachedUtil.getInstance().put(keyNum, joinedNum, 25*60*60);//缓存25小时
			}else{
				joinedNum=1;
				SpyMemcachedUtil.getInstance().put(keyNum, joinedNum, 25*60*60);//缓存25小时
			}
			String sql="";//插入拼团详情表
			// num is the number of joiners needed besides the starter.
			int num=grouponNum-1;
			List<String> sqllist=new ArrayList<>();
			//邀请人已邀请次数
			String sqlInviteNum="SELECT g.INVITE_COUNT,c.CHANNEL_CUSTOMER_ID,g.ORDER_MAIN_NO,g.CUSTOMER_ID from t_mall_active_groupon g  JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.INVITE_ID='"+sqlValue(record.getString("inviteId",""))+"'";
			//下单数不少于2为3，否则为2
			int isNew=GlobalLogics.getMallCustomerLogic().getCustomerOrderNum(record.getString("customerId",""))>=2?3:2;
			// CUSTOMER_ID stores record "source", which is the starter's customer id
			// (getGrouponList exposes it under that alias). ACCEPT_CUSTOMER_ID is the joiner.
			// isNew is 3 for customers with two or more orders, otherwise 2.
			sql=" INSERT INTO t_mall_active_groupon_detail "+
					"  (INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,STATUS,ORDER_MAIN_NO,VERSION_DETAIL_ID,SOURCE_TYPE,ISNEW) "+
					"  VALUES "+
					"  ('"+sqlValue(record.getString("inviteId",""))+"',now(),'"+sqlValue(record.getString("bindcode",""))+"','"+sqlValue(record.getString("source",""))+"','"+sqlValue(record.getString("customerId",""))+"',0,'"+sqlValue(record.getString("orderNo",""))+"','"+sqlValue(record.getString("versionDetailId"))+"','"+sqlValue(record.getString("sourceType","1"))+"',"+isNew+") ";
			sqllist.add(sql);
			String sqlGroup="";
			// INVITE_COUNT is read before the update. It includes the starter, so equality with
			// num means this joiner fills the group.
			Record recordInviteInfo=getSqlExecutorExtend_Read().executeRecord(sqlInviteNum);
			//参团人数
			int joinNum=recordInviteInfo.getInteger("INVITE_COUNT",1);
			//距离中奖剩余人数
			int remaining=grouponNum-joinNum;
			// Example with size 3: the first joiner sees INVITE_COUNT 1, not equal to 2, and
			// joins. The second sees 2 and completes the group.
			if(joinNum==num){
				// Completion sets IS_PRIZE=1 and PRIZE_TIME. The INVITE_COUNT<size condition stops
				// the count from passing the group size.
				sqlGroup="UPDATE t_mall_active_groupon set INVITE_COUNT=INVITE_COUNT+1,IS_PRIZE=1,PRIZE_TIME='"+DateUtils.now()+"'  where INVITE_ID='"+sqlValue(record.getString("inviteId",""))+"' and INVITE_COUNT<"+grouponNum;
				String joinOrderNos="";
				String startGrouponKey=record.getString("inviteId","")+":startGrouponKey";
				// The starter's order comes from the 25-hour cache written by startGroupon, or
				// from the group row when the cache has expired.
				String startOrder=(String)SpyMemcachedUtil.getInstance().get(startGrouponKey);
				if(StringUtil.isNotEmpty(startOrder)){
					joinOrderNos="'"+sqlValue(String.valueOf(SpyMemcachedUtil.getInstance().get(startGrouponKey)))+"'";
				}else{
					joinOrderNos="'"+sqlValue(recordInviteInfo.getString("ORDER_MAIN_NO",""))+"'";
				}

				// setDeliverOrder appends status 2-to-3 updates for the starter, every STATUS=0
				// joiner and this order to the same transaction.
				setDeliverOrder(record,sqllist,joinOrderNos);

			}else{
				//更新参团人数,
				sqlGroup="UPDATE t_mall_active_groupon set INVITE_COUNT=INVITE_COUNT+1 where INVITE_ID='"+sqlValue(record.getString("inviteId",""))+"' and INVITE_COUNT<"+grouponNum;
			}
			sqllist.add(sqlGroup);
			// The detail insert, any order updates and the group update commit or fail together.
			ServiceResult serviceResult=getSqlExecutorExtend().updateWithTrans(sqllist);
			if(serviceResult.success()){
				//缓存小程序openId
				String miniOppenIdKey=record.getString("customerId","")+":OPPENID";
				// The joiner's open id is cached for 25 hours under customerId+":OPPENID".
				SpyMemcachedUtil.getInstance().put(miniOppenIdKey,record.getString("oppenId",""),25*60*60);
				log.info("拼团成功"+record.toString());
				Record joinGrouponMessage=new Record();//拼团成功提示
				joinGrouponMessage.put("nickName",record.getString("nickName"));
				joinGrouponMessage.put("qUrl",record.getString("qUrl"));
				joinGrouponMessage.put("seconds",1);
				String joinStatus="参团成功";
				if(joinNum==num){
					// Completion notices go to all members, through official-account or
					// mini-program depending on this joiner's source type.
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
					String startListKey="groupon:list:key:"+DateUtils.date()+":"+record.getString("bindcode","");
					// The day's list cache is dropped because a full group leaves the IS_PRIZE=0
					// list.
					SpyMemcachedUtil.getInstance().remove(startListKey);
					joinStatus="拼团成功";
				}else{
					//向团长发送模板消息
					record.put("remaining",remaining-1);
					// Before the notice, remaining is size minus INVITE_COUNT. After this join it
					// drops by one. Example: size 3, count 1 gives remaining 2, and 1 is shown.
					record.put("dateTime",DateUtils.nowMillis());
					record.put("grouponNum",grouponNum);//总人数
					record.put("joinNum",remaining-1);
					if("1".equals(record.getString("sourceType","1"))){
						startGrouponNotice(record);
					}else{
						startGrouponNotice4Mini(record);
					}
					// The starter's channel id receives the keep-sharing message.
					String oppenId= recordInviteInfo.getString("CHANNEL_CUSTOMER_ID","");
					record.put("inviteOppenId",oppenId);
					//发送给团长留言
					noticeGrouponerShare(record);
				}
				//remove缓存
				String key = "GROUPON:" + record.getString("orderNo", "");
				// The joined order's polling cache is cleared.
				if (SpyMemcachedUtil.getInstance().get(key) != null) {
					SpyMemcachedUtil.getInstance().remove(key);
				}
				//拼团埋点数据
				Map<String, Object> messageBody2 = new HashMap<String, Object>();
				// The "拼团" analytics event carries either join success or group success as
				// versionName.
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
				// On a failed transaction the reserved place is returned to the cached count.
				SpyMemcachedUtil.getInstance().put(keyNum, joinedNum, 25*60*60);//缓存25小时
				Record paraRecord =new Record();
				paraRecord.put("INVITE_ID",record.getString("inviteId"));
				paraRecord.put("ORDER_MAIN_NO",record.getString("orderNo"));
				paraRecord.put("CHANNEL_CUSTOMER_ID",record.getString("oppenId"));
				paraRecord.put("BIND_CODE",record.getString("bindcode"));
				paraRecord.put("CUSTOMER_ID",record.getString("customerId"));
				// The failure notice reads SEL_REASON and PLATFORM_ID from record.
				record.put("SEL_REASON","团购拼团超员");
				record.put("PLATFORM_ID","0");
				joinGrouponNoticeFail(record);
			}

			// Status is 1 only when the transaction succeeded.
			baseReponse.setstatus(serviceResult.success()?1:0);
			return baseReponse;
		}else{
			// A second request for the same order inside the 300-second window reports success
			// without acting.
			baseReponse.setstatus(1);
			return baseReponse;
		}
	}

	/**
	 * 转义SQL字符串字面量中的特殊字符
	 */
	private static String sqlValue(String value) {
		// Same escaping rule as escapeSql: backslashes doubled first, then single quotes doubled.
		// Null stays null.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}




    /**
     * Sends group-complete template messages to the starter and every member whose order status is
     * 3 to 19, on a one-thread pool. A five-minute cache key per recipient suppresses repeats. A
     * failed template falls back to a customer-service text.
     */
    @Override
    public void joinGrouponNoticeSuccess(String inviteId, String orderNo,String bindCode) {
        try {
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    // One message object is built once and reused for every recipient. Only FIRST
                    // changes per member.
                    TemplateJoinGrouponSuccessMessage templateJoinGrouponSuccessMessage = new TemplateJoinGrouponSuccessMessage();
                    com.mirifen.basedevss.base.data.Record message = MallRedPachetsImpl.this.getSqlExecutor_Read()
                            .executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateJoinGrouponSuccessMessage.message_id, 300);
                    templateJoinGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));

                    Record record = MallRedPachetsImpl.this.getSqlExecutor_Read().executeRecord("SELECT g.PRODUCT_NAME,g.TOTAL_PRICE from t_mall_order_product g where g.ORDER_MAIN_NO='" + escapeSqlLiteral(orderNo) + "'  and g.GROUP_TYPE=2 ");
                    String productName = record.getString("PRODUCT_NAME", "");
                    TemplateData d1 = new TemplateData();
                    d1.setColor("#000000");
                    d1.setValue(productName);
                    templateJoinGrouponSuccessMessage.setKeyword1(d1);

                    String grouponer = "SELECT c.CHANNEL_CUSTOMER_ID,c.NICK_NAME from t_mall_active_groupon g JOIN  t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "'";
                    Record grouponerRecord = MallRedPachetsImpl.this.getSqlExecutor_Read().executeRecord(grouponer);
                    // keyword2 carries the starter's nickname.
                    String price = grouponerRecord.getString("NICK_NAME", "");
                    TemplateData d2 = new TemplateData();
                    d2.setColor("#000000");
                    d2.setValue(price);
                    templateJoinGrouponSuccessMessage.setKeyword2(d2);

                    String num = String.valueOf(getJoinNumByInviteId(inviteId,bindCode));
                    TemplateData d3 = new TemplateData();
                    d3.setColor("#000000");
                    d3.setValue(num);
                    templateJoinGrouponSuccessMessage.setKeyword3(d3);


                    String startTime = "SELECT g.CREATE_TIME,g.END_TIME from t_mall_active_groupon g where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "' limit 1 ";
                    Record startTimeRecord = MallRedPachetsImpl.this.getSqlExecutorExtend_Read().executeRecord(startTime);
                    // Start and end are shown as MM-dd HH:mm from the group's CREATE_TIME and
                    // END_TIME.
                    String remarkText = MessageFormat.format(message.getString("REMARK"), startTimeRecord.getString("CREATE_TIME").substring(5, 16), startTimeRecord.getString("END_TIME","").substring(5, 16));
                    TemplateData remark = new TemplateData();
                    remark.setColor(message.getString("TOP_COLOR"));
                    remark.setValue(remarkText);
                    templateJoinGrouponSuccessMessage.setRemark(remark);

                    //t_mall_active_groupon_detail
                    String sql = "SELECT c.CUSTOMER_ID,o.DELIVER_DATE,o.STATUS from t_mall_active_groupon g JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID join t_mall_order o on g.ORDER_MAIN_NO=o.ORDER_MAIN_NO where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "' UNION ALL SELECT c.CUSTOMER_ID,o.DELIVER_DATE,o.STATUS from t_mall_active_groupon_detail g JOIN t_mall_customer c on c.CUSTOMER_ID=g.ACCEPT_CUSTOMER_ID  join t_mall_order o on g.ORDER_MAIN_NO=o.ORDER_MAIN_NO where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "'";
                    // The UNION ALL lists the starter's order first, then every joiner's order,
                    // each with delivery date and status.
                    RecordSet recordSet = MallRedPachetsImpl.this.getSqlExecutorExtend_Read().executeRecordSet(sql);
                    String key = "gronponSuccess:notice:" + inviteId+":";
                    for (Record item : recordSet) {
                        // Only paid, unrefunded orders (status 3 to 19) receive the message.
                        if (item.getInteger("STATUS",0) >= 3 &&  item.getInteger("STATUS",0) < 20){
                            key = key + item.getString("CUSTOMER_ID", "");
                            log.info("推送拼团成功消息:" + key);
                            // substring(0,11) of "yyyy-MM-dd HH:mm:ss" keeps the date plus the
                            // following space.
                            String firest = MessageFormat.format(message.getString("FIRST"), item.getString("DELIVER_DATE").substring(0,11));
                            TemplateData d0 = new TemplateData();
                            d0.setColor(message.getString("TOP_COLOR"));
                            d0.setValue(firest);
                            templateJoinGrouponSuccessMessage.setFirst(d0);

                            String oppenId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(item.getString("CUSTOMER_ID", ""),1);
                            if (SpyMemcachedUtil.getInstance().get(key) == null) {
                                boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateJoinGrouponSuccessMessage, oppenId, "",message.getString("TOP_COLOR"));
                                if (b){
                                    // The key is stored for 300 seconds only after a successful
                                    // send, so a failed send can be retried.
                                    SpyMemcachedUtil.getInstance().put(key, 1, 300);
                                    recordPvByCustomerId(item.getString("CUSTOMER_ID", ""),"join_succ_notice","",bindCode);
                                }else{
                                    JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), oppenId, MessageFormat.format("你参与的示例团购活动拼团成功！我们将于{0}为您配送", item.getString("DELIVER_DATE").substring(0,11)));
                                }
                                log.info("拼团模板消息发送:" + b + ",参数:" + item.toString());
                            }
                        }
                    }
                }
            });
            pool.shutdown();
        } catch (Exception e) {
            log.debug(e.getMessage());
        }

    }

    @Override
    public void joinGrouponNoticeSuccess4Mini(String inviteId, String orderNo,String bindCode) {
        try {
            // Mini-program version using template 35 with keyword4 "已成团" emphasised. Members with
            // status above 1 and below 20 are messaged, each with one of their own form ids.
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    MiniProgramsTemplateMessageSend templateJoinGrouponSuccessMessage = new MiniProgramsTemplateMessageSend();
                    com.mirifen.basedevss.base.data.Record message = MallRedPachetsImpl.this.getSqlExecutor_Read()
                            .executeRecord("select * from t_mall_template_message where MESSAGE_ID=35 ", 300);
                    templateJoinGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
                    com.mirifen.basedevss.base.data.RecordSet data = new RecordSet();
                    Record record = MallRedPachetsImpl.this.getSqlExecutor_Read().executeRecord("SELECT g.PRODUCT_NAME,g.TOTAL_PRICE from t_mall_order_product g where g.ORDER_MAIN_NO='" + escapeSqlLiteral(orderNo) + "'  and g.GROUP_TYPE=2 ");
                    String productName = record.getString("PRODUCT_NAME", "");
                    Record data1 = new Record();
                    TemplateData d1 = new TemplateData();
                    d1.setColor("#000000");
                    d1.setValue(productName);
                    data1.put("keyword1",d1);
                    data.add(data1);

                    String grouponer = "SELECT c.CHANNEL_CUSTOMER_ID,c.NICK_NAME from t_mall_active_groupon g JOIN  t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "'";
                    Record grouponerRecord = MallRedPachetsImpl.this.getSqlExecutor_Read().executeRecord(grouponer);
                    String price = grouponerRecord.getString("NICK_NAME", "");
                    TemplateData d2 = new TemplateData();
                    d2.setColor("#000000");
                    d2.setValue(price);
                    Record  data2 = new Record();
                    data2.put("keyword2",d2);
                    data.add(data2);

                    String num = String.valueOf(getJoinNumByInviteId(inviteId,bindCode));
                    TemplateData d3 = new TemplateData();
                    d3.setColor("#000000");
                    d3.setValue(num);
                    Record  data3 = new Record();
                    data3.put("keyword3",d3);
                    data.add(data3);

                    TemplateData d4 = new TemplateData();
                    d4.setColor("#000000");
                    d4.setValue("已成团" );
                    Record data4 = new Record();
                    data4.put("keyword4",d4);
                    data.add(data4);
                    // Marks keyword4 as the emphasised field of the mini-program template.
                    templateJoinGrouponSuccessMessage.setEmphasis_keyword("keyword4.DATA");
                    templateJoinGrouponSuccessMessage.setData(data);

                    //t_mall_active_groupon_detail
                    String sql = "SELECT c.CHANNEL_CUSTOMER_ID,c.CUSTOMER_ID,o.DELIVER_DATE,o.STATUS " +
                            " from t_mall_active_groupon g JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID join t_mall_order o on g.ORDER_MAIN_NO=o.ORDER_MAIN_NO where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "' UNION ALL " +
                            "SELECT c.CHANNEL_CUSTOMER_ID,c.CUSTOMER_ID,o.DELIVER_DATE,o.STATUS from t_mall_active_groupon_detail g JOIN t_mall_customer c on c.CUSTOMER_ID=g.ACCEPT_CUSTOMER_ID  join t_mall_order o on g.ORDER_MAIN_NO=o.ORDER_MAIN_NO where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "'";
                    RecordSet recordSet = MallRedPachetsImpl.this.getSqlExecutorExtend_Read().executeRecordSet(sql);
                    String key = "gronponSuccess:notice:" + inviteId+":";
                    for (Record item : recordSet) {

                        key = key + item.getString("CUSTOMER_ID", "");
                        log.info("推送拼团成功消息:" + key);
                        String firest = MessageFormat.format(message.getString("FIRST"), item.getString("DELIVER_DATE").substring(0,11));
                        // The dedupe key and the status range are checked together before any form
                        // id is used.
                        if (SpyMemcachedUtil.getInstance().get(key) == null && item.getInteger("STATUS",0) > 1 && item.getInteger("STATUS",0) < 20  ) {
                            String miniOppenIdKey = item.getString("CUSTOMER_ID", "") + ":OPPENID";

                            String oppenId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(item.getString("CUSTOMER_ID", ""),2); //小程序openid
                            templateJoinGrouponSuccessMessage.setTouser(oppenId);

                            String fromId = GlobalLogics.getMallOrderLogic().useMiniProgramFormId4CustomerId(item.getString("CUSTOMER_ID", ""),1);
                            templateJoinGrouponSuccessMessage.setForm_id(fromId);
                            // A failed mini-program send for one member starts the
                            // official-account version, which messages all qualifying members.
                            boolean b = JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(templateJoinGrouponSuccessMessage);
                            if (b){
                                SpyMemcachedUtil.getInstance().put(key, 1, 60 * 5);
                            }else{//发送失败走公众号
                                joinGrouponNoticeSuccess(inviteId,orderNo,bindCode);
                            }
                            log.info("拼团模板消息发送:" + b + ",参数:" + item.toString());
                        }
                    }
                }
            });
            pool.shutdown();
        } catch (Exception e) {
            log.debug(e.getMessage());
        }

    }

    private void joinGrouponNoticeSuccess4Order(String inviteId, String orderNo,String bindCode) {
        // Synchronous completion notice for the single order behind orderNo, used by
        // setGrouponedByOrderNo for overflow joiners. The dedupe key uses the channel id.
        TemplateJoinGrouponSuccessMessage templateJoinGrouponSuccessMessage = new TemplateJoinGrouponSuccessMessage();

        com.mirifen.basedevss.base.data.Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateJoinGrouponSuccessMessage.message_id, 300);
        templateJoinGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));

        Record record = getSqlExecutor_Read().executeRecord("SELECT g.PRODUCT_NAME,g.TOTAL_PRICE from t_mall_order_product g where g.ORDER_MAIN_NO='" + escapeSqlLiteral(orderNo) + "'  and g.GROUP_TYPE=2 ");
        String productName = record.getString("PRODUCT_NAME", "");
        TemplateData d1 = new TemplateData();
        d1.setColor("#000000");
        d1.setValue(productName);
        templateJoinGrouponSuccessMessage.setKeyword1(d1);

        String grouponer = "SELECT c.CHANNEL_CUSTOMER_ID,c.NICK_NAME from t_mall_active_groupon g JOIN  t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "'";
        Record grouponerRecord = getSqlExecutor_Read().executeRecord(grouponer);
        String price = grouponerRecord.getString("NICK_NAME", "");
        TemplateData d2 = new TemplateData();
        d2.setColor("#000000");
        d2.setValue(price);
        templateJoinGrouponSuccessMessage.setKeyword2(d2);

        String num = String.valueOf(getJoinNumByInviteId(inviteId,bindCode));
        TemplateData d3 = new TemplateData();
        d3.setColor("#000000");
        d3.setValue(num);
        templateJoinGrouponSuccessMessage.setKeyword3(d3);


        String startTime = "SELECT g.CREATE_TIME,g.END_TIME from t_mall_active_groupon g where g.INVITE_ID='" + escapeSqlLiteral(inviteId) + "' limit 1 ";
        Record startTimeRecord = getSqlExecutorExtend_Read().executeRecord(startTime);
        String remarkText = MessageFormat.format(message.getString("REMARK"), startTimeRecord.getString("CREATE_TIME").substring(5, 16), startTimeRecord.getString("END_TIME","").substring(5, 16));
        TemplateData remark = new TemplateData();
        remark.setColor(message.getString("TOP_COLOR"));
        remark.setValue(remarkText);
        templateJoinGrouponSuccessMessage.setRemark(remark);

        String sql = "SELECT c.CHANNEL_CUSTOMER_ID,c.CUSTOMER_ID,o.DELIVER_DATE  from t_mall_order o  JOIN t_mall_order_main om on om.ORDER_MAIN_NO=o.ORDER_MAIN_NO JOIN t_mall_customer c on c.CUSTOMER_ID=om.CUSTOMER_ID WHERE om.ORDER_MAIN_NO='" + escapeSqlLiteral(orderNo) + "' LIMIT 1";

            // Only the order owner is messaged, not the rest of the group.
            Record item = getSqlExecutorExtend_Read().executeRecord(sql);
            String key = "gronponSuccess:notice:" + inviteId+":";
            key = key + item.getString("CHANNEL_CUSTOMER_ID", "");
            log.info("推送拼团成功消息:" + key);

            String firest = MessageFormat.format(message.getString("FIRST"), item.getString("DELIVER_DATE").substring(0,11));
            TemplateData d0 = new TemplateData();
            d0.setColor(message.getString("TOP_COLOR"));
            d0.setValue(firest);
            templateJoinGrouponSuccessMessage.setFirst(d0);

            String oppenId = GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(item.getString("CUSTOMER_ID", ""),1);
            if (SpyMemcachedUtil.getInstance().get(key) == null ) {
                boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateJoinGrouponSuccessMessage, oppenId, "",message.getString("TOP_COLOR"));
                if (b){
                    SpyMemcachedUtil.getInstance().put(key, 1, 300);
                    recordPvByCustomerId(item.getString("CUSTOMER_ID", ""),"join_succ_notice","",bindCode);
                }else{
                    JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), oppenId, MessageFormat.format("你参与的示例团购活动拼团成功！我们将于{0}为您配送", item.getString("DELIVER_DATE").substring(0,11)));
                }
                log.info("拼团模板消息发送:" + b + ",参数:" + item.toString());
            }
    }

    @Override
    public RecordSet getOrderRecord(String date,String bindcode, String num) {
        // Lists recently used coupons for a ticker. The bind codes are the activity's qrcodes plus
        // two fixed codes. Tickets must have STATUS=2 and a USED_TIME from date up to now.
        String sql = "SELECT  c.NICK_NAME,c.HEAD_IMAGE_URL,t.TICKET_AMOUNT from  (SELECT q.BIND_CODE from t_mall_active a join t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO " +
                "                  where a.BIND_CODE='"+escapeSqlLiteral(bindcode)+"' " +
                "                  union all " +
                "                   SELECT 'e37dc043046c4b82806ae55b80ea73ce' BIND_CODE " +
                "                     union all " +
                "                   SELECT a.BIND_CODE from t_mall_active a where a.BIND_CODE='3097588104761946525') T " +
                "                  JOIN t_mall_cashticket_customer cc on cc.BIND_CODE=T.BIND_CODE " +
                "                  JOIN t_mall_customer c on c.CUSTOMER_ID=cc.CUSTOMER_ID " +
                "                 JOIN t_mall_cashticket t on t.TICKET_ID=cc.TICKET_ID " +
                "                 where cc.`STATUS`=2  " +
                "                   and cc.USED_TIME>='" + escapeSqlLiteral(date) + "' " +
                "                 and cc.USED_TIME<now()  limit  " + Integer.parseInt(num.trim()) ;
        // num is parsed with Integer.parseInt, so only an integer reaches LIMIT. Non-numeric input
        // throws NumberFormatException.
        return getSqlExecutorExtend_Read().executeRecordSet(sql);
    }



    @Override
    public void joinGrouponNoticeFail(Record record) {
        // Expects the refund-record keys ORDER_MAIN_NO, CUSTOMER_ID and BIND_CODE, plus SEL_REASON
        // and PLATFORM_ID.
        String orderNo=record.getString("ORDER_MAIN_NO");
        String customerId=record.getString("CUSTOMER_ID");

        String oppenId=GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(customerId,1);

        String bindCode=record.getString("BIND_CODE");

        TemplateJoinGrouponFailMessage templateJoinGrouponFailMessage=new TemplateJoinGrouponFailMessage();

        // Platform "21" uses template 41, all others 28.
        Integer tempId=28;
        if("21".equals(record.getString("PLATFORM_ID","0"))){
            tempId=41;
        }
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+tempId,300);

        templateJoinGrouponFailMessage.setTemplate_id(message.getString("TEMPLATE_ID"));//模板ID

        TemplateData first =new TemplateData();

        first.setColor(message.getString("TOP_COLOR"));//模板上面标注颜色

        // FIRST is a pattern whose {0} is the failure reason.
        first.setValue(MessageFormat.format(message.getString("FIRST"),record.getString("SEL_REASON")));//模板上面显示内容

        templateJoinGrouponFailMessage.setFirst(first);
        // Product name and order total come from the first product line of the order.
        Record proRecord=getSqlExecutor_Read().executeRecord("SELECT g.PRODUCT_NAME,om.TOTAL_AMOUNT  from t_mall_order_product g join t_mall_order_main om on om.ORDER_MAIN_NO=g.ORDER_MAIN_NO where g.ORDER_MAIN_NO='"+orderNo+"' limit 1 ");
        //标配参数{0}
        String productName=proRecord.getString("PRODUCT_NAME","");
        TemplateData keyword1 =new TemplateData();
        keyword1.setColor("#000000");
        keyword1.setValue(productName);
        templateJoinGrouponFailMessage.setKeyword1(keyword1);
        //标配参数{1}退款金额
        String price=proRecord.getString("TOTAL_AMOUNT","");
        TemplateData keyword2 =new TemplateData();
        keyword2.setColor("#000000");
        keyword2.setValue(price);
        templateJoinGrouponFailMessage.setKeyword2(keyword2);
        //标配参数{2}
        TemplateData keyword3 =new TemplateData();
        keyword3.setColor("#000000");
        keyword3.setValue(price);
        templateJoinGrouponFailMessage.setKeyword3(keyword3);

        TemplateData remark =new TemplateData();
        remark.setColor(message.getString("TOP_COLOR"));//模板上面标注颜色
        remark.setValue(message.getString("REMARK"));//模板上面显示内容
        templateJoinGrouponFailMessage.setRemark(remark);

        // keyword2 and keyword3 both carry the order total. The link adds the bind code.
        boolean sent=JwTemplateMessageAPI.sendTemplateMsg4platFormId(templateJoinGrouponFailMessage,oppenId,message.getString("URL","")+"?bindcode="+bindCode,message.getString("TOP_COLOR"),record.getInteger("PLATFORM_ID",0));
        if(sent) {
            recordPvByCustomerId(customerId,"join_fail_notice","",bindCode);
        }else {
            //模板消息发送失败时改发客服文本消息
            String temp="阿欧~团购拼团超时了，您的退款将于3~5个工作日原路返还您的支付账户。<a href='"+message.getString("URL","")+"?bindcode="+bindCode+"'>别灰心，戳这里>>【自己开个团试试】</a>";
            // When the template fails, a customer-service text with the same link is sent.
            JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),oppenId,temp);
        }
        log.info("拼团失败模板消息发送:"+sent+",参数:"+oppenId);
    }

    @Override
    public void joinGrouponNoticeFail4Mini(Record record) {
        // Mini-program failure notice using template 33. keyword1 is the reason, keyword2 the
        // product, and keyword3 and keyword4 the order total.
        String orderNo=record.getString("ORDER_MAIN_NO");
        String customerId=record.getString("CUSTOMER_ID");
        record.getString("BIND_CODE");

        MiniProgramsTemplateMessageSend miniProgramsTemplateMessageSend=new MiniProgramsTemplateMessageSend();

        RecordSet data=new RecordSet();
        Record keyword1=new Record();
        Record data1=new Record();
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=33 ",300);

        miniProgramsTemplateMessageSend.setTemplate_id(message.getString("TEMPLATE_ID"));//模板ID

        String oppenId=GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(customerId,2);
        miniProgramsTemplateMessageSend.setTouser(oppenId);
        // One mini-program form id of the customer is consumed.
        String formId=GlobalLogics.getMallOrderLogic().useMiniProgramFormId4CustomerId(record.getString("CUSTOMER_ID",""),1);
        miniProgramsTemplateMessageSend.setForm_id(formId);

        keyword1.put("value",record.getString("SEL_REASON",""));
        keyword1.put("color",message.getString("TOP_COLOR","#000000"));
        data1.put("keyword1",keyword1);
        data.add(data1);

        Record proRecord=getSqlExecutor_Read().executeRecord("SELECT g.PRODUCT_NAME,om.TOTAL_AMOUNT  from t_mall_order_product g join t_mall_order_main om on om.ORDER_MAIN_NO=g.ORDER_MAIN_NO where g.ORDER_MAIN_NO='"+orderNo+"' limit 1 ");
        String productName=proRecord.getString("PRODUCT_NAME","");
        Record keyword2=new Record();
        Record data2=new Record();
        keyword2.put("value",productName);
        keyword2.put("color",message.getString("TOP_COLOR","#000000"));
        data2.put("keyword2",keyword2);
        data.add(data2);
        String price=proRecord.getString("TOTAL_AMOUNT","");
        Record keyword3=new Record();
        Record data3=new Record();
        keyword3.put("value",price);
        keyword3.put("color","#000000");
        data3.put("keyword3",keyword3);
        data.add(data3);
        Record keyword4=new Record();
        Record data4=new Record();
        keyword4.put("value",price);
        keyword4.put("color","#000000");
        data4.put("keyword4",keyword4);
        data.add(data4);

        miniProgramsTemplateMessageSend.setData(data);
        miniProgramsTemplateMessageSend.setPage(message.getString("URL",""));//模板URL
        // keyword1, the reason, is the emphasised field.
        miniProgramsTemplateMessageSend.setEmphasis_keyword("keyword1.DATA");//被重点强调的字段
        boolean sent=JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(miniProgramsTemplateMessageSend);
        // A failed send falls back to the official-account notice with the same record.
        if (!sent)
            joinGrouponNoticeFail(record);
        log.info("小程序拼团失败模板消息发送:"+sent+",参数:"+oppenId);
    }

    @Override
    public void applyRefund(String date){
        //拼团团主
        String sql="SELECT g.ORDER_MAIN_NO,g.INVITE_ID,g.CUSTOMER_ID,c.CHANNEL_CUSTOMER_ID,o.ORDER_NO,om.TOTAL_AMOUNT,g.BIND_CODE,g.SOURCE_TYPE,g.PLATFORM_ID  from t_mall_active_groupon g  JOIN t_mall_order o on o.ORDER_MAIN_NO=g.ORDER_MAIN_NO JOIN t_mall_order_main om on om.ORDER_MAIN_NO=g.ORDER_MAIN_NO  JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.END_TIME>=date_add('"+date+"',interval -"+getGrouponTime()*2+" HOUR)   and g.END_TIME<='"+date+"'  and om.`STATUS`=2  and g.IS_PRIZE=0 ";
        // Starters of groups whose END_TIME lies within the last twice-group-time hours before
        // date, still unfilled (IS_PRIZE=0) and with order status 2. Example: with 24 hours the
        // window runs from date minus 48 hours to date.
        RecordSet recordSet=getSqlExecutorExtend_Read().executeRecordSet(sql);
        // Each starter is refunded, notified by source type, and has its group marked IS_PRIZE=2.
        for(Record record:recordSet){
            record.put("SEL_REASON","团购拼团超时");
            try{
                ServiceResult serviceResult=applyRefund(record);

                if(serviceResult.success()){
                    log.info("团购退款申请成功,参数:"+record.toString());

                    //团主通知
                    if("1".equals(record.getString("SOURCE_TYPE","1"))){
                        //公众号消息通知
                        joinGrouponNoticeFail(record);
                    }
                    //小程序消息通知
                    if("2".equals(record.getString("SOURCE_TYPE","1"))){
                        joinGrouponNoticeFail4Mini(record);
                    }
                    //设置订单为退款
                    String reFound="UPDATE t_mall_active_groupon set IS_PRIZE=2 where ORDER_MAIN_NO='"+record.getString("ORDER_MAIN_NO","")+"' and IS_PRIZE=0 ";
                    // IS_PRIZE=2 must be written before the member pass, because that pass selects
                    // members through g.IS_PRIZE=2.
                    boolean temp=getSqlExecutorExtend().executeUpdate(reFound)>=1;
                    if(temp){
                        log.info("已设置团主团购订单为退款,ORDER_MAIN_NO="+record.getString("ORDER_MAIN_NO",""));
                    }else{
                        log.error("设置团购订单为退款失败,ORDER_MAIN_NO="+record.getString("ORDER_MAIN_NO","")+",执行sql="+reFound);
                    }
                }else{
                    log.error("团购退款失败,原因:"+serviceResult.getFirstErrorDescription()+",参数:"+record.toString());
                }
            }catch(Exception e){
                log.error("团购团主退款失败,异常:"+e.getMessage()+",参数:"+record.toString());
            }
        }
        //拼团团员
        sql="SELECT d.ORDER_MAIN_NO,d.INVITE_ID,om.CUSTOMER_ID,o.ORDER_NO,om.TOTAL_AMOUNT,d.BIND_CODE,d.SOURCE_TYPE,d.PLATFORM_ID  from t_mall_active_groupon_detail d join t_mall_active_groupon g on g.INVITE_ID=d.INVITE_ID  JOIN t_mall_order o on o.ORDER_MAIN_NO=d.ORDER_MAIN_NO JOIN t_mall_order_main om on om.ORDER_MAIN_NO=d.ORDER_MAIN_NO  where om.CREATE_TIME>=date_add('"+date+"',interval -"+getGrouponTime()*2+" HOUR)  and g.IS_PRIZE=2  and om.`STATUS`=2 ";
        // Members of groups now marked IS_PRIZE=2, with order status 2 and orders created within
        // the window, are refunded and notified. Their detail rows move from STATUS 0 to 2.
        recordSet=getSqlExecutorExtend_Read().executeRecordSet(sql);
        for(Record record:recordSet){
            record.put("SEL_REASON","团购拼团超时");
            try{
                ServiceResult serviceResult=applyRefund(record);
                if(serviceResult.success()){
                    log.info("团购退款申请成功,参数:"+record.toString());

                    //团员通知
                    if("1".equals(record.getString("SOURCE_TYPE","1"))){
                        joinGrouponNoticeFail(record);
                    }
                    //小程序消息通知
                    if("2".equals(record.getString("SOURCE_TYPE","1"))){
                        joinGrouponNoticeFail4Mini(record);
                    }
                    //设置订单为退款
                    String  reFound="UPDATE t_mall_active_groupon_detail set STATUS=2 where ORDER_MAIN_NO='"+record.getString("ORDER_MAIN_NO","")+"' and STATUS=0 ";
                    boolean temp=getSqlExecutorExtend().executeUpdate(reFound)>=1;
                    if(temp){
                        log.info("已设置团员团购订单为退款,ORDER_MAIN_NO="+record.getString("ORDER_MAIN_NO",""));
                        //赠送代金券
                        if(getGrouponOrderProductType(record.getString("BIND_CODE",""))==1){
                            GlobalLogics.getMallCashTicketLogic().sendCashticket(record.getString("CUSTOMER_ID",""),record.getString("BIND_CODE",""));
                        }
                    }else{
                        log.error("设置团购订单为退款失败,ORDER_MAIN_NO="+record.getString("ORDER_MAIN_NO","")+",执行sql="+reFound);
                    }
                }else{
                    log.error("团购退款失败,原因:"+serviceResult.getFirstErrorDescription()+",参数:"+record.toString());
                }
            }catch(Exception e){
                log.error("团购团员退款失败,异常:"+e.getMessage()+",参数:"+record.toString());
            }
        }

        //拼团超时未参团
        sql="SELECT om.ORDER_MAIN_NO,om.CUSTOMER_ID,o.ORDER_NO,om.TOTAL_AMOUNT,om.BIND_CODE,om.ORDER_SOURCE,om.PLATFORM_ID  from t_mall_order_main om  JOIN t_mall_order o on om.ORDER_MAIN_NO=o.ORDER_MAIN_NO   where om.ORDER_SOURCE in(14,8)  and om.`STATUS`=2  and om.CREATE_TIME>=date_add('"+date+"',interval -"+getGrouponTime()*2+" HOUR) and om.CREATE_TIME<date_add('"+date+"',interval -"+getGrouponTime()+" HOUR) ";
        // Group-buy orders (ORDER_SOURCE 14 or 8) still at status 2 and created between twice and
        // once the group time before date. Orders already refunded above are stopped by
        // applyRefund's duplicate checks on the cache key and the refund table.
        recordSet=getSqlExecutorExtend_Read().executeRecordSet(sql);
        log.info("查询订单sql:"+sql);
        for(Record record:recordSet){
            record.put("SEL_REASON","团购拼团超时");
            try{
                ServiceResult serviceResult=applyRefund(record);
                if(serviceResult.success()){
                    log.info("团购退款申请成功,参数:"+record.toString());
                    //公众号消息通知
                    if("14".equals(record.getString("ORDER_SOURCE","14"))){
                        // Source 14 is notified through the official account and 8 through the
                        // mini program.
                        joinGrouponNoticeFail(record);
                    }
                    //小程序消息通知
                    if("8".equals(record.getString("ORDER_SOURCE","14"))){
                        joinGrouponNoticeFail4Mini(record);
                    }
                }else{
                    log.error("团购退款失败,原因:"+serviceResult.getFirstErrorDescription()+",参数:"+record.toString());
                }
            }catch(Exception e){
                log.error("团购团员退款失败,异常:"+e.getMessage()+",参数:"+record.toString());
            }
        }
        try{
            Context ctx=new Context();
            ctx.setUser_id("3000000000000000000");
            // Finally hands the date to the sold logic's group refund under a fixed system user
            // id.
            GlobalLogics.getSysSold().grouponRefund(date,ctx,"团购拼团超时");
        }catch(Exception e){
            log.error("执行退款时出错:"+e.getMessage());
        }
    }

    


	@Override
	public void recharge4Groupon(String orderNo, String customerId) {
		// Finds the order's group row, either as starter (ORDER_TYPE 1) or as joiner (ORDER_TYPE
		// 2), to get its INVITE_ID.
		String sql = " SELECT g.ORDER_MAIN_NO,g.CUSTOMER_ID,1 ORDER_TYPE,g.INVITE_ID  from t_mall_active_groupon g where g.ORDER_MAIN_NO='"+orderNo+"' " +
				"    union ALL " +
				"    SELECT d.ORDER_MAIN_NO,d.ACCEPT_CUSTOMER_ID CUSTOMER_ID,2 ORDER_TYPE,d.INVITE_ID " +
				"    from t_mall_active_groupon_detail d " +
				"    where  d.ORDER_MAIN_NO='"+orderNo+"' ";
		Record grouponRecord  =  getSqlExecutorExtend_Read().executeRecord(sql);

		// Loads the starter's row and order for that invite, used for the half-price reward and
		// the growth-campaign check.
		sql = " SELECT g.ORDER_MAIN_NO,g.CUSTOMER_ID,1 ORDER_TYPE,g.INVITE_ID,om.TOTAL_AMOUNT,om.ACTIVE_NO,om.`STATUS`  from t_mall_active_groupon g JOIN t_mall_order_main om on om.ORDER_MAIN_NO=g.ORDER_MAIN_NO " +
				" where " +
				"    g.INVITE_ID='"+grouponRecord.getString("INVITE_ID","")+"' ";
		Record startRecord  =  getSqlExecutorExtend_Read().executeRecord(sql);

        String startGrowthKey = startRecord.getString("ORDER_MAIN_NO","")+":StartActiveGrowthOrder";
        // A cached flag for the starter's order marks a growth-campaign group. Without it, the
        // database check below decides.
        Integer growthActive	 = (Integer)SpyMemcachedUtil.getInstance().get(startGrowthKey);
		boolean isSendRechange	= false;
        log.info("缓存"+startGrowthKey);
		if(growthActive==null){
            t_mall_active active = GlobalLogics.getMallActiveLogic().getSingleActive("3196657655333226521");
            if(active!=null) {
                // It counts as growth when the starter group is a source-type 1 group created
                // inside the fixed activity's begin/end window and already filled (IS_PRIZE=1).
                if (exists("SELECT 1 from t_mall_active_groupon g where g.ORDER_MAIN_NO='" + startRecord.getString("ORDER_MAIN_NO", "") + "' and g.SOURCE_TYPE=1  and g.CREATE_TIME>='" + DateUtils.formatDate(active.getBeginTime(), "yyyy-MM-dd HH:mm:ss") + "' and g.CREATE_TIME<'" + DateUtils.formatDate(active.getEndTime(), "yyyy-MM-dd HH:mm:ss") + "'  and g.IS_PRIZE=1 ")) {
                    isSendRechange = true;
                }else{
					log.info("不是团购活动增长的订单,orderNo="+orderNo+",customerId="+customerId);
				}
            }
		}else{
			isSendRechange = true;
		}
		// Ordinary groups: the starter earns a fixed reward when a joiner receives goods.
		if(!isSendRechange) {
            log.info("缓存值不存在，不是增长活动团购"+startGrowthKey);
            String rechareKey = orderNo+":"+customerId+":groupon";
            if(SpyMemcachedUtil.getInstance().get(rechareKey)==null){
                // A five-hour key (18000 seconds) per order and customer stops double rewards.
                SpyMemcachedUtil.getInstance().put(rechareKey,1,18000);
                sql = "SELECT d.CUSTOMER_ID,d.INVITE_ID,d.ISNEW from t_mall_active_groupon_detail d  where d.ORDER_MAIN_NO='" + orderNo + "'  and d.ACCEPT_CUSTOMER_ID='" + customerId + "' and d.STATUS=0 ";
                Record temp = getSqlExecutorExtend_Read().executeRecord(sql);
                // Only detail rows with ISNEW 0 trigger the reward. A missing row reads as the
                // default 2 and is skipped.
                if(temp.getInteger("ISNEW",2)==0) {
                    // The reward goes to the detail's CUSTOMER_ID, which is the starter, with the
                    // amount from getRechange.
                    ServiceResult serviceResult = recharge(temp.getString("CUSTOMER_ID", ""), getRechange(), "add", "团员收货，团主奖励", temp.getString("INVITE_ID", ""), true);
                    if (serviceResult.success()) {
                        // STATUS=3 marks the joiner's detail as rewarded.
                        sql = " update t_mall_active_groupon_detail set STATUS=3 where ORDER_MAIN_NO='" + orderNo + "' ";
                        getSqlExecutorExtend().executeUpdate(sql);
                        log.info("已完成团购收货送余额,orderNo:"+orderNo+",customerId="+customerId);
                    }

                }
            }
		}else{
            log.info("缓存值 存在， 是增长活动团购"+startGrowthKey);
            // Growth groups: the reward applies only to orders with ORDER_SOURCE 14 and starter
            // orders at status 16.
            if(exists("SELECT 1 from t_mall_order_main om where om.ORDER_MAIN_NO='" + orderNo + "'  and om.ORDER_SOURCE=14")){
				if( startRecord.getInteger("STATUS",0)==16){
					sql = "SELECT d.`STATUS`,d.ISNEW from t_mall_active_groupon_detail d where d.INVITE_ID='"+grouponRecord.getString("INVITE_ID","")+"' ";
					RecordSet grouponRecordSet = getSqlExecutorExtend_Read().executeRecordSet(sql);
					boolean joined=true;
					if(grouponRecordSet.size()>=1) {
						for(Record item:grouponRecordSet){
							// Every joiner must have detail STATUS "0" and ISNEW 1. Any other row
							// blocks the half-price reward.
							if(!("0".equals(item.getString("STATUS","-1"))&&item.getInteger("ISNEW",0)==1)){
								log.info("存在拼团未收货或者不是新用户:orderNo="+item.getString("STATUS","-1")+",isnews="+item.getInteger("ISNEW",0));
								joined = false;
							}
						}
						if(joined) {
							BigDecimal rechangeValue = startRecord.getDecimal("TOTAL_AMOUNT").multiply(new BigDecimal(100));
							// The starter gets half the order total in hundredths. Example: 19.90
							// becomes 1990 and half is 995. 19.99 gives 999.5, which intValue
							// truncates to 999.
							int rechange = rechangeValue.divide(new BigDecimal("2"), 1, BigDecimal.ROUND_HALF_UP).intValue();
							ServiceResult serviceResult = recharge(startRecord.getString("CUSTOMER_ID", ""), rechange, "add", "邀请新用户拼团，团主半价", startRecord.getString("INVITE_ID", ""), true);
							if (serviceResult.success()) {
								log.info("已完成团购收货团主半价,orderNo:"+orderNo+",customerId="+customerId);

								// All of the invite's details move to STATUS 3, which fails the
								// STATUS "0" test on later calls, so the reward is paid once.
								sql = " update t_mall_active_groupon_detail set STATUS=3 where INVITE_ID='" + startRecord.getString("INVITE_ID", "") + "' ";
								getSqlExecutorExtend().executeUpdate(sql);
							}else{
								log.error("余额充值失败:orderNo="+orderNo);
							}
							// The analytics event is sent whether or not the recharge succeeded.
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
		// Loads the order entity by main order number.
		String sql = "select * from t_mall_order_main where ORDER_MAIN_NO='"+orderNo+"'";
		t_mall_order_main orderMain = getSqlExecutorExtend_Read().query(t_mall_order_main.class, sql);
		if(orderMain.getOrderSource()!=null) {
			// Group-buy orders first copy their bind code and activity onto a group row that still
			// has an empty BIND_CODE.
			if (orderMain.getOrderSource() == 14||orderMain.getOrderSource()==8) {
				updateGrouponInfo(orderMain);
			}
			String key = "Groupon:Send:Coupon:Order:"+orderNo;
			// The self-join turns one detail into every detail on the same invite. The group must
			// have been filled within getCouponGrouponTime() minutes of its creation. The starter
			// has no detail row and is not included.
			sql = "SELECT dd.INVITE_ID,dd.ACCEPT_CUSTOMER_ID,dd.BIND_CODE from t_mall_active_groupon_detail d " +
					"JOIN  t_mall_active_groupon_detail dd on dd.INVITE_ID=d.INVITE_ID " +
					"JOIN t_mall_active_groupon g on g.INVITE_ID=d.INVITE_ID " +
					"where d.ORDER_MAIN_NO='" + orderNo + "' " +
					"                        and g.IS_PRIZE=1 " +
					"                        and g.PRIZE_TIME<=date_add(g.CREATE_TIME,interval +" + getCouponGrouponTime() + "  MINUTE) ";
			RecordSet recordSet = getSqlExecutorExtend_Read().executeRecordSet(sql);
			try {
				if (recordSet.size() >= 1) {
					// The coupon is the ACTIVE_TYPE=2 qrcode of the same activity as the group's
					// bind code.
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
		// Only rows whose BIND_CODE is still '' are updated, so an existing bind code is kept.
		getSqlExecutorExtend().executeUpdate("UPDATE t_mall_active_groupon set BIND_CODE='"+orderMain.getBindCode()+"',ACTIVE_NO='"+orderMain.getActiveNo()+"' where ORDER_MAIN_NO='"+orderMain.getOrderMainNo()+"' and  BIND_CODE='' ");
	}

	@Override
	public Record inviteUser(String inviteId){
		// Nickname and avatar of the group's starter.
		String sql = " SELECT c.NICK_NAME nickName,c.HEAD_IMAGE_URL header_image from t_mall_active_groupon g join t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID where g.INVITE_ID='" + escapeSql(inviteId) + "' limit 1 ";
        return getSqlExecutorExtend_Read().executeRecord(sql);
	}

	private void overGrouponer(Record record) {
		// Refunds an overflow order, tagged as refund type 1. On success its detail row moves from
		// 0 to 2 and the overflow notice is sent.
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
		// Sends the starter a keep-sharing text, built from the '团主继续分享通知' keyword, through the
		// message queue on a one-thread pool.
		try {
			ExecutorService pool = Executors.newFixedThreadPool(1);
			pool.execute(new Runnable() {
				@Override
				public void run() {
					String sql = "SELECT mk.TITLE,mk.CONTENT,mk.URL,mk.REMARK from t_mall_message_keyword mk where mk.KEYWORD='团主继续分享通知'";
					Record temp = getSqlExecutorExtend_Read().executeRecord(sql, 300);
					log.info("继续分享通知:" + temp.toString());
					String url = temp.getString("URL", "");
					// The link template receives order no, bind code, kaituan, invite id, source,
					// join time in milliseconds and the constant 2. Version, version id and group
					// size (default 3) are appended after it.
					url = MessageFormat.format(url, record.getString("orderNo", ""), record.getString("bindcode", ""), record.getString("kaituan", "1"), record.getString("inviteId", ""), record.getString("source", ""), String.valueOf(record.getString("dateTime", "")), 2);
					url += "&version=" + record.getString("V", "") + "&versiondetailid=" + record.getString("versionDetailId") + "&grouponNum=" + record.getString("grouponNum", "3");
					String content = "";
					// Mini-program groups (sourceType "2") get plain text without the HTML link.
					if ("2".equals(record.getString("sourceType", "1"))) {
						content = MessageFormat.format(temp.getString("CONTENT", ""), record.getString("nickName", ""), record.getString("remaining", "1"));
					} else {
						content = MessageFormat.format(temp.getString("CONTENT", ""), record.getString("nickName", ""), record.getString("remaining", "1")) + "<a href='" + url + "'>" + temp.getString("TITLE", "") + "</a>";
					}
					log.info("通知继续分享内容:" + content);
					// A five-minute marker keyed by the starter's open id holds the bind code.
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
		// Overflow notice text from the '超员通知' keyword, with a link carrying bind code and
		// version. A five-minute marker keyed by open id holds the bind code.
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
		// Status values: 4 the group has ended, 3 the group is full, 6 the user type is limited
		// and the participation limit is reached, 1 the user may join.
		String sql = "SELECT g.INVITE_COUNT,g.CREATE_TIME,g.END_TIME from t_mall_active_groupon  g   where g.INVITE_ID='" + escapeSql(record.getString("inviteId", "")) + "' ";
		Record result = getSqlExecutorExtend_Read().executeRecord(sql);

		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			df.parse(df.format(new java.util.Date()));
			String endTemp = "";
			// The end-time test runs when the incoming record has fields. A missing group gives an
			// empty END_TIME, and the ParseException is only logged.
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


		// A missing group row reads as INVITE_COUNT 1.
		int inviteCount = result.getInteger("INVITE_COUNT", 1);

		int grouponNum = getJoinNumByInviteId(record.getString("inviteId", ""),record.getString("bindcode",""));
		// Example: group size 3 with INVITE_COUNT 3 returns 3.
		if (inviteCount >= grouponNum) {
			return 3;
		} else if (record.getInteger("allowUserType", 1) == 2) {
			// Only allowUserType 2 checks how often the customer has joined this activity.
			Integer allow_num = 1;
			Record groupConfig = getGrouponConfig(record.getString("bindcode", ""));
			allow_num = groupConfig.getInteger("ALLOW_NUM", 1);
			int participationNum = getParticipationNum(record.getString("bindcode", ""), record.getString("customerId", ""), groupConfig.getString("ACTIVE_NO", ""));
			// ALLOW_NUM defaults to 1, so one existing participation already returns 6.
			if (allow_num <= participationNum) {
				return 6;
			}
		}
		return 1;
	}
	@Override
	public BaseReponse<RecordSet> getGrouponList(Record record){
        // Returns up to two open groups for the bind code, cached per day and bind code without an
        // expiry argument. startGroupon, startGroupon4Mini, joinGroupon and joinGroupon4Mini
        // remove this key when the list changes.
        String startListKey = "groupon:list:key:"+DateUtils.date()+":"+record.getString("bindcode","");
        BaseReponse<RecordSet> baseReponse =  new BaseReponse<RecordSet>();
        if(SpyMemcachedUtil.getInstance().get(startListKey)!=null){
            baseReponse = (BaseReponse<RecordSet>) SpyMemcachedUtil.getInstance().get(startListKey);
            return baseReponse;
        }
        String sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,g.INVITE_ID,g.INVITE_COUNT,g.CREATE_TIME,g.CUSTOMER_ID 'source'  from t_mall_active_groupon  g   JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.IS_PRIZE=0 and g.BIND_CODE='"+record.getString("bindcode","")+"' ";
        String where = "";
        // The default start filter is a SQL expression: now minus the group time in hours.
        String startTime = record.getString("startTime", " DATE_ADD(now(),interval -"+getGrouponTime(record.getString("bindcode",""))+" HOUR) ");
        if(startTime.length()>0){
            where += " AND g.CREATE_TIME>= "+startTime+" ";
            sql += where;
        }
        // Fullest groups come first, then the oldest.
        sql += " ORDER BY g.INVITE_COUNT desc,g.CREATE_TIME limit 2 ";
        baseReponse.setstatus(1);
        RecordSet recordSet = getSqlExecutorExtend_Read().executeRecordSet(sql);
		int activeNum = getJoinNum(record.getString("bindcode"));
        for (Record item:recordSet){
			long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),getCurentGrouponTime(item.getString("INVITE_ID","")));
			item.put("seconds",seconds);
			// "only" is the places left. Example: size 3 and INVITE_COUNT 1 gives 2.
			item.put("only",activeNum-item.getInteger("INVITE_COUNT",0));
		}
        baseReponse.setData(recordSet);
		// msg carries the configured group size as text.
		baseReponse.setmsg(String.valueOf(activeNum));
        SpyMemcachedUtil.getInstance().put(startListKey,baseReponse);
        return baseReponse;
	}
	@Override
	public String getGrouponListByTimestamp(Record record){
        String result = "";
        BaseReponse<RecordSet> baseReponse = getGrouponList(record);
        // Returns "" for an empty list, otherwise JSON of the records.
        if(baseReponse.getData().size()==0) return "";
        return JsonUtils.toJson(baseReponse.getData(),false);
	}
	@Override
	public RecordSet getGrouponDetails(Record record){
		RecordSet recordSet = new RecordSet();
        // The starter comes first with HEADER 1.
        String sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,g.INVITE_COUNT,g.CREATE_TIME,1 HEADER  from t_mall_active_groupon  g   JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.INVITE_ID='"+escapeSql(record.getString("inviteId",""))+"' ";
        Record grouponnerRecord = getSqlExecutorExtend_Read().executeRecord(sql);
		int activeNum = getJoinNumByInviteId(record.getString("inviteId",""), record.getString("bindcode"));
		long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),getCurentGrouponTime(record.getString("inviteId","")));
		grouponnerRecord.put("seconds",seconds);
        // Places left equal the group size minus INVITE_COUNT.
        grouponnerRecord.put("only",activeNum-grouponnerRecord.getInteger("INVITE_COUNT",0));
        recordSet.add(grouponnerRecord);
        // Members with STATUS 0, 1 or 3 are listed. Refunded members (STATUS 2) are left out.
        sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,gd.CREATE_TIME,0 HEADER  from t_mall_active_groupon_detail  gd   JOIN t_mall_customer c on c.CUSTOMER_ID=gd.ACCEPT_CUSTOMER_ID  where gd.INVITE_ID='"+escapeSql(record.getString("inviteId",""))+"' and gd.STATUS in (0,1,3) ";
        recordSet.addAll(getSqlExecutorExtend_Read().executeRecordSet(sql));
		return recordSet;
	}



	@Override
	public Record getGrouponDetailsByOrderNo(Record record) {
		Record result = new Record();
		RecordSet recordSet = new RecordSet();
		// The starter row is followed by members with STATUS 0, 1 or 3. Each item gets a random
		// sentence from getDesc as "say".
		String sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,g.INVITE_COUNT,g.CREATE_TIME,1 HEADER,g.JOIN_NUM "
				+ " from t_mall_active_groupon  g   JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID "
				+ " where g.INVITE_ID='"+ escapeSql(record.getString("inviteId","")) +"' limit 1 ";
		Record grouponnerRecord = this.getSqlExecutorExtend_Read().executeRecord(sql);
		recordSet.add(grouponnerRecord);
		sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,gd.CREATE_TIME,0 HEADER,0 JOIN_NUM "
				+ " from t_mall_active_groupon_detail  gd   JOIN t_mall_customer c on c.CUSTOMER_ID=gd.ACCEPT_CUSTOMER_ID "
				+ " where gd.INVITE_ID='"+ escapeSql(record.getString("inviteId","")) +"' and gd.STATUS in (0,1,3) ";
		recordSet.addAll(this.getSqlExecutorExtend_Read().executeRecordSet(sql));

		int k=0;
		for(Record item: recordSet){
			// getDesc reads the memcached copy on each call, so the lookup repeats for every
			// member.
			String[] arr = getDesc();
			if(arr != null) {
				k = new Random().nextInt(arr.length);
				if(StringUtil.isNotEmpty(arr[k])) item.put("say",arr[k]);
			}
		}

		result.put("list",recordSet);
		int activeNum = this.getJoinNumByInviteId(record.getString("inviteId", ""), record.getString("bindcode", ""));
		//倒计时
		long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),this.getCurentGrouponTime(record.getString("inviteId","")));
		// The countdown to END_TIME is in seconds.
		result.put("seconds",seconds);
		//还差
		result.put("only",activeNum - grouponnerRecord.getInteger("INVITE_COUNT",0));
		//共几人
		result.put("total",grouponnerRecord.getInteger("JOIN_NUM",0));

		//proName deliverTime
		sql = "SELECT p.PRODUCT_NAME,o.DELIVER_DATE from t_mall_order_product p  JOIN t_mall_order o on o.ORDER_MAIN_NO=p.ORDER_MAIN_NO " +
				" where  p.GROUP_TYPE=2 and p.ORDER_MAIN_NO='"+ escapeSql(record.getString("orderNo","")) +"' limit 1 ";
		// The product name comes from the order's product line. When none exists it is taken from
		// the group product table instead.
		Record groupRecord = this.getSqlExecutorExtend_Read().executeRecord(sql );
		result.put("proName",groupRecord.getString("PRODUCT_NAME",""));
		result.put("deliverTime",groupRecord.getString("DELIVER_DATE",""));

		if (groupRecord.size() == 0) {
			//proName
			sql = "SELECT p.PRODUCT_NAME from t_mall_order_group_product p  JOIN t_mall_order_main o on o.ORDER_MAIN_NO=p.ORDER_MAIN_NO " +
					" where  p.GROUP_TYPE=2 and p.ORDER_MAIN_NO='"+ escapeSql(record.getString("orderNo","")) +"' limit 1 ";
			groupRecord = this.getSqlExecutorExtend_Read().executeRecord(sql );
			result.put("proName",groupRecord.getString("PRODUCT_NAME",""));
		}

		return result;
	}

	@Override
	public BaseReponse<RecordSet> getGrouponOrderList(Record record) {

		RecordSet recordSet=new RecordSet();
		RecordSet resultSet = new RecordSet();
		BaseReponse<RecordSet> baseReponse = new BaseReponse<>();
		// Recent joiners since "start" with detail STATUS 0, newest first. num is parsed as a long
		// before it reaches LIMIT.
		String sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,gd.CREATE_TIME from t_mall_active_groupon_detail gd  JOIN t_mall_customer c on gd.ACCEPT_CUSTOMER_ID=c.CUSTOMER_ID  where gd.CREATE_TIME>= '"+escapeSql(record.getString("start",""))+"' and gd.`STATUS`=0  ORDER BY gd.INVITE_DETAIL_ID desc LIMIT "+Long.parseLong(record.getString("num").trim());
		recordSet = this.getSqlExecutorExtend_Read().executeRecordSet(sql,300);
		for(Record item : recordSet){
			// The arguments are reversed compared with the countdowns, so seconds is the time
			// elapsed since the join.
			long seconds = DateUtils.getDateDiffSecond(item.getString("CREATE_TIME"), DateUtils.now());
			Record joinItem = new Record();
			joinItem.put("seconds",seconds);
			joinItem.put("NICK_NAME",item.getString("NICK_NAME",""));
			joinItem.put("HEAD_IMAGE_URL",item.getString("HEAD_IMAGE_URL",""));
			resultSet.add(joinItem);
		}

		baseReponse.setstatus(1);
		baseReponse.setData(resultSet);
		// msg is the IS_SHOW flag from the group config.
		baseReponse.setmsg(getShowGrouponLlist(record.getString("bindcode","")) + "");
		return baseReponse;
	}

	@Override
	public String getGrouponOrderList4Message(Record record) {
		String result = "";
		BaseReponse<RecordSet> baseReponse = this.getGrouponOrderList(record);
		// Returns "" when the list is empty, otherwise JSON.
		if(baseReponse.getData().size() == 0){
			return "";
		}
		result = JsonUtils.toJson(baseReponse.getData(),false);
		return result;
	}

	@Override
	public void saveGroupon(t_mall_order_main orderMain) {
		try {
			// The order+":JOINORDER" key holds the invite id when the order was placed as a
			// joiner.
			String key = orderMain.getOrderMainNo() + ":JOINORDER";
			String inviteId = (String)SpyMemcachedUtil.getInstance().get(key);
			Record record = new Record();
			record.put("customerId",orderMain.getCustomerId());
			record.put("bindcode",orderMain.getBindCode());
			record.put("orderNo",orderMain.getOrderMainNo());
			// A null channel or channel 1 maps to source type 1, anything else to 2.
			record.put("sourceType",orderMain.getChannelId() == null ? 1 : orderMain.getChannelId() == 1 ? 1 : 2);
			// With an invite id the order joins that group, skipped when a detail row already
			// exists. Without one, the order opens a group, skipped when it already has one.
			if(StringUtil.isNotEmpty(inviteId)){ //是第二位及拼单人
				if(exists("SELECT 1 from t_mall_active_groupon_detail om where om.ORDER_MAIN_NO='"+escapeSql(orderMain.getOrderMainNo())+"' ")){
					log.info("拼团订单,已经存在，orderNo="+orderMain.getOrderMainNo()+",customerId="+orderMain.getCustomerId());
					return ;
				}
				record.put("inviteId",inviteId);
				this.joinGroupon(record);
				log.info("写入开团订单成功，orderNo="+orderMain.getOrderMainNo()+",customerId="+orderMain.getCustomerId());
				return;
			}else{
				if(!exists("SELECT 1 from t_mall_active_groupon om where om.ORDER_MAIN_NO='"+escapeSql(orderMain.getOrderMainNo())+"' ")) {
					this.startGroupon(record);
					log.info("写入开团订单成功，orderNo=" + orderMain.getOrderMainNo() + ",customerId=" + orderMain.getCustomerId());
					return;
				}else{
					log.info("开团订单,已经存在，orderNo="+orderMain.getOrderMainNo()+",customerId="+orderMain.getCustomerId());
					return;
				}
			}
		} catch (Exception e) {
			log.error("写入团购订单出错,订单号:" + orderMain.getOrderMainNo() + ",customerId=" + orderMain.getCustomerId());
			log.debug(e.getMessage());
		}
	}

	@Override
	public Record getShareParam4Groupon(Record record) {
		String sql = "SELECT wm.AUTHOR,wm.CONTENT,wm.DIGEST,wm.IMAGE_URL,wm.MEDIA_ID,wm.TITLE " +
				"               from t_mall_active_qrcode q " +
				"              join t_mall_weixin_media wm on q.SHARE_MEDIA=wm.MEDIA_ID " +
				"                where q.BIND_CODE='" + escapeSql(record.getString("bindcode","")) + "' LIMIT 1 ";
		Record recordResult = this.getSqlExecutor_Read().executeRecord(sql,300);
		// The share fields are taken from the query row found for the bind code.
		if(recordResult.size() > 0){
			recordResult.put("AUTHOR",recordResult.getString("AUTHOR"));
			recordResult.put("TITLE",recordResult.getString("TITLE"));
			recordResult.put("DIGEST",recordResult.getString("DIGEST"));
			recordResult.put("URL",recordResult.getString("URL"));
			recordResult.put("IMAGE_URL", ImageMerge.getImageResoure(recordResult.getString("IMAGE_URL")));
		}else{
			log.error("查询分享参数出错,sql=" + sql);
		}
		return recordResult;
	}

	@Override
	public ServiceResult applyRefund(Record record) {
		ServiceResult serviceResult = new ServiceResult();


		// The order number is read with checkGetString.
		String ORDER_MAIN_NO = record.checkGetString("ORDER_MAIN_NO");
		String refundKey = ORDER_MAIN_NO + ":REFUND";
		// The 600-second cache key is set before any other check. Any second request for the same
		// order within ten minutes is refused, even when the first attempt failed.
		if(SpyMemcachedUtil.getInstance().get(refundKey) == null) {
			SpyMemcachedUtil.getInstance().put(refundKey, 1, 600);
		}else{
			serviceResult.addErrorMessage(MessageFormat.format("订单号:{0}重复申请退款", ORDER_MAIN_NO));
			return serviceResult;
		}

		// An existing refund row for the order also counts as a duplicate.
		if (this.exists("SELECT 1 from t_mall_refund r where r.ORDER_MAIN_NO='" + escapeSql(ORDER_MAIN_NO) + "'")) {
			serviceResult.addErrorMessage(MessageFormat.format("订单号:{0}重复申请退款", ORDER_MAIN_NO));
			return serviceResult;
		}

		String ORDER_NO = record.getString("ORDER_NO", "");
		String SEL_REASON = record.getString("SEL_REASON", "");
		int REFUND_ORDER_TYPE = (int) record.getInt("REFUND_ORDER_TYPE", 1L);
		String TK_STR = "";
		// Successful payments are joined as "PAYTYPE|AMOUNT" parts separated by "@". Example: two
		// payments give "1|10.00@3|5.00" once the trailing "@" is trimmed.
		String refundSql = "SELECT pp.PAYAMOUNT,pp.PAYTYPE_ID from t_mall_order_pay pp  where pp.ORDER_MAIN_NO='" + escapeSql(ORDER_MAIN_NO) + "'  and pp.ISSUCCESS=1 ";
		RecordSet refundRecordSet = this.getSqlExecutorExtend_Read().executeRecordSet(refundSql);
		for (Record item : refundRecordSet) {
			TK_STR += item.getString("PAYTYPE_ID") + "|" + item.getString("PAYAMOUNT") + "@";
		}
		if (TK_STR.endsWith("@")) {
			TK_STR = TK_STR.substring(0, TK_STR.length() - 1);
		}
		t_mall_order_main orderMain = GlobalLogics.getMallOrderLogic().getMainOrder(ORDER_MAIN_NO);

		int old_order_status = 0;
		// The previous status comes from the sub-order when ORDER_NO is given, otherwise from the
		// main order.
		if (ORDER_NO.length() > 0) {
			Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
			old_order_status = (int) order.getInt("STATUS");

		} else {
			old_order_status = orderMain.getStatus();
		}

        Record order_main = GlobalLogics.getSysSold().getSingleSoldMainBase(ORDER_MAIN_NO);


		float t = 0;
		try {
			// TOTAL_AMOUNT is parsed as a float for the refund record.
			t = Float.parseFloat(record.getString("TOTAL_AMOUNT"));
		} catch (Exception e) {
			log.error("退款申请失败:退款金额格式不正确,参数:" + record.toString());
			serviceResult.addErrorMessage("退款金额格式不正确," + record.toString());
		}

		// The refund is only carried out when ORDER_NO is non-empty. Without it the method returns
		// a result with no errors and does nothing.
		if (ORDER_NO.length() > 0) {
			Context ctx = new Context();
			ctx.setUser_id("3000000000000000000");
            //判断重复申请
			if(! exists("SELECT 1 from t_mall_refund f where f.ORDER_MAIN_NO='"+escapeSql(String.valueOf(order_main))+"'  and f.`STATUS`=1")) {
				// The order is updated first. If that fails, no refund record or history row is
				// written.
				ServiceResult result = GlobalLogics.getMallOrderLogic().applyRefundUpdateOrder(orderMain.getCustomerId(), orderMain, "", 1, REFUND_ORDER_TYPE);
				if (!result.success()) {
					serviceResult.addErrorMessage("退款申请失败:" + result.getFirstErrorDescription() + ",参数:" + record.toString());
					return serviceResult;
				}
				// The refund record is written under a fixed system user id, with the payment
				// string and the previous status.
				GlobalLogics.getMallOrderLogic().applyRefundInsertRecord(orderMain.getCustomerId(), orderMain, ORDER_NO, 1, SEL_REASON, ctx.getUser_id(), t, TK_STR, REFUND_ORDER_TYPE, old_order_status);

				//订单更新历史
				GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, ORDER_MAIN_NO, ORDER_NO, "", Constants.orderUpdateType_request_tk, "", "", SEL_REASON);
			}
		}
		return serviceResult;
	}

	/**
	 * 获取团购下单完成后赠送的余额
	 */
	private int getRechange(){
		// The reward amount comes from the dictionary type '团购下单完成送余额', key "1". A missing or
		// non-numeric value throws NumberFormatException.
		return this.getValueByName("团购下单完成送余额","1");
	}
	/**
	 * 获取开团失效时间,单位小时
	 */
	@Override
	public int getGrouponTime(){
		try {
			// A missing dictionary entry reads as "", which Integer.valueOf rejects, so the catch
			// returns 24.
			Integer num = this.getValueByName("团购时效","1");
			return num !=null ? num: 24;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 24;
	}

    /**
     * 获取开团失效时间,单位小时
     * @return 拼团失效时间,小时
     */
    public int getGrouponTime(String bindcode){
        try {
            // GROUPON_HOUR comes from the bind code's config and defaults to 24 when the config or
            // column is missing.
            Integer num = this.getGrouponConfig(bindcode).getInteger("GROUPON_HOUR",24);
            return num !=null ? num : 24;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 24;
    }

	/**
	 * 获取开团结束时间
	 * @return 开团结束时间
	 */
	public String getCurentGrouponTime(String inviteId){
		// The group's END_TIME, or "" when the group is unknown.
		return this.getStartGroupon(inviteId).getString("END_TIME","");
	}

	/**
	 * 获取拼单失效时间,单位小时
	 * @return 拼团失效时间,小时
	 */
	private int getGrouponIntervalTime(){
		return this.getValueByName("团购时效","1");
	}

	/**
	 * 获取购买送余额的bindcode
	 */
	private String getBindcode4Give(){
		return this.getStringValueByName("团购时效","3");
	}

	/**
	 * 获取团购活动的bindcode
	 */
	@Override
	public String getBindcode4GrouponActive(String bindcode) {
		//根据二维码查询同一活动下的团购二维码
		String sql = "SELECT qq.BIND_CODE from t_mall_active_qrcode q JOIN t_mall_active_qrcode qq on qq.ACTIVE_NO=q.ACTIVE_NO" +
				"  where q.BIND_CODE='"+ escapeSql(bindcode) +"'  and qq.ACTIVE_TYPE=2 LIMIT 1 ";
		// The self-join on ACTIVE_NO finds the ACTIVE_TYPE=2 qrcode of the same activity as the
		// given code. Returns "" when there is none. Cached for 600 seconds.
		Object object = this.getSqlExecutorExtend_Read().executeScalar(sql,600);
		return object == null? "":object.toString();
	}
	/**
	 * 获取开团失效时间,单位小时
	 */
	public int getCouponGrouponTime(){
		// sendCoupon4GrouponOrder compares this value in minutes against the time between group
		// creation and PRIZE_TIME.
		return this.getValueByName("团购时效","2");
	}

	/**
	 * 获取数据字典的字符串值
	 * @param name 二级字典名称
	 * @param key 字典项键
	 */
	private String getStringValueByName(String name,String key){
		// Returns DICTIONARY_NAME, the stored value, for a type name and an item key, or "" when
		// there is no row. Cached for 600 seconds.
		String sql = "SELECT d.DICTIONARY_NAME from t_mall_dictionary d  JOIN t_mall_dictionary_type t on d.DICTIONARY_TYPE_ID=t.DICTIONARY_TYPE_ID " +
				" where t.TYPE_NAME='"+ escapeSql(name) +"' and d.DICTIONARY_KEY='"+ escapeSql(key) +"'  LIMIT 1 ";
		Record record = this.getSqlExecutorExtend_Read().executeRecord(sql,600);
		return record.getString("DICTIONARY_NAME","");
	}

	/**
	 * 获取拼团成功的人数
	 */
	@Override
	public int getJoinNum(String bindcode){
		// Group size from the config, with 3 when the config or column is missing.
		return this.getGrouponConfig(bindcode).getInteger("JOIN_NUM",3);
	}

    /**
     * 获取商品的拼团类型,1:团购商品(平台自营) 2:非自营商品的替代品(团购发货)
     */
    @Override
    public int getGrouponOrderProductType(String bindcode){
        // GROUPON_TYPE from the config, defaulting to 1. applyRefund issues a cash ticket to
        // refunded members only for type 1.
        return this.getGrouponConfig(bindcode).getInteger("GROUPON_TYPE",1);
    }

	/**
	 * 获取开团的订单数据
	 * @param orderNo
	 */
	@Override
	public Record getGrouponOrder(String orderNo){
		String sql = "SELECT g.* from t_mall_active_groupon g where g.ORDER_MAIN_NO='"+ escapeSql(orderNo) +"' limit 1 ";
		return this.getSqlExecutorExtend_Read().executeRecord(sql);
	}

	public int getParticipationNum(String BIND_CODE,String CUSTOMER_ID,String activeNo){
		// Counts the customer's member details whose orders in the activity have status 2 to 19,
		// to compare against ALLOW_NUM.
		String sql="SELECT count(1) as participationNum from t_mall_active_groupon_detail d JOIN t_mall_order_main om on om.ORDER_MAIN_NO=d.ORDER_MAIN_NO where om.ACTIVE_NO='"+escapeSql(activeNo)+"'  and om.`STATUS`>=2  and om.`STATUS`<20  and om.CUSTOMER_ID='"+escapeSql(CUSTOMER_ID)+"'";

		return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString());
	}

	/**
	 * 获取拼团成功的人数
	 */
	@Override
	public int getJoinNumByInviteId(String inviteId,String bindcode){
		// The JOIN_NUM stored on the group row takes priority, so an open group keeps its size
		// after a config change. A value of 0 or a missing row falls back to the config, and then
		// to 3.
		int num = this.getStartGroupon(inviteId).getInteger("JOIN_NUM",0);
		if(num == 0){
			num = (int)this.getGrouponConfig(bindcode).getInt("JOIN_NUM",3L);
		}
		return num;
	}

	/**
	 * 获取开团信息
	 * @param inviteId
	 */
	private Record getStartGroupon(String inviteId){
		// Cached for 300 seconds. Callers read only JOIN_NUM and END_TIME through it, and both are
		// fixed when the group is inserted.
		Record record = this.getSqlExecutorExtend_Read().executeRecord("SELECT * from t_mall_active_groupon g where g.INVITE_ID='"+ escapeSql(inviteId) +"' ",300);
		return record;
	}

	/**
	 * 获取是否显示购买列表
	 */
	public int getShowGrouponLlist(String bindcode){
		// IS_SHOW from the config, with 0 when missing.
		return (int)this.getGrouponConfig(bindcode).getInt("IS_SHOW",0L);
	}


	/**
	 * 获取活动的配置信息
	 */
	@Override
	public Record getGrouponConfig(String bindcode){
		// The group-buy config of the activity that owns the qrcode, cached for 300 seconds. An
		// empty record makes every caller fall back to its own defaults.
		return this.getSqlExecutorExtend_Read().executeRecord("SELECT  c.* from t_mall_active_qrcode q " +
				"  JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO " +
				" JOIN t_mall_active_groupon_config c on c.ACTIVE_NO=a.ACTIVE_NO where q.BIND_CODE='" + escapeSql(bindcode) + "' LIMIT 1 ",300);
	}

	@Override
	public Record getGrouponItemByInviteId(String inviteId) {
		return this.getSqlExecutorExtend_Read().executeRecord("select * from t_mall_active_groupon where INVITE_ID = '"+escapeSql(inviteId)+"'",300);
	}

	/**
	 * 获取字典数据
	 * @param name
	 * @param dicName
	 */
	@Override
	public Record getStringValueByDicName(String name,String dicName){
		// STATUS, SORT and REMARK of the dictionary entry matched by type name and display name,
		// cached for a day.
		String sql = "SELECT d.`STATUS`,d.SORT,d.REMARK  from t_mall_dictionary d  JOIN t_mall_dictionary_type t on d.DICTIONARY_TYPE_ID=t.DICTIONARY_TYPE_ID " +
				" where t.TYPE_NAME='"+ escapeSql(name) +"' and d.DICTIONARY_NAME='"+ escapeSql(dicName) +"'  LIMIT 1 ";
		return this.getSqlExecutorExtend_Read().executeRecord(sql,86400);
	}

	private Integer getValueByName(String name,String key){
		// Integer.valueOf throws NumberFormatException on a missing ("") or non-numeric entry.
		return Integer.valueOf(this.getStringValueByName(name,key));
	}


    @Override
    public BaseReponse<String> joinGroupon4Mini(Record record) {
        // Mini-program join flow. Unlike joinGroupon, it does not check for an existing detail
        // row, and it sets order statuses in the same transaction: status 2 for a normal join, or
        // status 3 for every order in the group when this join fills it.
        BaseReponse<String> baseReponse = new BaseReponse<>();
        //同一订单在缓存有效期内只处理一次参团请求
        String keyNumOrder=record.getString("orderNo","")+":joinedGrouponKey:Num";
        // The first request for an order sets a five-minute marker. Any repeat inside that window
        // returns status 1.
        if (SpyMemcachedUtil.getInstance().get(keyNumOrder)==null){//缓存有效期内没有请求过拼团
            SpyMemcachedUtil.getInstance().put(keyNumOrder, 1,  5*60);
        }else{
            baseReponse.setstatus(1);
            return baseReponse;
        }
        String keyNum=record.getString("inviteId","")+":joinedGrouponKey:Num";
        Integer joinedNum=(Integer) SpyMemcachedUtil.getInstance().get(keyNum);
        int grouponNum=getJoinNumByInviteId(record.getString("inviteId",""),record.getString("bindcode"));
        if (joinedNum!=null){
            log.info("记录参团人数:"+joinedNum);
            // Same capacity rule as joinGroupon: once size-1 joiners are counted, this order is
            // marked status 3 on its own and the starter's group row is not touched.
            if (joinedNum >= (grouponNum-1)){//参团人数已满
                log.info("参团人数:"+joinedNum+",输入参数:"+record.toString());
                baseReponse.setstatus(1);
                setGrouponedByOrderNo(record);
                return baseReponse;
            }else{
                // The reservation is stored for 90000 seconds (25 hours).
                joinedNum++;
                SpyMemcachedUtil.getInstance().put(keyNum, joinedNum, 90000);
            }
        }else{
            //缓存中不存在，从1开始计数
            joinedNum=1;
            SpyMemcachedUtil.getInstance().put(keyNum, joinedNum, 90000);
        }

        String sql="";
        int num=(grouponNum-1);//除发起人外成团所需人数
        List<String> sqllist=new ArrayList<>();


        String sqlInviteNum="SELECT g.INVITE_COUNT,c.CHANNEL_CUSTOMER_ID,g.ORDER_MAIN_NO,g.CUSTOMER_ID from t_mall_active_groupon g "
                +" JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID "
                +" where g.INVITE_ID='"+escapeSql(record.getString("inviteId",""))+"'";

        // isNew is 3 for customers with two or more orders, otherwise 2.
        int isNew=GlobalLogics.getMallCustomerLogic().getCustomerOrderNum(record.getString("customerId",""))>=2 ? 3:2;//0:非新人，1:下单人 ， 2:接受人，3，非首次管优惠券

        // sourceType is written as a number, defaulting to 1.
        sql=" INSERT INTO t_mall_active_groupon_detail "
                +"  (INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,STATUS,ORDER_MAIN_NO,VERSION_DETAIL_ID,SOURCE_TYPE,ISNEW)  "
                +"  VALUES  "
                +"  ('"+escapeSql(record.getString("inviteId",""))+"',now(),'"+escapeSql(record.getString("bindcode",""))+"','"
                +escapeSql(record.getString("source",""))+"','"+escapeSql(record.getString("customerId",""))+"',0,'"+escapeSql(record.getString("orderNo",""))+"','"+escapeSql(record.getString("versionDetailId"))+"',"+String.valueOf(record.getInteger("sourceType",1))+","+isNew+") ";
        sqllist.add(sql);

        String sqlGroup="";
        Record recordInviteInfo=getSqlExecutorExtend_Read().executeRecord(sqlInviteNum);//团信息

        // INVITE_COUNT includes the starter and is read before this join is counted.
        int joinNum=recordInviteInfo.getInteger("INVITE_COUNT",1);//参团人数
        int remaining=(grouponNum-joinNum);//剩余团购人数

        String joinStatus="参团成功";//1:参团成功，2: 拼团成功，3:拼团失败，0,未拼团
        /**
         * 当前参团人数(不含发起人) 等于拼团人数-1，表示拼团成功
         */
        if (joinNum ==num){
            // Completion sets IS_PRIZE and PRIZE_TIME. The INVITE_COUNT<size condition stops the
            // count from passing the group size.
            sqlGroup="UPDATE t_mall_active_groupon set INVITE_COUNT=INVITE_COUNT+1,IS_PRIZE=1,PRIZE_TIME='"+DateUtils.now()+"'  where INVITE_ID='"
                    +escapeSql(record.getString("inviteId",""))+"' and INVITE_COUNT<"+grouponNum;
            //拼团成功
            String joinOrderNos="" ;//拼成此团的所有订单用逗号隔开
            StringBuilder stringBuilder=new StringBuilder();
            String joinGrouponKey=record.getString("inviteId","")+":joinGrouponKey";
            String startGrouponKey=record.getString("inviteId","")+":startGrouponKey";
            String startOrder=(String) SpyMemcachedUtil.getInstance().get(startGrouponKey);
            if (StringUtil.isNotEmpty(startOrder)){
                // The cache getter returns Object, so this call uses the escapeSql(Object)
                // overload, which turns null into the text null.
                joinOrderNos="'"+escapeSql(SpyMemcachedUtil.getInstance().get(startGrouponKey))+"'";
            }else{
                joinOrderNos="'"+escapeSql(recordInviteInfo.getString("ORDER_MAIN_NO",""))+"'";
            }
            String joinOrder=(String)SpyMemcachedUtil.getInstance().get(joinGrouponKey);//从缓存中获取到参团订单号主订单号

            // Every joiner order with STATUS 0 is added to the list of orders to mark filled.
            RecordSet temp=getSqlExecutorExtend_Read().executeRecordSet("SELECT d.ORDER_MAIN_NO from t_mall_active_groupon_detail d "
                    +" where d.INVITE_ID='"+escapeSql(record.getString("inviteId",""))+"' and d.`STATUS`=0 ");
            if (temp.size()>=1){
                for (Record item:temp){
                    joinOrderNos+=","+"'"+escapeSql(item.getString("ORDER_MAIN_NO",""))+"'";
                }
            }


            joinOrderNos+=",'"+escapeSql(record.getString("orderNo",""))+"'";
            log.info("已经拼团成功的订单号："+joinOrderNos);
            // Unlike setDeliverOrder, these updates set status 3 without requiring the current
            // status to be 2.
            String sqlMainOrder="UPDATE t_mall_order_main SET `STATUS`=3  "
                    +" where ORDER_MAIN_NO in ( "+joinOrderNos+")  ";
            sqllist.add(sqlMainOrder);
            String sqlOrder="UPDATE t_mall_order SET `STATUS`=3 "
                    +" where ORDER_MAIN_NO in ( "+joinOrderNos+")";
            sqllist.add(sqlOrder);


            joinStatus="拼团成功";//1:参团成功，2: 拼团成功，3:拼团失败，0,未拼团
        }else{//参团成功，尚未成团
            sqlGroup="UPDATE t_mall_active_groupon set INVITE_COUNT=INVITE_COUNT+1 where INVITE_ID='"
                    +escapeSql(record.getString("inviteId",""))+"' and INVITE_COUNT<"+grouponNum;


            //修改主订单状态，子订单状态
            String sqlMainOrder="UPDATE t_mall_order_main SET `STATUS`=2  "
                    +" where ORDER_MAIN_NO ='"+escapeSql(record.getString("orderNo",""))+"'  ";
            // A joiner of a group that is not yet full has its order set to status 2.
            sqllist.add(sqlMainOrder);
            String sqlOrder="UPDATE t_mall_order SET `STATUS`=2 "
                    +" where ORDER_MAIN_NO ='"+escapeSql(record.getString("orderNo",""))+"' ";
            sqllist.add(sqlOrder);
        }
        // The group update comes last in the list, after the detail insert and the order updates.
        sqllist.add(sqlGroup);
        ServiceResult serviceResult=getSqlExecutorExtend().updateWithTrans(sqllist);
        if (serviceResult.success()){
            String miniOppenIdKey=record.getString("customerId","")+":"+"OPPENID";
            // The joiner's mini-program open id is cached for 25 hours.
            SpyMemcachedUtil.getInstance().put(miniOppenIdKey, record.getString("oppenId",""), 90000);
            log.info("拼团成功"+record.toString());

            Record joinGrouponMessage=new Record();

            joinGrouponMessage.put("nickName", record.getString("nickName"));
            joinGrouponMessage.put("qUrl", record.getString("qUrl"));
            joinGrouponMessage.put("seconds", 1);

            // A completed group notifies every member and drops the day's group list cache.
            if (joinNum ==num) {
                ///发送模板消息给所有用户
                this.joinGrouponNoticeSuccess4Mini(record.getString("inviteId", ""), record.getString("orderNo", ""), record.getString("bindcode", ""));//拼团成功

                String startListKey="groupon:list:key:"+DateUtils.date()+":"+record.getString("bindcode","");
                SpyMemcachedUtil.getInstance().remove(startListKey);//更新拼团列表数据
            }else{
                record.put("remaining",remaining-1);
                record.put("dateTime",DateUtils.nowMillis());
                record.put("grouponNum",grouponNum);
                // joinNum passed on here counts this join. remaining-1 is the number of places
                // still open.
                record.put("joinNum",joinNum+1);

                // The joiner gets a mini-program join notice and the starter a keep-sharing text.
                this.joinGrouponNotice4Mini(record);//表示参团成功


                String oppenId=recordInviteInfo.getString("CHANNEL_CUSTOMER_ID","");
                record.put("inviteOppenId",oppenId);
                this.noticeGrouponerShare(record);//提醒发起拼团人的分享
            }
            String key="GROUPON:"+record.getString("orderNo","");//删除参团轮询的订单的缓存

            if (SpyMemcachedUtil.getInstance().get(key)!=null)
                SpyMemcachedUtil.getInstance().remove(key);//删除该订单的缓存
            Map<String,Object> messageBody2 = new HashMap<>();
            messageBody2.put("userId", t_mall_white_list.fields.customerId);
            messageBody2.put("dataFrom", "拼团");
            messageBody2.put("bindCode", record.getString("bindcode",""));
            messageBody2.put("activeNo", "");
            messageBody2.put("versionName", joinStatus);
            messageBody2.put("createTime", DateUtils.now());

            MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
        }else {//更新失败，恢复缓存的拼团数
            log.error("拼团失败:"+record.toString()+",原因:"+serviceResult.getFirstErrorDescription());
            // The reserved place is given back when the transaction failed.
            joinedNum--;
            SpyMemcachedUtil.getInstance().put(keyNum, joinedNum,90000);
            Record paraRecord=new Record();
            paraRecord.put("INVITE_ID",record.getString("inviteId"));
            paraRecord.put("ORDER_MAIN_NO",record.getString("orderNo"));
            paraRecord.put("CHANNEL_CUSTOMER_ID",record.getString("oppenId"));
            paraRecord.put("BIND_CODE",record.getString("bindcode"));
            paraRecord.put("CUSTOMER_ID",record.getString("customerId"));

            record.put("SEL_REASON","团购拼团超员");
            // CUSTOMER_ID is copied into the upper-case key because joinGrouponNoticeFail4Mini
            // reads it.
            record.put("CUSTOMER_ID", record.getString("customerId",""));
            //发送拼团失败的消息
            joinGrouponNoticeFail4Mini(record);
        }

        baseReponse.setstatus(serviceResult.success()?1:0);
        return baseReponse;
    }

    public void setDeliverOrder(Record record,List<String> sqllist,String joinOrderNos){
        // Adds order updates to the caller's transaction list. joinOrderNos is a local copy, so
        // the caller's string does not change. Example: "'S'" becomes "'S','D1','J'" for the
        // starter S, one waiting joiner D1 and the current order J.
        RecordSet temp=getSqlExecutorExtend_Read().executeRecordSet("SELECT d.ORDER_MAIN_NO from t_mall_active_groupon_detail d "
                +" where d.INVITE_ID='"+escapeSql(record.getString("inviteId",""))+"' and d.`STATUS`=0 ");
        if (temp.size()>=1){
            for (Record item:temp){
                joinOrderNos+=","+"'"+escapeSql(item.getString("ORDER_MAIN_NO",""))+"'";
            }
        }

        joinOrderNos+=",'"+escapeSql(record.getString("orderNo",""))+"'";
        log.info("已经拼团成功的订单号："+joinOrderNos);
        // The STATUS=2 condition leaves orders that are already at another status unchanged.
        String sqlMainOrder="UPDATE t_mall_order_main SET `STATUS`=3  "
                +" where ORDER_MAIN_NO in ( "+joinOrderNos+")  and  STATUS=2 ";
        sqllist.add(sqlMainOrder);
        String sqlOrder="UPDATE t_mall_order SET `STATUS`=3 "
                +" where ORDER_MAIN_NO in ( "+joinOrderNos+") " + " and  STATUS=2 ";
        sqllist.add(sqlOrder);
    }

    @Override
    public boolean setGrouponStatus(String orderNo,String customerId) {

        //修改主订单状态，子订单状态
        ArrayList<String> sqllist=new ArrayList<>();
        // Moves one order back from 3 to 2 on both tables in a single transaction. Returns whether
        // the transaction succeeded.
        String sqlMainOrder="UPDATE t_mall_order_main SET `STATUS`=2  "
                +" where ORDER_MAIN_NO ='"+escapeSql(orderNo)+"'  and `STATUS`=3 ";//3拼团成功
        sqllist.add(sqlMainOrder);
        String sqlOrder="UPDATE t_mall_order SET `STATUS`=2 "
                +" where ORDER_MAIN_NO='"+escapeSql(orderNo)+"'  and `STATUS`=3 ";
        sqllist.add(sqlOrder);

        return getSqlExecutorExtend().updateWithTrans(sqllist).success();
    }


    @Override
    public ServiceResult saveGrouponConfig(Record record) {
        // Updates when id is present and not "0", otherwise inserts. Either path with isMain "1"
        // first clears IS_MAIN on every config, then writes this one, in one transaction. Without
        // isMain "1", control falls through to the single executeUpdate at the end.
        String sql = "";
        ServiceResult serviceResult = new ServiceResult();
        List<String> list = new ArrayList<>();
        if (!"0".equals(record.getString("id", "0")) && !StringUtil.isEmpty(record.getString("id"))) {//更新
            sql = " UPDATE t_mall_active_groupon_config "
                    + " SET "
                    + "  ACTIVE_NO = {0}, " + " JOIN_NUM = {1}, " + " GROUPON_TYPE = {2}, "
                    + " PLATFORM_ID = {3}, " + " PLATFORM_GROUP_ID = {4}, "
                    + " IS_MAIN = {5}, " + " IS_SHOW = {6}, " + " GROUPON_HOUR = {7}, "
                    + " ALLOW_NUM = {8}, " + " ALLOW_USER_TYPE = {9} "
                    + " WHERE ID = {10}" ;
            // Most numbers are wrapped in String.valueOf because MessageFormat formats raw numbers
            // with grouping separators. isMain, isShow, grouponHour, allowNum and allowUserType
            // are passed as Integer and would appear as "1,000" for 1000.
            sql = MessageFormat.format(sql, "'"+escapeSql(record.getString("activeNo"))+"'", String.valueOf(record.getInteger("joinNum", 3)),
                    String.valueOf(record.getInteger("grouponType", 0)), //类型（0:普通 1:新人拼团）
                    String.valueOf(record.getInteger("platformId", 0)),
                    String.valueOf(record.getInteger("platformGroupId", 0)),
                    record.getInteger("isMain", 0), record.getInteger("isShow", 0),
                    record.getInteger("grouponHour", 0),
                    //允许拼团次数（默认1，表示只能拼1次，2：没有限制）
                    record.getInteger("allowNum", 1),
                    //允许团类型（默认1:所用用户，2:新用户）
                    record.getInteger("allowUserType", 1),
                    String.valueOf(record.getInteger("id", 0)));

            // Only this branch returns early. Other updates run through the executeUpdate at the
            // end of the method.
            if ("1".equals(record.getString("isMain",""))){//主团
                list.add("UPDATE t_mall_active_groupon_config SET IS_MAIN=0   where IS_MAIN=1");//清除其它的主团
                list.add(sql);


                boolean temp=getSqlExecutorExtend().updateWithTrans(list).success();
                if (!temp)
                    serviceResult.addErrorMessage("保存失败.");
            return serviceResult;
            }
        }else{//新增

            // One config per ACTIVE_NO. A second insert for the same activity is refused.
            if (this.exists("SELECT 1 from t_mall_active_groupon_config c WHERE c.ACTIVE_NO='"+escapeSql(record.getString("activeNo",""))+"' ")){
                serviceResult.addErrorMessage("活动配置已存在");
                return serviceResult;
            }

            sql = " INSERT INTO t_mall_active_groupon_config "
                    + "  (ACTIVE_NO,JOIN_NUM,GROUPON_TYPE,CREATE_TIME,PLATFORM_ID,PLATFORM_GROUP_ID,GROUPON_HOUR,IS_MAIN,IS_SHOW,ALLOW_NUM,ALLOW_USER_TYPE) "
                    + "  VALUES  "
                    + "  ({0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10}) ";
            // CREATE_TIME is inserted as a quoted timestamp string.
            sql = MessageFormat.format(sql, "'"+escapeSql(record.getString("activeNo",""))+"'",
                    String.valueOf(record.getInteger("joinNum",3)), //参团人数
                    (String.valueOf(record.getInteger("grouponType",0))),//类型（0:普通 1:新人拼团）
                    "'"+DateUtils.now()+"'",
                    (String.valueOf(record.getInteger("platformId",0))),//平台ID
                    String.valueOf(record.getInteger("platformGroupId",0)),//平台群ID
                    String.valueOf(record.getInteger("grouponHour",24)),//拼团时间（单位小时）
                    String.valueOf(record.getInteger("isMain",0)),
                    String.valueOf(record.getInteger("isShow",0)),
                    //允许拼团次数（默认1，表示只能拼1次，2：没有限制）
                    record.getInteger("allowNum",1),
                    //允许团类型（默认1:所用用户，2:新用户）
                    String.valueOf(record.getInteger("allowUserType",1)));

            String sql1="";
            if ("1".equals(record.getString("isMain","0"))){//主团
                list.add("UPDATE t_mall_active_groupon_config SET IS_MAIN=0   where IS_MAIN=1");
                list.add(sql);
            boolean temp=getSqlExecutorExtend().updateWithTrans(list).success();
            if (!temp)
                serviceResult.addErrorMessage("保存失败");
            return serviceResult;
            }
        }
        // Failure to change at least one row adds "保存失败" to the result.
        boolean temp = getSqlExecutorExtend().executeUpdate(sql) >= 1 ? true : false;
        if (!temp)
            serviceResult.addErrorMessage("保存失败");
        return serviceResult;
    }

    @Override
    public Record getgetGrouponConfigItem(int id) {
        // id is an int, so only digits reach the SQL.
        return getSqlExecutorExtend_Read().executeRecord("SELECT c.* from t_mall_active_groupon_config c where c.ID="+id);
    }

    @Override
    public Record getGrouponConfigList(int page, int count) {
        // {0} is filled twice: first with count(1) for the total, then with the column list for
        // the page.
        String sql = "SELECT {0} from"
                +"   t_mall_active a"
                +"   JOIN t_mall_active_groupon_config c on c.ACTIVE_NO=a.ACTIVE_NO where 1=1 " + " $1 ";

        String where =  ""   ;
        sql = sql.replace("$1", where);
        // Quotes are doubled because MessageFormat would otherwise treat a single quote in the
        // pattern as a quoting character and drop it.
        sql = sql.replace("'", "''");
        log.info("sql="+MessageFormat.format(sql, "count(1) as COUNT1"));
        int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1")).getInt("COUNT1");

        int page_count = 0;
        // Page count rounds up. Example: 25 rows at 10 per page gives 3 pages.
        if (rowNum > 0)
            if (rowNum % count == 0)
                page_count = rowNum / count;
            else
                page_count = rowNum / count + 1;

        // Pages 0 and 1 both start at offset 0. Page 3 with 10 per page starts at 20.
        int p = 0;
        if (page != 0 && page != 1)
            p = (page - 1) * count;
        else
            p = 0;

         String col = " a.ACTIVE_NAME,c.*  " ;
        sql = MessageFormat.format(sql, col);
        sql += "  ORDER BY  ID desc LIMIT " + p + "," + count + " ";
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page != 0 && page != 1)
            out_rec.put("CURRENT_PAGE", page);
        else
            out_rec.put("CURRENT_PAGE", 1);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", cash);
        return out_rec;
    }

    /**
     * Used when a joiner arrives after the group is full. The order is moved from 2 to 3 on both
     * tables and only that order's owner gets the completion notice. Returns whether the
     * transaction succeeded.
     */
    private boolean setGrouponedByOrderNo(Record record){

        //修改主订单状态，子订单状态
        String sqlMainOrder="UPDATE t_mall_order_main SET `STATUS`=3  "
                +" where ORDER_MAIN_NO ='"+escapeSql(record.getString("orderNo",""))+"'   and `STATUS`=2 ";//3拼团成功
        String sqlOrder="UPDATE t_mall_order SET `STATUS`=3 "
                +" where ORDER_MAIN_NO  ='"+escapeSql(record.getString("orderNo",""))+"'  and `STATUS`=2 ";//3拼团成功
        List<String> sqllist=new ArrayList<>();
        sqllist.add(sqlMainOrder);
        sqllist.add(sqlOrder);

        ServiceResult temp=getSqlExecutorExtend().updateWithTrans(sqllist);

        if (temp.success()){
            //发送拼团成功
            joinGrouponNoticeSuccess4Order(record.getString("inviteId", ""), record.getString("orderNo", ""), record.getString("bindcode", ""));//拼团成功
            return true;
        }
        return false;
    }

    @Override
    public ServiceResult recordGrouponOrder(String customerId,String orderNo){
        // Returns a fresh ServiceResult with no errors and does nothing else.
        ServiceResult serviceResult=new ServiceResult();
        return serviceResult;
    }

    private static String escapeSql(Object value) {
        // String.valueOf turns null into the text null before escaping, so this overload never
        // returns null. Calls with a String argument use the String overload instead.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

}
