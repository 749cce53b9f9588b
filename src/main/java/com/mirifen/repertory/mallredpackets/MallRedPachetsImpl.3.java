package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_active_invite_detail;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

// Handles red-packet invitations: building share parameters, querying invite records and
// writing invite detail rows.
public class MallRedPachetsImpl extends SQLExecutorBase implements  MallRedPachetsLogic, Initializable{

	/**
	 * Doubles backslashes before doubling single quotes so the quotes added in the second step are
	 * not themselves escaped again; a null input passes through as null and concatenates into the
	 * SQL as the bare text null.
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
		// Coupon info is cached for 24 hours (3600*24 seconds = 86400).
		Record record = getSqlExecutorExtend_Read().executeRecord(sql, 3600*24);
		// REMARK mirrors MIN_USEAMOUNT, with an empty string when the batch has no minimum.
		record.put("REMARK",record.getString("MIN_USEAMOUNT",""));
		return record;
	}


	private String[] getDesc() {
		String result = "";
		String sql = "SELECT k.CONTENT from t_mall_active_qrcode aq join t_mall_active a on aq.ACTIVE_NO=a.ACTIVE_NO          " +
				"join t_mall_weixin_keyword k on k.ID=aq.GIVE_SHARE_COUNT where a.ACTIVE_NAME='邀请好友抢红包活动'";
		// The content is cached for a day under a fixed key regardless of the SQL cache time of
		// one hour, so edits to the keyword content show up only after the cache entry expires.
		if (SpyMemcachedUtil.getInstance().get("redPackage:desc") == null) {
			Record record = getSqlExecutor_Read().executeRecord(sql, 3600);
			result = record.getString("CONTENT");
			SpyMemcachedUtil.getInstance().put("redPackage:desc", result, 3600 * 24);
		}else{
			result = SpyMemcachedUtil.getInstance().get("redPackage:desc").toString();
		}
		if (StringUtil.isNotEmpty(result)) {
			// Splits on the full-width Chinese period; a content of "A。B。" gives two elements,
			// because trailing empty strings are dropped by split.
			String[] arr = result.split("。");
			return arr;
		}else{
			log.error("查询随机评价语为空,sql=" + sql);

			// Callers get null rather than an empty array when the content is missing or empty.
			return null;
		}
	}

	@Override
	public Record getShareParam(String inviteId) {
		Record result = new Record();
		String sql = "SELECT wm.AUTHOR,wm.CONTENT,wm.DIGEST,wm.IMAGE_URL,wm.MEDIA_ID,wm.TITLE " +
				"from t_mall_active_qrcode q join t_mall_weixin_media wm on q.SHARE_MEDIA=wm.MEDIA_ID   " +
				"join t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO where a.ACTIVE_NAME='邀请好友抢红包活动' LIMIT 1";
		Record record = getSqlExecutor_Read().executeRecord(sql,300);
		if(record.size()>0){
			result.put("AUTHOR", record.getString("AUTHOR"));
			String  temp=record.getString("TITLE");
			// The title is a MessageFormat pattern where {0} is the inviter's nickname; a single
			// quote in the title starts a quoted section, so literal quotes must be written as two
			// quotes.
			temp=MessageFormat.format(temp, getNickByInviteId(inviteId));
			result.put("TITLE",temp);
			result.put("DIGEST", record.getString("DIGEST"));
			// URL is not among the selected columns, so this reads a missing key.
			result.put("URL", record.getString("URL"));
			result.put("IMAGE_URL", "https://"+GlobalConfig.get().getString("server.web.host")+""+record.getString("IMAGE_URL"));

			// The result of this call is discarded; it only runs the query, which may populate the
			// one-day SQL cache.
			getRedPacket(inviteId);
		}else {
			log.error("查询分享参数出错,sql=" + sql);
		}

		return result;
	}

	@Override
	public Record getShareParam() {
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
		String sql = "SELECT c.NICK_NAME from t_mall_active_invite ai join t_mall_customer c on c.CUSTOMER_ID=ai.CUSTOMER_ID where ai.INVITE_ID='"+escapeSqlLiteral(inviteId)+"'  ORDER BY ai.CREATE_TIME desc LIMIT 1";
		Object o = getSqlExecutor_Read().executeScalar(sql);
		// An unknown invite gives an empty nickname instead of null, so the formatted title still
		// builds.
		return o!=null?o.toString():"";
	}

	@Override
	public Record createInviteDetail(String inviteId) {
		Record record = new Record();
		if (createInviteDetail(inviteId,0)) {
			// Picks the newest detail row for this invite that still has FUNDS_STATUS 0 and an
			// empty ACCEPT_CUSTOMER_ID, which is how the row just inserted by
			// createInviteDetail(inviteId, 0) is found again; a concurrent insert for the same
			// invite could be returned instead.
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
		// The referral is stored under the fixed INVITE_ID 'INVITE_VIP', with open_id as
		// CUSTOMER_ID and fromCustomerId as ACCEPT_CUSTOMER_ID; FUNDS_STATUS is written as NULL.
		String sql = "insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS) values(" +
				"'INVITE_VIP','" + Timestamp.valueOf(DateUtils.now()) + "',null,'" + escapeSqlLiteral(open_id) + "','" + escapeSqlLiteral(fromCustomerId) +
				"',null,0,0,null)";
		getSqlExecutor().executeUpdate(sql);
		return record;
	}

	Boolean createInviteDetail(String inviteId,Integer amount) {
		String bindCode = "";
		t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
		Record record = new Record();
		inviteDetail.setBindCode(bindCode);
		inviteDetail.setStatus(0);
		inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
		inviteDetail.setIp("");
		inviteDetail.setIsnew(0);
		inviteDetail.setFundsStatus(amount);
		// BIND_CODE and CUSTOMER_ID come from subqueries, so if several invite rows share the
		// INVITE_ID the CUSTOMER_ID subquery returns more than one row and the insert fails.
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
		// Nothing is written unless checkUserInvite accepts this user for this invite; a rejected
		// user gets false, the same result as a failed insert.
		if (checkUserInvite(oppid, inviteId)) {
			t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
			Record record = new Record();
			inviteDetail.setAcceptCustomerId(oppid);
			inviteDetail.setStatus(0);
			inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
			inviteDetail.setIp("");
			inviteDetail.setIsnew(1);
			inviteDetail.setFundsStatus(amount);
			// The bind code is taken from getActiveInfo, falling back to an empty string when it
			// has no BIND_CODE.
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
		// The ticket id and give balance are looked up only for new users; for everyone else both
		// columns are written as 0.
		if(isNewUser==1) {
			 ticketId = getTicketId(acceptCustomerId,isNewUser,bindCode);
			 giveBalance = getGiveBalance(bindCode);
		}
		String sql = "insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS,BALANCE,TICKET_ID,GIVE_BALANCE) values(" +
				"'"+escapeSqlLiteral(inviteId)+"','" + inviteDetail.getCreateTime() + "','"+escapeSqlLiteral(inviteDetail.getBindCode())+"',"+
				"(SELECT ai.CUSTOMER_ID from t_mall_active_invite ai where ai.INVITE_ID='"+escapeSqlLiteral(inviteId)+"')," +
				"'" + escapeSqlLiteral(inviteDetail.getAcceptCustomerId()) +"','" + inviteDetail.getIp() + "',"
				+ inviteDetail.getStatus() + "," + inviteDetail.getIsnew() + "," + inviteDetail.getFundsStatus()+ ","+balance+","+ticketId+","+giveBalance+")";
		// Success is any positive update count, the same as the other overloads' > 0.
		return getSqlExecutor().executeUpdate(sql) >= 1;
	}

	private Integer getTicketId(String acceptCustomerId,Integer isNewUser,String bindCode) {
		String sql = "select c.TICKET_ID from t_mall_cashticket_customer c where c.CUSTOMER_ID='"+escapeSqlLiteral(acceptCustomerId)+"'  and c.BIND_CODE='"+escapeSqlLiteral(bindCode)+"' ORDER BY c.TICKET_CUSTOMER_ID desc LIMIT 1 ";
		// Returns 0 when the customer holds no ticket for this bind code; with several tickets the
		// one with the highest TICKET_CUSTOMER_ID wins.
		return getSqlExecutorExtend_Read().executeRecord(sql).getInteger("TICKET_ID",0);
	}

	private Integer getGiveBalance(String bindCode) {
		String sql = "SELECT t.BALANCE from t_mall_active_cashticket t  where t.BIND_CODE='"+escapeSqlLiteral(bindCode)+"' LIMIT 1; ";
		// Returns 0 when no cash-ticket row exists for the bind code.
		return getSqlExecutorExtend_Read().executeRecord(sql).getInteger("BALANCE",0);
	}

	@Override
	public List<String> getInviteRecord(String customerId, String invite) {
		// Only invitees whose detail row has STATUS 1 and whose customer is still subscribed are
		// listed; the customerId argument is not used.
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
		RecordSet records = new RecordSet();
		try {
			String sql = "SELECT  aq.BIND_CODE,cb.AMOUNT,cb.DAYS,cb.REMARK from t_mall_active a join t_mall_active_qrcode aq " +
					"on aq.ACTIVE_NO=a.ACTIVE_NO INNER JOIN t_mall_active_cashticket acb on acb.BIND_CODE=aq.BIND_CODE " +
					"INNER JOIN t_mall_cashticket_batch cb on cb.TICKET_BATCH_ID=acb.TICKET_BATCH_ID " +
					"where a.ACTIVE_NAME='邀请好友抢红包活动' ORDER BY cb.AMOUNT desc ";
			log.info("从数据库里查询红包金额，sql=" + sql);
			// Rows come back sorted with the largest AMOUNT first and are cached for a day.
			return getSqlExecutor_Read().executeRecordSet(sql, 3600 * 24);
		} catch (Exception e) {
			// A query failure is logged and turned into an empty RecordSet rather than propagated.
			log.error("查询红包金额数组出错，inviteId=" + inviteId + ",错误消息:" + e.getMessage());
		}
		return records;
	}

	/**
	 * 发放优惠券并记录发放结果
	 **/
	private ServiceResult sendCoupon(String versionDetailId, String customerId, String bindCode, Integer amount) {
		// Failures are logged here but still returned, so callers must check success() themselves.
		ServiceResult serviceResult = GlobalLogics.getMallCashTicketLogic()
				.sendCashticket(versionDetailId, customerId, bindCode, amount);
		if (serviceResult.success()) {
			log.info("优惠券发放成功,customerId=" + customerId + ",bindCode=" + bindCode + ",amount=" + amount);
		}else {
			log.error("优惠券发放失败,customerId=" + customerId + ",bindCode=" + bindCode + ",amount=" + amount+",err:"+serviceResult.getFirstErrorDescription());
		}
		return serviceResult;
	}
}
