/*
 * Contract used by the product servlet: paged and full product listing, lookup by id or code,
 * create and update that return a success flag, and product-type lookup.
 */
package com.beltabex.service.sold.product.service;

import com.mirifen.basedevss.base.data.Record;
import com.beltabex.service.sold.product.bean.ProductTypeBean;
import com.beltabex.service.sold.product.bean.bo.ProductBO;

import java.util.List;

public interface ProductService  {

	public Record getProductList(String pRO_CODE, String pRO_TYPE, String pRO_SPEC, String pRO_NAME, int pRO_STATE,
			int page, int count);

	public List<ProductBO> getAllProductList();

	public boolean createProduct(ProductBO bo);

	public boolean updateProduct(ProductBO bo);

	public ProductBO getById(String id);

	public ProductBO getByCode(String code);

	public ProductTypeBean getTypeById(String typeId);

}
