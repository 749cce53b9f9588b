/*
 * Serves the "material/" web methods: each handler reads its request parameters from JsonParams,
 * fills in defaults where a key is optional, and forwards them to the object returned by
 * GlobalLogics.getWl(), which does the actual storage and querying. The servlet keeps no state of
 * its own between calls. The only handler that calls another is the Excel export, which reuses the
 * inventory-warning handler and reshapes its rows into spreadsheet columns. Package-scheme saving
 * works by replacement: the existing entries for a TYPE_ID and WL_TYPE are deleted before the new
 * ones are saved one by one.
 */
package com.mirifen.repertory.material;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

/**
 * 物料相关接口
 */
public class MaterialServlet extends PreparedFilterServlet {
    @WebMethod("material/update_wl")
    public boolean update_product(JsonParams qp) throws UnsupportedEncodingException {
        // Returns false without reading any parameter or calling the material store.
        return false;
    }

    /**
     * 物料管理
     * 删除一个物料
     */
    @WebMethod("material/delete_wl")
    public boolean delete_product(JsonParams qp) throws UnsupportedEncodingException {
        // WL_ID is read with checkGetString, the form this class uses for keys that get no default
        // value.
        String WL_ID = qp.checkGetString("WL_ID");
        return GlobalLogics.getWl().deleteWl(WL_ID);
    }

    //根据WL_ID只获取简要信息
    @WebMethod("material/wl_get_single")
    public Record product_get_single(JsonParams qp) throws UnsupportedEncodingException {
        String WL_ID = qp.checkGetString("WL_ID");
        return GlobalLogics.getWl().getSingleWlSimple(WL_ID);
    }

    /**
     * 获取所有物料选择列表
     */
    @WebMethod("material/wl_all_gys_sel")
    public RecordSet wl_all_gys_sel(JsonParams qp) throws UnsupportedEncodingException {
        String GYS_ID = qp.checkGetString("GYS_ID");
        // "999" is the default for absent filter keys in this class; the stock-paging handler also
        // maps a GYS_ID of "0" onto "999", so the store sees both as the same case.
        String WL_TYPE = qp.getString("WL_TYPE", "999");
        String WL_NAME = qp.getString("WL_NAME", "");

        return GlobalLogics.getWl().getAllWlByGysSel(GYS_ID,WL_TYPE,WL_NAME);
    }

    /**
     * 分页获取物料表
     */
    @WebMethod("material/wl_get_page_list")
    public Record wl_get_page_list(JsonParams qp) throws UnsupportedEncodingException {
        String WL_CODE = qp.getString("WL_CODE", "999");

        String WL_TYPE = qp.getString("WL_TYPE", "999");
        String WL_SPEC = qp.getString("WL_SPEC", "999");
        String WL_NAME = qp.getString("WL_NAME", "");
        String WL_MODEL = qp.getString("WL_MODEL", "");
        String GYS_ID = qp.getString("GYS_ID", "999");
        String DEPARTMENT_ID = qp.getString("DEPARTMENT_ID", "999");
        // PAGE is parsed as an int only when its raw string is non-empty, so a missing or empty
        // PAGE yields 0; for example "3" gives 3.
        String p = qp.getString("PAGE", "");
        int PAGE = 0;
        if(!p.equals(""))
        {
            PAGE = qp.getInt("PAGE", 0);
        }

        //确定每页多少
        String c = qp.getString("COUNT", "");
        // COUNT falls back to 20 when it is missing or empty; for example "50" gives 50, and ""
        // gives 20.
        int COUNT = 0;
        if(!c.equals(""))
        {
            COUNT = qp.getInt("COUNT", 20);
        }
        else
            {
            COUNT = 20;
        }

        //分页获取物料
        return GlobalLogics.getWl().getWlPageList(WL_CODE,DEPARTMENT_ID,WL_MODEL,WL_TYPE,WL_SPEC,WL_NAME,GYS_ID,PAGE,COUNT);

    }

