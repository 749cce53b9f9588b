/*
 * Reacts to inbound and outbound completion, removal and rollback callbacks by moving the matching
 * dispatch order's status, but only for events whose source id is 5; events from any other source
 * are ignored and reported as handled. Each status-changing handler resolves the dispatch by the
 * event's source code through DispatchService, queues DAO updates into one SqlEx transaction and
 * returns the commit result. A dispatch that cannot be found also counts as success, so the caller
 * sees no failure for an order that does not exist.
 */
package com.beltabex.service.storage.dispatch.service.impl;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.production.core.impl.bean.vo.OnBackboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundRemoveOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundRemoveOverVO;
import com.beltabex.service.storage.dispatch.bean.bo.DispatchBO;
import com.beltabex.service.storage.dispatch.dao.DispatchDao;
import com.beltabex.service.storage.dispatch.service.DispatchEvent;
import com.beltabex.service.storage.dispatch.service.DispatchService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DispatchEventImpl implements DispatchEvent {
	@Resource DispatchService dispatchService;
	@Resource DispatchDao dispatchDao;
	@Override
	public Boolean onInboundOver(OnInboundOverVO vo) {
		if(!isDispatchSource(vo.getSourceId())) {
			return true;
		}
		Transaction tr = SqlEx.transaction();
		try {
			DispatchBO dispatch = dispatchService.getDispatchByCode(vo.getSourceCode());
			String id = dispatch.getDispatchId();
			// Inbound completion writes status 30 and outbound completion writes 18, so both land
			// in the 18..30 range that getTodoTaskList treats as open status 2.
			tr.putTr(dispatchDao.updateStatus(id, 30));
		} catch (NotFoundOrderException e) {
			return true;
		}
		return tr.commit().success();		
	}

	@Override
	public Boolean onOutboundOver(OnOutboundOverVO vo) {
		if(!isDispatchSource(vo.getSourceId())) {
			return true;
		}
		Transaction tr = SqlEx.transaction();
		try {
			DispatchBO dispatch = dispatchService.getDispatchByCode(vo.getSourceCode());
			String id = dispatch.getDispatchId();
			tr.putTr(dispatchDao.updateStatus(id, 18));
		} catch (NotFoundOrderException e) {
			return true;
		}
		return tr.commit().success();
	}

	@Override
	public Boolean onRemoveOutboundOver(OnOutboundRemoveOverVO vo) {
		// Both removal callbacks change nothing: every path returns true.
		if(!isDispatchSource(vo.getSourceId())) {
			return true;
		}
		return true;
	}

	@Override
	public Boolean onRemoveInboundOver(OnInboundRemoveOverVO vo) {
		if(!isDispatchSource(vo.getSourceId())) {
			return true;
		}
		return true;
	}

	
	@Override
	public Boolean onInboundRollback(OnBackboundOverVO vo) {
		if(!isDispatchSource(vo.getSourceId())) {
			return true;
		}
		Transaction tr = SqlEx.transaction();
		try {
			DispatchBO dispatch = dispatchService.getDispatchByCode(vo.getSourceCode());
			String id = dispatch.getDispatchId();
			// The status and the cleared inbound flag go into the same transaction and are
			// committed by one call; outbound rollback mirrors this with status 15 and the
			// outbound flag.
			tr.putTr(dispatchDao.updateStatus(id, 25));
			tr.putTr(dispatchDao.updateInStatus(id, 0));
		} catch (NotFoundOrderException e) {
			return true;
		}
		return tr.commit().success();	
	}

	@Override
	public Boolean onOutboundRollback(OnBackboundOverVO vo) {
		if(!isDispatchSource(vo.getSourceId())) {
			return true;
		}
		Transaction tr = SqlEx.transaction();
		try {
			DispatchBO dispatch = dispatchService.getDispatchByCode(vo.getSourceCode());
			String id = dispatch.getDispatchId();
			tr.putTr(dispatchDao.updateStatus(id, 15));
			tr.putTr(dispatchDao.updateOutStatus(id, 0));
		} catch (NotFoundOrderException e) {
			return true;
		}
		return tr.commit().success();	
	}
	
	private boolean isDispatchSource(Integer sourceId) {
		// sourceId is unboxed for the comparison, so a null id throws NullPointerException rather
		// than returning false.
		return 5 == sourceId;
	} 

}
