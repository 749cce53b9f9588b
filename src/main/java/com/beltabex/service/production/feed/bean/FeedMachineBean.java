/*
 * Mutable holder that ties a feed sheet, by feedId, to one machine: its id, model name and integer
 * type. feedMachineId carries @Id. The no-arg constructor passes a fixed name to Bean, and the
 * copy constructor chains to it before copying all five fields.
 */
package com.beltabex.service.production.feed.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;

/**
 * 投料单使用设备型号明细
 */
public class FeedMachineBean extends Bean implements Serializable {
	/**
	 * 编号
	 */
	@Id
	private String feedMachineId;
	/**
	 * 投料单编号
	 */
	private String feedId;
	/**
	 * 设备编号
	 */
	private String machineId;
	/**
	 * 设备型号名称
	 */
	private String machineName;
	/**
	 * 设备型号类型
	 */
	private Integer machineTypeId;

	public FeedMachineBean() {
		super("erp_production_feed_machine");
	}

	/**
	 * 复制构造器
	 * @param bean
	 */
	public FeedMachineBean(FeedMachineBean bean) {
		this();
		// Every field is an immutable String or Integer, so the copy is independent of its source.
		// A null bean throws NullPointerException here.
		this.feedMachineId = bean.feedMachineId;
		this.feedId = bean.feedId;
		this.machineId = bean.machineId;
		this.machineName = bean.machineName;
		this.machineTypeId = bean.machineTypeId;
	}

	public void setFeedMachineId(String feedMachineId) {
		this.feedMachineId = feedMachineId;
	}

	public String getFeedMachineId() {
		return this.feedMachineId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public String getFeedId() {
		return this.feedId;
	}

	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}

	public String getMachineId() {
		return this.machineId;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public String getMachineName() {
		return this.machineName;
	}

	/**
	 * The type is a nullable Integer, so unboxing a null value to int would throw.
	 */
	public void setMachineTypeId(Integer machineTypeId) {
		this.machineTypeId = machineTypeId;
	}

	public Integer getMachineTypeId() {
		return this.machineTypeId;
	}
}
