/*
 * Declares the contract for generating a new MRX code and for computing an MrxBO from a production
 * node.
 */
package com.beltabex.service.production.flow.service;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.production.core.data.bean.Node;
import com.beltabex.service.production.flow.bean.bo.MrxBO;

/**
 * 组装主计划用料详情服务类
 */
public interface MrxService {

    public String newCode();

    public MrxBO countToMrx(Node node) throws NotFoundOrderException;

}
