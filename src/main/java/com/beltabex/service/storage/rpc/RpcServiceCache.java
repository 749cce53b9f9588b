/*
 * Routes four RpcManage lookups through ServiceCache.cacheInvoke. Each method builds an anonymous
 * Invoker: invoke makes the remote call and getKey names the entry. The method then passes 30L and
 * the invoker to cacheInvoke and casts the Object it returns to the lookup's type.
 */
package com.beltabex.service.storage.rpc;

import com.beltabex.global.base.web.rpc.cache.Invoker;
import com.beltabex.global.base.web.rpc.cache.ServiceCache;
import com.beltabex.service.base.department.bean.bo.DepartmentBO;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.unit.bean.bo.UnitBO;
import com.beltabex.service.base.user.bean.bo.UserBO;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class RpcServiceCache {

	@Resource ServiceCache serviceCache;
	
	@Resource RpcManage rpcManage;
	
	/**
	 * Every key is this prefix plus the method name plus the id. For example, getItemById with id
	 * 42 gives storage.RpcServiceCache.getItemById42. The method name keeps a department and a
	 * user with the same id on different keys, and a null id is joined as the text null.
	 */
	private String keyHead = "storage.RpcServiceCache.";
	
	
	public ItemBO getItemById(String itemId){
		Invoker invoker = new Invoker(){
			@Override
			public ItemBO invoke() {
				// itemId is captured by the anonymous class, so the parameter must stay
				// effectively final.
				return rpcManage.getItemRpcService().getItemById(itemId);
			}
			@Override
			public Object getKey() {
				return keyHead+"getItemById"+itemId;
			}
		};
		// The cast must match what invoke returns for this key, otherwise a ClassCastException is
		// thrown; the other three methods follow the same pattern with the same 30L.
		return (ItemBO) serviceCache.cacheInvoke(30L, invoker);
	}
	
	
	public UnitBO getUnitById(Integer unitId){
		Invoker invoker = new Invoker(){
			@Override
			public UnitBO invoke() {
				return rpcManage.getBaseDataRpcService().getUnitById(unitId);
			}

			@Override
			public Object getKey() {
				return keyHead+"getUnitById"+unitId;
			}
		};
		return (UnitBO) serviceCache.cacheInvoke(30L, invoker);
	}
	
	
	public DepartmentBO getDepartmentById(String id){
		Invoker invoker = new Invoker(){
			@Override
			public DepartmentBO invoke() {
				return rpcManage.getBaseDataRpcService().getDepartmentById(id);
			}
			@Override
			public Object getKey() {
				return keyHead+"getDepartmentById"+id;
			}
		};
		return (DepartmentBO) serviceCache.cacheInvoke(30L, invoker);
	}
	
	
	public UserBO getUserById(String id){
		Invoker invoker = new Invoker(){
			@Override
			public UserBO invoke() {
				return rpcManage.getUserRpcService().getUserById(id);
			}

			@Override
			public Object getKey() {
				return keyHead+"getUserById"+id;
			}
		};
		return (UserBO) serviceCache.cacheInvoke(30L, invoker);
	}
}
