/*
 * Publishes web service implementations as JAX-WS endpoints and keeps a registry of them.
 * addService picks the URL from the node's online or test domain and port (depending on
 * Tools.isOnlineServer()) plus its service path. It then publishes through Endpoint.publish unless
 * that exact URL was already published, stores the resulting endpoint on the node, and appends the
 * node and its implementation to parallel lists. The getters expose those lists, and the count
 * comes from the node list.
 */
package com.beltabex.global.base.web.webservice.impl;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.repertory.channel.utils.Tools;
import com.beltabex.global.base.web.webservice.ServiceNode;
import com.beltabex.global.base.web.webservice.WebserviceManage;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.ws.Endpoint;

import org.springframework.stereotype.Component;

@Component
public class ManageImpl implements WebserviceManage {


    /**
     * serviceList and serviceNodeList grow together in add(), so index i in both refers to the
     * same node; endpointList and publishAddressList grow together only when a new URL is really
     * published.
     */
    private List<Object> serviceList = new ArrayList<>();
    private List<ServiceNode> serviceNodeList = new ArrayList<>();
    private List<String> publishAddressList = new ArrayList<>();
    private List<Endpoint> endpointList = new ArrayList<>();

    private Logger log;

    @Override
    public void addService(ServiceNode serviceNode) throws MalformedURLException {
        String url = getUrl(serviceNode);
        Object webservice = serviceNode.getWebserviceImpl();
        Endpoint endpoint = publish(url, webservice);
        // For a URL that was already published, publish returns null, so the node keeps a null
        // endpoint yet is still added to the lists below.
        serviceNode.setEndpoint(endpoint);
        add(serviceNode);
        getLog().debug(null, url + "?wsdl");
        getLog().debug(null, url + "?xsd=1");
    }

    @Override
    public List<Object> getServiceList() {
        return Collections.unmodifiableList(serviceList);
    }

    @Override
    public List<ServiceNode> getServiceNodeList() {
        return Collections.unmodifiableList(serviceNodeList);
    }

    @Override
    public List<Endpoint> getEndpointList() {
        return endpointList;
    }

    @Override
    public int getServiceQuantity() {
        // Duplicate-URL nodes are counted too, so this can exceed getEndpointList().size().
        return getServiceNodeList().size();
    }

    private String newTestUrl(ServiceNode serviceNode) {
        String domain = serviceNode.getTestDomain();
        int port = serviceNode.getTestPort();
        String servicePath = serviceNode.getServicePath();
        String url = domain + ":" + port + servicePath;
        return url;
    }

    private String newOnlineUrl(ServiceNode serviceNode) {
        String domain = serviceNode.getDomain();
        int port = serviceNode.getPort();
        String servicePath = serviceNode.getServicePath();
        String url = domain + ":" + port + servicePath;
        return url;
    }

    private void add(ServiceNode service) {
        serviceList.add(service.getWebserviceImpl());
        serviceNodeList.add(service);
    }

    private String getUrl(ServiceNode node) {
        boolean isOnlineServer = Tools.isOnlineServer();
        String url = isOnlineServer ? newOnlineUrl(node) : newTestUrl(node);
        return url;
    }

    private Logger getLog() {
        // Created on first use and reused afterwards.
        if (log == null) {
            log = Logger.getLogger(ManageImpl.class);
        }
        return log;
    }

    // an address that is already published is not published again
    private Endpoint publish(String url, Object webservice) throws MalformedURLException {
        if (publishAddressList.contains(url)) {
            return null;
        } else {
            Endpoint endpoint = Endpoint.publish(url, webservice);
            endpointList.add(endpoint);
            publishAddressList.add(url);
            return endpoint;
        }
    }


}
