/*
 * Declares the SOAP contract that WebServiceImpl publishes: getOrder plus nine WMS_API operations
 * for package flags, login, job and work lookup, item lookup, and saving, finishing and removing
 * work. Each WMS_API method names its result element after itself through @WebResult. Each also
 * names its parameters explicitly, so renaming a Java parameter leaves the messages unchanged,
 * while editing a name string changes what clients must send.
 */
package com.mirifen.service.webservice;

import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_APPLY;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_BOOLEAN;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_ITEM;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_JOB;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_USER;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_WORK;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_WORK_SAVE_ITEM;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

@WebService
public interface WebServiceLogic {

    @WebMethod
    public WebserviceOrder getOrder(String user_id);

    @WebResult(name = "WMS_API_UpdatePackageFlag")
    public WMS_WEBSERVICE_RESULT_BOOLEAN WMS_API_UpdatePackageFlag(@WebParam(name = "package_code", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String package_code);

    /**
     * password is declared without the targetNamespace that user_name carries.
     */
    @WebResult(name = "WMS_API_UserLogin")
    public WMS_WEBSERVICE_RESULT_USER WMS_API_UserLogin(@WebParam(name = "user_name", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String user_name, @WebParam(name = "password", mode = WebParam.Mode.IN)String password);

    @WebResult(name = "WMS_API_GetJobList")
    public List<WMS_WEBSERVICE_RESULT_APPLY> WMS_API_GetJobList(@WebParam(name = "status", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String status, @WebParam(name = "userId", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String userId, @WebParam(name = "inOutTypeId", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String inOutTypeId);

    /**
     * sourceTypeId is an Integer rather than an int, so the implementation can receive null for
     * it.
     */
    @WebResult(name = "WMS_API_GetJobByCode")
    public WMS_WEBSERVICE_RESULT_JOB WMS_API_GetJobByCode(@WebParam(name = "sourceCode", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String sourceCode,@WebParam(name = "sourceTypeId", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)Integer sourceTypeId);

    @WebResult(name = "WMS_API_GetWorkByCode")
    public WMS_WEBSERVICE_RESULT_WORK WMS_API_GetWorkByCode(@WebParam(name = "sourceCode", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String sourceCode);

    @WebResult(name = "WMS_API_GetItemByCode")
    public WMS_WEBSERVICE_RESULT_ITEM WMS_API_GetItemByCode(@WebParam(name = "itemCode", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String itemCode);

    @WebResult(name = "WMS_API_OverWork")
    public  WMS_WEBSERVICE_RESULT_BOOLEAN WMS_API_OverWork(@WebParam(name = "sourceCode", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String sourceCode, @WebParam(name = "userId", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String userId );

    /**
     * workItem is a structured element bound to WMS_WEBSERVICE_RESULT_WORK_SAVE_ITEM. Every other
     * argument in this contract is a String or an Integer.
     */
    @WebResult(name = "WMS_API_SaveWork")
    public  WMS_WEBSERVICE_RESULT_BOOLEAN WMS_API_SaveWork(@WebParam(name = "workItem", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN) WMS_WEBSERVICE_RESULT_WORK_SAVE_ITEM workItem,@WebParam(name = "userId", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN) String userId);

    @WebResult(name = "WMS_API_RemoveWorkItem")
    public WMS_WEBSERVICE_RESULT_BOOLEAN WMS_API_RemoveWorkItem(@WebParam(name = "workItemId", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN) String workItemId,@WebParam(name = "userId", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN) String userId);
}
