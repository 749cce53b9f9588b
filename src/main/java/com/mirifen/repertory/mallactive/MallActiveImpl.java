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
}
