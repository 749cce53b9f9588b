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
		sql("delete from erp_purchase_ref where PURCHASE_ID='V2PO1'");
		sql("delete from erp_purchase_invoice_item where PURCHASE_INVOICE_ID in (select PURCHASE_INVOICE_ID from erp_purchase_invoice where PURCHASE_INVOICE_CODE='V2INV1')");
		sql("delete from erp_purchase_invoice where PURCHASE_INVOICE_CODE='V2INV1'");
	}

	private String invoice() throws Exception {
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
		assertEquals(10, bo.getIntValue("status"));
		JSONObject line = bo.getJSONArray("invoiceItemList").getJSONObject(0);
		assertEquals("V2 Milk", line.getString("itemName"));
		assertEquals(0, new BigDecimal("30").compareTo(line.getBigDecimal("vatInclusivePrice")));
		assertEquals(0, new BigDecimal("26.55").compareTo(line.getBigDecimal("vatExcludedPrice")));
		assertEquals(0, new BigDecimal("8.85").compareTo(line.getBigDecimal("vatExcludedUnitPrice")));
		assertEquals(0, new BigDecimal("3.45").compareTo(line.getBigDecimal("taxExpenses")));
		assertEquals(id, call("v2_purchase_invoice/getInvoiceList?invoiceBeginDate=2026-11-30&invoiceEndDate=2026-12-02", ticket)
				.getJSONArray("data").getJSONObject(0).getString("purchaseInvoiceId"));
	}

	@Test
	public void purchaseIsReferencedOnceAndAnApprovedInvoiceStays() throws Exception {
		String id = invoice();
		String ref = "{\"purchaseId\":\"V2PO1\",\"invoiceId\":\"" + id + "\"}";
		assertTrue(postJson("v2_purchase_reference/saveInvoiceReference", ticket, ref).getBooleanValue("success"));
		assertEquals("该采购发票已经勾稽了采购单：V2PO1", postJson("v2_purchase_reference/saveInvoiceReference", ticket, ref).getString("error_msg"));
		assertEquals(1L, one("select count(*) from erp_purchase_ref where PURCHASE_ID='V2PO1'"));

		call("v2_purchase_invoice/passInvoice?id=" + id, ticket);
		assertTrue(call("v2_purchase_invoice/removeInvoice?id=" + id, ticket).getString("error_msg").contains("存在勾稽,不能删除"));
		call("v2_purchase_invoice/rollbackInvoiceToWait?id=" + id, ticket);
		assertTrue(call("v2_purchase_invoice/removeInvoice?id=" + id, ticket).getBooleanValue("success"));
		assertEquals(0L, one("select count(*) from erp_purchase_invoice where PURCHASE_INVOICE_ID=? and DELETE_TIME is null", id));
	}
}
