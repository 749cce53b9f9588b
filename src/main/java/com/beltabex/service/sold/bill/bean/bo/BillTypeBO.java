/*
 * Adds no members to BillTypeBean; one constructor hands an existing bean to super.
 */
package com.beltabex.service.sold.bill.bean.bo;

import com.beltabex.service.sold.bill.bean.BillTypeBean;

public class BillTypeBO extends BillTypeBean{
	public BillTypeBO(){};
	public BillTypeBO(BillTypeBean bean){
		super(bean);
	};
}
