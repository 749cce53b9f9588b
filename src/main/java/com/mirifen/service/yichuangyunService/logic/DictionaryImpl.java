/*
 * Manages a dictionary tree in t_kefu_dictionary and the form data attached to it. Each node has a
 * DICTIONARY_ID, a parent F_ID (a root points to itself), LEVEL, SORT, STATUS ('1' enabled, '0'
 * disabled) and INNER_CODE. INNER_CODE is the parent's code followed by a zero-padded segment from
 * its own sequence, so each node's code starts with its ancestors' codes. Most reads keep only
 * enabled rows. The ancestor chain is found by code prefix, and getDictionaryByLevel picks one
 * level from it. Form values live in t_kefu_dictionary_val, and the format methods fill names into
 * record sets in place.
 */
package com.mirifen.service.yichuangyunService.logic;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.service.yichuangyunService.DictionaryLogic;
import com.mirifen.service.yichuangyunService.InfoLogic;
import com.mirifen.service.yichuangyunService.YiChuangYunManage;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class DictionaryImpl implements DictionaryLogic {

    /**
     * STATUS is compared and written as these strings, not as numbers.
     */
    private String dictionaryEnableStatus = "1";
    private String dictionaryDisableStatus = "0";
    /**
     * A DecimalFormat pattern rather than a count: each inner-code segment is zero-padded to at
     * least four digits.
     */
    private String innerCodeLen = "0000";

    private String newInnerCode() {
        // Example: a sequence value of 7 gives 0007; values above 9999 print with five or more
        // digits, so segments have a fixed width only below that.
        int id = Tools.genNaturalSequence("t_kefu_dictionary_innerCode");
        String code = formatLength(id ,innerCodeLen);
        return code;
    }

    private static String quoteLiteral(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    private String formatLength(int seq, String format){
        DecimalFormat df = new DecimalFormat(format);
        return df.format(seq);
    }

    /**
     * 生成字典表的自然序列ID
     */
    private int newId(){
        // Drawn from a sequence separate from the inner-code one, so a node's id and its code
        // segment are unrelated numbers.
        int id = Tools.genNaturalSequence("t_kefu_dictionary");
        return id;
    }

    /**
     * 一级字典项
     */
    @Override
    public RecordSet peekDictionary(int cache) {
        return SqlEx.dql(cache).select("*").from("t_kefu_dictionary")
                .where("STATUS = '"+dictionaryEnableStatus+"'").and("LEVEL = '1'").orderBy("SORT").toRecordSet();
    }

    /**
     * 根据id获取字典表
     */
    public RecordSet queryDictionaryById(List<String> id){
        // Unlike the cache-taking overload below, this returns only enabled rows, and it is the
        // version createNode and getAllLevelDictionaryById use. An empty list returns an empty set
        // without querying.
        if (id.isEmpty()) { return new RecordSet(); }
        return SqlEx.dql().select("*").from("t_kefu_dictionary")
                .where("STATUS = '"+dictionaryEnableStatus+"'")
                .and("DICTIONARY_ID in ("+ SqlUtils.joinStrUnique(",",id) +")").toRecordSet();
    }

    /**
     * 二级及以下字典项 和 默认对象存储值
     */
    @Override
    public RecordSet getQueryTypeByWorkId(String workId) {
        YiChuangYunManage yi = GlobalLogics.getYiChuangYunManage();
        InfoLogic infoLogic = yi.getInfoLogic();
        Record query = infoLogic.get_query_by_workId(workId);
        // With an empty QUERY_ID, no type lookup runs and an empty set is returned.
        String queryId = query.getString("QUERY_ID");
        if(queryId.isEmpty()){ return new RecordSet(); }

        RecordSet queryType = getQueryTypeByQueryId(queryId);
        return queryType;
    }

    /**
     * 根据 类型id 查询 对应的表单值
     */
    @Override
    public RecordSet getFormValByTypeId(List<String> typeId) {
        if (typeId.isEmpty()) { return new RecordSet(); }
        return SqlEx.dql().select("*").from("t_kefu_dictionary_val")
                .where("TYPE_ID IN ( "+ SqlUtils.joinStrUnique(",",typeId) +")").toRecordSet();
    }

    /**
     * 一级字典项下是否有二级及以下字典项
     */
    @Override
    public boolean hasNext(String dictionaryId) {
        // Counts enabled direct children of the given id; DICTIONARY_ID != F_ID keeps a root,
        // whose F_ID is its own id, from counting as its own child.
        return SqlEx.dql().select("count(1) c").from("t_kefu_dictionary")
                .where("F_ID = '"+ quoteLiteral(dictionaryId) +"'").and("STATUS = '"+dictionaryEnableStatus+"'")
                .and("DICTIONARY_ID != F_ID").toRecord()
                .getInt("c") > 0;
    }

    /**
     * 一级字典项下的所有字典项
     */
    @Override
    public RecordSet getAllLevelDictionaryById(int cache, String dictionaryId) {
        Record dic = queryDictionaryById(Arrays.asList(dictionaryId)).getFirstRecord();
        String innerCode = dic.getString("INNER_CODE");

        // Selects each enabled row whose INNER_CODE is a prefix of the given node's code, which is
        // the node and its ancestors. Example: for code 000700120031, the rows 0007, 00070012 and
        // the node itself match, while a sibling 00070013 does not; ordered by LEVEL they come
        // back as levels 1, 2 and 3.
        return SqlEx.dql(cache).select("*").from("t_kefu_dictionary")
                .where("INNER_CODE = left('"+quoteLiteral(innerCode)+"',length(INNER_CODE))").and("STATUS = '"+dictionaryEnableStatus+"'").orderBy("LEVEL").toRecordSet();
    }

    /**
     * 获取queryTypeRecordSet
     */
    public RecordSet getQueryTypeByQueryId(String queryId) {
        return SqlEx.getTable("t_kefu_user_query_type").findsEq("QUERY_ID", queryId);
    }

    @Override
    public RecordSet getQueryTypeByBatchId(String batchId) {
        return SqlEx.getTable("t_kefu_user_query_type").findsEq("BATCH_ID", batchId);
    }

    /**
     * 获取querytypeRecord
     */
    public Record getQueryTypeByTypeId(String typeId) {
        return SqlEx.getTable("t_kefu_user_query_type").findsEq("TYPE_ID", typeId).getFirstRecord();
    }

    /**
     * 根据类型id 和 字典项层级 获取字典项
     */
    @Override
    public Record getDictionaryByLevel(int cache, int level, String typeId) {
        YiChuangYunManage yi = GlobalLogics.getYiChuangYunManage();
        DictionaryLogic dictionaryLogic = yi.getDictionary();
        // The type record's DICTIONARY_ID names the chosen node; its ancestor chain is fetched and
        // the row at the requested LEVEL is picked, so level 2 on the chain above gives 00070012.
        Record type = getQueryTypeByTypeId(typeId);
        String dicId = type.getString("DICTIONARY_ID");

        Record dic = getAllLevelDictionaryById(cache, dicId).findEq("LEVEL"  , level);
        return dic;
    }

    /**
     * 根据字典项id获取动态表单变量
     */
    @Override
    public RecordSet queryDictionaryElByDictionaryId(int cache,List<String> dicId) {
        if (dicId.isEmpty()) { return new RecordSet(); }
        // Rows of the right-joined t_kefu_dictionary_obj_ref with no t1 match have a null
        // t1.DICTIONARY_ID, which fails the IN filter, so only matched pairs come back.
        RecordSet form = SqlEx.dql(cache).select("*").from("t_kefu_dictionary_ref t1").rightJoin("t_kefu_dictionary_obj_ref t2 ON t2.OBJ_ID = t1.OBJ_ID")
               .where("t1.DICTIONARY_ID in ("+ SqlUtils.joinStrUnique(",",dicId) +")").toRecordSet();

        // Both calls add columns in place, keyed by EL_ID and OBJ_ID; neither reads what the other
        // adds, so their order doesn't matter.
        formatElName(form);
        formatObjName(form);

        return form;
    }

    /**
     * Loads every enabled row once per format call, so each record is matched in memory rather
     * than with a query of its own.
     */
    private RecordSet getObjAll() {
        return SqlEx.getTable("t_kefu_dictionary_obj").findsEq(120 , "STATUS", "1");
    }

    private RecordSet getElAll() {
        return SqlEx.getTable("t_kefu_dictionary_el").findsEq(120 , "STATUS", "1");
    }

    private RecordSet getDictionaryAll() {
        return SqlEx.getTable("t_kefu_dictionary").findsEq(120 , "STATUS", "1");
    }

    /**
     * 新建表单值
     */
    @Override
    public Transaction createFormValue(String typeId, String objId, String elId, String value, String objRefId, String updateTime) {
        // Backticks quote the column name VALUE, which is also an SQL keyword; the insert is added
        // to a new transaction, and that transaction is returned.
        return SqlEx.transaction().addEx(
                SqlEx.save("t_kefu_dictionary_val")
                        .column("TYPE_ID", "OBJ_ID", "EL_ID", "`VALUE`", "OBJ_REF_ID","UPDATE_TIME")
                        .value(typeId, objId, elId, value, objRefId, updateTime));
    }

    /**
     * 根据对象引用id获取表单对象引用
     */
    @Override
    public Record getObjRefById(String objRefId) {
        return SqlEx.getTable("t_kefu_dictionary_obj_ref").findsEq("OBJ_REF_ID", objRefId).getFirstRecord();
    }

    @Override
    public void formatObjName(RecordSet rs) {
        RecordSet objs = getObjAll();
        for (Record e :rs) {
            String objId = e.getString("OBJ_ID");
            // Modifies rs in place; OBJ_NAME comes from the enabled object whose OBJ_ID matches
            // the record's.
            e.put("OBJ_NAME",objs.findEq("OBJ_ID",objId).getString("OBJ_NAME"));
        }

    }

    @Override
    public void formatDictionaryName(RecordSet rs) {
        RecordSet objs = getDictionaryAll();
        for (Record e: rs) {
            String dicId = e.getString("DICTIONARY_ID");
            Record dic = objs.findEq("DICTIONARY_ID", dicId);
            e.put("DICTIONARY_NAME",dic.getString("DICTIONARY_NAME"));
        }
    }

    @Override
    public void formatElName(RecordSet rs) {
        RecordSet objs = getElAll();
        for (Record e :rs) {
            String elId = e.getString("EL_ID");
            Record el = objs.findEq("EL_ID", elId);
            e.put("EL_NAME",el.getString("EL_NAME"));
            e.put("EL_HTML",el.getString("EL_HTML"));
        }
    }

    /**
     * 根据字典表id 获取字典
     */
    @Override
    public RecordSet queryDictionaryById(int cache, List<String> dicId) {
        // Unlike queryDictionaryById(List), this has no STATUS filter, so disabled nodes are
        // returned too.
        if (dicId.isEmpty()) { return new RecordSet(); }

        return SqlEx.dql(cache).select("*").from("t_kefu_dictionary")
                .where("DICTIONARY_ID in ("+SqlUtils.joinStrUnique(",",dicId) + ") ").toRecordSet();
    }

    /**
     * 根据字典表上级ID 获取下拉列表
     */
    @Override
    public RecordSet queryDictionaryByFid(int cache, List<String> fid) {
        if (fid.isEmpty()) { return new RecordSet(); }

        // DICTIONARY_ID != F_ID leaves out roots, which are their own parents, when a root id is
        // among the fids.
        return SqlEx.dql(cache).select("*").from("t_kefu_dictionary")
                .where("STATUS = '"+dictionaryEnableStatus+"'").and("F_ID in ("+SqlUtils.joinStrUnique(",",fid)+")")
                .and("DICTIONARY_ID != F_ID").orderBy("SORT").toRecordSet();
    }

    /**
     * 判断类型id是否为新建id
     */
    @Override
    public boolean isNewTypeId(String typeId) {
        // Matches "new" anywhere in the id: new_3 and renew both give true, and null gives false.
        if(typeId != null && typeId.contains("new")){
            return true;
        }
        return false;
    }

    /**
     * 新建一级树结构
     */
    @Override
    public boolean createHead(String name,int sort) {
        // A root gets its own id as F_ID, LEVEL 1 and a single-segment INNER_CODE. STATUS isn't
        // written here, so whether the row passes the STATUS = '1' reads depends on the column
        // default.
        String id = newId() + "";
        int level = 1;
        String innerCode = newInnerCode() + "";

        return SqlEx.insert("t_kefu_dictionary").column("DICTIONARY_ID","F_ID",
                "DICTIONARY_NAME","SORT","CREATE_TIME","LEVEL","INNER_CODE").value(id,id,name,sort,DateUtils.now(),level,innerCode).toResult();
    }

    /**
     * 新建子节点
     */
    @Override
    public boolean createNode(String name, int sort, String fid) {
        String id = newId()+ "";
        Record p = queryDictionaryById(Arrays.asList(fid)).getFirstRecord();
        // If no enabled parent has that id, the first record is empty and nothing is inserted.
        if(p.isEmpty()) { return false; }

        // Example: a parent at LEVEL 2 with code 00070012, and a next code sequence value of 31,
        // give LEVEL 3 and code 000700120031.
        long level = p.getInt("LEVEL") + 1;
        String innerCode = p.getString("INNER_CODE") + newInnerCode() ;

        return SqlEx.insert("t_kefu_dictionary").column("DICTIONARY_ID","F_ID",
                "DICTIONARY_NAME","SORT","CREATE_TIME","LEVEL","INNER_CODE").value(id,fid,name,sort,DateUtils.now(),level,innerCode).toResult();
    }

    /**
     * 移除树结构 status改为禁用
     */
    @Override
    public boolean removeNode(String dicId) {
        // Soft removal: only this row's STATUS becomes '0', and its descendants keep their own
        // STATUS.
        return SqlEx.update("t_kefu_dictionary").column("STATUS").value(dictionaryDisableStatus).where("DICTIONARY_ID = '" + quoteLiteral(dicId) + "'").toResult();


    }

    /**
     * 更新树结构(字典名称、排序)
     */
    @Override
    public boolean updateNode(String name,int sort,String dicId) {
        // Only SORT and the name change; the node's parent, LEVEL and INNER_CODE stay as they
        // were.
        return SqlEx.update("t_kefu_dictionary").column("SORT","DICTIONARY_NAME").value(sort,name).where("DICTIONARY_ID = '" + quoteLiteral(dicId) + "'").toResult();
    }


}
