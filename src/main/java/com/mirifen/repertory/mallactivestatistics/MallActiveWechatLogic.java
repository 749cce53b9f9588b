/*
 * Contract for the WeChat-facing activity operations. getActiveInfo and getShareParam take only
 * the query. The other four also receive a Context, presumably for the caller's session. Every
 * method except getActiveInfo wraps its result in a BaseReponse carrying status and message.
 */
package com.mirifen.repertory.mallactivestatistics;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.BaseReponse;

public interface MallActiveWechatLogic {
    /**
     * 获取活动信息
     */
    public Record getActiveInfo(QueryParams qp);

    /**
     * 获取活动分享信息
     */
    public BaseReponse<Record> getShareParam(QueryParams qp);

    /**
     * 开启活动
     */
    public BaseReponse<String> startActive(Context ctx, QueryParams qp);

    /*
    创建或参与活动
     */
    public BaseReponse<String> createInviteDetail(Context ctx, QueryParams qp);


    /*
    获取活动码
     */
    public BaseReponse<Record> getAcitveBindCodeInfo(Context ctx, QueryParams qp);

    /**
     * 答题活动发放优惠券
     */
    public BaseReponse<String> sendCoupon(Context ctx, QueryParams qp);
}
