/*
 * Declares the operations the servlet calls through GlobalLogics for channel inspections: listing,
 * detail, saving, image handling, and the lookup lists for the entry form.
 */
package com.mirifen.repertory.channelpolling;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;

/**
 * 渠道巡检
 */
public interface ChannelPollingLogic
{

	/**
	 * 查询巡检记录列表
	 */
	Record getList(QueryParams qp);

	Record getPollingDetail(QueryParams qp);

	/**
	 * Reports success or a validation failure through the STATE and MSG fields of the passed
	 * record.
	 */
	void saveOrUpdatePolling(QueryParams qp, Record record);

	/**
	 * 获取全部图片
	 */
	RecordSet getAllPics(String polling_id);

	/**
	 * 删除图片
	 */
	void deletePic(QueryParams qp);

	boolean savePollingPic(String polling_id, String image_type, String image_url);
	
	RecordSet getStoreCityList();
	
	RecordSet geSystemList(String city_name);
	
	RecordSet getTypeList();
	
	RecordSet getStoreList(String city_name,String system_name);
	
	RecordSet getScoreList();
}
