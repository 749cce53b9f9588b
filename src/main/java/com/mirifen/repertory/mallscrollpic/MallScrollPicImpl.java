/*
 * Manages carousel groups and their slide rows in t_mall_scrollpic and t_mall_scrollpic_detail,
 * and renders the active slides into static banner HTML files. Reads join each group to its slides
 * and keep only enabled groups and enabled slides whose BEGIN_TIME..END_TIME window contains the
 * database's current time. Every save, status toggle or delete that succeeds ends by calling
 * buildScrollPicHtml, so the generated banner files follow the tables without a separate step.
 * Data access goes through the executor and entity helpers inherited from SQLExecutorBase; the
 * class has no fields, so calls share no state beyond the database and the written files.
 */
package com.mirifen.repertory.mallscrollpic;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_scrollpic;
import com.mirifen.entity.t_mall_scrollpic_detail;
import com.mirifen.enums.ScrollPicConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.plexus.util.FileUtils;

public class MallScrollPicImpl extends SQLExecutorBase implements MallScrollPicLogic, Initializable {
    @Override
    public RecordSet getEnableScrollPic(int siteType, int picType) {
        // Passes a null context, so no membership filtering happens and slides of every
        // SCROLL_TYPE are returned.
        return getEnableScrollPic(siteType, picType, null);
    }

    @Override
    public RecordSet getEnableScrollPic(int siteType, int picType, Context cxt) {
        // Although t2 is LEFT JOINed, the t2.STATUS and time-window conditions in WHERE drop
        // groups with no matching slide, so each row is one live slide carrying its group's
        // columns, in SORT order.
        String sql = "select t1.SCROLL_ID,t1.SCROLL_NAME,t1.SCROLL_SUMMARY,t2.SCROLL_DETAILID,t2.SORT,t2.NAME,t2.PICURL,t2.URL,t2.SUMMARY,t2.SCROLL_TYPE,t2.BUILD_PAGE_ID from t_mall_scrollpic t1"
                +" LEFT JOIN t_mall_scrollpic_detail t2 on t1.SCROLL_ID=t2.SCROLL_ID where t1.STATUS=1"
                +" and t1.SITE_TYPE=" + siteType + " and t1.PIC_TYPE=" + picType + " and t2.STATUS=1 AND NOW() BETWEEN t2.BEGIN_TIME AND t2.END_TIME order by t2.SORT";

        RecordSet scrollPic = getSqlExecutor().executeRecordSet(sql,300);
        for(Record r:scrollPic){
            // PICURL is overwritten in place with the ImageMerge.getImageResoure result, so
            // callers get the resolved image reference rather than the stored value.
            r.put("PICURL",ImageMerge.getImageResoure(r.getString("PICURL")));
        }
        if(cxt!=null)
        {
            // Members map to SCROLL_TYPE 1 and everyone else to 2; type 0 slides are shown to
            // both.
            int isvip = GlobalLogics.getMallCommonLogic().isVip(cxt.getUser_id()) ? 1 : 2;
            RecordSet rs =new RecordSet();
            rs.addAll(scrollPic.find0("SCROLL_TYPE",0));//所有用户可见的
            rs.addAll(scrollPic.find0("SCROLL_TYPE",isvip)); //对应的vip可见的
            // The type-0 rows and the member-type rows are appended as two separate groups, so
            // SORT order must be restored; e.g. a type-1 slide with SORT 1 would otherwise come
            // after a type-0 slide with SORT 2.
            return rs.sort("SORT", true);
        }

        return scrollPic;
    }

