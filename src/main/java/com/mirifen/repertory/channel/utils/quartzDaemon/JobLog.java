package com.mirifen.repertory.channel.utils.quartzDaemon;

import org.quartz.Job;

/**
 * 定时任务日志的标识型接口
 * 执行方法：{@link Job}
 * <br/><br/><br/>
 */
public interface JobLog extends Job {
	/**
	 * 获得调用方法
	 * @return
	 */
	String method();
	
	/**
	 * 获得当前类的名称。如果目前有开关控制，则不要使用Class.getSimpleName();
	 * @return
	 */
	String getName();
	
	/**
	 * 获得负责人!<br/>
	 * 例：姓名-地址，多人用逗号隔开
	 * @return
	 */
	String getManager();
	
	/**
	 * 启动小时点配置<br/>
	 * 	<br/>11			达到11点执行
	 * 	<br/>*			每小时执行
	 * @return
	 */
	String getHoursPoint();
}
