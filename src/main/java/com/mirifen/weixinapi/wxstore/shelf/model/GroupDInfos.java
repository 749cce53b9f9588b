/*
 * Wraps a list of GroupDInfo objects in a field named groups, storing and returning the list
 * reference as given.
 */
package com.mirifen.weixinapi.wxstore.shelf.model;

import java.util.List;

public class GroupDInfos {
    private List<GroupDInfo> groups;

    public List<GroupDInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupDInfo> groups) {
        this.groups = groups;
    }
}
