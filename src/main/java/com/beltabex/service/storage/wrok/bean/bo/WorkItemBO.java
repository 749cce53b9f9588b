/*
 * Subclass of WorkItemBean with no fields of its own. Its constructor copies through
 * WorkItemBean's copy constructor.
 */
package com.beltabex.service.storage.wrok.bean.bo;

import com.beltabex.service.storage.wrok.bean.WorkItemBean;

public class WorkItemBO extends WorkItemBean {

    public WorkItemBO() {
    }

    public WorkItemBO(WorkItemBean bean) {
        super(bean);
    }
}
