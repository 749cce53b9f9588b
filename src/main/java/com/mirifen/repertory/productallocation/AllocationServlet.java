/*
 * Exposes web methods that create, edit, delete, read and advance allocation records by delegating
 * to GlobalLogics.getAllocation(), plus two spreadsheet uploads that save forecast quantities.
 * Product lists arrive in PRO_VALUES as comma-separated "productId@count" entries. Sending builds
 * an ERP order from the target KW record and the allocation's product lines, then stores the
 * returned order numbers on the allocation. Packaging and goods acceptance rely on those stored
 * numbers: they write per-product counts and receipts, then move the linked order to status 10 or
 * 16. Both uploads read only the first sheet of an Excel workbook through jxl and return counts of
 * attempted and successful saves.
 */
package com.mirifen.repertory.productallocation;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.TimeUtils;
import com.mirifen.entity.order.OrderErpEntity;
import com.mirifen.entity.order.OrderErpProductEntity;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.fileupload.FileItem;

public class AllocationServlet extends WebMethodServlet {

    @Override
    public void init() throws ServletException {
        // GlobalConfig is obtained before the base servlet's own init runs.
        GlobalConfig.get();
        super.init();
    }

    @WebMethod(value = "allocation/create_main")
    public boolean create_main(HttpServletRequest servletRequest, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(servletRequest, qp, true, true);

        // ALLO_TYPE defaults to 2 when the request omits it.
        int ALLO_TYPE = (int) qp.getInt("ALLO_TYPE", 2);
        String FROM_KW_ID = qp.checkGetString("OLD_KW_ID");
        String TO_KW_ID = qp.checkGetString("NEW_KW_ID");
        String END_TIME = qp.checkGetString("END_TIME");

        // Expected format "P1@5,P2@3": product P1 with count 5 and product P2 with count 3.
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");

        // The generated code keys both the header and every product row saved below.
        String ALLO_CODE = Constants.generateOrderId();
        boolean b = GlobalLogics.getAllocation().saveAllocation(ctx, ALLO_CODE, ALLO_TYPE, FROM_KW_ID, TO_KW_ID, END_TIME);

        // Product rows are written only after the header save succeeds. The return value reflects
        // the header save alone, and each saveAllocationProduct result is ignored.
        if (b) {
            List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
            for (String pro_str : ls_p) {
                List<String> lp = StringUtils2.splitList(pro_str, "@", true);
                // Entries without both an id and a count, such as "P1", are skipped and the loop
                // goes on.
                if (lp.size() < 2) {
                    continue;
                }

                // A non-numeric count makes Integer.parseInt throw. This ends the request, and
                // rows already saved stay in place.
                GlobalLogics.getAllocation().saveAllocationProduct(ALLO_CODE, lp.get(0), Integer.parseInt(lp.get(1)));
            }
        }
        return b;
    }

    @WebMethod(value = "allocation/update_main")
    public boolean update_main(HttpServletRequest servletRequest, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(servletRequest, qp, true, true);

        String ALLO_CODE = qp.checkGetString("ALLO_CODE");
        String FROM_KW_ID = qp.checkGetString("FROM_KW_ID");
        String TO_KW_ID = qp.checkGetString("TO_KW_ID");

        String PRO_VALUES = qp.checkGetString("PRO_VALUES");

        boolean b = GlobalLogics.getAllocation().updateAllocation(ALLO_CODE, FROM_KW_ID, TO_KW_ID);

        if (b) {
            // All existing product rows are removed and the whole list is saved again. PRO_VALUES
            // must therefore carry the complete list; any product left out disappears from the
            // allocation.
            GlobalLogics.getAllocation().deleteAllocationProduct(ALLO_CODE);
            List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
            for (String pro_str : ls_p) {
                List<String> lp = StringUtils2.splitList(pro_str, "@", true);
                if (lp.size() < 2) {
                    continue;
                }

                GlobalLogics.getAllocation().saveAllocationProduct(ALLO_CODE, lp.get(0), Integer.parseInt(lp.get(1)));
            }
        }
        return b;
    }

