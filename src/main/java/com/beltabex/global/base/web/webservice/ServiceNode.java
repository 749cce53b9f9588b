/*
 * Holds the settings for one web service: the implementation object, one domain and port pair for
 * the online server and another for a test server, the service path, and the Endpoint once it is
 * set. It only stores values; nothing here builds an address, picks a pair or publishes.
 */
package com.beltabex.global.base.web.webservice;

import javax.xml.ws.Endpoint;

/**
 * One web service to publish: its implementation, the address parts for the online server and for a
 * test server, and the endpoint once published.
 */
public class ServiceNode {
    private Object webserviceImpl;
    private String domain;
    private int port;
    private String testDomain;
    private int testPort;
    private String servicePath;
    private Endpoint endpoint;

    /**
     * The no-argument form leaves both ports at 0 and every reference null.
     */
    public ServiceNode() {
    }

    /**
     * Sets every field except endpoint, which stays null until setEndpoint is called.
     */
    public ServiceNode(Object webserviceImpl, String domain, int port, String testDomain, int testPort, String servicePath) {
        this.webserviceImpl = webserviceImpl;
        this.domain = domain;
        this.port = port;
        this.testDomain = testDomain;
        this.testPort = testPort;
        this.servicePath = servicePath;
    }

    public Object getWebserviceImpl() {
        return webserviceImpl;
    }

    public void setWebserviceImpl(Object webserviceImpl) {
        this.webserviceImpl = webserviceImpl;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getTestDomain() {
        return testDomain;
    }

    public void setTestDomain(String testDomain) {
        this.testDomain = testDomain;
    }

    public int getTestPort() {
        return testPort;
    }

    public void setTestPort(int testPort) {
        this.testPort = testPort;
    }

    public String getServicePath() {
        return servicePath;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }
}
