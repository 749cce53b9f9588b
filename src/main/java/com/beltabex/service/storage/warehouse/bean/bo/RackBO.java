/*
 * Extends RackBean without new state; the second constructor copies a RackBean.
 */
package com.beltabex.service.storage.warehouse.bean.bo;

import com.beltabex.service.storage.warehouse.bean.RackBean;

public class RackBO extends RackBean {

    public RackBO() {
    }

    public RackBO(RackBean rackBean){
        super(rackBean);
    }
}
