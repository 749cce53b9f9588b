/*
 * Exposes two web methods: one returns the package plan found by a dispatch code through
 * PackagePlanService, the other returns the SPEC of a package type read through Logic's sold
 * logic. Each reads one string parameter from the JSON request and wraps its result with
 * BackResult.data.
 */
package com.beltabex.service.deliver.servlet;

import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ParamsError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.deliver.bean.bo.PackagePlanBO;
import com.beltabex.service.deliver.service.PackagePlanService;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class PackagePlanServlet extends PreparedFilterServlet {
    @Resource
    PackagePlanService packagePlanService;

    @WebMethod(value = "v2_packagePlan/getPackagePlan")
    public Object getPackagePlan(JsonParams params) throws ParamsError, UnmodifiableOrderException, NotFoundOrderException {
        // The request's code value is passed to the service as a dispatch code.
        String code = params.checkGetString("code");
        PackagePlanBO p = packagePlanService.getPackagePlanByDispatchCode(code);
        return BackResult.data(p);
    }
    @WebMethod(value = "v2_packagePlan/getPackageType")
    public Object getPackageType(JsonParams params) throws ParamsError, UnmodifiableOrderException, NotFoundOrderException {
        String packageTypeId  = params.checkGetString("packageTypeId");
        // Only the SPEC of the first row returned for the type id is sent back, and any further
        // rows are ignored.
        String spec = Logic.getSoldLogic().getSpecByTypeID(packageTypeId).get(0).getString("SPEC");
        return BackResult.data(spec);
    }
}
