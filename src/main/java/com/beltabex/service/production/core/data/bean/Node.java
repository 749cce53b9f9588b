/*
 * Read view of a document: plan code, business date, IER id and item lines.
 */
package com.beltabex.service.production.core.data.bean;

import java.util.List;

public interface Node {
    List<? extends NodeItem> getItemList();

    String getPlanCode();

    String getBusinessDate();

    Integer getIERId();
}
