/*
 * Declares data access for a record type BEAN and its item type ITEM; the read methods return
 * beans or lists, while create, createItem, removeById and updateStatus return a Transaction.
 */
package com.beltabex.global.base;

import com.mirifen.repertory.channel.utils.sql.Transaction;

import java.util.List;

public interface Dao <BEAN,ITEM>{
    BEAN getById(String id);

    BEAN getByCode(String code);

    List<BEAN> getList(String top, String keyword, String sort, int type);

    List<ITEM> getItemById(String f_id);

    Transaction create(BEAN bean);

    Transaction createItem(List<? extends ITEM> list);

    /**
     * 根据主键删除信息
     */
    Transaction removeById(String f_id);

    Transaction updateStatus(String orderId, Integer status);
}
