/*
 * Builds a supplier business object from its stored row and attaches the supplier's item rows,
 * each joined to its item record from ItemService. getById runs toBO and then getItemById, so one
 * request makes one supplier query, one item-list query and one item lookup per row. An empty or
 * unknown id ends the call with NotFoundOrderException before any item work.
 */
package com.beltabex.service.base.supplier.service.impl;

import com.mirifen.common.StringUtil;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.item.service.ItemService;
import com.beltabex.service.base.supplier.bean.SupplierBean;
import com.beltabex.service.base.supplier.bean.SupplierItemBean;
import com.beltabex.service.base.supplier.bean.bo.SupplierBO;
import com.beltabex.service.base.supplier.bean.bo.SupplierItemBO;
import com.beltabex.service.base.supplier.dao.SupplierDao;
import com.beltabex.service.base.supplier.service.SupplierService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class SupplierServiceImpl implements SupplierService {

    @Resource
    SupplierDao supplierDao;

    @Resource
    ItemService itemService;

    @Override
    public SupplierBO getById(String id) throws NotFoundOrderException {
        // Empty ids are rejected before any query, with the same exception as a missing row.
        if (StringUtil.isEmpty(id)) {
            throw ExceptionFactory.newNotFoundOrder(id);
        }

        SupplierBean bean = supplierDao.getSupplierById(id);
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(id);
        }

        SupplierBO bo = toBO(bean);
        // The item list is keyed by the row's GysId, the same value toBO copies into supplierId.
        bo.setSupplierItemList(getItemById(bo.getGysId()));

        return bo;
    }

    @Override
    public List<SupplierItemBO> getItemById(String supplierId) {
        List<SupplierItemBean> itemList = supplierDao.getItemById(supplierId);
        List<SupplierItemBO> list = new ArrayList<>();
        for (SupplierItemBean e : itemList) {
            SupplierItemBO bo = new SupplierItemBO(e);
            ItemBO item;
            try {
                item = itemService.getItemById(bo.getWlId());
            } catch (NotFoundOrderException e1) {
                // An item that cannot be found leaves its row in the list with a null item instead
                // of failing the whole call, so callers must handle that null.
                item = null;
            }
            bo.setItem(item);
            list.add(bo);
        }
        return list;
    }

    public SupplierBO toBO(SupplierBean bean) {
        SupplierBO bo = new SupplierBO(bean);
        bo.setSupplierId(bean.getGysId());
        return bo;
    }
}
