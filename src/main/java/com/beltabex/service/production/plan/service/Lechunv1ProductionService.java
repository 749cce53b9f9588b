/*
 * Declares product lookup, dispatcher data saving and refresh, date listing and plan item code
 * generation behind one interface, which Lechunv1ProductionServiceImpl implements by passing each
 * call on to the v1 storage and plan logic.
 */
package com.beltabex.service.production.plan.service;

import com.mirifen.basedevss.base.data.RecordSet;

import java.util.List;

/**
 * 用于免除V1与V2调度关联
 */
public interface Lechunv1ProductionService {


    RecordSet getAllProduct(String PRO_ID);

    boolean saveDispatcherProOwn_hand(String TYPE_ID, String PRO_ID, String DATA_DATE, int GET_TYPE, int PRO_COUNT, String kwId);

    boolean saveDispatcherDataAuto(String PRO_ID, String kwId);

    List<String> getDates(String beginDate, int size);

    boolean saveDispatcherDataOccupyByDay(String day, RecordSet recs_product, String kwId);

    boolean flashDispatcherSumOld(RecordSet recs_product, List<String> dateList, String kwId);

    /**
     * 生成明细表单号
     * @param planCode
     * @return
     */
    String newPlanItemCode(String planCode);
}
