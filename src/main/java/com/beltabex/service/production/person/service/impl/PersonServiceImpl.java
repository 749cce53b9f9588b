/*
 * Checks whether a user may act at a required level by comparing that level with the personType in
 * the user's production person record, which it fetches through PersonDao.
 */
package com.beltabex.service.production.person.service.impl;

import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.production.person.bean.PersonBean;
import com.beltabex.service.production.person.dao.PersonDao;
import com.beltabex.service.production.person.service.PersonService;
import com.beltabex.service.production.rpc.RpcManage;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class PersonServiceImpl implements PersonService {

    @Resource
    PersonDao personDao;
    @Resource
    RpcManage rpcManage;

    /**
     * 查询人员信息
     */
    @Override
    public PersonBean getPersonByUserId(String userId) {
        return personDao.getPerson(userId);
    }

    /**
     * 判断人员是否合格(personLevel小于等于 person里的personType,合格否则抛异常)
     */
    @Override
    public void assessAuthority(String userId,int personLevel) throws NotAuthorityException {
        PersonBean person = getPersonByUserId(userId);
        boolean isPassPerson = false;
        if (person != null){
            // The check passes only when a record exists and the required level does not exceed
            // its type: level 2 passes for type 3 and fails for type 1.
            if (personLevel <= person.getPersonType()) isPassPerson = true;
        }
        if (!isPassPerson){
            UserBO userBean = rpcManage.getUserRpcService().getUserById(userId);
            // On failure the user's display name, or 不存在 when the user service finds no user, goes
            // into the NotAuthorityException.
            String userName = userBean ==null?"不存在":userBean.getDisplayName();
            throw ExceptionFactory.newNotAuthorityException(userName);
        }
    }
}
