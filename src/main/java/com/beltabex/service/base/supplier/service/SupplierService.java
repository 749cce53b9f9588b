/*
 * Declares the supplier lookups: one supplier by id, which can fail with NotFoundOrderException,
 * and the item rows linked to a supplier id.
 */
package com.beltabex.service.base.supplier.service;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.base.supplier.bean.bo.SupplierBO;
import com.beltabex.service.base.supplier.bean.bo.SupplierItemBO;

import java.util.List;

public interface SupplierService {

    SupplierBO getById(String id) throws NotFoundOrderException;

    List<SupplierItemBO> getItemById(String supplierId);

}
