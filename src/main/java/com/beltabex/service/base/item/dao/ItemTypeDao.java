/*
 * Reads and writes item-type rows in the t_sys_wl_type table through the SqlEx query builder, and
 * turns each row into an ItemTypeBean with BeanBuild. A removed row is not deleted: DELETE_TIME is
 * stamped on it, and every read except ones by id through update filters on DELETE_TIME IS NULL.
 * The write methods return an uncommitted Transaction, so the caller must commit it. A head type
 * stores its own id in UPPER_ID, and that is why the child queries exclude rows where the two are
 * equal.
 */
package com.beltabex.service.base.item.dao;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.base.item.bean.ItemTypeBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ItemTypeDao{
    /**
     * Returns every live descendant at any depth, not just direct children, because
     * ItemTypeServiceImpl builds a child's inner code as its parent's code plus three digits. For
     * example, "007" matches "007002" and "007002001". The second condition drops the type itself.
     */
    public List<ItemTypeBean> getChildByInnerCode(String innerCode) {
        RecordSet rs = SqlEx.dql()
                .select("*")
                .from("t_sys_wl_type")
                .where("DELETE_TIME IS NULL")
                .and("INNER_CODE LIKE '" + literal(innerCode) + "%'")
                .and("INNER_CODE != '" + literal(innerCode) + "'")
                .toRecordSet();
        // An empty result set gives an empty list, never null.
        List<ItemTypeBean> list = new ArrayList<>();
        for(Record e : rs){
            ItemTypeBean bean = BeanBuild.buildItemTypeBean(e);
            list.add(bean);
        }
        return list;
    }

    /**
     * Returns only direct children. The self-reference test keeps a head type from showing up
     * among its own children, since a head's UPPER_ID equals its WL_TYPE_ID.
     */
    public List<ItemTypeBean> getChildByUpperId(String upperId) {
        RecordSet rs = SqlEx.dql()
                .select("*")
                .from("t_sys_wl_type")
                .where("DELETE_TIME IS NULL")
                .and("UPPER_ID = '" + literal(upperId) + "'")
                .and("WL_TYPE_ID != UPPER_ID")
                .toRecordSet();
        List<ItemTypeBean> list = new ArrayList<>();
        for(Record e : rs){
            ItemTypeBean bean = BeanBuild.buildItemTypeBean(e);
            list.add(bean);
        }
        return list;
    }

    /**
     * Runs the same query as getChildByUpperId. ItemTypeServiceImpl uses it to build the nested
     * type tree recursively.
     */
    public List<ItemTypeBean> getItemTypeByUpperId(String upperId) {
        RecordSet rs = SqlEx.dql()
                .select("*")
                .from("t_sys_wl_type")
                .where("DELETE_TIME IS NULL")
                .and("UPPER_ID = '" + literal(upperId) + "'")
                .and("UPPER_ID != WL_TYPE_ID")
                .toRecordSet();
        List<ItemTypeBean> list = new ArrayList<>();
        for(Record e : rs){
            ItemTypeBean bean = BeanBuild.buildItemTypeBean(e);
            list.add(bean);
        }
        return list;
    }

    /**
     * A head type is stored with LEVEL 1, and each child with its parent's level plus one.
     */
    public List<ItemTypeBean> getItemTypeHeadList() {
        RecordSet rs = SqlEx.dql()
                .select("*")
                .from("t_sys_wl_type")
                .where("DELETE_TIME IS NULL")
                .and("LEVEL = 1")
                .toRecordSet();
        List<ItemTypeBean> itemTypeBeans = new ArrayList<>();
        for(Record e : rs){
            ItemTypeBean bean = BeanBuild.buildItemTypeBean(e);
            itemTypeBeans.add(bean);
        }
        return itemTypeBeans;
    }

    /**
     * Runs the same lookup as getById: at most one live row, matched by id.
     */
    public ItemTypeBean getHead(String id) {
        Record e = SqlEx.dql()
                .select("*")
                .from("t_sys_wl_type")
                .where("WL_TYPE_ID = '"+ literal(id) +"'")
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toRecord();
        ItemTypeBean bean = BeanBuild.buildItemTypeBean(e);
        return bean;
    }

    public ItemTypeBean getById(String id) {
        Record e = SqlEx.dql()
                .select("*")
                .from("t_sys_wl_type")
                .where("WL_TYPE_ID = '"+ literal(id) +"'")
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toRecord();
        // Callers such as ItemTypeServiceImpl.getById treat a null bean as "no such type".
        ItemTypeBean bean = BeanBuild.buildItemTypeBean(e);
        return bean;
    }

    /**
     * Changes only the name and the remark. Parent, level and inner code stay fixed once created.
     * The id filter does not test DELETE_TIME, so a removed row can still be updated.
     */
    public Transaction update(ItemTypeBean e) {
        return SqlEx.update("t_sys_wl_type")
                .columnAndValue("WL_TYPE_NAME",e.getItemTypeName(),
                        "REMARK",e.getRemark()
                ).where("WL_TYPE_ID = '" + literal(e.getItemTypeId()) +"'")
                .toTransaction();
    }

    /**
     * Leaves DELETE_TIME unset, so the new row is live. The service must fill in the upper id,
     * level and inner code before this call.
     */
    public Transaction create(ItemTypeBean e) {
        return SqlEx.insert("t_sys_wl_type")
                .columnAndValue("WL_TYPE_ID" ,e.getItemTypeId(),
                        "WL_TYPE_NAME" ,e.getItemTypeName(),
                        "CREATE_TIME", e.getCreateTime(),
                        "REMARK",e.getRemark(),
                        "UPPER_ID", e.getUpperId(),
                        "LEVEL", e.getLevel(),
                        "INNER_CODE",e.getInnerCode())
                .toTransaction();
    }
    /**
     * Soft delete: this stamps the current time, which hides the row from every DELETE_TIME IS
     * NULL query. Children of the removed type are left untouched.
     */
    public Transaction removeById(String id) {
        return SqlEx.update("t_sys_wl_type")
                .columnAndValue("DELETE_TIME",DateUtils.now())
                .where("WL_TYPE_ID = '"+ literal(id) +"'")
                .toTransaction();
    }

    /**
     * Doubles backslashes and single quotes so the value stays inside the quoted SQL literal.
     * String.valueOf turns null into the text "null".
     */
    private static String literal(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

}
