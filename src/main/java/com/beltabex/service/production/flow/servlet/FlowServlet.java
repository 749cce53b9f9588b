/*
 * Web controller that exposes the v2_flow/getFlowResult method. The method reads a flow id, an org
 * house id, and a minimum and maximum main plan date from the JSON parameters through the check
 * getters.
 */
package com.beltabex.service.production.flow.servlet;

import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.service.production.flow.service.NodeService;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class FlowServlet extends PreparedFilterServlet{

    @Resource
    NodeService flowService;

    @WebMethod("v2_flow/getFlowResult")
    public Object getFlowResult(JsonParams q) {

        q.checkGetInt("flowId");
        q.checkGetString("orgHouseId");
        q.checkGetString("minMainPlanDate");
        q.checkGetString("maxMainPlanDate");


        return BackResult.data(null);
    }
}
