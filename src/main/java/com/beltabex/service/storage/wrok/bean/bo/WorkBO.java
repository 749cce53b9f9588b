/*
 * Extends WorkBean with display names for status and in/out type and a list of work items, so one
 * object carries a work header together with its lines. The constructors leave the two names and
 * the list null until the setters fill them.
 */
package com.beltabex.service.storage.wrok.bean.bo;

import com.beltabex.service.storage.wrok.bean.WorkBean;
import com.beltabex.service.storage.wrok.bean.WorkItemBean;

import java.util.List;

public class WorkBO extends WorkBean {
    private String statusName; // 状态名
    private String inOutTypeName; // 出入库名
    /**
     * The wildcard lets a List<WorkItemBO> or a List<WorkItemBean> be stored without conversion.
     * Through this type its elements read as WorkItemBean, and nothing but null can be added.
     */
    private List<? extends WorkItemBean> workItemList;

    public WorkBO() {
    }


    public WorkBO(WorkBean bean) {
        super(bean);
    }

    public String getInOutTypeName() {
        return inOutTypeName;
    }

    public void setInOutTypeName(String inOutTypeName) {
        this.inOutTypeName = inOutTypeName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public List<? extends WorkItemBean> getWorkItemList() {
        return workItemList;
    }

    public void setWorkItemList(List<? extends WorkItemBean> workItemList) {
        this.workItemList = workItemList;
    }
}
