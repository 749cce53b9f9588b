package com.mirifen.service.report.service.dic;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.service.report.algorithm.AlgorithmFactory;
import com.mirifen.service.report.logic.SkuDepartment;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Base for the accuracy dictionaries. Each instance caches every value it returns, so the accuracy
 * type can be derived from the already-fetched delivery and forecast values of the same key.
 */
public abstract class AbstractAccuracy implements Accuracy {

    /**
     * 利用logic层
     */
    private SkuDepartment skuDepartment;


    /**
     * 按 部门、类型、日期、SKU、簇 缓存已取出的值
     */
    private Record contentCacheMap;

    /**
     * Keys are plain concatenation with no separator, so different splits can collide; "1"+"23"
     * and "12"+"3" give the same key.
     */
    protected String getContentKey(String departId, String typeId, String estimateDate, String proId, String kwId) {
        return departId + typeId + estimateDate + proId + kwId;
    }

    /**
     * Created lazily on first use and kept for the life of the instance, so cached values are
     * never evicted.
     */
    protected Record getContentCacheMap() {
        if (contentCacheMap == null) {
            contentCacheMap = new Record();
        }
        return contentCacheMap;
    }

    protected SkuDepartment getSkuDepartment() {
        if (skuDepartment == null) {
            skuDepartment = new SkuDepartment();
        }
        return skuDepartment;
    }


    /**
     * 取数
     *
     * @param departId     部门ID
     * @param typeId       类型ID  ：准确率  预测 提货
     * @param estimateDate sql 条件
     * @param proId        SKU
     * @param kwId         簇 id
     * @param data         dao 查出的数据
     */
    public abstract BigDecimal getValue(String departId, String typeId, String estimateDate, String proId, String kwId, RecordSet data);


    /**
     * 取数，并缓存结果
     *
     * @param departId     部门ID
     * @param typeId       类型ID  ：准确率  预测 提货
     * @param estimateDate sql 条件
     * @param proId        SKU
     * @param kwId         簇 id
     * @param data         根据 estimateDate proId kwId 条件查询出来的 dao 数据
     */
    @Override
    public final BigDecimal getVal(String departId, String typeId, String estimateDate, String proId, String kwId, RecordSet data) {
        // The value is cached after it is computed, so an accuracy request only finds occ and yc
        // if they were requested earlier for the same key.
        BigDecimal val = getValue(departId, typeId, estimateDate, proId, kwId, data);

        String key = getContentKey(departId, typeId, estimateDate, proId, kwId);

        getContentCacheMap().put(key, val);


        return val;
    }


    /**
     * Accuracy uses the cached occ and yc values. Every other type is read from the column named
     * by typeId in the row whose PRO_ID matches proId and whose type matches departId.
     */
    protected BigDecimal getValForDefault(String departId, String typeId, String estimateDate, String proId, String kwId, RecordSet data) {
        BigDecimal val;
        if (SKU.equals(typeId)) {
            val = getDefaultAccuracyAlg(departId, estimateDate, proId, kwId);
        } else {

            Record node = data.findEq("PRO_ID", proId, "type", departId);
            val = node.getDecimal(typeId);
        }
        return val;
    }

    @Override
    public final Map<String, String> getTypes() {
        return defTypes;
    }

    /**
     * Depends on call order: occ and yc for the same department, date, SKU and cluster must go
     * through getVal before this runs. Otherwise the cache lookups find nothing.
     */
    public BigDecimal getDefaultAccuracyAlg(String departId, String estimateDate, String proId, String kwId) {
        Record contentCacheMap = getContentCacheMap();
        String occKey = getContentKey(departId, OCC, estimateDate, proId, kwId);
        String ycKey = getContentKey(departId, YC, estimateDate, proId, kwId);
        BigDecimal occ = contentCacheMap.getDecimal(occKey);
        BigDecimal est = contentCacheMap.getDecimal(ycKey);
        BigDecimal sku = (BigDecimal) AlgorithmFactory.getFactory().getSkuAlgorithm(occ, est).getResult();
        return sku;
    }

}
