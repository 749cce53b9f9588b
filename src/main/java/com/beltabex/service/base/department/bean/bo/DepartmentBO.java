/*
 * Department business object, made empty or from a DepartmentBean handed to the parent
 * constructor.
 */
package com.beltabex.service.base.department.bean.bo;

import com.beltabex.service.base.department.bean.DepartmentBean;

public class DepartmentBO extends DepartmentBean {
    public DepartmentBO(){}
    public DepartmentBO(DepartmentBean departmentBean) { super(departmentBean); }
}
