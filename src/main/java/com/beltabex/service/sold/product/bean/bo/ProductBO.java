/*
 * Business-object subclass of ProductBean, built empty or from an existing bean.
 */
package com.beltabex.service.sold.product.bean.bo;

import com.beltabex.service.sold.product.bean.ProductBean;

public class ProductBO extends ProductBean {
	public ProductBO(){
		
	}
	
	public ProductBO(ProductBean bean){
		super(bean);
	}
}
