/*
 * Exposes item and item-type lookups as an RpcService by passing each call unchanged to the
 * injected ItemService or ItemTypeService. The two single-item lookups turn a
 * NotFoundOrderException into a null result, so remote callers test for null. Every other method
 * hands back the services' results and exceptions as they are.
 */
package com.beltabex.service.base.item.web;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.web.rpc.RpcService;
import com.beltabex.service.base.item.bean.ItemBean;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.item.bean.bo.ItemTypeBO;
import com.beltabex.service.base.item.service.ItemService;
import com.beltabex.service.base.item.service.ItemTypeService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ItemRpcService extends RpcService{
	
    @Resource
    ItemService itemService;
    
    @Resource
    ItemTypeService itemTypeService;
    
    public ItemTypeBO getItemTypeById(String itemTypeId)
    {
    	return itemTypeService.getById(itemTypeId);
    }
    
    public List<ItemTypeBO> findChildType(String itemTypeId)
    {
    	return itemTypeService.findChild(itemTypeId);
    }
	
    /**
     * A missing id yields null rather than an exception; any other exception still propagates to
     * the caller.
     */
    public ItemBO getItemById(String itemId)
    {
    	try{
    		return itemService.getItemById(itemId);
    	}
    	catch(NotFoundOrderException e)
    	{
    		return null;
    	}
    }
    
    /**
     * Follows the same null-on-missing rule as getItemById, keyed by code instead of id.
     */
    public ItemBO getItemByCode(String itemCode)
    {
    	try{
    		return itemService.getItemByCode(itemCode);
    	}
    	catch(NotFoundOrderException e)
    	{
    		return null;
    	}
    }
    
    public Boolean isOutProduction(String itemId)
    {
    	return itemService.isOutProduction(itemId);
    }
        
    /**
     * The service receives begin and size as they are, and this layer does no range checks on
     * them.
     */
    public List<ItemBean>getItemList(int begin, int size, String itemName, String itemTypeId){
    	return itemService.getItemList(begin, size, itemName, itemTypeId);
    }
 
    public List<ItemBean> getAllItemList(int begin, int size, String itemName, String itemTypeId)
    {
    	return itemService.getAllItemList(begin, size, itemName, itemTypeId);
    }
    
    /**
     * The list comes straight from ItemService, and nothing is filtered or copied here.
     */
    public List<String>getItemIdByType(String itemTypeId){
    	List<String> itemIdList = itemService.getItemIdByType(itemTypeId);
    	return itemIdList;
    }
    
    public boolean isBomRoot(String itemId) {  
    	return itemService.isBomRoot(itemId);
    }
}
