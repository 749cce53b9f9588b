/*
 * Declares an interface only: saving, reading, updating and deleting sold records together with
 * their product and express entries, plus several reports. Callers pass flat string parameters,
 * and most write methods return a boolean. The methods that take a Context return an int instead,
 * so that result comes from the implementation.
 */
package com.mirifen.repertory.historysold;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface HistorySoldLogic {

	/**
	 * Ids and quantities arrive as two separate strings, jsonIds and jsonQuantitys. Nothing in the
	 * signature ties them together or checks that they match, so the implementation must parse and
	 * pair them.
	 */
	public boolean saveSold(String name, String receiver, String identityType, String phone, String address, 
			String province, String city, String district, String remarks, String memberId,
			int soldStatus, String payNo, String orderNo,  String jsonIds,
			String jsonQuantitys,String recordDate,String thrq,int soldFlag,
			String platformOrderNos, String platformGoodsInfos,String logisticsNo);
	
	/**
	 * Both remarks and remark are accepted as separate arguments, so callers must fill each one on
	 * purpose.
	 */
	public boolean updateSoldInfo(String soldId, String receiverName, String receiverPhone, String receiverIdentityType, 
			String receiverAddress, String province, String city, String district,
			String date, String remarks,String thrq, String remark, int soldFlag, String logisticsNo);
	
	public boolean existsSoldInfo(String name, String phone, String province, String city,
			String address,String wlName, String thName);
	
	public boolean deleteSoldInfo(String soldId);
	
	public Record getSingleSoldInfo(String soldId);
	/**
	 * Paging is passed as an int page and limit, while status is a String rather than a number.
	 */
	public Record getAllSoldPageList(Context ctx,String wl_sales_records,   String province, String city,
			String receiversName, String phone,String status,
			int page,int limit);
	
	/**
	 * Label data is passed as two strings, jsonLabels and jsonLabelKeys. updateSoldProduct takes
	 * the same fields without them.
	 */
	public boolean saveSoldProduct(String soldId, String wlId, String name,
			String identity_type, String product_id, String quantity,
			String jsonLabels, String jsonLabelKeys);
	
	public boolean saveSoldExpress(String soldId,String expressNo,
			String receiver,String identityType, String province,
			String city, String address,String expressCompaniesId,
			String jsonLabels, String jsonLabelKeys);
	
	public boolean deleteSoldProduct(String soldId);
	
	/**
	 * 更新售后申请中所有退件成品价格
	 * @param context
	 * @return int
	 */
	public int updateSoldPrice(Context context);
	
	/**
	 * Takes a Context and returns an int, the same shape as the documented updateSoldPrice and
	 * updateSoldWlTime.
	 */
	public int updateSoldProCount(Context context);
	
	/**
	 * 更新售后申请中所有退件成品入库时间
	 * @param context
	 * @return int
	 */
	public int updateSoldWlTime(Context context);
	
	public boolean updateSoldExpressWl(String wl_express_id, String orderNo,String receiverIdentityType);
	
	/**
	 * 查询当月的售后单统计
	 * @return RecordSet
	 */
	public RecordSet getAllSoldReportMonth();
	
	/**
	 * 查询当月修改状态的售后单统计
	 * @return RecordSet
	 */
	public RecordSet getAllSoldReportMonthXS();
	
	/**
	 * Returns a RecordSet rather than a boolean, so callers test the result for emptiness.
	 */
	public RecordSet existsSoldCode(String code);
	
	public RecordSet getReportForWl(String dirTyep,String sind);
	
	/**
	 * 计算退货日期
	 * @return int
	 */
	public int updateSoldThrq(Context context);
	
	public RecordSet getAllSoldForWL(String jsonCodes,String isChannelRefunds);
	
	public boolean updateSoldProduct(String soldId, String wlId, String name,
			String identity_type, String product_id, String quantity);
	
	/**
	 * Keyed by wlId, unlike saveSoldExpress, which is keyed by soldId.
	 */
	public boolean updateSoldExpressSingle(String wlId,
			String receiver,String identityType, String province,
			String city, String address,String expressCompaniesId,
			String jsonLabels, String jsonLabelKeys);
	
	/**
	 * 查询七天内的售后单
	 * @return RecordSet
	 */
	public RecordSet getAllSoldReportDaily(String dregion_id);
}
