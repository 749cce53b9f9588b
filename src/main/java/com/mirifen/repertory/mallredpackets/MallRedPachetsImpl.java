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
		String url="";
		try
		{
		   // The cached URL is preferred. The database value is read only when the cache is empty
		   // or the read fails.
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
				url=getKeyword4VipInfo().getString("URL");
			}
		}
		catch (Exception e)
		{
			log.error("VIPUrl 获取配置的会员接口url出错:"+e.getMessage());
		}
		try
		{
			// Any failure here, including an empty URL or a malformed reply, yields 0 (not a
			// member).
			url+="?userId="+customerId;
			String temp= HttpRequest.post(url,"");
			log.info("调用会员接口:result="+temp);
			JSONObject result=new JSONObject(temp);
			// The customer counts as a member only when code is "10000" and isVipFlag is 1.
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
		String sql="SELECT k.URL,k.TITLE,k.CONTENT from t_mall_active a join t_mall_weixin_keyword k on a.PAY_KEYWORD_ID=k.ID where a.ACTIVE_NAME='邀请好友抢红包活动'  LIMIT 1";
		log.info("查询接口配置相关信息,sql="+sql);
		return getSqlExecutor_Read().executeRecord(sql, 600);
	}
	//获取红包优惠券Record
	private Record getRedPackets(String customerId,String inviteId){
		Record record = new Record();
		Integer amount  = 0;
		RecordSet records = getRedPacket(inviteId);
		// Within one invite, the first member and the first non-member each get row 1. Later
		// members get row 3 and later non-members get row 2, so at least four rows are needed. The
		// markers last 30 days (2592000 seconds).
		if(chekckIsVip(customerId)==1) {//是否是会员接口
			log.info(customerId + " 会员用户");
			if(SpyMemcachedUtil.getInstance().get(inviteId+":vip")!=null){
				record = (Record) records.get(3);
			}else{
				record = (Record) records.get(1);
				log.info("第一个会员顾客:"+customerId);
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
					SpyMemcachedUtil.getInstance().put(inviteId+":notvip", amount, 2592000);
				} catch (Exception e) {
					log.error("写入menmercache缓存失败"+e.getMessage()+",message:"+inviteId+":notvip,"+amount);
				}
			}
		}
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
		Record record = new Record();
		Integer amount  = 0;
		RecordSet records = getBindCodeByType(type);
		if(type==1)
		{
			record = (Record) records.get(new Random().nextInt(records.size()));
		}
		if(type==2) {
             // From the seventh claim on the pick is random. Before that, claim n takes row n-2;
             // for example, num=3 takes row 1. An index outside the list falls back to random.
             if(num >= 7) {
					record = (Record) records.get(new Random().nextInt(records.size()));  
			 } else {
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
		String sql="SELECT  aq.BIND_CODE,cb.AMOUNT,cb.DAYS,cb.MIN_USEAMOUNT,acb.BALANCE from t_mall_active a "
				+ "join t_mall_active_qrcode aq on aq.ACTIVE_NO=a.ACTIVE_NO "
				+ "INNER JOIN t_mall_active_cashticket acb on acb.BIND_CODE=aq.BIND_CODE "
				+ "INNER JOIN t_mall_cashticket_batch cb on cb.TICKET_BATCH_ID=acb.TICKET_BATCH_ID  "
				+ "where a.ACTIVE_NAME='邀请好友抢红包活动' and aq.ACTIVE_TYPE=2   "
				+ "and aq.SHARE_COUNT= "+type +"  "
				+ "ORDER BY RAND() ";
		 // Rows come back in random order, but the read is cached for 300 seconds, so repeated
		 // calls may see the same order.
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
	    // Only invites created in the current calendar month count. Calendar.MONTH is zero-based,
	    // hence the +1.
	    String sql = "select count(1) as invitecount from t_mall_active_invite_detail where INVITE_ID='INVITE_VIP' and STATUS=1 and CUSTOMER_ID='"+escapeSql(user_id)+"' " +
	    	"AND year(CREATE_TIME) = '" + now.get(Calendar.YEAR) + "' AND month(CREATE_TIME) = '" + (now.get(Calendar.MONTH) + 1) + "' " +
	    	"AND ACCEPT_CUSTOMER_ID IN (SELECT DISTINCT CUSTOMER_ID FROM t_mall_order_main WHERE `STATUS` BETWEEN 3 AND 19 AND ORDER_TYPE = 1)";
	    Record record = getSqlExecutor_Read().executeRecord(sql);
	    // If any counted invite already has STATUS=1, -1 is returned as the count. Otherwise the
	    // STATUS=0 count is returned.
	    if("0".equals(record.get("invitecount").toString())){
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
		RecordSet recordSet=GlobalLogics.getMallActiveLogic().getOrderCouponDetail(orderNo);
		String key=orderNo+":newUser:rechang222";
		// Only the first coupon line with a matching new-user invite record is processed. The loop
		// stops after it whether or not the recharge succeeds.
		for(Record record:recordSet)
		{
			if(record.getInteger("TICKET_ID",0)<=0)
			{
				continue;
			}
	        Record item= getSqlExecutorExtend_Read().executeRecord("SELECT d.GIVE_BALANCE,d.INVITE_ID,d.INVITE_DETAIL_ID  from t_mall_active_invite_detail d  "
	        		+ " JOIN t_mall_active_qrcode q on d.BIND_CODE=q.BIND_CODE "
	        		+ "JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO "
	                + "where a.ACTIVE_NAME='邀请好友抢红包活动'  and d.ISNEW=1 and d.GIVE_BALANCE>0 and q.SHARE_COUNT=3 "
	                + " and d.ACCEPT_CUSTOMER_ID='"+escapeSql(customerid)+"'  and d.TICKET_ID= "+record.getInteger("TICKET_ID",0) +" LIMIT 1 ");
	        if(item.size()<1)
	        {
	        	continue;
	        	
	        }
	        Record invite= getSqlExecutorExtend_Read().executeRecord("SELECT * from t_mall_active_invite ai where ai.INVITE_ID='"+escapeSql(item.getString("INVITE_ID",""))+"' LIMIT 1");
	        ServiceResult serviceResult=recharge(invite.getString("CUSTOMER_ID","") , item.getInteger("GIVE_BALANCE",0), "add","感谢您把悦品分享给更多人",true);
			// ISNEW=2 is written only after a successful recharge, so a failed one leaves the
			// record eligible for a later call.
			if(serviceResult.success())
			{
				 getSqlExecutorExtend().executeUpdate("UPDATE t_mall_active_invite_detail set ISNEW=2 where INVITE_DETAIL_ID="+item.getInteger("INVITE_DETAIL_ID",0));
			}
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
		String sql="SELECT count(1) from t_mall_active_invite_detail aid where aid.ACCEPT_CUSTOMER_ID='"+escapeSql(customeryId)+"' and aid.INVITE_ID='"+escapeSql(inviteId)+"'";
		log.info("查询用户邀请记录"+sql);
		// Returns true only when this customer has no detail row for the invite.
		return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString())==0;
	}

	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Null passes through unchanged. Backslashes are doubled so that a trailing backslash in
		// the value cannot consume the closing quote.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * 取红包
	 */
	@Override
	public Record takeRedPackege(String versionDetailId, String customerId,
			String inviteId,String orderNo,int isNewUser) {
		Record result = new Record();
		// This guard key is set before any database check so that repeated clicks within 24 hours
		// stop at the cache. Every refusal or failure below removes it so the customer can try
		// again.
		String key=inviteId+":"+customerId+":takedPackageInviteId";
		String amountKey=customerId+":"+DateUtils.date()+":TakedAmount:Num";
		int redPackNum=0,currentNum=0;//红包总数，已领完人数
		try {
			String sql="";
			if(SpyMemcachedUtil.getInstance().get(key)!=null)
			{
				result.put("msg", "红包已领取");
				result.put("status", 2);
				return result;
			}
			SpyMemcachedUtil.getInstance().put(key, 1, 24*3600);
			sql ="SELECT count(1) from t_mall_active_invite_detail aid where aid.INVITE_ID='"+escapeSql(inviteId)+"' and aid.ACCEPT_CUSTOMER_ID='"+escapeSql(customerId) +"' ";
			//判断用户是否参加过拆分红包领取活动了   
			if(exists(sql)){
				result.put("msg", "红包已领取2");
				result.put("status", 2);
				return result;
			}
			 Record orderRecord=getRedPackageRecord(inviteId);
			 if(orderRecord.size()==0){
					log.info("inviteId:"+inviteId+",orderNo="+orderNo);
					result.put("status", 6);
					SpyMemcachedUtil.getInstance().remove(key);
					return result; 
			 }
			redPackNum=getRedpackageNumByCuttent(inviteId);//红包总数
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
			if(getNum>=6){
				SpyMemcachedUtil.getInstance().remove(key);
				result.put("msg", "当日红包领取超过限制");
				result.put("status", 7);
				return result;
			}
			// The claim counter is seeded from the database count when the cache entry is absent,
			// or 1 when that count is zero. For example, with currentNum=3 and no cached key, the
			// first call returns 3.
			long num=SpyMemcachedUtil.getInstance().incr(inviteId+":num", 1,currentNum==0?1:currentNum, 60*60*24*20);//当前红包
			log.info("红包领取人数:"+num);
			// A claim that pushes the counter past the total is refused, and the daily count taken
			// just before is handed back.
			if(num>redPackNum){
				result.put("status", 4);
				SpyMemcachedUtil.getInstance().remove(key);
				SpyMemcachedUtil.getInstance().decr(amountKey, 1, 1, 60*60*24);
				result.put("msg", "红包被抢光了");
				log.info("红包被抢光了2，已参与红包领取人数:"+SpyMemcachedUtil.getInstance().get(inviteId+":num"));
				return result;
			}
			Record record_invite=this.getActiveInvite(inviteId);
			String old_customer_id=record_invite.getString("CUSTOMER_ID");
			int type=num>=2?2:1;
			isNewUser=0;
			Record record = new Record();
			String bindCode="";
			int amount=0;
			if(GlobalLogics.getMallCustomerLogic().hasBuyRecord(customerId)!=true){
				isNewUser=1;
			}
			// The counter can trail the database after expiry or decrements, so the higher of the
			// two decides the coupon tier.
			if(num<currentNum){
				num=currentNum;
			}
			// Tier 3 goes to customers with no purchase. Otherwise the second and later claims get
			// tier 2 and the first claim gets tier 1.
			type=isNewUser==1?3:num>=2?2:1;
			record=getRedPackets(customerId, inviteId,type,num);
			bindCode=record.getString("BIND_CODE","");
			amount = record.getDecimal("AMOUNT").intValue();
			result.put("amount", amount);
			ServiceResult serviceResult=new ServiceResult();
			serviceResult=sendCoupon(versionDetailId, customerId, bindCode,amount);
			if(serviceResult.success())
			{
				result.put("status", 1);
				result.put("days", record.getString("DAYS",""));
				result.put("remark", record.getString("MIN_USEAMOUNT",""));
				log.info("优惠券发放成功， "+",customerId="+customerId+",inviteId="+inviteId+" ");
				//发放余额
				int sendAmount = 0;
				if(isNewUser!=1)//如果为新用户 则金额为0
				{
					sendAmount = getSendAmount(customerId,inviteId, isNewUser,record.getInteger("BALANCE",0));
				}
				createInviteDetail(inviteId,amount, customerId, isNewUser, bindCode,sendAmount);
				//抢完了送优惠券
				log.info("开始准备发放优惠劵 "+num+";"+inviteId);
				// Only the claim that reaches the total triggers the reward to the inviter. It is
				// sent only when the first completion time is known and passes dateNowHourDiff.
				if(num>=redPackNum)
				{
					String redPackTime=this.getInviteFirstRedPackTime(inviteId);
					if(redPackTime!=null)
					{
						if(dateNowHourDiff(redPackTime))
						{
							String old_customer_versionDetailId=this.getCustoremActiveVersion(inviteId);
							if(old_customer_versionDetailId==null||"".equals(old_customer_versionDetailId))
							{
								Record record_version=GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId("3097588104761946525",record_invite.getString("CUSTOMER_ID", ""));
								if(record_version.size()>=1)
								{
									old_customer_versionDetailId=record_version.getString("VERSION_DETAIL_ID", "");
								}
							}
							log.info("红包24小时抢完发放优惠劵 "+old_customer_versionDetailId+":"+old_customer_id+":"+"e37dc043046c4b82806ae55b80ea73ce");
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
				// On coupon failure, the guard, the daily count and the claim counter are all
				// rolled back so the slot can be claimed again.
				SpyMemcachedUtil.getInstance().remove(key);
				SpyMemcachedUtil.getInstance().decr(amountKey, 1, 1, 60*60*24);
				SpyMemcachedUtil.getInstance().decr(inviteId+":num", 1, 1,60*60*24*10);
				log.error("优惠券发放失败， "+",customerId="+customerId+",inviteId="+inviteId+",message="+serviceResult.getFirstErrorDescription());
				result.put("status", 0);
			}
		} catch (Exception e) {
			log.error("抢红包出错，错误消息:"+e.getMessage()+",customerId="+customerId+",inviteId="+inviteId);
			SpyMemcachedUtil.getInstance().remove(key);
			SpyMemcachedUtil.getInstance().decr(inviteId+":num", 1, 1,60*60*24*10);
			SpyMemcachedUtil.getInstance().decr(amountKey, 1, 1, 60*60*24);
		}
		return result;
	}

	@Override
	public int getUserType(String customerId, String inviteId) {
		// 1 means no purchase history, 2 means the inviter opening their own invite, and 3 means
		// any other buyer.
		int isNewUser=3;
		if(GlobalLogics.getMallCustomerLogic().hasBuyRecord(customerId)!=true){
			isNewUser=1;
		}else{
			Record record_invite=this.getActiveInvite(inviteId);
			String old_customer_id=record_invite.getString("CUSTOMER_ID");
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
		int sendAmount=0;
		try{
			sendAmount=getSendRechange(inviteId);//发放的余额
			boolean isSelft=checkIsSelftShare(customerId,inviteId);
			// Sharing to oneself gives 50. Otherwise 20 or 10 is chosen with roughly equal odds,
			// overriding the value read above.
			sendAmount=isSelft?50:(new Random().nextInt(20)%2==1?20:10);
			if(sendAmount>0)
			{
				long takedAmountNum=1 ;//充值次数
				String amountKey=customerId+":"+DateUtils.date()+":TakedAmount:Num";
				// Self-share top-ups skip the daily counter. Others share the key used for the
				// daily grab limit, so a sixth increment returns 0 without recharging.
				if(!isSelft)//如果不是自己领取红包
					takedAmountNum=SpyMemcachedUtil.getInstance().incr(amountKey, 1, 1, 60*60*24);//充值次数
				if(takedAmountNum>=6)
				{
					log.info("用户今日抢红包余额超过5次,customerId="+customerId+",Date="+DateUtils.date());
					return 0;
				}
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
			// On any exception 10 is recharged and returned.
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
		int sendAmount=0;
		if(isNew!=1){
			// For the first claim, coupons of 6, 7 and 8 map to 300, 200 and 100. Any other amount
			// gives nothing. Later claims always give 50.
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
		if(sendAmount>0)
		{
			try {
				final int sendAmount2=sendAmount;
				// The recharge runs on a one-thread pool that is shut down after the task is
				// queued. The amount is returned before the recharge finishes, and a recharge
				// failure is not seen here.
				ExecutorService pool = Executors.newFixedThreadPool(1);
				pool.execute(new Runnable() {
					@Override
					public void run() {
						recharge(customerId, sendAmount2,"add", "抢红包赠送",inviteId,false);
					}
				});
				pool.shutdown();
			}catch (Exception e)
			{
				log.debug(e.getMessage());
			}
		}
		return sendAmount;
	}
}
