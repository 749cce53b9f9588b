/*
 * Exposes product and product-group administration as named web methods. Each method reads its
 * parameters from QueryParams, defaults or converts them, and hands the work to the SysProduct
 * logic from GlobalLogics. Almost every method first calls PortalContext to set up the request
 * context. Methods that change a product's memo, pictures, sort order or existence then ask the
 * mall product logic to rebuild that product's static file. init must run before the image-upload
 * methods, because it creates the picture storage they write into. Two static helpers turn text
 * into a QR-code PNG that is uploaded through Constants, and read a QR code back from a locally
 * stored image.
 */
package com.mirifen.repertory.product;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.sfs.local.LocalSFS;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysProductServlet extends WebMethodServlet {

    /**
     * Picture storage used by the image-upload methods. init creates it from a class name held in
     * configuration, and EncodeToFile and DecodeFromFile expect the storage passed to them to be a
     * LocalSFS.
     */
    private StaticFileStorage proImgStorage;
    /**
     * URL format with one %s placeholder, read from configuration in init.
     */
    private String proImgPattern;

    protected final Logger log = LoggerFactory.getLogger(SysProductServlet.class);

    /**
     * Reads the global configuration, runs the parent servlet setup, then builds the picture
     * storage reflectively from "service.servlet.proImgStorage" and initialises it. An empty or
     * unknown class name fails here, so the servlet does not start.
     */
    public void init() throws ServletException {
        Configuration conf = GlobalConfig.get();
        super.init();

        proImgStorage = (StaticFileStorage) ClassUtils2
                .newInstance((String) conf.getString("service.servlet.proImgStorage", ""));
        proImgStorage.init();

        this.proImgPattern = conf.getString("service.proImgPattern", "http://" +
                conf.getString("server.host", "localhost") + "/proImgStorage/%s");
    }

    /**
     * Saves one link from a sold product to an SC product, with the required integer COUNT, and
     * returns the logic layer's result unchanged.
     */
    @WebMethod("sysproduct/save_sold_sc_product")
    public boolean save_sold_sc_product(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String SOLD_PRO_ID = qp.checkGetString("SOLD_PRO_ID");
        String SC_PRO_ID = qp.checkGetString("SC_PRO_ID");
        int COUNT = (int) qp.checkGetInt("COUNT");
        boolean s = GlobalLogics.getSysProduct().saveProductMetra(SOLD_PRO_ID, SC_PRO_ID, COUNT);
        return s;
    }

    /**
     * Has the logic layer recompute every product's metra links in one call, with no parameters
     * besides the context.
     */
    @WebMethod("sysproduct/save_all_product_metra")
    public boolean save_all_product_metra(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        boolean s = GlobalLogics.getSysProduct().saveAllProductMetra();
        return s;
    }

    /**
     * Changes one product's code and wraps the boolean result in BackResult.success, not in the
     * bare boolean the neighbouring methods return.
     */
    @WebMethod("sysproduct/update_productCode")
    public Object update_productCode(HttpServletRequest req, QueryParams q) {
        PortalContext.getContext(req, q, true, false);
        String PRO_CODE = q.checkGetString("PRO_CODE");
        String proId = q.checkGetString("PRO_ID");
        boolean s = GlobalLogics.getSysProduct().updateProductCode(proId, PRO_CODE);

        return BackResult.success(s);

    }

    /**
     * Always rejects the call with a ServerException whose message asks the user to refresh the
     * create page. No product is ever created through this endpoint.
     */
    @WebMethod("sysproduct/create_product")
    public boolean create_product(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        throw new ServerException("请刷新您的创建页面");
    }

    /**
     * Always rejects the call with a ServerException asking the user to refresh the edit page.
     * Nothing is updated.
     */
    @WebMethod("sysproduct/update_product")
    public boolean update_product(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        throw new ServerException("请刷新您的更改页面");
    }

    /**
     * Stores a product's memo detail. A missing MEMO_DETAIL is stored as an empty string, not
     * rejected.
     */
    @WebMethod("sysproduct/update_memo_detail")
    public boolean update_memo_detail(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, false);
        String PRO_ID = qp.checkGetString("PRO_ID");
        String MEMO_DETAIL = qp.getString("MEMO_DETAIL", "");
        boolean b = GlobalLogics.getSysProduct().updateProductMemoDetail(PRO_ID, MEMO_DETAIL);
        // The static product file is rebuilt only after the update succeeds, so a failed update
        // leaves the published file as it was.
        if (b) {
            GlobalLogics.getMallProductLogic().buildProductFile(PRO_ID, "");
        }
        return b;
    }

    /**
     * Group counterpart of update_memo_detail. It does not rebuild any static file after saving.
     */
    @WebMethod("sysproduct/update_memo_group_detail")
    public boolean update_memo_group_detail(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, false);
        String GROUP_ID = qp.checkGetString("GROUP_ID");
        String MEMO_DETAIL = qp.getString("MEMO_DETAIL", "");
        boolean b = GlobalLogics.getSysProduct().updateGroupMemoDetail(GROUP_ID, MEMO_DETAIL);
        return b;
    }

    /**
     * Returns the memo-detail record for the required PRO_ID as the logic layer builds it.
     */
    @WebMethod("sysproduct/product_get_memo_detail")
    public Record product_get_memo_detail(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String PRO_ID = qp.checkGetString("PRO_ID");
        return GlobalLogics.getSysProduct().getProMemoDetail(PRO_ID);
    }

    /**
     * Deletes a product and, if that succeeds, rebuilds its static file so the published copy
     * reflects the deletion.
     */
    @WebMethod("sysproduct/delete_product")
    public boolean delete_product(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String PRO_ID = qp.checkGetString("PRO_ID");
        boolean b = GlobalLogics.getSysProduct().deleteProduct(PRO_ID);
        if (b) {
            GlobalLogics.getMallProductLogic().buildProductFile(PRO_ID, "");
        }
        return b;
    }

    @WebMethod("sysproduct/product_get_single")
    public Record product_get_single(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String PRO_ID = qp.checkGetString("PRO_ID");
        return GlobalLogics.getSysProduct().getSingleProductBase(PRO_ID);
    }

    /**
     * Lists all product types. It takes no filter parameters.
     */
    @WebMethod("sysproduct/get_all_pro_types")
    public RecordSet get_all_pro_types(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);

        return GlobalLogics.getSysProduct().getAllProTypes();
    }

    /**
     * Builds a paged, filtered product list. The string filters default to "999" (PRO_NAME to
     * empty) and PRO_STATE to 999, and the logic layer receives these defaults as they are.
     */
    @WebMethod("sysproduct/product_get_page_list")
    public Record product_get_page_list(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String PRO_CODE = qp.getString("PRO_CODE", "999");
        String PRO_TYPE = qp.getString("PRO_TYPE", "999");
        String PRO_SPEC = qp.getString("PRO_SPEC", "999");
        String PRO_NAME = qp.getString("PRO_NAME", "");
        int PRO_STATE = (int) qp.getInt("PRO_STATE", 999);

        // PAGE is read as an integer only when present. An absent or empty PAGE gives 0, and an
        // absent COUNT gives 20, so a request with neither asks for page 0 with 20 rows.
        String p = qp.getString("PAGE", "");
        int PAGE = 0;
        if (!p.equals("")) {
            PAGE = (int) qp.getInt("PAGE", 0);
        }

        String c = qp.getString("COUNT", "");
        int COUNT = 0;
        if (!c.equals("")) {
            COUNT = (int) qp.getInt("COUNT", 20);
        } else {
            COUNT = 20;
        }

        return GlobalLogics.getSysProduct().getProductPageList(PRO_CODE, PRO_TYPE, PRO_SPEC, PRO_NAME, PRO_STATE,
                PAGE, COUNT);
    }

    /**
     * Extends product_get_page_list by attaching to each row its metra SC records ("METRAS") and
     * their summed COUNT. It runs the same context setup again inside the delegated call.
     */
    @WebMethod("sysproduct/product_get_page_list_metra")
    public Record product_get_page_list_metra(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        Record r = product_get_page_list(req, qp);
        // The page record carries its rows as JSON under "DATAS". They are parsed here so each row
        // can be edited, then written back at the end.
        RecordSet recs = RecordSet.fromJson(r.getString("DATAS"));
        // One metra query per row. If a row has links with COUNT 2 and 3, its COUNT becomes 5, and
        // a row with no links gets 0, replacing any COUNT the row already had.
        for (Record rec : recs) {
            int COUNT = 0;
            RecordSet metras = GlobalLogics.getSysProduct().getProMetraSc(rec.getString("PRO_ID"));
            rec.put("METRAS", metras);
            for (Record m : metras) {
                COUNT += m.getInt("COUNT");
            }

            rec.put("COUNT", COUNT);
        }

        // Replaces the JSON "DATAS" with the edited RecordSet, so the response carries the
        // enriched rows.
        r.put("DATAS", recs);

        return r;

    }

    /**
     * Lists products for choosing metra links for the given sold product.
     */
    @WebMethod("sysproduct/product_get_sel_metra")
    public RecordSet product_get_sel_metra(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String SOLD_PRO_ID = qp.checkGetString("SOLD_PRO_ID");

        return GlobalLogics.getSysProduct().getAllProductByMetraSel(SOLD_PRO_ID);
    }

    /**
     * Lists products for the product package of the given plan.
     */
    @WebMethod("sysproduct/product_get_plan_product_package")
    public RecordSet product_get_plan_product_package(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        return GlobalLogics.getSysProduct().getAllProductByPlanProductPackageSel(PLAN_ID);
    }

    /**
     * Replaces the whole metra list of a sold product. PRO_VALUES is a comma-separated list of
     * "productId@count" pairs.
     */
    @WebMethod("sysproduct/product_set_metra")
    public boolean product_set_metra(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String SOLD_PRO_ID = qp.checkGetString("SOLD_PRO_ID");
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        // If the split list is empty, nothing is cleared or saved and the method still returns
        // true.
        List<String> ls = StringUtils2.splitList(PRO_VALUES, ",", true);
        if (ls.size() > 0) {
            // 先全部清空 然后赋新值
            GlobalLogics.getSysProduct().deleteProductMetra(SOLD_PRO_ID, "");
            // Existing links were cleared before this loop, so for "A@2,B@0" only A is saved with
            // 2 and B ends up unlinked. Each pair needs an "@" and an integer count, or get(1) or
            // parseInt throws partway through, after the clear.
            for (String l : ls) {
                List<String> single = StringUtils2.splitList(l, "@", true);

                if (Integer.parseInt(single.get(1)) > 0) {
                    GlobalLogics.getSysProduct().saveProductMetra(SOLD_PRO_ID, single.get(0),
                            Integer.parseInt(single.get(1)));
                }
            }

        }
        return true;

    }

    /**
     * Lists products for editing the sold item SOLD_ID. The web name differs from the Java method
     * name.
     */
    @WebMethod("sysproduct/product_all_for_sold_edit")
    public RecordSet product_get_all(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String SOLD_ID = qp.checkGetString("SOLD_ID");
        return GlobalLogics.getSysProduct().getAllProductsForSoldEdit(SOLD_ID);
    }

    /**
     * Returns the production-enabled product list wrapped in BackResult.data.
     */
    @WebMethod("sysproduct/getProductionEnableList")
    public Object getProductionEnableList(HttpServletRequest req, QueryParams qp){
        PortalContext.getContext(req, qp, true, true);
        RecordSet list =  GlobalLogics.getSysProduct().getProductionEnableList();
        return BackResult.data(list);
    }

    /**
     * Lists products for the BOM edit screen, with no parameters.
     */
    @WebMethod("sysproduct/product_all_for_bom_edit")
    public RecordSet product_all_for_bom_edit(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        return GlobalLogics.getSysProduct().getAllProductsForBomEdit();
    }

    /**
     * Lists products only, filtered by PRO_TYPE_ID, which defaults to "999" when absent.
     */
    @WebMethod("sysproduct/product_all")
    public RecordSet product_all(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String PRO_TYPE_ID = qp.getString("PRO_TYPE_ID", "999");

        return GlobalLogics.getSysProduct().getAllProductsOnly("", PRO_TYPE_ID);
    }

    /**
     * Returns all products from the ProStorage logic, not from SysProduct, passing an empty
     * filter.
     */
    @WebMethod("sysproduct/product_all_yogurt")
    public RecordSet product_all_snake(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        return GlobalLogics.getProStorage().getAllProduct("");
    }

    /**
     * Lists products for plans, sorted by the logic layer by product state. Two fixed product ids
     * and every product whose PRO_TYPE equals Constants.PRO_TYPE_CARDS are removed in place.
     */
    @WebMethod("sysproduct/product_all_for_plan")
    public RecordSet product_all_for_plan(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        // 去掉两个指定商品和卡类商品
        RecordSet recs = GlobalLogics.getSysProduct().getAllProducts_sortProState("");
        // After a remove the index is stepped back, so the element that moved into slot i is also
        // checked. Removing at i=3 sets i to 2, and the loop increment brings it back to 3.
        for (int i = 0; i < recs.size(); i++) {
            Record e = recs.get(i);
            String proId = e.getString("PRO_ID");
            if ("3078168477303086047".equals(proId) || "3078168254229825903".equals(proId)) {
                recs.remove(i);
                i--;
            } else {
                if (Constants.PRO_TYPE_CARDS.equals(e.getString("PRO_TYPE"))) {
                    recs.remove(i);
                    i--;
                }
            }
        }


        return recs;
    }

    /**
     * Lists products for editing the given plan.
     */
    @WebMethod("sysproduct/product_all_for_plan_edit")
    public RecordSet product_all_for_plan_edit(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        return GlobalLogics.getSysProduct().getAllProductsForPlanEdit(PLAN_ID);
    }

    /**
     * Lists products for finishing the given plan.
     */
    @WebMethod("sysproduct/product_all_for_plan_finish")
    public RecordSet product_all_for_plan_finish(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        return GlobalLogics.getSysProduct().getAllProductsForPlanFinish(PLAN_ID);
    }

    /**
     * Lists products for the plan trans-to step of the given plan.
     */
    @WebMethod("sysproduct/product_all_for_plan_trans_to")
    public RecordSet product_all_for_plan_trans_to(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        return GlobalLogics.getSysProduct().getAllProductsForPlanTransTo(PLAN_ID);
    }

    /**
     * Lists products for the allocation package identified by ALLO_CODE.
     */
    @WebMethod("sysproduct/product_all_for_allocation_package")
    public RecordSet product_all_for_allocation_package(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String ALLO_CODE = qp.checkGetString("ALLO_CODE");
        return GlobalLogics.getSysProduct().getAllProductsForAlloPackage(ALLO_CODE);
    }

    /**
     * Paged product list for kc. It uses the same filter and paging defaults as
     * product_get_page_list, without PRO_STATE, and also hands the Context to the logic layer.
     */
    @WebMethod("sysproduct/product_get_page_list_for_kc")
    public Record wl_get_page_list_for_kc(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        Context ctx = PortalContext.getContext(req, qp, true, true);

        String PRO_CODE = qp.getString("PRO_CODE", "999");
        String PRO_TYPE = qp.getString("PRO_TYPE", "999");
        String PRO_SPEC = qp.getString("PRO_SPEC", "999");
        String PRO_NAME = qp.getString("PRO_NAME", "");

        // An absent PAGE gives 0 and an absent COUNT gives 20, as in product_get_page_list.
        String p = qp.getString("PAGE", "");
        int PAGE = 0;
        if (!p.equals("")) {
            PAGE = (int) qp.getInt("PAGE", 0);
        }

        String c = qp.getString("COUNT", "");
        int COUNT = 0;
        if (!c.equals("")) {
            COUNT = (int) qp.getInt("COUNT", 20);
        } else {
            COUNT = 20;
        }

        return GlobalLogics.getSysProduct().getProPageListForKc(PRO_CODE, PRO_TYPE, PRO_SPEC, PRO_NAME, PAGE, COUNT,
                ctx);
    }

    /**
     * Uploads one picture for a product under a new random file name, records it, and rebuilds the
     * product's static file. PIC_TYPE 1 is a list picture and 2 a detail picture.
     */
    @WebMethod("sysproduct/update_pro_img")
    public boolean update_pro_img(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req, qp, true, false);

        int PIC_TYPE = (int) qp.checkGetInt("PIC_TYPE");// 1商品列表图 2商品详情图
        String PRO_ID = qp.checkGetString("PRO_ID");
        // 接收文件
        FileItem file_item = qp.checkGetFile("Filedata");

        // An empty or missing upload is rejected with ServerException code 20115.
        if (file_item != null && file_item.getSize() > 0) {
            // Keeps only the part after the last backslash, so "C:\pics\a.jpg" becomes "a.jpg". A
            // name without a backslash is kept whole, because lastIndexOf gives -1 and the
            // substring starts at 0.
            String fileName = file_item.getName().substring(file_item.getName().lastIndexOf("\\") + 1,
                    file_item.getName().length());

            // 获取扩展名
            String expName = "";
            // The extension is the text after the last dot: "a.jpg" gives "jpg", and "README"
            // gives an empty extension.
            if (fileName.contains(".")) {
                expName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }
            // 新文件名
            String new_file_name = Long.toString(RandomUtils.generateId());
            // 上传文件
           Constants.uploadProImg(PIC_TYPE, file_item, this.proImgStorage, new_file_name, expName);

            // The picture record id is generated separately from the stored file name. The last
            // argument, 99, is passed as is to saveProductPics.
            String PIC_ID = String.valueOf(RandomUtils.generateId());
            boolean b = GlobalLogics.getSysProduct().saveProductPics(PIC_ID, PRO_ID, fileName, new_file_name, expName,
                    PIC_TYPE, 99);

            // For list pictures (type 1), every other picture record of the product is deleted
            // once the new one is saved, so the new record remains the only one kept by that call.
            // Detail pictures accumulate.
            if (b && PIC_TYPE == 1) { // 如果有新图片 删除旧图片
                GlobalLogics.getSysProduct().deleteProductPicsNotMine(PRO_ID, PIC_ID);
            }
            // A failure while rebuilding the static file is swallowed, so the caller still gets
            // the save result.
            if (b) { // 重建主页显示用的静态文件
                try {
                    GlobalLogics.getMallProductLogic().buildProductFile(PRO_ID, "");

                } catch (Exception e) {

                }
            }
            return b;
        } else {
            throw new ServerException(20115, "must upload images");
        }

    }

    /**
     * Group version of update_pro_img. It reads the group id from the PRO_ID parameter, and it
     * neither removes older pictures nor rebuilds any static file.
     */
    @WebMethod("sysproduct/update_group_img")
    public boolean update_group_img(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req, qp, true, false);

        int PIC_TYPE = (int) qp.checkGetInt("PIC_TYPE");// 1商品列表图 2商品详情图
        String PRO_ID = qp.checkGetString("PRO_ID");

        // 接收文件
        FileItem file_item = qp.checkGetFile("Filedata");

        // Same rules as update_pro_img: an empty upload gives code 20115, and the file name and
        // extension are cut the same way.
        if (file_item != null && file_item.getSize() > 0) {
            String fileName = file_item.getName().substring(file_item.getName().lastIndexOf("\\") + 1,
                    file_item.getName().length());

            // 获取扩展名
            String expName = "";
            if (fileName.contains(".")) {
                expName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }

            // 新文件名
            String new_file_name = Long.toString(RandomUtils.generateId());

            // 上传文件
          Constants.uploadProImg(PIC_TYPE, file_item, this.proImgStorage, new_file_name, expName);

            String PIC_ID = String.valueOf(RandomUtils.generateId());

            boolean b = GlobalLogics.getSysProduct().saveProductPics(PIC_ID, PRO_ID, fileName, new_file_name, expName,
                    PIC_TYPE, 99);

            return b;
        } else {
            throw new ServerException(20115, "must upload images");
        }

    }

    /**
     * Lists a product's pictures. PIC_TYPE defaults to 9, which per the inline note means all
     * types.
     */
    @WebMethod("sysproduct/all_pro_img")
    public RecordSet all_pro_img(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req, qp, true, false);
        int PIC_TYPE = (int) qp.getInt("PIC_TYPE", 9);// 9所有图，其他的 1商品列表图 2商品详情图
        String PRO_ID = qp.checkGetString("PRO_ID");

        return (GlobalLogics.getSysProduct().getAllProPics(PRO_ID, PIC_TYPE));
    }




    /**
     * Returns a group's pictures, base record and product count in one record, under "picList",
     * "groupInfo" and "groupNum". It sets up context through getMallContext, which also takes the
     * response.
     */
    @WebMethod("sysproduct/getGroupInfo")
    public Record getGroupInfo(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws IOException {

        PortalContext.getMallContext(req,response, qp, true, false);
        int PIC_TYPE = (int) qp.getInt("PIC_TYPE", 9);// 9所有图，其他的 1商品列表图 2商品详情图
        String PRO_ID = qp.checkGetString("GROUP_ID");
        Record result = new Record();
        RecordSet recordSet = GlobalLogics.getSysProduct().getAllProPics(PRO_ID, PIC_TYPE);
        for (Record item : recordSet) {
            item.put("HEAD_IMG_S","http://" + GlobalConfig.get().getString("server.web.host") + item.getString("HEAD_IMG_S",""));
            item.put("HEAD_IMG_O","http://" + GlobalConfig.get().getString("server.web.host") + item.getString("HEAD_IMG_O",""));
            item.put("HEAD_IMG_L","http://" + GlobalConfig.get().getString("server.web.host") + item.getString("HEAD_IMG_L",""));
        }
        result.put("picList",recordSet);

        result.put("groupInfo",GlobalLogics.getSysProduct().getSingleGroupBase(PRO_ID));
        result.put("groupNum",GlobalLogics.getSysProduct().getAllGroupProduct(PRO_ID));

        return result;
    }




    /**
     * Lists a group's pictures through the same picture query as products, keyed by GROUP_ID.
     */
    @WebMethod("sysproduct/all_group_img")
    public RecordSet all_group_img(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req, qp, true, false);
        int PIC_TYPE = (int) qp.getInt("PIC_TYPE", 9);// 9所有图，其他的 1商品列表图 2商品详情图
        String GROUP_ID = qp.checkGetString("GROUP_ID");

        return (GlobalLogics.getSysProduct().getAllProPics(GROUP_ID, PIC_TYPE));

    }

    /**
     * Deletes a picture by the part of PIC_NOW_NAME before the first underscore: "123_s.jpg"
     * passes "123", and a name with no underscore passes the whole string.
     */
    @WebMethod("sysproduct/pro_pic_delete")
    public boolean pro_pic_delete(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String PIC_NOW_NAME = qp.checkGetString("PIC_NOW_NAME");
        String[] a = PIC_NOW_NAME.split("_");
        return GlobalLogics.getSysProduct().deleteProductPics(a[0]);
    }

    /**
     * Same as pro_pic_delete, using the same product-picture delete for group pictures.
     */
    @WebMethod("sysproduct/group_pic_delete")
    public boolean group_pic_delete(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String PIC_NOW_NAME = qp.checkGetString("PIC_NOW_NAME");
        String[] a = PIC_NOW_NAME.split("_");
        return GlobalLogics.getSysProduct().deleteProductPics(a[0]);
    }

    /**
     * Stores an estimate for one product: required date, count and KW_ID, passed straight through
     * to the logic layer.
     */
    @WebMethod("sysproduct/pro_update_esti")
    public boolean update_esti(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req, qp, true, false);
        String ESM_DATE = qp.checkGetString("ESM_DATE");
        int PRO_COUNT = (int) qp.checkGetInt("PRO_COUNT");
        String PRO_ID = qp.checkGetString("PRO_ID");
        String KW_ID = qp.checkGetString("KW_ID");

        return GlobalLogics.getSysProduct().updateProductEstimate(PRO_ID, ESM_DATE, PRO_COUNT, KW_ID);
    }

    /**
     * Lists product estimates filtered by product, type and time range. PRO_TYPE_ID defaults to
     * "999" and the other filters to empty.
     */
    @WebMethod("sysproduct/pro_all_esti")
    public RecordSet pro_all_esti(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, false);
        String PRO_ID = qp.getString("PRO_ID", "");//查询需要
        String PRO_TYPE_ID = qp.getString("PRO_TYPE_ID", "999");//查询需要
        String START_TIME = qp.getString("START_TIME", "");//查询需要
        String END_TIME = qp.getString("END_TIME", "");//查询需要

        // Date-only bounds are widened to whole days: a day value D becomes "D 00:00:00" as start
        // and "D 23:59:59" as end. Empty bounds stay empty.
        try {
            if (!START_TIME.equals(""))
                START_TIME = START_TIME + " 00:00:00";
            if (!END_TIME.equals(""))
                END_TIME = END_TIME + " 23:59:59";
        } catch (Exception e) {

        }

        return GlobalLogics.getSysProduct().getAllProductEstimate(PRO_TYPE_ID, PRO_ID, START_TIME, END_TIME);

    }

    /**
     * Returns the products listed in IDS for printing, with an empty IDS when absent.
     */
    @WebMethod("sysproduct/print_qrcode")
    public RecordSet print_qrcode(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, false);
        String IDS = qp.getString("IDS", "");//查询需要

        return GlobalLogics.getSysProduct().getAllProductsForPrint(IDS);

    }

    /**
     * Estimate trend over a time range. Both bounds are widened to whole days as in pro_all_esti.
     */
    @WebMethod("sysproduct/pro_all_trend")
    public RecordSet pro_all_trend(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, false);

        String START_TIME = qp.getString("START_TIME", "");//查询需要
        String END_TIME = qp.getString("END_TIME", "");//查询需要

        try {
            if (!START_TIME.equals(""))
                START_TIME = START_TIME + " 00:00:00";
            if (!END_TIME.equals(""))
                END_TIME = END_TIME + " 23:59:59";
        } catch (Exception e) {

        }

        return GlobalLogics.getSysProduct().getAllProductEstimateTrend(START_TIME, END_TIME);

    }

    /**
     * Sold trend for selected products. PRO_IDS defaults to "999" and PRO_TYPE_ID to "1" when
     * absent.
     */
    @WebMethod("sysproduct/pro_all_trend_one_day")
    public RecordSet pro_all_trend_one_day(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, false);

        String START_TIME = qp.getString("START_TIME", "");//查询需要
        String END_TIME = qp.getString("END_TIME", "");//查询需要

        try {
            if (!START_TIME.equals(""))
                START_TIME = START_TIME + " 00:00:00";
            if (!END_TIME.equals(""))
                END_TIME = END_TIME + " 23:59:59";
        } catch (Exception e) {

        }

        String PRO_IDS = qp.getString("PRO_IDS", "999");//查询需要
        String PRO_TYPE_ID = qp.getString("PRO_TYPE_ID", "1");//查询需要

        return GlobalLogics.getSysProduct().getAllProductSoldTrendOneProduct(PRO_IDS, PRO_TYPE_ID, START_TIME,
                END_TIME);

    }


    /**
     * Dashboard sold figures over a range whose non-empty bounds are widened to whole days.
     */
    @WebMethod("sysproduct/pro_all_trend_dashboard_sold")
    public RecordSet pro_all_trend_dashboard_sold(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, false);

        String START_TIME = qp.getString("START_TIME", "");//查询需要
        String END_TIME = qp.getString("END_TIME", "");//查询需要

        try {
            if (!START_TIME.equals(""))
                START_TIME = START_TIME + " 00:00:00";
            if (!END_TIME.equals(""))
                END_TIME = END_TIME + " 23:59:59";
        } catch (Exception e) {

        }

        return GlobalLogics.getSysProduct().getAllProductTrendDashboardSold(START_TIME, END_TIME);

    }

    /**
     * Sold trend filtered by channel, order source, product, display content and CORB, which
     * defaults to "C". The XSRQ1 and XSRQ2 bounds are widened to whole days like the other ranges.
     */
    @WebMethod("sysproduct/pro_all_trend_sold")
    public RecordSet getAllProductTrendSold(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, false);

        String CHANNEL_IDS = qp.getString("CHANNEL_IDS", "");//查询需要
        String ORDER_SOURCES = qp.getString("ORDER_SOURCES", "");//查询需要
        String XSRQ1 = qp.getString("XSRQ1", "");//查询需要
        String XSRQ2 = qp.getString("XSRQ2", "");//查询需要
        String PRO_IDS = qp.getString("PRO_IDS", "");//查询需要
        String SHOW_CONTENT = qp.getString("SHOW_CONTENT", "1");//查询需要
        String CORB = qp.getString("CORB", "C");//查询需要

        try {
            if (!XSRQ1.equals(""))
                XSRQ1 = XSRQ1 + " 00:00:00";
            if (!XSRQ2.equals(""))
                XSRQ2 = XSRQ2 + " 23:59:59";
        } catch (Exception e) {

        }
        return GlobalLogics.getSysProduct().getAllProductTrendSold(CHANNEL_IDS, ORDER_SOURCES, XSRQ1, XSRQ2, PRO_IDS, SHOW_CONTENT, CORB);

    }


    /**
     * Dashboard th figures over a whole-day-widened time range.
     */
    @WebMethod("sysproduct/pro_all_trend_dashboard_th")
    public RecordSet pro_all_trend_dashboard_th(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, false);

        String START_TIME = qp.getString("START_TIME", "");//查询需要
        String END_TIME = qp.getString("END_TIME", "");//查询需要

        try {
            if (!START_TIME.equals(""))
                START_TIME = START_TIME + " 00:00:00";
            if (!END_TIME.equals(""))
                END_TIME = END_TIME + " 23:59:59";
        } catch (Exception e) {

        }

        return GlobalLogics.getSysProduct().getAllProductTrendDashboardTh(START_TIME, END_TIME);

    }

    /**
     * Daily dashboard sold figures over a time range.
     */
    @WebMethod("sysproduct/pro_all_trend_dashboard_sold_daily")
    public RecordSet pro_all_trend_dashboard_sold_daily(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, false);

        String START_TIME = qp.getString("START_TIME", "");//查询需要
        String END_TIME = qp.getString("END_TIME", "");//查询需要

        // Unlike its sibling trend endpoints, the START_TIME and END_TIME values are passed
        // unchanged, without the day-start and day-end suffixes.
        return GlobalLogics.getSysProduct().getAllProductTrendDashboardSoldDaily(START_TIME, END_TIME);

    }

    /**
     * Dashboard ch figures over a whole-day-widened time range.
     */
    @WebMethod("sysproduct/pro_all_trend_dashboard_ch")
    public RecordSet pro_all_trend_dashboard_ch(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, false);

        String START_TIME = qp.getString("START_TIME", "");//查询需要
        String END_TIME = qp.getString("END_TIME", "");//查询需要

        try {
            if (!START_TIME.equals(""))
                START_TIME = START_TIME + " 00:00:00";
            if (!END_TIME.equals(""))
                END_TIME = END_TIME + " 23:59:59";
        } catch (Exception e) {

        }

        return GlobalLogics.getSysProduct().getAllProductTrendDashboardCh(START_TIME, END_TIME);

    }




    /**
     * Encodes content as a QR code, renders it as a PNG in memory, and uploads it through
     * Constants.uploadFileOSS under PRO_IMG_STORAGE with the given file name. Any exception inside
     * is printed and not rethrown, so callers get no signal that the upload failed.
     */
    public static void EncodeToFile(StaticFileStorage storage, String content, String fileName)
            throws WriterException, IOException {
        Configuration conf = GlobalConfig.get();

        // Width and height come from configuration and default to 200 pixels each.
        int width = (int) conf.getInt("service.packageImg.width", 200);
        int height = (int) conf.getInt("service.packageImg.height", 200);
        String format = conf.getString("service.packageImg.format", "png");
        // 把文本内容转为二维码
        try {
            // The cast requires the storage to be a LocalSFS. Any other storage type throws, and
            // the catch below turns that into a printed stack trace.
            String path = ((LocalSFS) storage).directory;
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            @SuppressWarnings("rawtypes")
            Map hints = new HashMap<>();
            // 设置编码
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // 把文本内容转为二维码
            BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            File file = new File(path, fileName);

            // MatrixToImageWriter turns the bit matrix into an image with one pixel per matrix
            // cell, at the requested size.
            BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);

            // The PNG is written to a byte buffer and reopened as an input stream, so the upload
            // reads from memory rather than from a file.
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            ImageOutputStream imOut = ImageIO.createImageOutputStream(bs);
            ImageIO.write(image, "png", imOut);
            InputStream is = new ByteArrayInputStream(bs.toByteArray());
            //放到oss中
            Constants.uploadFileOSS(is, AliyunOSSDir.PRO_IMG_STORAGE,fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 把二维码转换为String
    public static String DecodeFromFile(StaticFileStorage storage, String fileName) {
        // Reads a QR code from an image in the local storage directory and returns its text. It
        // returns an empty string when the file cannot be read or no code is found.
        try {
            // The directory and file name are joined with no separator, so the directory value
            // must end with one for the path to resolve.
            String fullFilePath = ((LocalSFS) storage).directory + fileName;
            // 读取图片
            BufferedImage image = ImageIO.read(new File(fullFilePath));
            LuminanceSource source = new BufferedImageLuminanceSource(image);
            // HybridBinarizer turns the grey levels into black and white using local thresholds
            // before decoding.
            Binarizer binarizer = new HybridBinarizer(source);
            BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
            Map<DecodeHintType, Object> hints = new HashMap<>();
            // 设置二维码内容的编码
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            // MultiFormatReader tries the formats it supports and throws NotFoundException when
            // none decodes. That case returns "" below, like an I/O failure.
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**********************************************************************************************************************************************
     * 以下为组合商品表操作
     **********************************************************************************************************************************************/

    @WebMethod("sysproduct/create_product_group")
    public boolean create_product_group(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        // Creates a product group under a newly generated GROUP_ID. Name and other name are
        // required, and prices default to "0.00" when absent.
        PortalContext.getContext(req, qp, true, true);

        String GROUP_ID = String.valueOf(RandomUtils.generateId());
        String GROUP_NAME = qp.checkGetString("GROUP_NAME");
        String GROUP_OTHER_NAME = qp.checkGetString("GROUP_OTHER_NAME");

        String SALE_PRICE = qp.getString("SALE_PRICE", "0.00");
        String PRICE = qp.getString("PRICE", "0.00");

        String GROUP_UNIT = qp.getString("GROUP_UNIT", "");
        String SUMMARY = qp.getString("SUMMARY", "");

        // Absent limit values default to 0 and are passed as is. What 0 means is left to
        // saveProductGroup.
        int limitCount = (int) qp.getInt("LIMIT_COUNT", 0);
        int limitBuyCount = (int) qp.getInt("LIMIT_BUY_COUNT", 0);
        String LIST_TEMPLATE_FILE = qp.getString("LIST_TEMPLATE_FILE");
        String DETAIL_TEMPLATE_FILE = qp.getString("DETAIL_TEMPLATE_FILE");

        boolean b = GlobalLogics.getSysProduct().saveProductGroup(GROUP_ID, GROUP_NAME, GROUP_OTHER_NAME, SALE_PRICE,
                PRICE, GROUP_UNIT, SUMMARY, limitCount, limitBuyCount, LIST_TEMPLATE_FILE, DETAIL_TEMPLATE_FILE);

        return b;
    }

    /**
     * Updates an existing group's fields, including template id, show state and split-price mode,
     * each defaulting to 0 when absent.
     */
    @WebMethod("sysproduct/update_product_group_info")
    public boolean update_product_group_info(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);

        String GROUP_ID = qp.checkGetString("GROUP_ID");
        String GROUP_NAME = qp.checkGetString("GROUP_NAME");
        String GROUP_OTHER_NAME = qp.checkGetString("GROUP_OTHER_NAME");

        String SALE_PRICE = qp.getString("SALE_PRICE", "0.00");
        String PRICE = qp.getString("PRICE", "0.00");
        Integer SPLIT_PRICE_MODE = (int) qp.getInt("SPLIT_PRICE_MODE", 0);

        String GROUP_UNIT = qp.getString("GROUP_UNIT", "");
        String SUMMARY = qp.getString("SUMMARY", "");

        int limitCount = (int) qp.getInt("LIMIT_COUNT", 0);
        int limitBuyCount = (int) qp.getInt("LIMIT_BUY_COUNT", 0);
        String LIST_TEMPLATE_FILE = qp.getString("LIST_TEMPLATE_FILE");
        String DETAIL_TEMPLATE_FILE = qp.getString("DETAIL_TEMPLATE_FILE");

        // An empty or missing MODULE_TEMPLATE_ID or SHOW_STATE becomes 0. Any other value must
        // parse as an integer, or Integer.valueOf throws NumberFormatException.
        Integer MODULE_TEMPLATE_ID = ("".equals(qp.getString("MODULE_TEMPLATE_ID", ""))) ? 0
                : Integer.valueOf(qp.getString("MODULE_TEMPLATE_ID", ""));
        Integer SHOW_STATE = ("".equals(qp.getString("SHOW_STATE", ""))) ? 0
                : Integer.valueOf(qp.getString("SHOW_STATE", ""));

        boolean b = GlobalLogics.getSysProduct().updateProductGroup(GROUP_ID, GROUP_NAME, GROUP_OTHER_NAME, SALE_PRICE,
                PRICE, GROUP_UNIT, SUMMARY, limitCount, limitBuyCount, LIST_TEMPLATE_FILE, DETAIL_TEMPLATE_FILE,
                MODULE_TEMPLATE_ID, SHOW_STATE, SPLIT_PRICE_MODE);

        return b;
    }

    /**
     * Deletes the group identified by GROUP_ID and returns the logic layer's result.
     */
    @WebMethod("sysproduct/create_product_group_delete")
    public boolean create_product_group_delete(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);

        String GROUP_ID = qp.checkGetString("GROUP_ID");

        boolean b = GlobalLogics.getSysProduct().deleteProductGroup(GROUP_ID);

        return b;

    }

    /**
     * Returns the base record of one group.
     */
    @WebMethod("sysproduct/get_group_single_base")
    public Record get_group_single_base(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String GROUP_ID = qp.checkGetString("GROUP_ID");

        Record rec = GlobalLogics.getSysProduct().getSingleGroupBase(GROUP_ID);

        return rec;

    }

    /**
     * Returns the detail record of one group.
     */
    @WebMethod("sysproduct/get_group_single_detail")
    public Record get_group_single_detail(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String GROUP_ID = qp.checkGetString("GROUP_ID");

        Record rec = GlobalLogics.getSysProduct().getSingleGroupDetail(GROUP_ID);

        return rec;

    }

    /**
     * Lists the products available for selection in the given group.
     */
    @WebMethod("sysproduct/get_all_product_by_group")
    public RecordSet get_all_product_by_group(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String GROUP_ID = qp.checkGetString("GROUP_ID");

        RecordSet recs = GlobalLogics.getSysProduct().getAllProductByGroupSel(GROUP_ID);

        return recs;
    }

    /**
     * Lists products for the mall selection of one order, restricted to a list of product types
     * and an SJ_TYPE.
     */
    @WebMethod("sysproduct/get_all_product_by_mall_sel")
    public RecordSet get_all_product_by_mall_sel(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        String PRO_TYPE = qp.getString("PRO_TYPE", "");
        List<String> PRO_TYPES = new ArrayList<>();
        // An empty PRO_TYPE or "all" means every product type in the product line. Otherwise the
        // value is split on commas, so "1,3" gives the two types "1" and "3".
        if (PRO_TYPE.isEmpty()||PRO_TYPE.equals("all")) {
            PRO_TYPES  = GlobalLogics.getSysProduct().query_product_line().getStringColumnValues("PRO_TYPE");
        }else {
            PRO_TYPES.addAll(Arrays.asList(PRO_TYPE.split(",")));
        }

        // SJ_TYPE defaults to InventoryConfig.yunyingId when absent.
        int SJ_TYPE = (int) qp.getInt("SJ_TYPE", InventoryConfig.yunyingId);
        RecordSet recs = GlobalLogics.getSysProduct().getAllProductByMallSel(ORDER_NO, PRO_TYPES, SJ_TYPE);

        return recs;
    }

    /**
     * Lists products matching the TMALL_SKU parameter for a channel, limited to a set of product
     * types. CHANNEL_ID defaults to 9.
     */
    @WebMethod("sysproduct/get_all_product_tmall_sel")
    public RecordSet get_all_product_tmall_sel(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String TMALL_SKU = qp.checkGetString("TMALL_SKU");
        String PRO_TYPE = qp.getString("PRO_TYPE", "");

        int CHANNEL_ID = (int) qp.getInt("CHANNEL_ID", 9);

        List<String> PRO_TYPES = new ArrayList<>();

        // A non-empty PRO_TYPE is added as one element without splitting, unlike
        // get_all_product_by_mall_sel. An empty one collects PRO_TYPE from every product line
        // record.
        if (!PRO_TYPE.isEmpty()) {
            PRO_TYPES.add(PRO_TYPE);
        } else {

            RecordSet r = GlobalLogics.getSysProduct().getAllProductLine();
            for (Record r0 : r) {
                PRO_TYPES.add(r0.getString("PRO_TYPE"));
            }

        }

        RecordSet recs = GlobalLogics.getSysProduct().getAllProductByTMallSel(TMALL_SKU, PRO_TYPES, CHANNEL_ID);

        return recs;
    }

    /**
     * Lists products for a store location and occupy date, for the selection view named jd_sel.
     */
    @WebMethod("sysproduct/get_all_product_jd_sel")
    public RecordSet get_all_product_jd_sel(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        // KW_ID falls back to a fixed id when absent.
        String KW_ID = qp.getString("KW_ID", "3099389230733047099");
        // OCCUPY_DATE falls back to the first ten characters of DateUtils.now().
        String OCCUPY_DATE = qp.getString("OCCUPY_DATE", DateUtils.now().substring(0, 10));

        RecordSet recs = GlobalLogics.getSysProduct().getAllProductByJdSel(KW_ID, OCCUPY_DATE);

        return recs;
    }

    /**
     * Lists products for selection under the given DT_ID.
     */
    @WebMethod("sysproduct/get_all_product_by_dt")
    public RecordSet get_all_product_by_dt(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String DT_ID = qp.checkGetString("DT_ID");
        RecordSet recs = GlobalLogics.getSysProduct().getAllProductByDTSel(DT_ID);

        return recs;
    }

    /**
     * Lists product groups filtered by name and STATUS. STATUS defaults to 9 when absent.
     */
    @WebMethod("sysproduct/get_all_product_group")
    public RecordSet get_all_product_group(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String GROUP_NAME = qp.getString("GROUP_NAME", "");
        int STATUS = (int) qp.getInt("STATUS", 9);

        return GlobalLogics.getSysProduct().getAllProductGroup(STATUS, GROUP_NAME);
    }
    /**
     * Returns the product group list with no filters.
     */
    @WebMethod("sysproduct/getAllProductGroupList")
    public RecordSet getAllProductGroupList(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
       return GlobalLogics.getSysProduct().getAllProductGroupList();
    }
    /**
     * Lists the groups that contain products, for a selection control.
     */
    @WebMethod("sysproduct/get_all_product_group_select")
    public RecordSet get_all_product_group_select(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);

        RecordSet recs = GlobalLogics.getSysProduct().getAllProductGroupContainsPro();
        return recs;
    }

    /**
     * Adds one product to a group with a count (default 1) and a unit price.
     */
    @WebMethod("sysproduct/create_group_product")
    public boolean create_group_product(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        // This call passes false for both context flags, unlike the group methods around it, which
        // pass true.
        PortalContext.getContext(req, qp, false, false);

        String GROUP_ID = qp.checkGetString("GROUP_ID");
        String GROUP_NAME = qp.checkGetString("GROUP_NAME");

        String PRO_ID = qp.checkGetString("PRO_ID");
        String PRO_NAME = qp.checkGetString("PRO_NAME");
        int PRO_COUNT = (int) qp.getInt("PRO_COUNT", 1);
        // PRO_PRICE is parsed from text and defaults to "0.00". A non-numeric value throws
        // NumberFormatException before anything is saved.
        Float PRO_PRICE = Float.valueOf(qp.getString("PRO_PRICE", "0.00"));

        boolean b = GlobalLogics.getSysProduct().saveGroupProduct(GROUP_ID, GROUP_NAME, PRO_ID, PRO_NAME, PRO_COUNT,
                PRO_PRICE);

        return b;
    }

    /**
     * Returns the ice setting as one comma-joined string: ["a","b"] gives "a,b", and an empty list
     * gives "".
     */
    @WebMethod("sysproduct/ice_setting_get")
    public String ice_setting_get(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        List<String> ls = GlobalLogics.getSysProduct().getIceSetting();
        String p = "";
        for (String l : ls)
            p += l + ",";
        // Strips the trailing comma that the loop always leaves after the last entry.
        if (p.length() > 1) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /**
     * Stores the required ICE_CITY value through the logic layer's iceSetting.
     */
    @WebMethod("sysproduct/ice_setting_set")
    public boolean ice_setting_set(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String ICE_CITY = qp.checkGetString("ICE_CITY");
        boolean b = GlobalLogics.getSysProduct().iceSetting(ICE_CITY);
        return b;
    }

    /**
     * Sets a product's sort value, then rebuilds its static file whether or not the update
     * succeeded. The result comes back as {"status": b}.
     */
    @WebMethod("sysproduct/updateProductSort")
    public Record updateProductSort(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String proId = qp.getString("pro_id", "");
        int sort = (int)qp.getInt("sort",0);
        boolean b = GlobalLogics.getSysProduct().updateProductSort(proId,sort);

        //重建商品
        GlobalLogics.getMallProductLogic().buildProductFile(proId, "");

        return Record.of("status",b);
    }

    /**
     * Sets a product's ERP sort value without rebuilding any file, and returns {"status": b}.
     * PRO_ID defaults to "" and ERP_SORT to 0.
     */
    @WebMethod("sysproduct/updateProductErpSort")
    public Record updateProductErpSort(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String PRO_ID = qp.getString("PRO_ID", "");
        int ERP_SORT = (int)qp.getInt("ERP_SORT",0);

        boolean b = GlobalLogics.getSysProduct().updateProductErpSort(PRO_ID,ERP_SORT);
        return Record.of("status",b);
    }
    /**
     * Returns all products with no filters.
     */
    @WebMethod("sysproduct/get_product_list")
    public RecordSet get_product_list(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);


        RecordSet recs = GlobalLogics.getSysProduct().getAllProduct();
        return recs;
    }

    /**
     * Returns all promotions with no filters.
     */
    @WebMethod("sysproduct/get_promotion_list")
    public RecordSet get_promotion_list(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);


        RecordSet recs = GlobalLogics.getSysProduct().getAllPromotion();
        return recs;
    }
    /**
     * Lists products with their channel prices for the PARTNER_NO partner.
     */
    @WebMethod("sysproduct/product_all_channel_price")
    public RecordSet product_all_channel_price(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);

        return GlobalLogics.getSysProduct().getAllProductForChannelPrice(qp.getString("PARTNER_NO"));
    }

    /**
     * Saves channel prices for a partner from PRO_VALUES, a comma-separated list of
     * "productId@price" pairs. Existing prices are not cleared first.
     */
    @WebMethod("sysproduct/product_set_channel_price")
    public boolean product_set_channel_price(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {

        PortalContext.getContext(req, qp, true, true);
        String PARTNER_NO = qp.checkGetString("PARTNER_NO");
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        List<String> ls = StringUtils2.splitList(PRO_VALUES, ",", true);
        if (ls.size() > 0) {

            for (String l : ls) {
                List<String> single = StringUtils2.splitList(l, "@", true);

                if (Float.parseFloat(single.get(1)) > 0) {
                    GlobalLogics.getSysProduct().saveProductChannelPrice(single.get(0), single.get(1), PARTNER_NO);
                }
            }

        }
        // Returns true whenever no exception occurs, including for an empty list, regardless of
        // what each save returned.
        return true;
    }


}
