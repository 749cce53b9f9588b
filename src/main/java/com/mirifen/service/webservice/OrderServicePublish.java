package com.mirifen.service.webservice;

import com.mirifen.basedevss.base.conf.GlobalConfig;

import javax.xml.ws.Endpoint;

public class OrderServicePublish { 
    public static void publish(){
    	
    	String host = GlobalConfig.get().getString("server.host.webservice", "erp-service.example");
    	String port = GlobalConfig.get().getString("server.port.webservice", "8089");
       
    	// Host and port come from config, with defaults. The path /OrderServer/Webservice is
    	// fixed.
    	String address = "http://" + host + ":" + port + "/OrderServer/Webservice";
        
    	Endpoint.publish(address, new OrderServiceImpl());
    }

}
