/*
 * Wraps a list of GroupEInfo objects in a field named groups, storing and returning the list
 * reference as given.
 */
package com.mirifen.weixinapi.wxstore.shelf.model;

import java.util.List;

public class GroupEInfos {
    private List<GroupEInfo>  groups;

    public List<GroupEInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupEInfo> groups) {
        this.groups = groups;
    }
}
