/*
 * Runs a breakfast-sharing invite campaign tied to a QR-code bind code, plus the scheduled
 * reminders and the daily reports built on it. An owner creates an invite for a bind code and
 * other customers join it; once BREAKFAST_PEOPLE_COUNT distinct participants are recorded, the
 * owner can claim a cash ticket. Page methods read invite rows from t_mall_active_invite and
 * participant rows from t_mall_active_invite_detail, while joining and claiming write to those
 * tables and send Weixin text messages. sendMessage4Task scans invites and sends reminders when
 * elapsed whole hours exactly match a threshold, and buildOrders aggregates each day into
 * t_report_breakfast_daily, which getList pages. Apart from constants, the logger and a per-thread
 * date formatter, all state lives in the database.
 */
package com.mirifen.repertory.MallBreakFast;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxuser.user.JwUserAPI;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Reads go through the read executors inherited from SQLExecutorBase and writes go through
 * getSqlExecutorExtend; every caller-supplied id, except in the report queries, passes through
 * escapeSql before being placed in SQL text.
 */
public class MallBreakFastImpl extends SQLExecutorBase implements MallBreakFastLogic,Initializable 
{
	private static final Logger log = Logger.getLogger(MallBreakFastImpl.class);
	
	/**
	 * Used as the join threshold by the detail page, the share page, the cash claim, the reminder
	 * task and the SURPLUS figure. joinMallBreakFast checks the literal counts 3 and 6 instead, so
	 * changing this constant alone does not move those notifications.
	 */
	public static final int BREAKFAST_PEOPLE_COUNT = 6; //瓜分奖品的用户人数
	/**
	 * getMallBreakFastDetail picks a caption with (int)(Math.random() * 3), which yields an index
	 * from 0 to 2, so this list must keep at least three entries.
	 */
	public static final List DOCUMENT_LIST = Arrays.asList("我想和你一起起床…吃早餐","一口舔到杯底！","竟然对每天的早餐有点小期待~");
	/**
	 * sendMessage4Task compares these hour thresholds with ==, and getHoursDiff truncates, so each
	 * reminder is sent only by a run that falls inside that one-hour window.
	 */
	private static final int TaskNoCount = 72; //创建后仍未邀请满人数
	private static final int TaskNoGet = 24; //瓜分完未领取
	private static final int TaskGetNoBuy = 24; //领取奶券倒24未使用
	
	/**
	 * Returns rs_state 3 when a valid source invite belongs to someone else. Otherwise it returns
	 * 2 if the caller already has an invite for the bind code and 1 if not. customer_id must be
	 * non-null because it is compared with equals.
	 */
	@Override
	public Record getMallBreakFastState(String customer_id,String qrcode_bind_code,String source_invite_id) 
	{		
		String rs_state = "0"; //1未发起 2已发起 3来自他人的邀请
		if (!"".equals(source_invite_id))
		{
			Record source_invite = getMallActiveInvite(source_invite_id);
			if (source_invite != null && source_invite.size()>0)
			{
				String source_customer_id = source_invite.getString("CUSTOMER_ID","");
				// The bind code is taken from the source invite even when that invite is the
				// caller's own. The own-invite lookup below then uses the invite's bind code
				// instead of the one passed in.
				qrcode_bind_code =  source_invite.getString("BIND_CODE","");
				if (!customer_id.equals(source_customer_id)) //上级不为本人
				{
					rs_state = "3";
					return Record.of("rs_state",rs_state,"qrcode_bind_code",qrcode_bind_code,"invite_id",source_invite_id);
				}
			}			
		}
		
		// Picks the caller's newest invite for the bind code (ORDER BY CREATE_TIME DESC limit 1),
		// so an older invite is never reported here.
		Record invite = getMallActiveInvite(customer_id,qrcode_bind_code);
		if (invite != null && invite.size()>0)
		{
			rs_state = "2";			
		}
		else
		{
			rs_state = "1";			
		}
		return Record.of("rs_state",rs_state,"qrcode_bind_code",qrcode_bind_code,"invite_id",invite.getString("INVITE_ID",""));
	}

	/**
	 * Creates an invite only when the bind code resolves to an activity through
	 * getMallActiveQrcode. Creation is delegated to getInviteId with the keys bindcode, customerId
	 * and activeNo, and an empty string is returned when no activity matches.
	 */
	@Override
	public String saveMallBreakFastInvite(String customer_id, String qrcode_bind_code) 
	{	
		Record active = getMallActiveQrcode(qrcode_bind_code);
		String invite_id = "";
		if (active != null && active.size()>0)
		{		
			Record paraRecord = new Record();
			paraRecord.put("bindcode",qrcode_bind_code);
			paraRecord.put("customerId",customer_id);
			paraRecord.put("activeNo",active.getString("ACTIVE_NO",""));
			invite_id = GlobalLogics.getMallValentineDayLogic().getInviteId(paraRecord);
		}
		return invite_id;
	}

