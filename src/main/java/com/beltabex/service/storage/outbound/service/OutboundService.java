/*
 * Declares the operations on outbound orders: create, update, look up, list, remove, generate
 * codes, and pass or reverse a pass. createTr and the OutboundBO overloads of passOutbound and
 * reversePassOutbound return a Transaction; create and the id-taking overloads return a boolean.
 * Each signature lists the checked exceptions that method may throw.
 */
package com.beltabex.service.storage.outbound.service;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.AssertException;
import com.beltabex.global.base.exception.NotEnoughInventoryException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.storage.outbound.bean.bo.OutboundBO;

import java.util.List;

/**
 * 出库单: the methods of OutboundServiceImpl that servlets and other services call.
 */
public interface OutboundService {

	Transaction createTr(OutboundBO bo);

	boolean create(OutboundBO bo);

	boolean update(OutboundBO bo) throws UnmodifiableOrderException, NotFoundOrderException;

	boolean removeItem(String outboundItemId) throws UnmodifiableOrderException, NotFoundOrderException;

	OutboundBO getByCode(String code) throws NotFoundOrderException;

	String newCode();

	/**
	 * Every getList filter is a String, including dates, status and isBack, so callers pass
	 * numbers and dates as text.
	 */
	List<OutboundBO> getList(String outboundBeginDate, String outboundEndDate, String createBeginDate, String createEndDate, String outboundType, String itemType, String itemId, String operateUserId, String status, String kwId, String isBack, String departmentId, String outboundId);

	List<OutboundBO> getBySourceCode(String sourceCode);

	/**
	 * Reports its outcome only by throwing AssertException, since it returns nothing.
	 */
	void assertNotFoundBound(String sourceCode) throws AssertException;

	OutboundBO getById(String id) throws NotFoundOrderException;

	boolean passOutbound(String id) throws NotFoundOrderException, NotEnoughInventoryException, UnmodifiableOrderException;

	Transaction passOutbound(OutboundBO bo);

	boolean reversePassOutbound(String id) throws NotFoundOrderException, UnmodifiableOrderException;

	Transaction reversePassOutbound(OutboundBO bo);

	boolean removeById(String id) throws NotFoundOrderException;

	/**
	 * Returns a RecordSet, not OutboundBO objects, and filters by supplierId where getList filters
	 * by outboundId.
	 */
	RecordSet getOutboundItemListByCount(String outboundBeginDate, String outboundEndDate, String createBeginDate, String createEndDate, String outboundType, String itemType,
			String itemId, String operateUserId, String status, String kwId, String isBack, String departmentId, String supplierId);
}
