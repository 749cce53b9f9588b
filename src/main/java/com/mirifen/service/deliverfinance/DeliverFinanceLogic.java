/*
 * Declares the delivery-commission operations that DeliverFinanceServlet reaches through
 * GlobalLogics.getDeliverFinanceLogic(), with one call per web route.
 */
package com.mirifen.service.deliverfinance;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

/**
	配置—送货提成—土仓[早中晚]
 */
public interface DeliverFinanceLogic {

	/**
	 * 获取所有结算方式（比如早中晚仓）
	 * @return
	 */
	public RecordSet getAllTx(boolean isOnline);

	/**
	 * 获取所有的业务组
	 * @return
	 */
	public RecordSet getAllType(String tx);
	
	public RecordSet getAllTypeCitys(String typeId);

	public RecordSet getAllTypeCityForSave(String typeId);

	/**
	 * The servlet passes 0 for szJf or xzJf when the request text does not parse as a float, so
	 * implementations receive 0 rather than an error.
	 */
	public boolean saveTypeCity(Context ctx , String typeId , String cityId , float szJf , float xzJf);

	
	/**
	 * 是否存在此配送
	 * @return
	 */
	public Record existsTypeCity(String typeId , String cityId);


	/**
	 * zz is the ZZ request parameter passed through as text, and value is 0 when VALUE failed to
	 * parse.
	 */
	public boolean updateTypeJf(Context ctx , String typeId , String zz , float value);


	public boolean updateSaveTypeCity(Context ctx , String typeId , String cityId , String zz , float value);

	public boolean updateDeliverFinance(String typeId ,String deliverMonth  , float pf , float otherPf);

	/**
	 * 保存业务组员工
	 * @return
	 */
	public boolean saveTypeDeliver(Context ctx , String typeId , String deliverId);

	public RecordSet getAllTypeDeliverForSel(String typeId);

	public Record getFinanceByTypeMonth(String typeId ,String deliverMonth);

	/**
	 * startCount and endCount arrive as ints narrowed from checkGetInt, and fl is 0 when the FL
	 * text does not parse.
	 */
	public boolean saveTypeJf(Context requireContext, String tx, int startCount,int endCount, float fl);
	
	
	public boolean deleteTypeJf(String id);

	public RecordSet getAllTypeJf(String txId);

	public RecordSet getDeliverFinanceCurent(String typeId, String yearMonth);

	/**
	 * The servlet calls this with the raw YEAR_MONTH parameter and gives it no default.
	 */
	public void countWlfToWriteHistory(String string);

	/**
	 * The servlet defaults yearMonth to the first seven characters of DateUtils.now().
	 */
	public RecordSet sumDeliverFinance(String yearMonth);
	
	
}
