/*
 * Exposes "mallcommon/..." web routes whose handlers read request parameters, delegate to logic
 * objects obtained from GlobalLogics, and return records, record sets, booleans or direct
 * responses. Several handlers also regenerate static data: area lists are serialized to JSON files
 * under a configured directory, and city scripts are written under each configured script root,
 * with an address page's script references given fresh version ids. Many handlers read or write
 * the shared memcached instance, which holds city lists, short-link targets, validation codes and
 * an access key across requests. Most handlers call PortalContext before reading parameters. The
 * servlet keeps no instance fields, so handlers share state only through these caches and files.
 */
package com.mirifen.repertory.mallcommon;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.DirectResponse;
import com.mirifen.basedevss.base.web.webmethod.NoResponse;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.AliyunCdnUtils;
import com.mirifen.common.CacheKeys;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageValidateCode;
import com.mirifen.common.LocalUtils;
import com.mirifen.common.PortalContext;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_dictionary;
import com.mirifen.entity.t_mall_dictionary_type;
import com.mirifen.entity.t_mall_url;
import com.mirifen.entity.t_sys_city;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.DictionaryTypeConstants;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.weixinapi.third.JwThirdAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.codehaus.plexus.util.FileUtils;

/**
 * <p>mallcommon controller</p>
 */
public class MallCommonServlet extends WebMethodServlet {

    /**
     * Calls GlobalConfig.get() before super.init(), so the configuration object is obtained before
     * the base servlet sets itself up.
     */
    @Override
    public void init() throws ServletException {
        GlobalConfig.get();
        super.init();
    }


