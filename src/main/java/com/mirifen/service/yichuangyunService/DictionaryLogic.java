/*
 * Declares the dictionary contract: a tree of categories read by level, parent or id; form values
 * and form fields tied to those categories; display names filled into record sets in place; and
 * creating, updating and disabling nodes. Most reads take a cache argument, which DictionaryImpl
 * passes on to SqlEx.dql. createFormValue returns a Transaction holding its insert rather than a
 * boolean.
 */
package com.mirifen.service.yichuangyunService;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.sql.Transaction;

import java.util.List;

/**
 * DictionaryImpl implements it, and YiChuangYunManage.getDictionary returns that shared instance;
 * its removeNode marks a node disabled instead of deleting the row.
 */
public interface DictionaryLogic {

    /**
     * 一级字典项
     */
    RecordSet peekDictionary(int cache);

    /**
     * 二级及以下字典项 和 默认对象存储值
     */
    RecordSet getQueryTypeByWorkId(String workId);

    /**
     * 根据 类型id 查询 对应的表单值
     */
    RecordSet getFormValByTypeId(List<String> typeId);

    /**
     * 一级字典项下是否有二级及以下字典项
     */
    boolean hasNext(String dictionaryId);

    /**
     * 一级字典项下的所有字典项
     */
    RecordSet getAllLevelDictionaryById(int cache,String dictionaryId);

    /**
     * 获取queryTypeRecordSet
     */
    RecordSet getQueryTypeByBatchId(String batchId);

    /**
     * 根据类型id 和 字典项层级 获取字典项
     */
    Record getDictionaryByLevel(int cache,int level, String typeId);

    /**
     * 根据字典项Id获取动态表单变量
     */
    RecordSet queryDictionaryElByDictionaryId(int cache,List<String> dicId);

    /**
     * 新建表单值
     */
    Transaction createFormValue(String typeId, String objId, String elId, String value, String objRefId, String updateTime);

    /**
     * 根据对象引用id获取表单对象引用
     */
    Record getObjRefById(String objRefId);

    /**
     *  格式化objName
     */
    void formatObjName(RecordSet rs);

    /**
     * 格式化dictionaryName
     */
    void formatDictionaryName(RecordSet rs);

    /**
     * 格式化ElName
     */
    void formatElName(RecordSet rs);

    /**
     * 根据字典表id 获取字典
     */
    RecordSet queryDictionaryById(int cache, List<String> dicId);

    /**
     * 根据字典表上级ID 获取下拉列表
     */
    RecordSet queryDictionaryByFid(int cache, List<String> fid);

    /**
     * 判断类型id是否为新建id
     */
    boolean isNewTypeId(String id);

    /**
     * 新建一级树结构
     */
    boolean createHead(String name, int sort);

    /**
     * 新建子节点
     */
    boolean createNode(String name,int sort,String fid);

    /**
     * 移除树结构 status改为禁用
     */
    boolean removeNode(String dicId);

    /**
     * 更新树结构(字典名称、排序)
     */
    boolean updateNode(String name,int sort,String dicId);

}
