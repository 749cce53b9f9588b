/*
 * Contract for reading a production person record by user id and for checking that the person's
 * type reaches a required level.
 */
package com.beltabex.service.production.person.service;

import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.service.production.person.bean.PersonBean;

public interface PersonService {
    /**
     * 查询人员信息
     */
    PersonBean getPersonByUserId(String userId);

    /**
     * 判断人员是否合格(personLevel小于等于 person里的personType,合格否则抛异常)
     */
    void assessAuthority(String userId,int personLevel) throws NotAuthorityException;
}
