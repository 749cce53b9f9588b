/*
 * Spring service that collects one node from each DAO registered in NodeManage for a main plan
 * code.
 */
package com.beltabex.service.production.flow.service.impl;

import com.beltabex.service.production.core.data.bean.Node;
import com.beltabex.service.production.flow.service.NodeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class NodeServiceImpl implements NodeService {

    @Resource
    NodeManage nodeManage;

    @Override
    public List<Node> getList(String mainPlanCode) {

        List<Node> list = new ArrayList<>();

        // The keys are ignored, and the list gets one element per map entry. The order follows
        // HashMap iteration, which does not promise key order.
        for (Map.Entry<Integer,NodeManage.NodeDao> e : nodeManage.getNodeMap().entrySet() ) {

            NodeManage.NodeDao dao = e.getValue();

            Node node = dao.getNode(mainPlanCode);
            list.add(node);
        }
        return list;
    }
}
