/*
 * Exposes the mall release tool as web methods under the mallrelease/ path: each handler builds a
 * request context through PortalContext, reads named query parameters and passes the work to the
 * release logic obtained from GlobalLogics, returning a Record, RecordSet or Boolean. Handlers
 * cover release configs and their classes, release rules, systems, config detail files, version
 * records, log files, and branch listing, diffing, releasing and merging. Save and edit handlers
 * take an entity as a JSON string, convert it with JsonUtils and turn the logic's ServiceResult
 * into a status of 1 or 0 plus a message. Paged list handlers use page 0 and count 20 when those
 * parameters are absent. The branch handlers load a release config, then the system it points to,
 * copy that system into a t_mall_release_system and hand it to the logic, while registRelease
 * assigns each visitor a system and records the choice in memcached and a response cookie.
 */
package com.mirifen.repertory.mallrelease;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.Cookies;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_release_config;
import com.mirifen.entity.t_mall_release_config_class;
import com.mirifen.entity.t_mall_release_rule;
import com.mirifen.entity.t_mall_release_system;
import com.mirifen.entity.t_mall_release_version;
import com.mirifen.entity.t_mall_release_version_detail;
import com.mirifen.entity.t_mall_release_version_ref;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no fields, so handlers share no state through this class; each request's data flows only
 * through its parameters, its context and the shared release logic.
 */
public class MallReleaseServlet extends WebMethodServlet {

    /**
     * 获得系统配置列表
     */
    @WebMethod("mallrelease/queryAll")
    public Record queryAll(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // The context supplies the user and request data that the logic's query methods take; both
        // flags are true here, as in most read handlers.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        // The page parameter is read first as a string so that an absent value can be told apart
        // from a present one; only when present is it parsed as an integer, otherwise page stays
        // 0.
        String p = queryParams.getString("page", "");
        int page = 0;
        if (!p.equals("")) {
            page = (int) queryParams.getInt("page", 0);
        }

        // The same pattern applies to count, but an absent count falls back to 20. For example,
        // page=2 with no count gives page 2 and count 20, and no parameters at all gives page 0
        // and count 20.
        String c = queryParams.getString("count", "");
        int count = 0;
        if (!c.equals("")) {
            count = (int) queryParams.getInt("count", 20);
        } else {
            count = 20;
        }

        // Paging is applied by the logic; this handler only normalizes the two numbers and returns
        // the logic's Record unchanged.
        return GlobalLogics.getMallReleaseLogic().queryAll(ctx, page, count);
    }

    /**
     * 按分类id或名称查找系统配置列表
     */
    @WebMethod("mallrelease/querySystemConfigAll")
    public Record querySystemConfigAll(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        // Both filters default to empty strings when absent and are passed along unchanged, so
        // deciding between filtering by class id, by class name or not at all is left to the
        // logic.
        String classId = queryParams.getString("classId", "");
        String className = queryParams.getString("className", "");
        String p = queryParams.getString("page", "");
        int page = 0;
        if (!p.equals("")) {
            page = (int) queryParams.getInt("page", 0);
        }

        String c = queryParams.getString("count", "");
        int count = 0;
        if (!c.equals("")) {
            count = (int) queryParams.getInt("count", 20);
        } else {
            count = 20;
        }

        // The argument order is page, count, classId, className; swapping the two string filters
        // would silently search on the wrong field.
        return GlobalLogics.getMallReleaseLogic().querySystemConfigAll(ctx, page, count, classId, className);
    }


    /**
     * 获得系统列表
     */
    @WebMethod("mallrelease/querySystemAll")
    public Record querySystemAll(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Takes no paging or filter parameters and returns the full system list from the logic.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        return GlobalLogics.getMallReleaseLogic().querySystemAll(ctx);
    }

    /**
     * 获得所有的系统分类
     */
    @WebMethod("mallrelease/querySystemConfigClassAll")
    public Record querySystemConfigClassAll(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Like querySystemAll, returns every config class without paging.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        return GlobalLogics.getMallReleaseLogic().querySystemConfigClassAll(ctx);
    }
    
    /**
     * 获得一个系统配置
     */
    @WebMethod("mallrelease/getSystemConfig")
    public Record getSystemConfig(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        // The id is read from the upper-case parameter RELEASE_CONFIG_ID, matching the column
        // name, unlike deleteConfig, which reads releaseConfigId.
        String releaseConfigId = queryParams.getString("RELEASE_CONFIG_ID", "");        
        return GlobalLogics.getMallReleaseLogic().getSystemConfig(ctx, releaseConfigId);
    }

