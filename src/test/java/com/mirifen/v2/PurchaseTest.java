/*
 * Drives the v2 purchase endpoints over HTTP and checks both the JSON answers and the rows they
 * leave behind. A @Before step signs in, reseeds the shared base rows and deletes the fixed-code
 * invoice and its purchase reference, so each test starts from the same state. invoice() then
 * creates the one invoice most tests work on and returns its generated id, read back from the
 * database by code. The tests cover the invoice's tax split, referencing a purchase only once, the
 * approve, roll back and remove order, a transport invoice's freight tax, and a settlement that
 * rewrites an inbound line's price.
 */
package com.mirifen.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/** v2 purchase: a purchase invoice with its tax split, its reference to a purchase, approval and removal. */
public class PurchaseTest extends V2TestBase {

	private String ticket;

	@Before
	public void seed() throws Exception {
		ticket = signIn();
		seedBase();
		// Reference rows go first, then invoice items, then the invoice. Items are found by a
		// subquery through their invoice's code, so they must be deleted while that invoice row
		// still exists.
		sql("delete from erp_purchase_ref where PURCHASE_ID='V2PO1'");
		sql("delete from erp_purchase_invoice_item where PURCHASE_INVOICE_ID in (select PURCHASE_INVOICE_ID from erp_purchase_invoice where PURCHASE_INVOICE_CODE='V2INV1')");
		sql("delete from erp_purchase_invoice where PURCHASE_INVOICE_CODE='V2INV1'");
	}

	private String invoice() throws Exception {
		// Creates invoice V2INV1 for the seeded supplier with one line of 3 units at a
		// VAT-inclusive unit price of 10 and tax rate 0.13. The answer does not carry the new id,
		// so the next line reads it back by code.
		assertTrue(postJson("v2_purchase_invoice/createInvoice", ticket, "{\"purchaseInvoiceCode\":\"V2INV1\",\"supplierId\":\"" + SUPPLIER
				+ "\",\"talkUserId\":\"900001\",\"invoiceDate\":\"2026-12-01\",\"invoiceItemList\":[{\"itemId\":\"" + ITEM
				+ "\",\"quantity\":3,\"vatInclusiveUnitPrice\":10,\"taxRate\":0.13}]}").getBooleanValue("success"));
		return (String) one("select PURCHASE_INVOICE_ID from erp_purchase_invoice where PURCHASE_INVOICE_CODE='V2INV1'");
	}

	@Test
	public void invoiceIsStoredWithItsTaxSplitAndReadBack() throws Exception {
		String id = invoice();
		JSONObject bo = call("v2_purchase_invoice/getInvoiceById?id=" + id, ticket).getJSONObject("data");
		assertEquals("V2 Supplier", bo.getString("supplierName"));
		assertEquals("Tester", bo.getString("talkUserName"));
		// A freshly created invoice is expected to read back with status 10.
		assertEquals(10, bo.getIntValue("status"));
		JSONObject line = bo.getJSONArray("invoiceItemList").getJSONObject(0);
		assertEquals("V2 Milk", line.getString("itemName"));
		// compareTo is used instead of equals because BigDecimal equals also compares scale, so 30
		// and 30.00 would differ. Inclusive total: 3 × 10 = 30.
		assertEquals(0, new BigDecimal("30").compareTo(line.getBigDecimal("vatInclusivePrice")));
		// Excluded price: 30 / 1.13 = 26.548…, expected as 26.55.
		assertEquals(0, new BigDecimal("26.55").compareTo(line.getBigDecimal("vatExcludedPrice")));
		// Excluded unit price: 10 / 1.13 = 8.849…, expected as 8.85.
		assertEquals(0, new BigDecimal("8.85").compareTo(line.getBigDecimal("vatExcludedUnitPrice")));
		// The tax is the difference of the two prices: 30 − 26.55 = 3.45.
		assertEquals(0, new BigDecimal("3.45").compareTo(line.getBigDecimal("taxExpenses")));
		// The query window runs one day on each side of the invoice date 2026-12-01. find picks
		// the row out by id, because other invoices may fall in the same range.
		assertEquals("V2INV1", find(call("v2_purchase_invoice/getInvoiceList?invoiceBeginDate=2026-11-30&invoiceEndDate=2026-12-02", ticket)
				.getJSONArray("data"), "purchaseInvoiceId", id).getString("purchaseInvoiceCode"));
	}

	@Test
	public void purchaseIsReferencedOnceAndAnApprovedInvoiceStays() throws Exception {
		String id = invoice();
		String ref = "{\"purchaseId\":\"V2PO1\",\"invoiceId\":\"" + id + "\"}";
		// The first save of this purchase and invoice pair succeeds. The identical second save is
		// refused with an error naming V2PO1, and the count shows only one reference row was kept.
		assertTrue(postJson("v2_purchase_reference/saveInvoiceReference", ticket, ref).getBooleanValue("success"));
		assertEquals("该采购发票已经勾稽了采购单：V2PO1", postJson("v2_purchase_reference/saveInvoiceReference", ticket, ref).getString("error_msg"));
		assertEquals(1L, one("select count(*) from erp_purchase_ref where PURCHASE_ID='V2PO1'"));

		// Once approved, the invoice cannot be removed while it has a reference. It must be rolled
		// back to waiting first, after which removal succeeds. The last check only requires that
		// no row with a null DELETE_TIME remains, so a row marked with a delete time also passes.
		call("v2_purchase_invoice/passInvoice?id=" + id, ticket);
		assertTrue(call("v2_purchase_invoice/removeInvoice?id=" + id, ticket).getString("error_msg").contains("存在勾稽,不能删除"));
		call("v2_purchase_invoice/rollbackInvoiceToWait?id=" + id, ticket);
		assertTrue(call("v2_purchase_invoice/removeInvoice?id=" + id, ticket).getBooleanValue("success"));
		assertEquals(0L, one("select count(*) from erp_purchase_invoice where PURCHASE_INVOICE_ID=? and DELETE_TIME is null", id));
	}

