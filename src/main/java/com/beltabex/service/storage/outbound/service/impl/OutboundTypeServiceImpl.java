/*
 * Builds outbound-type business objects from DAO rows and walks the type tree in both directions.
 * A type is a root when its upper id equals its own id. toBO links each non-root type to its
 * parent through getById, which converts the parent the same way up to the root, while the list
 * methods recurse downward to attach children. findHead follows upper ids until it reaches a root.
 */
package com.beltabex.service.storage.outbound.service.impl;

import com.beltabex.service.storage.outbound.bean.OutboundTypeBean;
import com.beltabex.service.storage.outbound.bean.bo.OutboundTypeBO;
import com.beltabex.service.storage.outbound.dao.OutboundTypeDao;
import com.beltabex.service.storage.outbound.service.OutboundTypeService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OutboundTypeServiceImpl implements OutboundTypeService {

	@Resource
	OutboundTypeDao outboundTypeDao;

	@Override
	public List<OutboundTypeBO> getOutboundTypeByUpperId(String upperId) {
		List<OutboundTypeBean> list = outboundTypeDao.getOutboundTypeByUpperId(upperId);
		List<OutboundTypeBO> boList = new ArrayList<>();
		for(OutboundTypeBean bean:list){
			OutboundTypeBO bo = toBO(bean);
			// Recurses down the tree, so each returned type carries its whole subtree of children.
			bo.setOutboundTypeList(getOutboundTypeByUpperId(bo.getOutboundTypeId()));
			boList.add(bo);
		}
		return boList;
	}

	@Override
	public List<OutboundTypeBO> getOutboundTypeHeadList() {
		List<OutboundTypeBean> list = outboundTypeDao.getOutboundTypeHeadList();
		List<OutboundTypeBO> boList = new ArrayList<>();
		for(OutboundTypeBean bean:list){
			OutboundTypeBO bo = toBO(bean);
			bo.setOutboundTypeList(getOutboundTypeByUpperId(bo.getOutboundTypeId()));
			boList.add(bo);
		}
		return boList;
	}

	public OutboundTypeBO toBO(OutboundTypeBean bean){
		OutboundTypeBO bo = new OutboundTypeBO(bean);
		if(!isHead(bean)){
			// getById runs toBO on the parent too, so the chain of upper types is built all the
			// way to the root.
			bo.setUpperOutboundType(getById(bo.getUpperId()));
		}
		return bo;
	}

	public boolean isHead(OutboundTypeBean bean){
		// A root points at itself: its upper id equals its own id.
		if(!bean.getUpperId().equals(bean.getOutboundTypeId())){
			return false;
		}else{
			return true;
		}
	}

	@Override
	public OutboundTypeBO getById(String outboundTypeId) {
		OutboundTypeBean bean = outboundTypeDao.getById(outboundTypeId);
		if(bean == null){
			// Unknown ids yield null instead of an exception.
			return null;
		}
		OutboundTypeBO bo = toBO(bean);
		return bo;
	}

	@Override
	public OutboundTypeBO findHead(String outboundTypeId) {
		OutboundTypeBO bo;
		// Climbs upper ids until a self-referencing root: with C under B and B under A,
		// findHead(C) returns A, and a root returns itself.
		for(bo = getById(outboundTypeId);!isHead(bo);){
			bo = getById(bo.getUpperId());
		};
		return bo;
	}
}
