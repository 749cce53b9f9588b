/*
 * Turns settlement beans into SQL: one insert into erp_purchase_settle for a header and one insert
 * into erp_purchase_settle_item per item line. Each is returned as a Transaction built by SqlEx.
 */
package com.beltabex.service.purchase.order.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.Dao;
import com.beltabex.service.purchase.order.bean.SettleBean;
import com.beltabex.service.purchase.order.bean.SettleItemBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class SettleDao implements Dao<SettleBean,SettleItemBean> {

	@Override
	public SettleBean getById(String id) {
		return null;
	}

	@Override
	public SettleBean getByCode(String code) {
		return null;
	}
	@Override
	public List<SettleBean> getList(String code, String beginTime, String endTime, int factId) {
		return null;
	}

	@Override
	public List<SettleItemBean> getItemById(String id) {
		return null;
	}

	@Override
	public Transaction create(SettleBean e) {
		 // Arguments alternate column name then value, for nineteen columns, so adding a column
		 // means adding both the name and its getter next to each other.
		 return SqlEx.insert("erp_purchase_settle").columnAndValue(
					"SETTLE_ID",e.getSettleId(),
					"SETTLE_CODE",e.getSettleCode(),
					"SETTLE_DATE",e.getSettleDate(),
					"PURCHASE_ORDER_ID",e.getPurchaseOrderId(),
					"STATUS",e.getStatus(),
					"CREATE_TIME",e.getCreateTime(),
					"SUPPLIER_ID",e.getSupplierId(),
					"SUPPLIER_NAME",e.getSupplierName(),
					"PURCHASE_PRICE",e.getPurchasePrice(),
					"INBOUND_PRICE",e.getInboundPrice(),
					"AAS_PRICE",e.getAasPrice(),
					"PAY_PRICE",e.getPayPrice(),
					"SETTLE_PRICE",e.getSettlePrice(),
					"CREATE_USER_ID",e.getCreateUserId(),
					"CREATE_USER_NAME",e.getCreateUserName(),
					"PASS_USER_ID",e.getPassUserId(),
					"PASS_USER_NAME",e.getPassUserName(),
					"DELETE_TIME",e.getDeleteTime(),
					"MEMO",e.getMemo()
		 ).toTransaction();
	}

	@Override
	public Transaction createItem(List<? extends SettleItemBean> list) {
		// Gathers the item inserts into one Transaction in list order, so three items give three
		// inserts. An empty list gives a Transaction with no inserts, and a null list throws
		// NullPointerException in the loop.
		Transaction tr = SqlEx.transaction();
		for (SettleItemBean e : list) {
			// SETTLE_ID is written as stored on each item. Nothing here sets it from a header, so
			// the caller must fill it to link the items.
			tr.addEx(SqlEx.insert("erp_purchase_settle_item").columnAndValue(
					"SETTLE_ITEM_ID",e.getSettleItemId(),
					"SETTLE_ID",e.getSettleId(),
					"ITEM_ID",e.getItemId(),
					"ITEM_NAME",e.getItemName(),
					"VAT_INCLUSIVE_PRICE",e.getVatInclusivePrice(),
					"QUANTITY",e.getQuantity(),
					"VAT_INCLUSIVE_UNIT_PRICE",e.getVatInclusiveUnitPrice(),
					"ITEM_TYPE_ID",e.getItemTypeId(),
					"ITEM_TYPE_NAME",e.getItemTypeName(),
					"UNIT_ID",e.getUnitId(),
					"UNIT_NAME",e.getUnitName(),
					"VAT_EXCLUDED_PRICE",e.getVatExcludedPrice(),
					"VAT_EXCLUDED_UNIT_PRICE",e.getVatExcludedUnitPrice(),
					"TAX_EXPENSES",e.getTaxExpenses()
			));
		}
		return tr;
	}

	@Override
	public Transaction removeById(String id) {
		return null;
	}

	@Override
	public Transaction updateStatus(String id, Integer status) {
		return null;
	}
}
