/*
 * Mutable holder of one feed sheet's header data: its feedId (marked @Id) and feedCode, the plan
 * code, the ids and names of the creating and feeding users, the department id, the used item and
 * step ids and names, factid, and the create, delete and feed times kept as strings. The no-arg
 * constructor hands a fixed name to the Bean base class, and the copy constructor chains to it
 * before copying every field declared here. All accessors are plain field reads and writes, so
 * nothing is derived or validated and callers must fill every field themselves.
 */
package com.beltabex.service.production.feed.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;

/**
 * 投料单
 */
public class FeedBean extends Bean implements Serializable {
	/**
	 * 编号
	 */
	@Id
	private String feedId;
	/**
	 * 投料单号
	 */
	private String feedCode;
	/**
	 * 生产计划编号
	 */
	private String planCode;
	/**
	 * 制单人编号
	 */
	private String createUserId;
	/**
	 * 制单人名称
	 */
	private String createUserName;
	/**
	 * 投料人编号
	 */
	private String feedUserId;
	/**
	 * 投料人名称
	 */
	private String feedUserName;
	/**
	 * 投料部门编号
	 */
	private String departmentId;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 作废时间
	 */
	private String deleteTime;
	/**
	 * 投料时间
	 */
	private String feedTime;
	/**
	 * 使用工序编号
	 */
	private String usedItemId;
	/**
	 * 使用工序名称
	 */
	private String usedItemName;
	/**
	 * 生产阶段编号
	 */
	private String stepId;
	/**
	 * 生产阶段名称
	 */
	private String stepName;
	/**
	 * 工厂编号
	 */
	private String factid;

	/**
	 * Every FeedBean, copies included, passes through here, so the Bean base always gets the same
	 * string argument.
	 */
	public FeedBean() {
		super("erp_production_feed");
	}

	/**
	 * 复制构造器
	 * @param bean
	 */
	public FeedBean(FeedBean bean) {
		// Calling this() first gives the copy the same base-class setup. Only the fields declared
		// in this class are copied below, and nothing Bean holds is taken from bean.
		this();
		// These are plain reference copies. Every field is an immutable String, so the copy and
		// its source share no mutable state. A null bean throws NullPointerException at this line.
		this.feedId = bean.feedId;
		this.feedCode = bean.feedCode;
		this.planCode = bean.planCode;
		this.createUserId = bean.createUserId;
		this.createUserName = bean.createUserName;
		this.feedUserId = bean.feedUserId;
		this.feedUserName = bean.feedUserName;
		this.departmentId = bean.departmentId;
		this.createTime = bean.createTime;
		this.deleteTime = bean.deleteTime;
		this.feedTime = bean.feedTime;
		this.usedItemId = bean.usedItemId;
		this.usedItemName = bean.usedItemName;
		this.stepId = bean.stepId;
		this.stepName = bean.stepName;
		this.factid = bean.factid;
	}

	public String getUsedItemName() {
		return usedItemName;
	}

	public void setUsedItemName(String usedItemName) {
		this.usedItemName = usedItemName;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getUsedItemId() {
		return usedItemId;
	}

	public void setUsedItemId(String usedItemId) {
		this.usedItemId = usedItemId;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public String getFeedId() {
		return this.feedId;
	}

	public void setFeedCode(String feedCode) {
		this.feedCode = feedCode;
	}

	public String getFeedCode() {
		return this.feedCode;
	}

	public void setPlanCode(String planCode) {
		this.planCode = planCode;
	}

	public String getPlanCode() {
		return this.planCode;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserId() {
		return this.createUserId;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreateUserName() {
		return this.createUserName;
	}

	public void setFeedUserId(String feedUserId) {
		this.feedUserId = feedUserId;
	}

	public String getFeedUserId() {
		return this.feedUserId;
	}

	public void setFeedUserName(String feedUserName) {
		this.feedUserName = feedUserName;
	}

	public String getFeedUserName() {
		return this.feedUserName;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentId() {
		return this.departmentId;
	}

	/**
	 * Times are free-form strings. Nothing here checks their format or the order between
	 * createTime, feedTime and deleteTime.
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return this.createTime;
	}

	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public String getDeleteTime() {
		return this.deleteTime;
	}

	public String getFeedTime() {
		return feedTime;
	}

	public void setFeedTime(String feedTime) {
		this.feedTime = feedTime;
	}

	public String getFactid() {
		return factid;
	}

	public void setFactid(String factid) {
		this.factid = factid;
	}
}
