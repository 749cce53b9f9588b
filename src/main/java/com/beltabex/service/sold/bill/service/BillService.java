/*
 * Contract for bill lookup, paged listing, id generation, create, update, soft delete and
 * spreadsheet export, implemented by BillServiceImpl.
 */
package com.beltabex.service.sold.bill.service;

import com.mirifen.basedevss.base.data.Record;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.sold.bill.bean.BillBean;

import java.util.List;

public interface BillService {

	List<BillBean> getBillList(String billName, String billTypeId);

	Record getBillListByCondition(int begin, int size, String beginTime, String endTime, String billName,
			String billTypeId);

	Integer newId();

	boolean createBill(BillBean billBean);

	boolean updateBill(BillBean billBean);

	boolean deleteBill(String billId);

	/**
	 * BillServiceImpl throws here when no undeleted bill has the id.
	 */
	BillBean getBillById(String billId) throws NotFoundOrderException;

	Record exportOrderBill(String billTypeId, String billName, String beginTime, String endTime);

}
