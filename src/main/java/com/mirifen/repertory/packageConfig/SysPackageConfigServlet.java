/*
 * Exposes the package configuration operations as web methods under the sysPackageConfig/ path.
 * Each handler reads request parameters and hands them to the logic object from GlobalLogics.
 * Every handler first calls PortalContext.getContext with the request and does not use the
 * returned context. Create and update pass false as the last flag, while delete, single get and
 * list pass true.
 */
package com.mirifen.repertory.packageConfig;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPackageConfigServlet extends WebMethodServlet {
    protected final Logger log = LoggerFactory.getLogger(SysPackageConfigServlet.class);

    public void init()
            throws ServletException
    {
        GlobalConfig.get();
        super.init();
    }

    @WebMethod("sysPackageConfig/create_package_config")
   	public boolean create_package_config(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
    	PortalContext.getContext(req, qp, true, false);
        // A missing spec defaults to "6" and a missing price to an empty string, so a create with
        // no parameters still reaches savePackageConfig.
        String spec = qp.getString("spec","6");
        String price = qp.getString("price","");
        boolean b = GlobalLogics.getSysPackageConfigLogic().savePackageConfig(spec, price);
        return b;
   	}
    
    @WebMethod("sysPackageConfig/update_package_config")
   	public boolean update_package_config(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
    	PortalContext.getContext(req, qp, true, false);
    	// packageId is read with checkGetString, while spec and price fall back to the same
    	// defaults as in create; an update that omits them therefore writes "6" and an empty
    	// string.
    	String packageId = qp.checkGetString("packageId");
    	String spec = qp.getString("spec","6");
        String price = qp.getString("price","");
    	boolean b = GlobalLogics.getSysPackageConfigLogic().updatePackageConfig(packageId,spec,price);
        return b;
   	}
    
    @WebMethod("sysPackageConfig/delete_package_config")
   	public boolean delete_product(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
    	PortalContext.getContext(req, qp, true, true);
    	String packageId = qp.checkGetString("packageId");
        boolean b = GlobalLogics.getSysPackageConfigLogic().deletePackageConfig(packageId);
        return b;
   	}
    
    @WebMethod("sysPackageConfig/package_config_get_single")
   	public Record product_get_single(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
       	PortalContext.getContext(req, qp, true, true);
       	String packageId = qp.checkGetString("packageId");
       	return GlobalLogics.getSysPackageConfigLogic().getSinglePackageConfigBase(packageId);
    }
    
    @WebMethod("sysPackageConfig/package_config_get_page_list")
   	public Record product_get_page_list(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
    	PortalContext.getContext(req, qp, true, true);
    	// Returns the Record holding all rows under DATAS; no paging parameters are read from the
    	// query.
    	return GlobalLogics.getSysPackageConfigLogic().getPackageConfigPageList();
   	}
    
}
