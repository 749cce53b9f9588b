/*
 * Declares order operations with no implementation: most take a JSON string, an order number, an
 * entity or a ticket number, and return a ServiceResult, a String or a RecordSet.
 */
package com.mirifen.repertory.mallorderimport;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.order.OrderErpEntity;
import com.mirifen.entity.order.OrderImportEntity;

public interface OrderImportLogic {

    ServiceResult importOrder(String json);

    ServiceResult updateOrder(String orderNo);

    String sigin(OrderImportEntity orderImportEntity, String accessToken);

    ServiceResult updateThirdOrderStatus(String orderNo);

    ServiceResult ErpCreateOrder(OrderErpEntity orderErpEntity);

    /**
     * Takes no arguments and returns nothing, so callers see its outcome only through the
     * implementation's side effects.
     */
    void userHistory();

    RecordSet getUnPayOrder(String cashTicketNo);

    RecordSet getMiniProgramUnSendCashTicketUser();

}
