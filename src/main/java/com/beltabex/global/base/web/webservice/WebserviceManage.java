package com.beltabex.global.base.web.webservice;

import java.net.MalformedURLException;
import java.util.List;

import javax.xml.ws.Endpoint;

/**
 * 发布 webservice: publishes each ServiceNode as a JAX-WS endpoint and keeps the list.
 */
public interface WebserviceManage {

    /**
     * Throws MalformedURLException when the node's address parts don't form a valid URL.
     */
    void addService(ServiceNode serviceNode) throws MalformedURLException;

    List<Object> getServiceList();

    List<ServiceNode> getServiceNodeList();

    List<Endpoint> getEndpointList();

    int getServiceQuantity();
}
