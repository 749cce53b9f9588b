/*
 * Extends the header bean with its product lines so a whole yield record travels as one object.
 */
package com.beltabex.service.production.finish.bean.bo;

import com.beltabex.service.production.finish.bean.FinishBean;

import java.util.List;

public class FinishBO extends FinishBean {

    private List<FinishItemBO> finishItemList;

    public FinishBO() {
        super();
    }

    /**
     * Copies the header fields only, and the item list stays null until set.
     */
    public FinishBO(FinishBean other) {
        super(other);
    }

    public List<FinishItemBO> getFinishItemList() {
        return finishItemList;
    }

    public void setFinishItemList(List<FinishItemBO> finishItemList) {
        this.finishItemList = finishItemList;
    }
}
