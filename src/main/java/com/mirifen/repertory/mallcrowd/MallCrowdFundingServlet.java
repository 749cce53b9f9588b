/*
 * Exposes the crowdfunding features as web methods, each mapped to a "mallcrowd/..." path and
 * returning a Record that carries a status and a message. Customer calls resolve the caller
 * through PortalContext.getMallContext, check the parameters they need, then delegate to the logic
 * object from GlobalLogics. Admin-style calls only run PortalContext.getContext and hand the whole
 * QueryParams to that logic. Most handlers preset status 1 and a success message, and their catch
 * blocks log the exception and overwrite these with status 0 and a failure message, so errors
 * reach the client as data instead of escaping the method.
 */
package com.mirifen.repertory.mallcrowd;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.PortalContext;
import com.mirifen.enums.MallCrowdConstants;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.wxuser.user.JwUserAPI;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MallCrowdFundingServlet extends WebMethodServlet {
	private static final Logger log = LoggerFactory.getLogger(MallCrowdFundingServlet.class);
	/**
	 * GlobalConfig.get() runs before super.init(), so whatever it prepares already exists when
	 * WebMethodServlet's own initialisation runs.
	 */
	@Override
	public void init() throws ServletException {
		GlobalConfig.get();
		super.init();
	}

	@WebMethod("mallcrowd/getCrowdList")
	public Record getCrowdList(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			// The logged-in customer's id from the mall context is the only input; a null result
			// from the logic is reported as status "0" with a not-started message, not as an
			// error.
			Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
			String customer_id = ctx.getUser_id();
			MallCrowdfundingListVo vo =  GlobalLogics.getMallCrowdFundingLogic().getCrowdList(customer_id);
			if(vo == null){
				// Early exits like this build a fresh Record holding status as the string "0",
				// whereas the catch block writes the integer 0 into rs.
				return Record.of("status", "0","message","众筹尚未开始");
			}
			rs.put("data", vo);
		} catch (Exception e) {
			log.error("获取众筹列表错误",e);
			rs.put("status", 0);
			rs.put("message", "获取失败");
		}
		return rs;
	}
	
	
	@WebMethod("mallcrowd/getCrowdListDetail")
	public Record getCrowdListDetail(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
			String customer_id = ctx.getUser_id();
			// crowd_id defaults to "", so a missing parameter fails the emptiness check; a
			// non-numeric value passes it but makes Integer.parseInt throw, and the catch turns
			// that into status 0.
			String crowd_id = qp.getString("crowd_id", "");
			if(crowd_id == null || crowd_id.equals("")){
				return Record.of("status", "0","message","无效的众筹");
			}
			MallCrowdfundingdetailVo vo =  GlobalLogics.getMallCrowdFundingLogic().getCrowdListDetail(customer_id,Integer.parseInt(crowd_id));
			if(vo == null){
				return Record.of("status", "0","message","无效的众筹");
			}
			rs.put("data", vo);
		} catch (Exception e) {
			log.error("获取众筹详情错误",e);
			rs.put("status", 0);
			rs.put("message", "获取详情失败");
		}
		return rs;
	}
	
	
	@WebMethod("mallcrowd/getCrowdForumList")
	public Record getCrowdForumList(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
			String customer_id = ctx.getUser_id();
			// Without crowd_type the request uses the XINPIN crowd type value as a string;
			// forum_source defaults to "1", page to 1 and count to 20.
			String crowd_type = qp.getString("crowd_type", MallCrowdConstants.CROWD_TYPE.CROWD_TYPE_XINPIN.getValue()+"");
			String crowd_id = qp.getString("crowd_id", "");//众筹ID
			if(crowd_id == null || crowd_id.equals("")){
				return Record.of("status", "0","message","无效的众筹");
			}
			String forum_source = qp.getString("forum_source", "1");
			int page = (int) qp.getInt("page", 1);
			int count = (int) qp.getInt("count", 20);
			Record data = GlobalLogics.getMallCrowdFundingLogic().getCrowdForumList(customer_id,crowd_id,crowd_type,forum_source,page,count);
			// A second lookup loads the crowd itself so its notice text can sit at the top level
			// of the response, beside the comment page under "data".
			MallCrowdfundingEntity crowd = GlobalLogics.getMallCrowdFundingLogic().getCrowdFunding(Integer.parseInt(crowd_id));
			rs.put("notice", crowd.getNotice());
			rs.put("data", data);
		} catch (Exception e) {
			log.error("获取评论失败",e);
			rs.put("status", 0);
			rs.put("message", "获取评论失败");
		}
		return rs;
	}
	
	@WebMethod("mallcrowd/getCrowdForumListAll")
	public Record getCrowdForumListAll(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		// The context call's return value is unused, and nothing here catches exceptions, so any
		// failure leaves this method instead of becoming a status 0 record.
		PortalContext.getContext(req, qp, true, false);
		int page = (int) qp.getInt("page", 1);
		int count = (int) qp.getInt("count", 20);
		return GlobalLogics.getMallCrowdFundingLogic().getCrowdForumListAll(page,count,qp);
	}
	
	@WebMethod("mallcrowd/saveCrowdForum")
	public Record saveCrowdForum(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
			String customer_id = ctx.getUser_id();
			String crowd_type = qp.getString("crowd_type", MallCrowdConstants.CROWD_TYPE.CROWD_TYPE_XINPIN.getValue()+"");
			String active_no = qp.getString("active_no", "");
			if(active_no == null || active_no.equals("")){
				return Record.of("status", "0","message","无效的众筹期数");
			}
			String msg_content = qp.getString("msg_content","");
			if(msg_content == null || msg_content.equals("")){
				return Record.of("status", "0","message","请输入评论内容");
			}
			// Crowd-level comments have no crowd or parent, so crowd_id and parent_id are both "0"
			// and the message type is always NEW; the boolean from saveForum alone decides between
			// success and a comment-failed reply.
			boolean result = GlobalLogics.getMallCrowdFundingLogic().saveForum(customer_id, crowd_type, active_no, "0", MallCrowdConstants.FORUM_TYPE.FORUM_TYPE_CROWD.getValue()+"", "0", msg_content, MallCrowdConstants.FORUM_MSG_TYPE.FORUM_MSG_TYPE_NEW.getValue()+"");
			if(result){
				return rs;
			}else{
				return Record.of("status", "0","message","评论失败");
			}
		} catch (Exception e) {
			log.error("评论错误",e);
			rs.put("status", 0);
			rs.put("message", "评论失败");
		}
		return rs;
	}
	
	@WebMethod("mallcrowd/saveCrowdProductForum")
	public Record saveCrowdProductForum(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
			String customer_id = ctx.getUser_id();
			String crowd_type = qp.getString("crowd_type", MallCrowdConstants.CROWD_TYPE.CROWD_TYPE_XINPIN.getValue()+"");
			String active_no = qp.getString("active_no", "");
			if(active_no == null || active_no.equals("")){
				return Record.of("status", "0","message","无效的众筹期数");
			}
			String crowd_id = qp.getString("crowd_id","");//众筹ID
			if(crowd_id == null || crowd_id.equals("")){
				return Record.of("status", "0","message","无效的众筹ID");
			}
			String msg_content = qp.getString("msg_content","");
			if(msg_content == null || msg_content.equals("")){
				return Record.of("status", "0","message","请输入评论内容");
			}
			// parent_id picks the message type: the default "0" keeps NEW, and any other value,
			// e.g. "15", switches forum_msg_type to the RETURN value.
			String parent_id = qp.getString("parent_id","0");//父ID
			String forum_msg_type = MallCrowdConstants.FORUM_MSG_TYPE.FORUM_MSG_TYPE_NEW.getValue()+"";
			if(!parent_id.equals("0")){
				forum_msg_type = MallCrowdConstants.FORUM_MSG_TYPE.FORUM_MSG_TYPE_RETURN.getValue()+"" ;
			}
			
			// Product comments differ from crowd-level ones by passing the real crowd_id, the
			// caller's parent_id and the CROWD_PRODUCT forum type.
			boolean result = GlobalLogics.getMallCrowdFundingLogic().saveForum(customer_id, crowd_type, active_no, crowd_id, MallCrowdConstants.FORUM_TYPE.FORUM_TYPE_CROWD_PRODUCT.getValue()+"", parent_id, msg_content, forum_msg_type);
			if(result){
				return rs;
			}else{
				return Record.of("status", "0","message","评论失败");
			}
		} catch (Exception e) {
			log.error("评论错误",e);
			rs.put("status", 0);
			rs.put("message", "评论失败");
		}
		return rs;
	}
	
	/**
	 * 删除评论信息
	 * @return
	 */
	@WebMethod("mallcrowd/deleteForum")
	public Record deleteForum(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			PortalContext.getContext(req, qp, true, false);
			// The logic receives rs itself, so any fields it adds appear in the response; status
			// stays 1 unless the call throws.
			GlobalLogics.getMallCrowdFundingLogic().deleteForum(rs,qp);
		} catch (Exception e) {
			log.error("错误",e);
			rs.put("status", 0);
			rs.put("message", "失败");
		}
		return rs ;
	}
	
	
	@WebMethod("mallcrowd/saveLike")
	public Record saveLike(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "点赞成功");
		try {
			Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
			String customer_id = ctx.getUser_id();
			//点赞的评论ID
			String forum_id = qp.getString("forum_id", "");
			if(forum_id == null || forum_id.equals("")){
				return Record.of("status", "0","message","无效的评论ID");
			}
			// Only ServiceResult.success() is checked; any detail carried inside the result is
			// replaced by a generic like-failed message.
			ServiceResult result = GlobalLogics.getMallCrowdFundingLogic().saveLike(customer_id,forum_id);
			if(result.success()){
				return rs;
			}else{
				return Record.of("status", "0","message","点赞失败");
			}
			
		} catch (Exception e) {
			log.error("点赞错误",e);
			rs.put("status", 0);
			rs.put("message", "点赞失败");
		}
		return rs;
	}
	
	
	
	@WebMethod("mallcrowd/getCrowdShareSubQrcode")
	public Record getCrowdShareSubQrcode(HttpServletRequest req, HttpServletResponse res, QueryParams qp) {
		Record rs = new Record();
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			//获取传入参数
			Context ctx = PortalContext.getMallContext(req, res, qp, true, false);
			String openId = ctx.getOpenId();
			String customerId = ctx.getUser_id();
			
			//获取二维码
			Record data = new Record();
			// qrcode_image_url and IsNewCustomer are preset to "" and 0, so they still appear with
			// those values when no QR record exists or the WeChat lookup fails.
			data.put("qrcode_image_url", "");
			String active_no = qp.getString("active_no", "");
			Record qrcode = GlobalLogics.getMallActiveLogic().getActiveQrCodeByActiveNo(active_no).getFirstRecord();
			// An empty first record means no QR code was found for this active_no; the URL then
			// stays empty and BIND_CODE below falls back to "".
			if (qrcode.size() > 0) {
				String qrcode_image_url = ImageMerge.getImageResoure(qrcode.getString("QRCODE_IMAGE_URL"));
				data.put("qrcode_image_url", qrcode_image_url);
			}
			//判断是否为新用户
			data.put("IsNewCustomer", 0);
			// The WeChat user lookup has its own try, so a failure there is only logged and does
			// not stop the rest of the share data being built; a null user also leaves
			// IsNewCustomer at 0.
			try {
				Wxuser wxuser = JwUserAPI.getWxuser(WeixinEntity.getAccessToken(), openId);
				if (wxuser != null) {
					// IsNewCustomer carries the subscribe value WeChat returns for this openId.
					data.put("IsNewCustomer", wxuser.getSubscribe().intValue());
				}
			} catch (Exception e) {
				log.error("", e);
			}

			String bindcode = qrcode.getString("BIND_CODE", "");
			// One parameter record feeds both calls, so share_data and inviteId come from the same
			// bindcode, customer id and active number.
			Record paraRecord = new Record();
			paraRecord.put("bindcode", bindcode);
			paraRecord.put("customerId",customerId);
			paraRecord.put("activeNo",active_no);
			Record share_data = GlobalLogics.getMallValentineDayLogic().getShareParam4Acitve(paraRecord);
			data.put("share_data", share_data);
			data.put("inviteId", GlobalLogics.getMallValentineDayLogic().getInviteId(paraRecord));
			data.put("source", customerId);
			rs.set("data", data);
		} catch (Exception e) {
			log.error("获取错误", e);
			rs.put("status", 0);
			rs.put("message", "获取失败");
		}
		return rs;
	}
	
	@WebMethod("mallcrowd/getCrowdListAll")
	public Record getCrowdListAll(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		PortalContext.getContext(req, qp, true, false);
		// Paging defaults to page 1 with 20 rows; the logic's record is returned as is, with no
		// status wrapper added here.
		int page = (int) qp.getInt("page", 1);
		int count = (int) qp.getInt("count", 20);
		Record data = GlobalLogics.getMallCrowdFundingLogic().getCrowdList(page,count,qp);
		return data;
	}
	
	@WebMethod("mallcrowd/saveCrowdFunding")
	public Record saveCrowdFunding(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			PortalContext.getContext(req, qp, true, false);
			// As in deleteForum, the logic gets rs and may add to or change it before it is
			// returned.
			GlobalLogics.getMallCrowdFundingLogic().saveCrowdFunding(rs,qp);
		} catch (Exception e) {
			log.error("错误",e);
			rs.put("status", 0);
			rs.put("message", "失败");
		}
		return rs ;
	}
	
	@WebMethod("mallcrowd/updateCrowdFunding")
	public Record updateCrowdFunding(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			PortalContext.getContext(req, qp, true, false);
			GlobalLogics.getMallCrowdFundingLogic().updateCrowdFunding(rs,qp);
		} catch (Exception e) {
			log.error("错误",e);
			rs.put("status", 0);
			rs.put("message", "失败");
		}
		return rs ;
	}
	
	@WebMethod("mallcrowd/updateCrowdFundingResult")
	public Record updateCrowdFundingResult(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			PortalContext.getContext(req, qp, true, false);
			GlobalLogics.getMallCrowdFundingLogic().updateCrowdFundingResult(rs,qp);
		} catch (Exception e) {
			log.error("错误",e);
			rs.put("status", 0);
			rs.put("message", "失败");
		}
		return rs ;
	}
	
	@WebMethod("mallcrowd/refuseTest")
	public Record refuseTest(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			PortalContext.getContext(req, qp, true, false);
			// The order numbers and amount are copied into rs, which is both the argument to
			// refuseTest and the response, so they are echoed back; TOTAL_AMOUNT defaults to "1".
			rs.put("ORDER_MAIN_NO", qp.getString("ORDER_MAIN_NO", ""));
			rs.put("ORDER_NO", qp.getString("ORDER_NO", ""));
			rs.put("TOTAL_AMOUNT", qp.getString("TOTAL_AMOUNT","1"));
			// The returned ServiceResult is not inspected, so the response status shows only
			// whether an exception was thrown.
			GlobalLogics.getMallCrowdFundingLogic().refuseTest(rs);
		} catch (Exception e) {
			log.error("错误",e);
			rs.put("status", 0);
			rs.put("message", "失败");
		}
		return rs;
	}
	
	@WebMethod("mallcrowd/refuseTest2")
	public Record refuseTest2(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			PortalContext.getContext(req, qp, true, false);
			// A new Context with a fixed user id is built here instead of using the request's
			// context; grouponRefund then gets the current date and a refund reason text.
			Context ctx = new Context();
			ctx.setUser_id("3000000000000000000");
			GlobalLogics.getSysSold().grouponRefund(DateUtils.date(), ctx, "众筹失败退款");
		} catch (Exception e) {
			log.error("错误",e);
			rs.put("status", 0);
			rs.put("message", "失败");
		}
		return rs;
	}
	
	@WebMethod("mallcrowd/reSendCoupon")
	public Record reSendCoupon(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			PortalContext.getContext(req, qp, true, false);
			// This handler and reSendCoupon2 call the QueryParams-only variants, so their response
			// carries just the preset status and message unless an exception replaces them.
			GlobalLogics.getMallCrowdFundingLogic().updateCrowdFundingResult(qp);	
		} catch (Exception e) {
			log.error("错误",e);
			rs.put("status", 0);
			rs.put("message", "失败");
		}
		return rs;
	}
	
	@WebMethod("mallcrowd/reSendCoupon2")
	public Record reSendCoupon2(HttpServletRequest req,HttpServletResponse response,QueryParams qp){
		Record rs = new Record() ;
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			PortalContext.getContext(req, qp, true, false);
			GlobalLogics.getMallCrowdFundingLogic().updateCrowdFundingResult2(qp);	
		} catch (Exception e) {
			log.error("错误",e);
			rs.put("status", 0);
			rs.put("message", "失败");
		}
		return rs;
	}
	
	@WebMethod("mallcrowd/updateCrowdFundingResultAmount")
	public Record updateCrowdFundingResultAmount(HttpServletRequest req,HttpServletResponse response, QueryParams qp) {
		Record rs = new Record();
		rs.put("status", 1);
		rs.put("message", "成功");
		try {
			PortalContext.getContext(req, qp, true, false);
			GlobalLogics.getMallCrowdFundingLogic().updateCrowdFundingResultAmount(rs,qp);
		} catch (Exception e) {
			log.error("错误", e);
			rs.put("status", 0);
			rs.put("message", "失败");
		}
		return rs;
	}
}
