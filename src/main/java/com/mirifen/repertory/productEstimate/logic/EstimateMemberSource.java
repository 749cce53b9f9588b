/*
 * Overrides the base estimate source so that most channel quantities come from
 * StockUtil.getEstimate, summing the PRO_COUNT column over a one-day range (start and end are both
 * date). For weixin, tmall, wuhan and jingdong, the inherited isNew(date) picks the path: dates on
 * or after the cutover use the logic here, while earlier dates fall back to the parent's table
 * queries. Each long sum is cast down to int. The to-B and to-C channel methods replace the
 * parent's forecast lookup with estimate queries filtered by partner numbers taken from
 * ChannelUtil.
 */
package com.mirifen.repertory.productEstimate.logic;

import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class EstimateMemberSource extends EstimateSource {

    @Override
    public int weixin(String date, String proId, String kw_id) {
        if (isNew(date)) {
            // The partner filter is a one-element list holding only the weixin partner number;
            // tmall below does the same with its own number.
            return (int) StockUtil.getEstimate(date, date, kw_id, proId, "", Arrays.asList(ChannelUtil.weixinPartnerNo())).sumInt("PRO_COUNT");
        }
        return super.weixin(date, proId, kw_id);
    }

    @Override
    public int tmall(String date, String proId, String kw_id) {
        if (isNew(date)) {
            return (int) StockUtil.getEstimate(date, date, kw_id, proId, "", Arrays.asList(ChannelUtil.tmallPartnerNo())).sumInt("PRO_COUNT");
        }
        return super.tmall(date, proId, kw_id);
    }

    @Override
    public int yunyingTob(String date, String proId, String kwIds) {
        // This getEstimate call takes its arguments in a different order from the others: product
        // id, then partner numbers, then the warehouse ids last.
        return (int) StockUtil.getEstimate(date, date, proId
                , ChannelUtil.getTobPartnerNo(InventoryConfig.yunyingId, "")
                , kwIds).sumInt("PRO_COUNT");
    }

    @Override
    public int yunyingToc(String date, String proId, String kwIds) {
        return (int) StockUtil.getEstimate(date, date, proId
                , ChannelUtil.getTocPartnerNo(InventoryConfig.yunyingId, "")
                , kwIds).sumInt("PRO_COUNT");
    }

    @Override
    public int mendian(String date, String proId, String kw_id) {
        // An empty warehouse string is widened to every store warehouse, joined into one
        // comma-separated string by SqlUtils.joinUnique.
        if (kw_id.length() <= 0) {
            kw_id = SqlUtils.joinUnique(",", ChannelUtil.getMendianKwId());
        }
        // The store type id is turned into a string by concatenation, and the empty partner list
        // leaves the query unfiltered by partner.
        return (int) StockUtil.getEstimate(date, date, kw_id, proId, InventoryConfig.menDianId + "", new ArrayList<String>()).sumInt("PRO_COUNT");
    }

    @Override
    public int buffer(String date, String proId, String kw_id) {
        return (int) StockUtil.getEstimate(date, date, kw_id, proId, InventoryConfig.buffer + "", new ArrayList<String>()).sumInt("PRO_COUNT");
    }

    @Override
    public int channelTob(String date, String proId, String kwIds) {
        // Unlike the parent's channelTob, an empty warehouse list falls back to the configured
        // default estimate warehouses instead of being passed on empty.
        if (kwIds.length() <= 0) {
            kwIds = InventoryConfig.getDefaultEstimateKwId();
        }
        long quantity = StockUtil.getEstimate(date, date, kwIds, proId, "", ChannelUtil.getTobPartnerNo(InventoryConfig.channelId, "")).sumInt("PRO_COUNT");
        return (int) quantity;
    }

    @Override
    public int channelToc(String date, String proId, String kwIds) {
        if (kwIds.length() <= 0) {
            kwIds = InventoryConfig.getDefaultEstimateKwId();
        }
        long quantity = StockUtil.getEstimate(date, date, kwIds, proId, "", ChannelUtil.getTocPartnerNo(InventoryConfig.channelId, "")).sumInt("PRO_COUNT");
        return (int) quantity;
    }

    @Override
    public int channelToc_notfencang(String date, String proId, String planKwId) {
        return super.channelToc_notfencang(date, proId, planKwId);
    }

    @Override
    public int wuhan(String date, String proId, String kwIds) {
        if (isNew(date)) {
            // For new dates the kwIds argument is ignored: the configured Wuhan warehouses go
            // through fencang, which also resets the stock grouping. For old dates the parent
            // returns 0.
            return fencang(date, proId, InventoryConfig.getWuhanKw());
        }
        return super.wuhan(date, proId, kwIds);
    }

    @Override
    public int jingdong(String date, String proId, String kwId) {
        // From the cutover on, this source reports no JD quantity; earlier dates go to the parent,
        // which asks the global source-fact logic.
        if (isNew(date)) {
            return 0;
        }
        return super.jingdong(date, proId, kwId);
    }

}
