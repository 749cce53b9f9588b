/*
 * Routes remote item, warehouse and department lookups through ServiceCache. Each public method
 * builds an anonymous Invoker: its invoke makes the remote call through RpcManage, and its getKey
 * names the cache entry. The method then hands the Invoker to serviceCache.cacheInvoke with 30L
 * and casts the returned Object back to the expected type. The method parameter is captured by the
 * anonymous class, so it must stay effectively final.
 */
package com.beltabex.service.production.rpc;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.web.rpc.cache.Invoker;
import com.beltabex.global.base.web.rpc.cache.ServiceCache;
import com.beltabex.service.base.department.bean.bo.DepartmentBO;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.item.bean.bo.ItemTypeBO;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class RpcServiceCache {

	@Resource
	ServiceCache serviceCache;

	@Resource
	RpcManage rpcManage;

	/**
	 * Prefix of every cache key, which is keyHead + method name + argument; itemId A7 gives
	 * production.RpcServiceCache.getItemByIdA7.
	 */
	private String keyHead = "production.RpcServiceCache.";

	public ItemBO getItemById(String itemId) {
		Invoker invoker = new Invoker() {
			@Override
			public ItemBO invoke() {
				return rpcManage.getItemRpcService().getItemById(itemId);
			}
			@Override
			public Object getKey() {
				// The method name in the key keeps the getItemById and isOutProduction entries for
				// the same itemId apart.
				return keyHead + "getItemById" + itemId;
			}
		};
		return (ItemBO) serviceCache.cacheInvoke(30L, invoker);
	}

	public Boolean isOutProduction(String itemId) {
		Invoker invoker = new Invoker() {
			@Override
			public Boolean invoke() {
				return rpcManage.getItemRpcService().isOutProduction(itemId);
			}
			@Override
			public Object getKey() {
				return keyHead + "isOutProduction" + itemId;
			}
		};
		return (Boolean) serviceCache.cacheInvoke(30L, invoker);
	}
	
	public WarehouseBO getWarehouseById(String houseId) {
		Invoker invoker = new Invoker() {
			@Override
			public WarehouseBO invoke() {
				// A warehouse the remote side reports as not found comes back as null instead of
				// an exception, so callers get null for an unknown houseId.
				try {
					return rpcManage.getWarehouseRpcService().getWarehouseById(houseId);
				} catch (NotFoundOrderException e) {
					return null;
				}
			}
			@Override
			public Object getKey() {
				return keyHead + "getWarehouseById" + houseId;
			}
		};
		return (WarehouseBO) serviceCache.cacheInvoke(30L, invoker);
	}
	
	public DepartmentBO getDepartmentById(String id) {
		Invoker invoker = new Invoker() {
			@Override
			public DepartmentBO invoke() {
				return rpcManage.getBaseDataRpcService().getDepartmentById(id);
			}
			@Override
			public Object getKey() {
				return keyHead + "getDepartmentById" + id;
			}
		};
		return (DepartmentBO) serviceCache.cacheInvoke(30L, invoker);
	}
	
	public ItemTypeBO getItemTypeById(String id) {
		Invoker invoker = new Invoker() {
			@Override
			public ItemTypeBO invoke() {
				return rpcManage.getItemRpcService().getItemTypeById(id);
			}
			@Override
			public Object getKey() {
				return keyHead + "getItemTypeById" + id;
			}
		};
		return (ItemTypeBO) serviceCache.cacheInvoke(30L, invoker);
	}
	
	@SuppressWarnings("unchecked")
	public List<ItemTypeBO> findChildType(String id) {
		Invoker invoker = new Invoker() {
			@Override
			public List<ItemTypeBO> invoke() {
				return rpcManage.getItemRpcService().findChildType(id);
			}
			@Override
			public Object getKey() {
				return keyHead + "findChildType" + id;
			}
		};
		// Unchecked cast: the cache returns Object, and the element type of the list is not
		// verified here.
		return (List<ItemTypeBO>) serviceCache.cacheInvoke(30L, invoker);
	}
}