    /**
     * 分页获取物料表
     */
    @WebMethod("material/wl_get_page_list_for_kc")
    public Record wl_get_page_list_for_kc(JsonParams qp) throws UnsupportedEncodingException {

        //物料编号，类型(ID)，规格(ID)，名称，和供应商(ID)


        String WL_CODE = qp.getString("WL_CODE", "999");

        String WL_TYPE = qp.getString("WL_TYPE", "999");
        String WL_SPEC = qp.getString("WL_SPEC", "999");
        // Unlike wl_get_page_list, the name filter is trimmed here, so "  bolt " is sent as
        // "bolt". This handler also takes no DEPARTMENT_ID or WL_MODEL.
        String WL_NAME = qp.getString("WL_NAME", "").trim();
        String GYS_ID = qp.getString("GYS_ID", "999");
        //供应商为0时按999处理
        if(GYS_ID.equals("0"))
        {
            // After this step the store never receives "0" for the supplier, only a real id or
            // "999".
            GYS_ID = "999";
        }

        String p = qp.getString("PAGE", "");
        int PAGE = 0;
        if(!p.equals(""))
        {
            PAGE = qp.getInt("PAGE", 0);
        }

        //确定每页多少
        String c = qp.getString("COUNT", "");
        // Same page-size rule as in wl_get_page_list: a non-empty COUNT is parsed, otherwise 20 is
        // used.
        int COUNT = 0;
        if(!c.equals(""))
        {
            COUNT = qp.getInt("COUNT", 20);
        }
        else
        {
            COUNT = 20;
        }

        //分页获取物料
        return GlobalLogics.getWl().getWlPageListForKc(WL_CODE,WL_TYPE,WL_SPEC,WL_NAME,GYS_ID,PAGE,COUNT);

    }

    /**
     * 获取BOM下面的物料列表
     */
    @WebMethod("material/all_wl_for_bom_sel")
    public RecordSet all_wl_for_bom_sel(JsonParams qp) throws UnsupportedEncodingException {

        // BOM_ID is required, but the three filters default to "" rather than the "999" used by
        // the paging handlers.
        String BOM_ID = qp.checkGetString("BOM_ID");

        String wlType = qp.getString("WL_TYPE", "");
        String wlName = qp.getString("WL_NAME", "");
        String wlCode = qp.getString("WL_CODE", "");
        return  GlobalLogics.getWl().getAllWlByBomSel(BOM_ID, wlType, wlName, wlCode);
    }

    /**
     * 获取所有物料列表
     */
    @WebMethod("material/get_wl_by_type")
    public RecordSet get_wl_by_type(JsonParams qp) throws UnsupportedEncodingException {
        String wlType = qp.getString("WL_TYPE", "");
        String wlName = qp.getString("WL_NAME", "");
        String wlCode = qp.getString("WL_CODE", "");
        return GlobalLogics.getWl().getAllWlByType(wlType, wlName, wlCode);
    }

    /**
     * 获取所有物料类型
     */
    @WebMethod("material/getWlType")
    public Object getWlType() {
        // The type list is wrapped under the key "list" instead of being returned bare.
        return Record.of("list", GlobalLogics.getWl().getWlType());
    }

    /**
     * 库存预警
     */
    @WebMethod("material/wl_get_inventoryWarning")
    public Record wl_get_inventoryWarning(JsonParams qp) {
        // begin arrives as a 1-based page number and size as rows per page, with defaults of 1 and
        // 10.
        long begin = qp.getInt("begin", 1L).intValue();
        long size = qp.getInt("size", 10L).intValue();
        // Turns the page number into a row offset: begin=3, size=10 gives (3-1)*10 = 20, and the
        // defaults give offset 0.
        begin =  (begin - 1L) * size;
        String WL_TYPE = qp.getString("WL_TYPE", "");
        String WL_NAME = qp.getString("WL_NAME", "");
        String addDay = qp.getString("addDay", "0");
        // An empty addDay is replaced by "0" as well, so the store never receives an empty string
        // for it.
        if(addDay.isEmpty()){
            addDay = "0";
        }
        return Record.of("data", GlobalLogics.getWl().getAllWlInventoryWarningList(WL_NAME, WL_TYPE, addDay, begin, size));

    }
    /**
     * 库存预警excel
     */
    @WebMethod("material/excel_wl_get_inventoryWarning")
    public Record excel_wl_get_inventoryWarning(JsonParams qp) {
        // Calls the handler above with the same parameters, so begin and size still apply and the
        // sheet holds only the requested page of rows. The rows are taken from the "result" set
        // inside "data".
        Record data = wl_get_inventoryWarning(qp).getRecord("data");
        // These titles are also the keys set on each row below, so their order here fixes the
        // column order and every key must match a title exactly.
        List<String> titles = Arrays.asList("类型","物料","剩余天数","预警天数","库存",
                "日均用量","单位");
        String sheetName = "库存预警";
        RecordSet printData = new RecordSet();
        for (Record e : data.getRecordSet("result")) {
                Record newe = new Record();
                // usableDay and SAFE_PERIOD are copied as ints and the other fields as strings.
                newe.set("类型", e.getString("WL_TYPE"))
                        .set("物料",e.getString("WL_NAME"))
                        .set("剩余天数", e.getInt("usableDay"))
                        .set("预警天数",e.getInt("SAFE_PERIOD"))
                        .set("库存",e.getString("K_COUNT")).
                        set("日均用量",e.getString("WL_DAILY_USED"))
                        .set("单位",e.getString("WL_DW"));
                printData.add(newe);
        }
        // Tools.excelResult builds the response from the sheet name, the column titles and the
        // reshaped rows.
        return Tools.excelResult(sheetName, titles, printData);
    }

