/*
 * Holds three remote service references, each bound through @RpcResource to its own path, and
 * hands them out through getters. The class never assigns these fields itself, so their values
 * come only from that annotation's injection.
 */
package com.beltabex.service.base.rpc;

import com.beltabex.global.base.web.rpc.RpcResource;
import com.beltabex.service.sold.web.SoldRpcService;
import com.beltabex.service.storage.web.StorageRpcService;
import com.beltabex.service.storage.web.WarehouseRpcService;

import org.springframework.stereotype.Component;

@Component
public class RpcManage 
{
	@RpcResource(value="/storageRpcService")
	StorageRpcService storageRpcService;
	
	@RpcResource(value="/warehouseRpcService")
	WarehouseRpcService warehouseRpcService;
	
	@RpcResource(value="/soldRpcService")
	SoldRpcService soldRpcService;

	
	
	public SoldRpcService getSoldRpcService() {
		return soldRpcService;
	}

	public StorageRpcService getStorageRpcService()
	{
		return storageRpcService;
	}
	
	public WarehouseRpcService getWarehouseRpcService()
	{
		return warehouseRpcService;
	}
}
