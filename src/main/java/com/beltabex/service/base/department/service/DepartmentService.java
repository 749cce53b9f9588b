/*
 * Contract for fetching a department business object by id, with lookup failure declared as
 * NotFoundOrderException.
 */
package com.beltabex.service.base.department.service;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.base.department.bean.bo.DepartmentBO;

public interface DepartmentService {

    DepartmentBO getById(String id) throws NotFoundOrderException;


}
