/*
 * Business-object form of a link row, built by copying all fields of a loaded ReferenceBean.
 */
package com.beltabex.service.purchase.reference.bean.bo;

import com.beltabex.service.purchase.reference.bean.ReferenceBean;

public class ReferenceBO  extends ReferenceBean{
    public ReferenceBO() {
    }

    public ReferenceBO(ReferenceBean bean) {
        super(bean);
    }
}
