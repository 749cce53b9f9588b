/*
 * Serves the web method "v2_pron_step/getList" by asking the injected StepService for the step
 * list and wrapping it with BackResult.data as the response.
 */
package com.beltabex.service.production.step.servlet;

import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.service.production.step.service.StepService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

/**
 *  工序配置 Servlet
 */
@Controller
public class StepServlet extends PreparedFilterServlet {

    @Resource
    StepService stepService;

    /**
     * 查询 工序 列表
     * @return 工序列表
     */
    @WebMethod("v2_pron_step/getList")
    public Object getList(JsonParams q) {
        // The request parameters in q are not read, so every call gets the same unfiltered list.
        List list = stepService.getList();
        return BackResult.data(list);
    }

}