	/**
	 * Builds the invite page. The RS_STATE priority is claimed (4), then at least
	 * BREAKFAST_PEOPLE_COUNT participants (3), then everything else (2). When the invite id is
	 * unknown, RS_STATE stays 1 and it is the only key returned.
	 */
	@Override
	public Record getMallBreakFastDetail(Context ctx,String invite_id) 
	{
		Record rs = new Record();
		Record invite = getMallActiveInvite(invite_id);
		
		String rs_state = "1"; //1 未接受邀请 2继续邀请  3原地抽奖  4我要提现
		String my_invite = "1"; //是否已助攻  1否  2是
		
		if (invite != null && invite.size()>0)
		{
			String qrcode_bind_code = invite.getString("BIND_CODE",""); 
			
			Record active = getMallActiveQrcode(qrcode_bind_code);  //获取活动
			RecordSet active_cash = getMallActiveCash(qrcode_bind_code); //活动关联的奶券
			RecordSet invite_detail = getMallInviteDeatil(invite_id); //参与用户
			

			// Reorders participants so the viewer's own row comes first with a fixed caption.
			// Every other row keeps the CREATE_TIME order from the query and gets a random caption
			// from DOCUMENT_LIST.
			RecordSet new_invite_detail = new RecordSet();
			
			if (invite_detail != null && invite_detail.size()>0)
			{
				for (Record r:invite_detail)
				{
					String accept_customer_id = r.getString("ACCEPT_CUSTOMER_ID","");
					if (accept_customer_id.equals(ctx.getUser_id()))
					{
						r.put("bz", "有了乐纯，从此又多了个晚起的理由~");
						// Inserting at index 0 moves the viewer to the front, whatever their join
						// position. MY_INVITE becomes 2 so the page knows the viewer has already
						// helped.
						new_invite_detail.add(0, r);
						my_invite = "2";
						continue;
					}
					r.put("bz", DOCUMENT_LIST.get((int)(Math.random() * 3)));
					new_invite_detail.add(r);
				}
			}			
			
			String is_prize = invite.getString("IS_PRIZE","");
			
			if (is_prize.equals("1")) //已领取
			{
				rs_state = "4";
			}
			else if (invite_detail != null && invite_detail.size()>=BREAKFAST_PEOPLE_COUNT) //已邀请
			{
				rs_state = "3";
			}
			else //继续邀请
			{
				rs_state = "2";
			}
			
			Record paraRecord = new Record();
			paraRecord.put("bindcode",qrcode_bind_code);			
			// The share title is prefixed with the viewer's nickname (ctx user), not the invite
			// owner's, so each sharer sees their own name.
			Record share_data = GlobalLogics.getMallValentineDayLogic().getShareParam4Acitve(paraRecord);
			
			if (share_data!=null && share_data.size()>0)
			{
				String title = share_data.getString("TITLE","");
				Record customer = getCustomer(ctx.getUser_id());
				if (customer!=null && customer.size()>0)
				{
					title = customer.getString("NICK_NAME", "")+title;
				}
				share_data.put("TITLE", title);
			}			
			
			// IsNewCustomer defaults to 0. It is overwritten with the Weixin subscribe flag only
			// when the user lookup succeeds; any exception is logged and swallowed so the page
			// still renders.
			rs.put("IsNewCustomer",0);
			try
			{
				Wxuser wxuser = JwUserAPI.getWxuser(WeixinEntity.getAccessToken(), ctx.getOpenId());		
				if (wxuser != null)
				{			
					rs.put("IsNewCustomer",wxuser.getSubscribe().intValue());
				}
			}
			catch(Exception e)
			{
				log.error(null, e);
			}	
			
			Record qrcode = GlobalLogics.getMallActiveLogic().getActiveQrCode(qrcode_bind_code);
			if (qrcode!=null &&qrcode.size()>0)
			{
				String qrcode_image_url = ImageMerge.getImageResoure(qrcode.getString("QRCODE_IMAGE_URL"));
				rs.put("qrcode_image_url",qrcode_image_url);
			}
			
			// The remaining count can go negative when more than BREAKFAST_PEOPLE_COUNT people
			// joined; it is clamped to 0 below. For example, 4 participants give 2, and 7 give -1,
			// which becomes 0.
			int surplus = BREAKFAST_PEOPLE_COUNT - invite_detail.size();
			rs.put("BREAKFAST_PEOPLE_COUNT", BREAKFAST_PEOPLE_COUNT);
			rs.put("ACTIVE",active);
			rs.put("ACTIVE_CASH", active_cash);
			rs.put("INVITE_DETAIL", new_invite_detail);
			rs.put("MY_INVITE", my_invite);
			rs.put("SHARE_DATA",share_data);
			rs.put("SURPLUS",surplus <= 0 ? 0 : surplus);

		}
		rs.put("RS_STATE", rs_state);		
		return rs;
	}	
	
	
	/**
	 * Builds the share landing page for an invite. It returns an empty record for an unknown
	 * invite, and it adds RS_STATE only when the viewer is not the owner, so the owner's response
	 * has no RS_STATE key.
	 */
	@Override
	public Record getMallBreakFastShareDetail(Context ctx,String invite_id) 
	{
		Record rs = new Record();
		Record invite = getMallActiveInvite(invite_id);
		if (invite != null && invite.size()>0)
		{
			String customer_id = invite.getString("CUSTOMER_ID","");
			String qrcode_bind_code = invite.getString("BIND_CODE","");

			rs.put("IsNewCustomer",0);
			try
			{
				Wxuser wxuser = JwUserAPI.getWxuser(WeixinEntity.getAccessToken(), ctx.getOpenId());		
				if (wxuser != null)
					rs.put("IsNewCustomer",wxuser.getSubscribe().intValue());
			}
			catch(Exception e)
			{
				log.error(null, e);
			}
			
			Record qrcode = GlobalLogics.getMallActiveLogic().getActiveQrCode(qrcode_bind_code);
			if (qrcode!=null &&qrcode.size()>0)
			{
				String qrcode_image_url = ImageMerge.getImageResoure(qrcode.getString("QRCODE_IMAGE_URL"));
				rs.put("qrcode_image_url",qrcode_image_url);
			}
			Record customer = getCustomer(customer_id);
			rs.put("CUSTOMER",customer);
			String rs_state = "0"; //1 未接受邀请 2继续邀请  3是在别人的助攻里
			if (!customer_id.equals(ctx.getUser_id()))
			{
				// Finds the viewer's earliest help on someone else's invite for this bind code.
				// The state is 2 if that help is this invite, 3 if it is another invite, and 1 if
				// the viewer has helped nobody yet.
				Record source_invite_detail = getMallInviteDeatil(ctx.getUser_id(),qrcode_bind_code);				
				if (source_invite_detail != null && source_invite_detail.size()>0)
				{
					String user_invite_id = source_invite_detail.getString("INVITE_ID","");
					if (user_invite_id.equals(invite_id))  //继续邀请
					{
						rs_state = "2";
					}
					else
					{
						rs_state = "3";
					}
				}
				else
				{
					rs_state = "1";
				}
				rs.put("RS_STATE",rs_state);
			}			
			RecordSet invite_detail = getMallInviteDeatil(invite_id); //参与用户			
			// Same clamp as the detail page: the remaining participant count is never reported
			// below 0.
			int surplus = BREAKFAST_PEOPLE_COUNT - invite_detail.size();
			rs.put("BREAKFAST_PEOPLE_COUNT", BREAKFAST_PEOPLE_COUNT);
			rs.put("SURPLUS",surplus <= 0 ? 0 : surplus);
		}				
		return rs;
	}
	
