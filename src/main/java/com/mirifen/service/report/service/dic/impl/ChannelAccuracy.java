/*
 * Supplies channel accuracy values for an online department (110) and an offline department (111).
 * getValue sends these two ids to helpers that read pickup (occ) and forecast (yc) figures from
 * the fact and estimate sources, and any other id to the shared getValForDefault lookup in the
 * query rows. For sku, each helper calls getDefaultAccuracyAlg, which reads the occ and yc values
 * that getVal cached earlier for the same department, date, SKU and cluster, so those two types
 * must be fetched first. The row data comes from the partner queries of SkuDepartment.
 */
package com.mirifen.service.report.service.dic.impl;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.service.report.service.dic.AbstractAccuracy;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChannelAccuracy extends AbstractAccuracy {

    private Map<String, String> depart;

    String departChannelOnlineId = "110";
    String departChannelOfflineId = "111";


    @Override
    public Map<String, String> getDepart() {
        if (depart == null) {
            depart = new LinkedHashMap<>();
            depart.put(departChannelOnlineId, "渠道线上");
            depart.put(departChannelOfflineId, "渠道线下");

        }
        return depart;
    }

    @Override
    public BigDecimal getValue(String departId, String typeId, String estimateDate, String proId, String kwId, RecordSet data) {
        BigDecimal val = null;

        // Example: departId "111" with typeId "occ" takes the offline branch and returns
        // channelTob from the fact source, while departId "110" uses channelToc instead.
        if (departId.equals(departChannelOfflineId)) {
            val = getValForChannelOffline(departId, typeId, estimateDate, proId, kwId);
        } else if (departId.equals(departChannelOnlineId)) {
            val = getValForChannelOnline(departId, typeId, estimateDate, proId, kwId);
        } else {
            val = getValForDefault(departId, typeId, estimateDate, proId, kwId, data);
        }

        return val;
    }

    private BigDecimal getValForChannelOnline(String departId, String typeId, String estimateDate, String proId, String kwId) {
        // A typeId other than occ, yc or sku leaves the result at zero.
        BigDecimal val = BigDecimal.ZERO;
        if (typeId.equals(OCC)) {
            val = new BigDecimal(GlobalLogics.getSourceFact().channelToc(estimateDate, proId, kwId));
        } else if (typeId.equals(YC)) {
            val = new BigDecimal(GlobalLogics.getSourceEstimate().channelToc(estimateDate, proId, kwId));
        } else if (typeId.equals(SKU)) {
            val = getDefaultAccuracyAlg(departId, estimateDate, proId, kwId);
        }
        return val;
    }


    private BigDecimal getValForChannelOffline(String departId, String typeId, String estimateDate, String proId, String kwId) {
        BigDecimal val = BigDecimal.ZERO;
        if (typeId.equals(OCC)) {
            val = new BigDecimal(GlobalLogics.getSourceFact().channelTob(estimateDate, proId, kwId));

        } else if (typeId.equals(YC)) {
            val = new BigDecimal(GlobalLogics.getSourceEstimate().channelTob(estimateDate, proId, kwId));
        } else if (typeId.equals(SKU)) {
            val = getDefaultAccuracyAlg(departId, estimateDate, proId, kwId);
        }
        return val;
    }


    @Override
    public RecordSet initData(String date, String kwId, List proId) {
        return getSkuDepartment().getEstimateAccuracyForPartner(date, kwId, proId);
    }





    /**
     * Takes a start and an end date rather than the single date used by initData.
     */
    @Override
    public RecordSet initDataTemp(String date1, String date2, String kwId, List proId) {
        return getSkuDepartment().getEstimateAccuracyForPartnerTemp(date1, date2, kwId, proId);

    }
}
