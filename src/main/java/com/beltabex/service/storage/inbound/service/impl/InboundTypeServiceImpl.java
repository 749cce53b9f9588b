/*
 * Builds inbound-type trees from DAO rows. A type whose upper id equals its own id is a head, and
 * every other type points to its parent through that upper id. The listing methods turn each row
 * into a business object and attach its parent chain through repeated lookups. They then fill in
 * its children by recursing on its own id.
 */
package com.beltabex.service.storage.inbound.service.impl;

import com.beltabex.service.storage.inbound.bean.InboundTypeBean;
import com.beltabex.service.storage.inbound.bean.bo.InboundTypeBO;
import com.beltabex.service.storage.inbound.dao.InboundTypeDao;
import com.beltabex.service.storage.inbound.service.InboundTypeService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class InboundTypeServiceImpl implements InboundTypeService {

    @Resource
    InboundTypeDao inboundTypeDao;

    @Override
    public List<InboundTypeBO> getInboundTypeByUpperId(String upperId) {
        List<InboundTypeBean> list = inboundTypeDao.getInboundTypeByUpperId(upperId);
        List<InboundTypeBO> boList = new ArrayList<>();
        for (InboundTypeBean bean : list) {
            InboundTypeBO bo = toBO(bean);
            // Depth-first: each child's whole subtree is loaded before the next sibling, costing
            // one DAO query per node plus the parent lookups made in toBO.
            bo.setInboundTypeList(this.getInboundTypeByUpperId(bo.getInboundTypeId()));
            boList.add(bo);
        }
        return boList;
    }

    @Override
    public List<InboundTypeBO> getInboundTypeHeadList() {
        List<InboundTypeBean> list = inboundTypeDao.getInboundTypeHeadList();
        List<InboundTypeBO> boList = new ArrayList<>();
        for (InboundTypeBean bean : list) {
            InboundTypeBO bo = toBO(bean);
            bo.setInboundTypeList(this.getInboundTypeByUpperId(bo.getInboundTypeId()));
            boList.add(bo);
        }
        return boList;
    }

    public InboundTypeBO toBO(InboundTypeBean bean) {
        InboundTypeBO bo = new InboundTypeBO(bean);
        // Heads end the upward walk. For any other type, getById calls back into toBO, so the
        // whole ancestor chain is loaded; e.g. for C→B→A (A a head), C.upper is B and B.upper is
        // A.
        if (!this.isHead(bean)) {
            bo.setUpperInboundType(this.getById(bo.getUpperId()));
        }
        return bo;
    }

    public boolean isHead(InboundTypeBean bean) {
        if (!bean.getUpperId().equals(bean.getInboundTypeId())) {
            return false;
        }
        return true;
    }

    @Override
    public InboundTypeBO getById(String inboundTypeId) {
        InboundTypeBean bean = inboundTypeDao.getById(inboundTypeId);
        if (bean == null) {
            return null;
        }
        InboundTypeBO bo = this.toBO(bean);
        return bo;
    }

    @Override
    public InboundTypeBO findHead(String inboundTypeId) {
        InboundTypeBO bo = this.getById(inboundTypeId);
        // Each pass replaces bo with its parent, re-read through getById, so one query is made per
        // level climbed.
        while (true) {
            if (this.isHead(bo)) {
                break;
            }

            bo = this.getById(bo.getUpperId());
        }
        return bo;
    }

}
