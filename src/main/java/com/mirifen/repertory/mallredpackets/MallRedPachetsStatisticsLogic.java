/*
 * Declares the daily statistics of the red-packet activity: three entry points build the data, and
 * each metric getter takes a start time and a String map and returns a Map of Strings. Stored
 * figures are read back page by page through getStatistics or whole through exportStatistics, and
 * saveNewUser stores one t_mall_active_pv entity.
 */
package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.entity.t_mall_active_pv;

import java.util.Map;

public interface MallRedPachetsStatisticsLogic {
	void bulidData(String executeTime);


    /**
     * 补充生成数据的方法
     */
    void bulidData4Date();
	
	void bulidData(Map<String,String> param);

    /**
     * Takes resMap alongside startTime and returns the same map type, and every metric getter
     * below follows this shape.
     */
    Map<String,String> getOrderNum(String startTime, Map<String,String> resMap);

	Map<String,String> getFirstUv(String startTime, Map<String,String> resMap);

    Map<String, String> getShareButtonNum(String startTime,Map<String,String> resMap);

    Map<String, String> getShareNum(String startTime,Map<String,String> resMap);

    Map<String, String> getNewUserUv(String startTime, Map<String,String> resMap);

	Map<String, String> getRedPackagePv(String startTime,Map<String,String> resMap);



	Map<String, String> getRedPackageButtonClick(String startTime,Map<String,String> resMap);



    Map<String, String> getInviteNewUserButtonClick4OldUser(String startTime, Map<String,String> resMap);


	Map<String, String> getNewUser4Red(String startTime,Map<String,String> resMap);


	Map<String, String> getNewUserSuccess(String startTime,Map<String,String> resMap);


	Map<String, String> getNewUser4Invite(String startTime,Map<String,String> resMap);



	Map<String, String> getInviteNewUserButtonClick4NewUser(String startTime, Map<String,String> resMap);




	Map<String, String> getNewUserSubSUBSCRIBEUv(String startTime, Map<String,String> resMap);

    Map<String, String> getInviteNewUserUv(String startTime,Map<String,String> resMap);


	Map<String, String> getUsedCouponCount(String startTime,Map<String,String> resMap);

	/**
	 * Pages with pageNum and pageSize and also filters by the String arguments newUser and
	 * selectCol.
	 */
	Record getStatistics(String queryType, String startTime, int pageNum, int pageSize, String newUser, String selectCol);

	Boolean saveNewUser(t_mall_active_pv data);

    /**
     * Takes only queryType and startTime, with no paging, unlike getStatistics.
     */
    Record exportStatistics(String queryType, String startTime);
}
