/*
 * Declares the operations the delivery servlet relies on: saving created delivery orders and
 * failure logs, updating an order's state from status callbacks, looking up orders, their
 * warehouse id and delivery ids, and creating or cancelling delivery orders. The servlet treats a
 * false boolean return as a failed save or update.
 */
package com.mirifen.repertory.preposition.logic;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

public interface PrepositionLogic {

    boolean savePreposition(String PREPOSITION_ID, String ORDER_ID, String MTPEISONG_ID, String DELIVERYID);

    Record getPreposition(String orderid);

    boolean savePrepositionLog(String LogId, String ORDER_ID, String INTERFACENAME, String MSG, String LOGDATE);

    boolean updatePrepositionOrderState(String orderId, Integer code);

    Record getMeituanId(String orderid);

    RecordSet getOrder(String orderid);

    JSON mtCancelOrder(String orderid);

    Record getOrderInfo(String ORDERID);

    String getOrderKw(String ORDERID);

    ServiceResult isPrepositionOrder(String orderId);

    ServiceResult createPrepositionOrder(String orderId);

    JSONObject mtCreateOrderByShop(String orderId, String ci_id);
}
