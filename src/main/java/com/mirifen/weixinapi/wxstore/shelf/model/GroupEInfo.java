/*
 * Holds a single nullable Integer group_id with a plain getter and setter.
 */
package com.mirifen.weixinapi.wxstore.shelf.model;

public class GroupEInfo {
    private Integer group_id;

    public Integer getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Integer group_id) {
        this.group_id = group_id;
    }
}
