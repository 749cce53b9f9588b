/*
 * A JsonParams subtype whose constructors each pass their argument to the matching parent
 * constructor; Global.getConfig builds one from merged configuration maps.
 */
package com.mirifen.repertory.channel.utils;

import com.mirifen.basedevss.base.web.QueryParams;

import java.util.Map;

public class Configuration extends JsonParams {

    public Configuration(){}
    public Configuration(QueryParams qp){
        super(qp);
    }
    public Configuration(Map map){
        super(map);
    }
    public Configuration(String jsonStr){
        super(jsonStr);
    }


}
