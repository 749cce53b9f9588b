/*
 * Extends the feed header with data that travels alongside it: a department name looked up for
 * display, plus the feed's material lines and machine lines. The DAO's header insert writes none
 * of these three fields. The service persists the two lists through their own inserts.
 */
package com.beltabex.service.production.feed.bean.bo;

import com.beltabex.service.production.feed.bean.FeedBean;
import com.beltabex.service.production.feed.bean.FeedItemBean;
import com.beltabex.service.production.feed.bean.FeedMachineBean;

import java.util.List;

public class FeedBO extends FeedBean {
    /*查询部门置换*/
    private String departmentName;

    /*投料物料列表*/
    private List<? extends FeedItemBean> feedItemList;
    /*投料设备列表*/
    private List<? extends FeedMachineBean> feedMachineList;

    public FeedBO() {
    }

    /**
     * Wraps a header row loaded by the DAO; the department name and both line lists stay null
     * until the service fills them.
     */
    public FeedBO(FeedBean bean) {
        super(bean);
    }

    public List<? extends FeedMachineBean> getFeedMachineList() {
        return feedMachineList;
    }

    public void setFeedMachineList(List<? extends FeedMachineBean> feedMachineList) {
        this.feedMachineList = feedMachineList;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public List<? extends FeedItemBean> getFeedItemList() {
        return feedItemList;
    }

    public void setFeedItemList(List<? extends FeedItemBean> feedItemList) {
        this.feedItemList = feedItemList;
    }
}
