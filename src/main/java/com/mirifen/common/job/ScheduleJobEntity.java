/*
 * Plain holder for one scheduled job: its name and description, a cron expression, the Quartz Job
 * class to run, and the id and IP of the server meant to run it. Every field starts null and is
 * reached only through its getter and setter.
 */
package com.mirifen.common.job;

import org.quartz.Job;

/**
 * 一个定时任务：任务名、cron、任务类、运行它的服务器
 */
public class ScheduleJobEntity {

	private String jobName;
	private String desc;
	private String cron;
	/**
	 * The bound limits this field to Job implementations.
	 */
	private Class<? extends Job> jobClass;
	private Integer serverId;
	private String serverIp;

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCron() {
		return cron;
	}

	public void setCron(String cron) {
		this.cron = cron;
	}

	public Class<? extends Job> getJobClass() {
		return jobClass;
	}

	public void setJobClass(Class<? extends Job> jobClass) {
		this.jobClass = jobClass;
	}

	public Integer getServerId() {
		return serverId;
	}

	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
}