    /**
     * 创建包材方案(types)
     */
    @WebMethod("material/create_package_wl")
    public boolean create_package_wl(JsonParams qp) throws UnsupportedEncodingException {
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        String TYPE_ID = qp.getString("TYPE_ID");
        String WL_TYPE = qp.getString("WL_TYPE");
        // PRO_VALUES is a comma-separated list of "wlId@quantity" entries. For example,
        // "101@2,205@1" saves material 101 with quantity 2 and material 205 with quantity 1.
        List<String> ls = StringUtils2.splitList(PRO_VALUES, ",", true);
        // The delete runs only when at least one entry is present, so an empty PRO_VALUES leaves
        // the existing entries untouched.
        if(ls.size() > 0){
            // The delete runs before any save, so the scheme ends up with exactly the submitted
            // entries. If a quantity is not numeric, parseInt throws after the delete and any
            // earlier saves have already run.
            GlobalLogics.getWl().deleteAllPackageWlByCondition(TYPE_ID,WL_TYPE);//先删除之前在保存
            for (String l : ls) {
                List<String> single = StringUtils2.splitList(l, "@", true);
                final String wlId = single.get(0);
                // The material name is looked up by id for each entry and stored together with the
                // id and quantity.
                String wlName =  GlobalLogics.getWl().getExistsWlID(wlId).getString("WL_NAME");
                GlobalLogics.getWl().savePackageWl(TYPE_ID, wlId, Integer.parseInt(single.get(1)),wlName,WL_TYPE);
            }
        }
        // Returns true whether or not any entry was saved.
        return true;
    }

    /**
     * 获取所有已经选好的包材方案(types)
     */
    @WebMethod("material/all_group_package_wl")
    public RecordSet all_group_package_wl(JsonParams qp) throws UnsupportedEncodingException {

        return GlobalLogics.getWl().getAllPackageWlGroup();
    }

    /**
     * 获取所有的包材方案(types)左侧树结构
     */
    @WebMethod("material/all_group_package_material_type")
    public RecordSet allGroupPackageMaterialType(JsonParams qp) throws UnsupportedEncodingException {

        // Both valid and TYPE are required and are passed through unchanged to build the tree.
        String valid = qp.checkGetString("valid");
        String TYPE = qp.checkGetString("TYPE");

        return GlobalLogics.getWl().getAllPackageMaterialType(valid,TYPE);
    }
    /**
     * 获取包材配置(types)详情
     */
    @WebMethod("material/get_package_material_details")
    public Record getPackageMaterialDetails(JsonParams qp) throws UnsupportedEncodingException {

        String TYPE_ID = qp.getString("TYPE_ID");

        return GlobalLogics.getWl().getPackageMaterialDetails(TYPE_ID);
    }

    /**
     * 获取包材方案(types)视图
     */
    @WebMethod("material/get_package_material_view")
    public RecordSet getPackageMaterialView(JsonParams qp) throws UnsupportedEncodingException {

        String TYPE_ID = qp.getString("TYPE_ID");

        return GlobalLogics.getWl().getPackageMaterialView(TYPE_ID);
    }
    /**
     * 获取所有规格
     */
    @WebMethod("material/getSPEC")
    public RecordSet get_SPEC(JsonParams qp) throws UnsupportedEncodingException {


        return GlobalLogics.getWl().getSPEC();
    }

    /**
     * 获取所有销售渠道
     */
    @WebMethod("material/getChannel")
    public RecordSet get_channel(JsonParams qp) throws UnsupportedEncodingException {
        return GlobalLogics.getWl().getChannel();
    }

    /**
     * 获取所有规格型号
     */
    @WebMethod("material/getSKU")
    public RecordSet get_sku(JsonParams qp) throws UnsupportedEncodingException {
        return GlobalLogics.getWl().getSKU();
    }

    /**
     * 获取所有成品组
     */
    @WebMethod("material/getProductgroup")
    public RecordSet get_productgroup(JsonParams qp) throws UnsupportedEncodingException {
        return GlobalLogics.getWl().getProductgroup();
    }

    /**
     * 获取所有产品
     */
    @WebMethod("material/getProduct")
    public RecordSet get_product(JsonParams qp) throws UnsupportedEncodingException {

        return GlobalLogics.getWl().getProduct();
    }