    @Override
    public ServiceResult saveScrollPic(QueryParams qp) {
        ServiceResult result = new ServiceResult();
        try {
            int scrollId = 0;
            // An absent or empty SCROLL_ID leaves scrollId at 0, which selects the insert branch
            // below; any other value updates that existing group.
            if (!qp.getString("SCROLL_ID", "").isEmpty()) {
                scrollId = (int) qp.getInt("SCROLL_ID", 0);
            }
            int siteType = (int) qp.getInt("SITE_TYPE", 0);
            int picType = (int) qp.getInt("PIC_TYPE", 0);
            String scrollName = qp.getString("SCROLL_NAME", "");
            String scrollSummary = qp.getString("SCROLL_SUMMARY", "");

            //检验栏目
            if (!ScrollPicConstants.PicType.exists(picType)) {
                // Checks run in order and the first failure returns a single error message before
                // anything is written; limits are 50 characters for the name and 500 for the
                // summary.
                result.addErrorMessage("栏目错误");
                return result;
            }
            if (scrollName.length() > 50) {
                result.addErrorMessage("轮播图名称超长");
                return result;
            }
            if (scrollSummary.length() > 500) {
                result.addErrorMessage("轮播图摘要超长");
                return result;
            }
            Map<String, String> map = new HashMap<>();
            map.put("SITE_TYPE", String.valueOf(siteType));
            map.put("PIC_TYPE", String.valueOf(picType));
            map.put("SCROLL_NAME", scrollName);
            map.put("SCROLL_SUMMARY", scrollSummary);

            if (scrollId == 0) {
                // CREATE_TIME is set only on insert, so an update keeps the original creation
                // time.
                map.put("CREATE_TIME", DateUtils.now());
                result = super.insertIdentity(t_mall_scrollpic.class, map);
            } else {
                result = super.updateIdentity(t_mall_scrollpic.class, scrollId, map);
            }
        } catch (Exception e) {
            // Parsing or database exceptions become an error message on the result instead of
            // propagating.
            result.addErrorMessage(e.getMessage());
        }
        if (result.success()) {
            // Regenerates the banner files of every site type, not only the one just saved.
            buildScrollPicHtml();
        }
        return result;
    }

    @Override
    public ServiceResult saveScrollPicDetail(QueryParams qp) {
        ServiceResult result = new ServiceResult();
        try {
            int scrollDetailId = 0;
            if (!qp.getString("SCROLL_DETAILID", "").isEmpty()) {
                scrollDetailId = (int) qp.getInt("SCROLL_DETAILID", 0L);
            }
            int scrollId = (int) qp.getInt("SCROLL_ID", 0);
            int sort = (int) qp.getInt("SORT", 0);
            String name = qp.getString("NAME", "");
            String picUrl = "";
            int type = (int) qp.getInt("SCROLL_TYPE", 0);
            int buildPageId = (int) qp.getInt("BUILD_PAGE_ID", 0);
            // The upload is stored through saveImage before any of the checks below run; its
            // return value becomes the new PICURL.
            if (qp.getFile("PICURL") != null) {
                picUrl = GlobalLogics.getMallCommonLogic().saveImage(qp.getFile("PICURL"));
            }

            String url = qp.getString("URL", "");
            String summary = qp.getString("SUMMARY", "");

            // A slide must belong to a group, so a missing or zero SCROLL_ID is rejected.
            if (scrollId == 0) {
                result.addErrorMessage("没有选择轮播图");
                return result;
            }
            if (name.length() > 50) {
                result.addErrorMessage("轮播图名称超长");
                return result;
            }
            if (url.length() > 255) {
                result.addErrorMessage("超链接超长");
                return result;
            }
            if (summary.length() > 500) {
                result.addErrorMessage("轮播图摘要超长");
                return result;
            }
            Map<String, String> map = new HashMap<>();
            map.put("SCROLL_ID", String.valueOf(scrollId));
            map.put("SORT", String.valueOf(sort));
            map.put("NAME", name);
            map.put("SCROLL_TYPE", String.valueOf(type));
            // PICURL is written only when a file came with the request, so updating a slide
            // without an upload keeps its current picture.
            if (!picUrl.isEmpty()) {
                map.put("PICURL", picUrl);
            }
            map.put("URL", url);
            map.put("SUMMARY", summary);
            map.put("BUILD_PAGE_ID", String.valueOf(buildPageId));

            // Missing window bounds default to the current time from DateUtils.now().
            map.put("BEGIN_TIME", qp.getString("BEGIN_TIME", DateUtils.now()));
            map.put("END_TIME", qp.getString("END_TIME", DateUtils.now()));

            if (scrollDetailId == 0) {
                map.put("CREATE_TIME", DateUtils.now());
                result = super.insertIdentity(t_mall_scrollpic_detail.class, map);
            } else {
                result =super.updateIdentity(t_mall_scrollpic_detail.class, scrollDetailId, map);
            }
            //轮播图任务
            MessageQueue.getInstance().send(SensorsEventConstant.taskJobMallScrollPic, "", qp.getString("BEGIN_TIME", DateUtils.now()));
            // One message is queued per edge of the display window, the first carrying the begin
            // time and the second the end time; both are sent after the insert or update call,
            // whatever its result, and before the rebuild below.
            MessageQueue.getInstance().send(SensorsEventConstant.taskJobMallScrollPic, "", qp.getString("END_TIME", DateUtils.now()));
        } catch (Exception e) {
            result.addErrorMessage(e.getMessage());
        }
        if (result.success()) {
            buildScrollPicHtml();
        }
        return result;
    }

