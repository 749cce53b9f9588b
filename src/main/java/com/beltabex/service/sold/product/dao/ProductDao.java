/*
 * Builds the SQL for the t_sys_product table through the SqlEx fluent builder. Reads run at once
 * and map rows into ProductBean. createProduct and updateProduct only build a Transaction, which
 * the caller must add to a transaction and commit. Each string placed inside a quoted WHERE
 * literal first passes through escape.
 */
package com.beltabex.service.sold.product.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.sold.product.bean.ProductBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ProductDao {

	/**
	 * Returns the row whose PRO_ID equals id, mapped by toEntity. Unlike getAllProductList, it
	 * does not leave out rows that have a DELETE_TIME.
	 */
	public ProductBean getById(String id) {
		return SqlEx.dql().select("*").from("t_sys_product").where("PRO_ID = '"+escape(id)+"'").toEntity(ProductBean.class);
	}

	/**
	 * Looks up by PRO_CODE, with the same quoting as getById and, like it, no DELETE_TIME filter.
	 */
	public ProductBean getByCode(String code) {
		return SqlEx.dql().select("*").from("t_sys_product").where("PRO_CODE = '"+escape(code)+"'").toEntity(ProductBean.class);
	}
	
	/**
	 * Builds an UPDATE of the row matched by PRO_ID but does not run it. PRO_ID, CREATE_TIME and
	 * ITEM_ID are not in the column list, so an update leaves them as stored, while every listed
	 * column is written from the bean.
	 */
	public Transaction updateProduct(ProductBean e) {
		return SqlEx.update("t_sys_product")
				.columnAndValue("PRO_CODE",e.getProCode(),
						"PRO_TYPE",e.getProType(),
						"PRO_TYPE_ID",e.getProTypeId(),
						"SOLD_TYPE",e.getSoldType(),
						"PRO_SPEC",e.getProSpec(),
						"PRO_DW",e.getProDw(),
						"PRO_PRICE",e.getProPrice(),
						"PRO_PRICE_1",e.getProPrice1(),
						"PRO_PRICE_2",e.getProPrice2(),
						"PRO_NAME",e.getProName(),
						"PRO_NAME_SX",e.getProNameSx(),
						"PRO_OTHER_NAME",e.getProOtherName(),
						"PRO_STATE",e.getProState(),
						"PERIOD",e.getPeriod(),
						"MEMO",e.getMemo(),
						"BAR_CODE",e.getBarCode(),
						"LAST_UPDATE_TIME",e.getLastUpdateTime(),
						"LIMIT_BUY_COUNT",e.getLimitBuyCount(),
						"LIMIT_BUY_COUNT_DAILY",e.getLimitBuyCountDaily(),
						"MEMO_PEILIAO",e.getMemoPeiliao(),
						"SHOW_STATE",e.getShowState(),
						"DETAIL_TEMPLATE_FILE",e.getDetailTemplateFile(),
						"LIST_TEMPLATE_FILE",e.getListTemplateFile(),
						"MEMO_CHUCANG",e.getMemoChucang(),
						"PRO_SIZE", e.getProSize(),
						"DOWN_DATE",e.getDownDate(),
						"TRANSPORT_TYPE", e.getTransportType(),
						"PRO_TITLE",e.getProTitle(),
						"PRO_SUMMARY",e.getProSummary())
				.where("PRO_ID = '" + escape(e.getProId()) + "'").toTransaction();
	}

	/**
	 * Builds an INSERT of the product columns but does not run it. The columns include PRO_ID,
	 * CREATE_TIME and ITEM_ID, which the update never touches.
	 */
	public Transaction createProduct(ProductBean e) {
		return SqlEx.insert("t_sys_product")
				.columnAndValue("PRO_ID", e.getProId(), 
						"PRO_CODE", e.getProCode(), 
						"PRO_TYPE", e.getProType(),
						"PRO_TYPE_ID", e.getProTypeId(),
						"SOLD_TYPE", e.getSoldType(),
						"PRO_SPEC", e.getProSpec(), 
						"PRO_DW", e.getProDw(),
						"PRO_PRICE", e.getProPrice(),
						"PRO_PRICE_1", e.getProPrice1(),
						"PRO_PRICE_2", e.getProPrice2(),
						"PRO_NAME", e.getProName(), 
						"PRO_NAME_SX", e.getProNameSx(),
						"PRO_OTHER_NAME", e.getProOtherName(),
						"CREATE_TIME", e.getCreateTime(),
						"PRO_STATE", e.getProState(),
						"PERIOD", e.getPeriod(), 
						"MEMO", e.getMemo(), 
						"BAR_CODE", e.getBarCode(),
						"LAST_UPDATE_TIME",e.getLastUpdateTime(),
						"LIMIT_BUY_COUNT",e.getLimitBuyCount(),
						"LIMIT_BUY_COUNT_DAILY",e.getLimitBuyCountDaily(),
						"MEMO_PEILIAO",e.getMemoPeiliao(),
						"SHOW_STATE",e.getShowState(),
						"DETAIL_TEMPLATE_FILE",e.getDetailTemplateFile(),
						"LIST_TEMPLATE_FILE",e.getListTemplateFile(),
						"MEMO_CHUCANG",e.getMemoChucang(),
						"PRO_SIZE", e.getProSize(),
						"DOWN_DATE",e.getDownDate(),
						"TRANSPORT_TYPE", e.getTransportType(),
						"ITEM_ID", e.getItemId(),
						"PRO_TITLE",e.getProTitle(),
						"PRO_SUMMARY",e.getProSummary())
				.toTransaction();
	}

	/**
	 * Loads each product whose DELETE_TIME is null, so rows with a DELETE_TIME set are left out.
	 */
	public List<ProductBean> getAllProductList() {
		return SqlEx.dql().select("*").from("t_sys_product").where(" DELETE_TIME is null ").toEntityList(ProductBean.class);
	}

	// Escapes a value placed inside a single-quoted SQL literal
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		// Doubles each backslash, then each single quote, so O'Brien becomes O''Brien and a\b
		// becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
