/*
 * Exposes the feed service as v2_feed web methods that read request JSON through JsonParams and
 * wrap results in BackResult. Reads pass their parameters to FeedService, with getList moving the
 * end date forward one day. create fills every server-owned field of a new feed before saving.
 * These are the ids, the code, the creation time and the current user, plus display names fetched
 * for the feed user, the step, the used item, each material line and each machine line.
 */
package com.beltabex.service.production.feed.servlet;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.Servlet;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ServiceException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.production.feed.bean.FeedItemBean;
import com.beltabex.service.production.feed.bean.FeedMachineBean;
import com.beltabex.service.production.feed.bean.bo.FeedBO;
import com.beltabex.service.production.feed.service.FeedService;
import com.beltabex.service.production.ppe.bean.bo.MachineBO;
import com.beltabex.service.production.ppe.service.MachineService;
import com.beltabex.service.production.rpc.RpcManage;
import com.beltabex.service.production.step.service.StepService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class FeedServlet extends PreparedFilterServlet implements Servlet {
    @Resource
    FeedService feedService;
    @Resource
    RpcManage rpcManage;
    @Resource
    MachineService machineService;
    @Resource
    StepService stepService;

    @Override
    @WebMethod("v2_feed/getById")
    public Object getById(JsonParams q) throws NotFoundOrderException {
        String id = q.checkGetString("id");
        FeedBO bo = feedService.getById(id);
        return BackResult.data(bo);
    }

    @Override
    @WebMethod("v2_feed/getByCode")
    public Object getByCode(JsonParams q) throws NotFoundOrderException {
        String code = q.checkGetString("code");
        FeedBO bo = feedService.getByCode(code);
        return BackResult.data(bo);
    }

    @Override
    @WebMethod("v2_feed/getList")
    public Object getList(JsonParams q) {
        String code = q.checkGetString("code");
        String beginDate = q.getString("beginDate");
        String endDate = q.getString("endDate");
        // 999 is the value the DAO reads as no factory filter, so leaving out factId lists feeds
        // of all factories.
        int factId = q.getInt("factId", 999);
        // The DAO compares FEED_TIME <= endDate, so moving the bound to the next day keeps feeds
        // timed later within the chosen end day, e.g. end day D becomes D+1 in yyyy-MM-dd form.
        if( !endDate.isEmpty() ) endDate = DateUtils.getAddDateByDay(endDate, 1, "yyyy-MM-dd");

        List<FeedBO> list = feedService.getList(code, beginDate, endDate, factId);
        return BackResult.data(list);
    }

    @Override
    @WebMethod("v2_feed/create")
    public Object create(JsonParams q) throws ServiceException {
        FeedBO bo = q.getEntity(FeedBO.class);
        // The feed id is set before the line loops because each item line and machine line copies
        // it into its FEED_ID.
        bo.setFeedId(RandomUtils.generateStrId());
        bo.setFeedCode(feedService.newCode());
        bo.setCreateTime(DateUtils.now());
        bo.setCreateUserId(Current.getUser().getUserId());
        bo.setCreateUserName(Current.getUser().getDisplayName());

        // The feed user, step and used item ids from the request are resolved to names here; each
        // result is dereferenced directly, so each id is expected to resolve.
        bo.setFeedUserName(rpcManage.getUserRpcService().getUserById(bo.getFeedUserId()).getDisplayName());

        bo.setStepName(stepService.getById(bo.getStepId()).getStepName());

        bo.setUsedItemName(rpcManage.getItemRpcService().getItemById(bo.getUsedItemId()).getName());

        // Client-sent quantity, source and remark stay as sent; name, type and unit are
        // overwritten from the item service, and FACTID is copied from the header.
        for (FeedItemBean e : bo.getFeedItemList()) {
            e.setFeedItemId(RandomUtils.generateStrId());
            e.setFeedId(bo.getFeedId());
            ItemBO item = rpcManage.getItemRpcService().getItemById(e.getItemId());

            e.setItemName(item.getName());
            e.setItemTypeId(item.getItemTypeId());
            e.setItemTypeName(item.getItemTypeName());

            e.setUnitId(item.getUnitId());
            e.setUnitName(item.getUnit());
            e.setFactid(bo.getFactid());
        }
        // Machine lines are optional; when present, each machine id is converted to Integer for
        // the machine lookup.
        if (bo.getFeedMachineList() != null) {
            for (FeedMachineBean e : bo.getFeedMachineList()) {
                MachineBO machine = machineService.getMachineById(Integer.valueOf(e.getMachineId()));
                e.setFeedId(bo.getFeedId());
                e.setFeedMachineId(RandomUtils.generateStrId());
                e.setMachineName(machine.getMachineName());
                e.setMachineTypeId(machine.getMachineType());
            }
        }

        boolean s = feedService.create(bo);
        return BackResult.success(s);
    }

    @Override
    @WebMethod("v2_feed/removeByCode")
    public Object removeByCode(JsonParams q) throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException {
        String code = q.checkGetString("code");
        boolean s = feedService.removeByCode(code);
        return BackResult.success(s);
    }
}
