/*
 * Web endpoints for customer-service work orders (queries), their attribute types, department
 * mappings, conversion statistics and email-reminder recipients. Most methods read JsonParams,
 * delegate to InfoLogic, the dictionary logic or the auto-email logic reached through
 * GlobalLogics.getYiChuangYunManage(), and wrap the result in a Record or BackResult. The two
 * work-order push endpoints are added to the inherited unchecked-API list in init, and both decode
 * their payload from a "content" string with ApiUtil.getPushParams. save_workorder_type gathers
 * all of its writes into one Transaction that is committed once at the end. send_email fetches
 * each order's chat over HTTPS and queues one mail task per recipient on a shared small thread
 * pool.
 */
package com.mirifen.service.yichuangyunService.servlet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.StringUtil;
import com.mirifen.entity.t_users;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.EntryNode;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.TableMap;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.service.mail.sendMail;
import com.mirifen.service.yichuangyunService.InfoLogic;
import com.mirifen.service.yichuangyunService.YiChuangYunManage;
import com.mirifen.service.yichuangyunService.core.ApiUtil;
import com.mirifen.service.yichuangyunService.entity.QueryEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class InfoServlet extends PreparedFilterServlet {

    @Override
    public void init() throws ServletException {
        // The two push routes are registered in the inherited unchecked-API list before
        // super.init(), so the list already holds them when the base initialisation runs.
        List<String> list = Arrays.asList("yichuangyun_info/remove_workorder_record","yichuangyun_info/save_workorder_record");
        getUnCheckedApiList().addAll(list);
        super.init();
    }
    
    /**
     * 导出咨询
     */
    @WebMethod(value = "yichuangyun_info/excel_query_user_query_by_type2")
    public Record excel_query_user_query_by_type2(JsonParams q) {
        // Reuses the TYPE2 query endpoint with the same TYPE2, beginDate and endDate parameters,
        // then copies four columns per row in the same order as the four titles.
        RecordSet data = this.query_user_query_by_type2(q).getRecordSet("data");
        ExcelContext c = new ExcelContext();
        // Each export has a single sheet, named after the requested TYPE2.
        c.sheetName = q.getString("TYPE2");
        c.titles.addAll(Arrays.asList("工单号","标题","用户","聊天记录"));
        for (Record e : data) {
            Record newe = new Record();
            newe.set("WORK_ORDER_ID",e.getString("WORK_ORDER_ID"))
                    .set("WORK_ORDER_TITLE",e.getString("WORK_ORDER_TITLE"))
                    .set("USER_NAME",e.getString("USER_NAME"))
                    .set("CHAT_LOG",e.getString("CHAT_LOG"));
            c.data.add(newe);
        }
        return Tools.excelResult(c);
    }

    /**
     * 客服机器人通过openId查找customer
     */
    @WebMethod(value = "yichuangyun_info/getCustomerId_of_openId")
    public Record getCustomerId_of_openId(JsonParams qp) {
        String openId = qp.getStringDef("openId");
        String vemail = qp.getStringDef("vemail");
        String customerId = "";
        // openId takes precedence, and vemail is consulted only when openId is empty.
        if (!StringUtil.isEmptyDisable(openId)) {
            customerId = GlobalLogics.getMallCustomerLogic().getCustomerId_By_openId(openId);
        } else if (!StringUtil.isEmptyDisable(vemail)) {
            customerId = GlobalLogics.getMallCustomerLogic().getCustomerId_By_vemail(vemail);
        }
        //创建一条咨询用户
        if (!customerId.isEmpty()) {
            t_users u = Current.getUser();
            GlobalLogics.getYiChuangYunManage().getInfoLogic().save_customerConsultedRecord(customerId,u.getUserId(),u.getDisplayName());
        }

        return Record.of("customerId",customerId);
    }

    /**
     * 查询人员 用户转化率数据
     * *@Return com.mirifen.basedevss.base.data.Record
     */
    @WebMethod(value = "yichuangyun_info/getUserBuy_PercentConversion")
    public Record getUserBuy_PercentConversion(JsonParams qp,HttpServletRequest req) {
        String beginTime = qp.getString("beginTime","");
        String endTime = qp.getString("endTime","");
        // Results are limited to the current user's id, unlike the paged variant, which filters by
        // serviceName instead.
        Record result = GlobalLogics.getYiChuangYunManage().getInfoLogic().getUserBuy_PercentConversion_by_id(Current.getUser().getUserId(),beginTime,endTime);
        return Record.of("data",result);
    }

    /**
     * 查询人员 用户转化率数据 分页查询
     * *@Return com.mirifen.basedevss.base.data.Record
     */
    @WebMethod(value = "yichuangyun_info/getUserBuy_PercentConversion_limit")
    public Record getUserBuy_PercentConversion_limit(JsonParams qp) {
        long begin = qp.getLong("begin",1L);
        long size = qp.getLong("size",10L);
        // Converts a 1-based page number into a row offset. For example, begin=3 and size=10 gives
        // an offset of 20, and the default page 1 gives 0.
        begin = (begin - 1) * size;
        String beginTime = qp.getString("beginTime","");
        String endTime = qp.getString("endTime","");
        String serviceName = qp.getString("serviceName","");
        // When beginTime and endTime are equal, endTime is moved one day later so that the range
        // spans that whole day rather than a single instant.
        if (!beginTime.isEmpty() && beginTime.equals(endTime)) {
            endTime = DateUtils.getAddDateByDay(endTime,1,"yyyy-MM-dd HH:mm:ss");
        }
        Record result = GlobalLogics.getYiChuangYunManage().getInfoLogic().getUserBuy_PercentConversion_limit(begin,size,beginTime,endTime,serviceName);
        return Record.of("data",result);
    }

    /**
     * 查询人员 用户转化率数据 某人某天详细转化名单
     */
    @WebMethod(value = "yichuangyun_info/getUserBuy_PercentConversion_detail")
    public Object getUserBuy_PercentConversion_detail(JsonParams q) {
        String beginDate = q.checkGetString("BEGIN_DATE");
        String endDate = q.checkGetString("END_DATE");
        Record re = GlobalLogics.getYiChuangYunManage().getInfoLogic().getUserBuy_PercentConversion_detail(beginDate,endDate);
        return BackResult.data(re);
    }

    /**
     * 拉取已删除的工单
     * *@Return void
     */
    @WebMethod(value = "yichuangyun_info/remove_workorder_record")
    public void remove_workorder_record(JsonParams q) {
        // The work-order id is taken from the "gid" field of the decoded push payload.
        JsonParams param = ApiUtil.getPushParams(q.checkGetString("content"));
        String WORK_ORDER_ID = param.checkGetString("gid");
        boolean success = GlobalLogics.getYiChuangYunManage().getInfoLogic().remove_workorder_record(WORK_ORDER_ID);
        // The method returns nothing, so a failed removal is only logged and never reported to the
        // caller.
        if (!success) {
            log.error(null,null,"工单删除失败, " + WORK_ORDER_ID);
        }
    }

    /**
     * 通过type2查询咨询属性
     */
    @WebMethod(value = "yichuangyun_info/query_user_query_by_type2")
    public Record query_user_query_by_type2(JsonParams q) {
        String type2 = q.checkGetString("TYPE2");
        String beginDate = q.checkGetString("beginDate");
        String endDate = q.checkGetString("endDate");
        RecordSet data = GlobalLogics.getYiChuangYunManage().getInfoLogic().query_user_query_by_type2(type2, beginDate, endDate);
        return Record.of("data",data);
    }

    /**
     * 保存工单记录
     */
    @WebMethod(value = "yichuangyun_info/save_workorder_record")
    public Object save_workorder_record(JsonParams qp) throws UnsupportedEncodingException {
        InfoLogic infoLogic = GlobalLogics.getYiChuangYunManage().getInfoLogic();

        JsonParams param = ApiUtil.getPushParams(qp.checkGetString("content"));
        String workOrderId = param.checkGetString("gid");
        String yichuangyunUserId = param.checkGetString("uid");

        String queryId;
        String openId;
        // An existing query for this work order is reused. Otherwise a new one is saved from the
        // order id and the pushed "uid", and in both cases the resulting ids drive the type update
        // below.
        Record work = infoLogic.get_query_by_workId(workOrderId);
        if (!work.isEmpty()) {
            queryId = work.getString("QUERY_ID");
            openId = work.getString("OPEN_ID");
        } else {
            QueryEntity entity = infoLogic.saveQuery(workOrderId, yichuangyunUserId);
            queryId = entity.getQueryId();
            openId = entity.getOpenId();
        }

        //更新工单类型
        infoLogic.updateUserQueryType(queryId,openId);

        // Only the query id is returned, whether it was found or newly created.
        return Record.of("QUERY_ID",queryId);
    }

    /**
     * 客服手动选择属性保存
     * *@Return com.mirifen.repertory.channel.entity.BackResult
     */
    @WebMethod(value = "yichuangyun_info/save_workorder_type")
    public Object save_workorder_type(JsonParams q) {
        YiChuangYunManage manage = GlobalLogics.getYiChuangYunManage();
        JSONArray paramsArr = q.getArray("paramsArr");
        String BATCH_ID = q.checkGetString("BATCH_ID");
        String OPEN_ID = q.checkGetString("OPEN_ID");
        String userId = Current.getUser().getUserId();
        String updateTime = DateUtils.now();
        // Every insert and update below is collected into this transaction and committed only
        // once, at the end of the method.
        Transaction t = SqlEx.transaction();
        for (int i = 0; i < paramsArr.size(); i ++) {
            JSONObject obj = paramsArr.getJSONObject(i);
            String typeId = obj.getString("typeId");
            boolean isNewType = manage.getDictionary().isNewTypeId(typeId);
            // A new type receives a generated id, and that same id is used for its type row and
            // for all of its form values.
            if(isNewType) typeId = RandomUtils.generateStrId();

            JSONArray dicIds = obj.getJSONObject("selParams").getJSONArray("DICTIONARY_ID");
            JSONArray form = obj.getJSONArray("formParams");
            // Any invalid entry returns false before commit is reached, so writes queued for
            // earlier entries are not committed either.
            if (dicIds == null || dicIds.isEmpty() ||
                    OPEN_ID.isEmpty() || BATCH_ID.isEmpty()) {
                return BackResult.success(false);
            }
            // Only the last id of the selected DICTIONARY_ID array is stored. For example,
            // ["a","b","c"] stores "c".
            String dictionaryId = dicIds.getString(dicIds.size() - 1);
            if (dictionaryId.isEmpty()) {
                return BackResult.success(false);
            }

            if(isNewType) {
                t.putTr(manage.getInfoLogic().createWorkorderType(typeId, dictionaryId, BATCH_ID, "", userId, OPEN_ID));
            } else {
                t.putTr(manage.getInfoLogic().updateWorkorderType(typeId, dictionaryId, BATCH_ID, userId, OPEN_ID));
            }

            // Each submitted form value is resolved through its OBJ_REF_ID to an EL_ID and OBJ_ID.
            // Every value in the request is stamped with the same updateTime.
            for (int j = 0;j < form.size(); j++) {
                JSONObject formEl = form.getJSONObject(j);
                formEl.getString("DIC_REF_ID");
                String objRefId = formEl.getString("OBJ_REF_ID");
                String value = formEl.getString("VALUE");
                Record objRef = manage.getDictionary().getObjRefById(objRefId);
                String elId = objRef.getString("EL_ID");
                String objId = objRef.getString("OBJ_ID");
                t.putTr(manage.getDictionary().createFormValue(typeId, objId, elId, value, objRefId, updateTime));
            }
        }
        // The single commit decides the boolean that the client receives.
        boolean s = t.commit().success();
        return BackResult.success(s);
    }

    /**
     * 获得某个工单的用户资料 用户微信
     * *@Return com.mirifen.basedevss.base.data.Record
     */
    @WebMethod(value = "yichuangyun_info/get_user_query")
    public Record get_user_query(JsonParams qp) {
        String queryId = qp.checkGetString("QUERY_ID");
        // A single query is looked up by the required QUERY_ID and returned as "data".
        Record data = GlobalLogics.getYiChuangYunManage().getInfoLogic().query_user_query(queryId);
        return Record.of("data",data);
    }

    /**
     * 查询客户自动关联消息 查询type2
     * *@Return com.mirifen.basedevss.base.data.Record
     */
    @WebMethod(value = "yichuangyun_info/get_query_type2")
    public Record get_query_type2(JsonParams jp) {
        String  type2Name = jp.getStringDef("TYPE2");
        String  userName = jp.getStringDef("USER_NAME");
        String beginDate = jp.getStringDef("beginDate");
        String endDate = jp.getStringDef("endDate");
        // All four filters are optional and are read with getStringDef.
        RecordSet rs = GlobalLogics.getYiChuangYunManage().getInfoLogic().query_query_type2_group(type2Name, userName, beginDate, endDate);
        RecordSet dep = GlobalLogics.getYiChuangYunManage().getInfoLogic().getQueryTypeDepartment();
        // Department columns are attached by matching each row's TYPE2 to TYPE_NAME in the
        // department mapping, and rows without a match are kept.
        rs.leftJoin(new EntryNode("TYPE2","TYPE_NAME"),dep);
        return Record.of("data", rs);
    }

    /**
     * 根据部门查询对应问题 和单个部门的咨询情况
     * *@Return com.mirifen.basedevss.base.data.Record
     */
    @WebMethod(value = "yichuangyun_info/query_departmentConsultDetail")
    public Record query_departmentConsultDetail(JsonParams q) {
        String beginDate = q.getStringDef("beginDate");
        String endDate = q.getStringDef("endDate");
        String DEPARTMENT_ID = q.checkGetString("DEPARTMENT_ID");
        RecordSet rs = GlobalLogics.getYiChuangYunManage().getInfoLogic().query_departmentConsultDetail(DEPARTMENT_ID,beginDate,endDate);
        return Record.of("data", rs);
    }

    /**
     * 查询各部门的咨询情况
     * *@Return com.mirifen.basedevss.base.data.Record
     */
    @WebMethod(value = "yichuangyun_info/query_departmentConsult")
    public Record query_departmentConsult(JsonParams q) {
        String beginDate = q.getStringDef("beginDate");
        String endDate = q.getStringDef("endDate");
        RecordSet rs = GlobalLogics.getYiChuangYunManage().getInfoLogic().query_departmentConsult(beginDate,endDate);
        return Record.of("data", rs);
    }

    /**
     * 客户自动关联消息查询 咨询属性的数量
     * *@Return com.mirifen.basedevss.base.data.Record
     */
    @WebMethod(value = "yichuangyun_info/get_query_type2_group_byShow")
    public Record get_query_type2_group_byShow(JsonParams jp) {
        String  type2Name = jp.getStringDef("TYPE2");
        String  userName = jp.getStringDef("USER_NAME");
        String beginDate = jp.getStringDef("beginDate");
        String endDate = jp.getStringDef("endDate");
        String DEPARTMENT_ID = jp.checkGetString("DEPARTMENT_ID");

        RecordSet rs = GlobalLogics.getYiChuangYunManage().getInfoLogic().query_query_type2_group_byShow(type2Name, userName, beginDate, endDate, DEPARTMENT_ID);
        List<String> labels = new ArrayList<>();
        // One label per row, formatted as M/dd, so month 3 day 5 becomes "3/05". The labels stay
        // in the same order as the COUNT values read next.
        for (Record e : rs) {
            labels.add(DateUtils.formatDate(e.getString("CREATE_TIME"),"M/dd"));
        }
        List<String> value = rs.getStringColumnValues("COUNT");
        // An empty DEPARTMENT_ID selects the "all departments" label instead of looking up a
        // department name.
        String depName = DEPARTMENT_ID.isEmpty() ? "全部部门" :
                GlobalLogics.getUser().getDepartment_by_id(DEPARTMENT_ID).getString("DEPARTMENT_NAME");
        // Builds a single chart series with a fixed colour and line width, whose values are the
        // per-day COUNT column.
        Record data = Record.of("name",depName,"color","#1f7e92","line_width","3","value",value);
        return Record.of("data",Arrays.asList(data),"labels",labels,"title",depName + " 客诉情况");
    }

    /**
     * 设置咨询属性展示状态
     * *@Return com.mirifen.repertory.channel.entity.BackResult
     */
    @WebMethod(value = "yichuangyun_info/saveShowStatus")
    public Object saveShowStatus(JsonParams q) {
        String TYPE_NAME = q.checkGetString("TYPE_NAME");
        String DEPARTMENT_ID = q.checkGetString("DEPARTMENT_ID");
        // SHOW_STATUS is read as an int, defaulting to 1, and stored as its string form.
        String SHOW_STATUS = q.getInt("SHOW_STATUS",1) + "";
        boolean b = false;
        // Nothing is written when DEPARTMENT_ID is empty, and the endpoint then reports false.
        if(!DEPARTMENT_ID.isEmpty())
            b = SqlEx.getTable("t_kefu_user_query_type_department")
                .put("TYPE_NAME",TYPE_NAME,
                        "DEPARTMENT_ID",DEPARTMENT_ID,
                        "SHOW_STATUS",SHOW_STATUS);
        return BackResult.success(b);
    }

    /**
     * 关联问题更改部门
     * *@Return com.mirifen.repertory.channel.entity.BackResult
     */
    @WebMethod(value = "yichuangyun_info/saveTypeDepartment")
    public Object saveTypeDepartment(JsonParams q) {
        String TYPE_NAME = q.checkGetString("TYPE_NAME");
        String DEPARTMENT_ID = q.checkGetString("DEPARTMENT_ID");
        String SHOW_STATUS = q.getInt("SHOW_STATUS",1) + "";
        TableMap tableMap = SqlEx.getTable("t_kefu_user_query_type_department");
        // An empty DEPARTMENT_ID removes the mapping for TYPE_NAME, while any other value writes
        // the mapping with the given department and show status.
        boolean b = DEPARTMENT_ID.isEmpty() ? tableMap.remove("TYPE_NAME",TYPE_NAME):
                tableMap.put("TYPE_NAME",TYPE_NAME,
                        "DEPARTMENT_ID",DEPARTMENT_ID,
                        "SHOW_STATUS",SHOW_STATUS);
        return BackResult.success(b);
    }

    /**
     * 查询自动提醒用户
     * *@Return com.mirifen.repertory.channel.entity.BackResult
     */
    @WebMethod(value = "yichuangyun_info/get_autoUser")
    public Object get_autoUser() {
        // Lists every auto-reminder user with no filter.
        RecordSet rs = GlobalLogics.getYiChuangYunManage().getAutoEmail().query_autoUserAll();
        return BackResult.data(rs);
    }

    /**
     *  删除用户 自动提醒
     * *@Return com.mirifen.repertory.channel.entity.BackResult
     */
    @WebMethod(value = "yichuangyun_info/remove_autoUser_by_userId")
    public Object remove_autoUser_by_userId(JsonParams q) {
        // userId is read with checkGetString and passed unchanged to the auto-email logic.
        boolean b = GlobalLogics.getYiChuangYunManage().getAutoEmail().remove_autoUser_by_userId(q.checkGetString("userId"));
        return BackResult.success(b);
    }

    @WebMethod(value = "yichuangyun_info/save_autoUser")
    public Object save_autoUser(JsonParams q) {
        // Adds the given userId to the auto-reminder users and returns the boolean result.
        boolean b = GlobalLogics.getYiChuangYunManage().getAutoEmail().save_autoUser(q.checkGetString("userId"));
        return BackResult.success(b);
    }

    /**
     * 发送邮件
     */
    @WebMethod(value = "yichuangyun_info/send_email")
    public Object sendEmil(JsonParams q) {
        JSONArray workIds = q.checkGetArray("workId");
        List<Runnable> work = new ArrayList<>();
        // Recipients are the USER_NAME values of the auto-reminder users, looked up from their
        // unique, comma-joined ids.
        String uIds = SqlUtils.joinStrUnique(",",GlobalLogics.getYiChuangYunManage().getAutoEmail().query_autoUserAll().getStringColumnValue("USER_ID"));
        String[] address = GlobalLogics.getUser().getUserSimpleForList(uIds).getStringColumnValue("USER_NAME");

        RecordSet orders = GlobalLogics.getYiChuangYunManage().getAutoEmail().query_chat_by_workId((String[]) workIds.toArray(new String[workIds.size()]));
        for (Record e : orders) {
            // Each order's chat is fetched over HTTPS, and the html_content of its first comment
            // becomes the mail body.
            JsonParams chat = HttpRequest.httpsBasic(String.format(ApiUtil.ORDER_CHAT, e.getString("WORK_ORDER_ID")),ApiUtil.getAuthCode(),"GET");
            String content = chat.getArray("comments").getJSONObject(0).getString("html_content");
            String title = e.getString("TYPE2") + "问题";
            // One task is queued per order and recipient pair. For example, 2 orders and 3
            // recipients give 6 tasks.
            for (String a : address) {
                work.add(new Runnable() {
                    @Override
                    public void run() {
                        sendMail.sendEmailGetReady(Arrays.asList(a),title,content,"HTML","","");
                    }
                });
            }
        }
        // Tasks are submitted only after every chat has been fetched, and they run asynchronously,
        // so the returned count is the number of queued mails, not the number delivered.
        for (Runnable r : work) {
            Global.get().getThreadPoolSmall().execute(r);
        }
        return BackResult.data(work.size());
    }
}
