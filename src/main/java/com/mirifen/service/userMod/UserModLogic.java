/*
 * Declares the module-rights contract: module records and their ordering, the systems that group
 * modules, per-user and per-department module grants, and bulk refresh operations. UserModServlet
 * is its caller, mapping each web method onto one of these calls.
 */
package com.mirifen.service.userMod;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface UserModLogic {
	/**
	 * The servlet always passes the fixed key "manager" and sort 0, and for level-1 modules passes
	 * the module's own id as fId.
	 */
	boolean saveMod(Context ctx, String modId, String modName, int modLevel, String modKey, String modUrl, int sort, String iconUrl, String fId,String sys_id);

	boolean updateMod(String mod_id, String modName, String modUrl, String iconUrl, String fId);

	boolean updateModSort(String mod_id, int sort);

	boolean deleteMod(String mod_id);

	Record singleModBase(String mod_id);

	Record singleMod(String mod_id);

	RecordSet getModAll(String userId, String modName, String sys_id);

	boolean saveUserModSingleAddForUserNew(String mod_id, String user_id);

	Record existsUserMod(String userId, String mod_id);

	RecordSet getModSonAll(String mod_id);

	/**
	 * The servlet passes is_enabled either parsed from the request or fixed at 1 when copying
	 * department grants to users.
	 */
	boolean saveUserModSingleAdd(String userId, String mod_id, int is_enabled);

	Record existsUserModByName(String userId, String mod_id);

	RecordSet getAllSystem();

	RecordSet getUserSystem(String userId);

	RecordSet getModAllBySysId(String userId, String sys_id);

	boolean flashSonModSysId(String modId);

	/**
	 * modIds arrives as one unparsed request string, and the int result is handed back to the web
	 * client unchanged.
	 */
	int saveUserMods(String userId, String modIds);

	RecordSet getAllUserMods(String user_id);

	boolean saveUserModSingle(String user_id, String modIds);

	RecordSet getDeptModAll(String department_id);

	boolean saveDeptModSingleAdd(String department_id, String mod_id, int is_enabled);

	RecordSet getAllDeptMod(String department_id);
	
	/**
	 * Takes a user id that the servlet may pass as "" and returns only a success flag.
	 */
	boolean getAllDeptMod1(String user_id);

	boolean updateAllFid();
}
