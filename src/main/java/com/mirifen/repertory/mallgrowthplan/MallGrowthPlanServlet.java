/*
 * Exposes the growth-plan campaign as web methods, each registered by @WebMethod under a
 * "mallGrowthPlan/" path and returning a Record, String or BaseReponse built from query parameters
 * and the caller's context. Most handlers first resolve the caller through
 * PortalContext.getMallContext, or getContext for back-office calls. They then hand the real work
 * to GlobalLogics.getMallGrowthPlanLogic(), the two statistics logics or the red-packet logic. The
 * servlet keeps no state of its own between requests. Replies mostly carry a numeric "status"
 * whose meaning is set method by method, and invite ids from the request go through
 * StringFilter.validSql in the invite, help and share handlers.
 */
package com.mirifen.repertory.mallgrowthplan;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.StringFilter;
import com.mirifen.common.StringUtil;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Has no fields; every handler fetches its logic objects from GlobalLogics on each call, so
 * concurrent requests share nothing through this class.
 */
public class MallGrowthPlanServlet extends WebMethodServlet {

    /**
     * Overrides init with an empty body, so no setup of its own runs when the container
     * initialises the servlet.
     */
    @Override
    public void init() throws ServletException {

    }

    /**
     * 检查用户是否是新用户，用来决判断关注公众号
     * @param qp
     * @return
     */
    @WebMethod("mallGrowthPlan/checkIsSubscribe")
    public Record checkIsNewCustomer(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
        throws UnsupportedEncodingException
    {
        Record record = new Record();
        Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
        Wxuser wxuser=GlobalLogics.getMallWechatLogic().getSingleUserInfo(ctx.getOpenId());
        // A null profile for the open id is treated the same as subscribe == 0, giving status 0
        // plus an empty QR code URL; any other subscribe value gives status 1 and no QR key at
        // all.
        if(wxuser==null || wxuser.getSubscribe()==0)//没关注公众号
        {
            record.put("status",0);
            record.put("QRCODE_IMAGE_URL","");
        } else {
            record.put("status",1);
        }
        return record;
    }
    
    /**
     * 检查用户是否登陆，用来决判断是否跳转
     *  0:不用直接跳转去确认参加活动页
     *  1：参加过了，可以直接在页面提示已经参加了
     * @param qp
     * @return
     */
    @WebMethod("mallGrowthPlan/checkJoin")
    public Record checkJoin(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
        throws UnsupportedEncodingException
    {
        Record record = new Record();
        Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
        // The status is read from the record returned by checkJump and falls back to the string
        // "0" when that key is absent, so here the status travels as a String rather than an int.
        record.put("status",GlobalLogics.getMallGrowthPlanLogic().checkJump(ctx.getUser_id()).getString("status","0"));
        return record;
    }

    /**
     * 邀请人点击进入参加活动页面
     *
     * @param qp
     * @return
     */
    @WebMethod("mallGrowthPlan/getHelpFriend")
    public Record getHelpFriend(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
        throws UnsupportedEncodingException
    {
        Record record = new Record();
        Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
        // Image and nick name come from the caller's own context, so this page always describes
        // the logged-in user's own invitation.
        record.put("imageUrl",ctx.getUser_Image());
        record.put("nickName",ctx.getUserName());
        record.put("list",GlobalLogics.getMallGrowthPlanLogic().getHelpFriend(ctx.getUser_id()));
        
    	// The campaign amount is converted to double here before it is put in the reply.
    	record.put("joinAmount",GlobalLogics.getMallGrowthPlanLogic().getActiveAmount().doubleValue());
    	// The active-time record supplies the start, the end and the INVITE_ID, and it must be
    	// fetched before the amount lookup, which is keyed by that INVITE_ID rather than by the
    	// user id.
    	Record temp=GlobalLogics.getMallGrowthPlanLogic().getActiveTime(ctx.getUser_id());
        record.put("start",temp.getString("CREATE_TIME"));
        record.put("end",temp.getString("END_TIME"));
        
        record.put("inviteId",temp.getString("INVITE_ID"));
        
        //返回帮忙砍当前的金额
    	record.put("amount",GlobalLogics.getMallGrowthPlanLogic().getCurrentAmount(temp.getString("INVITE_ID")));
        return record;
    }

    /**
     * 返回确认参加活动页面参数，点击确认参加按钮回调
     *
     * @param qp
     * @return
     */
    @WebMethod("mallGrowthPlan/joined")
    public Record joined(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
        throws UnsupportedEncodingException
    {
        Record record = new Record();
        Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
        ServiceResult temp=GlobalLogics.getMallGrowthPlanLogic().joinActive(ctx.getUser_id(),ctx.getOpenId());
        // The inviteId key is added whenever the join result carries dynamic data, independently
        // of the success flag that sets status 1 or 0 below.
        if (temp.getDynamicData()!=null)
        {
        	record.put("inviteId",temp.getDynamicData());
        }
        
        record.put("status",temp.success()?1:0);
        
        return record;
    }

    /**
     * 朋友点击进入首页
     *
     * @param qp
     * @return
     */
    @WebMethod("mallGrowthPlan/initHelpFriend")
    public Record initHelpFriend(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
        throws UnsupportedEncodingException
    {
        Record record = new Record();
        Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
        String inviteId = qp.getString("inviteId", "");
        // Rejected ids answer status 0 at once. The check runs before the empty-id fallback, so it
        // covers only the id taken from the request.
        if (!StringFilter.validSql(inviteId)){
            record.put("status",0);
            return record;
        }
        //如果是参加过活动的人点击分享界面
        if (StringUtil.isEmpty(inviteId))
        {
            // With no id in the request, the caller's own invitation is looked up. Status 2 means
            // none exists, and the found id is echoed back only in this branch, since otherwise
            // the client already sent it.
            inviteId = GlobalLogics.getMallGrowthPlanLogic().getInviteId4NewUser(ctx.getUser_id());
            if (StringUtil.isEmpty(inviteId))
            {
                record.put("status",2);
                return record;
            }
            record.put("inviteId",inviteId);
        }
        record.put("status",1);
        // The inviter's profile is resolved from the invite id. Its CUSTOMER_ID, defaulting to an
        // empty string, then keys the friend list and the active time, while the amount and isHelp
        // below are keyed by the invite id itself.
        Record temp2 = GlobalLogics.getMallGrowthPlanLogic().getActiveIviteCustomer(inviteId);
        record.put("imageUrl", temp2.getString("HEAD_IMAGE_URL", ""));
        record.put("nickName", temp2.getString("NICK_NAME", ""));
        record.put("list", GlobalLogics.getMallGrowthPlanLogic().getHelpFriend(temp2.getString("CUSTOMER_ID", "")));
        
    	record.put("joinAmount",GlobalLogics.getMallGrowthPlanLogic().getActiveAmount());
        Record temp=GlobalLogics.getMallGrowthPlanLogic().getActiveTime(temp2.getString("CUSTOMER_ID", ""));
        record.put("start",temp.getString("CREATE_TIME"));
        record.put("end",temp.getString("END_TIME"));
        
        
        // isHelp is computed by checkJoin for this invite id and the current user, which lets the
        // page show whether the viewer already took part.
        record.put("amount", GlobalLogics.getMallGrowthPlanLogic().getCurrentAmount(inviteId).doubleValue());
        record.put("isHelp", GlobalLogics.getMallGrowthPlanLogic().checkJoin(inviteId,ctx.getUser_id()));
        return record;
    }

    /**
     * 检查用户是否可以帮砍
     *
     * @param qp
     * @return
     */
    @WebMethod("mallGrowthPlan/checkHelp")
    public Record checkHelp(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
        throws UnsupportedEncodingException
    {
        Record record = new Record();
        String inviteId = qp.getString("inviteId", "");
        // The passport lookup runs before the full mall context. A null result answers status 1 at
        // once, without touching the invite.
        Context ctx2=GlobalLogics.getMallCustomerLogic().getPassPort(req, response, qp);
        if (ctx2==null)
        {
        	record.put("status", 1);
        	return record;
        }
        Wxuser wxuser=GlobalLogics.getMallWechatLogic().getSingleUserInfo(ctx2.getOpenId());
        // Only a found profile with subscribe == 0 takes this path, which records the visitor
        // against the invite via createInviteDetail4New and answers status 1; a null profile falls
        // through to the normal check, unlike in checkIsNewCustomer.
        if (wxuser!=null && wxuser.getSubscribe()==0)
        {
        	GlobalLogics.getMallGrowthPlanLogic().createInviteDetail4New(inviteId, ctx2.getUser_id(), ctx2.getOpenId());
            record.put("status", 1);
            return record;
        }
        Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
        
        //如果是参加过活动的人点击分享界面
        if (StringUtil.isEmpty(inviteId))
        {
            // A missing request id falls back to the caller's own invitation. Status 2 marks a
            // user with none.
            inviteId = GlobalLogics.getMallGrowthPlanLogic().getInviteId4OppenId(ctx.getUser_id());
            if (StringUtil.isEmpty(inviteId))
            {
                record.put("status", 2);//没有参加过活动的人点击分享界面
                return record;
            }
        }
        // Validation comes after the fallback here, so it applies to both a request id and a
        // looked-up id.
        if (!StringFilter.validSql(inviteId)){
            record.put("status", 0);
            return record;
        }
        
        // The final status value is whatever the logic layer's checkHelp returns for this user and
        // invite.
        record.put("status", GlobalLogics.getMallGrowthPlanLogic().checkHelp(ctx.getUser_id(),inviteId));
        return record;
    }

    /**
     * 帮助转发人触发帮助函数，产生砍价动作
     *
     * @param qp
     * @return
     */
    @WebMethod("mallGrowthPlan/helped")
    public Record helped(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
        throws UnsupportedEncodingException
    {
        Record record = new Record();
        Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
        String inviteId = qp.getString("inviteId", "");

        // Only the rejection path builds a local reply. On success the Record produced by the
        // logic layer's helped call is returned unchanged.
        if (!StringFilter.validSql(inviteId)){
            record.put("status", 0);
            return record;
        }

        return GlobalLogics.getMallGrowthPlanLogic().helped(ctx.getUser_id(),inviteId,ctx.getOpenId());
    }

    /**
     * 创建邀请人明细
     *
     * @param qp
     * @return
     */
    @WebMethod("mallGrowthPlan/createInviteDetail")
    public Record createInviteDetail(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
        throws UnsupportedEncodingException
    {
        Record record = new Record();
        try 
        {
            Context ctx=GlobalLogics.getMallCustomerLogic().getPassPort(req, response, qp);
            String inviteId = qp.getString("inviteId", "");
            // Any non-zero subscribe flag on the passport context answers status 2 before the
            // invite id is looked at.
            if (ctx.getSubscribe()!=0)
            {
            	record.put("status",2);
                return record;
            }
            // A valid, non-empty id returns the record with no status key at all. Every other id
            // falls through to status 0.
            if (StringFilter.validSql(inviteId)&&!StringUtil.isEmpty(inviteId)) {
                return record;
            }
            record.put("status",0);
            return record;
        } catch (Exception e) {
            // Any exception in the block is printed and answered with the record as it stands,
            // which is empty at every point that can throw because status is put only just before
            // returning.
            e.printStackTrace();
        }
        return record;
    }
    
    @WebMethod("mallGrowthPlan/getShareParam")
    public Record getShareParam(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException 
    {
    	String inviteId = qp.getString("inviteId", "");
    	Record record = new Record();
    	if (StringFilter.validSql(inviteId)&&!StringUtil.isEmpty(inviteId))
    	{
    		// A valid, non-empty id returns the share parameters record from the logic layer as
    		// is; anything else gets a local record with status 0.
    		return GlobalLogics.getMallGrowthPlanLogic().getShareParam(inviteId);
		} else {
            record.put("status", 0);
            return record;
        }
    }
    
    /**
     * 管理后台可以自动设置为参加活动状态
     */
    @WebMethod("mallGrowthPlan/setJoinActive")
    public Record setJoinActive(HttpServletRequest req, HttpServletResponse response,  QueryParams qp) throws UnsupportedEncodingException {
        // The context is resolved and then discarded; note this handler takes its parameters in
        // the order request, response, QueryParams.
        PortalContext.getContext(req, qp, true, false);
        String inviteId = qp.getString("inviteId", "");
        // Only the exact string "admin" triggers setJoinActive. The empty default and any other
        // value answer status 0, and because of that default the equals call never sees null.
        if(inviteId.equals("admin")) {
            GlobalLogics.getMallGrowthPlanLogic().setJoinActive();
            return Record.of("status",1);
        } else {
            return Record.of("status",0);
        }
    }
    
    /**
     * 取得当前活动的Id。可以看成是一个优惠券活动码
     */
    @WebMethod("mallGrowthPlan/getActiveBindCode")
    public String getActiveBindCode(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
        throws UnsupportedEncodingException
    {
        // The bind code string from the logic layer is returned as the whole response body.
        return GlobalLogics.getMallGrowthPlanLogic().getQrBindCode();
    }
    
    /**
     * 手动充值活动金额
     */
    @WebMethod("mallGrowthPlan/rechange")
    public String test(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
                    throws UnsupportedEncodingException
    {
        PortalContext.getContext(req, qp, true, false);
        // Without a date parameter the current date from DateUtils.date() is used; the reply is
        // always "1" once recharge returns.
        String date=qp.getString("date",DateUtils.date());
        GlobalLogics.getMallGrowthPlanLogic().recharge(date);
        return "1";
    }
    
    /**
     * 测试充值
     * @param req
     * @param qp
     * @param response
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallGrowthPlan/testrechange")
    public String testrechange(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
                    throws UnsupportedEncodingException
    {
    	PortalContext.getContext(req, qp, true, false);
    	BigDecimal a=new BigDecimal(3);
        // Calls the four-argument recharge with a fixed id string, an amount of 3 and the
        // operation "add". The target URL is the mirifen.gift.url setting followed by
        // "/user/changeWealth", so with that setting absent the URL is just the path.
        GlobalLogics.getMallGrowthPlanLogic().recharge("3181825001389582847",a,"add",GlobalConfig.get().getString("mirifen.gift.url", "")+"/user/changeWealth");
        return "1";
    }

    /**
     * 手动发券
     * @param req
     * @param qp
     * @param response
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallGrowthPlan/sendCoupon")
    public String sendCoupon(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
                    throws UnsupportedEncodingException
    {
        PortalContext.getContext(req, qp, true, false);
        // Unlike the recharge handler, no date parameter is read. Coupons are always sent for
        // DateUtils.date().
        GlobalLogics.getMallGrowthPlanLogic().sendCoupon(DateUtils.date());
        return "1";
    }
    
    /**
     * 手动生成活动数据
     */
    @WebMethod("mallGrowthPlan/buildActiveData")
    public Record buildActiveData(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
        throws UnsupportedEncodingException
    {
        PortalContext.getContext(req, qp, true, false);
        // Same shape as buildData4Date below; the two differ only in which statistics method
        // receives the date.
        String date=qp.getString("date",DateUtils.date());
        GlobalLogics.getMallGrowthPlanStatistics().buildActiveData(date);
        return Record.of("status",1);
    }
    
    /**
     * 手动生成活动数据
     */
    @WebMethod("mallGrowthPlan/buildData4Date")
    public Record buildData4Date(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
        throws UnsupportedEncodingException
    {
        PortalContext.getContext(req, qp, true, false);
        String date=qp.getString("date",DateUtils.date());
        GlobalLogics.getMallGrowthPlanStatistics().buildData4Date(date);
        return Record.of("status",1);
    }
    
    /**
     * 分页取得活动统计
     */
    @WebMethod("mallGrowthPlan/getStatistics")
    public Record getStatistics(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
        throws UnsupportedEncodingException
    {

        String startTime="";
        String endTime="";
        startTime=qp.getString("startTime","");
        endTime=qp.getString("endTime", "");
        try
        {
        	// Turns day values into full-day bounds. A start value D becomes "D 00:00:00" and an
        	// end value E becomes "E 23:59:59", so both whole days are included, while an empty
        	// value stays empty and is passed on as such.
        	if (!startTime.equals(""))
        	{
        		startTime+=" 00:00:00";
        	}
        	if (!endTime.equals(""))
        	{
        		endTime+=" 23:59:59";
        	}
        } catch (Exception e) {
        }
    	// Paging defaults to page 1 with 20 rows. The values from getInt are narrowed to int
    	// before the statistics call.
    	int page = (int) qp.getInt("PAGE", 1);   // 初始第一页
     	int count = (int) qp.getInt("COUNT", 20); // 每页显示条数
        return GlobalLogics.getMallGrowthPlanStatistics().getStatistics(page, count, startTime, endTime);
    }
    
    /**
     * 检查是否是参加活动以来第一次下单，并且不是第一天下单
     */
    @WebMethod("mallGrowthPlan/checkFirstOrder4Today")
    public Record checkFirstOrder4Today(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
        throws UnsupportedEncodingException
    {
    	// A true result from checkFirstOrder4Today maps to status 2 and false to status 1. A
    	// missing order number is passed on as an empty string.
    	return Record.of("status",GlobalLogics.getMallGrowthPlanLogic().checkFirstOrder4Today(qp.getString("orderMainNo","")) ? 2 : 1);
    }
    
    /**
     * 获取活动状态
     * @param req
     * @param response
     * @param qp
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallGrowthPlan/getActiveStatus")
    public BaseReponse<String> getActiveStatus(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
    		throws UnsupportedEncodingException
    { 
    	Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
    	Record record=new Record();
    	// When the request carries no bindcode, a fixed default code is sent to the logic layer.
    	record.put("bindcode", qp.getString("bindcode","3158454055854590592"));
    	record.put("customerId", ctx.getUser_id());
    	BaseReponse<String> baseReponse=new BaseReponse<>();
    	// Only the status is filled from getActiveStatus; the response carries no data.
    	baseReponse.setstatus(GlobalLogics.getMallGrowthPlanLogic().getActiveStatus(record));
    	return baseReponse;
    } 
    /**
     * 取得城市众筹活动城市列表
     */
    @WebMethod("mallGrowthPlan/getCrowdfundingCity")
    public BaseReponse<RecordSet> getCrowdfundingCity(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
    		throws UnsupportedEncodingException
    { 
    	Record record=new Record();
    	BaseReponse<RecordSet> baseReponse=new BaseReponse<>();
    	record.put("bindcode", qp.getString("bindcode",""));
    	// The status is set to 1 unconditionally; the city list from the logic layer is the
    	// payload.
    	baseReponse.setstatus(1);
    	baseReponse.setData(GlobalLogics.getMallGrowthPlanLogic().getCrowdfundingCity(record));
    	return baseReponse;
    } 
    
    /**
     * 取得众筹数据
     */
    @WebMethod("mallGrowthPlan/getCrowdfundList")
    public BaseReponse<RecordSet> getCrowdfundList(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
    		throws UnsupportedEncodingException
    { 
    	Record record=new Record();
    	BaseReponse<RecordSet> baseReponse=new BaseReponse<>();
    	record.put("bindcode", qp.getString("bindcode",""));
    	baseReponse.setstatus(1);
    	// The message text is the DICTIONARY_NAME of the dictionary entry that getValueByName
    	// returns for the given name and second argument.
    	baseReponse.setmsg(GlobalLogics.getMallGrowthPlanLogic().getValueByName("城市众筹","2").getString("DICTIONARY_NAME"));
    	baseReponse.setData(GlobalLogics.getMallGrowthPlanLogic().getCrowdfundList(record));
    	return baseReponse;
    }
    @WebMethod("mallGrowthPlan/getShareSource")
    public Record getShareSource(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
    		throws UnsupportedEncodingException
    { 
    	Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
    	Record record=new Record();
    	// Returns the caller's user id as "source".
    	record.put("source", ctx.getUser_id());
    	return record;
    } 
    
    /**
     * 发放红包
     */
    
    @WebMethod("mallGrowthPlan/sendcashticket")
    public BaseReponse<String> sendcashticket(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
    		throws UnsupportedEncodingException
    { 
    	// Resolves the caller's mall context, then always answers status 1 with no data.
    	PortalContext.getMallContext(req, response, qp, true, false);
    	Record record=new Record();
    	BaseReponse<String> baseReponse=new BaseReponse<>();
    	record.put("bindcode", qp.getString("bindcode",""));
    	baseReponse.setstatus(1);
    	return baseReponse;
    } 
    
    @WebMethod("mallGrowthPlan/isJoinActive")
    public Record isJoinActive(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
    		throws UnsupportedEncodingException
    { 
    	Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
    	qp.getString("bindcode","");
    	Record record=new Record();
    	record.put("bindcode", qp.getString("bindcode",""));
    	record.put("customerId", ctx.getUser_id());
    	// Two separate campaign lookups are made, one through the bindcode record and one by user
    	// id. Each status defaults to "0" when its record lacks the key, and the caller's id is
    	// returned as source alongside them.
    	Record resultOne = GlobalLogics.getMallGrowthPlanLogic().isjoinactive(record);//获取一城一策的活动记录
    	Record resultFive = GlobalLogics.getMallGrowthPlanLogic().isJoinActive(ctx.getUser_id());//获取5城的活动记录
    	return Record.of("statusFive",resultFive.getString("status","0"),"statusOne",resultOne.getString("status","0"),"source",ctx.getUser_id());
    } 
    
    /**
     * 获取活动绑定码对应的优惠券
     * 
     */
    @WebMethod("mallGrowthPlan/getactiveprize")
    public Record getActivePrize(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
    		throws UnsupportedEncodingException
    { 
    	Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
    	Record record=new Record();
    	record.put("bindcode", qp.getString("bindcode",""));
    	record.put("customerId", ctx.getUser_id());
    	// The logic layer's prize record is returned directly, built from the bindcode and the
    	// caller's id.
    	return GlobalLogics.getMallGrowthPlanLogic().getActivePrize(record);
    } 
    
    /**
     * 取得用户参加分享的邀请
     */
    @WebMethod("mallGrowthPlan/getInviteList")
    public Record getInviteList(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
    		throws UnsupportedEncodingException
    { 
    	Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
    	Record record=new Record();
    	record.put("bindcode", qp.getString("bindcode",""));
    	record.put("customerId", ctx.getUser_id());
    	Record result=new Record();
    	// The count and the list are fetched by two separate calls with the same bindcode and
    	// customer record.
    	result.put("inviteCount", GlobalLogics.getMallGrowthPlanLogic().getInviteNum(record));
    	result.put("data", GlobalLogics.getMallGrowthPlanLogic().getInviteRecordList(record));
    	return result;
    } 
    
    /**
     * 取得统计列表数据
     * @param req
     * @param response
     * @param qp
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallGrowthPlan/getNewCityStatistics")
    public Record getNewCityStatistics(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
        throws UnsupportedEncodingException
    {

        String startTime="";
        String endTime="";
        startTime=qp.getString("startTime","");
        endTime=qp.getString("endTime", "");
        try
        {
        	// The same full-day widening as getStatistics, but the query goes to
        	// getMallOneStatistics.
        	if (!startTime.equals(""))
        	{
        		startTime+=" 00:00:00";
        	}
        	if (!endTime.equals(""))
        	{
        		endTime+=" 23:59:59";
        	}
        } catch (Exception e) {
        }
    	int page = (int) qp.getInt("PAGE", 1);   // 初始第一页
     	int count = (int) qp.getInt("COUNT", 20); // 每页显示条数
        return GlobalLogics.getMallOneStatistics().getStatistics(page, count, startTime, endTime);
    }

    @WebMethod("mallGrowthPlan/getEvaluate")
    public Record getEvaluate(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
        throws UnsupportedEncodingException
    {
        Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
        Record record = GlobalLogics.getMallGrowthPlanLogic().getEvaluate(ctx.getUser_id());
        // Size is measured before status is added, so any evaluation field gives status 1 and an
        // empty record gives 0; the status then travels inside that same record.
        record.put("status", record.size()>=1?1:0);
        return record;
    }

    /**
     * 保存评价，并且赠送红包
     * @return
     */
    @WebMethod("mallGrowthPlan/saveEvaluate")
    public Record saveEvaluate(HttpServletRequest req, HttpServletResponse response, QueryParams qp)
    {
        Context ctx=PortalContext.getMallContext(req, response, qp, true, false);
        Record record=new Record();
        record.put("bindcode", qp.getString("bindcode",""));
        record.put("customerId", ctx.getUser_id());
        record.put("evaluate",qp.getString("evaluate",""));
        Record result = GlobalLogics.getMallGrowthPlanLogic().getEvaluate(ctx.getUser_id());
        // One evaluation per user: if any exists, status 2 is returned and nothing is saved or
        // credited.
        if (result.size()>=1)
            return Record.of("status",2);
        boolean temp = GlobalLogics.getMallGrowthPlanLogic().saveEvaluate(record);
        // The red-packet credit of 100 with "add" runs only after a successful save; a failed save
        // skips it and answers status 0.
        if(temp)
            GlobalLogics.getRedPackets().recharge(ctx.getUser_id(), 100,"add", "评价余额奖励已入账", true);
        // The reply reuses the empty evaluation record from the earlier lookup, so it carries only
        // the status.
        result.put("status",temp?1:0);
        return result;
    }
}
