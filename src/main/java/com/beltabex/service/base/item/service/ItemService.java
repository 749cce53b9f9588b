/*
 * Declares the item operations: status checks by item id, filtered and paged item lists, create
 * and update, and lookups by id or by code. Lookups by id or code throw NotFoundOrderException
 * when no item matches. The flags and version counts it exposes are worked out in ItemServiceImpl
 * from the stored status fields.
 */
package com.beltabex.service.base.item.service;

import com.mirifen.basedevss.base.data.Record;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.bean.PageBean;
import com.beltabex.service.base.item.bean.ItemBean;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.item.bean.bo.ItemVersionBO;

import java.util.List;

public interface ItemService {

    /**
     * True only when the item exists and its BOM status equals 1.
     */
    boolean isBomRoot(String itemId);

    boolean isOutProduction(String itemId);

    List<ItemBean> getItemList(int begin, int size, String itemName, String itemTypeId);

    List<ItemBean> getAllItemList(int begin, int size, String itemName, String itemTypeId);

    List<String> getItemIdByType(String itemTypeId);

    PageBean<ItemBean> getItemListBySold(int begin, int size, String itemName, String itemTypeId);

    PageBean<ItemVersionBO> getItemListByBomVersion(int begin, int size, String itemName, String itemTypeId);

    /**
     * Returns whether the write transaction committed successfully.
     */
    boolean createItem(ItemBean itemBean);

    boolean updateItem(ItemBean itemBean);

    List<ItemBO> getItemListById(List<String> itemIdList);

    ItemBO getItemById(String itemId) throws NotFoundOrderException;

    ItemBO getItemByCode(String itemCode) throws NotFoundOrderException;

    boolean updateItemCode(String itemId,String itemCode);

    /**
     * Returns a paging record with row count, page count, current page, page size and the data
     * rows.
     */
    Record getItemList(String WL_CODE,String DEPARTMENT_ID,String WL_MODEL,String WL_TYPE_ID,List<String> FOOT_WL_TYPE_ID,String WL_SPEC,String WL_NAME,String GYS_ID, int page, int count);

}
