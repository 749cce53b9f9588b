package com.mirifen.dataReport.daily;

/**
 * 功能:每月新用户统计
 * @param  monthStr 月份 "2015-06"
 * 
 */
public interface NewUserTaskLogic {
	/**
	 * monthStr is a year-month such as "2015-06".
	 */
	public boolean buildNewUser(String monthStr) throws Exception;					// *获取每月新用户*//
}
