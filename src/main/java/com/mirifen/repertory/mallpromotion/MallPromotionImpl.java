/*
 * Runs the mall's promotion back end on SQL tables: timed promotions with their products and time
 * windows, free gifts with rules, cities and a per-user gift cart, full-cut offers that cut by
 * item count or by amount, and delivery-date settings. Most methods build SQL strings, run them
 * through the read or write executors inherited from SQLExecutorBase, and return Record or
 * RecordSet maps; the admin list methods share one count-then-page pattern. Promotion writes call
 * clearPromotionCache, which removes the cached query keys that storefront readers record in
 * memcached lists. After a successful write they also pass the promotion to updatePromotionJob,
 * which rebuilds the home page and queues start and end messages. Purchase quotas are checked by
 * summing t_mall_promotion_buy rows inside the open time window before a new purchase row is
 * inserted.
 */
package com.mirifen.repertory.mallpromotion;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_deliver_config_class;
import com.mirifen.entity.t_mall_deliver_config_detail;
import com.mirifen.entity.t_mall_free_gift;
import com.mirifen.entity.t_mall_free_gift_detail;
import com.mirifen.entity.t_mall_free_gift_rule;
import com.mirifen.entity.t_mall_free_gift_rule_product;
import com.mirifen.entity.t_mall_fullcut;
import com.mirifen.entity.t_mall_fullcut_detail;
import com.mirifen.entity.t_mall_promotion;
import com.mirifen.entity.t_mall_promotion_product;
import com.mirifen.entity.t_mall_promotion_time;
import com.mirifen.entity.t_sys_city;
import com.mirifen.entity.t_sys_product;
import com.mirifen.entity.t_sys_product_group;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.ChannelConstants;
import com.mirifen.repertory.channel.core.ChannelUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jws.WebMethod;

import org.codehaus.plexus.util.FileUtils;

public class MallPromotionImpl extends SQLExecutorBase implements MallPromotionLogic, Initializable {
    Configuration conf;
    
    public MallPromotionImpl() {
        this.conf = GlobalConfig.get();
    }

    /**
     * Builds a product image address by putting the given path in place of each %s in the
     * service.proImgPattern setting, then lets ImageMerge resolve it. Callers pass names shaped as
     * PIC_ADDR + "_O." + EXP_NAME.
     */
    private String getImageServerPath(String url){
        url = GlobalConfig.get().getString("service.proImgPattern", "").replace("%s", url);
        return ImageMerge.getImageResoure(url);
    }