    @Override
    public RecordSet getScrollPicList(String scrollName) {
        // Only groups with platform_id below 20 are listed.
        String sql = "select * from " + t_mall_scrollpic.tableName + " where platform_id<20";
        if (!scrollName.isEmpty()) {
            // 转义引号和反斜杠，防止拼接SQL注入
            String escapedName = scrollName.replace("\\", "\\\\").replace("'", "''");
            // The name is matched anywhere in SCROLL_NAME; e.g. a search for O'Neil becomes
            // SCROLL_NAME like '%O''Neil%'.
            sql += " and SCROLL_NAME like '%" + escapedName + "%'";
        }
        RecordSet rs = getSqlExecutor().executeRecordSet(sql, null);
        for (Record r : rs) {
            // Adds display names for the numeric SITE_TYPE and PIC_TYPE codes through
            // ScrollPicConstants lookups.
            r.put("SITE_TYPE_NAME", ScrollPicConstants.SiteType.getSiteTypeName((int) r.getInt("SITE_TYPE")));
            r.put("PIC_TYPE_NAME", ScrollPicConstants.PicType.getPicTypeName((int) r.getInt("PIC_TYPE")));
        }
        return rs;
    }

    @Override
    public RecordSet getScrollPicDetailList(int scrollId) {
        // The LEFT JOIN keeps slides that have no build page, with PAGE_NAME null; there is no
        // status or time filter, so disabled and expired slides are listed too.
        String sql = "select t1.*,t2.PAGE_NAME from " + t_mall_scrollpic_detail.tableName + " t1 "
                + " left join t_mall_build_page t2 on t1.BUILD_PAGE_ID=t2.BUILD_PAGE_ID"
                + " where  t1.SCROLL_ID=" + scrollId;

        return getSqlExecutor().executeRecordSet(sql, null);
    }

    /**
     * @Desc 改变状态
     * @params [scrollId]
     * @return com.mirifen.basedevss.ServiceResult
     */
    @Override
    public ServiceResult updateScrollStatus(int scrollId) {

        ServiceResult result = new ServiceResult();
        t_mall_scrollpic scrollpic = queryEntity(t_mall_scrollpic.class, scrollId);
        if (scrollpic == null) {
            result.addErrorMessage("对象不存在");
            return result;
        }
        // Toggle rule: 1 becomes 0, and any other stored value, including 0 or an unexpected 2,
        // becomes 1.
        int status = scrollpic.getStatus();
        if (status == 1) {
            status = 0;
        } else {
            status = 1;
        }
        String sql = "update " + t_mall_scrollpic.tableName + " set STATUS=" + status + " where SCROLL_ID=" + scrollId;
        // Banner files are rebuilt only when the transactional update reports success.
        result = getSqlExecutorExtend().updateWithTrans(sql);
        if (result.success()) {
            buildScrollPicHtml();
        }
        return result;
    }

