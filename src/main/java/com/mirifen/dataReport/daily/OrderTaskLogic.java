package com.mirifen.dataReport.daily;

/**
 * 功能:每日订单清洗
 * @param  beginDate 起始时间 "2015-08-19"
 * 		   endDate   结束时间 "2015-08-20"
 * 
 */
public interface OrderTaskLogic {
	/**
	 * Dates are "yyyy-MM-dd". The range includes beginDate and excludes endDate.
	 */
	public boolean buildOrder(String beginDate , String endDate)throws Exception;//**执行订单清洗*//
	
}
