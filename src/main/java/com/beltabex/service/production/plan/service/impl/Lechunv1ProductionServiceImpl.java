/*
 * Implements Lechunv1ProductionService as a Spring service with no logic of its own. Each product
 * and dispatcher method passes its arguments unchanged to the ProStorageLogic from
 * Logic.getProStorage() and returns that result. newPlanItemCode is instead answered by
 * genPlanProCode on the production-plan logic.
 */
package com.beltabex.service.production.plan.service.impl;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.proStorage.ProStorageLogic;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.production.plan.dao.ProductionPlanDao;
import com.beltabex.service.production.plan.service.Lechunv1ProductionService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class Lechunv1ProductionServiceImpl implements Lechunv1ProductionService {

    @Resource
    ProductionPlanDao productionPlanDao;

    /**
     * Fetched from Logic on every call rather than kept in a field, so each method uses whatever
     * instance Logic.getProStorage() returns at that moment.
     */
    private ProStorageLogic getProStorage() {
        return Logic.getProStorage();
    }

    @Override
    public RecordSet getAllProduct(String PRO_ID) {
        return getProStorage().getAllProduct(PRO_ID);
    }

    @Override
    public boolean saveDispatcherProOwn_hand(String TYPE_ID, String PRO_ID, String DATA_DATE, int GET_TYPE, int PRO_COUNT, String kwId) {
        return getProStorage().saveDispatcherProOwn_hand(TYPE_ID, PRO_ID, DATA_DATE, GET_TYPE, PRO_COUNT, kwId);
    }

    @Override
    public boolean saveDispatcherDataAuto(String PRO_ID, String kwId) {
        return getProStorage().saveDispatcherDataAuto(PRO_ID, kwId);
    }

    @Override
    public List<String> getDates(String beginDate, int size) {
        return getProStorage().getDates(beginDate, size);
    }

    @Override
    public boolean saveDispatcherDataOccupyByDay(String day, RecordSet recs_product, String kwId) {
        return getProStorage().saveDispatcherDataOccupyByDay(day, recs_product, kwId);
    }

    @Override
    public boolean flashDispatcherSumOld(RecordSet recs_product, List<String> dateList, String kwId) {
        return getProStorage().flashDispatcherSumOld(recs_product, dateList, kwId);
    }

    @Override
    public String newPlanItemCode(String planCode) {
        return Logic.getProductionPlanLogic().genPlanProCode(planCode);
    }
}
