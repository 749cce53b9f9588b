/*
 * Exposes MRP web methods that read each request's parameters from JsonParams, pass them to
 * MrpService and wrap the result in BackResult. getPlanPickListByMrpCode is the one endpoint with
 * its own logic. It loads an MRP by code and reduces it to a use list with MrpBuild.reduceUseList.
 * It then reorders that list in place so that items whose type chain meets an upper id of "28"
 * come last. That check reads items and item types through RpcServiceCache.
 */
package com.beltabex.service.production.plan.servlet;

import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ServiceException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.item.bean.bo.ItemTypeBO;
import com.beltabex.service.production.plan.bean.MrpBean;
import com.beltabex.service.production.plan.bean.MrpItemUseBean;
import com.beltabex.service.production.plan.bean.bo.MrpBO;
import com.beltabex.service.production.plan.service.MrpService;
import com.beltabex.service.production.plan.service.impl.MrpBuild;
import com.beltabex.service.production.rpc.RpcManage;
import com.beltabex.service.production.rpc.RpcServiceCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class MrpServlet extends PreparedFilterServlet {
    @Resource
    MrpService mrpService;
    @Resource
    RpcManage rpcManage;
    @Resource
    RpcServiceCache rpcServiceCache;

    @WebMethod(value = "v2_mrp/countMrp")
    public Object countMrp(JsonParams q) throws NotFoundOrderException {
        String productionPlanCode = q.checkGetString("productionPlanCode");

        MrpBO mrp = mrpService.countMrp(productionPlanCode);
        return BackResult.data(mrp);
    }

    @WebMethod(value = "v2_mrp/replaceMrp")
    public Object replaceMrp(JsonParams q) throws ServiceException {
        String productionPlanCode = q.checkGetString("productionPlanCode");

        String userId = Current.getUser().getUserId();
        // The current user's id goes to the service with the plan code, and the service's boolean
        // becomes the success flag.
        boolean s = mrpService.replaceMrp(productionPlanCode, userId);
        return BackResult.success(s);
    }

    @WebMethod(value = "v2_mrp/getMrpByCode")
    public Object getMrpByCode(JsonParams q) throws ServiceException {
        String code = q.checkGetString("code");

        MrpBO mrp = mrpService.getMrpByCode(code);
        return BackResult.data(mrp);
    }

    @WebMethod(value = "v2_mrp/getPlanPickListByMrpCode")
    public Object getPlanPickListByMrpCode(JsonParams q) throws ServiceException {
        String code = q.checkGetString("code");

        MrpBO mrp = mrpService.getMrpByCode(code);
        List<MrpItemUseBean> list = MrpBuild.reduceUseList(mrp);

        //排序
        sort(list);
        return BackResult.data(list);
    }

    /**
     * 排序，成品置后
     */
    private void sort(List<MrpItemUseBean> list) {
        // This is a stable partition. Matching entries are taken out with Iterator.remove,
        // collected in visit order and appended after the rest, so both groups keep their relative
        // order: [A, B, C] with only B matching becomes [A, C, B]. The list is changed in place,
        // so it must support removal.
        List<MrpItemUseBean> lastList = new ArrayList<>();
        Iterator<MrpItemUseBean> it = list.iterator();
        while (it.hasNext()) {
            MrpItemUseBean e = it.next();
            if (isRemove(e)) {
                it.remove();
                lastList.add(e);
            }
        }
        list.addAll(lastList);
    }

    /**
     * 真：成品类型
     */
    private boolean isRemove(MrpItemUseBean e) {
        // The climb starts at the item's foot type and moves up one parent per pass. It returns
        // true for the first type whose upper id equals "28". So the test matches if any type on
        // the chain, up to and including the first level-1 type, has that upper id.
        ItemBO item = rpcServiceCache.getItemById(e.getUseItemId());
        ItemTypeBO type = rpcServiceCache.getItemTypeById(item.getFootItemTypeId());
        while (!type.getUpperId().equals("28")) {
            // Reaching a level-1 type without meeting "28" stops the climb and reports a
            // non-finished item; a level-1 type has no parent to climb to.
            if (type.getLevel() == 1) {
                return false;
            }
            type = type.getUpperItemType();
        }

        return true;
    }


    @WebMethod(value = "v2_mrp/getMrpByPlanCode")
    public Object getMrpByPlanCode(JsonParams q) throws ServiceException {
        String productionPlanCode = q.checkGetString("productionPlanCode");

        MrpBO mrp = mrpService.getMrpByPlanCode(productionPlanCode);
        return BackResult.data(mrp);
    }

    @WebMethod(value = "v2_mrp/pullMrpMainList")
    public Object pullMrpMainList(JsonParams q) {
        int begin = q.getInt("begin", 0);
        // begin is passed through as a raw value with default 0, and limit defaults to 120. No
        // page-to-offset conversion is done here, unlike the pick material page endpoint.
        int limit = q.getInt("limit", 120);

        List<MrpBean> list = mrpService.pullMrpMainList(begin, limit);
        return BackResult.data(list);
    }

}
