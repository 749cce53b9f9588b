/*
 * Reads supplier rows and their linked rows with SqlEx query builders. Each id is spliced into the
 * WHERE text as a single-quoted literal after going through quote.
 */
package com.beltabex.service.base.supplier.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.beltabex.service.base.supplier.bean.SupplierBean;
import com.beltabex.service.base.supplier.bean.SupplierItemBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class SupplierDao {
	
	/**
	 * 根据供应商ID获取供应商物料
	 */
	public List<SupplierItemBean> getItemById(String supplierId){
		// Keeps only links whose WL_ID appears in t_sys_wl with PURCHASE_STATUS '1' and
		// SEAL_STATUS '0'.
		return SqlEx.dql()
				.select("*")
				.from("t_sys_gys_wl")
				.where("GYS_ID = '"+quote(supplierId)+"'")
				.and("WL_ID in (SELECT WL_ID FROM t_sys_wl WHERE PURCHASE_STATUS='1' AND SEAL_STATUS = '0')")
				.toEntityList(SupplierItemBean.class);
	}
	
	/**
	 * 根据id获取供应商详细信息
	 */
	public SupplierBean getSupplierById(String id){
		// limit(1L) fetches at most one row even if several share the id, and toEntity maps that
		// row to one bean.
		return SqlEx.dql()
				.select("*")
				.from("t_sys_gys")
				.where("GYS_ID = '"+quote(id)+"'")
				.limit(1L)
				.toEntity(SupplierBean.class);
	}

	/**
	 * Escapes a value for use inside a single-quoted SQL literal; null is left as is.
	 */
	private static String quote(String value){
		// For example, a'b\c becomes a''b\\c.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
}