	@Test
	public void transportInvoiceSplitsItsFreightTax() throws Exception {
		// Items go before their header for the same subquery reason as in seed().
		rows("delete from erp_transport_invoice_item where TRANSPORT_INVOICE_ID in (select TRANSPORT_INVOICE_ID from erp_transport_invoice where TRANSPORT_INVOICE_CODE='V2TI1')",
				"delete from erp_transport_invoice where TRANSPORT_INVOICE_CODE='V2TI1'");
		// One freight line with no item id: VAT-inclusive price 109 at tax rate 0.09.
		assertTrue(postJson("v2_transport_invoice/create", ticket,
				"{\"transportInvoiceCode\":\"V2TI1\",\"talkUserId\":\"900001\",\"invoiceDate\":\"2026-12-06\",\"invoiceItemList\":[{\"price\":109,\"taxRate\":0.09}]}")
				.getBooleanValue("success"));
		JSONObject listed = call("v2_transport_invoice/getList?invoiceBeginDate=2026-12-06&invoiceEndDate=2026-12-06&invoiceCode=V2TI1", ticket).getJSONArray("data").getJSONObject(0);
		assertEquals("Tester", listed.getString("talkUserName"));
		// The list lookup by code gives the generated transportInvoiceId, which the detail call
		// needs.
		JSONObject line = call("v2_transport_invoice/getById?id=" + listed.getString("transportInvoiceId"), ticket).getJSONObject("data")
				.getJSONArray("invoiceItemList").getJSONObject(0);
		// The server names the line itself, although the request gave no item.
		assertEquals("陆运费", line.getString("itemName"));
		// 109 / 1.09 = 100 exactly.
		assertEquals(0, new BigDecimal(100).compareTo(line.getBigDecimal("vatExcludedPrice")));
	}

	@Test
	public void settleIsCountedFromTheInboundOfThePurchase() throws Exception {
		// Seeds purchase V2PO2 for the supplier id 95201 and inbound V2IN1 in warehouse 95001 with
		// one line: 10 units at price 3, amount 30, excluded price 26. Settlements dated
		// 2026-12-08 are cleared together with their items.
		rows("delete from t_sys_order where ORDER_ID='V2PO2'",
				"insert into t_sys_order(ORDER_ID,ORDER_CODE,GYS_ID,GYS_NAME,STATUS,CREATE_TIME,USER_ID) values('V2PO2','V2PO2','95201','V2 Supplier',1,'2026-12-05 10:00:00','900001')",
				"delete from erp_purchase_ref where PURCHASE_ID='V2PO2'",
				"delete from erp_purchase_settle_item where SETTLE_ID in (select SETTLE_ID from erp_purchase_settle where SETTLE_DATE='2026-12-08')",
				"delete from erp_purchase_settle where SETTLE_DATE='2026-12-08'",
				"delete from t_sys_inbound where INBOUND_ID='V2IN1'", "delete from t_sys_inbound_item where INBOUND_ID='V2IN1'",
				"insert into t_sys_inbound(INBOUND_ID,KW_ID,STATUS,INBOUND_TYPE,SOURCE_CODE_TYPE,IS_BACK,IS_INIT,CREATE_TIME) values('V2IN1','95001',2,1,1,0,0,'2026-12-05 10:00:00')",
				"insert into t_sys_inbound_item(INBOUND_ITEM_ID,INBOUND_ID,ITEM_ID,KW_ID,INBOUND_COUNT,PRICE,AMOUNT,VAT_EXCLUDED_PRICE) values('95701','V2IN1','95101','95001',10,3,30,26)");
		// The inbound is referenced to the purchase first, so the settlement on that purchase can
		// pick up its line.
		assertTrue(postJson("v2_purchase_reference/saveInboundReference", ticket, "{\"purchaseId\":\"V2PO2\",\"inboundId\":\"V2IN1\"}").getBooleanValue("success"));
		// The settle line revises the amount to 31 and the excluded price to 27 for the same 10
		// units.
		assertTrue(postJson("v2_purchase_settle/create", ticket, "{\"purchaseId\":\"V2PO2\",\"settleDate\":\"2026-12-08\",\"inboundItemList\":"
				+ "[{\"inboundItemId\":\"95701\",\"amount\":31,\"inboundCount\":10,\"vatExcludedPrice\":27}]}").getBooleanValue("success"));
		// The settlement writes the new unit price back onto the inbound line: 31 / 10 = 3.10
		// replaces the seeded 3.
		assertEquals(0, new BigDecimal("3.10").compareTo((BigDecimal) one("select PRICE from t_sys_inbound_item where INBOUND_ITEM_ID='95701'")));
		String settle = (String) one("select SETTLE_ID from erp_purchase_settle where SETTLE_DATE='2026-12-08'");
		assertEquals(0, new BigDecimal("3.10").compareTo((BigDecimal) one("select VAT_INCLUSIVE_UNIT_PRICE from erp_purchase_settle_item where SETTLE_ID=?", settle)));
		// Excluded unit price 27 / 10 = 2.70.
		assertEquals(0, new BigDecimal("2.70").compareTo((BigDecimal) one("select VAT_EXCLUDED_UNIT_PRICE from erp_purchase_settle_item where SETTLE_ID=?", settle)));
	}
}
