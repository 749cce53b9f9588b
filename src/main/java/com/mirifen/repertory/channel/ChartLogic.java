/*
 * Declares the channel statistics queries, grouped by day and person, by product or by order over
 * a date range, and an export of the given orders.
 */
package com.mirifen.repertory.channel;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.List;

public interface ChartLogic {

	//统计
	RecordSet query_day_group_person(String beginDate, String endDate);

	RecordSet query_pro_group(String beginDate, String endDate);

	RecordSet query_pro_group_beginEnd(String proId, String beginDate, String endDate);

	RecordSet query_order_group(String beginDate, String endDate, String proId, String partnerId,
			String personId);

	Record excel_order(List<String> orders);
}