    @WebMethod(value = "allocation/delete_main")
    public boolean delete_main(HttpServletRequest servletRequest, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(servletRequest, qp, true, true);

        String ALLO_CODE = qp.checkGetString("ALLO_CODE");

        //删除调拨单
        boolean b = GlobalLogics.getAllocation().deleteAllocation(ALLO_CODE);
        return b;
    }

    @WebMethod(value = "allocation/single_main")
    public Record single_main(HttpServletRequest servletRequest, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(servletRequest, qp, true, true);

        String ALLO_CODE = qp.checkGetString("ALLO_CODE");
        Record rec = GlobalLogics.getAllocation().getSingleAllocation(ALLO_CODE);

        return rec;
    }

    @WebMethod(value = "allocation/single_main_base")
    public Record single_main_base(HttpServletRequest servletRequest, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(servletRequest, qp, true, true);

        String ALLO_CODE = qp.checkGetString("ALLO_CODE");
        Record rec = GlobalLogics.getAllocation().getSingleAllocationBase(ALLO_CODE);

        return rec;
    }

    @WebMethod(value = "allocation/send_main")
    public boolean send_main(HttpServletRequest servletRequest, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(servletRequest, qp, true, true);

        String ALLO_CODE = qp.checkGetString("ALLO_CODE");

        //发货
        boolean b = GlobalLogics.getAllocation().updateAllocationSend(ALLO_CODE);

        if (b) {
            // The base record is reloaded to read TO_KW_ID and END_TIME for the order.
            Record rec = GlobalLogics.getAllocation().getSingleAllocationBase(ALLO_CODE);

            // The destination KW record supplies the consignee name, phone and address fields.
            Record kw = GlobalLogics.getStorageLogic().getSingleKwBase(rec.getString("TO_KW_ID"));
            //通过erp接口创建订单
            OrderErpEntity orderErpEntity = new OrderErpEntity();

            orderErpEntity.setConsigneeAddress(kw.getString("CONSIGNEE_ADDR"));
            orderErpEntity.setConsigneeArea(kw.getString("AREA"));
            orderErpEntity.setConsigneeCity(kw.getString("CITY"));
            orderErpEntity.setConsigneeName(kw.getString("CONSIGNEE_NAME"));
            orderErpEntity.setConsigneePhone(kw.getString("CONSIGNEE_PHONE"));
            orderErpEntity.setConsigneeProvince(kw.getString("PROVINCE"));

            // These settings and the classification ids below are fixed for every allocation order
            // and are not taken from the request.
            orderErpEntity.setCount(1);
            orderErpEntity.setDays(7);
            orderErpEntity.setDeliverDate(rec.getString("END_TIME"));
            orderErpEntity.setFreight(0);
            orderErpEntity.setRemark("");

            orderErpEntity.setStatus(3);
            orderErpEntity.setSpec(60);
            orderErpEntity.setOrderClass(5);

            orderErpEntity.setChannelId(7);
            orderErpEntity.setSoldTypeId(20);
            orderErpEntity.setSoldDeptId(5);

            List<OrderErpProductEntity> orderErpProductEntityList = new ArrayList<>();
            RecordSet recs_pro = GlobalLogics.getAllocation().getAllocationProduct(ALLO_CODE);

            // Each allocation product becomes one ERP line. Its name comes from the product
            // lookup, its quantity from ALLO_PRO_COUNT, and its group type 4 and unit price 15 are
            // fixed.
            for (Record pro_str : recs_pro) {
                OrderErpProductEntity op = new OrderErpProductEntity();

                Record p = GlobalLogics.getSysProduct().getExistsProID(pro_str.getString("PRO_ID"));

                op.setGroupId("");
                op.setGroupName("");
                op.setGroupType(4);
                op.setProductId(pro_str.getString("PRO_ID"));
                op.setProductName(p.getString("PRO_NAME"));
                op.setQuantity((int) pro_str.getInt("ALLO_PRO_COUNT"));
                op.setUnitPrice(15);

                orderErpProductEntityList.add(op);
            }

            orderErpEntity.setOrderErpDeliverEntities(orderErpProductEntityList);

            ServiceResult result = GlobalLogics.getOrderImportLogic().ErpCreateOrder(orderErpEntity);
            String OrderMainNo = "";
            // On success the dynamic data holds the main order number. The order numbers found
            // under it are joined with commas, such as "A1,A2", and stored on the allocation.
            if (result.success()) {
                OrderMainNo = result.getDynamicData().toString();
                RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(OrderMainNo);

                String ORDER_NO = all_order_no.joinColumnValues("ORDER_NO", ",");

                GlobalLogics.getAllocation().updateAllocationOrderNo(ALLO_CODE, ORDER_NO);
                // The history entry records the request's remote address and the entity's toString
                // output.
                GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, OrderMainNo, ORDER_NO, servletRequest.getRemoteAddr(), Constants.orderUpdateType_allocation_create, "", "", orderErpEntity.toString());
            } else {
                // On failure the send is reversed and the method returns false, even though the
                // status update itself succeeded.
                GlobalLogics.getAllocation().updateAllocationSendBack(ALLO_CODE);
                b = false;
            }
        }

