/*
 * Computes per-channel occupied quantities and their totals for a product, location and day by
 * overriding OccupySource. Most channel methods test isNew(date). When it holds they sum PRO_COUNT
 * from StockUtil.getOccupy, filtered by partner numbers or store locations that ChannelUtil
 * supplies; otherwise they defer to the parent. sold adds up a fixed set of these channel methods.
 * dispatch sums split-warehouse quantities over configured locations. jieyu reads the balance from
 * InventoryHelp. FactSource extends this class, so its overrides replace these where it defines
 * them.
 */
package com.mirifen.repertory.productInventory.logic;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class OccupyMemberSource extends OccupySource {

    @Override
    public BigDecimal dispatch(String outboundDate, String itemId, String proId, String kw_id) {
        if (!Enable.isEnableNewProductionPlan()) {
            // With the new production plan off there is nothing to dispatch, and the result is
            // zero.
            return BigDecimal.ZERO;
        }

        int quantity = 0;
        // Two fixed product ids set isGSX, which selects a different split-warehouse location list
        // from InventoryConfig.
        boolean isGSX = proId.equals("3199032003782692786") || proId.equals("3203197841100951890");  //国示鲜 || 国示鲜立减
        for (Record kw : InventoryConfig.getKw_fenCangConfig(kw_id, isGSX)) {
            String kwId = kw.getString("KW_ID");
            // The dispatch is the sum of fencang over every configured location, e.g. locations
            // with 12 and 8 give 20.
            quantity = quantity + fencang(outboundDate, proId, kwId);
        }

        return new BigDecimal(quantity);
    }

    @Override
    public BigDecimal disable(String outboundDate, String itemId, String proId, String KW_ID) {
        return super.disable(outboundDate, itemId, proId, KW_ID);
    }

    @Override
    public int weixin(String date, String proId, String KW_ID) {
        if (isNew(date)) {
            // Counts a single day (date as both start and end) for this location and product,
            // restricted to the weixin partner number.
            return (int) StockUtil.getOccupy(date, date, KW_ID, proId, "", Arrays.asList(ChannelUtil.weixinPartnerNo())).sumInt("PRO_COUNT");
        }
        return super.weixin(date, proId, KW_ID);
    }

    @Override
    public int tmall(String date, String proId, String KW_ID) {
        if (isNew(date)) {
            return (int) StockUtil.getOccupy(date, date, KW_ID, proId, "", Arrays.asList(ChannelUtil.tmallPartnerNo())).sumInt("PRO_COUNT");
        }
        return super.tmall(date, proId, KW_ID);
    }

    @Override
    public BigDecimal sold(String outboundDate, String itemId, String proId, String KW_ID) {
        // The total has six parts: operations, channel, ditui, sheJi, buffer plus supply chain,
        // and renli. mendian, weixin, tmall, wuhan and jingdong quantities are not added here.
        int yunying = yunyingToc(outboundDate, proId, KW_ID) + yunyingTob(outboundDate, proId, KW_ID);
        int channel = channelTob(outboundDate, proId, KW_ID) + channelToc(outboundDate, proId, KW_ID);
        int ditui = ditui(outboundDate, proId, KW_ID);
        int sheJi = sheJi(outboundDate, proId, KW_ID);
        int supply = buffer(outboundDate, proId, KW_ID) + supplyChain(outboundDate, proId, KW_ID);
        int renli = renli(outboundDate, proId, KW_ID);

        int sum = yunying + channel + ditui + sheJi + supply + renli;
        return new BigDecimal(sum);

    }

    @Override
    public int mendian(String date, String proId, String KW_ID) {
        // The grouping is set on StockUtil just before the query, so these two calls must stay in
        // this order; mendian also skips the isNew check and filters by store locations instead of
        // partner numbers.
        StockUtil.setStockGroup("PARTNER_NO", false);
        return (int) StockUtil.getOccupy(date, date, KW_ID, proId, "", ChannelUtil.getMendianKwId()).sumInt("PRO_COUNT");
    }

    @Override
    public int buffer(String date, String proId, String KW_ID) {
        return super.buffer(date, proId, KW_ID);
    }

    @Override
    public int channelTob(String date, String proId, String kwIds) {
        if (isNew(date)) {
            // Uses the getOccupy overload that takes date, product, partner numbers and locations,
            // with partner numbers for the configured channelId.
            return (int) StockUtil.getOccupy(date, proId, ChannelUtil.getTobPartnerNo(InventoryConfig.channelId.intValue(), ""), kwIds).sumInt("PRO_COUNT");
        }
        return super.channelTob(date, proId, kwIds);
    }

    @Override
    public int channelToc(String date, String proId, String kwIds) {
        if (isNew(date)) {
            return (int) StockUtil.getOccupy(date, proId, ChannelUtil.getTocPartnerNo(InventoryConfig.channelId.intValue(), ""), kwIds).sumInt("PRO_COUNT");
        }
        return super.channelToc(date, proId, kwIds);
    }

    @Override
    public int channelToc_notfencang(String date, String proId, String planKwId) {
        if (isNew(date)) {
            // Queries the single plan location rather than summing split-warehouse locations, with
            // the same ToC partner numbers as channelToc.
            long quantity = StockUtil.getOccupy(date, date, planKwId, proId, "",
                    ChannelUtil.getTocPartnerNo(InventoryConfig.channelId.intValue(), "")).sumInt("PRO_COUNT");
            return (int) quantity;
        }
        return super.channelToc_notfencang(date, proId, planKwId);
    }

    @Override
    public int wuhan(String date, String proId, String kw_id) {
        if (isNew(date)) {
            // For new dates the wuhan figure comes from the source estimate logic instead of the
            // parent's.
            return GlobalLogics.getSourceEstimate().wuhan(date, proId, kw_id);
        }
        return super.wuhan(date, proId, kw_id);
    }

    @Override
    public int jingdong(String date, String proId, String kw_id) {
        if (isNew(date)) {
            // jingdong contributes zero for new dates.
            return 0;
        }
        return super.jingdong(date, proId, kw_id);
    }

    @Override
    public BigDecimal jieyu(String historyDate, String maxProductionDate, String itemId, String proId, List kwId) {
        if (kwId.isEmpty()) {
            // An empty location list gives zero without querying.
            return BigDecimal.ZERO;
        }
        BigDecimal jieyu = new BigDecimal(
                GlobalLogics.getProInventoryManage().getInventoryHelp().inventory_filter_occupy_pro(maxProductionDate, proId, kwId.get(0) + ""));
        return jieyu;
    }

}
