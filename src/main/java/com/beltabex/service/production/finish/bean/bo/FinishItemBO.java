package com.beltabex.service.production.finish.bean.bo;

import com.beltabex.service.production.finish.bean.FinishItemBean;

/**
 * A line of a finish (完工) order, as listed in FinishBO.
 */
public class FinishItemBO extends FinishItemBean {

    public FinishItemBO() {
    }

    /**
     * Copies only what FinishItemBean's own copy constructor copies; this class adds no fields.
     */
    public FinishItemBO(FinishItemBean bean) {
        super(bean);
    }
}