    /**
     * @Desc 改变轮播图详情状态
     * @params [scrollDetailId]
     * @return com.mirifen.basedevss.ServiceResult
     */
    @Override
    public ServiceResult updateScrollDetailStatus(int scrollDetailId) {

        ServiceResult result = new ServiceResult();

        t_mall_scrollpic_detail scrollpicDetail = queryEntity(t_mall_scrollpic_detail.class, scrollDetailId);
        if (scrollpicDetail == null) {
            result.addErrorMessage("对象不存在");
            return result;
        }
        // Same toggle rule as for groups, applied to one slide.
        int status = scrollpicDetail.getStatus();
        if (status == 1) {
            status = 0;
        } else {
            status = 1;
        }
        String sql = "update " + t_mall_scrollpic_detail.tableName + " set STATUS=" + status + " where SCROLL_DETAILID=" + scrollDetailId;
        result = getSqlExecutorExtend().updateWithTrans(sql);
        if (result.success()) {
            buildScrollPicHtml();
        }
        return result;
    }

    /**
     * @Desc 删除轮播图
     * @params [scrollId]
     * @return com.mirifen.basedevss.ServiceResult
     */
    @Override
    public ServiceResult deleteScroll(int scrollId) {
        ServiceResult result = new ServiceResult();
        // The result created above is replaced by deleteIdentity's result, and the banner rebuild
        // follows only on success.
        result = deleteIdentity(t_mall_scrollpic.class, scrollId);
        if (result.success()) {
            buildScrollPicHtml();
        }
        return result;
    }

    /**
     * @Desc 删除轮播详情
     * @params [scrollDetailId]
     * @return com.mirifen.basedevss.ServiceResult
     */
    @Override
    public ServiceResult deleteScrollDetail(int scrollDetailId) {
        ServiceResult result = new ServiceResult();
        result = deleteIdentity(t_mall_scrollpic_detail.class, scrollDetailId);
        if (result.success()) {
            buildScrollPicHtml();
        }
        return result;
    }

    @Override
    public Record getScrollPicDetail(int scrollDetailId) {
        String sql = "select * from " + t_mall_scrollpic_detail.tableName + " where SCROLL_DETAILID=" + scrollDetailId;
        // Returns the raw row, so PICURL is the stored value, not passed through ImageMerge.
        return getSqlExecutor().executeRecord(sql, null);
    }

    @Override
    public Record getScrollPic(int scrollId) {
        String sql = "select * from " + t_mall_scrollpic.tableName + " where SCROLL_ID=" + scrollId;
        return getSqlExecutor().executeRecord(sql, null);
    }

