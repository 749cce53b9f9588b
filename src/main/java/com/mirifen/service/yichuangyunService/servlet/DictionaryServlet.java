/*
 * Web endpoints that read and edit a tree of dictionary nodes keyed by DICTIONARY_ID with a LEVEL
 * column, and build the form elements for a chosen node. The two query endpoints load a node list,
 * pick the current node with getCurrentId, then ask getForm for that node's form elements, keyed
 * by OBJ_ID in the response. getForm fills each element's HTML with the value stored for the given
 * typeId. The remaining endpoints pass names, sort order and ids to DictionaryLogic and wrap its
 * boolean in BackResult.success. The cacheMin parameter, default 0, is passed unchanged to every
 * cached lookup.
 */
package com.mirifen.service.yichuangyunService.servlet;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.service.yichuangyunService.DictionaryLogic;
import com.mirifen.service.yichuangyunService.YiChuangYunManage;

import java.util.Arrays;
import java.util.List;

public class DictionaryServlet extends PreparedFilterServlet {
    @WebMethod(value = "yichuangyun_dictionary/peekDictionary")
    public Object peekDictionary(JsonParams q) {
        int cache = q.getInt("cacheMin", 0);
        int level = q.checkGetInt("level");
        String typeId = q.getStringDef("typeId");
        DictionaryLogic dictionaryLogic = GlobalLogics.getYiChuangYunManage().getDictionary();
        RecordSet dic = dictionaryLogic.peekDictionary(cache);
        List<String> dicIds = dic.getStringColumnValues("DICTIONARY_ID");
        String currentId = getCurrentId(cache, level, typeId, dic);
        // currentId is passed both as the current node and as the starting node for the all-level
        // expansion, whereas queryDictionaryByFid starts that expansion from the requested
        // DICTIONARY_ID.
        RecordSet form = this.getForm(cache, level, currentId, dicIds, currentId, typeId);
        return Record.of("data", dic,
                "form", form.toRecordSetMap("OBJ_ID"),
                "currentId", currentId
                );
    }

    @WebMethod(value = "yichuangyun_dictionary/queryDictionaryByFid")
    public Object queryDictionaryByFid(JsonParams q) {
        int cache = q.getInt("cacheMin", 0);
        // Only the children of this one id are loaded, wrapped in a single-element list.
        String dicId = q.checkGetString("DICTIONARY_ID");
        int level = q.checkGetInt("level");
        String typeId = q.getStringDef("typeId");
        DictionaryLogic dictionaryLogic = GlobalLogics.getYiChuangYunManage().getDictionary();
        RecordSet dic = dictionaryLogic.queryDictionaryByFid(cache, Arrays.asList(dicId));
        List<String> dicIds = dic.getStringColumnValues("DICTIONARY_ID");
        String currentId = getCurrentId(cache, level, typeId, dic);
        RecordSet form = this.getForm(cache, level, currentId, dicIds, dicId, typeId);
        return Record.of("data", dic,
                "form", form.toRecordSetMap("OBJ_ID"),
                "currentId", currentId
                );
    }

    /**
     * Returns an empty set unless the current node sits at a level other than the requested one
     * and hasNext reports nothing after it. Otherwise it gathers element rows for the loaded ids
     * plus every id that getAllLevelDictionaryById returns for dicId.
     */
    private RecordSet getForm(int cache, int level, String currentId, List<String> dicIds, String dicId, String typeId) {
        DictionaryLogic dictionaryLogic = GlobalLogics.getYiChuangYunManage().getDictionary();
        Record currentDic = dictionaryLogic.queryDictionaryById(cache, Arrays.asList(currentId)).getFirstRecord();
        // Example: with a current node of LEVEL 2 and a requested level of 2, the method returns
        // an empty set without querying any elements.
        boolean isMyLevel = currentDic.getInt("LEVEL") == level;
        if (isMyLevel || dictionaryLogic.hasNext(currentId)) {
            return new RecordSet();
        }
        // This mutates the caller's dicIds list, so after this call it also holds the ids reached
        // from dicId across levels.
        dicIds.addAll(dictionaryLogic.getAllLevelDictionaryById(cache, dicId).getStringColumnValues("DICTIONARY_ID"));
        RecordSet form = dictionaryLogic.queryDictionaryElByDictionaryId(cache, dicIds);
        // Stored values are read for the single typeId only, and each element is matched to its
        // value through OBJ_REF_ID.
        RecordSet formVal = dictionaryLogic.getFormValByTypeId(Arrays.asList(typeId));
        for (Record e : form) {
            String objRefId = e.getString("OBJ_REF_ID");
            String html = e.getString("EL_HTML");
            Record value = formVal.findEq("OBJ_REF_ID", objRefId);
            // Every literal "$value" in the element HTML is replaced by the escaped value, so a
            // stored value of a<b is inserted as a&lt;b.
            e.put("EL_HTML", html.replace("$value", escapeHtml(value.getString("VALUE"))));
        }
        return form;
    }

