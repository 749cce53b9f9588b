/*
 * Declares the VIP membership logic. One group manages conditions, rewards, rights, tasks and task
 * rewards through String ids. Another handles a customer's level: upgrade checks, upgrades, VIP
 * info from the cache or straight from the database, and cache clearing. A third group completes
 * tasks, each one linked to a product, order, reservation or informer id. The rest sends level-up
 * and reservation reminder messages, saves questionnaires, sets or rebuilds levels and backs up
 * wealth data.
 */
package com.mirifen.repertory.mallvip;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.t_mall_customer_vip_condition;
import com.mirifen.entity.t_mall_customer_vip_rewards;
import com.mirifen.entity.t_mall_customer_vip_rights;
import com.mirifen.entity.t_mall_customer_vip_tasks;
import com.mirifen.entity.t_mall_customer_vip_tasks_rewards;

public interface MallVipLogic {
	//condition
	RecordSet conditionList();
	/**
	 * Saves return a ServiceResult, while deletes for the same entity return void, so a caller
	 * learns nothing about a failed delete from the return value.
	 */
	Record getCondition(String vipLevelId);
	ServiceResult saveVipCondition(t_mall_customer_vip_condition t_mall_customer_vip_condition);
	void deleteVipCondition(String vipLevelId);
	
	//rewards
	RecordSet rewardsList();
	Record getReward(String rewardId);
	ServiceResult saveVipRewards(t_mall_customer_vip_rewards t_mall_customer_vip_reward);
	void deleteVipRewards(String rewardId);
	
	//rights
	RecordSet rightsLevels();
	RecordSet rightsList();
	Record getRight(String rightId);
	/**
	 * getRightById returns the t_mall_customer_vip_rights entity, while getRight returns the same
	 * id as a Record.
	 */
	t_mall_customer_vip_rights getRightById(String rightId);
	ServiceResult saveVipRights(t_mall_customer_vip_rights t_mall_customer_vip_right);
	/**
	 * Rights alone have separate save and update methods, and both return a ServiceResult.
	 */
	ServiceResult updateVipRights(t_mall_customer_vip_rights t_mall_customer_vip_right);
	void deleteVipRights(String rightId);
	/**
	 * rightsChangeStatus takes the level first and the right id second, and both are Strings.
	 */
	void rightsChangeStatus(String rightLevel,String rightId);
	
	//tasks
	RecordSet tasksList();
	Record getTask(String taskId);
	ServiceResult saveVipTasks(t_mall_customer_vip_tasks t_mall_customer_vip_task);
	void deleteVipTasks(String taskId);
	
	//tasksRewards
	RecordSet tasksRewardsList();
	Record getTasksRewards(String rewardId);
	ServiceResult saveVipTasksRewards(t_mall_customer_vip_tasks_rewards t_mall_customer_vip_tasks_reward);
	void deleteVipTasksRewards(String rewardId);
	
	//我的会员
	//升级请求
	Record customerLevelUp(String customerId, String businessOrderNo);
	//检查我是否可以升级（返回升级条件）
	Record checkCustomerCanLevelUp(String customerId, String businessOrderNo);
	//我的会员信息(优先从缓存)
	Record getUserVipInfo(String customerId);
	//我的会员信息(直接从数据库)
	Record customerVipInfoFromDB(String customerId);
	//删除用户VIP信息Cache
	void deleteUserVipInfoCache(String customerId);
	//获取会员订单数
	Integer getUserVipOrderCount(String customerId);
	
	//会员任务相关
	//初始化用户VIP任务关联信息
	void customerVipTaskRelation(String customerId);
	//初始化用户VIP优惠券关联信息
	void customerVipRewardRelation(String customerId);
	//领取
	Boolean customerVipReward(String customerId,String rewardId);
	//会员中心
	Record centerInfo(String customerId);
	//推送vip任务信息
	Record pushVipTask(String customerId);
	
	//vip任务
	Record vipTasks(String customerId);
	/**
	 * A right can be checked either by its name (checkVipRightByType) or by its id
	 * (checkVipRight). Both return a Record.
	 */
	Record checkVipRightByType(String customerId,String rightName);
	Record checkVipRight(String customerId, String rightId);
	//完成任务
	Record finishTask(String customerId,String taskId);
	//完成全风味
	void finishTaskAllTaste(String customerId);
	//完成会员专享
	void finishTaskVipOnly(String customerId, String productId);
	//完成新品尝鲜
	void finishTaskNewTaste(String customerId, String productId);
	//完成秒杀
	void finishTaskMiaosha(String customerId, String productId);
	//获取是否完成5元任务
	Boolean isFinishedTask5yuan(String customerId);
	//完成5元任务
	void finishTask5yuan(String customerId);
	//完成团购
	void finishTaskTuangou(String customerId, String productId);
	//完成请喝酸奶
	void finishTaskPleaseYoghourt(String customerId, String reservationId);
	//完成图片传播
	void finishTaskTupianchuanbo(String customerId, String recInformerId);
	//完成两次下单
	void finishTaskOrderedTwice(String customerId);
	
	/**
	 * The regular-order and canteen task completions take an order number, not a product id.
	 */
	void finishTaskRegularOrder(String customerId, String orderNo);

	void finishTaskCanteen(String customerId, String orderNo);
	
	Integer getMaxLevelOrderShort(String customerId);
	
	//会员升级模板消息推送
	void sendTemplateVipLevelUpNoticeMessage(String customerId);
			
	// 保存会员问卷
	void saveVipQuestionnaire(RecordSet recordSet);
	
	/**
	 * getVipsByLevel takes the level as a String, while sendReservationsRemindMessageByLevel takes
	 * it as an int.
	 */
	RecordSet getVipsByLevel(String rightsLevel);
	
	/**
	 * The reminder message is read by an Integer id and saved from a Record of params.
	 */
	Record getVipReservationsRemindMessage(Integer messageId);
	
	void saveVipReservationsRemindMessage(Record params);
	
	boolean sendReservationsRemindMessageByLevel(int level);
	
	Record initVipData();
	
	/**
	 * updateVipLevel sets the level passed by the caller, while rebuildVipLevel takes only the
	 * customer id and leaves the level to the implementation.
	 */
	void updateVipLevel(String customerId, Integer level);

    void rebuildVipLevel(String customerId);

	//发送预约开抢上新会员消息提醒队列消息
	void sendVipReservationsRemindMessageByQueue(RecordSet userList, Record params);

	/**
	 * backupWealth takes no arguments and reports its outcome as a Boolean.
	 */
	Boolean backupWealth();
}