	/**
	 * Records the viewer as a participant under two rules. An owner may join their own invite
	 * once, and any other customer may help at most one invite per bind code. After the insert, it
	 * notifies the owner when the participant count reaches exactly 3 or exactly 6.
	 */
	@Override
	public void joinMallBreakFast(Context ctx, String invite_id)
	{	
		
		Record invite = getMallActiveInvite(invite_id);
		if (invite != null && invite.size()>0)
		{
			String customer_id = invite.getString("CUSTOMER_ID","");
			String qrcode_bind_code = invite.getString("BIND_CODE","");
			// Loads every participation row of the viewer for this bind code, including
			// self-joins, so that both counters below can be computed in one pass.
			RecordSet source_invite_detail = getMallInviteDeatilList(ctx.getUser_id(),qrcode_bind_code);
			int my = 0;
			int other = 0;
			for (Record rs  : source_invite_detail)
			{
				String invite_customer_id = rs.getString("CUSTOMER_ID","");
				String source_invite_id = rs.getString("INVITE_ID","");			
				// my counts only rows where the viewer joined this very invite as its owner. other
				// counts every row where the viewer helped someone else's invite. Self-join rows
				// on the viewer's other invites increase neither counter.
				if (invite_customer_id.equals(ctx.getUser_id()))   //自身
				{
					if (source_invite_id.equals(invite_id))
					{
						my++;
					}					
				}
				else //助攻
				{
					other++;
				}
				
			}			
			// For example, a viewer who already helped invite A and then opens invite B has other
			// = 1 and returns without inserting. An owner opening their own invite a second time
			// has my = 1 and also returns.
			if (ctx.getUser_id().equals(customer_id)) //自助攻
			{
				if (my > 0)
				{
					return;
				}
			}
			else if (other > 0) //他人助攻
			{
				return;
			}			
			// Inserts the participant row with the current time, an empty IP and zero STATUS,
			// ISNEW and FUNDS_STATUS.
			saveInviteDeatil(invite_id,customer_id,ctx.getUser_id(),qrcode_bind_code); //保存入口
			
			// Re-reads the participants after the insert. The list is grouped by
			// ACCEPT_CUSTOMER_ID, so only a new distinct participant moves the count, and the
			// equality checks fire on the join that reaches 3 or 6. Messages are sent only when
			// the owner has a stored open id.
			RecordSet invite_detail = getMallInviteDeatil(invite_id); //参与用户
			if (invite_detail!=null)
			{
				if (invite_detail.size()==3)
				{
					String open_id = getCustomerOpenId(customer_id);
					if (!open_id.equals(""))
					{
						sendMessageUserCount3(invite_id,open_id,qrcode_bind_code,3);
					}					
				}
				else if (invite_detail.size()==6)
				{
					String open_id = getCustomerOpenId(customer_id);
					if (!open_id.equals(""))
					{
						sendMessagesuccess(invite_id,open_id,qrcode_bind_code);
					}
				}
			}
		}		
	}

	/**
	 * Checks, in order, that the invite exists, is not already claimed, has at least
	 * BREAKFAST_PEOPLE_COUNT participants, and belongs to the caller. Only then is the cash ticket
	 * sent. The result carries STATE "1" with a success message, or STATE "-1" with the first
	 * error message.
	 */
	@Override
	public Record SaveMallBreakFastCash(Context ctx, String invite_id) 
	{
		Record result = new Record(); 
		// This ServiceResult holds the validation errors. In the owner branch it is replaced by
		// the result of sendCashticket, so success below reflects the ticket send itself.
		ServiceResult rs = new ServiceResult();
		
		Record invite = getMallActiveInvite(invite_id);
		if (invite != null && invite.size()>0)
		{
			if ("1".equals(invite.getString("IS_PRIZE","0")))
			{
				rs.addErrorMessage("已经领取");
			}
			else
			{
				RecordSet invite_detail = getMallInviteDeatil(invite_id);

				if (invite_detail != null && invite_detail.size() >= BREAKFAST_PEOPLE_COUNT)
				{
					String qrcode_bind_code = invite.getString("BIND_CODE","");
					String customer_id = invite.getString("CUSTOMER_ID","");
					
					if (customer_id.equals(ctx.getUser_id()))
					{
						rs = GlobalLogics.getMallCashTicketLogic().sendCashticket(ctx.getUser_id(),qrcode_bind_code);
					}
					else
					{
						rs.addErrorMessage("无效的领取");
					}				
				}
				else
				{
					rs.addErrorMessage("瓜分数量不足，请继续邀请好友参与瓜分");
				}
			}
		}
		else
		{
			rs.addErrorMessage("无效的邀请");			
		}
		
		if (rs.success())
		{
			result.put("STATE", "1");
			result.put("MSG", "领取成功");
			
			// The invite is marked claimed only after a successful send, so a failed send leaves
			// it claimable again.
			updateMallActiveInvite(invite_id);
		}
		else
		{
			result.put("STATE", "-1");
			result.put("MSG",rs.getFirstErrorMessage());
		}
		return result;
	}

	/**
	 * Returns the customer row with the bind code's QR image URL added when that QR code exists.
	 */
	@Override
	public Record getMyDetail(String customer_id,String qrcode_bind_code) 
	{
		Record customer = getCustomer(customer_id);
		Record qrcode = GlobalLogics.getMallActiveLogic().getActiveQrCode(qrcode_bind_code);
		if ( qrcode != null && qrcode .size()>0)
		{
			String qrcode_image_url = ImageMerge.getImageResoure(qrcode.getString("QRCODE_IMAGE_URL"));
			customer.put("qrcode_image_url",qrcode_image_url);
		}
		return customer;
	}
	
	
	
	////////////////////////////////////
	/////////////私有方法////////////////
	///////////////////////////////////
	
	private Record getMallActiveInvite(String invite_id) 
	{
		// Loads one invite by id with the four columns the callers read: INVITE_ID, IS_PRIZE,
		// CUSTOMER_ID and BIND_CODE.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT t.INVITE_ID,t.IS_PRIZE,t.CUSTOMER_ID,t.BIND_CODE FROM t_mall_active_invite t WHERE t.INVITE_ID='").append(escapeSql(invite_id)).append("'");
		return getSqlExecutorExtend_Read().executeRecord(sql.toString());
	}
	
