/*
 * Exposes v2_storage_apply/updateBoxQuantity, which reads applyId and boxQuantity from the JSON
 * parameters and passes them to ApplyService.updateBoxQuantity.
 */
package com.beltabex.service.storage.apply.servlet;

import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.service.storage.apply.service.ApplyService;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class ApplyServlet extends PreparedFilterServlet {
    @Resource
    ApplyService applyService;

    @WebMethod("v2_storage_apply/updateBoxQuantity")
    public Object updateBoxQuantity(JsonParams q) {
        String applyId = q.checkGetString("applyId");
        String boxQuantity = q.checkGetString("boxQuantity");
        boolean s = applyService.updateBoxQuantity(applyId, boxQuantity);
        // The response is always built with BackResult.success; the commit outcome travels as the
        // boolean payload, so false still arrives as a success wrapper.
        return BackResult.success(s);
    }
}
