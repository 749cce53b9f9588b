/*
 * Defines the work operations the web service exposes. They cover saving and removing work items,
 * finishing a work, listing works, and reading jobs, works and items by code, and each returns a
 * result entity rather than an internal bean.
 */
package com.beltabex.service.storage.wrok.service;

import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_APPLY;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_BOOLEAN;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_ITEM;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_JOB;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_WORK;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_WORK_SAVE_ITEM;

import java.util.List;

public interface WMSWorkService {

    WMS_WEBSERVICE_RESULT_BOOLEAN saveWorkItem(WMS_WEBSERVICE_RESULT_WORK_SAVE_ITEM wmsWorkItem, String userId);

    WMS_WEBSERVICE_RESULT_BOOLEAN removeWorkItem(String workItemId, String userId);

    /**
     * The implementation reports a work that cannot be found as a false result rather than
     * throwing.
     */
    WMS_WEBSERVICE_RESULT_BOOLEAN overWork(String taskSourceCode, String userId);

    List<WMS_WEBSERVICE_RESULT_APPLY> getWorkList(String status, String loginUserId, String inOutType);

    WMS_WEBSERVICE_RESULT_JOB getJobByTaskSourceCode(String taskSourceCode, Integer sourceTypeId);

    WMS_WEBSERVICE_RESULT_WORK getWorkByTaskSourceCode(String taskSourceCode);

    WMS_WEBSERVICE_RESULT_ITEM getItemByCode(String itemCode);
    
}
