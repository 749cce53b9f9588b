package com.mirifen.service.webservice.entity;

import com.mirifen.basedevss.base.conf.GlobalConfig;

/**
 * WMS web service settings
 */
public class Constants {

    // address the WMS web service (WebServiceImpl) is published at by ServicePublish
    public static String address = GlobalConfig.get().getString("server.address.webservice.wms", "http://127.0.0.1:8090/WmsServer/Webservice");

}
