package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_order_main;
import java.text.MessageFormat;
import java.util.Random;

public class MallRedPachetsImpl extends SQLExecutorBase implements MallRedPachetsLogic, Initializable {

	@Override
	public Record getGrouponDetailsByOrderNo(Record record) {
		Record result = new Record();
		RecordSet recordSet = new RecordSet();
		String sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,g.INVITE_COUNT,g.CREATE_TIME,1 HEADER,g.JOIN_NUM "
				+ " from t_mall_active_groupon  g   JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID "
				+ " where g.INVITE_ID='"+ escapeSql(record.getString("inviteId","")) +"' limit 1 ";
		Record grouponnerRecord = this.getSqlExecutorExtend_Read().executeRecord(sql);
		recordSet.add(grouponnerRecord);
		sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,gd.CREATE_TIME,0 HEADER,0 JOIN_NUM "
				+ " from t_mall_active_groupon_detail  gd   JOIN t_mall_customer c on c.CUSTOMER_ID=gd.ACCEPT_CUSTOMER_ID "
				+ " where gd.INVITE_ID='"+ escapeSql(record.getString("inviteId","")) +"' and gd.STATUS in (0,1,3) ";
		// The leader row comes first, marked HEADER=1, followed by the joined members with STATUS
		// 0, 1 or 3.
		recordSet.addAll(this.getSqlExecutorExtend_Read().executeRecordSet(sql));

		int k=0;
		// A phrase is picked at random from getDesc() for each person in the list. An empty phrase
		// leaves "say" unset.
		for(Record item: recordSet){
			String[] arr = getDesc();
			if(arr != null) {
				k = new Random().nextInt(arr.length);
				if(StringUtil.isNotEmpty(arr[k])) item.put("say",arr[k]);
			}
		}

		result.put("list",recordSet);
		int activeNum = this.getJoinNumByInviteId(record.getString("inviteId", ""), record.getString("bindcode", ""));
		//倒计时
		long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),this.getCurentGrouponTime(record.getString("inviteId","")));
		result.put("seconds",seconds);
		//还差
		result.put("only",activeNum - grouponnerRecord.getInteger("INVITE_COUNT",0));
		//共几人
		result.put("total",grouponnerRecord.getInteger("JOIN_NUM",0));

		//proName deliverTime
		sql = "SELECT p.PRODUCT_NAME,o.DELIVER_DATE from t_mall_order_product p  JOIN t_mall_order o on o.ORDER_MAIN_NO=p.ORDER_MAIN_NO " +
				" where  p.GROUP_TYPE=2 and p.ORDER_MAIN_NO='"+ escapeSql(record.getString("orderNo","")) +"' limit 1 ";
		Record groupRecord = this.getSqlExecutorExtend_Read().executeRecord(sql );
		result.put("proName",groupRecord.getString("PRODUCT_NAME",""));
		result.put("deliverTime",groupRecord.getString("DELIVER_DATE",""));

		// If there is no row in t_mall_order_product, the product name is looked up in the group
		// product tables. deliverTime then stays as the empty string set above.
		if (groupRecord.size() == 0) {
			//proName
			sql = "SELECT p.PRODUCT_NAME from t_mall_order_group_product p  JOIN t_mall_order_main o on o.ORDER_MAIN_NO=p.ORDER_MAIN_NO " +
					" where  p.GROUP_TYPE=2 and p.ORDER_MAIN_NO='"+ escapeSql(record.getString("orderNo","")) +"' limit 1 ";
			groupRecord = this.getSqlExecutorExtend_Read().executeRecord(sql );
			result.put("proName",groupRecord.getString("PRODUCT_NAME",""));
		}

		return result;
	}

	@Override
	public BaseReponse<RecordSet> getGrouponOrderList(Record record) {

		RecordSet recordSet=new RecordSet();
		RecordSet resultSet = new RecordSet();
		BaseReponse<RecordSet> baseReponse = new BaseReponse<>();
		// num must be present and numeric, otherwise parseLong throws. It is parsed as a number
		// rather than escaped because it is placed after LIMIT.
		String sql = "SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,gd.CREATE_TIME from t_mall_active_groupon_detail gd  JOIN t_mall_customer c on gd.ACCEPT_CUSTOMER_ID=c.CUSTOMER_ID  where gd.CREATE_TIME>= '"+escapeSql(record.getString("start",""))+"' and gd.`STATUS`=0  ORDER BY gd.INVITE_DETAIL_ID desc LIMIT "+Long.parseLong(record.getString("num").trim());
		recordSet = this.getSqlExecutorExtend_Read().executeRecordSet(sql,300);
		for(Record item : recordSet){
			// seconds counts up from the join time to now, while getGrouponDetailsByOrderNo counts
			// down from now to END_TIME.
			long seconds = DateUtils.getDateDiffSecond(item.getString("CREATE_TIME"), DateUtils.now());
			Record joinItem = new Record();
			joinItem.put("seconds",seconds);
			joinItem.put("NICK_NAME",item.getString("NICK_NAME",""));
			joinItem.put("HEAD_IMAGE_URL",item.getString("HEAD_IMAGE_URL",""));
			resultSet.add(joinItem);
		}

		baseReponse.setstatus(1);
		baseReponse.setData(resultSet);
		// The message carries the IS_SHOW flag, 0 or 1, as text, not a message for the user.
		baseReponse.setmsg(getShowGrouponLlist(record.getString("bindcode","")) + "");
		return baseReponse;
	}

	@Override
	public String getGrouponOrderList4Message(Record record) {
		String result = "";
		BaseReponse<RecordSet> baseReponse = this.getGrouponOrderList(record);
		// An empty list gives an empty string instead of "[]".
		if(baseReponse.getData().size() == 0){
			return "";
		}
		result = JsonUtils.toJson(baseReponse.getData(),false);
		return result;
	}

	@Override
	public void saveGroupon(t_mall_order_main orderMain) {
		try {
			// The invite id is read from memcached under ORDER_MAIN_NO:JOINORDER. If it is
			// present, this order joins an existing groupon; if it is missing, the order starts a
			// new one.
			String key = orderMain.getOrderMainNo() + ":JOINORDER";
			String inviteId = (String)SpyMemcachedUtil.getInstance().get(key);
			Record record = new Record();
			record.put("customerId",orderMain.getCustomerId());
			record.put("bindcode",orderMain.getBindCode());
			record.put("orderNo",orderMain.getOrderMainNo());
			// sourceType is 1 when the channel is null or 1, and 2 for any other channel.
			record.put("sourceType",orderMain.getChannelId() == null ? 1 : orderMain.getChannelId() == 1 ? 1 : 2);
			if(StringUtil.isNotEmpty(inviteId)){ //是第二位及拼单人
				// The existence checks on ORDER_MAIN_NO make the method safe to repeat. A second
				// call for the same order only logs and writes nothing.
				if(exists("SELECT 1 from t_mall_active_groupon_detail om where om.ORDER_MAIN_NO='"+escapeSql(orderMain.getOrderMainNo())+"' ")){
					log.info("拼团订单,已经存在，orderNo="+orderMain.getOrderMainNo()+",customerId="+orderMain.getCustomerId());
					return ;
				}
				record.put("inviteId",inviteId);
				this.joinGroupon(record);
				log.info("写入开团订单成功，orderNo="+orderMain.getOrderMainNo()+",customerId="+orderMain.getCustomerId());
				return;
			}else{
				if(!exists("SELECT 1 from t_mall_active_groupon om where om.ORDER_MAIN_NO='"+escapeSql(orderMain.getOrderMainNo())+"' ")) {
					this.startGroupon(record);
					log.info("写入开团订单成功，orderNo=" + orderMain.getOrderMainNo() + ",customerId=" + orderMain.getCustomerId());
					return;
				}else{
					log.info("开团订单,已经存在，orderNo="+orderMain.getOrderMainNo()+",customerId="+orderMain.getCustomerId());
					return;
				}
			}
		} catch (Exception e) {
			log.error("写入团购订单出错,订单号:" + orderMain.getOrderMainNo() + ",customerId=" + orderMain.getCustomerId());
			log.debug(e.getMessage());
		}
	}

	@Override
	public Record getShareParam4Groupon(Record record) {
		String sql = "SELECT wm.AUTHOR,wm.CONTENT,wm.DIGEST,wm.IMAGE_URL,wm.MEDIA_ID,wm.TITLE " +
				"               from t_mall_active_qrcode q " +
				"              join t_mall_weixin_media wm on q.SHARE_MEDIA=wm.MEDIA_ID " +
				"                where q.BIND_CODE='" + escapeSql(record.getString("bindcode","")) + "' LIMIT 1 ";
		Record recordResult = this.getSqlExecutor_Read().executeRecord(sql,300);
		// This checks the incoming record, not the query result. The share fields are copied from
		// the input, and the query row supplies the remaining columns.
		if(record.size() > 0){
			recordResult.put("AUTHOR",record.getString("AUTHOR"));
			recordResult.put("TITLE",record.getString("TITLE"));
			recordResult.put("DIGEST",record.getString("DIGEST"));
			recordResult.put("URL",record.getString("URL"));
			recordResult.put("IMAGE_URL", ImageMerge.getImageResoure(record.getString("IMAGE_URL")));
		}else{
			log.error("查询分享参数出错,sql=" + sql);
		}
		return recordResult;
	}

	@Override
	public ServiceResult applyRefund(Record record) {
		ServiceResult serviceResult = new ServiceResult();


		String ORDER_MAIN_NO = record.checkGetString("ORDER_MAIN_NO");
		String refundKey = ORDER_MAIN_NO + ":REFUND";
		// The memcached key ORDER_MAIN_NO:REFUND blocks a second request for the same order for
		// 600 seconds. The refund table check that follows catches repeats after the key expires.
		if(SpyMemcachedUtil.getInstance().get(refundKey) == null) {
			SpyMemcachedUtil.getInstance().put(refundKey, 1, 600);
		}else{
			serviceResult.addErrorMessage(MessageFormat.format("订单号:{0}重复申请退款", ORDER_MAIN_NO));
			return serviceResult;
		}

		if (this.exists("SELECT 1 from t_mall_refund r where r.ORDER_MAIN_NO='" + escapeSql(ORDER_MAIN_NO) + "'")) {
			serviceResult.addErrorMessage(MessageFormat.format("订单号:{0}重复申请退款", ORDER_MAIN_NO));
			return serviceResult;
		}

		String ORDER_NO = record.getString("ORDER_NO", "");
		String SEL_REASON = record.getString("SEL_REASON", "");
		int REFUND_ORDER_TYPE = (int) record.getInt("REFUND_ORDER_TYPE", 1L);
		String TK_STR = "";
		String refundSql = "SELECT pp.PAYAMOUNT,pp.PAYTYPE_ID from t_mall_order_pay pp  where pp.ORDER_MAIN_NO='" + escapeSql(ORDER_MAIN_NO) + "'  and pp.ISSUCCESS=1 ";
		RecordSet refundRecordSet = this.getSqlExecutorExtend_Read().executeRecordSet(refundSql);
		// Each successful payment adds "PAYTYPE_ID|PAYAMOUNT@", and the trailing "@" is then
		// removed. Example: two payments give "1|10.00@2|5.00". With no payments the string stays
		// empty.
		for (Record item : refundRecordSet) {
			TK_STR += item.getString("PAYTYPE_ID") + "|" + item.getString("PAYAMOUNT") + "@";
		}
		if (TK_STR.endsWith("@")) {
			TK_STR = TK_STR.substring(0, TK_STR.length() - 1);
		}
		t_mall_order_main orderMain = GlobalLogics.getMallOrderLogic().getMainOrder(ORDER_MAIN_NO);

		// The status before the refund comes from the sub order when ORDER_NO is present, and from
		// the main order otherwise. It is passed on so the refund record keeps the earlier status.
		int old_order_status = 0;
		if (ORDER_NO.length() > 0) {
			Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
			old_order_status = (int) order.getInt("STATUS");

		} else {
			old_order_status = orderMain.getStatus();
		}

        Record order_main = GlobalLogics.getSysSold().getSingleSoldMainBase(ORDER_MAIN_NO);


		// If TOTAL_AMOUNT does not parse, an error is recorded but the method goes on and may
		// still create the refund record with amount 0.
		float t = 0;
		try {
			t = Float.parseFloat(record.getString("TOTAL_AMOUNT"));
		} catch (Exception e) {
			log.error("退款申请失败:退款金额格式不正确,参数:" + record.toString());
			serviceResult.addErrorMessage("退款金额格式不正确," + record.toString());
		}

		// Refund rows are written only when ORDER_NO is given. With an empty ORDER_NO, only the
		// duplicate checks and the memcached key take effect.
		if (ORDER_NO.length() > 0) {
			Context ctx = new Context();
			ctx.setUser_id("3000000000000000000");
            //判断重复申请
			if(! exists("SELECT 1 from t_mall_refund f where f.ORDER_MAIN_NO='"+escapeSql(String.valueOf(order_main))+"'  and f.`STATUS`=1")) {
				// The order status is updated before the refund record is inserted. A failed
				// update returns at once, so no refund record is written for it.
				ServiceResult result = GlobalLogics.getMallOrderLogic().applyRefundUpdateOrder(orderMain.getCustomerId(), orderMain, "", 1, REFUND_ORDER_TYPE);
				if (!result.success()) {
					serviceResult.addErrorMessage("退款申请失败:" + result.getFirstErrorDescription() + ",参数:" + record.toString());
					return serviceResult;
				}
				GlobalLogics.getMallOrderLogic().applyRefundInsertRecord(orderMain.getCustomerId(), orderMain, ORDER_NO, 1, SEL_REASON, ctx.getUser_id(), t, TK_STR, REFUND_ORDER_TYPE, old_order_status);

				//订单更新历史
				GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, ORDER_MAIN_NO, ORDER_NO, "", Constants.orderUpdateType_request_tk, "", "", SEL_REASON);
			}
		}
		return serviceResult;
	}

	/**
	 * 获取团购下单完成后赠送的余额
	 */
	private int getRechange(){
		return this.getValueByName("团购下单完成送余额","1");
	}
	/**
	 * 获取开团失效时间,单位小时
	 */
	@Override
	public int getGrouponTime(){
		try {
			Integer num = this.getValueByName("团购时效","1");
			// getValueByName throws if the dictionary value is missing or not numeric. That case
			// and a null value both fall back to 24 hours.
			return num !=null ? num: 24;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 24;
	}

    /**
     * 获取开团失效时间,单位小时
     * @return 拼团失效时间,小时
     */
    public int getGrouponTime(String bindcode){
        try {
            // The fallback is 24 hours when the config has no GROUPON_HOUR or no config row
            // exists.
            Integer num = this.getGrouponConfig(bindcode).getInteger("GROUPON_HOUR",24);
            return num !=null ? num : 24;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 24;
    }

	/**
	 * 获取开团结束时间
	 * @return 开团结束时间
	 */
	public String getCurentGrouponTime(String inviteId){
		return this.getStartGroupon(inviteId).getString("END_TIME","");
	}

	/**
	 * 获取拼单失效时间,单位小时
	 * @return 拼团失效时间,小时
	 */
	private int getGrouponIntervalTime(){
		return this.getValueByName("团购时效","1");
	}

	/**
	 * 获取购买送余额的bindcode
	 */
	private String getBindcode4Give(){
		return this.getStringValueByName("团购时效","3");
	}

	/**
	 * 获取团购活动的bindcode
	 */
	@Override
	public String getBindcode4GrouponActive(String bindcode) {
		//根据二维码查询同一活动下的团购二维码
		String sql = "SELECT qq.BIND_CODE from t_mall_active_qrcode q JOIN t_mall_active_qrcode qq on qq.ACTIVE_NO=q.ACTIVE_NO" +
				"  where q.BIND_CODE='"+ escapeSql(bindcode) +"'  and qq.ACTIVE_TYPE=2 LIMIT 1 ";
		// This finds the groupon code, ACTIVE_TYPE=2, within the same activity as the given code.
		// It returns an empty string when there is none.
		Object object = this.getSqlExecutorExtend_Read().executeScalar(sql,600);
		return object == null? "":object.toString();
	}
	/**
	 * 获取开团失效时间,单位小时
	 */
	public int getCouponGrouponTime(){
		return this.getValueByName("团购时效","2");
	}

	/**
	 * 获取数据字典的字符串值
	 * @param name 二级字典名称
	 * @param key 字典项键
	 */
	private String getStringValueByName(String name,String key){
		String sql = "SELECT d.DICTIONARY_NAME from t_mall_dictionary d  JOIN t_mall_dictionary_type t on d.DICTIONARY_TYPE_ID=t.DICTIONARY_TYPE_ID " +
				" where t.TYPE_NAME='"+ escapeSql(name) +"' and d.DICTIONARY_KEY='"+ escapeSql(key) +"'  LIMIT 1 ";
		Record record = this.getSqlExecutorExtend_Read().executeRecord(sql,600);
		return record.getString("DICTIONARY_NAME","");
	}

	/**
	 * 获取拼团成功的人数
	 */
	@Override
	public int getJoinNum(String bindcode){
		return this.getGrouponConfig(bindcode).getInteger("JOIN_NUM",3);
	}

    /**
     * 获取商品的拼团类型,1:团购商品(平台自营) 2:非自营商品的替代品(团购发货)
     */
    @Override
    public int getGrouponOrderProductType(String bindcode){
        return this.getGrouponConfig(bindcode).getInteger("GROUPON_TYPE",1);
    }

	/**
	 * 获取开团的订单数据
	 * @param orderNo
	 */
	@Override
	public Record getGrouponOrder(String orderNo){
		String sql = "SELECT g.* from t_mall_active_groupon g where g.ORDER_MAIN_NO='"+ escapeSql(orderNo) +"' limit 1 ";
		return this.getSqlExecutorExtend_Read().executeRecord(sql);
	}

	public int getParticipationNum(String BIND_CODE,String CUSTOMER_ID,String activeNo){
		String sql="SELECT count(1) as participationNum from t_mall_active_groupon_detail d JOIN t_mall_order_main om on om.ORDER_MAIN_NO=d.ORDER_MAIN_NO where om.ACTIVE_NO='"+escapeSql(activeNo)+"'  and om.`STATUS`>=2  and om.`STATUS`<20  and om.CUSTOMER_ID='"+escapeSql(CUSTOMER_ID)+"'";

		// count(1) always returns one row, so the scalar is never null here. Only orders with
		// status from 2 to 19 are counted.
		return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString());
	}

	/**
	 * 获取拼团成功的人数
	 */
	@Override
	public int getJoinNumByInviteId(String inviteId,String bindcode){
		// A JOIN_NUM of 0 on the started groupon means it is unset, so the activity config value
		// is used, with 3 as the default.
		int num = this.getStartGroupon(inviteId).getInteger("JOIN_NUM",0);
		if(num == 0){
			num = (int)this.getGrouponConfig(bindcode).getInt("JOIN_NUM",3L);
		}
		return num;
	}

	/**
	 * 获取开团信息
	 * @param inviteId
	 */
	private Record getStartGroupon(String inviteId){
		Record record = this.getSqlExecutorExtend_Read().executeRecord("SELECT * from t_mall_active_groupon g where g.INVITE_ID='"+ escapeSql(inviteId) +"' ",300);
		return record;
	}

	/**
	 * 获取是否显示购买列表
	 */
	public int getShowGrouponLlist(String bindcode){
		return (int)this.getGrouponConfig(bindcode).getInt("IS_SHOW",0L);
	}


	/**
	 * 获取活动的配置信息
	 */
	@Override
	public Record getGrouponConfig(String bindcode){
		return this.getSqlExecutorExtend_Read().executeRecord("SELECT  c.* from t_mall_active_qrcode q " +
				"  JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO " +
				" JOIN t_mall_active_groupon_config c on c.ACTIVE_NO=a.ACTIVE_NO where q.BIND_CODE='" + escapeSql(bindcode) + "' LIMIT 1 ",300);
	}

	@Override
	public Record getGrouponItemByInviteId(String inviteId) {
		return this.getSqlExecutorExtend_Read().executeRecord("select * from t_mall_active_groupon where INVITE_ID = '"+escapeSql(inviteId)+"'",300);
	}

	/**
	 * 获取字典数据
	 * @param name
	 * @param dicName
	 */
	@Override
	public Record getStringValueByDicName(String name,String dicName){
		String sql = "SELECT d.`STATUS`,d.SORT,d.REMARK  from t_mall_dictionary d  JOIN t_mall_dictionary_type t on d.DICTIONARY_TYPE_ID=t.DICTIONARY_TYPE_ID " +
				" where t.TYPE_NAME='"+ escapeSql(name) +"' and d.DICTIONARY_NAME='"+ escapeSql(dicName) +"'  LIMIT 1 ";
		// Dictionary rows are cached for 86400 seconds, one day, so edits can take up to a day to
		// appear.
		return this.getSqlExecutorExtend_Read().executeRecord(sql,86400);
	}

	private Integer getValueByName(String name,String key){
		// Integer.valueOf throws NumberFormatException when the dictionary entry is missing,
		// because an empty string is returned in that case.
		return Integer.valueOf(this.getStringValueByName(name,key));
	}

	/**
	 * 转义字符串字面量中的特殊字符
	 */
	private static String escapeSql(String value){
		// Backslashes are doubled before quotes are doubled, so a backslash added for a quote is
		// never escaped a second time. A null value becomes the text "null" rather than throwing.
		// Example: a'b\ becomes a''b\\.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}


}
