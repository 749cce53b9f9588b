/*
 * Implements StepService over StepDao, copying each StepBean into a StepBO; getById turns the
 * DAO's null result, which comes from an unparseable id or no live row, into
 * NotFoundOrderException.
 */
package com.beltabex.service.production.step.service.impl;

import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.production.step.bean.StepBean;
import com.beltabex.service.production.step.bean.bo.StepBO;
import com.beltabex.service.production.step.dao.StepDao;
import com.beltabex.service.production.step.service.StepService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class StepServiceImpl implements StepService {

    @Resource
    StepDao stepDao;

    /**
     * Copies the bean instead of casting it, because the DAO returns plain StepBean instances.
     */
    public StepBO toBO(StepBean stepBean){
        StepBO bo = new StepBO(stepBean);
        return bo;
    }

    @Override
    public StepBO getById(String id) throws NotFoundOrderException{
        StepBean bean = stepDao.getById(id);
        if(bean == null){
            throw ExceptionFactory.newNotFoundOrder(id);
        }
        StepBO bo = toBO(bean);
        return bo;
    }

    @Override
    public List<StepBO> getList(){
        // Keeps the DAO's SORT order, and an empty table yields an empty list rather than null.
        List<StepBean> list = stepDao.getList();
        List<StepBO> boList = new ArrayList<StepBO>();
        for(StepBean bean : list){
            StepBO bo = toBO(bean);
            boList.add(bo);
        }
        return boList;
    }

}
