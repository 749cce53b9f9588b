/*
 * Service contract for production steps: lookup by id, which fails when the step is absent, and a
 * list of the steps that are not deleted.
 */
package com.beltabex.service.production.step.service;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.production.step.bean.bo.StepBO;

import java.util.List;

public interface StepService {
    
    StepBO getById(String id) throws NotFoundOrderException;
    
    List<StepBO> getList();
}
