/*
 * Extends ReviewBean with a status name and a list of review lines; both start null in either
 * constructor and are set only through setters.
 */
package com.beltabex.service.storage.review.bean.bo;

import com.beltabex.service.storage.review.bean.ReviewBean;
import com.beltabex.service.storage.review.bean.ReviewItemBean;
import java.io.Serializable;
import java.util.List;

/**
 * A stock review (盘点单) with its status name and its lines.
 */
public class ReviewBO extends ReviewBean implements Serializable {

    private String statusName;
    /**
     * The setter stores the given list itself, not a copy, so later changes to that list show
     * through getReviewItemList.
     */
    private List<ReviewItemBean> reviewItemList;

    public ReviewBO() {
    }

    public ReviewBO(ReviewBean bean) {
        super(bean);
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public List<ReviewItemBean> getReviewItemList() {
        return reviewItemList;
    }

    public void setReviewItemList(List<ReviewItemBean> reviewItemList) {
        this.reviewItemList = reviewItemList;
    }
}
