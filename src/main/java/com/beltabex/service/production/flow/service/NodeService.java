/*
 * Declares a lookup of production nodes by main plan code.
 */
package com.beltabex.service.production.flow.service;

import com.beltabex.service.production.core.data.bean.Node;

import java.util.List;

public interface NodeService {

    public List<Node> getList(String mainPlanCode);

}