    /**
     * Pages promotions of platform group 1000 for the admin list. An empty promotionName or "0", a
     * status of -1 and empty times each turn off their filter. The template keeps a {0} slot,
     * filled first with a count expression and then with the full column list, so both queries
     * share one WHERE clause. After paging, each row gets LIMIT_COUNT and USED_COUNT from a time
     * window: the one covering now, or else the first window of the promotion.
     */
    @Override
    public Record queryAll(Context ctx, String promotionName, int status, String beginTime, String endTime, int page, int count) {
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_promotion t1  WHERE 1=1 and t1.PLATFORM_GROUP_ID=1000 ";
        if (promotionName.length() > 0 && !promotionName.equals("0")) {
            sql0 += " AND t1.PROMOTION_NAME LIKE '%" + promotionName + "%' ";
        }
        if (status != -1) {
            sql0 += " AND t1.STATUS=" + status;
        }
        if (beginTime.length() > 0) {
            sql0 += " AND t1.BEGIN_TIME >= '" + beginTime + "' ";
        }
        
        if (endTime.length() > 0) {
            sql0 += " AND t1.END_TIME <= '" + endTime + "' ";
        }
        // MessageFormat treats a single quote as an escape mark and drops it, so every quote in
        // the literals is doubled here and format turns each pair back into one quote. Any quoted
        // text added after this step must be doubled by hand, or its quotes vanish from the SQL.
        sql0 = sql0.replace("'", "''");
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        // Page count is the ceiling of rowNum / count, e.g. 45 rows at 20 per page give 3 pages,
        // and zero rows leave it at 0. count is used as a divisor and as the LIMIT size, so it
        // must be positive.
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }
        // Puts the t1 alias in front of every column of allFields, e.g. "A,B" becomes "t1.A,t1.B",
        // so the names stay unambiguous next to the alias in the FROM clause.
        String soldListColumn = "t1." + t_mall_promotion.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);

        // Pages 0 and 1 both map to offset 0; any other page n starts at (n-1)*count, e.g. page 3
        // with count 20 starts at row 40. For the same reason CURRENT_PAGE below reports 1 when
        // page 0 is asked for.
        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " ORDER BY t1.CREATE_TIME LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTime = f.format(new Date());
        // Adds quota data to each paged row with extra queries: one or two window lookups and one
        // sum per promotion. USED_COUNT is the purchases recorded inside the chosen window plus
        // the promotion's SALED value. Rows of promotions with no window at all get neither key.
        for(Record rec:recs){
            String sqlTime1 = "select t1.PROMOTION_TIME_ID,t1.PROMOTION_ID,t1.BEGIN_TIME,t1.END_TIME,t1.LIMIT_COUNT,t1.USED_COUNT from t_mall_promotion_time t1  WHERE 1=1  AND t1.PROMOTION_ID = "+rec.getInt("PROMOTION_ID")+" AND t1.BEGIN_TIME <= '"+curTime+"' AND t1.END_TIME >= '"+curTime+"'";
            RecordSet time_recs = se.executeRecordSet(sqlTime1, null);
            // Falls back to the promotion's first window when none covers the current time, so a
            // finished or not yet started promotion still shows a limit and a count.
            if(time_recs==null || time_recs.size()==0){
                String sqlTime2 = "select t1.PROMOTION_TIME_ID,t1.PROMOTION_ID,t1.BEGIN_TIME,t1.END_TIME,t1.LIMIT_COUNT,t1.USED_COUNT from t_mall_promotion_time t1  WHERE 1=1  AND t1.PROMOTION_ID = '"+rec.getInt("PROMOTION_ID")+"'";
                time_recs = se.executeRecordSet(sqlTime2, null);
            }
            if(time_recs!=null && time_recs.size()>0){
                Object o = this.getSqlExecutor_Read().executeScalar("select sum(BUY_COUNT) BUY_COUNT from t_mall_promotion_buy  where promotion_id='"+time_recs.get(0).getInt("PROMOTION_ID")+"' and CREATE_TIME between '"+time_recs.get(0).getString("BEGIN_TIME")+"' and '"+time_recs.get(0).getString("END_TIME")+"'");
                // SUM gives null when no purchase row matches, which is read as 0 before SALED is
                // added.
                int buyCount = (o == null ? 0 : Integer.parseInt(o.toString()))+(int)rec.getInt("SALED",0);
                rec.put("LIMIT_COUNT", time_recs.get(0).getInt("LIMIT_COUNT"));
                rec.put("USED_COUNT", buyCount);
            }
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    /**
     * Reports purchases of one promotion grouped by order day, with the share bought as a first
     * order and by new customers. These flags are the FIRST_ORDER and NEW_CUSTOMER columns that
     * taskPromotionData fills. Type 2 promotions report over all their purchases. Other types
     * count only purchases whose CREATE_TIME lies in the window open now, or in the first window
     * when none is open. page defaults to 1 and count to 20.
     */
    @Override
    public Record queryBuyAll(QueryParams qp) {
        String promotion_id = qp.getString("promotion_id", "");
        int page = (int) qp.getInt("page", 1);
        int count = (int) qp.getInt("count", 20);
        int rowNum = 0;
        int page_count = 0;
        RecordSet date = new RecordSet();
        String sql = "";
        sql = " SELECT t.PROMOTION_TYPE FROM t_mall_promotion t WHERE t.PROMOTION_ID='" + promotion_id + "'";
        String promotion_type = getSqlExecutorExtend_Read().executeRecord(sql).getString("PROMOTION_TYPE", "");
        if (promotion_type.equals("2")) {
            sql = "select {0} from (" +
                    "SELECT DATE(t.ORDER_CREATE_DATE) CREATE_TIME,SUM(t.BUY_COUNT)    BUY_COUNT," +
                    "SUM(IF(t.FIRST_ORDER=1,t.BUY_COUNT,0)) FIRST_ORDER_COUNT, " +
                    "SUM(IF(t.NEW_CUSTOMER=1,t.BUY_COUNT,0)) NEW_CUSTOMER_COUNT " +
                    " FROM t_mall_promotion_buy t WHERE promotion_id='" + promotion_id + "' GROUP BY DATE(t.ORDER_CREATE_DATE) ORDER BY t.ORDER_CREATE_DATE DESC ) t ";
        } else {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String curTime = f.format(new Date());
            sql = "select t1.PROMOTION_TIME_ID,t1.PROMOTION_ID,t1.BEGIN_TIME,t1.END_TIME,t1.LIMIT_COUNT,t1.USED_COUNT " +
                    " from t_mall_promotion_time t1  WHERE t1.PROMOTION_ID = " + promotion_id + " AND t1.BEGIN_TIME <= '" + curTime + "' AND t1.END_TIME >= '" + curTime + "'";
            RecordSet time_recs = getSqlExecutorExtend_Read().executeRecordSet(sql, null);
            if (time_recs == null || time_recs.size() == 0) {
                sql = "select t1.PROMOTION_TIME_ID,t1.PROMOTION_ID,t1.BEGIN_TIME,t1.END_TIME,t1.LIMIT_COUNT,t1.USED_COUNT from t_mall_promotion_time t1  WHERE 1=1  AND t1.PROMOTION_ID = '" + promotion_id + "'";
                time_recs = getSqlExecutorExtend_Read().executeRecordSet(sql, null);
            }
            if (time_recs != null && time_recs.size() > 0) {
                sql = "select {0} from (SELECT DATE(t.ORDER_CREATE_DATE) CREATE_TIME,SUM(t.BUY_COUNT) BUY_COUNT, " +
                        "SUM(IF(t.FIRST_ORDER=1,t.BUY_COUNT,0)) FIRST_ORDER_COUNT," +
                        "SUM(IF(t.NEW_CUSTOMER=1,t.BUY_COUNT,0)) NEW_CUSTOMER_COUNT" +
                        "   FROM t_mall_promotion_buy t WHERE promotion_id='" + promotion_id + "' AND CREATE_TIME BETWEEN " +
                        " '" + time_recs.get(0).getString("BEGIN_TIME") + "'  AND '" + time_recs.get(0).getString("END_TIME") + "'" +
                        " GROUP BY DATE(t.ORDER_CREATE_DATE) ORDER BY t.ORDER_CREATE_DATE DESC ) t ";
            } else {
                sql = "";
            }
        }
        // Quotes are doubled for MessageFormat as in queryAll. The count query wraps the grouped
        // subquery, so ROWS_COUNT is the number of distinct order days, not of purchase rows.
        sql = sql.replace("'", "''");
        rowNum = (int) this.getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1"), null).getInt("COUNT1");
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }
        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        String col = "  * ";
        // The page query fills the same {0} slot with * and reads the grouped columns CREATE_TIME,
        // BUY_COUNT, FIRST_ORDER_COUNT and NEW_CUSTOMER_COUNT, newest day first as ordered inside
        // the subquery.
        sql = MessageFormat.format(sql, col);
        sql += " LIMIT " + p + "," + count + " ";
        date = getSqlExecutor_Read().executeRecordSet(sql);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", date);
        return out_rec;
    }

    /**
     * Lists promotions with their total purchases and the limit of the window open now. The first
     * half of the UNION joins promotions that have a window covering now() with their summed
     * BUY_COUNT and that window's LIMIT_COUNT. The second half adds promotions with no such
     * window, with BUY_COUNT and LIMIT_COUNT set to 0. Filters, counting and paging then apply to
     * the combined rows under the alias TT.
     */
    @Override
    public Record queryAllGroup(Context ctx, String promotionName, int status, String beginTime, String endTime, int page, int count) {
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql0 = "SELECT {0} from (\n" +
                "SELECT T.BUY_COUNT,p.*,tt.LIMIT_COUNT from t_mall_promotion p \n" +
                "LEFT JOIN  t_mall_promotion_time tt on tt.PROMOTION_ID=p.PROMOTION_ID\n" +
                "LEFT JOIN (SELECT b.PROMOTION_ID, SUM(b.BUY_COUNT) BUY_COUNT from t_mall_promotion_buy b  GROUP BY b.PROMOTION_ID) T on p.PROMOTION_ID=T.PROMOTION_ID\n" +
                "where tt.BEGIN_TIME <= now() AND tt.END_TIME >= now()\n" +
                "UNION \n" +
                "SELECT 0 BUY_COUNT,p.*,0 LIMIT_COUNT from t_mall_promotion p \n" +
                "LEFT JOIN (SELECT b.PROMOTION_ID, SUM(b.BUY_COUNT) BUY_COUNT from t_mall_promotion_buy b  GROUP BY b.PROMOTION_ID) T on p.PROMOTION_ID=T.PROMOTION_ID\n" +
                "where  NOT EXISTS (SELECT 1 from t_mall_promotion_time tt where tt.BEGIN_TIME <= now() AND tt.END_TIME >= now()\n" +
                "and tt.PROMOTION_ID=p.PROMOTION_ID)) TT  WHERE 1=1 ";

        if (promotionName.length() > 0 && !promotionName.equals("0")) {
            sql0 += " AND TT.PROMOTION_NAME LIKE '%" + promotionName + "%' ";
        }
        if (status != -1) {
            sql0 += " AND TT.STATUS=" + status;
        }
        if (beginTime.length() > 0) {
            sql0 += " AND TT.BEGIN_TIME >= '" + beginTime + "' ";
        }

        if (endTime.length() > 0) {
            sql0 += " AND TT.END_TIME <= '" + endTime + "' ";
        }
        sql0 = sql0.replace("'", "''");
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), 300).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }
        String soldListColumn = " * ";
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " ORDER BY TT.CREATE_TIME LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql);

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    /**
     * Loads a promotion row by its id through the base-class identity lookup; the callers in this
     * class, clearPromotionBuy and getPromotionRandProduct, pass a promotion id.
     */
    @Override
    public Record getPromotion(String buyType) {
        return queryIdentity(t_mall_promotion.class, buyType);
    }

    @Override
    public Record getConfig(String deliverConfigClassId) {
        return queryIdentity(t_mall_deliver_config_class.class, deliverConfigClassId);
    }

    /**
     * Validates the name first. An empty id means a new promotion: it is stamped with the current
     * time and a generated string id, which is written back into the passed entity before the
     * insert. Otherwise the row is updated.
     */
    @Override
    public ServiceResult savePromotion(t_mall_promotion mallPromotion) {
        ServiceResult result = this.checkSavePromotion(mallPromotion);
        if (result.success()) {
            if (mallPromotion.getPromotionId().isEmpty()) {
                mallPromotion.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                mallPromotion.setPromotionId(RandomUtils.generateStrId());
                result = this.insertIdentity(t_mall_promotion.class, mallPromotion);
            } else {
                result = this.updateIdentity(t_mall_promotion.class, mallPromotion);
            }
            // The promotion cache is cleared whatever the write returned, while the scheduled job
            // is refreshed only after a successful write, with type 2 as updatePromotionJob's type
            // argument.
            this.clearPromotionCache();

            if (result.success()) {
                this.updatePromotionJob(mallPromotion, 2);
            }
        }
        return result;
    }

    /**
     * Rejects an empty name and a name already used by another promotion. When updating, the row's
     * own id is left out of the search, so keeping an unchanged name passes. The result only
     * gathers errors, so success() means the entity may be saved.
     */
    private ServiceResult checkSavePromotion(t_mall_promotion promotion) {
        ServiceResult result = new ServiceResult();
        if (promotion.getPromotionName().isEmpty()) {
            result.addErrorMessage("促销名为空");
            return result;
        }
        String sql = "select 1 from t_mall_promotion where PROMOTION_NAME='" + promotion.getPromotionName() + "'";
        if (!promotion.getPromotionId().isEmpty()) {
            sql += " and PROMOTION_ID!='" + promotion.getPromotionId() + "'";
        }
        if (this.exists(sql)) {
            result.addErrorMessage("促销名已存在");
            return result;
        }
        return result;
    }

    /**
     * Deletes the promotion's time windows before the promotion row, so no window is left for a
     * removed promotion. The promotion cache is cleared whatever the delete returned.
     */
    @Override
    public Boolean deletePromotion(String promotionId) {
        String sql = "delete from t_mall_promotion_time where PROMOTION_ID='" + promotionId+ "'";
        SQLExecutor se = this.getSqlExecutor();
        se.executeUpdate(sql);

        ServiceResult result = this.deleteIdentity(t_mall_promotion.class, promotionId);
        this.clearPromotionCache();
        if (result.success()) {
            t_mall_promotion mallPromotion = this.queryEntity(t_mall_promotion.class, promotionId);
            if (mallPromotion != null) {
                this.updatePromotionJob(mallPromotion, 3);
            }
        }
        return result.success();
    }

    /**
     * Changes only the status: the full entity is loaded, STATUS is set and the whole row is
     * written back, so the other columns keep their stored values. The id must belong to an
     * existing promotion. The cache is cleared, and after success the job is refreshed like a
     * save.
     */
    @Override
    public ServiceResult changePromotion(String promotionId, int status) {
        t_mall_promotion mallPromotion=queryEntity(t_mall_promotion.class, promotionId);
        mallPromotion.setPromotionId(promotionId);
        mallPromotion.setStatus(status);

        ServiceResult result = new ServiceResult();
        result = this.updateIdentity(t_mall_promotion.class, mallPromotion);

        this.clearPromotionCache();
        if (result.success()) {
            this.updatePromotionJob(mallPromotion, 2);
        }
        return result;
    }

    /**
     * Returns the product rows of one promotion under DATAS, without paging. An empty id or "0"
     * drops the filter and returns the products of every promotion.
     */
    @Override
    public Record queryAllPromotionProducts(String promotionId) {
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_promotion_product t1  WHERE 1=1 ";
        if (promotionId.length() > 0 && !promotionId.equals("0")) {
            sql0 += " AND t1.PROMOTION_ID = '" + promotionId + "' ";
        }
        sql0 = sql0.replace("'", "''");
        String soldListColumn = "t1." + t_mall_promotion_product.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);
        RecordSet recs = se.executeRecordSet(sql, null);

        Record out_rec = new Record();
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    /**
     * Updates when the promotion product id is set; otherwise it inserts with a generated numeric
     * id stored as a string. After a successful write the owning promotion, when it can be loaded,
     * is passed to updatePromotionJob with type 2.
     */
    @Override
    public ServiceResult savePromotionProduct(t_mall_promotion_product mallPromotionProduct) {
        ServiceResult result = this.checkSavePromotionProduct(mallPromotionProduct);
        if (result.success()) {
            if (mallPromotionProduct.getPromotionProductId() != null && !"".equals(mallPromotionProduct.getPromotionProductId())) {
                result = this.updateIdentity(t_mall_promotion_product.class, mallPromotionProduct);
            } else {
                mallPromotionProduct.setPromotionProductId(String.valueOf(RandomUtils.generateId()));
                result = this.insertIdentity(t_mall_promotion_product.class, mallPromotionProduct);
            }
            this.clearPromotionCache();

            if (result.success() && mallPromotionProduct != null) {
                t_mall_promotion mallPromotion = this.queryEntity(t_mall_promotion.class, mallPromotionProduct.getPromotionId());
                if (mallPromotion != null) {
                    this.updatePromotionJob(mallPromotion, 2);
                }
            }
        }
        return result;
    }

    /**
     * Requires a product id that is neither empty nor "0" and a non-null promotion id, then
     * rejects a second link of the same product to the same promotion. The PROMOTION_PRODUCT_ID
     * exclusion lets an update keep its own link. Missing input gives a single "product and
     * promotion must not be empty" error.
     */
    private ServiceResult checkSavePromotionProduct(t_mall_promotion_product mallPromotionProduct) {
        ServiceResult result = new ServiceResult();
        if (null != mallPromotionProduct.getProductId() && !mallPromotionProduct.getProductId().isEmpty()
                && !"0".equals(mallPromotionProduct.getProductId()) && null!=mallPromotionProduct.getPromotionId()) {
            String sql = "select 1 from t_mall_promotion_product where PROMOTION_ID='" +mallPromotionProduct.getPromotionId()+ "' and PRODUCT_ID='" + mallPromotionProduct.getProductId() + "' and PROMOTION_PRODUCT_ID<>'" + mallPromotionProduct.getPromotionProductId() + "' ";
            if (this.exists(sql)) {
                result.addErrorMessage("该促销已关联该商品");
                return result;
            }
            return result;
        }
        result.addErrorMessage("商品和促销不能为空");
        return result;
    }

    /**
     * Deletes the promotion product and clears the cache. It also deletes product pictures stored
     * under the promotion product id, the same key getCurrentPromotion uses as PRO_ID to read
     * them. The picture delete runs whatever the row delete returned.
     */
    @Override
    public Boolean deletePromotionProductId(String promotionProductId) {
        ServiceResult result = this.deleteIdentity(t_mall_promotion_product.class, promotionProductId);
        this.clearPromotionCache();

        //删除促销商品时一起删除其图片
        GlobalLogics.getSysProduct().deleteProductPicsByProID(promotionProductId);
        if (result.success()) {
            t_mall_promotion_product promotionProduct = this.getPromotionProductEntity(promotionProductId);
            if (promotionProduct != null) {
                t_mall_promotion mallPromotion = this.queryEntity(t_mall_promotion.class, promotionProduct.getPromotionId());
                if (mallPromotion != null) {
                    this.updatePromotionJob(mallPromotion, 2);
                }
            }
        }
        return result.success();
    }

    @Override
    public t_mall_promotion_product getPromotionProductEntity(String promotionProductId) {
        return this.queryEntity(t_mall_promotion_product.class, promotionProductId, true, 300);
    }

    /**
     * Finds the running promotion price of a product: promotion status 1, now on or after
     * BEGIN_TIME and before END_TIME, and a positive PROMOTION_PRICE. When several promotions
     * match, the one ending first is taken. The time is cut to the minute, so calls within the
     * same minute produce the same SQL text and the same hash.
     */
    @Override
    public Record getPromotionProduct(String productId) {
        String date = DateUtils.formatDate(DateUtils.now(), "yyyy-MM-dd HH:mm:00");
        String s="select t1.PROMOTION_TYPE,t2.PRODUCT_ID,t2.LIMIT_COUNT,t2.PROMOTION_PRICE,t2.ORIGIN_PRICE,t1.PROMOTION_ID," +
                "t2.ISVIP,t2.VIP_RIGHT_TYPE,t2.PROMOTION_PRODUCT_ID" +
                " from t_mall_promotion t1 inner join t_mall_promotion_product t2 on " +
                "t1.PROMOTION_ID=t2.PROMOTION_ID " +
                "where '" + date + "'>=t1.BEGIN_TIME and '" + date + "'<t1.END_TIME and t1.`STATUS`=1 " +
                "and t2.PROMOTION_PRICE>0 and t2.PRODUCT_ID='" + productId + "' order by t1.END_TIME limit 1";


        // Records the key string built from the SQL hash in the list named
        // mirifen_getPromotionProduct_sql. clearPromotionCache pulls that list and removes each
        // key when promotion data changes.
        SpyMemcachedUtil.getInstance().push("mirifen_getPromotionProduct_sql", "executeRecord_" + s.hashCode(), 600);
        return this.getSqlExecutor_Read().executeRecord(s, 5 * 60);
    }

    /**
     * Same lookup limited to one promotion; getEnablePromotion uses it to find the promotion
     * product that prices a product inside a given promotion.
     */
    @Override
    public Record getPromotionProduct(String promotionId, String productId) {
        String date = DateUtils.formatDate(DateUtils.now(), "yyyy-MM-dd HH:mm:00");
        String s="select t1.PROMOTION_TYPE,t2.PRODUCT_ID,t2.LIMIT_COUNT,t2.PROMOTION_PRICE,t2.ORIGIN_PRICE,t1.PROMOTION_ID," +
                "t2.ISVIP,t2.VIP_RIGHT_TYPE,t2.PROMOTION_PRODUCT_ID" +
                " from t_mall_promotion t1 inner join t_mall_promotion_product t2 on " +
                "t1.PROMOTION_ID=t2.PROMOTION_ID " +
                "where '" + date + "'>=t1.BEGIN_TIME and '" + date + "'<t1.END_TIME and t1.`STATUS`=1 " +
                "and t2.PROMOTION_PRICE>0 and t1.promotion_id='" + promotionId + "' and t2.PRODUCT_ID='" + productId + "' order by t1.END_TIME limit 1";


        SpyMemcachedUtil.getInstance().push("mirifen_getPromotionProduct_sql", "executeRecord_" + s.hashCode(), 600);
        return this.getSqlExecutor_Read().executeRecord(s, 5 * 60);
    }


    /**
     * Overload without a user: forwards an empty userId, so no VIP, subscription or customer data
     * is looked up.
     */
    @Override
    public RecordSet getCurrentPromotion(int isActive, String activeNo) {
        return getCurrentPromotion(isActive, activeNo,"");//参数少补充一个参数
    }
    /**
     * Returns the products of running promotions: status 1, now within begin and end, and product
     * ISSHOW 1. It filters by active number when isActive is 1 and by promotionId when one is
     * given, and sorts by promotion SEQUENCE, then product SEQUENCE. Each row gets quota,
     * countdown, pictures, names and per-user fields. The assembled set is cached under a key made
     * of isActive and activeNo only.
     */
    @Override
    public RecordSet getCurrentPromotion(int isActive, String activeNo, String userId,String promotionId) {
        String key = "mallPromotion_getcurrentpromotionv2_" + isActive + activeNo;
        RecordSet rsCache = (RecordSet) SpyMemcachedUtil.getInstance().get(key);

        int userIsVip=0;
        int subscribe=0;
        String imageUrl="";

        // User data is read before the cache check because the three per-user fields are written
        // into the rows on a cache hit as well as on a fresh build.
        if(!userId.isEmpty()){
            userIsVip=GlobalLogics.getMallCommonLogic().isVip(userId)?1:0;
            t_mall_customer customer= GlobalLogics.getMallCustomerLogic().getCustomer(userId,0);
            if(customer!=null){
                subscribe=customer.getSubscribe();
            }
        }

        // The subscription QR code only applies to activity pages (isActive 1 with an active
        // number), and the first QR code record found for that number is used.
        if(isActive==1 && !activeNo.isEmpty()) {
            Record qrcode = GlobalLogics.getMallActiveLogic().getActiveQrCodeByActiveNo(activeNo).getFirstRecord();
            if (qrcode.size() > 0) {
                imageUrl = qrcode.getString("QRCODE_IMAGE_URL");
            }
        }

        // On a cache hit only USER_ISVIP, SUBSCRIBE and SUBSCRIBE_QRCODE are rewritten; quotas and
        // countdowns come back as they were when the set was cached.
        if (rsCache != null && rsCache.size() > 0) {

            for(Record r:rsCache){
                r.put("USER_ISVIP",userIsVip);
                r.put("SUBSCRIBE",subscribe);
                r.put("SUBSCRIBE_QRCODE",imageUrl);
            }
            return rsCache;
        }
        // isActive 1 limits the query to one active number, and a non-empty promotionId limits it
        // further. Both clauses are plain SQL fragments added to the WHERE clause.
        String activeString="";
        if(isActive==1) activeString=" and t1.ACTIVE_NO='"+activeNo+"'";
        if(!promotionId.isEmpty()) activeString+=" and t1.PROMOTION_ID='"+promotionId+"'";

        String s="select t1.PROMOTION_ID,t1.BEGIN_TIME beginTime,t1.END_TIME endTime,t1.PROMOTION_TYPE promotionType, " +
                "t2.PROMOTION_PRODUCT_ID,t2.PRODUCT_ID,t2.PROMOTION_PRICE,t2.ORIGIN_PRICE,t2.LIMIT_COUNT LIMIT_BUY_COUNT, t2.PRODUCT_TYPE," +
                "t2.DETAIL_TEMPLATE_FILE,t2.LIST_TEMPLATE_FILE,t1.SEQUENCE Q1,t2.SEQUENCE Q2,t2.ISVIP, " +
                " t1.DELIVER_BEGIN_DATE,t1.DELIVER_END_DATE,t1.FLAG,t1.SALED  " +
                "from t_mall_promotion t1 left join t_mall_promotion_product t2 on t1.promotion_id=t2.promotion_id " +
                " where '"+DateUtils.now()+"'>=t1.BEGIN_TIME and '"+DateUtils.now()+"'<t1.END_TIME " +
                "and t1.`STATUS`=1 and t1.IS_ACTIVE="+isActive+activeString+" and t2.ISSHOW=1 order by t1.SEQUENCE,t2.SEQUENCE ";

        // Records this query's key in the sql1 list so clearPromotionCache can remove it later;
        // the per-row window query below is recorded in the sql2 list.
        SpyMemcachedUtil.getInstance().push("mirifen_getCurrentPromotion_sql1","executeRecordSet_" + s.hashCode(), 600);
        RecordSet promotion = this.getSqlExecutor_Read().executeRecordSet(s, 300);

        // Per row, the countdown starts from the promotion's end time and is replaced by the
        // window's end when a window is open now. With a window, status is 1 and begin and end
        // show the window. Without one, status is 0 and both counts are 0.
        for (Record r : promotion) {
            long seconds=DateUtils.getDateDiffSecond(DateUtils.now(),r.getString("endTime"));

            r.put("beginTime",DateUtils.formatDate(r.getString("beginTime"),"yyyy-MM-dd HH:mm:ss"));
            r.put("endTime",DateUtils.formatDate(r.getString("endTime"),"yyyy-MM-dd HH:mm:ss"));

            //判断当前是否开放了
            s = "select LIMIT_COUNT limitCount,BEGIN_TIME , END_TIME from t_mall_promotion_time " +
                    "where promotion_id='"+r.getInt("PROMOTION_ID")+"' and '"+DateUtils.now()+"' between BEGIN_TIME and END_TIME";

            SpyMemcachedUtil.getInstance().push("mirifen_getCurrentPromotion_sql2","executeRecord_" + s.hashCode(), 600);
            Record time=this.getSqlExecutor_Read().executeRecord(s, 300);
            if(time.size()>0){
                //取得当前的数量
                String where="";
                // Type 2 promotions count only purchases made inside the current window, so their
                // quota starts afresh with each daily window that savePromotionTime creates. Other
                // types count every purchase of the promotion.
                if(r.getInt("promotionType")==2){
                    where=" and create_time between '"+time.getString("BEGIN_TIME")+"' and '"+time.getString("END_TIME")+"'";
                }
                Object o2 = this.getSqlExecutor_Read().executeScalar("select sum(BUY_COUNT) BUY_COUNT from t_mall_promotion_buy  " +
                        "where promotion_id='"+r.getInt("PROMOTION_ID")+"'"+where);
                int buyCount = (o2 == null ? 0 : Integer.parseInt(o2.toString()))+(int)r.getInt("SALED",0);
                seconds=DateUtils.getDateDiffSecond(DateUtils.now(),time.getString("END_TIME"));

                r.put("limitCount",time.getInt("limitCount"));
                // balanceCount is the window limit minus purchases plus SALED, clamped at 0.
                // Example: limit 100, 80 bought and SALED 30 give -10, shown as 0.
                r.put("balanceCount",(time.getInt("limitCount")-buyCount)<=0?0:(time.getInt("limitCount")-buyCount));
                r.put("beginTime",DateUtils.formatDate(time.getString("BEGIN_TIME"),"yyyy-MM-dd HH:mm:ss"));
                r.put("endTime",DateUtils.formatDate(time.getString("END_TIME"),"yyyy-MM-dd HH:mm:ss"));
                r.put("status",1); //0为未开始，1为进行中
            }else {
                r.put("status",0); //0为未开始，1为进行中
                r.put("limitCount",0);
                r.put("balanceCount",0);
            }
            // Splits the remaining seconds into clock parts, e.g. 3725 seconds give hour 1, minute
            // 2 and second 5.
            r.put("seconds",seconds);
            r.put("hour",seconds/3600);
            r.put("minute",seconds%3600/60);
            r.put("second",seconds%3600%60);

            //补足商品的图片
            r.put("PIC_ADDR1","");
            // Empty defaults make all three picture keys exist even when the product has fewer
            // pictures or none.
            r.put("PIC_ADDR2","");
            r.put("PIC_ADDR3","");

            // Takes the newest picture (highest pic_id) of each picture type for the promotion
            // product id. Each is stored as PIC_ADDR plus the type, so type 1 fills PIC_ADDR1 and
            // overwrites the default above.
            String sqlpic="select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic " +
                    "where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) " +
                    "and PRO_ID='"+r.getString("PROMOTION_PRODUCT_ID")+"'";
            RecordSet rs = this.getSqlExecutor().executeRecordSet(sqlpic, null);
            for(Record pic:rs){
                // The "_O." suffix and the stored extension are added before the path goes through
                // getImageServerPath.
                String picStr=pic.getString("PIC_ADDR")+"_O."+pic.getString("EXP_NAME");
                if(!picStr.isEmpty()) picStr=this.getImageServerPath(picStr);
                r.put("PIC_ADDR"+pic.getString("PIC_TYPE"),picStr);
            }

            // ISGIFT defaults to 0. PRODUCT_TYPE 2 rows take name and unit from a product group,
            // and PRODUCT_TYPE 4 rows from a single product, whose ISGIFT becomes 1 when its type
            // id is 3. Rows of other types get no PRODUCT_NAME.
            r.put("ISGIFT",0);
            //补足商品名称 PRODUCT_TYPE
            if(r.getInt("PRODUCT_TYPE")==2){
                t_sys_product_group group=GlobalLogics.getMallProductLogic().getProductGroup(r.getString("PRODUCT_ID"));
                if(group!=null){
                    r.put("PRODUCT_NAME",group.getGroupName());
                    r.put("PRODUCT_UNTI",group.getGroupUnit());
                }else {
                    r.put("PRODUCT_NAME","");
                    r.put("PRODUCT_UNTI","");
                }
            }
            if(r.getInt("PRODUCT_TYPE")==4){
                t_sys_product product=GlobalLogics.getMallProductLogic().getProduct(r.getString("PRODUCT_ID"));
                if(product!=null){
                    r.put("PRODUCT_NAME",product.getProName());
                    r.put("PRODUCT_UNTI",product.getProDw());
                    r.put("ISGIFT",product.getProTypeId()==3?1:0);
                }else {
                    r.put("PRODUCT_NAME","");
                    r.put("PRODUCT_UNTI","");
                }
            }
            r.put("USER_ISVIP",userIsVip);
            r.put("SUBSCRIBE",subscribe);
            r.put("SUBSCRIBE_QRCODE",imageUrl);
        }
        if (promotion != null && promotion.size() > 0) {
            // Only a non-empty result is cached, so an empty answer is queried again on the next
            // call; the set is cached after the per-user fields were written into it.
            SpyMemcachedUtil.getInstance().put(key, promotion, 10 * 1);
        }
        return promotion;
    }

    /**
     * Drops cached promotion queries. Each name below is a memcached list that a reader extends
     * through push with the key string of a query it ran, and every key pulled from those lists is
     * removed. Exceptions are only printed, so a cache error does not make the calling promotion
     * write fail.
     */
    @Override
    public void clearPromotionCache() {
        try {
            // These names must match those given to push in getPromotionProduct,
            // getCurrentPromotion and getEnablePromotion. A reader that records its keys under a
            // new name must be added here, or its cached queries keep serving data after promotion
            // changes.
            List<String> keys = new ArrayList();
            keys.add("mirifen_getPromotionProduct_sql");
            keys.add("mirifen_getCurrentPromotion_sql1");
            keys.add("mirifen_getCurrentPromotion_sql2");
            keys.add("mirifen_getCurrentPromotion_sql10");
            keys.add("mirifen_getCurrentPromotion_sql12");

            for (String key : keys) {
                List<String> key1 = (List) SpyMemcachedUtil.getInstance().pull(key);
                if (key1 != null) {
                    for (String k : key1) {
                        SpyMemcachedUtil.getInstance().remove(k);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reserves quota for buying a product in its running promotion. It returns true without
     * writing when the product has no running promotion or when no window of that promotion covers
     * the date, so such purchases pass unchecked. Otherwise the allowance is the window's
     * LIMIT_COUNT minus the promotion's SALED, compared with the purchases already recorded in
     * that window.
     */
    @Override
    public boolean updatePromotionLimitCount(String groupId, int quantity, String date) {
        Record r = getPromotionProduct(groupId);
        if (r.size() > 0) {
            // A date on the current day is replaced by the current timestamp, so the window lookup
            // uses the present time; other dates are used as given, e.g. a later delivery day
            // picks that day's window.
            if (DateUtils.getLongDateFromDateString(date) == DateUtils.getLongDateFromDateString(DateUtils.date())) {//如果是今天,取当前当前日期
                date=DateUtils.now();
            }

            String sql="select t1.LIMIT_COUNT,t1.BEGIN_TIME,t1.END_TIME,t2.SALED from t_mall_promotion_time t1  inner join t_mall_promotion t2 on t1.promotion_id=t2.promotion_id" +
                    " where t1.promotion_id='"+r.getInt("PROMOTION_ID")+"' and '"+date+"' between t1.BEGIN_TIME and t1.END_TIME";
            Record o=this.getSqlExecutor_Read().executeRecord(sql);
            if(o.size()>0){
                int limitCount=(int)o.getInt("LIMIT_COUNT")-(int)o.getInt("SALED",0);

                //取得当前的数量
                String dates="";
                // Purchases are counted between the chosen window's BEGIN_TIME and END_TIME, so
                // each window has its own count.
                dates=" and create_time between '"+o.getString("BEGIN_TIME")+"' and '"+o.getString("END_TIME")+"'";

                sql="select sum(BUY_COUNT) BUY_COUNT from t_mall_promotion_buy where promotion_id='" +r.getInt("PROMOTION_ID")+"'"+dates;
                Object o1 = this.getSqlExecutor_Read().executeScalar(sql);
                int alreadyCount = 0;
                if (o1 != null) {
                    alreadyCount = Integer.parseInt(o1.toString());
                }
                // Example: LIMIT_COUNT 100 and SALED 10 allow 90. With 85 already recorded, a
                // quantity of 6 (total 91) returns false, while 5 (total 90) is accepted and
                // recorded.
                if (alreadyCount + quantity > limitCount) {
                    return false;
                }
                // The purchase row stores the current time, and later sums read it; an insert that
                // changes no row returns false.
                long i = this.getSqlExecutor().executeUpdate("insert into t_mall_promotion_buy(PROMOTION_ID,CREATE_TIME,BUY_COUNT) " +
                        "values('" + r.getInt("PROMOTION_ID") + "','" + DateUtils.now() + "'," + quantity + ") ");
                if (i > 0) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Same reservation, starting from a promotion product id; it also stores the main order number
     * on the purchase row, which taskPromotionData later joins with the report table to fill in
     * the order facts.
     */
    @Override
    public boolean updatePromotionLimitCount(String mainOrderNo, String promotion_product_id, int quantity, String date) {//传递订单的主编号，商品的促销ID，和数量、时间
        Record r = getSqlExecutorExtend_Read().executeRecord(" SELECT t.PROMOTION_ID FROM t_mall_promotion_product t WHERE t.PROMOTION_PRODUCT_ID='" + promotion_product_id + "'");
        if (r.size() > 0) {
            String promotion_id = r.getString("PROMOTION_ID", "");
            if (DateUtils.getLongDateFromDateString(date) == DateUtils.getLongDateFromDateString(DateUtils.date())) {//如果是今天,取当前当前日期
                date = DateUtils.now();
            }
            String sql = "select t1.LIMIT_COUNT,t1.BEGIN_TIME,t1.END_TIME,t2.SALED from t_mall_promotion_time t1  inner join t_mall_promotion t2 on t1.promotion_id=t2.promotion_id" +
                    " where t1.promotion_id='" + promotion_id + "' and '" + date + "' between t1.BEGIN_TIME and t1.END_TIME";
            Record o = this.getSqlExecutor_Read().executeRecord(sql);
            if (o.size() > 0) {
                int limitCount = (int) o.getInt("LIMIT_COUNT") - (int) o.getInt("SALED", 0);
                //取得当前的数量
                String dates = "";
                dates = " and create_time between '" + o.getString("BEGIN_TIME") + "' and '" + o.getString("END_TIME") + "'";
                sql = "select sum(BUY_COUNT) BUY_COUNT from t_mall_promotion_buy where promotion_id='" + promotion_id + "'" + dates;
                Object o1 = this.getSqlExecutor_Read().executeScalar(sql);
                int alreadyCount = 0;
                if (o1 != null) {
                    alreadyCount = Integer.parseInt(o1.toString());
                }
                if (alreadyCount + quantity > limitCount) {
                    return false;
                }
                long i = this.getSqlExecutor().executeUpdate("insert into t_mall_promotion_buy(PROMOTION_ID,CREATE_TIME,BUY_COUNT,ORDER_MAIN_NO) " +
                        "values('" + promotion_id + "','" + DateUtils.now() + "'," + quantity + ",'" + mainOrderNo + "') ");
                if (i > 0) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    public boolean updateFreeGiftLimitCount(String freeGiftId, int quantity, String date) {
       return true;
    }


    /**
     * Replaces all time windows of a promotion with new ones carrying limitCount. Type 1 gets one
     * window equal to the promotion's begin and end. Type 2 gets one window per calendar day,
     * written by a background thread.
     */
    @Override
    public ServiceResult savePromotionTime(t_mall_promotion mallPromotion, Integer limitCount) {
        ServiceResult result=null;
        String promotionId = "";
        t_mall_promotion_time time = new t_mall_promotion_time();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Without an id, the promotion is found by name and exact begin time, so the row must
        // already be saved (for example by savePromotion), and the first match is taken.
        if(mallPromotion.getPromotionId().isEmpty()){
            SQLExecutor se = this.getSqlExecutor_Read();
            String sql = "select t1.PROMOTION_ID,t1.PROMOTION_NAME,t1.CREATE_TIME,t1.BEGIN_TIME," +
                    "t1.END_TIME,t1.STATUS,t1.PROMOTION_TYPE from t_mall_promotion t1  WHERE 1=1  AND t1.PROMOTION_NAME = '" +mallPromotion.getPromotionName()+"'  AND t1.BEGIN_TIME = '"+f.format(mallPromotion.getBeginTime().getTime())+"'";
            RecordSet recs = se.executeRecordSet(sql, null);
            promotionId = recs.get(0).getString("PROMOTION_ID");
        }else {
            promotionId = mallPromotion.getPromotionId();
        }

        // Existing windows are deleted first, so each save leaves only the newly written set.
        String sql = "delete from t_mall_promotion_time where PROMOTION_ID='" + promotionId+ "'";
        SQLExecutor se = this.getSqlExecutor();
        se.executeUpdate(sql);

        if (mallPromotion.getPromotionType() == 1) {
            time.setPromotionId(promotionId);
            time.setBeginTime(mallPromotion.getBeginTime());
            time.setEndTime(mallPromotion.getEndTime());
            time.setLimitCount(limitCount);
            time.setUsedCount(0);
            result = this.insertIdentity(t_mall_promotion_time.class, time);
        } else if (mallPromotion.getPromotionType() == 2) {
            result = new ServiceResult();
            final Date beginTimeTemp= mallPromotion.getBeginTime();
            final Date endDateTemp=mallPromotion.getEndTime();
            final Timestamp beginTimeTemp1=mallPromotion.getBeginTime();
            final Timestamp endDateTemp1=mallPromotion.getEndTime();
            final String promotionIdTemp=promotionId;
            final Integer limitCountTemp=limitCount;
            // The daily split runs on a one-thread pool that is shut down right after the task is
            // queued. shutdown lets the queued task finish but takes no more. This method returns
            // without waiting, holding a fresh ServiceResult rather than the result of the
            // inserts.
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Date beginTime = beginTimeTemp;
                        Date endTime = endDateTemp;
                        Date beginDate= DateUtils.getDateFromString(DateUtils.formatDate((Date) beginTime) +" 00:00:00","");
                        Date endDate=DateUtils.getDateFromString(DateUtils.formatDate((Date) endTime) +" 00:00:00","");
                        //按天拆分成多个时间段
                        long dateDif=(endDate.getTime()-beginDate.getTime())/86400000;
                        // dateDif is the number of days between the begin and end dates at
                        // midnight. Example: begin 10:00 on day D and end 18:00 on day D+2 give
                        // dateDif 2 and three windows: D 10:00 to D 23:59:59, D+1 00:00:00 to D+1
                        // 23:59:59, and D+2 00:00:00 to D+2 18:00.
                        for(int i=0;i<dateDif+1;i++) {
                            t_mall_promotion_time time = new t_mall_promotion_time();
                            time.setPromotionId(promotionIdTemp);
                            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            if (i==0){
                                time.setBeginTime(beginTimeTemp1);
                            }else {
                                // Windows after the first start at midnight of their own day,
                                // counted in whole days from the begin date.
                                time.setBeginTime(Timestamp.valueOf(f.format(beginDate.getTime() + i * 24 * 60 * 60 * 1000L)));
                            }
                            if(i==dateDif){
                                time.setEndTime(endDateTemp1);
                            }else {
                                // Windows before the last end one millisecond before the next
                                // midnight; formatting to seconds turns that into 23:59:59 of the
                                // same day.
                                time.setEndTime(Timestamp.valueOf(f.format(new Date(beginDate.getTime() + (i + 1) * 24 * 60 * 60 * 1000L - 1L))));
                            }
                            time.setLimitCount(limitCountTemp);
                            time.setUsedCount(0);
                            MallPromotionImpl.this.insertIdentity(t_mall_promotion_time.class, time);
                        }
                    }catch (Exception e){

                    }
                }
            });
            pool.shutdown();

        }
        // After success the cache is cleared and the job is rebuilt from the stored promotion row,
        // not from the passed entity, whose id may have been empty.
        if (result.success()) {
            this.clearPromotionCache();
            t_mall_promotion promotion = this.queryEntity(t_mall_promotion.class, promotionId);
            this.updatePromotionJob(promotion, 2);
        }
        return result;
    }

    /**
     * Returns the first window of a promotion, or null when it has none. No ORDER BY is given, so
     * with several windows the database decides which row comes first.
     */
    @Override
    public Record getPromotionTime(String promotionId) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql = "select t1.PROMOTION_TIME_ID,t1.PROMOTION_ID,t1.BEGIN_TIME,t1.END_TIME,t1.LIMIT_COUNT,t1.USED_COUNT from t_mall_promotion_time t1  WHERE t1.PROMOTION_ID = '"+promotionId+"'";
        RecordSet recs = se.executeRecordSet(sql, null);
        if(recs.size()==0) return null;
        return recs.get(0);
    }

    /**
     * Returns a window that covers the current time, or null. updatePromotionJob uses it to
     * schedule type 2 promotions by their open daily window.
     */
    public Record getCurrentPromotionTime(String promotionId) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql = "select t1.PROMOTION_TIME_ID,t1.PROMOTION_ID,t1.BEGIN_TIME,t1.END_TIME,t1.LIMIT_COUNT,t1.USED_COUNT from t_mall_promotion_time t1  WHERE '"+DateUtils.now()+"' between BEGIN_TIME and END_TIME  AND t1.PROMOTION_ID = '"+promotionId+"'";
        RecordSet recs = se.executeRecordSet(sql, null);
        if(recs.size()==0) return null;
        return recs.get(0);
    }

    /**
     * All product rows of promotions bound to an active number, sorted by product SEQUENCE, with
     * no status or time filter.
     */
    @Override
    public RecordSet getPromotionProductByActiveNo(String activeNo) {
        String sql="select t2.* from t_mall_promotion t1 inner join t_mall_promotion_product t2 on t1.promotion_id=t2.promotion_id where t1.ACTIVE_NO='"+activeNo+"' order by t2.SEQUENCE";
        return this.getSqlExecutor_Read().executeRecordSet(sql);
    }

    /**
     * Enabled long-period purchase plans (t_mall_regular rows with STATUS 1). The overloads below
     * search this set in memory instead of running their own queries.
     */
    @Override
    public RecordSet getLongPeriodBuyConfig() {
        String sql = "select REGULAR_NAME,REGULAR_TYPE,REGULAR_PRICE,REGULAR_ORIGIN_PRICE,REGULAR_COUNT,REGULAR_DELIVER_COUNT,PRICE_MODE,DISCOUNT from t_mall_regular where STATUS=1 ";
        return this.getSqlExecutorExtend().executeRecordSet(sql, 300);
    }

    /**
     * Plan of one REGULAR_TYPE, or an empty Record when none matches, so callers can read its
     * fields with defaults.
     */
    @Override
    public Record getLongPeriodBuyConfig(int type) {
        RecordSet rs = this.getLongPeriodBuyConfig();
        Record r = rs.find("REGULAR_TYPE", type);
        return (r == null ? new Record() : r);
    }

    /**
     * Reverse lookup from a delivery count to its plan type; 0 means no enabled plan has that
     * count.
     */
    @Override
    public int getLongPeriodBuyDeliverType(int deliverCount) {
        RecordSet rs = this.getLongPeriodBuyConfig();

        Record r = rs.find("REGULAR_DELIVER_COUNT", deliverCount);
        return (r == null ? 0 : (int) r.getInt("REGULAR_TYPE"));
    }

    @Override
    public int getLongPeriodDeliverCount(int type) {
        return getLongPeriodDeliverCount(type, "");
    }

    /**
     *
     * @param type 团购规则
     * @param inviteId 邀请人ID
     * @return
     */
    @Override
    public int getLongPeriodDeliverCount(int type, String inviteId) {
        // An enabled plan's REGULAR_DELIVER_COUNT wins. Without one, types 2, 3 and 4 fall back to
        // the built-in counts 4, 12 and 52. Type 5 reads NUM from the inviter's wish record, 0
        // when it has none, and any other type gets 1.
        RecordSet rs = this.getLongPeriodBuyConfig();
        Record r = rs.find("REGULAR_TYPE", type);
        if(r==null){
            if (type == 2) {
                return 4;
            }
            if (type == 3) {
                return 12;
            }
            if (type == 4) {
                return 52;
            }
            if(type == 5){
                //从邀请有礼表中查询到邀请人的愿望数
                Record result = GlobalLogics.getMallStackeActive().getMyWish(inviteId);
                return result.getInteger("NUM",0);
            }

        }
        return (r == null ? 1 : (int) r.getInt("REGULAR_DELIVER_COUNT"));
    }

    /**
     * For promotions with SALE_RAND 1, replaces the requested group and promotion product with one
     * product row of the promotion picked at random by the database. Otherwise, or when the
     * promotion has no products, the inputs come back unchanged as groupId and promotionProductId.
     */
    @Override
    public Record getPromotionRandProduct(String prommtionId, String productGroupId, String promotionProductId) {
        Record promotion = this.getPromotion(prommtionId);
        String returnStr=productGroupId;
        String returnStr1=promotionProductId;
        if(promotion.size()>0&&promotion.getInt("SALE_RAND")==1){//随机销售
            String sql="select PRODUCT_ID,PROMOTION_PRODUCT_ID from t_mall_promotion_product where PROMOTION_ID='"+prommtionId+"' order by RAND() limit 1";
            Record o=this.getSqlExecutor_Read().executeRecord(sql);
            if(o.size()>0){
                returnStr=o.getString("PRODUCT_ID");
                returnStr1=o.getString("PROMOTION_PRODUCT_ID");
            }
        }
        return Record.of("groupId",returnStr,"promotionProductId",returnStr1);
    }

    @Override
    public t_mall_free_gift_detail getFreeGiftDetail(String freeGiftDetailId) {
        return this.queryEntity(t_mall_free_gift_detail.class, freeGiftDetailId, true, 100);
    }

    @Override
    public Boolean deleteFreeGift(String freeGiftId) {
        return this.deleteIdentity(t_mall_free_gift.class, freeGiftId).success();
    }

    /**
     * Gift row with its city rows added under the key city.
     */
    @Override
    public Record getFreeGift(String freeGiftId) {
        Record r= this.queryIdentity(t_mall_free_gift.class, freeGiftId);
        r.put("city",this.getFreeGiftCity(freeGiftId));
        return r;
    }

    /**
     * City rows that limit where a gift applies. getCurrentFreeGift treats a gift with no city
     * rows as valid in every city.
     */
    public RecordSet getFreeGiftCity(String freeGiftId){
        String sql="select * from t_mall_free_gift_city where FREE_GIFT_ID='"+freeGiftId+"'";
        return this.getSqlExecutor_Read().executeRecordSet(sql,100);
    }

    /**
     * Status change by reloading the whole gift entity and writing it back, as changePromotion
     * does, but with no cache clearing or job refresh. The id must exist.
     */
    @Override
    public ServiceResult changeFreeGiftStatus(String promotionId, int status) {
        t_mall_free_gift mallPromotion=queryEntity(t_mall_free_gift.class, promotionId);
        mallPromotion.setFreeGiftId(promotionId);
        mallPromotion.setStatus(status);

        ServiceResult result = new ServiceResult();
        result = this.updateIdentity(t_mall_free_gift.class, mallPromotion);

        return result;
    }

    /**
     * Gift detail rows with the product name joined in; because of the left join, a detail whose
     * product is missing still appears, with a null PRO_NAME.
     */
    @Override
    public RecordSet getFreeGiftDetails(String freeGiftId) {
        return this.getSqlExecutorExtend_Read().executeRecordSet("select t1.*,t2.PRO_NAME from t_mall_free_gift_detail t1 left join t_sys_product t2 on t1.product_id=t2.pro_id where t1.FREE_GIFT_ID='"+freeGiftId+"'");
    }

    /**
     * Saves the gift, then rewrites its rules and city links. For types 0, 5 and 1 the old rules
     * are deleted and one rule with an empty RULE is inserted; getCurrentFreeGift only grants
     * gifts whose type has a rule row. Other types keep the rules they already have.
     */
    @Override
    public ServiceResult saveFreeGift(t_mall_free_gift mallPromotion, String city) {
        ServiceResult result = this.checkSaveFreeGift(mallPromotion);
        if (result.success()) {
            if (mallPromotion.getFreeGiftId().isEmpty()) {
                mallPromotion.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                mallPromotion.setFreeGiftId(RandomUtils.generateStrId());
                result = this.insertIdentity(t_mall_free_gift.class, mallPromotion);
            } else {
                result = this.updateIdentity(t_mall_free_gift.class, mallPromotion);
            }

            t_mall_free_gift_rule rule = new t_mall_free_gift_rule();
            rule.setFreeGiftId(mallPromotion.getFreeGiftId());
            rule.setFreeGiftType(mallPromotion.getFreeGiftType());
            rule.setFreeGiftRuleId(RandomUtils.generateStrId());

            if(mallPromotion.getFreeGiftType()==0 || mallPromotion.getFreeGiftType()==5 || mallPromotion.getFreeGiftType()==1){
                rule.setRule("");

                ServiceResult deleteR=this.getSqlExecutorExtend().updateWithTrans("delete from t_mall_free_gift_rule where " +
                        "   free_gift_id='"+mallPromotion.getFreeGiftId()+"'");
                if(deleteR.success()) {
                    this.insertIdentity(t_mall_free_gift_rule.class, rule);
                }

            }

            // city is a comma-separated list of city ids. The delete and the inserts go to
            // updateWithTrans together, and an empty string only deletes, which leaves the gift
            // valid in every city.
            String[] citys=city.split(",");
            List<String> sql=new ArrayList<>();
            sql.add("delete from t_mall_free_gift_city where free_gift_id='"+mallPromotion.getFreeGiftId()+"'");
            for(String cityId:citys){
                if(!cityId.isEmpty()){
                    // City ids are placed in the SQL without quotes, so each piece must be
                    // numeric.
                    sql.add("insert into t_mall_free_gift_city(FREE_GIFT_CITY_ID,FREE_GIFT_ID,CITY_ID)" +
                            "values('"+RandomUtils.generateStrId()+"','"+mallPromotion.getFreeGiftId()+"',"+cityId+")");
                }
            }
            this.getSqlExecutorExtend().updateWithTrans(sql);
        }
        return result;
    }

    /**
     * Same name checks as checkSavePromotion, run against the gift table: empty names and names
     * used by another gift are rejected.
     */
    private ServiceResult checkSaveFreeGift(t_mall_free_gift promotion) {
        ServiceResult result = new ServiceResult();
        if (promotion.getFreeGiftName().isEmpty()) {
            result.addErrorMessage("名称不能为空");
            return result;
        }
        String sql = "select 1 from t_mall_free_gift where FREE_GIFT_NAME='" + promotion.getFreeGiftName() + "'";
        if (!promotion.getFreeGiftId().isEmpty()) {
            sql += " and FREE_GIFT_ID!='" + promotion.getFreeGiftId() + "'";
        }
        if (this.exists(sql)) {
            result.addErrorMessage("名称已存在");
            return result;
        }
        return result;
    }

    /**
     * All rule rows of a gift; getCurrentFreeGift keeps those whose FREE_GIFT_TYPE matches the
     * gift's own type.
     */
    public RecordSet getFreeGiftRule(String freeGiftId){
        return this.getSqlExecutorExtend_Read().executeRecordSet("select * from t_mall_free_gift_rule where FREE_GIFT_ID='"+freeGiftId+"'");
    }

    /**
     * Pages gifts of platform group 1000 with the same filters, quote doubling and paging as
     * queryAll. alreadyCount is added to each row: the total BUY_COUNT that t_mall_promotion_buy
     * holds under the gift's id.
     */
    @Override
    public Record getFreeGiftList(Context ctx, String freeGiftName, int status, String beginTime, String endTime, int page, int count) {
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_free_gift t1  WHERE 1=1 and PLATFORM_GROUP_ID=1000 ";
        if (freeGiftName.length() > 0 && !freeGiftName.equals("0")) {
            sql0 += " AND t1.FREE_GIFT_NAME LIKE '%" + freeGiftName + "%' ";
        }
        if (status != -1) {
            sql0 += " AND t1.STATUS=" + status;
        }
        if (beginTime.length() > 0) {
            sql0 += " AND t1.BEGIN_TIME >= '" + beginTime + "' ";
        }

        if (endTime.length() > 0) {
            sql0 += " AND t1.END_TIME <= '" + endTime + "' ";
        }
        sql0 = sql0.replace("'", "''");
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }
        String soldListColumn = "t1." + t_mall_free_gift.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " ORDER BY t1.CREATE_TIME LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTime = f.format(new Date());
        for(Record r:recs){
            sql = "select sum(BUY_COUNT) BUY_COUNT from t_mall_promotion_buy where promotion_id='"+r.getInt("FREE_GIFT_ID")+"'";
            Object o = getSqlExecutor_Read().executeScalar(sql);
            int alreadyCount = 0;
            if (o != null) {
                alreadyCount = Integer.parseInt(o.toString());
            }
            r.put("alreadyCount",alreadyCount);
        }
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    /**
     * Builds the list of gift detail rows a user can receive now. A gift must be enabled, within
     * BEGIN_TIME and END_TIME, and have the delivery date inside its delivery range. It must also
     * match the city when it lists cities, and still have quota. Details get product data, stock
     * and countdown, and are dropped when a product, cart or shelf check fails. The rest are added
     * when the gift's type rule is met. Exceptions are printed, and the rows gathered so far are
     * returned.
     */
    @Override
    public RecordSet getCurrentFreeGift(Record condition, String userId) {
        String date = DateUtils.now();
        String pickDate = DateUtils.date();
        String dcNo = "";
        int cityId = 0;
        // Without a condition the delivery date is now, cityId is 0 and no stock or cart-content
        // checks run. With a delivery entity, its delivery date, pick date and dcNo are used
        // instead.
        if (condition != null && condition.size() > 0) {//根据送货日期获取
            DeliverEntity deliverEntity = (DeliverEntity) condition.get("deliver");
            if (deliverEntity != null && deliverEntity.getDeliverId() != 0) {
                date = deliverEntity.getDelviverDate();
                // A delivery date holding only the day (10 characters, yyyy-MM-dd) gets the
                // current time of day added, so it compares with the datetime range columns.
                if(date.length()==10){
                    date+=" "+DateUtils.formatDate(DateUtils.now(), "HH:mm:ss");
                }
                pickDate = deliverEntity.getPickDate();
                dcNo = deliverEntity.getDcId();
            }
            cityId = (int) condition.getInt("cityId");


        }
        RecordSet rtn = new RecordSet();
        try {
            String sql = "select * from t_mall_free_gift where status=1 and '" + date + "' between DELIVER_BEGIN_TIME and DELIVER_END_TIME and '" + DateUtils.now() + "' between BEGIN_TIME and END_TIME";
            // The user's gift cart, as stored by saveCustomerFreeGift, is read once and used below
            // to keep only the details placed in the cart.
            RecordSet shops = (RecordSet) SpyMemcachedUtil.getInstance().get("freegift_cartshopping_" + userId);
            RecordSet freeGift = this.getSqlExecutorExtend_Read().executeRecordSet(sql, 100);

            for (Record f : freeGift) {

                RecordSet citys=this.getFreeGiftCity(f.getString("FREE_GIFT_ID"));
                // A gift with city rows is skipped unless one of them matches cityId; a gift
                // without city rows applies everywhere.
                if(citys.size()>0 && citys.find0("CITY_ID",cityId).size()==0) continue;

                //判断限购的数量是否超
                int buyCount=0;
                // A positive LIMIT_COUNT caps the total given out, and the gift is skipped once
                // the recorded BUY_COUNT sum reaches it. buyCount stays 0 for gifts without a
                // limit, so their BALANCE_COUNT equals LIMIT_COUNT.
                if(f.getInt("LIMIT_COUNT")>0) {
                    Object o = this.getSqlExecutor_Read().executeScalar("select sum(BUY_COUNT) BUY_COUNT from t_mall_promotion_buy  where promotion_id='" + f.getInt("FREE_GIFT_ID") + "'");
                    buyCount = (o == null ? 0 : Integer.parseInt(o.toString()));
                    if (buyCount >= f.getInt("LIMIT_COUNT")) {
                        continue;
                    }
                }

                RecordSet rulePorduct = this.getFreeGiftRuleProducts(f.getString("FREE_GIFT_ID"));

                RecordSet detail = this.getFreeGiftDetails(f.getString("FREE_GIFT_ID"));
                RecordSet removeDetail=new RecordSet();
                for (Record d : detail) {
                    Record product = GlobalLogics.getMallProductLogic().getProductRecord(d.getString("PRODUCT_ID"));
                    int inventoryCount=0;
                    // Stock is read only when the delivery came with a dcNo, for the pick date and
                    // the channel from ChannelUtil.weixinChannelId(); otherwise INVENTORY_COUNT is
                    // 0.
                    if(!dcNo.isEmpty()){
                        inventoryCount=GlobalLogics.getMallCommonLogic().getProductInventory(dcNo,d.getString("PRODUCT_ID"), DateUtils.getDateFromString(pickDate,"yyyy-MM-dd"),1, ChannelUtil.weixinChannelId());
                    }
                    d.put("PRODUCT_NAME", product.getString("PRO_NAME"));
                    d.put("PRODUCT_SUMMARY", product.getString("MEMO"));
                    d.put("PRODUCT_UNIT", product.getString("PRO_DW"));
                    d.put("PRODUCT_PRICE", product.getString("PRO_PRICE"));
                    d.put("PRODUCT_ORIGIN_PRICE", product.getString("PRO_PRICE_1"));
                    d.put("PIC_ADDR1", product.getString("PIC_ADDR1"));
                    d.put("PIC_ADDR2", product.getString("PIC_ADDR2"));
                    d.put("PIC_ADDR3", product.getString("PIC_ADDR3"));
                    d.put("PIC_ADDR4",product.getString("PIC_ADDR4"));
                    d.put("PIC_ADDR5",product.getString("PIC_ADDR5"));
                    d.put("INVENTORY_COUNT", inventoryCount);
                    d.put("LIMIT_COUNT", f.getInt("LIMIT_COUNT"));
                    d.put("BALANCE_COUNT", ((f.getInt("LIMIT_COUNT")-buyCount)<0?0:(f.getInt("LIMIT_COUNT")-buyCount)));
                    d.put("beginTime", DateUtils.formatDate(f.getString("BEGIN_TIME"), "yyyy-MM-dd HH:mm:ss"));
                    d.put("endTime", DateUtils.formatDate(f.getString("END_TIME"), "yyyy-MM-dd HH:mm:ss"));
                    long seconds = DateUtils.getDateDiffSecond(DateUtils.now(), f.getString("END_TIME"));
                    d.put("seconds", seconds);
                    d.put("hour", seconds / 3600);
                    d.put("minute", seconds % 3600 / 60);
                    d.put("second", seconds % 3600 % 60);
                    d.put("ACTIVE_NO",f.getString("ACTIVE_NO"));
                    d.put("INCART", f.getInt("INCART"));//是否允许加入购物车
                    // Details to drop are gathered in removeDetail and removed after the loop, so
                    // the list is not changed while it is being walked; here a detail whose
                    // product is missing or is not of type 4 is marked.
                    if(product.size()==0 || product.getInt("PRO_TYPE_ID")!=4)
                        removeDetail.add(d);//不是SKU的赠品，不符合

                    //只取符合条件的参加促销
                    if (condition != null && condition.size() > 0) {
                        List<GroupProductEntity> productEntities = (List<GroupProductEntity>) condition.get("productlist");
                        // A condition without productlist skips the cart-based checks below for
                        // this detail.
                        if (productEntities == null) {
                            continue;
                        }
                        // For type 1 the gift quantity follows the cart: each SKU line listed
                        // among the rule products earns quantity / BUY_QUANTITY * GIFT_QUANTITY
                        // with integer division, summed over the lines. Example: 7 bought with
                        // BUY_QUANTITY 3 and GIFT_QUANTITY 1 earn 2. MIN and MAX both get that
                        // figure, so exactly that many may be taken, and a figure of 0 drops the
                        // detail.
                        if (f.getInt("FREE_GIFT_TYPE") == 1) {//商品赠送
                            d.put("MIN_QUANTITY",0);
                            d.put("MAX_QUANTITY", 0);
                            for (GroupProductEntity p : productEntities) {
                                if (p.getGroupType() == 4) {
                                    Record rp=rulePorduct.find("PRODUCT_ID",p.getProductId());
                                    if(rp!=null && rp.size()>0) {
                                        d.put("MIN_QUANTITY", (d.getInt("MIN_QUANTITY")+p.getQuantity() / rp.getInt("BUY_QUANTITY") * rp.getInt("GIFT_QUANTITY")));
                                          d.put("MAX_QUANTITY", d.getInt("MIN_QUANTITY"));
                                    }
                                }
                            }
                            if(d.getInt("MIN_QUANTITY")==0){//没有SKU就不显示这个赠送
                                removeDetail.add(d);
                            }
                        }
                    }


                    // When the user has a gift cart and a condition was given, a gift with INCART
                    // 1 keeps only the details already placed in that cart.
                    if(shops!=null) {
                        if (f.getInt("INCART") == 1 &&
                                condition != null &&
                                shops.find("FREE_GIFT_DETAIL_ID", d.getString("FREE_GIFT_DETAIL_ID")) == null) {
                            //必须加入购物车 并且 传入购物车的商品里面存在
                            removeDetail.add(d);
                        }
                    }

                    // Details whose product is not on sale (PRO_STATE other than 1) are dropped.
                    if(product.getInt("PRO_STATE")!=1){//不是上架商品
                        removeDetail.add(d);
                    }
                }

                // Drops every marked detail at once; a gift whose details were all dropped adds
                // nothing to the result.
                detail.remove(removeDetail);//去掉不符合条件SKU的赠品

                if (detail.size() > 0) {
                    // A gift gives rows only when a rule exists for its own FREE_GIFT_TYPE. Type 0
                    // gives to everyone, type 5 only to VIP users, and type 1 gives the
                    // cart-qualified details worked out above. Types 4 and 6 give after a
                    // threshold check, and types 2 and 3 are skipped here.
                    RecordSet rules = this.getFreeGiftRule(f.getString("FREE_GIFT_ID")).find0("FREE_GIFT_TYPE", f.getInt("FREE_GIFT_TYPE"));
                    if (rules.size() > 0) {
                        if (f.getInt("FREE_GIFT_TYPE") == 0) {//直接赠送
                            rtn.addAll(detail);
                        } else if(f.getInt("FREE_GIFT_TYPE") == 5) { //会员赠送

                            if (GlobalLogics.getMallCommonLogic().isVip(userId)) {
                                rtn.addAll(detail);
                            }
                        }else {
                            if (condition != null && condition.size() > 0) {
                                List<GroupProductEntity> productEntities = (List<GroupProductEntity>) condition.get("productlist");
                                if (productEntities == null) {
                                    continue;
                                }

                                if (f.getInt("FREE_GIFT_TYPE") == 1) {//商品赠送
                                    rtn.addAll(detail);
                                }
                                if(f.getInt("FREE_GIFT_TYPE") == 2||f.getInt("FREE_GIFT_TYPE") == 3){//分组赠送、成品赠送不在这里处理

                                    continue;
                                }
                                float amount = 0;
                                Record rule = rules.getFirstRecord();

                                // Type 4 sums getFactPrice of the cart lines within the rule's
                                // SCOPE (4 for SKU lines, 2 for group lines, 1 for all) and
                                // compares the sum with RULE. Example: SCOPE 1, lines priced 30
                                // and 25 and RULE 50 give 55, at least 50, so the details are
                                // granted.
                                if (f.getInt("FREE_GIFT_TYPE")== 4) {//满金额赠送
                                    for (GroupProductEntity p : productEntities) {
                                        if ((p.getGroupType() == 4 && rule.getInt("SCOPE")==4 ) ||
                                                (p.getGroupType() == 2 && rule.getInt("SCOPE")==2) ||
                                                rule.getInt("SCOPE")==1) {//包含指定的商品加入金额
                                            amount += p.getFactPrice();
                                        }
                                    }
                                    if (amount >= rule.getFloat0("RULE")) {//符合条件
                                        rtn.addAll(detail);
                                    }
                                }
                                // Type 6 counts items in scope: SKU lines add their quantity, and
                                // group lines add the QUANTITY sum of the component products that
                                // getProductsByGroupId returns for the ordered quantity. The total
                                // must reach RULE.
                                if (f.getInt("FREE_GIFT_TYPE")  == 6) {//满数量赠送
                                    int quantity = 0;
                                    for (GroupProductEntity p : productEntities) {
                                        if ((p.getGroupType() == 4 && rule.getInt("SCOPE")==4) ||
                                                (p.getGroupType() == 2 && rule.getInt("SCOPE")==2) ||
                                                rule.getInt("SCOPE")==1) {//包含指定的商品加入数量
                                            if (p.getGroupType() == 4) {
                                                quantity += p.getQuantity();
                                            }
                                            if (p.getGroupType() == 2) {//成品,要把成品替换成sku
                                                RecordSet products=GlobalLogics.getMallProductLogic().getProductsByGroupId(p.getGroupId(),p.getQuantity());
                                                quantity += products.sumInt("QUANTITY");
                                            }
                                        }
                                    }
                                    if (quantity >= rule.getInt("RULE")) {//符合条件
                                        rtn.addAll(detail);
                                    }
                                }
                            }
                        }



                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rtn;
    }

    /**
     * Recomputes the available gifts for the same condition. It accepts only when the detail is
     * among them and the quantity lies between MIN_QUANTITY and MAX_QUANTITY, both bounds
     * included. For type 1 gifts with a product list those bounds come from the cart; otherwise
     * they are the stored detail values.
     */
    @Override
    public boolean checkFreeGift(Record condition, String userId, String freeGiftDetailId, int quantity) {
        RecordSet freeGift = getCurrentFreeGift(condition, userId);
        if (freeGift.size() > 0) {
            Record r = freeGift.find("FREE_GIFT_DETAIL_ID", freeGiftDetailId);
            if (r != null && r.size() > 0) {
                if (quantity > r.getInt("MAX_QUANTITY") || quantity < r.getInt("MIN_QUANTITY")) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts or updates depending on whether the detail id is set, after the duplicate check; new
     * ids are generated numbers stored as strings.
     */
    @Override
    public ServiceResult saveFreeGiftDetail(t_mall_free_gift_detail giftDetail) {
        ServiceResult result = this.checkSaveFreeGiftDetail(giftDetail);
        if (result.success()) {
            if (giftDetail.getFreeGiftDetailId() != null && !"".equals(giftDetail.getFreeGiftDetailId())) {
                result = this.updateIdentity(t_mall_free_gift_detail.class, giftDetail);
            } else {
                giftDetail.setFreeGiftDetailId(String.valueOf(RandomUtils.generateId()));
                result = this.insertIdentity(t_mall_free_gift_detail.class, giftDetail);
            }
        }
        return result;
    }

    /**
     * Requires a product other than empty or "0" and a gift id, and rejects the same product twice
     * in one gift; the detail id exclusion lets an update keep its own row.
     */
    private ServiceResult checkSaveFreeGiftDetail(t_mall_free_gift_detail freeGiftDetail) {
        ServiceResult result = new ServiceResult();
        if (null != freeGiftDetail.getProductId() && !freeGiftDetail.getProductId().isEmpty()
                && !"0".equals(freeGiftDetail.getProductId()) && null!=freeGiftDetail.getFreeGiftId()) {
            String sql = "select 1 from t_mall_free_gift_detail where FREE_GIFT_ID='" +freeGiftDetail.getFreeGiftId()+ "' and PRODUCT_ID='" + freeGiftDetail.getProductId() + "' and FREE_GIFT_DETAIL_ID<>'" + freeGiftDetail.getFreeGiftDetailId() + "' ";
            if (this.exists(sql)) {
                result.addErrorMessage("该促销已关联该赠品");
                return result;
            }
            return result;
        }
        result.addErrorMessage("赠品和促销不能为空");
        return result;
    }

    @Override
    public Boolean deleteFreeGiftDetail(String freeGiftDetailId) {
        ServiceResult result = this.deleteIdentity(t_mall_free_gift_detail.class, freeGiftDetailId);
        return result.success();
    }

    /**
     * Adds a quantity of a gift detail to the user's gift cart, or takes it away when negative.
     * The cart is a RecordSet of FREE_GIFT_DETAIL_ID and QUANTITY pairs kept in memcached under
     * freegift_cartshopping_ plus the user id. Availability is checked without a condition, so the
     * bounds are the stored detail values.
     */
    @Override
    public Record saveCustomerFreeGift(String freeGiftDetailId, String userId, int quantity) {
        RecordSet freeGift = getCurrentFreeGift(null, userId);
        Record rtn = new Record();
        if (freeGift.size() > 0) {
            Record r = freeGift.find("FREE_GIFT_DETAIL_ID", freeGiftDetailId);
            if (r != null && r.size() > 0) {

                // Only gifts with INCART 1 may be placed in the cart.
                if(r.getInt("INCART") != 1){
                    return Record.of("status", 0, "message", "不允许加入购物车");
                }

                // The size of the change alone must already fit the bounds before it is merged
                // with the quantity in the cart.
                if (Math.abs(quantity) > r.getInt("MAX_QUANTITY") || Math.abs(quantity )< r.getInt("MIN_QUANTITY")) {
                    return Record.of("status", 0, "message", "超过最大数2");
                }

                RecordSet shops = (RecordSet) SpyMemcachedUtil.getInstance().get("freegift_cartshopping_" + userId);
                if (shops != null) {
                    Record shop = shops.find("FREE_GIFT_DETAIL_ID", freeGiftDetailId);
                    if (shop != null) {
                        // The existing entry is taken out and its positive quantity merged into
                        // the request, so the cart holds one entry per detail; e.g. 1 in the cart
                        // plus a request of 1 gives a single entry of 2.
                        shops.remove(shop);
                        int q=(int)shop.getInt("QUANTITY",0);
                        if(q>0){
                            quantity+=q;
                        }
                    }
                } else {
                    shops = new RecordSet();
                }
                // An out-of-range total refuses an increase and stores nothing. A total below the
                // minimum deletes the whole cart key, and with it every gift line of the user.
                // Example: MIN 1, cart 1 and request -1 give 0, so the key is deleted and status 1
                // is returned.
                if (quantity > r.getInt("MAX_QUANTITY") || quantity < r.getInt("MIN_QUANTITY")) {
                    if (quantity > 0) return Record.of("status", 0, "message", "超过最大数1");
                    SpyMemcachedUtil.getInstance().remove("freegift_cartshopping_" + userId);

                } else {
                    shops.add(Record.of("FREE_GIFT_DETAIL_ID", freeGiftDetailId, "QUANTITY", quantity));
                    SpyMemcachedUtil.getInstance().put("freegift_cartshopping_" + userId, shops);
                }
                return Record.of("status", 1, "message", "");
            }
            return Record.of("status", 0, "message", "不符合活动要求");
        }
        return Record.of("status", 0, "message", "活动已结束");
    }

    /**
     * Returns the user's gift cart with name, type and price added, minus entries whose detail is
     * no longer available, whose gift no longer allows the cart, or whose product is missing or
     * off sale. This method does not put the trimmed set back into memcached.
     */
    @Override
    public RecordSet getCustomerFreeGift(String userId) {
        RecordSet shops = (RecordSet) SpyMemcachedUtil.getInstance().get("freegift_cartshopping_" + userId);
        if (shops != null) {
            RecordSet freeGift = getCurrentFreeGift(null, userId);
            RecordSet removeShop=new RecordSet();
            for (Record shop : shops) {
                // Defaults give every returned entry these keys even when its product cannot be
                // loaded.
                shop.put("PRODUCT_NAME", "");
                shop.put("PRODUCT_TYPE", 0);
                shop.put("PRODUCT_TYPE_NAME","");
                shop.put("AMOUNT", 0);
                if (freeGift.find("FREE_GIFT_DETAIL_ID", shop.getString("FREE_GIFT_DETAIL_ID")) == null) {
                    removeShop.add(shop);
                    continue;
                }
                t_mall_free_gift_detail giftDetail = this.getFreeGiftDetail(shop.getString("FREE_GIFT_DETAIL_ID"));
                if (giftDetail != null) {
                    Record freeGift1= this.getFreeGift(giftDetail.getFreeGiftId());
                    t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(giftDetail.getProductId());//是否上架商品
                    if(freeGift1.getInt("INCART")!=1 || product == null || product.getProState()!=1) removeShop.add(shop);
                    if (product != null) {
                        shop.put("PRODUCT_NAME", product.getProName());
                        shop.put("PRODUCT_TYPE", product.getProTypeId());
                        shop.put("PRODUCT_TYPE_NAME",product.getProType());
                        shop.put("AMOUNT",product.getProPrice());
                        GlobalLogics.getMallProductLogic().getProductPic(product.getProId(),shop, 5, true);
                    }
                }
            }
            if(removeShop.size()>0) shops.remove(removeShop);

        }
        return shops == null ? new RecordSet() : shops;
    }

    /**
     * Available gift details for a city, without delivery or cart data, narrowed to those bound to
     * one active number.
     */
    @Override
    public RecordSet getCurrentEnableFreeGift(String activeNo, String userId, t_sys_city city) {
        Record con = new Record();
        if(city!=null) {
            con.put("cityId",city.getCityId());
        }
        RecordSet freeGift = this.getCurrentFreeGift(con, userId);
        RecordSet rtn = new RecordSet();
        if (freeGift != null && freeGift.size() > 0) {
            rtn = freeGift.find0("ACTIVE_NO", activeNo);
        }
        return rtn;
    }

    /**
     * 发布赠品活动
     * @param systemId
     * @return
     */
    @Override
    public Record buildReleaseFreeGifthtml(String systemId) {
        // Loads one row per gift detail of enabled activities of active_type 8 with an enabled
        // gift, joined with the page texts and the product's price and unit.
        Record result = new Record();
        //查找赠品详情
            String sql = "select t1.ACTIVE_NO,t1.ACTIVE_NAME,t2.ACTIVE_SUMMARY,t2.ACTIVE_CONTENT,t2.COLOR1,t2.COLOR2,"+
                "t5.PRO_PRICE,t5.PRO_PRICE_1,t5.PRO_DW,t3.LIMIT_COUNT,t4.FREE_GIFT_DETAIL_ID,t4.MAX_QUANTITY "+
                    "from t_mall_active t1 " +
                "inner join t_mall_active_page t2 on t1.active_no=t2.active_no " +
                "inner join t_mall_free_gift t3 on t1.active_no=t3.active_no " +
                "inner join t_mall_free_gift_detail t4 on t3.FREE_GIFT_ID=t4.FREE_GIFT_ID " +
                "inner join t_sys_product t5 on t4.product_id=t5.pro_id " +
                " where t1.status=1 and t1.active_type=8 and t3.status=1 ";
            RecordSet rs = this.getSqlExecutor_Read().executeRecordSet(sql);
        //补足商品主图
            for (Record r : rs) {
                // Pictures are looked up with the active number as PRO_ID, newest per type, and
                // stored as PIC_ADDR plus the type; the template below only uses PIC_ADDR1 and
                // PIC_ADDR2.
                String sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic " +
                        "where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) " +
                        "and PRO_ID='" + r.getString("ACTIVE_NO") + "'";
                RecordSet rs1 = this.getSqlExecutor().executeRecordSet(sqlpic, null);
                for (Record pic : rs1) {
                    String picStr = pic.getString("PIC_ADDR") + "_O." + pic.getString("EXP_NAME");
                    if (!picStr.isEmpty()) picStr = this.getImageServerPath(picStr);
                    r.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);
                }
            }

        //生成所有的赠品活动静态页
        //读取所有系统
        RecordSet systems=new RecordSet();
            // A systemId of "all" renders pages for every system that querySystemAll returns; any
            // other value renders for that one system only.
            if("all".equals(systemId)){
                systems=GlobalLogics.getMallReleaseLogic().querySystemAll(null).getRecordSet("DATAS");
            }else {
                systems.add(GlobalLogics.getMallReleaseLogic().getSystem(null,systemId));
            }
            for (Record system : systems) {
                String path = system.getString("WEB_PATH", "") + "/";
                String file = path +"module/activity/free_gift.html";


                StringBuilder sbContent = new StringBuilder();
                //生成各个赠送ID页面
                for(Record r:rs) {
                    // Each row renders WEB_PATH/module/activity/free_gift.html into
                    // WEB_PATH/active/freeGift/ plus ACTIVE_NO plus .html, so several details of
                    // one activity write the same file, and the last one wins.
                    String resultFile=path +"active/freeGift/"+ r.getString("ACTIVE_NO") +".html";
                    try {
                        String content = FileUtils.fileRead(file, "UTF-8");
                        content=content.replace("$title",r.getString("ACTIVE_NAME"));
                        content=content.replace("$pic1",r.getString("PIC_ADDR1",""));
                        content=content.replace("$pic2",r.getString("PIC_ADDR2",""));
                        content=content.replace("$color1",r.getString("COLOR1"));
                        content=content.replace("$activeName",r.getString("ACTIVE_NAME"));
                        content=content.replace("$originprice",r.getString("PRO_PRICE_1"));
                        content=content.replace("$danwei",r.getString("PRO_DW"));
                        content=content.replace("$activeNo",r.getString("ACTIVE_NO"));
                        content=content.replace("$summary",r.getString("ACTIVE_SUMMARY"));
                        content=content.replace("$content",r.getString("ACTIVE_CONTENT"));
                        content=content.replace("$limitcount",r.getString("MAX_QUANTITY"));
                        content=content.replace("$freeGiftDetailId",r.getString("FREE_GIFT_DETAIL_ID"));
                        // A price of 0 prints the fixed free-gift text instead of a ¥ amount;
                        // PRO_PRICE must parse as a float.
                        content=content.replace("$price",Float.parseFloat(r.getString("PRO_PRICE"))==0?"免费赠送":"¥"+r.getString("PRO_PRICE"));

                        FileUtils.fileWrite(resultFile, "UTF-8", content);
                    } catch (IOException e) {
                        e.printStackTrace();
                        result.put("status",0);
                        result.put("message",e.toString());
                        return result;
                    }
                }
            }


        result.put("status",1);
        result.put("message","");
        return result;
    }

    /**
     * Applies a full-cut offer to the lines of a full-cut purchase and returns the same list, now
     * carrying FullCutAmount and possibly changed quantities or added free products. The offer is
     * found by the cache item's bind code. Lines of other purchase types, or with no running offer
     * or no offer products, pass through unchanged. Results are cached per user, offer and cart
     * contents, and a cached answer replaces the list contents.
     */
    @Override
    public List<GroupProductEntity> processFullCut(String userId, List<GroupProductEntity> entitys, CacheItemType cacheItemType) {
        //获取符合条件的满减，并计算
        if (cacheItemType.getTypeId() != CacheItemConstants.buyCacheKeyType.fullCut) {//不是满减商品
            return entitys;
        }

        Record fullCut = this.getEnableFullCut(userId, cacheItemType.getBindCode());
        if (fullCut.size() == 0) {
            return entitys;
        }

        int quantity = 0;
        float amount = 0;
        RecordSet rsResult = new RecordSet();

        RecordSet fullCutDetails = this.getEnableFullCutDetail(fullCut.getString("FULL_CUT_ID"));//获取参与满减的商品
        if (fullCutDetails.size() == 0) return entitys;

        // The key joins the user id with hashes of the offer, its products and the cart as JSON,
        // and strips the minus signs of negative hashes; any change in the cart gives a new key.
        String key = ("fullcut_" + userId + fullCut.hashCode()+fullCutDetails.hashCode()+(JsonUtils.toJson(entitys,false)).hashCode()).replace("-","");
        List<GroupProductEntity> gps = (List<GroupProductEntity>) SpyMemcachedUtil.getInstance().get(key);
        if(gps!=null){//有记录，不用重复计算
            entitys.clear();
            entitys.addAll(gps);
            return entitys;
        }

        int isHavePromotion=0;//是否包含促销商品
        int isHaveFreeGift=0;//是否包含赠品

        // Only SKU lines (group type 4) listed in the offer count toward the threshold, and lines
        // carrying a gift detail are left out. Each counted line becomes a working record with
        // price, quantity and a random tie-breaker used by CUT_RULE 3.
        for (GroupProductEntity gp : entitys) {//计算满减的商品
            if(!gp.getPromotionId().isEmpty()) isHavePromotion=1;
            if(!gp.getFreeGiftDetailId().isEmpty()) isHaveFreeGift=1;

            if (gp.getGroupType() == 4 && fullCutDetails.find("PRODUCT_ID", gp.getProductId()) != null) {
                if(!gp.getFreeGiftDetailId().isEmpty()){//商品包含赠品的，就先不处理
                    continue;
                }
                quantity += gp.getQuantity();//计算商品数量满减
                amount += gp.getQuantity() * gp.getFactPrice();//计算商品金额满减

                rsResult.add(Record.of("PRODUCT_ID", gp.getProductId(), "QUANTITY", gp.getQuantity(), "AMOUNT", gp.getFactPrice(), "GROUP_TYPE", 4, "RANDOM", UUID.randomUUID().toString(),"FullCutAmount", 0f));
            }
            if (gp.getGroupType() == 2) {//满足成品的

            }
        }

        // These checks come after the loop because the flags are gathered from every line; a
        // promotion or gift line anywhere in the cart cancels the offer when the offer does not
        // allow combining with it.
        if(fullCut.getInt("DOUBLE_PROMOTION")==0 && isHavePromotion==1) {//全场和促销不能同享 并且 包含促销商品,就不参加满减活动
            return entitys;
        }
        if(fullCut.getInt("DOUBLE_FREE_GIFT")==0 && isHaveFreeGift==1) {//全场和赠品不能同享 并且 包含赠品商品,就不参加满减活动
            return entitys;
        }
        // num is how many times the threshold is reached, multiplied below by CUT_NUMBER. Type 1
        // (count): 5 items with FULL_NUMBER 2 and CUT_NUMBER 1 give 2 free items. Type 2 (amount):
        // 250 spent with FULL_NUMBER 100 and CUT_NUMBER 20 give 40 off.
        float num = 0;
        if (fullCut.getInt("TYPE") == 1) {//满数量
            num = (int) (quantity / fullCut.getInt("FULL_NUMBER"));
        }
        if (fullCut.getInt("TYPE") == 2) {//满金额
            num = (int) (amount / fullCut.getInt("FULL_NUMBER"));
        }
        if(num>0){//达到满的数量或金额
            num = num * fullCut.getInt("CUT_NUMBER");//计算减免的数量或者金额
            // The order of rsResult decides which lines take the cut first: rule 1 the dearest
            // first, rule 2 the cheapest first, rule 3 a random order.
            if (fullCut.getInt("CUT_RULE") == 1) {//根据金额从大到小减免
                rsResult.sort("AMOUNT", false);
            }
            if (fullCut.getInt("CUT_RULE") == 3) {//随机
                rsResult.sort("RANDOM",true);
            }
            if (fullCut.getInt("CUT_RULE") == 2) {//根据金额从小到大减免
                rsResult.sort("AMOUNT", true);
            }
            // Rule 4 gives named products: productIds may repeat an id to give several, e.g.
            // "a,a,b" gives 2 of a and 1 of b. checkSaveFullCut requires the list length to equal
            // CUT_NUMBER.
            if(fullCut.getInt("CUT_RULE")==4) {//赠送指定商品
                String[] productIds= fullCut.getString("productIds").split(",");

                RecordSet rsIds=new RecordSet();
                for(String p:productIds) {
                    Record r = rsIds.find("PRODUCT_ID", p);
                    if(r==null)
                        rsIds.add(Record.of("PRODUCT_ID", p, "QUANTITY", 1));
                    else
                        r.put("QUANTITY",r.getInt("QUANTITY")+1);
                }

                for(Record rId:rsIds) {
                    Record r = rsResult.find("PRODUCT_ID", rId.getString("PRODUCT_ID"));
                    // A given product already in the cart has its quantity raised to at least the
                    // given count and is cut by that count times its price; a missing one is added
                    // at its list price and cut in full.
                    if (r != null) {
                        if(r.getInt("QUANTITY")<rId.getInt("QUANTITY")) r.put("QUANTITY",rId.getInt("QUANTITY"));
                        r.put("FullCutAmount",rId.getInt("QUANTITY")*r.getFloat0("AMOUNT"));//送的商品，计算减免价格
                    }else {
                        t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(rId.getString("PRODUCT_ID"));
                        float a=Float.parseFloat(product.getProPrice());
                        rsResult.add(Record.of("PRODUCT_ID", rId.getString("PRODUCT_ID"), "QUANTITY",rId.getInt("QUANTITY"), "AMOUNT", a, "GROUP_TYPE", 4, "RANDOM", UUID.randomUUID().toString(),"FullCutAmount", a*rId.getInt("QUANTITY")));
                    }
                }

            }

            for (Record r : rsResult) {//开始减免
                if (fullCut.getInt("TYPE") == 1 && fullCut.getInt("CUT_RULE")!=4 && num>0) {
                    if (r.getInt("QUANTITY") * r.getFloat0("AMOUNT") > (num * r.getFloat0("AMOUNT"))) {
                        r.set("FullCutAmount", num * r.getFloat0("AMOUNT"));
                        num=0;
                    }else {
                        r.set("FullCutAmount", r.getInt("QUANTITY") * r.getFloat0("AMOUNT"));
                        num -= r.getInt("QUANTITY");
                    }
                }
                if (fullCut.getInt("TYPE") == 2 && num>0){
                    if(r.getInt("QUANTITY") * r.getFloat0("AMOUNT") > num){
                        r.set("FullCutAmount", num);
                        num=0;
                    }else {
                        r.set("FullCutAmount", r.getInt("QUANTITY") * r.getFloat0("AMOUNT"));
                        num -= r.getInt("QUANTITY") * r.getFloat0("AMOUNT");

                    }
                }
            }





            // Writes each cut to the first cart line with the same product id and sets its
            // quantity to the working quantity. Working records without a cart line, the rule 4
            // gifts, become new lines through getBuyProducts, and a failure there only leaves that
            // product out.
            for (Record r : rsResult) {//改变groupProductEntity
                boolean isExists=false;
                for (GroupProductEntity gp : entitys) {
                    if(rsResult.size()>0 && r.getString("PRODUCT_ID").equals(gp.getProductId())){
                        gp.setFullCutAmount(r.getFloat0("FullCutAmount"));
                        gp.setQuantity((int)r.getInt("QUANTITY"));
                        isExists=true;
                        break;
                    }
                }
                if(!isExists){//不在购物车的商品
                    try {
                        GroupProductEntity gp=GlobalLogics.getMallProductLogic().getBuyProducts(userId,r.getString("PRODUCT_ID"),(int)r.getInt("QUANTITY"), new CacheItemType());
                        if(gp!=null){
                            gp.setFullCutAmount(r.getFloat0("FullCutAmount"));
                            gp.setQuantity((int)r.getInt("QUANTITY"));
                            entitys.add(gp);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // Only applied results are cached; when the threshold is not reached nothing is stored
            // and the next call computes again.
            SpyMemcachedUtil.getInstance().put(key, entitys, 1800);//缓存满减计算结果30分钟

        }

        return entitys;
    }

    /**
     * Newest enabled full-cut offer whose activity has the given bind code and whose period covers
     * now. Begin and end are reformatted, and the countdown is split into hour, minute and second
     * as in the promotion lists. An empty bind code gives an empty Record, which processFullCut
     * and fullCutEnableCoupon read as no offer.
     */
    @Override
    public Record getEnableFullCut(String userId, String bindCode) {
        if(bindCode.isEmpty()) return new Record();

        String s="select t1.FULL_CUT_NAME,t1.FULL_CUT_ID,t1.TYPE,t1.FULL_NUMBER,t1.CUT_NUMBER," +
                "t1.CUT_RULE,t1.LIMIT_COUNT,t1.INVENTORY,t1.STATUS,t1.DOUBLE_PROMOTION," +
                "t1.DOUBLE_FREE_GIFT,t1.CUT_RULE_NAME,t1.ENABLE_USE_COUPON,t1.BEGIN_TIME beginTime," +
                "t1.END_TIME endTime,t1.FULL_CUT_TITLE as fullCutTitle,t1.PRODUCT_IDS productIds  " +
                "from t_mall_fullcut t1 inner join t_mall_active t2 on t1.active_no=t2.active_no " +
                " where t2.bind_code='"+bindCode+"' and t1.`STATUS`=1 and '"+DateUtils.now()+"' BETWEEN t1.BEGIN_TIME and t1.END_TIME order by t1.create_time desc limit 1";

        Record r= this.getSqlExecutor_Read().executeRecord(s, 60);
        r.put("beginTime",DateUtils.formatDate(r.getString("beginTime"),"yyyy-MM-dd HH:mm:ss"));
        r.put("endTime",DateUtils.formatDate(r.getString("endTime"),"yyyy-MM-dd HH:mm:ss"));

        long seconds=DateUtils.getDateDiffSecond(DateUtils.now(),r.getString("endTime"));
        r.put("seconds",seconds);
        r.put("hour",seconds/3600);
        r.put("minute",seconds%3600/60);
        r.put("second",seconds%3600%60);

        return r;
    }

    /**
     * Products and groups taking part in an offer; processFullCut matches cart lines against
     * PRODUCT_ID.
     */
    @Override
    public RecordSet getEnableFullCutDetail(String fullCutId) {
        String sql = "select PRODUCT_ID,GROUP_ID,GROUP_TYPE from t_mall_fullcut_detail  where FULL_CUT_ID='" + fullCutId + "'";
        return this.getSqlExecutor_Read().executeRecordSet(sql, 60);
    }

    /**
     * Inserts with a generated id and the creation time when the id is empty, or updates
     * otherwise, once checkSaveFullCut passes.
     */
    @Override
    public ServiceResult saveFullCut(t_mall_fullcut mallPromotion) {
        ServiceResult result = this.checkSaveFullCut(mallPromotion);
        if (result.success()) {
            if (mallPromotion.getFullCutId().isEmpty()) {
                mallPromotion.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                mallPromotion.setFullCutId(RandomUtils.generateStrId());
                result = this.insertIdentity(t_mall_fullcut.class, mallPromotion);
            } else {
                result = this.updateIdentity(t_mall_fullcut.class, mallPromotion);
            }
        }

        return result;
    }

    /**
     * Rejects an empty name and a duplicate name. For CUT_RULE 4 it also rejects an empty product
     * list, or one whose length differs from CUT_NUMBER; e.g. CUT_NUMBER 3 needs three ids such as
     * "a,a,b".
     */
    private ServiceResult checkSaveFullCut(t_mall_fullcut fullcut) {
        ServiceResult result = new ServiceResult();
        if (fullcut.getFullCutName().isEmpty()) {
            result.addErrorMessage("满减活动为空");
            return result;
        }
        if(fullcut.getCutRule()==4){
            if(fullcut.getProductIds().isEmpty()){
                result.addErrorMessage("请选择赠送商品");
                return result;
            }

            int num=fullcut.getCutNumber();
            int len=fullcut.getProductIds().split(",").length;
            if(num!=len){
                result.addErrorMessage("选择的商品数与赠送数量不一致");
                return result;
            }
        }
        String sql = "select 1 from t_mall_fullcut where FULL_CUT_NAME='" + fullcut.getFullCutName() + "'";
        if (!fullcut.getFullCutId().isEmpty()) {
            sql += " and FULL_CUT_ID!='" + fullcut.getFullCutId() + "'";
        }
        if (this.exists(sql)) {
            result.addErrorMessage("满减活动名已存在");
            return result;
        }
        return result;
    }

    /**
     * Removes the offer's detail rows before the offer itself.
     */
    @Override
    public Boolean deleteFullcut(String fullCutId) {
        String sql = "delete from t_mall_fullcut_detail where FULL_CUT_ID='" + fullCutId+ "'";
        SQLExecutor se = this.getSqlExecutor();
        se.executeUpdate(sql);

        return this.deleteIdentity(t_mall_fullcut.class, fullCutId).success();
    }

    @Override
    public Record getFullcut(String fullCutId) {
        return this.queryIdentity(t_mall_fullcut.class, fullCutId);
    }

    @Override
    public Record getDeliver(String deliverConfigClassId) {
        return this.queryIdentity(t_mall_deliver_config_class.class, deliverConfigClassId);
    }

    @Override
    public Boolean deleteFullcutDetail(String fullcutDetailId) {
        ServiceResult result = this.deleteIdentity(t_mall_fullcut_detail.class, fullcutDetailId);
        return result.success();
    }

    /**
     * Inserts with a generated numeric id when no detail id is set, otherwise updates, after the
     * duplicate check.
     */
    @Override
    public ServiceResult saveFullcutDetail(t_mall_fullcut_detail fullDetail) {
        ServiceResult result = this.checkSaveFullCutDetail(fullDetail);
        if (result.success()) {
            if (fullDetail.getFullCutDetailId() != null && !"".equals(fullDetail.getFullCutDetailId())) {
                result = this.updateIdentity(t_mall_fullcut_detail.class, fullDetail);
            } else {
                fullDetail.setFullCutDetailId(String.valueOf(RandomUtils.generateId()));
                result = this.insertIdentity(t_mall_fullcut_detail.class, fullDetail);
            }
        }
        return result;
    }

    /**
     * A detail names either a product (empty GROUP_ID) or a group (empty PRODUCT_ID). The check
     * rejects a second detail with the same product, or the same group, in one offer, and the
     * detail id exclusion lets an update keep its own row.
     */
    private ServiceResult checkSaveFullCutDetail(t_mall_fullcut_detail fullcutDetail) {
        ServiceResult result = new ServiceResult();
        String sql = null;
                if("".equals(fullcutDetail.getGroupId())) {
                    sql = "select 1 from t_mall_fullcut_detail where FULL_CUT_ID='" + fullcutDetail.getFullCutId() + "' and PRODUCT_ID='" + fullcutDetail.getProductId() + "' and FULL_CUT_DETAIL_ID<>'" + fullcutDetail.getFullCutDetailId() + "' ";
                } else if("".equals(fullcutDetail.getProductId())) {
                    sql = "select 1 from t_mall_fullcut_detail where FULL_CUT_ID='" + fullcutDetail.getFullCutId() + "' and GROUP_ID='" + fullcutDetail.getGroupId() + "' and FULL_CUT_DETAIL_ID<>'" + fullcutDetail.getFullCutDetailId() + "' ";
                }
        if (this.exists(sql)) {
            result.addErrorMessage("该促销已关联该赠品");
            return result;
        }
        return result;
    }

    /**
     * Pages offers of platform group 1000 with their activity's BIND_CODE, filtered like queryAll.
     * There is no ORDER BY, so the database decides the row order. alreadyCount sums the purchase
     * rows stored under the offer id.
     */
    @Override
    public Record getFullcutList(Context ctx, String fullcutName, int status, String beginTime, String endTime, int page, int count) {
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_fullcut t1 left join t_mall_active t2 on t1.active_no=t2.active_no  WHERE 1=1 and t1.PLATFORM_GROUP_ID=1000 ";
        if (fullcutName.length() > 0 && !fullcutName.equals("0")) {
            sql0 += " AND t1.FULL_CUT_NAME LIKE '%" + fullcutName + "%' ";
        }
        if (status != -1) {
            sql0 += " AND t1.STATUS=" + status;
        }
        if (beginTime.length() > 0) {
            sql0 += " AND t1.BEGIN_TIME >= '" + beginTime + "' ";
        }

        if (endTime.length() > 0) {
            sql0 += " AND t1.END_TIME <= '" + endTime + "' ";
        }
        sql0 = sql0.replace("'", "''");
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }
        // BIND_CODE comes from the left-joined activity, so an offer without an activity still
        // appears, with no bind code.
        String soldListColumn = "t1." + t_mall_fullcut.allFields.replace(",", ",t1.")+",t2.BIND_CODE ";
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTime = f.format(new Date());
        for(Record r:recs){
            sql = "select sum(BUY_COUNT) BUY_COUNT from t_mall_promotion_buy where promotion_id='"+r.getInt("FULL_CUT_ID")+"'";
            Object o = getSqlExecutor_Read().executeScalar(sql);
            int alreadyCount = 0;
            if (o != null) {
                alreadyCount = Integer.parseInt(o.toString());
            }
            r.put("alreadyCount",alreadyCount);
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    /**
     * Status change by reloading and rewriting the whole offer; no cache or job work follows.
     */
    @Override
    public ServiceResult changeFullcut(String fullCutId, int status) {
        t_mall_fullcut mallPromotion=queryEntity(t_mall_fullcut.class, fullCutId);
        mallPromotion.setFullCutId(fullCutId);
        mallPromotion.setStatus(status);

        ServiceResult result = new ServiceResult();
        result = this.updateIdentity(t_mall_fullcut.class, mallPromotion);

        return result;
    }

    /**
     * Lists an offer's details with GROUP_ID and PRODUCT_ID replaced by the group and product
     * names through subqueries, so these two columns hold names, not ids, in the result. An empty
     * id or "0" lists the details of every offer.
     */
    @Override
    public Record getFullCutDetails(String fullCutId) {
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql0 = "SELECT t1.FULL_CUT_DETAIL_ID,t1.FULL_CUT_ID,GROUP_TYPE,(SELECT GROUP_NAME FROM t_sys_product_group WHERE GROUP_ID = t1.GROUP_ID LIMIT 1) AS GROUP_ID, (SELECT PRO_NAME FROM t_sys_product WHERE PRO_ID = t1.PRODUCT_ID LIMIT 1) AS PRODUCT_ID from t_mall_fullcut_detail t1  WHERE 1=1 ";
        if (fullCutId.length() > 0 && !fullCutId.equals("0")) {
            sql0 += " AND t1.FULL_CUT_ID = '" + fullCutId + "' ";
        }
        RecordSet recs = se.executeRecordSet(sql0, null);

        Record out_rec = new Record();
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    @Override
    public Record getFullCut(String fullCutId) {
        Record r = this.queryIdentity(t_mall_fullcut.class, fullCutId);

        return r;
    }

    /**
     * Keeps one delivery-config class per BUY_ID. The check reports an existing class as an error
     * that carries its id, and that case becomes an update of the existing row. A passing check
     * inserts a new class with a generated id and the creation time.
     */
    @Override
    public ServiceResult saveDeliverConfig(t_mall_deliver_config_class deliverConfig) {
        ServiceResult result = this.checkDeliverConfigSave(deliverConfig);
        if (result.success()) {
            deliverConfig.getDeliverConfigClassId().isEmpty();
            deliverConfig.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            deliverConfig.setDeliverConfigClassId(RandomUtils.generateStrId());
            result = this.insertIdentity(t_mall_deliver_config_class.class, deliverConfig);
        } else {
            //已存在时按已有的配置编号更新
            deliverConfig.setDeliverConfigClassId(result.getDynamicData().toString());
            result = this.updateIdentity(t_mall_deliver_config_class.class, deliverConfig);
        }
        return result;
    }

    /**
     * Looks up the class for the same BUY_ID; when one exists, its id goes into the result's
     * dynamic data together with an error, which saveDeliverConfig reads as a request to update
     * that row.
     */
    private ServiceResult checkDeliverConfigSave(t_mall_deliver_config_class deliverConfig) {
        ServiceResult result = new ServiceResult();
            String sql="select * from t_mall_deliver_config_class where BUY_ID='"+deliverConfig.getBuyId()+"'";
        Record r= this.getSqlExecutor_Read().executeRecord(sql);
        if(r!=null&&StringUtil.isNotEmpty(r.getString("DELIVER_CONFIG_CLASS_ID",""))) {
            result.setDynamicData(r.getString("DELIVER_CONFIG_CLASS_ID",""));
            result.addErrorMessage("该商品已存在");
        }
        return result;
    }

    /**
     * Inserts with a generated numeric id when no detail id is given, otherwise updates; no
     * duplicate check runs here.
     */
    @WebMethod
    @Override
    public ServiceResult saveDeliverConfigDetail(t_mall_deliver_config_detail deliverConfig) {
        ServiceResult result = new ServiceResult();
        if (StringUtil.isEmpty(deliverConfig.getDeliverConfigDetailId())) {
            deliverConfig.setDeliverConfigDetailId(String.valueOf(RandomUtils.generateId()));
            result = this.insertIdentity(t_mall_deliver_config_detail.class, deliverConfig);
        } else {
            result = this.updateIdentity(t_mall_deliver_config_detail.class, deliverConfig);
        }
        return result;
    }

    /**
     * 送货日期配置列表
     * @param record
     * @return
     */
    @Override
    public Record getDeliverConfigClassList(Record record) {

        // Pages delivery-time settings using PAGE and COUNT from the record. The total row count
        // is read first, and the page is sorted by id, newest first. COUNT must be positive, since
        // it is the divisor for the page count.
        String sql = "SELECT {0} from t_mall_deliver_config_times t ";

        int p = 0;
        String sql_total = MessageFormat.format(sql, "count(1) as COUNT1");
        int rowNum = (int) this.getSqlExecutor_Read().executeRecord(MessageFormat.format(sql_total, "count(1) as COUNT1")).getInt("COUNT1");
        int page = (int)record.getInt("PAGE");
        int count = (int)record.getInt("COUNT");
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        String col = " t.DELIVER_CONFIG_TIMES_ID,t.DELIVER_CONFIG_TIMES_NAME,t.`STATUS` ";
        sql = MessageFormat.format(sql, col)+ "   ORDER BY t.DELIVER_CONFIG_TIMES_ID desc  limit "+p+","+count;
        //执行查询得到送货日期配置列表
        RecordSet cash = this.getSqlExecutorExtend_Read().executeRecordSet(sql);
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);

        out_rec.put("DATAS", cash);
        return out_rec;
    }

    /***
     * 保存或更新送货日期配置
     * @param record
     * @return
     */
    @Override
    public boolean saveDeliverConfigTime(Record record, JSONArray jsonArray)
    {
        String sql="";
        // An id of "0" or empty means a new entry, inserted with name and status only; city links
        // are written only by a later update.
        if("0".equals(record.getString("id"))||StringUtil.isEmpty(record.getString("id","")))
        {  //新增...
            sql = " INSERT INTO t_mall_deliver_config_times\n" +
                    " \t\t(DELIVER_CONFIG_TIMES_NAME,STATUS) \n" +
                    "\t\t VALUES \n" +
                    " \t\t({0},{1})  ";
             // The name is wrapped in quotes here, while status and ids go in bare, so they must
             // be numeric.
             sql = MessageFormat.format(sql,"'"+record.getString("name","")+"'",record.getString("status","0"));
             return this.getSqlExecutorExtend().executeUpdate(sql) >= 1;
        }else //修改时，先删除配置里的所有地址数据，然后再新增
        {
            // An update rewrites name and status, deletes every city link of the entry and inserts
            // one link per element of jsonArray. All statements are passed together to
            // updateWithTrans.
            List<String> sqllist = new ArrayList<String>();
             sql = "  UPDATE t_mall_deliver_config_times\n" +
            "\t\t SET \n" +
                    "\t\t\t DELIVER_CONFIG_TIMES_NAME = {0},\n" +
                    "\t\t\t STATUS = {1}\n" +
             "\t\t WHERE DELIVER_CONFIG_TIMES_ID ={2}  ";
             sql = MessageFormat.format(sql,"'"+record.getString("name","")+"'",record.getString("status","0"),record.getString("id","0"));
             sqllist.add(sql);

             String sql2 = " DELETE FROM t_mall_deliver_config_times_city\n" +
             "\t\t WHERE DELIVER_CONFIG_TIMES_ID = {0}";
             sql2 = MessageFormat.format(sql2,record.getString("id"),record.getString("id"));
             sqllist.add(sql2);

             for(Object jsonObject: jsonArray) {
                 String sql0 = " INSERT INTO t_mall_deliver_config_times_city\n" +
                         " \t\t(DELIVER_CONFIG_TIMES_ID,CITY_ID) \n" +
                         "\t\t VALUES \n" +
                         " \t\t({0},{1}) ";
                 // Each array element is written as its toString() text, unquoted, so elements
                 // must be numeric city ids.
                 sql0 = MessageFormat.format(sql0, record.getString("id"),jsonObject.toString());
                 sqllist.add(sql0);
             }

             return this.getSqlExecutorExtend().updateWithTrans(sqllist).success();
        }
    }

    /***
     * 删除送货日期配置
     * @param record
     * @return
     */
    @Override
    public boolean deleteDeliverConfigTime(Record record)
    {
        // Deletes the settings row by id; its rows in t_mall_deliver_config_times_city are not
        // touched here.
        String sql = " delete from t_mall_deliver_config_times where DELIVER_CONFIG_TIMES_ID= "+record.getString("id","0");
        return this.getSqlExecutorExtend().executeUpdate(sql) >= 1;
    }

    /***
     * 取对应的城市
     * @param id
     * @return
     */
    @Override
    public RecordSet getDeliverTimesCity(String id) {
        // City ids linked to one delivery-time setting; the id goes into the SQL unquoted.
        String sql = "SELECT tc.CITY_ID from t_mall_deliver_config_times_city tc where tc.DELIVER_CONFIG_TIMES_ID="+id;
        return this.getSqlExecutorExtend_Read().executeRecordSet(sql);
    }

    private ServiceResult checkSaveConfigDetail(t_mall_deliver_config_detail deliverConfig) {
        ServiceResult result = new ServiceResult();
        String sql = "select 1 from t_mall_deliver_config_detail where DELIVER_CONFIG_DETAIL_ID='"+deliverConfig.getDeliverConfigDetailId()+"' and DELIVER_CONFIG_CLASS_ID='"+deliverConfig.getDeliverConfigClassId()+"' and DELIVER_DATE='"+deliverConfig.getDeliverDate()+"' and DELIVER_TIMES='"+deliverConfig.getDeliverTimes()+"' ";
        if (this.exists(sql)) {
            result.addErrorMessage("已经关联日期");
            return result;
        }
        return result;
    }

    /**
     * Pages all delivery-config classes and adds P_NAME, the name of what BUY_ID points to: a
     * promotion for BUY_TYPE 1, a product group for 2 and a product for 3.
     */
    @Override
    public Record queryConfigAll(Context ctx, int page, int count) {
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_deliver_config_class t1  WHERE 1=1 ";
        sql0 = sql0.replace("'", "''");
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }
        String soldListColumn = "t1." + t_mall_deliver_config_class.allFields.replace(",", ",t1.");

        String sql = MessageFormat.format(sql0, soldListColumn);

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " ORDER BY t1.CREATE_TIME LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);

        //由商品找到商品名
        for(Record rec : recs) {
            //商品名
            String sql1 = "";
            if(rec.getInt("BUY_TYPE") == 1){
                sql1 = "SELECT PROMOTION_NAME AS P_NAME FROM t_mall_promotion WHERE PROMOTION_ID='"+rec.get("BUY_ID")+"' limit 1";
            }else if(rec.getInt("BUY_TYPE") == 2){
                sql1 = "SELECT GROUP_NAME AS P_NAME FROM t_sys_product_group WHERE GROUP_ID='"+rec.get("BUY_ID")+"' limit 1";
            }else if(rec.getInt("BUY_TYPE") == 3){
                sql1 = "SELECT PRO_NAME AS P_NAME FROM t_sys_product WHERE PRO_ID='"+rec.get("BUY_ID")+"' limit 1";
            }

            Record recs1 = se.executeRecord(sql1);
            // A lookup that finds nothing gives an empty P_NAME.
            rec.set("P_NAME",recs1.getString("P_NAME","") );

        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    /**
     * Removes the class's detail rows before the class itself.
     */
    @Override
    public Boolean deleteDeliver(String deliverConfigClassId) {
        String sql = "delete from t_mall_deliver_config_detail where DELIVER_CONFIG_CLASS_ID='" + deliverConfigClassId+ "'";
        SQLExecutor se = this.getSqlExecutor();
        se.executeUpdate(sql);

        ServiceResult result = this.deleteIdentity(t_mall_deliver_config_class.class, deliverConfigClassId);

        return result.success();
    }

    /**
     * STATUS of the class set up for a BUY_ID.
     */
    @WebMethod
    @Override
    public Record getConfigClass(String buyId) {
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql = "SELECT STATUS FROM t_mall_deliver_config_class WHERE BUY_ID='" + buyId + "'";
        Record recs = se.executeRecord(sql, null);

        return recs;
    }

    /**
     * All configured delivery dates for a BUY_ID, reached through its class; buyId goes into the
     * SQL unquoted.
     */
    @WebMethod
    @Override
    public Record getDeliverConfigDetails(String buyId) {
        SQLExecutor se = this.getSqlExecutor_Read();
        String sql0 = "SELECT * FROM t_mall_deliver_config_detail t1 \n" +
                      "JOIN   t_mall_deliver_config_class cc on t1.DELIVER_CONFIG_CLASS_ID=cc.DELIVER_CONFIG_CLASS_ID \n"+
                      " WHERE  cc.BUY_ID="+buyId ;

        RecordSet recs = se.executeRecordSet(sql0, null);
        Record out_rec = new Record();
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    @Override
    public Boolean deleteDeliverConfig(String deliverConfigDetailId) {
        ServiceResult result = this.deleteIdentity(t_mall_deliver_config_detail.class, deliverConfigDetailId);
        return result.success();
    }

    @Override
    public Record getDeliverConfig(String deliverConfigDetailId) {
        return queryIdentity(t_mall_deliver_config_class.class, deliverConfigDetailId);
    }

    /**
     * Status change by reloading and rewriting the whole class; the id must exist.
     */
    @Override
    public ServiceResult changeDeliver(String deliverConfigClassId, int status) {
        t_mall_deliver_config_class mallPromotion=queryEntity(t_mall_deliver_config_class.class, deliverConfigClassId);
        mallPromotion.setDeliverConfigClassId(deliverConfigClassId);
        mallPromotion.setStatus(status);

        ServiceResult result = new ServiceResult();
        result = this.updateIdentity(t_mall_deliver_config_class.class, mallPromotion);

        return result;
    }

    /***
     * 返回当前状态的配置送货日期
     * @param status
     * @return
     */
    @Override
    public RecordSet getConfigTimes(int status) {
        String sql = "SELECT ct.DELIVER_CONFIG_TIMES_ID,ct.DELIVER_CONFIG_TIMES_NAME from t_mall_deliver_config_times ct where ct.`STATUS`= "+status;
        return this.getSqlExecutorExtend_Read().executeRecordSet(sql);
    }

    /**
     * 满减是否允许应用优惠券,并验证有效性
     * @param userId
     * @param bindCode
     * @return
     */
    @Override
    public boolean fullCutEnableCoupon(String userId,String bindCode){
        // True only when a running offer exists for the bind code and its ENABLE_USE_COUPON is 1;
        // with no offer the default 0 applies.
        Record r= this.getEnableFullCut(userId, bindCode);
        if(r.getInt("ENABLE_USE_COUPON",0)==1){
            return true;
        }
        return false;
    }


    /**
     * 获取可用的促销商品
     * @param isActive 如果是文章模块形式，这里为1
     * @param activeNo 模块编号
     * @param userId 用户ID
     * @param indexNavId 导航编号
     * @return
     */
    @Override
    public RecordSet getEnablePromotion(int isActive, String activeNo, String userId, int terminal, String indexNavId, int itemType) {
        // Storefront version of getCurrentPromotion for home-page navigation items. Promotions are
        // reached through t_mall_index_item rows of ITEM_TYPE 1 under indexNavId and sorted by
        // ITEM_SN. The result set is not cached as a whole. Beyond quota and countdown, each row
        // gets pictures, names, a VIP visibility flag, the user's price, a detail page URL and the
        // VIP-day flag.
        int userVipLevel = 0;
        int subscribe=0;
        String imageUrl="";

        // The user's LEVEL and subscription are read only when a user id is given; a null id is
        // accepted here.
        if(userId != null && !userId.isEmpty()){
            userVipLevel = (int)GlobalLogics.getMallCommonLogic().getUserInfo(userId).getInt("LEVEL",0);
            t_mall_customer customer= GlobalLogics.getMallCustomerLogic().getCustomer(userId,300);
            if(customer!=null){
                subscribe=customer.getSubscribe();
            }
        }
        if(isActive==1 && !activeNo.isEmpty()) {
            Record qrcode = GlobalLogics.getMallActiveLogic().getActiveQrCodeByActiveNo(activeNo).getFirstRecord();
            if (qrcode.size() > 0) {
                imageUrl = qrcode.getString("QRCODE_IMAGE_URL");
            }
        }

        String activeString="";
        if(isActive==1) activeString=" and t1.ACTIVE_NO='"+activeNo+"'";

        String s="select t1.PROMOTION_ID promotionId,t1.BEGIN_TIME beginTime,t1.END_TIME endTime,t1.PROMOTION_TYPE promotionType, " +
                "t2.PROMOTION_PRODUCT_ID promotionProductId,t2.PROMOTION_PRICE salePrice,t2.ORIGIN_PRICE price,t2.LIMIT_COUNT limitBuyCount, " +
                "t2.PRODUCT_TYPE groupType,t2.ISVIP isVip,t2.VIP_RIGHT_TYPE, " +
                "t1.FLAG flag,t1.SALED saled,t2.PRODUCT_ID productId,t3.BUILD_PAGE_ID moduleId,t3.DETAIL_BUILD_PAGE_ID moduleDetailId, " +
                " t3.ITEM_TYPE itemType,t3.ITEM_SN itemSn " +
                "from t_mall_promotion t1 left join t_mall_promotion_product t2 on t1.promotion_id=t2.promotion_id " +
                " inner join t_mall_index_item t3 on t3.PRO_ID=t1.PROMOTION_ID " +
                " where now()>=t1.BEGIN_TIME and now()<=t1.END_TIME " +//只要是当前有效期间内的，都能用
                "and t1.`STATUS`=1 and t3.ITEM_TYPE=1 " + //通过中间表查询文章，需要加上查询类型
                " and t1.IS_ACTIVE="+isActive+activeString+" and t2.ISSHOW=1 and t3.NAV_ID='"+indexNavId+"' " +
                "order by t3.ITEM_SN,t2.SEQUENCE";

        // Records this query's key in the sql10 list and the per-row window query's key in the
        // sql12 list; both names are listed in clearPromotionCache.
        SpyMemcachedUtil.getInstance().push("mirifen_getCurrentPromotion_sql10","executeRecordSet_" + s.hashCode(), 600);
        RecordSet promotion = this.getSqlExecutor_Read().executeRecordSet(s, 300);
        for (Record r : promotion) {
            long seconds=DateUtils.getDateDiffSecond(DateUtils.now(),r.getString("endTime"));
            r.put("beginTime",DateUtils.formatDate(r.getString("beginTime"),"yyyy-MM-dd HH:mm:ss"));
            r.put("endTime",DateUtils.formatDate(r.getString("endTime"),"yyyy-MM-dd HH:mm:ss"));
            //判断当前是否开放了
            s = "select LIMIT_COUNT limitCount,BEGIN_TIME , END_TIME from t_mall_promotion_time  " +
                    "where PROMOTION_ID='"+r.getInt("promotionId")+"' and now() between BEGIN_TIME and END_TIME";//只要当前在开始时间之间即可

            SpyMemcachedUtil.getInstance().push("mirifen_getCurrentPromotion_sql12","executeRecord_" + s.hashCode(), 600);
            Record time=this.getSqlExecutor_Read().executeRecord(s, 300);
            if(time.size()>0){
                //取得当前的数量
                String where="";
                // Quota works as in getCurrentPromotion: type 2 counts only purchases inside the
                // open window, and balanceCount is the limit minus purchases plus saled, clamped
                // at 0.
                if(r.getInt("promotionType")==2){
                    where=" and create_time between '"+time.getString("BEGIN_TIME")+"' and '"+time.getString("END_TIME")+"'";
                }
                Object o2 = this.getSqlExecutor_Read().executeScalar("select sum(BUY_COUNT) BUY_COUNT from t_mall_promotion_buy  " +
                        "where promotion_id='"+r.getInt("promotionId")+"'"+where);
                int buyCount = (o2 == null ? 0 : Integer.parseInt(o2.toString()))+(int)r.getInt("saled",0);
                seconds=DateUtils.getDateDiffSecond(DateUtils.now(),time.getString("END_TIME"));
                r.put("limitCount",time.getInt("limitCount"));
                r.put("balanceCount",(time.getInt("limitCount")-buyCount)<=0?0:(time.getInt("limitCount")-buyCount));
                r.put("beginTime",DateUtils.formatDate(time.getString("BEGIN_TIME"),"yyyy-MM-dd HH:mm:ss"));
                r.put("endTime",DateUtils.formatDate(time.getString("END_TIME"),"yyyy-MM-dd HH:mm:ss"));
                r.put("status",1); //0为未开始，1为进行中
            }else {
                r.put("status",0); //0为未开始，1为进行中
                r.put("limitCount",0);
                r.put("balanceCount",0);
            }
            r.put("seconds",seconds);
            r.put("hour",seconds/3600);
            r.put("minute",seconds%3600/60);
            r.put("second",seconds%3600%60);

            //补足商品的图片，促销图，商品图
            GlobalLogics.getMallProductLogic().getProductPic(r.getString("promotionProductId"),r,0,true);
            // Pictures of the promotion product and then of the product are both written into the
            // row, so a key the product also has overwrites the promotion picture.
            GlobalLogics.getMallProductLogic().getProductPic(r.getString("productId"),r, 0, true);

            //补足商品名称 PRODUCT_TYPE
            r.put("isGift",0);
            // groupType 2 rows take name, unit and tag from a product group; groupType 4 rows take
            // them from a product, and isGift becomes 1 for product type id 3.
            if(r.getInt("groupType")==2){
                t_sys_product_group group=GlobalLogics.getMallProductLogic().getProductGroup(r.getString("productId"));
                if(group!=null){
                    r.put("productName",group.getGroupName());
                    r.put("productUnit",group.getGroupUnit());
                    r.put("productTagName",group.getGroupOtherName());

                }else {
                    r.put("productName","");
                    r.put("productUnit","");
                    r.put("productTagName","");
                }
            }
            if(r.getInt("groupType")==4){
                t_sys_product product=GlobalLogics.getMallProductLogic().getProduct(r.getString("productId"));
                if(product!=null){
                    r.put("productName",product.getProName());
                    r.put("productUnit",product.getProDw());
                    r.put("isGift",product.getProTypeId()==3?1:0);
                    r.put("productTagName",product.getProOtherName());
                }else {
                    r.put("productName","");
                    r.put("productUnit","");
                    r.put("productTagName","");
                }
            }


            //判断当前这个商品是否对用户开放
            int isShow=1;
            // VIP-only products (isVip 1) are marked isShow 0 when the user's right for
            // VIP_RIGHT_TYPE is missing or has LEVEL 0. They stay in the list, and the caller
            // decides how to hide them.
            Record vipRight = GlobalLogics.getMallVipLogic().checkVipRightByType(userId, r.getString("VIP_RIGHT_TYPE","0"));//检查VIP权益
            if(r.getInt("isVip") == 1){
                if(vipRight == null || vipRight.getInt("LEVEL",0) == 0){
                    isShow = 0;
                }
            }
            r.put("isShow",isShow);

            //算出当前商品的价格，
            CacheItemType cacheItemType=new CacheItemType();
            // salePrice is recomputed for this user: the cache item names the promotion and its
            // promotion product, and getProductPrice also receives the listed sale price.
            if(!r.getString("promotionId").isEmpty()) {
                cacheItemType.setTypeId(CacheItemConstants.buyCacheKeyType.promotion);
                cacheItemType.setPromotionId(r.getString("promotionId"));
                Record promotionProduct=GlobalLogics.getMallPromotionLogic().getPromotionProduct(r.getString("promotionId"),r.getString("productId"));
                cacheItemType.setPromotionProductId(promotionProduct.getString("promotionProductId"));
            }
            cacheItemType.setChannelId(ChannelConstants.wechat);
            r.put("salePrice",GlobalLogics.getMallProductLogic().getProductPrice(userId,r.getString("productId"),r.getFloat0("salePrice",0),cacheItemType));

            //给出当前的详情页
            r.put("detailUrl","/template/pagebuild/"+GlobalLogics.getMallListingLogic().getItemDetailUrl(terminal,indexNavId,itemType,r.getString("promotionId")));

            //判断是否会员日
            r.put("isvipday", GlobalLogics.getMallCustomerLogic().isVipDayNow() ? "isvipday" : "notvipday");

        }

        return promotion;
    }

    /**
     * Forwards with no promotion filter.
     */
    @Override
    public RecordSet getCurrentPromotion(int isActive, String activeNo, String userId) {
        return getCurrentPromotion(isActive, activeNo, userId, "");//参数少补充一个参数
    }

    /**
     * Deletes purchases recorded before the promotion's BEGIN_TIME, which removes them from the
     * all-time sums used for promotions other than type 2. It returns false without deleting when
     * the promotion or its begin time is missing.
     */
    @Override
    public boolean clearPromotionBuy(String promotionId) {
        Record promotion = getPromotion(promotionId);
        String beginTime = promotion.getString("BEGIN_TIME");
        if (beginTime.isEmpty()) return false;

        String sql = "delete from t_mall_promotion_buy where PROMOTION_ID='" + promotionId + "' and CREATE_TIME<'" + beginTime + "'";
        ServiceResult result = this.getSqlExecutorExtend().updateWithTrans(sql);

        return result.success();
    }


    /**
     * 更新促销任务
     *
     * @param promotion
     * @param type
     * @return
     */
    @Override
    public ServiceResult updatePromotionJob(t_mall_promotion promotion, int type) {
        // Schedules the start and end of a promotion. The end time is pushed one second past
        // END_TIME, e.g. 23:59:59 becomes 00:00:00 of the next day.
        String promotionId = promotion.getPromotionId();
        String promotionName = promotion.getPromotionName();
        String beginTime = DateUtils.formatDate(promotion.getBeginTime(),"yyyy-MM-dd HH:mm:ss");
        String endTime = DateUtils.getAddDateBySecond(promotion.getEndTime(),1,"yyyy-MM-dd HH:mm:ss");
        ServiceResult result = new ServiceResult();
        //这里要通知前端做一个定时的任务
        //需要去查一下我们是否配置了开始时间和停止时间的预警 否则直接拿promation里边的表的开始和结束时间
        GlobalLogics.getMallListingLogic().buildFirstPageV2();

        // The home page is rebuilt on every call, before this check can return. Type 2 promotions
        // schedule their open daily window instead of the whole period; with no window open now,
        // nothing is queued and an empty result is returned.
        if(promotion.getPromotionType()==2) {
            Record time = this.getCurrentPromotionTime(promotionId);
            if (time == null || time.size() == 0) return result;
            beginTime = time.getString("BEGIN_TIME");
            endTime = DateUtils.getAddDateBySecond(time.getString("END_TIME"), 1, "yyyy-MM-dd HH:mm:ss");
        }

        // Two delayed messages carry the promotion id, one for the start time and one for the end
        // time. buildJob then records the job with the caller's type: 2 from saves and 3 from
        // deletePromotion.
        this.sendMessageQueue(promotionId,beginTime);
        this.sendMessageQueue(promotionId,endTime);
        return GlobalLogics.getMallListingLogic().buildJob(promotionName, promotionId, promotion.getStatus(), beginTime, endTime, type);
    }

    /**
     * Queues a promotionJobMessage whose body holds only the promotion id, giving the time to
     * MessageQueue.send as its third argument.
     */
    private void sendMessageQueue(String promotionId,String time){
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("promotionId", promotionId);
        MessageQueue.getInstance().send(SensorsEventConstant.promotionJobMessage, messageBody, time);
    }
    @Override
    public Record queryPromotions(){
        // Ids and names of enabled promotions that have not ended yet.
        String sql="select PROMOTION_ID,PROMOTION_NAME from t_mall_promotion where status=1 and END_TIME>NOW()";
        return Record.of("DATAS",getSqlExecutorExtend_Read().executeRecordSet(sql));
    }

    /**
     * Running offer for a bind code, with its product list added under products.
     */
    @Override
    public Record getEnableFullCutPage(String bindCode) {
        Record r= this.getEnableFullCut("", bindCode);
        RecordSet products=GlobalLogics.getMallProductLogic().getWechatFullCutProductList(r.getString("FULL_CUT_ID"));
        r.put("products",products);
        return r;
    }

    /**
     * Rule products of a gift with product names; for type 1 gifts getCurrentFreeGift reads
     * BUY_QUANTITY and GIFT_QUANTITY from these rows.
     */
    @Override
    public RecordSet getFreeGiftRuleProducts(String freeGiftId) {
        return this.getSqlExecutorExtend_Read().executeRecordSet("select t1.*,t2.PRO_NAME from t_mall_free_gift_rule_product t1 left join t_sys_product t2 on t1.product_id=t2.pro_id where t1.FREE_GIFT_ID='"+freeGiftId+"'");
    }

    @Override
    public Boolean deleteFreeGiftRuleProduct(String freegiftRuleProductId) {
        ServiceResult result = this.deleteIdentity(t_mall_free_gift_rule_product.class, freegiftRuleProductId);
        return result.success();
    }

    /**
     * Inserts with a generated numeric id when no id is set, otherwise updates, once the duplicate
     * check passes.
     */
    @Override
    public ServiceResult saveFreeGiftRuleProduct(t_mall_free_gift_rule_product giftRuleProduct) {
        ServiceResult result = this.checkSaveFreeGiftRuleProduct(giftRuleProduct);
        if (result.success()) {
            if (giftRuleProduct.getFreeGiftRuleProductId() != null && !"".equals(giftRuleProduct.getFreeGiftRuleProductId())) {
                result = this.updateIdentity(t_mall_free_gift_rule_product.class, giftRuleProduct);
            } else {
                giftRuleProduct.setFreeGiftRuleProductId(String.valueOf(RandomUtils.generateId()));
                result = this.insertIdentity(t_mall_free_gift_rule_product.class, giftRuleProduct);
            }
        }
        return result;
    }



    /**
     * Batch job that copies order facts onto purchase rows. For each row with an order number and
     * type 0, it joins the report order detail and stores the order date and the first-order and
     * new-customer flags. It then sets type to 1, so the row is not picked up again. These are the
     * columns that queryBuyAll groups and sums.
     */
    @Override
    public void taskPromotionData() {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT a.PROMOTION_BUY_ID,b.IS_FIRST_ORDER,b.CUSTOMER_STATUS,a.BUY_COUNT,b.CREATE_DATE ");
        sql.append(" FROM t_mall_promotion_buy a ,t_report_order_detail b ");
        sql.append(" WHERE a.ORDER_MAIN_NO=b.ORDER_MAIN_NO  AND a.ORDER_MAIN_NO<>'' AND a.type=0 ");
        RecordSet ls = this.getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
        if (ls != null) {
            if (ls.size() > 0) {
                for (Record rs : ls) {
                    String promotion_buy_id = rs.getString("PROMOTION_BUY_ID", "");
                    String is_first_order = rs.getString("IS_FIRST_ORDER", "");
                    String customer_status = rs.getString("CUSTOMER_STATUS", "");
                    String buy_count = rs.getString("BUY_COUNT", "");
                    String create_date = rs.getString("CREATE_DATE", "");
                    // Flags other than "1" are stored as "0", and type is always set to "1".
                    updatePromotion(create_date, is_first_order.equals("1") ? "1" : "0", customer_status.equals("1") ? "1" : "0", "1", promotion_buy_id);
                }
            }
        }
    }

    /**
     * Updates one purchase row by PROMOTION_BUY_ID, writing every value as a quoted string.
     */
    private void updatePromotion(String create_date, String first_order, String new_customer, String type, String promotion_buy_id) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE t_mall_promotion_buy t SET t.ORDER_CREATE_DATE='").append(create_date).append("' ,t.FIRST_ORDER='");
        sql.append(first_order).append("',t.NEW_CUSTOMER='").append(new_customer).append("',t.type='").append(type);
        sql.append("' WHERE t.PROMOTION_BUY_ID='").append(promotion_buy_id).append("'");
        this.getSqlExecutorExtend().executeUpdate(sql.toString());
    }

    /**
     * Requires a product other than empty or "0" and a gift id, and rejects the same product twice
     * in one gift's rule; the row id exclusion lets an update keep its own row.
     */
    private ServiceResult checkSaveFreeGiftRuleProduct(t_mall_free_gift_rule_product giftRuleProduct) {
        ServiceResult result = new ServiceResult();
        if (null != giftRuleProduct.getProductId() && !giftRuleProduct.getProductId().isEmpty()
                && !"0".equals(giftRuleProduct.getProductId()) && null!=giftRuleProduct.getFreeGiftId()) {
            String sql = "select 1 from t_mall_free_gift_rule_product where FREE_GIFT_ID='" +giftRuleProduct.getFreeGiftId()+ "' and PRODUCT_ID='" + giftRuleProduct.getProductId() + "' and FREE_GIFT_RULE_PRODUCT_ID<>'" + giftRuleProduct.getFreeGiftRuleProductId() + "' ";
            if (this.exists(sql)) {
                result.addErrorMessage("赠品已关联该商品品");
                return result;
            }
            return result;
        }
        result.addErrorMessage("商品不能为空");
        return result;
    }


}
