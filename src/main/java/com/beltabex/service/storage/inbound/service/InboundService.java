/*
 * Declares the inbound-order operations the storage service offers: creating, listing, loading,
 * editing, approving, reversing and deleting orders, plus lookups by source code and barcode. Each
 * state change comes in two forms. The Transaction form builds the SQL work without committing it.
 * The boolean form commits that work and reports success.
 */
package com.beltabex.service.storage.inbound.service;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.AssertException;
import com.beltabex.global.base.exception.NotEnoughInventoryException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.storage.inbound.bean.InboundItemBean;
import com.beltabex.service.storage.inbound.bean.InboundTypeBean;
import com.beltabex.service.storage.inbound.bean.bo.InboundBO;

import java.util.List;

public interface InboundService {

	/**
	 * Returns the header and item inserts uncommitted, so a caller can combine them with other
	 * work before committing.
	 */
	Transaction createInboundTr(InboundBO bo);

	boolean createInbound(InboundBO bo);

	List<InboundBO> getInboundInitList(String userId);

	List<InboundBO> getInboundList(String inboundBeginDate, String inboundEndDate, String createBeginDate, String createEndDate, String inboundType, String applyTypeId, String itemType, String itemId, String operateUserId, String status, String kwId, String isBack,String inboundId);

	RecordSet getInboundItemListByCount(String inboundBeginDate, String inboundEndDate, String createBeginDate, String createEndDate, String inboundType, String applyTypeId, String itemType, String itemId, String operateUserId, String status, String kwId, String isBack, String supplierId);

	RecordSet getInboundItemListByCountDetails(String inboundBeginDate, String inboundEndDate, String inboundType, String itemType, String itemId, String kwId, String isBack, String supplierId);

	/**
	 * Throws when the id has no order, before anything is deleted.
	 */
	boolean removeInboundById(String id) throws NotFoundOrderException;

	String newCode();

	InboundBO getById(String id) throws NotFoundOrderException;

	/**
	 * The result lines up with ids, with null in the place of any id that has no order.
	 */
	List<InboundBO> getById(List<String> ids);

	void assertNotFoundBound(String code) throws AssertException;

	List<InboundBO> getInboundBySourceCode(String sourceCode);

	boolean passInbound(String id) throws NotFoundOrderException, UnmodifiableOrderException;

	/**
	 * Queues the inventory additions and the change to status 2, without checking the current
	 * status.
	 */
	Transaction passInbound(InboundBO bo);

	boolean reversePassInbound(String id) throws NotFoundOrderException;

	Transaction reversePassInbound(InboundBO bo);

	/**
	 * Only validates stock for a reversal and changes nothing.
	 */
	void checkReversePassInbound(String id) throws NotFoundOrderException, NotEnoughInventoryException;

	List<InboundTypeBean> getInboundTypeList();

	InboundBO getByCode(String code) throws NotFoundOrderException;

	boolean update(InboundBO bo) throws UnmodifiableOrderException, NotFoundOrderException;

	boolean removeItem(String inboundItemId) throws UnmodifiableOrderException, NotFoundOrderException;

	InboundItemBean getItemByBarCode(String barCode) throws NotFoundOrderException;
}
