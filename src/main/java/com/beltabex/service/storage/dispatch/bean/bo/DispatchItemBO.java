/*
 * Adds no state to DispatchItemBean; its second constructor hands an existing item to the parent's
 * constructor that takes a DispatchItemBean.
 */
package com.beltabex.service.storage.dispatch.bean.bo;

import com.beltabex.service.storage.dispatch.bean.DispatchItemBean;

public class DispatchItemBO extends DispatchItemBean {

	public DispatchItemBO() {
	}
	
	public DispatchItemBO(DispatchItemBean object) {
		super(object);
	}
}
