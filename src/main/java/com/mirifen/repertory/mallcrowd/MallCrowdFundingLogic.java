/*
 * Declares the crowdfunding operations that MallCrowdFundingServlet reaches through
 * GlobalLogics.getMallCrowdFundingLogic(). The customer-facing list, detail, comment and like
 * calls are keyed by customer id, while the admin calls take the raw QueryParams.
 */
package com.mirifen.repertory.mallcrowd;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.web.QueryParams;

public interface MallCrowdFundingLogic {
	
	MallCrowdfundingListVo getCrowdList(String customer_id);

	MallCrowdfundingdetailVo getCrowdListDetail(String customer_id, int crowd_id);

	Record getCrowdForumList(String customer_id, String crowd_id, String crowd_type, String forum_source, int page,
			int count);

	Record getCrowdForumListAll(int page, int count, QueryParams qp);

	int getCrowdForumListCount(int crowd_id, int forum_type);

	/**
	 * The servlet passes every argument as a string and uses "0" for crowd_id and parent_id on
	 * crowd-level comments; the boolean result alone becomes the response status.
	 */
	boolean saveForum(String customer_id, String crowd_type, String active_no, String crowd_id, String forum_type,
			String parent_id, String msg_content, String forum_msg_type);

	/**
	 * In the methods taking a Record and QueryParams, the servlet passes its own response Record,
	 * already holding status 1 and a success message, and returns that same Record after the call.
	 */
	void deleteForum(Record rs, QueryParams qp);

	ServiceResult saveLike(String customer_id, String forum_id);

	MallCrowdfundingEntity getCrowdFunding(int crowd_id);

	int getCustomerJoin(String customerId,String active_no);

	void crowdOrderPayAfter(String orderMainNo, String orderNo);

	Record getCrowdList(int page, int count, QueryParams qp);

	void saveCrowdFunding(Record rs, QueryParams qp);

	void updateCrowdFunding(Record rs, QueryParams qp);

	void updateCrowdFundingResult(Record rs, QueryParams qp);

	ServiceResult refuseTest(Record rs);

	void updateCrowdFundingResultAmount(Record rs, QueryParams qp);

	void updateCrowdFundingResult(QueryParams qp);

	void updateCrowdFundingResult2(QueryParams qp);
	
	public ServiceResult sendSuccessMessageTemp(String openId,String first,String remark);
}
