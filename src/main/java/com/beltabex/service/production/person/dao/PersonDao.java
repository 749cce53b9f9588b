/*
 * Reads the t_sys_production_person row whose USER_ID matches the given id, placing the id inside
 * a quoted condition after doubling its backslashes and single quotes.
 */
package com.beltabex.service.production.person.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.beltabex.service.production.person.bean.PersonBean;

import org.springframework.stereotype.Repository;

@Repository
public class PersonDao {

    /**
     * 查询人员信息
     */
    public PersonBean getPerson(String userId){
        // 转义引号和反斜杠,防止SQL注入
        String safeUserId = userId == null ? null : userId.replace("\\", "\\\\").replace("'", "''");
        // toEntity maps the selected columns of the matched row into a PersonBean.
        return SqlEx.dql()
                .select("*")
                .from("t_sys_production_person")
                .where("USER_ID = '"+safeUserId+"'")
                .toEntity(PersonBean.class);
    }
}
