/*
 * Adds no members to BillTypeBean's sibling BillBean; one constructor hands an existing bean to
 * super.
 */
package com.beltabex.service.sold.bill.bean.bo;

import com.beltabex.service.sold.bill.bean.BillBean;

public class BillBO extends BillBean{
	public BillBO(){};
	public BillBO(BillBean bean){
		super(bean);
	};
}
