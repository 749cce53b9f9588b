/*
 * Static shortcuts that fetch the OrderService, PsiService and SkuService instances from
 * Global.get() by class, repeating the lookup on every call.
 */
package com.mirifen.repertory.channel.utils.http;

import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.materialPsi.service.PsiService;
import com.mirifen.repertory.offlineOrder.service.OrderService;
import com.mirifen.service.report.service.SkuService;

public class GlobalService {
    private GlobalService() {
    }

    public static OrderService getOrder() {
        return Global.get().getInstance(OrderService.class);
    }

    public static PsiService getPsi() {
        return Global.get().getInstance(PsiService.class);
    }

    public static SkuService getSku() {
        return Global.get().getInstance(SkuService.class);
    }
}
