/*
 * Exposes module (menu) administration as web methods under the usermod/ path: creating, editing,
 * sorting and deleting modules, listing systems and modules, and granting modules to users and
 * departments. Every handler first builds a request context through PortalContext and then
 * delegates to the UserModLogic and UserLogic services from GlobalLogics. Whenever a user's grants
 * change, or a refresh is asked for, the handler calls UserServlet.formatUserStaticJs for that
 * user so the per-user static script follows the new rights. The batch handler reads a
 * department's users and its modules and writes one grant for each pair.
 */
package com.mirifen.service.userMod;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.service.user.UserServlet;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class UserModServlet extends WebMethodServlet {
	private static final Logger L = Logger.getLogger(UserModServlet.class);
	/**
	 * Every module created through mod_save gets this key; the request cannot supply a different
	 * one.
	 */
	private String modKey = "manager";

	/**
	 * Calls GlobalConfig.get() before the base servlet initialises.
	 */
	@Override
	public void init() throws ServletException {
		GlobalConfig.get();
		super.init();
	}

	/**
	 * Level 1 modules become their own parent: with MOD_LEVEL=1 and a generated id of 9001, F_ID
	 * is set to 9001 even if the request sent one. Other levels keep the F_ID sent in the request,
	 * or "" when it is missing. New modules always start at sort 0.
	 */
	@WebMethod(value = "usermod/mod_save")
	public boolean mod_save(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String MOD_ID = String.valueOf(RandomUtils.generateId());
		String MOD_NAME = qp.checkGetString("MOD_NAME");
		int MOD_LEVEL = (int) qp.checkGetInt("MOD_LEVEL");
		String MOD_URL = qp.checkGetString("MOD_URL");
		// Without SYS_ID the module is filed under system "1".
		String SYS_ID = qp.getString("SYS_ID", "1");
		String MOD_KEY = modKey;
		String F_ID = qp.getString("F_ID", "");
		if (MOD_LEVEL == 1) {
			F_ID = MOD_ID;
		}
		int SORT = 0;
		// The icon falls back first to the "mod.icon" configuration entry and then to "".
		String ICON_URL = qp.getString("ICON_URL", GlobalConfig.get().getString("mod.icon", ""));
		boolean b = GlobalLogics.getUserMod().saveMod(ctx, MOD_ID, MOD_NAME, MOD_LEVEL, MOD_KEY, MOD_URL, SORT, ICON_URL, F_ID,SYS_ID);
		return b;
	}

	@WebMethod(value = "usermod/get_system_all")
	public RecordSet get_system_all(HttpServletRequest req, QueryParams qp) throws IOException {
		// The returned context is not used; only the call itself runs before the query.
		PortalContext.getContext(req, qp, true, true);
		RecordSet b = GlobalLogics.getUserMod().getAllSystem();
		return b;
	}

	@WebMethod(value = "usermod/flash_mod_son_sysid")
	public boolean flash_mod_son_sysid(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		boolean b = GlobalLogics.getUserMod().flashSonModSysId(qp.getString("MOD_ID", ""));
		return b;
	}

	/**
	 * Only name, URL and icon come from the request; the parent id is read back from the stored
	 * module so that an update keeps the current F_ID.
	 */
	@WebMethod(value = "usermod/mod_update")
	public boolean mod_update(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String MOD_ID = qp.checkGetString("MOD_ID");
		String MOD_NAME = qp.checkGetString("MOD_NAME");
		String ICON_URL = qp.getString("ICON_URL", GlobalConfig.get().getString("mod.icon", ""));
		String MOD_URL = qp.checkGetString("MOD_URL");
		Record mod = GlobalLogics.getUserMod().singleModBase(MOD_ID);
		boolean b = GlobalLogics.getUserMod().updateMod(MOD_ID, MOD_NAME, MOD_URL, ICON_URL, mod.getString("F_ID"));
		return b;
	}

	@WebMethod(value = "usermod/mod_update_sort")
	public boolean mod_update_sort(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String MOD_ID = qp.checkGetString("MOD_ID");
		// checkGetInt yields a long that is narrowed to int here.
		int SORT = (int) qp.checkGetInt("SORT");
		boolean b = GlobalLogics.getUserMod().updateModSort(MOD_ID, SORT);
		return b;
	}

	@WebMethod(value = "usermod/mod_delete")
	public boolean mod_delete(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String MOD_ID = qp.checkGetString("MOD_ID");
		boolean b = GlobalLogics.getUserMod().deleteMod(MOD_ID);
		return b;
	}

	@WebMethod(value = "usermod/mod_single")
	public Record mod_single(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String MOD_ID = qp.checkGetString("MOD_ID");
		return GlobalLogics.getUserMod().singleMod(MOD_ID);
	}

	@WebMethod(value = "usermod/mod_get_all")
	public RecordSet mod_get_all(HttpServletRequest req, QueryParams qp) throws IOException {
		// This handler and several below pass false as the last PortalContext flag, where the
		// other handlers pass true.
		PortalContext.getContext(req, qp, true, false);
		String USER_ID = qp.getString("USER_ID", "");
		String SYS_ID = qp.getString("SYS_ID", "");
		String MOD_NAME = qp.getString("MOD_NAME", "");
		RecordSet recs = GlobalLogics.getUserMod().getModAll(USER_ID,MOD_NAME,SYS_ID);
		return recs;
	}

	/**
	 * MOD_IDS is passed through unparsed, and the service's int result becomes the response.
	 */
	@WebMethod(value = "usermod/user_mod_create_mutl")
	public int user_mod_create(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String USER_ID = qp.checkGetString("USER_ID");
		String MOD_IDS = qp.checkGetString("MOD_IDS");
		int c = GlobalLogics.getUserMod().saveUserMods(USER_ID, MOD_IDS);
		return c;
	}
	
	@WebMethod(value = "usermod/get_user_system")
	public RecordSet get_user_system(HttpServletRequest req, QueryParams qp) throws IOException {
		// Uses the caller's own user id from the context, not a request parameter.
		Context ctx = PortalContext.getContext(req, qp, true, true);
		RecordSet c = GlobalLogics.getUserMod().getUserSystem(ctx.getUser_id());
		return c;
	}
	
	@WebMethod(value = "usermod/get_user_system_sub")
	public RecordSet get_user_system_sub(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String SYS_ID = qp.getString("SYS_ID", "");
		// A missing or empty SYS_ID returns an empty set without querying; past this check
		// checkGetString re-reads a value known to be non-empty.
		if(SYS_ID.length()<=0){
			return new RecordSet();
		}
		RecordSet recs = GlobalLogics.getUserMod().getModAllBySysId(ctx.getUser_id(),qp.checkGetString("SYS_ID"));
		return recs;
	}

	/**
	 * USER_ID holds comma-separated "userId|flag" pairs. For example "12|1,34|0" saves module
	 * MOD_ID for user 12 with flag 1 and for user 34 with flag 0. Each entry needs both parts and
	 * a numeric flag, or get(1) or parseInt throws. The static script is regenerated only for
	 * users whose save returned true. The method returns true once the loop has finished.
	 */
	@WebMethod(value = "usermod/user_mod_create_single")
	public boolean user_mod_create_single(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);
		String USER_ID = qp.checkGetString("USER_ID");
		String MOD_ID = qp.checkGetString("MOD_ID");
		List<String> ls = StringUtils2.splitList(USER_ID, ",", true);
		for (String l : ls) {
			List<String> lm = StringUtils2.splitList(l, "|", true);
			boolean c = GlobalLogics.getUserMod().saveUserModSingleAdd(lm.get(0), MOD_ID, Integer.parseInt(lm.get(1)));
			if (c) {
				UserServlet.formatUserStaticJs(lm.get(0));
			}
		}
		return true;
	}

	@WebMethod(value = "usermod/user_get_all")
	public RecordSet user_get_all(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String USER_ID = qp.checkGetString("USER_ID");
		RecordSet recs = GlobalLogics.getUserMod().getAllUserMods(USER_ID);
		return recs;
	}

	@WebMethod(value = "usermod/user_get_all_for_mod")
	public RecordSet user_get_all_for_mod(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String MOD_ID = qp.checkGetString("MOD_ID");
		String DEPT_ID = qp.getString("DEPT_ID", "");
		String USER_NAME = qp.getString("USER_NAME", "");
		// Lists candidate users for one module, with isUser fixed at 2 and empty strings for
		// filters the request leaves out.
		RecordSet recs = GlobalLogics.getUser().getAllUserByUserTypeForMod(DEPT_ID, USER_NAME, 2, MOD_ID);
		return recs;
	}

	@WebMethod(value = "usermod/dept_mod_get_all")
	public RecordSet dept_mod_get_all(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String DEPARTMENT_ID = qp.getString("DEPARTMENT_ID", "");
		RecordSet recs = GlobalLogics.getUserMod().getDeptModAll(DEPARTMENT_ID);
		return recs;
	}

	/**
	 * Uses the same "id|flag" pair format as user_mod_create_single, but with department ids, and
	 * regenerates no user scripts because department grants are stored separately.
	 */
	@WebMethod(value = "usermod/dept_mod_create_single")
	public boolean dept_mod_create_single(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);
		String DEPARTMENT_ID = qp.checkGetString("DEPARTMENT_ID");
		String MOD_ID = qp.checkGetString("MOD_ID");
		List<String> ls = StringUtils2.splitList(DEPARTMENT_ID, ",", true);
		for (String l : ls) {

			List<String> lm = StringUtils2.splitList(l, "|", true);
			GlobalLogics.getUserMod().saveDeptModSingleAdd(lm.get(0), MOD_ID, Integer.parseInt(lm.get(1)));
		}
		return true;
	}

	/**
	 * Copies every module granted to the department onto each of its users with flag 1, and
	 * regenerates each user's script once after all that user's grants are saved. With 3 users and
	 * 4 modules this makes 12 saves and 3 regenerations. When the department has no modules it
	 * returns false before touching any user; when it has no users it returns true having done
	 * nothing.
	 */
	@WebMethod(value = "usermod/dept_set_batch")
	public boolean dept_set_batch(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);
		String DEPARTMENT_ID = qp.checkGetString("DEPARTMENT_ID");
		RecordSet recs = GlobalLogics.getUser().getAllUserByDept(DEPARTMENT_ID);
		RecordSet recs_mod = GlobalLogics.getUserMod().getAllDeptMod(DEPARTMENT_ID);
		if (recs_mod.size() <= 0)
			return false;
		for (Record user : recs) {
			String USER_ID = user.getString("USER_ID");
			for (Record mod : recs_mod) {
				GlobalLogics.getUserMod().saveUserModSingleAdd(USER_ID, mod.getString("MOD_ID"), 1);
			}
			UserServlet.formatUserStaticJs(USER_ID);
		}
		return true;
	}

	/**
	 * USER_ID is optional and passed on as "" when absent; the script is regenerated for every
	 * USER_ID that getUserIdAll returns.
	 */
	@WebMethod(value = "usermod/flash_all_user_role")
	public boolean flash_all_user_role(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);
		String USER_ID = qp.getString("USER_ID", "");
		RecordSet recs = GlobalLogics.getUser().getUserIdAll(USER_ID);
		for (Record user : recs) {
			UserServlet.formatUserStaticJs(user.getString("USER_ID"));
		}
		return true;
	}
	
	/**
	 * Delegates fully to getAllDeptMod1 and returns its flag.
	 */
	@WebMethod(value = "usermod/flash_all_user")
	public boolean flash_all_user(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);
		String USER_ID = qp.getString("USER_ID", "");
		boolean b = GlobalLogics.getUserMod().getAllDeptMod1(USER_ID);
		return b;
	}
	
	/**
	 * Runs updateAllFid with no request parameters and returns its flag.
	 */
	@WebMethod(value = "usermod/flash_all_user_fid")
	public boolean flash_all_user_fid(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		boolean b = GlobalLogics.getUserMod().updateAllFid();
		return b;
	}
}
