/*
 * SOAP contract served by OrderServiceImpl: order totals for a user, a package flag update and a
 * package-user login.
 */
package com.mirifen.service.webservice;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService
public interface OrderServiceLogic {

    @WebMethod
    public WebserviceOrder getOrder(String user_id);

    @WebMethod
    public WebserviceBoolean updatePackageFlag(String package_code);

    @WebMethod
    public WebserviceUser packageUserLogin(String user_name, String password);
}
