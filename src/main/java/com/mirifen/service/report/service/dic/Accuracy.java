package com.mirifen.service.report.service.dic;

import com.mirifen.basedevss.base.data.RecordSet;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * One implementation per report type, chosen through AccuracyTypeMap. Instances hold per-request
 * caches.
 */
public interface Accuracy extends Dictionary {

    @Override
    Map<String, String> getTypes();

    @Override
    Map<String, String> getDepart();



    /**
     * Loads the rows that getVal later receives as data for the default lookup.
     */
    RecordSet initData(String date, String kwId, List proId);


    /**
     * 临时的
     * @param date1
     * @param date2
     * @param kwId
     * @param proId
     */
    RecordSet initDataTemp(String date1, String date2, String kwId, List proId);



    /**
     * 取数
     *
     * @param departId     部门ID
     * @param typeId       类型ID  ：准确率  预测 提货
     * @param estimateDate sql 条件
     * @param proId        SKU
     * @param kwId         簇 id
     * @param data         根据 estimateDate proId kwId 条件查询出来的 dao 数据
     */
    BigDecimal getVal(String departId, String typeId, String estimateDate, String proId, String kwId, RecordSet data);
}