    /**
     * 保存系统配置
     */
    @WebMethod("mallrelease/saveSystemConfig")
    public Record saveSystemConfig(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // The returned context is not kept, because saving takes only the entity and no user or
        // request data.
        PortalContext.getContext(req, queryParams, true, true);
        Record out_rec = new Record();
        // The whole config arrives as one JSON string in the releaseConfig parameter.
        String releaseConfig = queryParams.getString("releaseConfig", "");        
        if (releaseConfig == null) {
            out_rec.put("status", 0);
            out_rec.put("message", "失败");
            return out_rec;
        }

        // The JSON field names must match the properties of t_mall_release_config for JsonUtils to
        // fill them.
        t_mall_release_config release_config = JsonUtils.fromJson(releaseConfig, t_mall_release_config.class);
       
        // A successful save yields status 1 with a fixed success message; a failed one yields
        // status 0 and the first error message from the ServiceResult, so only one error reaches
        // the caller even if several were reported.
        ServiceResult  result= GlobalLogics.getMallReleaseLogic().saveReleaseConfig(release_config);
        if (result.success()) {
            out_rec.put("status", 1);
            out_rec.put("message", "成功");

        } else {
            out_rec.put("status", 0);
            out_rec.put("message", result.getFirstErrorMessage());
        }

        return out_rec;

    }

    /**
     * 删除系统配置
     */
    @WebMethod("mallrelease/deleteConfig")
    public Boolean deleteConfig(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // This delete passes false as the last context flag, unlike the save handlers, which pass
        // true.
        PortalContext.getContext(req, queryParams, true, false);
        String releaseConfigId = queryParams.getString("releaseConfigId", "");
     
        // The Boolean from the logic is returned directly, so callers get a bare true or false
        // instead of the status and message Record used by the save handlers.
        return GlobalLogics.getMallReleaseLogic().deleteReleaseConfig(releaseConfigId);

    }

    
    
    /**
     * 获得系统配置分类列表
     */
    @WebMethod("mallrelease/querySystemConfigClass")
    public Record querySystemConfigClass(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Same paging defaults as queryAll: page 0 when absent, count 20 when absent.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        String p = queryParams.getString("page", "");
        int page = 0;
        if (!p.equals("")) {
            page = (int) queryParams.getInt("page", 0);
        }

        String c = queryParams.getString("count", "");
        int count = 0;
        if (!c.equals("")) {
            count = (int) queryParams.getInt("count", 20);
        } else {
            count = 20;
        }


        // Returns the paged list of config classes exactly as the logic builds it.
        return GlobalLogics.getMallReleaseLogic().querySystemConfigClass(ctx, page, count);
    }

