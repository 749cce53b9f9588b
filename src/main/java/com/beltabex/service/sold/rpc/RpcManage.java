/*
 * Holds the remote-service proxies that the sold module calls and hands them out through getters.
 * There are five, one each for item, production, storage, dispatch configuration and package plan.
 * Each field is filled by @RpcResource using the path string given with it, so callers get all of
 * them from this one Spring component.
 */
package com.beltabex.service.sold.rpc;

import com.beltabex.global.base.web.rpc.RpcResource;
import com.beltabex.service.base.item.web.ItemRpcService;
import com.beltabex.service.deliver.service.PackagePlanService;
import com.beltabex.service.production.web.ProductionRpcService;
import com.beltabex.service.storage.dispatch.service.DispatchConfigService;
import com.beltabex.service.storage.web.StorageRpcService;

import org.springframework.stereotype.Component;

@Component
public class RpcManage {

    /**
     * Each path string names the remote resource bound to the field below it.
     */
    @RpcResource("/itemRpcService")
    ItemRpcService itemRpcService;

    @RpcResource("/productionRpcService")
    ProductionRpcService productionRpcService;

    @RpcResource("/storageRpcService")
    StorageRpcService storageRpcService;

    @RpcResource("/dispatchConfigService")
    DispatchConfigService dispatchConfigService;

    @RpcResource("/packagePlanService")
    PackagePlanService packagePlanService;

    public ItemRpcService getItemRpcService() {
        return itemRpcService;
    }

    public ProductionRpcService getProductionRpcService() {
        return productionRpcService;
    }

    public StorageRpcService getStorageRpcService() {
        return storageRpcService;
    }

    public DispatchConfigService getDispatchConfigService() {
        return dispatchConfigService;
    }

    public PackagePlanService getPackagePlanService() {
        return packagePlanService;
    }
}
