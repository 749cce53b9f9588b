/*
 * Reads one department row from t_sys_user_department by its id and maps it to a DepartmentBean.
 */
package com.beltabex.service.base.department.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.beltabex.service.base.department.bean.DepartmentBean;

import org.springframework.stereotype.Repository;

@Repository
public class DepartmentDao {

    // 转义拼接进SQL字符串的值
    private static String escape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    public DepartmentBean getById(String id) {
        // The id is escaped and quoted into the WHERE text, and limit 1 keeps at most one row. The
        // result is returned unchecked; DepartmentServiceImpl treats null as not found.
        DepartmentBean bean = SqlEx.dql()
                .select("*")
                .from("t_sys_user_department")
                .where("DEPARTMENT_ID = '" + escape(id) + "'")
                .limit(1L)
                .toEntity(DepartmentBean.class);
        return bean;
    }

}
