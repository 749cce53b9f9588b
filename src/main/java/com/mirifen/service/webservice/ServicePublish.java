/*
 * Publishes the WebServiceImpl instance held by Global at Constants.address, then the order
 * endpoint through OrderServicePublish, so one call starts both.
 */
package com.mirifen.service.webservice;

import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.service.webservice.entity.Constants;

import javax.xml.ws.Endpoint;

public class ServicePublish { 
    public static void publish(){
    	
        WebServiceImpl webServiceImpl =Global.get().getInstance(WebServiceImpl.class);
    	Endpoint.publish(Constants.address, webServiceImpl);
    	OrderServicePublish.publish();
    }

}
