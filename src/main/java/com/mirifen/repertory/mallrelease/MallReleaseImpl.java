/*
 * Manages the release setup of a mall system. It runs paged create, read, update and delete
 * queries over release systems, config classes, configs, rules, versions and version references.
 * It deploys web and API code from git repositories through shell scripts, file copies with
 * backups, scp and SSH, and writes each stage to t_mall_release_history. updateReleaseCache and
 * resetVerionCache run after most saves and deletes so that memcached entries, tracked in
 * t_mall_cache by TYPE, follow the tables. Other methods pick a version detail per customer by
 * RATE, read version cookies, copy server logs and record heartbeats.
 */
package com.mirifen.repertory.mallrelease;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.FileUtils2;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.ZipUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.Cookies;
import com.mirifen.common.ExecuteShell;
import com.mirifen.common.FileMD5Utils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.LocalUtils;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sshClient.SSHClientGroup;
import com.mirifen.common.sshClient.SSHHost;
import com.mirifen.entity.t_mall_file_version;
import com.mirifen.entity.t_mall_release_config;
import com.mirifen.entity.t_mall_release_config_class;
import com.mirifen.entity.t_mall_release_config_detail;
import com.mirifen.entity.t_mall_release_rule;
import com.mirifen.entity.t_mall_release_system;
import com.mirifen.entity.t_mall_release_version;
import com.mirifen.entity.t_mall_release_version_detail;
import com.mirifen.entity.t_mall_release_version_ref;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.codehaus.plexus.util.FileUtils;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

/**
 * Implements MallReleaseLogic on the SQLExecutorBase helpers: read and write executors plus
 * queryIdentity, queryEntity, insertIdentity, updateIdentity, deleteIdentity and exists. The class
 * declares no fields, so every call works only from database, filesystem, git and memcached state.
 */
public class MallReleaseImpl extends SQLExecutorBase implements MallReleaseLogic,Initializable{


	public MallReleaseImpl() {

	}