    /**
     * Escapes the five HTML-significant characters one at a time and copies every other character
     * unchanged. For example, Tom's "x" becomes Tom&#39;s &quot;x&quot;.
     */
    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * For a typeId that isNewTypeId accepts, this picks the first loaded node. Otherwise it takes
     * the node stored for this level and type, and falls back to the first loaded node when that
     * stored id is not among the loaded rows.
     */
    private  String getCurrentId(int cache, int level, String typeId, RecordSet dic) {

        String currentId;
        DictionaryLogic dictionaryLogic = GlobalLogics.getYiChuangYunManage().getDictionary();
        //如果是新字典，那么切换到第一个
        if (dictionaryLogic.isNewTypeId(typeId)) {
            currentId = dic.getFirstRecord().getString("DICTIONARY_ID");
        } else {
            currentId = dictionaryLogic.getDictionaryByLevel(cache, level, typeId).getString("DICTIONARY_ID");
            if (dic.findEq("DICTIONARY_ID", currentId).isEmpty()) {
                currentId = dic.getFirstRecord().getString("DICTIONARY_ID");
            }
        }
        return currentId;
    }

    @WebMethod(value = "yichuangyun_dictionary/getQueryTypeByWorkId")
    public Object getQueryTypeByWorkId(JsonParams q) {
        String workId = q.getStringDef("workId");
        String batchId = q.getStringDef("batchId");
        DictionaryLogic dictionaryLogic = GlobalLogics.getYiChuangYunManage().getDictionary();

        RecordSet sel;
        // An empty workId switches the lookup to the batch id.
        if (workId.isEmpty()) {
            sel = dictionaryLogic.getQueryTypeByBatchId(batchId);
        } else {
            sel = dictionaryLogic.getQueryTypeByWorkId(workId);
        }

        // This is called for its effect on sel, which is then returned unchanged as "sel".
        dictionaryLogic.formatDictionaryName(sel);

        return BackResult.data(Record.of("sel", sel));
    }

    /**
     * 创建根节点
     */
    @WebMethod(value = "yichuangyun_dictionary/createHead")
    public Object createHead(JsonParams q) {
        YiChuangYunManage manage = GlobalLogics.getYiChuangYunManage();
        String name = q.checkGetString("DICTIONARY_NAME");
        // SORT defaults to 50 when absent, the same default used by createNode and updateNode.
        int sort = q.getInt("SORT", 50);
        boolean s = manage.getDictionary().createHead(name, sort);
        return BackResult.success(s);
    }

    @WebMethod(value = "yichuangyun_dictionary/createNode")
    public Object createNode(JsonParams q) {
        YiChuangYunManage manage = GlobalLogics.getYiChuangYunManage();
        String name = q.checkGetString("DICTIONARY_NAME");
        String dicId = q.checkGetString("DICTIONARY_ID");
        int sort = q.getInt("SORT", 50);
        // The given DICTIONARY_ID is passed to createNode together with the new name and sort
        // value.
        boolean s = manage.getDictionary().createNode(name, sort, dicId);
        return BackResult.success(s);
    }

    @WebMethod(value = "yichuangyun_dictionary/removeNode")
    public Object removeNode(JsonParams q) {
        YiChuangYunManage manage = GlobalLogics.getYiChuangYunManage();
        String fid = q.checkGetString("DICTIONARY_ID");
        // Only the id is sent, and the outcome reaches the client as the boolean inside
        // BackResult.success.
        boolean s = manage.getDictionary().removeNode(fid);
        return BackResult.success(s);
    }

    @WebMethod(value = "yichuangyun_dictionary/updateNode")
    public Object updateNode(JsonParams q) {
        YiChuangYunManage manage = GlobalLogics.getYiChuangYunManage();
        String name = q.checkGetString("DICTIONARY_NAME");
        String dicId = q.checkGetString("DICTIONARY_ID");
        int sort = q.getInt("SORT", 50);
        boolean s = manage.getDictionary().updateNode(name, sort, dicId);
        return BackResult.success(s);
    }
}
