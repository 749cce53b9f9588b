/*
 * Supplies the start callback for Daemon. It finds every JobList implementation, initializes each
 * one, and appends its jobs to the shared queue.
 */
package com.mirifen.repertory.channel.utils.quartzDaemon;

import com.mirifen.basedevss.ServerException;
import com.mirifen.repertory.channel.utils.Function;
import com.mirifen.repertory.channel.utils.Global;

import java.util.List;
import java.util.Queue;

/**
 * 定时任务动态配置
 * 
 */
public class JobDaemonInitConfig implements Function<Queue<JobLog>, Object>{
	@Override
	public Object call(Queue<JobLog> jobs) throws ServerException {
		List<JobList> jobLists = Global.get().findImpl(JobList.class);
		
		for(JobList list : jobLists){
			// init runs before addAll, so each list has been filled before its jobs are copied.
			list.init();
			jobs.addAll(list);
		}
		
		return jobs;
	}
}