	/**
	 * Returns one page of release systems and the paging totals in one Record: ROWS_COUNT,
	 * PAGE_COUNT, CURRENT_PAGE, PAGE_SIZE and DATAS.
	 */
	@Override
	public Record queryAll(Context ctx, int page, int count) {
		SQLExecutor se = getSqlExecutor_Read();


		// {0} is the select list. The template is formatted twice, first with a count expression
		// and then with the column list, so the count and the page share one FROM and WHERE.
		String sql0 = "select {0} from t_mall_release_system t1  WHERE 1=1 ";
		
		// executeRecord returns the single count row, and its value is read as a long and narrowed
		// to int.
		int rowNum = (int)se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");// 需要对记录总数进行赋值
		int page_count = 0;
		// The page count is a ceiling division. For example, 25 rows with count 10 gives 25/10=2,
		// plus 1 for the remainder 5, so 3 pages; 0 rows leaves 0 pages. count must be non-zero,
		// otherwise the modulo throws ArithmeticException as soon as any row exists.
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		
		// allFields is a comma-separated column list. Replacing each comma with ",t1." and
		// prefixing the first name turns "A,B" into "t1.A,t1.B".
		String soldListColumn =  
			  "t1."+ t_mall_release_system.allFields.replace(",", ",t1.");	
		String sql = MessageFormat.format(sql0, soldListColumn);
		
		// Pages are 1-based, and page 0 is treated as page 1. For example, page 3 with count 10
		// gives offset 20, so rows 21 to 30 come back.
		int p = 0;
		if (page == 0 || page == 1) {
			p = 0;
		}else{
			p = (page - 1) * count;
		}
		
		// MySQL-style LIMIT offset,count is appended after the WHERE clause of the template.
		sql += " LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		// CURRENT_PAGE echoes the normalised page, so a caller passing 0 sees 1.
		if(page==0||page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	/**
	 * Pages through the configs of one config class with the same count-then-LIMIT scheme as
	 * queryAll, and adds each config's system name.
	 */
	@Override
	public Record querySystemConfigAll(Context ctx, int page, int count,String classId,String className) {
		SQLExecutor se = getSqlExecutor_Read();
		
		
		// classId is trimmed and parsed as an int before it goes into the SQL. A non-numeric value
		// fails with NumberFormatException, and a null one with NullPointerException, before any
		// query runs.
		String sql0 = "select {0} from t_mall_release_config t1  WHERE 1=1 and RELEASE_CONFIG_CLASS_ID = '"
				+ Integer.parseInt(classId.trim()) + "'";
		
		int rowNum = (int)se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");// 需要对记录总数进行赋值
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		
		// The correlated subquery adds RELEASE_SYSTEM_NAME next to the t1 columns, and yields NULL
		// when the referenced system row is absent.
		String soldListColumn = "t1."
		+ t_mall_release_config.allFields.replace(",", ",t1.")+
		",(select RELEASE_NAME from t_mall_release_system where RELEASE_SYSTEM_ID = t1.RELEASE_SYSTEM_ID) as RELEASE_SYSTEM_NAME";
		
		String sql = MessageFormat.format(sql0, soldListColumn);
		
		int p = 0;
		if (page == 0 || page == 1) {
			p = 0;
		}else{
			p = (page - 1) * count;
		}
		
		sql += " LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page==0||page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	/**
	 * Returns every config class without paging, under DATAS. updateReleaseAllCache walks this
	 * list.
	 */
	@Override
	public Record querySystemConfigClassAll(Context ctx) {
		SQLExecutor se = getSqlExecutor_Read();

		String sql0 = "select {0} from t_mall_release_config_class t1  WHERE 1=1";
		
		String soldListColumn =  
			  "t1."+ t_mall_release_config_class.allFields.replace(",", ",t1.");	
		String sql = MessageFormat.format(sql0, soldListColumn);
		
		RecordSet recs = se.executeRecordSet(sql, null);
		
		Record out_rec = new Record();
		out_rec.put("DATAS", recs);
		return out_rec;	
		
	}
	/**
	 * Returns the unpaged list of all release systems under DATAS.
	 */
	@Override
	public Record querySystemAll(Context ctx) {
		SQLExecutor se = getSqlExecutor_Read();
		
		
		String sql0 = "select {0} from t_mall_release_system t1  WHERE 1=1";

		String soldListColumn =  
			  "t1."+ t_mall_release_system.allFields.replace(",", ",t1.");	
		String sql = MessageFormat.format(sql0, soldListColumn);
		
		RecordSet recs = se.executeRecordSet(sql, null);
		
		Record out_rec = new Record();
		out_rec.put("DATAS", recs);
		return out_rec;		
		
	}


	/**
	 * Looks up one system row by its string key through queryIdentity. mergeBranch chains this
	 * with getSystemConfig to go from a config to its system.
	 */
	@Override
	public Record getSystem(Context ctx, String releaseSystemId) {
		return queryIdentity(t_mall_release_system.class, releaseSystemId);
	}

	@Override
	public Record getSystemConfig(Context ctx, String releaseConfigId) {
		return queryIdentity(t_mall_release_config.class, releaseConfigId);
	}

	/**
	 * Saves a config as an update when it carries a non-empty id, and as an insert with a
	 * generated id and the current CREATE_TIME otherwise. Only the update path rebuilds the
	 * release cache for the config's class.
	 */
	@Override
	public ServiceResult saveReleaseConfig(t_mall_release_config release_config) {
		ServiceResult sr = null;
		
		if (release_config.getReleaseConfigId() != null && !"".equals(release_config.getReleaseConfigId())) {
			
			sr = updateIdentity(t_mall_release_config.class, release_config);
			// The cache rebuild runs whatever the update returned, because sr is not checked
			// first.
			updateReleaseCache(release_config.getReleaseConfigClassId());
		}else{
			release_config.setReleaseConfigId(String.valueOf(RandomUtils.generateId()));
			release_config.setCreateTime(new Timestamp(new Date().getTime()));
			sr = insertIdentity(t_mall_release_config.class, release_config);
		}
		
		return sr;
	}


	/**
	 * Loads the config first, because its class id is needed for the cache rebuild after the row
	 * is gone. When no config exists, nothing is deleted and the method returns the success flag
	 * of an untouched ServiceResult.
	 */
	@Override
	public Boolean deleteReleaseConfig(String releaseConfigId) {
		ServiceResult result = new ServiceResult();
		t_mall_release_config releaseConfig = queryEntity(t_mall_release_config.class, releaseConfigId);
		if(releaseConfig!=null)
		{
			result =  deleteIdentity(t_mall_release_config.class,releaseConfigId);
			if(result.success()){
				// Detail rows are removed in a second transaction only after the config delete
				// succeeded, so a failed config delete leaves the details in place.
				List<String> sql = new ArrayList<>();
				sql.add("delete from t_mall_release_config_detail where RELEASE_CONFIG_ID='"+releaseConfigId+"'");
				getSqlExecutorExtend().updateWithTrans(sql);
				updateReleaseCache(releaseConfig.getReleaseConfigClassId());
			}
		}
		return result.success();
	}
	/**
	 * Returns config classes page by page, with the same count-then-LIMIT scheme as queryAll.
	 */
	@Override
	public Record querySystemConfigClass(Context ctx, int page, int count) {
		SQLExecutor se = getSqlExecutor_Read();
		String sql0 = "select {0} from t_mall_release_config_class t1  WHERE 1=1";
		int rowNum = (int)se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");// 需要对记录总数进行赋值
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}

		// The RELEASE_RULE_ID column is swapped for a subquery that returns the rule's RULE_NAME
		// under the same alias. DATAS therefore carries the rule name in RELEASE_RULE_ID, not the
		// numeric id.
		String soldListColumn =  
			  "t1."+ t_mall_release_config_class.allFields.replace(",", ",t1.").replace("t1.RELEASE_RULE_ID", "(select RULE_NAME from t_mall_release_rule where RELEASE_RULE_ID = t1.RELEASE_RULE_ID) as RELEASE_RULE_ID");	

		String sql = MessageFormat.format(sql0, soldListColumn);
		
		int p = 0;
		if (page == 0 || page == 1) {
			p = 0;
		}else{
			p = (page - 1) * count;
		}
		
		sql += " LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page==0||page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;	
		
	}
	/**
	 * Returns the unpaged rule list, limited to id, name and EXTEND.
	 */
	@Override
	public Record querySystemRuleAll(Context ctx) {
		SQLExecutor se = getSqlExecutor_Read();
		
		
		String sql = "select t1.RELEASE_RULE_ID,t1.RULE_NAME,t1.EXTEND from t_mall_release_rule t1  WHERE 1=1";
	
		
		RecordSet recs = se.executeRecordSet(sql, null);
		
		Record out_rec = new Record();
		out_rec.put("DATAS", recs);
		return out_rec;		
	}
	/**
	 * Returns rules page by page, with the same count-then-LIMIT scheme as queryAll.
	 */
	@Override
	public Record querySystemRulesByPage(Context ctx, int page, int count) {
		SQLExecutor se = getSqlExecutor_Read();
		String sql0 = "select {0} from t_mall_release_rule t1  WHERE 1=1 ";
		int rowNum = (int)se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");// 需要对记录总数进行赋值
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		
		String soldListColumn =  
			  "t1."+ t_mall_release_rule.allFields.replace(",", ",t1.");	
		String sql = MessageFormat.format(sql0, soldListColumn);
		
		int p = 0;
		if (page == 0 || page == 1) {
			p = 0;
		}else{
			p = (page - 1) * count;
		}
		
		sql += " LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page==0||page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;	

	}
	/**
	 * Rule ids are numeric keys, so Integer.valueOf throws NumberFormatException on a non-numeric
	 * id.
	 */
	@Override
	public Record getReleaseRule(Context ctx, String releaseRuleId) {
		return queryIdentity(t_mall_release_rule.class, Integer.valueOf(releaseRuleId));
	}
	/**
	 * Updates when an id is present and inserts otherwise. No cache rebuild follows either path.
	 */
	@Override
	public ServiceResult saveReleaseRule(t_mall_release_rule mall_release_rule) {
		ServiceResult sr = null;
		if (mall_release_rule.getReleaseRuleId() != null && !"".equals(mall_release_rule.getReleaseRuleId())) {
			sr = updateIdentity(t_mall_release_rule.class, mall_release_rule);
		}else{
			sr = insertIdentity(t_mall_release_rule.class, mall_release_rule);
		}
		return sr;
	}
	/**
	 * Config class ids are numeric, so a non-numeric id throws NumberFormatException before the
	 * lookup.
	 */
	@Override
	public Record getSystemConfigClass(Context ctx, String releaseConfigClassId) {
		return queryIdentity(t_mall_release_config_class.class, Integer.valueOf(releaseConfigClassId));
	}
	/**
	 * An update also rebuilds the release cache, because the class's state column decides which
	 * files updateReleaseCache publishes. Inserts do not rebuild it.
	 */
	@Override
	public ServiceResult saveSystemConfigClass(t_mall_release_config_class release_config_class) {
		ServiceResult sr = null;
		if (release_config_class.getReleaseConfigClassId() != null && !"".equals(release_config_class.getReleaseConfigClassId())) {
			sr = updateIdentity(t_mall_release_config_class.class, release_config_class);
			updateReleaseCache(release_config_class.getReleaseConfigClassId());
		}else{
			sr = insertIdentity(t_mall_release_config_class.class, release_config_class);
		}
		return sr;
	}
	/**
	 * Deletes a config class and then, when that succeeded, all configs of the class and their
	 * detail rows.
	 */
	@Override
	public Boolean deleteReleaseConfigClass(String configClassId)
	{
		ServiceResult result = new ServiceResult();
		result =  deleteIdentity(t_mall_release_config_class.class,Integer.valueOf(configClassId));
		if(result.success()){
			List<String> sql = new ArrayList<>();
			// Details are deleted before configs because the first statement finds its rows
			// through the configs of the class; in the other order it would match nothing. Both
			// statements run in one updateWithTrans call.
			sql.add("delete from t_mall_release_config_detail where RELEASE_CONFIG_ID in(select RELEASE_CONFIG_ID from t_mall_release_config where RELEASE_CONFIG_CLASS_ID='"+configClassId+"')");
			sql.add("delete from t_mall_release_config where RELEASE_CONFIG_CLASS_ID='"+configClassId+"'");
			getSqlExecutorExtend().updateWithTrans(sql);
		}
		// The cache is rebuilt whether or not the class delete succeeded. Integer.valueOf again
		// requires configClassId to be numeric.
		updateReleaseCache(Integer.valueOf(configClassId));
		return result.success();
	}
	/**
	 * Records the files of one deployment against a config. A file already listed for the config
	 * only gets its CREATE_TIME refreshed. A new file is inserted with a generated id and
	 * HASH_CODE set to Java's hashCode of the trimmed name. All statements run in one transaction,
	 * and the release cache is rebuilt afterwards.
	 */
	@Override
	public ServiceResult updateConfigDetail(String configId, List<String> releaseFiles) {
		ServiceResult result = new ServiceResult();

		List<String> sql = new ArrayList<String>();
		for (String f : releaseFiles) {
			// The existence check runs per file before any write, so a name that appears twice in
			// releaseFiles and is not yet stored produces two inserts.
			if(!exists("select 1 from t_mall_release_config_detail where RELEASE_CONFIG_ID='"+configId+"' and FILE_NAME='"+f+"'")){
				sql.add("insert into t_mall_release_config_detail(RELEASE_CONFIG_DETAIL_ID,RELEASE_CONFIG_ID,FILE_NAME,HASH_CODE,CREATE_TIME)values('"
						+RandomUtils.generateStrId()+"','"
						+configId+"','"
						+f+"','"
						+f.trim().hashCode()+"','"
						+DateUtils.now()+"')");
			}else{
				
				sql.add("update t_mall_release_config_detail set CREATE_TIME='"+DateUtils.now()+"'"+
						" where RELEASE_CONFIG_ID='"+configId+"' and FILE_NAME='"+f+"'");
			}
		}
		
		// With an empty file list no SQL runs, the fresh ServiceResult is returned unchanged and
		// the cache is left alone.
		if(releaseFiles.size()>0){
			result = getSqlExecutorExtend().updateWithTrans(sql);
			log.info("写入明细数据完成,"+result.success());
			// Uses the String overload, which resolves configId to its class before rebuilding.
			updateReleaseCache(configId);
			log.info("写入明细数据缓存");

		}
		return result;
	}
	/**
	 * Returns the newest 200 detail rows of a config, ordered by CREATE_TIME, which
	 * updateConfigDetail refreshes each time a file is redeployed.
	 */
	@Override
	public RecordSet getReleaseConfigDetails(String configId) {
		String sql = "select * from t_mall_release_config_detail where RELEASE_CONFIG_ID='"+sqlEscape(configId)+"' order by CREATE_TIME desc limit 200";
		return getSqlExecutorExtend_Read().executeRecordSet(sql);
	}

	
	/**
	 * Returns the distinct file names released under any config of the given class.
	 */
	public RecordSet getReleaseConfigDetailFiles(int configClassId) {
		String sql = "select distinct t1.FILE_NAME from t_mall_release_config_detail t1 "
				+ "left join t_mall_release_config t2 on t1.RELEASE_CONFIG_ID=t2.RELEASE_CONFIG_ID "
				+ "where t2.RELEASE_CONFIG_CLASS_ID='"+configClassId+"' ";
		return getSqlExecutorExtend_Read().executeRecordSet(sql);
	}

	public RecordSet getReleaseConfigs(int configClassId) {
		String sql = "select * from t_mall_release_config where RELEASE_CONFIG_CLASS_ID='"+configClassId+"'";
		return getSqlExecutorExtend_Read().executeRecordSet(sql);
	}
	
	/**
	 * Maps a config id to its class and rebuilds that class's cache. It returns false without
	 * touching the cache when the config row does not exist, and deleteConfigDetail reports that
	 * as failure.
	 */
	public  boolean updateReleaseCache(String confiId){
		t_mall_release_config releaseConfig = queryEntity(t_mall_release_config.class, confiId);
		if(releaseConfig ==null){
			return false;
		}
		return updateReleaseCache(releaseConfig.getReleaseConfigClassId());
	}
	
	/**
	 * Republishes file routing data into memcached and keeps the TYPE 1 rows of t_mall_cache in
	 * step. The query reads the details of every config with status 1 in a class with state 1, one
	 * row per file and config, carrying RATE, rule, web path and system. Active TYPE 1 keys that
	 * no file claims any more are deleted from both stores. Always returns true.
	 */
	public  boolean updateReleaseCache(int configClassId) {
		String sql = "select distinct t1.FILE_NAME,t2.RATE,t3.RELEASE_RULE_ID,t4.WEB_PATH,t2.RELEASE_SYSTEM_ID from t_mall_release_config_detail t1 "
				+ "left join t_mall_release_config t2 on t1.RELEASE_CONFIG_ID=t2.RELEASE_CONFIG_ID\n"
				+ "left join t_mall_release_config_class t3 on t2.RELEASE_CONFIG_CLASS_ID=t3.RELEASE_CONFIG_CLASS_ID\n"
				+ "left join t_mall_release_system t4 on t2.RELEASE_SYSTEM_ID=t4.RELEASE_SYSTEM_ID\n"+
				"where  t2.status=1 and t3.state=1";
		RecordSet files = getSqlExecutor().executeRecordSet(sql);
		// Snapshot of the active TYPE 1 keys. Each key still produced by a file is removed from
		// this list below, so whatever remains afterwards is stale.
		RecordSet cacheKeys = getCacheKey(1,1);
		RecordSet rs = files.uniqueCopy("FILE_NAME");
		String key = "wechat_release_";
		for (Record r : rs) {
			// Slashes and dots are stripped from the file name, so "/js/a.min.js" becomes
			// "wechat_release_jsaminjs". Paths that differ only in those characters map to the
			// same key.
			String memcacheKey = key + r.getString("FILE_NAME").replace("/", "").replace(".", "");
			String json = "";
			// Collects all rows for this file, one per config that lists it, each with that
			// config's RATE.
			RecordSet s =  files.find0("FILE_NAME", r.getString("FILE_NAME"));
			// An entry is written only when the file appears in more than one row and the first
			// row's system is not "01". The TTL 60*60*24*30 is 2,592,000 seconds (30 days), and
			// the same value sets EXPIRE_TIME in t_mall_cache.
			if (s.size()>1&&!r.getString("RELEASE_SYSTEM_ID").equals("01")) {
				SpyMemcachedUtil.getInstance().put(memcacheKey, JsonUtils.toJson(s,false), 60 * 60 * 24 * 30);
				updateCacheKey(memcacheKey,1,60 * 60 * 24 * 30,0);
				log.info("写缓存:"+memcacheKey);
			}
			// The key is dropped from the stale list even when the condition above skipped the
			// write. An existing entry for a file that now has a single row is therefore kept, not
			// deleted.
			RecordSet caches=cacheKeys.find0("CACHE_ID", memcacheKey);
			if(caches.size()>0){
				cacheKeys.remove(caches);
			}
		}
		// 剩余的缓存键已不再使用，删除
		for(Record r:cacheKeys){
			// The memcached entry is removed only after its tracking row was deleted, so a failed
			// delete leaves both in place for the next rebuild.
			if(deleteCacheKey(r.getString("CACHE_ID"),(int)r.getInt("TYPE"))){
				SpyMemcachedUtil.getInstance().remove(r.getString("CACHE_ID"));
			}
		}
		return true;
	}
	/**
	 * Returns the tracked cache keys of one TYPE and STATUS. Callers here use TYPE 1 for file
	 * release keys and TYPE 2 for version keys.
	 */
	private  RecordSet getCacheKey(int type,int status){
		String sql="select * from t_mall_cache where TYPE="+type+" and STATUS="+status;
		return getSqlExecutor_Read().executeRecordSet(sql);
	}
	/**
	 * Upserts the tracking row for a cache key. EXPIRE_TIME is now plus expire seconds, so 2592000
	 * puts it 30 days ahead. An existing row for the key and type is set back to STATUS 1, which
	 * is how resetVerionCache marks a key as still in use. versionRefId is stored only when the
	 * row is inserted.
	 */
	private boolean updateCacheKey(String key,int type,int expire,int versionRefId){
		String now=DateUtils.now();
		String expireTime=DateUtils.getAddDateBySecond(now, expire,"yyyy-MM-dd HH:mm:ss");
		String sql="";
		if(exists("select 1 from t_mall_cache where TYPE="+type+" and CACHE_ID='"+key+"'")){
			sql="update t_mall_cache set EXPIRE_TIME='"+expireTime+"',status=1 where CACHE_ID='"+key+"' and TYPE="+type;
		}else{
			sql="insert into t_mall_cache(CACHE_ID,CREATE_TIME,EXPIRE_TIME,TYPE,RELEASE_VERSION_ID,STATUS) "
					+ "values('"+key+"','"+now+"','"+expireTime+"',"+type+","+versionRefId+",1)";
		}
		return getSqlExecutorExtend().updateWithTrans(sql).success();
	}
	/**
	 * Deletes the tracking row for a key and type. Callers remove the memcached entry only when
	 * this returns true.
	 */
	private boolean deleteCacheKey(String key,int type){
		String sql="delete from t_mall_cache where CACHE_ID='"+key+"' and TYPE="+type;
		return getSqlExecutorExtend().updateWithTrans(sql).success();
	}


	/**
	 * Rebuilds the release cache once per config class returned by querySystemConfigClassAll, with
	 * an absent id falling back to 0. Always returns true.
	 */
	@Override
	public boolean updateReleaseAllCache() {
		// Goes through the logic registered in GlobalLogics, not this instance, and passes a null
		// context, which querySystemConfigClassAll does not read.
		Record r = GlobalLogics.getMallReleaseLogic().querySystemConfigClassAll(null);
		if(r.size()>0){
			RecordSet rs = r.getRecordSet("DATAS");
			for(Record c:rs){
				updateReleaseCache((int)c.getInt("RELEASE_CONFIG_CLASS_ID",0));
			}
		}
		return true;
	}


	/**
	 * Opens the repository whose .git directory sits directly under gitRepositoryPath. On
	 * IOException the trace is printed and null is returned, and releaseBranch hands that straight
	 * to new Git.
	 */
	private Repository getRepository(String gitRepositoryPath) {
	    Repository repository = null;
	    try {
	        repository = new FileRepositoryBuilder()
	                .setGitDir(new File(gitRepositoryPath + "/.git"))
	                .build();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return repository;
	}
	/**
	 * Returns the path prefixes that getUpdateFile drops from a deployment.
	 */
	private RecordSet getReleaseExcludeFile()
	{
		String sql = "select EXCLUDE_PATH from t_mall_release_exclude";
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	/**
	 * Lists remote branch names by running git remote update and git branch -a in a shell. It
	 * keeps lines starting with remotes/origin/, except the symbolic HEAD entry, so
	 * "remotes/origin/feature-x" becomes "feature-x". Local branches and other remotes are not
	 * returned.
	 */
	@Override
	public List<String> getRepositoryBranchs(String gitRepositoryPath,boolean isRemote){
		StringBuilder sb = new StringBuilder();
		sb.append("cd " + gitRepositoryPath + "\n");
		sb.append("git remote update\n");
		sb.append("git branch -a\n");
		String[] cmd = new String[]{  
                "/bin/sh",  
                "-c",  
                sb.toString()};
		String branchs = ExecuteShell.runCommand(cmd, 0);
		log.info(branchs);
	    // Output is split on CRLF as returned by ExecuteShell.runCommand. Text without that
	    // separator yields a single element, and split never returns null.
	    String[] remoteRefs = branchs.split("\r\n");
	    List<String> s=new ArrayList<String>();
	    if(remoteRefs!=null){
		    for (String ref: remoteRefs) {
		    	ref=ref.trim();
		    	if(ref.startsWith("remotes/origin/")&&!ref.startsWith("remotes/origin/HEAD")){
		    		s.add(ref.replace("remotes/origin/", ""));
		    	}
		    }
	    }
	    return s;
	}
	
	/**
	 * Merges a branch into develop through JGit: fetch, check out and pull the branch, check out
	 * and pull develop, squash-merge, stage everything, commit and push. A failed pull or merge
	 * stops with an error message and leaves the working tree as it is. GitAPIException is caught
	 * and reported the same way.
	 */
	public ServiceResult releaseBranch(t_mall_release_system releaseSystem,String branch)
	{
		ServiceResult result = new ServiceResult(); 
		String releasePath = releaseSystem.getWebPath();
		releasePath = releaseSystem.getApiPath();
		Repository repository = getRepository(releaseSystem.getWebRepositoryPath());
		Git git = new Git(repository);
		Ref refObj;
		try {
			git.fetch().call();
			//刷新分支
			boolean isCreateObj = true;
			// createBranch is off when origin already lists the branch and on otherwise. The start
			// point is origin/<branch> in both cases, with upstream tracking set.
			if (getRepositoryBranchs(releaseSystem.getWebRepositoryPath(),false).contains(branch)) {
				isCreateObj = false;
			}
			refObj = git.checkout().setCreateBranch(isCreateObj).setName(branch)
						   .setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM)
						   .setStartPoint("origin/" + branch).call();

			//拉取代码
			boolean b = git.pull().setRemoteBranchName(branch).call().isSuccessful();
			
			if(!b){
				result.addErrorMessage("checkout或pull分支:"+branch+"失败，请手工解决");
				return result;
			}
			
			boolean isCreateSource = true;
			if (getRepositoryBranchs(releaseSystem.getWebRepositoryPath(),false).contains("develop")) {
				isCreateSource = false;
			}
			git.checkout().setCreateBranch(isCreateSource).setName("develop")
					.setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM)
					.setStartPoint("origin/develop").call();

			git.pull().call();
			//合并分支
			MergeResult res = git.merge().setSquash(true).include(refObj).call();
			// The squash merge stages the changes without a merge commit. On success, the add and
			// commit below create the single commit that is pushed.
			if(!res.getMergeStatus().isSuccessful()){
				result.addErrorMessage("合并分支:"+branch+"失败，请手工解决冲突");
				return result;
			}
			    

			git.add().addFilepattern(".").call();

			CommitCommand commitCommand = git.commit().setMessage("获取分支：" + branch + "，时间:" + DateUtils.now());
			commitCommand.call();
			

			git.push().call();

			return result;
		} catch (GitAPIException e) {
			e.printStackTrace();
			result.addErrorMessage(e.getMessage());
		}
		return result;

	}

	/**
	 * Returns the files that differ between the branch and origin/develop, minus excluded paths.
	 * webOrApi 2 selects the API repository and any other value the web one. The first shell run
	 * updates remotes, checks out the branch and pulls it unless it is develop; the second runs
	 * git diff --stat.
	 */
	@Override
	public List<String> getUpdateFile(int webOrApi,t_mall_release_system releaseSystem,String branch){
		StringBuilder sb = new StringBuilder();
		String gitRepositoryPath = releaseSystem.getWebRepositoryPath();
		String releasePath = releaseSystem.getWebPath();
		if(webOrApi==2){
			gitRepositoryPath = releaseSystem.getApiRepositoryPath();
			releasePath = releaseSystem.getApiPath();
		}
		String sourceBranch = branch;
		// The comparison base is always develop, whatever branch is passed.
		sourceBranch = "develop";
		
		sb.append("cd "+shellQuote(gitRepositoryPath)+"\n");
		sb.append("git remote update\n");
		sb.append("git checkout "+shellQuote(branch)+"\n");
		if(!branch.equals(sourceBranch)){
			sb.append("git pull origin "+shellQuote(branch)+"\n");
		}
		
		String[] cmd = new String[]{  
                "/bin/sh",  
                "-c",  
                sb.toString()};
		ExecuteShell.runCommand(cmd, 0);
		sb.setLength(0);
		sb.append("cd "+shellQuote(gitRepositoryPath)+"\n");
		sb.append("git diff --stat "+ shellQuote(branch) +" origin/"+sourceBranch);
		cmd = new String[]{  
                "/bin/sh",  
                "-c",  
                sb.toString()};
		String s1 = ExecuteShell.runCommand(cmd, 0);
		log.info("获取更新文件："+s1);
		// diff --stat prints one "path | n +-" line per file and a final summary line, which the
		// loop skips by stopping at length-1. An empty output gives one element and therefore no
		// files.
		String[] ss = s1.split("\r\n");

		//排除文件
		List<String> lst = new ArrayList<String>();
		RecordSet excludeFile = getReleaseExcludeFile();
		for(int i=0;i<ss.length-1;i++){
			// The first space-separated token of a trimmed line is the path, so "js/a.js | 4 ++--"
			// yields "js/a.js".
			String f = ss[i].trim().split(" ")[0];
			// A file is kept only when findStart finds no EXCLUDE_PATH row for it.
			if(excludeFile.findStart("EXCLUDE_PATH", f).size()==0){
				lst.add(f);
			}
		}
		
		return lst;
	}

	/**
	 * Deploys a branch. webOrApi 2 or 3 hands off to releaseApi and returns at once. For the web
	 * case it lists changed files, pulls the branch, squash-merges it into develop and pushes for
	 * system "01", and records the files as config details. When webOrApi is 1 it also copies each
	 * file into the web path after backing it up. Each stage is logged through
	 * insertReleaseHistory.
	 */
	@Override
	public ServiceResult releaseUpdateFile(String userId,int webOrApi,t_mall_release_system releaseSystem,String branch,String configId)
	{
		StringBuilder sb = new StringBuilder();
		ServiceResult result = new ServiceResult();
		String systemId = releaseSystem.getReleaseSystemId();
		String gitRepositoryPath = releaseSystem.getWebRepositoryPath();
		String releasePath = releaseSystem.getWebPath();
		// isReset is true only for 3. releaseApiBase then skips the build script and the jar copy
		// and only restarts each host.
		if(webOrApi==2||webOrApi==3){
			gitRepositoryPath = releaseSystem.getApiRepositoryPath();
			releasePath = releaseSystem.getApiPath();
			boolean isReset = false;
			if(webOrApi==3){
				isReset = true;
			}
			return releaseApi(userId,configId,isReset);
		}
		String sourceBranch = branch;
		sourceBranch = "develop";
		String message = "开始部署Web";
		insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),message);
		
		List<String> releaseFile = getUpdateFile(webOrApi,releaseSystem,branch);
		// An empty diff stops the deploy before any git write; it is logged and returned as an
		// error.
		if(releaseFile.size()==0){
			message = "分支没有更新，请更新后再部署，部署终止。";
			insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),message);
			result.addErrorMessage("分支没有更新，请更新后再部署");
			return result;
		}
		sb.append("cd "+shellQuote(gitRepositoryPath)+"\n");
		sb.append("git checkout "+shellQuote(branch)+"\n");
		sb.append("git pull origin "+shellQuote(branch)+"\n");
		
		// The merge into develop only runs for system "01" and a branch other than develop.
		// releaseFile.size()>0 always holds here after the early return above.
		if(!branch.equals("develop")&&releaseFile.size()>0&&systemId.equals("01")){//web部署才合并分支
			sb.append("git checkout "+sourceBranch+"\n");
			sb.append("git pull origin "+sourceBranch+"\n");
			sb.append("git merge --squash "+shellQuote(branch)+"\n");
			sb.append("git add -A\n");
			sb.append("git commit -m"+shellQuote("RelaseBranch:"+branch+",Time:"+DateUtils.formatDate(DateUtils.now(),"yyyy年MM月dd日HH时mm分ss秒"))+"\n");
			sb.append("git push origin "+sourceBranch+"\n");
		}
		
		
		String[] cmd = new String[]{  
                "/bin/sh",  
                "-c",  
                sb.toString()};
		String s = ExecuteShell.runCommand(cmd, 0);
		message = "执行git脚本："+sb.toString();
		insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),message);
		message = "执行git脚本完成,执行结果："+s;
		insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),message);
		
		// Merge failure is detected only from the text "Automatic merge failed" in the shell
		// output. Any other git error still goes on to write details and copy files.
		if(!s.contains("Automatic merge failed")){
			message = "开始写入明细数据";
			insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),message);
			// Details and the release cache are updated before any file is copied, and copying
			// starts only if that write succeeded.
			result = updateConfigDetail(configId, releaseFile);
			
			if(result.success()&&webOrApi==1){
				message = "开始拷贝文件";
				insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),message);
				// Each run gets one backup folder under releasePath/_backup_wechatweb, named by a
				// yyyyMMddHHmmss timestamp. backFile also writes recover_shell.sh into it.
				String backObjPath = releasePath+"/_backup_wechatweb/"+DateUtils.formatDate(new Date(),"yyyyMMddHHmmss");
				for(String f:releaseFile){
					File source = new File(gitRepositoryPath +"/" + f);
					File destination = new File(releasePath +"/" + f);
					// Each file is backed up before it is overwritten. An IOException is logged to
					// history and the loop goes on, so a run can finish with some files copied and
					// others not.
					try {
						backFile(releasePath, backObjPath, f);
						FileUtils.copyFile(source, destination);
					} catch (IOException e) {
						e.printStackTrace();
						message = "拷贝文件异常"+e.getMessage();
						insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),message);
					}
				}
				
				message = "拷贝文件完成，共："+releaseFile.size()+"个文件";
				insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),message);
				message = "WEB部署完成";
				insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),message);
			}
		}else{
			message = "合并分支失败，请手工合并，部署终止。";
			insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),message);
			result.addErrorMessage("合并分支失败，请手工合并。");
		}
		// DynamicData carries the raw git script output, on success and on failure alike.
		result.setDynamicData(s);
		return result;
	}
	/**
	 * Saves the live copy of one file before a deploy and appends a line to
	 * objPath/recover_shell.sh that undoes the deploy for that file. The line is cp -f from the
	 * backup when the file existed, or rm when it is new. For example, sourcePath /w, objPath /b
	 * and fileName js/a.js give "cp -f /b/js/a.js /w/js/a.js". Any exception is printed and
	 * swallowed, so a failed backup does not stop the copy.
	 */
	@Override
	public void backFile(String sourcePath,String objPath,String fileName){
		try{
			String sb = "";
			File sourceFile=new File(sourcePath+"/"+fileName);
			FileUtils2.isExistPath(objPath);
			if(sourceFile.exists()){
				File destination = new File(objPath+"/"+fileName);
	    		FileUtils.copyFile(sourceFile, destination);
	    		sb = "cp -f "+objPath+"/"+fileName+" "+sourcePath+"/"+fileName;
			}else{
				sb = "rm "+sourcePath+"/"+fileName;
			}
			FileUtils.fileAppend(objPath+"/recover_shell.sh", "utf-8",sb.toString()+"\r\n");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the system ids of every config whose details list the given file name, ordered by
	 * id. Details whose config row is absent yield NULL through the left join.
	 */
	@Override
	public RecordSet getSystemByFile(String uri) {
		String sql = "select c.RELEASE_SYSTEM_ID from t_mall_release_config_detail d left join t_mall_release_config c on d.RELEASE_CONFIG_ID=c.RELEASE_CONFIG_ID where d.FILE_NAME='"+sqlEscape(uri)+"' order by c.RELEASE_SYSTEM_ID";
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	/**
	 * Fingerprints static files by MD5 and keeps a short version number per file in
	 * t_mall_file_version. It then rewrites ?v= query strings in HTML files that reference new or
	 * changed files. An empty systemId uses the static paths from GlobalConfig; otherwise it uses
	 * the system's js/dev and css folders and its web root for HTML. Returns the changed files
	 * with their versions, or a fixed message when none changed.
	 */
	@Override
	public String updateJsCssVersion(String systemId) {
		List<String> jsPaths = new ArrayList<>();
		List<String> htmlPaths = new ArrayList<>();
		// systemId must not be null. An unknown system leaves both path lists empty, so nothing is
		// scanned.
		if(!systemId.isEmpty()){
			t_mall_release_system releaseSystem= queryEntity(t_mall_release_system.class, systemId, true, 60*5);
			if(releaseSystem!=null){
				jsPaths.add(releaseSystem.getWebPath()+"/js/dev");
				jsPaths.add(releaseSystem.getWebPath()+"/css");
				htmlPaths.add(releaseSystem.getWebPath());
			}
		}else{
			jsPaths.add(GlobalConfig.get().getString("mirifen.static.js.path", ""));
			jsPaths.add(GlobalConfig.get().getString("mirifen.static.css.path", ""));
			htmlPaths.add(GlobalConfig.get().getString("mirifen.static.html.path",""));
		}


		StringBuilder sb = new StringBuilder();
		Map<String,String> updateFile = new HashMap<>();
		int v = 0;
		for (String jsPath : jsPaths) {

			// Every file under the path is hashed, not only .js and .css files.
			List<String> files = FileUtils2.getAllFiles(jsPath, "*.*");
			for (String file : files) {
				String md5 = FileMD5Utils.getMd5ByFile(file);

				t_mall_file_version version = getSqlExecutorExtend_Read().query(t_mall_file_version.class, "select * from t_mall_file_version where FILENAME='" + file + "'");
				// A file seen for the first time is stored with its MD5 and short version v, and
				// the HTML map gets "0" for it.
				if(version==null){
					version = new t_mall_file_version();
					version.setCreateTime(Timestamp.valueOf(DateUtils.now()));
					version.setFilename(file);
					version.setId(String.valueOf(RandomUtils.generateId()));
					version.setVersion(md5);
					version.setShortVersion(v);
					insertIdentity(t_mall_file_version.class, version).success();
					updateFile.put(file, "0");
					sb.append(file+"?v=" + v+"\r\n");
				}else{
					// For a known file the next version is SHORT_VERSION+1, so a stored 4 gives 5.
					// The row and the map are updated only when the MD5 differs, so an unchanged
					// file produces no output.
					v = version.getShortVersion() + 1;
					if(!version.getVersion().equals(md5)){
						getSqlExecutorExtend().updateWithTrans("update t_mall_file_version set VERSION='"+md5+"',SHORT_VERSION="
								 +"SHORT_VERSION+1,"+"CREATE_TIME='"+DateUtils.now()+"'"+
								" where ID='"+version.getId()+"'");
						updateFile.put(file, String.valueOf(v));
						sb.append(file + "?v=" + v+"\n");
					}
				}
			}
		}
		
		// HTML files are rewritten only when at least one file is new or changed.
		if(updateFile.size()>0){
			updateHtml(updateFile,htmlPaths);
		}
		return  sb.toString().isEmpty()?"没有更新的脚本和样式":sb.toString();
	}
	
	/**
	 * Rewrites asset references in every .html and .htm file under the given paths. Each captured
	 * URL, minus its query string, is matched as a substring of each changed file path
	 * (backslashes turned into slashes). Every occurrence of the full URL is then replaced by
	 * URL?v=N. For example, src="js/dev/a.js?v=3" with key /web/js/dev/a.js mapped to 5 becomes
	 * js/dev/a.js?v=5. Always returns true.
	 */
	private boolean updateHtml(Map<String,String> updateFile,List<String> htmlPaths){
		String content = "";
		for(String htmlPath:htmlPaths){
			List<String> files = FileUtils2.getAllFiles(htmlPath, "*.html,*.htm");
			for(String file:files){
				try {
					// A file that cannot be read is skipped.
					content = FileUtils.fileRead(file, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				// Only these three exact attribute orders are recognised. A tag with other
				// attributes placed first is not matched.
				Pattern p = Pattern.compile("(<link rel=\"stylesheet\" href=\"|<script src=\"|<script type=\"text/javascript\" src=\")(.*?)\"");
				Matcher m = p.matcher(content);
				List<String> matchList = new ArrayList<String>();
				String group = "";
				boolean isChange = false;
				while(m.find()){
					group = m.group(2).split("\\?")[0];
					for(String key:updateFile.keySet()){
						if(key.replace("\\", "/").indexOf(group)>-1){
							// content.replace swaps every occurrence of the old URL text, not just
							// this match, while m keeps scanning the text it was created on.
							content = content.replace(m.group(2), group+"?v="+updateFile.get(key));
							isChange = true;
						}
					}
					
				}
				// The file is written back only if some reference changed. A write failure is
				// printed and the next file is processed.
				if(isChange){
					try {
						FileUtils.fileWrite(file, "UTF-8",content);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Deletes one detail row and rebuilds the cache of its config's class. Returns false when the
	 * detail does not exist, and also when its config can no longer be found, even though the row
	 * was deleted in that case.
	 */
	@Override
	public boolean deleteConfigDetail(String configDetailId) {
		t_mall_release_config_detail configDetail = queryEntity(t_mall_release_config_detail.class,configDetailId);
		if(configDetail!=null){
			ServiceResult b = deleteIdentity(t_mall_release_config_detail.class, configDetailId);
			if(!updateReleaseCache(configDetail.getReleaseConfigId())){
				return false;
			}
			return b.success();
		}
		return false;
	}
	/**
	 * Runs an API deployment synchronously. It checks that the config and its system exist and,
	 * unless this is a reset, builds with release_auto.sh in the API path. Then, for each IP in
	 * the semicolon-separated API IP list, it copies the built jar with scp and starts run.sh over
	 * SSH. Every step adds a history line, the only place progress shows, because releaseApi drops
	 * the returned result.
	 */
	private ServiceResult releaseApiBase(String userId,String configId,boolean isReset){
		ServiceResult result = new ServiceResult(); 
		t_mall_release_config releaseConfig = queryEntity(t_mall_release_config.class, configId);
		if(releaseConfig==null){
			result.addErrorMessage("部署不存在");
			return result;
		}
		t_mall_release_system releaseSystem = queryEntity(t_mall_release_system.class, releaseConfig.getReleaseSystemId());
		
		if(releaseSystem==null){
			result.addErrorMessage("基础系统不存在");
			return result;
		}
		String apiPath = releaseSystem.getApiPath();
		String apiRep = releaseSystem.getApiRepositoryPath();
		// "a;b" gives two hosts. An empty entry, as from a doubled separator, is logged and
		// skipped.
		String[] apiIp = releaseSystem.getApiIp().split(";");
		StringBuilder sb = new StringBuilder();

		String s = "开始部署api";
		insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),s);
		String[] cmd = new String[0];
		// A reset skips both the build here and the scp below, so it only restarts what each host
		// already has.
		if(!isReset){
			sb.append("cd " + apiPath + "\n");
			sb.append("sh release_auto.sh");
			cmd = new String[] { "/bin/sh", "-c", sb.toString() };
			s = "开始执行编译";
			insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),s);
			String s1 = ExecuteShell.runCommand(cmd);
			s = "执行编译完成：" + s1+"";
			insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),s);
		}
		int i = 1;
		for(String ip:apiIp) {//遍历服务器ip
			if(ip.isEmpty()){
				s = "准备执行分发,分发第"+i+"台服务器，分发IP为空，无法部署";
				insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),s);
				continue;
			}
			if(!isReset){
				// The jar is taken from target/ under the API repository and copied as erp.jar
				// into apiPath on the remote host. When it is missing the host is still restarted
				// with what it has.
				String sourceFile = apiRep + "/target/erp-1.0-jar-with-dependencies.jar";
				if (FileUtils.fileExists(sourceFile)) {
					String scp = "scp " + sourceFile + " " + ip + ":" + apiPath + "/erp.jar";
					cmd = new String[] { "/bin/sh", "-c", scp };
					s = "开始执行分发,分发第"+i+"台服务器,分发IP:" + ip;
					insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),s);
					String s2 = ExecuteShell.runCommand(cmd);
					s = "执行分发完成,分发第"+i+"台服务器，分发IP："+ip+"，分发内容："+s2+"";
					insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),s);
				} else {
					s = "第"+i+"台服务器执行分发失败，源文件不存在，可能编译失败，请查看";
					insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),s);
				}
			}
			
			try {
				s ="启动api,启动第"+i+"台服务器,启动IP："+ip;
				insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),s);
				String localIp = LocalUtils.getLocalIp();
				// The start command is never run against the machine executing this code. One
				// fixed host gets run.sh started in the background under nohup with a newline
				// piped in; the others run sh run.sh directly.
				if(localIp.equals(ip)){
					s = "启动第"+i+"台服务器,无法启动本机API,启动IP："+ip+",本机IP："+localIp;
					insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),s);
				}else if("10.26.47.27".equals(ip)){
					new SSHClientGroup(new SSHHost(ip, "root", "")).exec("echo -e \"\\n\" | nohup sh " + apiPath + "/run.sh &").close();
				}else{
					new SSHClientGroup(new SSHHost(ip, "root", "")).exec("sh " + apiPath + "/run.sh").close();
				}
				s ="启动完成,启动第"+i+"台服务器,启动IP："+ip+",本机IP："+localIp;
				insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),s);
			} catch (IOException xe) {
				xe.printStackTrace();
				s="部署启动第"+i+"台服务器,IP:"+ip+"异常，"+xe.toString();
				insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),s);
			}
			i++;
		}
		// The closing message is written whatever happened on individual hosts.
		s="本次部署完成";
		insertReleaseHistory(userId,configId,releaseSystem.getReleaseSystemId(),s);
		result.setDynamicData(s);
		return result;
	}

	/**
	 * Appends one history row stamped with the current time. Single quotes in message become a
	 * typographic apostrophe so git output or file names cannot end the SQL string literal; the
	 * other values are inserted as given.
	 */
	@Override
	public boolean insertReleaseHistory(String userId,String configId,String systemId,String message) {
		String sql = "insert into t_mall_release_history(RELEASE_CONFIG_ID,RELEASE_SYSTEM_ID,CREATE_TIME,USER_ID,MESSAGE) values('"
		+configId+"','"+
		systemId+"','"+
		DateUtils.now()+"','"+
		userId+"','"+
		message.replace("'", "’")+"')";
		return getSqlExecutorExtend().updateWithTrans(sql).success();
	}
	/**
	 * Starts releaseApiBase on a new single-thread pool and returns at once with a "submitted"
	 * message. shutdown lets the queued task run to completion but accepts no more, so each call's
	 * thread ends with its task. The task's ServiceResult is dropped, and the outcome is read back
	 * through getReleaseHistory.
	 */
	@Override
	public ServiceResult releaseApi(String userId,String configId,boolean isReset) {
		ServiceResult result = new ServiceResult();
		
			try {
				ExecutorService pool = Executors.newFixedThreadPool(1);
				pool.execute(new Runnable() {
					@Override
					public void run() {
						releaseApiBase(userId, configId, isReset);
						
					}
				});
				pool.shutdown();
			} catch (Exception e) {
				log.debug(e.getMessage());
			}
		result.setDynamicData("已提交，部署结果请点击查询");
		return result;
	}

	/**
	 * Returns the latest 100 history rows of a config, newest first by id, joined with config,
	 * system and user names.
	 */
	@Override
	public RecordSet getReleaseHistory(String configId) {
		String sql = "select t1.RELEASE_HISTORY_ID,t4.RELEASE_CONFIG_NAME,t1.CREATE_TIME,t2.RELEASE_NAME,t3.USER_NAME,t3.DISPLAY_NAME,t1.MESSAGE from \n"+
		"t_mall_release_history t1 left join t_mall_release_system t2 on t1.RELEASE_SYSTEM_ID=t2.RELEASE_SYSTEM_ID\n"+
		"left join t_users t3 on t1.USER_ID=t3.USER_ID\n"+
		"left join t_mall_release_config t4 on t4.RELEASE_CONFIG_ID=t1.RELEASE_CONFIG_ID\n"+
		"where t1.RELEASE_CONFIG_ID='"+sqlEscape(configId)+"' order by t1.RELEASE_HISTORY_ID desc limit 100";
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	@Override
	public RecordSet getServers() {
		String sql = "select * from t_mall_release_server";
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	/**
	 * serverId is an int, so it is concatenated as a bare number.
	 */
	@Override
	public Record getServer(int serverId) {
		String sql = "select * from t_mall_release_server where RELEASE_SERVER_ID="+serverId;
		return getSqlExecutor_Read().executeRecord(sql);
	}
	/**
	 * Lists every release server with the same 13 log names: log_mirifen.log, then
	 * log_mirifen.1.log to log_mirifen.12.log. SERVER_IP and LOG_PATH are removed from the rows
	 * before returning; getLogFile reads them from the database by id.
	 */
	@Override
	public RecordSet getLogFiles(){
		RecordSet servers  = getServers();
		String localIp = LocalUtils.getLocalIp();
		for(Record s:servers){
			RecordSet rsFiles = new RecordSet();
			for(int i=0;i<13;i++){
				if(i==0){
					rsFiles.add(Record.of("file","log_mirifen.log"));
				}else{
					rsFiles.add(Record.of("file","log_mirifen."+i+".log"));
				}
			}
			s.put("FILES", rsFiles);
		}
		servers.removeColumns("SERVER_IP","LOG_PATH");
		return servers;
	}
	/**
	 * Copies one log file from a server into the static data directory, zips it and returns status
	 * 1 with the download URL, or status 0 with a message. The copy uses scp from
	 * SERVER_IP:LOG_PATH, or from LOG_PATH directly when the server is this machine.
	 */
	@Override
	public Record getLogFile(int serverId,String fileName){
		Record r = getServer(serverId);
		String localIp = LocalUtils.getLocalIp();
		String message = "";
		try{
			if(r.size()>0){
				// The name must start with a letter, digit or underscore and contain only those
				// plus dots and hyphens. log_mirifen.3.log passes; anything with a slash or a
				// space is rejected before it reaches the shell.
				if(!fileName.matches("[\\w][\\w.\\-]*")){
					return Record.of("status",0,"url","","message","文件不存在");
				}
				String sourcePath = r.getString("SERVER_IP")+":"+r.getString("LOG_PATH")+"/"+fileName;
				String o = GlobalConfig.get().getString("static.file.data.location", "/home/mirifen/web/erp/data/");
				String url = "/data/";
				// The target and the URL share one name: the server name without spaces, an
				// underscore, then the file name. Server "Api 1" with log_mirifen.log gives
				// log/Api1_log_mirifen.log, served as /data/log/Api1_log_mirifen.log.zip.
				String objPath = o+"log/"+r.getString("SERVER_NAME").replace(" ", "");
				url = url+"log/"+r.getString("SERVER_NAME").replace(" ", "");
				objPath = objPath+"_"+fileName;
				url = url+"_"+fileName+".zip";
				if(r.getString("SERVER_IP").equals(localIp)){
					sourcePath = r.getString("LOG_PATH")+"/"+fileName;
				}
			    String scp = "scp "+sourcePath+" "+objPath;
			    String[] cmd = {"/bin/sh", "-c", scp};
			    message = ExecuteShell.runCommand(cmd, 0);
			    // Success is judged by the copied file existing, not by the scp output. After
			    // zipping, the uncompressed copy is deleted.
			    if(FileUtils.fileExists(objPath)){
			    	ZipUtils.zip(objPath);
			    	FileUtils.forceDelete(objPath);
			    	return Record.of("status",1,"url",url,"message",message,"scp",scp);
			    }else{
			    	// An empty scp output on failure is replaced by a generic "file not found"
			    	// message.
			    	if(message.isEmpty()){
			    		message = "文件不存在";
			    	}
			    	return Record.of("status",0,"url","","message",message,"scp",scp);
			    }
			}
		}catch (Exception ex){
			ex.printStackTrace();
			return Record.of("status",0,"url","","message",ex.toString());
		}
			
		// Reached when no server row has this id.
		return Record.of("status",0,"url","","message","Server不存在");
	}

	/**
	 * Inserts a version reference when its id is 0 and updates it otherwise, stamping the current
	 * time either way. The version cache is rebuilt afterwards.
	 */
	@Override
	public ServiceResult editVersionRef(t_mall_release_version_ref versionRef) {
		versionRef.setCreateTime(Timestamp.valueOf(DateUtils.now()));
		ServiceResult result = new ServiceResult();
		if(versionRef.getVersionRefId()==0){
			result = insertIdentity(t_mall_release_version_ref.class, versionRef);
		}else{
			result = updateIdentity(t_mall_release_version_ref.class, versionRef);
		}
		resetVerionCache();
		return result;
	}

	/**
	 * Deletes a version reference by id and then rebuilds the version cache, so the keys the
	 * reference produced are cleared.
	 */
	@Override
	public ServiceResult deletVersionRef(int refId) {
		Record rd = getVersionRef(refId,0);
		ServiceResult result = new ServiceResult();
		if(rd.size()==0){
			result.addErrorMessage("版本关联不存在");
			return result;
		}
		result = deleteIdentity(t_mall_release_version_ref.class, refId);
		resetVerionCache();
		return result;
	}

	/**
	 * Builds the data for editing a reference: the ref row when versionRefId is non-zero, the
	 * candidate values for its type, and the list of all versions. A stored row's REF_TYPE
	 * overrides the refType argument. Type 1 lists activities; type 2 lists weixin groups with ids
	 * from 11 to 99999.
	 */
	@Override
	public Record getVersionRef(int versionRefId, int refType) {
		Record r = new Record();
		if(versionRefId!=0){
			r = queryIdentity(t_mall_release_version_ref.class, versionRefId); 
		}
		String sql = "";
		if(r.size()>0){
			refType = (int)r.getInt("REF_TYPE");
		}
		if(refType==1){
			sql = "select ACTIVE_NO REF_NO,ACTIVE_NAME REF_NAME from t_mall_active order by active_name";
			r.put("REFVALUES", getSqlExecutor_Read().executeRecordSet(sql));
		}
		if(refType==2){
			sql = "select GROUP_ID REF_NO,GROUP_NAME REF_NAME from t_mall_weixin_group where GROUP_ID>10 and GROUP_ID<100000 order by GROUP_ID";
			r.put("REFVALUES", getSqlExecutor_Read().executeRecordSet(sql));
		}
		// VERSIONS is added on every call, whatever the ref type.
		sql = "select VERSION_ID,VERSION_NAME from t_mall_release_version order by version_name";
		r.put("VERSIONS", getSqlExecutor_Read().executeRecordSet(sql));
		return r;
	}

	/**
	 * Returns version references page by page, with the count-then-LIMIT scheme of queryAll, plus
	 * each reference's version name.
	 */
	@Override
	public Record queryVersionRefByPage(Context ctx, int page, int count) {
		SQLExecutor se = getSqlExecutor_Read();
		String sql0 = "select {0} from t_mall_release_version_ref t1 left join t_mall_release_version t2 on t1.VERSION_ID=t2.VERSION_ID   WHERE 1=1 ";
		int rowNum = (int)se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");// 需要对记录总数进行赋值
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		
		String soldListColumn =  
			  "t1."+ t_mall_release_version_ref.allFields.replace(",", ",t1.")+",t2.VERSION_NAME ";	
		String sql = MessageFormat.format(sql0, soldListColumn);
		int p = 0;
		if (page == 0 || page == 1) {
			p = 0;
		}else{
			p = (page - 1) * count;
		}
		
		sql += " LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		String sqlref = "";
		Object o = null;
		// Each row's REF_VALUE_ID is resolved to a display name by one scalar query per row: the
		// activity name for type 1, the group name for type 2. A missing target leaves
		// REF_VALUE_NAME unset, and rows of other types keep only their columns.
		for(Record rec:recs){
			if(rec.getInt("REF_TYPE")==1){
				sqlref = "select ACTIVE_NAME from t_mall_active where active_no='"+rec.getString("REF_VALUE_ID")+"'";
				o = getSqlExecutor_Read().executeScalar(sqlref);
				if(o !=null){
					rec.put("REF_VALUE_NAME", o.toString());
				}	
				rec.put("REF_TYPE_NAME", "按活动");	             	
			}
			if(rec.getInt("REF_TYPE")==2){
				sqlref = "select GROUP_NAME from t_mall_weixin_group where GROUP_ID='"+rec.getString("REF_VALUE_ID")+"'";
				o = getSqlExecutor_Read().executeScalar(sqlref);
				if(o !=null){
					rec.put("REF_VALUE_NAME", o.toString());
				}
				rec.put("REF_TYPE_NAME", "按用户组");	             	
			}
			
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page==0||page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;	
	}

	/**
	 * An empty or "0" version id means a new version, which gets a generated string id and is
	 * inserted; otherwise the row is updated. A null id throws NullPointerException. The version
	 * cache is rebuilt after either path.
	 */
	@Override
	public ServiceResult editVersion(t_mall_release_version version) {
		ServiceResult result = new ServiceResult();
		version.setCreateTime(Timestamp.valueOf(DateUtils.now()));
		if (version.getVersionId().isEmpty()||version.getVersionId().equals("0")) {
			version.setVersionId(RandomUtils.generateStrId());
			result = insertIdentity(t_mall_release_version.class, version);
		} else {
			result = updateIdentity(t_mall_release_version.class, version);
		}
		resetVerionCache();
		return result;
	}

	/**
	 * Deletes a version row and rebuilds the version cache. References to it drop out of the
	 * cache, because resetVerionCache inner-joins references on the version.
	 */
	@Override
	public ServiceResult deletVersion(String versionId) {
		String func = "";
		t_mall_release_version version = queryEntity(t_mall_release_version.class,versionId);
		if(version!=null){
			func = version.getFunc();
		}
		ServiceResult result = deleteIdentity(t_mall_release_version.class, versionId);
		resetVerionCache();
		return result;
	}

	@Override
	public Record getVersion(String versionId) {
		return queryIdentity(t_mall_release_version.class, versionId);
	}

	/**
	 * Returns versions page by page, with the same count-then-LIMIT scheme as queryAll.
	 */
	@Override
	public Record queryVersionByPage(Context ctx, int page, int count) {
		SQLExecutor se = getSqlExecutor_Read();
		String sql0 = "select {0} from t_mall_release_version t1  WHERE 1=1 ";
		int rowNum = (int)se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");// 需要对记录总数进行赋值
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		
		String soldListColumn =  
			  "t1."+ t_mall_release_version.allFields.replace(",", ",t1.");	
		String sql = MessageFormat.format(sql0, soldListColumn);
		int p = 0;
		if (page == 0 || page == 1) {
			p = 0;
		}else{
			p = (page - 1) * count;
		}
		
		sql += " LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page==0||page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;	
	}

	/**
	 * The same id rule as editVersion applies: empty or "0" inserts with a generated id, anything
	 * else updates. The version cache is rebuilt afterwards.
	 */
	@Override
	public ServiceResult editVersionDetail(t_mall_release_version_detail versionDetail) {
		ServiceResult result = new ServiceResult();
		versionDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
		if (versionDetail.getVersionDetailId().isEmpty()||versionDetail.getVersionDetailId().equals("0")) {
			versionDetail.setVersionDetailId(RandomUtils.generateStrId());
			result = insertIdentity(t_mall_release_version_detail.class, versionDetail);
		} else {
			result = updateIdentity(t_mall_release_version_detail.class, versionDetail);
		}
		resetVerionCache();
		return result;
	}

	/**
	 * Deletes a detail and rebuilds the version cache, so its rate no longer takes part in any
	 * cached split.
	 */
	@Override
	public ServiceResult deletVersionDetail(String versionDetailId) {
		Record rd = getVersionDetail(versionDetailId);
		ServiceResult result=deleteIdentity(t_mall_release_version_detail.class, versionDetailId);
		resetVerionCache();
		return result;
	}

	/**
	 * Returns the details of one version page by page.
	 */
	@Override
	public Record queryVersionDetailByPage(Context ctx, int page, int count,String versionId) {
		SQLExecutor se = getSqlExecutor_Read();
		
		String sql0 = "select {0} from t_mall_release_version_detail t1  WHERE VERSION_ID={1} ";
		// The escaped, quoted id is passed to MessageFormat as an argument, not written into the
		// pattern. MessageFormat treats apostrophes in the pattern as quoting and drops them,
		// while argument text is inserted unchanged.
		String versionIdValue = "'" + sqlEscape(versionId) + "'";
		int rowNum = (int)se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1", versionIdValue), null).getInt("COUNT1");// 需要对记录总数进行赋值
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		
		String soldListColumn =  
			  "t1."+ t_mall_release_version_detail.allFields.replace(",", ",t1.");	
		String sql = MessageFormat.format(sql0, soldListColumn, versionIdValue);
		int p = 0;
		if (page == 0 || page == 1) {
			p = 0;
		}else{
			p = (page - 1) * count;
		}
		
		sql += " LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page==0||page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;	
	}
	
	/**
	 * Runs the same query with a fresh Context, for callers that have none.
	 */
	@Override
	public Record queryVersionDetailByPage(int page, int count,String versionId) {
		return queryVersionDetailByPage(new Context(),page,count,versionId);
	}

	@Override
	public Record getVersionDetail(String versionDetailId) {
		return queryIdentity(t_mall_release_version_detail.class, versionDetailId);
	}

	/**
	 * Rebuilds the version-split cache. Each reference to an active version (STATUS 1) is expanded
	 * into value ids by getBusValueId. For each value id, the version's details with RATE above 0
	 * go into memcached under wechat_version_<valueId> for 30 days and are tracked in t_mall_cache
	 * as TYPE 2.
	 */
	@Override
	public void resetVerionCache() {
		String key = "wechat_version_";
		String sql = "SELECT t1.VERSION_REF_ID,t1.REF_TYPE,t1.REF_VALUE_ID,t1.VERSION_ID,t2.FUNC from t_mall_release_version_ref t1 \n"+
		"inner join t_mall_release_version t2 on t1.VERSION_ID=t2.VERSION_ID\n"+
		"where t2.STATUS=1 ";
		// 先把版本缓存全部标记为无效，仍在使用的会在下面重新置为有效
		getSqlExecutor_Read().executeUpdate("update t_mall_cache set status=0 where TYPE=2");
		// Runs after the status reset, so every key written below is set back to STATUS 1 by
		// updateCacheKey.
		RecordSet versions = getSqlExecutor_Read().executeRecordSet(sql);
		for(Record v:versions){//全部版本
			RecordSet values = getBusValueId((int)v.getInt("REF_TYPE"),v.getString("REF_VALUE_ID"),v.getString("FUNC"));//版本关联值id
			// ACTIVE_NO is filled only for activity references, and is embedded as a constant
			// column in each detail row.
			String activeNo = v.getInt("REF_TYPE")==1?v.getString("REF_VALUE_ID"):"";
			for(Record r:values){//全部关联值
				String sql1 = "select t3.VERSION,t3.RATE,t3.VERSION_DETAIL_ID,'"+activeNo+"' as ACTIVE_NO from t_mall_release_version_detail t3 where RATE>0 and VERSION_ID='"+v.getString("VERSION_ID")+"'";
				RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql1, 10);
				// A version with no detail of positive rate writes nothing, so its old key stays
				// at status 0 and is removed below.
				if(rs.size()>0){
					// Value ids from different references that coincide share one key, and the
					// reference processed last wins.
					SpyMemcachedUtil.getInstance().put(key+r.getString("valueId"), JsonUtils.toJson(rs,false), 60 * 60 * 24 * 30);
					updateCacheKey(key+r.getString("valueId"),2,60 * 60 * 24 * 30,(int)v.getInt("VERSION_REF_ID"));
				}

			}
		}
		// Keys still at STATUS 0 were not produced by any current reference, so their rows and
		// memcached entries are removed.
		RecordSet cacheKeys = getCacheKey(2,0);
		for(Record r:cacheKeys){
			if(deleteCacheKey(r.getString("CACHE_ID"),(int)r.getInt("TYPE"))){
				SpyMemcachedUtil.getInstance().remove(r.getString("CACHE_ID"));
			}
		}

	}
	/**
	 * Expands a reference into the ids that cache keys are built from. Type 1 gives one id per
	 * bind code of the activity. Type 2 gives the version FUNC followed by the group id, so FUNC
	 * "F" and group 12 give "F12". Other types give an empty set.
	 */
	private RecordSet getBusValueId(int refType,String valueId,String func){
		RecordSet rs = new RecordSet();
		if(refType==1){
			RecordSet qrCode = GlobalLogics.getMallActiveLogic().getActiveBindCodeByActiveNo(valueId);
			for(Record r:qrCode){
				rs.add(Record.of("valueId",r.getString("BIND_CODE")));
			}
		}
		if(refType==2){
			rs.add(Record.of("valueId",func+valueId));
		}
		return rs;
	}
	//根据绑定码获取cookie
	@Override
	public String getCookieVersionDetailId(HttpServletRequest request, String bindCode){
		// Reads the per-activity cookie mirifenV_<activeNo> and returns the part before the first
		// |, so "A|B" gives "A". No request, no cookie or a null value gives an empty string.
		if(request==null){
			return "";
		}
		String activeNo = GlobalLogics.getMallActiveLogic().getActiveNoByBindNo(bindCode);
		// 这边是要区分活动的cookie
		Cookie cookie = Cookies.getCookie(request, "mirifenV_"+activeNo);
		
		if(cookie!=null){
			String cookieValue = cookie.getValue();
			return cookieValue==null?"":cookieValue.split("\\|")[0];
		}
		return "";
	}
	
	/**
	 * Parses the same cookie into V and versionDetailId, both preset to empty strings. With two or
	 * more parts the first is versionDetailId and the second V, so "A|B" gives versionDetailId A
	 * and V B. A single part fills only versionDetailId. Any exception is logged and the record
	 * built so far is returned.
	 */
	@Override
	public Record getCookieVersion2(HttpServletRequest request,String bindCode){
		Record record=new Record();
		try {
			record.put("V","");
			record.put("versionDetailId","");
			if(request==null){
				log.info("request 为空");
				return record;
			}
			String activeNo = GlobalLogics.getMallActiveLogic().getActiveNoByBindNo(bindCode);
			Cookie cookie = Cookies.getCookie(request, "mirifenV_"+activeNo);
			if(cookie == null ){
				return record;
			}
			String cookieValue = cookie.getValue();
			if (StringUtil.isNotEmpty(cookieValue)) {
				if (cookieValue.split("\\|")!= null && cookieValue.split("\\|").length >= 2) {
					record.put("V", cookieValue == null ? "" : cookieValue.split("\\|")[1]);
					record.put("versionDetailId", cookieValue == null ? "" : cookieValue.split("\\|")[0]);
				}else if(cookieValue.split("\\|") != null) {
					record.put("versionDetailId", cookieValue == null ? "" : cookieValue.split("\\|")[0]);
				}else {
					record.put("versionDetailId", "");
				}
			}
			return record;
		} catch (Exception e) {
			log.error("获取活动分发cookie出错"+e.getMessage());
			return record;
		}
		
	}
	
	/**
	 * Reads the cookie in the opposite order to getCookieVersion2: "A|B" gives V A and
	 * versionDetailId B, and a single part fills only V. Callers must use the variant that matches
	 * how the cookie was written.
	 */
	@Override
	public Record getCookieVersion(HttpServletRequest request,String bindCode){
		Record record=new Record();
		try {
			record.put("V", "");
			record.put("versionDetailId", "");
			if(request == null ){
				log.info("request 为空");
				return record;
			}
			String activeNo = GlobalLogics.getMallActiveLogic().getActiveNoByBindNo(bindCode);
			Cookie cookie = Cookies.getCookie(request, "mirifenV_"+activeNo);
			if(cookie == null ){
				return record;
			}
			String cookieValue = cookie.getValue();
			if (StringUtil.isNotEmpty(cookieValue)) {
				if (cookieValue.split("\\|")!= null && cookieValue.split("\\|").length >= 2) {
					record.put("V", cookieValue == null ? "" : cookieValue.split("\\|")[0]);
					record.put("versionDetailId", cookieValue == null ? "" : cookieValue.split("\\|")[1]);
				}else if(cookieValue.split("\\|") != null) {
					record.put("V", cookieValue == null ? "" : cookieValue.split("\\|")[0]);
				}else {
					record.put("versionDetailId", "");
				}
			}
			return record;
		} catch (Exception e) {
			log.error("获取活动分发cookie出错"+e.getMessage());
			return record;
		}
		
	}
	//客户，根据绑定码获取cookie
	@Override
	public Record getCookieVersionDetailId(String bindCode,String customerId){
		// Picks one version detail for a customer within an activity, weighted by RATE and stable
		// for the same customer and activity. nums is the sum of the rates. A hash bucket is
		// chosen and the rows are walked with cumulative ranges. For example, rates 30 and 70 give
		// nums 100, and bucket 45 misses [0,30) but falls in [30,100), so the second row wins.
		String activeNo = GlobalLogics.getMallActiveLogic().getActiveNoByBindNo(bindCode);
		String sql="SELECT t3.VERSION_DETAIL_NAME,t3.VERSION_DETAIL_ID,t3.VERSION,t3.RATE,t2.REF_VALUE_ID from  t_mall_release_version_ref t2 " +
				" inner join t_mall_release_version_detail t3 on t2.VERSION_ID=t3.VERSION_ID " +
				"where t2.REF_TYPE=1 and t3.RATE>0 and t2.REF_VALUE_ID='"+activeNo+"'";
		RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, 600);
		int nums = (int)rs.sumInt("RATE");
		// With a rate sum of 0 or 1 the first row is returned without hashing.
		if(nums==0||nums==1){//数量0，1或者1只有一个分发不用计算hash值
			return rs.getFirstRecord();
		}
		// Math.abs leaves Integer.MIN_VALUE negative. That one hash gives a negative bucket, no
		// range matches, and the fallback below returns the first row.
		int num = Math.abs((customerId+activeNo).hashCode())%nums;
		int rateStart = 0;
		int rateEnd = 0;
		for(Record r:rs){
			rateEnd = rateEnd + (int)r.getInt("RATE",0);
			if(num>=rateStart&&num<rateEnd){
				return r;
			}
			rateStart = rateStart + (int)r.getInt("RATE",0);
			
		}
		return rs.getFirstRecord();
	}
	//客户，根据versioin获取cookie
	public Record getCookieVersionDetailIdByVersionId(String versionId,String customerId){
		String sql="SELECT t3.VERSION_DETAIL_NAME,t3.VERSION_DETAIL_ID,t3.VERSION,t3.RATE,t2.REF_VALUE_ID from  t_mall_release_version_ref t2 " +
				" inner join t_mall_release_version_detail t3 on t2.VERSION_ID=t3.VERSION_ID " +
				"where t2.REF_TYPE=1 and t3.RATE>0 and t3.VERSION_ID='"+sqlEscape(versionId)+"' ";
		RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, 600);
		int nums = (int)rs.sumInt("RATE");
		if(nums==0||nums==1){//数量0，1或者1只有一个分发不用计算hash值
			return rs.getFirstRecord();
		}
		int num = Math.abs((customerId+versionId).hashCode())%nums;
		int rateStart = 0;
		int rateEnd = 0;
		for(Record r:rs){
			rateEnd = rateEnd + (int)r.getInt("RATE",0);
			if(num>=rateStart&&num<rateEnd){
				return r;
			}
			rateStart = rateStart + (int)r.getInt("RATE",0);
			
		}
		return rs.getFirstRecord();
	}
	//根据版本获取versiondetail列表
	@Override
	public RecordSet getVersionListVersionId(String versionId){
		// Returns every detail of positive rate for a version referenced by an activity (REF_TYPE
		// 1), one row per such reference.
		String sql="SELECT t3.VERSION_DETAIL_NAME,t3.VERSION_DETAIL_ID,t3.VERSION,t3.RATE,t2.REF_VALUE_ID from  t_mall_release_version_ref t2 " +
				" inner join t_mall_release_version_detail t3 on t2.VERSION_ID=t3.VERSION_ID " +
				"where t2.REF_TYPE=1 and t3.RATE>0 and  t3.VERSION_ID='"+versionId+"' ";
		RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, 600);
		return rs;
	}
	

	/**
	 * Squash-merges a source branch into develop (WebOrApi 1, web repository) or master
	 * (otherwise, API repository) through a shell script and returns the script's output. The
	 * requested target is overwritten by that choice. On a clean merge it commits with the
	 * operator's name and time and pushes. Otherwise it unstages, discards changes and removes
	 * untracked files so the target branch is left clean.
	 */
	@Override
	public String mergeBranch(Context cxt, Record release) {
		Record config = getSystemConfig(cxt,release.getString("releaseConfigId"));
		Record system =  getSystem(null,config.getString("RELEASE_SYSTEM_ID"));
		String path = "";
		String gitBranch  = release.getString("gitBranch");
		String gitBranchSource = release.getString("gitBranchSource");
		if(release.getInt("WebOrApi")==1){
			path = system.getString("WEB_REPOSITORY_PATH1");	
			gitBranch="develop";		
		}else{
			path = system.getString("API_REPOSITORY_PATH1");
			gitBranch="master";
		}
		if(system.size()==0){
			return "部署系统不存在";
		}
		if(path.isEmpty()){
			return "库路径不能为空";
		}
		// The operator name is the DISPLAY_NAME of the first user record for the context's user
		// id.
		String userName = GlobalLogics.getUser().getAllDisPlayNameByIDs(cxt.getUser_id()).getFirstRecord().getString("DISPLAY_NAME");
		// Each value is quoted once into a shell variable and then referenced inside double
		// quotes. Spaces or quotes in paths, branch names or the user name therefore stay a single
		// argument.
		String sh = "REPO_PATH=" + shellQuote(path) + "\n"+
		"BRANCH_SOURCE=" + shellQuote(gitBranchSource) + "\n"+
		"BRANCH=" + shellQuote(gitBranch) + "\n"+
		"OPERATER=" + shellQuote(userName) + "\n"+
		"DAY=" + shellQuote(DateUtils.now()) + "\n"+
		"cd \"${REPO_PATH}\"\n"+
		"git remote update\n"+
		"echo \"开始合并分支${BRANCH_SOURCE}\"\n"+
		"git checkout \"${BRANCH_SOURCE}\"\n"+
		"git pull origin \"${BRANCH_SOURCE}\"\n"+
		"git checkout \"${BRANCH}\"\n"+
		"git pull origin \"${BRANCH}\"\n"+
		"git merge --squash \"${BRANCH_SOURCE}\"\n"+
		"if [ $? -eq 0 ];then\n"+
		"\tgit commit -m\"用户：${OPERATER} merge ${BRANCH_SOURCE} at ${DAY}\"\n"+
		"\tgit push origin \"${BRANCH}\"\n"+
		"\techo \"成功合并分支${BRANCH_SOURCE}\"\n"+
		"else\n"+
		"\tgit reset .\n"+
		"\tgit checkout .\n"+
		"\tgit clean -df\n"+
		"\techo \"合并分支${BRANCH}失败，已回滚，请手工合并\"\n"+
		"fi";
		String[] cmd = new String[]{  
                "/bin/sh",  
                "-c",  
                sh};
		String branchs = ExecuteShell.runCommand(cmd, 0);
		log.info(branchs);
		return branchs;
	}

	/**
	 * Wraps a value in single quotes for /bin/sh and turns each embedded ' into '\'' (close,
	 * escaped quote, reopen), so O'Neil becomes 'O'\''Neil'. null becomes ''.
	 */
	private static String shellQuote(String value) {
		String v = value == null ? "" : value;
		return "'" + v.replace("'", "'\\''") + "'";
	}

	/**
	 * Prepares a value for a single-quoted SQL literal by doubling backslashes and then single
	 * quotes, so a\b's becomes a\\b''s. A null value becomes the text "null" through
	 * String.valueOf.
	 */
	private static String sqlEscape(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Polls the heartBeats endpoint on port 8080 of each API host of one fixed config's system and
	 * records each answer in t_mall_release_heartbeat. When the last three rows for a host are all
	 * failures, it sends an SMS alert to two fixed recipients and adds an error to the result.
	 */
	@Override
	public ServiceResult sendHeartBeats() {
		ServiceResult result = new ServiceResult();
		//config = 3099759694938119871
		String configId = "3099759694938119871";
		t_mall_release_config releaseConfig = queryEntity(t_mall_release_config.class, configId);
		if(releaseConfig==null){
			result.addErrorMessage("config不存在");
			return result;
		}
		t_mall_release_system releaseSystem = queryEntity(t_mall_release_system.class, releaseConfig.getReleaseSystemId());

		if(releaseSystem==null){
			result.addErrorMessage("基础系统不存在");
			return result;
		}
		String[] apiIp = releaseSystem.getApiIp().split(";");
		for(String ip:apiIp){
			// The insert is a template whose ${HANDLE_TIME}, ${RESPONSE_TIME} and
			// ${RESPONSE_STATUS} placeholders are filled below. Status 0 marks a valid answer; 9
			// marks no answer or an error status.
			String sql = "INSERT INTO t_mall_release_heartbeat VALUES('"+RandomUtils.generateStrId()+"','"+ip+"','"+DateUtils.now()+"','${HANDLE_TIME}','${RESPONSE_TIME}',${RESPONSE_STATUS})";
			String json = HttpRequest.get("http://"+ip+":8080/mallrelease/heartBeats","");
			System.out.println("[HEART BEATS][REQUEST JSON] : " + json);
			if(StringUtil.isNotEmpty(json) && json.contains("status")){
				Record r = JsonUtils.fromJson(json,Record.class);
				// A JSON status of 0 means healthy. Its data value is read as epoch milliseconds
				// and formatted as the handling time reported by the host.
				if(r.getInt("status",-1) == 0){
					sql = sql.replace("${HANDLE_TIME}",DateUtils.formatDate(new Date(r.getInt("data")),"yyyy-MM-dd HH:mm:ss"));
					sql = sql.replace("${RESPONSE_TIME}",DateUtils.now());
					sql = sql.replace("${RESPONSE_STATUS}", "0");
				}else{
					//服务器异常
					sql = sql.replace("${HANDLE_TIME}","");
					sql = sql.replace("${RESPONSE_TIME}","");
					sql = sql.replace("${RESPONSE_STATUS}", "9");
				}
			}else{
				//服务器请求无响应
				sql = sql.replace("${HANDLE_TIME}","");
				sql = sql.replace("${RESPONSE_TIME}","");
				sql = sql.replace("${RESPONSE_STATUS}", "9");
			}
			System.out.println("[HEART BEATS][INSERT SQL] : " + sql);
			getSqlExecutor().executeUpdate(sql);

			//判断三次响应时间和r_s
			String sqlCheck = "SELECT * FROM t_mall_release_heartbeat WHERE SERVER_IP = '"+ip+"' ORDER BY REQUEST_TIME DESC LIMIT 3";
			// Checks the three most recent rows for the host, including the one just inserted. A
			// row with an empty response time or a non-zero status counts as a failure, so fewer
			// than three rows can never reach 3.
			RecordSet rs = getSqlExecutor_Read().executeRecordSet(sqlCheck);
			System.out.println("[HEART BEATS][SELECT SQLCHECK] : " + sqlCheck);
			System.out.println("[HEART BEATS][SELECT RecordSet] : " + rs.toString());
			Integer checkResult = 0;
			for(Record r:rs){
				if(StringUtil.isEmpty(r.getString("RESPONSE_TIME")) || r.getInt("RESPONSE_STATUS") != 0 ){
					checkResult++;
				}
			}
			System.out.println("[HEART BEATS][CHECK checkResult] : " + checkResult);
			// The alert fires on every run while the last three checks fail. Each SMS id combines
			// the recipient with the current time.
			if(checkResult == 3){
				//服务器可能宕机了
				GlobalLogics.getSmsLogic().sendSmsReallyNow("13800000001","heartbeat_" + "13800000001" + "_" +DateUtils.now(),"服务器："+ip+"三次请求无响应，请及时查看。");
				GlobalLogics.getSmsLogic().sendSmsReallyNow("13800000002","heartbeat_" + "13800000002" + "_" +DateUtils.now(),"服务器："+ip+"三次请求无响应，请及时查看。");
				result.addErrorMessage("服务器已宕机");
			}
		}
		return result;
	}
}
