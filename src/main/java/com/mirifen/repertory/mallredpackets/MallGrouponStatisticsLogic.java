/*
 * Declares how groupon statistics are built, from an execution time, a date or a string parameter
 * map, and read back as Record results bounded by start and end times.
 */
package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.base.data.Record;

import java.util.Map;

public interface MallGrouponStatisticsLogic {
	void bulidData(String executeTime);


	void bulidData4Date(String dateTime);
	void bulidData(Map<String,String> param);
	Record getStatistics(String activeId, int userType, int orderType, String startTime, String endTime);
	Record getLinkGrouponStatistics( int pageIndex, int pageSize, String startTime, String endTime);
	

    

}