	private Record getMallActiveInvite(String customer_id,String qrcode_bind_code) 
	{
		// Returns only the newest invite a customer created for a bind code.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT t.INVITE_ID,t.IS_PRIZE FROM t_mall_active_invite t WHERE t.BIND_CODE='");
		sql.append(escapeSql(qrcode_bind_code)).append("' AND t.CUSTOMER_ID='").append(escapeSql(customer_id)).append("'  ORDER BY t.CREATE_TIME DESC  limit 1 ");
		return getSqlExecutorExtend_Read().executeRecord(sql.toString());
	}
	
	private void saveInviteDeatil(String invite_id, String customerId, String accept_customer_id, String qrcode_bind_code) 
	{	
		// Adds one participant row. No uniqueness is enforced here; duplicate handling relies on
		// the checks in joinMallBreakFast.
		StringBuilder sql = new StringBuilder();
		sql.append(" insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,");
		sql.append(" CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS) values('");
		sql.append(escapeSql(invite_id)).append("','").append(DateUtils.now()).append("','");
		sql.append(escapeSql(qrcode_bind_code)).append("','").append(escapeSql(customerId)).append("','");
		sql.append(escapeSql(accept_customer_id)).append("','',0,0,0)");
		getSqlExecutorExtend().executeUpdate(sql.toString());
	}

