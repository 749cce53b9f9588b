/*
 * Maps factoryuser web paths to handlers that read QueryParams, mostly build a PortalContext from
 * the request, and delegate to the factory-user logic from GlobalLogics. The deliverer create and
 * update handlers first pass the submitted comma-separated ids through updatePackageUser, which
 * keeps only ids whose getDeliver lookup is non-empty, and rejoin the remaining ids with commas.
 * The staff handlers fill in defaults and return false before reaching the logic when a required
 * parameter is missing.
 */
package com.mirifen.service.user;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.service.webservice.ServicePublish;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 自营快递员
 *
 */
public class FactoryUserServlet extends WebMethodServlet {
	private static final Logger L = Logger.getLogger(FactoryUserServlet.class);

	/**
	 * Loads the global configuration and publishes the services before the base servlet
	 * initialises.
	 */
	@Override
	public void init() throws ServletException {
		GlobalConfig.get();
		ServicePublish.publish();
		super.init();
	}

	@WebMethod("factoryuser/user_deliver_create")
	public boolean  deliver_create(HttpServletRequest req, QueryParams qp)  throws IOException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String USER_ID = qp.checkGetString("USER_ID");
		String DELIVER_IDS = qp.checkGetString("DELIVER_IDS") ;
		// Unknown ids are dropped: given 3,x,7 where x has no deliverer record, 3,7 is saved.
		List<String> ls_new = updatePackageUser(DELIVER_IDS);
		return GlobalLogics.getFactoryUserLogic().savePackageUser(ctx,USER_ID,StringUtils.join(ls_new,","));
	}

	private List<String> updatePackageUser(String DELIVER_IDS) {
		// The submitted ids keep their order; each id costs one getDeliver lookup.
		List<String>  ls =StringUtils2.splitList(DELIVER_IDS,",",true);
		List<String> ls_new =new ArrayList<>();
		for(String l : ls){
			Record r = GlobalLogics.getSysSold().getDeliver(l);
			if(!r.isEmpty()){
				ls_new.add(l);
			}
		}
		return ls_new;
	}

	@WebMethod("factoryuser/user_deliver_update")
	public boolean deliver_update(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String USER_ID = qp.checkGetString("USER_ID");
		String DELIVER_IDS = qp.checkGetString("DELIVER_IDS") ;
		// If every id is rejected, the joined string is empty, and the logic's updatePackageUser
		// then deletes the user's row instead of updating it.
		List<String> ls_new = updatePackageUser(DELIVER_IDS);
		return GlobalLogics.getFactoryUserLogic().updatePackageUser(USER_ID,StringUtils.join(ls_new,","));
	}

	@WebMethod("factoryuser/single_package_user")
	public Record single_user(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp, true, true);
		String USER_ID = qp.checkGetString("USER_ID");
	    // An empty Record comes back when the user has no package-user row.
	    Record u = GlobalLogics.getFactoryUserLogic().getSinglePackageUser(USER_ID);
	    return u;
	}

	@WebMethod("factoryuser/all_package_user")
	public RecordSet all_user(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp, true, true);
		RecordSet recs =GlobalLogics.getFactoryUserLogic().getAllPackageUser() ;
		return recs;
	}
	// 人员管理    获取能在员工管理界面展示的人员
	@WebMethod("factoryuser/findAllFactoryUsers")
	public Record findAllFactoryUsers(HttpServletRequest request,QueryParams params) {
		// Defaults: factory 1, department 999 meaning no department filter, page 0 which the query
		// treats like page 1, and 20 rows per page.
		int factId = (int) params.getInt("factId",1);
		String departId = params.getString("departId","999");
		int page = (int) params.getInt("page",0);
		int count = (int) params.getInt("count",20);
		String userName = params.getString("userName", "");
		Record records = GlobalLogics.getFactoryUserLogic().findAllFactoryUsers(factId,departId,userName,page,count);
		return records;
	}
	@WebMethod("factoryuser/findAllUsers")
	public Record findAllUsers(HttpServletRequest request,QueryParams p) {
		PortalContext.getContext(request, p, true, true);
		int factId = (int) p.getInt("factId",1);
		Record records = GlobalLogics.getFactoryUserLogic().findAllUsers(factId);
		return records;
	}
	@WebMethod("factoryuser/insertFactUser")
	public boolean insertFactUser(HttpServletRequest request,QueryParams p) {
		Context ctx = PortalContext.getContext(request, p, true, true);
		int factId = (int) p.getInt("factId",1);
		String uid = p.getString("uid","");
		int sType = (int) p.getInt("sType",-1);
		int ADD = (int) p.getInt("ADD",-1);
		// The department is read from the did parameter.
		int departId = (int) p.getInt("did",-1);
		// Any value left at its empty or -1 default counts as missing and returns false without
		// calling the logic.
		if(uid.equals("")||sType == -1||ADD == -1||departId == -1){
			return false;
		}
		boolean flag = GlobalLogics.getFactoryUserLogic().insertFactUser(ctx,factId,departId,uid,sType,ADD);
		return flag;
	}
	@WebMethod("factoryuser/deleteFactoryUserById")
	public boolean deleteFactoryUserById(HttpServletRequest request,QueryParams p) {
		PortalContext.getContext(request, p, true, true);
		// A missing id stays -1 and is rejected before any delete.
		int id = (int) p.getInt("id", -1);
		if(id == -1){
			return false;
		}
		boolean flag = GlobalLogics.getFactoryUserLogic().deleteFactoryUserById(id);
		return flag;
	}
	
}
