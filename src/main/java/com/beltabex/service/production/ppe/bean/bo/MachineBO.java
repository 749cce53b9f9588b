/*
 * Business-object form of MachineBean that adds no fields or behaviour of its own.
 */
package com.beltabex.service.production.ppe.bean.bo;

import com.beltabex.service.production.ppe.bean.MachineBean;

public class MachineBO extends MachineBean{

	public MachineBO() {
		super();
	}

	public MachineBO(MachineBean bean) {
		super(bean);
	}

}
