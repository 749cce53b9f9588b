package com.mirifen.repertory.mallactive;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_gift;
import java.util.ArrayList;
import java.util.List;

public class MallActiveImpl  extends SQLExecutorBase implements MallActiveLogic,Initializable
{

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

    /**
     * Escapes a value for use inside a single-quoted SQL literal: each backslash is doubled first,
     * then each quote is doubled, so "a'b\c" becomes "a''b\\c". Doing quotes first would let the
     * backslash pass re-escape nothing new, but doing backslashes second would double the ones
     * added for quotes. Returns null for null, which string concatenation then writes as the text
     * null.
     */
    private static String sqlValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

	
	
}
