/*
 * Extends the bill header with its list of item lines and with display names for the storage
 * location, the status and the operator. MoveDao.createMove reads the inherited header fields, and
 * createMoveItem walks the item list.
 */
package com.beltabex.service.storage.move.bean.bo;

import com.beltabex.service.storage.move.bean.MoveBean;
import com.beltabex.service.storage.move.bean.MoveItemBean;

import java.util.List;

/**
 * @ClassName MoveBO
 */
public class MoveBO extends MoveBean {

    public MoveBO() {
    }

    /**
     * Copies a plain MoveBean's header fields. The four added fields start null and must be set
     * separately.
     */
    public MoveBO(MoveBean bean) {
        super(bean);
    }

    /**
     * Must be non-null before MoveDao.createMoveItem runs, because that method calls size() on it
     * directly.
     */
    private List<MoveItemBean> moveItemList;
    private String kwName;
    private String statusName;
    private String operateUserName;

    public List<MoveItemBean> getMoveItemList() {
        return moveItemList;
    }

    public void setMoveItemList(List<MoveItemBean> moveItemList) {
        this.moveItemList = moveItemList;
    }

    public String getKwName() {
        return kwName;
    }

    public void setKwName(String kwName) {
        this.kwName = kwName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getOperateUserName() {
        return operateUserName;
    }

    public void setOperateUserName(String operateUserName) {
        this.operateUserName = operateUserName;
    }
}
