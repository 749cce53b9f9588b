/*
 * Implements Source to give the estimated stock of one product for one channel, warehouse set and
 * day. It uses two data paths. One is StockUtil.getEstimate over a one-day range, summing
 * PRO_COUNT. The other is raw SQL summing SJ_COUNT from t_sys_product_kc_sj, filtered by SJ_TYPE,
 * day, product and an optional warehouse list. Several estimate methods first set StockUtil's
 * grouping to PARTNER_NO, and the channel to-B and to-C methods go through the ChannelManage
 * forecast. The BigDecimal quantities, the yunying methods and wuhan return zero here, and
 * EstimateMemberSource overrides some of them.
 */
package com.mirifen.repertory.productEstimate.logic;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.ChannelManage;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.Source;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.repertory.sold.SoldReportUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EstimateSource implements Table,Source {


    // dates on or after 2016-12-26 use the new estimate logic
    @Override
    public boolean isNew(String date) {
        return DateUtils.getDateDiff("2016-12-26", date) >= 0;
    }

    @Override
    public int weixinSmall(String date, String proId, String kw_id) {
        return (int) StockUtil.getEstimate(date, date, kw_id, proId, "", Arrays.asList(ChannelUtil.weixinSmallPartnerNo())).sumInt("PRO_COUNT");
    }

    @Override
    public int otherOnline(String date, String proId, String kw_id) {
        // Third-party online partner numbers come from the SoldReportUtil singleton; otherOffline
        // below uses its offline list the same way.
        List<String> partnerNos = SoldReportUtil.getInstance().getDiSanFangXianShangPartnerNo();
        return (int) StockUtil.getEstimate(date, date, kw_id, proId, "", partnerNos).sumInt("PRO_COUNT");
    }

    @Override
    public int otherOffline(String date, String proId, String kw_id) {
        List<String> partnerNos = SoldReportUtil.getInstance().getDiSanFangXianXiaPartnerNo();
        return (int) StockUtil.getEstimate(date, date, kw_id, proId, "", partnerNos).sumInt("PRO_COUNT");
    }

    @Override
    public int shanghai(String date, String proId, String kwId) {
        // When the Shanghai warehouse is disabled, no query runs and the result is 0. Otherwise
        // the kwId argument is ignored and the configured Shanghai warehouses are used.
        if (!Enable.isEnableShanghaiKw()) {
            return 0;
        }
        return fencang(date, proId, InventoryConfig.getShanghaiKw());
    }

    @Override
    public int fencang(String date, String proId, String kwId) {
        // The grouping is set through a static call rather than passed to getEstimate, so it has
        // to run before the query.
        StockUtil.setStockGroup("PARTNER_NO", false);
        return (int) StockUtil.getEstimate(date, date, SqlUtils.joinUnique(",", kwId), proId, "", new ArrayList<String>()).sumInt("PRO_COUNT");
    }

    @Override
    public int sheJi(String date, String proId, String kwId) {
        StockUtil.setStockGroup("PARTNER_NO", false);
        int quantity = (int) StockUtil.getEstimate(date, date, kwId, proId, InventoryConfig.sheJi + "", new ArrayList<String>()).sumInt("PRO_COUNT");
        return quantity;
    }

    @Override
    public int weixin(String date, String proId, String kwId) {
        // The day and product values are escaped with sqlValue, while the warehouse list is
        // formatted by Constants.formatString. tmall below builds the identical query, so both
        // methods read the same yunying rows.
        String sql = "SELECT SUM(SJ_COUNT) AS QUANTITY FROM t_sys_product_kc_sj WHERE SJ_TYPE = '" + InventoryConfig.yunyingId + "' AND YEAR_MONTH_DAY='" + sqlValue(date) + "' AND PRO_ID='" + sqlValue(proId) + "' ";
        // An empty warehouse string adds no KW_ID filter, so the sum covers every warehouse for
        // that day and product.
        if (kwId.length() > 0) {
            sql += " AND KW_ID IN (" + Constants.formatString(kwId) + ") ";
        }
        return (int) Q.map(sql).getInt("QUANTITY");
    }

    @Override
    public int tmall(String date, String proId, String kwId) {
        String sql = "SELECT SUM(SJ_COUNT) AS QUANTITY FROM t_sys_product_kc_sj WHERE SJ_TYPE = '" + InventoryConfig.yunyingId + "' AND YEAR_MONTH_DAY='" + sqlValue(date) + "' AND PRO_ID='" + sqlValue(proId) + "' ";
        if (kwId.length() > 0) {
            sql += " AND KW_ID IN (" + Constants.formatString(kwId) + ") ";
        }
        return (int) Q.map(sql).getInt("QUANTITY");
    }

    @Override
    public int ditui(String date, String proId, String kw_id) {
        StockUtil.setStockGroup("PARTNER_NO", false);
        int quantity = (int) StockUtil.getEstimate(date, date, kw_id, proId, InventoryConfig.diTuiId + "", new ArrayList<String>()).sumInt("PRO_COUNT");
        return quantity;
    }

    @Override
    public int yunyingTob(String date, String proId, String kwIds) {
        return 0;
    }

    @Override
    public int yunyingToc(String date, String proId, String kwIds) {
        return 0;
    }

    @Override
    public int mendian(String date, String proId, String kw_id) {
        // This is the same SQL shape as weixin, but it filters SJ_TYPE on the store type id;
        // buffer below uses the buffer type id.
        String sql = "SELECT SUM(SJ_COUNT) AS QUANTITY FROM t_sys_product_kc_sj WHERE YEAR_MONTH_DAY='" + sqlValue(date) + "' AND PRO_ID='" + sqlValue(proId) + "' AND SJ_TYPE = '" + InventoryConfig.menDianId + "' ";
        if (kw_id.length() > 0) {
            sql += " AND KW_ID IN (" + Constants.formatString(kw_id) + ") ";
        }
        return (int) Q.map(sql).getInt("QUANTITY");
    }

    @Override
    public int renli(String date, String proId, String kw_id) {
        StockUtil.setStockGroup("PARTNER_NO",false);
        return  (int) StockUtil.getEstimate(date,date,kw_id,proId,InventoryConfig.renLi+"",new ArrayList<String>()).sumInt("PRO_COUNT");
    }

    @Override
    public int supplyChain(String date, String proId, String kw_id) {
        StockUtil.setStockGroup("PARTNER_NO",false);
        return (int) StockUtil.getEstimate(date,date,kw_id,proId,InventoryConfig.supplyChain+"",new ArrayList<String>()).sumInt("PRO_COUNT");
    }

    @Override
    public int buffer(String date, String proId, String kw_id) {
        String sql = "SELECT SUM(SJ_COUNT) AS QUANTITY FROM t_sys_product_kc_sj WHERE YEAR_MONTH_DAY='" + sqlValue(date) + "' AND PRO_ID='" + sqlValue(proId) + "' AND SJ_TYPE = '" + InventoryConfig.buffer + "'";
        if (kw_id.length() > 0) {
            sql += " AND KW_ID IN (" + Constants.formatString(kw_id) + ") ";
        }
        return (int) Q.map(sql).getInt("QUANTITY");
    }

    @Override
    public int channelTob(String date, String proId, String kwIds) {
        ChannelManage manage = GlobalLogics.getChannelManage();
        // The partner numbers are the PARTNER_NUMBER column of the channel's to-B brands. The
        // warehouse string is passed to the forecast as given, with no default for empty.
        String[] partnerNo = manage.getPartner().query_brand_tob(InventoryConfig.channelId, "").getStringColumnValue("PARTNER_NUMBER");
        return manage.getForecast().sum_forecast(kwIds, date, proId, partnerNo);
    }

    @Override
    public int channelToc(String date, String proId, String kwIds) {
        ChannelManage manage = GlobalLogics.getChannelManage();
        String[] partnerNo = manage.getPartner().query_brand_toc(InventoryConfig.channelId, "").getStringColumnValue("PARTNER_NUMBER");
        return manage.getForecast().sum_forecast(kwIds, date, proId, partnerNo);
    }

    @Override
    public int channelToc_notfencang(String date, String proId, String planKwId) {
        // The planned warehouse ids are used directly, with no empty-string fallback and no
        // grouping call before the query.
        long quantity = StockUtil.getEstimate(date, date, planKwId, proId, "", ChannelUtil.getTocPartnerNo(InventoryConfig.channelId, "")).sumInt("PRO_COUNT");
        return (int) quantity;
    }

    @Override
    public int wuhan(String date, String proId, String kw_id) {
        return 0;
    }

    @Override
    public int jingdong(String date, String proId, String kw_id) {
        return GlobalLogics.getSourceFact().jingdong(date, proId, kw_id);
    }

    @Override
    public BigDecimal sold(String outboundDate, String itemId, String proId, String kw_id) {
        // sold, dispatch, disable, jieyu and chanliang all return zero in this estimate source,
        // whatever their arguments.
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal dispatch(String outboundDate, String itemId, String proId, String kw_id) {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal disable(String outboundDate, String itemId, String proId, String kw_id) {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal jieyu(String historyDate, String maxProductionDate, String itemId, String proId, List kwId) {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal chanliang(String productionDate, String itemId, String proId, String kwId) {
        return BigDecimal.ZERO;
    }

    private static String sqlValue(String value) {
        // Backslashes are doubled and single quotes doubled, so a\b'c becomes a\\b''c; a null
        // input comes back as null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
}
