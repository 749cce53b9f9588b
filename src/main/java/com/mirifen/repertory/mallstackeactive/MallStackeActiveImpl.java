/*
 * Runs the mall's marketing-activity logic behind a WeChat storefront. It covers QR-scan coupon
 * handouts, invitation chains and order attribution, friend "impressions", and wish lists that
 * friends pay toward, with WeChat text and template pushes. Every query is a hand-built SQL
 * string: reads go through the read executors and writes through getSqlExecutorExtend. A memcached
 * instance acts as a per-order or per-invite guard against repeat processing. Coupon and invite
 * flows write t_mall_active_customer rows, which acceptInvited and recordLocaleBuy later turn into
 * t_mall_market_order rows through RecordBuyNum. Wish flows start in saveWish and advance through
 * wishRechange and the scheduled push methods.
 */
package com.mirifen.repertory.mallstackeactive;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_market_order;
import com.mirifen.entity.t_mall_weixin_keyword;
import com.mirifen.entity.t_sys_city;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOrderToPayNoticeMessage;
import com.mirifen.weixinapi.core.req.model.message.template.TemplatePlaceOrderSuccessMessage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.qrcode.QRCode;
import com.mirifen.weixinapi.third.JwThirdAPI;
import com.mirifen.weixinapi.wxreceivemsg.entity.InputMessage;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inherits the SQL executors plus the exists and queryIdentity helpers from SQLExecutorBase. It
 * keeps no per-request state apart from the static logger, so every method works only from its
 * arguments, the database and the shared cache.
 */
