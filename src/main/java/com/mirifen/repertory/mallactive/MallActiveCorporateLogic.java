/*
 * Declares per-corporate activity statistics operations: collectors for UV, PV, payments and taken
 * or used coupons, each keyed by a corporate, a days map and an int type; paged readers for
 * statistics and config lists; a config insert; a schema-table lookup; and a build for a given
 * date.
 */
package com.mirifen.repertory.mallactive;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.Map;

public interface MallActiveCorporateLogic {
	void PicPostAcitve(String corporate,String date,Map<String,String> days, String activeNo);

	/**
	 * The UV and PV collectors also take a last string, which the payment and coupon collectors do
	 * not.
	 */
	void getUvData(String corporate,Map<String, String> days,int type,String last,String date);	
	
	void getPvData(String corporate,Map<String, String> days,int type,String last,String date);	
	
	void getPayData(String corporate,Map<String, String> days,int type,String date);
	
	void getTakedCoupon(String corporate,Map<String, String> days,int type,String date);
	
	void getUsedCoupon(String corporate,Map<String, String> days,int type,String date);

	Record getStatistics(int page,int pageSize,String activeNo,String date,int type);

	boolean addActiveStatisticsConfig(Record record);

	Record getActiveStatisticsConfigList(int page, int pageSize,String corporate);

	RecordSet getinformation_schema4Table(String tableSchema);

	void buildData4Active(String date);
}
