package com.mirifen.dataReport.fitorder;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.web.QueryParams;

/**
 * Builds and queries the ground-promotion order data: two build steps fill the data, three queries
 * read it.
 */
public interface FitOrderLogic {

	/**
	 * 新增订单
	 */
	void buildOrders(String beginDate,String endDate);
	
	/**
	 * 扫码关注 或 用户绑定后的订单
	 */
	void buildFitBdOrders(String beginDate, String endDate);
	
	/**
	 * 获取地推订单
	 */
	Record getFitOrderList(QueryParams qp);
	
	/**
	 * 获取地推 扫码，绑定，下单 综合数据
	 */
	Record getFitBDOrderList(QueryParams qp);
	
	/**
	 * 获取地推 扫码，绑定，下单 明细数据
	 */
	Record getFitBDDetailOrderList(QueryParams qp);
}