    /**
     * 获取所有货向方
     */
    @WebMethod("material/getDeliver")
    public RecordSet get_deliver(JsonParams qp) throws UnsupportedEncodingException {

        return GlobalLogics.getWl().getDeliver();
    }

    /**
     * 获取所有是否活动
     */
    @WebMethod("material/getActive")
    public RecordSet get_active(JsonParams qp) throws UnsupportedEncodingException {

        return GlobalLogics.getWl().getActive();
    }

    /**
     * 创建包材方案(types)
     */
    @WebMethod("material/create_package_material_type")
    public boolean create_package_material(JsonParams qp) throws UnsupportedEncodingException {
        // The scheme id is generated on the server here, whereas the update handler takes TYPE_ID
        // from the request. The eight arrays are forwarded exactly as received.
        String TYPE_ID = String.valueOf(RandomUtils.generateId());
        String TYPE_NAME = qp.getString("typeName");
        JSONArray proIDs = qp.getArray("proIDs");
        JSONArray nactiveno = qp.getArray("nactiveno");
        JSONArray groupIDs = qp.getArray("groupIDs");
        JSONArray nmonth =  qp.getArray("nmonth");
        JSONArray channelIDs = qp.getArray("channelIDs");
        JSONArray nsku =  qp.getArray("nsku");
        JSONArray nspec =  qp.getArray("nspec");
        JSONArray deliverIDs =  qp.getArray("deliverIDs");

        return GlobalLogics.getWl().savePackageMaterialType(TYPE_ID, TYPE_NAME, proIDs, nactiveno, groupIDs, nmonth, channelIDs,
                nsku, nspec, deliverIDs);


    }

    /**
     * 更新包材方案(types)
     */
    @WebMethod("material/update_package_material_type")
    public boolean update_package_material(JsonParams qp) throws UnsupportedEncodingException {
        // Takes the same parameter set as create_package_material, except that the client supplies
        // the existing TYPE_ID.
        String TYPE_ID = qp.getString("TYPE_ID");
        String TYPE_NAME = qp.getString("typeName");
        JSONArray proIDs = qp.getArray("proIDs");
        JSONArray nactiveno = qp.getArray("nactiveno");
        JSONArray groupIDs = qp.getArray("groupIDs");
        JSONArray nmonth =  qp.getArray("nmonth");
        JSONArray channelIDs = qp.getArray("channelIDs");
        JSONArray nsku =  qp.getArray("nsku");
        JSONArray nspec =  qp.getArray("nspec");
        JSONArray deliverIDs =  qp.getArray("deliverIDs");
        return GlobalLogics.getWl().updatePackageMaterialType(TYPE_ID, TYPE_NAME, proIDs, nactiveno, groupIDs, nmonth, channelIDs,
                nsku, nspec, deliverIDs);

    }

    /**
     * 获取包材方案明细
     */
    @WebMethod("material/get_package_wl")
    public RecordSet get_package_wl(JsonParams qp) throws UnsupportedEncodingException {

        // The request is not read; null is passed as the single argument to the store.
        return GlobalLogics.getWl().getAllPackageWl(null);
    }

    /**
     * 获取所有物料（包材）列表
     */
    @WebMethod("material/all_wl_for_package_sel")
    public RecordSet all_wl_for_package_sel(JsonParams qp) throws UnsupportedEncodingException {
        // WL_TYPE_IDS defaults to "", while TYPE_ID is read without a default.
        String WL_TYPE_IDS = qp.getString("WL_TYPE_IDS", "");
        String TYPE_ID = qp.getString("TYPE_ID");
        return  GlobalLogics.getWl().getAllWlByPackageSel(WL_TYPE_IDS, TYPE_ID);
    }

    /**
     * 修改包材方案是否有效
     */
    @WebMethod("material/change_valid")
    public boolean changeValid(JsonParams qp) throws UnsupportedEncodingException {
        String VALID = qp.getString("VALID");
        String TYPE_ID = qp.getString("TYPE_ID");
        // VALID and TYPE_ID are forwarded as strings with no checks; the boolean result comes
        // straight from the store.
        return GlobalLogics.getWl().changeValid(VALID, TYPE_ID);

    }
    /**
     * 复制包材方案配置(item)
     */
    @WebMethod("material/copy_config")
    public boolean copyConfig(JsonParams qp) throws UnsupportedEncodingException {
        String TYPE_ID = qp.getString("TYPE_ID");


        // Only TYPE_ID is read; the store performs the copy and returns its own result.
        return GlobalLogics.getWl().copyConfig(TYPE_ID);

    }

}
