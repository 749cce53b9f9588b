package com.mirifen.repertory.mallactive;

import com.google.zxing.BarcodeFormat;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sfs.local.LocalSFS;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Encoders;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_cashticket;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_cashticket_batch;
import com.mirifen.weixinapi.qrcode.QRCode;

import java.io.File;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;
import java.util.UUID;
import org.apache.commons.lang.StringUtils;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.entity.active.ActiveInfo;
import com.mirifen.entity.t_mall_active_rule;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.entity.t_sys_city;
import com.mirifen.entity.t_sys_product;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.LocalUtils;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.StringUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_active_invite;
import com.mirifen.entity.t_mall_active_invite_detail;
import com.mirifen.entity.t_mall_active_share;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_order_product;
import com.mirifen.entity.t_sys_province;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.mallcrowd.MallCrowdfundingEntity;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.entity.t_mall_active_customer;
import com.mirifen.entity.t_mall_weixin_media;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.entity.active.ActiveOrder;
import java.io.IOException;
import javax.servlet.http.HttpServletResponse;
import com.mirifen.basedevss.base.web.Cookies;
import com.mirifen.entity.t_mall_active_pv;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.servlet.http.Cookie;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import org.apache.commons.collections.map.HashedMap;
import com.mirifen.entity.t_mall_gift;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.entity.t_mall_regular;
import com.mirifen.entity.t_mall_active_page;
import org.json.JSONObject;
import java.text.DecimalFormat;
import java.util.Random;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateOpenUpSuccNoticeMessage;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateReservationsRemindMessage;

public class MallActiveImpl extends
		SQLExecutorBase implements MallActiveLogic,Initializable {
	Configuration conf=GlobalConfig.get();
	LocalSFS imgStorage = (LocalSFS) ClassUtils2.newInstance(conf.getString("service.qrcode.imgStorage", ""));
	String uploadPath = imgStorage.directory;
	String imageUrl = conf.getString("service.qrcode.imgUrlPattern", "");
	private String imagePath = GlobalConfig.get().getString("service.proImgPattern", "");
	private MallActiveCorporateLogic mallActiveCorporateLogic = new MallActiveCorporateImpl();
	@Override
	public ServiceResult saveActive(t_mall_active active,
									  List<t_mall_active_cashticket> activeCashTickets) {
		ServiceResult result = checkSaveActive(active, activeCashTickets);
		if(result.success()){
			result = checkCouponEndTime(active, activeCashTickets);
			if(result.success()){
				if (active.getActiveNo().isEmpty()) {
					active.setActiveNo(String.valueOf(RandomUtils.generateId()));
					active.setCreateTime(Timestamp.valueOf(DateUtils.now()));
					active.setBindCode(String.valueOf(RandomUtils.generateId()));
					result = insertIdentity(t_mall_active.class, active);
				} else {
					String bindCode=getSqlExecutor().executeScalar("select BIND_CODE from t_mall_active where active_no='"+active.getActiveNo()+"'").toString();
					active.setBindCode(bindCode);
					result = updateIdentity(t_mall_active.class, active);
				}

				if (result.success()) {

					String sql = "delete from t_mall_active_cashticket where BIND_CODE='"+active.getBindCode()+"'";
					getSqlExecutor().executeUpdate(sql);
					if (activeCashTickets != null) {
						for (t_mall_active_cashticket cashticket : activeCashTickets) {
							cashticket.setBindCode(active.getBindCode());
							insertIdentity(t_mall_active_cashticket.class,
									cashticket);
						}
					}
				}
			}
		}
		if(!result.success())
			return result;
		clearActiveCache();
		//更新活动job
		active = queryEntity(t_mall_active.class, active.getActiveNo());
		if(active!=null){
			updateActiveJob(active,2);
		}
		return result;
	}

	/**
	 * 检查优惠券结束时间早于活动结束时间
	 */
	private ServiceResult checkCouponEndTime(t_mall_active mallActive,List<t_mall_active_cashticket> cashtickets) {
		ServiceResult serviceResult = new ServiceResult();
		if (cashtickets == null) {
			return serviceResult;
		}
		for (t_mall_active_cashticket cashticket : cashtickets) {
			t_mall_cashticket_batch cashticket_batch = getSqlExecutorExtend_Read().query(t_mall_cashticket_batch.class, "SELECT * from t_mall_cashticket_batch cb  where cb.TICKET_BATCH_ID='" + cashticket.getTicketBatchId() + "' LIMIT 1");
			if (cashticket_batch.getPeriodType().intValue() == 1 && cashticket_batch.getEndTime().before(mallActive.getEndTime())) {
				serviceResult.addErrorMessage("优惠券批次:" + cashticket_batch.getTicketBatchName() + "结束时间:" + cashticket_batch.getEndTime() + ",早于活动结束结束时间:" + mallActive.getEndTime());
				break;
			}
		}
		return serviceResult;
	}

	private ServiceResult checkSaveActive(t_mall_active active,
			List<t_mall_active_cashticket> activeCashTickets) {
		ServiceResult result = new ServiceResult();
		if (active.getActiveName().isEmpty()) {
			result.addErrorMessage("活动名为空");
			return result;
		} else {
			String sql = "select 1 from t_mall_active where ACTIVE_NAME='"
					+ active.getActiveName() + "'";
			if (!active.getActiveNo().isEmpty())
				sql += " and ACTIVE_NO!='" + active.getActiveNo() + "'";

			if (exists(sql)) {
				result.addErrorMessage("活动名已存在");
				return result;
			}
		}

		if (active.getActiveType() == -1) {
			result.addErrorMessage("请选择活动类型");
			return result;
		}

		if (activeCashTickets != null) {
			for (t_mall_active_cashticket activeCashticket : activeCashTickets) {
				if (activeCashticket.getTicketBatchId().isEmpty()) {
					result.addErrorMessage("没有选择优惠券");
					return result;
				}
				if (activeCashticket.getCount() <= 0) {
					result.addErrorMessage("发放优惠券数量必须大于零");
					return result;
				}
			}
		}
		return result;
	}

	@Override
	public Record getActiveList(Context ctx, String activeNo, String activeName, int status, String activeType,
			String startTime, String endTime, int page, int count) {
		SQLExecutor se = getSqlExecutor();
		String sql0 = "select {0} from t_mall_active t1  WHERE 1=1 ";
		if (activeNo.length() > 0&& !activeNo.equals("0"))
			sql0 +=" AND t1.ACTIVE_NO='"+activeNo+"' ";
		if (activeName.length() > 0&& !activeName.equals("0"))
			sql0 += " AND t1.ACTIVE_NAME LIKE '%" + activeName+"%' ";

		if (status != -1)
			sql0 += " AND t1.STATUS="+status;

		if (startTime.length() > 0)
			sql0 += " AND t1.BEGIN_TIME >= '" + startTime +"' ";
		if (endTime.length() > 0)
			sql0 += " AND t1.END_TIME <= '" + endTime +"' ";
		if (StringUtils.isNotEmpty(activeType))
			sql0 += " AND t1.ACTIVE_TYPE in("+activeType+") ";
		sql0 = sql0.replace("'", "''");

		int rowNum = (int) se.executeRecord(
				MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt(
				"COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}

		String soldListColumn = "t1."+ t_mall_active.allFields.replace(",", ",t1.");
		String sql = MessageFormat.format(sql0, soldListColumn);

		int p = 0;
		if (page == 0 || page == 1)
			p = 0;
		else
			p = (page - 1) * count;

		sql += " ORDER BY t1.CREATE_TIME LIMIT " + p + "," + count + " ";
		RecordSet recs =  se.executeRecordSet(sql, null);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);// 总共有多少行.
		out_rec.put("PAGE_COUNT", page_count);// 总共有多少页.

		if (page == 0 || page == 1)
			out_rec.put("CURRENT_PAGE", 1);
		else
			out_rec.put("CURRENT_PAGE", page);// 当前页.
		out_rec.put("PAGE_SIZE", count);// 每页有多少条数据.
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	@Override
	public boolean deleteActive(String activeNo) {
		t_mall_active active = queryEntity(t_mall_active.class, activeNo);
		ServiceResult result =  deleteIdentity(t_mall_active.class, activeNo);
		GlobalLogics.getMallActiveLogic().clearActiveCache();
		if(result.success() && active!=null){
			GlobalLogics.getMallActiveLogic().updateActiveJob(active, 3);
		}
		return result.success();
	}
	@Override
	public t_mall_active getActiveCache(String activeNo) {
		return  getSqlExecutorExtend().query(t_mall_active.class, "SELECT * FROM t_mall_active t WHERE t.active_no='"+activeNo+"'", 300);
	}
	@Override
	public Record getActive(String activeNo) {
		return queryIdentity(t_mall_active.class, activeNo);
	}
	@Override
	public RecordSet getActiveCashTicket(String bindCode) {
		String sql;
		if (bindCode.isEmpty()) {
			sql = "select t1.TICKET_BATCH_ID,t1.TICKET_BATCH_NAME,t1.TICKET_NO,null as BIND_CODE,null as COUNT "
					+ "   from t_mall_cashticket_batch t1 where t1.`STATUS`=1  order by t1.CREATE_TIME desc";
		} else {
			sql = "select t1.TICKET_BATCH_ID,t1.TICKET_BATCH_NAME,t1.TICKET_NO,t2.BIND_CODE,t2.COUNT "
					+ "   from t_mall_cashticket_batch t1 left join t_mall_active_cashticket t2 on t1.TICKET_BATCH_ID=t2.TICKET_BATCH_ID"
					+ "\n   and t2.BIND_CODE='"
					+ escapeSqlString(bindCode)
					+ "' where t1.`STATUS`=1  ";
		}
		return  getSqlExecutor().executeRecordSet(sql, null);
	}
	@Override
	public RecordSet getActiveCashTicket2(String bindCode) {
		String sql;
		if (bindCode.isEmpty()) {
			sql = "select t1.TICKET_BATCH_ID,t1.TICKET_BATCH_NAME,t1.TICKET_NO,null as BIND_CODE,null as COUNT,null as BALANCE "
					+ "   from t_mall_cashticket_batch t1 where t1.`STATUS`=1  order by t1.CREATE_TIME desc";
		} else {
			sql = "select t1.TICKET_BATCH_ID,t1.TICKET_BATCH_NAME,t1.TICKET_NO,t2.BIND_CODE,t2.COUNT,t2.BALANCE "
					+ "   from t_mall_cashticket_batch t1 left join t_mall_active_cashticket t2 on t1.TICKET_BATCH_ID=t2.TICKET_BATCH_ID"
					+ "\n   and t2.BIND_CODE='"
					+ escapeSqlString(bindCode)
					+ "' where t1.`STATUS`=1 order by t2.COUNT desc ";
		}
		return getSqlExecutor_Read().executeRecordSet(sql, null);
	}
	@Override
	public RecordSet getActiveRuleCashTicket(String activeNo) {
		String sql;
		sql = "select t1.TICKET_BATCH_ID,t1.TICKET_BATCH_NAME,null as ACTIVE_NO,null as COUNT "
				+ "   from t_mall_cashticket_batch t1 where t1.`STATUS`=1 ";
		return getSqlExecutor().executeRecordSet(sql, null);
	}
	@Override
	public Record getActiveqrcodelist(Context ctx, String qrCodeName,
			int page, int count) {
		SQLExecutor se = getSqlExecutor_Read();
		String sql0 = "select {0} from t_mall_active_qrcode t1 left join t_mall_weixin_keyword t2 on t1.KEYWORD_ID=t2.ID  left join t_mall_weixin_media t4 on t1.SHARE_MEDIA=t4.MEDIA_ID left join t_mall_active t3 on t1.active_no=t3.active_no  left join t_users u on t1.USER_ID=u.USER_ID   WHERE t1.QRCODE_NAME<>''   ";
		if (qrCodeName.length() > 0 && !qrCodeName.equals("0"))
			sql0 += " AND t1.QRCODE_NAME LIKE '%" + qrCodeName + "%' ";
		sql0 = sql0.replace("'", "''");

		int rowNum = (int) se.executeRecord(
				MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt(
				"COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}

		String soldListColumn = "t1."
				+ t_mall_active_qrcode.allFields.replace(",", ",t1.")+",u.DISPLAY_NAME,t2.KEYWORD,t3.ACTIVE_NAME,t3.TJ_TYPE,t4.URL as SHARE_URL";
		String sql = MessageFormat.format(sql0, soldListColumn);

		int p = 0;
		if (page == 0 || page == 1)
			p = 0;
		else
			p = (page - 1) * count;

		sql += " ORDER BY t1.ACTIVE_QRCODE_ID desc LIMIT " + p + "," + count + " ";
		RecordSet recs =  se.executeRecordSet(sql, null);
		for (Record r : recs) {
			if (r.getInt("ACTIVE_TYPE")==1) {
				String url = r.getString("SHARE_URL");
				url = getShareLink("", 1, url, r.getString("BIND_CODE"),1);
				r.put("SHARE_URL", url);
			}else{
				r.put("SHARE_URL","");
			}
			String tempUrl = r.getString("QRCODE_IMAGE_URL", "");
			if (tempUrl.startsWith("/")) {
				tempUrl = tempUrl.substring(1);
			}
			r.put("QRCODE_IMAGE_URL", ImageMerge.getImageResoure(tempUrl));
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);// 总共有多少行.
		out_rec.put("PAGE_COUNT", page_count);// 总共有多少页.

		if (page == 0 || page == 1)
			out_rec.put("CURRENT_PAGE", 1);
		else
			out_rec.put("CURRENT_PAGE", page);// 当前页.
		out_rec.put("PAGE_SIZE", count);// 每页有多少条数据.
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	@Override
	public RecordSet getActiveqrcodelist() {
		String  sql = "SELECT q.QRCODE_NAME,q.BIND_CODE from t_mall_active_qrcode q  ORDER BY q.ACTIVE_QRCODE_ID desc ";
		return getSqlExecutorExtend_Read().executeRecordSet(sql);
	}
	private String getShareLink(String customerId, int level, String url,String bindCode,int types)
	{
		return getShareLink(customerId,level,url,bindCode,types,"");
	}
	private String getShareLink(String customerId, int level, String url,String bindCode,int types,String inviteId)
	{
//根据活动版本跳转到不同的活动页面
		//bindcode+customerId 生成唯一版本号

		String key=GlobalConfig.get().getString("fengxuan.key", "999");
		String v=getActiveVersion(customerId,bindCode);
		if(!v.isEmpty()) {
			url = url.replace("active/act_fit/", "active/act_fit/" + v + "/");
		}
		String domain=getDomain(2,customerId);
		if(!domain.isEmpty()) {
			url = url.replace("fit.partner.example", domain).replace("wechat.shop.example", domain).replace("wechattest.shop.example", domain);
		}
		String param="bindcode="+bindCode+"&source="+customerId+"&s="+Encoders.toMD5(bindCode+""+customerId+""+key)+"&level="+level+"&inviteId="+inviteId;
		if(url.indexOf("?")>-1){
			url+="&"+param;
		}else{
			url+="?"+param;
		}
		url+="&types="+types;
		return url;
	}

	@Override
	public String getActiveVersion(String customerId, String bindCode) {
		String v=(String) SpyMemcachedUtil.getInstance().get("bindcode_"+bindCode);
		if(v==null||v.isEmpty()){
			v=String.valueOf(RandomUtils.generateId());
			SpyMemcachedUtil.getInstance().put("bindcode_"+bindCode, v, 172800);
		}
		long l=Long.parseLong(v)+customerId.hashCode();
		if(l<0){
			l=-l;
		}
		String version="";
		if(GlobalConfig.get().getInt("active.version",1)==0)
			version="";
		else
			version=String.valueOf(l);
		return version;
	}

	@Override
	public boolean deleteActiveQrCode(int qrcodeId) {
		ServiceResult result = new ServiceResult();
		t_mall_active_qrcode qrcode = queryEntity(t_mall_active_qrcode.class, qrcodeId);
		if(qrcode!=null) {
			result = deleteIdentity(t_mall_active_qrcode.class, qrcodeId);
			if (result.success()) {
				getSqlExecutor().executeUpdate("delete from t_mall_active_cashticket where BIND_CODE='" + qrcode.getBindCode() + "'");
			}

		}
		return result.success();
	}
	@Override
	public Record getActiveQrCode(int qrcodeId) {
		return queryIdentity(t_mall_active_qrcode.class, qrcodeId);
	}
	@Override
	public Record getActiveQrCode(String bindCode) {
		String sql = "select * from t_mall_active_qrcode where BIND_CODE='"+escapeSqlString(bindCode)+"'";
		return getSqlExecutor_Read().executeRecord( sql, 300);
	}

	private static String escapeSqlString(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	@Override
	public Record getActiveByBindcode(String bindCode) {
		String sql =" SELECT a.* from t_mall_active a WHERE a.BIND_CODE='"+escapeSqlString(bindCode)+"'  union all   SELECT a.* from t_mall_active a JOIN t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO  where q.BIND_CODE='"+escapeSqlString(bindCode)+"'"	;

		return getSqlExecutorExtend_Read().executeRecord(sql,600);
	}

	@Override
	public t_mall_active getActive4Bindcode(String bindCode) {
		String sql =" SELECT a.* from t_mall_active a WHERE a.BIND_CODE='"+escapeSqlString(bindCode)+"'  union all   SELECT a.* from t_mall_active a JOIN t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO  where q.BIND_CODE='"+escapeSqlString(bindCode)+"'"	;

		return getSqlExecutorExtend_Read().query(t_mall_active.class,sql);
	}
	@Override
	public Record getActiveFirstQrCodeByActiveNo(String activeNo) {
		return getActiveQrCodeByActiveNo(activeNo).getFirstRecord();
	}
	@Override
	public RecordSet getActiveQrCodeByActiveNo(String activeNo) {
		String sql = "select * from t_mall_active_qrcode where ACTIVE_NO='"+activeNo+"'";
		return getSqlExecutor_Read().executeRecordSet( sql, 300);
	}
	@Override
	public ServiceResult saveActiveQrCode(t_mall_active_qrcode activeQrCode,
											List<t_mall_active_cashticket> activeCashTickets) {
		ServiceResult result = checkSaveActiveQrCode(activeQrCode, activeCashTickets);
		if(result.success()) {
			t_mall_active active = getSqlExecutorExtend_Read().query(t_mall_active.class, "SELECT * from t_mall_active a where a.ACTIVE_NO='" + activeQrCode.getActiveNo() + "' LIMIT 1");
			result = checkCouponEndTime(active, activeCashTickets);
			if(!result.success()){
				return result;
			}
			if (activeQrCode.getActiveQrcodeId() == null) {
				activeQrCode.setSceneStr(UUID.randomUUID().toString().replace("-", ""));
				activeQrCode.setCreateTime(Timestamp.valueOf(DateUtils.now()));
				activeQrCode.setBindCode(activeQrCode.getSceneStr());

				String fileName=activeQrCode.getSceneStr()+".png";
				String qrCodeUrl="";
				if(activeQrCode.getActiveType()==1) {
					log.debug( "生成参数二维码");
					qrCodeUrl=QRCode.getQrCodeUrl(activeQrCode.getSceneStr(),uploadPath+"/"+ fileName);
				}
				if(activeQrCode.getActiveType()==2) {
					File file = new File(uploadPath+"/"+fileName);
					String web=activeQrCode.getUrl();
					if(web.isEmpty()){
						web="http://"+GlobalConfig.get().getString("server.web.host", "wechat.shop.example" );
					}
					if(web.indexOf("?")>-1){
						qrCodeUrl = web+"&bindcode=" + activeQrCode.getBindCode();
					}else{
						qrCodeUrl = web+"?bindcode=" + activeQrCode.getBindCode();
					}
					log.debug( "生成二维码开始"+qrCodeUrl);
					QRCode.encode(qrCodeUrl, file, "png", BarcodeFormat.QR_CODE, 500, 500, null);
					log.debug( "生成二维码"+qrCodeUrl);
				}
				if(qrCodeUrl.isEmpty()){
					result.addErrorMessage("生成参数二维码失败");
					return  result;
				}
				activeQrCode.setQrcodeUrl(qrCodeUrl);
				activeQrCode.setQrcodeImageUrl(imageUrl.replace("%s",fileName));
				result = insertIdentity(t_mall_active_qrcode.class, activeQrCode);
			} else {

				Record r= getSqlExecutor().executeRecord("select * from t_mall_active_qrcode where ACTIVE_QRCODE_ID="+activeQrCode.getActiveQrcodeId(),null);
				// 不允许修改二维码url和编码
				activeQrCode.setBindCode(r.getString("BIND_CODE"));
				activeQrCode.setSceneStr(r.getString("SCENE_STR"));
				activeQrCode.setQrcodeImageUrl(r.getString("QRCODE_IMAGE_URL"));
				activeQrCode.setQrcodeUrl(r.getString("QRCODE_URL"));
				result = updateIdentity(t_mall_active_qrcode.class,
						activeQrCode);
			}

			if (result.success()) {
				String sql = "delete from t_mall_active_cashticket where BIND_CODE='"+activeQrCode.getBindCode()+"'";
				getSqlExecutor().executeUpdate(sql);
				if (activeCashTickets != null) {
					for (t_mall_active_cashticket cashticket : activeCashTickets) {
						cashticket.setBindCode(activeQrCode.getBindCode());
						insertIdentity(t_mall_active_cashticket.class, cashticket);
					}
				}
			}
		}
		return result;
	}





	
	@Override
    public ServiceResult changeActiveQrCode(t_mall_active_qrcode activeQrCode, List<t_mall_active_cashticket> activeCashTickets) {
        ServiceResult result = checkSaveActiveQrCode(activeQrCode, activeCashTickets);
        if (result.success()) {
            //判断优惠券是否超出活动期限
            t_mall_active active = getSqlExecutorExtend_Read().query(t_mall_active.class, "SELECT * from t_mall_active a where a.ACTIVE_NO='" + escapeSql(activeQrCode.getActiveNo()) + "' LIMIT 1");
            result = this.checkCouponEndTime(active, activeCashTickets);
            if (result.success() == false) {
                return result;
            }

            List<String> sqlList = new ArrayList<>();
            /**
             * 新增绑定码
             */
            if (null == activeQrCode.getActiveQrcodeId()) {
                activeQrCode.setSceneStr(UUID.randomUUID().toString().replace("-", ""));
                activeQrCode.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                activeQrCode.setBindCode(activeQrCode.getSceneStr());

                String fileName = activeQrCode.getSceneStr() + ".png";
                String qrCodeUrl = "";
                switch (activeQrCode.getActiveType()) {
                    case 1:     //1为参数二维码
                        log.debug("生成参数二维码");
                        String temp = GlobalConfig.get().getString("server.web.host");
                        if (!temp.contains("test") && !temp.contains("check")) {
                            //正式环境：取一个未被订单使用的已生成二维码
                            t_mall_customer_qrcode customerQrcode = new t_mall_customer_qrcode();
                            String sql = "SELECT q.* from t_mall_customer_qrcode q where q.ID>=31045 and q.ID<=97621 and not EXISTS (SELECT 1 from t_mall_order_main om where om.bind_code\n" +
                                    "=q.bind_code) and q.keyword_id=" + conf.getString("scan.qrcode.active.keyword_id", "293") + "  LIMIT 1 ";
                            Record record = getSqlExecutorExtend_Read().executeRecord(sql);
                            activeQrCode.setSceneStr(record.getString("scene_str", ""));
                            activeQrCode.setQrcodeImageUrl(record.getString("qrcode_image_url", ""));
                            fileName = activeQrCode.getSceneStr() + ".png";
                            qrCodeUrl = record.getString("qrcode_url", "");
                            QRCode.encode4Old(qrCodeUrl, fileName, "png", BarcodeFormat.QR_CODE, 500, 500, null);

                            //云上二维码图片
                            String poster = AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName;
                            activeQrCode.setQrcodeImageUrl(poster);

                            //插入成功后删除已取用的二维码
                            sqlList.add("DELETE from t_mall_customer_qrcode where ID=" + record.getString("ID", "0"));
                        } else {
                            //二维码参数使用随机值
                            activeQrCode.setSceneStr(activeQrCode.getSceneStr());
                            fileName = activeQrCode.getSceneStr() + ".png";
                            //调用接口获取二维码地址
                            qrCodeUrl = QRCode.getQrCodeUrl(activeQrCode.getSceneStr(), fileName);
                            //oss上按日期目录存放的二维码图片地址
                            String qrcodeImageUrl = AliyunOSSDir.QRCODE_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + fileName;
                            activeQrCode.setQrcodeUrl(qrCodeUrl);
                            activeQrCode.setQrcodeImageUrl(qrcodeImageUrl);
                        }
                        //更新绑定码

                        activeQrCode.setBindCode(activeQrCode.getSceneStr());
                        break;
                    case 2:     //2为仅作为二维码生成链接
                        File file = new File(uploadPath + "/" + fileName);
                        String web=activeQrCode.getUrl();
                        if(web.isEmpty()){
                            web = "http://" + GlobalConfig.get().getString("server.web.host", "shop.example");
                        }
                        if(web.indexOf("?")>-1){
                            qrCodeUrl = web + "&bindcode=" + activeQrCode.getBindCode();
                        }else {
                            qrCodeUrl = web + "?bindcode=" + activeQrCode.getBindCode();
                        }

                        log.debug("生成二维码开始" + qrCodeUrl);
                        QRCode.encode(qrCodeUrl, file, "png", BarcodeFormat.QR_CODE, 500, 500, null);
                        log.debug("生成二维码" + qrCodeUrl);
                        activeQrCode.setQrcodeImageUrl(imageUrl.replace("%s", fileName));

                        break;
                    case 3:  //3 到店消费
                        qrCodeUrl="temp_qrcode";
                        break;
                }


                activeQrCode.setQrcodeUrl(qrCodeUrl);

                //执行插入
                result = insertIdentity(t_mall_active_qrcode.class, activeQrCode);
                if (result.success()) {
                    if (activeQrCode.getActiveType() == 1 && sqlList.size() > 0) {
                        //删除已取用的二维码，避免重复使用
                        getSqlExecutorExtend().executeUpdate(sqlList.get(0));

                        log.info("path:" +  uploadPath + "/" + fileName);
                        File file = new File( uploadPath + "/" + fileName);
                        log.debug("生成二维码开始" + qrCodeUrl);
                        QRCode.encode(qrCodeUrl, file, "png", BarcodeFormat.QR_CODE, 500, 500, null);
                        log.debug("生成二维码" + qrCodeUrl);
                    }
                }

            } else {
            	//修改不更新二维码
            	Record r=getSqlExecutor().executeRecord("select * from t_mall_active_qrcode where ACTIVE_QRCODE_ID="+activeQrCode.getActiveQrcodeId().intValue(),null );
            	activeQrCode.setBindCode(r.getString("BIND_CODE"));
            	activeQrCode.setSceneStr(r.getString("SCENE_STR"));
            	activeQrCode.setQrcodeImageUrl(r.getString("QRCODE_IMAGE_URL"));
            	activeQrCode.setQrcodeUrl(r.getString("QRCODE_URL"));
                result = updateIdentity(t_mall_active_qrcode.class, activeQrCode);
            }
            if (result.success()) {
                String sql = "delete from t_mall_active_cashticket where BIND_CODE='" + escapeSql(activeQrCode.getBindCode()) + "'";
                getSqlExecutor().executeUpdate(sql);
                if (activeCashTickets != null) {
                    for (t_mall_active_cashticket cashticket : activeCashTickets) {
                        cashticket.setBindCode(activeQrCode.getBindCode());
                        insertIdentity(t_mall_active_cashticket.class, cashticket);
                    }
                }
            }
        }
        return result;
    }

    private static String escapeSql(Object value)
    {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
	
    private ServiceResult checkSaveActiveQrCode(t_mall_active_qrcode activeQrCode, List<t_mall_active_cashticket> activeCashTickets)
    {
        ServiceResult result = new ServiceResult();
        if(activeQrCode.getQrcodeName().isEmpty())
        {
            result.addErrorMessage("二维码名称为空");
            return result;
        }

        String sql="select 1 from t_mall_active_qrcode where QRCODE_NAME='"+escapeSql(activeQrCode.getQrcodeName())+"'";
        if(activeQrCode.getActiveQrcodeId()!=null)
        {
            sql+=" and ACTIVE_QRCODE_ID!='"+escapeSql(activeQrCode.getActiveQrcodeId())+"'";
        }
        if(exists(sql))
        {
            result.addErrorMessage("名称已存在");
            return result;
        }

        if(activeQrCode.getKeywordId()==null)
        {
            result.addErrorMessage("请选择对应的关键字");
            return result;
        }

        if(activeCashTickets!=null)
        {
            for(t_mall_active_cashticket activeCashticket:activeCashTickets)
            {
                if(activeCashticket.getTicketBatchId().isEmpty())
                {
                    result.addErrorMessage("没有选择优惠券");
                    return result;
                }
                else if(activeCashticket.getCount().intValue()<=0)
                {
                    result.addErrorMessage("发放优惠券数量必须大于零");
                    return result;
                }

            }
        }

        return result;
    }

    @Override
    public RecordSet getActiveRuleList(String activeNo)
    {
    	String sql="select t1.*,t2.ACTIVE_NAME,t3.TICKET_BATCH_NAME,t5.COUNT from t_mall_active_rule t1 "+
			" left join t_mall_active t2 on t1.ACTIVE_NO=t2.ACTIVE_NO "+
			" left join t_mall_active_cashticket t5 on t5.BIND_CODE=t1.BIND_CODE"+
    		" left join t_mall_cashticket_batch t3 on t5.TICKET_BATCH_ID=t3.TICKET_BATCH_ID "+
    		" where t1.ACTIVE_NO='"+escapeSql(activeNo)+"' order by t1.INVITE_QUANTITY_MIN,t1.CREATE_TIME desc";
    	
    	return getSqlExecutor().executeRecordSet(sql,null);
    }

    @Override
    public ServiceResult saveActiveRule(t_mall_active_rule rule,List<t_mall_active_cashticket> activeCashTickets)
    {
    	ServiceResult result=checkSaveActiveRule(rule,activeCashTickets);
    	if(result.success())
    	{
            String bindCode="";
    		Record r= getSqlExecutor_Read().executeRecord("select * from t_mall_active_rule where ACTIVE_NO='"+escapeSql(rule.getActiveNo())+"' and INVITE_QUANTITY_MIN="+rule.getInviteQuantityMin());
    		if(r.size()>0)
            {
            	bindCode=r.getString("BIND_CODE");
            }
            else
            {
            	bindCode=String.valueOf(RandomUtils.generateId());
            }

            String sql="delete from t_mall_active_rule where ACTIVE_NO='"+escapeSql(rule.getActiveNo())+"' and INVITE_QUANTITY_MIN="+rule.getInviteQuantityMin();
            getSqlExecutor().executeUpdate(sql);

            rule.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            rule.setBindCode(bindCode);

            result=insertIdentity(t_mall_active_rule.class,rule);
            if(result.success())
            {
            	sql="delete from t_mall_active_cashticket where BIND_CODE='"+escapeSql(bindCode)+"'";
            	getSqlExecutor().executeUpdate(sql);

                if (activeCashTickets != null)
                {
                    for(t_mall_active_cashticket cashticket:activeCashTickets)
                    {
                    	cashticket.setBindCode(bindCode);
                        insertIdentity(t_mall_active_cashticket.class,cashticket);
                    }
                }
            }
    	}
    	return result;
    }
    
    private ServiceResult checkSaveActiveRule(t_mall_active_rule rule,List<t_mall_active_cashticket> activeCashTickets)
    {
    	ServiceResult result=new ServiceResult();
    	if(activeCashTickets==null)
    	{
            result.addErrorMessage("必须选择优惠券");
            return result;
    	}
        else if(rule==null)
        {
            result.addErrorMessage("活动不正确");
            return result;
        }
        else if(activeCashTickets.size()==0)
    	{
            result.addErrorMessage("必须选择优惠券");
            return result;
    	}
    	else if(rule.getActiveNo().isEmpty())
        {
            result.addErrorMessage("活动不正确");
            return result;
        }

        for(t_mall_active_cashticket activeCashticket:activeCashTickets)
        {
            if(activeCashticket.getTicketBatchId().isEmpty())
            {
                result.addErrorMessage("没有选择优惠券");
                return result;
            }

        }

    	return result;
    }
    
    @Override
    public boolean deleteActiveRule(int ruleId)
    {
    	if(ruleId!=0)
    	{
    		List<String> sql=new ArrayList<>();
    		sql.add("delete from t_mall_active_cashticket where BIND_CODE in(select BIND_CODE from t_mall_active_rule where ACTIVE_RULE_ID="+ruleId+")");
    		sql.add("delete from t_mall_active_rule where ACTIVE_RULE_ID="+ruleId);

    	    long i=getSqlExecutor().executeUpdate(sql);
    	    return i>0;
    	}
    	
    	return false;
    }
    
    @Override
    public t_mall_active getEnableActive(String activeNo,String dateTime)
    {
    	String sql="select * from t_mall_active where active_no='"+escapeSql(activeNo)+"' and BEGIN_TIME<='"+escapeSql(dateTime)+"' and END_TIME>='"+escapeSql(dateTime)+"' and STATUS=1";

        return getSqlExecutorExtend().query(t_mall_active.class, sql);
    }
    
    private ServiceResult checkActiveOrder(ActiveInfo activeInfo){
		ServiceResult result=new ServiceResult();
		if(activeInfo.getBindCode().isEmpty()){
			result.addErrorMessage("绑定码错误"+activeInfo.getBindCode());
			return result;
		}
		
		t_mall_active_qrcode qrcode=getAcitveQrCodeByBindCode(activeInfo.getBindCode());
		if(qrcode==null){
			result.addErrorMessage("绑定码错误"+activeInfo.getBindCode());
			return result;
		}

        String sql="";
        //用户是否在白名单中
        boolean isWrite=existsWhiteList(activeInfo.getUserId(),1);

		activeInfo.setActiveQrcodeId(qrcode.getActiveQrcodeId());
		activeInfo.setActiveNo(qrcode.getActiveNo());
		
        t_mall_active active=getEnableActive(qrcode.getActiveNo(),DateUtils.now());
       if(active==null){
			result.addErrorMessage("活动已过期或不存在");
			return result;
		}
        activeInfo.setActive(active);

        //判断是否为众筹活动
        if (activeInfo.getCrowdId() == null || activeInfo.getCrowdId().equals(""))
        {
            if (activeInfo.getActive().getActiveType()!=null)
            {
                sql="select 1 from t_mall_active_customer where ACTIVE_TYPE="+active.getActiveType()+" and status in(1,2) and CUSTOMER_ID='"+escapeSql(activeInfo.getUserId())+"'";
                if(exists(sql)&&!isWrite)
                {
                    result.addErrorMessage("已经参加该活动，不能重复参加");
                    return result;
                }
            }

        } else {
            //是否已参加该众筹
            int crowd_join_crowd_id = GlobalLogics.getMallCrowdFundingLogic().getCustomerJoin(activeInfo.getUserId(),activeInfo.getActiveNo());
            if(crowd_join_crowd_id!=0  && !isWrite)
            {
                result.addErrorMessage("已经参加该众筹，不能重复参加");
                return result;
            }
        }
        sql="select 1 from t_mall_order_main where customer_id='"+escapeSql(activeInfo.getUserId())+"' and order_class in (2,8,9,6,17) and status=1";
		if(exists(sql)&&!isWrite){
			result.addErrorMessage("存在未支付的活动订单，请在立即购买-我的乐纯-我的订单中直接支付");
			return result;
		}
		
		if(activeInfo.getName().length()>20){
			result.addErrorMessage("姓名输入太长");
			return result;
		}
		
		if(activeInfo.getActive().getActiveType().equals("1")){
			t_sys_city city=GlobalLogics.getMallCommonLogic().getEnableCityByCityId(Integer.parseInt(activeInfo.getCityId()));
			if(city==null){
				result.addErrorMessage("城市暂不支持");
				return result;
			}
			activeInfo.setCity(city);
		}

		t_sys_product product=new t_sys_product();
		product.setProPrice(String.valueOf(active.getPayamount()));
		if(activeInfo.getTotalAmount().doubleValue()>0){
			product.setProPrice(activeInfo.getTotalAmount().toString());
		}
		product.setProName("支付"+new BigDecimal(product.getProPrice())+"元"+activeInfo.getActive().getActiveName());
		activeInfo.setProduct(product);
		return result;
	}





    @Override
    public ServiceResult createActiveOrder(ActiveInfo activeInfo, HttpServletRequest req) {
        ServiceResult result = new ServiceResult();
        int order_class = OrderConstants.OrderClass.activeOrder;

        MallCrowdfundingEntity crowd = null;
        t_sys_product product_fk = null;
        if (activeInfo.getCrowdId() != null && !activeInfo.getCrowdId().equals("")) {
            order_class = OrderConstants.OrderClass.crowdOrder;

            crowd = GlobalLogics.getMallCrowdFundingLogic().getCrowdFunding(Integer.parseInt(activeInfo.getCrowdId()));

            Record qrcode = getActiveQrCodeByActiveNo(crowd.getActiveNo()).getFirstRecord();
            if (qrcode.size() <= 0) {
                result.addErrorMessage("无效的众筹配置");
                return result;
            }

            activeInfo.setBindCode(qrcode.getString("BIND_CODE"));
            activeInfo.setActiveNo(crowd.getActiveNo());

            product_fk = GlobalLogics.getMallProductLogic().getProduct(crowd.getProId());
            product_fk.setProName(product_fk.getProName() + ":新品众筹");

            product_fk.setProPrice(crowd.getCrowdPrice().doubleValue() + "");
            activeInfo.setProduct(product_fk);
            activeInfo.setName("");
            activeInfo.setCityName("");
        }

        result = checkActiveOrder(activeInfo);
        if (!result.success()) {
            return result;
        }

        //判断是否是新版本http请求访问
        String versionDetailId = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(req, activeInfo.getBindCode());
        t_sys_province province = null;
        if (activeInfo.getCity() != null) {
            province = GlobalLogics.getMallCommonLogic().getProvince(activeInfo.getCity().getProvinceId());
        } else {
            t_sys_city city = new t_sys_city();
            city.setCityName("");
            city.setAc("");
            activeInfo.setCity(city);

            province = new t_sys_province();
            province.setProvinceName("");
        }
        if (crowd != null) {
            activeInfo.getActive().setPayamount(crowd.getCrowdPrice());
            if (product_fk != null) {
                activeInfo.setProduct(product_fk);
            }
        }

        if (activeInfo.getActive() != null && activeInfo.getActive().getActiveType() == 13) {
            order_class = OrderConstants.OrderClass.wishOrder;
        }

        if (activeInfo.getActive() != null && activeInfo.getActive().getActiveType() == 17) {
            order_class = OrderConstants.OrderClass.makeFlag;
        }

        String orderMainNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_main.tableName);
        List<String> sql = new ArrayList<>();
        sql.add("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CHANNEL_ORDER_NO, CUSTOMER_ID, CREATE_TIME," +
                "INVOICE_FLAG, INVOICE_TITLE, INVOICE_TYPE, INVOICE_CONTENT, STATUS," +
                "ORDER_TYPE,BUY_TYPE,REMARK,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT, " +
                "FREIGHT, REMARK2, BUY_FLAG,ORDER_CLASS,ACTIVE_NO,QUANTITY,BIND_CODE,VERSION_DETAIL_ID) values('" +
                orderMainNo + "','1','',"+
                "'" + sqlText(activeInfo.getUserId()) + "','" + DateUtils.now() + "',"+
                "2,'',0,'',1," +
                "1,0,'',"+activeInfo.getProduct().getProPrice()+","+activeInfo.getProduct().getProPrice()+","+activeInfo.getProduct().getProPrice()+"" +
                ",0,'',0,"+order_class+",'"+sqlText(activeInfo.getActiveNo())+"',1,'"+sqlText(activeInfo.getBindCode())+"','"+sqlText(versionDetailId)+"')");

        StringBuilder sb = new StringBuilder();
        String orderNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order.tableName);
        sb.append("insert into " + t_mall_order.tableName + " (ORDER_NO,ORDER_MAIN_NO,CONSIGNEE_NAME,CONSIGNEE_TEL,CONSIGNEE_PHONE,CONSIGNEE_ADDR,CONSIGNEE_POSTCODE,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,CONSIGNEE_AREAID,DELIVER_DATE,DELIVER_TIME,DELIVER_REQUEST,DELIVER_ID,DELIVER_NAME,STATUS,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT,FREIGHT" +
                ",PICK_UP_NO,PICKUP_TIME,CONSIGNEE_AC,QUANTITY) values(");
        sb.append("'" + orderNo + "',");
        sb.append("'" + orderMainNo + "',");
        sb.append("'" + sqlText(activeInfo.getName()) + "',");
        sb.append("'',");
        sb.append("'',");
        sb.append("'',");
        sb.append("'',");
        sb.append("'" + sqlText(province.getProvinceName()) + "',");
        sb.append("'" + sqlText(activeInfo.getCity().getCityName()) + "',");
        sb.append("'',");
        sb.append("'0',");
        sb.append("'" + DateUtils.formatDate(new Date()) + "',");
        sb.append("'',");
        sb.append("'',");
        sb.append("0,");
        sb.append("'',");
        sb.append("1,");
        sb.append(activeInfo.getProduct().getProPrice() + ",");
        sb.append(activeInfo.getProduct().getProPrice() + ",");
        sb.append(activeInfo.getProduct().getProPrice() + ",");
        sb.append("0,");
        sb.append("'" + orderNo.hashCode() + "',");
        sb.append("'1900-01-01 00:00:00',");


        sb.append("'" + sqlText(activeInfo.getCity().getAc()) + "',");
        sb.append("1");
        sb.append(")");
        sql.add(sb.toString());
        String orderProductNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_product.tableName);
        sb.setLength(0);
        sb.append("insert into " + t_mall_order_product.tableName + " (ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE," +
                "QUANTITY,TOTAL_PRICE,TICKET_FLAG,TICKET_AMOUNT,ORIGINAL_PRICE) values(");
        sb.append("'" + orderProductNo + "',");
        sb.append("'" + orderMainNo + "',");
        sb.append("'" + orderNo + "',");
        sb.append("4,");
        sb.append("'0',");
        sb.append("'" + sqlText(activeInfo.getProduct().getProId()) + "',");
        sb.append("'" + sqlText(activeInfo.getProduct().getProName()) + "',");
        sb.append(activeInfo.getActive().getPayamount()+",");
        sb.append("1,");
        sb.append(activeInfo.getActive().getPayamount()+",");
        sb.append("0,");
        sb.append("0,");
        sb.append(activeInfo.getActive().getPayamount());
        sb.append(")");
        sql.add(sb.toString());

        String payId = String.valueOf(RandomUtils.generateId());
        int subPayId = 12;
        sql.add("insert into t_mall_order_pay (PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,PAYAMOUNT,CREATE_TIME,ISSUCCESS" +
                ",TRADE_NO,PAY_SUBTYPE_ID,CASH_TYPE) values('" + payId + "','" + orderMainNo + "'," + OrderConstants.OrderPayType.wechatType + ",'"
                + OrderConstants.OrderPayType.getPayTypeName(OrderConstants.OrderPayType.wechatType) + "',0," + activeInfo.getProduct().getProPrice() + ",'" +
                DateUtils.now() + "',0" + "," +
                "'" + payId + "'," + subPayId + ",1)");

        //新增客户活动明细
        Record activeCustomer = getSqlExecutor_Read().executeRecord("select * from t_mall_active_customer where BIND_CODE='" + sqlText(activeInfo.getBindCode()) + "' and CUSTOMER_ID='" + sqlText(activeInfo.getUserId()) + "'");

        //IP转换城市
        t_sys_city city = LocalUtils.getCityByIp(req);

        if (activeCustomer.size() == 0) {
            int level = 1;
            if(!activeInfo.getSourceUserId().isEmpty()){
                String sqlnew = "select * from t_mall_active_customer where CUSTOMER_ID='" + sqlText(activeInfo.getSourceUserId()) + "' and BIND_CODE='" + sqlText(activeInfo.getBindCode()) + "'";
                Record r = getSqlExecutor_Read().executeRecord(sqlnew, 300);
                if (r.size() > 0) {
                    level = (int) r.getInt("LEVEL") + 1;
                }else{
                    level = 2;
                }
            }
            int cityId = 0;
            if(city != null){
                cityId = city.getCityId();
            }

            Map<String,Object> messageBody2 = new HashMap<String,Object>();
            messageBody2.put("userId", activeInfo.getUserId());
            messageBody2.put("dataFrom",activeInfo.getCityName());
            messageBody2.put("bindCode",activeInfo.getBindCode());
            messageBody2.put("activeNo",activeInfo.getActiveNo());
            messageBody2.put("versionName",order_class);
            messageBody2.put("createTime",DateUtils.now());

            MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
            log.info(" 五块钱分城变量消息:"+messageBody2.toString());
            sql.add("insert into t_mall_active_customer(ACTIVE_NO,QRCODE_ID,BIND_CODE,CUSTOMER_ID,OPEN_ID,CREATE_TIME,STATUS," +
                    "THIRD_OPEN_ID,SIGN,ORDER_MAIN_NO,NAME,CITY_NAME,ACTIVE_TYPE,SOURCE_CUSTOMER_ID,LEVEL,CITY_ID,IP_CITY_ID," +
                    "VERSION_DETAIL_ID,INVITE_NUM) " +
                    "values('" + sqlText(activeInfo.getActiveNo()) + "'," + activeInfo.getActiveQrcodeId() + ",'" + sqlText(activeInfo.getBindCode()) + "','" + sqlText(activeInfo.getUserId()) + "','','" + DateUtils.now() + "',0," +
                    "'','','"+orderMainNo+"',"+"'"+sqlText(activeInfo.getCityName())+"','"+sqlText(activeInfo.getCityName())+"',"+activeInfo.getActive().getActiveType()+",'"+(activeInfo.getSourceUserId().equals(activeInfo.getUserId()) ? "" : sqlText(activeInfo.getSourceUserId()))+"',"+level+",'"+(activeInfo.getCityId().isEmpty() ? "0" : sqlText(activeInfo.getCityId()))+"',"+cityId+","+
                    "'"+sqlText(versionDetailId) +"',"+getActiveInviteNum(activeInfo.getActiveNo())+")");
        } else {
            if (activeCustomer.getInt("STATUS") == 0) {
                sql.add("update t_mall_active_customer set ACTIVE_NO='" + sqlText(activeInfo.getActiveNo()) + "', QRCODE_ID=" +
                        activeInfo.getActiveQrcodeId() + ", CREATE_TIME='"+ DateUtils.now() + "', ORDER_MAIN_NO='" + orderMainNo + "', NAME='',"+
                        "CITY_NAME='"+sqlText(activeInfo.getCityName())+"',"+
                        "ACTIVE_TYPE="+activeInfo.getActive().getActiveType()+",CITY_ID='"+(activeInfo.getCityId().isEmpty() ? "0" : sqlText(activeInfo.getCityId()))+"',"+
                        "INVITE_NUM="+ getActiveInviteNum(activeInfo.getActiveNo())+
                        " where ID=" + activeCustomer.getInt("ID"));
            }
        }

        result = getSqlExecutorExtend().updateWithTrans(sql);

        //添加邀请记录
        if (result.success()) {
            t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
            inviteDetail.setInviteId(activeInfo.getInviteId() == null ? "" : activeInfo.getInviteId());
            inviteDetail.setBindCode(activeInfo.getBindCode());
            inviteDetail.setAcceptCustomerId(activeInfo.getUserId());
            inviteDetail.setStatus(0);
            inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            inviteDetail.setCustomerId(activeInfo.getSourceUserId());
            inviteDetail.setIp(HttpRequest.getRemoteHost(req));
            inviteDetail.setIsnew(1);
            inviteDetail.setVersionDetailId(versionDetailId);
            if (StringUtil.isNotEmpty(activeInfo.getInviteId())){
                result = saveActiveInvite(inviteDetail, activeInfo, true);
            }else{
                result = saveActiveInvite(inviteDetail);
            }
        }

        result.setDynamicData(orderMainNo);
        //送出订单

        Map<String, Object> cot = new HashMap<String, Object>();
        cot.put("userId", activeInfo.getUserId());
        cot.put("orderMainNo", orderMainNo);
        cot.put("ticketNo", "  ");

        MessageQueue.getInstance().send(SensorsEventConstant.submitOrder, cot);
        return result;
    }


    @Override
    public int getActiveInviteNum(String activeNo) {
        int num = 0;
        t_mall_active active = getSqlExecutorExtend_Read().query(t_mall_active.class, "SELECT * from t_mall_active a where a.ACTIVE_NO='" + sqlText(activeNo) + "' LIMIT 1");
        if (active.getInviteNum() != null && active.getInviteNum() != 0) {
            num = active.getInviteNum();
        } else {
            num = 9;
        }
        return num;
    }

    public int getCurentActiveInviteNum(String activeNo) {
        int num = 9;
        t_mall_active active = getSqlExecutorExtend_Read().query(t_mall_active.class, "");
        if (active.getInviteNum() != null && active.getInviteNum() != 0) {
            num = active.getInviteNum();
        } else {
            num = 9;
        }
        return num;
    }

    @Override
    public ServiceResult saveActiveShare(t_mall_active_share share) {
        ServiceResult result = new ServiceResult();
        int isSubscribe = 0;
        t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(share.getBindCode());
        if (qrcode != null) {
            share.setActiveQrcodeId(qrcode.getActiveQrcodeId());
        }
        result = insertIdentity(t_mall_active_share.class, share);
        //查询当前的这个人是否是关注状态
        t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(share.getCustomerId(), 100);
        if (customer != null) {
            Wxuser wxuser = GlobalLogics.getMallWechatLogic().getSingleUserInfo(customer.getChannelCustomerId());
            if (wxuser != null) {
                isSubscribe = wxuser.getSubscribe();
            }
        }
        if (qrcode != null) {
            SpyMemcachedUtil.getInstance().put("acitve_subscribe_" + share.getCustomerId(), qrcode);
        }
        result.setDynamicData(isSubscribe);
        return result;
    }

    @Override
    public ServiceResult saveActiveShare2(t_mall_active_share share) {
        ServiceResult result = new ServiceResult();
        int isSubscribe = 0;
        t_mall_active qrcode = getAcitveByBindCode(share.getBindCode());
        share.setActiveQrcodeId(0);
        result = insertIdentity(t_mall_active_share.class, share);
        //查询当前的这个人是否是关注状态
        t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(share.getCustomerId(), 100);
        if (customer != null) {
            Wxuser wxuser = GlobalLogics.getMallWechatLogic().getSingleUserInfo(customer.getChannelCustomerId());
            if (wxuser != null) {
                isSubscribe = wxuser.getSubscribe();
            }
        }
        SpyMemcachedUtil.getInstance().put("acitve_subscribe_" + share.getCustomerId(), qrcode);
        result.setDynamicData(isSubscribe);
        return result;
    }

    @Override
    public ServiceResult saveActiveInvite(t_mall_active_invite_detail inviteDetail) {
        ServiceResult result = new ServiceResult();

        if (inviteDetail.getCustomerId().equals(inviteDetail.getAcceptCustomerId())) {
            return result;
        }

        if (inviteDetail.getBindCode().isEmpty()) {
            result.addErrorMessage("绑定码错误");
            return result;
        }
        t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(inviteDetail.getBindCode());
        if (qrcode == null) {
            result.addErrorMessage("绑定码错误");
            return result;
        }
        t_mall_active active = getEnableActive(qrcode.getActiveNo(), DateUtils.now());
        if (active == null) {
            result.addErrorMessage("活动已过期或不存在");
            return result;
        }
        String sql = "select INVITE_ID from t_mall_active_invite where BIND_CODE='" + sqlText(inviteDetail.getBindCode()) + "' and CUSTOMER_ID='" + sqlText(inviteDetail.getCustomerId()) + "'";
        t_mall_active_invite invite = getSqlExecutorExtend().query(t_mall_active_invite.class, sql);
        List<String> inviteSql = new ArrayList<>();
        String inviteId;
        if (invite == null) {
            inviteId = String.valueOf(RandomUtils.generateId());
            inviteSql.add("insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE," +
                    "CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,VERSION_DETAIL_ID) values('" +
                    inviteId + "','" + sqlText(active.getActiveNo()) + "'," + qrcode.getActiveQrcodeId() + ",'" + sqlText(inviteDetail.getBindCode()) + "',"
                    + "'" + sqlText(inviteDetail.getCustomerId()) + "',0,0,0,'" + inviteDetail.getCreateTime() + "',0," +
                    active.getActiveType() + ",'" + sqlText(inviteDetail.getVersionDetailId()) + "')");
        } else {
            inviteId = invite.getInviteId();
        }

        inviteSql.add("insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,VERSION_DETAIL_ID) values('" + sqlText(inviteId) + "','" + inviteDetail.getCreateTime() + "','" + sqlText(inviteDetail.getBindCode()) + "'," +
                "'" + sqlText(inviteDetail.getCustomerId()) + "','" + sqlText(inviteDetail.getAcceptCustomerId()) + "','" + sqlText(inviteDetail.getIp()) + "'," + inviteDetail.getStatus() + "," +inviteDetail.getIsnew()+ ",'"+sqlText(inviteDetail.getVersionDetailId())+"')");
        if (!inviteSql.isEmpty()) {
            result = getSqlExecutorExtend().updateWithTrans(inviteSql);
        }

        return result;
    }

    private static String sqlText(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }




    public ServiceResult saveActiveInvite(t_mall_active_invite_detail inviteDetail, ActiveInfo activeInfo, boolean inviteSelf) {

        ServiceResult r = new ServiceResult();

        // When self-invites are not allowed, an invite to oneself returns an empty result without
        // saving anything, so callers see it as success, not as an error.
        if(!inviteSelf) {// 允许自己邀请自己
            if (inviteDetail.getCustomerId().equals(inviteDetail.getAcceptCustomerId()))
                return r;
        }
        // The bind code must exist and its activity must be enabled at the current time before any
        // detail row is written.
        if(inviteDetail.getBindCode().isEmpty()){
            r.addErrorMessage("绑定码错误");
            return r;
        }else{
            t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(inviteDetail.getBindCode());
            if(qrcode==null){
                r.addErrorMessage("绑定码错误");
                return r;
            }else{
                t_mall_active active = getEnableActive(qrcode.getActiveNo(), DateUtils.now());
                if(active == null) {
                    r.addErrorMessage("活动已过期或不存在");
                    return r;
                }
            }
        }

        String sql = "select INVITE_ID from t_mall_active_invite ai where ai.INVITE_ID='" + escapeSql(activeInfo.getInviteId()) + "' ";
        t_mall_active_invite invite = getSqlExecutorExtend().query(t_mall_active_invite.class, sql);

        List<String> inviteSql = new ArrayList<String>();
        String inviteId = activeInfo.getInviteId();

        int balance = 0;
        if(activeInfo.getTotalAmount().doubleValue() >0)
            balance = activeInfo.getTotalAmount().multiply(new BigDecimal(Double.toString(100))).intValue();// 转换给分为单位


        inviteSql.add("insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,BALANCE,VERSION_DETAIL_ID) " +
                "values('" +
                escapeSql(inviteId) +  "','" +
                escapeSql(inviteDetail.getCreateTime()) + "', '" +
                escapeSql(inviteDetail.getBindCode()) + "','" +
                escapeSql(inviteDetail.getCustomerId()) + "','" +
                escapeSql(inviteDetail.getAcceptCustomerId()) + "','" +
                escapeSql(inviteDetail.getIp()) + "'," +
                inviteDetail.getStatus() + "," +
                inviteDetail.getIsnew() + "," +
                balance + ",'"
                +escapeSql(inviteDetail.getVersionDetailId())+
                "')");
        if(!inviteSql.isEmpty()) {
            r = getSqlExecutorExtend().updateWithTrans(inviteSql);
        }

        return r;
    }
    /**
     * The default overload does not allow self-invites.
     */
    public ServiceResult saveActiveInvite(t_mall_active_invite_detail inviteDetail, ActiveInfo activeInfo) {
        return saveActiveInvite(inviteDetail,activeInfo,false);
    }


    @Override
    public ServiceResult saveQuestion(String customerId, QueryParams qp) {
        ServiceResult r = new ServiceResult();
        if(customerId.isEmpty()){
            r.addErrorMessage("");
        }
        String q1 = qp.getString("q1","").trim();
        String q2 = qp.getString("q2","").trim();
        String p = qp.getString("p","").trim();

        // Both answers are required and each is limited to 2000 characters, checked after
        // trimming.
        if(q1.isEmpty() || q2.isEmpty()){
            r.addErrorMessage("请填写问卷内容");
            return r;
        }else if(q1.length()>2000){
            r.addErrorMessage("问题一字符超出2000。");
            return r;
        }else if(q2.length()>2000){
            r.addErrorMessage("问题二字符超出2000。");
            return r;
        }
        String sql = "insert into t_mall_question (CUCSTOMER_ID,Q1,Q2,CREATE_TIME) values('"+escapeSql(customerId)+"','"+escapeSql(q1)+"','"+escapeSql(q2)+"','"+ DateUtils.now() +"')";
        getSqlExecutorExtend().updateWithTrans(sql);
        // The cash ticket for parameter p is activated only after the answers are stored.
        GlobalLogics.getMallCashTicketLogic().fastActiveCashticket(customerId,p);
        return r;
    }

    @Override
    public RecordSet getEnableActiveForOption() {
        // END_TIME is compared as text with today's date, so an activity stays listed through its
        // end day.
        String sql = "select ACTIVE_NO,ACTIVE_NAME from t_mall_active where status=1 and '"+ DateUtils.date() +"'<=END_TIME";
        return getSqlExecutor().executeRecordSet(sql,1);
    }

    @Override
    public RecordSet getEnableActiveForOption(Integer activeType) {
        String sql = "select ACTIVE_NO,ACTIVE_NAME from t_mall_active where  status=1 "+" and ACTIVE_TYPE ="+activeType+" and '"+ DateUtils.date() +"'<=END_TIME";
        return getSqlExecutor().executeRecordSet(sql,300);
    }

    @Override
    public ServiceResult saveSanRecord(t_mall_active_qrcode qrcode, String customerId, int isNew, Record version) {
        ServiceResult r = new ServiceResult();
        int qrcodeId = 0;
        String bindCode="";
        if(qrcode!=null) {
            qrcodeId = qrcode.getActiveQrcodeId();
            bindCode = qrcode.getBindCode();
        }
        // A null qrcode is stored with id 0 and an empty bind code.
        String sql = "insert into t_mall_active_scan(ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,CREATE_TIME,ISNEW,VERSION_DETAIL_ID) values("+qrcodeId+",'"+escapeSql(bindCode)+"','" + escapeSql(customerId) + "','"+ DateUtils.now() +"'," + isNew + ",'"+escapeSql(version.getString("VERSION_DETAIL_ID",""))+"')";
        getSqlExecutor().executeUpdate(sql);
        return r;
    }

    @Override
    public t_mall_active_qrcode getAcitveQrCodeByBindCode(String bindCode) {
        String sql = "select * from t_mall_active_qrcode where bind_code='"+escapeSql(bindCode)+"'";
        return getSqlExecutorExtend_Read().query(t_mall_active_qrcode.class, sql, 300);
    }
    private t_mall_active getAcitveByBindCode(String bindCode) {
        String sql = "select * from t_mall_active where bind_code='"+escapeSql(bindCode)+"'";
        return getSqlExecutorExtend_Read().query(t_mall_active.class, sql, 300);
    }

    public boolean existsWhiteList(String customerId,int whiteType){
        String sql = "select 1 from t_mall_white_list where CUSTOMER_ID='"+escapeSql(customerId)+"' and WHITE_TYPE="+whiteType;
        Object o = getSqlExecutor_Read().executeScalar(sql,10);
        // Any returned row means the customer is on the list. No row gives null.
        return o!= null;
    }
    private int getShareCount(String customerId, String bindCode) {
        // White-list type 1 exempts the customer from share counting.
        if(existsWhiteList(customerId,1))
            return 0;
        // Only shares with RESULT 'success' for this customer and bind code count toward the
        // limit.
        String sql = "select count(1) from t_mall_active_share where RESULT='success' and  CUSTOMER_ID='"+escapeSql(customerId)+"' and BIND_CODE='"+escapeSql(bindCode)+"'";
        return (int)getSqlExecutor_Read().executeIntScalar(sql,0L);
    }


    @Override
    public ServiceResult shareBefore(String customerId, String bindCode, HttpServletRequest req, int types, String source) {
        ServiceResult r = new ServiceResult();
        if(bindCode.isEmpty()){
            r.addErrorMessage("绑定码不能为空");
            return r;
        }

        String versionDetailId = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(req, bindCode);
        int level=1;

        t_sys_city localCity = LocalUtils.getCityByIp(req);
        // If several rows exist, the one with the highest status is taken.
        String sql = "select LEVEL from t_mall_active_customer where CUSTOMER_ID='"+escapeSql(customerId)+"' and BIND_CODE='"+escapeSql(bindCode)+"' order by status desc limit 0,1";
        Record customerActive1 = getSqlExecutor_Read().executeRecord(sql);


        t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(bindCode);
        if(qrcode == null){
            r.addErrorMessage("绑定码不存在");
            return r;
        }
        t_mall_active active = getActiveCache(qrcode.getActiveNo());

        // A customer already recorded for this bind code keeps the stored level, which defaults to
        // 1 if the column is empty.
        if (customerActive1.size() > 0) {
            level = (int) customerActive1.getInt("LEVEL", 1L);
        } else {
            // 新参与者：层级取邀请人层级加一
            if (!source.isEmpty()) {

                sql = "select LEVEL from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(source) + "' and BIND_CODE='" + escapeSql(bindCode) + "' order by status desc limit 0,1";
                customerActive1 = getSqlExecutor_Read().executeRecord(sql, 300);
                if (customerActive1.size() > 0) {
                    level = (int) customerActive1.getInt("LEVEL",0L)+1;
                } else {
                    level = 2;
                }
            }
            // The new participant row starts with status 0. Its city id and IP city id both come
            // from the request IP, or 0 when no city is found.
            int num = getActiveInviteNum(qrcode.getActiveNo());
            getSqlExecutorExtend().updateWithTrans("insert into t_mall_active_customer(ACTIVE_TYPE,BIND_CODE,CUSTOMER_ID,STATUS,LEVEL,CREATE_TIME,CITY_ID,IP_CITY_ID,SOURCE_CUSTOMER_ID,VERSION_DETAIL_ID,INVITE_NUM) " +
                    " values("+active.getActiveType()+",'" + escapeSql(bindCode) + "','" + escapeSql(customerId) + "',0," + level + ",'"+ DateUtils.now() +"',"+(localCity!=null?localCity.getCityId().intValue():0) +","+(localCity!=null?localCity.getCityId().intValue():0) +",'"+escapeSql(source)+"','"+escapeSql(versionDetailId)+"',"+num+")");
        }

        boolean isLocal = true;
        if(active!=null) {
            active.getCityId().intValue();
        }

        if(qrcode!=null){
            if(qrcode.getShareMedia().isEmpty()){
                r.addErrorMessage("没有可分享的链接");
            }else {
                String mediaId = qrcode.getShareMedia();
                Record media = GlobalLogics.getMallWechatLogic().getMediaByMediaId(mediaId, 300);
                if (media.size() > 0) {
                    String url = media.getString("URL");
                    url = getShareLink(customerId, level, url, bindCode, types);
                    media.put("URL", url);
                    String imageUrl = media.getString("IMAGE_URL");
                    // The stored image path is relative, so the configured web host is put in
                    // front of it.
                    imageUrl = "http://" + GlobalConfig.get().getString("server.web.host") + "" + imageUrl;
                    media.put("IMAGE_URL", imageUrl);

                    String v = getActiveVersion(customerId, bindCode);
                    media.put("version", v);

                    String digest = media.getString("DIGEST");
                    media.put("cityId", localCity == null ?0: localCity.getCityId().intValue() );

                    t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(customerId, 500);
                    if(customer != null){
                        // "路人甲" is used when the customer is unknown or has an empty nickname.
                        digest += (customer.getNickName().isEmpty() ? "路人甲" : customer.getNickName()) + "喊你一起吃悦享。";
                    }else{
                        digest += "路人甲喊你一起吃悦享。";
                    }
                    media.put("DIGEST", digest);

                    r.setDynamicData(media);

                    // Type 2 QR codes cap successful shares per customer. The media data is
                    // already set, so the caller still gets it along with the error. Whitelisted
                    // customers count as 0 shares, so they are blocked only when the cap is 0 or
                    // less.
                    if(qrcode.getQrcodeType().intValue()==2){
                        int shareCount = qrcode.getShareCount();
                        if(getShareCount(customerId,bindCode)>=shareCount){
                            r.addErrorMessage("超出分享限制");
                        }
                    }

                } else {
                    r.addErrorMessage("没有可分享的链接");
                }
            }
        }else {
            r.addErrorMessage("绑定码不存在");
        }
        return r;
    }

    @Override
    public boolean activePaySuccessRecord(t_mall_order_main orderMain, HttpServletRequest req) {
        // The request is not used. The order entity alone decides the result.
        return activePaySuccessRecord(orderMain);
    }

    @Override
    public boolean activePaySuccessRecord(String orderMainNo) {
        // Loads the order by its main number and passes it on to the entity overload.
        t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, orderMainNo);
        return activePaySuccessRecord(orderMain);
    }



    @Override
    public boolean activePaySuccessRecord(t_mall_order_main orderMain) {
        boolean b = false;

        // 同一订单的支付成功处理只执行一次
        String orderKey = orderMain.getOrderMainNo() + ":Active:PaySucess";
        Long tempNum = SpyMemcachedUtil.getInstance().incr(orderKey, 1, 1, 600);
        if (tempNum < 2) {
            if (orderMain.getOrderClass() == OrderConstants.OrderClass.activeOrder
                || orderMain.getOrderClass() == OrderConstants.OrderClass.cityCrowdOrder
                    || orderMain.getOrderClass() == OrderConstants.OrderClass.wishOrder
                    || orderMain.getOrderClass() == OrderConstants.OrderClass.makeFlag) {
                String versionDetailId = orderMain.getVersionDetailId();
                orderMain.getReleaseSystemId();
                orderMain.getSubBindCode();

                String bindCode = orderMain.getBindCode();
                String tempCode = orderMain.getBindCode();
                log.info("支付成功后调用,订单号:" + orderMain.getOrderMainNo() + "," + orderMain.getActiveNo() + ",绑定码:" + bindCode);

                // 发放抵用券
                ServiceResult result = GlobalLogics.getMallCashTicketLogic().sendCashticketAsynchronous(orderMain.getCustomerId(), bindCode, versionDetailId);

                orderMain.setBindCode(tempCode);
                t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(orderMain.getBindCode());
                String inviteId = "";
                Map<String, Object> messageBody2 = new HashMap<>();
                if (qrcode != null) {
                    List<String> sql = new ArrayList<>();
                    String ip = "";
                    int cityId = 0;
                    String cityName = "";
                    sql.add("insert into t_mall_active_pay_record(ACTIVE_NO,QRCODE_ID,BIND_CODE,CUSTOMER_ID,PAY_AMOUNT,PAY_TIME,SEND_CASHTICKET_SUCCESS,IP,CITY_NAME,CITY_ID,VERSION_DETAIL_ID) " +
                            "values('" + escapeSql(qrcode.getActiveNo()) + "'," + qrcode.getActiveQrcodeId() + ",'" + escapeSql(orderMain.getBindCode()) + "','" + escapeSql(orderMain.getCustomerId()) + "'," +
                            orderMain.getPayAmount() + ",'" + escapeSql(orderMain.getPayTime()) + "'," + result.success() + ",'" + ip + "','" + cityName + "','" + cityId + "','" + escapeSql(versionDetailId) + "')");

                    sql.add("update t_mall_order_main set status=16,COMPLETE_TIME='" + DateUtils.now() + "' where ORDER_MAIN_NO='" + escapeSql(orderMain.getOrderMainNo()) + "'");
                    sql.add("update t_mall_order set status=16,COMPLETE_TIME='" + DateUtils.now() + "' where ORDER_MAIN_NO='" + escapeSql(orderMain.getOrderMainNo()) + "'");
                    Record inv = getSqlExecutor().executeRecord("select INVITE_DETAIL_ID,INVITE_ID,CUSTOMER_ID from  t_mall_active_invite_detail where ACCEPT_CUSTOMER_ID='" + escapeSql(orderMain.getCustomerId()) + "' and BIND_CODE='" + escapeSql(orderMain.getBindCode()) + "' ORDER BY CREATE_TIME desc limit 1");
                    inviteId = inv.getString("INVITE_ID", "");
                    if (inv.size() == 0) {
                        inv = getSqlExecutor().executeRecord("select INVITE_DETAIL_ID,INVITE_ID,CUSTOMER_ID from  t_mall_active_invite_detail where ACCEPT_CUSTOMER_ID='" + escapeSql(orderMain.getCustomerId()) + "' ORDER BY CREATE_TIME desc limit 1");
                    }
                    if (inv.size() > 0) {
                        sql.add("update t_mall_active_invite_detail set status=1,ORDER_MAIN_NO='" + escapeSql(orderMain.getOrderMainNo()) + "' where INVITE_DETAIL_ID=" + inv.getString("INVITE_DETAIL_ID"));
                        sql.add("update t_mall_active_invite set INVITE_COUNT=INVITE_COUNT+1,BALANCE_COUNT=BALANCE_COUNT+1  where INVITE_ID='" + escapeSql(inv.getString("INVITE_ID")) + "'");
                    }
                    String sourceCustomerId = inv.getString("CUSTOMER_ID", "");
                    int num = getActiveInviteNum(qrcode.getActiveNo());
                    if (sourceCustomerId.isEmpty()) {
                        sql.add("update t_mall_active_customer set status=1,GIVE_SHARE_COUNT=" + qrcode.getGiveShareCount() + ",INVITE_NUM=" + num + ",SOURCE_CUSTOMER_ID='" + escapeSql(sourceCustomerId) + "' where CUSTOMER_ID='" + escapeSql(orderMain.getCustomerId()) + "' and BIND_CODE='" + escapeSql(orderMain.getBindCode()) + "' and status=0");
                    } else {
                        sql.add("update t_mall_active_customer set status=1,GIVE_SHARE_COUNT=" + qrcode.getGiveShareCount() + ",INVITE_NUM=" + num + ",SOURCE_CUSTOMER_ID='" + escapeSql(sourceCustomerId) + "' where CUSTOMER_ID='" + escapeSql(orderMain.getCustomerId()) + "' and BIND_CODE='" + escapeSql(orderMain.getBindCode()) + "' and status=0");
                    }
                    b = getSqlExecutor().executeUpdate(sql) > 0;
                    if (b) {
                        Map<String, Object> cot = new HashMap<>();
                        cot.put("userId", orderMain.getCustomerId());
                        cot.put("orderMainNo", orderMain.getOrderMainNo());
                        MessageQueue.getInstance().send(SensorsEventConstant.confirmGoods, cot);

                        messageBody2.put("userId", orderMain.getCustomerId());
                        messageBody2.put("dataFrom", "活动支付订单");
                        messageBody2.put("bindCode", orderMain.getBindCode());
                        messageBody2.put("activeNo", orderMain.getActiveNo());
                        messageBody2.put("createTime", DateUtils.now());
                        messageBody2.put("versionName", OrderConstants.OrderClass.makeFlag);
                        MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
                    }
                }


                Record active = getActive(qrcode.getActiveNo());

                t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(orderMain.getCustomerId(), 3600);
                t_mall_active_customer activeCustomer = getSqlExecutorExtend_Read().query(t_mall_active_customer.class, "select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(orderMain.getCustomerId()) + "' and BIND_CODE='" + escapeSql(orderMain.getBindCode()) + "' limit 1");
                if (orderMain.getOrderClass() == OrderConstants.OrderClass.makeFlag) {
                    String sql = "SELECT t.TICKET_NO from t_mall_cashticket_customer c JOIN t_mall_cashticket t on t.TICKET_ID=c.TICKET_ID  JOIN t_mall_cashticket_batch b on b.TICKET_BATCH_ID=t.TICKET_BATCH_ID   where c.BIND_CODE='" + escapeSql(orderMain.getBindCode()) + "'  and c.CUSTOMER_ID='" + escapeSql(orderMain.getCustomerId()) + "'  and c.CREATE_TIME>=date_add(now(),interval -2 day) and b.USER_VISIBLE=0 LIMIT 1";
                    Object ticketNo = getSqlExecutorExtend().executeScalar(sql);
                    Record r = new Record();
                    r.put("width", 130);
                    r.put("height", 130);
                    r.put("activeNo", orderMain.getActiveNo());
                    r.put("openId", customer.getChannelCustomerId());
                    r.put("customerId", orderMain.getCustomerId());
                    GlobalConfig.get().getString("server.web.host", "");
                    String picPushKey = orderMain.getCustomerId() + ":PicMessage";
                    String message = "";
                    if (ticketNo != null) {
                        message = " 欢迎你加入这个有趣的活动！\n\n课程二维码已经发送给你，扫描二维码可获网络课程的购买资格。\n\n" +
                                "Wake健身课的兑换码为【{0}】。需要下载Wake瑜伽App，进行瑜伽课程的兑换。\n\n" +
                                "另外还可以分享「咸鱼先翻半个身」的行动海报，让你的朋友一起来加入#轻努力行动#吧～";
                        message = MessageFormat.format(message, ticketNo.toString());
                    }
                    r.put("ticketNo", message);
                    r.put("bindcode", orderMain.getBindCode());
                    GlobalLogics.getCustomerQrcodeLogic().pushPic4Active(r);
                    SpyMemcachedUtil.getInstance().put(picPushKey, r, 60 * 60 * 48);
                    if (!activeCustomer.getCustomerId().equals(activeCustomer.getSourceCustomerId()) && !activeCustomer.getSourceCustomerId().isEmpty()) {
                        log.info("邀请人不为空，发送消息:");
                        t_mall_customer customerSource = GlobalLogics.getMallCustomerLogic().getCustomer(activeCustomer.getSourceCustomerId(), 3600);
                        t_mall_active_customer activeCustomerSource = getSqlExecutorExtend().query(t_mall_active_customer.class, "select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(activeCustomer.getSourceCustomerId()) + "' and status=1 and active_type=" + active.getString("ACTIVE_TYPE", "17") + "  ORDER BY CREATE_TIME desc LIMIT 1 ", 60);
                        int ban = (int) activeCustomerSource.getInviteNum();
                        Record inv = getActiveInvite(orderMain.getBindCode(), customerSource.getCustomerId());
                        ban = (int) activeCustomerSource.getInviteNum() - (int) inv.getInt("count");
                        if (ban < 0) {
                            ban = 0;
                        }
                        String temp = GlobalLogics.getMallWechatLogic().getPushMessageContentByKeyWord((int) active.getInt("PAY_KEYWORD_ID"), customer.getNickName(), String.valueOf(ban));
                        JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), customerSource.getChannelCustomerId(), temp);
                        String key = orderMain.getCustomerId() + ":MakeFlag:Isjoin";
                        SpyMemcachedUtil.getInstance().put(key, 1, 60 * 60 * 24);
                    }
                }
                if (active.size() > 0 && active.getInt("PAY_KEYWORD_ID") != 0) {
                    Record keyword = GlobalLogics.getMallWechatLogic().getKeyword((int) active.getInt("PAY_KEYWORD_ID"));
                    if (keyword.size() > 0) {
                        t_mall_weixin_media media = getSqlExecutorExtend_Read().query(t_mall_weixin_media.class, "select * from t_mall_weixin_media where media_id='" + escapeSql(keyword.getString("MEDIA_ID")) + "'", 100);
                        if (media != null) {
                            long ban = 2;
                            String desc = media.getDigest().replace("$count", ban < 0 ? "0" : String.valueOf(ban));
                            String imgUrl = media.getImageUrl();
                            imgUrl = ImageMerge.getImageResoure(imgUrl);
                            String url = media.getUrl();
                            url = getShareLink(activeCustomer.getSourceCustomerId(), activeCustomer.getLevel(), url, orderMain.getBindCode(), 2, inviteId);
                            Wxuser wxuser = GlobalLogics.getMallWechatLogic().getSingleUserInfo(customer.getChannelCustomerId());
                            if (wxuser != null && wxuser.getSubscribe() == 1) {
                                JwMultiCustomerAPI.sendNews(WeixinEntity.getAccessToken(), customer.getChannelCustomerId(), media.getTitle(), desc, url, imgUrl);
                            }
                        }
                    }
                }
                // ACTIVE_TYPE 为 1 的活动，支付后给邀请人推送消息
                if (activeCustomer != null && "1".equals(active.getString("ACTIVE_TYPE", "0"))
                        && !activeCustomer.getCustomerId().equals(activeCustomer.getSourceCustomerId()) && !activeCustomer.getSourceCustomerId().isEmpty()) {
                    t_mall_customer customerSource = GlobalLogics.getMallCustomerLogic().getCustomer(activeCustomer.getSourceCustomerId(), 3600);
                    t_mall_active_customer activeCustomerSource = getSqlExecutorExtend().query(t_mall_active_customer.class, "select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(activeCustomer.getSourceCustomerId()) + "' and status=1 and active_type=1  ORDER BY CREATE_TIME desc LIMIT 1 ", 60);
                    String web = "http://" + GlobalConfig.get().getString("server.web.host", "wechat.shop.example");
                    String url = web + "/active/act_fit/fit_start.html";
                    boolean flag = false;
                    int level = 1;
                    int ban = (int) activeCustomer.getInviteNum();
                    String context = "";
                    if (activeCustomerSource != null) {
                        Record inv = getActiveInvite(orderMain.getBindCode(), customerSource.getCustomerId());
                        ban = (int) activeCustomerSource.getInviteNum() - (int) inv.getInt("count");
                        if (ban < 0) {
                            ban = 0;
                        }
                        // 检查指定活动是否仍在进行
                        String activeNo = "3196470476157590653";
                        t_mall_active checkActive = getEnableActive(activeNo, DateUtils.now());
                        if (checkActive == null) {
                            log.info("活动号:" + activeNo + "活动结束");
                        } else {
                            if (StringUtil.isEmpty(activeCustomerSource.getName())) {
                                if (activeCustomer.getName().indexOf("北京") >= 0) {
                                    flag = true;
                                    ban = 4 - (int) inv.getInt("count");
                                    if (ban < 0) {
                                        ban = 0;
                                    }
                                }
                            } else {
                                if (activeCustomerSource.getCityName().indexOf("北京") >= 0) {
                                    flag = true;
                                    ban = 4 - (int) inv.getInt("count");
                                    if (ban < 0) {
                                        ban = 0;
                                    }
                                }
                            }
                            if (flag) {
                                log.info("邀请用户:" + activeCustomerSource.getCustomerId() + ",城市北京");
                            }

                            messageBody2 = new HashMap<>();
                            messageBody2.put("userId", orderMain.getCustomerId());
                            messageBody2.put("dataFrom", "被邀请购买");
                            messageBody2.put("bindCode", orderMain.getBindCode());
                            messageBody2.put("activeNo", orderMain.getActiveNo());
                            messageBody2.put("versionName", flag ? "北京" : "其他城市");
                            messageBody2.put("createTime", DateUtils.now());
                            MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
                        }
                        level = (int) activeCustomerSource.getLevel();
                        url = getShareLink(customerSource.getCustomerId(), level, url, orderMain.getBindCode(), 2, inviteId);
                        if (activeCustomerSource.getStatus() == 1) {
                            context = "好友" + customer.getNickName() + "刚刚收到你的邀请，正式加入了好友邀请计划！\n" +
                                    "您离免费领取鲜享还差" + ban + "个好友，加油！\n" +
                                    "<a href='" + url + "'>点点点这里分享给好友赢更多鲜享大福利……</a>";
                        } else {
                            context = "";
                        }
                    } else {
                        Record inv = getActiveInvite(orderMain.getBindCode(), orderMain.getCustomerId());
                        ban = (int) activeCustomer.getInviteNum() - (int) inv.getInt("count");
                        if (ban < 0) {
                            ban = 0;
                        }
                        url = getShareLink(customerSource.getCustomerId(), level, url, orderMain.getBindCode(), 2, inviteId);
                        context = "已经有" + inv.getInt("count") + "个好友，通过您分享到朋友圈的鲜享福利链接，换购了鲜享大礼包。现在您只要点开下面蓝色的链接，支付5块钱，再邀请" + ban + "个好友，就能免费获得价值96元的鲜享六盒装。" +
                                "<a href='" + url + "'>点点点这里分享给好友赢更多鲜享大福利……</a>";
                    }

                    if (!context.isEmpty()) {
                        JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), customerSource.getChannelCustomerId(), context);
                    }
                }
            }
            if (orderMain.getBindCode() != null && "3118776621472380106".equals(orderMain.getBindCode())) {
                //进行更新邀请新用户成功
                String sql = "update t_mall_customer_invite_relation set status = 1 where NEW_CUSTOMER_ID = '" + escapeSql(orderMain.getCustomerId()) + "'";
                getSqlExecutor().executeUpdate(sql);
            }
            if (orderMain.getOrderClass() == OrderConstants.OrderClass.marketOfflineOrder) {
                List<String> sqlList = new ArrayList<>();
                sqlList.add("update t_mall_order_main set status=16,COMPLETE_TIME='" + DateUtils.now() + "' where ORDER_MAIN_NO='" + escapeSql(orderMain.getOrderMainNo()) + "'");
                sqlList.add("update t_mall_order set status=16,COMPLETE_TIME='" + DateUtils.now() + "' where ORDER_MAIN_NO='" + escapeSql(orderMain.getOrderMainNo()) + "'");
                b = getSqlExecutorExtend().updateWithTrans(sqlList).success();
            }
        }
        return b;
    }

    @Override
    public boolean insertActiveCustomer(String customerId, String openId, String thirdOpenId, String bindCode, String sign) {
        t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(bindCode);
        String sql = "select ID,STATUS from t_mall_active_customer where BIND_CODE='" + escapeSql(bindCode) + "' and OPEN_ID='" + escapeSql(openId) + "'";
        Record r = getSqlExecutor_Read().executeRecord(sql, 600);
        if (r.size() > 0) {
            return true;
        }
        sql = "insert into t_mall_active_customer(ACTIVE_NO,QRCODE_ID,BIND_CODE,CUSTOMER_ID,OPEN_ID,CREATE_TIME,STATUS,THIRD_OPEN_ID,SIGN,INVITE_NUM) values('" + escapeSql(qrcode.getActiveNo()) + "'," + qrcode.getActiveQrcodeId() + ",'" + escapeSql(bindCode) + "','" + escapeSql(customerId) + "','" + escapeSql(openId) + "','" + DateUtils.now() + "',0,'" + escapeSql(thirdOpenId) + "','" + escapeSql(sign) + "'," + getActiveInviteNum(qrcode.getActiveNo()) + ")";
        return getSqlExecutor().executeUpdate(sql) > 0;
    }




    @Override
    public ServiceResult activeVisitor(Context cxt, String bindCode, String micOpenId, String sign) {
        ServiceResult result = new ServiceResult();
        // The lookup matches the bind code and the open id from the context together; the
        // visitor's own open id is not the third-party id, which is stored only on update.
        String sql = "select ID,STATUS from t_mall_active_customer where BIND_CODE='" + escapeSql(bindCode) + "' and OPEN_ID='" + escapeSql(cxt.getOpenId()) + "'";
        Record r = getSqlExecutor_Read().executeRecord(sql, null);
        String id = "";
        int status = 0;
        if (r.size() > 0) {
            id = r.getString("ID");
            status = (int) r.getInt("STATUS");
            // Statuses 1 and 2 mean the visitor has already joined or already claimed, so the call
            // returns early with that status and writes nothing.
            if (status == 1 || status == 2) {
                result.setDynamicData(status);
                return result;
            }
            List<String> sql1 = new ArrayList<>();
            // The ID read by the query above is concatenated unquoted, so it must stay numeric.
            // The update runs only when the existing status is neither 1 nor 2, and it sets the
            // status to 1.
            sql1.add("update t_mall_active_customer set STATUS=1,THIRD_OPEN_ID='" + escapeSql(micOpenId) + "',UPDATE_TIME='" + DateUtils.now() + "',SIGN='" + escapeSql(sign) + "' where ID=" + id);
            result = getSqlExecutorExtend().updateWithTrans(sql1);
            // The dynamic data holds the status from before the update, not the new value 1, so
            // callers can tell a first activation (usually 0) from an earlier one.
            result.setDynamicData(status);
            return result;
        } else {
            result.addErrorMessage("没有参与过");
            return result;
        }
    }

    @Override
    public RecordSet getCustomerActive(String customerId) {
        String sql = "select t1.* from t_mall_active_customer t1 inner join  t_mall_active t2 on t1.active_no=t2.active_no" +
                " where t1.CUSTOMER_ID='" + escapeSql(customerId) + "' and t1.status>=1 and t1.ACTIVE_TYPE=0 and t2.status=1 ";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, 300);
        for (Record r : rs) {
            // Any status other than 2 is reported as "1", since the query keeps only rows with
            // status of at least 1.
            String success = r.getInt("STATUS") == 2 ? "2" : "1";
            r.put("success", success);
        }
        return rs;
    }

    @Override
    public Record getCustomerActive(String customerId, String bindCode, Integer activeType) {
        String sql = "select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(customerId) + "' " +
                " and ACTIVE_TYPE=" + activeType + " " +
                " and status>=1   limit 1 ";       //已领取加满人数后可以重复更换地址
        return getSqlExecutor_Read().executeRecord(sql);
    }

    public Record getCustomerActive4New(String customerId, String bindCode, Integer activeType) {
        String sql = "select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(customerId) + "' " +
                " and ACTIVE_TYPE=" + activeType + " " +
                " and status=1   limit 1 ";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public Record getCustomerMicrosoftActive(String customerId, String bindCode) {
        // Status greater than 1 means only rows that have moved past the joined state are
        // returned.
        String sql = "select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(customerId) + "' and BIND_CODE='" + escapeSql(bindCode) + "' and status>1";
        return getSqlExecutor_Read().executeRecord(sql);
    }


    @Override
    public Record activeBuyOrder(Context ctx, ActiveOrder activeOrder, HttpServletRequest req, HttpServletResponse response) {

        Record rd = new Record();
        rd.put("addrId", activeOrder.getAddrId());
        rd.put("deliver", activeOrder.getDeliver());
        rd.put("cashno", activeOrder.getCashno());
        rd.put("bindcode", activeOrder.getBindCode());
        rd.put("channelId", "1");
        rd.put("buyType", 0);
        rd.put("orderType", 1);
        rd.put("payType", 2);
        rd.put("limitCount", 4);
        rd.put("spec", 4);

        Record activeCustomer = getSqlExecutor_Read().executeRecord("select * from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(activeOrder.getCustomerId()) + "' and BIND_CODE='" + escapeSql(activeOrder.getBindCode()) + "'");
        if (activeCustomer.size() == 0) {
            return Record.of("status", 0, "url", "", "orderno", "", "message", "活动记录不存在");
        }
        // Status is compared as a string, so it must read back as exactly "0" or "2" for these
        // checks to fire.
        if (activeCustomer.getString("STATUS").equals("0")) {
            return Record.of("status", 0, "url", "", "orderno", "", "message", "没有参与活动");
        }
        if (activeCustomer.getString("STATUS").equals("2")) {
            return Record.of("status", 0, "url", "", "orderno", "", "message", "已经领取，不能重复领取");
        }

        GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城-活动", false, "Import", "json:" + rd.toString());

        Record addr = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(ctx, activeOrder.getAddrId());  //判断地址

        // An address that is not found (size 0) passes this check; only a found address outside
        // province 110000 is rejected.
        if (addr.size() > 0 && addr.getInt("PROVINCE_ID") != 110000) {
            return Record.of("status", 0, "url", "", "orderno", "", "message", "本活动只针对北京地区");
        }

        // The order record above is built with fixed values: channel 1, buy type 0, order type 1,
        // pay type 2, limit 4 and spec 4.
        ServiceResult result = GlobalLogics.getMallOrderLogic().createOrder(req, ctx, rd);

        GlobalLogics.getMallOrderLogic().saveOrderlog("自主商城-活动", result.success(), "Import", result.getFirstErrorMessage() + "," + result.getFirstErrorDescription());

        int status = result.success() ? 1 : 0;
        String message = result.getFirstErrorMessage();
        String payJsUrl = "";
        String mainOrderNo = "";
        if (result.success()) {
            mainOrderNo = (String) result.getDynamicData();
            Record s = GlobalLogics.getMallOrderLogic().pay(ctx, mainOrderNo, true, req);
            // Pay type 6 with status 5 writes an Alipay form straight into the response. The
            // method still returns a record, so the caller must not write to the response again.
            if (s.getInt("payType") == 6 && s.getInt("status") == 5) {
                try {
                    response.setContentType("text/html;charset=" + s.getString("alipay_CHARSET"));
                    response.getWriter().write(s.getString("alipay_form"));
                    response.getWriter().flush();
                    response.getWriter().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // From here the status comes from the pay result, not the create-order result. Only
            // status 6 marks the claim as done.
            status = (int) s.getInt("status");
            payJsUrl = s.getString("url");
            if (status == 6) {
                //更新客户活动
                String deliverDate = activeOrder.getDeliver().split("\\|")[0];
                if (!deliverDate.isEmpty()) {
                    List<String> udpatSql = new ArrayList<>();
                    udpatSql.add("update t_mall_active_customer set status=2 where CUSTOMER_ID='" + escapeSql(activeOrder.getCustomerId()) + "' and BIND_CODE='" + escapeSql(activeOrder.getBindCode()) + "'");
                    udpatSql.add("update t_mall_active_deliver set QUANTITY=QUANTITY+1 where DELIVER_TIME='" + escapeSql(deliverDate) + "'");
                    // These two updates run in one call without the transaction wrapper used in
                    // activeVisitor.
                    getSqlExecutor().executeUpdate(udpatSql);
                }
            }
        }
        return Record.of("status", status, "url", payJsUrl, "orderno", mainOrderNo, "message", message);
    }


    @Override
    public Record isJoinActive(String bindCode, String customerId, HttpServletRequest req, String source) {
        return isJoinActiveByType(bindCode, customerId, req, source, 1);
    }

    @Override
    public Record isJoinActive(String bindCode, String customerId, HttpServletRequest req, String source, int activeType) {
        return isJoinActiveByType(bindCode, customerId, req, source, activeType);
    }

    /**
     * @param bindCode     活动编号
     * @param customerId   用户编号
     * @param req          http
     * @param source       来源
     * @param activeType   活动类型
     * @return :     -1 未参与过  3陌生人领取（白名单） 4 活动结束  其余为参与记录的最大状态
     */
    private Record isJoinActiveByType(String bindCode, String customerId, HttpServletRequest req, String source, int activeType) {
        // The highest status over all of this customer's rows of this type is taken, regardless of
        // the bind code.
        String sql = "select max(status) status from t_mall_active_customer where ACTIVE_TYPE=" + activeType + " and CUSTOMER_ID='" + escapeSql(customerId) + "'";
        Object o = getSqlExecutor_Read().executeScalar(sql);
        String v = getActiveVersion(customerId, bindCode);



        Record r = GlobalLogics.getMallConsigneeLogic().getCustomerLocation(customerId);  //5块钱定位逻辑
        int cityId = 0;
        String cityName="";
        if (r != null) {
            cityId = (int) r.getInt("cityId");
            t_sys_city city = GlobalLogics.getMallCommonLogic().getEnableCityByCityId(cityId);
            if(city==null){
                log.info("没有用户的定位记录");
            }else {
                // The city is never null in this branch, so the null checks here always take the
                // non-null side.
                cityId = city == null ? 0 : city.getCityId();
                cityName = city == null ? "" : city.getCityName();
                log.info("用户定位的城市是:" + cityName);
            }
        }

        if(StringUtil.isEmpty(cityName)) {
            // When location gives no city, the city chosen at a status-1 type-1 purchase is used
            // as a fallback.
            Object o1=getSqlExecutorExtend_Read().executeScalar("SELECT c.CITY_NAME from t_mall_active_customer c where c.CUSTOMER_ID='" + escapeSql(customerId) + "' and c.ACTIVE_TYPE=1  and c.`STATUS`=1 LIMIT 1 ");
            cityName=o1==null?"":o1.toString();
            log.info("用户购买五块钱选择的城市:" + cityName);
        }


        t_mall_active active=new t_mall_active();
        if(StringUtil.isNotEmpty(bindCode)){
            active=this.getActive4Bindcode(bindCode);
            // An empty bind code skips the expiry check. The active stays a new empty object, so
            // expired may be null.
            t_mall_active tempActive = getEnableActive(active.getActiveNo(), DateUtils.now());
            if(tempActive==null){
                return Record.of("status", 4, "version", v, "city",cityId,"cityName",cityName,"expired",active.getEndTime());
            }
        }


        //陌生人领取 判断是否有白名单
        if (existsWhiteList(customerId, 1)) {
            return Record.of("status", 3, "version", v, "city",cityId,"cityName",cityName,"expired",active.getEndTime());
        }

        //是否领取
        if (o != null)
            if ("1".equals(o.toString())) {
                // Both branches return the same record; the max status is passed on as a string.
                return Record.of("status", o.toString(), "version", v,"city",cityId,"cityName",cityName,"expired",active.getEndTime());
            } else {
                return Record.of("status", o.toString(), "version", v,"city",cityId,"cityName",cityName,"expired",active.getEndTime());
            }
        else {
            return Record.of("status", "-1", "version", v, "city",cityId,"cityName",cityName,"expired",active.getEndTime());
        }


    }

    private String reloadBindCode(String customerId, String bindCode) {
        String sql = "select BIND_CODE from t_mall_active_customer where CUSTOMER_ID='" + escapeSql(customerId) + "' and ACTIVE_TYPE=1  and ACTIVE_NO is not null and status>=1 limit 0,1";
        Object o = getSqlExecutor_Read().executeScalar(sql);
        // When no matching row is found, the bind code that was passed in is returned unchanged.
        return o == null ? bindCode : o.toString();
    }

    @Override
    public Record getActiveInvite(String bindCode, String customerId, HttpServletRequest req) {
        return getActiveInvite(bindCode, customerId);
    }

    public Record getActiveInvite(String bindCode, String customerId) {

        int issubscribe = 0;
        // The default number of invitations needed is 9. It drops to 4 for a Beijing city while
        // the fixed activity below is enabled, and a stored INVITE_NUM later overrides it.
        int needNum = 9;
        t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(customerId, 100);
        if (customer != null) {
            Wxuser wxuser = GlobalLogics.getMallWechatLogic().getSingleUserInfo(customer.getChannelCustomerId());
            if (wxuser != null) {
                issubscribe = wxuser.getSubscribe();
            }
        }
        if (issubscribe == 0) {
            //未关注公众号，获取二维码
            t_mall_active_qrcode qrcode = getAcitveQrCodeByBindCode(bindCode);
            // The cached QR code is keyed per customer, so the subscribe page can fetch it for
            // this customer.
            SpyMemcachedUtil.getInstance().put("acitve_subscribe_" + customerId, qrcode);
        }

        String cityName="";
        t_mall_active checkActive = getEnableActive("3196470476157590653", DateUtils.now());
        if (checkActive != null) {

            Record r = GlobalLogics.getMallConsigneeLogic().getCustomerLocation(customerId);
            int cityId = 0;
            if (r != null) {
                cityId = (int) r.getInt("cityId");
                t_sys_city city = GlobalLogics.getMallCommonLogic().getEnableCityByCityId(cityId);
                if(city==null){
                    log.info("没有用户的定位记录");
                }else {
                    cityId = city == null ? 0 : city.getCityId();
                    cityName = city == null ? "" : city.getCityName();
                    log.info("用户定位的城市是:" + cityName);
                    if (cityName.indexOf("北京") >= 0) {
                        needNum = 4;
                    }
                }
            }

            if(StringUtil.isEmpty(cityName)) {
                Object o=getSqlExecutorExtend_Read().executeScalar("SELECT c.CITY_NAME from t_mall_active_customer c where c.CUSTOMER_ID='" + escapeSql(customerId) + "' and c.ACTIVE_TYPE=1  and c.`STATUS`=1 LIMIT 1 ");
                cityName=o==null?"":o.toString();
                log.info("用户购买五块钱选择的城市:" + cityName);
                if (cityName.indexOf("北京") >= 0) {
                    needNum = 4;
                }
            }

        }else{
            log.info("增长变量活动结束了:"+cityName);
        }


        // getActive4Bindcode must return a non-null value, because its type and end time are read
        // without a check.
        t_mall_active active = getActive4Bindcode(bindCode);
        Record activeCustomer = getCustomerActive(customerId, bindCode, active.getActiveType());
        if (activeCustomer.size() == 0) {
            return Record.of("count", 0, "baseCount", needNum, "endTime", "", "issubscribe", issubscribe,"cityName",cityName);
        } else {
            // A customer row without INVITE_NUM falls back to 9, replacing any city-based value
            // set above.
            needNum = activeCustomer.getInteger("INVITE_NUM",9);
        }
        String endTime = DateUtils.formatDate(active.getEndTime(), "yyyy.MM.dd");
        int defaultCount = 0;
        if (activeCustomer.size() > 0) {
            defaultCount = (int) activeCustomer.getInt("GIVE_SHARE_COUNT");
        }
        String sql = "select SUM(INVITE_COUNT) INVITE_COUNT from t_mall_active_invite where ACTIVE_TYPE=" + active.getActiveType() + " and IS_PRIZE=0 and CUSTOMER_ID='" + escapeSql(customerId) + "'";
        Object o = getSqlExecutor_Read().executeScalar(sql);
        if (o != null) {
            // The total is the share count given on the row plus the sum of unprized invites; for
            // example 2 given plus 3 invited gives 5.
            defaultCount += Integer.parseInt(o.toString());
        }
        //活动版本二以无添加规则
        if (active.getActiveType() == 1) {
            return Record.of("count", defaultCount, "baseCount", needNum, "endTime", endTime, "issubscribe", issubscribe,"cityName",cityName);
        }
        // This looks for the rule tier whose min..max range holds the current count and returns
        // that tier's max as the target. Failing that, the lowest tier's min is used, and failing
        // that, needNum.
        sql = "select INVITE_QUANTITY_MAX from t_mall_active_rule where ACTIVE_NO='" + escapeSql(activeCustomer.getString("ACTIVE_NO")) + "' and " + defaultCount + " between INVITE_QUANTITY_MIN and INVITE_QUANTITY_MAX";
        o = getSqlExecutor_Read().executeScalar(sql);
        Integer baseCount = 0;
        if (o != null) {
            return Record.of("count", defaultCount, "baseCount", Integer.parseInt(o.toString()), "endTime", endTime, "issubscribe", issubscribe,"cityName",cityName);
        }
        sql = "select INVITE_QUANTITY_MIN from t_mall_active_rule where ACTIVE_NO='" + escapeSql(activeCustomer.getString("ACTIVE_NO")) + "' order by INVITE_QUANTITY_MIN limit 0,1";
        o = getSqlExecutor_Read().executeScalar(sql);
        if (o != null) {
            return Record.of("count", defaultCount, "baseCount", Integer.parseInt(o.toString()), "endTime", endTime, "issubscribe", issubscribe,"cityName",cityName);
        }
        return Record.of("count", defaultCount, "baseCount", needNum, "endTime", endTime, "issubscribe", issubscribe,"cityName",cityName);
    }

    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes so an input ending in a backslash cannot escape
        // the closing quote; a quote becomes two quotes, so O'Neil is written as O''Neil. Null
        // stays null and is concatenated into SQL as the text null inside quotes.
        return value.replace("\\", "\\\\").replace("'", "''");
    }



    @Override
    public Record getActivePrize(HttpServletRequest req, String bindCode, String customerId, Integer activeType) {
        bindCode=reloadBindCode(customerId,bindCode);
        String sql= "select SUM(ai.INVITE_COUNT) INVITE_COUNT from t_mall_active_invite ai where ai.ACTIVE_TYPE="+activeType+" and ai.IS_PRIZE=0 and ai.CUSTOMER_ID='"+sqlString(customerId)+"'  ";
        Record activeCustomer=getCustomerActive4New(customerId,bindCode,activeType);
        int defaultCount=0;
        if(activeCustomer.size() > 0){
            defaultCount= (int) activeCustomer.getInt("GIVE_SHARE_COUNT");
            Record record = getSqlExecutor_Read().executeRecord(sql);
            if (record.size()>=1){
                defaultCount+=record.getInteger("INVITE_COUNT", 0);
            }
            sql="select BIND_CODE from t_mall_active_rule where ACTIVE_NO='"+activeCustomer.getString("ACTIVE_NO")+"' and "+defaultCount+" between INVITE_QUANTITY_MIN and INVITE_QUANTITY_MAX";
            Object o=getSqlExecutor_Read().executeScalar(sql);
            if(o != null)
            {
                String versionDetailId=GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(req,bindCode);
                String cityName="";
                String bindcode=o.toString();
                // 获取正在进行的活动ID
                t_mall_active checkActive = getEnableActive("3196470476157590653", DateUtils.now());
                if (checkActive != null) {
                    Record r = GlobalLogics.getMallConsigneeLogic().getCustomerLocation(customerId);
                    if (r != null) {
                        int cityId = (int) r.getInt("cityId");
                        t_sys_city city = GlobalLogics.getMallCommonLogic().getEnableCityByCityId(cityId);
                                  if(city==null){
                                            log.info("没有用户的定位记录");
                                        }else {
                                          cityId=city==null?0:city.getCityId();
                                            cityName=city==null?"":city.getCityName();
                                        }
                    }
                    if(StringUtil.isEmpty(cityName)){
                        Object o1=getSqlExecutorExtend_Read().executeScalar("SELECT c.CITY_NAME from t_mall_active_customer c where c.CUSTOMER_ID='"+sqlString(customerId)+"' and c.ACTIVE_TYPE="+activeType+"  and c.`STATUS`=1 LIMIT 1 ");
                        cityName=o1==null?"":o1.toString();
                        if(cityName.indexOf("北京")>=0){
                            //执行北京加钱项目
                            if(defaultCount>=4&&defaultCount<9){
                                //北京加钱的项目
                                bindcode="2f25d633a73f4159b7c336ad4e827262";
                            }
                            if(defaultCount<4){
                                log.info("邀请未超过4个时按正常兑换"+customerId);
                            }else{
                                log.info("邀请超过9个时按正常兑换"+customerId);
                            }
                        }
                    }else if(cityName.indexOf("北京")>=0){
                        //执行北京加钱项目
                        if(defaultCount>=4&&defaultCount<9){
                            //北京加钱的项目
                            bindcode="2f25d633a73f4159b7c336ad4e827262";
                        }
                        if(defaultCount<4){
                            log.info("邀请未超过4个时按正常兑换"+customerId);
                        }else{
                            log.info("邀请超过9个时按正常兑换"+customerId);
                        }
                    }
                    Map<String, Object> messageBody2 = new HashMap<>();
                    messageBody2.put("userId", customerId);
                    messageBody2.put("dataFrom", "用户兑奖数");
                    messageBody2.put("bindCode", bindcode);
                    messageBody2.put("activeNo", "");
                    messageBody2.put("versionName", activeType);
                    messageBody2.put("createTime",  DateUtils.now());
                    MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
                    log.info(" 五块钱分城变量消息:" + messageBody2.toString());
                }else{
                    log.info(" 五块钱分城变量已结束:" + 3196470476157590653L);
                }
                //兑换优惠券
                ServiceResult result= GlobalLogics.getMallCashTicketLogic().sendCashticket(versionDetailId, customerId,bindcode);

                if (result.success()){
                    // 事务处理
                    List<String> updateSql=new ArrayList<>();
                    updateSql.add("update t_mall_active_invite set IS_PRIZE=1,PRIZE_TIME='"+DateUtils.now()+"',USED_COUNT=USED_COUNT+"+defaultCount+",BALANCE_COUNT=INVITE_COUNT-USED_COUNT where ACTIVE_TYPE="+activeType+" and CUSTOMER_ID='"+sqlString(customerId)+"'");
                    updateSql.add("update t_mall_active_customer set status=2 where ACTIVE_TYPE="+activeType+" and CUSTOMER_ID='"+sqlString(customerId)+"'");
                    result=getSqlExecutorExtend().updateWithTrans(updateSql);
                }
                return Record.of("status",result.success()?1:0,"message",result.getFirstErrorMessage());
            }
            return Record.of("status",0,"message","不符合兑换条件");
        }
        return Record.of("status",0,"message","请参与活动后再兑奖");
    }

    @Override
    public ServiceResult insertActivePv(HttpServletRequest req,QueryParams qp,Context ctx) {
        ServiceResult result = new ServiceResult();
        Cookie cookie= Cookies.getCookie(req, "lechuncccookiereleasesys");
        String tempSysId="";
        if (cookie!=null){
            tempSysId=cookie.getValue();
        }
        final String systemId=tempSysId;
        String tempVersionDetailId = qp.getString("versiondetailid", "");
        String cacheVersionDetailId = GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(req, qp.getString("bindcode", ""));
        if (StringUtil.isNotEmpty(tempVersionDetailId) && StringUtil.isEmpty(cacheVersionDetailId)){
            cacheVersionDetailId = tempVersionDetailId;
        }
        if (StringUtil.isEmpty(cacheVersionDetailId)){
            if ("06d078f22473480088576d9220338c35".equals(qp.getString("bindcode", "")) || "3097588104761946525".equals(qp.getString("bindcode", ""))) {
                cacheVersionDetailId= GlobalLogics.getMallReleaseLogic().getCookieVersionDetailId(qp.getString("bindcode", ""), ctx.getUser_id()).getString("VERSION_DETAIL_ID");
            }
        }
        final String versionDetailId=cacheVersionDetailId;
        final String bindCode=qp.getString("bindcode");
        final String userId=ctx==null?"":ctx.getUser_id();
        final String page=qp.getString("page","");
        final String source=qp.getString("source","");
        final String referrer=qp.getString("referrer","");
        final int types = Integer.parseInt(qp.getString("types", "1"));
        final String curl= qp.getString("CURL","").isEmpty()?qp.getString("page",""):qp.getString("CURL","");
        final String ip =HttpRequest.getRemoteHost(req);
        final t_sys_city city= LocalUtils.getCityByIp(req);
        try {
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    t_mall_active_pv activePv=new t_mall_active_pv();
                    activePv.setBindCode(bindCode);
                    activePv.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                    activePv.setCustomerId(userId);
                    activePv.setPage(page);
                    activePv.setSourcce(source);
                    activePv.setReferrer(referrer);
                    activePv.setVersionDetailId(versionDetailId);
                    activePv.setType(types);
                    RecordSet rs= GlobalLogics.getMallReleaseLogic().getSystemByFile(curl);
                    if(rs!=null&&rs.find("RELEASE_SYSTEM_ID",systemId)!=null){
                        activePv.setReleaseSystemId(systemId);
                    }else {
                        activePv.setReleaseSystemId("");
                    }
                    activePv.setUrl(curl);
                    int level=1;
                    if(!source.isEmpty()){
                        String sql="select LEVEL from t_mall_active_customer where CUSTOMER_ID='"+sqlString(source)+"' and BIND_CODE='"+sqlString(bindCode)+"'";
                        Record activeCustomer=getSqlExecutor_Read().executeRecord(sql, 100);
                        if(activeCustomer.size() > 0){
                            level=(int) activeCustomer.getInt("LEVEL")+1;
                        }else{
                            level=2;
                        }
                        //防异常情况
                        if(level<1){
                            level=1;
                        }
                    }
                    activePv.setLevel(level);
                    activePv.setIp(ip);
                    if(city!=null){
                        activePv.setCityId(city.getCityId());
                        activePv.setCityName(city.getCityName());
                    }
                    insertIdentity(t_mall_active_pv.class,activePv);
                }
            });
            pool.shutdown();
        }catch (Exception e){
            log.debug(e.getMessage());
        }

        return result;
    }

    @Override
    public Record getActiveAnalysis(Context ctx, String bindCode, int status, int isPrize, String name, String cityName, String nickName, String startTime, String endTime, String sourcecustomer, int page, int count,String openId) {
        SQLExecutor se = getSqlExecutorExtend_Read();
        Record out_rec = new Record();
        String sourceSql="";
        String openIdSql="";
        if(!openId.isEmpty()){
            openIdSql=" and c.CHANNEL_CUSTOMER_ID='"+sqlString(openId)+"' ";
        if(!sourcecustomer.isEmpty()){
            sourceSql=" inner join t_mall_active_invite_detail  t5 on t5.customer_id=t1.SOURCE_CUSTOMER_ID and t5.ACCEPT_CUSTOMER_ID=t1.CUSTOMER_ID ";
        }
            String sql0 = "select {0} from t_mall_active_customer t1 LEFT JOIN (select ai.CUSTOMER_ID,c.NICK_NAME,sum(INVITE_COUNT) INVITE_COUNT,IS_PRIZE,PRIZE_TIME,sum(USED_COUNT) USED_COUNT from t_mall_active_invite ai JOIN t_mall_customer c on c.CUSTOMER_ID=ai.CUSTOMER_ID where  ai.ACTIVE_TYPE=1 and INVITE_COUNT>0 "+openIdSql+" group by ai.CUSTOMER_ID) t3 on  t1.CUSTOMER_ID=t3.CUSTOMER_ID left join t_mall_customer t4 on t1.CUSTOMER_ID=t4.CUSTOMER_ID  left join t_mall_active_qrcode t6 on t1.BIND_CODE=t6.BIND_CODE "+sourceSql+"where t1.ACTIVE_TYPE=1  ";
            if (bindCode.length() > 0) {
                sql0 += " AND t1.BIND_CODE='" + sqlString(bindCode) + "' ";
            }
            if (isPrize != -1) {
                sql0 += " AND t3.IS_PRIZE=" + isPrize;
            }
            if(!openId.isEmpty()){
                sql0 += " AND t4.CHANNEL_CUSTOMER_ID='" + sqlString(openId) + "' ";
            }
            if (status != -1) {
                sql0 += " AND t1.STATUS=" + status;
            }
            if (name.length() > 0) {
                sql0 += " AND t1.NAME like '%" + sqlString(name) + "%' ";
            }
            if (cityName.length() > 0) {
                sql0 += " AND t1.CITY_NAME like '%" + sqlString(cityName) + "%' ";
            }
            if (nickName.length() > 0) {
                sql0 += " AND t4.NICK_NAME like '%" + sqlString(nickName) + "%' ";
            }
            if (startTime.length() > 0) {
                sql0 += " AND t1.CREATE_TIME >= '" + sqlString(startTime) + "' ";
            }
            if (endTime.length() > 0) {
                sql0 += " AND t1.CREATE_TIME <= '" + sqlString(endTime) + "' ";
            }
            if(!sourcecustomer.isEmpty()){
                sql0 += " AND t1.SOURCE_CUSTOMER_ID='" + sqlString(sourcecustomer) + "' ";
            }
            sql0 = sql0.replace("'", "''");
            int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
            int page_count = 0;
            if (rowNum > 0) {
                if (rowNum % count == 0) {
                    page_count = rowNum / count;
                } else {
                    page_count = (rowNum / count) + 1;
                }
            }
            String soldListColumn = "distinct t4.NICK_NAME,t1.name,t1.CITY_NAME,t1.`STATUS`,t4.SUBSCRIBE,t3.INVITE_COUNT,t3.USED_COUNT,t3.IS_PRIZE,t3.PRIZE_TIME,t1.CREATE_TIME,t1.CUSTOMER_ID,t1.SOURCE_CUSTOMER_ID,t1.ORDER_MAIN_NO,t6.QRCODE_NAME ";
            String sql = MessageFormat.format(sql0, soldListColumn);
            int p = 0;
            if (page == 0 || page == 1) {
                p = 0;
            } else {
                p = (page - 1) * count;
            }
            sql = sql + " LIMIT " + p + "," + count + " ";
            RecordSet recs = se.executeRecordSet(sql, null);
            for (Record r : recs) {
                if (!r.getString("SOURCE_CUSTOMER_ID").isEmpty()) {
                    t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(r.getString("SOURCE_CUSTOMER_ID"), 3600);
                    r.put("SOURCE_NICK_NAME", customer.getNickName());
                }else{
                    r.put("SOURCE_NICK_NAME", "");
                }
            }
            out_rec.put("ROWS_COUNT", rowNum);
            out_rec.put("PAGE_COUNT", page_count);
            if (page == 0 || page == 1) {
                out_rec.put("CURRENT_PAGE", 1);
            } else {
                out_rec.put("CURRENT_PAGE", page);
            }
            out_rec.put("PAGE_SIZE", count);
            out_rec.put("DATAS", recs);
            return out_rec;
        }
        return out_rec;

    }

    @Override
    public RecordSet getInviteCustomerList(String customerId){
        String sql="SELECT c.NICK_NAME,c.HEAD_IMAGE_URL from t_mall_active_invite ai JOIN t_mall_active_invite_detail d on d.INVITE_ID\n" +
                "=ai.INVITE_ID JOIN t_mall_customer c on c.CUSTOMER_ID=d.ACCEPT_CUSTOMER_ID \n" +
                "and EXISTS( SELECT 1 from t_mall_active_customer cc where c.CUSTOMER_ID=cc.CUSTOMER_ID\n" +
                " and cc.`STATUS` in (1,2) and ACTIVE_TYPE=1 and cc.SOURCE_CUSTOMER_ID=ai.CUSTOMER_ID )\n" +
                "where ai.CUSTOMER_ID='"+sqlString(customerId)+"' \n" +
                "and ai.ACTIVE_TYPE=1 and d.`STATUS`=1 ";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }
    @Override
    public RecordSet getAllActiveQrCode(){
        String sql="select t1.BIND_CODE,t1.QRCODE_NAME,t1.ACTIVE_QRCODE_ID from t_mall_active_qrcode t1 inner join t_mall_active t2 on t1.ACTIVE_NO=t2.ACTIVE_NO  where t1.ACTIVE_TYPE=1";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    private static String sqlString(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }


    /**
     * The time argument selects the day to rebuild. A null time throws NullPointerException at the
     * isEmpty check before any query runs. An empty string means today, as given by
     * DateUtils.date().
     */
    @Override
    public void buildActiveData(String time)
    {
        // This default relies on DateUtils.date() returning a "yyyy-MM-dd" string, because the
        // same value is used directly as the lower bound in every query.
        String date = DateUtils.date();
        // When time is not empty it is normalised through formatDay, so a value like "2019-3-5"
        // becomes "2019-03-05" before it is pasted into SQL.
        if(!time.isEmpty())
            date = formatDay(time);

        // This is the exclusive upper bound, one day after date. For example, date "2019-03-05"
        // gives day "2019-03-06". Every query filters with >= date and < day, a half-open window
        // covering exactly one calendar day. Month and year ends roll over inside getAddDateByDay.
        String day = DateUtils.getAddDateByDay(date,1,"yyyy-MM-dd");

        // The MySQL date_format pattern keeps only the date part and fixes the clock at midnight.
        // Every grouped CREATE_TIME therefore collapses to one bucket per day, for example
        // "2019-03-05 00:00:00". Changing it to keep the hour would split each day into hourly
        // rows.
        String fm = "%Y-%m-%d 00:00:00";
        // Per-BIND_CODE scan totals. This string is replaced at line 28 before any query runs, so
        // only the per-city query below is executed.
        String s = "SELECT LEVEL, BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT from(" +
                "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME ,1 LEVEL from t_mall_active_scan  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' and BIND_CODE!=''  group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),CUSTOMER_ID " +
                "union all  select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME ,IFNULL(LEVEL,1) LEVEL " +
                "                from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"'  and BIND_CODE!='' and LEVEL=1 and PAGE='/active/act_fit/fit_5yuan.html' " +
                "                 group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,CUSTOMER_ID) t group by  BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // SCAN_COUNT per city. Each inner branch is grouped by CUSTOMER_ID, so one customer counts
        // once per branch and day. The union all keeps a customer who both scanned and viewed the
        // page as two rows, so the outer count(1) is a sum of the two per-branch unique counts,
        // not a fully deduplicated count. QRCODE_CLASS and LEVEL are fixed at 1 for every city
        // row.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_scan t1  inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' " +
                " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID " +
                "union all select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                "                 from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t2.ACTIVE_TYPE=1 " +
                " and t1.BIND_CODE!='' and t1.LEVEL=1 and t1.PAGE='/active/act_fit/fit_5yuan.html' " +
                "                 group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t group by  CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        // The metric name passed in is the target column. The city rows and the class/level rows
        // for the same metric share this name and differ by CITY_ID.
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SCAN_COUNT");

        // SCAN_COUNT per QR code class. CITY_ID is the literal '-1', which marks these rows apart
        // from the per-city rows written just before. Only campaigns with ACTIVE_TYPE=1 are
        // included in the scan branch.
        s = "select 1 LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT,QRCODE_CLASS from (" +
                "select date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME," +
                "t2.QRCODE_CLASS from t_mall_active_scan t1  inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  " +
                "inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' and t3.ACTIVE_TYPE=1 " +
                " group by date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID,t2.QRCODE_CLASS " +
                " union all " +
                " select date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME," +
                "t2.QRCODE_CLASS " +
                " from t_mall_active_pv t1 left join t_mall_active_qrcode t2 on t1.bind_code=t2.bind_code" +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t2.ACTIVE_TYPE=1 " +
                "  and t1.BIND_CODE!='' and t1.LEVEL=1 and t1.PAGE='/active/act_fit/fit_5yuan.html' " +
                "                 group by t2.QRCODE_CLASS,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID ) t group by QRCODE_CLASS,date_format(CREATE_TIME,'"+fm+"') ";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SCAN_COUNT");

        // Per-BIND_CODE successful shares. This string is overwritten at line 57 without being
        // executed.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT from( " +
                "select t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,t2.LEVEL from t_mall_active_share t1 join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!=''  " +
                " and t1.RESULT='success' and t1.PAGE='/share_success.html' group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,t1.CUSTOMER_ID ) t group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";

        log.info("成功分享数据已更新");

        // SUCCESS_SHARE_COUNT per city counts distinct customers with a successful share on
        // /share_success.html, because the inner query is grouped by CUSTOMER_ID.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_share t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' " +
                "and t1.RESULT='success' and t1.PAGE='/share_success.html' " +
                " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SUCCESS_SHARE_COUNT");
        // There is no CUSTOMER_ID grouping here, so the class/level breakdown counts share events,
        // not distinct customers. The totals can therefore exceed the per-city figure for the same
        // day. The join to t_mall_active_customer must match both customer_id and bind_code. A
        // share by a customer with no row for that code is dropped.
        s = "select t3.QRCODE_CLASS,t2.LEVEL,'-1' as CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_active_share t1 " +
                "inner join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code" +
                " inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and  t1.BIND_CODE!='' " +
                "and t1.RESULT='success' and t1.PAGE='/share_success.html' " +
                " group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SUCCESS_SHARE_COUNT");

        // Per-BIND_CODE SHARE_UV1 query. It is overwritten at line 78 before execution.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from (" +
                "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME ,LEVEL " +
                "                from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"'" +
                " and BIND_CODE!=''   and TYPE=1 and LEVEL in(1,2) and PAGE='/active/act_fit/fit.html' " +
                "                 group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,CUSTOMER_ID) t  group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";

        log.info("分享链接UV SHARE_UV1 数据已更新");

        // SHARE_UV1 covers visits of TYPE=1 to fit.html at levels 1 and 2. The count is of
        // distinct customers per city and day.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.TYPE=1 and t1.LEVEL in(1,2) and t1.PAGE='/active/act_fit/fit.html' " +
                " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SHARE_UV1");
        // This is the class/level variant of SHARE_UV1. LEVEL comes from the page-view row itself,
        // not from t_mall_active_customer.
        s = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1  inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code" +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!=''  and t1.TYPE=1 and  t1.LEVEL in(1,2) and t1.PAGE='/active/act_fit/fit.html' " +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t  group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SHARE_UV1");


        // Per-BIND_CODE paid counts. This string is overwritten at line 96 without being run.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT from t_mall_active_customer " +
                " where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' and BIND_CODE!='' " +
                " and LEVEL in(1,2) and status>=1 " +
                " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // PAY_COUNT counts t_mall_active_customer rows with status>=1 and LEVEL 1 or 2, created
        // within the day. Each row counts once, with no distinct-customer step.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,"
                + "count(1) COUNT  "
                + "from t_mall_active_customer t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and  t1.LEVEL in(1,2) and t1.status>=1 "
                + "group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_COUNT");
        // This is the class/level variant of PAY_COUNT, using the same status and level filters as
        // the per-city query.
        s = "select t3.QRCODE_CLASS,t1.LEVEL,'-1' as CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_active_customer t1 " +
                " inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and  t1.LEVEL in(1,2) and t1.status>=1 " +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_COUNT");

        /**
         * 分享链接UV SHARE_UV2
         */

        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from (" +
                "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL " +
                " from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' " +
                "and BIND_CODE!=''  and TYPE=2 and LEVEL in(1,2) and PAGE='/active/act_fit/fit.html' " +
                " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,CUSTOMER_ID) t  group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";

        // SHARE_UV2 mirrors SHARE_UV1 with TYPE=2. The two metrics are kept apart only by this
        // TYPE value.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.TYPE=2 and t1.LEVEL in(1,2) and t1.PAGE='/active/act_fit/fit.html' " +
                " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SHARE_UV2");
        // This is the class/level variant of SHARE_UV2, grouped by CUSTOMER_ID first so that it
        // counts distinct visitors.
        s = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1  inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code" +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.TYPE=2 and t1.LEVEL in(1,2) " +
                "and t1.PAGE='/active/act_fit/fit.html'  and t1.BIND_CODE!=''" +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t" +
                "  group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"SHARE_UV2");
        /**
         * 分享页 PAY_CLICK1
         */
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT "
                + " from  t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' and BIND_CODE!='' "
                + "and PAGE='/active/act_fit/formpay'"
                + " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // PAY_CLICK1 counts raw page-view rows for /active/act_fit/formpay. It has no CUSTOMER_ID
        // grouping, so repeated clicks by one customer all count.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT "
                + " from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' "
                + "and t1.PAGE='/active/act_fit/formpay'"
                + " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_CLICK1");
        // The class/level PAY_CLICK1 query also counts raw views, matching the per-city definition
        // above.
        s = "select t3.QRCODE_CLASS,t1.LEVEL,'-1' as CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,COUNT(1) COUNT "
                + " from t_mall_active_pv t1   inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' and t1.PAGE='/active/act_fit/formpay'" +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_CLICK1");

        /**
         * 会员页  PAY_CLICK2
         */
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT "
                + " from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' and BIND_CODE!='' "
                + "and PAGE='/active/act_fit/fitpay'"
                + " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // PAY_CLICK2 is the same raw view count as PAY_CLICK1, but for /active/act_fit/fitpay.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,COUNT(1) COUNT "
                + " from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' "
                + "and t1.PAGE='/active/act_fit/fitpay'"
                + " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_CLICK2");
        // This is the class/level variant of PAY_CLICK2.
        s = "select t3.QRCODE_CLASS,t1.LEVEL,'-1' as  CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,COUNT(1) COUNT "
                + " from t_mall_active_pv t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code" +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' and t1.PAGE='/active/act_fit/fitpay'" +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_CLICK2");

        // Per-BIND_CODE NEWS_CLICK query. It is overwritten at line 174 before running.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from ("
                + "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL "
                + " from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' "
                + "and BIND_CODE!='' and PAGE='/active/act_fit/fit_start.html' and REFERRER='mp.weixin.qq.com'" +
                " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,CUSTOMER_ID) t "
                + " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // NEWS_CLICK counts distinct customers who opened fit_start.html with REFERRER exactly
        // 'mp.weixin.qq.com'. Any other referrer value, including a full URL, is not matched.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                "                from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!='' and t1.PAGE='/active/act_fit/fit_start.html' and t1.REFERRER='mp.weixin.qq.com' " +
                " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"NEWS_CLICK");
        // The inner COUNT(1) column is not read by the outer query. Only the number of distinct
        // customer groups becomes COUNT.
        s = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,COUNT(1) COUNT " +
                " from t_mall_active_pv t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code" +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!='' and t1.PAGE='/active/act_fit/fit_start.html' and t1.REFERRER='mp.weixin.qq.com'" +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"NEWS_CLICK");



        // Per-BIND_CODE first-page UV, including a second branch for a single fixed bind code and
        // page. The string is overwritten at line 202 and never executed.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from (" +
                "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL " +
                " from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' " +
                " and BIND_CODE!='' and PAGE='/active/act_fit/fit.html'" +
                " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,CUSTOMER_ID) t"
                + "  group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL"
                + " UNION ALL  "
                + "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from ("
                + "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL "
                + " from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' "
                + " and BIND_CODE='4000e037b5b84efb984539d3f7c14ee6' and PAGE='/active/MomHand/index.html'" +
                " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL,CUSTOMER_ID) t"
                + "  group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // FIRST_PAGE_UV counts distinct customers per city who viewed fit.html, regardless of TYPE
        // or LEVEL.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO " +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.PAGE='/active/act_fit/fit.html' " +
                " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"FIRST_PAGE_UV");
        // This is the class/level variant of FIRST_PAGE_UV.
        s = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code" +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!=''  and t1.PAGE='/active/act_fit/fit.html' " +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"FIRST_PAGE_UV");

        // Per-BIND_CODE variant, overwritten at line 221 before running.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT from t_mall_active_customer " +
                " where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' and BIND_CODE!='' " +
                " and status>=1 " +
                " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // PAY_ALL_COUNT is PAY_COUNT without the LEVEL restriction. Every level with status>=1 is
        // included.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID as CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,"
                + "count(1) COUNT  "
                + "from t_mall_active_customer t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and  t1.status>=1 "
                + "group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_ALL_COUNT");
        // This is the class/level variant of PAY_ALL_COUNT.
        s = "select t3.QRCODE_CLASS,t1.LEVEL,'-1' as CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_active_customer t1 " +
                " inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and  t1.status>=1 " +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PAY_ALL_COUNT");


        // Per-BIND_CODE cash-ticket usage. It is overwritten at line 239 without running.
        s = "select t1.BIND_CODE,date_format(used_TIME,'"+fm+"') CREATE_TIME,t2.LEVEL,count(1) COUNT  from t_mall_cashticket_customer t1 "
                + " join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code  where used_TIME>='"+date+"' and used_TIME<'"+day+"' "
                + "and t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' and t1.status=2 "
                + " group by t1.BIND_CODE,date_format(used_TIME,'"+fm+"'),t2.LEVEL";
        // The per-city CASH_USED_COUNT is summed from t_mall_active_total rather than from raw
        // ticket rows, and this query has no date filter. Every stored day is regrouped by city
        // and CREATE_TIME on each run. It also only takes campaigns with ACTIVE_TYPE=1 and a
        // non-zero CITY_ID.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID,t1.CREATE_TIME,sum(CASH_USED_COUNT) COUNT from t_mall_active_total t1 \n" +
                "inner join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE inner join \n" +
                "t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where t3.ACTIVE_TYPE=1 and t3.CITY_ID!=0\n" +
                "group by t3.CITY_ID,t1.CREATE_TIME";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"CASH_USED_COUNT");
        // A ticket counts only if it was both issued and used (status=2) within the same day
        // window. The left join keeps tickets whose customer has no campaign row, and those appear
        // under a null LEVEL.
        s = "select t3.QRCODE_CLASS,t2.LEVEL,'-1' as CITY_ID,date_format(t1.used_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_cashticket_customer t1 " +
                "  left join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code" +
                " inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " where t1.used_TIME>='"+date+"' and t1.used_TIME<'"+day+"' and t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!='' and t1.status=2 " +
                " group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.used_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"CASH_USED_COUNT");

        // First-use per-BIND_CODE variant, overwritten at line 257 before running.
        s = "select t1.BIND_CODE,date_format(t1.used_TIME,'"+fm+"') CREATE_TIME,t2.LEVEL,count(1) COUNT  from "
                + " t_mall_active_customer t2 inner join t_mall_cashticket_customer t1 on t1.CUSTOMER_ID=t2.CUSTOMER_ID where t1.used_TIME>='"+date+"' and t1.used_TIME<'"+day+"' "
                + "and t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' "
                + " and t1.BIND_CODE!='' and t1.status=2 and t2.`STATUS`>0 and t2.level in(1,2) "
                + " group by t1.BIND_CODE,date_format(t1.used_TIME,'"+fm+"'),t2.LEVEL";
        // As at line 239, this sums the stored CASH_USED_COUNT_FIRST across all days from
        // t_mall_active_total, with no date window.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID,t1.CREATE_TIME,sum(CASH_USED_COUNT_FIRST) COUNT from t_mall_active_total t1 \n" +
                "inner join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE inner join \n" +
                "t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where t3.ACTIVE_TYPE=1 and t3.CITY_ID!=0\n" +
                "group by t3.CITY_ID,t1.CREATE_TIME";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"CASH_USED_COUNT_FIRST");
        // The t2.LEVEL in(1,2) condition in the WHERE clause discards rows where the left join
        // found no customer. In practice this behaves as an inner join for this metric.
        s = "select t3.QRCODE_CLASS,t2.LEVEL,'-1' as CITY_ID,date_format(t1.used_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_cashticket_customer t1 " +
                "  left join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code" +
                " inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " where t1.used_TIME>='"+date+"' and t1.used_TIME<'"+day+"' and t1.CREATE_TIME>='"+date+"'" +
                " and t2.LEVEL in(1,2) and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!='' and t1.status=2 " +
                " group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.used_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"CASH_USED_COUNT_FIRST");

        // Per-BIND_CODE invite-page shares. This string is overwritten at line 276 without
        // running.
        s = "select t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,t2.LEVEL,count(1) COUNT  from t_mall_active_share t1 "
                + " join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code "
                + "where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' and t1.RESULT='success' "
                + "and t1.PAGE='/active/act_fit/fit_invite.html' "
                + " group by t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"'),t2.LEVEL";
        // INVITE__PAGE_SHARE_COUNT counts successful share events from fit_invite.html, not
        // distinct customers. The metric name with its double underscore is passed through as
        // written.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_active_share t1 " +
                " inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.RESULT='success' and t1.PAGE='/active/act_fit/fit_invite.html' "
                + " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE__PAGE_SHARE_COUNT");
        // Successful shares whose customer has no t_mall_active_customer row are kept by the left
        // join, grouped under a null LEVEL.
        s = "select t3.QRCODE_CLASS,t2.LEVEL,'-1' as CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_active_share t1 " +
                "  inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " left join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code" +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.RESULT='success' and t1.PAGE='/active/act_fit/fit_invite.html' "
                + " group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE__PAGE_SHARE_COUNT");


        // Per-BIND_CODE inviter UV, overwritten at line 296 before running.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from ("
                + "select t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,t2.LEVEL "
                + " from t_mall_active_invite t1 join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' "
                + " and t1.BIND_CODE!='' and t1.INVITE_COUNT>=1 " +
                " group by t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID,t2.LEVEL) t "
                + " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // INVITE_UV counts distinct customers who have at least one invite (INVITE_COUNT>=1)
        // recorded within the day.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                "                from t_mall_active_invite t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.INVITE_COUNT>=1 " +
                "                group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t" +
                " group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE_UV");
        // This is the class/level variant of INVITE_UV. A customer must also exist in
        // t_mall_active_customer for the same bind code to be counted.
        s = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_invite t1 inner join t_mall_active_customer t2 on t1.bind_code=t2.bind_code and t1.customer_id=t2.customer_id " +
                " inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code "
                +" where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!=''  and t1.INVITE_COUNT>=1 " +
                " group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE_UV");



        // Per-BIND_CODE invite totals, overwritten at line 318 without running.
        s = "select t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,t2.LEVEL,sum(INVITE_COUNT) COUNT "
                + " from t_mall_active_invite t1 join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code "
                + " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!=''"
                + " group by t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"'),t2.LEVEL";
        // INVITE_COUNT sums the INVITE_COUNT column rather than counting rows. For example, two
        // inviters with 3 and 2 invites give 5.
        s = "select 1 QRCODE_CLASS,1 LEVEL,t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,sum(INVITE_COUNT) COUNT "
                + " from t_mall_active_invite t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' "
                + " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE_COUNT");
        // CITY_ID here is the number -1 rather than the string '-1' used elsewhere. Both are meant
        // to mark class/level rows.
        s = "select t3.QRCODE_CLASS,t2.LEVEL,-1 CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,sum(INVITE_COUNT) COUNT "
                + " from t_mall_active_invite t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
                " inner join t_mall_active_customer t2 on t1.bind_code=t2.bind_code and t1.customer_id=t2.customer_id " +
                " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' and t1.BIND_CODE!='' "
                + " group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE_COUNT");


        // Per-BIND_CODE invite page UV, overwritten at line 336 before running.
        s = "select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL,count(1) COUNT  from (select BIND_CODE,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,LEVEL"
                + " from t_mall_active_pv  where CREATE_TIME>='"+date+"' and CREATE_TIME<'"+day+"' and BIND_CODE!='' "
                + "and PAGE='/active/act_fit/fit_invite.html' "
                + " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),CUSTOMER_ID,LEVEL) t "
                + " group by BIND_CODE,date_format(CREATE_TIME,'"+fm+"'),LEVEL";
        // INVITE_PAGE_UV counts distinct customers per city who viewed fit_invite.html.
        s = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                "                from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                " and t1.BIND_CODE!='' and t1.PAGE='/active/act_fit/fit_invite.html' " +
                "                group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t" +
                " group by CITY_ID,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE_PAGE_UV");
        // This is the class/level variant of INVITE_PAGE_UV, with LEVEL taken from the page-view
        // row.
        s = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from (select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME " +
                " from t_mall_active_pv t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code" +
                "  where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' " +
                "and t1.BIND_CODE!=''  and t1.PAGE='/active/act_fit/fit_invite.html' " +
                " group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"'),t1.CUSTOMER_ID) t " +
                " group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"INVITE_PAGE_UV");



        /**
         * 优惠券
         */
        s = "select t4.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,t3.LEVEL,count(1) COUNT  from t_mall_cashticket_customer t1 "
                + "inner join t_mall_active_rule t2 on t1.BIND_CODE=t2.BIND_CODE "
                + " inner join t_mall_active_customer t3 on t3.customer_id=t1.customer_id  "
                + " inner join t_mall_active_qrcode t4 on t4.ACTIVE_NO=t2.ACTIVE_NO and t3.bind_code=t4.bind_code "
                + " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' "
                + " and t1.BIND_CODE!='' "
                + " group by t4.BIND_CODE,date_format(t1.CREATE_TIME,'"+fm+"'),t3.LEVEL";
        // PRIZE_COUNT counts every cash ticket issued within the day, mapped to a city through the
        // rule's ACTIVE_NO. A ticket whose BIND_CODE has several rule rows is counted once for
        // each matching rule.
        s = "select 1 QRCODE_CLASS,1 LEVEL,t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT "
                + "   from t_mall_cashticket_customer t1 inner join t_mall_active_rule t2 on t1.BIND_CODE=t2.BIND_CODE " +
                " inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  "
                + " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' "
                + " and t1.BIND_CODE!='' "
                + " group by t3.CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PRIZE_COUNT");
        // For the class/level split, the customer must hold the QR code that belongs to the same
        // campaign as the rule. Tickets without such a customer are not counted here, even though
        // they are counted per city.
        s = "select t4.QRCODE_CLASS,t3.LEVEL,-1 CITY_ID,date_format(t1.CREATE_TIME,'"+fm+"') CREATE_TIME,count(1) COUNT  from t_mall_cashticket_customer t1 " +
                " inner join t_mall_active_rule t2 on t1.BIND_CODE=t2.BIND_CODE  " +
                " inner join t_mall_active_qrcode t4 on t4.ACTIVE_NO=t2.ACTIVE_NO" +
                " inner join t_mall_active_customer t3 on t3.customer_id=t1.customer_id and t3.bind_code=t4.bind_code  "
                + " where t1.CREATE_TIME>='"+date+"' and t1.CREATE_TIME<'"+day+"' "
                + "and t1.BIND_CODE!='' "
                + " group by t4.QRCODE_CLASS,t3.LEVEL,date_format(t1.CREATE_TIME,'"+fm+"')";
        buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(s),"PRIZE_COUNT");

    }

    /**
     * Normalises any date string that parses as "yyyy-MM-dd" into zero-padded form. A new
     * formatter is created on each call because SimpleDateFormat keeps mutable state.
     */
    private static String formatDay(String time)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The formatter is lenient by default, so out-of-range parts roll over. For example,
            // "2019-13-01" becomes "2020-01-01". Text after a valid date is ignored, so
            // "2019-03-05 10:00" gives "2019-03-05".
            return format.format(format.parse(time));
        } catch (ParseException e) {
            // Unparseable input fails the whole build with IllegalArgumentException before any
            // query runs, keeping the parse error as the cause.
            throw new IllegalArgumentException("invalid date: " + time, e);
        }
    }





	/**
	 * 活动数据统计-企业版
	 */
	@Override
	public void buildActiveData4Corporate(String date) {
		// An empty date means today. The window runs from t to t plus one day, so for 2024-05-01
		// it ends at 2024-05-02.
		String t = DateUtils.date();
		if (!date.isEmpty())
			t = date;
		String t1 = DateUtils.getAddDateByDay(t, 1, "yyyy-MM-dd");
		String format = "%Y-%m-%d 00:00:00";
		// The map is passed in empty for PicPostAcitve to use. Failures are only logged, never
		// rethrown.
		Map<String,String> map = new HashedMap();
		try {
			map = new HashedMap();
			mallActiveCorporateLogic.PicPostAcitve(t,t1,map,format);
		}catch(Exception e){
			log.error("图片传播方案活动数据统计出错");
		}
	}

	/*
	 * 优惠券的历史数据更新
	 */
	@Override
	public void buildActiveDataCoupon(String date) {
		// Rebuilds one day at a time, starting the day after date and stopping before today. For
		// example, with date 2 days ago only yesterday is rebuilt. The work runs on a single
		// background thread, so this method returns at once. Callers get no result, and exceptions
		// inside the task are not caught here.
		try {
			ExecutorService pool = Executors.newFixedThreadPool(1);
			pool.execute(new Runnable() {
				@Override
				public void run() {
					boolean b = true;
					int i = 0;
					while (b) {
						i++;
						// For each day, bulidData runs first and buildActiveData second.
						String t1 = DateUtils.getAddDateByDay(date, i, "yyyy-MM-dd");
						if(t1.equals(DateUtils.date())){
							b=false;
							break;
						}
						GlobalLogics.getMallActiveVersion().bulidData(t1);
						GlobalLogics.getMallActiveLogic().buildActiveData(t1);
					}
				}
			});
			// shutdown stops new tasks but lets the queued rebuild run to the end. The one-thread
			// pool is then released afterwards.
			pool.shutdown();
		}catch(Exception e){
			log.debug(e.getMessage());
		}
	}

	@Override
	public void buildActiveData4BD(String date) {
		// Rebuilds only the given date, asynchronously, on a one-thread pool. The loop body runs
		// exactly once.
		try {
			ExecutorService pool = Executors.newFixedThreadPool(1);
			pool.execute(new Runnable() {
				@Override
				public void run() {
					boolean b = true;
					while (b) {
						String t1 = date;
						b=false;
						GlobalLogics.getMallActiveVersion().bulidData(t1);
						GlobalLogics.getMallActiveLogic().buildActiveData(t1);
					}
				}
			});
			pool.shutdown();
		}catch(Exception e){
			log.debug(e.getMessage());
		}
	}

	/**
	 * Escapes a value for a single-quoted SQL literal by doubling backslashes and quotes, so
	 * O'Brien becomes O''Brien. A null value turns into the text "null", not SQL NULL.
	 */
	private static String sqlStr(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Upserts one counter column of t_mall_active_total per row, keyed by BIND_CODE, CREATE_TIME
	 * and LEVEL. Each row is first checked with a read query, then turned into an insert or an
	 * update. All statements run in one transaction. It returns false both when rs is empty and
	 * when the transaction fails.
	 */
	private boolean buildActiveTotal(RecordSet rs, String field) {
		String sql = "";
		List<String> updateSql = new ArrayList<String>();
		for (Record r : rs) {
			sql = "select 1 from t_mall_active_total where BIND_CODE='" + sqlStr(r.getString("BIND_CODE"))
					+ "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "' and LEVEL="
					+ r.getInt("LEVEL");
			Object o = getSqlExecutor_Read().executeScalar(sql);
			if (o == null)
				updateSql.add("insert into t_mall_active_total(UPDATE_TIME,BIND_CODE,CREATE_TIME,LEVEL," + field
						+ ") values(now(),'" + sqlStr(r.getString("BIND_CODE")) + "','" + sqlStr(r.getString("CREATE_TIME"))
						+ "'," + r.getInt("LEVEL") + "," + r.getInt("COUNT") + ")");
			else
				updateSql.add("update t_mall_active_total set " + field + "=" + r.getInt("COUNT")
						+ ",UPDATE_TIME=now() where BIND_CODE='" + sqlStr(r.getString("BIND_CODE"))
						+ "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "' and LEVEL="
						+ r.getInt("LEVEL"));
		}
		if (!updateSql.isEmpty())
			return getSqlExecutorExtend().updateWithTrans(updateSql).success();

		return false;
	}

	/**
	 * Works like buildActiveTotal, but rows with an empty BIND_CODE are skipped. If every row is
	 * skipped, nothing is written and the method returns false.
	 */
	private boolean buildActiveTotal4Corporate(RecordSet rs, String field) {
		String sql = "";
		List<String> updateSql = new ArrayList<String>();
		for (Record r : rs) {
			if(!StringUtil.isNotEmpty(r.getString("BIND_CODE")))
				continue;
			sql = "select 1 from t_mall_active_total where BIND_CODE='" + sqlStr(r.getString("BIND_CODE"))
					+ "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "' and LEVEL="
					+ r.getInt("LEVEL");
			Object o = getSqlExecutor_Read().executeScalar(sql);
			if (o == null)
				updateSql.add("insert into t_mall_active_total(UPDATE_TIME,BIND_CODE,CREATE_TIME,LEVEL," + field
						+ ") values(now(),'" + sqlStr(r.getString("BIND_CODE")) + "','" + sqlStr(r.getString("CREATE_TIME"))
						+ "'," + r.getInt("LEVEL") + "," + r.getInt("COUNT") + ")");
			else
				updateSql.add("update t_mall_active_total set " + field + "=" + r.getInt("COUNT")
						+ ",UPDATE_TIME=now() where BIND_CODE='" + sqlStr(r.getString("BIND_CODE"))
						+ "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "' and LEVEL="
						+ r.getInt("LEVEL"));
		}
		if (!updateSql.isEmpty())
			return getSqlExecutorExtend().updateWithTrans(updateSql).success();

		return false;
	}

	/**
	 * Keys only on CITY_ID and CREATE_TIME. A missing or empty LEVEL is set to "1" on the record
	 * itself, so the caller's RecordSet is changed.
	 */
	private boolean buildActiveCityTotalold(RecordSet rs, String field) {
		String sql = "";
		List<String> updateSql = new ArrayList<String>();
		for (Record r : rs) {
			if (r.getString("LEVEL").isEmpty()||!r.has("LEVEL"))
				r.put("LEVEL", "1");
			sql = "select 1 from t_mall_active_citytotal where  CITY_ID='" + sqlStr(r.getString("CITY_ID"))
					+ "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "'";
			Object o = getSqlExecutor_Read().executeScalar(sql);
			String cityId = r.getString("CITY_ID");
			if (cityId.isEmpty())
				cityId = "0";
			if (o == null)
				updateSql.add("insert into t_mall_active_citytotal(UPDATE_TIME,CITY_ID,CREATE_TIME," + field
						+ ") values(now(),'" + sqlStr(cityId) + "','" + sqlStr(r.getString("CREATE_TIME")) + "',"
						+ r.getInt("COUNT") + ")");
			else
				updateSql.add("update t_mall_active_citytotal set " + field + "=" + r.getInt("COUNT")
						+ ",UPDATE_TIME=now() where CITY_ID='" + sqlStr(cityId) + "' and CREATE_TIME='"
						+ sqlStr(r.getString("CREATE_TIME")) + "'");
		}
		if (!updateSql.isEmpty())
			return getSqlExecutorExtend().updateWithTrans(updateSql).success();
		return false;

	}

	/* (non-Javadoc)
	 * @see com.mirifen.repertory.mallactive.MallActiveLogic#buildActiveCityTotal(com.mirifen.basedevss.base.data.RecordSet, java.lang.String)
	 */
	@Override
	public boolean buildActiveCityTotal(RecordSet rs, String field) {
		String sql = "";
		List<String> updateSql = new ArrayList<String>();
		for (Record r : rs) {
			if (r.getString("LEVEL").isEmpty()||!r.has("LEVEL"))
				r.put("LEVEL", "1");
			sql = "select 1 from t_mall_active_citytotal where QRCODE_CLASS=" + r.getInt("QRCODE_CLASS")
					+ " and LEVEL="+r.getInt("LEVEL")+" and CITY_ID='" + sqlStr(r.getString("CITY_ID"))
					+ "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "'";
			Object o = getSqlExecutor_Read().executeScalar(sql);
			String cityId = r.getString("CITY_ID");
			if (cityId.isEmpty())
				cityId = "0";
			if (o == null)
				updateSql.add("insert into t_mall_active_citytotal(UPDATE_TIME,QRCODE_CLASS,LEVEL,CITY_ID,CREATE_TIME,"+ field + ") " +
						"values(now()," + r.getInt("QRCODE_CLASS")+ ","+r.getInt("LEVEL")+",'" + sqlStr(cityId) + "','" + sqlStr(r.getString("CREATE_TIME")) + "',"
						+ r.getInt("COUNT") + ")");
			else
				updateSql.add("update t_mall_active_citytotal set " + field + "=" + r.getInt("COUNT")
						+ ",UPDATE_TIME=now() where QRCODE_CLASS=" + r.getInt("QRCODE_CLASS") +" and LEVEL="+r.getInt("LEVEL")
						+ " and CITY_ID='" + sqlStr(cityId) + "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "'");
		}
		if (!updateSql.isEmpty())
			return getSqlExecutorExtend().updateWithTrans(updateSql).success();
		return false;

	}
	/* (non-Javadoc)
	 * @see com.mirifen.repertory.mallactive.MallActiveLogic#getActiveAnalysisA(com.mirifen.basedevss.base.context.Context, java.lang.String, java.lang.String, java.lang.String, int, int)
	 */
	@Override
	public Record getActiveAnalysisA(Context ctx, String activeNo, String startTime, String endTime,int page,int count) {
		SQLExecutor se = getSqlExecutor_Read();
		String sql0 = "select {0} from(\n" +
				"select t3.ACTIVE_NO,t3.ACTIVE_NAME,t2.QRCODE_NAME,'' cc,0 ssfc,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
				"sum(t1.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT,\n" +
				"sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
				"sum(t1.SHARE_UV1) SHARE_UV1,sum(t1.PAY_ALL_COUNT) PAY_ALL_COUNT,sum(t1.SHARE_UV2) SHARE_UV2,\n" +
				"(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 yxl,\n" +
				"(sum(t1.SHARE_UV1)+sum(t1.SHARE_UV2))/sum(t1.SUCCESS_SHARE_COUNT) dkl,\n" +
				"(sum(t1.PAY_ALL_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 dtcyhdzh," +
				"sum(t1.NEWS_CLICK) NEWS_CLICK,sum(t1.CASH_USED_COUNT) CASH_USED_COUNT,\n" +
				"sum(t1.FIRST_PAGE_UV) FIRST_PAGE_UV,\n" +
				"sum(IFNULL(t1.CORPORATE_NUM,0)) CORPORATE_NUM,\n" +
				"(sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 as syzhl, \n" +
				"(sum(PAY_CLICK1))/(sum(PAY_CLICK2))*100 bdyzhl, sum(PAY_ALL_COUNT)/sum(PAY_CLICK1)*100 cgzfl,\n" +
				"(sum(INVITE__PAGE_SHARE_COUNT))/(sum(PAY_ALL_COUNT))*100 yqyzhl, \n" +
				"(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_ALL_COUNT))*100 yhqghl,(sum(t1.PAY_ALL_COUNT)/sum(t1.SCAN_COUNT))*100 cbb,\n" +
				"sum(t1.PAY_COUNT) PAY_COUNT," +
				"sum(t1.INVITE_UV)/sum(t1.PAY_ALL_COUNT) cgyqbl,sum(t1.INVITE_COUNT)/sum(t1.INVITE_UV) yqxs, SUM(t1.NEW_SUBSCRIBE_COUNT)/SUM(NEW_SUBSCRIBE_PAGE_UV) ngzybl " +
				"from t_mall_active_total t1 inner join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE\n" +
				"INNER JOIN t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where 1=1 $1\n" +
				"GROUP BY t3.ACTIVE_NO,t3.ACTIVE_NAME,t2.QRCODE_NAME) t2 ";
		String where ="";
		if (activeNo.length() > 0) {
			where += " AND t2.ACTIVE_NO='" + sqlStr(activeNo) + "' ";
		}
		if (startTime.length() > 0) {
			where += " AND t1.CREATE_TIME >= '" + sqlStr(startTime)+"' ";
		}
		if (endTime.length() > 0)
			where += " AND t1.CREATE_TIME <= '" + sqlStr(endTime) + "' ";
		// MessageFormat treats single quotes as escapes, so they are doubled here
		sql0=sql0.replace("'", "''");
		// The where clause is put in through "$1" after MessageFormat has run, so its own quotes
		// are not doubled. Building it into sql0 before the quote doubling would break its
		// literals.
		int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1").replace("$1", where), null).getInt("COUNT1");
		int page_count = 0;
		// Rounds the page count up. For example, 25 rows with count 10 gives 3 pages. count must
		// be positive whenever any row exists.
		if (rowNum > 0) {
			if (rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}
		// The date label is handed to MessageFormat as an argument, so its quotes are kept as they
		// are. It shows startTime to endTime in month-day form.
		String soldListColumn ="'" + DateUtils.formatDate(startTime, "MM月dd日")   + "-" + DateUtils.formatDate(endTime, "MM月dd日")+"' as CREATE_TIME,t2.* ";
		String sql = MessageFormat.format(sql0, soldListColumn).replace("$1", where);
		int p = 0;
		// Pages 0 and 1 both mean the first page. Otherwise the offset is (page-1)*count, so page
		// 3 with count 10 starts at row 20.
		if (page == 0 || page == 1)
			p = 0;
		else
			p = (page - 1) * count;
		sql += " order by t2.ACTIVE_NAME,t2.QRCODE_NAME LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum); //总的行数
		out_rec.put("PAGE_COUNT", page_count); //总的页数
		if (page == 0 || page == 1)
			out_rec.put("CURRENT_PAGE", 1);   //当前页
		else
			out_rec.put("CURRENT_PAGE", page);   //当前页
		out_rec.put("PAGE_SIZE", count);         //每页的数量
		out_rec.put("DATAS", recs);              //数据表格
		return out_rec;
	}

	/* (non-Javadoc)
	 * @see com.mirifen.repertory.mallactive.MallActiveLogic#getActiveAnalysisBD(com.mirifen.basedevss.base.context.Context, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, int)
	 */
	@Override
	public Record getActiveAnalysisBD(Context ctx, String activeNo, String startTime, String endTime,String qrcodeNAME,int page,int count) {
		SQLExecutor se = getSqlExecutor_Read();
		String sql0 = "select {0} from(\n" +
				"select '' LEVEL,t3.ACTIVE_NO,t3.ACTIVE_NAME,t2.QRCODE_NAME,'' cc,0 ssfc,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
				"(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT))*100 yxl,sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
				"(sum(t1.SHARE_UV1)/sum(t1.SUCCESS_SHARE_COUNT)) dkl, (sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl," +
				"sum(t1.COUPON_NUM1) COUPON_NUM1,sum(t1.COUPON_NUM2) COUPON_NUM2," +
				"sum(t1.ORALLY_NUM1) ORALLY_NUM1,sum(t1.ORALLY_NUM2) ORALLY_NUM2," +
				"sum(t1.NO_COUPON_NUM) NO_COUPON_NUM,sum(t1.ALL_LEVEL_NUM) ALL_LEVEL_NUM,sum(t1.OTHER_LEVEL_NUM) OTHER_LEVEL_NUM," +
				"sum(t1.COUPON1_NUM) COUPON1_NUM,sum(t1.COUPON2_NUM) COUPON2_NUM,sum(t1.LIMIT_ACTIVE_NUM) LIMIT_ACTIVE_NUM,sum(t1.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT," +
				"(sum(t1.PAY_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,sum(t1.PAY_COUNT) npgms ," +
				"(sum(t1.CASH_USED_COUNT_FIRST)/sum(t1.PAY_COUNT))*100 shiyzhl ,sum(CASH_USED_COUNT_FIRST) npsys ,(sum(CASH_USED_COUNT_FIRST)/sum(t1.SUCCESS_SHARE_COUNT)) gmxs " +
				"from t_mall_active_total t1 inner join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE\n" +
				" INNER JOIN t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where t3.ACTIVE_TYPE=1 $1\n" +
				" GROUP BY t3.ACTIVE_NO,t3.ACTIVE_NAME,t2.QRCODE_NAME ) t2 ";
		String where ="";
		if (activeNo.length() > 0) {
			where += " AND t2.ACTIVE_NO='" + sqlStr(activeNo) + "' ";
		}
		if (startTime.length() > 0) {
			where += " AND t1.CREATE_TIME >= '" + sqlStr(startTime)+"' ";
		}
		if (endTime.length() > 0)
			where += " AND t1.CREATE_TIME <= '" + sqlStr(endTime) + "' ";
		if (qrcodeNAME.length() > 0)
			where += " AND t2.QRCODE_NAME like '%" + sqlStr(qrcodeNAME)+"%'";
		// MessageFormat treats single quotes as escapes, so they are doubled here
		sql0=sql0.replace("'", "''");
		// The where clause goes in after formatting, as in getActiveAnalysisA, so its quotes reach
		// SQL unchanged.
		int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1").replace("$1", where), null).getInt("COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}
		String soldListColumn ="'" + DateUtils.formatDate(startTime, "MM月dd日")   + "-" + DateUtils.formatDate(endTime, "MM月dd日")+"' as CREATE_TIME,t2.* ";
		String sql = MessageFormat.format(sql0, soldListColumn).replace("$1", where);
		int p = 0;
		if (page == 0 || page == 1)
			p = 0;
		else
			p = (page - 1) * count;
		sql += " ORDER BY t2.gmxs DESC LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum); //总的行数
		out_rec.put("PAGE_COUNT", page_count); //总的页数
		if (page == 0 || page == 1)
			out_rec.put("CURRENT_PAGE", 1);   //当前页
		else
			out_rec.put("CURRENT_PAGE", page);   //当前页
		out_rec.put("PAGE_SIZE", count);         //每页的数量
		out_rec.put("DATAS", recs);              //数据表格
		return out_rec;
	}

	// 优惠券购买详细
	@Override
	public RecordSet getActiveBDBuyDetail(String startTime, String endTime, String qrcodeNAME ){
		SQLExecutor se = getSqlExecutor_Read();
		RecordSet recs = new RecordSet();
		try{
			String sql = "select c.CUSTOMER_ID,c.`LEVEL`,c.ORDER_MAIN_NO,c.CREATE_TIME ,cu.NICK_NAME,c.`STATUS` \n" +
					"  from t_mall_active_customer  c join t_mall_customer cu on cu.CUSTOMER_ID=c.CUSTOMER_ID\n" +
					"   join t_mall_active_qrcode q on q.BIND_CODE=c.BIND_CODE \n" +
					"where c.CREATE_TIME>='" + sqlStr(startTime) + "' and c.CREATE_TIME<'" + sqlStr(endTime) + "' and q.QRCODE_NAME='" + sqlStr(qrcodeNAME) + "'  " +
					" ORDER BY c.`STATUS` desc,c.CREATE_TIME desc ";
			log.info("优惠券购买详细sql=" + sql);
			return se.executeRecordSet(sql, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return recs;
	}

	// 优惠券使用详细
	@Override
	public RecordSet getActiveBDUsedDetail(String startTime, String endTime, String qrcodeNAME ){
		SQLExecutor se = getSqlExecutor_Read();
		String sql = "SELECT q.BIND_CODE from t_mall_active_qrcode q where q.QRCODE_NAME='" + sqlStr(qrcodeNAME) + "' LIMIT 1 ";
		RecordSet recs = new RecordSet();
		try {
			// Only the first BIND_CODE found for the name is used. If none exists, an empty bind
			// code is queried instead.
			Object o = se.executeScalar(sql);
			String bindCode = o != null ? o.toString() : "";
			// CREATE_TIME and USED_TIME must both fall in the half-open range from startTime to
			// endTime. Only levels 1 and 2 are included, with t2 status at least 1 and ticket
			// status 2.
			sql = "select t1.BIND_CODE,t1.used_TIME,ct.TICKET_NO,ct.TICKET_AMOUNT,ct.`STATUS`, t2.LEVEL,t1.CUSTOMER_ID,c.NICK_NAME,t1.`STATUS`,t1.ORDER_MAIN_NO,o.CONSIGNEE_ADDR,o.CONSIGNEE_PHONE,o.CONSIGNEE_NAME   \n" +
					"from t_mall_active_customer t2 \n" +
					"inner join t_mall_cashticket_customer t1 on t1.CUSTOMER_ID=t2.CUSTOMER_ID and t1.BIND_CODE=t2.BIND_CODE \n" +
					"INNER JOIN t_mall_customer c on c.CUSTOMER_ID=t1.CUSTOMER_ID\n" +
					"INNER JOIN t_mall_cashticket ct on ct.TICKET_ID=t1.TICKET_ID\n" +
					"INNER JOIN t_mall_order o on t1.ORDER_MAIN_NO=o.ORDER_MAIN_NO\n" +
					"where  t1.CREATE_TIME>='" + sqlStr(startTime) + "' and t1.CREATE_TIME<'" + sqlStr(endTime) + "' \n" +
					"     and t1.USED_TIME>='" + sqlStr(startTime) + "' and t1.USED_TIME<'" + sqlStr(endTime) + "' \n" +
					"     and t2.ACTIVE_TYPE=1 \n" +
					"     and t2.level in(1,2) \n" +
					"    and t1.BIND_CODE='" + sqlStr(bindCode) + "' and t2.status>=1 and t1.status=2 ORDER BY t1.`STATUS` desc ";
			log.info("优惠券使用详细sql=" + sql);
			return se.executeRecordSet(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
		return recs;
	}

	


   @Override
   public RecordSet getCustomerActiveBDOrderDetail(String startTime,String endTime,String orderNo) {
        SQLExecutor se = getSqlExecutor_Read();
        String sql = " ";
        RecordSet recs = new RecordSet();
        try {
            // The start bound is inclusive and the end bound exclusive. The order number must
            // match exactly.
            sql = "SELECT c.NICK_NAME, om.ORDER_MAIN_NO,om.`STATUS`,om.TOTAL_AMOUNT,om.CREATE_TIME,o.CONSIGNEE_NAME,p.ISSUCCESS,p.TRADE_NO,p.PAYTYPE_ID,ct.TICKET_NO,p.PAYTYPE_NAME,p.PAYAMOUNT from t_mall_order_main om \n" +
                    "join t_mall_order_pay p on om.ORDER_MAIN_NO=p.ORDER_MAIN_NO \n" +
                    "INNER JOIN t_mall_order o on om.ORDER_MAIN_NO=o.ORDER_MAIN_NO\n" +
                    "join t_mall_customer c on c.CUSTOMER_ID=om.CUSTOMER_ID\n" +
                    "LEFT JOIN t_mall_cashticket ct on ct.TICKET_NO=p.CASHTICKET_NO\n" +
                    " where om.CREATE_TIME>='" + sqlValue(startTime) + "' and om.CREATE_TIME<'" + sqlValue(endTime) + "' and om.ORDER_MAIN_NO='" + sqlValue(orderNo) + "' ORDER BY om.CREATE_TIME desc  ";
            log.info("顾客订单支付详细sql=" + sql);
            return se.executeRecordSet(sql);

        } catch (Exception e) {
            e.printStackTrace();
            return recs;
        }
    }

    @Override
    public RecordSet getOrderCouponDetail(String orderNo) {
        SQLExecutor se = getSqlExecutor_Read();
        String sql = " ";
        RecordSet recs = new RecordSet();
        try {
            // Only successful payments of PAYTYPE_ID 3 are returned, joined to the customer ticket
            // used.
            sql = "SELECT  om.ORDER_MAIN_NO,om.`STATUS`,om.TOTAL_AMOUNT,om.CREATE_TIME,p.ISSUCCESS,p.TRADE_NO,p.PAYTYPE_ID,ct.TICKET_ID,p.PAYTYPE_NAME,p.PAYAMOUNT from t_mall_order_main om " +
                    " join t_mall_order_pay p on om.ORDER_MAIN_NO=p.ORDER_MAIN_NO " +
                    "  JOIN t_mall_cashticket_customer ct on ct.TICKET_CUSTOMER_ID=p.CASHTICKET_ID " +
                    " where  om.ORDER_MAIN_NO='" + sqlValue(orderNo) + "'  and p.PAYTYPE_ID=3  and p.ISSUCCESS=1  ";
            log.info("顾客优惠券支付记录sql=" + sql);
            return se.executeRecordSet(sql);

        } catch (Exception e) {
            e.printStackTrace();
            return recs;
        }
    }
   @Override
   public Record getActiveAnalysisBD(Context ctx,String activeNo,String startTime,String endTime) {
        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "select {0} from(\n" +
                "select '' LEVEL,t3.ACTIVE_NO,t3.ACTIVE_NAME,t2.QRCODE_NAME,'' cc,0 ssfc,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT))*100 yxl,sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "(sum(t1.SHARE_UV1)/sum(t1.SUCCESS_SHARE_COUNT)) dkl, (sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl," +
                "sum(t1.COUPON_NUM1) COUPON_NUM1,sum(t1.COUPON_NUM2) COUPON_NUM2,sum(t1.ORALLY_NUM1) ORALLY_NUM1," +
                "sum(t1.ORALLY_NUM2) ORALLY_NUM2,sum(t1.NO_COUPON_NUM) NO_COUPON_NUM,sum(t1.ALL_LEVEL_NUM) ALL_LEVEL_NUM," +
                "sum(t1.OTHER_LEVEL_NUM) OTHER_LEVEL_NUM,sum(t1.COUPON1_NUM) COUPON1_NUM,sum(t1.COUPON2_NUM) COUPON2_NUM,sum(t1.LIMIT_ACTIVE_NUM) LIMIT_ACTIVE_NUM," +
                "sum(t1.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT,((sum(t1.CASH_USED_COUNT_FIRST)+sum(t1.COUPON_NUM2)+sum(t1.ORALLY_NUM1)+sum(t1.ORALLY_NUM2))/(sum(t1.SUCCESS_SHARE_COUNT)|1)*100) scgmxs," +
                "((sum(t1.CASH_USED_COUNT_FIRST)+sum(t1.COUPON_NUM2)+sum(t1.ORALLY_NUM1)+sum(t1.ORALLY_NUM2)" +
                "+sum(t1.OTHER_LEVEL_NUM)+sum(t1.COUPON1_NUM)+sum(t1.COUPON2_NUM)" +
                "+sum(t1.LIMIT_ACTIVE_NUM))/(sum(t1.SUCCESS_SHARE_COUNT)|1)*100) qcgmxs," +
                "(sum(t1.PAY_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,sum(t1.PAY_COUNT) npgms " +
                ",(sum(t1.CASH_USED_COUNT_FIRST)/sum(t1.PAY_COUNT))*100 shiyzhl " +
                ",sum(CASH_USED_COUNT_FIRST) npsys ,(sum(CASH_USED_COUNT_FIRST)/sum(t1.SUCCESS_SHARE_COUNT)) gmxs " +
                "from t_mall_active_total t1 inner join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE\n" +
                " INNER JOIN t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where t3.ACTIVE_TYPE=1 $1\n" +
                " GROUP BY t3.ACTIVE_NO,t3.ACTIVE_NAME,t2.QRCODE_NAME) t2 ";
        String where = "";
        // An empty activeNo means all activities of ACTIVE_TYPE 1 are included.
        if (activeNo.length() > 0) {
            where += " AND t2.ACTIVE_NO='" + sqlValue(activeNo) + "' ";
        }
        if (startTime.length() > 0) {
            where += " AND t1.CREATE_TIME >= '" + sqlValue(startTime) + "' ";
        }
        if(endTime.length()>0){
            where+=" AND t1.CREATE_TIME <= '"+sqlValue(endTime)+"' ";
        }
        // The filters are inserted inside the grouped subquery, so they restrict rows before
        // summing.
        sql0=sql0.replace("$1",where);
        // MessageFormat treats a single quote as an escape character, so every quote is doubled
        // first so that it comes out as one literal quote. For example, 'x' becomes ''x'' here and
        // 'x' again after format. Values already escaped by sqlValue are doubled here and then
        // halved back by format.
        sql0 = sql0.replace("'", "''");
        String soldListColumn = "'" + DateUtils.formatDate(startTime, "MM月dd日") + "-" + DateUtils.formatDate(endTime, "MM月dd日") + "' as CREATE_TIME,t2.* ";
        // Only {0} in the pattern is substituted. The inserted column text is not parsed as a
        // pattern, so its single quotes stay as they are.
        String sql = MessageFormat.format(sql0, soldListColumn);
        // Rows are ordered by the gmxs ratio, highest first.
        sql = sql+ " ORDER BY t2.gmxs desc ";
        RecordSet recs = se.executeRecordSet(sql, null);
        Record out_rec = new Record();
        out_rec.put("DATAS", recs);
        return out_rec;

    }

    @Override
    public Record getActiveData4Version(String activeNo, String startTime, String endTime, Integer page,Integer count) {
        // If the scalar query returns no row, the version name falls back to an empty string.
        String sql_version="select t4.VERSION_DETAIL_NAME from t_mall_release_version_detail t4  where  t4.VERSION=''  ORDER BY  t4.CREATE_TIME desc  limit 1";
        Object object= getSqlExecutor_Read().executeScalar(sql_version);
        String VERSION_DETAIL_NAME=object==null?"":object.toString();
        String sql0 = "select {0} from(\n" +
                "SELECT '' LEVEL,T.ACTIVE_NO,T.ACTIVE_NAME,T.QRCODE_NAME,T.VERSION_DETAIL_NAME,'' cc,0 ssfc,sum(T.SCAN_COUNT) SCAN_COUNT,\n" +
                "sum(T.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "sum(T.SHARE_UV1) SHARE_UV1,sum(T.PAY_ALL_COUNT) PAY_ALL_COUNT,sum(T.SHARE_UV2) SHARE_UV2,\n" +
                "(sum(T.SUCCESS_SHARE_COUNT)/sum(T.SUCCESS_SHARE_COUNT))*100 yxl,\n"+
                "(sum(T.SHARE_UV1)+sum(T.SHARE_UV2))/sum(T.SUCCESS_SHARE_COUNT) dkl,\n"+//分享打开次数/分享有效次数
                "(sum(T.PAY_ALL_COUNT)/sum(T.SUCCESS_SHARE_COUNT))*100 dtcyhdzh,sum(T.NEWS_CLICK) NEWS_CLICK,sum(T.CASH_USED_COUNT) CASH_USED_COUNT,\n"+
                "sum(T.FIRST_PAGE_UV) FIRST_PAGE_UV,\n" +
                "sum(IFNULL(T.CORPORATE_NUM,0)) CORPORATE_NUM,\n" +
                "(sum(T.PAY_CLICK2)/sum(T.FIRST_PAGE_UV))*100 as syzhl, \n"+
                "(sum(T.PAY_CLICK1))/(sum(T.PAY_CLICK2))*100 bdyzhl, sum(T.PAY_ALL_COUNT)/sum(T.PAY_CLICK1)*100 cgzfl,\n"+
                "(sum(T.INVITE__PAGE_SHARE_COUNT))/(sum(T.PAY_ALL_COUNT))*100 yqyzhl, \n"+
                "(sum(T.CASH_USED_COUNT)/sum(T.PAY_ALL_COUNT))*100 yhqghl,(sum(T.PAY_ALL_COUNT)/sum(T.SCAN_COUNT))*100 cbb,\n"+
                "sum(T.PAY_COUNT) PAY_COUNT,sum(T.INVITE_UV)/sum(T.PAY_ALL_COUNT) cgyqbl,sum(T.INVITE_COUNT)/sum(T.INVITE_UV) yqxs   from " +

                "( select '' LEVEL,t3.ACTIVE_NO,t3.ACTIVE_NAME,t1.CREATE_TIME,t2.QRCODE_NAME,'"+sqlValue(VERSION_DETAIL_NAME)+"' VERSION_DETAIL_NAME,  t1.SCAN_COUNT,t1.SUCCESS_SHARE_COUNT,"+
                " t1.SHARE_UV1,t1.PAY_CLICK2,t1.FIRST_PAGE_UV,t1.COUPON_NUM1,t1.COUPON_NUM2,t1.ORALLY_NUM1,"+
                " t1.ORALLY_NUM2,t1.NO_COUPON_NUM,t1.ALL_LEVEL_NUM,t1.OTHER_LEVEL_NUM,t1.COUPON1_NUM,t1.COUPON2_NUM,t1.LIMIT_ACTIVE_NUM,t1.PAY_COUNT,"+
                "t1.CASH_USED_COUNT_FIRST,t1.VERSION_DETAIL_ID,t1.BIND_CODE,t1.PAY_ALL_COUNT,t1.SHARE_UV2,t1.NEWS_CLICK,t1.CASH_USED_COUNT,t1.CORPORATE_NUM,"+
                "t1.PAY_CLICK1,t1.INVITE__PAGE_SHARE_COUNT,t1.INVITE_UV,t1.INVITE_COUNT from t_mall_active_total t1 inner join t_mall_active_qrcode t2" +
                " on t1.BIND_CODE=t2.BIND_CODE INNER JOIN t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where t3.ACTIVE_TYPE=1 and t1.VERSION_DETAIL_ID=''   $1 " +
                " UNION all select '' LEVEL,t3.ACTIVE_NO,t3.ACTIVE_NAME,t1.CREATE_TIME,t2.QRCODE_NAME, t4.VERSION_DETAIL_NAME ,t1.SCAN_COUNT,t1.SUCCESS_SHARE_COUNT," +
                " t1.SHARE_UV1,t1.PAY_CLICK2,t1.FIRST_PAGE_UV,t1.COUPON_NUM1,t1.COUPON_NUM2,t1.ORALLY_NUM1,"+
                " t1.ORALLY_NUM2,t1.NO_COUPON_NUM,t1.ALL_LEVEL_NUM,t1.OTHER_LEVEL_NUM,t1.COUPON1_NUM,t1.COUPON2_NUM,t1.LIMIT_ACTIVE_NUM,t1.PAY_COUNT,"+
                "t1.CASH_USED_COUNT_FIRST,t1.VERSION_DETAIL_ID,t1.BIND_CODE,t1.PAY_ALL_COUNT,t1.SHARE_UV2,t1.NEWS_CLICK,t1.CASH_USED_COUNT,t1.CORPORATE_NUM,"+
                "t1.PAY_CLICK1,t1.INVITE__PAGE_SHARE_COUNT ,t1.INVITE_UV,t1.INVITE_COUNT from t_mall_active_total t1 inner join t_mall_active_qrcode t2" +
                " on t1.BIND_CODE=t2.BIND_CODE INNER JOIN t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO JOIN t_mall_release_version_detail t4 on t4.VERSION_DETAIL_ID=t1.VERSION_DETAIL_ID where t3.ACTIVE_TYPE=1  " +
                "  $1) T " +
                "  GROUP BY T.ACTIVE_NO,T.ACTIVE_NAME,T.QRCODE_NAME,T.VERSION_DETAIL_NAME " +
                ") t2  ";
        String where = "";
        // activeNo, startTime and endTime must be non-null because length() is called on them. An
        // empty string leaves that filter out.
        if (activeNo.length() > 0) {
            where += " AND t2.ACTIVE_NO='" + sqlValue(activeNo) + "' ";
        }
        // These conditions apply to t1.CREATE_TIME, and both range bounds are inclusive.
        if (startTime.length() > 0) {
            where += " AND t1.CREATE_TIME >= '" + sqlValue(startTime) + "' ";
        }
        if(endTime.length()>0){
            where+=" AND t1.CREATE_TIME <= '"+sqlValue(endTime)+"' ";
        }
        // String.replace substitutes every occurrence, so both UNION branches receive the same
        // filters.
        sql0=sql0.replace("$1",where);
        // Quotes are doubled so MessageFormat prints them literally. Without this, the quoted
        // filter values and the empty-string literals would lose their quotes.
        sql0 = sql0.replace("'", "''");

        log.info("版本统计count sql="+MessageFormat.format(sql0, "count(1) as COUNT1"));
        // The count runs over the same grouped derived table, so it counts aggregated rows, not
        // raw rows in t_mall_active_total.
        int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count=0;
        if (rowNum > 0) {
            // This is a ceiling division: 25 rows at 10 per page give 3 pages. count must be
            // non-zero, or this throws ArithmeticException.
            if (rowNum % count == 0)
                page_count = rowNum / count;
            else
                page_count = rowNum / count + 1;
        }
        // The first column is a label built from the two dates formatted as MM月dd日, not a stored
        // time.
        String soldListColumn = "'" + DateUtils.formatDate(startTime, "MM月dd日") + "-" + DateUtils.formatDate(endTime, "MM月dd日") + "' as CREATE_TIME,t2.* ";
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p=0;
        // Pages 0 and 1 both map to the first page. Otherwise the offset is (page-1)*count, so
        // page 3 at 10 per page starts at row 20.
        if(page==0||page==1){
            p=0;
        }else{
            p=(page-1)*count;
        }

        // Sorts by activity and then by version name descending, so the page order is stable
        // across requests.
        sql = sql+ " ORDER BY t2.ACTIVE_NO,t2.VERSION_DETAIL_NAME desc LIMIT "+p+","+count+" ";
        log.info("版本统计 sql="+sql);
        RecordSet recs = getSqlExecutor_Read().executeRecordSet(sql, null);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // Reports page 1 when page 0 was requested, matching the offset used above.
        out_rec.put("CURRENT_PAGE", (page==0||page==1)?1:page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;

    }

    /**
     * Escapes a value for a single-quoted SQL literal by doubling backslashes and single quotes,
     * so O'Neil becomes O''Neil. Null is returned unchanged.
     */
    private static String sqlValue(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }




    @Override
    public Record getActiveAnalysisCountry(Context ctx, String activeNo, String startTime, String endTime, int page, int count) {

        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "SELECT {0} from \n" +
                "(select 1 as order1,t1.CITY_ID,t2.CITY_NAME,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT))*100 yxl,sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "(sum(t1.FIRST_PAGE_UV)/sum(t1.SUCCESS_SHARE_COUNT)) dkl, (sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl,sum(t1.COUPON_NUM1) COUPON_NUM1,sum(t1.COUPON_NUM2) COUPON_NUM2,sum(t1.ORALLY_NUM1) ORALLY_NUM1,sum(t1.ORALLY_NUM2) ORALLY_NUM2,sum(t1.NO_COUPON_NUM) NO_COUPON_NUM,sum(t1.ALL_LEVEL_NUM) ALL_LEVEL_NUM,(sum(t1.PAY_all_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,(sum(t1.PAY_all_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 cbb ,sum(t1.PAY_ALL_COUNT) npgms ,(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_all_COUNT))*100 shiyzhl ,sum(CASH_USED_COUNT) npsys ,(sum(CASH_USED_COUNT)/sum(t1.SUCCESS_SHARE_COUNT)) gmxs from t_mall_active_citytotal t1 inner join t_sys_city t2 on t1.city_id=t2.city_id \n" +
                "inner join t_mall_active t3 on t1.city_id=t3.city_id and (t3.active_type=1 or t1.city_id=-1) \n" +
                "where 1=1 $1 \n" +
                "group by t1.CITY_ID,t2.CITY_NAME \n" +
                "   union all \n" +
                "select 2 as order1, '-1' as CITY_ID,'全国地推' CITY_NAME,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT))*100 yxl,sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "(sum(t1.FIRST_PAGE_UV)/sum(t1.SUCCESS_SHARE_COUNT)) dkl, (sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl,sum(t1.COUPON_NUM1) COUPON_NUM1,sum(t1.COUPON_NUM2) COUPON_NUM2,sum(t1.ORALLY_NUM1) ORALLY_NUM1,sum(t1.ORALLY_NUM2) ORALLY_NUM2,sum(t1.NO_COUPON_NUM) NO_COUPON_NUM,sum(t1.ALL_LEVEL_NUM) ALL_LEVEL_NUM,(sum(t1.PAY_all_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,(sum(t1.PAY_all_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 cbb ,sum(t1.PAY_all_COUNT) npgms ,(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_all_COUNT))*100 shiyzhl ,sum(CASH_USED_COUNT) npsys ,(sum(CASH_USED_COUNT)/sum(t1.SUCCESS_SHARE_COUNT)) gmxs from t_mall_active_citytotal t1 where t1.city_id=-1 and t1.QRCODE_CLASS=1 \n" +
                " $1 \n" +
                "   union all \n" +
                "select 3 as order1,'-1' as CITY_ID,'全国地推首层' CITY_NAME,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT))*100 yxl,sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "(sum(t1.SHARE_UV1)/sum(t1.SUCCESS_SHARE_COUNT)) dkl, (sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl,sum(t1.COUPON_NUM1) COUPON_NUM1,sum(t1.COUPON_NUM2) COUPON_NUM2,sum(t1.ORALLY_NUM1) ORALLY_NUM1,sum(t1.ORALLY_NUM2) ORALLY_NUM2,sum(t1.NO_COUPON_NUM) NO_COUPON_NUM,sum(t1.ALL_LEVEL_NUM) ALL_LEVEL_NUM,(sum(t1.PAY_all_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,(sum(t1.PAY_all_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 cbb ,sum(t1.PAY_ALL_COUNT) npgms ,(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_all_COUNT))*100 shiyzhl ,sum(CASH_USED_COUNT) npsys ,(sum(CASH_USED_COUNT)/sum(t1.SUCCESS_SHARE_COUNT)) gmxs from t_mall_active_citytotal t1 \n" +
                " where t1.city_id=-1 and t1.LEVEL in(1,2) and t1.QRCODE_CLASS=1 $1 \n" +
                " union all select 4 as order1,'-1' as CITY_ID,'全国' CITY_NAME,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT))*100 yxl,sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "(sum(t1.FIRST_PAGE_UV)/sum(t1.SUCCESS_SHARE_COUNT)) dkl, (sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl,sum(t1.COUPON_NUM1) COUPON_NUM1,sum(t1.COUPON_NUM2) COUPON_NUM2,sum(t1.ORALLY_NUM1) ORALLY_NUM1,sum(t1.ORALLY_NUM2) ORALLY_NUM2,sum(t1.NO_COUPON_NUM) NO_COUPON_NUM,sum(t1.ALL_LEVEL_NUM) ALL_LEVEL_NUM,(sum(t1.PAY_all_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,(sum(t1.PAY_all_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 cbb ,sum(t1.PAY_ALL_COUNT) npgms ,(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_all_COUNT))*100 shiyzhl ,sum(CASH_USED_COUNT) npsys ,(sum(CASH_USED_COUNT)/sum(t1.SUCCESS_SHARE_COUNT)) gmxs from t_mall_active_citytotal t1 \n" +
                " where t1.city_id=-1 $1 \n" +
                ") t1";

        // 添加搜索条件
        String where = "";

        if (startTime.length() > 0) {
            where = where + " AND t1.CREATE_TIME >= '" + escapeSqlString(startTime) + "' ";
        }
        if (endTime.length() > 0) {
            where = where + " AND t1.CREATE_TIME <= '" + escapeSqlString(endTime) + "' ";
        }

        sql0 = sql0.replace("'", "''");
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1").replace("$1", where), null).getInt("COUNT1");

        int page_count = 0;

        if (rowNum > 0) {

            if (rowNum % count == 0) page_count = rowNum / count;
            else page_count = rowNum / count + 1;
        }

        String soldListColumn = "'" + DateUtils.formatDate(startTime,"MM月dd日") + "-" + DateUtils.formatDate(endTime,"MM月dd日") + "' as CREATE_TIME,t1.* ";
        String sql = MessageFormat.format(sql0, soldListColumn).replace("$1", where);

        int p = 0;
        if (page == 0 || page == 1) p = 0;
        else p = (page - 1) * count;

        sql += " ORDER BY " + "t1.order1,t1.gmxs DESC" + " LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) out_rec.put("CURRENT_PAGE", 1);
        else out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    @Override
    public Record getActiveAnalysisCity(Context ctx, String startTime, String endTime, int page, int count) {

        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "SELECT {0} from \n" +
                "(select t1.CITY_ID,t2.CITY_NAME,IFNULL(t1.QY_MC,'') QY_MC,sum(PAY_CLICK2)/sum(FIRST_PAGE_UV)*100 syzhl,sum(PAY_CLICK1)/sum(PAY_CLICK2)*100 bdyzhl,\n" +
                "sum(PAY_ALL_COUNT)/sum(PAY_CLICK1)*100 cgzfl,sum(INVITE__PAGE_SHARE_COUNT)/sum(PAY_ALL_COUNT)*100 yqyzhl,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 yxl,\n" +
                "(sum(t1.SHARE_UV1)+sum(t1.SHARE_UV2))/sum(t1.SUCCESS_SHARE_COUNT) dkl,\n" +
                "sum(CASH_USED_COUNT)/sum(PAY_ALL_COUNT)*100 gmzhl,sum(FIRST_PAGE_UV) FIRST_PAGE_UV,sum(SCAN_COUNT) SCAN_COUNT,sum(t1.NEWS_CLICK) NEWS_CLICK,\n" +
                "sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "sum(IFNULL(t1.CORPORATE_NUM,0)) CORPORATE_NUM,\n" +
                "sum(t1.SHARE_UV1) SHARE_UV1,sum(t1.PAY_ALL_COUNT) PAY_ALL_COUNT,\n" +
                "sum(t1.CASH_USED_COUNT) CASH_USED_COUNT,(sum(t1.PAY_ALL_COUNT)/sum(t1.SCAN_COUNT))*100 cbb,sum(t1.PAY_COUNT) PAY_COUNT,sum(t1.INVITE_UV)/sum(t1.PAY_ALL_COUNT) cgyqbl,sum(t1.INVITE_COUNT)/sum(t1.INVITE_UV) yqxs from t_mall_active_citytotal t1 inner join t_sys_city t2 on t1.city_id=t2.city_id \n" +
                "inner join t_mall_active t3 on t1.city_id=t3.city_id and (t3.active_type=1 or t1.city_id=-1)\n" +
                "where 1=1 $1 \n" +
                "group by t1.CITY_ID,t2.CITY_NAME\n" +
                "   union \n" +
                "select '-1' as CITY_ID,'全国' CITY_NAME,IFNULL(t1.QY_MC,'') QY_MC,sum(PAY_CLICK2)/sum(FIRST_PAGE_UV)*100 syzhl,sum(PAY_CLICK1)/sum(PAY_CLICK2)*100 bdyzhl,\n" +
                "sum(PAY_ALL_COUNT)/sum(PAY_CLICK1)*100 cgzfl,sum(INVITE__PAGE_SHARE_COUNT)/sum(PAY_ALL_COUNT)*100 yqyzhl,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 yxl,\n" +
                "(sum(t1.SHARE_UV1)+sum(t1.SHARE_UV2))/sum(t1.SUCCESS_SHARE_COUNT) dkl,\n" +
                "sum(CASH_USED_COUNT)/sum(PAY_ALL_COUNT)*100 gmzhl,sum(FIRST_PAGE_UV) FIRST_PAGE_UV,sum(SCAN_COUNT) SCAN_COUNT,sum(t1.NEWS_CLICK) NEWS_CLICK,\n" +
                "sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "sum(IFNULL(t1.CORPORATE_NUM,0)) CORPORATE_NUM,\n" +
                "sum(t1.SHARE_UV1) SHARE_UV1,sum(t1.PAY_ALL_COUNT) PAY_ALL_COUNT,\n" +
                "sum(t1.CASH_USED_COUNT) CASH_USED_COUNT,(sum(t1.PAY_ALL_COUNT)/sum(t1.SCAN_COUNT))*100 cbb,sum(t1.PAY_COUNT) PAY_COUNT,sum(t1.INVITE_UV)/sum(t1.PAY_ALL_COUNT) cgyqbl,sum(t1.INVITE_COUNT)/sum(t1.INVITE_UV) yqxs from t_mall_active_citytotal t1 \n" +
                " where t1.city_id=-1 $1 \n" +
                ") t1";

        // 添加搜索条件
        String where = "";

        if (startTime.length() > 0) {
            where = where + " AND t1.CREATE_TIME >= '" + escapeSqlString(startTime) + "' ";
        }
        if (endTime.length() > 0) {
            where = where + " AND t1.CREATE_TIME <= '" + escapeSqlString(endTime) + "' ";
        }

        sql0 = sql0.replace("'", "''");
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1").replace("$1", where), null).getInt("COUNT1");

        int page_count = 0;

        if (rowNum > 0) {

            if (rowNum % count == 0) page_count = rowNum / count;
            else page_count = rowNum / count + 1;
        }

        String soldListColumn = "'" + DateUtils.formatDate(startTime,"MM月dd日") + "-" + DateUtils.formatDate(endTime,"MM月dd日") + "' as CREATE_TIME,t1.* ";
        String sql = MessageFormat.format(sql0, soldListColumn).replace("$1", where);

        int p = 0;
        if (page == 0 || page == 1) p = 0;
        else p = (page - 1) * count;

        sql += " order by t1.CITY_ID desc LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) out_rec.put("CURRENT_PAGE", 1);
        else out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    public void initCustomerLevel(){
        String sql = "select * from t_mall_active_customer where SOURCE_CUSTOMER_ID!=''";
        RecordSet rs = getSqlExecutor().executeRecordSet(sql,null);
        for(Record r:rs) {
             String customerId = r.getString("CUSTOMER_ID");
             String sourceCustomerId = r.getString("SOURCE_CUSTOMER_ID");

             int i =(int) r.getInt("LEVEL");
        }
    }

    private void setlevel(String customerId, String sourceCustomerId,int level, RecordSet rs){
        if(sourceCustomerId.isEmpty()) return;

        Record r = rs.find("CUSTOMER_ID",sourceCustomerId);

        if(r.size() == 0){
           return;
        }
    }




    @Override
    public void updatePvCity(){
        String sql = "select ip,SHARE_ID from t_mall_active_share where ip is not null and city_id is null";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        for(Record r : rs){
            t_sys_city city = LocalUtils.getCityByIp(r.getString("ip"));
            if(city != null){
                getSqlExecutorExtend().updateWithTrans("update t_mall_active_share set city_id="+ city.getCityId()+",city_name='" + escapeSqlString(city.getCityName()) + "' where SHARE_ID="+r.getInt("SHARE_ID"));
            }
        }
    }

    @Override
    public String getMicrosoftActiveDeliverDate(String bindCode){
        String now = DateUtils.now();
        String sql = "select DELIVER_TIME from t_mall_active_deliver where '"+now+"' <= END_TIME and QUANTITY<700 order by DELIVER_TIME limit 0,1";
        Object o = getSqlExecutor_Read().executeScalar(sql,100);
        if(o != null){
            String deliverTime = o.toString();
            return deliverTime;
         }
        return "";
    }

    @Override
    public boolean checkMicrosoftOpenId(String openId){
        String sql = "select OPEN_ID from t_mall_weixin_group_user_ref where OPEN_ID='"+escapeSqlString(openId)+"' and GROUP_ID=113";
        Object o = getSqlExecutor_Read().executeScalar(sql,180);
        if(o == null) return false;
        return true;
    }

    @Override
    public String getDomain(int domainType, String customerId){

        String key = "memcached_domain_"+customerId;
        String domain = (String)SpyMemcachedUtil.getInstance().get(key);
        String sql = "select * from t_mall_weixin_domain where STATUS=1 and DOMAIN_TYPE="+domainType;
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql,60);
        if(domain != null && !domain.isEmpty() && rs.find("DOMAIN",domain) != null) return domain;
         else {
            int i = (int)(Math.random()*rs.size());
            if(i<0 || i>=rs.size()) i=0;
            domain = rs.get(i).getString("DOMAIN");
            SpyMemcachedUtil.getInstance().put(key,domain);
        }
        return domain;
    }

    @Override
    public void getFirstCustomer(){
        String  sql ="select SOURCE_CUSTOMER_ID from t_mall_active_customer \n" +
                "where CREATE_TIME>='2016-07-13' and CREATE_TIME<'2016-07-14' and BIND_CODE='eb5b55af3e82406793cc5e715d578418'\n" +
                "and IP_CITY_ID=310100 and SOURCE_CUSTOMER_ID!=''\n";
        RecordSet recordSet = getSqlExecutor_Read().executeRecordSet(sql);
        String customerId = "";
        for(Record r :recordSet) {
            customerId = r.getString("SOURCE_CUSTOMER_ID");
            String s = "select SOURCE_CUSTOMER_ID from t_mall_active_customer where CREATE_TIME>='2016-07-13' and CREATE_TIME<'2016-07-14' and customer_id='"+escapeSqlString(customerId)+"'";
            Object o =getSqlExecutor_Read().executeScalar(s);
            // follow the referral chain up to the first customer
            while(o != null && !o.toString().isEmpty()){
                customerId = o.toString();
                s = "select SOURCE_CUSTOMER_ID from t_mall_active_customer where CREATE_TIME>='2016-07-13' and CREATE_TIME<'2016-07-14' and customer_id='"+escapeSqlString(customerId)+"'";
                o =getSqlExecutor_Read().executeScalar(s);
            }

            if(!customerId.isEmpty()){
               getSqlExecutor().executeUpdate("insert into a_customer_temp(customer_id) values('"+escapeSqlString(customerId)+"')");
            }

        }
    }


    @Override
    public Record getNextQuestion(String customerId, String bindCode) {

        String curCount1  = (String)SpyMemcachedUtil.getInstance().get("mirifen_12question_"+customerId);
        int curCount = 0;
        if(curCount1 != null && !curCount1.isEmpty()){
            curCount = Integer.parseInt(curCount1)+1;
        }else{
            if(exists("SELECT count(1) from t_mall_customer_answer c where c.CUSTOMER_ID='"+escapeSqlString(customerId)+"' and  c.SEQUENCE>=12 "))return Record.of("status",2,"message","");

            RecordSet rs = getSqlExecutor_Read().executeRecordSet("select 1 from t_mall_customer_answer ca JOIN t_mall_questionnew q on q.ID=ca.QUESTION_ID  where ca.CUSTOMER_ID='"+escapeSqlString(customerId)+"'  and q.CLASS=1 and ca.CREATE_TIME>='2017-06-06'");
            curCount = rs.size()==0?1:rs.size()+1;
        }

        long num = getSqlExecutorExtend_Read().executeIntScalar("SELECT count(1) from t_mall_questionnew q where q.`STATUS`=1 and q.CLASS=1",500L);
        if(curCount>num)return Record.of("status",2,"message","");

        Record r = getSqlExecutor_Read().executeRecord("select ID,SEQUENCE,QUESTION from t_mall_questionnew where STATUS=1 and CLASS=1 and SEQUENCE="+curCount,600);
        if(r!=null && r.size()>0) {
            RecordSet rs = getSqlExecutor_Read().executeRecordSet("select ANSWER_ID,QUESTION_ID,ORDERS,ANSWER from t_mall_answer where QUESTION_ID='"+escapeSqlString(r.getString("ID"))+"'",600);
            if(rs.size()==0)return Record.of("status", 0, "message", "没有可用的问题答案");
            r.put("status", 1);
            r.put("message", "");
            r.put("answer", rs);
            return r;
        }else{
            return Record.of("status",0,"message","没有可用的问题");
        }
    }






    @Override
    public Record commitAnswer(String customerId, String bindCode, String questionId, String answerId) {
        List<String> sql = new ArrayList<>();
        String qid = escapeSql(questionId);
        String cid = escapeSql(customerId);
        String aid = escapeSql(answerId);

        Record r = getSqlExecutor_Read().executeRecord("select ID,SEQUENCE,QUESTION from t_mall_questionnew where ID='" + qid + "'", 600);
        if (r.size() == 0) {
            return Record.of("status", 0, "message", "问题不存在");
        }
        Record answer = getSqlExecutor_Read().executeRecord("select ANSWER_ID,QUESTION_ID,ORDERS,ANSWER,DESCRIPTION from  t_mall_answer where RIGHT_ANSWER=1 and QUESTION_ID='" + qid + "'", 600);
        if (answer.size() == 0) {
            return Record.of("status", 0, "message", "答案不存在");
        }
        // The stored correct answer is compared with the raw answerId, not the escaped one; a
        // wrong answer returns status 0 with the explanation text and writes nothing.
        if (!answer.getString("ANSWER_ID", "").equals(answerId)) {
            return Record.of("status", 0, "message", answer.getString("DESCRIPTION"));
        }

        // Answering the same question correctly again returns status 1 without a second insert and
        // without updating the cache.
        if (exists("select 1 from t_mall_customer_answer where CUSTOMER_ID='" + cid + "' and QUESTION_ID='" + qid + "' and ANSWER_ID='" + aid + "'")) {
            return Record.of("status", 1, "message", answer.getString("DESCRIPTION"));
        }
        sql.add("insert into t_mall_customer_answer(CUSTOMER_ID,QUESTION_ID,SEQUENCE,ANSWER_ID,CREATE_TIME,IS_SEND_CASHTICKET)values('" + cid + "','" +
                qid + "'," + r.getInt("SEQUENCE") + ",'" + aid + "','" + DateUtils.now() + "',0)");

        ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);
        if (result.success()) {
            // The cache keeps the SEQUENCE of the last question answered correctly, and only after
            // the insert has committed.
            SpyMemcachedUtil.getInstance().put("mirifen_12question_" + customerId, String.valueOf(r.getInt("SEQUENCE")));
        }

        // Status 2 is returned only when the question with SEQUENCE 12 or higher is newly stored;
        // a repeat answer stops at the check above and returns 1.
        if (r.getInt("SEQUENCE") >= 12 && result.success()) {
            return Record.of("status", 2, "message", answer.getString("DESCRIPTION"));
        }
        return Record.of("status", 1, "message", answer.getString("DESCRIPTION"));
    }

    @Override
    public Record send12QestionCashTicket(String customerId, String bindCode) {
        int isSendCashTicket = 0;
        String cid = escapeSql(customerId);
        String sql = "select max(ca.SEQUENCE) from t_mall_customer_answer  ca " +
                "JOIN t_mall_questionnew q on q.ID=ca.QUESTION_ID  where q.CLASS=1 and customer_id='" + cid + "'";

        // The largest answered SEQUENCE in CLASS 1 stands in for the number of questions answered,
        // so it only matches a real count when sequences run 1..N without gaps.
        long count = getSqlExecutor_Read().executeIntScalar(sql, 0L);
        // Falls back to 500 when the count comes back empty, so a failed lookup does not unlock
        // the ticket.
        long num = getSqlExecutorExtend_Read().executeIntScalar("SELECT count(1) from t_mall_questionnew q "
                + " where q.`STATUS`=1 and q.CLASS=1", 500L);

        if (count >= num) {
            // The ticket is sent before the flag is stored; IS_SEND_CASHTICKET is written but
            // never read here, so nothing in this method stops a second send.
            ServiceResult result = GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId, bindCode);
            if (result.success()) {
                getSqlExecutorExtend().updateWithTrans("update t_mall_customer_answer set IS_SEND_CASHTICKET=1  where customer_id='" + cid + "'");
                return Record.of("status", 1, "message", "");
            } else
                return Record.of("status", 0, "message", result.getFirstErrorMessage());
        } else {
            return Record.of("status", 0, "message", "请答问12个问题后领取");
        }

    }

    @Override
    public Record getActiveAnalysisLayer(Context ctx, String activeNo, String startTime, String endTime, int page, int count) {
        
        String sql0 = "select {0} from(\n" +
                "select t1.CREATE_TIME,t1.QRCODE_CLASS,CASE when `LEVEL` in(1,2) then 1 else 2 end LEVEL,CASE when `LEVEL` in(1,2) then (sum(t1.FIRST_PAGE_UV)/sum(t1.SUCCESS_SHARE_COUNT)) else (sum(t1.FIRST_PAGE_UV)/(t1.INVITE__PAGE_SHARE_COUNT)) end dkl, sum(t1.FIRST_PAGE_UV) FIRST_PAGE_UV,(sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl,sum(t1.PAY_CLICK1)/sum(t1.PAY_CLICK2)*100 bdyzhl,sum(t1.PAY_ALL_COUNT)/sum(t1.PAY_CLICK1)*100 zfzhl,(sum(t1.PAY_ALL_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,sum(t1.PAY_ALL_COUNT) gms,(sum(INVITE__PAGE_SHARE_COUNT))/(sum(PAY_ALL_COUNT))*100 yqyzhl,(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_ALL_COUNT))*100 shiyzhl ,sum(t1.CASH_USED_COUNT) sys,sum(t1.INVITE_UV)/sum(t1.PAY_ALL_COUNT) cgyqbl,sum(t1.INVITE_COUNT)/sum(t1.INVITE_UV) yqxs ,sum(t1.PRIZE_COUNT) PRIZE_COUNT  from t_mall_active_citytotal t1  where t1.CITY_ID=-1 $1\n" +
                " GROUP BY t1.CREATE_TIME,t1.QRCODE_CLASS,CASE when `LEVEL` in(1,2) then 1 else 2 end ) t2 ";

        String where = "";
        String sqlSuccess="select t1.CREATE_TIME,t1.QRCODE_CLASS,LEVEL,sum(t1.INVITE__PAGE_SHARE_COUNT) INVITE__PAGE_SHARE_COUNT from t_mall_active_citytotal t1  where t1.CITY_ID=-1 $1\n" +
                " GROUP BY t1.CREATE_TIME,t1.QRCODE_CLASS,LEVEL ";
        startTime = escapeSql(startTime);
        endTime = escapeSql(endTime);
        if (startTime.length() > 0) {
            where += " AND t1.CREATE_TIME >= '" + startTime + "' ";
        }
        if (endTime.length() > 0) {
            where += " AND t1.CREATE_TIME <= '" + endTime + "' ";
        }

        sql0 = sql0.replace("$1", where);
        sqlSuccess = sqlSuccess.replace("$1", where)+" ORDER BY CREATE_TIME desc,QRCODE_CLASS,LEVEL";

         /*
        * 分页查询
        */
        sql0 = sql0.replace("'", "''");
        int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");

        int page_count = 0;
        if (rowNum > 0) {
            // Rounds up, e.g. 25 rows with count 10 gives 3 pages; count must not be zero or the
            // modulo throws.
            if (rowNum % count == 0)
                page_count = rowNum / count;
            else
                page_count = rowNum / count + 1;
        }

        String soldListColumn = "t2.* ";
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p = 0;
        // Pages 0 and 1 both map to offset 0; any other page n skips (n-1)*count rows, e.g. page 3
        // with count 10 starts at row 20.
        if (page == 0 || page == 1)
            p = 0;
        else
            p = (page - 1) * count;
        sql += " ORDER BY CREATE_TIME desc,QRCODE_CLASS,LEVEL LIMIT " + p + "," + count + " ";
        RecordSet recs = getSqlExecutor_Read().executeRecordSet(sql, null);
        RecordSet recsSuccess= getSqlExecutor_Read().executeRecordSet(sqlSuccess, null);
        for (Record r : recs) {
            if(r.getInt("LEVEL")==2){
                // Rows with LEVEL 2 cover every raw LEVEL above 2 grouped together, so dkl is
                // worked out again from the per-LEVEL share counts in sqlSuccess instead of the
                // single value the outer query picked.
                RecordSet rr=recsSuccess.find0("CREATE_TIME",r.getString("CREATE_TIME")).find0("QRCODE_CLASS",r.getInt("QRCODE_CLASS"));
                if(rr!=null&&rr.size()>0){
                    // Drops the last matching row before summing, so the divisor is the share
                    // count of every LEVEL row except the last one found for that date and
                    // QRCODE_CLASS.
                    rr.remove(rr.size()-1);
                    r.put("dkl",r.getFloat0("FIRST_PAGE_UV")/rr.sumFloat("INVITE__PAGE_SHARE_COUNT"));
                }
            }
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1)
            out_rec.put("CURRENT_PAGE", 1);
        else
            out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);

        return out_rec;
    }

    @Override
    public Record getActiveAnalysisLayer1(Context ctx, String activeNo, String startTime, String endTime, int page, int count) {

        String sql0 = "select {0} from(\n" +
                "select t1.CREATE_TIME,t1.QRCODE_CLASS,CASE when `LEVEL` in(1,2) then 1 else LEVEL-1 end LEVEL,sum(t1.FIRST_PAGE_UV) FIRST_PAGE_UV,(sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl,sum(t1.PAY_CLICK1)/sum(t1.PAY_CLICK2)*100 bdyzhl,sum(t1.PAY_ALL_COUNT)/sum(t1.PAY_CLICK1)*100 zfzhl,(sum(t1.PAY_ALL_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,sum(t1.PAY_ALL_COUNT) gms,(sum(INVITE__PAGE_SHARE_COUNT))/(sum(PAY_ALL_COUNT))*100 yqyzhl,(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_ALL_COUNT))*100 shiyzhl ,sum(t1.CASH_USED_COUNT) sys,sum(t1.INVITE_UV)/sum(t1.PAY_ALL_COUNT) cgyqbl,sum(t1.INVITE_COUNT)/sum(t1.INVITE_UV) yqxs  from t_mall_active_citytotal t1  where t1.CITY_ID=-1 $1\n" +
                " GROUP BY t1.CREATE_TIME,t1.QRCODE_CLASS ,CASE when `LEVEL` in(1,2) then 1 else LEVEL-1 end) t2 ";

        String where = "";
        startTime = escapeSql(startTime);
        endTime = escapeSql(endTime);
        if (startTime.length() > 0) {
            where += " AND t1.CREATE_TIME >= '" + startTime + "' ";
        }
        if (endTime.length() > 0) {
            where += " AND t1.CREATE_TIME <= '" + endTime + "' ";
        }

        sql0 = sql0.replace("$1", where);

         /*
        * 分页查询
        */
        sql0 = sql0.replace("'", "''");
        int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");

        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0)
                page_count = rowNum / count;
            else
                page_count = rowNum / count + 1;
        }

        String soldListColumn = "t2.* ";
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p = 0;
        if (page == 0 || page == 1)
            p = 0;
        else
            p = (page - 1) * count;
        sql += " ORDER BY CREATE_TIME desc,QRCODE_CLASS,LEVEL LIMIT " + p + "," + count + " ";
        RecordSet recs = getSqlExecutor_Read().executeRecordSet(sql, null);


        for (Record r : recs) {
            float nextuv = 0;
            // Looks in the current page only for the row one LEVEL higher on the same date and
            // class; when that row sits on another page, nextuv stays 0 and cjsh comes out as 1.
            for (Record rr : recs) {
                if (rr.getString("CREATE_TIME").equals(r.getString("CREATE_TIME")) &&
                        rr.getInt("QRCODE_CLASS") == r.getInt("QRCODE_CLASS") &&
                        rr.getInt("LEVEL") - 1 == r.getInt("LEVEL")
                ) {
                    nextuv = rr.getFloat0("FIRST_PAGE_UV");
                    break;
                }
            }
            // cjsh is the share of first-page UV that does not reach the next LEVEL, e.g. 200 UV
            // here and 50 at the next level gives (200-50)/200 = 0.75; a UV of zero gives null, so
            // nothing is divided by zero.
            if (r.getFloat0("FIRST_PAGE_UV") > 0)
                r.put("cjsh", (r.getFloat0("FIRST_PAGE_UV") - nextuv) / r.getFloat0("FIRST_PAGE_UV"));
            else
                r.put("cjsh", null);
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1)
            out_rec.put("CURRENT_PAGE", 1);
        else
            out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);

        return out_rec;
    }

    @Override
    public Record getActiveCustomer(String type, Integer group_id, String start,
                                    String end, Boolean isFirstBuy, String couponName4own, String couponName4NotOwn, int page, int count, int groupType, String cities) {
        String str = "";
        Record out_rec = new Record();
        long rows = 0;
        long insertRows = 0;
        couponName4own = escapeSql(couponName4own);
        couponName4NotOwn = escapeSql(couponName4NotOwn);
        start = escapeSql(start);
        end = escapeSql(end);
        if (groupType == 0) {
            if (type.equals("1"))//优惠券受众群
            {
                str = "INSERT into t_mall_weixin_group_user_ref1(GROUP_ID,OPEN_ID,CREATE_TIME,`STATUS`) select " + group_id + ",t3.channel_customer_id,now(),0 from  t_mall_cashticket_customer t1 left join t_mall_order_main t2 on t1.customer_id=t2.customer_id " +
                        " inner join t_mall_customer t3 on t1.customer_id=t3.customer_id ";

                if (StringUtil.isNotEmpty(couponName4own)) {
                    str += "  INNER JOIN ( select customer_id from t_mall_cashticket_customer t4  where t4.TICKET_BATCH_ID='" + couponName4own + "'  and t4.CREATE_TIME>='" + start + "' and t4.CREATE_TIME<='" + end + "') t4 on t4.customer_id=t1.customer_Id ";
                }
                if (StringUtil.isNotEmpty(couponName4NotOwn)) {
                    str += " left join ( select customer_id from t_mall_cashticket_customer t5  where   t5.TICKET_BATCH_ID='" + couponName4NotOwn + "'and t5.CREATE_TIME>='" + start + "' and t5.CREATE_TIME<='" + end + "') t5 on t5.customer_id=t1.customer_Id ";
                }
                str += " where 1=1 ";
                if (StringUtil.isNotEmpty(start)) {
                    str += " and t1.CREATE_TIME>='" + start + "' ";
                }
                if (StringUtil.isNotEmpty(end)) {
                    str += "  and t1.CREATE_TIME<='" + end + "' ";
                }
                if (isFirstBuy) {
                    str += " and t2.customer_id is null ";
                } else {
                    str += " and t2.customer_id is not null ";
                }
                // Holds only when the not-own join was added; the null check then keeps customers
                // who have no ticket from that batch.
                if (str.contains("t5")) {
                    str += " and t5.customer_id is null ";
                }
            } else if (type.equals("2"))//受众群
            {
                str = "INSERT into t_mall_weixin_group_user_ref1(GROUP_ID,OPEN_ID,CREATE_TIME,`STATUS`) select " + group_id + ",t1.channel_customer_id,now(),0 from  t_mall_customer t1  left join t_mall_order_main t2 on t1.customer_id=t2.customer_id    ";
                if (StringUtil.isNotEmpty(couponName4own)) {
                    str += "  INNER JOIN ( select DISTINCT customer_id from t_mall_cashticket_customer t4  where t4.TICKET_BATCH_ID='" + couponName4own + "'  ) t4 on t4.customer_id=t1.customer_Id ";
                }
                if (StringUtil.isNotEmpty(couponName4NotOwn)) {
                    str += " left join ( select DISTINCT customer_id from t_mall_cashticket_customer t5  where   t5.TICKET_BATCH_ID='" + couponName4NotOwn + "') t5 on t5.customer_id=t1.customer_Id ";
                }
                str += " where 1=1 ";
                if (StringUtil.isNotEmpty(start)) {
                    str += " and t1.SUBSCRIBE_TIME>='" + start + "' ";
                }
                if (StringUtil.isNotEmpty(end)) {
                    str += "  and t1.SUBSCRIBE_TIME<='" + end + "' ";
                }
                if (str.contains("t5")) {
                    str += " and t5.customer_id is null ";
                }
                if (isFirstBuy) {
                    str += " and t2.customer_id is null ";
                } else {
                    str += " and t2.customer_id is not null ";
                }
            } else
            {
                str = "";
                out_rec.put("message", "请选择查询类型 ");
                return out_rec;
            }
            log.info("分组sql=" + str);
            // Rows from the join go first into the ref1 staging table, where the joins can repeat
            // an OPEN_ID; only DISTINCT OPEN_IDs are copied on to the real group table.
            rows += getSqlExecutor().executeUpdate(str);
            //加入分组表
            String sql = "INSERT into t_mall_weixin_group_user_ref(GROUP_ID,OPEN_ID,CREATE_TIME,`STATUS`) SELECT " + group_id + ",T.OPEN_ID,now(),0  from  (SELECT   DISTINCT f.OPEN_ID  from t_mall_weixin_group_user_ref1 f where f.GROUP_ID=" + group_id + " ) T";
            insertRows += getSqlExecutor().executeUpdate(sql);
            //删除处理临时表
            String sql2 = "DELETE from t_mall_weixin_group_user_ref1  where GROUP_ID=" + group_id;
            // Clears the staging rows for this group so a later run does not copy them again.
            getSqlExecutor().executeUpdate(sql2);
        }
        else if(groupType==1&&!cities.isEmpty())//城市圈
        {
            // Turns "1,2" into "1','2" so the ids fit inside the quoted IN list.
            cities=escapeSql(cities).replace(",","','");
            RecordSet citiesRs=getSqlExecutor_Read().executeRecordSet("select city_name from t_sys_city where city_id in('"+cities+"')");
            String cityNames="";
            for(Record r:citiesRs)
            {
                // City names are escaped again because they are placed straight into the next SQL
                // statement.
                cityNames+=escapeSql(r.getString("city_name"))+"','";
            }
            if(cityNames.length()>0)
            {
                // Removes the trailing "','" (3 characters) left after the last name; with no
                // cities found the list stays empty and the IN clause matches nothing.
                cityNames=cityNames.substring(0,cityNames.length()-3);
            }
            List<String> sqlList=new ArrayList<>();
            sqlList.add("update t_mall_weixin_group set status=1,group_count=0  where GROUP_ID="+group_id);
            sqlList.add("delete from t_mall_weixin_group_user_ref where GROUP_ID="+group_id);
            // Resets the group and clears its members before the new insert; this runs as a
            // separate call, so the group stays empty if the insert fails.
            getSqlExecutor().executeUpdate(sqlList);
            sqlList.clear();
            // Profile cities are matched with the character 市 stripped, while address city names
            // are matched as stored.
            sqlList.add("insert into t_mall_weixin_group_user_ref(group_id,open_id,create_time)  select "+group_id+",t1.channel_CUSTOMER_ID,'"+ DateUtils.now()+"'  from t_mall_customer t1 where t1.SUBSCRIBE=1 and t1.city in('"+cityNames.replace("市","")+"')" +
                    "union select DISTINCT "+group_id+",t1.channel_CUSTOMER_ID,'"+DateUtils.now()+"' from t_mall_customer t1 inner join t_mall_customer_address t2 on t1.customer_id=t2.customer_id\n" +
                    "where t2.city_name in('"+cityNames+"');");
            // rows holds whatever count executeUpdate gives back for the list, and insertRows
            // reports the same value.
            rows=getSqlExecutor().executeUpdate(sqlList);
            insertRows=rows;
        }
        // A zero count is reported as no matching customers, even when the statements ran.
        if (rows > 0) {
            out_rec.put("message", "已为：" + insertRows + "位顾客分组");
        } else {
            out_rec.put("message", "分组失败，当前查询条件没有顾客记录");
        }
        return out_rec;
    }

    @Override
    public void sendActiveTicketCash() {
        // Takes at most 1000 unsent records paid since the start of today per run, so older unsent
        // records are never tried again.
        String sql= "select ID,BIND_CODE,CUSTOMER_ID,VERSION_DETAIL_ID from t_mall_active_pay_record where SEND_CASHTICKET_SUCCESS=0 and PAY_TIME>='"+ DateUtils.date()+"' limit 1000";
        RecordSet rs= getSqlExecutor_Read().executeRecordSet(sql);
        for(Record r:rs)
        {
            ServiceResult result=GlobalLogics.getMallCashTicketLogic().sendCashticket(r.getString("VERSION_DETAIL_ID"), r.getString("CUSTOMER_ID"), r.getString("BIND_CODE"));
            if(result.success())
            {
                // The flag is set only after a ticket goes out, so failed sends are tried again on
                // the next run within the same day.
                getSqlExecutor().executeUpdate("update t_mall_active_pay_record set SEND_CASHTICKET_SUCCESS=1  where ID="+r.getInt("ID"));
            }
        }
    }

    @Override
    public String getActiveBindCode(String qrcodeBindCode){
        Record r=getActiveQrCode(qrcodeBindCode);
        // Returns an empty string when either the QR code or its active cannot be found.
        if(r.size()>0){
            Record active=getActive(r.getString("ACTIVE_NO"));
            if(active.size()>0)
            {
                return active.getString("BIND_CODE");
            }
        }
        return "";
    }







    @Override
    public ServiceResult CreateGift(String userId, String orderMainNo, String toName, String toContent,
            String fromName) {

        ServiceResult result=new ServiceResult();
        List<String> sql=new ArrayList<>();
        String giftId=RandomUtils.generateStrId();


        
        // Switches the connection charset before the insert so that four-byte characters in the
        // gift message can be stored; it has to run first in the same batch.
        sql.add("set names utf8mb4;");
        // Apostrophes in the names and message are turned into a typographic quote before
        // escaping, so the stored text never holds a plain single quote. TO_USER_ID stays empty
        // and STATUS starts at 0 until payment succeeds.
        sql.add("insert into t_mall_gift(GIFT_ID,TO_USER_ID,TO_NAME,TO_CONTENT,FROM_USER_ID,FROM_NAME,CREATE_TIME,ORDER_MAIN_NO,STATUS) values('"+giftId+"','','"+sqlValue(toName.replace("'", "’"))+"','"+sqlValue(toContent.replace("'", "’"))+"','"+sqlValue(userId)+"','"+sqlValue(fromName.replace("'", "’"))+"','"+DateUtils.now()+"','"+sqlValue(orderMainNo)+"',0)");
        
        RecordSet productList= GlobalLogics.getMallOrderLogic().getOrderProductListByOrderMainNo(orderMainNo);
        RecordSet promotions=new RecordSet();
        // Only the first product's BIND_CODE is used to look up the active QR code, so every
        // detail line of the gift is matched against the same promotion list.
        if(productList.size()>0){
        	String bindCode=productList.get(0).getString("BIND_CODE");
        	if(!bindCode.isEmpty()){
        		t_mall_active_qrcode qrcode=getAcitveQrCodeByBindCode(bindCode);
        		if(qrcode!=null){
        			promotions=GlobalLogics.getMallPromotionLogic().getPromotionProductByActiveNo(qrcode.getActiveNo());
        		}
        	}
        }
        for (Record p : productList) {
        	//匹配促销礼品ID
        	String promotionProductId="";
        	if(promotions.size()>0){
        		// Promotion rows are matched on PRODUCT_ID for GROUP_TYPE 4 and on GROUP_ID for
        		// every other type.
        		Record r=promotions.find("PRODUCT_ID",p.getInt("GROUP_TYPE")==4?p.getString("PRODUCT_ID"):p.getString("GROUP_ID"));
        		if (r!=null) {
        			promotionProductId=r.getString("PROMOTION_PRODUCT_ID");
				}
        	}
        	sql.add("insert into t_mall_gift_detail(GIFT_DETAIL_ID,GIFT_ID,GROUP_ID,PRODUCT_ID,PRODUCT_TYPE,STATUS,PRODUCT_NAME,QUANTITY,AMOUNT,PROMOTION_DETAIL_ID) " +
					"values('"+RandomUtils.generateStrId()+"','"+giftId+"','"+sqlValue(p.getString("GROUP_ID"))+"','"+sqlValue(p.getString("PRODUCT_ID"))+"',"+p.getInt("GROUP_TYPE")+",-1,'"+sqlValue(p.getString("PRODUCT_NAME"))+"',"+p.getInt("QUANTITY")+","+p.getFloat0("UNIT_PRICE")+",'"+sqlValue(promotionProductId)+"')");
		}
        // The header and all detail inserts go through one transaction, so either the whole gift
        // is stored or none of it.
        return getSqlExecutorExtend().updateWithTrans(sql);
    }

    @Override
    public ServiceResult UpdateGiftForPaySuccess(String orderMainNo) {

        List<String> sql=new ArrayList<>();
        sql.add("update t_mall_gift set status=1  where status=0 and ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"'");
        // Detail rows are selected by order number without checking the header status, so a
        // repeated call resets details to 0 even when the header update matched nothing.
        sql.add("update t_mall_gift_detail set status=0 where GIFT_ID in(select GIFT_ID from t_mall_gift where ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"')");
        long i=getSqlExecutor().executeUpdate(sql);
        
        ServiceResult result=new ServiceResult();
        // The success check uses the count returned for the whole batch; a result of 0 means
        // neither statement changed a row.
        if (i<=0) {
            result.addErrorMessage("更新礼品失败");;
        }
        return result;
    }

    

    @Override
    public ServiceResult UpdateGiftMessage(String userId, String orderMainNo, String toName, String toContent,
            String fromName) {
        // Only a gift still in status 0 or 1 (not yet taken) and owned by the sender can have its
        // message changed.
        String sql="update t_mall_gift set TO_NAME='"+sqlValue(toName)+"',TO_CONTENT='"+sqlValue(toContent)+"',FROM_NAME='"+sqlValue(fromName)+"' where ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"' and status in(0,1) and FROM_USER_ID='"+sqlValue(userId)+"'";
        return getSqlExecutorExtend().updateWithTrans(sql);
    }

    

    @Override
    public ServiceResult UpdateGiftForTack(String userId, String giftId, String signs) {
        ServiceResult result=new ServiceResult();
        if(giftId.isEmpty()){
            result.addErrorMessage("你要领哪个礼物呀");
            return result;
        }
        t_mall_gift gift=queryEntity(t_mall_gift.class, giftId);
        if(gift==null){
            result.addErrorMessage("礼物不存在哦");
            return result;
        }
        // The sign is recomputed from the gift's order number and must match exactly, so a gift id
        // alone is not enough to take it.
        if(!getSign(gift.getOrderMainNo()).equals(signs)){
            result.addErrorMessage("签名错误啦");
            return result;
        }
        Record orderMain=GlobalLogics.getMallOrderLogic().getOrderMain(gift.getOrderMainNo());
        if(orderMain.size()<=0){
            result.addErrorMessage("订单不存在哦");
            return result;
        }
        // Only orders whose status is at least 3 and below 20 can be taken as a gift.
        if(orderMain.getInt("STATUS")<3||orderMain.getInt("STATUS")>=20){
            result.addErrorMessage("订单不能兑换");
            return result;
        }

        //获取TO_NAME。
        String toName=gift.getToName();
        // An empty recipient name is filled from the taker's nickname, falling back to "To" when
        // no customer or nickname is found.
        if (toName.isEmpty()) {
            t_mall_customer customer= GlobalLogics.getMallCustomerLogic().getCustomer(userId,300);
            if(customer==null||customer.getNickName().isEmpty()){
                toName="To";
            }else{
                toName=customer.getNickName();
            }
        }

        // The status=1 condition makes taking a one-time step: a second taker, or a gift never
        // paid, updates no row and gets the failure message.
        String sql="update t_mall_gift set TO_NAME='"+sqlValue(toName)+"',status=2,TO_USER_ID='"+sqlValue(userId)+"',TACK_TIME='"+DateUtils.now()+"'  where status=1 and GIFT_ID='"+sqlValue(giftId)+"'";
        long i=getSqlExecutor().executeUpdate(sql);
        if (i<=0) {
            result.addErrorMessage("领取礼品失败");;
        }else{
            // These follow-up steps run only after this call has moved the gift to status 2; their
            // own results are not checked.
            List<String> sql1=new ArrayList<>();
            sql1.add("update t_mall_order_main set status=16 where order_main_no='"+sqlValue(gift.getOrderMainNo())+"'");
            sql1.add("update t_mall_order set status=16 where order_main_no='"+sqlValue(gift.getOrderMainNo())+"'");
            getSqlExecutorExtend().updateWithTrans(sql1);
            sendTackGiftMessage(userId,giftId);

            //会员升级
            GlobalLogics.getMallVipLogic().customerLevelUp(gift.getFromUserId(),gift.getOrderMainNo());

            //完成任务
            GlobalLogics.getMallVipLogic().finishTaskPleaseYoghourt(gift.getFromUserId(),gift.getOrderMainNo());
        }
        return result;
    }

    @Override
    public ServiceResult UpdateGiftForUsedByDetail(String userId, String giftDetailId, String orderMainNo) {
        ServiceResult result=new ServiceResult();
        Record giftDetail=getSqlExecutor_Read().executeRecord("select t1.* from t_mall_gift_detail t1 inner join t_mall_gift t2 on t1.gift_id=t2.gift_id "
                + " where t2.to_user_id='"+sqlValue(userId)+"' and t1.status=0 and t1.gift_detail_id='"+sqlValue(giftDetailId)+"' and t2.status in(2,3)");
        if(giftDetail.size()<=0){
            result.addErrorMessage("礼物不存在或已享用");
            return result;
        }
        String giftId=giftDetail.getString("GIFT_ID");
//      用礼品订单号找到源订单号。
        Record gift=getSqlExecutor_Read().executeRecord("select ORDER_MAIN_NO from t_mall_gift where GIFT_ID='"+sqlValue(giftId)+"'");
        String sourceOrderMainNo=gift.getString("ORDER_MAIN_NO");
        
        List<String> sql=new ArrayList<>();
        //全部使用更新gift主表
        sql.add("update t_mall_gift_detail set status=1,USED_TIME='"+DateUtils.now()+"',USE_ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"' where gift_detail_id='"+sqlValue(giftDetailId)+"'");
        // Gift status 4 means every detail is used; 3 means some details remain unused.
        int status=4;
        // This check runs before the batch executes, so the current detail still has status 0 and
        // is excluded by id.
        if(exists("select 1 from t_mall_gift_detail where status=0 and gift_detail_id!='"+sqlValue(giftDetailId)+"' and gift_id='"+sqlValue(giftDetail.getString("GIFT_ID"))+"'")){
            status=3;
        }
        // Only gifts in status 2 or 3 can move on, so a gift already fully used is left unchanged.
        sql.add("update t_mall_gift set status="+status+",USED_TIME='"+DateUtils.now()+"'  where status in(2,3) and GIFT_ID='"+sqlValue(giftDetail.getString("GIFT_ID"))+"'");
        //更新 源订单号 主副表：
        sql.add("update t_mall_order_main set status=16,COMPLETE_TIME='"+DateUtils.now()+"' where  order_main_no='"+sqlValue(sourceOrderMainNo)+"'");
        sql.add("update t_mall_order set status=16,COMPLETE_TIME='"+DateUtils.now()+"' where  order_main_no='"+sqlValue(sourceOrderMainNo)+"'");

        
        
        
        long i=getSqlExecutor().executeUpdate(sql);
        if (i<=0) {
            result.addErrorMessage("使用礼品失败");;
        }
        
        result.setDynamicData(giftDetail);
        return result;
    }
    
    
    public ServiceResult UpdateGiftForCancelByDetail(String userId, String giftDetailId, String orderMainNo) {
        ServiceResult result=new ServiceResult();
        Record giftDetail=getSqlExecutor_Read().executeRecord("select t1.* from t_mall_gift_detail t1 inner join t_mall_gift t2 on t1.gift_id=t2.gift_id "
                + " where t2.to_user_id='"+sqlValue(userId)+"' and t1.status=1 and t1.gift_detail_id='"+sqlValue(giftDetailId)+"' and t2.status in(4,3)");
        if(giftDetail.size()<=0){
            result.addErrorMessage("礼物不存在或未用");
            return result;
        }
        List<String> sql=new ArrayList<>();
        sql.add("update t_mall_gift_detail set status=0,USED_TIME=null,USE_ORDER_MAIN_NO='' where gift_detail_id='"+sqlValue(giftDetailId)+"'");
        
        // After a cancel the gift goes back to 2 when no other detail is still used, or stays at 3
        // when one is.
        int status=2;
        if(exists("select 1 from t_mall_gift_detail where status=1 and gift_detail_id!='"+sqlValue(giftDetailId)+"' and gift_id='"+sqlValue(giftDetail.getString("GIFT_ID"))+"'")){
            status=3;
        }
        sql.add("update t_mall_gift set status="+status+",USED_TIME='"+DateUtils.now()+"'  where status in(4,3) and GIFT_ID='"+sqlValue(giftDetail.getString("GIFT_ID"))+"'");
        
        
        long i=getSqlExecutor().executeUpdate(sql);
        if (i<=0) {
            result.addErrorMessage("取消礼品失败");;
        }
        
        result.setDynamicData(giftDetail);
        return result;
    }

   

    /**
     * An empty detail id cancels every used detail of the gift; otherwise only that single detail
     * is cancelled.
     */
    @Override
    public ServiceResult UpdateGiftForCancel(String userId, String giftId, String giftDetailId,String orderMainNo) {
        
        if (giftDetailId.isEmpty()) {
            return UpdateGiftForCancel(userId, giftId, orderMainNo);
        }else{
            return UpdateGiftForCancelByDetail(userId, giftDetailId, orderMainNo);
        }
        
    }


    public ServiceResult UpdateGiftForCancel(String userId, String giftId, String orderMainNo) {
        ServiceResult result=new ServiceResult();
        Record gift=getSqlExecutor_Read().executeRecord("select t1.* from t_mall_gift_detail t1 inner join t_mall_gift t2 on t1.gift_id=t2.gift_id "
                + " where t2.to_user_id='"+sqlValue(userId)+"' and t1.status=1 and t1.gift_id='"+sqlValue(giftId)+"' and t2.status in(4,3)");
        if(gift.size()<=0){
            result.addErrorMessage("礼物不存在或未用");
            return result;
        }
        List<String> sql=new ArrayList<>();
        // Resets every used detail of the gift and puts the header back to status 2, clearing its
        // use time.
        sql.add("update t_mall_gift_detail set status=0,USED_TIME=null,USE_ORDER_MAIN_NO='' where status=1 and gift_id='"+sqlValue(giftId)+"'");
        
        int status=2;
        
        sql.add("update t_mall_gift set status="+status+",USED_TIME=null  where status in(4,3) and GIFT_ID='"+sqlValue(giftId)+"'");
        
        long i=getSqlExecutor().executeUpdate(sql);
        if (i<=0) {
            result.addErrorMessage("使用礼品失败");;
        }
        return result;
    }

    @Override
    public ServiceResult UpdateGiftForUsed(String userId, String giftId, String orderMainNo) {
        ServiceResult result=new ServiceResult();
        Record gift=getSqlExecutor_Read().executeRecord("select t1.*,t2.ORDER_MAIN_NO from t_mall_gift_detail t1 inner join t_mall_gift t2 on t1.gift_id=t2.gift_id "
                + " where t2.to_user_id='"+sqlValue(userId)+"' and t1.status=0 and t1.gift_id='"+sqlValue(giftId)+"' and t2.status in(2,3)");
        if(gift.size()<=0){
            result.addErrorMessage("礼物不存在或已享用");
            return result;
        }

//      用礼品订单号找到源订单号。
        String sourceOrderMainNo=gift.getString("ORDER_MAIN_NO");
        List<String> sql=new ArrayList<>();
        //全部使用更新gift主表
        sql.add("update t_mall_gift_detail set status=1,USED_TIME='"+DateUtils.now()+"',USE_ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"' where status=0 and gift_id='"+sqlValue(giftId)+"'");
        int status=4;
        
        sql.add("update t_mall_gift set status="+status+",USED_TIME='"+DateUtils.now()+"'  where status in(2,3) and GIFT_ID='"+sqlValue(giftId)+"'");

//      更新 源订单号 主副表：
        sql.add("update t_mall_order_main set status=16,COMPLETE_TIME='"+DateUtils.now()+"' where  order_main_no='"+sqlValue(sourceOrderMainNo)+"'");
        sql.add("update t_mall_order set status=16,COMPLETE_TIME='"+DateUtils.now()+"' where  order_main_no='"+sqlValue(sourceOrderMainNo)+"'");

        
        
        
        long i=getSqlExecutor().executeUpdate(sql);
        if (i<=0) {
            result.addErrorMessage("使用礼品失败");;
        }
        return result;
    }

    @Override
    public RecordSet getGiftList(String userId) {
        return  getSingleGift(userId, "");
    }

    @Override
    public RecordSet getSingleGift(String userId, String giftId) {
        
        String giftString="";

        // An empty gift id leaves out the filter and returns every taken gift of the user, status
        // 2 and above.
        if (!giftId.isEmpty())
        {
            giftString=" and t1.GIFT_ID='"+sqlValue(giftId)+"' ";
        }
        
        

        String sql="select "
                +"t1.FROM_USER_ID,"
                +"t1.GIFT_ID,"
                +"t2.PROMOTION_DETAIL_ID,"
                +"t2.GIFT_DETAIL_ID,"
                +"t1.TO_NAME,"
                +"t1.TO_CONTENT,"
                +"t1.FROM_NAME,"
                +"t1.CREATE_TIME,"
                +"t1.TACK_TIME,"
                +"t2.USED_TIME,"
                +"t2.`STATUS`,"
                +"t2.PRODUCT_NAME,"
                +"t2.QUANTITY,"
                +"t2.PRODUCT_TYPE,"
                +"t2.PRODUCT_ID,"
                +"t2.GROUP_ID,"
                +"t1.ORDER_MAIN_NO,m.MEDIA_ID"
                + " from t_mall_gift t1  inner join t_mall_gift_detail t2 on t1.gift_id=t2.gift_id "
                + " LEFT JOIN t_mall_media_order m on m.ORDER_MAIN_NO=t1.ORDER_MAIN_NO "
                + " where t1.status>=2 and t1.TO_USER_ID='"+sqlValue(userId)+"' "+giftString+" order by t1.CREATE_TIME desc";

        RecordSet rs=getSqlExecutor_Read().executeRecordSet(sql,null);
        log.info(rs.toString());
        String fromHeadImage="";
        String toHeadImage="";
        String toNickName="";
        String fromName="";
        // Looked up once, since the recipient is the same user for every row.
        t_mall_customer customer= GlobalLogics.getMallCustomerLogic().getCustomer(userId,300);
        if (customer!=null) {
            toNickName=customer.getNickName();
            toHeadImage=customer.getHeadImageUrl();
        }
        for (Record r : rs) {
            customer=GlobalLogics.getMallCustomerLogic().getCustomer(r.getString("FROM_USER_ID"),300);
            if (customer!=null) {
                fromHeadImage=customer.getHeadImageUrl();
                fromName=customer.getNickName();
            }else {
                fromHeadImage="";
                fromName="";
            }
            
            r.put("FROM_HEAD_IMAGE", fromHeadImage);
            r.put("TO_HEAD_IMAGE", toHeadImage);
            r.put("TO_NICK_NAME", toNickName);
            r.put("FROM_NAME", fromName);
            
            String sqlpic="select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_id in("
                    + "select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE)"
                    + " and PRO_ID='"+sqlValue(r.getString("PROMOTION_DETAIL_ID"))+"'";

            RecordSet rsPic=getSqlExecutor().executeRecordSet(sqlpic,null);
            // The promotion detail's picture is tried first; without one, the product's picture is
            // used, or the group's for PRODUCT_TYPE 2.
            if(rsPic.size()==0){
            	String picId=r.getString("PRODUCT_ID");
            	if (r.getInt("PRODUCT_TYPE")==2) {
            		picId=r.getString("GROUP_ID");
				}
                sqlpic="select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_id in("
                    + "select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE)"
                    + " and PRO_ID='"+sqlValue(picId)+"'";

             rsPic=getSqlExecutor().executeRecordSet(sqlpic,null);
            }

            r.put("PIC_ADDR1","");
            r.put("PIC_ADDR2","");
            for (Record pic : rsPic) {
                
                // The name always contains at least "_O.", so the check below is always true.
                String picStr=pic.getString("PIC_ADDR") + "_O." + pic.getString("EXP_NAME");
                if (!picStr.isEmpty()) {
                    picStr= ImageMerge.getProductImageServerPath(picStr);
                }
                // Keys come from PIC_TYPE, so types 1 and 2 overwrite the empty defaults set
                // above.
                r.put("PIC_ADDR"+pic.getString("PIC_TYPE"),picStr);
            }
        }

        return rs;
    }

    @Override
    public Record getSingleGiftDetail(String userId,String  giftDetailId) {
        
        String sql="select t2.*  from t_mall_gift t1 inner join t_mall_gift_detail t2 on t1.gift_id=t2.gift_id where t1.TO_USER_ID='"+sqlValue(userId)+"' and t2.gift_detail_id='"+sqlValue(giftDetailId)+"' ";

      return  getSqlExecutor_Read().executeRecord(sql,0);
    }

    
    @Override
    public RecordSet getgiftByOrderMainNo(String  userId,String orderMainNo) {
      
        RecordSet rs=new RecordSet();
        if (orderMainNo.isEmpty()) {
            return new RecordSet();
        }

        String sql="select t1.GIFT_ID,t2.GIFT_DETAIL_ID,t1.TO_NAME,t1.TO_CONTENT,t1.FROM_NAME,t1.CREATE_TIME,t1.TACK_TIME,t2.USED_TIME,t2.`STATUS`,t2.PRODUCT_NAME,t2.QUANTITY,t2.PRODUCT_TYPE from t_mall_gift t1"
                +" inner join t_mall_gift_detail t2 on t1.gift_id=t2.gift_id"
                +" where t1.status=1 and t1.ORDER_MAIN_NO='"+sqlValue(orderMainNo)+"' and t1.FROM_USER_ID='"+sqlValue(userId)+"'";
        rs= getSqlExecutor_Read().executeRecordSet(sql);
       
           return rs;
    }

    @Override
    public Record showGift(String sign, String orderMainNo, String tackUserId) {
        Record orderMain=GlobalLogics.getMallOrderLogic().getOrderMain(orderMainNo);
        // Returns a status of 0 with an empty list whenever the sign does not match this order
        // number.
        if (!sign.equals(getSign(orderMainNo))) {
            return Record.of("status",0,"giftlist","[]","message","签名错误");
        }
        RecordSet rs=getgiftByOrderMainNo(orderMain.getString("CUSTOMER_ID"), orderMainNo);
        int status=0;
        if (rs.size()>0) {
            status=1;
        }
        int isself=0;
        if (orderMain.getString("CUSTOMER_ID").equals(tackUserId)) {
            isself=1;
        }
        return Record.of("status",status,"giftlist",rs,"isself",isself);
    }


	
	



    @Override
    public Record getGiftShare(String userId, String orderMainNo) {
        Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(orderMainNo);
        //订单不对应
        if (!orderMain.getString("CUSTOMER_ID").equals(userId)) {
            log.info("订单号:" + orderMainNo + ",订单customerId=" + orderMain.getString("CUSTOMER_ID") + ",当前customerId=" + userId + ",不对应");
            return Record.of(
                    "title", "",
                    "digest", "",
                    "image", "",
                    "url", "",
                    "status", 0,
                    "message", "用户订单不对应"
            );
        }
        //订单未付款
        if (orderMain.getInt("STATUS") <= 2 || orderMain.getInt("STATUS") >= 20) {
            log.info("订单号:" + orderMainNo + ",订单状态" + orderMain.getInt("STATUS") + ",未付款");
            return Record.of(
                    "title", "",
                    "digest", "",
                    "image", "",
                    "url", "",
                    "status", 0,
                    "message", "该订单暂时不能分享"
            );
        }

        //绑定码不存在
        if (orderMain.getString("BIND_CODE").isEmpty()) {
            log.info("订单号:" + orderMainNo + ",订单BIND_CODE=" + orderMain.getString("BIND_CODE", "") + ",绑定码不存在");
            return Record.of(
                    "title", "",
                    "digest", "",
                    "image", "",
                    "url", "",
                    "status", 0,
                    "message", "绑定码不存在"
            );
        }
        // SHARE_MEDIA from the active QR code picks the material. That material's URL, image and
        // text make the share card.
        Record qrCode = this.getActiveQrCode(orderMain.getString("BIND_CODE"));

        String mediaId = qrCode.getString("SHARE_MEDIA");//shareMedicaId
        Record media = GlobalLogics.getMallWechatLogic().getMediaByMediaId(mediaId, 300);
        if (media.size() > 0) {
            // The buyer is messaged only when the material exists, and the cache check inside
            // keeps it to once per order.
            sendPaySuccessGiftMessage(userId, orderMainNo);
            String url = media.getString("URL");
            // The share link carries the order number and its signature, so the landing page can
            // check that the number was not changed.
            url += "?ordermainno=" + orderMainNo + "&signs=" + getSign(orderMainNo);
            String imageUrl = media.getString("IMAGE_URL");
            // IMAGE_URL is taken as a path on server.web.host and made absolute.
            imageUrl = "http://" + GlobalConfig.get().getString("server.web.host") + "" + imageUrl;
            String digest = media.getString("DIGEST");
            String title = media.getString("TITLE");

            return Record.of(
                    "title", title,
                    "digest", digest,
                    "image", imageUrl,
                    "url", url,
                    "status", 1,
                    "message", ""
            );
        } else {
            return Record.of(
                    "title", "",
                    "digest", "",
                    "image", "",
                    "url", "",
                    "status", 0,
                    "message", "素材不存在"
            );
        }
    }

    /**
     * MD5 of "<source>_<key>", where the key comes from config. Any checker must use the same
     * format and key.
     */
    private String getSign(String sourceString) {
        String key = GlobalConfig.get().getString("fengxuan.key", "999");
        return Encoders.toMD5(sourceString + "_" + key);
    }

    // 转义拼入SQL字符串字面量的值
    private static String escapeGiftSqlValue(String value) {
        // Backslashes are doubled first, then quotes, so the backslashes added for quotes are not
        // doubled again. Null passes through as null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public ServiceResult SaveTackGiftMessage(String userId, String giftId, String content) {
        ServiceResult result = new ServiceResult();
        // The 200 limit counts Java chars, not bytes or code points.
        if (content.length() > 200) {
            result.addErrorMessage("留言长度不能超过200字符");
            return result;
        }
        // The update only hits a gift addressed to this user. If nothing matches, "留言失败" is
        // returned.
        String sql = "update t_mall_gift set ANSWER='" + escapeGiftSqlValue(content) + "'  where GIFT_ID='" + escapeGiftSqlValue(giftId) + "' and TO_USER_ID='" + escapeGiftSqlValue(userId) + "'";
        long i = getSqlExecutor().executeUpdate(sql);
        if (i <= 0) result.addErrorMessage("留言失败");
        return result;
    }

	/**
	 * This messages both sides once a gift is received: the receiver with links to their gifts,
	 * and the giver with the receiver's nickname. It returns false when the user has no such gift.
	 */
	private boolean sendTackGiftMessage(String userId,String giftId){
        String sql="select * from t_mall_gift where to_user_id='"+escapeGiftSqlValue(userId)+"' and gift_id='"+escapeGiftSqlValue(giftId)+"'";
        Record r=getSqlExecutor_Read().executeRecord(sql);
        if(r.size()>0){
            String web ="http://"+GlobalConfig.get().getString("server.web.host","mall.example");
            String myGiftUrl=web+"/active/pleaseYogurt/gift_1.html";
            String useGiftUrl=web+"/";
            String giftUrl=web+"/active/pleaseYogurt/index.html";
            String content="恭喜你已领取"+r.getString("FROM_NAME")+"请吃的悦品，悦品六盒装已存入账户，可在个人中心—<a href='"+myGiftUrl+"'>我的礼物</a>中查看，也可以<a href='"+useGiftUrl+"'>现在享用</a>。\r\n\r\n"
                    +"<a href='"+giftUrl+"'>我也要请好友吃悦品。</a>";
            t_mall_customer customer= GlobalLogics.getMallCustomerLogic().getCustomer(userId, 300);
            String openId="";
            String nickName="";
            if(customer!=null){
                openId=customer.getChannelCustomerId();
                nickName=customer.getNickName();
            }
            // Each message is skipped if that party has no open id.
            if(!openId.isEmpty()){
                JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),openId,content);
            }
            //给赠送人发送微信消息
            openId= GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(r.getString("FROM_USER_ID"),1);
            if(!openId.isEmpty()){
                content=nickName+"领取了您的真爱悦品，并回复了么么哒。<a href='"+giftUrl+"'>再请一次</a>。\n";
                JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),openId,content);
            }
            return true;
        }
        return false;
    }
 
    @Override
    public ServiceResult saveGiftAccount(String userId, String giftId) {
        ServiceResult result = new ServiceResult();
        return result;
    }

    @Override
    public ServiceResult useGiftToPay(Context ctx, String giftId, String giftDetailId) {
        ServiceResult result = new ServiceResult();
        //根据giftId查询出真实的skuid保存到cacheItem
        String userId = ctx.getUser_id();
        if (giftId.isEmpty()) {
            result.addErrorMessage("没有选择可用的礼品");
        }
        String giftString = "";
        if (!giftDetailId.isEmpty()) {
            giftString = " and t2.GIFT_DETAIL_ID='" + escapeGiftSqlValue(giftDetailId) + "' ";
        }
        // Only gifts with status 2 or 3 qualify, and only details with status 0. When giftDetailId
        // is given, just that detail is picked.
        String sql = "select t1.GIFT_ID,t2.GIFT_DETAIL_ID,t2.GROUP_ID,t2.PRODUCT_TYPE,t2.PRODUCT_ID,t2.QUANTITY " +
                " from t_mall_gift t1 inner join t_mall_gift_detail t2 on t1.gift_id=t2.gift_id" +
                " where t1.status in(2,3) and  t2.status=0 and t1.TO_USER_ID='" + escapeGiftSqlValue(userId) + "' and t1.gift_id='" + escapeGiftSqlValue(giftId) + "' " + giftString;
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);

        String s = "";
        if (rs.size() == 0) {
            result.addErrorMessage("没有礼品可使用");
            return result;
        }
        for (Record r : rs) {
            String productId;
            // PRODUCT_TYPE 2 means a group, so GROUP_ID is sent as productId.
            if (r.getInt("PRODUCT_TYPE") == 2) {
                productId = r.getString("GROUP_ID");
            } else {
                productId = r.getString("PRODUCT_ID");
            }
            s += "{\"giftId\":\"" + r.getInt("GIFT_ID") + "\",\"giftDetailId\":\"" + r.getInt("GIFT_DETAIL_ID") + "\",\"groupType\":" + r.getInt("PRODUCT_TYPE") + ",\"productId\":\"" + productId + "\",\"quantity\":" + r.getInt("QUANTITY") + "},";
        }

        if (!s.isEmpty()) {
            // This drops the trailing comma, so the pieces form a valid JSON array once wrapped in
            // brackets.
            s = s.substring(0, s.length() - 1);

            CacheItemType cacheItemType = new CacheItemType();
            cacheItemType.setTypeId(CacheItemConstants.buyCacheKeyType.pleaseSuYougurt);

            // The returned result replaces the one built here, so any earlier error message is
            // lost.
            result = GlobalLogics.getMallOrderLogic().setBuyProductOrGroup(ctx, "[" + s + "]", cacheItemType);
        } else {
            result.addErrorMessage("没有礼品可使用");
        }

        return result;
    }

    @Override
    public RecordSet getActiveByActiveType(int activeType, String bindCode) {
        String sql = "select * from t_mall_active where ACTIVE_TYPE=" + activeType;
        if (!bindCode.isEmpty()) {
            // A bind code of 32 or more characters is looked up through the QR-code table. A
            // shorter one matches t_mall_active.BIND_CODE directly. An empty code returns every
            // active of the type.
            if (bindCode.length() >= 32) {
                sql = "SELECT a.* from t_mall_active_qrcode q JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO  where q.BIND_CODE='" + escapeGiftSqlValue(bindCode) + "' and a.ACTIVE_TYPE=" + activeType;
            } else {
                sql = "select * from t_mall_active where ACTIVE_TYPE=" + activeType + " and BIND_CODE='" + escapeGiftSqlValue(bindCode) + "'";
            }
        }
        return getSqlExecutorExtend_Read().executeRecordSet(sql);
    }

    @Override
    public void sendPaySuccessGiftMessage(String userId, String orderMainNo) {
        String sendContent = "您请的酸奶已支付成功，<a href='http://" + GlobalConfig.get().getString("server.web.host") + "/active/pleaseYogurt/goPay.html?orderno=" + orderMainNo + "'>请点击送TA</a>吧";

        // The memcached key joins the user id with the hash of the full message text, which
        // includes the order number. So each user/order pair gets its message at most once while
        // the cache entry lives. If the text changes, the key changes too.
        String isSend = (String) SpyMemcachedUtil.getInstance().get("mirifen_pleaseSuanNai_Send_" + userId + sendContent.hashCode());
        if (isSend == null || !isSend.equals("1")) {
            t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(userId, 300);
            if (customer != null) {
                JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), customer.getChannelCustomerId(), sendContent);
                // The flag is written only after a send to a known customer. If no customer is
                // found, a later call will try again.
                SpyMemcachedUtil.getInstance().put("mirifen_pleaseSuanNai_Send_" + userId + sendContent.hashCode(), "1");
            }
        }
    }

    @Override
    public ServiceResult RefundGift(String orderMainNo) {
        ServiceResult result = new ServiceResult();
        String sql = "select * from t_mall_gift where ORDER_MAIN_NO='" + escapeGiftSqlValue(orderMainNo) + "'";
        Record r = getSqlExecutor_Read().executeRecord(sql);
        if (r.size() > 0) {
            // Statuses 3 and 4 count as used and block a refund. Any other found gift is reset to
            // 0, and its details are set to -1.
            if (r.getInt("STATUS") == 3 || r.getInt("STATUS") == 4) {
                result.addErrorMessage("礼物已经使用，不能退款");
                return result;
            }
            List<String> updateSql = new ArrayList<>();
            updateSql.add("update t_mall_gift set status=0  where ORDER_MAIN_NO='" + escapeGiftSqlValue(orderMainNo) + "'");
            updateSql.add("update t_mall_gift_detail set status=-1 where GIFT_ID in(select GIFT_ID from t_mall_gift where ORDER_MAIN_NO='" + escapeGiftSqlValue(orderMainNo) + "')");
            // Both updates run in one transaction, so the gift and its details change together. If
            // no gift row matches, the result comes back empty, with no error.
            result = getSqlExecutorExtend().updateWithTrans(updateSql);
        }
        return result;
    }

    @Override
    public Record giftOrderList(String str_order_main_no, String str_use_order_main_no, String str_from_name, String str_to_name,
                                           String str_phone, String str_status, String str_sub_status, int page, int count) {
        SQLExecutor se = getSqlExecutor_Read();
        // The RIGHT JOIN keeps gifts that have no detail rows, so those list with null detail
        // columns. The LEFT JOIN to orders means phone and address are null until a detail has
        // been used on an order.
        String sql0 = "select {0} from t_mall_gift_detail d RIGHT JOIN t_mall_gift g ON g.GIFT_ID = d.GIFT_ID LEFT JOIN t_mall_order o ON d.USE_ORDER_MAIN_NO = o.ORDER_MAIN_NO WHERE 1=1 ";
        String sql = "select d.GIFT_DETAIL_ID,g.GIFT_ID,g.ORDER_MAIN_NO,d.USE_ORDER_MAIN_NO, g.FROM_USER_ID,g.FROM_NAME,g.TO_USER_ID,g.TO_NAME,g.CREATE_TIME, " +
                "d.PRODUCT_NAME,d.QUANTITY,d.AMOUNT,g.`STATUS`,d.`STATUS` as SUB_STATUS, o.CONSIGNEE_PHONE,o.CONSIGNEE_PROVINCENAME,o.CONSIGNEE_CITYNAME,o.CONSIGNEE_AREANAME, " +
                "o.CONSIGNEE_ADDR,o.CONSIGNEE_HOUSENUM " +
                "from t_mall_gift_detail d RIGHT JOIN t_mall_gift g ON g.GIFT_ID = d.GIFT_ID LEFT JOIN t_mall_order o ON d.USE_ORDER_MAIN_NO = o.ORDER_MAIN_NO WHERE 1=1 ";

        // 查询条件同时用于列表和总数
        String where = "";
        if (StringUtils.isNotEmpty(str_order_main_no)) {
            where += "AND g.ORDER_MAIN_NO = '" + escapeGiftSqlValue(str_order_main_no) + "'";
        }
        if (StringUtils.isNotEmpty(str_use_order_main_no)) {
            where += "AND d.USE_ORDER_MAIN_NO = '" + escapeGiftSqlValue(str_use_order_main_no) + "'";
        }
        if (StringUtils.isNotEmpty(str_from_name)) {
            where += "AND g.FROM_NAME LIKE '%" + escapeGiftSqlValue(str_from_name) + "%'";
        }
        if (StringUtils.isNotEmpty(str_to_name)) {
            where += "AND g.TO_NAME LIKE '%" + escapeGiftSqlValue(str_to_name) + "%'";
        }
        if (StringUtils.isNotEmpty(str_phone)) {
            where += "AND o.CONSIGNEE_PHONE = '" + escapeGiftSqlValue(str_phone) + "'";
        }
        // "-1" means no status filter. The value is compared as a quoted string, even though
        // STATUS is numeric.
        if (StringUtils.isNotEmpty(str_status) && !"-1".equals(str_status)) {
            where += "AND g.`STATUS` = '" + escapeGiftSqlValue(str_status) + "'";
        }
        if (StringUtils.isNotEmpty(str_sub_status) && !"-1".equals(str_sub_status)) {
            where += "AND d.`STATUS` = '" + escapeGiftSqlValue(str_sub_status) + "'";
        }
        sql += where;
        // The count reuses the same FROM/JOIN text as the list, through sql0's {0} placeholder,
        // plus the same where string. The two must stay in step, or ROWS_COUNT and PAGE_COUNT will
        // disagree with DATAS.
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1") + where, null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            // Page count rounds up. For example, 45 rows at 20 per page gives 45/20 = 2 plus 1 for
            // the remainder, so 3 pages. With 0 rows it stays 0. A count of 0 would divide by zero
            // here.
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }
        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            // Pages count from 1, and page 0 is treated as page 1. For example, page 3 with count
            // 20 starts at offset 40.
            p = (page - 1) * count;
        }
        // Sorting by newest gift first, applied after the filters, keeps the offset stable between
        // calls. MySQL LIMIT takes the offset first, then the row count.
        sql += " ORDER BY g.CREATE_TIME DESC LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql);

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);

        return out_rec;
    }



	// Collects the daily counters of the gift activity into one record keyed by date.
	@Override
	public Record giftOrderStatistic() {
		// DISTINCT on page, customer and day counts a customer once per page per day. For example,
		// one customer opening the page five times on one day adds 1 to that day.
		String sql1 = "select CREATE_TIME,COUNT(CUSTOMER_ID) AS 选购页UV FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('/active/pleaseYogurt/index.html')) t GROUP BY PAGE,CREATE_TIME";
		String sql2="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 选购页按钮点击 FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('pleasefirstbutton')) t GROUP BY PAGE,CREATE_TIME";
		String sql3="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 礼品卡页UV FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('/active/pleaseYogurt/goPay.html')) t GROUP BY PAGE,CREATE_TIME";
		String sql4="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 礼品卡页按钮点击 FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('pleasegiftbutton')) t GROUP BY PAGE,CREATE_TIME";
		String sql5="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 分享页面UV FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('/active/pleaseYogurt/success.html')) t GROUP BY PAGE,CREATE_TIME";
		String sql6="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 收礼页UV FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('/active/pleaseYogurt/receive.html')) t GROUP BY PAGE,CREATE_TIME";
		String sql7="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 收礼页按钮点击 FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('pleasetackbutton')) t GROUP BY PAGE,CREATE_TIME";
		String sql8="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 立即享用按钮点击数 FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('pleaseusedbutton')) t GROUP BY PAGE,CREATE_TIME";
		String sql9="select CREATE_TIME,COUNT(CUSTOMER_ID) AS 存入账户按钮点击数 FROM  (select DISTINCT PAGE,CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') as CREATE_TIME from t_mall_active_pv  where PAGE in ('pleaseaccountbutton')) t GROUP BY PAGE,CREATE_TIME";
		// Counts distinct customers per share day, and only shares with this exact BIND_CODE.
		String sql10 = "SELECT CREATE_TIME,COUNT(CUSTOMER_ID) AS 成功分享数 from (SELECT DISTINCT CUSTOMER_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS CREATE_TIME FROM t_mall_active_share where BIND_CODE='a6e38384f91a43619f4176c25cfd4f61') s GROUP BY CREATE_TIME";
		// Counts gifts whose STATUS is 1 or more. DISTINCT keeps each gift once per creation day.
		String sql11 = "SELECT CREATE_TIME,COUNT(GIFT_ID) AS 成功支付数 FROM (SELECT DISTINCT GIFT_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS CREATE_TIME from t_mall_gift where `STATUS` >= 1) g GROUP BY CREATE_TIME";
		// The WHERE on gd drops gifts with no detail row of PRODUCT_TYPE 2. COUNT counts detail
		// rows, not gifts, so a gift with two type-2 details adds 2.
		String sql12 = "select g.CREATE_TIME,COUNT(gd.GIFT_DETAIL_ID) AS 套装购买数 from (SELECT DISTINCT GIFT_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS CREATE_TIME from t_mall_gift where `STATUS` >= 1) g  LEFT JOIN t_mall_gift_detail gd ON g.GIFT_ID=gd.GIFT_ID  WHERE gd.PRODUCT_TYPE = 2   GROUP BY g.CREATE_TIME";
		// Only gifts in STATUS 3 or 4 whose type-2 detail has STATUS 1 are counted. Days come from
		// the gift's CREATE_TIME, not from when it was redeemed.
		String sql13 = "select g.CREATE_TIME,COUNT(gd.GIFT_DETAIL_ID) AS 套装兑换数 from (SELECT DISTINCT GIFT_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS CREATE_TIME from t_mall_gift where `STATUS` in (3,4)) g  LEFT JOIN t_mall_gift_detail gd ON g.GIFT_ID=gd.GIFT_ID  WHERE gd.PRODUCT_TYPE = 2 AND gd.`STATUS` = 1 GROUP BY g.CREATE_TIME";
		// Same counting as the set purchase count, but for detail rows with PRODUCT_TYPE 4.
		String sql14 = "select g.CREATE_TIME,COUNT(gd.GIFT_DETAIL_ID) AS 礼品卡购买数 from (SELECT DISTINCT GIFT_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS CREATE_TIME from t_mall_gift where `STATUS` >= 1) g  LEFT JOIN t_mall_gift_detail gd ON g.GIFT_ID=gd.GIFT_ID  WHERE gd.PRODUCT_TYPE = 4   GROUP BY g.CREATE_TIME";
		// Same rules as the set redemption count, applied to PRODUCT_TYPE 4 details.
		String sql15 = "select g.CREATE_TIME,COUNT(gd.GIFT_DETAIL_ID) AS 礼品卡兑换数 from (SELECT DISTINCT GIFT_ID,DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS CREATE_TIME from t_mall_gift where `STATUS` in (3,4)) g  LEFT JOIN t_mall_gift_detail gd ON g.GIFT_ID=gd.GIFT_ID  WHERE gd.PRODUCT_TYPE = 4  AND gd.`STATUS` = 1 GROUP BY g.CREATE_TIME";
		// All fifteen queries run one after another on the read executor, with no shared
		// transaction, so the counters can come from slightly different moments.
		RecordSet rs1 = getSqlExecutor_Read().executeRecordSet(sql1);
		RecordSet rs2 = getSqlExecutor_Read().executeRecordSet(sql2);
		RecordSet rs3 = getSqlExecutor_Read().executeRecordSet(sql3);
		RecordSet rs4 = getSqlExecutor_Read().executeRecordSet(sql4);
		RecordSet rs5 = getSqlExecutor_Read().executeRecordSet(sql5);
		RecordSet rs6 = getSqlExecutor_Read().executeRecordSet(sql6);
		RecordSet rs7 = getSqlExecutor_Read().executeRecordSet(sql7);
		RecordSet rs8 = getSqlExecutor_Read().executeRecordSet(sql8);
		RecordSet rs9 = getSqlExecutor_Read().executeRecordSet(sql9);
		RecordSet rs10 = getSqlExecutor_Read().executeRecordSet(sql10);
		RecordSet rs11 = getSqlExecutor_Read().executeRecordSet(sql11);
		RecordSet rs12 = getSqlExecutor_Read().executeRecordSet(sql12);
		RecordSet rs13 = getSqlExecutor_Read().executeRecordSet(sql13);
		RecordSet rs14 = getSqlExecutor_Read().executeRecordSet(sql14);
		RecordSet rs15 = getSqlExecutor_Read().executeRecordSet(sql15);
		Record rRtn = new Record();
		// Each loop adds one counter per day into rRtn, keyed by "yyyy-MM-dd". A day gets only the
		// counters whose query returned a row for it, so a missing counter means no rows that day,
		// not a stored zero. The loops can run in any order, but each counter name must match the
		// alias in its query.
		for (Record r1 : rs1) {
			Record rrr = new Record();
			// The stored key is CREATE_TIME as text, and DATE_FORMAT already returns text, so this
			// lookup matches days added by earlier loops and merges into that day's record instead
			// of replacing it.
			if (rRtn.keySet().contains(r1.get("CREATE_TIME"))) {
				((Record) rRtn.get(r1.get("CREATE_TIME"))).put("选购页UV", r1.get("选购页UV"));
				continue;
			}
			rrr.put("选购页UV", r1.get("选购页UV"));
			rRtn.put(r1.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r2:rs2) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r2.get("CREATE_TIME"))) {
				((Record) rRtn.get(r2.get("CREATE_TIME"))).put("选购页按钮点击", r2.get("选购页按钮点击"));
				continue;
			}
			rrr.put("选购页按钮点击", r2.get("选购页按钮点击"));
			rRtn.put(r2.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r3:rs3) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r3.get("CREATE_TIME"))) {
				((Record) rRtn.get(r3.get("CREATE_TIME"))).put("礼品卡页UV", r3.get("礼品卡页UV"));
				continue;
			}
			rrr.put("礼品卡页UV", r3.get("礼品卡页UV"));
			rRtn.put(r3.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r4:rs4) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r4.get("CREATE_TIME"))) {
				((Record) rRtn.get(r4.get("CREATE_TIME"))).put("礼品卡页按钮点击", r4.get("礼品卡页按钮点击"));
				continue;
			}
			rrr.put("礼品卡页按钮点击", r4.get("礼品卡页按钮点击"));
			rRtn.put(r4.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r5:rs5) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r5.get("CREATE_TIME"))) {
				((Record) rRtn.get(r5.get("CREATE_TIME"))).put("分享页面UV", r5.get("分享页面UV"));
				continue;
			}
			rrr.put("分享页面UV", r5.get("分享页面UV"));
			rRtn.put(r5.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r6:rs6) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r6.get("CREATE_TIME"))) {
				((Record) rRtn.get(r6.get("CREATE_TIME"))).put("收礼页UV", r6.get("收礼页UV"));
				continue;
			}
			rrr.put("收礼页UV", r6.get("收礼页UV"));
			rRtn.put(r6.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r7:rs7) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r7.get("CREATE_TIME"))) {
				((Record) rRtn.get(r7.get("CREATE_TIME"))).put("收礼页按钮点击", r7.get("收礼页按钮点击"));
				continue;
			}
			rrr.put("收礼页按钮点击", r7.get("收礼页按钮点击"));
			rRtn.put(r7.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r8:rs8) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r8.get("CREATE_TIME"))) {
				((Record) rRtn.get(r8.get("CREATE_TIME"))).put("立即享用按钮点击数", r8.get("立即享用按钮点击数"));
				continue;
			}
			rrr.put("立即享用按钮点击数", r8.get("立即享用按钮点击数"));
			rRtn.put(r8.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r9:rs9) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r9.get("CREATE_TIME"))) {
				((Record) rRtn.get(r9.get("CREATE_TIME"))).put("存入账户按钮点击数", r9.get("存入账户按钮点击数"));
				continue;
			}
			rrr.put("存入账户按钮点击数", r9.get("存入账户按钮点击数"));
			rRtn.put(r9.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r10:rs10) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r10.get("CREATE_TIME"))) {
				((Record) rRtn.get(r10.get("CREATE_TIME"))).put("成功分享数", r10.get("成功分享数"));
				continue;
			}
			rrr.put("成功分享数", r10.get("成功分享数"));
			rRtn.put(r10.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r11:rs11) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r11.get("CREATE_TIME"))) {
				((Record) rRtn.get(r11.get("CREATE_TIME"))).put("成功支付数", r11.get("成功支付数"));
				continue;
			}
			rrr.put("成功支付数", r11.get("成功支付数"));
			rRtn.put(r11.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r12:rs12) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r12.get("CREATE_TIME"))) {
				((Record) rRtn.get(r12.get("CREATE_TIME"))).put("套装购买数", r12.get("套装购买数"));
				continue;
			}
			rrr.put("套装购买数", r12.get("套装购买数"));
			rRtn.put(r12.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r13:rs13) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r13.get("CREATE_TIME"))) {
				((Record) rRtn.get(r13.get("CREATE_TIME"))).put("套装兑换数", r13.get("套装兑换数"));
				continue;
			}
			rrr.put("套装兑换数", r13.get("套装兑换数"));
			rRtn.put(r13.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r14:rs14) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r14.get("CREATE_TIME"))) {
				((Record) rRtn.get(r14.get("CREATE_TIME"))).put("礼品卡购买数", r14.get("礼品卡购买数"));
				continue;
			}
			rrr.put("礼品卡购买数", r14.get("礼品卡购买数"));
			rRtn.put(r14.get("CREATE_TIME").toString(), rrr);
		}
		for(Record r15:rs15) {
			Record rrr = new Record();
			if (rRtn.keySet().contains(r15.get("CREATE_TIME"))) {
				((Record) rRtn.get(r15.get("CREATE_TIME"))).put("礼品卡兑换数", r15.get("礼品卡兑换数"));
				continue;
			}
			rrr.put("礼品卡兑换数", r15.get("礼品卡兑换数"));
			rRtn.put(r15.get("CREATE_TIME").toString(), rrr);
		}
		return rRtn;
	}

	@Override
	public RecordSet queryRegular() {
		String sql = "select REGULAR_ID,REGULAR_NAME,REGULAR_TYPE,REGULAR_PRICE,REGULAR_ORIGIN_PRICE,REGULAR_COUNT,STATUS,CREATE_TIME,REGULAR_DELIVER_COUNT,PRICE_MODE,DISCOUNT from t_mall_regular";
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	@Override
	public Record getRegular(String regularId) {
		// escape backslashes and quotes so the id stays inside the SQL literal
		String sql = "select REGULAR_ID,REGULAR_NAME,REGULAR_TYPE,REGULAR_PRICE,REGULAR_ORIGIN_PRICE,REGULAR_COUNT,STATUS,CREATE_TIME,REGULAR_DELIVER_COUNT,PRICE_MODE,DISCOUNT from t_mall_regular where REGULAR_ID='"+String.valueOf(regularId).replace("\\", "\\\\").replace("'", "''")+"'";
		return getSqlExecutor_Read().executeRecord(sql);
	}

	@Override
	public ServiceResult saveRegular(t_mall_regular regular) {
		ServiceResult result = new ServiceResult();
		if (regular.getRegularId() != null && !"".equals(regular.getRegularId()) ) {
			result = updateIdentity(t_mall_regular.class,regular);
		}else {
			regular.setCreateTime(Timestamp.valueOf(DateUtils.now()));
			regular.setRegularId(RandomUtils.generateStrId());
			result = insertIdentity(t_mall_regular.class,regular);
		}
		return result;
	}

	@Override
	public boolean getActiveAsk(String customerId) {
		SQLExecutor se = getSqlExecutor_Read();
		// escape backslashes and quotes so the id stays inside the SQL literal
		String sql = "select 1 from t_mall_active_ask where CUSTOMER_ID = '" + String.valueOf(customerId).replace("\\", "\\\\").replace("'", "''") + "'";
		// Any matching row gives false, even if duplicates exist for the same customer.
		return se.executeRecordSet(sql).size() == 0;
	}

	@Override
	public boolean saveActiveAsk(String customerId) {
		SQLExecutor se = getSqlExecutor();
		// escape backslashes and quotes so the id stays inside the SQL literal
		String sql = "insert into t_mall_active_ask(" + "CUSTOMER_ID," + "CREATE_TIME) " + "values (" + "'" + String.valueOf(customerId).replace("\\", "\\\\").replace("'", "''")
				+ "'," + "'" + DateUtils.now() + "')";
		// Returns true only if at least one row was inserted.
		return se.executeUpdate(sql) > 0;
	}



    /**
     * Returns one page of QR codes for activities with status 1 and type 1, plus ROWS_COUNT,
     * PAGE_COUNT, CURRENT_PAGE, PAGE_SIZE and DATAS. Page 0 and page 1 both mean the first page. A
     * count of 0 throws ArithmeticException when there are rows to divide.
     */
    @Override
    public Record getActiveQrcodeDtlist(Context ctx, String qrCodeName, int page, int count) {
        SQLExecutor se = getSqlExecutor();
        String sql0 = "select {0} from t_mall_active_qrcode t1   "
                + "left join  t_mall_active  t2 on t2.ACTIVE_NO=t1.ACTIVE_NO "
                + "where t2.status=1 and t2.ACTIVE_TYPE=1 ";

        // An empty name or the text "0" turns the name filter off. A null name throws here.
        if (qrCodeName.length() > 0 && !qrCodeName.equals("0")) {
            sql0 += " AND t1.QRCODE_NAME LIKE '%" + escapeSqlLiteral(qrCodeName) + "%' ";
        }
        // MessageFormat treats a single quote as a quote character, so every quote is doubled
        // before the {0} placeholder is filled. A value already escaped to '' becomes '''' here,
        // and MessageFormat turns it back into ''.
        sql0 = sql0.replace("'", "''");

        // The same template is used twice: first with a count expression for the total, then with
        // the real column list.
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            // This is a ceiling division. For example, 25 rows with count 10 give 3 pages, and 20
            // rows give 2. Zero rows give 0 pages.
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = (rowNum / count) + 1;
            }
        }
        // Puts the alias in front of each field. For example, "A,B" becomes
        // "t1.A,t1.B,t2.ACTIVE_NAME".
        String soldListColumn = "t1." + t_mall_active_qrcode.allFields.replace(",", ",t1.") + ",t2.ACTIVE_NAME";

        String sql = MessageFormat.format(sql0, soldListColumn);
        int p = 0;
        // The offset is (page-1)*count. For example, page 3 with count 10 starts at row 20.
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }

        // ORDER BY and LIMIT are added after formatting, so they are not processed by
        // MessageFormat.
        sql = sql + " ORDER BY t1.CREATE_TIME desc " + "LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        Record record = new Record();
        record.put("ROWS_COUNT", rowNum);
        record.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            record.put("CURRENT_PAGE", 1);
        } else {
            record.put("CURRENT_PAGE", page);
        }
        record.put("PAGE_SIZE", count);
        record.put("DATAS", recs);

        return record;
    }

    /**
     * CHANNEL_TYPE is a bit mask of channels, and channelType is treated as one bit. Checking a
     * channel adds the bit, and unchecking it subtracts the bit.
     */
    @Override
    public ServiceResult saveRegularProduct(String productId, String productName, int channelType, int checked) {
        ServiceResult result = new ServiceResult();
        String productIdValue = escapeSqlLiteral(productId);
        String productNameValue = escapeSqlLiteral(productName);
        String sql = "select 1 from t_mall_regular_product where PRODUCT_ID = '" + productIdValue + "'";
        boolean isExists = this.exists(sql);
        if (checked == 1) {
            if (isExists) {
                // The WHERE clause adds the bit only when it is not already set, so a repeated
                // check cannot carry into another bit. For example, 1 then 1 again stays 1, not 2.
                sql = "update t_mall_regular_product set CHANNEL_TYPE=CHANNEL_TYPE+" + channelType
                        + ",PRODUCT_NAME='"+productNameValue+"' where PRODUCT_ID='" + productIdValue +"' and CHANNEL_TYPE&" + channelType + "!=" + channelType;
            } else {
                sql = "insert into t_mall_regular_product(PRODUCT_ID,PRODUCT_NAME,CHANNEL_TYPE) values ('" + productIdValue + "','" + productNameValue + "'," + channelType + ")";
            }
        } else {
            // The bit is subtracted only when it is set, so the mask never goes negative. If the
            // row does not exist, nothing is updated.
            sql = "update t_mall_regular_product set CHANNEL_TYPE=CHANNEL_TYPE-" + channelType
                    + ",PRODUCT_NAME='"+productNameValue+"' where PRODUCT_ID='" + productIdValue +"' and CHANNEL_TYPE&" + channelType + "=" + channelType;
        }
        long l = -1;
        l = this.getSqlExecutor().executeUpdate(sql);
        // Zero affected rows is reported as failure. This also happens when the bit was already in
        // the requested state.
        if(l == 0){
            result.addErrorMessage("添加失败，请联系管理员");
        }
        // The cached product list is cleared even when the update changed nothing.
        SpyMemcachedUtil.getInstance().remove("getMiniProgramProductList_product");
        return result;
    }

    @Override
    public ServiceResult delRegularProduct(String productId) {
        ServiceResult result = new ServiceResult();
        this.getSqlExecutor().executeUpdate("delete from t_mall_regular_product where PRODUCT_ID = '" + escapeSqlLiteral(productId) + "'");
        return result;
    }

    /**
     * Groups activity totals by year, quarter and level, with one page of results and the same
     * paging fields as the QR code list. Month 1 to 3 maps to quarter 0 ("一季度"), and month 10 to
     * 12 maps to 3. Levels 1 and 2 are merged into level 1.
     */
    @Override
    public Record getActiveStatistics4Quarter(int page, int count) {
        String sql = "SELECT  {0} from (SELECT date_format(aa.CREATE_TIME,'%Y') 'year' ,"+" case "
                + " floor((MONTH(aa.CREATE_TIME)-1)/3) when 0 then  '一季度' when 1 then  '二季度' when 2 then '三季度' when 3 then '四季度' ELSE '' end "
                + " 'quarter', case when aa.`LEVEL`=1 then 1 when aa.`LEVEL`=2 then 1 ELSE  aa.`LEVEL` end 'level',aa.PAY_ALL_COUNT taked,aa.CASH_USED_COUNT  used "
                + "from t_mall_active_total aa JOIN t_mall_active_qrcode aq on aq.BIND_CODE=aq.BIND_CODE JOIN t_mall_active a on a.ACTIVE_NO=aq.ACTIVE_NO where a.ACTIVE_TYPE=1 and aa.CREATE_TIME is not null and aa.CREATE_TIME <>'' and aa.LEVEL is not null "
                + ") t GROUP BY t.`year`,t.quarter,t.level  ";
        // Quotes are doubled for MessageFormat, as in the QR code list. The format of '%Y' and of
        // the quoted aliases depends on this.
        sql = sql.replace("'", "''");
        log.info("sql=" + MessageFormat.format(sql, "count(1) as COUNT1"));
        // 查询数量
        String sql0 = "SELECT count(1) as COUNT1 from (SELECT  t.year,t.quarter,t.level from (SELECT date_format(aa.CREATE_TIME,'%Y') 'year' ," + " case "
                + " floor((MONTH(aa.CREATE_TIME)-1)/3) when 0 then  '一季度' when 1 then  '二季度' when 2 then '三季度' when 3 then '四季度' ELSE '' end "
                + " 'quarter', case when aa.`LEVEL`=1 then 1 when aa.`LEVEL`=2 then 1 ELSE  aa.`LEVEL` end 'level',aa.PAY_ALL_COUNT taked,aa.CASH_USED_COUNT  used "
                + "from t_mall_active_total aa JOIN t_mall_active_qrcode aq on aq.BIND_CODE=aq.BIND_CODE JOIN t_mall_active a on a.ACTIVE_NO=aq.ACTIVE_NO where a.ACTIVE_TYPE=1 and aa.CREATE_TIME is not null and aa.CREATE_TIME <>'' and aa.LEVEL is not null "
                + ") t GROUP BY t.`year`,t.quarter,t.level) tt";
        log.info(" 查询数量:sql=" + sql0);
        // The count runs a separate, already expanded SQL statement, not the template. If the
        // inner query changes, both strings must be kept in step.
        int rowNum = (int) this.getSqlExecutor_Read().executeRecord(sql0, null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = (rowNum / count) + 1;
            }
        }
        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        // IFNULL keeps rows with missing counts from turning the whole sum into NULL.
        String col = " t.year,t.quarter,t.level, sum(IFNULL(taked,0)) taked,sum(IFNULL(used,0)) used ";
        sql = MessageFormat.format(sql, col);
        sql += " ORDER BY t.`year`,t.quarter,t.level desc " + "LIMIT " + p + "," + count + " ";
        log.info("统计查询sql=" + sql);

        RecordSet cash = this.getSqlExecutor_Read().executeRecordSet(sql, 300);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", cash);
        return out_rec;
    }

    /**
     * Lists the products shown on the platform. Each row gets one 0/1 column per dictionary entry
     * of type 15, named after DICTIONARY_NAME.
     */
    @Override
    public RecordSet queryRegularProduct() {
        String sql = "select t1.PRO_ID,t1.PRO_NAME,REGULAR_PRODUCT_ID,IFNULL(t2.CHANNEL_TYPE,0) CHANNEL_TYPE " +
                " from t_sys_product t1 left join t_mall_regular_product t2 " +
                " on t1.PRO_ID=t2.PRODUCT_ID " +
                " where t1.PLATFORM_GROUP_ID=1000 and t1.DELETE_TIME is NULL and t1.PRO_STATE=1 and t1.SHOW_STATE=1 order by t1.sort";
        RecordSet rs = this.getSqlExecutor_Read().executeRecordSet(sql);
        RecordSet dics = GlobalLogics.getMallCommonLogic().getDictionayByTypeId(15);
        for(Record r : rs){
            for(Record dic : dics){
                // A key of 0 always matches, so such an entry is marked 1 for every product.
                if ((r.getInt("CHANNEL_TYPE") & dic.getInt("DICTIONARY_KEY", 0L)) == dic.getInt("DICTIONARY_KEY", 0L)) {//按位与得原数，就是选中
                    r.put(dic.getString("DICTIONARY_NAME", ""), 1);
                } else {
                    r.put(dic.getString("DICTIONARY_NAME", ""), 0);
                }
            }
        }
        return rs;
    }

    /**
     * On success the product name is placed in the dynamic data. It fails if a regular product
     * already exists or the product cannot be found.
     */
    private ServiceResult checkSaveRegularProduct(String productId, String productName, int channelType){
        ServiceResult result = new ServiceResult();
        t_sys_product product = null;
        String sql = "select REGULAR_PRODUCT_ID,PRODUCT_ID,PRODUCT_NAME from t_mall_regular_product where PRODUCT_ID = '" + escapeSqlLiteral(productId) + "'";
        if (this.exists(sql)) {
            result.addErrorMessage("已配置该商品");
            return result;
        } else {
            product = GlobalLogics.getMallProductLogic().getProduct(productId);
            if (product != null) {
                result.setDynamicData(product.getProName());
                return result;
            }
        }
        result.addErrorMessage("不存在该商品或商品已下架");
        return result;
    }

    @Override
    public String getActiveCouponByKeyWordId(int keywordId) {
        // 查找有效的当前活动
        String sql = "select t1.bind_code from t_mall_active t1 where '" + DateUtils.now() + "' between " + "BEGIN_TIME and END_TIME and t1.ACTIVE_TYPE=7 and t1.KEYWORD_ID="+keywordId;
        // Only an activity of type 7 whose time window contains the current time is returned. If
        // none is found, an empty string is returned.
        Object o = getSqlExecutor_Read().executeScalar(sql,300);
        if(o!=null) {
            return o.toString();
        }else {
            return ""; // 没找到
        }
    }

    @Override
    public Record getActivePage(String activePageId) {
        return this.queryIdentity(t_mall_active_page.class, activePageId);
    }

    /**
     * A null or empty id gets a newly generated id and is inserted. A known id is updated, and an
     * unknown one is inserted with its given id.
     */
    @Override
    public ServiceResult saveActivePage(t_mall_active_page page) {
        ServiceResult result = new ServiceResult();
        String pageId = page.getActivePageId();
        if (page.getActivePageId() == null || "".equals(page.getActivePageId())) {
            page.setActivePageId(RandomUtils.generateStrId());
            result = this.insertIdentity(t_mall_active_page.class,page);
        }else if(this.exists(t_mall_active_page.class,pageId)){
            result = this.updateIdentity(t_mall_active_page.class,page);
        }else {
            result = this.insertIdentity(t_mall_active_page.class,page);
        }
        // Only after a successful save are the activity cache cleared and the activity job
        // refreshed.
        if(result.success()){
            clearActiveCache();
            t_mall_active active = queryEntity(t_mall_active.class,page.getActiveNo());
            updateActiveJob(active, 2);
        }
        return result;
    }

    @Override
    public Record getQrCodeImageUrlByActiveBindCode(String activeBindCode) {
        String activeNo = "";

        String sql = "select ACTIVE_NO from t_mall_active where BIND_CODE='" + escapeSqlLiteral(activeBindCode) + "'";

        Object o = this.getSqlExecutor_Read().executeScalar(sql);

        if (o != null) {
            activeNo = o.toString();
        }
        // An unknown bind code returns an empty URL instead of null.
        if(activeNo.isEmpty()){
            return Record.of("SUBSCRIBE_QRCODE","");
        }

        Record qrcode = GlobalLogics.getMallActiveLogic().getActiveQrCodeByActiveNo(activeNo).getFirstRecord();
        if(qrcode.size()>0){
            return Record.of("SUBSCRIBE_QRCODE",qrcode.getString("QRCODE_IMAGE_URL"));
        }

        return Record.of("SUBSCRIBE_QRCODE","");
    }

    @Override
    public Record getActiveTempGoal(String userId) {
        String sql = "select * from t_mall_active_temp_goals where CUSTOMER_ID = '" + escapeSqlLiteral(userId) + "'";
        return this.getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public void insertActiveTempGoal(Record goal) {
        String sql = "insert into t_mall_active_temp_goals(CUSTOMER_ID,CONSIGNEE,PHONE,PROVINCE,CITY,AREA,ADDRESS,GOAL) values ('" +
                escapeSqlLiteral(goal.getString("CUSTOMER_ID","")) + "','" +
                escapeSqlLiteral(goal.getString("CONSIGNEE","")) + "','" +
                escapeSqlLiteral(goal.getString("PHONE","")) + "','" +
                escapeSqlLiteral(goal.getString("PROVINCE","")) + "','" +
                escapeSqlLiteral(goal.getString("CITY","")) + "','" +
                escapeSqlLiteral(goal.getString("AREA","")) + "','" +
                escapeSqlLiteral(goal.getString("ADDRESS","")) + "','" +
                escapeSqlLiteral(goal.getString("GOAL","")) + "')";
        System.out.println("GGGG##########GGGG:" + sql);
        this.getSqlExecutorExtend().executeUpdate(sql);
    }

    @Override
    public void updateActiveTempGoal(Record goal) {
        // CUSTOMER_ID is set to its own value only so that every later clause can begin with a
        // comma. Empty fields are left unchanged.
        StringBuilder sql = new StringBuilder("update t_mall_active_temp_goals set CUSTOMER_ID = '" + escapeSqlLiteral(goal.getString("CUSTOMER_ID","")) + "'");

        if (!"".equals(goal.getString("CONSIGNEE"))) {
            sql.append(", CONSIGNEE = '" + escapeSqlLiteral(goal.getString("CONSIGNEE")) + "' ");
        }
        if (!"".equals(goal.getString("PHONE"))) {
            sql.append(", PHONE = '" + escapeSqlLiteral(goal.getString("PHONE")) + "' ");
        }
        if (!"".equals(goal.getString("PROVINCE"))) {
            sql.append(", PROVINCE = '" + escapeSqlLiteral(goal.getString("PROVINCE")) + "' ");
        }
        if (!"".equals(goal.getString("CITY"))) {
            sql.append(", CITY = '" + escapeSqlLiteral(goal.getString("CITY")) + "' ");
        }
        if (!"".equals(goal.getString("AREA"))) {
            sql.append(", AREA = '" + escapeSqlLiteral(goal.getString("AREA")) + "' ");
        }
        if (!"".equals(goal.getString("ADDRESS"))) {
            sql.append(", ADDRESS = '" + escapeSqlLiteral(goal.getString("ADDRESS")) + "' ");
        }
        if (!"".equals(goal.getString("GOAL"))) {
            sql.append(", GOAL = '" + escapeSqlLiteral(goal.getString("GOAL")) + "' ");
        }

        sql.append(" where CUSTOMER_ID = '" + escapeSqlLiteral(goal.getString("CUSTOMER_ID",""))+ "'");
        this.getSqlExecutor().executeUpdate(sql.toString());
    }

    /**
     * Undoes an exchange invitation when an activity order is refunded. Orders that are not part
     * of an activity, or that have no matching records, succeed without any change. It refuses
     * when the order was never paid or the inviter has already claimed a prize.
     */
    @Override
    public ServiceResult activeOrderReturn(String orderMainNo) {
        ServiceResult result = new ServiceResult();
        Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(orderMainNo);
        if(orderMain.getInt("ORDER_CLASS")!= 2L){
            //不是活动类型的订单直接返回成功
            return result;
        }
        String sql = "select ID,SOURCE_CUSTOMER_ID,CUSTOMER_ID,STATUS from t_mall_active_customer where order_main_no='" + escapeSqlLiteral(orderMainNo) + "'";
        Record active = this.getSqlExecutor_Read().executeRecord(sql);
        if (active.size() <= 0) {
            //没找到活动直接返回成功
            return result;
        }
        if (active.getString("SOURCE_CUSTOMER_ID").isEmpty()) {
            //不是兑换活动直接返回成功
            return result;
        }

        if(active.getInt("STATUS")==0){
            //还没有支付成功的不解锁
            result.addErrorMessage("活动没有支付成功，不能退款");
            return result;
        }

        sql = "select INVITE_ID,IS_PRIZE from t_mall_active_invite where CUSTOMER_ID='" + escapeSqlLiteral(active.getString("SOURCE_CUSTOMER_ID")) + "' and ACTIVE_TYPE=1 and INVITE_COUNT>0 limit 1";
        Record invite = this.getSqlExecutor_Read().executeRecord(sql);
        if (invite.size() <= 0) {
            //此用户没有领取兑奖资格直接返回成功
            return result;
        }

        if(invite.getInt("IS_PRIZE")!=0){
            //此用户已经领取过兑换商品了
            result.addErrorMessage("邀请人已经兑换活动，不能退款");
            return result;
        }

        sql = "select * from t_mall_active_invite_detail where INVITE_ID='" + escapeSqlLiteral(invite.getString("INVITE_ID")) + "' and ACCEPT_CUSTOMER_ID='" + escapeSqlLiteral(active.getString("CUSTOMER_ID")) + "' and STATUS=1 ";
        Record inviteDetail = this.getSqlExecutor_Read().executeRecord(sql);
        if (inviteDetail.size() <= 0) {
            //此用户没有领去邀请码直接返回成功
            return result;
        }

        // 正式解锁
        List<String> updateSql = new ArrayList<>();
        // The three updates run in one transaction: the customer status is reset, the invite count
        // is decremented, and the invite detail is released. Either all of them apply or none do.
        updateSql.add("update t_mall_active_customer set STATUS=0 where ID="+active.getInt("ID"));
        updateSql.add("update t_mall_active_invite set INVITE_COUNT=INVITE_COUNT-1 where INVITE_ID='"+escapeSqlLiteral(invite.getString("INVITE_ID"))+"'");
        updateSql.add("update t_mall_active_invite_detail set STATUS=0 where INVITE_DETAIL_ID='"+escapeSqlLiteral(inviteDetail.getString("INVITE_DETAIL_ID"))+"'");
        return this.getSqlExecutorExtend().updateWithTrans(updateSql);
    }

    /**
     * Looks up by bind code in this order: activity QR code, then the activity's own bind code,
     * then the customer's own QR code. The first activity found wins. An empty code returns an
     * empty record.
     */
    @Override
    public Record getActiveByBindCodeOrActiveBindCode(String bindCode) {
        if (bindCode.isEmpty()) {
            return new Record();
        }
        // 先去活动二维码表里找
        Record active = new Record();
        Record r = this.getActiveQrCode(bindCode);
        if(r.size()>0){
            active = getActive(r.getString("ACTIVE_NO"));
            if (active.size() > 0) {
                return active;
            }
        }
        // 根据活动的bind_code查找
        if(active.size() == 0) {
            String sql = "select * from t_mall_active where BIND_CODE='" + escapeSqlLiteral(bindCode) + "'";
            active = this.getSqlExecutorExtend_Read().executeRecord(sql, 100);
            if (active.size() > 0) {
                return active;
            }
        }
        // 用户自带二维码
        if(active.size() == 0) {
            String sql = "select * from t_mall_customer_qrcode where BIND_CODE='" + escapeSqlLiteral(bindCode) + "'";
            Record cr = this.getSqlExecutorExtend_Read().executeRecord(sql, 100);
            active = getActive(cr.getString("active_no"));
            if (active.size() > 0) {
                return active;
            }
        }
        return active;
    }


    @Override
    public RecordSet getPunchList(String user_id) {
        String sql ="select ID,CUSTOMER_ID,CREATE_TIME,PUNCH_NUM from t_mall_active_punch where CUSTOMER_ID = '" + escapeSqlLiteral(user_id) + "' order by CREATE_TIME DESC";
        return this.getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public Long punch(String user_id, int count) {
        String sql = "insert into t_mall_active_punch(CUSTOMER_ID,PUNCH_NUM) values('" + escapeSqlLiteral(user_id) + "'," + count + ")";
        return this.getSqlExecutor().executeUpdate(sql);
    }

    /**
     * Backslashes are escaped before quotes, so the backslashes added here are not escaped again.
     * For example, a\'b becomes a\\''b. A null value is returned as null.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Calls the wealth service over HTTP. Any failure, including an exception, is returned as an
     * error message and is never thrown.
     */
    @Override
    public ServiceResult chargeWealth(String customerId, Double amount, String changeType,String logMsg,String sendMsg){
        ServiceResult serviceResult = new ServiceResult();
        String url = GlobalConfig.get().getString("mirifen.gift.url",
                "http://user.example") + "/user/changeWealth";
        try {
            url = url + "?userId="+customerId;
            // The amount is sent in hundredths, and intValue truncates. For example, 12.345 gives
            // 1234.
            Double d = amount*100;
            url = url + "&wealth="+d.intValue();
            url = url +"&logMsg="+logMsg;
            if(changeType.equals("add")){//如果是充值就带上短信内容，否者不带
                url = url +"&sendMsg="+sendMsg;
            }
            url = url + "&addOrMinus="+changeType;
            log.info("调用充值:参数url="+url);
            String temp = HttpRequest.post(url, "");
            log.info("调用充值:result=" + temp);
            JSONObject result = new JSONObject(temp);
            log.info("调用充值:customer="+customerId+",冲值金额:"+amount);
            // Success requires the outer code "10000" and the inner data code 0. Any other reply
            // becomes an error carrying the inner message.
            if(result.getString("code").equals("10000")&&result.getJSONObject("data").getInt("code")==0){
                log.info("调用充值:result=customer="+customerId+",冲值金额:"+amount+"冲值完成");
            }else {
                serviceResult.addErrorMessage("充值失败:CUSTOMER_ID="+customerId+",原因:"+result.getJSONObject("data").getString("msg"));
            }
        }catch (Exception e){
            log.info("调用充值异常:result="+e.getMessage());
            serviceResult.addErrorMessage("调用充值异常:CUSTOMER_ID="+customerId+",原因:"+e.getMessage());
        }
        return serviceResult;
    }



    @Override
    public Boolean pushPunchNotice(){
        try{

            // Selects channel IDs of customers with a punch record after the fixed start time,
            // excluding anyone who has any punch row with PUNCH_NUM of 30 or more.
            String sql = "SELECT CHANNEL_CUSTOMER_ID from t_mall_customer where CUSTOMER_ID IN \n" +
                    "(SELECT DISTINCT CUSTOMER_ID FROM t_mall_active_punch where CREATE_TIME > '2017-08-23 00:00:00') \n" +
                    "AND CUSTOMER_ID NOT IN \n" +
                    "(SELECT DISTINCT CUSTOMER_ID FROM t_mall_active_punch where PUNCH_NUM >= 30) ";
            RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
            // This text is only a default; the loop below overwrites it for every recipient, so it
            // is never sent as is.
            String text = "「每日打卡小知识」\n" +
                    "\n" +
                    "起床吃早饭啦！别忘了领取你今天的早安签语，和1元余额噢\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点点点点点这里，进入早餐打卡</a>";

            List<String> testArray = new ArrayList<String>();
            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "在冰淇淋上滴上几滴清淡型的白朗姆酒，能给冰淇淋带来一丝木香味和蜂蜜的香味，吃起来口感更丰富。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点点点点击打卡领取你的今日余额</a>");
            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "你可能不知道：茶中所含有的茶多酚，能帮助抗氧化，让皮肤保持年轻噢。\n" +
                    "\n" +
                    "<a href='http://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点点点点击打卡领取你的今日余额</a>");
            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "抹茶一旦遇到了光，叶绿素便会开始分解，影响口感。为了保证营养口感，降低苦涩味成分，顶级抹茶制作过程中工厂也是关着灯的噢。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点点点点击打卡领取你的今日余额</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "如果你是久坐人群，每天一杯酸奶，可以保证久坐的时候也能让肠道正常蠕动。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：给早起的自己一点鼓励</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "人体细胞每半年就会整体更新一次。你现在吃进去的所有食物，都会构成半年后的自己噢。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：期待半年后更美的自己</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "维生素C除了能美白以外，还能可以促进荷尔蒙的分泌，来更好的对抗压力。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：活力与年龄无关</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "为什么很多女人在情人节收到了花，也不一定满意？因为在女人心里，收花只是基础需求，女人其实期待的是惊！喜！（ 但男人们永远不懂...... ）\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：找到一个懂你的「直男」真的好难</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "草莓最好在饭后吃，因为其含有大量果胶及纤维素，可促进胃肠蠕动、帮助消化噢。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：最具少女心的水果一定属于草莓</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "其实水果的糖分很高，只有吃对水果才能成功减肥噢。推荐食用木瓜、草莓、番石榴、柚子、樱桃这些含糖量比较低的水果。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：这个夏天我要瘦成一道闪电</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "你知道吗？只有在马来西亚才能吃到最最最极品的榴莲 —— 猫山王。听说当年澳门赌王买了88颗猫山王榴莲，居然一个都舍不得送人呢。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：看来澳门赌王也是一个真正的吃货</a>");


            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "俄国科学家发现，长寿的人普遍有喝酸奶的习惯。而在早期一战时期，酸奶是被作为一种具有药物作用的“长寿饮料”放在药房销售的呢。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：和全家老少一起分享快乐。</a>");
            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "放冰箱后，酸奶表面出现淡黄色的水，是变质了吗？其实并不是噢。这些淡黄色的水是“乳清”，占牛奶蛋白质80%的酪蛋白会形成凝冻或凝块，而其余少量蛋白质会随着乳清流出来。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：被人误会了的乳清要洗白白了</a>");


            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "不能喝牛奶的人，可以用酸奶来补钙和补蛋白质，这可是非常靠谱的事情噢。蛋白质被乳酸菌变成凝冻之后，人体更容易消化吸收；钙也不会损失，而且因为乳酸的存在，更容易被人体利用。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：酸奶被发明出来真的太造福人了</a>");

            // Messages go out one customer at a time; if a send throws, the rest of the list is
            // skipped and those already sent stay sent.
            for (Record r : rs) {
                // A tip is drawn at random for each recipient, so customers in the same run can
                // receive different messages and repeats across days are possible.
                int testId = new Random().nextInt(testArray.size());
                text = testArray.get(testId);
                JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),r.getString("CHANNEL_CUSTOMER_ID"), text);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether in the query or in any send, gives false. There is no way to
            // tell how many messages were delivered.
            return false;
        }

        return true;
    }

    @Override
    public t_mall_active_qrcode createActiveBindCode(String activeNo) {
        // A random UUID with its dashes removed gives 32 hex characters. The same value serves as
        // both the scene string and the bind code.
        String bindCode = UUID.randomUUID().toString().replace("-", "");
        t_mall_active_qrcode qrcode = new t_mall_active_qrcode();
        qrcode.setActiveNo(activeNo);
        qrcode.setCreateTime(Timestamp.valueOf(DateUtils.now()));
        qrcode.setActiveType(2);
        qrcode.setSceneStr(bindCode);
        qrcode.setBindCode(bindCode);
        qrcode.setPayType(2);
        qrcode.setQrcodeClass(2);
        // The record is inserted before it is returned, so the caller gets the stored entity.
        this.insertIdentity(t_mall_active_qrcode.class, qrcode);
        return qrcode;
    }

    @Override
    public Record getActiveBindCodeRelateThirdpartyParam(String wi) {
        // Backslashes are doubled before quotes are doubled, so an input such as a\' becomes a\\''
        // and stays inside the literal.
        String sql = "SELECT * FROM t_mall_active_qrbindcode_thirdparty_param WHERE PARAM_4 = '" + StringUtils.replace(StringUtils.replace(wi, "\\", "\\\\"), "'", "''") + "' LIMIT 1";
        return getSqlExecutor().executeRecord(sql);
    }

    @Override
    public void createActiveBindCodeRelateThirdpartyParam(Record bindcodeThirdpartyParam) {
        String keyStr = "";
        String valueStr = "";
        // A null or empty record adds no columns.
        if (bindcodeThirdpartyParam != null && bindcodeThirdpartyParam.keySet().size() > 0){
            for (String k : bindcodeThirdpartyParam.keySet()) {
                // Column names are wrapped in backticks with inner backticks doubled. Values are
                // quoted with backslashes and quotes doubled, and every value is stored as a
                // string.
                keyStr = keyStr + "`" + StringUtils.replace(k, "`", "``") + "`,";
                valueStr = valueStr + "'" + StringUtils.replace(StringUtils.replace(bindcodeThirdpartyParam.getString(k), "\\", "\\\\"), "'", "''") + "',";
            }
        }
        // substring removes the trailing comma that the loop adds after each column and each
        // value.
        String sql = "INSERT INTO t_mall_active_qrbindcode_thirdparty_param("+keyStr.substring(0,keyStr.length()-1)+") values ("+valueStr.substring(0,valueStr.length()-1)+")";
        getSqlExecutor().executeUpdate(sql);
    }

    /**
     * 一旗发：订单数据上传。
     */
    @Override
    public void thirdPartyPayAfter(String orderMainNo){
        // Does nothing for an empty order number.
        if(StringUtils.isEmpty(orderMainNo)){
            return;
        }
        Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(orderMainNo);
        // Only orders that carry a bind code are pushed.
        if(orderMain == null || StringUtils.isEmpty(orderMain.getString("BIND_CODE","")) ){
            return;
        }
        // The lookup uses the order's COOKIE_BIND_CODE field, escaped the same way as the other
        // literals here.
        String sqlParam = "SELECT ID,ACTIVE_NO,BIND_CODE,PARAM_1,PARAM_2,PARAM_3,PARAM_4,PARAM_5  FROM t_mall_active_qrbindcode_thirdparty_param WHERE BIND_CODE = '"+StringUtils.replace(StringUtils.replace(orderMain.getString("COOKIE_BIND_CODE",""), "\\", "\\\\"), "'", "''")+"'";
        Record r = getSqlExecutor_Read().executeRecord(sqlParam);
        // Returns quietly when no matching third-party parameter row exists.
        if (r == null || StringUtils.isEmpty(r.getString("ID",""))){
            return;
        }
        // 一旗发活动
        if ("3135270885607316067".equals(r.getString("ACTIVE_NO", ""))){
            String url = "";

            log.error("[*****] : yiqifa notice !!!!!!!!!!!!!!!!!!!!!!!!!!!");
            System.out.println("[*****] : yiqifa notice !!!!!!!!!!!!!!!!!!!!!!!!!!!");
            url = GlobalConfig.get().getString("yiqifa.cps.url", "http://o.yiqifa.com/servlet/handleCpsIn");

            url = url + "?cid=" + r.getString("PARAM_3", "");
            url = url + "&wi=" + r.getString("PARAM_4");
            url = url + "&on=" + orderMainNo;
            //get orderProcuts
            RecordSet products = GlobalLogics.getMallOrderLogic().getOrderProductListByOrderMainNo(orderMainNo);
            //pn 销售商品id列表
            String pnStr = "";
            //ct 销售商品分类列表
            String ctStr = "";
            //ta 商品件数列表
            String taStr = "";
            //pp 商品单价*(100%-优惠券/订单实付金额)列表
            String ppStr = "";
            // Reads only the payment row with PAYTYPE_ID 3. Its PAYAMOUNT is used both for the
            // price scaling and for fav.
            String paySql = "SELECT PAYAMOUNT from t_mall_order_pay WHERE ORDER_MAIN_NO = '" + StringUtils.replace(StringUtils.replace(orderMainNo, "\\", "\\\\"), "'", "''") +"' AND PAYTYPE_ID = 3 ";
            Record payRecord = getSqlExecutor_Read().executeRecord(paySql);
            // The ".00" pattern always prints two decimals and drops a leading zero, so 0.5 prints
            // as ".50" and 8 prints as "8.00".
            DecimalFormat decimalFormat =new DecimalFormat(".00");
            for (Record pro:products) {
                pnStr = pnStr + pro.getString("PRODUCT_ID") + "|";
                // Category values are left empty, so ct contains only separators, one slot per
                // product, keeping it aligned with pn.
                ctStr = ctStr + "|";
                taStr = taStr + pro.getString("QUANTITY") + "|";
                // Scales the unit price by one minus PAYAMOUNT over ORDER_AMOUNT. For example,
                // with UNIT_PRICE 10, PAYAMOUNT 20 and ORDER_AMOUNT 100, the result is 10 × (1 −
                // 0.2) = "8.00". Multiplying by 1.0 forces floating-point division.
                ppStr = ppStr + decimalFormat.format(Float.valueOf(pro.getString("UNIT_PRICE","0")) * (1 - payRecord.getInt("PAYAMOUNT",0) * 1.0 / orderMain.getInt("ORDER_AMOUNT",0))) + "|";
            }
            //pn=商品对应的ID，ID之间用英文"|"做为分割符。如：20150901|20150902
            url = url + "&pn=" + pnStr.substring(0,pnStr.length()-1);
            // pna=商品名称，留空
            url = url + "&pna=";
            //ct=商品类别，商品分类之间用英文"|"做为分割符
            url = url + "&ct=" + ctStr.substring(0,ctStr.length()-1);
            //ta=商品件数，商品件数之间用英文"|"做为分割符。如：1|2
            url = url + "&ta=" + taStr.substring(0,taStr.length()-1);
            //pp=商品单价*(100%-优惠券/订单实付金额)，商品单价之间用英文"|"做为分割符
            url = url + "&pp=" + ppStr.substring(0,ppStr.length()-1);
            //sd=交易时间，空格写作%20
            url = url + "&sd=" + orderMain.getString("CREATE_TIME","").replace(" ","%20");
            // dt=设备类别，手机（m）
            url = url + "&dt=m";
            // os=订单状态
            url = url + "&os=" + orderMain.getString("STATUS");
            // ps=订单商品是否有效，传1
            url = url + "&ps=1";
            // pw=支付方式，微信支付（wx）
            url = url + "&pw=wx";
            // far=POS前日返
            url = url + "&far=0";
            // fav=POS前优惠，取支付记录中的金额
            url = url + "&fav=" + (int) payRecord.getInt("PAYAMOUNT",0);
            // fac=POS前收集
            url = url + "&fac=0";
            // The encoding parameter is always sent empty.
            url = url + "&encoding=";
            System.out.println("YYYYYYIQIFA_URL:" + url);
            // The reply body is expected to be a bare status code.
            String rtn = HttpRequest.get(url,"");
            System.out.println("YYYYYYIQIFA_RTN:" + rtn);
            // "0" means success, "1" means a missing parameter and "2" means a bad parameter. All
            // outcomes, including success, are logged at error level and nothing is retried.
            if ("0".equals(rtn)) {
                log.error("[ MallActiveImpl : thirdPartyPayAfter] [ success ] : push yiqifa !");
            } else {
                if ("1".equals(rtn)) {
                    log.error("[ MallActiveImpl : thirdPartyPayAfter] [ failure ] : param is need!");
                } else if ("2".equals(rtn)) {
                    log.error("[ MallActiveImpl : thirdPartyPayAfter] [ failure ] : param with error!");
                } else {
                    log.error("[ MallActiveImpl : thirdPartyPayAfter] [ failure ] : unknown error : " + rtn);
                }
            }
        }
    }




    //第三方平台访问数据
    @Override
    public RecordSet getThirdpartyOrder(String cid,String queryDate){
        String sql="SELECT t1.ORDER_MAIN_NO,t1.CREATE_TIME,t1.STATUS,t1.ORDER_AMOUNT,IFNULL(t3.PAYAMOUNT,0) AS FA,t2.PARAM_4 \n" +
                "FROM t_mall_order_main t1 LEFT JOIN t_mall_active_qrbindcode_thirdparty_param t2 ON t1.COOKIE_BIND_CODE = t2.BIND_CODE \n" +
                "LEFT JOIN (SELECT ORDER_MAIN_NO,PAYAMOUNT FROM t_mall_order_pay WHERE PAYTYPE_ID = 3 AND CREATE_TIME BETWEEN '"+sqlLiteral(queryDate)+" 00:00:00' AND '"+sqlLiteral(queryDate)+" 23:59:59') t3 ON t1.ORDER_MAIN_NO = t3.ORDER_MAIN_NO \n" +
                "WHERE t2.PARAM_3 = '"+sqlLiteral(cid)+"' \n" +
                "AND t1.CREATE_TIME BETWEEN '"+sqlLiteral(queryDate)+" 00:00:00' AND '"+sqlLiteral(queryDate)+" 23:59:59'";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }


    @Override
    public RecordSet getActiveBindCodeByActiveNo(String activeNo) {
        // UNION merges the QR-code bind codes with the activity's own bind code and drops
        // duplicates.
        String sql = "select BIND_CODE from t_mall_active_qrcode where ACTIVE_NO='" + sqlLiteral(activeNo) + "' union  select BIND_CODE from t_mall_active where ACTIVE_NO='" + sqlLiteral(activeNo) + "'";
        return getSqlExecutor_Read().executeRecordSet(sql, 600);
    }

    @Override
    public RecordSet getQrcodeBindCodeByActiveNo(String activeNo) {
        String sql = "select BIND_CODE,ACTIVE_TYPE from t_mall_active_qrcode where ACTIVE_NO='" + sqlLiteral(activeNo) + "' ORDER BY ACTIVE_QRCODE_ID ";
        return getSqlExecutor_Read().executeRecordSet(sql, 600);
    }

    @Override
    public String getActiveNoByBindNo(String bindCode) {
        // 活动二维码、活动本身以及用户自己的二维码一并查询
        String sql = "select ACTIVE_NO from t_mall_active_qrcode where BIND_CODE='" + sqlLiteral(bindCode) + "' union " +
                " select ACTIVE_NO from t_mall_active where BIND_CODE='" + sqlLiteral(bindCode) + "'" +
                " union " +
                " select ACTIVE_NO from t_mall_customer_qrcode q where BIND_CODE='" + sqlLiteral(bindCode) + "' and q.active_no='" + sqlLiteral(GlobalLogics.getCustomerQrcodeLogic().getActiveNo()) + "'";
        // UNION removes duplicate ACTIVE_NO values across the three sources. Customer QR codes
        // count only when they belong to the customer-QR activity. If nothing matches, the value
        // comes from an empty record.
        return getSqlExecutor_Read().executeRecord(sql, 300).getString("ACTIVE_NO");
    }

    @Override
    public ServiceResult delRegular(String regularId) {
        return deleteIdentity(t_mall_regular.class, regularId);
    }

    @Override
    /**
     * 获取当前正在进行的活动
     * */
    public RecordSet getEnableActive(String userId, int terminal,String indexNavId,int itemType) {
        // Anonymous callers keep level 0. A user record without LEVEL also falls back to 0.
        int userVipLevel=0;
        if (StringUtil.isNotEmpty(userId))
        {
            Record userInfo = GlobalLogics.getMallCommonLogic().getUserInfo(userId);
            userVipLevel=(int) userInfo.getInt("LEVEL",0L);

        }
        String sql = "select t1.ACTIVE_NO activeNo,t1.ACTIVE_NAME activeName,t1.BEGIN_TIME beginTime,t1.END_TIME endTime," +
                    "t3.BUILD_PAGE_ID moduleId,t3.DETAIL_BUILD_PAGE_ID moduleDetailId, " +
                    "p.ACTIVE_URL url,p.ISVIP isVip,p.VIP_RIGHT_TYPE,t3.ITEM_TYPE itemType,t3.ITEM_SN itemSn  " +
                    "from t_mall_active t1  " +
                    "inner join t_mall_index_item t3 on t3.PRO_ID=t1.ACTIVE_NO " +
                    "left join t_mall_active_page p on t1.active_no=p.active_no  " +
                    "where t1.status>=0 and DATE(NOW()) BETWEEN BEGIN_TIME and END_TIME and t3.NAV_ID='"+sqlLiteral(indexNavId)+"' and t3.ITEM_TYPE="+itemType+" order by t3.ITEM_SN";
        // Registers this query's cache key under the group key
        // "mirifen_mallactiveimpl_getenableactive" so that clearActiveCache can find and drop it.
        // The key uses the SQL hash code, so each distinct nav/item-type combination gets its own
        // entry.
        SpyMemcachedUtil.getInstance().push("mirifen_mallactiveimpl_getenableactive", "executeRecordSet_" + sql.hashCode(), 600);
        RecordSet actives = getSqlExecutorExtend_Read().executeRecordSet(sql, 300);
        for (Record active : actives) {
            GlobalLogics.getMallProductLogic().getProductPic(active.getString("activeNo"), active, 0, true);
            // The SQL compares END_TIME by date only, so an activity stays live for its whole last
            // day. Adding one day points the countdown at the end of that day rather than its
            // start.
            String endTime = DateUtils.getAddDateByDay(active.getString("endTime"), 1, "yyyy-MM-dd HH:mm:ss");
            long seconds = DateUtils.getDateDiffSecond(DateUtils.now(), endTime);
            active.put("beginTime", DateUtils.formatDate(active.getString("beginTime"), "yyyy-MM-dd HH:mm:ss"));
            active.put("endTime", endTime);
            active.put("seconds", seconds);
            // Splits the remaining seconds into a countdown. For example, 3725 seconds gives hour
            // 1, minute 2 and second 5. The hour field is not capped at 24, so several days left
            // show as, say, 50 hours.
            active.put("hour", seconds / 3600);
            active.put("minute", (seconds % 3600) / 60);
            active.put("second", (seconds % 3600) % 60);
            active.put("detailUrl", "/template/pagebuild/" + GlobalLogics.getMallListingLogic().getItemDetailUrl(terminal, indexNavId, itemType, active.getString("activeNo")));
            active.put("url", active.getString("url") == null ? "" : active.getString("url"));
            active.put("isVip", active.getString("isVip") == null ? 0 : active.getInt("isVip"));
            active.put("isvipday", GlobalLogics.getMallCustomerLogic().isVipDayNow() ? "isvipday" : "notvipday");
            // 对vip权益检测
            int isShow=1;
            Record vipRight = GlobalLogics.getMallVipLogic().checkVipRightByType(userId, active.getString("VIP_RIGHT_TYPE","0"));
            // A VIP-only activity stays in the list but is marked isShow=0 unless the user holds
            // the matching VIP right at a non-zero level. Anonymous users get no right, so they
            // are always hidden from VIP activities.
            if (active.getInt("isVip") == 1 && (vipRight==null  || vipRight.getInt("LEVEL",0)==0)) {

                isShow=0;
            }
            active.put("isShow",isShow);
        }
        return actives;
    }


    @Override
    public Record getAppCashActive(int channelId) {
        String bindCode = GlobalLogics.getMallCommonLogic().getEnableDictionayName(19, "1");

        // This default is returned when no bind code is configured in dictionary 19 or no activity
        // row matches.
        Record rtn = Record.of("status", 0, "message", "活动已结束");

        if (!bindCode.isEmpty()) {
            String sql = "select `STATUS` status,BEGIN_TIME beginTime,END_TIME endTime" +
                    "    FROM t_mall_active where BIND_CODE='" + sqlLiteral(bindCode) + "'";
            Record act = getSqlExecutor_Read().executeRecord(sql, 100);
            if (act.size() > 0) {
                act.put("beginTime", DateUtils.formatDate(act.getString("beginTime"), "yyyy-MM-dd"));
                act.put("endTime", DateUtils.formatDate(act.getString("endTime"), "yyyy-MM-dd"));
                // The stored status is overridden to 0 when today falls before the begin date or
                // after the end date. Dates are compared at day granularity after formatting to
                // yyyy-MM-dd.
                if (DateUtils.getDateDiff(act.getString("beginTime"), DateUtils.date()) < 0 || DateUtils.getDateDiff(DateUtils.date(), act.getString("endTime")) < 0) {
                    act.put("status", 0);
                }


                // The activity record itself becomes the response, and the cash-ticket list is
                // attached to it. Only batches with status 1 are listed.
                rtn = act;//活动状态
                sql = "select t2.TICKET_BATCH_NAME batchName,t2.AMOUNT amount,t2.USED_RULE remark,t1.COUNT count " +
                        " from t_mall_active_cashticket t1 inner join t_mall_cashticket_batch t2 " +
                        " on t1.TICKET_BATCH_ID=t2.TICKET_BATCH_ID where t2.status=1 and t1.BIND_CODE='" + sqlLiteral(bindCode) + "'";
                rtn.put("cashs", getSqlExecutor_Read().executeRecordSet(sql, 100));

            }


        }
        return rtn;
    }

    @Override
    public String reGenerateQrCode(String bindcode) {
        String sql = "SELECT q.QRCODE_URL,q.ACTIVE_QRCODE_ID from t_mall_active_qrcode q where q.BIND_CODE='" + sqlLiteral(bindcode) + "' LIMIT 1";
        String fileName = UUID.randomUUID().toString().replace("-", "") + ".png";
        String filePostfix = fileName.substring(fileName.lastIndexOf(".") + 1);
        Record record = getSqlExecutorExtend_Read().executeRecord(sql);
        // The image is rebuilt from the stored QRCODE_URL at 500x500 under a random file name.
        // This means each call produces a new file.
        QRCode.encode4Old(record.getString("QRCODE_URL", ""), fileName, filePostfix, BarcodeFormat.QR_CODE, 500, 500, null);
        String poster = AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName;
        // When no row was found, the ID falls back to 0. In that case the update matches nothing
        // and the method returns an empty string.
        sql = "UPDATE t_mall_active_qrcode set QRCODE_IMAGE_URL='" + poster + "' where ACTIVE_QRCODE_ID=" + record.getString("ACTIVE_QRCODE_ID", "0");
        boolean temp = getSqlExecutorExtend().executeUpdate(sql) >= 1;
        if (temp) return poster;
        return "";
    }

    @Override
    public ServiceResult reGenerateQrCodeByDate(String start) {
        // Only QR codes that have a non-empty URL are regenerated. The result carries no per-row
        // outcome; each path is only logged.
        String sql = "SELECT q.BIND_CODE from t_mall_active_qrcode q  where q.CREATE_TIME>='" + sqlLiteral(start) + "'   and q.QRCODE_URL<>''";
        ServiceResult serviceResult = new ServiceResult();
        RecordSet recordSet = getSqlExecutorExtend_Read().executeRecordSet(sql);
        for (Record record : recordSet) {
            String path=reGenerateQrCode(record.getString("BIND_CODE", ""));
            log.info("生成二维码路径:"+path+",BIND_CODE="+ record.getString("BIND_CODE", ""));
        }
        return serviceResult;
    }

    @Override
    public ServiceResult updateActiveJob(t_mall_active active, int type) {
        String activeId = active.getActiveNo();
        String activeName = active.getActiveName();
        String beginTime = DateUtils.formatDate(active.getBeginTime(), "yyyy-MM-dd HH:mm:ss");
        // The job end time is one second after END_TIME, so the closing job fires just after the
        // activity ends.
        String endTime = DateUtils.getAddDateBySecond(active.getEndTime(), 1, "yyyy-MM-dd HH:mm:ss");

        ServiceResult result = new ServiceResult();
        //修改首页缓存
        GlobalLogics.getMallListingLogic().buildFirstPageV2();
        // One queue message is scheduled at the begin time and one at the end time. Both carry
        // only the activity number.
        sendMessageQueue(activeId, beginTime);
        sendMessageQueue(activeId, endTime);
        return GlobalLogics.getMallListingLogic().buildJob(activeName, activeId, active.getStatus(), beginTime, endTime, type);
    }

    @Override
    public void clearActiveCache() {
        try {
            List<String> keys = new ArrayList<>();
            keys.add("mirifen_mallactiveimpl_getenableactive");
            for (String key : keys) {
                // pull returns the cache keys registered under the group key by getEnableActive.
                // Each of those keys is removed individually.
                List<String> key1 = SpyMemcachedUtil.getInstance().pull(key);
                if (key1 != null) {
                    for (String k : key1) {
                        SpyMemcachedUtil.getInstance().remove(k);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public t_mall_active getSingleActive(String activeNo){
        return queryEntity(t_mall_active.class ,activeNo);
    }


    /**
     * 向指定城市中尚未收到的用户发送配送开通模板消息
     */
    @Override
    public void sendOpenUpSuccTemplateMessage()
    {
        try {
            String citys="'哈尔滨','呼和浩特','承德','阳泉','张家口','长春','晋中','唐山','秦皇岛','石家庄','衡水','邢台','丹东'";

            // Customers who already have a successful log entry for message 29 are skipped, so
            // running this again only reaches those not yet sent.
            String sql ="SELECT * FROM t_mall_customer WHERE CITY IN ("+citys+") AND CHANNEL_CUSTOMER_ID NOT IN (SELECT OPEN_id FROM t_mall_template_message_log where message_id = 29 AND ERR_CODE = 0)";
            RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);

            // If the template row is missing, the loop runs but sends nothing.
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOpenUpSuccNoticeMessage.message_id, 300);

            for(Record r : rs){
                t_mall_customer customer = new t_mall_customer();
                customer.setCustomerId(r.getString("CUSTOMER_ID"));
                customer.setProvince(r.getString("PROVINCE"));
                customer.setCity(r.getString("CITY"));
                customer.setNickName(r.getString("NICK_NAME"));
                customer.setChannelCustomerId(r.getString("CHANNEL_CUSTOMER_ID"));
                TemplateOpenUpSuccNoticeMessage openUpSuccNoticeMessage=new TemplateOpenUpSuccNoticeMessage();
                if (message.size() > 0) {
                    String templateId = message.getString("TEMPLATE_ID");
                    openUpSuccNoticeMessage.setTemplate_id(templateId);
                    String url = message.getString("URL");
                    String firstText = message.getString("FIRST");
                    // The {nickName}, {province} and {city} placeholders in the template's FIRST
                    // text are filled from the customer's data.
                    if (firstText.contains("{nickName}")) {
                        firstText = firstText.replace("{nickName}", customer.getNickName());
                    }
                    if (firstText.contains("{province}")) {
                        firstText = firstText.replace("{province}", customer.getProvince());
                    }

                    if (firstText.contains("{city}")) {
                        firstText = firstText.replace("{city}", customer.getCity());
                    }
                    TemplateData first = new TemplateData();
                    first.setColor(message.getString("TOP_COLOR"));
                    first.setValue(firstText);
                    openUpSuccNoticeMessage.setFirst(first);

                    TemplateData remark = new TemplateData();
                    remark.setColor(message.getString("TOP_COLOR"));
                    remark.setValue(message.getString("REMARK"));
                    openUpSuccNoticeMessage.setRemark(remark);

                    TemplateData d1 = new TemplateData();
                    d1.setColor("#000");
                    d1.setValue("示例微信商城");
                    openUpSuccNoticeMessage.setKeyword1(d1);
                    TemplateData d2 = new TemplateData();
                    d2.setColor("#000");
                    d2.setValue("您所在的城市已于10月31日开启生鲜配送服务");
                    openUpSuccNoticeMessage.setKeyword2(d2);
                    // Each send result is only logged. A failure does not stop the loop, but an
                    // exception ends the whole run.
                    Boolean b = JwTemplateMessageAPI.sendTemplateMsg(openUpSuccNoticeMessage, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));

                    log.debug("用户：" + customer.getChannelCustomerId() + "订单支付成功模板消息,发送：" + b);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向单个用户发送配送开通模板消息
     */
    @Override
    public Boolean sendOpenUpSuccTemplateMessageTest(t_mall_customer customer)
    {
        boolean b = false;
        try {

            // This builds the same message as the batch sender, but for one given customer. It
            // returns false when the template row is missing or the send throws.
            TemplateOpenUpSuccNoticeMessage openUpSuccNoticeMessage=new TemplateOpenUpSuccNoticeMessage();
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=" + TemplateOpenUpSuccNoticeMessage.message_id, 300);
            if (message.size() > 0) {
                String templateId = message.getString("TEMPLATE_ID");
                openUpSuccNoticeMessage.setTemplate_id(templateId);
                String url = message.getString("URL");
                String firstText = message.getString("FIRST");
                if (firstText.contains("{nickName}")) {
                    firstText = firstText.replace("{nickName}", customer.getNickName());
                }
                if (firstText.contains("{province}")) {
                    firstText = firstText.replace("{province}", customer.getProvince());
                }

                if (firstText.contains("{city}")) {
                    firstText = firstText.replace("{city}", customer.getCity());
                }
                TemplateData first = new TemplateData();
                first.setColor(message.getString("TOP_COLOR"));
                first.setValue(firstText);
                openUpSuccNoticeMessage.setFirst(first);

                TemplateData remark = new TemplateData();
                remark.setColor(message.getString("TOP_COLOR"));
                remark.setValue(message.getString("REMARK"));
                openUpSuccNoticeMessage.setRemark(remark);

                TemplateData d1 = new TemplateData();
                d1.setColor("#000");
                d1.setValue("示例微信商城");
                openUpSuccNoticeMessage.setKeyword1(d1);
                TemplateData d2 = new TemplateData();
                d2.setColor("#000");
                d2.setValue("您所在的城市已于10月31日开启生鲜配送服务");
                openUpSuccNoticeMessage.setKeyword2(d2);
                b = JwTemplateMessageAPI.sendTemplateMsg(openUpSuccNoticeMessage, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));

                log.debug("用户：" + customer.getChannelCustomerId() + "订单支付成功模板消息,发送：" + b);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Backslashes are doubled before quotes are doubled, so the backslashes added here are not
     * escaped a second time. For example, O'Brien\ becomes O''Brien\\. A null input returns null,
     * which string concatenation turns into the text "null" inside the quotes.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private void sendMessageQueue(String activeNo, String time) {
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("promotionId", activeNo);
        MessageQueue.getInstance().send(SensorsEventConstant.promotionJobMessage, messageBody, time);
    }

    @Override
    public RecordSet getActiveCashList(String bind_code){
        StringBuffer sql=new StringBuffer();
        sql.append(" SELECT a.TICKET_BATCH_NAME,a.REMARK,a.AMOUNT FROM t_mall_active_cashticket t,t_mall_cashticket_batch a ");
        sql.append(" WHERE t.TICKET_BATCH_ID=a.TICKET_BATCH_ID AND a.STATUS=1 AND t.BIND_CODE='").append(sqlLiteral(bind_code)).append("'");
        return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
    }

    @Override
    public void sendReservationRemindTemplateMessage() {
        try {
            String citys="'长沙市','青岛市','郑州市','哈尔滨市','石家庄市','长春市','南昌市','呼和浩特市','烟台市','潍坊市','秦皇岛市','洛阳市','宜昌市','张家口市','绵阳市','荆州市','济宁市','威海市','晋中市','德阳市','新乡市','邢台市','岳阳市','东营市','株洲市','衡阳市','开封市','南阳市','乐山市','承德市','商丘市','南充市','湘潭市','常德市','眉山市','许昌市','信阳市','安阳市','衡水市','日照市','宜宾市','荆门市','丹东市','周口市','平顶山市','宜春市','濮阳市','泸州市','驻马店市','焦作市','娄底市','益阳市','内江市','随州市','自贡市','遂宁市','漯河市','雅安市','资阳市','三门峡市','广安市','鹤壁市','阳泉市','新余市','济源市','襄阳市'";
            String sql="SELECT DISTINCT CHANNEL_CUSTOMER_ID,NICK_NAME from t_mall_customer where CUSTOMER_ID in (" +
                    " SELECT customer_id from t_mall_order_main where CREATE_TIME BETWEEN '2017-12-01 00:00:00' AND '2017-12-08 00:00:00' AND ORDER_CLASS = 1 AND ORDER_MAIN_NO in" +
                    " ( SELECT ORDER_MAIN_NO from t_mall_order WHERE CONSIGNEE_CITYNAME in("+citys+"))) AND CHANNEL_CUSTOMER_ID IS NOT NULL AND CHANNEL_CUSTOMER_ID <> '' AND CHANNEL_CUSTOMER_ID NOT IN (SELECT OPEN_id FROM t_mall_template_message_log where message_id = 18 AND ERR_CODE = 0 AND CREATE_TIME BETWEEN '2017-12-06 00:00:00' AND '2017-12-09 00:00:00'); ";
            RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
            // Sending is delegated. Any failure here is printed and swallowed.
            GlobalLogics.getMallTemplateMessageLogic().sendVipReservationsRemindMessage(rs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void sendReservationRemindTemplateMessage1() {
        String citys = "'长沙市','青岛市','郑州市','哈尔滨市','石家庄市','长春市','南昌市','呼和浩特市','烟台市','潍坊市','秦皇岛市','洛阳市','宜昌市','张家口市','绵阳市','荆州市','济宁市','威海市','晋中市','德阳市','新乡市','邢台市','岳阳市','东营市','株洲市','衡阳市','开封市','南阳市','乐山市','承德市','商丘市','南充市','湘潭市','常德市','眉山市','许昌市','信阳市','安阳市','衡水市','日照市','宜宾市','荆门市','丹东市','周口市','平顶山市','宜春市','濮阳市','泸州市','驻马店市','焦作市','娄底市','益阳市','内江市','随州市','自贡市','遂宁市','漯河市','雅安市','资阳市','三门峡市','广安市','鹤壁市','阳泉市','新余市','济源市','襄阳市'";
        // The picked customers are those with an ORDER_CLASS 1 order created in the window that
        // ships to one of the listed cities. DISTINCT gives one row per channel id and nickname
        // pair.
        String sql = "SELECT DISTINCT CHANNEL_CUSTOMER_ID,NICK_NAME from t_mall_customer where CUSTOMER_ID in (" +
                " SELECT customer_id from t_mall_order_main where CREATE_TIME BETWEEN '2017-12-07 00:00:00' AND '2017-12-11 00:00:00' AND ORDER_CLASS = 1" +
                " AND ORDER_MAIN_NO in (" +
                " SELECT ORDER_MAIN_NO from t_mall_order WHERE CONSIGNEE_CITYNAME in("+citys+")" +
                ")" +
                ") AND CHANNEL_CUSTOMER_ID IS NOT NULL AND CHANNEL_CUSTOMER_ID <> ''" +
                " AND CHANNEL_CUSTOMER_ID NOT IN (SELECT OPEN_id FROM t_mall_template_message_log where message_id = 18 AND ERR_CODE = 0" +
                " AND CREATE_TIME BETWEEN '2017-12-06 00:00:00' AND '2017-12-09 00:00:00'" +
                "); ";

        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);


       GlobalLogics.getMallTemplateMessageLogic().sendVipReservationsRemindMessage(rs);
    }

    @Override
    public void sendReservationRemindTemplateMessage2() {
        // Cities are listed both with and without the 市 suffix, so CITY matches either spelling as
        // stored.
        String citys = "'长沙市','青岛市','郑州市','哈尔滨市','石家庄市','长春市','南昌市','呼和浩特市','烟台市','潍坊市','秦皇岛市','洛阳市','宜昌市','张家口市','绵阳市','荆州市','济宁市','威海市','晋中市','德阳市','新乡市','邢台市','岳阳市','东营市','株洲市','衡阳市','开封市','南阳市','乐山市','承德市','商丘市','南充市','湘潭市','常德市','眉山市','许昌市','信阳市','安阳市','衡水市','日照市','宜宾市','荆门市','丹东市','周口市','平顶山市','宜春市','濮阳市','泸州市','驻马店市','焦作市','娄底市','益阳市','内江市','随州市','自贡市','遂宁市','漯河市','雅安市','资阳市','三门峡市','广安市','鹤壁市','阳泉市','新余市','济源市','襄阳市'," +
                "'长沙','青岛','郑州','哈尔滨','石家庄','长春','南昌','呼和浩特','烟台','潍坊','秦皇岛','洛阳','宜昌','张家口','绵阳','荆州','济宁','威海','晋中','德阳','新乡','邢台','岳阳','东营','株洲','衡阳','开封','南阳','乐山','承德','商丘','南充','湘潭','常德','眉山','许昌','信阳','安阳','衡水','日照','宜宾','荆门','丹东','周口','平顶山','宜春','濮阳','泸州','驻马店','焦作','娄底','益阳','内江','随州','自贡','遂宁','漯河','雅安','资阳','三门峡','广安','鹤壁','阳泉','新余','济源','襄阳'";
        // Customers who have an order with STATUS above 2 are left out, and only customers with
        // SUBSCRIBE set to 1 are picked.
        String sql = "SELECT * from t_mall_customer where CUSTOMER_ID NOT IN (SELECT CUSTOMER_ID FROM t_mall_order_main where STATUS > 2) AND CITY IN (" +
                citys+") AND SUBSCRIBE = 1";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        GlobalLogics.getMallTemplateMessageLogic().sendVipReservationsRemindMessage(rs);
    }

    @Override
    public Integer getLibeikaOrderNum() {
        String sql = "SELECT count(1) as _cou from t_mall_order_main where ORDER_MAIN_NO in ( " +
                "SELECT ORDER_MAIN_NO from t_mall_order_product where GROUP_ID = '3174568920710406171' ) and `STATUS` > 2 AND `STATUS` < 20";
        // When no row or column is returned, the count falls back to 0.
        return getSqlExecutor_Read().executeRecord(sql).getInteger("_cou",0);
    }

    @Override
    public Boolean sendReservationRemindTemplateMessageTest(t_mall_customer customer) {
        try {
            String citys = "'长沙市','青岛市','郑州市','哈尔滨市','石家庄市','长春市','南昌市','呼和浩特市','烟台市','潍坊市','秦皇岛市','洛阳市','宜昌市','张家口市','绵阳市','荆州市','济宁市','威海市','晋中市','德阳市','新乡市','邢台市','岳阳市','东营市','株洲市','衡阳市','开封市','南阳市','乐山市','承德市','商丘市','南充市','湘潭市','常德市','眉山市','许昌市','信阳市','安阳市','衡水市','日照市','宜宾市','荆门市','丹东市','周口市','平顶山市','宜春市','濮阳市','泸州市','驻马店市','焦作市','娄底市','益阳市','内江市','随州市','自贡市','遂宁市','漯河市','雅安市','资阳市','三门峡市','广安市','鹤壁市','阳泉市','新余市','济源市','襄阳市'";
            String sql = "SELECT DISTINCT CHANNEL_CUSTOMER_ID,NICK_NAME from t_mall_customer where CUSTOMER_ID in (" +
                    " SELECT customer_id from t_mall_order_main where CREATE_TIME BETWEEN '2017-12-01 00:00:00' AND '2017-12-08 00:00:00' AND ORDER_CLASS = 1" +
                    " AND ORDER_MAIN_NO in (" +
                    " SELECT ORDER_MAIN_NO from t_mall_order WHERE CONSIGNEE_CITYNAME in("+citys+")" +
                    ")" +
                    ") AND CHANNEL_CUSTOMER_ID IS NOT NULL AND CHANNEL_CUSTOMER_ID <> ''" +
                    " AND CHANNEL_CUSTOMER_ID NOT IN (SELECT OPEN_id FROM t_mall_template_message_log where message_id = 18 AND ERR_CODE = 0" +
                    " AND CREATE_TIME BETWEEN '2017-12-06 00:00:00' AND '2017-12-09 00:00:00'" +
                    "); ";

            RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);

            // The second argument is passed to executeRecord along with the query. The message
            // lookup key is the template class's message_id.
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateReservationsRemindMessage.message_id,300);

            RecordSet rs2 = new RecordSet();
            //测试一个

            rs2.add(rs.get(0));


            ExecutorService pool = Executors.newFixedThreadPool(1);
            for(Record r : rs2){
                pool.execute(new Runnable() {
                    @Override
                    public void run() {

                        TemplateReservationsRemindMessage reservationsRemindMessage = new TemplateReservationsRemindMessage();
                        // Nothing is sent when the template row is missing.
                        if(message.size() > 0){

                            String templateId = message.getString("TEMPLATE_ID");
                            reservationsRemindMessage.setTemplate_id(templateId);
                            String url = message.getString("URL");

                            String firstText = message.getString("FIRST");
                            if(firstText.contains("{nickName}")) {
                                // The nickname comes from the passed customer, not from the
                                // queried row, and the message also goes to that customer's
                                // channel id.
                                firstText = firstText.replace("{nickName}", customer.getNickName());
                            }
                            TemplateData first = new TemplateData();
                            first.setColor(message.getString("TOP_COLOR"));
                            first.setValue(firstText);
                            reservationsRemindMessage.setFirst(first);

                            TemplateData remark = new TemplateData();
                            remark.setColor(message.getString("TOP_COLOR"));
                            remark.setValue(message.getString("REMARK"));
                            reservationsRemindMessage.setRemark(remark);

                            TemplateData d1 = new TemplateData();
                            d1.setColor("#000");
                            // keyword1 shows the total number of queried recipients, not a
                            // per-user value.
                            d1.setValue("共计："+rs.size());
                            reservationsRemindMessage.setKeyword1(d1);

                            TemplateData d2 = new TemplateData();
                            d2.setColor( "#000");
                            // String concatenation turns a missing cache value into the text
                            // "null".
                            d2.setValue( ""+ SpyMemcachedUtil.getInstance().get("ReservationRemindTemplateMessage"));
                            reservationsRemindMessage.setKeyword2(d2);

                            Boolean b = JwTemplateMessageAPI.sendTemplateMsg(reservationsRemindMessage, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
                            log.debug("用户：" + customer.getChannelCustomerId() +"到期提醒模板消息,发送："+b);
                        }
                    }
                });
            }

            // Calling shutdown lets the queued task finish but accepts no new tasks. The method
            // returns before the send completes, so true does not report the send result.
            pool.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public RecordSet getMeetingNames() {
        // UNION ALL keeps duplicates across the two tables. DISTINCT only removes repeats within
        // each table.
        String sql = "SELECT DISTINCT CONCAT(E_NAME,'-',E_DEPT) AS E_NAME FROM t_sys_annual_meeting_lottory_1 WHERE DRAWN = 0 UNION ALL SELECT DISTINCT CONCAT(E_NAME,'-',E_DEPT) AS E_NAME FROM t_sys_annual_meeting_lottory_2 WHERE DRAWN = 0";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public RecordSet getMeetingAll() {
        String sql = "SELECT * FROM t_sys_annual_meeting_lottory WHERE DRAWN = 0";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public RecordSet getMeetingAll(String prize) {
        String sql = "SELECT * FROM t_sys_annual_meeting_lottory_"+tableSuffix(prize)+" WHERE DRAWN = 0";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public ServiceResult updateMeetingAll(RecordSet winners) {
        ServiceResult sr = new ServiceResult();
        List<String> list = new ArrayList<>();
        for(Record winner:winners){
            // Each winner needs PRIZE and E_ID. A missing E_ID becomes an empty string, so that
            // update matches no row.
            String sql = "UPDATE t_sys_annual_meeting_lottory SET DRAWN = 1 , PRIZE = '"+sqlString(winner.getString("PRIZE",""))+"' WHERE E_ID = '"+sqlString(winner.getString("E_ID",""))+"'";
            list.add(sql);
        }
        getSqlExecutorExtend().executeWithTrans(list);
        return sr;
    }

    @Override
    public ServiceResult updateMeetingAll(String prize,RecordSet winners) {
        ServiceResult sr = new ServiceResult();
        List<String> list = new ArrayList<>();
        for(Record winner:winners){
            String sql = "UPDATE t_sys_annual_meeting_lottory_"+tableSuffix(prize)+" SET DRAWN = 1 , PRIZE = '"+sqlString(winner.getString("PRIZE",""))+"' WHERE E_ID = '"+sqlString(winner.getString("E_ID",""))+"'";
            list.add(sql);
        }
        getSqlExecutorExtend().executeWithTrans(list);
        return sr;
    }


    @Override
    public ServiceResult updateMeetingQuit(String eId) {
        ServiceResult sr = new ServiceResult();
        String sql = "UPDATE t_sys_annual_meeting_lottory SET DRAWN = 0 , PRIZE = NULL WHERE E_ID = '"+sqlString(eId)+"'";
        long result = getSqlExecutor().executeUpdate(sql);
        // Zero updated rows means no employee has this E_ID. The caller sees this as an error
        // message, not as an exception.
        if(result == 0){
            sr.addErrorMessage("更新失败");
        }
        return sr;
    }

    @Override
    public RecordSet meetingDraw(String prize, Integer num) {

        List<String> list = new ArrayList<>();

        // The value of num goes into LIMIT without quoting. Prizes are taken in SORT_NUM order, so
        // lower SORT_NUM rows are drawn first.
        String prizeListSql = "SELECT * FROM t_sys_annual_meeting_lottory_prize WHERE PRIZE='"+sqlString(prize)+"' AND DRAWN=0 ORDER BY SORT_NUM LIMIT "+num;
        RecordSet winnerPrizes = getSqlExecutor_Read().executeRecordSet(prizeListSql);

        System.out.println("winnerPrizes : "+JsonUtils.toJson(winnerPrizes,true));

        // Prize rows whose IS_SUPER is 1 already carry their E_ID, so that employee is marked
        // drawn directly. Other prize rows get a random undrawn employee whose IS_SUPER is 0.
        for(Record winnerPrize: winnerPrizes){
            if(winnerPrize.getInt("IS_SUPER") == 1){
                list.add("UPDATE t_sys_annual_meeting_lottory SET DRAWN = 1 , PRIZE = '"+sqlString(prize)+"' WHERE E_ID = '"+sqlString(winnerPrize.getString("E_ID",""))+"'");
                list.add("UPDATE t_sys_annual_meeting_lottory_prize SET DRAWN = 1 WHERE ID = "+winnerPrize.getString("ID",""));
            }else{
                String winnersListSql = "SELECT * FROM t_sys_annual_meeting_lottory WHERE DRAWN = 0 AND IS_SUPER = 0";
                // The candidate list is read again for every prize row. Updates queued in the list
                // are not run until the loop ends, so a person picked for one prize is still a
                // candidate for the next prize in the same draw.
                RecordSet winnersList = getSqlExecutor_Read().executeRecordSet(winnersListSql);
                System.out.println("winnersList : "+JsonUtils.toJson(winnersList,true));
                // With min 0 and n 1, this picks one index from 0 up to size minus 1. For example,
                // a size of 5 gives an index from 0 to 4.
                int[] resArray = randomCommon(0,winnersList.size(),1);
                // The chosen employee is copied onto the prize record, which is returned to the
                // caller as the list of winners.
                winnerPrize.put("E_ID",winnersList.get(resArray[0]).getString("E_ID"));
                winnerPrize.put("E_NAME",winnersList.get(resArray[0]).getString("E_NAME"));
                winnerPrize.put("E_DEPT",winnersList.get(resArray[0]).getString("E_DEPT"));
                list.add("UPDATE t_sys_annual_meeting_lottory SET DRAWN = 1 , PRIZE = '"+sqlString(prize)+"' WHERE E_ID = '"+sqlString(winnerPrize.getString("E_ID",""))+"'");
                list.add("UPDATE t_sys_annual_meeting_lottory_prize SET DRAWN = 1,E_ID = '"+sqlString(winnerPrize.getString("E_ID",""))+"',E_NAME = '"+sqlString(winnerPrize.getString("E_NAME",""))+"',E_DEPT = '"+sqlString(winnerPrize.getString("E_DEPT",""))+"' WHERE ID = "+winnerPrize.getString("ID",""));
            }
        }

        System.out.println("updateList : "+JsonUtils.toJson(list,true));

        // All prize and employee updates from one draw run in a single transaction, so the
        // employee table and the prize table never disagree about who holds which prize.
        getSqlExecutorExtend().executeWithTrans(list);

        System.out.println("winnerPrizes : "+JsonUtils.toJson(winnerPrizes,true));

        return winnerPrizes;
    }

    // n distinct random ints in [min, max), or null if that is not possible
    public static int[] randomCommon(int min, int max, int n){
        // When n is larger than the range can hold, or max is below min, the method returns null
        // instead of looping without end.
        if (n > (max - min + 1) || max < min) {
            return null;
        }
        int[] result = new int[n];
        int count = 0;
        while(count < n) {
            // Math.random() is in [0, 1), so num is in [min, max). For example, min 0 and max 10
            // give an int from 0 to 9.
            int num = (int) (Math.random() * (max - min)) + min;
            boolean flag = true;
            // This is a linear duplicate check, so a value already in result is redrawn. The cost
            // grows as n nears the range size.
            for (int j = 0; j < count; j++) {
                if(num == result[j]){
                    flag = false;
                    break;
                }
            }
            if(flag){
                result[count] = num;
                count++;
            }
        }
        return result;
    }


    // table name suffix: letters, digits and underscores only
    private static String tableSuffix(String prize) {
        // Table names cannot be bound as parameters. Only letters, digits and underscores are let
        // through, so prize cannot add SQL text to the table name.
        if (prize == null || !prize.matches("[A-Za-z0-9_]+")) {
            throw new IllegalArgumentException("invalid prize: " + prize);
        }
        return prize;
    }
}
