/*
 * Supplies accuracy values for four sales departments: two partners whose ids come from
 * ChannelUtil, plus two fixed ids, 3330 for other online sellers and 3331 for other offline
 * sellers. getValue sends the two fixed ids to the fact and estimate sources. It sends occ and yc
 * for the weixinPartnerNo id to a JXC object built for each date and cluster. The tmallPartnerNo
 * id, and every remaining case, go to getValForDefault over the partner query rows. On every path
 * the sku value is derived from the occ and yc values that getVal cached earlier under the same
 * department, date, SKU and cluster.
 */
package com.mirifen.service.report.service.dic.impl;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.sold.JXC;
import com.mirifen.service.report.service.dic.AbstractAccuracy;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YunyingAccuracy extends AbstractAccuracy {

    static final String departOtherOnlineId = "3330";
    static final String departOtherOfflineId = "3331";
    static final String departTianMaoId = ChannelUtil.tmallPartnerNo();
    static final String departWeiXinId = ChannelUtil.weixinPartnerNo();

    private Map<String, String> depart;


    @Override
    public Map<String, String> getDepart() {
        if (depart == null) {
            depart = new LinkedHashMap<>();
            depart.put(departWeiXinId, "微信");
            depart.put(departTianMaoId, "天猫");
            depart.put(departOtherOnlineId, "第三方线上");
            depart.put(departOtherOfflineId, "第三方线下");
        }
        return depart;
    }


    @Override
    public RecordSet initData(String date, String kwId, List proId) {
        // Uses the same partner query as ChannelAccuracy.
        return getSkuDepartment().getEstimateAccuracyForPartner(date, kwId, proId);
    }

    @Override
    public RecordSet initDataTemp(String date1, String date2, String kwId, List proId) {
        return getSkuDepartment().getEstimateAccuracyForPartnerTemp(date1, date2, kwId, proId);
    }

    @Override
    public BigDecimal getValue(String departId, String typeId, String estimateDate, String proId, String kwId, RecordSet data) {
        BigDecimal val = null;

        // A departId equal to tmallPartnerNo matches none of these tests, so getValForDefault
        // reads it from the rows.
        if (departId.equals(departOtherOfflineId)) {
            val = getValForOtherOffline(departId, typeId, estimateDate, proId, kwId);
        } else if (departId.equals(departOtherOnlineId)) {
            val = getValForOtherOnline(departId, typeId, estimateDate, proId, kwId);
        } else if (departId.equals(departWeiXinId)) {
            val = getValForWeixin(departId, typeId, estimateDate, proId, kwId, data);
        } else {
            val = getValForDefault(departId, typeId, estimateDate, proId, kwId, data);
        }

        return val;
    }

    private BigDecimal getValForOtherOffline(String departId, String typeId, String estimateDate, String proId, String kwId) {
        // As in the other helpers, an unrecognised typeId returns zero.
        BigDecimal val = BigDecimal.ZERO;
        if (typeId.equals(OCC)) {
            val = new BigDecimal(GlobalLogics.getSourceFact().otherOffline(estimateDate, proId, kwId));

        } else if (typeId.equals(YC)) {
            val = new BigDecimal(GlobalLogics.getSourceEstimate().otherOffline(estimateDate, proId, kwId));
        } else if (typeId.equals(SKU)) {
            val = getDefaultAccuracyAlg(departId, estimateDate, proId, kwId);
        }
        return val;
    }

    private BigDecimal getValForOtherOnline(String departId, String typeId, String estimateDate, String proId, String kwId) {
        BigDecimal val = BigDecimal.ZERO;
        if (typeId.equals(OCC)) {
            val = new BigDecimal(GlobalLogics.getSourceFact().otherOnline(estimateDate, proId, kwId));

        } else if (typeId.equals(YC)) {
            val = new BigDecimal(GlobalLogics.getSourceEstimate().otherOnline(estimateDate, proId, kwId));
        } else if (typeId.equals(SKU)) {
            val = getDefaultAccuracyAlg(departId, estimateDate, proId, kwId);
        }
        return val;
    }



    private BigDecimal getValForWeixin(String departId, String typeId, String estimateDate, String proId, String kwId, RecordSet data) {

        if (typeId.equals(OCC)) {
            return new BigDecimal(getReportDataSource(estimateDate, kwId).getWX(proId));
        } else if (typeId.equals(YC)) {
            return new BigDecimal(getReportDataSource(estimateDate, kwId).getWXYC(proId));
        } else {
            return getValForDefault(departId, typeId, estimateDate, proId, kwId, data);
        }
    }


    /**
     * Holds one JXC per date-and-cluster key for the life of this instance, so several SKUs for
     * the same date and cluster reuse one source.
     */
    private Map<String, JXC> jxcMap = new HashMap<>();

    private JXC getReportDataSource(String estimateDate, String kwId) {
        String key = estimateDate + kwId;

        JXC jxc = jxcMap.get(key);
        if (jxc == null) {
            // Passes estimateDate as both of the first two arguments and turns a comma-separated
            // kwId such as "1,2" into the list ["1", "2"].
            jxc = new JXC(estimateDate, estimateDate, Arrays.asList(kwId.split(",")));
            jxcMap.put(key, jxc);
        }

        return jxc;
    }


}
