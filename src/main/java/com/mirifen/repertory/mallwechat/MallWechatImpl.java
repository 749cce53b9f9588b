/*
 * Runs the mall's WeChat official account. It keeps account settings, keyword auto-replies, menus,
 * media articles and user groups in MySQL tables, syncs them with the WeChat APIs, and answers
 * pushed events and text messages with XML replies. Incoming events enter through pushSubscribe.
 * It sends subscribe and scan events on to scanQrCode, pushMessage4FiveActive and generateQrcode.
 * Text messages go through pushMessage, where the matched keyword's TYPE decides whether text,
 * news or image builds the reply XML. Slow work such as coupon issuing, poster generation, user
 * pulls and group moves runs on a new one-thread pool that is shut down right after its task is
 * queued, and memcached keys stop repeated coupons, invites and menu clicks.
 */
package com.mirifen.repertory.mallwechat;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sfs.local.LocalSFS;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.MD5;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.entity.t_mall_weixin_base;
import com.mirifen.entity.t_mall_weixin_group;
import com.mirifen.entity.t_mall_weixin_keyword;
import com.mirifen.entity.t_mall_weixin_media;
import com.mirifen.entity.t_mall_weixin_menu;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.model.kfaccount.KfcustomSend;
import com.mirifen.weixinapi.core.req.model.kfaccount.MsgImage;
import com.mirifen.weixinapi.core.req.model.menu.WeixinButton;
import com.mirifen.weixinapi.core.req.model.menu.config.CustomWeixinButtonConfig;
import com.mirifen.weixinapi.core.req.model.menu.config.WeixinButtonExtend;
import com.mirifen.weixinapi.core.req.model.user.Group;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxbase.wxmedia.JwMediaAPI;
import com.mirifen.weixinapi.wxbase.wxmedia.model.News_Item;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxCountResponse;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxItem;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxMediaForMaterial;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxMediaForMaterialResponse;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxNews;
import com.mirifen.weixinapi.wxmenu.JwMenuAPI;
import com.mirifen.weixinapi.wxreceivemsg.SerializeXmlUtil;
import com.mirifen.weixinapi.wxreceivemsg.entity.Event;
import com.mirifen.weixinapi.wxreceivemsg.entity.ImageMessage;
import com.mirifen.weixinapi.wxreceivemsg.entity.InputMessage;
import com.mirifen.weixinapi.wxreceivemsg.entity.Item;
import com.mirifen.weixinapi.wxreceivemsg.entity.MediaIdMessage;
import com.mirifen.weixinapi.wxreceivemsg.entity.MsgType;
import com.mirifen.weixinapi.wxreceivemsg.entity.NewsMessage;
import com.mirifen.weixinapi.wxreceivemsg.entity.TextMessage;
import com.mirifen.weixinapi.wxsendmsg.JwKfaccountAPI;
import com.mirifen.weixinapi.wxsendmsg.JwSendMessageAPI;
import com.mirifen.weixinapi.wxsendmsg.model.SendMessageResponse;
import com.mirifen.weixinapi.wxsendmsg.model.WxArticle;
import com.mirifen.weixinapi.wxuser.group.JwGroupAPI;
import com.mirifen.weixinapi.wxuser.user.JwUserAPI;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;
import com.thoughtworks.xstream.XStream;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Gets its SQL executors and the queryIdentity, insertIdentity, updateIdentity and deleteIdentity
 * helpers from SQLExecutorBase. The appId field read here is also used by pushMessage to find this
 * account's default keyword.
 */
public class MallWechatImpl extends SQLExecutorBase implements Initializable , MallWechatLogic  {
	private String appId;
	private String uploadPath;
	private String imgUrl;

	/**
	 * Reads its settings from the global configuration once, at construction. The image storage
	 * class is created by reflection from its configured class name, and only its directory is
	 * kept.
	 */
	public MallWechatImpl() {
		Configuration conf = GlobalConfig.get();
		this.appId = conf.getString("weixin.appid", "");
		LocalSFS imgStorage = ClassUtils2.<LocalSFS>newInstance(conf.getString(
				"service.servlet.imgStorage", ""));
		this.uploadPath = imgStorage.directory;
		this.imgUrl = conf.getString("service.imgUrlPattern", "");
	}

	/**
	 * Returns null for an empty appId. Otherwise the account's base record gets a "media" entry
	 * holding every media row with STATUS=1, whatever account it belongs to.
	 */
	@Override
	public Record getBaseInfo(String appId) {
		if (!appId.isEmpty()) {
			final Record r = queryIdentity(t_mall_weixin_base.class, appId);
			String sql = "select MEDIA_ID,TITLE,URL,DIGEST FROM "
					+ t_mall_weixin_media.tableName + " where STATUS=1 ";
			RecordSet rs = getSqlExecutorExtend_Read().executeRecordSet(sql,
					null);
			r.put("media", rs);
			return r;
		} else {
			return null;
		}
	}
	/**
	 * The appid inside the map selects the row to update. The result carries state 1 with a
	 * success text, or state 0 with a failure text, following ret.success().
	 */
	@Override
	public Record saveBaseInfo(Map<String, String> baseInfoMap) {
		String appId = baseInfoMap.get(t_mall_weixin_base.fields.appid);
		ServiceResult ret = updateIdentity(t_mall_weixin_base.class, appId,
				baseInfoMap);
		Record result = new Record();
		result.set("state", ret.success() ? 1 : 0);
		result.set("message", ret.success() ? "保存成功" : "保存失败");
		return result;
	}

