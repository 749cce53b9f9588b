/*
 * Wraps remote warehouse and stock lookups in Invoker objects and runs them through
 * ServiceCache.cacheInvoke, passing 30L with each. Each Invoker pairs the remote call in invoke
 * with a key built from keyHead, the method name and the arguments, so repeated calls with equal
 * arguments share one key.
 */
package com.beltabex.service.base.rpc;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.web.rpc.cache.Invoker;
import com.beltabex.global.base.web.rpc.cache.ServiceCache;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.web.bean.StockVO;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class RpcServiceCache 
{
	@Resource
	ServiceCache serviceCache;
	
	@Resource
	RpcManage rpcManage;
	
	private String keyHead = "base.RpcServiceCache.";
	
	public WarehouseBO getWarehouseById(final String houseId)
	{
		Invoker invoker = new Invoker()
		{
			@Override
			public WarehouseBO invoke() {
				// The catch means the remote call hands back null for an unknown warehouse instead
				// of throwing.
				try {
					return rpcManage.getWarehouseRpcService().getWarehouseById(houseId);
				} catch (NotFoundOrderException e) {
					return null;
				}
			}

			@Override
			public Object getKey() {
				// With houseId "W1", the key is "base.RpcServiceCache.getWarehouseByIdW1".
				return keyHead + "getWarehouseById" + houseId;
			}
		};
		
		return (WarehouseBO) serviceCache.cacheInvoke(30L, invoker);
	}
	
	public StockVO getRealStock(String itemId, String orgHouseId){
    	// The arguments are copied into final locals so that the anonymous Invoker can capture
    	// them.
    	final String _item_id=itemId;
    	final String _org_house_id=orgHouseId;
    	Invoker invoker=new Invoker(){
    		public StockVO invoke(){
        		return rpcManage.getStorageRpcService().getRealStock(_item_id,_org_house_id);
        	}    
    		public Object getKey(){
    			// The arguments are appended with no separator, so ("A1","H2") gives the key
    			// "base.RpcServiceCache.getRealStockA1H2".
    			return keyHead+"getRealStock"+_item_id+_org_house_id;
    		}
    	};
    	return (StockVO) serviceCache.cacheInvoke(30L, invoker);
	}
}
