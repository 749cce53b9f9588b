/*
 * Quartz job that calls buildProductFile with two empty string arguments and logs start and end
 * markers with the current time. Exceptions are caught and discarded, so the end marker appears
 * only on success.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ProductBuildJob implements Job {
    private static final Logger L = Logger.getLogger(ProductBuildJob.class);
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            L.debug(null, "ProductBuildJob runing,"+ DateUtils.now());
            GlobalLogics.getMallProductLogic().buildProductFile("","");
            L.debug(null, "ProductBuildJob run end,"+ DateUtils.now());
        }
        catch (Exception ex){}
    }
}
