/*
 * Contract for the breakfast invite activity that MallBreakFastServlet reaches through
 * GlobalLogics.getMallBreakFastLogic. Callers identify a user either by user id plus a QR bind
 * code or by a Context, and an activity instance by its invite id.
 */
package com.mirifen.repertory.MallBreakFast;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.web.QueryParams;

public interface MallBreakFastLogic {
     Record getMallBreakFastState(String userId, String qrCodeBindCode, String inviteId);
     /**
      * The servlet treats an empty returned invite id as failure.
      */
     String saveMallBreakFastInvite(String userId, String qrCodeBindCode);
     Record getMallBreakFastDetail(Context ctx, String inviteId);
     Record getMallBreakFastShareDetail(Context ctx, String inviteId);
     void joinMallBreakFast(Context ctx, String inviteId);
     Record SaveMallBreakFastCash(Context ctx, String inviteId);
     Record getMyDetail(String userId, String qrCodeBindCode);
     void sendMessage4Task();
     /**
      * Takes begin and end date strings; the servlet defaults both to today.
      */
     void buildOrders(String beginDate, String endDate);
     Record getList(QueryParams qp);
}