	private RecordSet getMallInviteDeatil(String invite_id)
	{
		// The inner join with t_mall_customer drops participants who have no customer row. GROUP
		// BY ACCEPT_CUSTOMER_ID collapses repeated joins, so size() counts distinct participants.
		// Ordering by CREATE_TIME makes index 5 the sixth participant, as sendMessage4Task relies
		// on.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT t.CREATE_TIME,a.NICK_NAME,a.HEAD_IMAGE_URL,t.ACCEPT_CUSTOMER_ID FROM t_mall_active_invite_detail t,t_mall_customer a ");
		sql.append(" WHERE a.CUSTOMER_ID=t.ACCEPT_CUSTOMER_ID AND t.INVITE_ID='").append(escapeSql(invite_id)).append("' GROUP BY t.ACCEPT_CUSTOMER_ID ORDER BY t.CREATE_TIME");
		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());		
	}
	
	private Record getMallInviteDeatil(String customer_id, String qrcode_bind_code) 
	{
		// Excludes self-joins (CUSTOMER_ID<>ACCEPT_CUSTOMER_ID) and returns the earliest remaining
		// row, which is the first invite the customer helped on this bind code.
		StringBuilder sql = new StringBuilder();		
		sql.append("  SELECT t.INVITE_ID,t.CUSTOMER_ID FROM t_mall_active_invite_detail t WHERE t.BIND_CODE='").append(escapeSql(qrcode_bind_code));
		sql.append(" ' AND t.ACCEPT_CUSTOMER_ID='").append(escapeSql(customer_id)).append("' AND t.CUSTOMER_ID<>t.ACCEPT_CUSTOMER_ID ORDER BY t.CREATE_TIME limit 1 ");
		return getSqlExecutorExtend_Read().executeRecord(sql.toString());
	}

	private RecordSet getMallInviteDeatilList(String customer_id, String qrcode_bind_code) 
	{
		// Unlike the single-row lookup, this returns every row, including self-joins, so
		// joinMallBreakFast can count both kinds.
		StringBuilder sql = new StringBuilder();		
		sql.append("  SELECT t.INVITE_ID,t.CUSTOMER_ID FROM t_mall_active_invite_detail t WHERE t.BIND_CODE='").append(escapeSql(qrcode_bind_code));
		sql.append(" ' AND t.ACCEPT_CUSTOMER_ID='").append(escapeSql(customer_id)).append("'");
		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	}
	
	private Record getMallActiveQrcode(String qrcode_bind_code)
	{
		// Joins the activity and its QR code on ACTIVE_NO. An empty result means the bind code has
		// no activity, which blocks invite creation in saveMallBreakFastInvite.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT a.BEGIN_TIME,a.END_TIME,a.ACTIVE_NO,b.ACTIVE_QRCODE_ID FROM t_mall_active a ,t_mall_active_qrcode b  ");
		sql.append(" WHERE a.ACTIVE_NO=b.ACTIVE_NO AND b.BIND_CODE='").append(escapeSql(qrcode_bind_code)).append("'");
		return getSqlExecutorExtend_Read().executeRecord(sql.toString(),300);
	}
	
	private RecordSet getMallActiveCash(String qrcode_bind_code)
	{
		// Lists the cash-ticket batches linked to a bind code; the reminder task reads only the
		// first batch.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT b.TICKET_BATCH_ID,b.TICKET_BATCH_NAME,b.AMOUNT,b.REMARK,b.DAYS, b.MIN_USEAMOUNT FROM t_mall_active_cashticket a ,t_mall_cashticket_batch b");
		sql.append(" WHERE a.TICKET_BATCH_ID=b.TICKET_BATCH_ID AND a.BIND_CODE='").append(escapeSql(qrcode_bind_code)).append("'");
		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString(),300);
	}
	
	private Record getCustomer(String customer_id)
	{
		StringBuilder sql = new StringBuilder();
		sql.append("  SELECT t.CUSTOMER_ID,t.NICK_NAME,t.HEAD_IMAGE_URL FROM t_mall_customer t WHERE t.CUSTOMER_ID='").append(escapeSql(customer_id)).append("'");		
		return getSqlExecutorExtend_Read().executeRecord(sql.toString(),300);		
	}
	
	/**
	 * PRIZE_TIME is set with the database's now(). The reminder task and the daily claim report
	 * later measure from this value.
	 */
	private void updateMallActiveInvite(String invite_id)
	{
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE t_mall_active_invite t SET t.IS_PRIZE=1,PRIZE_TIME=now() WHERE t.INVITE_ID='").append(escapeSql(invite_id)).append("'");	
		getSqlExecutorExtend().executeUpdate(sql.toString());
	}
	
	/**
	 * Doubles backslashes and single quotes so a value stays inside a quoted SQL literal; for
	 * example, a'b\c becomes a''b\\c. A null input returns null, which StringBuilder appends as
	 * the text null.
	 */
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
	
	private String getCustomerOpenId(String customerId) 
	{
		// Returns the first stored OPEN_ID, or "" when the customer has none; every sender checks
		// for "" and skips the message.
		RecordSet set = getSqlExecutor_Read().executeRecordSet("select * from t_mall_customer_openid where customer_id='"+ escapeSql(customerId)+"'");
		if (set != null && set.size() > 0)
		{
			return set.get(0).getString("OPEN_ID","");
		}
		return "";		
	}
	
	private RecordSet getCashIsBuy(String customer_id, String ticket_batch_id, String bind_code) 
	{		
		// Returns the status of each ticket the customer holds from one batch for one bind code.
		// The reminder task looks for STATUS "1".
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT t.STATUS FROM t_mall_cashticket_customer t  WHERE t.CUSTOMER_ID='").append(escapeSql(customer_id)).append("'");
		sql.append(" AND t.TICKET_BATCH_ID='").append(escapeSql(ticket_batch_id)).append("'");  
		sql.append(" AND t.BIND_CODE='").append(escapeSql(bind_code)).append("'");  
		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	}

	
	////////////////////////////////////////////////////
	///////////////任务 //////////////////////////////
	////////////////////////////////////////////////////
	
	
	@Override
	public void sendMessage4Task() 
	{
		
		// Every invite is handled inside one try block, so an exception on any invite ends the
		// rest of that run. The error is only logged.
		try
		{
			RecordSet ls = getInviteList();
			if (ls != null && ls.size()>0)
			{
				for (Record rs  : ls)
				{
					String invite_id = rs.getString("INVITE_ID");
					String create_time = rs.getString("CREATE_TIME");
					String prize_time = rs.getString("PRIZE_TIME","");
					String customer_id = rs.getString("CUSTOMER_ID");
					String bind_code = rs.getString("BIND_CODE","");
					int count = rs.getInteger("COUNT1",0);
					String is_prize = rs.getString("IS_PRIZE");
					
					String open_id = getCustomerOpenId(customer_id);
					// COUNT1 from getInviteList counts raw detail rows, not distinct participants.
					// For example, 4 rows at exactly 72 hours after creation send a message asking
					// for 2 more.
					if (count < BREAKFAST_PEOPLE_COUNT)
					{
						// getHoursDiff returns -1 when a time cannot be parsed. That never equals
						// a threshold, so such invites are skipped without a message.
						int hour = getHoursDiff(create_time,DateUtils.now());
						if (hour == TaskNoCount)
						{
							if (!open_id.equals(""))
							{
								sendMessageTaskNoCount(invite_id,open_id,bind_code,BREAKFAST_PEOPLE_COUNT-count);
							}
						}
					}
					else if (is_prize.equals("0"))
					{
						RecordSet dls = getMallInviteDeatil(invite_id);
						
						if (dls.size() >= BREAKFAST_PEOPLE_COUNT)
						{
							Record dr = dls.get(5);
							String dcreate_time = dr.getString("CREATE_TIME");
							int hour = getHoursDiff(dcreate_time,DateUtils.now());
							if (hour == TaskNoGet)
							{
								if (!open_id.equals(""))
								{
									sendMessageTaskNoGet(invite_id,open_id,bind_code);
								}
							}
						}
					}
					else
					{
						// This branch covers a claimed invite. TaskGetNoBuy hours after
						// PRIZE_TIME, the first linked batch is checked, and the first ticket with
						// STATUS "1" sends one reminder and stops the scan.
						int hour = getHoursDiff(prize_time,DateUtils.now());
						if (hour == TaskGetNoBuy)
						{
							RecordSet active_cash = getMallActiveCash(bind_code);
							if (active_cash != null && active_cash.size()>0)
							{
								String ticket_batch_id = active_cash.get(0).getString("TICKET_BATCH_ID","");
								RecordSet cash_ls = getCashIsBuy(customer_id,ticket_batch_id,bind_code);
								if (cash_ls != null && cash_ls.size()>0)
								{
									for (Record cash_rs : cash_ls)
									{
										String status = cash_rs.getString("STATUS");
										if (status.equals("1"))
										{
											if (!open_id.equals(""))
											{
												sendMessageTaskGetNoBuy(invite_id,open_id);
											}
											break;
										}
									}									
								}								
							}							
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			log.error(null, e);
		}
	}
	
	/**
	 * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance instead of
	 * sharing one.
	 */
	private static final ThreadLocal<SimpleDateFormat> local =new ThreadLocal<SimpleDateFormat>()
	{
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};
	
	
	/**
	 * Returns the whole hours from sdate to edate, truncated toward zero; 71 hours 59 minutes
	 * gives 71. Both strings must match yyyy-MM-dd HH:mm:ss, otherwise the result is -1.
	 */
	private static int getHoursDiff(String sdate,String edate)
	{
		int day=0;  
        Date begin_date=null;  
        Date end_date=null;		          
        try 
        {  
        	SimpleDateFormat format = local.get();
            begin_date=format.parse(sdate);  
            end_date=format.parse(edate);
            
            // The millisecond difference is divided by 3,600,000 before the int cast, so the
            // intermediate value stays in long arithmetic.
            day=(int)((end_date.getTime()-begin_date.getTime())/(1000*3600));             
            return day;  
        }
        catch(Exception e)
        {
        	return -1;
        } 
	}
	
	private RecordSet getInviteList()
	{
		// Returns one row per invite of activities whose ACTIVE_TYPE is 14 that has at least one
		// detail row; invites with no participants are excluded by the inner join. COUNT1 is the
		// number of detail rows for each invite.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT d.INVITE_ID,d.IS_PRIZE,d.CREATE_TIME,COUNT(1) COUNT1,d.CUSTOMER_ID,d.BIND_CODE,d.PRIZE_TIME FROM");
		sql.append(" t_mall_active_invite_detail a,t_mall_active_qrcode b ,t_mall_active c  ,t_mall_active_invite d ");
		sql.append(" WHERE  a.BIND_CODE=b.BIND_CODE AND b.ACTIVE_NO=c.ACTIVE_NO AND a.INVITE_ID=d.INVITE_ID AND c.ACTIVE_TYPE=14  GROUP BY d.INVITE_ID ");
		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	}
	
	private void sendMessageTaskNoCount(String invite_id,String oppenId, String bind_code,int invite_count) 
	{
		// invite_count is the number of participants still missing, computed by the caller as
		// BREAKFAST_PEOPLE_COUNT minus COUNT1.
		String message = "15元乐纯酸奶早餐票真的要错过嘛？再邀请"+invite_count+"个伙伴就能得到了呐！"+getUrl("点击继续邀请",bind_code,invite_id);		
		JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),oppenId,message);
	}
	
	private void sendMessageTaskNoGet(String invite_id,String oppenId, String bind_code) 
	{		
		String message = "你的酸奶已经被瓜分完啦，快来领取15元奶票兑换酸奶吧！"+getUrl("点击领取奶票",bind_code,invite_id);		
		JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),oppenId,message);		
	}
	
	private void sendMessageTaskGetNoBuy(String invite_id,String oppenId) 
	{	
		String message = "在你的账户里发现15元乐纯奶票！现在去使用掉吧～";
		JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),oppenId,message);		
	}
	

	private void sendMessageUserCount3(String invite_id,String oppenId, String bind_code,int invite_count)
	{
		// Sent by joinMallBreakFast when the third distinct participant joins.
		String message = "【乐纯早餐】已经有2个好友分享了你的酸奶，再邀请3个伙伴就能获得15元奶票啦！继续加油~"+getUrl("点击进入用户邀请页",bind_code,invite_id);	
		JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),oppenId,message);
	}
	
	private void sendMessagesuccess(String invite_id,String oppenId, String bind_code) 
	{
		// Sent by joinMallBreakFast when the sixth distinct participant joins.
		String message = "你的酸奶已经被瓜分完啦，快来领取15元奶票兑换酸奶吧！"+getUrl("点击领取优惠劵",bind_code,invite_id);
		JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),oppenId,message);		
	}
	
	/**
	 * Builds an HTML anchor to the invite page on the configured server.web.host.
	 * pageSource=sendmessage is the PAGE value that the daily report counts as message_clike_pv.
	 */
	private String getUrl(String text, String bind_code,String invite_id)
	{
		
		String host = "https://"+ GlobalConfig.get().getString("server.web.host");
		String url = host+"/active/zaocan/my_index.html?pageSource=sendmessage&bindcode="+bind_code+"&invite_id="+invite_id;
		String path = "<a href='"+url+"'>"+text+"</a>";
		return path;
		
	}	
	
	//////////////////////////////////////
	//////////////////报表相关///////////////
	//////////////////////////////////////
	
	@Override
	public void buildOrders(String startDate, String endDate) 
	{
		
		// Without a start date nothing is built. An empty end date means a single day, and an end
		// before the start is raised to the start, so at least one day is processed.
		if (startDate == null || "".equals(startDate))
		{
			return;
		}
		if (endDate == null || endDate.equals(""))
		{
			endDate = startDate;
		}
		Date start_date = DateUtils.getDateFromString(startDate, "yyyy-MM-dd");
		Date end_Date = DateUtils.getDateFromString(endDate, "yyyy-MM-dd");
		
		if (start_date.after(end_Date))
		{
			end_Date = start_date;
		}
		
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(start_date);
		
		try
		{
			// Walks day by day with both ends inclusive. Each day is logged as a successful task
			// once its report rows are saved; an exception stops the walk, logs a failure for the
			// current day, and keeps the days already saved.
			while(!cal.getTime().after(end_Date))
			{
				String date = DateUtils.formatDate(cal.getTime());				
				// Each day's window runs from that day's date string to the next day's, as used by
				// the BETWEEN filters in the report queries.
				String date1 = DateUtils.getAddDateByDay(date,1,"yyyy-MM-dd");
				log.debug(null, date + "的早餐升级订单数据正在处理:"+System.currentTimeMillis());
				
				taskDataReport(date,date1);				
				GlobalLogics.getWechatOrderLogic().saveReportTasklog("早餐升级统计", "成功",  "1", date);
				cal.add(Calendar.DATE, 1);
			}
		}
		catch(Exception e)
		{
			GlobalLogics.getWechatOrderLogic().saveReportTasklog("早餐升级统计", e.getMessage(), "2", DateUtils.formatDate(cal.getTime()));
			log.error(null, e);
		}
		
		log.debug(null, startDate+"到"+endDate+"的订单早餐升级数据处理完毕:"+System.currentTimeMillis());		
	}	
	
	private void taskDataReport(String startDate, String endDate) 
	{		
		// For each QR code of activities whose ACTIVE_TYPE is 14, collects the day's counts and
		// replaces that day's report row.
		RecordSet ls = getBreakFastActive();
		if (ls != null && ls.size()>0)
		{
			for (Record rs  : ls)
			{
				
				String active_no = rs.getString("ACTIVE_NO","");
				String active_name = rs.getString("ACTIVE_NAME","");
				String qrcode_name = rs.getString("QRCODE_NAME","");
				String bind_code = rs.getString("BIND_CODE","");
				

				String attention_uv = getSubCount(startDate,endDate,bind_code);
				Record invite = getInvite(startDate,endDate,bind_code);
				Record cash = getCash(startDate,endDate,bind_code);
				Record share = getShare(startDate,endDate,bind_code);
				Record inviteDetail = getInviteDetail(startDate,endDate,bind_code);
				
				// Each key is a page path or button id stored in t_mall_active_pv. UV is the
				// number of distinct customers, PV is the number of rows, and "0" is used when the
				// field is absent.
				String guafen_uv = getPage(startDate,endDate,bind_code,"guaFenNai_btn").getString("UV","0");
				String index_uv = getPage(startDate,endDate,bind_code,"/active/zaocan/index.html").getString("UV","0");
				String invite_uv = getPage(startDate,endDate,bind_code,"/active/zaocan/my_index.html").getString("UV","0");
				String my_button_pv = getPage(startDate,endDate,bind_code,"Own_tasteBtn").getString("PV","0");
				String invite_mall_button_pv = getPage(startDate,endDate,bind_code,"myIndexHtml_goIndex").getString("PV","0");
				String get_mall_button_pv = getPage(startDate,endDate,bind_code,"Receive_success").getString("PV","0");
				String share_page_uv = getPage(startDate,endDate,bind_code,"/active/zaocan/invitation.html").getString("UV","0");
				String get_my_cash_uv = getPage(startDate,endDate,bind_code,"alert_ZhuLiChengGong_goIndex").getString("UV","0");
				String qrcode_uv = getPage(startDate,endDate,bind_code,"alert_ZhuLiQRCode_num").getString("UV","0");
				String yi_zhuli_page_pv = getPage(startDate,endDate,bind_code,"zhuLiDe_this").getString("PV","0");
				String message_clike_pv = getPage(startDate,endDate,bind_code,"sendmessage").getString("PV","0");
			
				// SUM(IS_PRIZE) over invites claimed in the window is stored as cash_uv, and the
				// distinct used-ticket count is stored as cash_buy_uv; the argument order must
				// match saveBreakfast's parameter list.
				saveBreakfast(startDate, active_name, qrcode_name, bind_code, attention_uv, invite.getString("PRIZE_COUNT","0"),
						cash.getString("COUNT", "0"), share.getString("COUNT_UV", "0"), share.getString("COUNT", "0"), guafen_uv, index_uv, invite_uv, my_button_pv, invite_mall_button_pv,
						get_mall_button_pv, share_page_uv, get_my_cash_uv, qrcode_uv, yi_zhuli_page_pv, message_clike_pv, inviteDetail.getString("invite_0", "0"),
						inviteDetail.getString("invite_1", "0"), inviteDetail.getString("invite_2", "0"), inviteDetail.getString("invite_3", "0"),
						inviteDetail.getString("invite_4", "0"), inviteDetail.getString("invite_5", "0"));
			}
		}		
	}
	
	private RecordSet getBreakFastActive()
	{
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT a.ACTIVE_NO,a.ACTIVE_NAME,b.QRCODE_NAME,b.BIND_CODE FROM t_mall_active a ,t_mall_active_qrcode b ");
		sql.append(" WHERE a.ACTIVE_NO=b.ACTIVE_NO AND a.ACTIVE_TYPE=14 ");
		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	}

	
	private Record getPage(String startDate,String endDate,String bind_code,String page)
	{
		StringBuffer sql = new StringBuffer();
		// Counts visits to one page or button for a bind code within the window: UV is distinct
		// customers and PV is total rows.
		sql.append(" SELECT COUNT(DISTINCT t.CUSTOMER_ID) UV,COUNT(1) PV FROM t_mall_active_pv t");
		sql.append(" WHERE t.BIND_CODE='").append(bind_code).append("'");	
		sql.append(" AND t.PAGE= '").append(page).append("'");		
		sql.append(" AND t.CREATE_TIME BETWEEN '").append(startDate).append("' AND '").append(endDate).append("'");		
		return getSqlExecutorExtend_Read().executeRecord(sql.toString());
	}
	
	private Record getShare(String startDate,String endDate,String bind_code)
	{
		StringBuffer sql = new StringBuffer();
		// COUNT is every share row in the window and COUNT_UV is the number of distinct sharers.
		sql.append("SELECT COUNT(1) COUNT,COUNT(DISTINCT t.CUSTOMER_ID) COUNT_UV FROM t_mall_active_share t WHERE t.BIND_CODE='");
		sql.append(bind_code).append("' AND t.CREATE_TIME BETWEEN '"+startDate+"' AND '"+endDate+"'");	
		return getSqlExecutorExtend_Read().executeRecord(sql.toString());
	}
	
	private Record getInvite(String startDate,String endDate,String bind_code)
	{
		StringBuffer sql = new StringBuffer();
		// The filter is on PRIZE_TIME, so only invites claimed within the window count, and
		// SUM(IS_PRIZE) gives the number of claims.
		sql.append("SELECT SUM(t.IS_PRIZE) PRIZE_COUNT,COUNT(1) COUNT FROM t_mall_active_invite t WHERE t.BIND_CODE='");
		sql.append(bind_code).append("' AND t.PRIZE_TIME BETWEEN '"+startDate+"' AND '"+endDate+"'");	
		return getSqlExecutorExtend_Read().executeRecord(sql.toString());
	}
	
	private Record getInviteDetail(String startDate,String endDate,String bind_code)
	{
		StringBuffer sql = new StringBuffer();		
		// Builds a histogram of invites created in the window by number of distinct helpers,
		// excluding owner self-joins. The LEFT JOIN keeps invites with no helpers as COUNT1 = 0,
		// and invite_5 collects five or more. For example, helper counts 0, 2, 2 and 7 give
		// invite_0=1, invite_2=2 and invite_5=1.
		sql.append(" SELECT SUM(IF(COUNT1=0,1,0)) invite_0,SUM(IF(COUNT1=1,1,0)) invite_1,"); 
		sql.append(" SUM(IF(COUNT1=2,1,0)) invite_2,SUM(IF(COUNT1=3,1,0)) invite_3,"); 
		sql.append(" SUM(IF(COUNT1=4,1,0)) invite_4, SUM(IF((COUNT1>=5),1,0)) invite_5 FROM (");
		sql.append(" SELECT a.INVITE_ID, COUNT(DISTINCT b.ACCEPT_CUSTOMER_ID)    COUNT1 FROM t_mall_active_invite a");  
		sql.append(" LEFT JOIN  t_mall_active_invite_detail b ON a.INVITE_ID=b.INVITE_ID  AND b.CUSTOMER_ID<>b.ACCEPT_CUSTOMER_ID ");  
		sql.append(" WHERE a.BIND_CODE='"+bind_code+"' AND  a.CREATE_TIME BETWEEN '"+startDate+"'   AND '"+endDate+"'   GROUP BY a.INVITE_ID) a ");
		return getSqlExecutorExtend_Read().executeRecord(sql.toString());
	}
	
	
	
	
	private Record getCash(String startDate,String endDate,String bind_code)
	{
		StringBuffer sql = new StringBuffer();
		// Counts distinct customers whose tickets for this bind code, from batches linked in
		// t_mall_active_cashticket, have STATUS 2 and a USED_TIME in the window.
		sql.append(" SELECT COUNT(DISTINCT t.CUSTOMER_ID) COUNT FROM t_mall_cashticket_customer t,t_mall_active_cashticket a ");  
		sql.append(" WHERE a.TICKET_BATCH_ID=t.TICKET_BATCH_ID AND t.STATUS=2 AND t.BIND_CODE='");
		sql.append(bind_code).append("' AND t.USED_TIME BETWEEN '"+startDate+"' AND '"+endDate+"'");	
		return getSqlExecutorExtend_Read().executeRecord(sql.toString());
	}
	
	private String getScanCount(String startDate,String endDate,String bind_code)
	{
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT COUNT(1) COUNT FROM t_mall_active_scan a   WHERE a.BIND_CODE='"+bind_code+"' AND a.CREATE_TIME BETWEEN  '"+startDate+"' AND '"+bind_code+"' ");
		return getSqlExecutor_Read().executeRecord(sql.toString()).getString("COUNT", "0");
	}
	
	private String getSubCount(String startDate,String endDate,String bind_code)
	{
		StringBuffer sql = new StringBuffer();
		// Counts customers with this BIND_CODE whose SUBSCRIBE_TIME falls in the window; the
		// result is reported as attention_uv.
		sql.append(" SELECT COUNT(1) COUNT FROM t_mall_customer a   WHERE a.BIND_CODE='"+bind_code+"' AND a.SUBSCRIBE_TIME BETWEEN  '"+startDate+"' AND '"+endDate+"'");
		return getSqlExecutor_Read().executeRecord(sql.toString()).getString("COUNT", "0");
	}	

	
	private void saveBreakfast(String report_date,  
			String active_name, 
			String bind_name, 
			String bind_code, 
			String attention_uv,  
			String cash_uv,
			String cash_buy_uv,
			String share_uv,
			String share_pv,
			String guafen_uv,
			String index_uv,
			String invite_uv,
			String my_button_pv,
			String invite_mall_button_pv,
			String get_mall_button_pv,
			String share_page_uv,
			String get_my_cash_uv,
			String qrcode_uv,
			String yi_zhuli_page_pv,
			String message_clike_pv,
			String invite_0,
			String invite_1,
			String invite_2,
			String invite_3,
			String invite_4,
			String invite_5)
	{
			
		// Deleting the day's row for this bind code first makes a rerun of buildOrders replace the
		// figures instead of adding a second row.
		getSqlExecutorExtend().executeUpdate(" DELETE FROM t_report_breakfast_daily  WHERE REPORT_DATE='"+report_date+"' AND BIND_CODE='"+bind_code+"'");
		
		StringBuilder sql = new StringBuilder();

		// The values follow the column list one by one and are all written as quoted strings; of
		// the text fields, only the activity and QR-code names are escaped.
		sql.append(" INSERT INTO t_report_breakfast_daily (REPORT_DATE, ACTIVE_NAME, BIND_NAME, BIND_CODE, ");
		sql.append(" ATTENTION_UV, CASH_UV, CASH_BUY_UV, SHARE_UV, SHARE_PV, GUAFEN_UV, INDEX_UV, INVITE_UV, ");
		sql.append(" MY_BUTTON_PV, INVITE_MALL_BUTTON_PV, GET_MALL_BUTTON_PV, SHARE_PAGE_UV, GET_MY_CASH_UV, QRCODE_UV, YI_ZHULI_PAGE_PV, ");
		sql.append(" MESSAGE_CLIKE_PV, INVITE_0, INVITE_1, INVITE_2, INVITE_3, INVITE_4, INVITE_5) VALUES('");
		
		sql.append(report_date).append("','");
		sql.append(escapeSql(active_name)).append("','");
		sql.append(escapeSql(bind_name)).append("','");
		sql.append(bind_code).append("','");
		sql.append(attention_uv).append("','");
		sql.append(cash_uv).append("','");
		sql.append(cash_buy_uv).append("','");
		sql.append(share_uv).append("','");
		sql.append(share_pv).append("','");			

		sql.append(guafen_uv).append("','");
		sql.append(index_uv).append("','");
		sql.append(invite_uv).append("','");
		sql.append(my_button_pv).append("','");			
		sql.append(invite_mall_button_pv).append("','");
		sql.append(get_mall_button_pv).append("','");
		sql.append(share_page_uv).append("','");
		sql.append(get_my_cash_uv).append("','");
		sql.append(qrcode_uv).append("','");			
		
		sql.append(yi_zhuli_page_pv).append("','");
		sql.append(message_clike_pv).append("','");
		sql.append(invite_0).append("','");
		sql.append(invite_1).append("','");
		sql.append(invite_2).append("','");
		sql.append(invite_3).append("','");
		sql.append(invite_4).append("','");
		sql.append(invite_5).append("')");
		getSqlExecutorExtend().executeUpdate(sql.toString());
		
	}	
	
	/**
	 * Pages the daily report rows with optional inclusive REPORT_DATE bounds. The {0} placeholder
	 * is filled twice, first with a row count and then with t.*, so both queries share the same
	 * filter.
	 */
	@Override
	public Record getList(QueryParams qp) 
	{
		int page = (int) qp.getInt("PAGE", 1);
		int count = (int) qp.getInt("COUNT", 20);
		String startTime = qp.getString("startTime", "");
		String endTime = qp.getString("endTime", "");
		
		String sql = " SELECT {0} FROM t_report_breakfast_daily t   WHERE 1=1 $1 ";

		String where = "";

		if (startTime.length() > 0)
		{
			where += " AND t.REPORT_DATE >= '" + escapeSql(startTime) + "' ";
		}
		if (endTime.length() > 0)
		{
			where += " AND t.REPORT_DATE <= '" + escapeSql(endTime) + "' ";
		}
		// The filter is substituted before the quote doubling, so its quotes are doubled too and
		// MessageFormat turns them back into single quotes.
		sql = sql.replace("$1", where);
		// MessageFormat treats single quotes as escapes, so they are doubled here
		sql = sql.replace("'", "''");

		int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1"), null).getInt("COUNT1");
		int page_count = 0;

		// page_count is the ceiling of rowNum / count; for example, 45 rows with 20 per page gives
		// 3 pages, and 0 rows gives 0.
		if (rowNum > 0)
		{
			if (rowNum % count == 0)
			{
				page_count = (int) (rowNum / count);
			}
			else
			{
				page_count = (int) (rowNum / count) + 1;
			}
		}

		// Page 0 and page 1 both start at offset 0; page 3 with 20 per page starts at offset 40.
		int p = 0;
		if (page != 0 && page != 1)
		{
			p = (page - 1) * count;
		}
		else
		{
			p = 0;
		}

		String col = "  t.* ";
		sql = MessageFormat.format(sql, col);
		// ID breaks ties between rows with the same REPORT_DATE, so each row keeps a fixed place
		// across pages.
		sql += " ORDER BY t.REPORT_DATE desc,t.ID  LIMIT " + p + "," + count + " ";

		RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);

		Record out_rec = new Record();

		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);

		// A requested page 0 is reported back as page 1, matching the zero offset used above.
		if (page != 0 && page != 1)
		{
			out_rec.put("CURRENT_PAGE", page);
		}
		else
		{
			out_rec.put("CURRENT_PAGE", 1);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", cash);

		return out_rec;
	}	
	
}