	/**
	 * Pages the active keywords of platform group 1000, each joined to its media, where all titles
	 * of one MEDIA_ID are joined with ';' into MEDIA_TITLE. PAGE defaults to 0 and COUNT to 20
	 * when absent.
	 */
	@Override
	public Record getKeywordList(QueryParams qp) {
		String keyword = qp.getString("STRKEYWORD", "");
		String title = qp.getString("TITLE", "");
		String create_time_begin = qp.getString("CREATE_TIME_BEGIN", "");
		String create_time_end = qp.getString("CREATE_TIME_END", "");

		int page = 0;
		if (!qp.getString("PAGE", "").equals(""))
			page = (int) qp.getInt("PAGE", 0);
		String c = qp.getString("COUNT", "");
		int count = 0;
		if (!c.equals(""))
			count = (int) qp.getInt("COUNT", 20);
		else
			count = 20;
		// {0} is a column-list placeholder that MessageFormat fills twice: once with count(1) for
		// the total, and once with the real columns for the page query.
		String sql0 = "SELECT {0} FROM "
				+ t_mall_weixin_keyword.tableName
				+ " t1 left join (select MEDIA_ID,GROUP_CONCAT(TITLE SEPARATOR ';') as TITLE,url from t_mall_weixin_media   group by MEDIA_ID) t2 on t1.media_id=t2.media_id  WHERE t1.STATUS=1 and t1.PLATFORM_GROUP_ID=1000 ";

		if(keyword.length()>0)	 
			sql0 = sql0 + " and t1.KEYWORD like '%" + keyword
					+ "%'";		
		if(title.length()>0)	
			sql0 += " and t1.TITLE like '%" + title
				+ "%'";
		if ((create_time_begin.length() > 0)) {
			sql0 += " AND t1.CREATE_TIME>='" + create_time_begin + "'";
		}
		// The end bound is exclusive at the start of the next day. An end value at any time on day
		// D is parsed with the full date-time pattern, moved one day on and written as a date
		// only, so all of day D is included. If it cannot be parsed, the error is printed and no
		// end bound is added.
		if ((create_time_end.length() > 0)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date;
			try {
				date = DateUtils.getAddDateByDay(sdf.parse(create_time_end), 1,
						"yyyy-MM-dd");
				sql0 += " AND t1.CREATE_TIME<'" + date + "'";
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// MessageFormat treats a single quote as a quoting character and turns a doubled quote
		// back into one. Every quote is doubled here so the string literals in the WHERE clause
		// survive formatting instead of having their quotes stripped.
		sql0 = sql0.replace("'", "''");
		// The total comes from the same filter with count(1) in place of the columns, so the row
		// count and the page always agree on the filter.
		int rowNum = (int) getSqlExecutorExtend_Read().executeRecord(
				MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt(
				"COUNT1");

		// Ceiling division. 45 rows with count 20 gives 45/20=2 plus 1 for the remainder, so 3
		// pages. 40 rows gives exactly 2. With no rows the page count stays 0.
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}
		String sql = MessageFormat
				.format(sql0,
						"t1.*,t2.TITLE as MEDIA_TITLE,t2.URL as MEDIA_URL");

		// Pages 0 and 1 both map to offset 0. Page 3 with count 20 starts at row (3-1)*20=40. For
		// the same reason CURRENT_PAGE below reports 1 when page 0 was asked for.
		int p = 0;
		if ((page == 0) || (page == 1)) {
			p = 0;
		} else {
			p = (page - 1) * count;
		}
		sql = sql + " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count + " ";

		RecordSet recs = getSqlExecutorExtend_Read().executeRecordSet(sql,
				null);

		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", Integer.valueOf(rowNum));
		out_rec.put("PAGE_COUNT", Integer.valueOf(page_count));
		if ((page == 0) || (page == 1))
			out_rec.put("CURRENT_PAGE", Integer.valueOf(1));
		else
			out_rec.put("CURRENT_PAGE", Integer.valueOf(page));
		out_rec.put("PAGE_SIZE", Integer.valueOf(count));
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	/**
	 * Returns the active keywords of platform group 1000 as ID and KEYWORD pairs, sorted by
	 * keyword text, for option lists.
	 */
	@Override
	public RecordSet getEnableKeywords() {		
		String sql="select ID,KEYWORD from t_mall_weixin_keyword where STATUS=1 and PLATFORM_GROUP_ID=1000 order by KEYWORD";
		return getSqlExecutorExtend_Read().executeRecordSet(sql, null);
	}

	@Override
	public boolean deleteKeyword(int id) {
		ServiceResult result= deleteIdentity(t_mall_weixin_keyword.class, id);
		return result.success();
	}

	/**
	 * A non-empty, non-zero ID updates that keyword. Otherwise a new row is inserted with the
	 * current time and STATUS 1. The image URL goes into the map only when IMAGEURL_U is
	 * non-empty, so an update without a new image carries no image field.
	 */
	@Override
	public boolean savekeyword(QueryParams qp) {
		boolean b=false;
		
		int id = 0;
		if (!qp.getString("ID", "").isEmpty())
			id = (int) qp.getInt("ID", 0);

		Map<String, String> map = new HashMap<>();
		map.put(t_mall_weixin_keyword.fields.content,
				qp.getString("CONTENT", ""));
		String img = qp.getString("IMAGEURL_U", "");
		if (!img.isEmpty())
			map.put(t_mall_weixin_keyword.fields.imageUrl,
					qp.getString("IMAGEURL_U", ""));
		map.put(t_mall_weixin_keyword.fields.keyword,
				qp.getString("KEYWORD", ""));
		map.put(t_mall_weixin_keyword.fields.title, qp.getString("TITLE", ""));
		map.put(t_mall_weixin_keyword.fields.url, qp.getString("URL", ""));
		map.put(t_mall_weixin_keyword.fields.type, qp.getString("TYPE", ""));
		map.put(t_mall_weixin_keyword.fields.mediaId,
				qp.getString("MEDIA_ID", ""));
		if (id != 0) {
			map.put(t_mall_weixin_keyword.fields.id, Integer.toString(id));
			b=updateIdentity(t_mall_weixin_keyword.class, id, map).success();
		} else {
			map.put(t_mall_weixin_keyword.fields.createTime,
					DateUtils.now());
			map.put(t_mall_weixin_keyword.fields.status, "1");
			b=insertIdentity(t_mall_weixin_keyword.class, map).success();				
		}
		return b;
	}

	@Override
	public Record getKeyword(int id) {
		Record r=queryIdentity(t_mall_weixin_keyword.class, id);
		return r;
	}

	/**
	 * Maps the row with this numeric ID straight into the entity through the read executor.
	 */
	@Override
	public t_mall_weixin_keyword getKeywordById(int id) {
		t_mall_weixin_keyword keyword = getSqlExecutorExtend_Read().query(t_mall_weixin_keyword.class,
                "SELECT * from t_mall_weixin_keyword k where k.ID="+id);
        return keyword;
	}

	@Override
	public t_mall_weixin_keyword getKeywordByKey(String key) {
		return getSqlExecutorExtend_Read().query(t_mall_weixin_keyword.class,"select * from t_mall_weixin_keyword where KEYWORD='"+key+"'");
	}

	
	private Record getKeywordByWord(String keyWord ) {
		return queryIdentity(t_mall_weixin_keyword.class, keyWord,300); 
	}
	/**
	 * Returns the level-1 menus of platform group 1000 ordered by SORT, each holding its children
	 * under "SON". Children come from getMenuListByParentId, so only two levels are shown.
	 */
	@Override
	public RecordSet getMenuList() {
		String sql = "SELECT * FROM " + t_mall_weixin_menu.tableName
				+ " WHERE MENU_LEVEL=1 and PLATFORM_GROUP_ID=1000 ORDER BY SORT";
		RecordSet recs = getSqlExecutorExtend_Read().executeRecordSet(sql,
				null);
		for (Record rec : recs) {
			rec.put("SON", getMenuListByParentId(rec.getString("MENU_ID")));
		}
		return recs;
	}

	/**
	 * Children are the rows whose F_ID is the parent. A row whose MENU_ID equals the parent id is
	 * excluded, so a row that points to itself is not listed as its own child.
	 */
	private RecordSet getMenuListByParentId(String p_id) {
		String sql = "select * from " + t_mall_weixin_menu.tableName
				+ " where F_ID='" + p_id + "' and MENU_ID!='" + p_id + "'";
		RecordSet recs = getSqlExecutorExtend_Read().executeRecordSet(sql,
				null);
		return recs;

	}

	@Override
	public boolean updateMenu(String menuId, Map<String, String> map) {
		return updateIdentity(t_mall_weixin_menu.class, menuId, map).success();
	}

	@Override
	public boolean deleteMenu(String menuId) {	
		return deleteIdentity(t_mall_weixin_menu.class, menuId).success();
	}

	@Override
	public Record getSinleMenu(String menuId) {
		return queryIdentity(t_mall_weixin_menu.class, menuId);
	}

	@Override
	public boolean insertMenu(Map<String, String> map) {
		return insertIdentity(t_mall_weixin_menu.class, map).success();
	}

	/**
	 * Rebuilds the whole account menu from the table. Every level-1 row, whatever its platform
	 * group, becomes a button with its children as sub-buttons, and the full list is sent through
	 * the create-menu API. Returns true only when the API answers exactly "ok". A request
	 * exception is printed and gives false.
	 */
	@Override
	public boolean pushWechatMenu() {
		List<WeixinButton> buttons = new ArrayList<>();
		String sql = "SELECT * FROM " + t_mall_weixin_menu.tableName
				+ " WHERE MENU_LEVEL=1 ORDER BY SORT";
		RecordSet menu = getSqlExecutor().executeRecordSet(sql, null);
		for (Record m : menu) {
			WeixinButton button = new WeixinButton();
			button.setKey(m.getString("MENU_KEY"));
			button.setName(m.getString("MENU_NAME"));
			button.setType(m.getString("MENU_TYPE"));
			button.setUrl(m.getString("MENU_URL"));

			RecordSet sonr = getMenuListByParentId(m.getString("MENU_ID"));
			List<WeixinButton> sonbuttons = new ArrayList<>();
			for (Record son : sonr) {
				WeixinButton sonbutton = new WeixinButton();
				sonbutton.setKey(son.getString("MENU_KEY"));
				sonbutton.setName(son.getString("MENU_NAME"));
				sonbutton.setType(son.getString("MENU_TYPE"));
				sonbutton.setUrl(son.getString("MENU_URL"));

				sonbuttons.add(sonbutton);
			}
			button.setSub_button(sonbuttons);
			 buttons.add(button);
		}
		try {
			String ret = JwMenuAPI.createMenu(WeixinEntity.getAccessToken(), buttons);
			if(!ret.equals("ok")){
				return false;
			}
			return true;
		} catch (WexinReqException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Entry point for WeChat event pushes. It dispatches on the event type and returns the reply
	 * XML, or "" when nothing is answered synchronously.
	 */
	@Override
	public String pushSubscribe(HttpServletRequest request,
			HttpServletResponse response, InputMessage outMsg) {

		log.error("微信接口通知："+JsonUtils.toJson(outMsg,true));
		
		/* 事件类型：subscribe：关注；SCAN：已关注后扫码事件推送；unsubscribe：取消关注 */
		String event = outMsg.getEvent();
		String customerId = "";
		int isNew = 0;		
		// Non-followers who scan a parameter QR code send a key prefixed with "qrscene_".
		// Followers send the bare scene. Stripping the prefix gives one scene value for both, and
		// a missing key becomes "".
		String scene = outMsg.getEventKey() == null ? "" : outMsg.getEventKey().replace("qrscene_", "");
		log.info("扫码事件类型:" + event + ",scene=" + scene);
		// Every event except unsubscribe first creates or refreshes the customer for this openId.
		// The returned customer id and new-user flag feed the branches below. For unsubscribe,
		// customerId stays "" and isNew stays 0.
		if (!event.equals(Event.unsubscribe)) {
			Record r=GlobalLogics.getMallCustomerLogic().subScribeCreateUser2(response, request, outMsg.getFromUserName(),scene, event);
			customerId=r.getString("cutomerId");
			isNew=(int)r.getInt("isNew");	
		}
		// 关注时事件，二维码未关注/二维码已关注
		if (event.equals(Event.subscribe)) {		
			// Subscribe: the attention event is queued for every subscribe. If the key carried
			// "qrscene_", the user followed by scanning and the QR code flow builds the reply.
			// Otherwise a plain follower gets the weighted welcome push from
			// pushMessage4FiveActive, which runs in the background and returns "".
			Map<String, Object> messageBody = new HashMap<>();	
			messageBody.put("userId", customerId);					
            messageBody.put("dtFrom", "直接关注"); 
            messageBody.put("oppenId", outMsg.getFromUserName());
            messageBody.put("eventKey", outMsg.getEventKey().replace("qrscene_", ""));
            //默认值 关注
            messageBody.put("flag", 99);
            messageBody.put("bindCode", scene);
            MessageQueue.getInstance().send(SensorsEventConstant.attentionNumber, messageBody);
            log.info(" 关注推送消息:" + messageBody.toString());
			if (outMsg.getEventKey().indexOf("qrscene_") > -1) {
				log.info("通过二维码关注关注弹出消息");
     	    	// A scene of up to 31 characters is first looked up as a customer poster code by
     	    	// scene and ticket together. If that row has no active number, a lookup by scene
     	    	// alone is accepted only when exactly one row matches. Otherwise a duplicate is
     	    	// logged and the empty first result is kept.
     	    	if(scene.length()<=31){
					Record object = getSqlExecutor_Read().executeRecord(
							"SELECT q.* from t_mall_customer_qrcode q where q.scene_str='" + escapeSql(scene) + "'  and q.ticket='" + escapeSql(outMsg.getTicket()) + "' ",300);
					if(StringUtil.isEmpty(object.getString("active_no", ""))){
						RecordSet recordSet=getSqlExecutor_Read().executeRecordSet("SELECT q.* from t_mall_customer_qrcode q where q.scene_str='" + escapeSql(scene)
								+ "' ",300);
								if(recordSet.size()==1){
									object=recordSet.getFirstRecord();
								}
								else{
									log.error("临时二维码绑定码重复:"+scene);
								}
					}

					Map<String, Object> messageBody2 = new HashMap<>();	
					messageBody2.put("userId", customerId);					
					messageBody2.put("dataFrom", "邀请关注");
					messageBody2.put("bindCode", scene);
					messageBody2.put("activeNo", object.getString("active_no", ""));
					messageBody2.put("versionName", "");
					messageBody2.put("createTime", DateUtils.now());
					MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);

					// For these two fixed active numbers the invite poster flow runs. The active's
					// keyword row goes to generateQrcode with subscribe "1", the scene and the
					// inviting customer. No synchronous reply is sent, because generateQrcode
					// answers through the customer-service API.
					if("3191391738659249181".equals(object.getString("active_no", ""))||"3197751380252147954".equals(object.getString("active_no", ""))){
						t_mall_active active=GlobalLogics.getMallActiveLogic().getSingleActive(object.getString("active_no", ""));
						Record record =getSqlExecutor_Read().executeRecord("select * from t_mall_weixin_keyword where ID="+active.getKeywordId(),300);
						record.put("scene", scene);
						record.put("inviteCustomerId", object.getString("customer_id", ""));
						record.put("subscribe", "1");	
						record.put("cutomerId", customerId);
							generateQrcode(outMsg, record);
							return "";
					}
     	    	}

				// All other QR subscribes go through scanQrCode with isNew forced to 1 and scan
				// set to 0.
				return scanQrCode(outMsg, customerId, 1,0);
			}
				
			String message=pushMessage4FiveActive(outMsg.getFromUserName(),"newScriptBindcode",customerId);
			return message;
		} 
		// 取消关注事件
		else if (event.equals(Event.unsubscribe)) {
			// Unsubscribe hands the openId to the customer logic and sends no reply.
			log.info("取关事件" + event + ",openId=" + outMsg.getFromUserName());
			GlobalLogics.getMallCustomerLogic().UnSubscribe(
					outMsg.getFromUserName());
			return "";
		}
		// 用户已关注时的事件推送
		else if (event.equals(Event.scan)) {
				// 增加用户扫码事件
			if(!customerId.isEmpty()){

				// A follower scanned a code. This is handled only when a customer id was found
				// above, and it passes the real isNew value with scan 1. Otherwise the method
				// falls through to the final empty reply.
				log.info("是否是新用户，cutomerId=" + customerId+""+isNew);
				return scanQrCode(outMsg, customerId, isNew,1);
			}

		} else if (event.equals(Event.customer_create)) {
			// When a customer-service session is created, the reply names the account that took
			// it. Close and switch events get no reply.
			return text(outMsg, "客服：" + outMsg.getKfAccount() + ",将为您服务...");
		} else if (event.equals(Event.customer_close)) {
			return "";
		} else if (event.equals(Event.customer_switch)) {
			return "";
		} else if(event.equals(Event.location)){
			// Location: latitude, longitude and scale are copied into final locals so the
			// background task can write them to the customer row matched by openId. Failures are
			// only logged, and the reply is always empty.
			final String openId=outMsg.getFromUserName();
			final String positionX=outMsg.getLatitude();
			final String positionY=outMsg.getLongitude();
			final Long scale=outMsg.getScale();
			
			ExecutorService pool = Executors.newFixedThreadPool(1);
			pool.execute(new Runnable() {			
				@Override
				public void run() {		
					try{
					if(!openId.isEmpty()){
						getSqlExecutorExtend().updateWithTrans("update t_mall_customer set POSITION_X='"+escapeSql(positionX)+"',POSITION_Y='"+escapeSql(positionY)+"',SCALE='"+scale+"' where CHANNEL_CUSTOMER_ID='"+escapeSql(openId)+"'");
					}
				}
				catch(Exception e){
					log.error("更新用户位置信息出错 oppid=" + openId + "  出错,POSITION_X="+positionX);	
				}
				}
		});
			// Calling shutdown after execute lets the queued task finish and then frees the pool's
			// thread. The pool accepts no more tasks.
			pool.shutdown();
		} else if(event.equals(Event.messageSendJobFinish)){			
			// Mass-send completion reports are stored through getEventPushSendMessage, reached
			// through the global logic accessor.
			GlobalLogics.getMallWechatLogic().getEventPushSendMessage(outMsg);
		} else if(event.equals(Event.click)){
			// Click: every menu click is first queued as an analytics event. Key "11121" does
			// nothing more, "11122" starts the poster flow, and any other key is only logged.
			Map<String, Object> messageBody2 = new HashMap<>();
			messageBody2.put("userId", customerId);
			messageBody2.put("openId", outMsg.getFromUserName());
			messageBody2.put("key", outMsg.getEventKey());
			MessageQueue.getInstance().send(SensorsEventConstant.menuClick, messageBody2);
			if(!"11121".equals(outMsg.getEventKey())){
				if("11122".equals(outMsg.getEventKey())){				
					// This memcached key lives 60 seconds, so the poster flow runs at most once
					// per customer per minute. Repeated clicks inside that window are ignored.
					final String key = customerId + ":pic_acitve";				
					if (SpyMemcachedUtil.getInstance().get(key) == null) {
						SpyMemcachedUtil.getInstance().put(key, 1, 60);
						GlobalLogics.getRedPackets().recordPvByCustomerId(customerId, "pic_click_menu", "", "");
						messageBody2 = new HashMap<>();
						messageBody2.put("userId", customerId);
						messageBody2.put("dataFrom", "点击菜单"+outMsg.getEventKey());
						messageBody2.put("bindCode", "");
						messageBody2.put("activeNo", "3191391738659249181");
						messageBody2.put("versionName", "");
						messageBody2.put("createTime", DateUtils.now());
						MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
						// Keyword row 1339 supplies the active number (TITLE) and the keyword ids
						// (CONTENT) for generateQrcode. It carries no scene, so generateQrcode
						// only creates the clicking customer's own invite id.
						Record record = getSqlExecutor_Read().executeRecord("select * from t_mall_weixin_keyword where ID=1339",600);
								record.put("cutomerId", customerId);
						generateQrcode(outMsg,record);
						log.info("活动埋点:" + messageBody2.toString());
					}
				}
				else{
					log.error("菜单的key:"+outMsg.getEventKey());
				}
			}
		}

		return "";
	}

	/**
	 * Sends the customer a poster. It finds a bind code and its active, stops if that active is
	 * not enabled now, then takes the version from the release logic's cookie. A customer without
	 * a poster QR gets one generated with that version. An existing one keeps its stored
	 * VERSION_DETAIL_ID, or gets the cookie's value written into it when the stored one is empty.
	 * Any exception is logged and swallowed.
	 */
	@Override
	public void pushPicMessage(String openId, String customerId) {
		try {
			Record bindcodeRecord = GlobalLogics.getCustomerQrcodeLogic().getRecordLineOrTest();			
		    t_mall_active_qrcode acitveQrcode = GlobalLogics.getMallActiveLogic().getAcitveQrCodeByBindCode(bindcodeRecord.getString("bindcode", ""));
		    if(GlobalLogics.getMallActiveLogic().getEnableActive(acitveQrcode.getActiveNo(),DateUtils.now()) == null){
                log.info("活动已结束" + acitveQrcode.getQrcodeName());
                return ;
            }
		    Record cookie = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(bindcodeRecord.getString("bindcode"), customerId);		    
			Record cookieNew = new Record();
			cookieNew.put("V", cookie.getString("VERSION", ""));
			cookieNew.put("versionDetailId", cookie.getString("VERSION_DETAIL_ID", ""));
			String versionDetailId=cookie.getString("VERSION_DETAIL_ID");		
			
			t_mall_customer_qrcode qrcode = GlobalLogics.getCustomerQrcodeLogic().getCustomerQrcode(customerId);
			if (qrcode == null) {
				// 未生成过
				qrcode = new t_mall_customer_qrcode();
				qrcode.setCustomerId(customerId);
				qrcode.setNickName("");
				
				ServiceResult serviceResult = GlobalLogics.getCustomerQrcodeLogic().generateQrcode(qrcode, versionDetailId);
				if (!serviceResult.success()){
					log.error("海报生成失败: "+"用户ID:"
							+ customerId+","+serviceResult.getFirstError()+serviceResult.getFirstErrorDescription());
				}
			}
			else{
				//生成获取VERSION
				String sql="SELECT cq.* from t_mall_customer_qrcode cq where cq.ID="+qrcode.getId()+" LIMIT 1";
				 versionDetailId=getSqlExecutorExtend_Read().executeRecord(sql).getString("VERSION_DETAIL_ID","");
					if(StringUtil.isNotEmpty(versionDetailId)){
					Record histoeryVersion=GlobalLogics.getCustomerQrcodeLogic().getVersionInfo(versionDetailId);
					cookieNew.put("V", histoeryVersion.getString("VERSION", ""));
					cookieNew.put("versionDetailId", versionDetailId);	 				
					}
					else{
						versionDetailId=cookie.getString("VERSION_DETAIL_ID");
						//更新
						sql="UPDATE t_mall_customer_qrcode set VERSION_DETAIL_ID='"+versionDetailId+"' where ID="+qrcode.getId();
						getSqlExecutorExtend().executeUpdate(sql);	
					}
			}
			
			
			GlobalLogics.getCustomerQrcodeLogic().pushPosterMessage(qrcode,
					openId, customerId,cookieNew);

		} catch (Exception e) {
			log.error("推送图片传播图片出错 customer_id=" + customerId + "  出错");
		}
	}

	/**
	 * Builds the reply to a text message. Any non-text message and any exception give "". bindCode
	 * and version are used only to add parameters to reply URLs; scanQrCode supplies them when a
	 * scan is answered with a keyword.
	 */
	public String pushMessage(InputMessage outMsg, String bindCode,Record version) {
		try {
			// 如果是文本消息时，按照文本的方式回复
			if (!outMsg.getMsgType().equals(MsgType.text)) {
				return "";
			} else {
				String inputContent = outMsg.getContent().trim();
				log.debug("消息类型："+inputContent);
				// Texts starting with these two hashtags get no keyword reply. "88" goes to the
				// order-plan logic, and its non-empty answer is sent back as text.
				if(inputContent.trim().startsWith("#苦夏")
						||inputContent.trim().startsWith("#父亲节") ){
					return "";
				}
				else if (inputContent.trim().equals("88")) {
					String outContent = GlobalLogics.getMallOrderPlanLogic()
							.sendTextMessage(outMsg.getFromUserName(),
									inputContent);
					if ((outContent != null) && (!outContent.isEmpty())) {
						return text(outMsg, outContent);
					} else {
						return "";
					}
				} else {
					// A keyword must match the whole trimmed text exactly. Backslashes and quotes
					// are escaped for the literal, as in escapeSql.
					Record record = getSqlExecutor_Read().executeRecord(
							"select * from t_mall_weixin_keyword where KEYWORD='"
									+ inputContent.replace("\\", "\\\\").replace("'", "''") + "'",300);
					// 判断包含关键字，如果没找到，则回复默认关键字
					if (record.size() == 0&&!GlobalLogics.getMallCustomerLogic().isOpenCustomerService(outMsg.getFromUserName())) {
						// With no match and no open customer-service session, the account's
						// default keyword is used, found through the base table's
						// DEFAULT_KEYWORD_ID for this appId. With an open session the record stays
						// empty and the reply is "".
						String sql = "select t2.* from t_mall_weixin_base t1 inner join t_mall_weixin_keyword t2 on t1.DEFAULT_KEYWORD_ID=t2.ID where t1.APPID='"
								+ appId + "'";
						record = getSqlExecutor_Read().executeRecord(sql,120);
					}

					String customerId = GlobalLogics.getMallCustomerLogic()
							.getCustomerId_By_openId(outMsg.getFromUserName(),0);
					if (record.isEmpty() || record.size() <= 0) {
						return "";
					}
					// 发券Key[coupon]，匹配券类型；
					if (record.getString("TYPE").equals(MsgType.coupon)) {
						// 根据关键字ID，查询活动
						String bindCodeCash = GlobalLogics
								.getMallActiveLogic()
								.getActiveCouponByKeyWordId(
										(int) record.getInt("ID"));
						// Coupon keywords: the active linked to this keyword id gives a bind code.
						// When that code is non-empty, the coupon is issued on a background thread
						// so the reply is not delayed, and a failed issue is only logged. Because
						// TYPE is coupon, none of the reply branches below match, so the reply is
						// empty.
						if (!bindCodeCash.isEmpty()) {
							final String bindcode = bindCodeCash;
							final String customerIdName = customerId;
							ExecutorService pool = Executors.newFixedThreadPool(1);
							 pool.execute(new Runnable() {									
								@Override
								public void run() {
									try{
									ServiceResult serviceResult= GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId, bindcode);
									if(!serviceResult.success()){
										log.debug("回复关键字发放优惠券："+serviceResult.success()+","+serviceResult.getFirstErrorMessage()+serviceResult.getFirstErrorDescription());
									}
									}
									 catch(Exception e){
											log.error("回复关键字发放优惠券 customer_id=" + customerIdName+ "  出错");
									 }
								}
							});
							pool.shutdown();
						}
					}
					// Every matched text is also passed to the common logic with the customer id,
					// whatever the keyword's type.
					GlobalLogics.getMallCommonLogic().textMessageProccess(inputContent,
							customerId);
					// Text type: TITLE is the message body. When both URL and CONTENT are set, a
					// link labelled CONTENT is appended.
					if (record.getString("TYPE").equals(MsgType.text)) {
						String outContent = record.getString("TITLE");
						if (!record.getString("URL").isEmpty()&&!record.getString("CONTENT").isEmpty()) {
							String url = record.getString("URL");
							// 是否有拼接参数
							if (!bindCode.isEmpty()) {
								String v="";
								if(!v.isEmpty()){
									url=url.replace("active/act_fit/", "active/act_fit/"+v+"/");
								}								
								
								// A bindcode parameter is added only if the URL has none: a URL
								// without "?" gets "?bindcode=B", and one with "?" gets
								// "&bindcode=B". The version parameters are then appended with "&"
								// when the version record is not empty.
								if (url.indexOf("bindcode") == -1) {
									if (url.indexOf("?") > -1)
										url += "&bindcode=" + bindCode;
									else
										url += "?bindcode=" + bindCode;
								}
								if(version.size()>0){
									url += "&version="+version.getString("VERSION","")+"&versiondetailid="+version.getString("VERSION_DETAIL_ID");
								}
							}							
							String temp = record.getString("CONTENT");
							//拼接加密的
							if(StringUtil.isNotEmpty(url)&&url.indexOf("{0")>=0){
								String key=outMsg.getFromUserName()+bindCode;
								log.info("要加密的 key="+key);
								String urlkey=MD5.sign(key);
								log.info("key="+urlkey);
								Object object=getSqlExecutor_Read().executeScalar("SELECT r.URL from t_mall_url r where URL_KEY='"+urlkey+"' LIMIT 1");
								String inviteId=object!=null?object.toString():"";
								if(StringUtil.isNotEmpty(inviteId)){
									url=MessageFormat.format(url, inviteId);
								}
								log.info(" inviteId="+inviteId);
							}
							outContent += ("<a href='" + url + "'>" + temp + "</a>");
						}
						if (outContent.trim().isEmpty())
							return "";
						else
							return text(outMsg, outContent);
					}
					else if (record.getString("TYPE").equals(MsgType.news)) {
						// News and image keywords reply with the keyword's MEDIA_ID. Any other
						// type gives no reply.
						return news(outMsg, record.getString("MEDIA_ID"),bindCode,version);
					}
					else if (record.getString("TYPE").equals(MsgType.image)) {						
						return image(outMsg, record.getString("MEDIA_ID"));
					}
					 else {
						return "";
					}
				}
			}
		} catch (Exception e) {
			log.debug("异常："+e.getStackTrace());
			return "";
		}
	}
	
	/**
	 * Welcome push for users who followed without a QR code. All the work runs on a background
	 * thread and the method returns "" at once, so pushSubscribe sends no synchronous reply. The
	 * messages go out through the customer-service and keyword-push calls.
	 */
	@Override
	public String pushMessage4FiveActive(final String openId, final String bindCode, final String customerId) {
		ExecutorService pool = Executors.newFixedThreadPool(1);
 		pool.execute(new Runnable() {			
 			@Override
 			public void run() {		
 				try{				
 					//按 RATE 权重为用户分配版本
					RecordSet versionTestSet = GlobalLogics.getMallReleaseLogic().getVersionListVersionId("3200273379809352834");
 					Record record = new Record();
 					int nums = (int)versionTestSet.sumInt("RATE");
 					if(nums == 0 || nums == 1){
                        record = versionTestSet.getFirstRecord();
                    }
 					
 					// Weighted pick: each version row owns a RATE-sized slice of 0..sum-1, and the
 					// user's slot is |hash(openId+bindCode)| mod sum, so the same user and bind
 					// code always get the same version. With rates 30 and 70, slot 45 misses
 					// [0,30) and falls into [30,100), which picks the second row.
 					int num = Math.abs((openId+bindCode).hashCode()) % nums;
					
					int rateStart = 0;
					int rateEnd = 0;
					for(Record r : versionTestSet){

						rateEnd += (int)r.getInt("RATE", 0);
						if(num >=rateStart && num < rateEnd){
							record = r;
							break;
						}
						rateStart += (int)r.getInt("RATE", 0);
					}
					Wxuser wxuser = JwUserAPI.getWxuser(WeixinEntity.getAccessToken(),openId);
					int TRANSPORT_TYPE=1;//快递
                    // The express-delivery city list is cached in memcached for 300 seconds. It is
                    // rebuilt from the common logic when missing or empty.
                    RecordSet citys = (RecordSet)SpyMemcachedUtil.getInstance().get("mirifen.mallcommon.getMiniProgramCityList"+TRANSPORT_TYPE);
                    if(citys==null||citys.size()==0){
                    	citys=GlobalLogics.getMallCommonLogic().getMiniProgramEnableAreaJsonList(TRANSPORT_TYPE);
                    	SpyMemcachedUtil.getInstance().put("mirifen.mallcommon.getMiniProgramCityList"+TRANSPORT_TYPE, citys, 300);
                    }
					// flag becomes true when any served city name contains the user's profile
					// city. A user with no city leaves it false and stops the loop at the first
					// item.
					boolean flag = false;
					for(Record item:citys){
						if(StringUtil.isNotEmpty(wxuser.getCity())){
							if(item.getString("CITY_NAME", "").indexOf(wxuser.getCity())>=0){
								flag=true;
								break;
							}
						}
						else break;
					}

					// VERSION holds comma-separated keyword ids. The first picks the material
					// pushed to every user. The second picks the extra text, sent only when the
					// version name contains 冷链 and the user's city is served. With "12,34",
					// keyword 12 is pushed and keyword 34 is filled in with nickname and city.
					String keyworldIds =record.getString("VERSION", "");
					if(record.getString("VERSION_DETAIL_NAME", "").indexOf("冷链")>=0&&flag){
						//冷链城市的用户额外推送文字消息
						String content=getPushMessageContentByKeyWord(Integer.valueOf(keyworldIds.split(",")[1]),wxuser.getNickname(),wxuser.getCity());
						JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), openId, content);
					}
					//推送素材消息
					GlobalLogics.getCustomerQrcodeLogic().pushMessageByKeyword(Integer.valueOf(keyworldIds.split(",")[0]),openId);

					Map<String, Object> messageBody2 = new HashMap<String, Object>();					
					messageBody2.put("userId", customerId);
					messageBody2.put("dataFrom", "自然流量新关注弹出");
					messageBody2.put("bindCode", StringUtil.isNotEmpty(wxuser.getCity())?wxuser.getCity():"");
					messageBody2.put("activeNo", "");
					messageBody2.put("versionName", record.getString("VERSION_DETAIL_NAME", ""));
					messageBody2.put("createTime", DateUtils.now());
					MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
                    GlobalLogics.getRedPackets().recordPvByCustomerId(customerId, record.getString("VERSION_DETAIL_NAME", ""),StringUtil.isNotEmpty(wxuser.getCity())?wxuser.getCity():"", bindCode);
				}
				catch(Exception e){
					log.error("新用户关注 customer_id=" + customerId + "  出错");
				}
 			}
		});
		pool.shutdown();

	    return "";
	}
	
	/**
	 * Invite-poster flow, run on a background thread; it returns "" at once. record holds the
	 * active number in TITLE and keyword ids in CONTENT. Callers may also set scene,
	 * inviteCustomerId, subscribe and cutomerId.
	 */
	public String generateQrcode(final InputMessage outMsg,final Record record){
		final String customerId=record.getString("cutomerId","");
 		final String activeNo=record.getString("TITLE", "");
 		final String content=record.getString("CONTENT", "");
		// CONTENT of the form "a:b" gives the poster keyword id a and the follow-up keyword id b,
		// so "12:34" gives 12 and 34. Without a colon both stay null and are not set on the QR
		// row.
		final Integer keyWordId =record.getString("CONTENT", "").contains(":")? Integer.valueOf(record.getString("CONTENT", "").split(":")[0]):null;
		final Integer buyWordId =record.getString("CONTENT", "").contains(":")? Integer.valueOf(record.getString("CONTENT", "").split(":")[1]):null;
 		ExecutorService pool = Executors.newFixedThreadPool(1);
 		pool.execute(new Runnable() {	
 			@Override
			 public void run() {
				try{
					log.info("cutomerId="+customerId+",activeNo="+activeNo+",content="+content);
					t_mall_customer_qrcode tempQrcode = new t_mall_customer_qrcode();
					tempQrcode.setCustomerId(customerId);
					tempQrcode.setActiveNo(activeNo);
					if(keyWordId != null)	tempQrcode.setKeywordId(String.valueOf(keyWordId));
                    if(buyWordId != null)	tempQrcode.setBuyKeywordId(String.valueOf(buyWordId));

                    Record activeInfo = new Record();
					activeInfo.put("ACTIVE_NO",activeNo);
					Integer inviteNum = GlobalLogics.getMallActiveLogic().getActiveInviteNum(activeNo);
					log.info("邀请人数:"+inviteNum);
					Integer width = 150;
                    Integer height = 150;
					// The active must be enabled at the current time. Otherwise the user is told
					// it has ended and nothing is generated.
					t_mall_active active = (t_mall_active) GlobalLogics.getMallActiveLogic().getEnableActive(activeNo,DateUtils.now());
					if(active == null){
						 JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), outMsg.getFromUserName(), "活动已结束!");
						 return;
					}
					if(Integer.valueOf(15).equals(active.getActiveType())){
						width = 175;
                        height = 175;
					}
					// The customer's QR code and poster for this active are built and pushed
					// together with the active's invite target. This happens before any invite
					// check, so every path below has already sent the poster.
					t_mall_customer_qrcode qrcode = GlobalLogics.getCustomerQrcodeLogic().generateQrcode4NewPicActive(tempQrcode,activeInfo,150,150);
					
					t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(customerId,0);

					GlobalLogics.getCustomerQrcodeLogic().pushPosterMessage4NewActive(qrcode,outMsg.getFromUserName(),customer, inviteNum);

					// A scene means the user came through someone's code. With subscribe "1" (a
					// new follower), invite records are made for both sides and the inviter's
					// counter is raised. Otherwise the user already follows: the participation key
					// is set for 1296000 seconds (15 days) so a later subscribe through a code for
					// this active is refused.
					if (StringUtil.isNotEmpty(record.getString("scene", ""))) {
						//进行是否已经参与过活动的判断
						String key = activeNo+":"+customerId+":subscribe";
						if ("1".equals(record.getString("subscribe", "0"))) {
							Record paraRecord = new Record();
							paraRecord.put("bindcode", qrcode.getBindCode());
							paraRecord.put("customerId", customerId);
							paraRecord.put("activeNo", activeNo);
							GlobalLogics.getMallValentineDayLogic().getInviteId(paraRecord);

							Record tempRecord = new Record();
							tempRecord.put("bindcode", qrcode.getBindCode());
							tempRecord.put("customerId", record.getString("inviteCustomerId", ""));
							tempRecord.put("activeNo", activeNo);
							String inviteId1="";
							// The participation key blocks a second acceptance. The invite detail
							// table is also checked, so a customer already recorded as accepting
							// this invite id is refused even after the key has expired.
							if (SpyMemcachedUtil.getInstance().get(key) == null) {
								inviteId1=GlobalLogics.getMallValentineDayLogic().getInviteId(tempRecord);
								if (exists("SELECT 1 from t_mall_active_invite_detail d where d.INVITE_ID='"+inviteId1+"' and d.ACCEPT_CUSTOMER_ID='"+customerId+"'")){
									log.info("数据表记录 用户已参与过活动,openId=" + outMsg.getFromUserName() + ",activeNo=" + activeNo);
									JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), outMsg.getFromUserName(), "您已经参与啦,不可以重复参与的.");
									return;
								}
								String inviteNumKey=record.getString("inviteCustomerId","")+":"+record.getString("scene", "")+":"+activeNo;
								log.info("邀请人key="+inviteNumKey);
								// Counts accepted invites per inviter, scene and active, with a
								// lifetime of 2160000 seconds (25 days). The value used below is
								// the count returned after this acceptance.
								long num =  SpyMemcachedUtil.getInstance().incr(inviteNumKey,1,1,2160000);
								log.info("邀请人key="+inviteNumKey+",邀请人数:"+num);
								if(StringUtil.isEmpty(inviteId1)){
									 inviteId1=GlobalLogics.getMallValentineDayLogic().getInviteId(tempRecord);
								}
								paraRecord = new Record();
								paraRecord.put("bindcode", record.getString("scene", ""));
								paraRecord.put("customerId", customerId);
								paraRecord.put("orderNo", "");
								paraRecord.put("source", record.getString("inviteCustomerId", ""));
								paraRecord.put("inviteId", inviteId1);
								paraRecord.put("inviteIdStatus", 1);
								BaseReponse<String> result = GlobalLogics.getMallValentineDayLogic().recordInvited4Active(paraRecord);

								// Below the target, the inviter is told how many invites are still
								// missing: with inviteNum 3 and num 1, the template's second
								// argument is 2. The number of "{" in the template decides whether
								// only the nickname, or the nickname and the remaining count, are
								// filled in.
								if(num<inviteNum){
									String tempContent = getPushMessageContentByKeyWord(buyWordId);
									switch (GlobalLogics.getCustomerQrcodeLogic().getCount(tempContent,"{")){
										case 1:
											tempContent = MessageFormat.format(tempContent, customer.getNickName());
											break;
										case 2:
											tempContent = MessageFormat.format(tempContent, customer.getNickName(),inviteNum-num);
											break;
										default:
											break;
									}
									t_mall_customer inviteCustomer = (t_mall_customer)GlobalLogics.getMallCustomerLogic().getCustomer(record.getString("inviteCustomerId", ""),0);
									JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), inviteCustomer.getChannelCustomerId(),tempContent);
									String contentText="hi @{0}  你已成功接受{1}的邀请";
									JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), customer.getChannelCustomerId(),MessageFormat.format(contentText,customer.getNickName() , inviteCustomer.getNickName()));
									log.info("写入邀请记录:"+result.getstatus());
								}
								else{
									// Target reached. Type-15 actives send keyword 1468's text to
									// the inviter and log a member event on success. Other actives
									// give the inviter a coupon for the active's first bind code
									// and, on success, lower the counter by inviteNum so counting
									// starts again toward the next reward (3 falls back to 0).
									if(Integer.valueOf(15).equals(active.getActiveType())){
										t_mall_customer inviteCustomer = (t_mall_customer)GlobalLogics.getMallCustomerLogic().getCustomer(record.getString("inviteCustomerId", ""),0);
										String content1 = getPushMessageContentByKeyWord(Integer.valueOf(1468));
										ServiceResult serviceResult = JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),inviteCustomer.getChannelCustomerId(),MessageFormat.format(content1,inviteCustomer.getNickName()));
										if(serviceResult.success()){
											Map<String, Object> messageBody2 = new HashMap<>();
											messageBody2.put("userId", inviteCustomer.getCustomerId());
											messageBody2.put("dataFrom", "vip会员");
											messageBody2.put("bindCode", "");
											messageBody2.put("activeNo", active.getActiveNo());
											messageBody2.put("versionName", "");
											messageBody2.put("createTime", DateUtils.now());
											MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
										}
									}
									else{
										//邀请人数达标，给邀请人发放优惠券
										RecordSet qrCode = GlobalLogics.getMallActiveLogic().getActiveBindCodeByActiveNo(activeNo);
												ServiceResult serviceResult= GlobalLogics.getMallCashTicketLogic().sendCashticket(record.getString("inviteCustomerId", ""), qrCode.getFirstRecord().getString("BIND_CODE", ""));
												if(serviceResult.success()){
													inviteNumKey=record.getString("inviteCustomerId","")+":"+record.getString("scene", "")+":"+activeNo;
													SpyMemcachedUtil.getInstance().decr(inviteNumKey, inviteNum, 0, 2505600);
													Map<String, Object> messageBody2 = new HashMap<>();
													messageBody2.put("userId", customerId);
													messageBody2.put("dataFrom", "优惠券发放3191391738659249181");
													messageBody2.put("bindCode", "");
													messageBody2.put("activeNo", "3191391738659249181");
													messageBody2.put("versionName", "");
													messageBody2.put("createTime", DateUtils.now());
													MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
												}
												else{
													log.error("优惠券发放失败="+record.getString("inviteCustomerId","")+",邀请人数:"+num);
												}

									}
								}
							}
							else{
								log.info("缓存用户已参与过活动,缓存key=" + key);
								JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), outMsg.getFromUserName(),"您已经参与啦,不可以重复参与的.");
								return;
							}

						} else {
							SpyMemcachedUtil.getInstance().put(key,1,1296000);
							Record paraRecord = new Record();
							paraRecord.put("bindcode", qrcode.getBindCode());
							paraRecord.put("customerId", customerId);
							paraRecord.put("activeNo", activeNo);
							GlobalLogics.getMallValentineDayLogic().getInviteId(paraRecord);

						}
					} else {
						Record paraRecord = new Record();
						paraRecord.put("bindcode", qrcode.getBindCode());
						paraRecord.put("customerId", customerId);
						paraRecord.put("activeNo", activeNo);
						GlobalLogics.getMallValentineDayLogic().getInviteId(paraRecord);

					}

				}
				catch(Exception e){				
					log.error(" customer_id=" + customerId + "  出错"+e.getMessage());
				}
			}
		});
 		pool.shutdown();		
		return "";
	}
	@Override
	public String getPushMessageContentByKeyWord(Integer keywordId){
		Record record = getSqlExecutor_Read().executeRecord("select k.CONTENT,k.URL,k.TITLE from t_mall_weixin_keyword k where id="+keywordId,600);
		String temp="";
		if(StringUtil.isNotEmpty(record.getString("URL", ""))){
			temp= record.getString("CONTENT", "")+"<a href='"+record.getString("URL", "")+"'>"+record.getString("TITLE")+"</a>";
		}
		else{
			temp= record.getString("CONTENT", "")+record.getString("TITLE", "");
		}
		return temp;
	}
		
		@Override
		public String getPushMessageContentByKeyWord(Integer keywordId,String para1,String para2){
			Record record = getSqlExecutor_Read().executeRecord("select k.CONTENT,k.URL,k.TITLE from t_mall_weixin_keyword k where id="+keywordId,600);
			String temp="";
			if(StringUtil.isNotEmpty(record.getString("URL", ""))){
				temp= MessageFormat.format(record.getString("CONTENT", ""), para1,para2)+"<a href='"+record.getString("URL", "")+"'>"+record.getString("TITLE")+"</a>";
			}
			else{
				temp= MessageFormat.format(record.getString("CONTENT", ""), para1,para2)+record.getString("TITLE", "");
			}
			return temp;
		}

	@Override
	public String pushMessage(InputMessage outMsg) {
		return pushMessage(outMsg, "",new Record());
	}

	private String customer(InputMessage outMsg) {
		String outContent = "欢迎关注乐纯的小伙伴";
		return text(outMsg, outContent);
	}

	/**
	 * Builds the news reply XML addressed back to the sender, with To and From swapped from the
	 * incoming message. Every media row sharing the MEDIA_ID becomes one article. With a bind
	 * code, each article URL gets the same bindcode and version parameters as in pushMessage, plus
	 * the active version inserted after "active/act_fit/" when the active logic returns one.
	 * Fields are wrapped in CDATA sections by hand.
	 */
	private String news(InputMessage outMsg, String mediaId,String bindCode,Record version) {
		XStream xs = SerializeXmlUtil.createXstream();
		xs.processAnnotations(NewsMessage.class);
		xs.alias("xml", NewsMessage.class);
		NewsMessage newsMessage = new NewsMessage();
		newsMessage.setCreateTime(outMsg.getCreateTime());
		newsMessage.setToUserName(outMsg.getFromUserName());
		newsMessage.setMsgType(MsgType.news);
		newsMessage.setFromUserName(outMsg.getToUserName());
		RecordSet recordSet = getMediaByMediaId(mediaId);
		newsMessage.setArticleCount(Integer.toString( recordSet.size()));
		List<Item> items = new ArrayList<>();
		for (Record r : recordSet) {
			Item item = new Item();
			String url = r.getString("URL");
			// 是否有拼接参数
			if (!bindCode.isEmpty()) {
				String v=GlobalLogics.getMallActiveLogic().getActiveVersion(outMsg.getFromUserName(), bindCode);
				if(!v.isEmpty()){
					url=url.replace("active/act_fit/", "active/act_fit/"+v+"/");
				}
				if (url.indexOf("bindcode") == -1) {
					if (url.indexOf("?") > -1)
						url += "&bindcode=" + bindCode;
					else
						url += "?bindcode=" + bindCode;
				}
				if(version.size()>0){
					url += "&version="+version.getString("VERSION","")+"&versiondetailid="+version.getString("VERSION_DETAIL_ID");
				}
			}
			item.setUrl("<![CDATA["+url+"]]>");
			item.setDescription("<![CDATA[" + r.getString("DIGEST") + "]]>");
			item.setPicUrl("<![CDATA["+ImageMerge.getImageResoure(r.getString("IMAGE_URL"))+"]]>");
			item.setTitle("<![CDATA[" + r.getString("TITLE") + "]]>");
			items.add(item);
		}

		newsMessage.setArticles(items);
		return xs.toXML(newsMessage);
	}

	/**
	 * Escapes a value for a single-quoted MySQL literal: each backslash and each single quote is
	 * doubled, so it's becomes it''s. null passes through as null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Serialises a text reply with sender and receiver swapped from the incoming message and the
	 * same create time. The root element is aliased to "xml".
	 */
	private String text(InputMessage outMsg, String content) {
		XStream xs = SerializeXmlUtil.createXstream();
		xs.processAnnotations(TextMessage.class);
		TextMessage textMessage = new TextMessage();
		xs.alias("xml", TextMessage.class);
		textMessage.setCreateTime(outMsg.getCreateTime());
		textMessage.setToUserName(outMsg.getFromUserName());
		textMessage.setMsgType(MsgType.text);
		textMessage.setFromUserName(outMsg.getToUserName());
		textMessage.setContent(content);
		return xs.toXML(textMessage);
	}
	
	/**
	 * Builds an image reply that points at an existing media id, with no upload. The XML is
	 * produced twice, once for the log and once for the return value.
	 */
	private String image(InputMessage outMsg, String mediaId) {
		log.info("开始推送image："+mediaId);
		XStream xs = SerializeXmlUtil.createXstream();
		xs.processAnnotations(ImageMessage.class);
		ImageMessage imageMessage = new ImageMessage();
		xs.alias("xml", TextMessage.class);
		MediaIdMessage image = new MediaIdMessage();
		image.setMediaId(mediaId);		
		imageMessage.setImage(image);
		imageMessage.setToUserName(outMsg.getFromUserName());
		imageMessage.setMsgType(MsgType.image);
		imageMessage.setFromUserName(outMsg.getToUserName());
		imageMessage.setCreateTime(outMsg.getCreateTime());
		log.info("开始推送image："+xs.toXML(imageMessage));
		return xs.toXML(imageMessage);
	}

	/**
	 * Pages through the account's news material 20 at a time. With 45 items the loop runs for i
	 * from 0 to 2 (45/20=2), at offsets 0, 20 and 40. An exact multiple such as 40 adds one empty
	 * page, which the item-count check skips. A request error stops the loop, is printed, and the
	 * method returns what was gathered so far.
	 */
	@Override
	public boolean pullMediaList() {
		boolean f = true;
		String access_Token = WeixinEntity.getAccessToken();
		try {
			WxCountResponse count = JwMediaAPI.getMediaCount(WeixinEntity
					.getAccessToken());
			for (int i = 0; i <= Integer.parseInt(count.getNews_count()) / 20; i++) {
				WxNews news = JwMediaAPI.queryArticlesByMaterial(access_Token,
						MsgType.news, i * 20, 20);
				if (Integer.parseInt(news.getItem_count()) > 0) {
					// f stays true only while every saved page succeeds; one failed transaction
					// makes the whole result false.
					f &= savePullMedia(MsgType.news, news);
				}
			}
		} catch (WexinReqException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * Inserts only media ids not yet in the table; ids already stored are skipped, not updated.
	 * The update time comes in seconds and is multiplied by 1000 to get milliseconds. All articles
	 * of one media item are written in one transaction.
	 */
	private boolean savePullMedia(String type, WxNews news) {
		boolean b = true;
		List<WxItem> items = news.getItem();
		for (int i = 0; i < items.size(); i++) {
			WxItem item = items.get(i);
			String media_id = item.getMedia_id();
			String update_time = DateUtils.formatDateAndTime(Long
					.parseLong(item.getUpdate_time()) * 1000);

			String showType = "0";
			String THIRD_URL = "";
			String name = item.getName() == null ? "" : item.getName();

			List<String> sql = new ArrayList<>();
			if (Integer
					.valueOf(
							getSqlExecutor_Read()
									.executeScalar(
											"SELECT count(*) from t_mall_weixin_media m where m.media_id='"
													+ media_id + "'")
									.toString()) < 1) {
						
			String imgPath = "";
			News_Item news_item = item.getContent();
			List<WxArticle> acticle = news_item.getNews_item();
			for (WxArticle a : acticle) {
				/** 图文消息的标题 **/
				String title = a.getTitle() == null ? "" : a.getTitle();
				String thumb_mediaid = a.getThumb_media_id() == null ? "" : a
						.getThumb_media_id();
				String url = a.getUrl() == null ? "" : a.getUrl();
				saveMedia(type, media_id, update_time, showType, THIRD_URL,
						name, sql, imgPath, a, title, thumb_mediaid, url);
			}
			
			// The statements gathered for all articles of this media item commit or fail together,
			// so a media item is never stored with only part of its articles.
			ServiceResult result=getSqlExecutorExtend().updateWithTrans(sql);
			b &= result.success();
			}
		}
		return b;
	}

	/**
	 * Adds two statements per article: a session charset switch to utf8mb4, so four-byte
	 * characters can be stored, then the insert. Straight single quotes in the article body are
	 * turned into a typographic apostrophe so they cannot end the literal.
	 */
	private void saveMedia(String type, String media_id, String update_time,
			String showType, String THIRD_URL, String name, List<String> sql,
			String imgPath, WxArticle a, String title, String thumb_mediaid,
			String url) {
		String values = "'" + media_id + "','" + title + "','"
				+ thumb_mediaid + "'," + a.getShow_cover_pic() + ",'"
				+ a.getAuthor() + "','" + a.getDigest() + "','"
				+ a.getContent().replace("'", "’") + "','" + url
				+ "','" + a.getContent_source_url() + "','"
				+ update_time + "','" + THIRD_URL + "',"
				+ showType + ",'" + name + "','" + type
				+ "','" + imgPath + "'";
		sql.add("set names utf8mb4;");
		sql.add("insert into "
				+ "t_mall_weixin_media(MEDIA_ID,TITLE,THUMB_MEDIA_ID,SHOW_COVER_PIC,AUTHOR,DIGEST,CONTENT,URL,CONTENT_SOURCE_URL,UPDATE_TIME,THIRD_URL,SHOW_TYPE,NAME,TYPE,IMAGE_URL) "
				+ "values(" + values + ");");
	}

	private void saveMedia() {
		return;
	}

	/**
	 * Uses the same paging as getKeywordList, filtered by DIGEST, TITLE and an UPDATE_TIME range.
	 * The sort adds MEDIA_ID after UPDATE_TIME so the articles of one media item stay together.
	 */
	@Override
	public Record getMediaList(QueryParams qp) {
		String digest = qp.getString("DIGEST", "");
		String title = qp.getString("TITLE", "");
		String update_time_begin = qp.getString("UPDATE_TIME_BEGIN", "");
		String update_time_end = qp.getString("UPDATE_TIME_END", "");

		int page = 0;
		if (!qp.getString("PAGE", "").equals(""))
			page = (int) qp.getInt("PAGE", 0);
		String c = qp.getString("COUNT", "");
		int count = 0;
		if (!c.equals(""))
			count = (int) qp.getInt("COUNT", 20);
		else
			count = 20;
		String sql0 = "SELECT {0} FROM "
				+ t_mall_weixin_media.tableName
				+ "  WHERE STATUS=1 and PLATFORM_GROUP_ID=1000  ";

		if(digest.length()>0)	 
			sql0 = sql0 + " and DIGEST like '%" + digest
					+ "%'";
		if(title.length()>0)	 
			sql0 = sql0 + " and TITLE like '%" + title
					+ "%'";
		if ((update_time_begin.length() > 0)) {
			sql0 += " AND UPDATE_TIME>='" + update_time_begin + "'";
		}
		if ((update_time_end.length() > 0)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date;
			try {
				date = DateUtils.getAddDateByDay(sdf.parse(update_time_end), 1,
						"yyyy-MM-dd");
				sql0 += " AND UPDATE_TIME<'" + date + "'";
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		sql0 = sql0.replace("'", "''");
		int rowNum = (int) getSqlExecutorExtend_Read().executeRecord(
				MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt(
				"COUNT1");

		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}
		String sql = MessageFormat
				.format(sql0,
						"ID,MEDIA_ID,TITLE,THUMB_MEDIA_ID,SHOW_COVER_PIC,AUTHOR,DIGEST,URL,CONTENT_SOURCE_URL,UPDATE_TIME,NAME,STATUS,IMAGE_URL");

		int p = 0;
		if ((page == 0) || (page == 1)) {
			p = 0;
		} else {
			p = (page - 1) * count;
		}
		sql = sql + " ORDER BY UPDATE_TIME DESC,MEDIA_ID LIMIT " + p + ","
				+ count + " ";

		RecordSet recs = getSqlExecutorExtend_Read().executeRecordSet(sql,
				null);

		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", Integer.valueOf(rowNum));
		out_rec.put("PAGE_COUNT", Integer.valueOf(page_count));
		if ((page == 0) || (page == 1))
			out_rec.put("CURRENT_PAGE", Integer.valueOf(1));
		else
			out_rec.put("CURRENT_PAGE", Integer.valueOf(page));
		out_rec.put("PAGE_SIZE", Integer.valueOf(count));
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	@Override
	public boolean updateMedia(int id, Map<String, String> map) {
		return updateIdentity(t_mall_weixin_media.class,id, map).success();
	}

	/**
	 * Returns one row per MEDIA_ID with its article titles joined by ';', newest first, for
	 * choosing a media item.
	 */
	@Override
	public RecordSet getMediaForOptions() {
		String sql = "select MEDIA_ID,GROUP_CONCAT(TITLE SEPARATOR ';') as TITLE FROM "
				+ t_mall_weixin_media.tableName
				+ " where STATUS=1  group by MEDIA_ID ORDER BY update_time desc";
		RecordSet rs = getSqlExecutorExtend_Read()
				.executeRecordSet(sql, null);
		return rs;
	}

	@Override
	public RecordSet getMediaByMediaId(String MediaId) {
		String sql = "select * FROM " + t_mall_weixin_media.tableName
				+ " where MEDIA_ID='" + MediaId + "'";
		RecordSet rs = getSqlExecutorExtend_Read()
				.executeRecordSet(sql, 300);
		return rs;
	}

	/**
	 * Returns only the first article row of the media item, with the display fields a preview
	 * needs. The caller picks the cache lifetime.
	 */
	@Override
	public Record getMediaByMediaId(String MediaId, int cashSecond) {
		String sql = "select TITLE,DIGEST,URL,IMAGE_URL FROM " + t_mall_weixin_media.tableName
				+ " where MEDIA_ID='" + MediaId + "' limit 0,1";
		Record r = getSqlExecutorExtend_Read()
				.executeRecord(sql, cashSecond);
		return r;
	}
	
	/**
	 * Replaces a menu's media links in one transaction. The old links are deleted and one row is
	 * inserted per non-empty comma-separated id, so "a,,b" stores a and b. Without menu_id nothing
	 * changes and false is returned.
	 */
	@Override
	public boolean updateMenuMedia(QueryParams qp) {
		String menuId = qp.getString("menu_id", "");
		String media = qp.getString("media", "");
		if (menuId.isEmpty())
			return false;
		List<String> sql = new ArrayList<>();
		sql.add("delete from t_mall_weixin_menu_media where MENU_ID="
				+ menuId);
		for (String s : media.split(",")) {
			if (!s.isEmpty())
				sql.add("insert into t_mall_weixin_menu_media(MENU_ID,MEDIA_ID) values("
						+ menuId + ",'" + s + "')");
		}
		return getSqlExecutorExtend().updateWithTrans(sql).success();
	}

	/**
	 * The right join returns every media row. MENU_ID is filled only where the row is linked to
	 * this menu, so a caller can mark the linked ones in a full list.
	 */
	@Override
	public RecordSet getMenuMedia(String menuId) {
		String sql = "select t2.MENU_ID,t1.MEDIA_ID,t1.TITLE,t1.URL,t1.DIGEST FROM t_mall_weixin_menu_media t2 right join "
				+ t_mall_weixin_media.tableName
				+ " t1 on t1.MEDIA_ID=t2.MEDIA_ID  and t2.MENU_ID='"
				+ menuId + "'";
		RecordSet rs = getSqlExecutorExtend_Read()
				.executeRecordSet(sql, null);
		return rs;
	}

	/**
	 * Answers a QR scan, either from a subscribe (scan 0) or from a follower (scan 1). outMsg is
	 * turned into a text message so that pushMessage accepts it once a keyword is put into its
	 * content. Three sources are tried in order: one fixed scene, the active QR table by scene,
	 * and then customer poster codes.
	 */
	public String scanQrCode(InputMessage outMsg, String customerId, int isNew,int scan) {
		outMsg.setMsgType(MsgType.text);
		String scene = outMsg.getEventKey().replace("qrscene_", "");
		log.info("scene:" + scene);
		// For this fixed scene, the active QR code cached per customer is used. Coupons of its
		// bind code that were never announced get their message, then its keyword is answered
		// through pushMessage. With nothing cached there is no reply.
		if(scene.toLowerCase().equals("3124e445c2e9411e80453f48bb5db363")){

			t_mall_active_qrcode qrcode1 =(t_mall_active_qrcode) SpyMemcachedUtil.getInstance().get("acitve_subscribe_" + customerId);	
			if(qrcode1 != null){
				RecordSet cash = GlobalLogics.getMallCashTicketLogic().getUnSendMessageCashTicketByBindCode(customerId , qrcode1.getBindCode());
				for(Record c : cash){
					GlobalLogics.getMallCashTicketLogic().cashTicketTackMessage((int)c.getInt("TICKET_ID"),customerId, c.getString("TICKET_BATCH_NAME"),c.getString("END_TIME"), c.getFloat0("AMOUNT"));					
				}
				Record r = (Record) queryIdentity(t_mall_weixin_keyword.class,qrcode1.getKeywordId(),300);
				if(qrcode1.getKeywordId() != 0){
					outMsg.setContent(r.getString("KEYWORD"));
					return pushMessage(outMsg, qrcode1.getBindCode(),new Record());
				}
				return "";
			}
			return "";
		}
		log.info("扫码..bindCode="+outMsg.toString());
		
		t_mall_active_qrcode qrcode = (t_mall_active_qrcode) getSqlExecutorExtend_Read().query(t_mall_active_qrcode.class,
                "select * from t_mall_active_qrcode where SCENE_STR='" + escapeSql(scene) + "'",300);

		Record version = new Record();				
		version.put("VERSION", "");
		version.put("VERSION_DETAIL_ID","");
		// No active QR matches, so the scene is looked up among customer poster codes. Scenes of
		// up to 31 characters must also match the ticket; longer scenes match by scene alone. Only
		// the first row is used.
		if (qrcode == null) {
			//查看用户的推广二维码
			log.info("扫码..获取购买连接信息scene="+scene+",ticket="+outMsg.getTicket());
			String sql = "SELECT  q.ID,q.bind_code,q.VERSION_DETAIL_ID,q.active_no,q.customer_id,q.keyword_id,q.poster,q.qrcode_url,c.NICK_NAME  from t_mall_customer_qrcode q  join t_mall_customer c  on c.CUSTOMER_ID=q.customer_id  where q.scene_str='"
					+ escapeSql(scene) + "' ";
			if(scene.length()<=31){
				sql+="  and q.ticket='" + escapeSql(outMsg.getTicket()) + "' ";	
			}
					sql+=" limit 1 ";
			Record object = getSqlExecutor_Read().executeRecord(sql,300);
			if (object.size() > 0) {
				String content = "";
				String nickName = object.getString("NICK_NAME", "");
				Record cookie= new Record();
				//埋点
				Map<String, Object> messageBodyScan = new HashMap<>();
				messageBodyScan.put("userId", customerId);
				messageBodyScan.put("dtFrom", "图片传播活动");
				messageBodyScan.put("scene", scene);
				messageBodyScan.put("bindCode", scene);
				messageBodyScan.put("isNew", isNew);
				messageBodyScan.put("versionDetailId","");
				messageBodyScan.put("active_no", object.getString("active_no", ""));
				if(SpyMemcachedUtil.getInstance().get("PicActive:"+scene+":version")!=null){
					 cookie=(Record)SpyMemcachedUtil.getInstance().get("PicActive:"+scene+":version");
					
				}			
				
				
				t_mall_active active =(t_mall_active) GlobalLogics.getMallActiveLogic().getEnableActive(object.getString("active_no", ""),DateUtils.now());
				// If the active is not enabled now, the method returns the ended-message string
				// directly and stops.
				if(active ==null){
					log.info(MessageFormat.format("{0}活动已结束", object.getString("active_no", "")));
					 return "活动已结束!";
				}
				

				// Types 4, 1 and 2 get a version from the release logic. If that fails, it is
				// logged and the empty default version is kept.
				if(Integer.valueOf(4).equals(active.getActiveType())||Integer.valueOf(1).equals(active.getActiveType())||Integer.valueOf(2).equals(active.getActiveType())){
					try{
					 version =GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(scene, customerId);
					}
					catch(Exception e){
						log.error("扫码分配版本出错，错误消息:"+e.getMessage()+",参数scene:"+scene+",customerId="+customerId);
					}	
				}
				// Type 4 (order channel): the version cookie comes from memcached for this scene
				// when present. Otherwise it comes from the poster's stored VERSION_DETAIL_ID
				// through its history, or else from the version just assigned. The buy-link text
				// built from the cookie is the reply. If that text is empty, control falls through
				// to the checks below.
				if(Integer.valueOf(4).equals(active.getActiveType())){		
					//订单渠道
					if(cookie==null||StringUtil.isEmpty(cookie.getString("versionDetailId", ""))){					

						if(StringUtil.isEmpty(object.getString("VERSION_DETAIL_ID", ""))){
							log.info("订单推送渠道扫码:"+version.getString("VERSION", "")+","+ version.getString("VERSION_DETAIL_ID", ""));
							cookie = new Record();
							cookie.put("V", version.getString("VERSION", ""));
							cookie.put("versionDetailId", version.getString("VERSION_DETAIL_ID", ""));	
							messageBodyScan.put("versionDetailId",version.getString("VERSION_DETAIL_ID", ""));	
							messageBodyScan.put("ID", (int)object.getInt("ID"));	
						}else{
							Record histoeryVersion=GlobalLogics.getCustomerQrcodeLogic().getVersionInfo(object.getString("VERSION_DETAIL_ID", ""));
							cookie = new Record();
							cookie.put("V",histoeryVersion.getString("VERSION", ""));
							cookie.put("versionDetailId", histoeryVersion.getString("VERSION_DETAIL_ID", ""));	
						}
					}
					
					messageBodyScan.put("cookie", cookie);
					MessageQueue.getInstance().send(SensorsEventConstant.picScanCode, messageBodyScan);
					log.info("活动消息："+messageBodyScan.toString());
					log.info("图片扫码..消息content="+messageBodyScan);
					content = GlobalLogics.getCustomerQrcodeLogic().pushBuyLinkMessage(scene, nickName,cookie);
					log.info("扫码..获取购买连接信息 content="+content+",ticket="+outMsg.getTicket());
					if (StringUtil.isNotEmpty(content)) {
						Map<String, Object> messageBody2 = new HashMap<>();
						messageBody2.put("userId", customerId);
						messageBody2.put("dataFrom", "图片传播扫码");
						messageBody2.put("bindCode", scene);
						messageBody2.put("activeNo", active.getActiveNo());
						messageBody2.put("versionName", "");
						messageBody2.put("createTime", DateUtils.now());
						MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
						return text(outMsg, content);
					} else {
						log.error("获取扫码后推送的购买连接消息出错，请检查");
					}					
				}
				// The same two fixed active numbers as in pushSubscribe start the invite flow. The
				// join key per active and openId is set for 15 days if absent, then generateQrcode
				// runs. The method then reaches the final empty reply.
				if("3191391738659249181".equals(object.getString("active_no", ""))||"3197751380252147954".equals(object.getString("active_no", ""))){
					Map<String, Object> messageBody2 = new HashMap<>();			
					messageBody2.put("userId", customerId );					
					messageBody2.put("dataFrom", "扫码"+object.getString("active_no", ""));
					messageBody2.put("bindCode", scene);	
					messageBody2.put("scene", scene);	
					messageBody2.put("activeNo", object.getString("active_no", ""));
					messageBody2.put("versionName", "");
					messageBody2.put("createTime", DateUtils.now());
					MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
					Record record = getSqlExecutor_Read().executeRecord("select * from t_mall_weixin_keyword where ID="+active.getKeywordId(),300);
					record.put("scene", scene);
					record.put("inviteCustomerId", object.getString("customer_id", ""));
					//更新缓存的subscribe
						String joinKey = object.getString("active_no", "")+":"+outMsg.getFromUserName()+":subscribe";
						if (SpyMemcachedUtil.getInstance().get(joinKey) == null) {
							SpyMemcachedUtil.getInstance().put(joinKey,1,1296000);
						}

							record.put("cutomerId", customerId);
							generateQrcode(outMsg, record);
							messageBody2 = new HashMap<>();
							messageBody2.put("userId", customerId);
							messageBody2.put("dataFrom", "图片传播扫码");
							messageBody2.put("bindCode", scene);
							messageBody2.put("activeNo", active.getActiveNo());
							messageBody2.put("versionName", "");
							messageBody2.put("createTime", DateUtils.now());
							MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
				
				}
				else{
					// Any other active: the inviter's invite id is fetched. When the poster has a
					// keyword, its URL is filled in with that id, the inviter's latest order bind
					// code for this active (or a fixed code when there is none), and the inviter
					// as source. A news keyword replies with its media; anything else replies with
					// the link text.
					log.info("邀请包装定制活动");
					Record paraRecord = new Record();
					paraRecord.put("customerId", object.getString("customer_id", ""));
					paraRecord.put("bindcode", scene);
					paraRecord.put("activeNo", object.getString("active_no", ""));
					String inviteId=GlobalLogics.getMallValentineDayLogic().getInviteId(paraRecord);

					//根据关键字回复档次活动时的内容
					if (object.getInteger("keyword_id",0) != 0) {
						Record r = (Record) queryIdentity(t_mall_weixin_keyword.class,object.getInteger("keyword_id",0),300);
						String bindcodeSql="SELECT om.BIND_CODE from t_mall_order_main om where om.CUSTOMER_ID='"+object.getString("customer_id", "")+"' and om.ACTIVE_NO='"+object.getString("active_no", "")+"' ORDER BY om.ORDER_MAIN_NO DESC LIMIT 1";						
						String bindcode =getSqlExecutorExtend_Read().executeRecord(bindcodeSql).getString("BIND_CODE", "5b017892b7a64e6e9721bd25af3e04fc");

						String url="https://"+ GlobalConfig.get().getString("server.web.host") +MessageFormat.format(r.getString("URL", ""), inviteId)+"&bindcode="+bindcode+"&source="+object.getString("customer_id", "");
						String contents= r.getString("TITLE","")+"<a href='"+url+"'>"+ r.getString("CONTENT", "")+">>></a>";
						outMsg.setContent(contents);
						log.info("消息内容="+contents);			
							
						//埋点
						messageBodyScan.put("cookie", cookie);
						messageBodyScan.put("bindcode", bindcode);
							MessageQueue.getInstance().send(SensorsEventConstant.picScanCode, messageBodyScan);	
							log.info("包装定制活动..消息content="+messageBodyScan);
							if(r.getString("TYPE")!=null&&r.getString("TYPE").equals(MsgType.news)){
									return news(outMsg, r.getString("MEDIA_ID"),bindcode,new Record());						
							}
							else{
									return text(outMsg, contents);
							}	 
					}
					return "";	
				}
				
			}
			return "";
		}
		else{
			// An active QR code was found. The scan is queued with the version still empty, and
			// the QR code's keyword, if any, is answered through pushMessage with the QR code's
			// bind code.
			Map<String, Object> messageBody = new HashMap<>();					
			messageBody.put("userId", customerId);					
			messageBody.put("dtFrom", qrcode.getQrcodeName());
			messageBody.put("bindcode", scene);
			messageBody.put("isNew", isNew);
			messageBody.put("v", version.getString("VERSION", ""));
			messageBody.put("VERSION_DETAIL_ID", version.getString("VERSION_DETAIL_ID", ""));
			MessageQueue.getInstance().send(SensorsEventConstant.scanCode, messageBody);
			log.info("扫码..已推送消息  "+messageBody);

			if(qrcode.getKeywordId() != 0){
				Record r = (Record) queryIdentity(t_mall_weixin_keyword.class,
						qrcode.getKeywordId(),300);
				outMsg.setContent(r.getString("KEYWORD"));
				return pushMessage(outMsg, qrcode.getBindCode(),version);
		    }
			return "";
		}
	}

	@Override
	public boolean deleteMedia(int mediaId) {
		return deleteIdentity(t_mall_weixin_media.class,mediaId).success();
	}

	@Override
	public Record getmedia(int mediaId) {
		return queryIdentity(t_mall_weixin_media.class,mediaId);
	}

	/**
	 * A non-zero ID updates the row. Otherwise a row is inserted with a random MEDIA_ID, STATUS 1
	 * and the current time. An uploaded IMAGE_URL file is saved and its path stored. An update
	 * without a file copies the existing IMAGE_URL back into the map so it is kept.
	 */
	@Override
	public boolean saveMedia(QueryParams qp) {
		boolean b=false;
		int id = 0;
		if (!qp.getString("ID", "").isEmpty())
			id = (int) qp.getInt("ID", 0);

		Map<String, String> map = new HashMap<>();
		map.put(t_mall_weixin_media.fields.content,
				qp.getString("CONTENT", ""));
		map.put(t_mall_weixin_media.fields.digest,
				qp.getString("DIGEST", ""));
		map.put(t_mall_weixin_media.fields.type, qp.getString("TYPE", ""));
		map.put(t_mall_weixin_media.fields.title, qp.getString("TITLE", ""));
		map.put(t_mall_weixin_media.fields.url, qp.getString("URL", ""));
		map.put(t_mall_weixin_media.fields.author, qp.getString("AUTHOR", ""));
		map.put(t_mall_weixin_media.fields.showType,
				qp.getString("SHOW_TYPE", "0"));
		map.put(t_mall_weixin_media.fields.thirdUrl,
				qp.getString("THIRD_URL", ""));
				
		map.put(t_mall_weixin_media.fields.updateTime,
				qp.getString("updateTime", DateUtils.now()));
		

		String picUrl="";
		if(qp.getFile("IMAGE_URL")!=null){
			picUrl= GlobalLogics.getMallCommonLogic().saveImage(qp.getFile("IMAGE_URL"));
			map.put(t_mall_weixin_media.fields.imageUrl, picUrl);			
		}
		

		if (id != 0) {
			map.put(t_mall_weixin_media.fields.id, Integer.toString(id));
			log.info("1");
			if(qp.getFile("IMAGE_URL")!=null){
				picUrl= GlobalLogics.getMallCommonLogic().saveImage(qp.getFile("IMAGE_URL"));
				map.put(t_mall_weixin_media.fields.imageUrl, picUrl);			
			}
			else{
				log.info("2");
				Record media=(Record) queryIdentity(t_mall_weixin_media.class, id);
				log.info("imageUrl="+media.getString("IMAGE_URL","")); 
				map.put(t_mall_weixin_media.fields.imageUrl, media.getString("IMAGE_URL",""));
			}

			b=updateIdentity(t_mall_weixin_media.class, id, map).success();
		} else {
			map.put(t_mall_weixin_media.fields.updateTime,
					DateUtils.now());
			map.put(t_mall_weixin_media.fields.status, "1");
			map.put(t_mall_weixin_media.fields.mediaId,
					String.valueOf(RandomUtils.generateId()));
			b=insertIdentity(t_mall_weixin_media.class, map).success();
		}
		log.debug(JsonUtils.toJson(map,true));

		
		return b;
	}

	/**
	 * Replaces the local menu with the account's current one. An empty or failed fetch leaves the
	 * table alone and returns an error. Otherwise every row is deleted and getsubMenu rebuilds the
	 * tree from the top, with parent "0" and level 1.
	 */
	@Override
	public ServiceResult getwechatAllMenu() {
		ServiceResult result=new ServiceResult();
		CustomWeixinButtonConfig cb = new CustomWeixinButtonConfig();
		try {
			cb = JwMenuAPI.getAllMenuConfigure(WeixinEntity.getAccessToken());
			List<WeixinButtonExtend> buttonExtends =cb.getSelfmenu_info();
			if(buttonExtends==null||buttonExtends.size()<=0){
				result.addErrorMessage("无法获取公众号菜单");
				return result;
			}
			 // Delete and rebuild are not one transaction; the rebuild runs only if the delete
			 // succeeded.
			 if( getSqlExecutorExtend().updateWithTrans("delete from t_mall_weixin_menu").success()){			
				getsubMenu(buttonExtends, "0", 1);
			}
		} catch (WexinReqException e) {
			result.addErrorMessage("无法获取公众号菜单");		
			e.printStackTrace();
			return result;
		}
		return result;
	}

	/**
	 * Records the scan and the customer's bind code, then issues the active's coupon in the
	 * background. A memcached key made of customer id, active bind code and version detail id
	 * blocks a second issue for 300 seconds. The timing log measures only the scheduling, not the
	 * issue.
	 */
	@Override
	public ServiceResult scanCode(String customerId, t_mall_active_qrcode qrcode, Record version, int isNew) {
		ServiceResult serviceResult =new ServiceResult();
		GlobalLogics.getMallActiveLogic().saveSanRecord(qrcode, customerId, isNew, version);
		//保存扫码渠道
		GlobalLogics.getMallCustomerLogic().updateCustomerBindCode(customerId, qrcode.getBindCode(), version);
		
		//发放优惠券
        t_mall_active active = (t_mall_active) GlobalLogics.getMallActiveLogic().getSingleActive(qrcode.getActiveNo()); 
		if(SpyMemcachedUtil.getInstance().get(customerId+active.getBindCode()+version.getString("VERSION_DETAIL_ID","")) == null){
			SpyMemcachedUtil.getInstance().put(customerId+active.getBindCode()+version.getString("VERSION_DETAIL_ID",""), 1,300);		
			final String tempCustomerId = customerId;
			final String versionDetailsId =version.getString("VERSION_DETAIL_ID","");
			final String bindcode =active.getBindCode();
			ExecutorService pool = Executors.newFixedThreadPool(1);
	        long start = DateUtils.nowMillis(); 
			pool.execute(new Runnable() {									
				@Override
				public void run() {
					try{
					ServiceResult result= GlobalLogics.getMallCashTicketLogic().sendCashticket(versionDetailsId ,tempCustomerId, bindcode);
					// For actives whose name contains 地推, the issued coupon rows are re-tagged
					// with the scanned QR code's bind code in place of the active's, so the
					// coupons are credited to that code.
					if(active.getActiveName().indexOf("地推")>=0){
					    log.info("设置优惠券来自哪个扫码的活动:qrocde="+qrcode.getBindCode()+",活动码:"+bindcode);
						getSqlExecutorExtend().executeUpdate(" UPDATE t_mall_cashticket_customer set BIND_CODE='"+qrcode.getBindCode()+"' where BIND_CODE='"+bindcode+"' and CUSTOMER_ID='"+tempCustomerId+"' ");
					
                    }
					log.debug("扫描关注发放优惠券："+result.success()+","+result.getFirstErrorMessage()+result.getFirstErrorDescription());
                    }
					 catch(Exception e){
							log.error("扫描关注发放优惠券 customer_id=" + tempCustomerId+ "  出错");
					 }
				}
			});
			pool.shutdown();
	         long end = DateUtils.nowMillis(); 
	         log.info(" 扫码发券时间差: "+(end-start));
		}
		else{		
			log.debug("扫描关注发放优惠券：已发放,"+customerId+active.getBindCode()+version.getString("VERSION_DETAIL_ID",""));
		}
		return serviceResult;
	}

	/**
	 * Walks the menu tree depth-first. Each button is inserted with a new random MENU_ID and the
	 * parent's id as F_ID, and sub-buttons recurse with level+1. A missing type or URL becomes "",
	 * and a missing key becomes a random id.
	 */
	public void getsubMenu(List<WeixinButtonExtend> buttonExtends,String pid,int level){		
		for (WeixinButtonExtend buttonExtend : buttonExtends) {
			int i = 0;
			String id = String.valueOf(RandomUtils.generateId());
			t_mall_weixin_menu menu = new t_mall_weixin_menu();
			menu.setMenuId(id);
			menu.setFId(pid);
			menu.setMenuLevel(level);
			menu.setSort(i);
			menu.setMenuType(buttonExtend.getType()==null?"":buttonExtend.getType());
			menu.setMenuName(buttonExtend.getName());
			menu.setMenuKey(buttonExtend.getKey()==null?String.valueOf(RandomUtils.generateId()):buttonExtend.getKey() );
			menu.setMenuUrl(buttonExtend.getUrl()==null?"":buttonExtend.getUrl());
			insertIdentity(t_mall_weixin_menu.class,menu);
			i++;
			if (buttonExtend.getSub_button() != null) {
				getsubMenu(buttonExtend.getSub_button(), id, level + 1);
				continue;
			}		

		}
	}

	/**
	 * Inserts remote groups that are not stored yet. For stored groups the count is only raised,
	 * never lowered. A request failure becomes an error message, and an empty list changes
	 * nothing.
	 */
	@Override
	public ServiceResult getAllGroup() {
		ServiceResult result=new ServiceResult();
		try {
			List<Group> groups= JwGroupAPI.getAllGroup(WeixinEntity.getAccessToken());
			String groupIds="";
			if(groups!=null){
				for(Group g: groups){
					t_mall_weixin_group group=(t_mall_weixin_group)queryEntity(t_mall_weixin_group.class, g.getId());
					if(group ==null){
						group=new t_mall_weixin_group();
						group.setCreateTime(Timestamp.valueOf(DateUtils.now()));
						group.setGroupCount(Integer.parseInt(g.getCount()));
						group.setGroupId(g.getId());
						group.setGroupName(g.getName());
						group.setRemark("");
						group.setStatus(1);
						insertIdentity(t_mall_weixin_group.class,group);
					}
					else{
						//已存在
						if(Integer.parseInt(g.getCount())>group.getGroupCount()){
							group.setGroupCount(Integer.parseInt(g.getCount()));
							updateIdentity(t_mall_weixin_group.class,group);
						}
					}
				}
			}
		} catch (WexinReqException e) {
			result.addErrorMessage("获取微信分组错误");
		}
		return result;
	}

	/**
	 * Moves pending members (status 0) into the WeChat group in the background, 50 per call. Each
	 * batch is marked status 1 afterwards, until none remain and the group message is set to done.
	 */
	@Override
	public void updateUserGroup(final int groupId) {
		try {
			 WeixinEntity.getAccessToken();
				ExecutorService pool = Executors.newFixedThreadPool(1);
		pool.execute(new Runnable() {

			@Override
			public void run() {
				boolean b = true;
				
				getSqlExecutorExtend().updateWithTrans("update t_mall_weixin_group set MESSAGE='正在分组用户' where GROUP_ID="+ groupId);
				while (b) {
					List<String> lst = getSqlExecutorExtend_Read().queryList(String.class,
							"select OPEN_ID from  t_mall_weixin_group_user_ref where status=0 and GROUP_ID="
									+ groupId + " limit 0,50");
					if (lst.size() == 0) {
						b = false;
						getSqlExecutorExtend().updateWithTrans("update t_mall_weixin_group set MESSAGE='分组用户完成' where GROUP_ID="+ groupId);
						break;
					}

					try {
						JwGroupAPI.batchGroupMemberMove(
										WeixinEntity.getAccessToken(),
										lst, String
												.valueOf(groupId));
									} catch (WexinReqException e) {
										// Error 40001 gives the stored base record a past EXPIRED
										// value, then retries the same batch. Other errors are
										// printed and the batch is still marked 1, so it is not
										// retried.
										if(e.getMessage().contains("40001")){
											getSqlExecutorExtend().updateWithTrans("update t_mall_weixin_base set EXPIRED='2016-01-01 00:00:00' where APPID='"+WeixinEntity.getAppId()+"'");
											continue;
										}
										e.printStackTrace(); 
									}  catch(Exception e){
										e.printStackTrace(); 							
									}

					// Quotes the ids and joins them into an IN list, so a and b become 'a','b'.
					String openIds = StringUtils.join(lst.toArray(), "','");
					openIds = "'" + openIds + "'";
					getSqlExecutorExtend().updateWithTrans(
							"update t_mall_weixin_group_user_ref set status=1 where GROUP_ID="
									+ groupId
									+ " and OPEN_ID in (" + openIds
									+ ")");
				}
			}
		});
		pool.shutdown();
		}
	catch (Exception e) {
		log.debug(e.getMessage());
	}	
	}

	/**
	 * Returns a page of platform-1000 groups with their keyword, media titles and member count.
	 * createTime selects one whole day. A groupName with commas is an exact list, one with "~" is
	 * an inclusive name range ("A~C" gives A through C), and anything else is an exact name.
	 */
	@Override
	public Record getUserGroupList(int page,int count,String groupName,String createTime) {
	String sql = "select {0} from t_mall_weixin_group t1 left join t_mall_weixin_keyword t2 on t1.KEYWORD_ID=t2.ID left join (select MEDIA_ID,GROUP_CONCAT(TITLE SEPARATOR ';') as TITLE,url from t_mall_weixin_media where TITLE<>'期待乐纯成为你健康生活的一部分' group by MEDIA_ID) t3 on t2.MEDIA_ID=t3.MEDIA_ID LEFT JOIN (SELECT GROUP_ID,count(1) GROUP_USER_COUNT FROM t_mall_weixin_group_user_ref group by GROUP_ID ) t4 ON t1.GROUP_ID = t4.GROUP_ID"
			+ " where 1=1 and t1.PLATFORM_GROUP_ID=1000 ";	
		String where = "";	
		if ((!createTime.isEmpty())) {
			where = " and t1.CREATE_TIME>='" + createTime + "' and t1.CREATE_TIME<'"
					+ DateUtils.getAddDateByDay(createTime, 1, "yyyy-MM-dd") + "'";
		}
		if ((!groupName.isEmpty())) {
			if(groupName.contains(",")){
				where +=" and t1.GROUP_NAME in('"+groupName.replace(",", "','")+"')";
			}
			else{
				String[] groupNameArr=groupName.split("~");
				if(groupNameArr.length==1){
					where += " and t1.GROUP_NAME='"+groupNameArr[0]+"'";
				}
				if(groupNameArr.length>1){
					where += " and t1.GROUP_NAME>='"+groupNameArr[0]+"' and t1.GROUP_NAME<='"+groupNameArr[1]+"'";
				}
			}	
		}

		sql += where;		
		// Doubles the quotes before MessageFormat, as in getKeywordList, so the quoted literals
		// survive formatting.
		sql = sql.replace("'", "''");
		int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql,"count(1) as COUNT1")).getInt("COUNT1");

		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		String soldListColumn = " t1.*,t2.KEYWORD,t3.TITLE,t4.GROUP_USER_COUNT ";
		sql = MessageFormat.format(sql, soldListColumn);
		int p = 0;
		if ((page == 0) || (page == 1)) {
			p = 0;
		} else {
			p = (page - 1) * count;
		}
		sql = sql + " order by t1.CREATE_TIME  desc,t1.GROUP_ID desc  LIMIT " + p + "," + count + " ";
		RecordSet recs = getSqlExecutor_Read().executeRecordSet(sql);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", Integer.valueOf(rowNum));
		out_rec.put("PAGE_COUNT", Integer.valueOf(page_count));
		if ((page == 0) || (page == 1)) {
			out_rec.put("CURRENT_PAGE", Integer.valueOf(1));
		} else {
			out_rec.put("CURRENT_PAGE", Integer.valueOf(page));
		}
		out_rec.put("PAGE_SIZE", Integer.valueOf(count));
		out_rec.put("DATAS", recs);		
		return out_rec;
	}

	@Override
	public Record getUserGroup(String groupId) {
		String sql = "select * from t_mall_weixin_group where GROUP_ID='"+groupId+"' ";
		return getSqlExecutor_Read().executeRecord(sql,null);
	}

	/**
	 * Rejects an empty groupId. Otherwise it updates name, keyword and coupon number in one
	 * statement and reports state 1 or 0.
	 */
	@Override
	public Record saveUserGroup(String groupId, String groupName,
			int keywordId, String cashTicketNo) {
		if(groupId.isEmpty()){
			return Record.of("state", 0, "message", "groupId为空");
		}
		String sql = "update t_mall_weixin_group set GROUP_NAME='"+groupName+"',KEYWORD_ID="+keywordId+",CASHTICKET_NO='"+cashTicketNo+"' where GROUP_ID='"+groupId+"'";
		boolean b=getSqlExecutorExtend().updateWithTrans(sql).success();
		
		return Record.of("state",b?1:0, "message", b?"保存成功":"保存失败");
	}

	/**
	 * Sends the group's keyword to one user as a preview: text keywords as TITLE plus an optional
	 * link, news keywords by MEDIA_ID. State 1 is returned once a row exists and no request error
	 * happens, even for other types.
	 */
	@Override
	public Record prevMessage(final String wxuserName,final int groupId) {
		String sql="select t3.MEDIA_ID,t2.TITLE,t2.CONTENT,t2.TYPE,t2.URL from t_mall_weixin_group t1  inner join t_mall_weixin_keyword t2 on t1.KEYWORD_ID=t2.ID  left join t_mall_weixin_media t3 on t2.MEDIA_ID=t3.MEDIA_ID where t1.GROUP_ID="+groupId;
		Record r=getSqlExecutorExtend_Read().executeRecord(sql, null);
		
		if(r.size()>0){
			try {
				if(r.getString("TYPE").equals("text")){
					String outContent = r.getString("TITLE");
					if (!r.getString("URL").isEmpty()){					
						outContent += ("<a href='" + r.getString("URL") + "'>" + r.getString("CONTENT") + "</a>");	
						}				
						JwSendMessageAPI.messagePrivate(WeixinEntity.getAccessToken(), wxuserName, outContent);
					}
				if(r.getString("TYPE").equals("news")){
					JwSendMessageAPI.messagePrivate(WeixinEntity.getAccessToken(), wxuserName, "",r.getString("MEDIA_ID"));
				}
			} catch (WexinReqException e) {
				return Record.of("state", 0, "message", e.toString());
			}
			return Record.of("state", 1, "message", "发送成功");
		}
		return Record.of("state", 0, "message", "发送失败");
	}

	/**
	 * Mass-sends the group's keyword; group 0 sends to all followers. Only a group with status 1
	 * is sent. The result is logged into t_mall_weixin_message_send and the group is set to status
	 * 2 in one transaction, whether or not the send succeeded. State 1 is returned only for error
	 * code "0".
	 */
	@Override
	public Record sendNewsMessage(final int groupId) {
		String sql="select t3.MEDIA_ID,t2.TITLE,t2.CONTENT,t2.TYPE,t1.status,t2.URL from t_mall_weixin_group t1  inner join t_mall_weixin_keyword t2 on t1.KEYWORD_ID=t2.ID  left join t_mall_weixin_media t3 on t2.MEDIA_ID=t3.MEDIA_ID where t1.GROUP_ID="+groupId;
		Record r =getSqlExecutor_Read().executeRecord(sql, null);
		
		if(r.size()>0){
			try {
				boolean istoAll = false;
				
				if(groupId == 0)
					istoAll = true;
				if(r.getInt("status") != 1){
					return Record.of("state", 0, "message", "消息已发送或状态无效");
				}
				
				SendMessageResponse messageResponse =null;
				if(r.getString("TYPE").equals("text")){
					String outContent = r.getString("TITLE");
					if (!r.getString("URL").isEmpty()){
					outContent += ("<a href='" + r.getString("URL") + "'>" + r.getString("CONTENT") + "</a>");	
					}	
					 messageResponse = JwSendMessageAPI.sendMessageToGroupOrAllWithText(WeixinEntity.getAccessToken(), istoAll, groupId, outContent);
				}
				if(r.getString("TYPE").equals("news")){
				    messageResponse= JwSendMessageAPI.sendMessageToGroupOrAllWithArticles(WeixinEntity.getAccessToken(), istoAll, groupId, r.getString("MEDIA_ID"));			
				}
				if(messageResponse!=null){
					List<String> sql1=new ArrayList<String>();
					sql1.add("insert into t_mall_weixin_message_send(GROUP_ID,CREATE_TIME,ERROR_CODE,ERROR_MSG,MSG_ID,STATUS) values("+groupId+",'"+
										DateUtils.now()+"','"+messageResponse.getErrcode()+"','"+messageResponse.getErrmsg()+"','"+messageResponse.getMsg_id()+"',"+(messageResponse.getErrcode().equals("0")?1:0)+")");
					
					String message="提交失败";
					if(messageResponse.getErrcode().equals("0")){
						message="提交成功";
					}
					sql1.add("update t_mall_weixin_group set status=2,message='"+message+"' where group_id="+groupId);
					getSqlExecutorExtend().updateWithTrans(sql1);
					if(messageResponse.getErrcode().equals("0")){
						return Record.of("state", 1, "message",message);
					}					
				}
			} catch (WexinReqException e) {
				return Record.of("state", 0, "message", e.toString());
			}
		}
		return Record.of("state", 0, "message", "提交失败");
	}

	/**
	 * Sends the group's keyword to members one at a time through the customer-service API. With an
	 * openId it is a single preview: REF_ID is 0 and the group is left unchanged. Without one,
	 * every member with status 0 or 1 and UPDATE_STATUS 0 gets it, and the group is set to status
	 * 2 first. Sending runs in the background, so the returned record only says the push was
	 * started.
	 */
	@Override
	public Record sendCustomizedMessage(final int groupId,final String openId) {
		String sql="";
		if (!openId.isEmpty()) {
			sql="select 0 as REF_ID,t2.MEDIA_ID,t2.TITLE,t2.CONTENT,t2.TYPE,1 status,t2.URL,'' OPEN_ID,t2.IMAGE_URL  from t_mall_weixin_group wg   inner join t_mall_weixin_keyword t2 on  wg.KEYWORD_ID=t2.ID where  wg.GROUP_ID=? limit 1";
		} else {
			sql="select t1.REF_ID,t2.MEDIA_ID,t2.TITLE,t2.CONTENT,t2.TYPE,t1.status,t2.URL,t1.OPEN_ID,t2.IMAGE_URL  from t_mall_weixin_group wg  INNER JOIN t_mall_weixin_group_user_ref t1 on wg.GROUP_ID=t1.GROUP_ID inner join t_mall_weixin_keyword t2 on  wg.KEYWORD_ID=t2.ID where wg.status=1 and t1.status in(0,1) and t1.UPDATE_STATUS=0 and t1.GROUP_ID=?";
		}
		// The group id is bound as a prepared-statement parameter for the single ? in whichever
		// query was chosen.
		Object[] param={groupId};
		RecordSet records =getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql, param);
		if (!openId.isEmpty()) {
			records.getFirstRecord().put("OPEN_ID", openId);
		}
		if(records.size()>0){
			String url="http://"+ GlobalConfig.get().getString("server.web.host")+"";
			RecordSet news=new RecordSet();
			if(records.getFirstRecord().getString("TYPE").equals("news")){
				RecordSet news1=getMediaByMediaId(records.getFirstRecord().getString("MEDIA_ID")) ;	

				if(news1.size()==0){
					return Record.of("state", 0, "message", "没有关联图文消息");
				}
				for(Record n:news1){
					news.add(Record.of("title", n.getString("TITLE"),"description",n.getString("DIGEST"),"url",n.getString("URL"),"picurl",ImageMerge.getImageResoure(n.getString("IMAGE_URL"))));
				}
			}
			
			try {
				if(StringUtil.isEmpty(openId)){
				getSqlExecutor().executeUpdate("update t_mall_weixin_group set status=2,message='已发送' where group_id="+groupId);
				}
				ExecutorService pool = Executors.newFixedThreadPool(1);				
				pool.execute(new Runnable() {					
					@Override
					public void run() {
						for(Record r:records){
							ServiceResult serviceResult=new ServiceResult();
							String sql ="";
							try {
								if(r.getString("TYPE").equals("text")){
									String outContent = r.getString("TITLE");
									if (!r.getString("URL").isEmpty()){					
										outContent += ("<a href='" + r.getString("URL") + "'>" + r.getString("CONTENT") + "</a>");	
										}				
										serviceResult = JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), r.getString("OPEN_ID"), outContent);
									} 
								if(r.getString("TYPE").equals("news")){
									serviceResult= JwMultiCustomerAPI.sendNews(WeixinEntity.getAccessToken(), r.getString("OPEN_ID"), news);
								}
								if(r.getString("TYPE").equals("image")){
									KfcustomSend kfcustomSendImage= new KfcustomSend();
									MsgImage image=new MsgImage();
									kfcustomSendImage.setImage(image);							 						
									kfcustomSendImage.setMsgtype("image");								
									kfcustomSendImage.setAccess_token(WeixinEntity.getAccessToken());
									kfcustomSendImage.setTouser(r.getString("OPEN_ID"));
									image.setMedia_id(r.getString("MEDIA_ID"));		
									JwKfaccountAPI.sendKfMessage(kfcustomSendImage);					
									}
								
								// Each member row is marked 1/1 on success and 2/2 on failure or
								// exception. Either way it leaves the UPDATE_STATUS 0 selection,
								// so a later run skips it.
								if(serviceResult.success()){
									sql="UPDATE t_mall_weixin_group_user_ref set `STATUS`=1,UPDATE_STATUS=1 where REF_ID="+r.getString("REF_ID","0");
									log.info("消息发送成功,"+r.getString("TITLE")+",openId="+r.getString("OPEN_ID",""));
								}
								else{
									sql="UPDATE t_mall_weixin_group_user_ref set `STATUS`=2,UPDATE_STATUS=2 where REF_ID="+r.getString("REF_ID","0");
									log.info("消息发送失败,"+r.getString("TITLE")+",openId="+r.getString("OPEN_ID","")+",原因"+serviceResult.getFirstErrorMessage());
								}								
								getSqlExecutorExtend().executeUpdate(sql);
							} catch (Exception e) {
								sql="UPDATE t_mall_weixin_group_user_ref set `STATUS`=2,UPDATE_STATUS=2 where REF_ID="+r.getString("REF_ID","0");
								getSqlExecutorExtend().executeUpdate(sql);
								log.error("消息发送异常,"+r.getString("TITLE")+",openId="+r.getString("OPEN_ID","")+" ,"+e.getMessage());
							}
						}
					}
				});
				pool.shutdown();
			} catch (Exception e) {
				return Record.of("state", 0, "message",e.toString());
			}
		}
		else{
			return Record.of("state", 0, "message", "没有可推送的用户");
		}
		return Record.of("state", 0, "message", "已执行推送");
	}
	
	/**
	 * Like the mass branch of sendCustomizedMessage, but it sends a fixed template notice. After a
	 * success, a memcached key of openId and group id skips that member for 300 seconds.
	 */
	@Override
	public Record sendCustomizedMessage2(final int groupId,final String openId) {
		String sql="";
		
			sql="select t1.REF_ID,t1.status,t1.OPEN_ID  from t_mall_weixin_group wg  INNER JOIN t_mall_weixin_group_user_ref t1 on wg.GROUP_ID=t1.GROUP_ID where wg.status=1 and t1.status in(0,1) and t1.UPDATE_STATUS=0 and t1.GROUP_ID=?";
		
		Object[] param={groupId};
		final Integer temp=groupId;
		RecordSet records =getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql, param);
		if(records.size()>0){
			try {				
				getSqlExecutor().executeUpdate("update t_mall_weixin_group set status=2,message='已发送' where group_id="+groupId);
				ExecutorService pool = Executors.newFixedThreadPool(1);				
				pool.execute(new Runnable() {					
					@Override
					public void run() {
						for(Record r:records){
							ServiceResult serviceResult=new ServiceResult();
							String sql ="";
							try {	
								String key = r.getString("OPEN_ID")+":"+temp;
								if (SpyMemcachedUtil.getInstance().get(key) == null) {
									//发送成功消息通知
									serviceResult= GlobalLogics.getMallCrowdFundingLogic().sendSuccessMessageTemp(r.getString("OPEN_ID"),"乐纯中秋创意礼盒","20");
									if (serviceResult.success()) {
									
										SpyMemcachedUtil.getInstance().put(key, 1,300);
										sql="UPDATE t_mall_weixin_group_user_ref set `STATUS`=1,UPDATE_STATUS=1 where REF_ID="+r.getString("REF_ID","0");
										log.info("消息发送成功,openId="+r.getString("OPEN_ID",""));
									}
									else{
										sql="UPDATE t_mall_weixin_group_user_ref set `STATUS`=2,UPDATE_STATUS=2 where REF_ID="+r.getString("REF_ID","0");
										log.info("消息发送失败,openId="+r.getString("OPEN_ID","")+",原因"+serviceResult.getFirstErrorMessage());
									}							
									getSqlExecutorExtend().executeUpdate(sql);	
								}
							} catch (Exception e) {
								sql="UPDATE t_mall_weixin_group_user_ref set `STATUS`=2,UPDATE_STATUS=2 where REF_ID="+r.getString("REF_ID","0");
								getSqlExecutorExtend().executeUpdate(sql);
								log.error("消息发送异常,openId="+r.getString("OPEN_ID","")+" ,"+e.getMessage());
							}
						}
					}
				});
				pool.shutdown();
			} catch (Exception e) {
				return Record.of("state", 0, "message",e.toString());
			}
		}
		else{
			return Record.of("state", 0, "message", "没有可推送的用户");
		}
		return Record.of("state", 0, "message", "已执行推送");
	}

	/**
	 * Checks the group's latest mass-send id. When WeChat reports it finished, the send row gets
	 * status 3 and the group message is updated. With no send id, or on a request error, state 0
	 * is returned.
	 */
	@Override
	public Record getSendMessageStatus(int groupId) {
		String sql="select MSG_ID from t_mall_weixin_message_send where GROUP_ID="+groupId+" order by CREATE_TIME DESC LIMIT 0,1";
		Object o =getSqlExecutor_Read().executeScalar(sql);
		if(o!=null){
			String msgId=o.toString();
			if(!msgId.isEmpty()){
				try {
					boolean b=JwSendMessageAPI.getSendMessageStatus(WeixinEntity.getAccessToken(), msgId);
					if(b){
						List<String> sql1=new ArrayList<String>();
						sql1.add("update t_mall_weixin_message_send set status=3 where MSG_ID='"+msgId+"'");
						sql1.add("update t_mall_weixin_group set message='发送成功' where group_id="+groupId);
						getSqlExecutorExtend().updateWithTrans(sql1);
					}
					return Record.of("state", b?1:0, "message", b?"发送成功":"发送失败");
				} catch (WexinReqException e) {
					e.printStackTrace();
				}
			}
		}
		return Record.of("state", 0, "message", "发送失败");
	}

	/**
	 * Stores a mass-send completion report on the send row with the same MSG_ID. Status is 3 for
	 * "send success" and 4 for anything else, together with the total, filtered, sent and error
	 * counts.
	 */
	@Override
	public void getEventPushSendMessage(InputMessage msg) {
		if(msg!=null){
			List<String> sql=new ArrayList<String>();
			sql.add("update t_mall_weixin_message_send set STATUS="+(msg.getStatus().equals("send success")?3:4)+",SEND_MSG='"+escapeSql(msg.getStatus())+"',TOTAL_COUNT="+msg.getTotalCount()+",FILTER_COUNT="+msg.getFilterCount()+","
			+ "SEND_COUNT="+msg.getSentCount()+",ERROR_COUNT="+msg.getErrorCount()+",COMPLATE_TIME='"+DateUtils.now()
			+"' where MSG_ID='"+escapeSql(String.valueOf(msg.getMsgID()))+"'");
			getSqlExecutorExtend().updateWithTrans(sql);
		}
	}

	/**
	 * Rebuilds the group's member list in the background. Existing rows are deleted, then
	 * execUserGroupPull is called with the last openId of each page until it returns "".
	 */
	@Override
	public void getGroupUserList(final long groupId) {
		ExecutorService pool = Executors.newFixedThreadPool(1);
		pool.execute(new Runnable() {
			
			@Override
			public void run() {
				String nextOpenId= "";
				getSqlExecutorExtend().updateWithTrans("delete from t_mall_weixin_group_user_ref where GROUP_ID="+groupId);
				do{
					String s=execUserGroupPull(groupId,nextOpenId);
					nextOpenId=s;
				}
				while(!nextOpenId.isEmpty());
				
			}
		});
		pool.shutdown();
	}
	
	/**
	 * Inserts one page of openIds, committing every 100 inserts and then the rest at the end; "$"
	 * in the template is replaced by each id. The last id is returned as the next cursor. A
	 * request error returns "", which ends the caller's loop.
	 */
	private String execUserGroupPull(final long groupId,String nextOpenId){
		try {
			List<String> lst = JwUserAPI.getGroupWxuser(
					WeixinEntity.getAccessToken(),
					groupId, nextOpenId);
			String sql = "insert into t_mall_weixin_group_user_ref(GROUP_ID,OPEN_ID,CREATE_TIME) values("+groupId+",'$','"+ DateUtils.now() + "')";
			List<String> sql1 = new ArrayList<>();
			for (String l : lst) {
				sql1.add(sql.replace("$", l));
				if (sql1.size() == 100) {
					getSqlExecutorExtend().updateWithTrans(sql1);
					sql1.clear();
				}
			}
			if (sql1.size() > 0) {
				getSqlExecutorExtend().updateWithTrans(sql1);
				sql1.clear();
			}
			return lst.get(lst.size() - 1);
		}
		catch (WexinReqException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Runs the same cursor loop as getGroupUserList, over all followers into t_mall_openid,
	 * starting from nextId and without clearing the table first.
	 */
	@Override
	public void getAllUserList(final String nextId) {
		ExecutorService pool = Executors.newFixedThreadPool(1);
		pool.execute(new Runnable() {
			
			@Override
			public void run() {
				String nextOpenId= nextId;
				do{
					String s=execAllUserPull(nextOpenId);
					nextOpenId=s;
				}
				while(!nextOpenId.isEmpty());
				
			}
		});		
		pool.shutdown();
	}
	
	private String execAllUserPull(String nextOpenId){
		try {
			List<String> lst = JwUserAPI.getAllWxuserOpenId(
					WeixinEntity.getAccessToken(),nextOpenId);
			String sql = "insert into t_mall_openid(OPEN_ID,CREATE_TIME) values('$','"+ DateUtils.now() + "')";
			if (lst==null||lst.size() == 0) return "没有数据";
			List<String> sql1 = new ArrayList<String>();
			for (String l : lst) {
				sql1.add(sql.replace("$", l));
				if (sql1.size() == 100) {
					getSqlExecutorExtend().updateWithTrans(sql1);
					sql1.clear();
				}
			}
			if (sql1.size() > 0) {
				getSqlExecutorExtend().updateWithTrans(sql1);
				sql1.clear();
			}
			return lst.get(lst.size() - 1);
		}
		catch (WexinReqException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Runs getUserInfoExec in the background, starting at the given row offset.
	 */
	@Override
	public void getUserInfo(final int start) {
		ExecutorService pool = Executors.newFixedThreadPool(1);
		pool.execute(new Runnable() {
			
			@Override
			public void run() {
					getUserInfoExec(start);
			}
		});
		pool.shutdown();
	}
	
	/**
	 * Each pass reads 100 pending openIds at offset start. Every id with a profile is deleted from
	 * t_mall_openid, so the next pass at the same offset sees new rows, and the loop ends once
	 * none remain. Followers are created as customers; others are marked unsubscribed with their
	 * union id.
	 */
	private void getUserInfoExec(int start){
		boolean isComplate = false;
		while(!isComplate) {
			String sql="SELECT OPEN_ID FROM t_mall_openid WHERE STATUS=0 LIMIT "+start+",100";
			RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, null);
			if(rs.size()==0){
				isComplate=true;
				break;
			}			
			for(Record r:rs){
				try {
					Wxuser wxuser=JwUserAPI.getWxuser(WeixinEntity.getAccessToken(), r.getString("OPEN_ID"));
					if(wxuser!=null){
						getSqlExecutor().executeUpdate("delete from t_mall_openid where OPEN_ID='"+r.getString("OPEN_ID")+"'");
						if(wxuser.getSubscribe()==1){												
							GlobalLogics.getMallCustomerLogic().createUser(r.getString("OPEN_ID"),wxuser);
						}
						else{
							getSqlExecutor().executeUpdate("update t_mall_customer set SUBSCRIBE=0,UPDATE_TIME='"+DateUtils.now()+"',UNIONID='"+wxuser.getUnionid()+"' "+" where CHANNEL_CUSTOMER_ID='"+r.getString("OPEN_ID")+"'");
						}
					}
				} catch (WexinReqException e) {
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * Fetches one profile and creates the customer when the user follows. Returns null on a
	 * request error.
	 */
	@Override
	public Wxuser getSingleUserInfo(String openId) {
		try {
			Wxuser user =JwUserAPI.getWxuser(WeixinEntity.getAccessToken(), openId);
			if(user.getSubscribe()==1){
			GlobalLogics.getMallCustomerLogic().createUser(openId,user);
			}
			return user;
		} catch (WexinReqException e) {
				e.printStackTrace();
	} 	
		return null;
	}

	/**
	 * Removes only the group's member links, not the group row, and reports how many were deleted.
	 */
	@Override
	public Record deleteUserGroup(Integer groupId) {
		String str = "DELETE from t_mall_weixin_group_user_ref where group_id ="+groupId; 
	     long rows = getSqlExecutor().executeUpdate(str);
	     Record out_rec = new Record();
	     out_rec.put("message", "已删除："+rows+"位顾客分组");
	     return out_rec;
	}

	@Override
	public ServiceResult sendCustomizedMessage(Record record) {
		return null;
	}

	@Override
	public ServiceResult receiveCustomizedMessage(Record record) {
		return null;
	}

	/**
	 * Parallel version of updateUserGroup. Pending ids are split into chunks of 50, with a new
	 * chunk started before index 50, 100 and so on, so 120 ids give 50, 50 and 20. Each chunk is
	 * moved on a pool of up to 50 threads and then marked status 1. On 40001 the token is marked
	 * expired, but that chunk is not retried.
	 */
	@Override
	public void updateUserGroupV2(final int groupId) {
		getSqlExecutorExtend().updateWithTrans("update t_mall_weixin_group set MESSAGE='正在分组用户' where GROUP_ID="+ groupId);
		RecordSet rs =getSqlExecutorExtend_Read().executeRecordSet("select OPEN_ID from  t_mall_weixin_group_user_ref where status=0 and GROUP_ID="+groupId);	
		RecordSet messageRs =new RecordSet();
		int k=0;
		List<String> lst=new ArrayList<>();
		for(Record r:rs){
			
			if(k!=0&&k%50==0){
				messageRs.add(Record.of("lst", lst));
				lst=new ArrayList<>();
			}
			lst.add(r.getString("OPEN_ID"));
			k++;			
		}
		if(!lst.isEmpty()){
			messageRs.add(Record.of("lst", lst));
		}
		try {
			//50线程池
			ExecutorService pool = Executors.newFixedThreadPool(50);
			for(final Record messageR:messageRs){
			pool.execute(new Runnable() {				
				@Override
				public void run() {
					try {
					JwGroupAPI.batchGroupMemberMove(WeixinEntity.getAccessToken(),								
										(List<String>) messageR.get("lst"), String.valueOf(groupId));
						String openIds = StringUtils.join(((List<String>) messageR.get("lst")).toArray(), "','");
											openIds = "'" + openIds + "'";
                        getSqlExecutorExtend()
								.updateWithTrans("update t_mall_weixin_group_user_ref set status=1 where GROUP_ID="+ groupId
										+ " and OPEN_ID in (" + openIds+ ")");
					} 
					catch (WexinReqException e) {
						e.printStackTrace();
						if(e.getMessage().contains("40001")){
							getSqlExecutorExtend().updateWithTrans("update t_mall_weixin_base set EXPIRED='2016-01-01 00:00:00' where APPID='"+WeixinEntity.getAppId()+"'");
								}
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			}
			pool.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			log.debug(e.getMessage());
		}	
		
	}

    /**
     * Uploads the image of every active image keyword as permanent material and stores the
     * returned media id on the keyword. The first character of IMAGE_URL, such as a leading "/",
     * is dropped to form the file name. The message is the last error, or the keyword count when
     * none failed, and status is always 1.
     */
    @Override
    public Record updateKeywordImageMediaId() {
        String message = "";
        String sql = "select "+t_mall_weixin_keyword.allFields+" from t_mall_weixin_keyword where TYPE='image' and status=1";
        List<t_mall_weixin_keyword> keywords = getSqlExecutorExtend_Read().queryList(t_mall_weixin_keyword.class,sql);
        for(t_mall_weixin_keyword keyword : keywords){
            try {
                WxMediaForMaterial wx = new WxMediaForMaterial();
                String fileName = keyword.getImageUrl().substring(1);
                wx.setFileName(fileName);
                wx.setFilePath("");
                wx.setType("image");
                WxMediaForMaterialResponse response = JwMediaAPI.uploadMediaFileByTemplateMaterial(WeixinEntity.getAccessToken(), wx);
                String mediaId = response.getMedia_id();
                keyword.setMediaId(mediaId);
                updateIdentity(t_mall_weixin_keyword.class,keyword);
            }catch (Exception e){
                message = e.toString();
                e.printStackTrace();
            }
        }
        if(message.isEmpty()){
            message = "处理"+keywords.size()+"条";
        }
        return Record.of("status",1,"message", message);
    }

}
