/*
 * Declares a single stock-quantity query by date, warehouse, product ids, occupy type and channel.
 */
package com.mirifen.repertory.hooks;

import com.mirifen.basedevss.base.data.RecordSet;

public interface ProStock {
	
	
	
	/**
	 * 商城获取产品库存量
	 */
	 RecordSet getProKCForHooks(String IN_DATE, String KW_ID, String PRO_IDS, int occupyType, int channelId);
	
	
}
