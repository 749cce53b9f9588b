/*
 * Scrap order as shown to callers: the ScrapBean fields plus a status name, a warehouse name and
 * the list of lines. The copying constructor passes the bean to ScrapBean's own constructor, so
 * the three added fields start null and must be set afterwards.
 */
package com.beltabex.service.production.scrap.bean.bo;

import com.beltabex.service.production.scrap.bean.ScrapBean;
import com.beltabex.service.production.scrap.bean.ScrapItemBean;
import java.io.Serializable;
import java.util.List;

/**
 * A scrap order (报废单) with its status name, warehouse name and lines.
 */
public class ScrapBO extends ScrapBean implements Serializable {

    private String statusName;
    private String houseName;
    /**
     * The list is stored as given, not copied, so later changes to the caller's list show up here
     * too.
     */
    private List<ScrapItemBean> scrapItemList;

    public ScrapBO() {
    }

    public ScrapBO(ScrapBean bean) {
        super(bean);
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public List<ScrapItemBean> getScrapItemList() {
        return scrapItemList;
    }

    public void setScrapItemList(List<ScrapItemBean> scrapItemList) {
        this.scrapItemList = scrapItemList;
    }
}
