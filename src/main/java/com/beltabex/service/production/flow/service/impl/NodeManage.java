/*
 * Maps the integer keys 1 to 8 to one NodeDao each, from SemiPlan through FinishOffline, and
 * builds the map lazily on the first call to getNodeMap. NodeServiceImpl walks this map and asks
 * each DAO for a node by main plan code. The inner DAO classes are non-static, so each instance is
 * tied to the NodeManage that created it.
 */
package com.beltabex.service.production.flow.service.impl;

import com.beltabex.service.production.core.data.bean.Node;

import java.util.HashMap;
import java.util.Map;

public class NodeManage {

    /**
     * Created lazily and returned directly, so every caller shares the same map and can change it.
     */
    private Map<Integer,NodeDao> serviceMap;

    public Map<Integer, NodeDao> getNodeMap() {

        // If a caller empties the map, it is refilled here on the next call and the eight entries
        // return. A map that still holds any entry, even a partial set, is returned unchanged.
        if(serviceMap == null || serviceMap.isEmpty()){

            serviceMap = new HashMap<>();
            serviceMap.put(1,new SemiPlan());
            serviceMap.put(2,new SemiOffline());
            serviceMap.put(3,new SemiInbound());
            serviceMap.put(4,new SemiOutbound());
            serviceMap.put(5,new FinishPlan());
            serviceMap.put(6,new FinishOutbound());
            serviceMap.put(7,new FinishInbound());
            serviceMap.put(8,new FinishOffline());

        }

        return serviceMap;
    }

    /**
     * Each implementation resolves the Node for a given main plan code.
     */
    public interface NodeDao{
        public Node getNode(String mainPlanCode);
    }

    class SemiPlan implements NodeDao{

        @Override
        public Node getNode(String mainPlanCode) {
            return null;
        }
    }

    class SemiOffline implements NodeDao{

        @Override
        public Node getNode(String mainPlanCode) {
            return null;
        }
    }

    class SemiInbound implements NodeDao{

        @Override
        public Node getNode(String mainPlanCode) {
            return null;
        }
    }

    class SemiOutbound implements NodeDao{

        @Override
        public Node getNode(String mainPlanCode) {
            return null;
        }
    }

    class FinishPlan implements NodeDao{

        @Override
        public Node getNode(String mainPlanCode) {
            return null;
        }
    }

    class FinishOutbound implements NodeDao{

        @Override
        public Node getNode(String mainPlanCode) {
            return null;
        }
    }

    class FinishInbound implements NodeDao{

        @Override
        public Node getNode(String mainPlanCode) {
            return null;
        }
    }

    class FinishOffline implements NodeDao{

        @Override
        public Node getNode(String mainPlanCode) {
            return null;
        }
    }
}
