package com.mirifen.repertory.mallcustomerqrcode;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.wxbase.wxmedia.JwMediaAPI;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class MallCustomerQrcodeImpl extends SQLExecutorBase implements MallCustomerQrcodeLogic, Initializable {

	 Configuration conf = GlobalConfig.get();
	 String uploadPath =imgStorage.directory;

	private String uploadMedisBase4common(String acessToken,String qrcodePath,String activeNo,String backUrl) {
		String postUrl = UUID.randomUUID().toString().replace("-", "") + ".png";

		log.info("背景文件路径:" + backUrl);
		String offset=this.getQrcodeOffset(activeNo);
		// The offset is read as "x,y", for example "47,643" gives x=47 and y=643. A null offset, a
		// missing comma or a non-numeric part throws here, outside the try block, so the exception
		// reaches the caller instead of returning "".
		int x = Integer.valueOf(offset.split(",")[0]);
		int y = Integer.valueOf(offset.split(",")[1]);
		String mediaId = "";
		try {
			String posterUrl=ImageMerge.composePic4Url(backUrl, qrcodePath, postUrl,x,y);
			posterUrl=conf.getString("aliyun.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com") + "/"+posterUrl;
			log.info("uploadMedis 文件url2^^^^^"+posterUrl);
			if (StringUtil.isNotEmpty(posterUrl)) {
				log.info("合成后文件路径:" + posterUrl);
				mediaId = JwMediaAPI.uploadMedia(acessToken, "image", posterUrl).getMedia_id();
				log.info("素材id=" + mediaId);
			} else {
				log.error("合成图片为空:" + posterUrl);
			}
		} catch (IOException e) {
			log.error("uploadMedis 合成海报出错:" + e.getMessage() + ",");
			return "";
		} catch (WexinReqException e) {
			log.error("uploadMedis 重新上传海报素材出错:" + e.getMessage() + ",");
			return "";
		} catch (Exception e) {
			log.error("uploadMedis 更新海报素材出错:" + e.getMessage() + ",");
			return "";
		}
		if (StringUtil.isNotEmpty(mediaId)) {
			return mediaId;
		}
		return "";
	}
	public Boolean uploadMedis4NewPic(t_mall_customer_qrcode qrcode) {
		String postUrl = UUID.randomUUID().toString().replace("-", "") + ".png";
		qrcode.setPoster(postUrl);
		// The path prefix is stripped and one more character is always dropped by substring(1). A
		// second leading slash is then removed, so both "imgStorage/qrcode/a.png" and
		// "imgStorage/qrcode//a.png" give "a.png". A URL shorter than one character after the
		// strip throws.
		String fileName = qrcode.getQrcodeImageUrl().replace("imgStorage/qrcode", "").substring(1);
		if(fileName.startsWith("/")){
			fileName = fileName.substring(1);
		}
		String postpath = AliyunOSSDir.TEMP_IMG_STORAGE.getPath() + qrcode.getActiveNo() + ".jpg";
		String mediaId = "";
		try {
			log.info("uploadMedis 文件url"+qrcode.getBindCode()+"^^^^^"+postpath+"^^^^^"+AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName+"^^^^^"+(uploadPath + "/" + postUrl).replace("//","/")
					+"^^^^^"+postUrl);
			// Only this activeNo uses the cached position with a fallback. Any other activeNo goes
			// to the else branch, which throws if no offset is cached.
			if("3197751380252147954".equals(qrcode.getActiveNo())){
				// These defaults are used only when no position is cached for this activeNo. They
				// are passed to composePic in the slots where the other branch passes x and y.
				int width = 412,height=804;
				String position=this.getQrcodeOffset(qrcode.getActiveNo());
				if(StringUtil.isEmpty(position)){
					 // This caches "47,643" for later calls, but the current call still composes
					 // with the 412,804 defaults set above, so the first and later posters can
					 // differ.
					 SpyMemcachedUtil.getInstance().put(qrcode.getActiveNo()+":pic:position:offset", "47,643");
				}else{
					  width = Integer.valueOf(position.split(",")[0]);
					  height = Integer.valueOf(position.split(",")[1]);
				}
				ImageMerge.composePic(postpath, AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName,postUrl, width, height);
			}else{
				String offset=this.getQrcodeOffset(qrcode.getActiveNo());
				int x = Integer.valueOf(offset.split(",")[0]);
				int y = Integer.valueOf(offset.split(",")[1]);
				ImageMerge.composePic(postpath, AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName,postUrl, x, y);
			}

			// The poster URL must be rebuilt with the same "yyyyMMdd" date as the composed file's
			// directory. A call that runs across midnight can point the upload at the next day's
			// folder.
			String posterUrl = conf.getString("aliyun.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com") + "/"
					+ AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(),"yyyyMMdd"))
					+ qrcode.getPoster();
			log.info("uploadMedis 文件url2"+qrcode.getBindCode()+"^^^^^"+posterUrl);
			mediaId = JwMediaAPI.uploadMedia(WeixinEntity.getAccessToken(), "image", posterUrl).getMedia_id();
			// The media id is set on the entity before it is checked, so an empty id still
			// overwrites the previous value on the object even when false is returned.
			qrcode.setMediaId(mediaId);
		} catch (IOException e) {
			log.info("uploadMedis 合成海报出错:" + e.getMessage() + "," + qrcode.getBindCode());
			return false;
		} catch (WexinReqException e) {
			log.info("uploadMedis 重新上传海报素材出错:" + e.getMessage() + "," + qrcode.getBindCode());
			return false;
		} catch (Exception e) {
			log.info("uploadMedis 更新海报素材出错:" + e.getMessage() + "," + qrcode.getBindCode());
			return false;
		}
		if (StringUtil.isNotEmpty(mediaId)) {
			qrcode.setMediaId(mediaId);
			// The stored poster keeps the dated directory but not the endpoint host. The DB row
			// holds a relative path, while the URL sent to WeChat is absolute.
			qrcode.setPoster(AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(),"yyyyMMdd")) + postUrl);

			//更新二维码表素材id
			String sql = "UPDATE t_mall_customer_qrcode set media_id='" + escapeSqlLiteral(mediaId) + "',poster='"+escapeSqlLiteral(qrcode.getPoster())+"'  where active_no='" + escapeSqlLiteral(qrcode.getActiveNo()) + "' and customer_id='" + escapeSqlLiteral(qrcode.getCustomerId()) + "'";
			log.info("更新素材sql=" + sql);
			getSqlExecutor().executeUpdate(sql);
			return true;
		}
		return false;
	}
	/**
	 * xx and yy position the nickname text and are used only when isMerge is true. The QR code
	 * offset always comes from the cache, and a missing cached offset throws inside the try block,
	 * so this method returns false.
	 */
	public Boolean uploadMedis4NewPic(t_mall_customer_qrcode qrcode,boolean isMerge,String nickName,int xx,int yy) {
		String postUrl = UUID.randomUUID().toString().replace("-", "") + ".png";
		qrcode.setPoster(postUrl);
		String fileName = qrcode.getQrcodeImageUrl().replace("imgStorage/qrcode", "").substring(1);
		if(fileName.startsWith("/")){
			fileName = fileName.substring(1);
		}
		String postpath = AliyunOSSDir.TEMP_IMG_STORAGE.getPath() + qrcode.getActiveNo() + ".jpg";

		String mediaId = "";
		try {
			log.info("uploadMedis 文件url"+qrcode.getBindCode()+"^^^^^"+postpath+"^^^^^"+AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName+"^^^^^"+(uploadPath + "/" + postUrl).replace("//","/")
					+"^^^^^"+postUrl);

				String offset=this.getQrcodeOffset(qrcode.getActiveNo());
				int x = Integer.valueOf(offset.split(",")[0]);
				int y = Integer.valueOf(offset.split(",")[1]);
				if(isMerge){
					ImageMerge.composePic4Nick(postpath, AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName,postUrl, x, y,nickName,xx,yy);
				}
				else{
					ImageMerge.composePic(postpath, AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName,postUrl, x, y);
				}

			String posterUrl = conf.getString("aliyun.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com") + "/"
					+ AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(),"yyyyMMdd"))
					+ qrcode.getPoster();
			log.info("uploadMedis 文件url2"+qrcode.getBindCode()+"^^^^^"+posterUrl);
			mediaId = JwMediaAPI.uploadMedia(WeixinEntity.getAccessToken(), "image", posterUrl).getMedia_id();
			qrcode.setMediaId(mediaId);
		} catch (IOException e) {
			log.info("uploadMedis 合成海报出错:" + e.getMessage() + "," + qrcode.getBindCode());
			return false;
		} catch (WexinReqException e) {
			log.info("uploadMedis 重新上传海报素材出错:" + e.getMessage() + "," + qrcode.getBindCode());
			return false;
		} catch (Exception e) {
			log.info("uploadMedis 更新海报素材出错:" + e.getMessage() + "," + qrcode.getBindCode());
			return false;
		}
		if (StringUtil.isNotEmpty(mediaId)) {
			qrcode.setMediaId(mediaId);
			qrcode.setPoster(AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(),"yyyyMMdd")) + postUrl);

			//更新二维码表素材id
			String sql = "UPDATE t_mall_customer_qrcode set media_id='" + escapeSqlLiteral(mediaId) + "',poster='"+escapeSqlLiteral(qrcode.getPoster())+"'  where active_no='" + escapeSqlLiteral(qrcode.getActiveNo()) + "' and customer_id='" + escapeSqlLiteral(qrcode.getCustomerId()) + "'";
			log.info("更新素材sql=" + sql);
			getSqlExecutor().executeUpdate(sql);
			return true;
		}
		return false;
	}
	@Override
	public Record uploadMedis(String date) {
		// Only rows created before the given date are handled, newest first. The date is compared
		// as a string literal, so its format must match what create_time compares against.
		String sql = " SELECT q.* from t_mall_customer_qrcode q where q.create_time<'" + escapeSqlLiteral(date) + "'  ORDER BY q.create_time desc  ";
		List<t_mall_customer_qrcode> fList=new ArrayList<t_mall_customer_qrcode>();
		List<t_mall_customer_qrcode> uList=new ArrayList<t_mall_customer_qrcode>();
		RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
		Record record=new Record();
		if (cash.size() > 0) {
			t_mall_customer_qrcode qrcode=null;
			for (Record message : cash) {
				qrcode=new t_mall_customer_qrcode();
				qrcode.setKeywordId(message.getString("keyword_id"));
				qrcode.setActiveNo(message.getString("active_no"));
				qrcode.setSceneStr(message.getString("scene_str"));
				qrcode.setQrcodeUrl(message.getString("qrcode_url"));
				qrcode.setQrcodeImageUrl(message.getString("qrcode_image_url"));
				qrcode.setQrcodeName(message.getString("qrcode_name"));
				qrcode.setBindCode(message.getString("bind_code"));
				qrcode.setCustomerId(message.getString("customer_id"));
				qrcode.setNickName(message.getString("nick_name"));
				qrcode.setShareMedia(message.getString("share_media"));
				qrcode.setUrl(message.getString("url"));
				qrcode.setPoster(message.getString("poster"));
				qrcode.setBuyKeywordId(message.getString("buy_keyword_id"));
				qrcode.setMediaId(message.getString("media_id"));
				// Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss[.f...]". Any other stored format
				// throws and ends the whole batch, because there is no per-row catch.
				qrcode.setCreateTime(Timestamp.valueOf(message.getString("create_time")));
				// Rows whose upload fails go to "ulist" and successes go to "flist". Both lists
				// are always present in the result, and both are empty when no rows match.
				if(!uploadMedis(qrcode,false,0,0)){
					uList.add(qrcode);
					log.info(qrcode.toString()+" 海报模板更新失败");
				}else{
					log.info(qrcode.toString()+" 已更新海报模板");
					fList.add(qrcode);
				}
			}
		}
		record.put("flist",fList);
		record.put("ulist",uList);
		return record;
	}

	public int getDateSpace(Timestamp date1) {
		log.info(""+date1.toString());
		// This uses whole days by integer division, so 47 hours gives 1. A future timestamp gives
		// a negative or zero count.
		long between_days = (System.currentTimeMillis() - date1.getTime())/(1000*3600*24);
		return  Integer.parseInt(String.valueOf(between_days));
	}


	private Boolean updateMediaInfo(String postUrl, String mediaId) {
		// The "/imgStorage" prefix is added only if it appears nowhere in the path, so "/x.png"
		// becomes "/imgStorage/x.png". A path with no leading slash gets no separator.
		if (!postUrl.contains("/imgStorage")) {
			postUrl = "/imgStorage" + postUrl;
		}
		String sql = "UPDATE t_mall_weixin_media set MEDIA_ID='" + escapeSqlLiteral(mediaId) + "',UPDATE_TIME=now() where IMAGE_URL='" + escapeSqlLiteral(postUrl) + "'";
		log.info("更新素材sql=" + sql);
		// This returns true only when at least one media row matched the image URL.
		return getSqlExecutor().executeUpdate(sql) > 0;
	}

	private static String escapeSqlLiteral(String value) {
		// String.valueOf turns a null into the four letters "null", so a null value is written
		// into the SQL as the text 'null', not as SQL NULL. Backslashes are doubled before quotes
		// so an escaped quote cannot be undone by a preceding backslash.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	private Record getProductGroupByName(){
		String sql="SELECT  pq.GROUP_ID,SALE_PRICE,PRICE,GROUP_UNIT,GROUP_NAME  from t_sys_product_group pq where pq.GROUP_NAME='全家福套装' ORDER BY pq.CREATE_TIME desc LIMIT 1";
		return getSqlExecutor_Read().executeRecord(sql,300);
	}
	private String getActiveBindCode(){
		String sql="select a.BIND_CODE from t_mall_active a where a.ACTIVE_NAME='图片传播活动' LIMIT 1";
		// The result is cached for ten days (60*60*24*10 = 864000 seconds). If no such activity
		// exists the scalar is null and toString throws.
		return getSqlExecutor_Read().executeScalar(sql,60*60*24*10).toString();
	}

	@Override
	public ServiceResult taked(String url) {
		ServiceResult serviceResult = new ServiceResult();
		JSONObject obj = new JSONObject();

		String postData = obj.toString();
		String sql="";
		// The query text is empty, so the rows this loop sees depend entirely on how the executor
		// treats an empty statement.
		RecordSet recordSet = getSqlExecutor_Read().executeRecordSet(sql);
		if(recordSet.size()>0){
			for (Record message : recordSet) {
				try {
					url= "http://api.shop.example/mallcustomerqrcode/takedProduct?orderMainNo={0}&customerId={1}&type=2";

					// MessageFormat fills {0} and {1} in order. The incoming url argument is
					// always replaced, so its value is never used.
					url = MessageFormat.format(url,message.getString("ORDER_MAIN_NO"),message.getString("CUSTOMER_ID"));
					String temp = HttpRequest.post(url, postData);
					System.out.println("url: " + url + ",收货:" + temp);
				}catch (Exception e){
					System.out.println("url: " + url + ",收货出错:" + e.getMessage());
					serviceResult.addErrorMessage("url: " + url + ",收货出错:" + e.getMessage());
				}
			}
		}
		log.info(postData);
		return serviceResult;
	}

	@Override
	public RecordSet getVipActiveBindCode() {
		String sql="SELECT aq.BIND_CODE,cb.AMOUNT from t_mall_active a join t_mall_active_qrcode aq on aq.ACTIVE_NO=a.ACTIVE_NO\t\n" +
				"         INNER JOIN t_mall_active_cashticket acb on acb.BIND_CODE=aq.BIND_CODE\n" +
				"  INNER JOIN t_mall_cashticket_batch cb on cb.TICKET_BATCH_ID=acb.TICKET_BATCH_ID\n" +
				" where a.ACTIVE_NAME='周三会员活动' ORDER BY aq.CREATE_TIME DESC limit 1";
		return getSqlExecutor_Read().executeRecordSet(sql,300);
	}

	@Override
	public RecordSet getVipActiveBindCode2() {
		String sql="SELECT aq.BIND_CODE,cb.AMOUNT from t_mall_active a join t_mall_active_qrcode aq on aq.ACTIVE_NO=a.ACTIVE_NO\t\n" +
				"         INNER JOIN t_mall_active_cashticket acb on acb.BIND_CODE=aq.BIND_CODE\n" +
				"  INNER JOIN t_mall_cashticket_batch cb on cb.TICKET_BATCH_ID=acb.TICKET_BATCH_ID\n" +
				" where a.ACTIVE_NAME='周三会员活动' ORDER BY aq.CREATE_TIME DESC limit 1";
		return getSqlExecutor_Read().executeRecordSet(sql,300);
	}
	@Override
	public Boolean updateData() {
		// This finds accepted customers that appear in two or more invite details tied to customer
		// QR codes.
		String sql="SELECT aid.ACCEPT_CUSTOMER_ID  from t_mall_active_invite_detail aid join t_mall_customer_qrcode q on aid.BIND_CODE=q.bind_code   GROUP BY aid.ACCEPT_CUSTOMER_ID HAVING count(aid.ACCEPT_CUSTOMER_ID)>=2";
		RecordSet recordSet=getSqlExecutor_Read().executeRecordSet(sql);
		log.info("重复记录1："+recordSet.size());
		for(Record record:recordSet){
			 sql="SELECT min(aid.INVITE_DETAIL_ID)  from t_mall_active_invite_detail aid join t_mall_customer_qrcode q on aid.BIND_CODE=q.bind_code  where aid.ACCEPT_CUSTOMER_ID='"+record.getString("ACCEPT_CUSTOMER_ID")+"'";
			// This holds the smallest INVITE_DETAIL_ID for the customer, which is kept. Every
			// other detail for that customer is a cleanup candidate.
			String ACCEPT_CUSTOMER_ID=getSqlExecutor_Read().executeScalar(sql).toString();
			 sql="SELECT aidd.ACCEPT_CUSTOMER_ID,aidd.CUSTOMER_ID,aidd.BIND_CODE,aidd.INVITE_DETAIL_ID,aidd.INVITE_ID from   t_mall_active_invite_detail aidd  where aidd.ACCEPT_CUSTOMER_ID='"+record.getString("ACCEPT_CUSTOMER_ID")+"' and  aidd.INVITE_DETAIL_ID <>"+ACCEPT_CUSTOMER_ID;

			 RecordSet records=getSqlExecutor_Read().executeRecordSet(sql);

			 for(Record record1:records){
				 String update1="DELETE from t_mall_active_invite_detail where INVITE_DETAIL_ID="+record1.getString("INVITE_DETAIL_ID");
				 // Each removed detail lowers INVITE_COUNT by 1 and UNAVAILABLE_COUNT by 10, but
				 // only while UNAVAILABLE_COUNT is above zero.
				 String update2="UPDATE t_mall_active_invite  set INVITE_COUNT=INVITE_COUNT-1,UNAVAILABLE_COUNT=UNAVAILABLE_COUNT-10  where  INVITE_ID='"+record1.getString("INVITE_ID")+"' and UNAVAILABLE_COUNT>0";
				 List<String> updateSql=new ArrayList<>();
				 updateSql.add(update1);
				 updateSql.add(update2);
				 int k=0;
				 // the cleanup statements are only printed, not executed
				 for(String str:updateSql){
					 System.out.println(str+";");
				 }
			 }

		}
		// The method always returns null, never a Boolean value.
		return null;
	}

}
