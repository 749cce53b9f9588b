/*
 * Supplies accuracy values per department, using department ids taken from InventoryConfig and
 * listed in getDepart in display order. Only the store department is computed separately:
 * getValForMenDian reads pickup (occ) and forecast (yc) from the mendian methods of the fact and
 * estimate sources. Every other department is looked up by getValForDefault in rows from the
 * department query of SkuDepartment. The sku value comes from the occ and yc values cached by
 * earlier getVal calls, so those types must be requested first for the same key.
 */
package com.mirifen.service.report.service.dic.impl;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.service.report.service.dic.AbstractAccuracy;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DepartmentAccuracy extends AbstractAccuracy {


    /**
     * Converted to strings once, when the class loads, so that getValue can compare them with the
     * string departId.
     */
    static final String departYunYingId = InventoryConfig.yunyingId.toString();
    static final String departChannelId = InventoryConfig.channelId.toString();
    static final String departDiTuiId = InventoryConfig.diTuiId.toString();
    static final String departYanfaId = InventoryConfig.yanfa.toString();
    static final String departMenDianId = InventoryConfig.menDianId.toString();


    private Map<String, String> depart;

    @Override
    public Map<String, String> getDepart() {
        if (depart == null) {
            depart = new LinkedHashMap<>();

            depart.put(departYunYingId, "用户运营(toc + tob)");
            depart.put(departChannelId, "渠道(toc + tob)");
            depart.put(departDiTuiId, "地推");
            depart.put(departYanfaId, "研发");
            depart.put(departMenDianId, "门店");
        }
        return depart;
    }


    @Override
    public RecordSet initData(String date, String kwId, List proId) {
        return getSkuDepartment().getEstimateAccuracyForDepartment(date, kwId, proId);
    }

    @Override
    public RecordSet initDataTemp(String date1, String date2, String kwId, List proId) {
        return getSkuDepartment().getEstimateAccuracyForDepartmentTemp(date1, date2, kwId, proId);
    }


    @Override
    public BigDecimal getValue(String departId, String typeId, String estimateDate, String proId, String kwId, RecordSet data) {
        BigDecimal val = null;
        // Example: typeId "occ" for the store id returns the mendian fact figure. For the
        // operations id it returns the "occ" column of the row whose PRO_ID equals proId and whose
        // type equals that department id.
        if (departId.equals(departMenDianId)) {
            val = getValForMenDian(departId, typeId, estimateDate, proId, kwId);
        } else {
            val = getValForDefault(departId, typeId, estimateDate, proId, kwId, data);
        }

        return val;
    }


    private BigDecimal getValForMenDian(String departId, String typeId, String estimateDate, String proId, String kwId) {
        // A typeId other than occ, yc or sku falls through and returns zero.
        BigDecimal val = BigDecimal.ZERO;
        if (typeId.equals(OCC)) {
            val = new BigDecimal(GlobalLogics.getSourceFact().mendian(estimateDate, proId, kwId));
        } else if (typeId.equals(YC)) {
            val = new BigDecimal(GlobalLogics.getSourceEstimate().mendian(estimateDate, proId, kwId));
        } else if (typeId.equals(SKU)) {
            val = getDefaultAccuracyAlg(departId, estimateDate, proId, kwId);
        }
        return val;
    }



}
