/*
 * Extends OutOfBean with a status name and a list of item beans, giving one record together with
 * its lines.
 */
package com.beltabex.service.production.outof.bean.bo;

import com.beltabex.service.production.outof.bean.OutOfBean;
import com.beltabex.service.production.outof.bean.OutOfItemBean;

import java.util.List;

public class OutOfBO extends OutOfBean {

    /**
     * Not derived from the inherited status here; it stays null unless setStatusName is called.
     */
    private String statusName;

    private List<OutOfItemBean> outOfItemList;


    public OutOfBO(){

    }

    /**
     * Copies the bean's fields through the superclass copy constructor, while statusName and the
     * item list stay null.
     */
    public OutOfBO(OutOfBean bean){
        super(bean);
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public List<OutOfItemBean> getOutOfItemList() {
        return outOfItemList;
    }

    public void setOutOfItemList(List<OutOfItemBean> outOfItemList) {
        this.outOfItemList = outOfItemList;
    }
}
