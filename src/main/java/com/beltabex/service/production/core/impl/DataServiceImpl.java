package com.beltabex.service.production.core.impl;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.production.core.data.DataService;
import com.beltabex.service.production.core.data.TodoTaskService;
import com.beltabex.service.production.core.impl.bean.TodoTaskBean;
import com.beltabex.service.production.core.impl.bean.TodoTaskItemBean;
import com.beltabex.service.production.plan.bean.bo.PickMaterialBO;
import com.beltabex.service.production.plan.bean.bo.ProductionPlanBO;
import com.beltabex.service.production.plan.service.PickMaterialService;
import com.beltabex.service.production.plan.service.ProductionPlanService;
import com.beltabex.service.production.plan.service.impl.PickMaterialServiceImpl;
import com.beltabex.service.production.plan.service.impl.ProductionPlanServiceImpl;
import com.beltabex.service.production.scrap.bean.bo.ScrapBO;
import com.beltabex.service.production.scrap.service.ScrapService;
import com.beltabex.service.production.scrap.service.impl.ScrapServiceImpl;
import com.beltabex.service.production.stream.bean.vo.StreamReportVO;
import com.beltabex.service.production.stream.service.StreamService;
import com.beltabex.service.production.stream.service.StreamSoldService;
import com.beltabex.service.production.stream.service.impl.StreamServiceImpl;
import com.beltabex.service.production.stream.service.impl.StreamSoldServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DataServiceImpl implements DataService {

    @Resource(type = ProductionPlanServiceImpl.class)
    ProductionPlanService planService;

    @Resource(type = ScrapServiceImpl.class)
    ScrapService scrapService;

    /**
     * PickMaterialServiceImpl injected as a task source; the same class is injected again below as
     * pickMaterialService for order lookups.
     */
    @Resource(type = PickMaterialServiceImpl.class)
    TodoTaskService todoPickMaterialService;

    /**
     * ScrapServiceImpl injected as a task source; the same class also backs scrapService above.
     */
    @Resource(type = ScrapServiceImpl.class)
    TodoTaskService todoScrapService;

    @Resource(type = PickMaterialServiceImpl.class)
    PickMaterialService pickMaterialService;

    @Resource(type = StreamSoldServiceImpl.class)
    StreamSoldService streamSoldService;

    @Resource(type = StreamServiceImpl.class)
    StreamService streamService;

    /**
     * The order of this list sets lookup priority in findTaskItem, so pick-material is asked
     * before scrap. A new fixed-size list is built on each call.
     */
    public List<TodoTaskService> getTodoServiceList() {
        return Arrays.asList(
                todoPickMaterialService,
                todoScrapService
        );
    }

    @Override
    public TodoTaskItemBean findTaskItem(String taskCode, String itemId, String productionDate, String kwId) {
        // Returns the first non-null item. When no source matches, the result is null, so callers
        // must handle null.
        for (TodoTaskService todo : getTodoServiceList()) {
            TodoTaskItemBean taskItem = todo.findTaskItem(taskCode, itemId, productionDate, kwId);
            if (taskItem != null) return taskItem;
        }
        return null;
    }

    @Override
    public ProductionPlanBO getPlanByCode(String planCode) {
        ProductionPlanBO bean = null;
        // A missing plan becomes null instead of an exception. getPickMaterialByCode and
        // getScrapByCode let NotFoundOrderException through instead.
        try {
            bean = planService.getPlanByCode(planCode);
            return bean;
        } catch (NotFoundOrderException e) {
            return null;
        }
    }

    @Override
    public String getMainPlanId(String productionDate, String kwId) {
        // A missing plan and a plan without an id both give the empty string, so callers test for
        // empty rather than null.
        ProductionPlanBO bean = planService.getMainPlan(productionDate, kwId);
        if (bean == null) return "";
        String planId = bean.getPlanId();
        if (planId == null) return "";
        return planId;
    }

    @Override
    public PickMaterialBO getPickMaterialByCode(String pickCode) throws NotFoundOrderException {
        return pickMaterialService.getByCode(pickCode);
    }

    @Override
    public ScrapBO getScrapByCode(String code) throws NotFoundOrderException {
        return scrapService.getScrapByCode(code);
    }

    @Override
    public List<TodoTaskBean> getTodoScrapList(String status, List<String> houseIdList, String minPlanBoundTime, String maxPlanBoundTime) {
        return todoScrapService.getDodoTaskList(status,houseIdList,minPlanBoundTime,maxPlanBoundTime);
    }

    @Override
    public List<TodoTaskBean> getTodoPickMaterialList(String status, List<String> houseIdList, String minPlanBoundTime, String maxPlanBoundTime) {
        return todoPickMaterialService.getDodoTaskList(status,houseIdList,minPlanBoundTime,maxPlanBoundTime);
    }

    @Override
    public List<TodoTaskBean> getTodoList(String status, List<String> houseIdList, List<Integer> applyType, String minPlanBoundTime, String maxPlanBoundTime) {
        // With no warehouse ids, an empty list is returned without querying any source. A null
        // houseIdList or applyType throws NullPointerException here or just below.
        if(houseIdList.isEmpty()){
            return new ArrayList<>();
        }
        // 申请类型
        boolean isGetAll = applyType.isEmpty();
        // An empty applyType selects every kind. Type 2 or 6 selects pick-material and 5 selects
        // scrap. For example, [6] gives only pick-material, [2, 5] gives both, and [3] selects
        // neither and returns an empty list.
        boolean isPick = isGetAll
                || applyType.contains(2)
                || applyType.contains(6);
        // 报废单
        boolean isScrap = isGetAll
                || applyType.contains(5);

        // Pick-material tasks come first, then scrap tasks; results are appended without sorting
        // or de-duplication.
        List<TodoTaskBean> todoList = new ArrayList<>();
        if (isPick) {
            todoList.addAll(getTodoPickMaterialList(status, houseIdList, minPlanBoundTime, maxPlanBoundTime));
        }

        if (isScrap) {
            todoList.addAll(getTodoScrapList(status, houseIdList, minPlanBoundTime, maxPlanBoundTime));
        }

        return todoList;
    }

    @Override
    public List<StreamReportVO> getStreamReport(String itemId,String houseId,String pickupTime) {
    return streamService.getStreamReport(itemId,houseId,pickupTime);
    }

}
