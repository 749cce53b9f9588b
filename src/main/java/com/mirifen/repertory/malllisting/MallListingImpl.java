/*
 * Serves mall listing data, generates static HTML for the mall front page, and manages build-page
 * templates and Quartz-scheduled jobs stored in the database. Front-page generation starts at
 * buildFirstPageV2, which clears the tracked cache entries and loads each visible nav with its
 * items in parallel through getIndexNavProduct. It then fills each nav's and each item's
 * build-page template by replacing ${field} placeholders and writes the results to every
 * configured directory, skipping files whose content has not changed. The job methods keep the
 * t_mall_job table, the local scheduler reached through ScheduleJob, and the job's assigned server
 * (notified over HTTP) in step, and jobExecuteBefore and jobExecuteAfter bracket each run by
 * passing a log id between them. The three paged listings share one pattern: a {0} SQL template
 * formatted once with a count expression and once with the column list.
 */
package com.mirifen.repertory.malllisting;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.job.ScheduleJob;
import com.mirifen.common.job.ScheduleJobEntity;
import com.mirifen.entity.t_mall_build_page;
import com.mirifen.entity.t_mall_job;
import com.mirifen.entity.t_mall_job_log;
import com.mirifen.entity.t_sys_product_group;
import com.mirifen.enums.ScrollPicConstants;
import com.mirifen.quartz.AbstractJobService;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.codehaus.plexus.util.FileUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class MallListingImpl extends SQLExecutorBase implements MallListingLogic,Initializable {
    /**
     * Returns only the scroll pictures enabled for the wechat mall site and its home page type,
     * under the key scrollPic.
     */
    @Override
    public Record getWechatIndex(Context cxt){
        Record rtn = new Record();
        RecordSet scrollPic = GlobalLogics.getMallScrollPicLogic().getEnableScrollPic(
                ScrollPicConstants.SiteType.WechatMall,ScrollPicConstants.PicType.HomePage);
        rtn.put("scrollPic",scrollPic);

        return rtn;
    }

    public Record getProductDetail(String productId){
        Record rtn = new Record();
        // Wraps the product logic's wechat detail under the key productDetail; productId is passed
        // through unchanged.
        rtn.put("productDetail", GlobalLogics.getMallProductLogic().getWechatProductDetail(productId));

        return rtn;
    }

    @Override
    public Record get77Group() {
        String groupId = "";
        String beginTime = "2016-08-06 00:00:00";
        String endTime = "2016-08-07 23:59:59";
        // Loads the current promotions, keeps only the rows with PRODUCT_TYPE 2, and reads only
        // the first of them; the default times set above are replaced whenever a promotion is
        // found.
        RecordSet promotion = GlobalLogics.getMallPromotionLogic().getCurrentPromotion(0,"");
        promotion = promotion.find0("PRODUCT_TYPE", 2);
        Record r = new Record();
        if (promotion.size() > 0) {
            groupId = promotion.get(0).getString("PRODUCT_ID");
            beginTime = promotion.get(0).getString("beginTime");
            endTime = promotion.get(0).getString("endTime");
            // seconds counts from now to the promotion end, so a value of zero or below means the
            // promotion has ended and falls through to the status-0 branch.
            long seconds = DateUtils.getDateDiffSecond(DateUtils.now(), endTime);

            t_sys_product_group productGroup = GlobalLogics.getMallProductLogic().getProductGroup(groupId);
            if (productGroup != null && seconds > 0) {
                r.put("status", promotion.get(0).getInt("status"));
                r.put("groupId", groupId);
                r.put("groupName", productGroup.getGroupName());
                r.put("limitCount", promotion.get(0).getInt("limitCount"));
                r.put("limitBuyCount", promotion.get(0).getInt("LIMIT_BUY_COUNT"));
                r.put("balanceCount", promotion.get(0).getInt("balanceCount"));
                r.put("price", productGroup.getSalePrice());
                r.put("beginTime", DateUtils.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss"));
                r.put("endTime", DateUtils.formatDate(endTime, "yyyy-MM-dd HH:mm:ss"));

                // Splits the remaining time without capping hours at 24: for 7384 seconds, hour is
                // 7384/3600 = 2, the remainder 184 gives minute 184/60 = 3 and second 184%60 = 4.
                r.put("seconds", seconds);
                r.put("hour", seconds / 3600);
                r.put("minute", (seconds % 3600) / 60);
                r.put("second", (seconds % 3600) % 60);

                r.put("deliverDate", "");
                r.put("message","");
            }
            else{
                // A missing product group or an expired promotion gives the same status-0 result
                // as having no matching promotion at all.
                r.put("status", 0);
                r.put("message","活动已结束");
            }
        }
        else{
            r.put("status", 0);
            r.put("message","活动已结束");
        }
        return r;
    }

    @Override
    public RecordSet getEnableIndexNav(int terminal){
        // The column aliases (indexNavId, navModuleId, moduleId, countDown, terminal) are the keys
        // that getIndexNavProduct and the template builders read, and they also become ${...}
        // placeholder names, so renaming an alias breaks those substitutions.
        String sql = "select t1.INDEX_NAV_ID indexNavId,t1.NAV_NAME navName," +
                "t1.NAV_NAME_1 navName1,t1.NAV_NAME_2 navName2,t1.NAV_NAME_3 navName3, " +
                "t1.NAV_SN navSn,t1.COUNTDOWN countDown,t1.NAV_BUILD_PAGE_ID navModuleId,t1.BUILD_PAGE_ID moduleId,t1.NAV_TERMINAL terminal " +
                " from t_mall_index_nav t1 " +
                " where t1.IS_SHOW=1 and t1.NAV_TERMINAL="+terminal+" order by t1.NAV_SN";

        // Registers a cache key name built from this SQL's hash under a group key, so that
        // clearIndexNavCache can pull the list and remove every entry in it.
        SpyMemcachedUtil.getInstance().push("MallListingImpl_getEnableIndexNav_executeRecordSet", "executeRecordSet_" +sql.hashCode());

        // Passes 5*60 as the cache argument, so results can lag behind the table until the entry
        // expires or clearIndexNavCache runs.
        return this.getSqlExecutorExtend_Read().executeRecordSet(sql,5*60);
    }

    @Override
    public RecordSet getIndexNavProduct(int terminal,String userId,int itemType){
        // Loads the visible navs for the terminal, then fills each nav's items in parallel. With
        // itemType above 0, only that item type is fetched, and navs with no rows of that type are
        // dropped.
        RecordSet navs = getEnableIndexNav(terminal);
        final RecordSet removeNavs = new RecordSet();

        try{
            // Uses one thread per nav. An empty nav set makes newFixedThreadPool throw
            // IllegalArgumentException, which the catch below logs, so the empty set is returned.
            ExecutorService pool = Executors.newFixedThreadPool(navs.size());

            for(final Record nav:navs){

                // Each task writes only into its own nav record; removeNavs is the only collection
                // that all the tasks share.
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        String itemTypes = "";
                        String sql = "";
                        if(itemType>0) {
                            itemTypes = " and ITEM_TYPE="+itemType;
                        }
                        // Selects the distinct item types this nav holds, so each type's loader
                        // below runs once per nav.
                        sql = "select ITEM_TYPE itemType from t_mall_index_item where NAV_ID='"+nav.getString("indexNavId")+"' "+itemTypes+" group by ITEM_TYPE";

                        // Registers this query under the item-query group so clearIndexNavCache
                        // can remove its cached result.
                        SpyMemcachedUtil.getInstance().push("MallListingImpl_getIndexNavProduct_executeRecordSet", "executeRecordSet_" +sql.hashCode());

                        RecordSet items = MallListingImpl.this.getSqlExecutor_Read().executeRecordSet(sql,5*60);
                        RecordSet items1 = new RecordSet();
                        for(Record item:items) {
                            // Type 1 loads promotions. When the nav's countDown is 1, the nav
                            // copies the timing fields of the first promotion so the nav template
                            // can show a single countdown.
                            if(item.getInt("itemType")==1){
                                //获取活动商品
                                RecordSet promotion = GlobalLogics.getMallPromotionLogic().getEnablePromotion(0,"",userId,terminal,nav.getString("indexNavId"),(int)item.getInt("itemType"));
                                if(nav.getInt("countDown")==1){
                                    nav.put("beginTime",promotion.getFirstRecord().getString("beginTime"));
                                    nav.put("endTime",promotion.getFirstRecord().getString("endTime"));
                                    nav.put("seconds",promotion.getFirstRecord().getInt("seconds"));
                                    nav.put("hour",promotion.getFirstRecord().getInt("hour"));
                                    nav.put("minute",promotion.getFirstRecord().getInt("minute"));
                                    nav.put("second",promotion.getFirstRecord().getInt("second"));
                                }
                                items1.addAll(promotion);
                            }
                            // Type 2 adds product groups and type 4 adds single products; neither
                            // sets countdown fields, and item types other than 1, 2, 4 and 5 add
                            // nothing.
                            if(item.getInt("itemType")==2){
                                //获取商品组
                                items1.addAll(GlobalLogics.getMallProductLogic().getEnableGroupList(terminal,nav.getString("indexNavId"),(int)item.getInt("itemType")));
                            }
                            if(item.getInt("itemType")==4){
                                //获取单品
                                items1.addAll(GlobalLogics.getMallProductLogic().getEnableProductList(terminal,nav.getString("indexNavId"),(int)item.getInt("itemType"),userId));
                            }
                            if(item.getInt("itemType")==5){
                                //获取活动
                                RecordSet actives = GlobalLogics.getMallActiveLogic().getEnableActive(userId,terminal,nav.getString("indexNavId"),(int)item.getInt("itemType"));
                                // Makes the same countdown copy as type 1, taken from the first
                                // active. If a nav has both types, the type-5 values overwrite the
                                // type-1 ones because this branch runs later for the same item
                                // type loop.
                                if(nav.getInt("countDown")==1){
                                    nav.put("beginTime",actives.getFirstRecord().getString("beginTime"));
                                    nav.put("endTime",actives.getFirstRecord().getString("endTime"));
                                    nav.put("seconds",actives.getFirstRecord().getInt("seconds"));
                                    nav.put("hour",actives.getFirstRecord().getInt("hour"));
                                    nav.put("minute",actives.getFirstRecord().getInt("minute"));
                                    nav.put("second",actives.getFirstRecord().getInt("second"));
                                }
                                items1.addAll(actives);
                            }
                        }
                        // Items of all types are merged into one set and then sorted by itemSn, so
                        // the configured sequence orders them across types.
                        nav.put("items",items1.sort("itemSn",true));
                        // A nav is queued for removal only when filtering by type and it has no
                        // item of that type.
                        if(items.size()==0 && itemType>0){
                            removeNavs.add(nav);
                        }
                    }
                });
            }

            // shutdown stops new submissions, and the loop polls awaitTermination every 2 seconds
            // until every task has finished, so the items and removeNavs are complete before they
            // are read.
            pool.shutdown();
            boolean loop = true;
            do
            {
                loop = !pool.awaitTermination(2, TimeUnit.SECONDS);

            }while (loop);

            if(itemType>0) {
                // Removal happens only after all tasks end; with itemType 0 every nav is kept,
                // including navs with no items.
                navs.remove(removeNavs);
            }
        }catch(Exception e){
            // Any failure, including an interrupt while waiting, is only logged at debug level,
            // and the navs are returned as far as they were filled.
            log.debug(e.getMessage());
        }

        return navs;
    }

    //获取首页元素列表(APP用)
    public RecordSet getIndexItems(String indexNavId){
        // Unlike getEnableIndexNav, this query passes no cache argument, and the nav id is escaped
        // before it is quoted.
        String sql = "select * from t_mall_index_item where NAV_ID='"+sqlEscape(indexNavId)+"' order by ITEM_SN";
        return this.getSqlExecutorExtend_Read().executeRecordSet(sql);
    }

    @Override
    public void clearIndexNavCache(){
        try{
            // Each key names a list held in the cache, filled by push calls such as those in this
            // class; every cache key stored in those lists is removed.
            List<String> keys = new ArrayList<String>();
            keys.add("MallListingImpl_getEnableIndexNav_executeRecordSet");
            keys.add("MallListingImpl_getIndexNavProduct_executeRecordSet");
            //GlobalLogics.getMallProductLogic().getEnableGroupList
            keys.add("mirifen_malproductimpl_getenablegrouplist");
            //GlobalLogics.getMallPromotionLogic().getCurrentPromotion
            keys.add("mirifen_getCurrentPromotion_sql10");
            //GlobalLogics.getMallPromotionLogic().getCurrentPromotion
            keys.add("mirifen_getCurrentPromotion_sql12");
            //GlobalLogics.getMallProductLogic().getEnableProductList
            keys.add("mirifen_malproductimpl_getenableproductlist");
            //GlobalLogics.getMallActiveLogic().getEnableActive
            keys.add("mirifen_mallactiveimpl_getenableactive");
            // A list that comes back null is skipped. Any exception ends the whole loop and is
            // only printed.
            for(String key:keys) {
                List<String> key1 = SpyMemcachedUtil.getInstance().pull(key);
                if (key1 != null) {
                    for (String k : key1) {
                        SpyMemcachedUtil.getInstance().remove(k);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Escapes a value for use inside a single-quoted SQL literal
    private static String sqlEscape(String value) {
        // Null passes through unchanged. Otherwise each backslash is doubled and each single quote
        // becomes two, so O'Neil\x becomes O''Neil\\x.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Pages through build pages with platform_id below 20, optionally filtered by a page-name
     * prefix and by page type.
     */
    @Override
    public Record getbuildPageList(Context ctx,String pageName, int pageType, int page, int count) {
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_build_page t1  WHERE 1=1 and platform_id<20 ";

        // An empty name or the string 0 means no name filter, and a pageType of 0 means no type
        // filter.
        if (pageName.length() > 0 && !pageName.equals("0"))
            sql0 = sql0 + " AND t1.PAGE_NAME LIKE '" + sqlEscape(pageName) + "%' ";
        if (pageType != 0)
            sql0 = sql0 + " AND t1.PAGE_TYPE=" + pageType;
        // MessageFormat treats a single quote as a quoting character, so each quote is doubled
        // here to make format emit the literal quotes of the LIKE clause. This step must come
        // after all clauses are appended and before either format call.
        sql0=sql0.replace("'","''");

        // First pass: {0} becomes count(1), giving the total row count.
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        // Uses ceiling division: 25 rows with count 10 gives 3 pages, 20 rows gives 2, and zero
        // rows gives 0. count is the divisor, so it must be positive whenever rows exist.
        if (rowNum > 0) {
            if (rowNum % count == 0)
                page_count = rowNum / count;
            else
                page_count = rowNum / count + 1;
        }
        // Prefixes every field in allFields with the table alias, so A,B becomes t1.A,t1.B.
        String soldListColumn = "t1." + t_mall_build_page.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);

        // Pages 0 and 1 both start at offset 0, while page 3 with count 10 skips 20 rows.
        int p = 0;
        if (page == 0 || page == 1)
            p = 0;
        else
            p = (page - 1) * count;
        sql = sql + " ORDER BY t1.BUILD_PAGE_ID desc LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.format(new Date());
        for (Record r : recs) {
            // Dictionary 25 supplies the page type name and dictionary 24 the nav type name for
            // each row's codes.
            String pageTypeName = GlobalLogics.getMallCommonLogic().getDictionayName(25, r.getString("PAGE_TYPE"));
            r.put("pageTypeName", pageTypeName);
            String navTypeName = GlobalLogics.getMallCommonLogic().getDictionayName(24, r.getString("NAV_TYPE"));
            r.put("navTypeName", navTypeName);
            // Only non-empty image URLs are resolved through ImageMerge; empty ones stay as they
            // are.
            if(!r.getString("IMAGE_URL").isEmpty())
                r.put("IMAGE_URL", ImageMerge.getImageResoure(r.getString("IMAGE_URL")));
        }
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // CURRENT_PAGE reports 1 for page 0, matching the zero offset used above.
        if (page == 0 || page == 1)
            out_rec.put("CURRENT_PAGE", 1);
        else
            out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);

        return out_rec;
    }

    @Override
    public Boolean deleteBuildPage(int buildPageId){
        // Returns whether the base delete reported success.
        return deleteIdentity(t_mall_build_page.class,buildPageId).success();
    }

    @Override
    public Record getBuildPage(int buildPageId){
        // A zero id or a missing row gives a record with isnew 1 and only the two dictionary
        // lists; an existing row gets its fields plus isnew 0. The template builders read
        // PAGE_CONTENT from this record.
        Record r = new Record();
        if(buildPageId==0) {
            r.put("isnew",1);
        }
        else {
            r = queryIdentity(t_mall_build_page.class,buildPageId);
            if(r.isEmpty()) {
                r.put("isnew",1);
            }
            else{
                r.put("isnew",0);
            }
        }
        r.put("navTypes",GlobalLogics.getMallCommonLogic().getDictionayByTypeId(24));
        r.put("pageTypes",GlobalLogics.getMallCommonLogic().getDictionayByTypeId(25));
        return r;
    }

    @Override
    public ServiceResult saveBuildPage(t_mall_build_page buildPage){
        ServiceResult result = new ServiceResult();
        boolean isNew = false;
        // Dictionary 27, keyed by page type, holds a local path and a URL prefix separated by ';'.
        // For dir/;prefix/ the path is dir/ and the URL prefix is prefix/; with no ';' the URL
        // prefix is empty.
        Record dic = GlobalLogics.getMallCommonLogic().getDictionay(27, String.valueOf(buildPage.getPageType()));
        String[] pathArr = dic.getString("DICTIONARY_NAME").split(";");
        String path = pathArr!=null ? pathArr[0] : "";
        String url = pathArr!=null ? pathArr.length>1?pathArr[1]:"" : "";
        // Saving locally (type 2) requires a configured path, and this is checked before anything
        // is written.
        if(buildPage.getSaveType()==2 && path.isEmpty()){
            result.addErrorMessage("保存到本地时，必须配置页面保存路径");
            return result;
        }

        // A null or 0 id is treated as new, and so is an id that has no stored row.
        if(buildPage.getBuildPageId()==null || buildPage.getBuildPageId()==0){
            isNew = true;
        }
        else{
            t_mall_build_page buildPage1 = queryEntity(t_mall_build_page.class, buildPage.getBuildPageId());
            if (buildPage1 != null) {
                // On update the stored page code, creation time and creator are kept, so the file
                // name derived from the page code stays the same; a blank image URL keeps the
                // stored one.
                buildPage.setPageCode(buildPage1.getPageCode());
                buildPage.setCreateTime(buildPage1.getCreateTime());
                if(buildPage.getImageUrl()==null || buildPage.getImageUrl().isEmpty()){
                    buildPage.setImageUrl(buildPage1.getImageUrl());
                }
                buildPage.setCreateUserId(buildPage1.getCreateUserId());
                buildPage.setCreateUserName(buildPage1.getCreateUserName());
            }
            else{
                isNew = true;
            }
        }

        if(isNew){
            // Page names are unique: a new page must not match any row, and an update must not
            // match any row with a different id.
            if(exists("select 1 from t_mall_build_page where PAGE_NAME='"+sqlEscape(buildPage.getPageName())+"'")){
                result.addErrorMessage("页面名称已经存在，不能保存");
                return result;
            }
            // A new page gets a random page code, which also names its .html file in OSS or on
            // disk.
            buildPage.setPageCode(RandomUtils.generateStrId());
            buildPage.setCreateTime(Timestamp.valueOf(DateUtils.now()));

        }
        else{
            if(exists("select 1 from t_mall_build_page where BUILD_PAGE_ID!="+buildPage.getBuildPageId()+" and PAGE_NAME='"+sqlEscape(buildPage.getPageName())+"'")){
                result.addErrorMessage("页面名称已经存在，不能保存");
                return result;
            }


        }
        String content = "";

        content = buildPage.getPageContent();

        // Save type 1 uploads the content to OSS as <pageCode>.html and stores the returned URL.
        // An empty return aborts before the row is saved.
        if(buildPage.getSaveType()== 1){
            buildPage.setPath("");
            String u = Constants.uploadFileOSS(AliyunOSSDir.HTML_MODULE, buildPage.getPageCode()+".html",content);
            if(u.isEmpty()){
                result.addErrorMessage("上传到oss失败");
                return result;
            }
            buildPage.setUrl(u);
        }

        // Save type 2 writes <path><pageCode>.html locally, deleting any existing file first, and
        // builds the URL from the dictionary prefix. An IOException aborts before the row is
        // saved. Other save types store no content and only save the row.
        if(buildPage.getSaveType()== 2){
            buildPage.setPath(path + buildPage.getPageCode()+".html");
            buildPage.setUrl(url + buildPage.getPageCode()+".html");
            try {
                if (FileUtils.fileExists(buildPage.getPath())) {
                    FileUtils.fileDelete(buildPage.getPath());
                }
                FileUtils.fileWrite(buildPage.getPath(), "UTF-8", content);
            } catch (IOException e) {
                result.addErrorMessage("文件保存失败");
                return result;
            }
        }

        // The row is written only after the content has been stored, so a failed upload or file
        // write leaves the table unchanged.
        if(isNew) {
            result = insertIdentity(t_mall_build_page.class, buildPage);
        }
        else{
            result = updateIdentity(t_mall_build_page.class, buildPage);
        }

        return result;
    }

    @Override
    public RecordSet getBuildPageByNavType(int navType){
        // navType is an int concatenated straight into the SQL; only page ids and names are
        // returned.
        String sql = "select BUILD_PAGE_ID,PAGE_NAME from t_mall_build_page where NAV_TYPE="+navType;
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    /**
     * Uses the same two-pass paging pattern as getbuildPageList, over t_mall_job.
     */
    @Override
    public Record getJobList(Context ctx,String jobName, int status, int page, int count) {
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_job t1  WHERE 1=1 ";

        // The search text matches either the job name or the creator by prefix; a status of -1
        // turns the status filter off.
        if (jobName.length() > 0 && !jobName.equals("0"))
            sql0 = sql0 + " AND (t1.JOB_NAME LIKE '" + sqlEscape(jobName) + "%' or t1.CREATE_USER like '"+sqlEscape(jobName)+"%' )";
        if (status != -1)
            sql0 = sql0 + " AND t1.STATUS=" + status;
        // Doubles the quotes so MessageFormat outputs them literally, for the same reason as in
        // getbuildPageList.
        sql0=sql0.replace("'","''");

        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0)
                page_count = rowNum / count;
            else
                page_count = rowNum / count + 1;
        }
        String soldListColumn = "t1." + t_mall_job.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p = 0;
        if (page == 0 || page == 1)
            p = 0;
        else
            p = (page - 1) * count;
        sql = sql + " ORDER BY t1.JOB_ID desc LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.format(new Date());
        for (Record r : recs) {
            // Looks up each row's server name by SERVER_ID, using 0 when the id is absent;
            // userName mirrors CREATE_USER.
            String serverName = GlobalLogics.getMallReleaseLogic().getServer(r.getInteger("SERVER_ID",0)).getString("SERVER_NAME");
            r.put("serverName", serverName);
            r.put("userName", r.getString("CREATE_USER"));
        }
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1)
            out_rec.put("CURRENT_PAGE", 1);
        else
            out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);

        return out_rec;
    }

    @Override
    public Boolean deleteJob(int jobId){
        // The row is read first because its server and class are still needed after the row has
        // been deleted.
        t_mall_job job = queryEntity(t_mall_job.class, jobId);
        String serverIp = GlobalLogics.getMallReleaseLogic().getServer(job.getServerId()).getString("SERVER_IP");
        // Tells the job's own server, on the configured server.port (default 8080), to drop the
        // job; the response is not checked.
        HttpRequest.get("http://"+serverIp+":"+GlobalConfig.get().getString("server.port", "8080")+"/malllisting/notifyDelJob","JOB_ID="+jobId);

        // The local scheduler entry is removed only after a successful delete. The scheduler job
        // name is the identity id, matching the name used when jobs are added.
        boolean b = deleteIdentity(t_mall_job.class, jobId).success();
        if(b){
            ScheduleJobEntity entity = new ScheduleJobEntity();
            try {
                entity.setJobClass((Class<? extends Job>) Class.forName(job.getJobClass()));
                entity.setCron(job.getJobCron());
                entity.setDesc(job.getJobDesc());
                entity.setJobName(job.getJobIdentityId());
                entity.setServerIp(serverIp);
                ScheduleJob.removeJob(entity);
            } catch (ClassNotFoundException e) {
                // A class that cannot be loaded, or a runtime error from the scheduler, is only
                // printed, and the delete still counts as successful.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }
        return b;
    }

    @Override
    public t_mall_job findJob(String jobIdentityId){
        String sql = "select * from t_mall_job where JOB_IDENTITY_ID=?";
        Object [] o = new Object[]{jobIdentityId};
        // Uses a prepared statement; buildJob treats a null result as meaning no such job exists.
        return this.getSqlExecutorExtend_Read().queryWithPreparedSql(t_mall_job.class, sql,o);
    }

    @Override
    public int getJobServerId(){
        // The server of any job created by the user system supplies the id, and 0 is returned when
        // there is none; buildJob places its generated jobs there.
        String sql = "select SERVER_ID from t_mall_job where CREATE_USER='system' limit 1";
        return (int) this.getSqlExecutorExtend_Read().executeIntScalar(sql,0l);
    }

    @Override
    public Record getJob(int jobId){
        // Uses the same isnew convention as getBuildPage, and adds the server list and the job
        // classes that extend AbstractJobService.
        Record r = new Record();
        if(jobId==0) {
            r.put("isnew",1);
        }
        else {
            r = queryIdentity(t_mall_job.class,jobId);
            if(r.isEmpty()) {
                r.put("isnew",1);
            }
            else{
                r.put("isnew",0);
            }
        }
        r.put("servers", GlobalLogics.getMallReleaseLogic().getServers());
        r.put("classes",GlobalLogics.getMallCommonLogic().getJobExtendClass(AbstractJobService.class));
        return r;
    }

    @Override
    public ServiceResult saveJob(t_mall_job job){
        ServiceResult result = new ServiceResult();
        boolean isNew = false;

        // A new job keeps any identity id it was given, otherwise it gets job<random>; this id
        // becomes the scheduler job name.
        if(job.getJobId()==null || job.getJobId()==0){
            if(job.getJobIdentityId()==null || job.getJobIdentityId().isEmpty()) {
                job.setJobIdentityId("job" + RandomUtils.generateStrId());
            }
            isNew = true;
        }
        else{
            t_mall_job job1 = queryEntity(t_mall_job.class, job.getJobId());
            if (job1 != null) {
                // On update the creation time, message, run count and identity id come from the
                // stored row, so an edit cannot reset the counter or rename the scheduled job.
                job.setCreateTime(job1.getCreateTime());
                job.setMessage(job1.getMessage());
                job.setCount(job1.getCount());
                job.setJobIdentityId(job1.getJobIdentityId());
            }
            else{
                isNew = true;
            }
        }



        if(isNew){
            // Job names are unique, checked the same way as build-page names.
            if(exists("select 1 from t_mall_job where JOB_NAME='"+sqlEscape(job.getJobName())+"'")){
                result.addErrorMessage("JOB名称已经存在，不能保存");
                return result;
            }

            // A new job starts with the current time, an empty message and a run count of 0.
            job.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            job.setMessage("");
            job.setCount(0);

        }
        else{
            if(exists("select 1 from t_mall_job where JOB_ID!="+job.getJobId()+" and JOB_NAME='"+sqlEscape(job.getJobName())+"'")){
                result.addErrorMessage("JOB名称已经存在，不能保存");
                return result;
            }
        }

        if(isNew){
            result = insertIdentity(t_mall_job.class,job);
        }
        else{
            result = updateIdentity(t_mall_job.class, job);
        }

        // After a successful save, the job's server is notified, then the local entry is removed
        // and, when status is 1, added again with the new cron and class, so a disabled job ends
        // up unscheduled.
        if(result.success()){
            ScheduleJobEntity entity = new ScheduleJobEntity();
            try {
                String serverIp = GlobalLogics.getMallReleaseLogic().getServer(job.getServerId()).getString("SERVER_IP");
                HttpRequest.get("http://"+serverIp+":"+GlobalConfig.get().getString("server.port", "8080")+"/malllisting/notifyUpdateJob","JOB_ID="+job.getJobId());

                // The class name must resolve to a Quartz Job. Otherwise the exception is printed
                // and scheduling is skipped, but the save result stays successful.
                entity.setJobClass((Class<? extends Job>) Class.forName(job.getJobClass()));
                entity.setCron(job.getJobCron());
                entity.setDesc(job.getJobDesc());
                entity.setJobName(job.getJobIdentityId());
                entity.setServerId(job.getServerId());
                entity.setServerIp(serverIp);
                ScheduleJob.removeJob(entity);
                if(job.getStatus()==1) {
                    ScheduleJob.addJob(entity);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }



        }
        return result;

    }

    @Override
    public Record getJobLogList(Context ctx,long jobId, int page, int count) {
        SQLExecutor se = this.getSqlExecutor_Read();
        // jobId is a long, so the filter stays numeric and the quote doubling has nothing to
        // change.
        String sql0 = "select {0} from t_mall_job_log t1  WHERE JOB_ID="+jobId;
        sql0=sql0.replace("'","''");

        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0)
                page_count = rowNum / count;
            else
                page_count = rowNum / count + 1;
        }
        String soldListColumn = "t1." + t_mall_job_log.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p = 0;
        if (page == 0 || page == 1)
            p = 0;
        else
            p = (page - 1) * count;
        sql = sql + " ORDER BY t1.JOB_LOG_ID desc LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1)
            out_rec.put("CURRENT_PAGE", 1);
        else
            out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);

        return out_rec;
    }


    @Override
    public List<ScheduleJobEntity> getEnabledJobs(int jobId){
        // A jobId of 0 returns every enabled job; any other id returns that job only if it is
        // enabled.
        String sql = "select * from t_mall_job where status=1";
        if(jobId!=0){
            sql+=" and JOB_ID="+jobId;
        }
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        List<ScheduleJobEntity> scheduleJobEntities = new ArrayList<ScheduleJobEntity>();
        ScheduleJobEntity scheduleJobEntity = null;
        for(Record r:rs){
            scheduleJobEntity = new ScheduleJobEntity();
            scheduleJobEntity.setJobName(r.getString("JOB_IDENTITY_ID"));
            scheduleJobEntity.setDesc(r.getString("JOB_DESC"));
            scheduleJobEntity.setCron(r.getString("JOB_CRON"));
            scheduleJobEntity.setServerId(r.getInteger("SERVER_ID",0));
            // Each entity gets its server IP, looked up through SERVER_ID.
            String serverIp = GlobalLogics.getMallReleaseLogic().getServer(r.getInteger("SERVER_ID",0)).getString("SERVER_IP");
            scheduleJobEntity.setServerIp(serverIp);
            try {
                Class<? extends Job> cls = (Class<? extends Job>) Class.forName(r.getString("JOB_CLASS"));
                scheduleJobEntity.setJobClass(cls);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            scheduleJobEntities.add(scheduleJobEntity);
        }
        return scheduleJobEntities;
    }

    @Override
    public ServiceResult jobExecuteBefore(JobExecutionContext context){
        ServiceResult result = new ServiceResult();
        try {
            // The scheduler job name equals JOB_IDENTITY_ID, as set by saveJob and getEnabledJobs.
            String jobName = context.getJobDetail().getKey().getName();
            String sql = "select * from t_mall_job where JOB_IDENTITY_ID='" + jobName + "'";
            t_mall_job job = getSqlExecutorExtend_Read().query(t_mall_job.class, sql);
            if (job == null) {
                result.addErrorMessage("Job不存在");
                return result;
            }
            List<String> sqls = new ArrayList<String>();

            // A null fire time, such as the previous fire time before a first run, falls back to
            // now so the update always has a value.
            String lastTime = context.getPreviousFireTime()==null ? DateUtils.now() : DateUtils.formatDate(context.getPreviousFireTime(), "yyyy-MM-dd HH:mm:ss");
            String excuteTime = context.getFireTime()==null ? DateUtils.now() : DateUtils.formatDate(context.getFireTime(), "yyyy-MM-dd HH:mm:ss");
            String nextTime = context.getNextFireTime()==null ? DateUtils.now() : DateUtils.formatDate(context.getNextFireTime(), "yyyy-MM-dd HH:mm:ss");

            // Both statements run in one transaction: the job row is marked as running with its
            // times and COUNT incremented, and a log row with a fresh random id is inserted.
            sqls.add("update t_mall_job set message='运行中',LAST_TIME='"+lastTime+"',EXCUTE_TIME='"+excuteTime+"',NEXT_TIME='"+nextTime+"',COUNT=COUNT+1 where job_id=" + job.getJobId());
            String logId = RandomUtils.generateStrId();
            sqls.add("insert into t_mall_job_log(JOB_LOG_ID,JOB_ID,JOB_NAME,CREATE_TIME,BEGIN_TIME,MESSAGE) values('" +logId+"'," + job.getJobId() +
                    ",'" + sqlEscape(job.getJobName())+ "','" + DateUtils.now() + "','"+ DateUtils.now() + "','运行中')");
            result = getSqlExecutorExtend().updateWithTrans(sqls);
            if(result.success()){
                // The log id is returned as dynamic data; the caller passes it to jobExecuteAfter,
                // which closes that log row.
                result.setDynamicData(logId);
            }
        }
        catch(Exception e){
            // Any exception is only printed, and the result is returned as it stood.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public ServiceResult jobExecuteAfter(JobExecutionContext context,String logId,String message){
        ServiceResult result = new ServiceResult();
        try {
            String jobName = context.getJobDetail().getKey().getName();
            String sql = "select * from t_mall_job where JOB_IDENTITY_ID='" + jobName + "'";
            t_mall_job job = getSqlExecutorExtend_Read().query(t_mall_job.class, sql);
            if (job == null) {
                result.addErrorMessage("Job不存在");
                return result;
            }
            // An empty message becomes the default completion text for the log row, while the job
            // row always gets the fixed completion text.
            if(message.isEmpty())
                message="完成";

            List<String> sqls = new ArrayList<String>();
            sqls.add("update t_mall_job set message='完成' where job_id=" + job.getJobId());
            // An empty logId updates only the job row.
            if(!logId.isEmpty()) {
                sqls.add("update t_mall_job_log set END_TIME='" + DateUtils.now() + "',MESSAGE='"+message+"' where JOB_LOG_ID='" + logId+"'");
            }
            result = getSqlExecutorExtend().updateWithTrans(sqls);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public Record triggerJob(int jobId,int source){
        // With jobId 0 every enabled job is listed, but only the first is triggered; a disabled or
        // unknown job triggers nothing.
        List<ScheduleJobEntity> lst = getEnabledJobs(jobId);
        if(lst!=null && lst.size()>0){
            ScheduleJob.triggerJob(lst.get(0));
        }

        // source 1 also notifies the job's own server
        if(source==1 && lst!=null && lst.size()>0){
            // The request goes to the configured server.port (default 8080); sources other than 1
            // trigger only the local scheduler.
            String serverIp = GlobalLogics.getMallReleaseLogic().getServer(lst.get(0).getServerId()).getString("SERVER_IP");
            log.info("job ip:"+serverIp+" http://"+serverIp+":"+GlobalConfig.get().getString("server.port", "8080")+"/malllisting/notifyTriggerJob?JOB_ID="+jobId);
            HttpRequest.get("http://"+serverIp+":"+GlobalConfig.get().getString("server.port", "8080")+"/malllisting/notifyTriggerJob","JOB_ID="+jobId);
        }
        // Always reports status 1, even when no job was triggered.
        return Record.of("status",1);
    }

    private RecordSet getIndexNavByItemType(int itemType){
        // Returns the visible navs that have at least one item of itemType, while itemType 0
        // returns every visible nav; 100 is passed as the cache argument.
        String sql = "select DISTINCT t1.* from t_mall_index_item t2 inner join t_mall_index_nav t1  on t1.index_nav_id=t2.nav_id where t1.IS_SHOW=1 and t2.item_type="+itemType;
        if(itemType==0) {
            sql = "select * from t_mall_index_nav t1 where t1.IS_SHOW=1";
        }
        return getSqlExecutorExtend_Read().executeRecordSet(sql,100);
    }

    @Override
    public ServiceResult buildFirstPageV2(int terminal,int itemType) {
        ServiceResult result = new ServiceResult();
        // The marker key joins terminal and itemType; while the marker exists in the cache, calls
        // return an empty result without rebuilding anything.
        String key = "malllistingimpl_buildfirstpagev2_" +terminal+itemType;
        if(SpyMemcachedUtil.getInstance().get(key)!=null) {
            return result;
        }

        // Caches are cleared first so the loaders read fresh data. The navs are then loaded with
        // item type 0, so itemType affects only the marker key.
        clearIndexNavCache();
        RecordSet indexNavProducts = getIndexNavProduct(terminal,"",0);

        String dicModulePathKey = "3";
        // Dictionary 27 entry 3 lists the target directories separated by ';'. File names are
        // appended directly, so each directory must end with a separator.
        Record dic = GlobalLogics.getMallCommonLogic().getDictionay(27,dicModulePathKey);
        String[] pathArr = dic.getString("DICTIONARY_NAME").split(";");
        if(pathArr==null) {
            result.addErrorMessage("请配置微信商城模块文件生成路径");
            return result;
        }
        String indexNavModule = "";
        String navModule = "";

        // The index page is written to its own configured paths, and its result is not checked.
        buildIndex(terminal);

        RecordSet detailListItem = new RecordSet();
        // For each nav, both nav fragments are appended one per line, the item list file is
        // written, and the item detail pages are written. Each call overwrites result, so a failed
        // fragment does not stop the loop.
        for(Record nav:indexNavProducts) {
            result = buildIndexNavModule(nav);
            if(result.success()){
                indexNavModule += result.getDynamicData().toString()+"\r\n";
            }

            result = buildNavModule(nav);
            if(result.success()){
                navModule += result.getDynamicData().toString()+"\r\n";
            }

            result = buildItemModule(nav.getRecordSet("items"),pathArr,terminal,nav.getString("indexNavId"));
            if(result.success() && result.getDynamicData()!=null){
                detailListItem.addAll((RecordSet)result.getDynamicData());
            }

            buildItemDetailModule(nav,pathArr);
        }

        // Each directory gets indexnav_<terminal>.html, nav_<terminal>.html and one
        // detailList_<terminal>_<itemType>.html per item type present; every file is rewritten
        // only when its content differs.
        for(String path:pathArr){
            String indexNavModuleFile = path+"indexnav_"+terminal+".html";
            String navModuleFile = path+"nav_"+terminal+".html";
            try {
                String indexNavContentOld="";
                String navContentOld="";
                if (FileUtils.fileExists(indexNavModuleFile)) {
                    indexNavContentOld=FileUtils.fileRead(indexNavModuleFile,"UTF-8");
                }
                if (FileUtils.fileExists(navModuleFile)) {
                    navContentOld=FileUtils.fileRead(navModuleFile,"UTF-8");
                }
                if(!indexNavModule.equals(indexNavContentOld)) {
                    FileUtils.fileWrite(indexNavModuleFile, "UTF-8",indexNavModule);
                }
                if(!navModule.equals(navContentOld)) {
                    FileUtils.fileWrite(navModuleFile, "UTF-8", navModule);
                }

                // Groups the fragments by itemType: for items of types 1, 4 and 1, files are
                // written for types 1 and 4, and the type-1 file holds both type-1 fragments in
                // order.
                RecordSet itemTypes = detailListItem.uniqueCopy("itemType");
                for(Record i:itemTypes) {
                    String detailListItemFile = path + "detailList_" + terminal + "_"+i.getInt("itemType")+".html";
                    String contentOld="";
                    if (FileUtils.fileExists(detailListItemFile)) {
                        contentOld=FileUtils.fileRead(path + "detailList_" + terminal + "_"+i.getInt("itemType")+".html","UTF-8");
                    }
                    RecordSet detailListItem1 = detailListItem.find0("itemType",i.getInt("itemType"));
                    StringBuilder sb = new StringBuilder();
                    for(Record r:detailListItem1){
                        sb.append(r.getString("content"));
                    }
                    if(!sb.toString().equals(contentOld)) {
                        FileUtils.fileWrite(detailListItemFile,"UTF-8", sb.toString());
                    }
                }
            } catch (IOException e) {
                // An I/O failure returns at once, leaving later directories unwritten and the
                // marker unset.
                result.addErrorMessage("栏目或板块文件保存失败");
                return result;
            }
        }

        // The marker is stored only on success. After the loop, result holds the last call that
        // set it, which is normally the last nav's item-module result.
        if(result.success()) {
            SpyMemcachedUtil.getInstance().push(key, DateUtils.now(), 3);
        }

        return result;
    }

    @Override
    public ServiceResult buildFirstPageV2(){
        // Dictionary 33 lists the terminals. Each key is rebuilt with itemType 0, and the first
        // failure stops the remaining terminals.
        RecordSet rs = GlobalLogics.getMallCommonLogic().getDictionayByTypeId(33);
        ServiceResult result = new ServiceResult();
        for(Record r:rs) {
            result = this.buildFirstPageV2((int)r.getInt("DICTIONARY_KEY"),0);
            if(!result.success()){
                return result;
            }
        }
        return result;

    }

    private ServiceResult buildIndexNavModule(Record nav) {
        ServiceResult result = new ServiceResult();
        // An empty nav, or one with no positive navModuleId, yields empty content, which the
        // caller still appends with a line break when the result succeeds.
        if(nav.size()==0 || nav.getInt("navModuleId",0)<=0) {
            result.setDynamicData("");
            return result;
        }
        Record buildPage = getBuildPage((int)nav.getInt("navModuleId", 0));
        String content = "";

        content = buildPage.getString("PAGE_CONTENT");
        if(content.isEmpty()){
            result.setDynamicData("");
            return result;
        }
        // Every nav field except items replaces its ${field}: a nav whose navName is Sale turns
        // ${navName} into Sale. Placeholders for fields the nav lacks stay in the output.
        for(String key:nav.keySet()){
            if(!key.equals("items")) {
                String val = nav.getString(key);
                content = content.replace("${" + key + "}", val);
            }
        }
        result.setDynamicData(content);
        return result;
    }

    private ServiceResult buildNavModule(Record nav) {
        ServiceResult result = new ServiceResult();
        // Does the same substitution as buildIndexNavModule, but takes the template from moduleId,
        // the nav's BUILD_PAGE_ID.
        if(nav.size()==0 || nav.getInt("moduleId",0)<=0) {
            result.setDynamicData("");
            return result;
        }
        Record buildPage = getBuildPage((int)nav.getInt("moduleId", 0));
        String content = "";

        content = buildPage.getString("PAGE_CONTENT");
        if(content.isEmpty()){
            result.setDynamicData("");
            return result;
        }
        for(String key:nav.keySet()){
            if(!key.equals("items")) {
                String val = nav.getString(key);
                content = content.replace("${" + key + "}", val);
            }
        }
        result.setDynamicData(content);
        return result;
    }

    /**
     * Builds one list fragment per item from the item's moduleId template and writes them all to
     * item_<terminal>_<navId>.html in each directory. It also returns each fragment with its
     * itemType for the detail-list files.
     */
    private ServiceResult buildItemModule(RecordSet items,String [] pathArr,int terminal,String indexNavId) {
        ServiceResult result = new ServiceResult();
        StringBuilder gContent = new StringBuilder();

        RecordSet detailListItem = new RecordSet();
        // With no items, an empty set is returned and no item file is written, so any older file
        // stays in place.
        if(items.size()==0) {
            result.setDynamicData(detailListItem);
            return result;
        }
        for(Record data:items) {
            int itemType = (int)data.getInt("itemType");

            String content = "";
            // Items without a positive moduleId, or whose template is empty, add nothing.
            if(data.size()==0 || data.getInt("moduleId",0)<=0) {
                continue;
            }
            Record buildPage = getBuildPage((int)data.getInt("moduleId", 0));
            content = buildPage.getString("PAGE_CONTENT");
            if(content.isEmpty()){
                continue;
            }
            for (String key : data.keySet()) {
                String val = data.getString(key);
                // Tag fields hold names joined by ';', so new;hot becomes <span
                // class="tag">new</span><span class="tag">hot</span>.
                if(key.equals("productTagName") || key.equals("groupTagsName")){
                    String otherName = "";
                    for(String s:val.split(";")){
                        otherName+="<span class=\"tag\">"+s+"</span>";
                    }
                    content = content.replace("${" + key + "}", otherName);
                } else {
                    content = content.replace("${" + key + "}", val);
                }
            }
            // ${isvipday} becomes isvipday or notvipday depending on whether now is a VIP day, so
            // the generated files reflect that state only as of the build.
            content = content.replace("${isvipday}", GlobalLogics.getMallCustomerLogic().isVipDayNow() ? "isvipday" : "notvipday");

            gContent.append(content+"\r\n");

            detailListItem.add(Record.of("itemType",itemType,"content",content));
        }
        result.setDynamicData(detailListItem);

        for(String path:pathArr){
            String itemModuleFile = path+"item_"+terminal+"_"+indexNavId+".html";

            try {
                String contentOld="";
                if (FileUtils.fileExists(itemModuleFile)) {
                    contentOld=FileUtils.fileRead(itemModuleFile,"UTF-8");
                }
                if(!gContent.toString().equals(contentOld)) {
                    FileUtils.fileWrite(itemModuleFile, "UTF-8", gContent.toString());
                }
            } catch (IOException e) {
                // On a write failure the error is added, but the result still carries the
                // fragments set above.
                result.addErrorMessage("首页列表产品文件保存失败");
                return result;
            }
        }

        return result;
    }

    /**
     * Builds one detail page per item from its moduleDetailId template, filled from the product
     * logic's detail record rather than from the list item.
     */
    private ServiceResult buildItemDetailModule(Record nav,String [] pathArr) {
        ServiceResult result = new ServiceResult();
        String gContent = "";

        int terminal = (int)nav.getInt("terminal");
        String navId = nav.getString("indexNavId");

        RecordSet items = nav.getRecordSet("items");
        if(items.size()==0) {
            return result;
        }
        for(Record data:items) {
            int itemType = (int)data.getInt("itemType");
            String content = "";
            if(data.size()==0 || data.getInt("moduleDetailId",0)<=0) {
                continue;
            }
            Record buildPage = getBuildPage((int)data.getInt("moduleDetailId", 0));
            content = buildPage.getString("PAGE_CONTENT");
            if(content.isEmpty()){
                continue;
            }
            String itemId = data.getString("productId");
            // Promotions (type 1) are keyed by promotionId, and all other types by productId.
            if(itemType== 1)
                itemId = data.getString("promotionId");
            Record product = GlobalLogics.getMallProductLogic().getProductdDetail(terminal,String.valueOf(navId),itemType,itemId);

            // A detail page is written only when the detail record has fields; otherwise the
            // filled template is discarded.
            boolean isReBuild = false;
            if(product.size()>0) {
                isReBuild = true;
            }

            for (String key : product.keySet()) {
                String val = product.getString(key);
                if(key.equals("productTagName") || key.equals("groupTagsName")){
                    String otherName = "";
                    for(String s:val.split(";")){
                        otherName+="<span class=\"tag\">"+s+"</span>";
                    }
                    content = content.replace("${" + key + "}", otherName);
                } else {
                    content = content.replace("${" + key + "}", val);
                }
            }

            content = content.replace("${isvipday}",GlobalLogics.getMallCustomerLogic().isVipDayNow() ? "isvipday" : "notvipday");

            if(isReBuild){
                for(String path:pathArr){
                    // The file name comes from getItemDetailUrl, so links built with that method
                    // point at this file.
                    String itemModuleFile = path+getItemDetailUrl(terminal, String.valueOf(navId), itemType, itemId);
                    String contentOld="";
                    try {
                        if (FileUtils.fileExists(itemModuleFile)) {
                            contentOld=FileUtils.fileRead(itemModuleFile,"UTF-8");
                        }
                        if(!content.equals(contentOld)) {
                            FileUtils.fileWrite(itemModuleFile, "UTF-8", content);
                        }
                    } catch (IOException e) {
                        result.addErrorMessage("产品明细产品文件保存失败");
                        return result;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public String getItemDetailUrl(int terminal,String navId,int itemType,String itemId) {
        // Terminal 1, nav n5, type 4 and item p9 give 1_n5_4_p9.html.
        return terminal + "_" + navId + "_" + itemType + "_" + itemId+".html";
    }

    /**
     * Types 1 and 2 create or update a start job and an end job for the given id, and type 3
     * deletes both; any other type does nothing and returns an empty result.
     */
    @Override
    public ServiceResult buildJob(String jobName,String jobId,int status, String beginTime, String endTime, int type) {
        ServiceResult result = new ServiceResult();
        if(type==1 || type==2) {
            //开始
            t_mall_job job = GlobalLogics.getMallListingLogic().findJob("JobStart"+ jobId);
            if (job == null) {
                job = new t_mall_job();
                job.setCreateUser("system");
                job.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                job.setJobClass("com.mirifen.quartz.MallPromotionJob");
                // Formats the time as a cron of second, minute, hour, day of month and month, with
                // ? for day of week, so the job fires at that moment on that calendar date.
                String times = DateUtils.formatDate(beginTime, "s m H d M ?");
                job.setJobCron(times);
                job.setJobDesc(jobName+"Start");
                job.setJobName(jobName+"Start");
                // New jobs run on the server of an existing system job and use the promotion job
                // class.
                job.setServerId(GlobalLogics.getMallListingLogic().getJobServerId());
                job.setStatus(status);
                job.setJobIdentityId("JobStart" + jobId);
            } else {
                String times = DateUtils.formatDate(beginTime, "s m H d M ?");
                job.setJobCron(times);
                job.setJobDesc(jobName+"Start");
                job.setJobName(jobName+"Start");
                job.setStatus(status);
            }
            // The end job's save overwrites this result, so only the end job's outcome is
            // returned.
            result = GlobalLogics.getMallListingLogic().saveJob(job);

            //结束
            job = GlobalLogics.getMallListingLogic().findJob("JobEnd" + jobId);
            if (job == null) {
                job = new t_mall_job();
                job.setCreateUser("system");
                job.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                job.setJobClass("com.mirifen.quartz.MallPromotionJob");
                String times = DateUtils.formatDate(endTime, "s m H d M ?");
                job.setJobCron(times);
                job.setJobDesc(jobName+"End");
                job.setJobName(jobName+"End");
                job.setServerId(GlobalLogics.getMallListingLogic().getJobServerId());
                job.setStatus(status);
                job.setJobIdentityId("JobEnd" + jobId);
            } else {
                String times = DateUtils.formatDate(endTime, "s m H d M ?");
                job.setJobCron(times);
                job.setJobDesc(jobName+"End");
                job.setJobName(jobName+"End");
                job.setStatus(status);
            }
            result = GlobalLogics.getMallListingLogic().saveJob(job);
        }
        if(type==3) {
            //开始
            t_mall_job job = GlobalLogics.getMallListingLogic().findJob("JobStart"+ jobId);
            // Deleting goes through deleteJob, which also notifies the job's server and removes
            // the job from the local scheduler.
            if(job!=null){
                GlobalLogics.getMallListingLogic().deleteJob(job.getJobId());
            }

            //结束
            job = GlobalLogics.getMallListingLogic().findJob("JobEnd" + jobId);
            if(job!=null){
                GlobalLogics.getMallListingLogic().deleteJob(job.getJobId());
            }
        }

        return result;
    }

    private ServiceResult buildIndex(int terminal) {
        ServiceResult result = new ServiceResult();

        // Dictionary 33, keyed by terminal, gives in REMARK the page code of the index template; a
        // missing entry or an empty REMARK means no index page is built.
        Record dic = GlobalLogics.getMallCommonLogic().getDictionay(33,String.valueOf(terminal));
        if(dic.size()==0 || dic.getString("REMARK").isEmpty()) {
            return result;
        }

        String sql = "select PAGE_CONTENT from t_mall_build_page where page_code='"+dic.getString("REMARK")+"'";
        Record buildPage = getSqlExecutor_Read().executeRecord(sql);
        String content = "";

        content = buildPage.getString("PAGE_CONTENT");
        if(content.isEmpty()){
            return result;
        }

        // Only ${terminal} and ${isvipday} are filled in the index template.
        content = content.replace("${terminal}", String.valueOf(terminal));
        content = content.replace("${isvipday}",GlobalLogics.getMallCustomerLogic().isVipDayNow() ? "isvipday" : "notvipday");

        // mirifen.static.html.path lists directories separated by commas, and each gets
        // index<terminal>.html. An unset property splits into one empty entry, so the file is then
        // written relative to the working directory.
        String[] htmlPaths = GlobalConfig.get().getString("mirifen.static.html.path","").split(",");

        try {
            for(String indexPath:htmlPaths) {
                indexPath = indexPath + "index"+terminal+".html";
                String contentOld = "";
                if (FileUtils.fileExists(indexPath)) {
                    contentOld = FileUtils.fileRead(indexPath, "UTF-8");
                }
                if (!content.equals(contentOld)) {
                    FileUtils.fileWrite(indexPath, "UTF-8", content);
                }
            }
        } catch (IOException e) {
            result.addErrorMessage("首页产品文件保存失败");
            return result;
        }


        return result;
    }
}
