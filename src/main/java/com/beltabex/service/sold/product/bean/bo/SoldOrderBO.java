/*
 * Business-object subclass of SoldOrderBean, built empty or from an existing bean.
 */
package com.beltabex.service.sold.product.bean.bo;

import com.beltabex.service.sold.product.bean.SoldOrderBean;

public class SoldOrderBO extends SoldOrderBean{
	public SoldOrderBO(){
		
	}
	
	public SoldOrderBO(SoldOrderBean bean){
		super(bean);
	}
}
