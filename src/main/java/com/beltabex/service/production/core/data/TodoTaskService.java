/*
 * Contract for a pending-task source: find one task item by task code, item, production date and
 * kwId, or list pending tasks.
 */
package com.beltabex.service.production.core.data;

import com.beltabex.service.production.core.impl.bean.TodoTaskBean;
import com.beltabex.service.production.core.impl.bean.TodoTaskItemBean;

import java.util.List;

public interface TodoTaskService {

	//获取生产任务
    TodoTaskItemBean findTaskItem(String taskCode,String itemId,String productionDate,String kwId);
	
	//获取待办任务列表
	public List<TodoTaskBean> getDodoTaskList(String status,
			List<String> houseIdList,String minPlanBoundTime,
			String maxPlanBoundTime);	
}
