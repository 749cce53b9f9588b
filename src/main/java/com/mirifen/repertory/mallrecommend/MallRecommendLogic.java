/*
 * Declares the recommendation operations that MallRecommendImpl implements and
 * MallRecommendServlet calls.
 */
package com.mirifen.repertory.mallrecommend;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface MallRecommendLogic {
	// 获取推荐类型
	RecordSet getRecommendType();

	// 根据推荐类型获取商品
	RecordSet getRecommendProduct(int recommendType);

	// 保存推荐商品
	ServiceResult saveRecommendProduct(int recommendType,String product, int groupType,int sort, int checked);

	// 猜你想买
	RecordSet getRecommend(String customerId);

	//根据推荐类型更新推荐商品
	Record updateRecommend(int recommendType);

	/**
	 * Lists group-1, type-1 recommended products as one-unit order lines.
	 */
	RecordSet getRecommendProductOrderPlan();

}
