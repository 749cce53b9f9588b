/*
 * Contract for bill types: paged listing, lookup, id generation, create, update and removal,
 * implemented by BillTypeServiceImpl.
 */
package com.beltabex.service.sold.bill.service;

import com.mirifen.basedevss.base.data.Record;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.sold.bill.bean.BillTypeBean;
import com.beltabex.service.sold.bill.bean.bo.BillTypeBO;

import java.util.List;

public interface BillTypeService {
	 boolean removeById(String id);
	 boolean update(BillTypeBO bo);
	 boolean create(BillTypeBO bo);
	 Integer newId();
	 Record getBillTypeListByCondition(int begin, int size, String billTypeName, String billTypeCode);
	 /**
	  * Declares NotFoundOrderException, yet BillTypeServiceImpl returns null for an unknown id.
	  */
	 BillTypeBO getById(String billTypeId) throws NotFoundOrderException;
	 boolean delete(String billTypeId);
	 List<BillTypeBean> getAllBillTypeList();
}
