/*
 * Declares item-type operations over a hierarchy of head types and nested children, keyed by id,
 * upper id and a prefix-based inner code.
 */
package com.beltabex.service.base.item.service;

import com.beltabex.service.base.item.bean.bo.ItemTypeBO;

import java.util.List;

public interface ItemTypeService {

    boolean removeById(String id);

    boolean update(ItemTypeBO bo);

    boolean create(ItemTypeBO bo);

    Integer newId();

    List<ItemTypeBO> getItemTypeByUpperId(String upperId);

    List<ItemTypeBO> getItemTypeHeadList();

    ItemTypeBO getById(String itemTypeId);

    ItemTypeBO findHead(String itemTypeId);

    List<String> findChildIdTotal(String itemTypeId);

    List<ItemTypeBO> findChild(String itemTypeId);
}
