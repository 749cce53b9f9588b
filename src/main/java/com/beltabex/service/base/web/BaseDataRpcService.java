/*
 * Exposes supplier, unit and department lookups to remote callers, each delegating to its own
 * service. The supplier and department lookups turn a NotFoundOrderException into a null result,
 * so callers test for null instead of handling the exception.
 */
package com.beltabex.service.base.web;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.web.rpc.RpcService;
import com.beltabex.service.base.department.bean.bo.DepartmentBO;
import com.beltabex.service.base.department.service.DepartmentService;
import com.beltabex.service.base.supplier.bean.bo.SupplierBO;
import com.beltabex.service.base.supplier.service.SupplierService;
import com.beltabex.service.base.unit.bean.bo.UnitBO;
import com.beltabex.service.base.unit.service.UnitService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BaseDataRpcService extends RpcService {

	@Resource
	UnitService unitService;
	
	@Resource
	SupplierService supplierService;
	
	@Resource
	DepartmentService departmentService;

	public SupplierBO getSupplierById(String id) {
		try {
			return supplierService.getById(id);
		} catch (NotFoundOrderException e) {
			return null;
		}
	}

	/**
	 * There is no catch here, so anything unitService.getUnitById throws reaches the caller
	 * unchanged, and its result is passed back as is.
	 */
	public UnitBO getUnitById(Integer unitId) {
		return unitService.getUnitById(unitId);
	}
	
	public DepartmentBO getDepartmentById(String id){
		try {
			return departmentService.getById(id);
		} catch (NotFoundOrderException e) {
			return null;
		}
	}
}
