/*
 * Reads one product-type row from t_sys_product_line by PRO_TYPE_ID, escaping the id the same way
 * ProductDao does.
 */
package com.beltabex.service.sold.product.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.beltabex.service.sold.product.bean.ProductTypeBean;

import org.springframework.stereotype.Repository;

@Repository
public class TypeDao {

	public ProductTypeBean getTypeById(String typeId) {
		// limit(1) keeps toEntity to a single row if several rows share the type id.
		return SqlEx.dql().select("*").from("t_sys_product_line").where("PRO_TYPE_ID = '"+escape(typeId)+"'")
				.limit(1L)
				.toEntity(ProductTypeBean.class);
	}

	// Escapes a value placed inside a single-quoted SQL literal
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
