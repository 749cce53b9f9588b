/*
 * Converts one database record from the BOM material table into a BomItemBean and splits its tag
 * string into a list.
 */
package com.beltabex.service.production.bom.dao;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.common.StringUtil;
import com.beltabex.service.production.bom.bean.BomItemBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeanBuild {

    public static BomItemBean buildBomItemBean(Record record) {

        // A null or empty record yields null rather than an empty bean.
        if (null == record || record.isEmpty()) {
            return null;
        }

        BomItemBean bomItemBean = new BomItemBean();
        bomItemBean.setItemId(record.getString("WL_ID", null));
        bomItemBean.setBomId(record.getString("BOM_ID", null));
        bomItemBean.setQuantity(record.getDecimal("WL_COUNT", null));
        bomItemBean.setBatchLossRatio(record.getDecimal("BATCH_LOSS_RATIO", null));
        bomItemBean.setCreateTime(record.getString("CREATE_TIME", null));
        bomItemBean.setUnitId(record.getInteger("UNIT_ID", null));
        bomItemBean.setTrueQuantity(record.getDecimal("TRUE_COUNT", null));

        String tags = record.getString("TAG", null);
        bomItemBean.setTag(tags);

        // The list is always created, so getTagList is non-null for any bean built here, and an
        // empty tag leaves it empty.
        List tagList = new ArrayList();
        if(!StringUtil.isEmpty(tags)){
            // Splits on commas without trimming. "A,B," gives [A, B] because trailing empty parts
            // are dropped, while "A, B" gives [A, " B"].
            tagList.addAll(Arrays.asList(tags.split(",")));
        }
        bomItemBean.setTagList(tagList);


        return bomItemBean;
    }

}
