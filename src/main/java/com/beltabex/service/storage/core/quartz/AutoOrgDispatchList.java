/*
 * Spring-managed list of dispatch jobs, holding one AutoOrgDispatch for each enabled dispatch
 * configuration.
 */
package com.beltabex.service.storage.core.quartz;

import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobList;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.beltabex.service.storage.dispatch.bean.DispatchConfigBean;
import com.beltabex.service.storage.dispatch.service.DispatchConfigService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class AutoOrgDispatchList extends ArrayList<JobLog> implements JobList {

    @Resource
    DispatchConfigService configService;


    @Override
    public void init() {
        // Clearing first means that calling init again rebuilds the list from the currently
        // enabled configurations without keeping old entries.
        clear();
        List<DispatchConfigBean> warehouseDispatchBeanList = getConfigByEnable();
        for(DispatchConfigBean warehouseDispatchBean : warehouseDispatchBeanList){
            String dispatchId = warehouseDispatchBean.getId();
            // Each job is created through Global.newInstances with the configuration id as its
            // only constructor argument.
            add(Global.get().newInstances(AutoOrgDispatch.class, Arrays.asList(dispatchId)));
        }
    }

    @Override
    public void destroy() {
    }

    private List<DispatchConfigBean> getConfigByEnable(){
        return configService.getConfigByEnable();
    }

}
