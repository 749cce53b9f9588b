/*
 * Quartz job that asks the mall WeChat logic to refresh keyword image media IDs and logs the
 * returned record at debug level. Any exception is printed and logged, so execute never raises
 * JobExecutionException.
 */
package com.mirifen.quartz.wechat;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class WechatKeywordTemplateMediaUpdate implements Job {

	private final static Logger L = Logger.getLogger(WechatKeywordTemplateMediaUpdate.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		DateUtils.date();

		try {
			Record result = GlobalLogics.getMallWechatLogic().updateKeywordImageMediaId();
			// toString on a null result would throw, and the catch below would then log it.
			L.debug(null, "更新关键字 run," + result.toString());

		} catch (Exception e) {
			e.printStackTrace();
			L.error(null, e);
		}
	}

}