        return b;
    }

    @WebMethod(value = "allocation/accept_task_main")
    public boolean accept_task_main(HttpServletRequest servletRequest, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(servletRequest, qp, true, true);

        String ALLO_CODE = qp.checkGetString("ALLO_CODE");

        //接任务
        boolean b = GlobalLogics.getAllocation().updateAllocationAcceptTask(ctx, ALLO_CODE);
        return b;
    }

    @WebMethod(value = "allocation/package_main")
    public boolean update_pro_trans(HttpServletRequest servletRequest, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(servletRequest, qp, true, true);

        String ALLO_CODE = qp.checkGetString("ALLO_CODE");
        //打包剔除产品
        Record po = GlobalLogics.getAllocation().getSingleAllocationBase(ALLO_CODE);
        // The source KW is read before packaging because receipts below are recorded against it.
        String FROM_KW_ID = po.getString("FROM_KW_ID");
        String TO_KW_ID = po.getString("TO_KW_ID");

        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        
        // orderType defaults to InventoryConfig.yunyingId, and SJ_TYPE defaults to "1".
        int orderType = (int) qp.getInt("orderType", InventoryConfig.yunyingId);
        String sjType = qp.getString("SJ_TYPE", "1");

        //打包
        boolean b = GlobalLogics.getAllocation().updateAllocationPackage(ctx, ALLO_CODE);

        if (b) {
            List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
            if (ls_p.size() > 0) {
                for (String pro_str : ls_p) {
                    List<String> lp = StringUtils2.splitList(pro_str, "@", true);
                    if (lp.size() < 2) {
                        // Unlike create and update, a malformed entry stops the loop: for
                        // "P1@2,P2,P3@4", P3 is not processed.
                        break;
                    }

                    //更新调拨明细的打包数量
                    GlobalLogics.getAllocation().updateAllocationProductCount(ALLO_CODE, lp.get(0), "PACKAGE_PRO_COUNT", Integer.parseInt(lp.get(1)));

                    //更新收据
                    GlobalLogics.getProStorage().saveProSjForNew(lp.get(0), Integer.parseInt(lp.get(1)), DateUtils.now().substring(0, 10), FROM_KW_ID, false,sjType);
                }
            }
            
            // The base record is reloaded to get the ORDER_NO stored at send time. This step runs
            // even when PRO_VALUES produced no entries.
            Record allo = GlobalLogics.getAllocation().getSingleAllocationBase(ALLO_CODE);
            int STATUS = GlobalLogics.getSysSold().getOrderStatus(allo.getString("ORDER_NO"));
            // The order moves from its current status to 10, and the history entry logs the old
            // and new values as strings.
            GlobalLogics.getSysSold().updateSoldStatus(ctx, allo.getString("ORDER_NO"), STATUS, 10, orderType);
            GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, "", allo.getString("ORDER_NO"), servletRequest.getRemoteAddr(), Constants.orderUpdateType_update_status, String.valueOf(STATUS), "10", "");
            
        }

        return b;
    }

    @WebMethod(value = "allocation/accept_goods_main")
    public boolean accept_goods_main(HttpServletRequest servletRequest, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(servletRequest, qp, true, true);

        int orderType = (int) qp.getInt("orderType", InventoryConfig.yunyingId);
        String ALLO_CODE = qp.checkGetString("ALLO_CODE");
        //接货加入剔除产品
        Record po = GlobalLogics.getAllocation().getSingleAllocationBase(ALLO_CODE);
        String FROM_KW_ID = po.getString("FROM_KW_ID");
        String TO_KW_ID = po.getString("TO_KW_ID");

        // START_TIME is required because it dates each receipt written below.
        String START_TIME = qp.checkGetString("START_TIME");
        String sjType = qp.getString("SJ_TYPE", "1");
        
        //接货
        boolean b = GlobalLogics.getAllocation().updateAllocationAcceptGoods(ctx, ALLO_CODE);

        // PRO_VALUES is read only after the accept-goods status update has already run.
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");

        if (b) {
            List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
            if (ls_p.size() > 0) {
                for (String pro_str : ls_p) {
                    List<String> lp = StringUtils2.splitList(pro_str, "@", true);
                    if (lp.size() < 2) {
                        break;
                    }

                    //更新调拨明细的收货数量
                    GlobalLogics.getAllocation().updateAllocationProductCount(ALLO_CODE, lp.get(0), "ACCEPT_PRO_COUNT", Integer.parseInt(lp.get(1)));

                    //更新收据
                    GlobalLogics.getProStorage().saveProSjForNew(lp.get(0), Integer.parseInt(lp.get(1)), START_TIME, TO_KW_ID, true,sjType);
                }
            }
            
            Record allo = GlobalLogics.getAllocation().getSingleAllocationBase(ALLO_CODE);
            int STATUS = GlobalLogics.getSysSold().getOrderStatus(allo.getString("ORDER_NO"));
            // The linked order moves from its current status to 16.
            GlobalLogics.getSysSold().updateSoldStatus(ctx, allo.getString("ORDER_NO"), STATUS, 16, orderType);
            GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, "", allo.getString("ORDER_NO"), servletRequest.getRemoteAddr(), Constants.orderUpdateType_update_status, String.valueOf(STATUS), "16", "");
        }

        return b;
    }

    @WebMethod(value = "allocation/get_all_page_list")
    public Record get_all_page_list(HttpServletRequest servletRequest, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(servletRequest, qp, true, true);

        String USER_TYPE = qp.getString("USER_TYPE", "SEND_USER");//USER_TYPE   SEND_USER       EDIT_USER
        String FROM_KW_ID = qp.checkGetString("FROM_KW_ID");
        String TO_KW_ID = qp.checkGetString("TO_KW_ID");
        String CREATE_TIME = qp.getString("CREATE_TIME", "");
        String SEND_TIME = qp.getString("SEND_TIME", "");
        String ACCEPT_TASK_TIME = qp.getString("ACCEPT_TASK_TIME", "");
        String PACKAGE_TIME = qp.getString("PACKAGE_TIME", "");
        String ACCEPT_GOODS_TIME = qp.getString("ACCEPT_GOODS_TIME", "");
        // ALLO_TYPE defaults to 9 here, unlike the default of 2 in create_main.
        int ALLO_TYPE = (int) qp.getInt("ALLO_TYPE", 9);
        // When PAGE and COUNT are both absent, the query uses page 0 with 20 rows. A given COUNT
        // is parsed, and 20 is used if parsing falls back to the default.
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
        return GlobalLogics.getAllocation().getAllAllocationPageList(ctx, USER_TYPE, FROM_KW_ID, TO_KW_ID,
                CREATE_TIME, SEND_TIME, ACCEPT_TASK_TIME, PACKAGE_TIME, ACCEPT_GOODS_TIME, ALLO_TYPE, PAGE, COUNT);
    }

    @WebMethod(value = "allocation/kc_sj_insert")
    public Record kc_sj_insert(HttpServletRequest request, QueryParams qp) throws UnsupportedEncodingException, BiffException, ServletException {
        Context ctx = PortalContext.getContext(request, qp, true, false);
        FileItem file_item = qp.getFile("Filedata");
        String POOL_ID = qp.checkGetString("POOL_ID");
        // The pool record supplies KW_ID, and all partner numbers for the pool are joined with
        // commas, such as "N1,N2".
        Record po = GlobalLogics.getChannelManage().getPartner().getSingleEstiPool(POOL_ID);

        String KW_ID = po.getString("KW_ID");

        RecordSet p = GlobalLogics.getChannelManage().getPartner().getSingleEstiPoolPartner(POOL_ID);

        String PARTNER_NO = p.joinColumnValues("PARTNER_NO", ",");

        Record notInsert = new Record();

        // Without a non-empty upload no parsing happens, and the empty Record is returned.
        if (file_item != null && file_item.getSize() > 0) {
            notInsert = getKcysData(ctx, request, file_item, notInsert, KW_ID, PARTNER_NO, POOL_ID);
        }
        //删除临时文件
        if (file_item != null) {
            // The upload's temporary storage is removed after parsing whenever a file item was
            // present.
            file_item.delete();
        }

        return notInsert;
    }

    private Record getKcysData(Context ctx, HttpServletRequest request, FileItem file_item, Record error, String KW_ID, String partnerNo, String POOL_ID) throws BiffException {
        // The offline type is derived once from the joined partner numbers and used for every
        // saved cell.
        int offlineType = ChannelUtil.getOfflineTypeId(partnerNo);

        Workbook wb = null;
        try {
            wb = Workbook.getWorkbook(file_item.getInputStream());
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any read or format failure leaves wb null. The caller then gets only a FILE_ERROR key.
        if (wb == null) {
            error.put("FILE_ERROR", "");
            return error;
        }
        List<String> lsNot_try_error = new ArrayList<String>();

        Sheet[] sheet = wb.getSheets();

        int rowNum = 0;

        int all_data = 0;
        int success_data = 0;

        TimeUtils dateTimeUtils = new TimeUtils();

        if (sheet != null && sheet.length > 0) {
            // Only the first sheet is read.
            for (int i = 0; i < 1; i++) {
                rowNum = sheet[i].getRows();

                // Rows 0 and 1 are headers: row 1 carries the date for each column, and data
                // starts at row 2.
                for (int j = 2; j < rowNum; j++) {
                    Cell[] cells = sheet[i].getRow(j);
                    try {
                        // Column 0 holds the product id; column 1 is not read.
                        String PRO_ID = cells[0].getContents().trim();

                        //逐列读取各日期的数量，第二行为日期
                        for (int c = 2; c < 50; c++) {
                            // A missing cell, a blank cell or non-numeric text makes this try
                            // fail. The cell is then skipped silently and not counted.
                            try {
                                String KC_DATA = cells[c].getContents().trim();
                                int C = Integer.parseInt(KC_DATA);
                                String IN_DATE = sheet[i].getRow(1)[c].getContents().trim();

                                // Example: three numeric cells where two saves succeed give
                                // ALL_COUNT 3, SUCCESS_COUNT 2 and ERROR_COUNT 1.
                                if (KC_DATA.length() > 0 && PRO_ID.length() > 0) {
                                    all_data++;
                                    boolean b = GlobalLogics.getChannelManage().getForecast().save_forecast(ctx, C, PRO_ID, KW_ID, partnerNo, IN_DATE, offlineType, POOL_ID);
                                    if (b) {
                                        success_data++;
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }

                    } catch (Exception ex) {
                        // This catch is reached when a row lacks column 0. It adds the sheet index
                        // i rather than the row, so TRY_ERROR repeats "0" once per such row.
                        lsNot_try_error.add(String.valueOf(i));
                    }
                }
            }
        }

        error.put("ALL_COUNT", all_data);
        error.put("SUCCESS_COUNT", success_data);
        error.put("ERROR_COUNT", all_data - success_data);
        if (lsNot_try_error.size() > 0) {
            error.put("TRY_ERROR_COUNT", lsNot_try_error.size());
            error.put("TRY_ERROR", StringUtils2.join(",", lsNot_try_error));
        }

        // The workbook is closed only on this path; the FILE_ERROR return happens before any
        // workbook exists.
        wb.close();

        return error;
    }

    @WebMethod(value = "allocation/kc_sj_insert_date")
    public Record kc_sj_insert_date(HttpServletRequest request, QueryParams qp) throws UnsupportedEncodingException, BiffException {
        Context ctx = PortalContext.getContext(request, qp, true, false);

        FileItem file_item = qp.getFile("Filedata2");
        String POOL_ID = qp.checkGetString("POOL_ID");
        Record po = GlobalLogics.getChannelManage().getPartner().getSingleEstiPool(POOL_ID);
        String KW_ID = po.getString("KW_ID");

        RecordSet p = GlobalLogics.getChannelManage().getPartner().getSingleEstiPoolPartner(POOL_ID);
        String PARTNER_NO = p.joinColumnValues("PARTNER_NO", ",");

        String START_TIME = qp.checkGetString("START_TIME");
        Record notInsert = new Record();

        if (file_item != null && file_item.getSize() > 0) {
            notInsert = getKcysData2(ctx, request, file_item, notInsert, START_TIME, PARTNER_NO, POOL_ID);
        }
        //删除临时文件
        if (file_item != null) {
            file_item.delete();
        }

        return notInsert;
    }

    private Record getKcysData2(Context ctx, HttpServletRequest request, FileItem file_item, Record error, String START_TIME, String PARTNER_NO, String POOL_ID) throws BiffException {
        int offlineTypeId = ChannelUtil.getOfflineTypeId(PARTNER_NO);
        Workbook wb = null;
        try {
            wb = Workbook.getWorkbook(file_item.getInputStream());
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (wb == null) {
            error.put("FILE_ERROR", "");
            return error;
        }
        List<String> lsNot_try_error = new ArrayList<String>();

        Sheet[] sheet = wb.getSheets();

        int rowNum = 0;

        int all_data = 0;
        int success_data = 0;

        TimeUtils dateTimeUtils = new TimeUtils();

        if (sheet != null && sheet.length > 0) {
            for (int i = 0; i < 1; i++) {
                rowNum = sheet[i].getRows();

                for (int j = 2; j < rowNum; j++) {
                    Cell[] cells = sheet[i].getRow(j);
                    try {
                        String PRO_ID = cells[0].getContents().trim();

                        //逐列读取各库位的数量，第二行为库位名称
                        for (int c = 2; c < 60; c++) {
                            try {
                                String COUNT = cells[c].getContents().trim();
                                int C = Integer.parseInt(COUNT);
                                String KW_NAME = sheet[i].getRow(1)[c].getContents().trim();

                                // Each column's name is resolved to a KW id with cache value 100.
                                // Every saved cell uses START_TIME as its date.
                                String KW_ID = getKwId_by_name(100, KW_NAME);

                                // A cell is counted in ALL_COUNT only when its column name
                                // resolved to a non-empty KW id.
                                if (KW_ID.length() > 0 && PRO_ID.length() > 0) {
                                    all_data++;
                                    boolean b = GlobalLogics.getChannelManage().getForecast().save_forecast(ctx, C, PRO_ID, KW_ID, PARTNER_NO, START_TIME, offlineTypeId, POOL_ID);
                                    if (b) {
                                        success_data++;
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }

                    } catch (Exception ex) {
                        // As in getKcysData, this adds the sheet index, not the row number.
                        lsNot_try_error.add(String.valueOf(i));
                    }
                }
            }
        }

        //保存出错的数据
        error.put("ALL_COUNT", all_data);
        error.put("SUCCESS_COUNT", success_data);
        error.put("ERROR_COUNT", all_data - success_data);
        if (lsNot_try_error.size() > 0) {
            error.put("TRY_ERROR_COUNT", lsNot_try_error.size());
            error.put("TRY_ERROR", StringUtils2.join(",", lsNot_try_error));
        }

        wb.close();

        return error;
    }

    public String getKwId_by_name(int cache, String name) {
        // This one name returns a configured KW id directly and skips both table lookups.
        if ("北京-生产仓".equals(name)) {
            return InventoryConfig.getBeijingShengchanKw();
        }

        // escape the name before putting it into the SQL literal
        String safeName = name == null ? null : name.replace("\\", "\\\\").replace("'", "''");

        // The dispatch table is searched first by MEMBER_NAME, and only one row is taken.
        Record kw = SqlEx.dql(cache).select("*").from("t_sys_kw_dispatch").where("MEMBER_NAME = '" + safeName + "'").limit(1).toRecord();

        if (kw.isEmpty()) {
            // If the dispatch table has no match, the KW table is searched by KW_NAME.
            kw = SqlEx.dql(cache).select("*").from("t_sys_kw").where("KW_NAME  ='" + safeName + "'").toRecord();
        }

        // The KW_ID comes from whichever lookup matched.
        return kw.getString("KW_ID");
    }

}
