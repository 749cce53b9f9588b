/*
 * Declares release management for systems: their configs, config classes, rules, versions, version
 * details, version refs, servers and log files. Queries mostly take a Context and paging numbers
 * and return a Record, saves take one entity and return a ServiceResult, and deletes return a
 * Boolean or a ServiceResult. Branch listing, file updates, API release and branch merging cover
 * the release itself, and two request-based lookups read versions from cookies.
 */
package com.mirifen.repertory.mallrelease;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.t_mall_release_config;
import com.mirifen.entity.t_mall_release_config_class;
import com.mirifen.entity.t_mall_release_rule;
import com.mirifen.entity.t_mall_release_system;
import com.mirifen.entity.t_mall_release_version;
import com.mirifen.entity.t_mall_release_version_detail;
import com.mirifen.entity.t_mall_release_version_ref;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface MallReleaseLogic {
	
	Record queryAll(Context context, int pageNo, int pageSize);
	
	/**
	 * Besides paging, takes a query string q and showDisabled, which is passed as a String rather
	 * than a boolean.
	 */
	Record querySystemConfigAll(Context context, int pageNo, int pageSize,String q,String showDisabled);
	
	Record querySystemConfigClassAll(Context context);
	Record getSystemConfig(Context context, String systemId);
	
	
	ServiceResult saveReleaseConfig(t_mall_release_config entity); 
	
	Boolean deleteReleaseConfig(String systemId);

	Record querySystemConfigClass(Context context, int pageNo, int pageSize);
	
	Record querySystemRuleAll(Context context);
	Record querySystemRulesByPage(Context context, int pageNo, int pageSize);
	Record getReleaseRule(Context context, String ruleId);
	
	ServiceResult saveReleaseRule(t_mall_release_rule entity);


	Record getSystemConfigClass(Context context, String classId);
	ServiceResult saveSystemConfigClass(t_mall_release_config_class entity); 

	Boolean deleteReleaseConfigClass(String classId);

	Record querySystemAll(Context context);
	Record getSystem(Context context, String systemId);

	/**
	 * forceLocal is a boolean flag passed with the system id.
	 */
	List<String> getRepositoryBranchs(String systemId,boolean forceLocal);

	List<String> getUpdateFile(int serverId, t_mall_release_system releaseSystem,String releaseBranch);

	/**
	 * Takes the files as one String, while getUpdateFile returns them as a List of Strings.
	 */
	ServiceResult releaseUpdateFile(String systemId,int serverId, t_mall_release_system releaseSystem, String branch, String files);

	RecordSet getSystemByFile(String formatFile);

	String updateJsCssVersion(String systemId);
	
	RecordSet getReleaseConfigDetails(String ruleId);
	
	
	/**
	 * Applies a list of action strings under the given user name and returns a ServiceResult.
	 */
	ServiceResult updateConfigDetail(String userName, List<String> actions);

	boolean deleteConfigDetail(String detailId);

	/**
	 * Takes serverId as a String, whereas getUpdateFile and getServer take it as an int.
	 */
	ServiceResult releaseApi(String serverId,String branch,boolean forcePush);

	RecordSet getReleaseHistory(String systemId);

	
	boolean updateReleaseAllCache();


	
	RecordSet getLogFiles();

	Record getLogFile(int type, String logName);
	
	
	ServiceResult editVersionRef(t_mall_release_version_ref entity);

	/**
	 * Takes an int id, while deletVersion and deletVersionDetail take String ids.
	 */
	ServiceResult deletVersionRef(int id);
	
	Record getVersionRef(int id, int versionId);
	
	/**
	 * Pages by type and page number only; no page size is passed.
	 */
	Record queryVersionRefByPage(Context context,int type, int page);
	
	
	ServiceResult editVersion(t_mall_release_version entity);
	
	ServiceResult deletVersion(String id);
	Record getVersion(String id);
	Record queryVersionByPage(Context context,int type, int page);
	
	
	ServiceResult editVersionDetail(t_mall_release_version_detail entity);
	ServiceResult deletVersionDetail(String versionDetailId);
	
	Record queryVersionDetailByPage(Context context,int type, int page,String versionId);
	
	/**
	 * Same as the overload above but without a Context.
	 */
	Record queryVersionDetailByPage(int type, int page,String versionId);
	
	Record getVersionDetail(String versionDetailId);
	
	/**
	 * Reads the version detail id from the request for one system and returns it as a String.
	 */
	String getCookieVersionDetailId(HttpServletRequest request, String systemId);
	
	RecordSet getVersionListVersionId(String systemId);
	
	/**
	 * Looks it up by system and version ids instead of a request and returns a Record.
	 */
	Record getCookieVersionDetailId(String systemId, String versionId);
	
	
	void resetVerionCache() ;
	

	String mergeBranch(Context context,Record paramsinfo);
 
	Record getCookieVersion(HttpServletRequest request,String cookieKey);

    /**
     * Has the same parameter types as getCookieVersion; only the name tells them apart.
     */
    Record getCookieVersion2(HttpServletRequest request, String cookieName);
	
	/**
	 * Records one release for a system, version, release code and app name, and reports the result
	 * as a boolean.
	 */
	boolean insertReleaseHistory(String systemId,String versionId,String releaseCode,String appName);
	
	void backFile(String fileName, String referKey, String referId);
	
	Record getServer(int serverId);
	

	RecordSet getServers();
	
	
	ServiceResult sendHeartBeats();
	
	
    
    
    
}