    /**
     * 查询所有系统规则
     */
    @WebMethod("mallrelease/querySystemRuleAll")
    public Record querySystemRuleAll(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Returns every rule without paging; querySystemRulesByPage is the paged form.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);        
        return GlobalLogics.getMallReleaseLogic().querySystemRuleAll(ctx);
    }
    
    /**
     * 查询系统规则
     */
    @WebMethod("mallrelease/querySystemRulesByPage")
    public Record querySystemRulesByPage(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Page defaults to 0 and count to 20 when the parameters are absent.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        String p = queryParams.getString("page", "");
        int page = 0;
        if (!p.equals("")) {
            page = (int) queryParams.getInt("page", 0);
        }

        String c = queryParams.getString("count", "");
        int count = 0;
        if (!c.equals("")) {
            count = (int) queryParams.getInt("count", 20);
        } else {
            count = 20;
        }


        // The logic receives the already-normalized page and count.
        return GlobalLogics.getMallReleaseLogic().querySystemRulesByPage(ctx, page, count);
    }
    
    /**
     * 获得一个系统规则配置
     */
    @WebMethod("mallrelease/getReleaseRule")
    public Record getReleaseRule(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        // Reads the rule id from the upper-case RELEASE_RULE_ID parameter.
        String releaseRuleId = queryParams.getString("RELEASE_RULE_ID", "");        
        return GlobalLogics.getMallReleaseLogic().getReleaseRule(ctx, releaseRuleId);
    }
    
    /**
     * 保存系统规则配置
     */
    @WebMethod("mallrelease/saveReleaseRule")
    public Record saveReleaseRule(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Follows the same save flow as saveSystemConfig, but with the releaseRule parameter and
        // the t_mall_release_rule entity.
        PortalContext.getContext(req, queryParams, true, true);
        Record out_rec = new Record();
        String releaseRule = queryParams.getString("releaseRule", "");        
        if (releaseRule == null) {
            out_rec.put("status", 0);
            out_rec.put("message", "失败");
            return out_rec;
        }

        // The rule is taken from JSON, so its field names must match the properties of
        // t_mall_release_rule.
        t_mall_release_rule mall_release_rule = JsonUtils.fromJson(releaseRule, t_mall_release_rule.class);

        // A success becomes status 1 and a fixed message; a failure becomes status 0 and the first
        // error message.
        ServiceResult result = GlobalLogics.getMallReleaseLogic().saveReleaseRule(mall_release_rule);
        if (result.success()) {
            out_rec.put("status", 1);
            out_rec.put("message", "成功");

        } else {
            out_rec.put("status", 0);
            out_rec.put("message", result.getFirstErrorMessage());
        }
        return out_rec;
    }
    
    /**
     * 获得一个系统配置分类
     */
    @WebMethod("mallrelease/getSystemConfigClass")
    public Record getSystemConfigClass(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        // Reads the class id from the upper-case RELEASE_CONFIG_CLASS_ID parameter.
        String releaseConfigClassId = queryParams.getString("RELEASE_CONFIG_CLASS_ID", "");        
        return GlobalLogics.getMallReleaseLogic().getSystemConfigClass(ctx, releaseConfigClassId);
    }

    /**
     * 保存系统配置分类
     */
    @WebMethod("mallrelease/saveSystemConfigClass")
    public Record saveSystemConfigClass(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Same save flow again, this time for a config class taken from the releaseConfigClass
        // parameter.
        PortalContext.getContext(req, queryParams, true, true);
        Record out_rec = new Record();
        String releaseConfigClass = queryParams.getString("releaseConfigClass", "");        
        if (releaseConfigClass == null) {
            out_rec.put("status", 0);
            out_rec.put("message", "失败");
            return out_rec;
        }

        // JSON field names must match the properties of t_mall_release_config_class.
        t_mall_release_config_class release_config_class = JsonUtils.fromJson(releaseConfigClass, t_mall_release_config_class.class);

        // The ServiceResult is mapped onto status 1 or 0 in the same way as the other save
        // handlers.
        ServiceResult result = GlobalLogics.getMallReleaseLogic().saveSystemConfigClass(release_config_class);
        if (result.success()) {
            out_rec.put("status", 1);
            out_rec.put("message", "成功");

        } else {
            out_rec.put("status", 0);
            out_rec.put("message", result.getFirstErrorMessage());
        }
        return out_rec;

    }

    /**
     * 删除系统配置分类
     */
    @WebMethod("mallrelease/deleteConfigClass")
    public Boolean deleteConfigClass(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Unlike deleteConfig, this delete passes true as the last context flag; the class id
        // comes from configClassId and the logic's Boolean is returned as is.
        PortalContext.getContext(req, queryParams, true, true);        
        String configClassId = queryParams.getString("configClassId", "");      
        return GlobalLogics.getMallReleaseLogic().deleteReleaseConfigClass(configClassId);
    }
  
    /**
     * 获取所有分支
     */

    @WebMethod("mallrelease/getBranchs")
    public Record getBranchs(HttpServletRequest req, QueryParams queryParams) throws Exception {
        // Lists the branches of the repository that belongs to the first system returned by
        // querySystemAll.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        // The system list arrives as a Record whose DATAS entry holds the rows.
        Record r=GlobalLogics.getMallReleaseLogic().querySystemAll(ctx);
        // Starting with an empty list means the failure branch below is taken when there is no
        // system record.
        List<String> lst=new ArrayList<String>();
        // The size check is on the outer Record, so the lookup below assumes that a non-empty
        // Record also has at least one row under DATAS.
        if(r.size()>0){
        	// Only the first system row is used, and its WEB_REPOSITORY_PATH names the repository,
        	// so with several systems the branches always come from whichever row the logic puts
        	// first.
        	lst = GlobalLogics.getMallReleaseLogic().getRepositoryBranchs(r.getRecordSet("DATAS").getFirstRecord().getString("WEB_REPOSITORY_PATH"),true);
        }
        Record out_rec = new Record();
        // A null list and an empty list are treated the same way: both give status 0 with the
        // branch-fetch failure message.
        if (lst != null && lst.size() > 0) {
            out_rec.put("status", 1);
            out_rec.put("message", "成功");
            out_rec.put("data", lst);

        } else {
            out_rec.put("status", 0);
            out_rec.put("message", "获取分支失败");
        }

        return out_rec;
    }
     
    /**
     * 获得更新内容
     */

    @WebMethod("mallrelease/getUpdateFile")
    public Record getUpdateFile(HttpServletRequest req, QueryParams queryParams) throws Exception {
        // Reports which files would change when the branch of a given release config is released.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        // The config id comes from the releaseConfigId parameter and defaults to an empty string.
        String configId = queryParams.getString("releaseConfigId","");
        
        // The config supplies two values, the id of the system it targets and the git branch to
        // compare.
        Record config=GlobalLogics.getMallReleaseLogic().getSystemConfig(ctx, configId);
        String releaseSystemId=config.getString("RELEASE_SYSTEM_ID", "");        
        String branch=config.getString("GIT_BRANCH", "");
        // The system record is fetched by the id taken from the config; a null result means no
        // update list is built.
        Record system=GlobalLogics.getMallReleaseLogic().getSystem(ctx, releaseSystemId);
                 
    
        // Starting as null means a missing system ends in the no-updates reply instead of an
        // error.
        List<String> lst=null;
        if(system!=null){
        	// Copies the system record field by field into the entity the logic expects; missing
        	// string fields become empty strings and missing numeric ones become 0.
        	t_mall_release_system releaseSystem=new t_mall_release_system();
        	releaseSystem.setApiIp(system.getString("API_IP",""));
        	releaseSystem.setApiPath(system.getString("API_PATH",""));
        	releaseSystem.setApiRepositoryPath(system.getString("API_REPOSITORY_PATH",""));
        	releaseSystem.setReleaseClass((int)system.getInt("RELEASE_CLASS",0));
        	releaseSystem.setReleaseSystemId(system.getString("RELEASE_SYSTEM_ID",""));
        	releaseSystem.setReleaseType((int)system.getInt("RELEASE_TYPE",0));
        	releaseSystem.setWebIp(system.getString("WEB_IP",""));
        	releaseSystem.setWebPath(system.getString("WEB_PATH",""));
        	releaseSystem.setWebRepositoryPath(system.getString("WEB_REPOSITORY_PATH",""));
            // The first argument is always 1 here, so the diff is requested in one fixed mode
            // whatever the request contains.
            lst =	GlobalLogics.getMallReleaseLogic().getUpdateFile(1,releaseSystem,branch);
        }
        Record out_rec = new Record();
        // An empty list and a missing system give the same status 0 reply, saying the branch has
        // no new content.
        if (lst != null && lst.size() > 0) {
            out_rec.put("status", 1);
            out_rec.put("message", "成功");
            out_rec.put("data", lst);

        } else {
            out_rec.put("status", 0);
            out_rec.put("message", "分支没有更新的内容");
        }

        return out_rec;
    }
    
   
    /**
     * 发布分支
     */

    @WebMethod("mallrelease/releaseBranch")
    public Record releaseBranch(HttpServletRequest req, QueryParams queryParams) throws Exception {
        // Releases a config's branch to its system and then refreshes the release cache.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        String configId = queryParams.getString("releaseConfigId","");
        
        // The config is loaded before the deploy type is checked, so that lookup runs even for
        // requests that are then rejected.
        Record config=GlobalLogics.getMallReleaseLogic().getSystemConfig(ctx, configId);
        String releaseSystemId=config.getString("RELEASE_SYSTEM_ID", "");
        String branch=config.getString("GIT_BRANCH", "");
        
        // The webapi parameter selects the deploy type and defaults to 1 when absent.
        int webOrApi = (int)queryParams.getInt("webapi",1);  
        
        Record out_rec = new Record();
        
        // Only the values 1, 2 and 3 are accepted; any other value, such as 0 or 4, returns status
        // 0 at once, before the system is looked up and before the cache refresh at the end.
        if(webOrApi != 1 && webOrApi!=2 && webOrApi!=3) 
        {
            out_rec.put("status", 0);
            out_rec.put("message", "部署类型错误");
            return out_rec;
        }
        
               
        // The system is loaded by the id from the config, as in getUpdateFile.
        Record system=GlobalLogics.getMallReleaseLogic().getSystem(ctx, releaseSystemId);
        // result starts as a fresh ServiceResult so it can be checked below even when no system
        // was found and no release ran.
        ServiceResult result=new ServiceResult();
     
        // The returned data stays an empty string unless a release succeeds.
        String lst="";
        if(system!=null){
        	// The same field-by-field copy as in getUpdateFile, so the two handlers give the logic
        	// the same view of the system.
        	t_mall_release_system releaseSystem=new t_mall_release_system();
        	releaseSystem.setApiIp(system.getString("API_IP",""));
        	releaseSystem.setApiPath(system.getString("API_PATH",""));
        	releaseSystem.setApiRepositoryPath(system.getString("API_REPOSITORY_PATH",""));
        	releaseSystem.setReleaseClass((int)system.getInt("RELEASE_CLASS",0));
        	releaseSystem.setReleaseSystemId(system.getString("RELEASE_SYSTEM_ID",""));
        	releaseSystem.setReleaseType((int)system.getInt("RELEASE_TYPE",0));
        	releaseSystem.setWebIp(system.getString("WEB_IP",""));
        	releaseSystem.setWebPath(system.getString("WEB_PATH",""));
        	releaseSystem.setWebRepositoryPath(system.getString("WEB_REPOSITORY_PATH",""));
            // The release gets the current user id from the context, the checked deploy type, the
            // system, the branch and the config id.
            result =	GlobalLogics.getMallReleaseLogic().releaseUpdateFile(ctx.getUser_id(),webOrApi,releaseSystem,branch,configId);
            if(result.success())
            {
                // On success the dynamic data is cast to String, so the logic must put a String
                // there or the cast throws.
                lst=(String) result.getDynamicData();  
            }
        }
        
        // After the reply is built, the release cache is refreshed on every path that passed the
        // deploy type check, whether the release succeeded or not.
        if (result.success() ) {
            out_rec.put("status", 1);
            out_rec.put("message", "成功");
            out_rec.put("data", lst);

        } else {
            out_rec.put("status", 0);
            out_rec.put("message", "获取分支失败");
        }

        //更新发布缓存
        GlobalLogics.getMallReleaseLogic().updateReleaseAllCache();
        return out_rec;
    }
    
    
    /**
     * 发布http服务脚本决定访问哪个系统
     */
    @WebMethod("mallrelease/registRelease")
    public Record registRelease(HttpServletRequest request,HttpServletResponse response, QueryParams queryParams) throws Exception {       
   	 	// Picks which system a visitor is routed to for a given uri and records that choice.
   	 	PortalContext.getContext(request, queryParams, true, false);				
		// The visitor key is the value of the incoming test cookie, or an empty string when the
		// cookie is absent.
		Cookie cookie = Cookies.getCookie(request, "lechuncccookietest");
		String lechuncccookieonline=cookie!=null?cookie.getValue():"";
		String uri = queryParams.getString("uri","");
		// The memcached key joins a fixed prefix with that cookie value, so visitors with the same
		// cookie value share one entry.
		String key="mallRelease_"+lechuncccookieonline;
         String v = null;
         if(v==null){
        	 // Looks up the systems linked to the requested uri.
        	 RecordSet r=GlobalLogics.getMallReleaseLogic().getSystemByFile(uri);
        	 if(r.size()>0){
        		 // Math.floorMod keeps the index within 0 to size minus 1 even when hashCode is
        		 // negative; for example, a hash of -7 with 3 systems gives index 2, while plain %
        		 // would give -1. The same cookie value always hashes the same way, so a visitor
        		 // keeps the same system while the list is unchanged.
        		 int i=Math.floorMod(lechuncccookieonline.hashCode(), r.size());
        		 v=r.get(i).getString("RELEASE_SYSTEM_ID").toString();
        	 }else{
        		 // When no system is linked to the uri, the id 01 is used as the default.
        		 v="01";//如果没有指定使用那个系统使用默认值
        	 }	       
        	 // The chosen id is stored under the visitor key with 3600 as the expiry argument.
        	 SpyMemcachedUtil.getInstance().put(key, v, 3600);
         }
         
         // A max age of -1 makes this a browser-session cookie, so the assignment ends when the
         // browser closes. The chosen id is also written back onto the incoming cookie object, if any.
         Cookies.addCookie(response,".shop.example","lechuncookierelease",v,-1);
         // Changing the incoming cookie object affects only this request's copy; the browser
         // receives the new value through the cookie added above.
         if(cookie!=null){
             cookie.setValue(v);
         }
   	 	
         // The chosen system id is also returned in the body under the key v.
         Record out_rec = new Record();
         out_rec.put("v",v);
        return out_rec;
    }
    
    /**
     * 更新js css缓存
     */
    @WebMethod("mallrelease/updatejscssversion")
    public Record updateJsCssVersion(HttpServletRequest request,HttpServletResponse response, QueryParams queryParams) throws Exception {
        // Refreshes the js and css version for the system that a release config points to.
        Context ctx = PortalContext.getContext(request, queryParams, true, false);
        String configId = queryParams.getString("releaseConfigId","");
        Record config=GlobalLogics.getMallReleaseLogic().getSystemConfig(ctx, configId);
        // An empty config Record, or one with an empty RELEASE_SYSTEM_ID, ends in the status 0
        // reply.
        if(config.size()>0){
            String systemId=config.getString("RELEASE_SYSTEM_ID");
            if(!systemId.isEmpty()){
                String messge=GlobalLogics.getMallReleaseLogic().updateJsCssVersion(systemId);
                // On success the message text comes from the logic and is returned with status 1.
                return Record.of("status",1,"message",messge);
            }
        }
        return Record.of("status",0,"message","更新失败");
    }


    /**
     * 更新js css缓存(已经发布到的系统)
     */
    @WebMethod("mallrelease/updateJsCssVersionRelease")
    public Record updateJsCssVersionRelease(HttpServletRequest request,HttpServletResponse response, QueryParams queryParams) throws Exception {
        // Refreshes the js and css version for a system given by number instead of by config.
        PortalContext.getContext(request, queryParams, true, false);
        // The system number defaults to 0 when absent.
        long system = queryParams.getInt("system",0);
        String systemId="";
        // Numbers up to 9 are zero-padded to two digits, for example 3 becomes 03 and the default
        // 0 becomes 00; 10 or more leaves systemId empty, so those requests get the status 0
        // reply.
        if(system <=9){
            systemId="0"+system;
        }
        if(!systemId.isEmpty()){
                String messge=GlobalLogics.getMallReleaseLogic().updateJsCssVersion(systemId);
                return Record.of("status",1,"message",messge);

        }
        return Record.of("status",0,"message","更新失败");
    }


    /**
     * 获取发布配置的详细信息
     */
    @WebMethod("mallrelease/getReleaseConfigDetails")
    public RecordSet getReleaseConfigDetails(HttpServletRequest request,HttpServletResponse response, QueryParams queryParams) throws Exception {
        // Returns the detail rows of a config, read from the ConfigId parameter, as a RecordSet.
        PortalContext.getContext(request, queryParams, true, false);
        String configId = queryParams.getString("ConfigId","");
        return GlobalLogics.getMallReleaseLogic().getReleaseConfigDetails(configId);
    }

    /**
     *  添加发布配置的详细信息
     */
    @WebMethod("mallrelease/updateConfigDetail")
    public Record updateConfigDetail(HttpServletRequest request,HttpServletResponse response, QueryParams queryParams) throws Exception {
        // Adds one file to a config's details, with the config id and file name read from
        // CONFIG_ID and FILE_NAME.
        PortalContext.getContext(request, queryParams, true, false);
        String configId = queryParams.getString("CONFIG_ID","");
        String file = queryParams.getString("FILE_NAME","");


        // Both values are required; if either is empty the reply is status 0 and the logic is not
        // called.
        if(configId.isEmpty()||file.isEmpty()){
            return Record.of("status",0,"message","更新失败，参数不合法");

        }

        // The logic takes a list of files, so the single file is wrapped in a one-element list.
        List<String> files=new ArrayList<>();
        files.add(file);

        ServiceResult result =  GlobalLogics.getMallReleaseLogic().updateConfigDetail(configId,files);

        // The message always comes from getFirstErrorMessage, including when the status is 1.
        return Record.of("status",result.success()?1:0,"message",result.getFirstErrorMessage());
    }

    /**
     * 删除发布配置的详细信息
     */
    @WebMethod("mallrelease/deleteConfigDetail")
    public Record deleteConfigDetail(HttpServletRequest request,HttpServletResponse response, QueryParams queryParams) throws Exception {
        PortalContext.getContext(request, queryParams, true, false);
        // The id read from RELEASE_CONFIG_DETAIL_ID is the detail row id, and it is passed to the
        // logic as the single argument.
        String configId = queryParams.getString("RELEASE_CONFIG_DETAIL_ID","");
        boolean b =  GlobalLogics.getMallReleaseLogic().deleteConfigDetail(configId);
        // The reply holds only a status, 1 or 0, with no message.
        return Record.of("status",b?1:0);
    }

    /**
     * 获取某个发布配置的发布记录
     */
    @WebMethod("mallrelease/getReleaseHistory")
    public RecordSet getReleaseHistory(HttpServletRequest request,HttpServletResponse response, QueryParams queryParams) throws Exception {
        // Returns the release records of the config given by the configId parameter.
        PortalContext.getContext(request, queryParams, true, false);
        String configId = queryParams.getString("configId","");
        return GlobalLogics.getMallReleaseLogic().getReleaseHistory(configId);
    }


    /**
     * 获取所有的日志服务器列表
     */
    @WebMethod("mallrelease/getlogfiles")
    public RecordSet getLogFiles(HttpServletRequest request,HttpServletResponse response, QueryParams queryParams) throws Exception {
        // Takes no parameters and returns the list of log servers and files from the logic.
        PortalContext.getContext(request, queryParams, true, false);
        return GlobalLogics.getMallReleaseLogic().getLogFiles();
    }


    /**
     * 获取日志文件
     */
    @WebMethod("mallrelease/getlogfile")
    public Record getLogFile(HttpServletRequest request,HttpServletResponse response, QueryParams queryParams) throws Exception {
        PortalContext.getContext(request, queryParams, true, false);
        // The server id defaults to 0, and the file name defaults to an empty string.
        int serverId = (int)queryParams.getInt("serverid",0);
        String fileName = queryParams.getString("filename","");
        // Server id 0 or an empty file name returns status 0 with an empty url and message,
        // without calling the logic.
        if(serverId==0 ||fileName.isEmpty()){
            return Record.of("status",0,"url","","message","");
        }
        return GlobalLogics.getMallReleaseLogic().getLogFile(serverId,fileName);
    }

    /**
     * 获得版本引用列表
     */
    @WebMethod("mallrelease/queryVersionRefByPage")
    public Record queryVersionRefByPage(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Paged version reference list, with page 0 and count 20 when the parameters are absent.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        String p = queryParams.getString("page", "");
        int page = 0;
        if (!p.equals("")) {
            page = (int) queryParams.getInt("page", 0);
        }

        String c = queryParams.getString("count", "");
        int count = 0;
        if (!c.equals("")) {
            count = (int) queryParams.getInt("count", 20);
        } else {
            count = 20;
        }


        // The logic receives the normalized page and count.
        return GlobalLogics.getMallReleaseLogic().queryVersionRefByPage(ctx, page, count);
    }

    /**
     * 获得版本列表
     */
    @WebMethod("mallrelease/queryVersionByPage")
    public Record queryVersionByPage(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Paged version list, using the same page and count defaults.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        String p = queryParams.getString("page", "");
        int page = 0;
        if (!p.equals("")) {
            page = (int) queryParams.getInt("page", 0);
        }

        String c = queryParams.getString("count", "");
        int count = 0;
        if (!c.equals("")) {
            count = (int) queryParams.getInt("count", 20);
        } else {
            count = 20;
        }


        // Returns the logic's paged Record unchanged.
        return GlobalLogics.getMallReleaseLogic().queryVersionByPage(ctx, page, count);
    }

    /**
     * 获得版本明细列表
     */
    @WebMethod("mallrelease/queryVersionDetailByPage")
    public Record queryVersionDetailByPage(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Paged version detail list, using the same page and count defaults, filtered by version.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        String p = queryParams.getString("page", "");
        int page = 0;
        if (!p.equals("")) {
            page = (int) queryParams.getInt("page", 0);
        }

        String c = queryParams.getString("count", "");
        int count = 0;
        if (!c.equals("")) {
            count = (int) queryParams.getInt("count", 20);
        } else {
            count = 20;
        }

        // versionId is read without a default value, unlike the other string parameters in this
        // class.
        String versionId=queryParams.getString("versionId");
        return GlobalLogics.getMallReleaseLogic().queryVersionDetailByPage(ctx, page, count,versionId);
    }

    /**
     * 删除该版本引用
     */
    @WebMethod("mallrelease/deletVersionRef")
    public Boolean deletVersionRef(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        PortalContext.getContext(req, queryParams, true, false);
        // The reference id is numeric and defaults to 0 when absent.
        int versionRefId =(int)queryParams.getInt("versionRefId",0);

        // Only the success flag of the ServiceResult is returned, so any error message is dropped.
        ServiceResult result = GlobalLogics.getMallReleaseLogic().deletVersionRef(versionRefId);

        return  result.success();

    }

    /**
     * 删除系统版本表
     */
    @WebMethod("mallrelease/deletVersion")
    public Boolean deletVersion(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // The version id is a string, unlike the numeric version reference id; only success or
        // failure is returned.
        PortalContext.getContext(req, queryParams, true, false);
        String  versionId =queryParams.getString("versionId","");
        ServiceResult result = GlobalLogics.getMallReleaseLogic().deletVersion(versionId);
        return  result.success();

    }

    /**
     * 删除系统版本明细
     */
    @WebMethod("mallrelease/deletVersionDetail")
    public Boolean deletVersionDetail(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Deletes one version detail by string id and returns only whether it succeeded.
        PortalContext.getContext(req, queryParams, true, false);
        String  versionDetailId =queryParams.getString("versionDetailId","");
        ServiceResult result = GlobalLogics.getMallReleaseLogic().deletVersionDetail(versionDetailId);
        return result.success();
    }

    /**
     * 获取一个 版本引用版本记录
     */
    @WebMethod("mallrelease/getVersionRef")
    public Record getVersionRef(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        PortalContext.getContext(req, queryParams, true, false);
        // Both the reference id and the reference type default to 0 and are passed to the logic
        // together.
        int  versionRefId =(int)queryParams.getInt("versionRefId",0);
        int  refType =(int)queryParams.getInt("refType",0);
        return GlobalLogics.getMallReleaseLogic().getVersionRef(versionRefId,refType);
    }

    /**
     * 获得一个版本
     */
    @WebMethod("mallrelease/getVersion")
    public Record getVersion(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        PortalContext.getContext(req, queryParams, true, false);
        // Looks up a version by its string id, which defaults to empty.
        String  versionId =queryParams.getString("versionId","");

        return GlobalLogics.getMallReleaseLogic().getVersion(versionId);
    }

    /**
     * 获得一个版本detail
     */
    @WebMethod("mallrelease/getVersionDetail")
    public Record getVersionDetail(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        PortalContext.getContext(req, queryParams, true, false);
        // Looks up a version detail by its string id, which defaults to empty.
        String  versionDetailId =queryParams.getString("versionDetailId","");

        return GlobalLogics.getMallReleaseLogic().getVersionDetail(versionDetailId);
    }

    /**
     * 保存一个版本 Ref
     */
    @WebMethod("mallrelease/editVersionRef")
    public Record editVersionRef(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Saves a version reference given as JSON in the versionRef parameter.
        PortalContext.getContext(req, queryParams, true, true);
        Record out_rec = new Record();
        String versionRef = queryParams.getString("versionRef", "");
        // An absent or empty parameter returns status 0 before any JSON parsing.
        if ("".equals(versionRef)) {
            out_rec.put("status", 0);
            out_rec.put("message", "失败");
            return out_rec;
        }

        // JSON field names must match the properties of t_mall_release_version_ref.
        t_mall_release_version_ref version_ref = JsonUtils.fromJson(versionRef, t_mall_release_version_ref.class);

        // A success gives status 1 with a fixed message; a failure gives status 0 with the first
        // error message.
        ServiceResult result = GlobalLogics.getMallReleaseLogic().editVersionRef(version_ref);
        if (result.success()) {
            out_rec.put("status", 1);
            out_rec.put("message", "成功");

        } else {
            out_rec.put("status", 0);
            out_rec.put("message", result.getFirstErrorMessage());
        }
        return out_rec;
    }

    /**
     * 保存一个版本
     */
    @WebMethod("mallrelease/editVersion")
    public Record editVersion(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Saves a version given as JSON in the version parameter, using the same empty check and
        // status mapping.
        PortalContext.getContext(req, queryParams, true, true);
        Record out_rec = new Record();
        String v = queryParams.getString("version", "");
        if ("".equals(v)) {
            out_rec.put("status", 0);
            out_rec.put("message", "失败");
            return out_rec;
        }

        // JSON field names must match the properties of t_mall_release_version.
        t_mall_release_version version = JsonUtils.fromJson(v, t_mall_release_version.class);

        ServiceResult result = GlobalLogics.getMallReleaseLogic().editVersion(version);
        if (result.success()) {
            out_rec.put("status", 1);
            out_rec.put("message", "成功");

        } else {
            out_rec.put("status", 0);
            out_rec.put("message", result.getFirstErrorMessage());
        }
        return out_rec;
    }

    /**
     * 保存一个版本detail
     */
    @WebMethod("mallrelease/editVersionDetail")
    public Record editVersionDetail(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Saves a version detail given as JSON in the versionDetail parameter, using the same flow
        // as editVersion.
        PortalContext.getContext(req, queryParams, true, true);
        Record out_rec = new Record();
        String v = queryParams.getString("versionDetail", "");
        if ("".equals(v)) {
            out_rec.put("status", 0);
            out_rec.put("message", "失败");
            return out_rec;
        }

        // JSON field names must match the properties of t_mall_release_version_detail.
        t_mall_release_version_detail versionDetail = JsonUtils.fromJson(v, t_mall_release_version_detail.class);

        ServiceResult result = GlobalLogics.getMallReleaseLogic().editVersionDetail(versionDetail);
        if (result.success()) {
            out_rec.put("status", 1);
            out_rec.put("message", "成功");

        } else {
            out_rec.put("status", 0);
            out_rec.put("message", result.getFirstErrorMessage());
        }
        return out_rec;
    }
    
    
    /**
     * 合并分支
     */
    @WebMethod("mallrelease/mergeBranch")
    public Record mergeBranch(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Merges branches as described by a JSON config; unlike the save handlers, the context is
        // kept because the logic needs it.
        Context ctx = PortalContext.getContext(req, queryParams, true, true);
        Record out_rec = new Record();
        String releaseConfig = queryParams.getString("releaseConfig", "");        
        if (releaseConfig == null) {
            out_rec.put("status", 0);
            out_rec.put("message", "失败");
            return out_rec;
        }

        // The JSON is read into a generic Record instead of an entity, so any keys are accepted
        // and passed on as they are.
        Record release = JsonUtils.fromJson(releaseConfig, Record.class);
       
        // The logic returns a plain string instead of a ServiceResult.
        String result= GlobalLogics.getMallReleaseLogic().mergeBranch(ctx,release);
       
        // The status is always 1 here, so any merge outcome has to be read from the message text.
        out_rec.put("status", 1);
        out_rec.put("message", result);

        return out_rec;

    }

    /*
        心跳
     */
    @WebMethod("mallrelease/heartBeats")
    public Record  heartBeats(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException {
        // Needs no context or parameters; it returns a fixed reply with the current time in
        // milliseconds under data, and its status is 0 even though the message says success.
        return   Record.of("status",0,"message","success","data", DateUtils.nowMillis());
    }
}
