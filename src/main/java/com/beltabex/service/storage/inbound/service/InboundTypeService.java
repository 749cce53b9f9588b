/*
 * Lookups of inbound types by id, by upper id, as a head-level list, and the head of a given type.
 */
package com.beltabex.service.storage.inbound.service;

import com.beltabex.service.storage.inbound.bean.bo.InboundTypeBO;

import java.util.List;

public interface InboundTypeService {

    List<InboundTypeBO> getInboundTypeByUpperId(String value);

    List<InboundTypeBO> getInboundTypeHeadList();

    InboundTypeBO getById(String id);

    InboundTypeBO findHead(String id);
}