    /**
     * Builds one banner page under wechat.html.location.root by reading module/list/banner.html,
     * replacing its $banners placeholder with one linked image per active WechatMall home-page
     * slide, and writing template/banner.html; nothing is written when there are no slides, and
     * true is returned even when reading or writing fails.
     */
    public boolean buildScrollPicHtmlold() {
        RecordSet rs = this.getEnableScrollPic(ScrollPicConstants.SiteType.WechatMall, ScrollPicConstants.PicType.HomePage);
        String path = GlobalConfig.get().getString("wechat.html.location.root", "");
        String file = path + "module/list/banner.html";
        String resultFile = path + "template/banner.html";
        StringBuilder sb = new StringBuilder();
        for (Record r : rs) {
            r.getString("NAME");
            String url = r.getString("URL");
            String picUrl = r.getString("PICURL");
            // A slide with no link gets href '#'.
            if (url.isEmpty()) {
                url = "#";
            }

            // Link and image values are escaped because they sit inside single-quoted attributes.
            sb.append("<li><a href='" + escapeHtmlAttribute(url) + "'><img src='" + escapeHtmlAttribute(picUrl) + "'/></a></li>");
        }
        if (sb.length() > 0) {
            try {
                String content = FileUtils.fileRead(file, "UTF-8");
                content = content.replace("$banners", sb.toString());
                FileUtils.fileWrite(resultFile, "UTF-8", content);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean buildScrollPicHtml() {

        // Produces one file per site type in siteTyps, named banner_<siteType>.html.
        for (int siteType : ScrollPicConstants.SiteType.siteTyps) {
            RecordSet rs = getBuildEnableScrollPic(siteType, ScrollPicConstants.PicType.HomePage);

            String resultFile = "";
            String dicModulePathKey = "3";
            // Output directories come from dictionary 27, key "3", as a ';'-separated
            // DICTIONARY_NAME; each path is joined directly to the file name, so e.g. "/a/;/b/"
            // with site type 2 writes /a/banner_2.html and /b/banner_2.html.
            com.mirifen.basedevss.base.data.Record dic = GlobalLogics.getMallCommonLogic().getDictionay(27,dicModulePathKey);
            String[] pathArr = dic.getString("DICTIONARY_NAME").split(";");
            if(pathArr==null)
                return false;
            StringBuilder sb = new StringBuilder();
            for (Record r : rs) {

                r.put("URL", r.getString("URL").isEmpty()? "" : r.getString("URL"));

                // Each slide is rendered by buildModule against its BUILD_PAGE_ID; slides whose
                // build fails are left out and the rest are concatenated in SORT order.
                com.mirifen.basedevss.ServiceResult result = GlobalLogics.getMallCommonLogic().buildModule(r, (int) r.getInt("BUILD_PAGE_ID"));

                if (result.success()) {
                    sb.append(result.getDynamicData().toString());
                }
            }
            // Writes when some markup was built or when no slide is active, so an empty file
            // replaces the banner once every slide expires; if slides exist but all fail to build,
            // the existing files stay unchanged.
            if (sb.length() > 0 || rs.size() == 0) {
                try {
                    for (String path : pathArr) {
                        resultFile = path + "banner_" + siteType + ".html";
                        FileUtils.fileWrite(resultFile, "UTF-8", sb.toString());
                    }
                } catch (IOException e) {
                    // An IOException skips the remaining directories of this site type only; the
                    // outer loop continues with the next site type.
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
    /**
     * 释放页面,
     * 和 buildScrollPicHtml 很像，
     * 直接在 html 页面定义 $banners
     * 自动生成整个banner 标签，  包括$banners子内容
     */
    @Override
    public boolean buildReleaseScrollpichtml(String systemId) {
        // Slides are fetched once without a context, so every SCROLL_TYPE is included and the same
        // rows are rendered for every target system.
        RecordSet rs = this.getEnableScrollPic(ScrollPicConstants.SiteType.WechatMall, ScrollPicConstants.PicType.HomePage);
        // "all" renders into every system returned by querySystemAll; any other value is looked up
        // as a single system id through getSystem.
        if ("all".equals(systemId)) {
            //表示一键全部释放
            RecordSet systems = GlobalLogics.getMallReleaseLogic().querySystemAll(null).getRecordSet("DATAS");
            for (Record system : systems) {
                String path = system.getString("WEB_PATH", "") + "/";
                String file = path + "module/list/banner.html";
                String resultFile = path + "template/banner.html";
                StringBuilder sb = new StringBuilder();
                for (Record r : rs) {
                    r.getString("NAME");
                    String url = r.getString("URL");
                    String picUrl = r.getString("PICURL");
                    if (url.isEmpty()) {
                        url = "#";
                    }
                    // Each item carries a type attribute holding SCROLL_TYPE, and each link a
                    // data-id holding the group's SCROLL_ID, 0 if absent.
                    sb.append("<li type='" + r.getInt("SCROLL_TYPE") + "'><a data-id=" + r.getInt("SCROLL_ID", 0) + " href='" + escapeHtmlAttribute(url) + "'><img src='" + escapeHtmlAttribute(picUrl) + "'/></a></li>");

                }
                // An empty slide list still writes the template, with $banners replaced by an
                // empty string.
                if (sb.length() > 0 || rs.size() == 0) {
                    try {
                        String content = FileUtils.fileRead(file, "UTF-8");
                        content = content.replace("$banners", sb.toString());
                        FileUtils.fileWrite(resultFile, "UTF-8", content);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The first failing read or write returns false and leaves the remaining
                        // systems unprocessed.
                        return false;
                    }
                }
            }

        } else {
            // A '/' is appended to WEB_PATH before the module/list and template paths are added.
            String path = GlobalLogics.getMallReleaseLogic().getSystem(null, systemId).getString("WEB_PATH") + "/";
            String file = path + "module/list/banner.html";
            String resultFile = path + "template/banner.html";

            StringBuilder sb = new StringBuilder();
            for (Record r : rs) {
                r.getString("NAME");
                String url = r.getString("URL");
                String picUrl = r.getString("PICURL");
                if (url.isEmpty()) {
                    url = "#";
                }
                // Unlike the all-systems branch, these items carry no type attribute.
                sb.append("<li><a data-id=" + r.getInt("SCROLL_ID", 0) + " href='" + escapeHtmlAttribute(url) + "'><img src='" + escapeHtmlAttribute(picUrl) + "'/></a></li>");

            }

            if (sb.length() > 0 || rs.size() == 0) {
                try {
                    String content = FileUtils.fileRead(file, "UTF-8");
                    content = content.replace("$banners", sb.toString());
                    FileUtils.fileWrite(resultFile, "UTF-8", content);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Escapes the five HTML-significant characters and turns null into an empty string; e.g. a'b&c
     * becomes a&#39;b&amp;c.
     */
    private static String escapeHtmlAttribute(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public RecordSet getBuildEnableScrollPic(int siteType, int picType) {
        // Same live-slide query as getEnableScrollPic with SITE_TYPE added and no per-user
        // SCROLL_TYPE filtering; buildScrollPicHtml relies on it, so generated files hold slides
        // of every SCROLL_TYPE.
        String sql = "select t1.SITE_TYPE,t1.SCROLL_ID,t1.SCROLL_NAME,t1.SCROLL_SUMMARY,t2.SCROLL_DETAILID,t2.SORT,t2.NAME,t2.PICURL,t2.URL,t2.SUMMARY,t2.SCROLL_TYPE,t2.BUILD_PAGE_ID from t_mall_scrollpic t1"
                +" LEFT JOIN t_mall_scrollpic_detail t2 on t1.SCROLL_ID=t2.SCROLL_ID where t1.STATUS=1"
                +" and t1.SITE_TYPE=" + siteType + " and t1.PIC_TYPE=" + picType + " and t2.STATUS=1 AND NOW() BETWEEN t2.BEGIN_TIME AND t2.END_TIME order by t2.SORT";

        RecordSet scrollPic = getSqlExecutor().executeRecordSet(sql);
        for(Record r:scrollPic){
            r.put("PICURL",ImageMerge.getImageResoure(r.getString("PICURL")));
        }
        return scrollPic;
    }


    /**
     * @Desc 轮播图定时任务
     */
    @Override
    public void taskMallScrollPic(){
        // Banner files are regenerated first, then buildFirstPageV2(1, 0) is invoked.
        buildScrollPicHtml();
        GlobalLogics.getMallListingLogic().buildFirstPageV2(1, 0);//触发页面重新开始list抓取
    }
}