    /**
     * Rebuilds province_city_area.json from every area of the requested transport type. The method
     * returns nothing; its only effect is the rewritten file.
     */
    @WebMethod("mallcommon/getallarealist")
    public void getAllAreaList(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, false, false);
        // TRANSPORT_TYPE defaults to 1 when the parameter is absent, and the value is narrowed to
        // int.
        int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1);
        String json = GlobalLogics.getMallCommonLogic().getAllAreaJsonList(TRANSPORT_TYPE);

        // The directory and file name are joined without a separator, so the configured location
        // must end with a slash, as the default does.
        String static_file_addr = GlobalConfig.get().getString("static.file.data.location", "/alidata1/www/product/");
        String fileName = "province_city_area.json";
        File file = new File(static_file_addr + fileName);
        // A failure to create the file is caught and discarded. The write below runs either way,
        // and FileOutputStream creates a missing file itself when the directory exists.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        FileOutputStream out = null;
        try {
            // With append set to false the file is truncated, so each call replaces the whole JSON
            // with the current list, written as UTF-8 bytes.
            out = new FileOutputStream(file, false);
            out.write(json.getBytes("utf-8"));
            out.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // closeQuietly also covers exceptions thrown before the explicit close; closing an
            // already closed stream here has no effect.
            IOUtils.closeQuietly(out);
        }

    }


    /**
     * Returns the enabled areas for the transport type straight from the logic layer, with no
     * caching in this handler.
     */
    @WebMethod("mallcommon/getenableallarealist")
    public RecordSet getEnableAllAreaList(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1);
        return GlobalLogics.getMallCommonLogic().getEnableAllAreaList(TRANSPORT_TYPE);
    }

    /**
     * Sets one area's state. Missing id or state parameters are passed on as 0, and the logic
     * layer decides what those values select.
     */
    @WebMethod("mallcommon/updateareastatus")
    public boolean updateAreaStatus(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1);
        int areaId = (int) qp.getInt("id", 0);
        int state = (int) qp.getInt("state", 0);
        return GlobalLogics.getMallCommonLogic().updateAreaStatus(areaId, state, TRANSPORT_TYPE);
    }

    @WebMethod("mallcommon/getenabledc")
    public RecordSet getEnableAllDc(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        return GlobalLogics.getMallCommonLogic().getEnableAllDc();
    }

    /**
     * Runs without a PortalContext call. It rewrites the enabled-area JSON file, then writes city
     * scripts and mobile data files under each script root. For type 1 it also bumps the global
     * js/css version.
     */
    @WebMethod("mallcommon/getallenablearealist")
    public void getAllEnableAreaList(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1);
        String json = GlobalLogics.getMallCommonLogic().getEnableAreaJsonList(TRANSPORT_TYPE);
        String static_file_addr = GlobalConfig.get().getString("static.file.data.location", "/alidata1/www/product/");
        String fileName = "province_city_area_enable.json";
        // Types other than 1 get a suffixed name, e.g. type 3 writes
        // province_city_area_enable_3.json, while type 1 keeps the bare name.
        if (TRANSPORT_TYPE != 1) {
            fileName = "province_city_area_enable_" + TRANSPORT_TYPE + ".json";
        }
        File file = new File(static_file_addr + fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(json.getBytes("utf-8"));
            out.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            IOUtils.closeQuietly(out);
        }

        // Record.of wraps each of the "province" and "province1" entries under the key "province",
        // so both mobile files expose the same shape while drawing on different data.
        Record provinces = GlobalLogics.getMallCommonLogic().getEnableAreaJsonListV2(TRANSPORT_TYPE);

        // 更新手机端的城市数据
        Record cities = Record.of("province", provinces.get("province"));
        Record cities1 = Record.of("province", provinces.get("province1"));
        if (TRANSPORT_TYPE == 1) {
            // When the setting is empty, split yields one empty string. The loop then still runs
            // once and writes to paths that start with "/city/...".
            String[] arrJsPath = GlobalConfig.get().getString("mirifen.static.js.path", "").split(",");

            for (String s : arrJsPath) {
                String cityjs = s + "/city/city.js";
                String cityActiveJs = s + "/city/cityactive.js";
                String opencityjs = s + "/city/opencity.js";
                // For type 1 this resolves to province_city_area_json1.js. cityJson1 always uses
                // the fixed name province_city_area_json3.js and the province1 data.
                String cityJson = s + "/city/province_city_area_json" + TRANSPORT_TYPE + ".js";
                String cityJson1 = s + "/city/province_city_area_json3.js";
                try {
                    // city.js and opencity.js come from the same builder, called with an empty
                    // selector and with "open"; cityactive.js comes from buildCityJs.
                    FileUtils.fileWrite(cityjs, "UTF-8", GlobalLogics.getMallCommonLogic().getEnableProvinceCityAreaJsList(TRANSPORT_TYPE, ""));
                    FileUtils.fileWrite(cityActiveJs, "UTF-8", GlobalLogics.getMallCommonLogic().buildCityJs(TRANSPORT_TYPE));
                    FileUtils.fileWrite(opencityjs, "UTF-8", GlobalLogics.getMallCommonLogic().getEnableProvinceCityAreaJsList(TRANSPORT_TYPE, "open"));
                    // 手机端
                    FileUtils.fileWrite(cityJson, "UTF-8", "var mapList=" + JsonUtils.toJson(cities, false));
                    // Each mobile file is a JavaScript statement that assigns the JSON to a global
                    // mapList, so it defines the data when the script is executed.
                    FileUtils.fileWrite(cityJson1, "UTF-8", "var mapList=" + JsonUtils.toJson(cities1, false));

                    // 手机端 更新版本控制
                    String htmlTopay = GlobalConfig.get().getString("mirifen.static.html.path", "") + "/pages/address/address-add.html";
                    // The address page path comes from a separate static HTML path setting and
                    // does not depend on s. The same page is therefore read and rewritten once per
                    // script root.
                    String content = FileUtils.fileRead(htmlTopay, "UTF-8");
                    if (!content.isEmpty()) {
                        // If a version query is already present, the new id is inserted in front
                        // of the old value, e.g. "city.js?v=12" becomes "city.js?v=<id>12";
                        // otherwise the bare names gain "?v=<id>". Either way the script URLs
                        // change, so clients that cache by URL fetch the rewritten files.
                        if (content.indexOf("city.js?v=") >= 0) {
                            content = content.replace("city.js?v=", "city.js?v=" + RandomUtils.generateId());
                            content = content.replace("opencity.js?v=", "opencity.js?v=" + RandomUtils.generateId());
                        } else {
                            content = content.replace("city.js", "city.js?v=" + RandomUtils.generateId());
                            content = content.replace("opencity.js", "opencity.js?v=" + RandomUtils.generateId());
                        }
                        FileUtils.fileWrite(htmlTopay, "UTF-8", content);
                    }
                } catch (IOException e) {
                    // An IOException for one root is printed, and the loop continues with the next
                    // root. Files already written for earlier roots stay in place.
                    e.printStackTrace();
                }
            }
            // Runs once after all roots are handled, with the fixed argument "01"; only the type-1
            // branch makes this call.
            GlobalLogics.getMallReleaseLogic().updateJsCssVersion("01");
        } else {
            // Other transport types write only flashbuycity.js and the type-numbered mobile file,
            // e.g. type 2 gives province_city_area_json2.js. The province1 data is not used here.
            String[] arrJsPath = GlobalConfig.get().getString("mirifen.static.js.path", "").split(",");
            for (String s : arrJsPath) {
                String cityjs = s + "/city/flashbuycity.js";
                String cityJson = s + "/city/province_city_area_json" + TRANSPORT_TYPE + ".js";
                try {
                    FileUtils.fileWrite(cityjs, "UTF-8", GlobalLogics.getMallCommonLogic().getEnableProvinceCityAreaJsList(TRANSPORT_TYPE, "flashbuy"));
                    // 手机端
                    FileUtils.fileWrite(cityJson, "UTF-8", "var mapList=" + JsonUtils.toJson(cities, false));

                    String htmlTopay = GlobalConfig.get().getString("mirifen.static.html.path", "") + "/pages/address/address-add.html";
                    String content = FileUtils.fileRead(htmlTopay, "UTF-8");
                    if (!content.isEmpty()) {
                        // Same versioning rule as the type-1 branch, applied to flashbuycity.js
                        // references only.
                        if (content.indexOf("flashbuycity.js?v=") >= 0) {
                            content = content.replace("flashbuycity.js?v=", "flashbuycity.js?v=" + RandomUtils.generateId());
                        } else {
                            content = content.replace("flashbuycity.js", "flashbuycity.js?v=" + RandomUtils.generateId());
                        }
                        FileUtils.fileWrite(htmlTopay, "UTF-8", content);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * A variant of the enabled-area export that calls PortalContext and writes to separate
     * erp-named files. It produces no script or page updates.
     */
    @WebMethod("mallcommon/getallenablearealist_erp")
    public void getallenablearealist_erp(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, false, false);
        int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1);
        String json = GlobalLogics.getMallCommonLogic().getEnableAreaJsonList(TRANSPORT_TYPE);

        String static_file_addr = GlobalConfig.get().getString("static.file.data.location", "/alidata1/www/product/");
        String fileName = "province_city_area_enable_erp.json";
        // Example: type 2 writes province_city_area_enable_erp_2.json, while type 1 writes
        // province_city_area_enable_erp.json.
        if (TRANSPORT_TYPE != 1)
            fileName = "province_city_area_enable_erp_" + TRANSPORT_TYPE + ".json";
        File file = new File(static_file_addr + fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(json.getBytes("utf-8"));
            out.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            IOUtils.closeQuietly(out);
        }

    }


    @WebMethod("mallcommon/getareadcbydcid")
    public RecordSet getAreaDcByDcId(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        String dcId = qp.getString("id", "");
        return GlobalLogics.getMallCommonLogic().getAreaDcByDcId(dcId);
    }

    /**
     * Links an area to a distribution centre and deliverer with the given state. All six values go
     * unchanged to updateAreaDc.
     */
    @WebMethod("mallcommon/updateareadc")
    public boolean updateAreaDc(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        String dcId = qp.getString("dcid", "");
        int deliverId = (int) qp.getInt("deliverid", 0);
        int areaId = (int) qp.getInt("areaid", 0);
        int state = (int) qp.getInt("state", 0);
        // channelId defaults to 1 rather than 0, matching the default used by the other
        // channel-aware handlers here.
        int channelId = (int) qp.getInt("channelId", 1);
        int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1);
        return GlobalLogics.getMallCommonLogic().updateAreaDc(dcId, areaId, state, deliverId, channelId, TRANSPORT_TYPE);
    }

    @WebMethod("mallcommon/getdictionarybytype")
    public RecordSet getdictionarybytype(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        // The int is boxed into an Integer; a missing DICTIONARY_TYPE_ID becomes 0.
        Integer dictionaryTypeId = (int) qp.getInt("DICTIONARY_TYPE_ID", 0);
        RecordSet rs = GlobalLogics.getMallCommonLogic().getDictionayByTypeId(dictionaryTypeId);
        return rs;
    }

    /**
     * Toggles a dictionary entry's status and maps the ServiceResult success flag onto a
     * status/message record.
     */
    @WebMethod("mallcommon/updatedictionarystatus")
    public Record updateDictionaryStatus(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);

        // The type is fixed to the recommend constant, so only dictionaryKey from the request
        // selects the entry.
        int dictionaryTypeId = DictionaryTypeConstants.recommendType;
        String dictionaryKey = qp.getString("dictionaryKey", "");
        boolean b = GlobalLogics.getMallCommonLogic().updateDictionaryStatus(dictionaryTypeId, dictionaryKey).success();
        Record r = new Record();
        // status 1 with 保存成功 ("saved") on success, and status 0 with 保存失败 ("save failed")
        // otherwise.
        r.put("status", b ? 1 : 0);
        r.put("message", b ? "保存成功" : "保存失败");
        return r;
    }

    /**
     * Same response pattern as updateDictionaryStatus, with the type fixed to recommend. A missing
     * sort is passed as 0.
     */
    @WebMethod("mallcommon/updatedictionarysort")
    public Record updateDictionarySort(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        int dictionaryTypeId = DictionaryTypeConstants.recommendType;
        String dictionaryKey = qp.getString("dictionaryKey", "");
        int sort = (int) qp.getInt("sort", 0);
        boolean b = GlobalLogics.getMallCommonLogic().updateDictionarySort(dictionaryTypeId, dictionaryKey, sort).success();
        Record r = new Record();
        r.put("status", b ? 1 : 0);
        r.put("message", b ? "保存成功" : "保存失败");
        return r;
    }

    /**
     * Runs without a PortalContext call. The counter string is returned under "status" rather than
     * a success flag, and an absent key is passed as an empty string.
     */
    @WebMethod("mallcommon/getnextcounter")
    public Record getNextCounter(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        String key = qp.getString("key", "");
        String s = GlobalLogics.getMallCommonLogic().getNextCounter(key);
        Record r = new Record();
        r.put("status", s);
        return r;
    }

    @WebMethod("mallcommon/updatejscssversion")
    public DirectResponse updateJsCssVersion(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, false, false);

        return GlobalLogics.getMallCommonLogic().updateJsCssVersion();
    }

    /**
     * Passes the image list to updateImageVersion and wraps the boolean outcome in a
     * DirectResponse.
     */
    @WebMethod("mallcommon/updateimagesversion")
    public DirectResponse updateImageVersion(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, false, false);
        // The images parameter is split on newlines, e.g. "a.png\nb.png" gives two entries; an
        // absent parameter becomes one empty string.
        boolean b = GlobalLogics.getMallCommonLogic().updateImageVersion(qp.getString("images", "").split("\n"));
        return DirectResponse.of(b);
    }

    /**
     * Runs without a PortalContext call and ignores the response object; it only forwards the
     * transport type.
     */
    @WebMethod("mallcommon/getenableallcitylist")
    public RecordSet getEnableAllCityList(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1);
        return GlobalLogics.getMallCommonLogic().getEnableAllCityList(TRANSPORT_TYPE);
    }

    @WebMethod("mallcommon/querymemcached")
    public Record querymemcached(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, false, false);
        String key=qp.checkGetString("memcached");
        Object value= SpyMemcachedUtil.getInstance().get(key);
        // The cached value is returned as a JSON string under memcachedValue. status is 1 whether
        // or not the key held anything.
        return Record.of("status", 1,"memcachedValue", JsonUtils.toJson(value,true));
    }

    /**
     * Stores the raw request string with no expiry argument, so any object cached under that key
     * is replaced by a plain string.
     */
    @WebMethod("mallcommon/updatememcached")
    public Record updateMemcached(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, false, false);
        String key=qp.checkGetString("memcached");
        String value=qp.checkGetString("memcachedValue");
        SpyMemcachedUtil.getInstance().put(key,value);
        return Record.of("status", 1);
    }
    @WebMethod("mallcommon/deletememcached")
    public Record deletememcached(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, false, false);
        String key=qp.checkGetString("memcached");
        SpyMemcachedUtil.getInstance().remove(key);
        // Also removes the entry keyed by the decimal hash of the key, e.g. key "a" additionally
        // deletes "97", for entries stored under a name's String.hashCode.
        SpyMemcachedUtil.getInstance().remove(String.valueOf(key.hashCode()));
        return Record.of("status", 1);
    }

    @WebMethod("mallcommon/updateareadcbydeliver")
    public boolean updateAreaDcByDeliver(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        String dcId = qp.getString("dcid", "");
        int deliverId = (int) qp.getInt("deliverid", 0);
        int channelId = (int) qp.getInt("channelId", 1);
        int state = (int) qp.getInt("state", 0);
        int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1);
        // Same logic call as updateAreaDc, but 0 is passed as the area id; updateAreaDc decides
        // what that value selects.
        return GlobalLogics.getMallCommonLogic().updateAreaDc(dcId, 0, state, deliverId, channelId, TRANSPORT_TYPE);
    }

    /**
     * The balance is looked up by the ticket of the mall context built for this request and
     * returned as a float.
     */
    @WebMethod("mallcommon/getgiftbalance")
    public Record getGiftBalance(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, response, qp, true, false);
        float amount = GlobalLogics.getMallCommonLogic().getGiftBalance(ctx.getTicket());
        return Record.of("balance", amount);
    }

    /**
     * 发布Web页面
     */
    @WebMethod("mallcommon/publish_wechat_web")
    public Record publishWechatWeb(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        int system = (int) qp.getInt("system", 0);
        String branch = qp.getString("branch", "");
        ServiceResult result = GlobalLogics.getMallCommonLogic().publishWechatWeb(system, branch);
        // On success the message field carries the result's dynamic data; on failure it carries
        // the first error message.
        if (result.success()) {
            return Record.of("status", 1, "message", result.getDynamicData());
        } else {
            return Record.of("status", 0, "message", result.getFirstErrorMessage());
        }
    }

    /**
     * 判断当前的城市是否配送
     */
    @WebMethod("mallcommon/CityIsDeliver")
    public Record CityIsDeliver(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getMallContext(req, response, qp, true, false);
        t_sys_city city = LocalUtils.getCityByIp(req);
        int b = 0;
        // The city comes from LocalUtils.getCityByIp. When it is null, status stays 0 and the
        // response holds cityId 0 and an empty name.
        if (city != null) {
            // The city id is passed as the list argument, and status becomes 1 when at least one
            // row comes back.
            RecordSet citys = GlobalLogics.getMallCommonLogic().getEnableAllAreaList(city.getCityId());
            if (citys.size() > 0) {
                b = 1;
            }
        }
        return Record.of("status", b, "cityId", city != null ? city.getCityId() : 0, "cityName", city != null ? city.getCityName() : "");
    }

    @WebMethod("mallcommon/testApp")
    public Record testApp(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getMallContext(req, response, qp, false, false);
        // Echoes five form values back under a data record; the radio value is read from the
        // "radio-group" parameter.
        Record r = Record.of("switch", qp.getString("switch"), "slider", qp.getString("slider"), "input", qp.getString("input"), "radio", qp.getString("radio-group"), "checkbox", qp.getString("checkbox"));
        return Record.of("status", 1, "message", "这是小程序接口返回的数据", "data", r);
    }

    /**
     * 获取城市列表
     */
    @WebMethod("mallcommon/getMiniProgramCityList")
    public RecordSet getMiniProgramCityList(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, res, qp, true, true);
        int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1);
        // The cart key substitutes the user id for "$customerid" in the buy cache template and
        // appends "_8".
        String key = CacheItemConstants.buycachekey.replace("$customerid", ctx.getUser_id()) + "_8";
        List<GroupProductEntity> gpList = (List) SpyMemcachedUtil.getInstance().get(key);
        // When a cached cart exists, its products override the requested TRANSPORT_TYPE through
        // getOrderProType.
        if (gpList != null) {
            TRANSPORT_TYPE = GlobalLogics.getMallDeliverLogic().getOrderProType(gpList);
        }
        RecordSet citys = (RecordSet) SpyMemcachedUtil.getInstance().get("mirifen.mallcommon.getMiniProgramCityList" + TRANSPORT_TYPE);
        // An empty cached set counts as a miss, so empty results are fetched again on every call.
        // Results are cached under the fixed prefix plus the type, e.g. the prefix followed by 1
        // for type 1, with expiry argument 300.
        if (citys == null || citys.size() == 0) {
            citys = GlobalLogics.getMallCommonLogic().getMiniProgramEnableAreaJsonList(TRANSPORT_TYPE);
            SpyMemcachedUtil.getInstance().put("mirifen.mallcommon.getMiniProgramCityList" + TRANSPORT_TYPE, citys, 300);
        }
        return citys;
    }

    /**
     * 获取城市列表
     */
    @WebMethod("mallcommon/getCityListByChannel")
    public RecordSet getCityListByChannel(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getMallContext(req, res, qp, true, true);
        int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1);
        // Uses the same cache key as getMiniProgramCityList, so either endpoint can fill the entry
        // the other reads. This one does not look at the cart.
        RecordSet citys = (RecordSet) SpyMemcachedUtil.getInstance().get("mirifen.mallcommon.getMiniProgramCityList" + TRANSPORT_TYPE);
        if (citys == null || citys.size() == 0) {
            citys = GlobalLogics.getMallCommonLogic().getMiniProgramEnableAreaJsonList(TRANSPORT_TYPE);
            SpyMemcachedUtil.getInstance().put("mirifen.mallcommon.getMiniProgramCityList" + TRANSPORT_TYPE, citys, 300);
        }
        return citys;
    }

    /**
     * 获取公告和支付之后提示内容
     */
    @WebMethod("mallcommon/getMiniProgramMessage")
    public Record getMiniProgramMessage(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        // All five text fields are returned empty, and the response does not depend on the
        // updateHtmltest call that runs on each request.
        Record r = new Record();
        r.put("notice1", "");
        r.put("notice2", "");
        r.put("notice3", "");
        r.put("paySuccess1", "");
        r.put("paySuccess2", "");
        GlobalLogics.getMallCommonLogic().updateHtmltest();
        return r;
    }

    /**
     * 开通关闭城市
     */
    @WebMethod("mallcommon/updateCityOpenStatus")
    public Record updateCityOpenStatus(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        // cityId and status default to 0 and TRANSPORT_TYPE to 1; the logic layer builds the
        // response record.
        int cityId = (int) qp.getInt("cityId", 0);
        int status = (int) qp.getInt("status", 0);
        int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1);
        return GlobalLogics.getMallCommonLogic().updateCityOpenStatus(cityId, status, TRANSPORT_TYPE);
    }

    @WebMethod("mallcommon/RefreshObjectCaches")
    public Record refreshCDN(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        Record record = new Record();
        record.put("ObjectPath", qp.getString("ObjectPath", ""));
        // ObjectType defaults to "File" when absent. Both values go to the CDN refresh helper in a
        // Record.
        record.put("ObjectType", qp.getString("ObjectType", "File"));
        return AliyunCdnUtils.refreshObjectCaches(record);
    }

    @WebMethod("mallcommon/pushObjectCache")
    public Record preheat(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        // Only the object path is sent for the CDN push; no type field is set.
        Record record = new Record();
        record.put("ObjectPath", qp.getString("ObjectPath", ""));
        return AliyunCdnUtils.pushObjectCache(record);
    }

    @WebMethod("mallcommon/getAllDictionaryType")
    public RecordSet getAllDictionaryType(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);

        RecordSet rs=GlobalLogics.getMallCommonLogic().getAllDictionaryType();
        return rs;
    }

    @WebMethod("mallcommon/deleteDictionary")
    public Record deleteDictionary(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        // dictionaryId defaults to 0 and is passed on unchanged to deleteDictionary.
        int dictionaryId=(int)qp.getInt("dictionaryId",0);
        return GlobalLogics.getMallCommonLogic().deleteDictionary(dictionaryId);
    }
    @WebMethod("mallcommon/addDictionaryType")
    public Record addDictionaryType(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        // The dictionaryId parameter becomes the new type's id. typeName and remark are read
        // without defaults.
        int dictionaryId=(int)qp.getInt("dictionaryId",0);
        String name= qp.getString("typeName");
        String remark= qp.getString("remark");
        t_mall_dictionary_type dictionaryType=new t_mall_dictionary_type();
        dictionaryType.setDictionaryTypeId(dictionaryId);
        dictionaryType.setRemark(remark);
        dictionaryType.setTypeName(name);
        return GlobalLogics.getMallCommonLogic().addDictionaryType(dictionaryType);
    }
    @WebMethod("mallcommon/addDictionary")
    public Record addDictionary(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        t_mall_dictionary dictionary=new t_mall_dictionary();
        try {
           // The parameter is URL-decoded as UTF-8 and then parsed into the dictionary entity.
           String json=URLDecoder.decode(qp.getString("dictionary",""),"UTF-8");
           dictionary=JsonUtils.fromJson(json,t_mall_dictionary.class);
        }catch (Exception e){
            // Any exception from decoding or parsing returns status 0 with a message meaning "JSON
            // conversion failed", before the logic layer is called.
            return  Record.of("status",0,"message","json转换失败");
        }
        return GlobalLogics.getMallCommonLogic().addDictionary(dictionary);
    }

    @WebMethod("mallcommon/clearTestDevelop")
    public Record clearTestDevelop(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        int system = (int) qp.getInt("system", 0);
        qp.getString("branch", "");
        // Only the system value is passed to clearTestDevelop.
        return GlobalLogics.getMallCommonLogic().clearTestDevelop(system);
    }

    @WebMethod("mallcommon/validatecode")
    public NoResponse getValidateCode(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        res.setContentType("image/jpeg");
        res.setHeader("Pragma", "no-cache");
        res.setHeader("Cache-Control", "no-cache");
        res.setDateHeader("Expires", 0);
        // Defaults: a 100x30 image with 4 characters and 100 lines.
        int w = (int) qp.getInt("width", 100);
        int h = (int) qp.getInt("height", 30);
        int codeCount = (int) qp.getInt("num", 4);
        int lineCount = (int) qp.getInt("lineCount", 100);
        ImageValidateCode vCode = new ImageValidateCode(w, h, codeCount, lineCount);
        String sessionId = req.getSession().getId();
        try {
            vCode.write(res.getOutputStream());
            // The code is stored under the session id plus "_validateCode", e.g. session ABC gives
            // ABC_validateCode, with no expiry argument.
            SpyMemcachedUtil.getInstance().put(sessionId + "_validateCode", ImageValidateCode.getCode());
            vCode.write(res.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return NoResponse.get();
    }

    @WebMethod("mallcommon/testvalidatecode")
    public Record testValidateCode(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        String code = qp.getString("validatecode");
        // Delegates the check to ImageValidateCode with the login type and the fixed arguments 1
        // and 3600, returning its record unchanged.
        return ImageValidateCode.validate(req, ImageValidateCode.ValiteType.login, 1, 3600, code);
    }

    @WebMethod("mallcommon/isopenvalidatecode")
    public Record isOpenValidateCode(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        String valiteType = qp.getString("valiteType");
        // valueOf throws IllegalArgumentException for a name that matches no ValiteType constant;
        // otherwise status is 1 when validation is open and 0 when not.
        return Record.of("status", ImageValidateCode.isOpenValidate(req, ImageValidateCode.ValiteType.valueOf(valiteType), 1) ? 1 : 0);
    }

    @WebMethod("mallcommon/setSysAccessKey")
    public Record setSysAccessKey(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        // A random UUID with its dashes removed leaves 32 hexadecimal characters.
        String accessCacheKey = UUID.randomUUID().toString().replace("-", "");
        // Stored under one fixed key with expiry 86400*30 = 2,592,000, thirty days if read as
        // seconds, so each call replaces the previous key.
        SpyMemcachedUtil.getInstance().put(CacheKeys.sysAccessTestKey,accessCacheKey,86400*30);
        return Record.of("status", 1,"cacheKey",accessCacheKey);
    }

    @WebMethod("mallcommon/getSysAccessKey")
    public Record getSysAccessKey(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        // cacheKey is null when no key is stored or it has expired.
        String testId = (String) SpyMemcachedUtil.getInstance().get(CacheKeys.sysAccessTestKey);
        return Record.of("status", 1,"cacheKey",testId);
    }

    /**
     * Resolves a short link code to a target URL and redirects there, falling back to the default
     * home address.
     */
    @WebMethod("mallcommon/getlink")
    public NoResponse getlink(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        // Slashes are stripped, e.g. "ab/c" becomes "abc", so the code works as a flat cache key.
        String link=qp.getString("l","").replace("/","");
        if(link.isEmpty()){
            try {
                res.sendRedirect("https://wechat.shop.example");
            }catch (Exception e){}

        }
        // Lookup order: the cache by code, then the database row, whose URL is then cached with
        // expiry 86400*30, then the cache under the "test" prefix.
        String s= (String)SpyMemcachedUtil.getInstance().get(link);
        if(s==null || s.isEmpty()){
            t_mall_url mallUrl=GlobalLogics.getMallCommonLogic().getMallUrl(link);
            if(mallUrl!=null){
              s=mallUrl.getUrl();
              SpyMemcachedUtil.getInstance().put(link,s,86400*30);
            }
        }
        if(s==null || s.isEmpty()){
            String pre = "test";
            // Example: code "abc" is looked up under "testabc".
            s= (String)SpyMemcachedUtil.getInstance().get(pre+link);
        }
        if(s!=null && !s.isEmpty()){
            try {
                res.sendRedirect(s);
            }catch (Exception e){}

        }
        try {
            res.sendRedirect("https://wechat.shop.example");
        }catch (Exception e){}
        return NoResponse.get();
    }

    @WebMethod("mallcommon/shortUrl")
    public DirectResponse shortUrl(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        // Runs PortalContext.getMallContext first, then hands the url parameter to
        // JwThirdAPI.getShorterUrl and returns its result as a DirectResponse.
        PortalContext.getMallContext(req, res, qp, false, true);
        String url=qp.getString("url");

        return DirectResponse.of(JwThirdAPI.getShorterUrl(url));
    }

    @WebMethod("mallcommon/getCityAreaStatus")
    public Record getCityAreaStatus(HttpServletRequest req,HttpServletResponse res,QueryParams qp) throws UnsupportedEncodingException{
        PortalContext.getMallContext(req,res,qp,false,true);
        String area_id=qp.getString("area_id");
        // The area_id parameter is passed through as a string, and the logic layer's record is
        // returned unchanged.
        return GlobalLogics.getMallCommonLogic().getCityAreaStatus(area_id);
    }

    @WebMethod("mallcommon/lockProductInventory")
    public Record lockProductInventory(HttpServletRequest req,HttpServletResponse res,QueryParams qp){
        PortalContext.getMallContext(req,res,qp,false,true);
        String productId=qp.getString("productId");
        String date=qp.getString("date");
        int quantity=(int)qp.getInt("quantity",0);
        String orderMainNo=qp.getString("orderMainNo");
        String orderNo=qp.getString("orderNo");
        String dcId=qp.getString("dcId");
        int channelId=(int)qp.getInt("channelId",1);
        // The occupy type is derived from channelId, which defaults to 1. unlockProductInventory
        // derives it the same way, so a lock and its release use matching types.
        Integer occupyType=ChannelUtil.getOfflineTypeId(channelId);
        // status is 1 when saveOccupy reports success and 0 otherwise.
        boolean b=GlobalLogics.getMallHooksLogic().saveOccupy(productId,date,quantity,orderNo,dcId,orderMainNo,occupyType,channelId);
        return Record.of("status",b?1:0);
    }

    @WebMethod("mallcommon/unlockProductInventory")
    public Record unlockProductInventory(HttpServletRequest req,HttpServletResponse res,QueryParams qp){
        PortalContext.getMallContext(req,res,qp,false,true);
        String mainOrderNo=qp.getString("orderMainNo");
        int channelId=(int)qp.getInt("channelId",1);
        Integer occupyType=ChannelUtil.getOfflineTypeId(channelId);
        // Releases occupancy by main order number; callers pass the same orderMainNo and channelId
        // they used when locking.
        boolean b=GlobalLogics.getMallHooksLogic().freeOccupyByOrderMainNo(mainOrderNo,occupyType);
        return Record.of("status",b?1:0);
    }
}
