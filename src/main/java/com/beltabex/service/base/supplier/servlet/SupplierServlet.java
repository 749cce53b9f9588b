/*
 * Serves the supplier detail request. It loads the supplier with its item rows, then gives each
 * row the real-time stock for the requested house and, where the item is known, a stock warning
 * flag.
 */
package com.beltabex.service.base.supplier.servlet;

import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.rpc.RpcServiceCache;
import com.beltabex.service.base.supplier.bean.bo.SupplierBO;
import com.beltabex.service.base.supplier.bean.bo.SupplierItemBO;
import com.beltabex.service.base.supplier.service.SupplierService;
import com.beltabex.service.storage.web.bean.StockVO;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

/**
 * 供应商管理
 */

@Controller
public class SupplierServlet extends PreparedFilterServlet {

    //region 货号管理-供应商管理

    @Resource
    SupplierService supplierService;

    @Resource
    RpcServiceCache rpcServiceCache;

    @WebMethod("v2_supplier/getById")
    public Object getById(JsonParams q) throws NotFoundOrderException {

        String id = q.checkGetString("id");
        String orgHouseId = q.getStringDef("orgHouseId");

        SupplierBO bo = supplierService.getById(id);

        // One stock lookup runs per row, and every row uses the same orgHouseId.
        for (SupplierItemBO e : bo.getSupplierItemList()) {
            StockVO stock = rpcServiceCache.getRealStock(e.getWlId(), orgHouseId);
            ItemBO item = e.getItem();
            if (item == null) {
                e.setStock(stock);
                continue;
            }

            //利用现有库存（实时）/日均用量
            double stockQuantity = stock.getTotalQuantity().doubleValue();
            // Every ItemBO needs dailyUsed and safePeriod set; a null item from the
            // service gets its stock but no warning.
            double dailyUsed = item.getDailyUsed().doubleValue();
            double safePeriod = item.getSafePeriod().doubleValue();

            e.setStock(stock);
            // The warning compares days of stock left with the safe period. For example, 30 in
            // stock at 5 a day gives 6 days, and with a safe period of 7 the row is flagged. When
            // dailyUsed is 0 the division gives Infinity, or NaN when stock is also 0. Both
            // compare false, so no warning is set.
            e.setStockWarning(stockQuantity / dailyUsed <= safePeriod);
        }

        return BackResult.data(bo);
    }

    //endregion

}
