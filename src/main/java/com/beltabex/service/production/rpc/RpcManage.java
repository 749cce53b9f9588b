/*
 * Holds six remote-service clients, each marked with @RpcResource and a service path, and hands
 * them out through plain getters. RpcServiceCache reaches the item, warehouse and base-data
 * clients only through these getters.
 */
package com.beltabex.service.production.rpc;

import com.beltabex.global.base.web.rpc.RpcResource;
import com.beltabex.service.base.item.web.ItemRpcService;
import com.beltabex.service.base.user.web.UserRpcService;
import com.beltabex.service.base.web.BaseDataRpcService;
import com.beltabex.service.sold.web.SoldRpcService;
import com.beltabex.service.storage.web.StorageRpcService;
import com.beltabex.service.storage.web.WarehouseRpcService;

import org.springframework.stereotype.Component;

@Component
public class RpcManage {

	@RpcResource("/itemRpcService")
	ItemRpcService itemRpcService;

	@RpcResource("/storageRpcService")
	StorageRpcService storageRpcService;

	@RpcResource("/userRpcService")
	UserRpcService userRpcService;

	@RpcResource("/warehouseRpcService")
	WarehouseRpcService warehouseRpcService;

	@RpcResource("/baseDataRpcService")
	BaseDataRpcService baseDataRpcService;

	@RpcResource("/soldRpcService")
	SoldRpcService soldRpcService;

	/**
	 * Plain accessors with no null check; RpcServiceCache calls neither the sold getter nor the
	 * user getter.
	 */
	public SoldRpcService getSoldRpcService() {
		return soldRpcService;
	}

	public BaseDataRpcService getBaseDataRpcService() {
		return baseDataRpcService;
	}

	public ItemRpcService getItemRpcService() {
		return itemRpcService;
	}

	public StorageRpcService getStorageRpcService() {
		return storageRpcService;
	}

	public UserRpcService getUserRpcService() {
		return userRpcService;
	}

	public WarehouseRpcService getWarehouseRpcService() {
		return warehouseRpcService;
	}


}
