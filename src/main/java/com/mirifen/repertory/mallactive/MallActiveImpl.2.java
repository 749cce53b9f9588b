package com.mirifen.repertory.mallactive;

import com.google.zxing.BarcodeFormat;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.entity.active.ActiveInfo;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_cashticket;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_active_rule;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.entity.t_sys_city;
import com.mirifen.entity.t_sys_product;
import com.mirifen.weixinapi.qrcode.QRCode;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable
{

	Configuration conf = GlobalConfig.get();
	// 二维码图片上传目录
	String uploadPath = imgStorage.directory;

	// 二维码图片显示到的链接
	String imageUrl = conf.getString("service.qrcode.imgUrlPattern", "");

	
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

}
