/*
 * Spring service that loads a department through DepartmentDao and wraps the bean in a
 * DepartmentBO. A null result from the DAO becomes a NotFoundOrderException built by
 * ExceptionFactory.
 */
package com.beltabex.service.base.department.service.impl;

import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.base.department.bean.DepartmentBean;
import com.beltabex.service.base.department.bean.bo.DepartmentBO;
import com.beltabex.service.base.department.dao.DepartmentDao;
import com.beltabex.service.base.department.service.DepartmentService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DepartmentServiceImpl implements DepartmentService {

    @Resource
    DepartmentDao departmentDao;

    @Override
    public DepartmentBO getById(String id) throws NotFoundOrderException {
        DepartmentBean bean = departmentDao.getById(id);
        if(bean == null) {
            // A missing row is reported by exception rather than by a null BO, so getById never
            // returns null.
            throw ExceptionFactory.newNotFoundOrder(id);
        }
        DepartmentBO bo = toBO(bean);
        return bo;
    }

    /**
     * Wraps the bean without checking it for null; getById calls this only after its null check.
     */
    public DepartmentBO toBO(DepartmentBean bean) {
        DepartmentBO bo = new DepartmentBO(bean);
        return bo;
    }

}
