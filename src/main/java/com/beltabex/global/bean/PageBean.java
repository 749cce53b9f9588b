package com.beltabex.global.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 分页结果: the rows of one page and the total row count.
 */
public class PageBean<T> implements Serializable {
    private List<T> list;
    /**
     * Count of all matching rows, not of this page: e.g. 10 rows listed, total 45.
     */
    private int total;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
