/*
 * Computes per-day stock figures as BigDecimal values by building on OccupyMemberSource, whose
 * sales total it reuses unchanged. dispatch, disable and jieyu each check
 * Enable.isEnableNewProductionPlan first. With the flag off they hand back to the parent chain.
 * With it on they ask StorageRpcService, obtained through Global, for totals of the
 * BEIJING_ORG_HOUSE warehouse keyed by date and itemId, so proId and the location arguments play
 * no part. chanliang skips the flag check and always reads the production factory's recorded
 * quantity.
 */
package com.mirifen.repertory.productInventory.logic;

import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.productInventory.Source;
import com.beltabex.service.storage.web.StorageRpcService;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class FactSource extends OccupyMemberSource {

    @Override
    public BigDecimal sold(String outboundDate, String itemId, String proId, String kw_id) {
        return super.sold(outboundDate, itemId, proId, kw_id);
    }

    @Override
    public BigDecimal dispatch(String outboundDate, String itemId, String proId, String kw_id) {
        if (!Enable.isEnableNewProductionPlan()) {
            // With the flag off, the parent dispatch sees the same flag and returns zero, so this
            // branch always yields zero.
            return super.dispatch(outboundDate, itemId, proId, kw_id);
        }
        return Global.get().getInstance(StorageRpcService.class).sumOutboundDispatchDis(outboundDate, itemId, BEIJING_ORG_HOUSE);
    }

    @Override
    public BigDecimal disable(String outboundDate, String itemId, String proId, String kw_id) {
        if (!Enable.isEnableNewProductionPlan()) {
            return super.disable(outboundDate, itemId, proId, kw_id);
        }
        StorageRpcService storageRpcService = Global.get().getInstance(StorageRpcService.class);
        BigDecimal disable = storageRpcService.sumInventoryRackDisable(outboundDate, itemId, BEIJING_ORG_HOUSE);
        BigDecimal outbound = storageRpcService.sumOutboundDisable(outboundDate, itemId, BEIJING_ORG_HOUSE);
        // Unusable stock is rack-level disabled inventory plus disabled outbound for the same
        // date, item and warehouse, e.g. 5 + 3 gives 8.
        return disable.add(outbound);
    }

    @Override
    public BigDecimal jieyu(String historyDate, String maxProductionDate, String itemId, String proId, List kwId) {
        if (!Enable.isEnableNewProductionPlan()) {
            // The parent computes the balance through InventoryHelp.inventory_filter_occupy_pro
            // with the first entry of kwId, while the path below uses only historyDate and itemId.
            return super.jieyu(historyDate, maxProductionDate, itemId, proId, kwId);
        }
        //新系统不区分分仓 直接按城市结余
        BigDecimal jieyu = Global.get().getInstance(StorageRpcService.class).sumInventoryOrgHouse(historyDate, itemId, Source.BEIJING_ORG_HOUSE);
        return jieyu;
    }

    @Override
    public BigDecimal chanliang(String productionDate, String itemId, String proId, String kwId) {
        // The factory quantity is selected by date, proId and kwId; itemId is not used here.
        BigDecimal shijichanliang = new BigDecimal(GlobalLogics.getProduction_factory().query_productionProQuantity(productionDate, proId, kwId));
        return shijichanliang;
    }
}