public class MallStackeActiveImpl extends SQLExecutorBase implements MallStackeActiveLogic,Initializable{
	private static final Logger log = LoggerFactory
			.getLogger(MallStackeActiveImpl.class);
	/**
	 * Status codes returned: 2 when the customer has no scan record for bindcode; 4 when they
	 * already hold the fixed-batch coupon, when issuing fails, or when an exception is thrown; 1
	 * when the coupon was issued. The customer comes from ctx.getUser_id(), not from the query
	 * parameters.
	 */
	@Override
	public BaseReponse<String> sendCoupon(Context ctx, QueryParams qp,
			t_sys_city localCity) {
		BaseReponse<String> baseReponse=new BaseReponse<String>();
		String bindCode=qp.getString("bindcode", "");
		qp.getString("a_code", "");
		String customerId=ctx.getUser_id();
		try {
			// Gives 0 both when no scan row exists and when the count cannot be parsed, so a
			// lookup parse failure reads as "not scanned".
			int scanStatus=getScanStatus(customerId, bindCode);
			if(scanStatus==0){
				baseReponse.setmsg("");
				baseReponse.setstatus(2);
				baseReponse.setData("");
				log.info("customerId="+ctx.getUser_id()+","+"未扫码");
				return baseReponse;
			}
			log.info("customerId="+ctx.getUser_id()+","+"已经扫码");
			// Checks whether the customer holds any ticket of the fixed batch at all, whatever
			// bindCode they scanned now, so one coupon per customer across all codes.
			if(checkJoinActive(customerId,bindCode)){//是否参与地推活动
				baseReponse.setmsg("");
				baseReponse.setstatus(4);
				log.info("customerId="+ctx.getUser_id()+","+"已领取地推活动优惠券");	
				baseReponse.setData("");
				return baseReponse;
			}
			log.info("开始发放优惠券: customerId="+customerId+",bindCode="+bindCode);
			// The coupon is issued before the participation row is written. If saveActiveRecord
			// later fails it only logs, and the response still reports status 1.
			ServiceResult serviceResult=GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId, bindCode);
			if(serviceResult.success()){	//发放优惠券成功
				log.info("发放优惠券成功: customerId="+customerId+",bindCode="+bindCode);
				log.info("调用参加活动方法: customerId="+ctx.getUser_id()+",oppenId="+ctx.getOpenId()+
						",bindCode="+bindCode);		
				 baseReponse.setmsg("ok");
				 baseReponse.setstatus(1);
				 baseReponse.setData("");
				 // These values become the t_mall_active_customer row. IS_FIRST_ORDER=4 is the
				 // marker acceptInvited filters on (a.IS_FIRST_ORDER=4) to credit the customer's
				 // later 79.9 order. The 4-argument saveActiveRecord reads status, level and
				 // IS_FIRST_ORDER from this record, not orderType.
				 Record record=new Record();
				 record.set("orderType", "2");
				 record.set("status", "2");
				 record.set("level", 1);
				 record.set("IS_FIRST_ORDER",4);
				 /**
				  * 记录活动
				  */
				saveActiveRecord(ctx, qp, localCity, record);
			}else {//发放失败
				log.info("发放优惠券失败: customerId="+customerId+",bindCode="+bindCode);
				log.error("customerId="+ctx.getUser_id()+","+serviceResult.getFirstErrorMessage());
				// Failure shares status 4 with "already received", so callers cannot tell the two
				// apart from the status alone; msg and data stay unset here.
				baseReponse.setstatus(4);
			}
		} catch (Exception e) {
			log.error("发放优惠券出现异常,顾客:"+customerId+",错误消息:"+e.getMessage());
			baseReponse.setmsg("");
			baseReponse.setstatus(4);
			baseReponse.setData("");
		}
		return baseReponse;
	}
	
	/**
	 * Counts the customer's orders with status 3 through 16 and a total of exactly 79.9. Each must
	 * carry a bind code whose QR code belongs to an activity with TJ_TYPE=4. Example: one such
	 * order gives count 1 and status 2 (has bought before). Zero gives status 1. Any exception,
	 * including a null scalar turning into a NullPointerException on toString, gives status 0.
	 */
	@Override
	public BaseReponse<String> canBuy(Record record) {
		BaseReponse<String> baseReponse=new BaseReponse<String>();
		baseReponse.setmsg("");	
		baseReponse.setData("");
		try {
			//检查是否是老顾客(是否参与过地推优惠活动)
			String sql="SELECT count(*)  from t_mall_order_main om " + 
					"  JOIN t_mall_active_qrcode q on q.BIND_CODE=om.BIND_CODE " + 
					"  JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO" + 
					" where om.CUSTOMER_ID='"+record.getString("customerId","")+"'" + 
					" and om.`STATUS`>=3 and om.`STATUS`<=16 " + 
					" and a.TJ_TYPE=4 " + 
					" and om.TOTAL_AMOUNT=79.9 ";  
		    log.info("是否参加过地推优惠活动:"+sql);
			int temp=Integer.valueOf(this.getSqlExecutor_Read().executeScalar(sql).toString());
			if (temp>=1) {
				baseReponse.setstatus(2);
			}else {
				baseReponse.setstatus(1);
			}
			log.info("顾客是否可以购买:"+baseReponse.getstatus());
		} catch (Exception e) {
			log.error("检查顾客是否购买出错,错误消息"+e.getMessage());
			baseReponse.setmsg("");
			baseReponse.setstatus(0);
			baseReponse.setData("");
		}
		return baseReponse;
	}
	
	/**
	 * 检查用户是否分享
	 * @param customerId
	 * @param bindCode
	 * @return
	 */
	private Integer getShareStatus(String customerId,String bindCode){
		try {
			String sql="SELECT count(*) from t_mall_active_share s where s.BIND_CODE='"+bindCode+"' and s.CUSTOMER_ID='"+customerId+"'";
		    log.info("检查用户是否分享,sql="+sql);
			return Integer.valueOf(this.getSqlExecutor_Read().executeScalar(sql).toString());
		} catch (NumberFormatException e1) {
			log.error("市场新地推活动查询是否分享出错:"+e1.getMessage());
		}
		return 0;
	}
	
	/**
	 * 查看用户是否扫码
	 * @param customerId
	 * @param bindCode
	 * @return 扫码记录数,0 未扫
	 */
	private Integer getScanStatus(String customerId,String bindCode){
		// Both values pass through escSqlText before being quoted into the SQL. Only
		// NumberFormatException is caught, so other executor exceptions propagate to sendCoupon,
		// whose catch turns them into status 4.
		String sql="SELECT count(*) from t_mall_active_scan s "
		+" where s.BIND_CODE='"+escSqlText(bindCode)+"' and s.CUSTOMER_ID='"+escSqlText(customerId)+"'";
	    log.info("检查用户是否扫码,sql="+sql);
		try {
			return Integer.valueOf(this.getSqlExecutor_Read().executeScalar(sql).toString());
		} catch (NumberFormatException e1) {
			log.error("市场新地推活动检查用户是否扫码出错,错误消息"+e1.getMessage());
		}
		return 0;
	}
	
	/**
	 * Doubles backslashes before escaping single quotes. In the reverse order, the backslash added
	 * in front of each quote would itself be doubled. Example: a'b\ becomes a\'b\\. A null input
	 * returns null, which string concatenation later renders as the text "null".
	 */
	private static String escSqlText(String value){
		return value==null?null:value.replace("\\","\\\\").replace("'","\\'");
	}
	
	/**
	 * 判断用户是否参与过新地推活动,领取过优惠券
	 * @param customerId
	 * @param bindCode
	 * @return true 参与过
	 */
	private boolean checkJoinActive(String customerId,String bindCode){
		// The batch id switches to the second constant when the configured server.web.host
		// contains "test", so test and live hosts check different coupon batches.
		String TICKET_BATCH_ID="3112232018994761786";
		String temp=GlobalConfig.get().getString("server.web.host");
		if (temp.contains("test")) {
			TICKET_BATCH_ID="3118586509761617714";
		}
		String sql="SELECT count(*) from t_mall_cashticket_customer c "+
				" where c.CUSTOMER_ID='"+customerId+"' and c.TICKET_BATCH_ID='"+TICKET_BATCH_ID+"' ";
		try {
		    log.info("检查用户是否领取新地推活动优惠券,sql1="+sql);
		    // Any count of one or more means the coupon was already received, and sendCoupon then
		    // stops with status 4.
		    boolean temp1=Integer.valueOf(this.getSqlExecutor_Read().executeScalar(sql).toString())>=1;
			if (temp1) {
				log.info("顾客:"+customerId+" 已领取新地推活动优惠券,"+sql);
			}
			return temp1;
		} catch (NumberFormatException e) {
			log.error("查询用户是否参与新地推活动出错,sql1="+sql);
		}
		return false;
	}
	
	/**
	 * 用户是否领取优惠券
	 * @param customerId
	 * @param bindCode
	 * @return true 已领取
	 */
	private boolean getCouponStatus(String customerId,String bindCode){
		Boolean temp2=false;
		String sql2="SELECT count(*)  from t_mall_active_customer c  "
				+ "join t_mall_active_qrcode q on c.ACTIVE_NO=q.ACTIVE_NO  "
				+ "where c.CUSTOMER_ID='"+customerId+"' and q.BIND_CODE='"+bindCode+"'";
	    log.info("检查用户是否领取优惠券,sql2="+sql2);
		try {
			temp2=Integer.valueOf(this.getSqlExecutor_Read().executeScalar(sql2).toString())>0;
			if (temp2) {
				log.info("顾客优惠券已经领取:"+sql2);
			}
		} catch (NumberFormatException e1) {
			log.error("查询用户是否参与活动出错,sql2="+sql2);
		}
		return temp2;
	}
	
	/**
	 * 获取赠送优惠券的邀请码
	 */
	@Override
	public Record getQrBindCode(){
		Record record=new Record();
		try {
			String sql="select aq.BIND_CODE,a.ACTIVE_NO,a.BIND_CODE A_CODE from t_mall_active a "
					+ "join t_mall_active_qrcode aq on aq.ACTIVE_NO=a.ACTIVE_NO "
					+ "where a.ACTIVE_NAME='限时特惠10' ORDER BY a.create_time desc LIMIT 1 ";
			return this.getSqlExecutor_Read().executeRecord(sql,5*60);
		} catch (Exception e) {
			log.error("取地推活动缓存出错");
		}
		return record ;
	}

	/**
	 * 记录邀请关系
	 * @param record
	 * @param localCity
	 * @return
	 */
	@Override
	public BaseReponse<String> recordInvited(Record record,t_sys_city localCity){
		BaseReponse<String> baseReponse=new BaseReponse<String>();
		String customerId=record.getString("customerId");
		String source=record.getString("source","");
		String bindCode=record.getString("bindcode","");
		try {
			boolean temp=checkInvited(record);
			if (temp) {
				log.info("顾客已经被邀请了，customerId="+customerId);
				baseReponse.setmsg("顾客已经被邀请了，customerId="+customerId+",source="+source);
				return baseReponse;
			}
			
			// Takes the inviter's most recent row for this bind code. Example: the inviter's
			// latest LEVEL is 2, so the invitee is stored with level 3, forming a chain of
			// invitation depths.
			String sql_level="SELECT c.`LEVEL` from t_mall_active_customer c where c.CUSTOMER_ID='"+escSqlText(source)+"' and c.BIND_CODE='"+escSqlText(bindCode)+"' ORDER BY c.CREATE_TIME desc LIMIT 1";
			Object object=this.getSqlExecutor_Read().executeScalar(sql_level);
			if(object==null){
				log.info("source t_mall_active_customer 表中不存在 在 source="+source+",sql_level="+sql_level);
			}
			Integer level=(object!=null)?Integer.valueOf(object.toString())+1:1;;
			// Status "0" marks a pending invitation. Both saveActiveRecord variants insert status
			// and level unquoted, so they must stay numeric strings.
			record.set("status", "0");	
			record.set("level", level);
			baseReponse.setstatus(1);
			// The 2-argument variant takes bindcode, customerId, source and activeCode from this
			// same record, so callers must supply those keys.
			saveActiveRecord(localCity,record);
		} catch (Exception e) {
			log.error("执行recordInvited方法出错, 错误消息:" + e.getMessage());
			baseReponse.setstatus(-1);
			baseReponse.setmsg("");
		}
		return baseReponse;
	}
	
	/**
	 * 记录地推活动
	 * @param ctx
	 * @param qp
	 * @param localCity
	 * @param record
	 */
	private  void saveActiveRecord(Context ctx,QueryParams qp,t_sys_city localCity,Record record){
		try {
			String sql="insert into t_mall_active_customer(ACTIVE_TYPE,BIND_CODE,CUSTOMER_ID,STATUS,LEVEL,CREATE_TIME,CITY_ID,IP_CITY_ID,SOURCE_CUSTOMER_ID,IS_FIRST_ORDER)  "
					+ "values(6,'"+escSqlText(qp.getString("bindcode",""))+"','"+escSqlText(ctx.getUser_id())+"',"+record.getString("status")+","+record.getString("level","1")+",now(),"+(localCity!=null?localCity.getCityId():0)+","+(localCity!=null?localCity.getCityId():0)+",'"
					+escSqlText(qp.getString("source", ""))+"',"+record.getString("IS_FIRST_ORDER","0")+")";
			boolean result=this.getSqlExecutorExtend().executeUpdate(sql)>0;
			if(result){
				log.info("邀请记录已写入,sql="+sql);
			}else{
				log.error("邀请记录写入失败,"+sql);
			}
		} catch (Exception e) {
			log.error("邀请记录写入失败,错误消息:"+e.getMessage());
		}
	}
	
	/**
	 * Same insert as the Context variant, with every value taken from record. It also fills
	 * ACTIVE_NO with the activity whose BIND_CODE equals record's activeCode. When no activity
	 * matches, an empty string is stored.
	 */
	private  void saveActiveRecord(t_sys_city localCity,Record record){
		try {
			String sql="insert into t_mall_active_customer(ACTIVE_TYPE,BIND_CODE,CUSTOMER_ID,STATUS,LEVEL,CREATE_TIME,CITY_ID,IP_CITY_ID,SOURCE_CUSTOMER_ID,IS_FIRST_ORDER,ACTIVE_NO)  "
					+ "values(6,'"+escSqlText(record.getString("bindcode",""))+"','"+escSqlText(record.getString("customerId",""))+"',"+record.getString("status")+","+record.getString("level","1")+",now(),"+(localCity!=null?localCity.getCityId():0)+","+(localCity!=null?localCity.getCityId():0)+",'"
					+escSqlText(record.getString("source", ""))+"',"+record.getString("IS_FIRST_ORDER","0")+",'"+getActiveInfoByAcitveCode(record.getString("activeCode","")).getString("ACTIVE_NO","")+"')";
			boolean result=this.getSqlExecutorExtend().executeUpdate(sql)>0;
			if(result){
				log.info("邀请记录已写入,sql="+sql);
			}else{
				log.error("邀请记录写入失败,"+sql);
			}
		} catch (Exception e) {
			log.error("邀请记录写入失败,错误消息:"+e.getMessage());
		}
	}
	
	/**
	 * Returns the matching ACTIVE_NO row, or an empty Record if the query throws. The empty Record
	 * makes getString("ACTIVE_NO","") in the caller fall back to "".
	 */
	private Record getActiveInfoByAcitveCode(String acitveCode){
		String sql="SELECT a.ACTIVE_NO  from t_mall_active a where a.BIND_CODE='"+acitveCode+"' LIMIT 1";
		Record record=new Record();
		try {
			return this.getSqlExecutorExtend_Read().executeRecord(sql,10*60);
		} catch (Exception e) {
			log.info("查询活动记录时出错,错误消息:"+e.getMessage());
		}
		return record;
	}
	
	/**
	 * 校验是否已存在邀请记录
	 * @param record
	 * @return
	 */
	private boolean checkInvited(Record record){
		try {
			String sql=" SELECT count(*) from t_mall_active_customer "
					+ " c where c.BIND_CODE='"+escSqlText(record.getString("bindcode",""))+"' and c.CUSTOMER_ID='"+escSqlText(record.getString("customerId",""))+"'  ";
			return Integer.valueOf(this.getSqlExecutor_Read().executeScalar(sql).toString())>0;
		} catch (NumberFormatException e) {
			log.error("设置或读取邀请关系缓存 时出错,错误消息: " + e.getMessage());
		}
		return false;
	}

	/**
	 * 下单时接受地推邀请
	 */
	@Override
	public void acceptInvited(String customerId,String orderNo) {
		String sql="SELECT count(1) from t_mall_market_order m where m.ORDER_MAIN_NO='"+orderNo+"' ";
		// Matches the order to the customer's participation row on both bind code and customer.
		// The participation row must carry IS_FIRST_ORDER=4, the value sendCoupon writes. The
		// order must have status 3 through 16 and a total of exactly 79.9. ORDER_CLASS 5 orders
		// are excluded because recordLocaleBuy handles them, as are orders that already have a
		// cash ticket linked. The newest participation row wins.
		String sql2=" SELECT om.BIND_CODE,om.CREATE_TIME,a.`LEVEL`,a.SOURCE_CUSTOMER_ID,om.TOTAL_AMOUNT,om.ORDER_AMOUNT  from t_mall_active_customer a  "
		+" join t_mall_order_main om on om.BIND_CODE=a.BIND_CODE and  om.CUSTOMER_ID=a.CUSTOMER_ID "+
		" where om.ORDER_MAIN_NO='"+orderNo+"' and a.CUSTOMER_ID='"+customerId+"'  "+
		 " and om.`STATUS`>=3  and om.`STATUS`<=16 "+
		" and a.IS_FIRST_ORDER=4  "+
		" and om.TOTAL_AMOUNT=79.9  "+
		" and om.ORDER_CLASS<>5 "+
		" and not EXISTS (SELECT 1 from t_mall_cashticket_customer c where om.ORDER_MAIN_NO=c.ORDER_MAIN_NO) "+
		"  order by a.CREATE_TIME desc limit 1 ";
		List<String> list=new ArrayList<String>();
		t_mall_market_order market_order=new t_mall_market_order();
		market_order.setOrderType(1);
		try {
			if(SpyMemcachedUtil.getInstance().get("DiTuiXinLiuCheng:"+orderNo)!=null){
				log.info("订单数已经计入了0");
				return;
			}else{
				SpyMemcachedUtil.getInstance().put("DiTuiXinLiuCheng:"+orderNo,1,24*60);
			}
			if(Integer.valueOf(this.getSqlExecutor_Read().executeScalar(sql).toString())>=1){
				log.info("订单数已经计入了1");
				return;
			}
		    Record record=this.getSqlExecutor_Read().executeRecord(sql2);
		    if(record.size()>0){
		     market_order.setBindCode(record.getString("BIND_CODE",""));    //获取邀请码
		     market_order.setCreatetime(record.getString("CREATE_TIME", ""));	 //下单时间
		     market_order.setCustomerId(customerId);;
		     market_order.setLevel(Integer.valueOf(record.getString("LEVEL", "0")));
		     market_order.setOrderMainNo(orderNo);	 //订单号
		     market_order.setSource(record.getString("SOURCE_CUSTOMER_ID", ""));;
		     market_order.setTotalAmout(record.getDecimal("TOTAL_AMOUNT"));	
		     market_order.setOrderType(1);
		     // hasBuyRecord looks only at orders created strictly before this one. No earlier
		     // order of 6 or more means isFirstOrder 1, otherwise 0.
		     if(!hasBuyRecord(market_order.getCustomerId(), market_order.getCreatetime())){	//是否是首单
		    	 market_order.setIsFirstOrder(1);
		     }else {
				market_order.setIsFirstOrder(0);
			}
		    }else {
		    	return;
		    }
		    if(record.getString("STATUS","").equals("0")){ //邀请关系有效
		    	sql="UPDATE t_mall_active_customer set `STATUS`=1,UPDATE_TIME=now(),ORDER_MAIN_NO='"+orderNo+"' where ID="+record.getString("ID","0");
		    	list.add(sql);
		    }
		    RecordBuyNum(market_order,list);  	//订单数量记录
		} catch (Exception e) {	
			log.error("执行:acceptInvited出错,cusomterId="+customerId+",orderNo="+orderNo+" 异常消息:"+e.getMessage());
		}
	}
	
	private Record getMarketOrder(t_mall_market_order market_order,String orderNo,String customerId){
		//首单检查此活动参与记录是否存在
		String sql="SELECT ac.ID,ac.SOURCE_CUSTOMER_ID,ac.`LEVEL`,ac.STATUS,ac.BIND_CODE,ac.CUSTOMER_ID,ac.IS_FIRST_ORDER,a.ACTIVE_NAME, "+
				"om.ORDER_MAIN_NO,om.ORDER_AMOUNT,om.CREATE_TIME  from t_mall_order_main om "+
				" JOIN t_mall_active a on  a.BIND_CODE=om.BIND_CODE"+
				" JOIN t_mall_active_qrcode q on a.ACTIVE_NO=q.ACTIVE_NO"+
				" JOIN t_mall_active_customer ac on ac.CUSTOMER_ID=om.CUSTOMER_ID  "+
				" WHERE om.ORDER_MAIN_NO='"+orderNo+"' and om.CUSTOMER_ID='"+customerId+"' "+ 
				" and ac.ACTIVE_TYPE=6 and ac.`LEVEL`>=1  and om.BIND_CODE<>''"+
				" and ac.STATUS=0 "+	//是否生效
				" ORDER BY ac.CREATE_TIME desc LIMIT 1 ";
		log.info("查询记录是否存在"+sql);
		Record record=this.getSqlExecutor_Read().executeRecord(sql);
		if(record.size()>0){
		     market_order.setBindCode(record.getString("BIND_CODE",""));    //获取邀请码
		     market_order.setCreatetime(record.getString("CREATE_TIME", ""));	 //下单时间
		     market_order.setCustomerId(record.getString("CUSTOMER_ID", ""));;
		     market_order.setLevel(Integer.valueOf(record.getString("LEVEL", "0")));
		     market_order.setOrderMainNo(record.getString("ORDER_MAIN_NO", ""));	 //订单号
		     market_order.setSource(record.getString("SOURCE_CUSTOMER_ID", ""));;
		     if(!hasBuyRecord(market_order.getCustomerId(), market_order.getCreatetime())){	//是否是首单
		    	 market_order.setIsFirstOrder(1);
		     }else {
				market_order.setIsFirstOrder(0);
			}
		}
		return record;
	}
	
	private Record getMarketOrder2(t_mall_market_order market_order,String orderNo,String customerId){
		//检查是否领取过优惠券
		String host=GlobalConfig.get().getString("server.web.host");
		String ticketBatchId="3112232018994761786";
		if (host.contains("test")) {
			ticketBatchId="3118586509761617714";
		}
		String sql="SELECT ac.ID,ac.SOURCE_CUSTOMER_ID,ac.`LEVEL`,ac.STATUS,ac.BIND_CODE,ac.CUSTOMER_ID,ac.IS_FIRST_ORDER, "+
				"om.ORDER_MAIN_NO,om.ORDER_AMOUNT,om.CREATE_TIME  from t_mall_order_main om "+
				" JOIN t_mall_cashticket_customer cc on cc.customer_id=om.customer_id "+
				" JOIN t_mall_active_customer ac on ac.CUSTOMER_ID=om.CUSTOMER_ID and ac.BIND_CODE=cc.BIND_CODE "+
				" WHERE om.ORDER_MAIN_NO='"+orderNo+"' and om.CUSTOMER_ID='"+customerId+"' "+ 
				" and cc.TICKET_BATCH_ID='"+ticketBatchId+"'"+
				" and ac.STATUS=2 "+	//是否生效
				" ORDER BY om.CREATE_TIME desc LIMIT 1 ";
		log.info("查询记录是否存在"+sql);
		Record record=this.getSqlExecutor_Read().executeRecord(sql);
		if(record.size()>0){
		     market_order.setBindCode(record.getString("BIND_CODE",""));    //获取邀请码
		     market_order.setCreatetime(record.getString("CREATE_TIME", ""));	 //下单时间
		     market_order.setCustomerId(record.getString("CUSTOMER_ID", ""));;
		     market_order.setLevel(Integer.valueOf(record.getString("LEVEL", "0")));
		     market_order.setOrderMainNo(record.getString("ORDER_MAIN_NO", ""));	 //订单号
		     market_order.setSource(record.getString("SOURCE_CUSTOMER_ID", ""));;
		     if(!hasBuyRecord(market_order.getCustomerId(), market_order.getCreatetime())){	//是否是首单
		    	 market_order.setIsFirstOrder(1);
		     }else {
				market_order.setIsFirstOrder(0);
			}
		}
		return record;
	}
	
	
	/**
	 * 此次订单数
	 * @param market_order
	 * @return
	 */
	private Boolean RecordBuyNum(t_mall_market_order market_order,List<String> list){
		String sql1=" INSERT INTO t_mall_market_order "+ 
				"  (ORDER_MAIN_NO,BIND_CODE,CREATE_TIME,CUSTOMER_ID,IS_FIRST_ORDER,SOURCE,LEVEL,ORDER_TYPE,TOTAL_AMOUNT)  "+ 
				"  VALUES   "+
				"  ('"+market_order.getOrderMainNo()+"','"+market_order.getBindCode()+"','"+market_order.getCreatetime()+"','"+market_order.getCustomerId()+"',"+market_order.getIsFirstOrder()+",'"+market_order.getSource()+"',"+market_order.getLevel()+","+market_order.getOrderType()+","+market_order.getTotalAmout()+") ";
			list.add(sql1);
		if(list.size()>=2){//多条语句走事务
			return this.getSqlExecutorExtend().updateWithTrans(list).success();
		}else {
			return this.getSqlExecutorExtend().executeUpdate(list.get(0))>=1;
		}
	}
	
	/**
	 * 判断有没有使用地推优惠券
	 */
	private Boolean checkUsedCoupon(String orderNo){
		String host=GlobalConfig.get().getString("server.web.host");
		String ticketBatchId="3112232018994761786";
		if (host.contains("test")) {
			ticketBatchId="3118586509761617714";
		}
		String sql="SELECT count(*)  FROM t_mall_order_main om  "+
				" JOIN t_mall_order_pay p on om.ORDER_MAIN_NO=p.ORDER_MAIN_NO  "+
				" JOIN t_mall_cashticket c on c.TICKET_ID=p.CASHTICKET_ID "+
				" where p.ISSUCCESS=1 "+
				" and p.PAYTYPE_ID=3 "+
				" and c.TICKET_BATCH_ID='"+ticketBatchId+"' and om.ORDER_MAIN_NO='"+orderNo+"' "+
				" ORDER BY om.CREATE_TIME desc  ";
		log.info("判断有没有使用地推优惠券:"+sql);
		return Integer.valueOf(this.getSqlExecutorExtend_Read().executeScalar(sql).toString())>=1;
	}

	@Override
	public Record buildData4Temp(String date) {
		String sql="SELECT om.BIND_CODE,om.CREATE_TIME,'' VERSION_DETAIL_ID,1 LEVEL,count(1) COUNT "+
				" from t_mall_active a join t_mall_order_main om on om.BIND_CODE=a.BIND_CODE \n"+
				"join t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO\n"+
				"where om.`STATUS`>=3 and om.`STATUS`<=16 \n"+
				"and om.CREATE_TIME>='2017-02-28' and om.CREATE_TIME<'2017-03-05' \n"+
				"and a.ACTIVE_NAME like '%-限时特惠' \n"+
				"and EXISTS (SELECT 1 from t_mall_active_customer c where c.CUSTOMER_ID=om.CUSTOMER_ID and c.ACTIVE_TYPE=6 and "+
				" c.CREATE_TIME>='2017-02-28' and c.CREATE_TIME<'2017-03-05' )\n"+
				"and not  EXISTS (SELECT 1 from t_mall_order_main omm where omm.CUSTOMER_ID=om.CUSTOMER_ID and omm.CREATE_TIME<om.CREATE_TIME "+
				"and omm.`STATUS`>=3 and omm.status<=16 and omm.TOTAL_AMOUNT>5)\n "+
				" ";
		return null;
	}

	@Override
	public Record buildActiveData(String date) {
		return null;
	}

	@Override
	public Record buildData4Date(String date) {
		return null;
	}

	@Override
	public Record getStatistics(QueryParams qp) {
		return null;
	}

	/**
	 * 这次购买的订单是否已经记录
	 * @param market_order
	 * @return
	 */
	private boolean checkOrder(t_mall_market_order market_order){
		String sql="SELECT count(*) from t_mall_market_order mo where mo.ORDER_MAIN_NO='"+market_order.getOrderMainNo()+"'";
		try {
			log.info("查询顾客订单是否有记录,sql="+sql);
			return Integer.valueOf(this.getSqlExecutor_Read().executeScalar(sql).toString())>=1;
		} catch (NumberFormatException e) {
			log.error("查询顾客订单是否有记录时出错"+e.getMessage());
		}
		return true;	
	}
	
	/**
	 * 是否有过购买记录(>=1)
	 * @param customerId
	 * @param orderCreateTime   购买时间
	 * @return
	 */
	private boolean hasBuyRecord(String customerId,String orderCreateTime){
		String sql="SELECT count(1)  from t_mall_order_main om where om.CUSTOMER_ID='"+customerId+"'  and om.`STATUS`>=3  "+
				" and om.ORDER_AMOUNT>=6 "+
				" and om.CREATE_TIME<'"+orderCreateTime+"'  and om.`STATUS`<=16";
		try {
			log.info("历史是否有购买记录:"+sql);
			return Integer.valueOf(this.getSqlExecutor_Read().executeScalar(sql).toString())>0;
		} catch (NumberFormatException e) {
			log.error("查询顾客是否有历史订单时出错"+e.getMessage());
		}
		return false;	
	}
	
	private boolean hasBuyRecord(String customerId,String orderCreateTime,String orderNo){
		String sql="SELECT count(1)  from t_mall_order_main om where om.CUSTOMER_ID='"+customerId+"'  and om.`STATUS`>=3  "+
				" and om.ORDER_AMOUNT>=6 "+
				" and om.CREATE_TIME<'"+orderCreateTime+"'  and om.`STATUS`<=16 "+
				"and om.ORDER_MAIN_NO<>'"+orderNo+"'";
		try {
			log.info("历史是否有购买记录:"+sql);
			return Integer.valueOf(this.getSqlExecutor_Read().executeScalar(sql).toString())>0;
		} catch (NumberFormatException e) {
			log.error("查询顾客是否有历史订单时出错"+e.getMessage());
		}
		return false;	
	}

	@Override
	public void recordLocaleBuy(String customerId, String orderNo) {
		String key="local_buy:"+orderNo;
		try {
			if(SpyMemcachedUtil.getInstance().get(key)!=null){
				log.info("地推现场购买,订单号:"+orderNo+"已处理");
				return ;
			}
			//检查订单号是否已经处理了
			if(exists("SELECT 1 from t_mall_market_order m where m.ORDER_MAIN_NO='"+orderNo+"'")){
				return;
			}
			String sql="SELECT om.ORDER_CLASS,om.QUANTITY,om.TOTAL_AMOUNT,om.BIND_CODE,om.CREATE_TIME,om.CUSTOMER_ID from t_mall_order_main om where om.ORDER_MAIN_NO='"+orderNo+"'  and om.ORDER_CLASS=5 limit 1 ";
			Record record=this.getSqlExecutorExtend_Read().executeRecord(sql);
			if(record.size()>0){
				SpyMemcachedUtil.getInstance().put(key,1,2*24*60*60);	//记录订单号,防止重复计入
				List<String> list=new ArrayList<String>();	
				/* 记录订单利润 */
				t_mall_market_order market_order2=new t_mall_market_order();
				market_order2.setTotalAmout(record.getDecimal("TOTAL_AMOUNT"));		//订单金额
				market_order2.setBindCode	(record.getString("BIND_CODE", ""));	//邀请码
				market_order2.setCreatetime(record.getString("CREATE_TIME", ""));	
				market_order2.setCustomerId(record.getString("CUSTOMER_ID", ""));
				market_order2.setLevel(1);
				market_order2.setOrderType(3);//现场出单
				market_order2.setOrderMainNo(orderNo);
				market_order2.setSource("");
			     if(!hasBuyRecord(market_order2.getCustomerId(), market_order2.getCreatetime())){	//是否是首单
			    	 market_order2.setIsFirstOrder(1);
			     }else {
					market_order2.setIsFirstOrder(0);
				}
				market_order2.setIsFirstOrder(market_order2.getIsFirstOrder());
				// The list is still empty here, so RecordBuyNum takes its single-statement path.
				RecordBuyNum(market_order2,list);  	//订单数量记录(单个)
				log.info("订单利润已记录:"+market_order2.toString());
			}
		} catch (Exception e) {
			log.error("记录现场购买出错,订单号:"+orderNo+",customerId="+customerId+",错误消息:"+e.getMessage());
		}
	}

	/**
	 * 获取分享给我赠送过优惠券的人
	 */
	@Override
	public Record getCouponList(Record record) {
		Record rs=new Record();
		String sql="SELECT cb.TICKET_BATCH_NAME,cc.BEGIN_TIME,cc.USED_TIME,cc.`STATUS`,c.NICK_NAME,t.TICKET_AMOUNT \n"+
				" FROM t_mall_cashticket_customer cc JOIN \n"+
				" t_mall_cashticket t on t.TICKET_ID=cc.TICKET_ID\n"+
				" JOIN t_mall_cashticket_batch cb ON cb.TICKET_BATCH_ID=t.TICKET_BATCH_ID\n"+
				" JOIN t_mall_customer c on c.CUSTOMER_ID=cc.CUSTOMER_ID\n"+
				" where cc.BIND_CODE='"+record.getString("bindCode")+"' and cc.CREATE_TIME>='"+record.getString("start")+"' "
				+ " and cc.CREATE_TIME<'"+record.getString("end")+"'\n";
		rs.put("DATAS",this.getSqlExecutorExtend_Read().executeRecordSet(sql));
		rs.put("ROWS_COUNT", 0);
		rs.put("PAGE_COUNT", 0);
		rs.put("CURRENT_PAGE", 1);
		rs.put("PAGE_SIZE", 1);
		return rs;
	}
	
	@Override
	public RecordSet getCouponListByScan(Record record){
		// The inner query yields each customer who scanned the bind code on the one day starting
		// at start, once per customer. It then lists all their tickets of the given
		// TICKET_BATCH_ID, or the fixed batch when none is supplied. Tickets are joined by
		// customer rather than by bind code, and the newest ticket row comes first.
		String sql="SELECT T.CUSTOMER_ID,cc.HEAD_IMAGE_URL,cc.NICK_NAME, c.CREATE_TIME,t.TICKET_AMOUNT,t.TICKET_NAME,c.ORDER_MAIN_NO,q.QRCODE_NAME,c.USED_TIME from"+
				" (SELECT s.CUSTOMER_ID \n"+
				"from t_mall_active_scan s \n"+
				"where s.BIND_CODE='"+record.getString("bindCode","")+"' \n"+
				"and s.CREATE_TIME>='"+record.getString("start")+"' \n"+
				"and s.CREATE_TIME<date_add('"+record.getString("start", DateUtils.date())+"',interval +1 day) \n"+
				"GROUP BY s.CUSTOMER_ID) T "+    //每个扫码用户只取一次
				 " JOIN t_mall_cashticket_customer c on T.CUSTOMER_ID=c.CUSTOMER_ID \n"+
				"JOIN t_mall_cashticket t on t.TICKET_ID=c.TICKET_ID \n"+
				"JOIN t_mall_customer cc on c.CUSTOMER_ID=cc.CUSTOMER_ID \n"+
				" left JOIN t_mall_active_qrcode q on q.BIND_CODE=c.BIND_CODE \n"+
				"where c.TICKET_BATCH_ID='"+record.getString("TICKET_BATCH_ID","3112232018994761786")+"'  ORDER BY c.TICKET_CUSTOMER_ID desc ";
		return this.getSqlExecutorExtend_Read().executeRecordSet(sql);
	}
	
	/**
	 * 获取限时特惠邀请成功详情
	 */
	@Override
	public RecordSet getLimitActiveList(Record record){
		// Lists ORDER_TYPE 1 market-order customers, the type acceptInvited writes, with their
		// 79.9 orders on the bind code during the one day starting at start. Newest orders come
		// first.
		String sql=
				"SELECT c.NICK_NAME ,cc.`LEVEL`,cc.CUSTOMER_ID,cc.SOURCE SOURCE_CUSTOMER_ID,om.ORDER_MAIN_NO,om.TOTAL_AMOUNT,om.CREATE_TIME,c.HEAD_IMAGE_URL,om.`STATUS`  \n"+
				"from t_mall_market_order cc  "+
				"JOIN t_mall_order_main om on om.CUSTOMER_ID=cc.CUSTOMER_ID "+
				"JOIN t_mall_customer c on c.CUSTOMER_ID=cc.CUSTOMER_ID "+
				"where  om.BIND_CODE='"+record.getString("bindCode","")+"'  and om.CREATE_TIME>='"+record.getString("start")+"' "+
				"AND om.CREATE_TIME<date_add('"+record.getString("start",DateUtils.date())+"',interval +1 day)"+
				"  and cc.ORDER_TYPE=1 and om.TOTAL_AMOUNT=79.9 "
				+ " ORDER BY om.CREATE_TIME desc ";
		return this.getSqlExecutorExtend_Read().executeRecordSet(sql);
	}
	
	/***扫活动码的用户**/
	@Override
	public RecordSet getScanList(Record record){
		// When no bindCode is given it is resolved from QRCODE_NAME and written back into the
		// caller's record, so the caller sees the resolved value afterwards. The scan window is
		// the one day starting at start, or at DateUtils.date() when start is absent.
		if(StringUtil.isEmpty(record.getString("bindCode",""))){
			String sql="SELECT q.BIND_CODE from t_mall_active_qrcode q where q.QRCODE_NAME='"+record.getString("QRCODE_NAME")+"'";
			record.put("bindCode",this.getSqlExecutorExtend_Read().executeRecord(sql,5*60).getString("BIND_CODE",""));
		}
		String sql="SELECT c.CUSTOMER_ID,s.CREATE_TIME,c.NICK_NAME,c.HEAD_IMAGE_URL,q.QRCODE_NAME from t_mall_active_scan s JOIN t_mall_customer c on c.CUSTOMER_ID=s.CUSTOMER_ID\n"+
		" JOIN t_mall_active_qrcode q on q.BIND_CODE=s.BIND_CODE where s.BIND_CODE='"+
		record.getString("bindCode","")+"' and s.CREATE_TIME>='"+record.getString("start", DateUtils.date())+"' "+
		" and s.CREATE_TIME<date_add('"+record.getString("start", DateUtils.date())+"',interval +1 day) ORDER BY s.ID desc  ";
		return this.getSqlExecutorExtend_Read().executeRecordSet(sql);
	}
	
	@Override
	public boolean hasBuyRecord(Record record){
		String sql="SELECT 1  from t_mall_order_main om where om.CUSTOMER_ID='"+record.getString("customerId","")+"'  and om.`STATUS`>=3  "+
				" and om.BIND_CODE='"+record.getString("bindCode","")+"' "+
				" and om.`STATUS`<=16";
		return exists(sql);
	}

	@Override
	public void pushMessage(String bindCode,String oppenId) {
		try {
			String sql="SELECT k.CONTENT,k.KEYWORD,k.URL,k.TITLE from t_mall_active a JOIN t_mall_weixin_keyword k on k.ID=a.KEYWORD_ID where a.BIND_CODE='"+bindCode+"' and a.ACTIVE_NO='3127845626108038338'  LIMIT 1";
			Record record=this.getSqlExecutorExtend_Read().executeRecord(sql,5*60);
			if(record.size()>0){
				String content=	record.getString("TITLE","").replace(record.getString("KEYWORD",""),"<a href='"+record.getString("URL","")+"'>"+record.getString("KEYWORD","")+">>></a>");
				ServiceResult serviceResult=JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), oppenId, content);
				if (serviceResult.success()) {
					log.info("顾客："+oppenId+",成都多方合作成功推送");
				}else {
					log.error("顾客："+oppenId+",成都多方合作成功推送"+serviceResult.getFirstErrorMessage());
				}
			}else {
				log.error("成都多方合作活动配置出错,bindcode="+bindCode);
			}
		} catch (Exception e) {
			log.error("成都多方合作活动配置出错,bindcode="+bindCode+",oppenId="+oppenId);
		}
	}

	/**
	 * 添加印象
	 */
	@Override
	public boolean addImpression(Record record) {
		// Upserts the impression keyed by (ACCEPT_CUSTOMER_ID = source, BIND_CODE = bindcode,
		// CUSTOMER_ID = customerId). A second call with the same three values overwrites the
		// IMPRESSION text of the existing row instead of adding a row.
		String sql="SELECT i.IMPRESSION_ID from t_mall_active_impression_customer i"+
		" where i.ACCEPT_CUSTOMER_ID='"+record.getString("source","")+"'  "+
		"and BIND_CODE='"+record.getString("bindcode","")+"' "+
		"and i.CUSTOMER_ID='"+record.getString("customerId","")+"' ";
		Record temp=this.getSqlExecutorExtend_Read().executeRecord(sql);
		if(temp.size()>=1){
			sql=" UPDATE t_mall_active_impression_customer "+
				"  SET    IMPRESSION ="+"'"+escSqlText(record.getString("impression",""))+"'"+
				"   WHERE IMPRESSION_ID ="+temp.getString("IMPRESSION_ID","0");
		}else {
			 sql=" INSERT INTO t_mall_active_impression_customer "+
					 " (CREATE_TIME,ACCEPT_CUSTOMER_ID,IMPRESSION,BIND_CODE,CUSTOMER_ID ) "+
					 " VALUES "+
					 " ('"+DateUtils.now()+"','"+escSqlText(record.getString("source",""))+"','"+escSqlText(record.getString("impression",""))+"','"+escSqlText(record.getString("bindcode",""))+"','"+escSqlText(record.getString("customerId",""))+"' ) ";
		}
		// The same executeUpdate serves both branches. The result is true when at least one row
		// changed, so re-saving identical text may still count as success depending on the
		// driver's affected-row count.
		return this.getSqlExecutorExtend().executeUpdate(sql)>=1;
	}

	/***获取顾客印象列表**/
	@Override
	public RecordSet getImpressionList(Record record) {
		// Returns the impressions stored under this customer and bindcode, each joined to the
		// customer in ACCEPT_CUSTOMER_ID for nickname and avatar.
		String sql=" SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,i.IMPRESSION,c.CUSTOMER_ID  "+
		" from t_mall_active_impression_customer i  "+
		" JOIN t_mall_customer c on c.CUSTOMER_ID=i.ACCEPT_CUSTOMER_ID "+
		" where i.CUSTOMER_ID='"+record.getString("customerId","")+"' and i.BIND_CODE='"+record.getString("bindcode","")+"'  ";
		return this.getSqlExecutorExtend_Read().executeRecordSet(sql);
	}

	@Override
	public String getImpression4String(Record record) {
		// group_concat joins the same impressions as getImpressionList into one comma-separated
		// string. With no rows the column is null and the "" default is returned.
		String sql=" SELECT group_concat(i.IMPRESSION)  IMPRESSION "+
		" from t_mall_active_impression_customer i  "+
		" JOIN t_mall_customer c on c.CUSTOMER_ID=i.ACCEPT_CUSTOMER_ID "+
		" where i.CUSTOMER_ID='"+record.getString("customerId","")+"' and i.BIND_CODE='"+record.getString("bindcode","")+"'  ";
		return this.getSqlExecutorExtend_Read().executeRecord(sql).getString("IMPRESSION","");
	}

	/**
	 * 获取自己发表评论(自己)
	 */
	@Override
	public Record getImpression4Self(String customerId, String bindcode) {
		// Picks the row where CUSTOMER_ID and ACCEPT_CUSTOMER_ID are both customerId, which is
		// what addImpression stores when source equals customerId.
		String sql=" SELECT i.IMPRESSION ,i.IMPRESSION_ID,c.NICK_NAME,c.HEAD_IMAGE_URL from t_mall_active_impression_customer i "+
				"JOIN t_mall_customer c on c.CUSTOMER_ID=i.CUSTOMER_ID "+
				" where i.CUSTOMER_ID='"+customerId+"' and i.BIND_CODE='"+bindcode+"'  and i.ACCEPT_CUSTOMER_ID='"+customerId+"' limit 1 ";
		return this.getSqlExecutorExtend_Read().executeRecord(sql);
	}

	@Override
	public Record getImpression4Other(String customerId, String bindcode,String source) {
		// The roles are swapped relative to the arguments. CUSTOMER_ID must be source and
		// ACCEPT_CUSTOMER_ID must be customerId, the row addImpression writes when called with
		// those two values exchanged.
		String sql=" SELECT i.IMPRESSION ,i.IMPRESSION_ID from t_mall_active_impression_customer i "+
		" where i.CUSTOMER_ID='"+source+"' and i.BIND_CODE='"+bindcode+"'  and i.ACCEPT_CUSTOMER_ID='"+customerId+"' limit 1 ";
		return this.getSqlExecutorExtend_Read().executeRecord(sql);
	}

	@Override
	public String getValueByName(String name) {
		// Returns the first dictionary entry under the named dictionary type, or "" when none
		// matches. The read passes 10*60 to executeRecord.
		String sql="SELECT d.DICTIONARY_NAME from t_mall_dictionary d "
				+ " JOIN t_mall_dictionary_type t on d.DICTIONARY_TYPE_ID=t.DICTIONARY_TYPE_ID "
				+ " where t.TYPE_NAME='"+name+"' LIMIT 1 ";
		Record record=this.getSqlExecutorExtend_Read().executeRecord(sql,10*60);
		return record.getString("DICTIONARY_NAME","");
	}

	/**
	 * 生成二维码(用户专用)
	 */
	@Override
	public ServiceResult genMyActiveQrcode(String url,String customerId,String bindcode,String nick,String source,String goUrl,boolean genQrcode) {
		ServiceResult serviceResult=new ServiceResult();
		Boolean temp=GlobalLogics.getFileUploadLogin().fileUploadByUrl(url,customerId+".png");
		if(!temp||!genQrcode){
			log.error("用户头像上传失败:"+url+",customerId="+customerId);
			serviceResult.addErrorMessage("顾客头像上传失败");
			return serviceResult;
		}
		goUrl=goUrl+"?source="+source+"&nick="+nick+"&bindcode="+bindcode+"&headUrl="+url+"&from=qrcode_page&share=1";
		//生成二维码
		Map<String,String> map=new HashMap<String,String>();
		map.put("action", "long2short");
		map.put("long_url", goUrl);
		// The QR content is the shortened URL, so the image stays small enough for 100x100 pixels
		// with medium error correction.
		goUrl=JwThirdAPI.getShorterUrl(goUrl);
		String url2=goUrl;
		String path=AliyunOSSDir.CUSTOMER_HEADIMG.getPath()+customerId;
		String filePostfix=".png";
		int width=100;
		int height=100;
		Map<EncodeHintType, Object> hints=new HashMap<EncodeHintType,Object>();
		hints.put(EncodeHintType.MARGIN, 2);
		hints.put(EncodeHintType.ERROR_CORRECTION,ErrorCorrectionLevel.M);
		log.info("生成二维码URL;"+url2);
		QRCode.encode4Path(url2,path+"_q.png", filePostfix, BarcodeFormat.QR_CODE, width, height, hints);	
		return serviceResult;	
	}

	/**
	 * 获取带几分赠送二维码
	 */
	@Override
	public String getQrcode(String bindcode,String num) {
		// The self-join finds the QR code in the same activity as bindcode whose GIVE_SHARE_COUNT
		// equals num. With several, the highest ACTIVE_QRCODE_ID is taken. Returns that code's
		// BIND_CODE, or "" when none exists.
		Record record=this.getSqlExecutorExtend_Read().executeRecord("SELECT q.* from t_mall_active_qrcode q   JOIN t_mall_active_qrcode qq on qq.ACTIVE_NO=q.ACTIVE_NO   where q.GIVE_SHARE_COUNT='"+escSqlText(num)+"'    and qq.BIND_CODE='"+escSqlText(bindcode)+"' ORDER BY q.ACTIVE_QRCODE_ID desc  LIMIT 1",10*60);
		return record.getString("BIND_CODE","");
	}

	/**
	 * 检查是否领取过优惠券
	 */
	@Override
	public boolean canTakedCoupon(String bindcode,String num,String customerId) {
		// True when the customer holds any cash ticket bound to a sibling QR code, in bindcode's
		// activity, whose GIVE_SHARE_COUNT equals num. num is inserted unquoted, so it must be a
		// plain number.
		return exists("SELECT 1 from t_mall_active_qrcode q   "
				+ "JOIN t_mall_active_qrcode qq on qq.ACTIVE_NO=q.ACTIVE_NO  "
				+ "JOIN t_mall_cashticket_customer cc  on cc.BIND_CODE=q.BIND_CODE   where q.GIVE_SHARE_COUNT="+num+"    and qq.BIND_CODE='"+bindcode+"' and cc.CUSTOMER_ID='"+customerId+"' ");
	}
	
	@Override
	public  int  String_length(String value) {   
        int valueLength = 0;   
        String chinese = "[\u4e00-\u9fa5]";   
        for (int i = 0; i < value.length(); i++) {   
            String temp = value.substring(i, i + 1);   
            // 获取一个字符   
            if (temp.matches(chinese)) { 
                // 中文字符长度为2   
                valueLength += 2;   
            } else {   
                // 其他字符长度为1   
                valueLength += 1;   
            }   
        }   
        return valueLength;   
    }   

	@Override
	public int count(String impressionStr, String target) {
		String result=impressionStr;
		int count=0;
		int index=-1;
		while(true) {
			// Searching again from index+1 rather than index+target.length counts overlapping
			// matches. Example: target "aa" in "aaa" is found at 0 and 1, giving 2.
			index=result.indexOf(target,index+1);
			if(index<0){
				break;
			}
			count=count+1;
		}
		return count;
	}

	@Override
	public Record getQrcode(String bindcode) {
		// Returns the QRCODE_IMAGE_URL row for this bind code. The read passes 5*60 to
		// executeRecord.
		String sql="SELECT q.QRCODE_IMAGE_URL from t_mall_active_qrcode q where q.BIND_CODE='"+bindcode+"' ";
		return this.getSqlExecutor_Read().executeRecord(sql,5*60);
	}
	
	/* 处理扫码请求,得到返回信息 */
	@Override
	public String scanQrcode(Record object, String scene, InputMessage outMsg) {
		// Handles a scan of scene, the bind code. It first passes customer, bind code and activity
		// number to getInviteId. Only when the scanned object has a non-zero keyword_id does it
		// build a reply: the keyword's URL is filled through MessageFormat with {0} nickname, {1}
		// avatar URL and {2} customer id of the customer whose QR code has this bind code. The
		// reply is set on outMsg and returned; otherwise "" is returned.
		String contents="";
		log.info("好友印象活动");
		Record paraRecord = new Record();
		paraRecord.put("customerId",	object.getString("customer_id",""));
		paraRecord.put("bindcode",		scene);
		paraRecord.put("activeNo",		object.getString("active_no",""));
		GlobalLogics.getMallValentineDayLogic().getInviteId(paraRecord);
		if(object.getInteger("keyword_id",0)!=0){
			Record r=this.queryIdentity(t_mall_weixin_keyword.class, object.getInteger("keyword_id",0),5*60);
			String bindcodeSql="SELECT c.CUSTOMER_ID,c.HEAD_IMAGE_URL,c.NICK_NAME from t_mall_customer c  "
					+ "JOIN t_mall_customer_qrcode q on q.CUSTOMER_ID=c.CUSTOMER_ID  "
					+ "where q.bind_code='"+scene+"' ";
			Record record=this.getSqlExecutorExtend_Read().executeRecord(bindcodeSql);
			// MessageFormat treats single quotes in the URL pattern as quoting, so any literal
			// quote in the stored URL must be doubled for the placeholders to be substituted.
			String url2=MessageFormat.format(r.getString("URL",""),record.getString("NICK_NAME",""),record.getString("HEAD_IMAGE_URL",""),record.getString("CUSTOMER_ID",""));
			contents=	r.getString("TITLE","")+"<a href='"+url2+"'>"+r.getString("CONTENT","")+">>></a>";
			outMsg.setContent(contents);
			log.info("消息内容="+contents);
			return contents;
		}
		return contents;
	}

	@Override
	public Record OAuth2(String code) {
		Record rs = new Record();
        rs.set("state", "1");
        rs.set("msg", "成功");
        String url=String.format(com.mirifen.weixinapi.core.req.WeiXinReqService.API_BASE + "/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",WeixinEntity.getAppId(),WeixinEntity.getAppsecret(),code);
        String temp="";
		try {
			temp = HttpRequest.post(url,"");
			JSONObject access_token_result = new JSONObject(temp);
			String access_token = access_token_result.getString("access_token");
			String openid=access_token_result.getString("openid");
			if (StringUtil.isNotEmpty(access_token)) {
				//获取用户信息
				url = String.format(com.mirifen.weixinapi.core.req.WeiXinReqService.API_BASE + "/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN ", access_token,openid);
		        temp = HttpRequest.get(url, "");
		        if(temp.indexOf("errcode")<=-1){
		        	Wxuser wxuser=(Wxuser)JsonUtils.fromJson(temp, Wxuser.class);
		        	//保存顾客信息
		        	GlobalLogics.getMallCustomerLogic().updateCustomerInfo(openid, wxuser.getNickname(), wxuser.getHeadimgurl(), wxuser.getSex());
		        	rs.set("sex",URLEncoder.encode(wxuser.getSex(),"UTF-8") );
		        	rs.set("nickname", URLEncoder.encode(wxuser.getNickname(), "UTF-8"));
		        	rs.set("headimgurl", wxuser.getHeadimgurl());
		        }
			}else{
				rs.set("state", "-1");
		        rs.set("msg", "未查询到用户access_token access_token为空");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			rs.set("state", "-1");
	        rs.set("msg", "用户授权失败");
		}
		return rs;
	}

	@Override
	public RecordSet getWishGroupList(String bindcode) {
		return this.getSqlExecutorExtend_Read().executeRecordSet(" SELECT * from t_mall_active_wish w where w.BIND_CODE='"+bindcode+"' and w.status=1 ",10*60);
	}

	@Override
	public Record getWishGroupList(int page, int count) {
		// The {0} placeholder is filled twice: first with count(1) to get the total, then with
		// TT.* for the page. Both queries share one FROM clause.
		String sql =
				"select {0} from ( "+
				"SELECT w.*,p.GROUP_NAME from t_mall_active_wish w  "
				+ "JOIN t_sys_product_group p on p.GROUP_ID=w.GROUP_ID  ) TT ";
		log.info("sql="+MessageFormat.format(sql,"count(1) as COUNT1"));
		int rowNum = (int)this.getSqlExecutor_Read().executeRecord(MessageFormat.format(sql,"count(1) as COUNT1")).getInt("COUNT1");
		int page_count = 0;
		// The page count is the ceiling of rowNum/count. Example: 25 rows with count 10 gives 2
		// full pages plus 1, so 3. count must be positive whenever rows exist, because it is the
		// divisor here.
		if( rowNum > 0 ){
			if(rowNum % count == 0){
				page_count = rowNum / count;
			}else{
				page_count = rowNum / count + 1;
			}		
		}
		int p = 0;
		// Pages 0 and 1 both start at offset 0; otherwise the offset is (page-1)*count. Example:
		// page 3 with count 10 gives LIMIT 20,10.
		if(page == 0 || page == 1){
			p = 0;
		}else{
			p = (page-1)*count;
		}
		sql=MessageFormat.format(sql," TT.* ");
		sql=sql+"  ORDER BY "+"TT.ID desc LIMIT " + p + "," + count + " ";
		
		log.info("统计查询活动sql="+sql);
		RecordSet cash = null;
		try{
			// A failed page query is logged and DATAS is returned as null, while the counts above
			// are still filled in.
			cash = this.getSqlExecutor_Read().executeRecordSet(sql);
		}catch (Exception e){
			log.error("查询出错,错误消息:"+e.getMessage()+",查询sql="+sql);
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page == 0 || page == 1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", cash);
		return out_rec;
	}

	@Override
	public BaseReponse<String> saveWish(Record record) {
		BaseReponse<String> baseReponse=new BaseReponse<String>();
		baseReponse.setstatus(0);
		List<String> sqlList=new ArrayList<String>();
		Record wishRecord=this.getSqlExecutorExtend_Read().executeRecord("SELECT w.* from t_mall_active_wish w where w.ID="+record.getString("wishId","0"));
		String inviteId=String.valueOf(RandomUtils.generateId());
		//邀请记录
	    t_mall_active_qrcode qrcode=GlobalLogics.getMallActiveLogic().getAcitveQrCodeByBindCode(record.getString("bindcode",""));
	    if(qrcode==null){
	    	log.error("二维码绑定码错误");
	    	baseReponse.setData("");
			return baseReponse;
	    }
	    t_mall_active active=  GlobalLogics.getMallActiveLogic().getEnableActive(qrcode.getActiveNo(),DateUtils.now());	//获取当前活动
	    if(active==null){
	    	log.error("活动过期或不存在");
	    	baseReponse.setmsg("活动过期或不存在");	
	    	return baseReponse;
	    }	
	    // The wish row's BIND_CODE comes from the wish template, while the invite row below uses
	    // the request's bindcode. amount is stored as given and later divided by 100 in getMyWish,
	    // so callers pass the smallest currency unit.
	    String wishSql="  INSERT INTO t_mall_wish_customer "+ 
				"  (WISH_ID,INVITE_ID,GROUP_ID,TITLE,CONTENT,AMOUNT,STATUS,NUM,CUSTOMER_ID,BIND_CODE)  "+ 
				"  VALUES   "+ 
				"  ("+record.getString("wishId","")+",'"+inviteId+"','"+wishRecord.getString("GROUP_ID","")+"','"+wishRecord.getString("TITLE","")+"','"+wishRecord.getString("CONTENT","")+"',"+record.getInteger("amount",0)+",1,"+record.getString("num","0")+",'"+record.getString("customerId","")+"','"+wishRecord.getString("BIND_CODE","")+"')  ";
		sqlList.add(wishSql);
		
		// The invite starts with INVITE_COUNT, USED_COUNT and BALANCE_COUNT at 0. It copies
		// ACTIVE_TYPE from the enabled activity, which wishRechange later requires to be 13.
		sqlList.add("insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,VERSION_DETAIL_ID) values('"+inviteId+"','"+active.getActiveNo()+"',"+qrcode.getActiveQrcodeId()+",'"+record.getString("bindcode","")+"','"+record.getString("customerId","")+"',0,0,0,'"+DateUtils.now()+"',0,"+active.getActiveType()+",'')");
		
		// Both inserts run in one transaction, so a wish never exists without its invite row, or
		// the reverse.
		ServiceResult serviceResult= this.getSqlExecutorExtend().updateWithTrans(sqlList);
		if(!serviceResult.success()){
			for (String item : sqlList) {
				log.error("数据写入失败:"+item);
			}
			baseReponse.setData("");
			return baseReponse;
		}
		baseReponse.setData(inviteId);	
		baseReponse.setstatus(1);
		return baseReponse;
	}

	@Override
	public String getQrcode(Record record) {
		//生成短网址
		String goUrl=JwThirdAPI.getShorterUrl(record.getString("goUrl"));
		
		//生成二维码
		String path=AliyunOSSDir.CUSTOMER_HEADIMG.getPath()+record.getString("inviteId","");
		String filePostfix=".png";
		Map<EncodeHintType, Object> hints=new HashMap<EncodeHintType,Object>();
		hints.put(EncodeHintType.MARGIN, 2);
		hints.put(EncodeHintType.ERROR_CORRECTION,ErrorCorrectionLevel.M);
		log.info("生成二维码URL;"+goUrl);
		try {
			QRCode.encode4Path(goUrl,path+".png", filePostfix, BarcodeFormat.QR_CODE, record.getInteger("width",100), record.getInteger("height",100), hints);	
		} catch (Exception e) {
			log.error("生成普通二维码出错:"+record.toString());
		}
		return "http://"+GlobalConfig.get().getString("server.web.host")+"/"+AliyunOSSDir.CUSTOMER_HEADIMG.getPath()+record.getString("inviteId","")+".png";
	}

	@Override
	public Record getMyWish(String inviteId) {
		String sql="SELECT w.*,c.HEAD_IMAGE_URL,c.NICK_NAME,wc.AMOUNT,wc.NUM,wc.CREATE_TIME  from "
				+ "  t_mall_wish_customer wc   " + 
				" JOIN t_mall_active_wish w on w.ID=wc.WISH_ID " + 
				" JOIN t_mall_customer c on c.CUSTOMER_ID=wc.CUSTOMER_ID " + 
				" where wc.INVITE_ID='"+inviteId+"' ";
		Record record=this.getSqlExecutorExtend_Read().executeRecord(sql);
		double temp=record.getDecimal("AMOUNT").doubleValue()/100;
		record.put("AMOUNT", temp);
		return record;
	}

	@Override
	public RecordSet getWishCrowndList(String inviteId) {
		// Sums contributions per contributing customer over invite details in STATUS 1 or 2, so
		// details already credited by wishRechange (status 2) still count.
		String sql=" SELECT sum(aid.BALANCE) BALANCE,c.NICK_NAME,c.HEAD_IMAGE_URL from t_mall_active_invite ai  "
		+ " left JOIN t_mall_active_invite_detail aid on ai.INVITE_ID=aid.INVITE_ID "
		+ " left JOIN t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID " + 
			" where ai.INVITE_ID='"+inviteId+"' and aid.`STATUS` in (1,2) GROUP BY c.CUSTOMER_ID ";
		return this.getSqlExecutorExtend_Read().executeRecordSet(sql);
	}

	@Override
	public int getWishCrowndAmount(String inviteId) {
		// Total contributed toward the wish, over details in STATUS 1 or 2. A null sum, when there
		// are no rows, is returned as 0; callers divide by 100.0.
		String sql=" SELECT sum(CASE when aid.BALANCE is null then 0 ELSE aid.BALANCE END) hasAmount from t_mall_active_invite ai "
				+ "  left JOIN t_mall_active_invite_detail aid on ai.INVITE_ID=aid.INVITE_ID "
				+ "  JOIN t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID" 
				+ "  where ai.INVITE_ID='"+inviteId+"' and aid.`STATUS`  in (1,2) ";
		Object o=this.getSqlExecutorExtend_Read().executeScalar(sql);
		return Integer.valueOf(o==null?"0":o.toString());
	}

	@Override
	public boolean setBrowse(Record record) {
		String sql="SELECT b.ID from t_mall_active_browse b where b.PAGE='"+record.getString("page","")+"'"+
		" and b.INVITE_ID='"+record.getString("inviteId","")+"'  and b.CUSTOMER_ID='"+record.getString("customerId","")+"' LIMIT 1";
		Record result=this.getSqlExecutorExtend_Read().executeRecord(sql);
		if(result.size()>=1){
			sql="  UPDATE t_mall_active_browse   SET    CREATE_TIME = {0}  WHERE ID = {1}";
			sql=MessageFormat.format(sql,"'"+DateUtils.now()+"'",result.getString("ID",""));
			return this.getSqlExecutorExtend().executeUpdate(sql)>=1;
		}
		sql=" INSERT INTO t_mall_active_browse   (PAGE,BIND_CODE,SOURCCE,CUSTOMER_ID,CREATE_TIME,URL,INVITE_ID)    VALUES    ({0},{1},{2},{3},{4},{5},{6}) ";
		sql=MessageFormat.format(sql,"'"+escSqlText(record.getString("page"))+"'","'"+escSqlText(record.getString("bindcode"))+"'","'"+escSqlText(record.getString("source"))+"'","'"+escSqlText(record.getString("customerId"))+"'","'"+DateUtils.now()+"'","'"+escSqlText(record.getString("url"))+"'","'"+escSqlText(record.getString("inviteId"))+"'");
		return this.getSqlExecutorExtend().executeUpdate(sql)>=1;
	}

	@Override
	public boolean setSendNum(String inviteId) {
		Record record=this.getMyWish(inviteId);
		String key="WISH:SEND:NUM:"+inviteId;
		if(record.size()>0){
			// Caches the wish's NUM under WISH:SEND:NUM:inviteId with the two-argument put. It
			// returns false when getMyWish finds no row.
			SpyMemcachedUtil.getInstance().put(key,record.getInt("NUM",0));	
			return true;
		}else {
			log.error("设置配送次数出错,inviteId="+inviteId);
			return false;
		}
	}

	@Override
	public RecordSet getBrowseList(String inviteId) {
		// Visitors for the invite with nickname and avatar. The left join keeps views whose
		// customer has no t_mall_customer row, with null profile fields.
		String sql="SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,b.CREATE_TIME from t_mall_active_browse b "+
				"left JOIN t_mall_customer c on c.CUSTOMER_ID=b.CUSTOMER_ID "+
				" where b.INVITE_ID='"+inviteId+"'"+
				" ORDER BY c.CREATE_TIME desc ";
		return this.getSqlExecutorExtend_Read().executeRecordSet(sql);
	}

	@Override
	public void wishRechange(String orderNo,String customerId) {
		try {
			String domain = GlobalConfig.get().getString("server.web.host","");
			// A wish stays open 36 hours, or 2 hours when the host name contains test, check or
			// localhost, so the flow can be exercised quickly there.
			int hour = 36;
			if(domain.contains("test") || domain.contains("check") || domain.contains("localhost")){
				hour = 2;
			}
			// Matches only invite details created within the last hour for this order, belonging
			// to an ACTIVE_TYPE 13 invite and still in STATUS 1.
			String sql="SELECT d.INVITE_DETAIL_ID,d.CUSTOMER_ID,d.INVITE_ID,om.TOTAL_AMOUNT,om.BIND_CODE,ai.CUSTOMER_ID inviteCustomer,om.TOTAL_AMOUNT  "+
			" from t_mall_active_invite_detail d " + 
			" JOIN t_mall_active_invite ai on ai.INVITE_ID= d.INVITE_ID " + 
			" JOIN t_mall_order_main om on om.ORDER_MAIN_NO=d.ORDER_MAIN_NO "
				+ " where d.CREATE_TIME>='"+DateUtils.getAddDateByHour(DateUtils.now(), -1, "yyyy-MM-dd HH:mm:ss")+"' and d.ORDER_MAIN_NO='"+orderNo+"' "
					+ " and ai.ACTIVE_TYPE=13  and d.`STATUS`=1 "
					+ " limit 1 ";
			Record record=this.getSqlExecutorExtend_Read().executeRecord(sql);
			if(record.size()>=1){
				String key="WISH:RECHANGE:"+orderNo;
				// The per-order key is set before crediting, so the same order is not credited
				// twice while the key lives, even if later steps fail.
				if(SpyMemcachedUtil.getInstance().get(key)==null){
					SpyMemcachedUtil.getInstance().put(key, 1, 60*60*24);
					String inviteId=record.getString("INVITE_ID","");
					Record result=GlobalLogics.getMallStackeActive().getMyWish(inviteId);
					double wishedAmout=GlobalLogics.getMallStackeActive().getWishCrowndAmount(inviteId)/100.0;
					t_mall_customer customer=GlobalLogics.getMallCustomerLogic().getCustomer(record.getString("CUSTOMER_ID",""),0);
					BigDecimal tempTotalAmount = new BigDecimal(record.getString("TOTAL_AMOUNT"));
					// Converts the order total to an int in the smallest unit by multiplying by
					// 100 and truncating. Example: 20.00 becomes 2000.
					ServiceResult serviceResult=GlobalLogics.getRedPackets().recharge(record.getString("CUSTOMER_ID",""),(int)(tempTotalAmount.doubleValue()*100),"add","心愿单好友付款支持","",false);	
					if(serviceResult.success()){
						sql="UPDATE t_mall_active_invite_detail set `STATUS`=2 where INVITE_DETAIL_ID="+record.getString("INVITE_DETAIL_ID","");
						this.getSqlExecutorExtend().executeUpdate(sql);
						sql=" SELECT k.CONTENT,k.IMAGE_URL,k.REMARK,k.TITLE,k.URL  From t_mall_message_keyword k "
								+ " JOIN t_mall_active_qrcode q on q.SHARE_COUNT=k.ID  where q.BIND_CODE='"+record.getString("BIND_CODE","")+"' limit 1 ";
						Record message =this.getSqlExecutorExtend_Read().executeRecord(sql,5*60);				
						String url=message.getString("URL", "");
						url=url+"?inviteId="+record.getString("INVITE_ID","")+"&source="+record.getString("inviteCustomer","")+"&bindcode="+record.getString("BIND_CODE","");
						//心愿剩余小时数
						long between_days=(Timestamp.valueOf(DateUtils.getAddDateByHour(result.getString("CREATE_TIME"),hour,"yyyy-MM-dd HH:mm:ss")).getTime()-System.currentTimeMillis()) / (1000*3600);
						Integer tempHour=Integer.parseInt(String.valueOf(between_days));
						if(tempHour>0){
							// CONTENT is a MessageFormat pattern with {0} the order total and {1}
							// the hours left, followed by a link carrying inviteId, inviter and
							// bind code.
							String content=MessageFormat.format(message.getString("CONTENT", ""),
		    						record.getString("TOTAL_AMOUNT","0"),String.valueOf(tempHour))+"<a href='"+url+"'>"+message.getString("TITLE","")+"</a>";
		    				serviceResult=JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),customer.getChannelCustomerId(),content);
						}
					}
					// Recomputed after the detail update, so the payment just credited is included
					// in the comparison with the wish amount.
					wishedAmout=GlobalLogics.getMallStackeActive().getWishCrowndAmount(inviteId)/100.0;
					if(wishedAmout>=Double.valueOf(result.getString("AMOUNT","0"))){	//心愿达成
						//调用微信模板推送
						Record message =getMessage(record.getString("BIND_CODE",""));
						String url=message.getString("URL", "");
						 url=url+"?productId="+result.getString("GROUP_ID","")+"&sendNum="+result.getString("NUM","0")+"&inviteId="+record.getString("INVITE_ID","")
				    			+"&bindcode="+record.getString("BIND_CODE","")+"&source="+customer.getCustomerId();
						// STATUS 2 takes the wish out of both sendMessage4Unfinished and
						// pushMessage(date), which select only STATUS=1.
						sql="UPDATE  t_mall_wish_customer  SET  STATUS=2   "
								+ " WHERE  INVITE_ID='"+record.getString("INVITE_ID","")+"' ";
						this.getSqlExecutorExtend().executeUpdate(sql);
						String content=	message.getString("CONTENT", "")+"<a href='"+url+"'>"+message.getString("TITLE","")+"</a>";	
			    		Record wishRecord=this.getSqlExecutorExtend_Read().executeRecord("SELECT g.GROUP_NAME from t_mall_wish_customer w  " + 
			    				" JOIN t_sys_product_group g on w.GROUP_ID=g.GROUP_ID "
			    				+ "where w.INVITE_ID='"+record.getString("INVITE_ID","")+"' limit 1 ");
			    		pushOrderNotice(customer.getChannelCustomerId(),wishRecord.getString("GROUP_NAME","") ,url,1,"","");
					}
				}
			}	
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean saveNewWish(Record record) {
		// New templates are inserted with STATUS 1, so they appear at once in
		// getWishGroupList(bindcode).
		String  sql="INSERT INTO  t_mall_active_wish "+ 
				" ( "+ 
				"GROUP_ID, "+ 
				"TITLE, "+ 
				"CONTENT, "+ 
				"STATUS, "+ 
				" BIND_CODE,"+
				"WISH_DESC, "+ 
				"REMARK"+ 
				")"+ 
				"  VALUES "+ 
				"(  "+ 
				"'"+record.getString("groupId","")+"', "+
				"'"+record.getString("title","")+"', "+
				"'"+record.getString("content","")+"', "+
				"1, "+ 
				"'"+record.getString("bindcode","")+"', "+
				"'"+record.getString("wishDesc","")+"', "+
				"'"+record.getString("remark","")+"'"+
				")";
		return this.getSqlExecutorExtend().executeUpdate(sql)>=1;
	}

	@Override
	public boolean disableWish(String id, int status) {
		// The status is written as given. getWishGroupList(bindcode) lists only status 1, so any
		// other value hides the template there.
		String sql="UPDATE  t_mall_active_wish  SET  STATUS="+status+"  WHERE ID="+id;
		return this.getSqlExecutorExtend().executeUpdate(sql)>=1;
	}

	/**
	 * 推送未完成的心愿
	 */
	@Override
	public void sendMessage4Unfinished(String date) {
		// Sends reminders for wishes still at STATUS 1 whose open window has ended. The selected
		// wishes were created between 2×hour and hour hours before date; with 36 hours that is
		// between 72 and 36 hours earlier.
		String domain = GlobalConfig.get().getString("server.web.host","");
		int hour = 36;
		if(domain.contains("test") || domain.contains("check") || domain.contains("localhost")){
			hour = 2;
		}
		String sql="SELECT c.INVITE_ID,c.NUM,c.BIND_CODE,c.CUSTOMER_ID,g.GROUP_NAME from t_mall_active_wish w " + 
				" JOIN t_mall_wish_customer c on c.WISH_ID=w.ID " + 
				" JOIN t_sys_product_group g on w.GROUP_ID=g.GROUP_ID " + 
				" where c.CREATE_TIME<date_add('"+date+"',interval -"+(hour)+" HOUR) and c.CREATE_TIME>date_add('"+date+"',interval -"+(hour*2)+" HOUR)  and c.`STATUS`=1  ORDER BY c.CREATE_TIME desc  ";
		RecordSet recordSet=this.getSqlExecutorExtend_Read().executeRecordSet(sql);
		Record message = new Record();;
		for (Record item : recordSet) {
			String key="WISH:UNFINISHED:MESSAGE:"+item.getString("INVITE_ID","");
			// Two guards apply: one keyed by invite and one by customer. A customer with several
			// open wishes therefore gets at most one reminder while the customer key lives, and a
			// skipped wish is not marked.
			if(SpyMemcachedUtil.getInstance().get(key)==null){
				SpyMemcachedUtil.getInstance().put(key,1,60*60*3*hour);
			}else {
				continue;
			}
			key="WISH:UNFINISHED:MESSAGE:"+item.getString("CUSTOMER_ID","");
			if(SpyMemcachedUtil.getInstance().get(key)==null){
				SpyMemcachedUtil.getInstance().put(key,1,60*60*3*hour);
			}else {
				continue;
			}
			Record result=GlobalLogics.getMallStackeActive().getMyWish(item.getString("INVITE_ID",""));
			double wishedAmout=GlobalLogics.getMallStackeActive().getWishCrowndAmount(item.getString("INVITE_ID",""))/100.0;
			// Reminds only when the collected amount is still below the wish amount. Example: wish
			// amount 50.0 and 3000 collected (30.0) leaves 20.0 in the message and the template.
			if(wishedAmout<Double.valueOf(result.getString("AMOUNT","0"))){	//差额补齐
				//调用微信模板推送
				if(message.size()==0){
					message =getUnFinishMessage(item.getString("BIND_CODE",""));
				}
				String url=message.getString("URL", "");
				t_mall_customer customer=GlobalLogics.getMallCustomerLogic().getCustomer(item.getString("CUSTOMER_ID",""),0);
				url=url+"?inviteId="+item.getString("INVITE_ID","")+"&source="+item.getString("CUSTOMER_ID","")+"&bindcode="+item.getString("BIND_CODE","")	+"&show_pay=1";
				BigDecimal b2 = new BigDecimal(String.valueOf(wishedAmout));
				double onlyAmount=result.getDecimal("AMOUNT").subtract(b2).doubleValue();
				String  content=	MessageFormat.format("你的心愿还差{0}元就完成啦,",String.valueOf(onlyAmount))+"<a href='"+url+"'>点击支付余额实现心愿</a>";	
	    		// Status 2 makes the template carry the given first line and remark text rather
	    		// than the stored template texts.
	    		orderToPayNotice(customer.getChannelCustomerId(),item.getString("GROUP_NAME",""),url,2,MessageFormat.format("你的心愿还差{0}元就完成啦",String.valueOf(onlyAmount)),"支付余额实现心愿");
			}
		}
	}
	
	
	@Override
	public void pushOrderNotice(String oppenId,String groupName,String url,int status,String remarkText,String firsetText){
		TemplatePlaceOrderSuccessMessage templatePlaceOrderSuccessMessage=new TemplatePlaceOrderSuccessMessage();
		Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplatePlaceOrderSuccessMessage.message_id,5*60);
		templatePlaceOrderSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
		TemplateData d0=new TemplateData();
		d0.setColor(message.getString("TOP_COLOR"));
		TemplateData d2=new TemplateData();
		d2.setColor("#000000");
		d2.setValue(groupName);
		templatePlaceOrderSuccessMessage.setName(d2);
		TemplateData remark=new TemplateData();
		remark.setColor(message.getString("TOP_COLOR"));
		if(status==1){
			remarkText=message.getString("REMARK","");
			remark.setValue(remarkText);
			String firest=message.getString("FIRST","");
			d0.setValue(firest);
		}
		if(status==2){
			remark.setValue(remarkText);
			d0.setValue(firsetText);
		}
		templatePlaceOrderSuccessMessage.setRemark(remark);
		templatePlaceOrderSuccessMessage.setFirst(d0);
		JwTemplateMessageAPI.sendTemplateMsg(templatePlaceOrderSuccessMessage, oppenId, url,message.getString("TOP_COLOR"));
	}

	@Override
	public void orderToPayNotice(String oppenId,String groupName,String url,int status,String remarkText,String firsetText){
		// Fills the to-pay template: first line firsetText, keyword1 the fixed wish-list label,
		// keyword2 groupName, and remark remarkText. Colours come from the stored template row's
		// TOP_COLOR, with black for the keywords.
		TemplateOrderToPayNoticeMessage templatePlaceOrderSuccessMessage=new TemplateOrderToPayNoticeMessage();
		Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateOrderToPayNoticeMessage.message_id,5*60);
		templatePlaceOrderSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
		TemplateData d0=new TemplateData();
		d0.setColor(message.getString("TOP_COLOR"));
		d0.setValue(firsetText);
		templatePlaceOrderSuccessMessage.setFirst(d0);
		TemplateData d1=new TemplateData();
		d1.setColor("#000000");
		d1.setValue("心愿单");
		templatePlaceOrderSuccessMessage.setKeyword1(d1);
		TemplateData d2=new TemplateData();
		d2.setColor("#000000");
		d2.setValue(groupName);
		templatePlaceOrderSuccessMessage.setKeyword2(d2);
		TemplateData remark=new TemplateData();
		remark.setColor(message.getString("TOP_COLOR"));
		remark.setValue(remarkText);
		templatePlaceOrderSuccessMessage.setRemark(remark);
		JwTemplateMessageAPI.sendTemplateMsg(templatePlaceOrderSuccessMessage, oppenId, url,message.getString("TOP_COLOR"));
	}
	
	/*
	 * 心愿单模板消息推送
	 */
	@Override
	public void pushMessage(String date){
	    // Pushes a place-order notice for each wish still at STATUS 1 that was created during the
	    // one day starting at date. The link carries the product group, the wish's send count, the
	    // invite, the bind code and the owner as source.
	    String sql=" SELECT g.GROUP_NAME,w.INVITE_ID,c.CHANNEL_CUSTOMER_ID,g.GROUP_ID,w.CUSTOMER_ID,w.BIND_CODE  from t_mall_wish_customer w  " + 
				"  JOIN t_sys_product_group g on w.GROUP_ID=g.GROUP_ID  "
	    		+ " JOIN t_mall_active_qrcode q on q.BIND_CODE=w.BIND_CODE " + 
				" JOIN t_mall_customer c on c.CUSTOMER_ID=w.CUSTOMER_ID " + 
				" where w.CREATE_TIME>='"+date+"' and w.STATUS=1 "+
				" and w.CREATE_TIME<date_add('"+date+"',interval +1 day)" ;
	    RecordSet recordSet=this.getSqlExecutorExtend_Read().executeRecordSet(sql);
	    if(recordSet.size()>=1){
	    	for (Record record : recordSet) {
	    		//调用微信模板推送
	    		Record message =getMessage(record.getString("BIND_CODE",""));
	    		String url=message.getString("URL", "");
	    		Record result=GlobalLogics.getMallStackeActive().getMyWish(record.getString("INVITE_ID",""));
	    		url=url+"?productId="+record.getString("GROUP_ID","")+"&sendNum="+result.getString("NUM","0")+"&inviteId="+record.getString("INVITE_ID","")
	    			+"&bindcode="+record.getString("BIND_CODE","")+"&source="+record.getString("CUSTOMER_ID","");
	    		pushOrderNotice(record.getString("CHANNEL_CUSTOMER_ID",""), record.getString("GROUP_NAME",""), url, 1,"","");
	    	}
		}
	}
	
	/**
	 * Looks up the message keyword whose id equals the QR code's GIVE_SHARE_COUNT. This is the
	 * link text used for completed-wish and daily pushes.
	 */
	private Record  getMessage(String bindcode){
		   String sql=" SELECT k.CONTENT,k.IMAGE_URL,k.REMARK,k.TITLE,k.URL  From t_mall_message_keyword k  JOIN t_mall_active_qrcode q on q.GIVE_SHARE_COUNT=k.ID  where q.BIND_CODE='"+bindcode+"' limit 1 ";
			return this.getSqlExecutorExtend_Read().executeRecord(sql,5*60);
	}
	
	/**
	 * Looks up the keyword through SHARE_COUNT instead, the same join wishRechange uses inline for
	 * its progress text.
	 */
	private Record  getUnFinishMessage(String bindcode){
		   String sql=" SELECT k.CONTENT,k.IMAGE_URL,k.REMARK,k.TITLE,k.URL  From t_mall_message_keyword k  "
		   		+ "JOIN t_mall_active_qrcode q on q.SHARE_COUNT=k.ID  where q.BIND_CODE='"+bindcode+"' limit 1 ";
			return this.getSqlExecutorExtend_Read().executeRecord(sql,5*60);
	}
}
