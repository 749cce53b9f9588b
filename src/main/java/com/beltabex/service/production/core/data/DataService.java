/*
 * Read-side facade over production data. It finds task items, looks up plans, pick-material orders
 * and scrap orders by code, lists pending tasks by status, warehouse ids and a plan-bound time
 * window, and fetches stream reports. The pick-material and scrap lookups declare
 * NotFoundOrderException, while the plan lookup declares no checked exception.
 */
package com.beltabex.service.production.core.data;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.production.core.impl.bean.TodoTaskBean;
import com.beltabex.service.production.core.impl.bean.TodoTaskItemBean;
import com.beltabex.service.production.plan.bean.bo.PickMaterialBO;
import com.beltabex.service.production.plan.bean.bo.ProductionPlanBO;
import com.beltabex.service.production.scrap.bean.bo.ScrapBO;
import com.beltabex.service.production.stream.bean.vo.StreamReportVO;

import java.util.List;

/**
 *
 * 核心数据服务
 *
 */
public interface DataService {

    //获取生产任务
    TodoTaskItemBean findTaskItem(String taskCode, String itemId, String productionDate, String kwId);

    // 通过code获取生产计划单
    ProductionPlanBO getPlanByCode(String planCode);

    // 获取生产主计划，不存在返回空字符串
    String getMainPlanId(String productionDate, String kwId);

    //获取领料单信息
    PickMaterialBO getPickMaterialByCode(String pickCode) throws NotFoundOrderException;

    ScrapBO getScrapByCode(String scrapCode) throws NotFoundOrderException;

    public List<TodoTaskBean> getTodoScrapList(String status,
                                               List<String> houseIdList, String minPlanBoundTime,
                                               String maxPlanBoundTime);

    //获取车间领料单
    public List<TodoTaskBean> getTodoPickMaterialList(String status,
                                                      List<String> houseIdList, String minPlanBoundTime,
                                                      String maxPlanBoundTime);

    /**
     * Merged pending-task list in which applyType selects which order kinds are included, with the
     * same status, warehouse and time-window filters as the single-kind lists.
     */
    List<TodoTaskBean> getTodoList(String status,
                                   List<String> houseIdList, List<Integer> applyType, String minPlanBoundTime,
                                   String maxPlanBoundTime);

    /**
     * Stream report rows filtered by item, warehouse and pickup time.
     */
    List<StreamReportVO> getStreamReport(String itemId,String houseId,String pickupTime);
}
