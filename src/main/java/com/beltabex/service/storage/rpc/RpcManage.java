/*
 * Holds the remote service clients the storage module uses, one field per service. Each field is
 * filled by @RpcResource from the path in its annotation and handed out by a plain getter. As a
 * Spring component it is shared by callers such as ReviewServlet and RpcServiceCache, and calls
 * through it go to the remote service directly without caching.
 */
package com.beltabex.service.storage.rpc;

import com.beltabex.global.base.web.rpc.RpcResource;
import com.beltabex.service.base.item.web.ItemRpcService;
import com.beltabex.service.base.user.web.UserRpcService;
import com.beltabex.service.base.web.BaseDataRpcService;
import com.beltabex.service.deliver.web.DeliverRpcService;
import com.beltabex.service.production.web.ProductionRpcService;
import com.beltabex.service.sold.web.SoldRpcService;

import org.springframework.stereotype.Component;

@Component
public class RpcManage {
	
	@RpcResource("/productionRpcService") ProductionRpcService productionRpcService;
	@RpcResource("/userRpcService") UserRpcService userRpcService;
	@RpcResource("/itemRpcService") ItemRpcService itemRpcService;
	@RpcResource("/baseDataRpcService") BaseDataRpcService baseDataRpcService;
	@RpcResource("/soldRpcService") SoldRpcService soldRpcService;
	@RpcResource("/deliverRpcService") DeliverRpcService deliverRpcService;
	
	
	/**
	 * Named getProductionService rather than following the getXxxRpcService pattern of the other
	 * five getters, so callers must use this exact name.
	 */
	public ProductionRpcService getProductionService(){
		return this.productionRpcService;
	}
	
	
	public UserRpcService getUserRpcService(){
		return this.userRpcService;
	}
	
	public ItemRpcService getItemRpcService(){
		return this.itemRpcService;
	}
	
	public BaseDataRpcService getBaseDataRpcService(){
		return this.baseDataRpcService;
	}
	
	public SoldRpcService getSoldRpcService(){
		return this.soldRpcService;
	}
	
	public DeliverRpcService getDeliverRpcService(){
		return this.deliverRpcService;
	}
}
