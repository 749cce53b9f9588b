/*
 * Declares read-only lookups over a tree of outbound types: by id, by parent id, the top-level
 * list, and up to a type's root.
 */
package com.beltabex.service.storage.outbound.service;

import com.beltabex.service.storage.outbound.bean.bo.OutboundTypeBO;

import java.util.List;

public interface OutboundTypeService {
	List<OutboundTypeBO> getOutboundTypeByUpperId(String upperId);
	List<OutboundTypeBO> getOutboundTypeHeadList();
	OutboundTypeBO getById(String outboundTypeId);
	OutboundTypeBO findHead(String outboundTypeId);
}
