/*
 * Declares work-order and customer-query operations: work order types, saved consultation content,
 * payment and conversion lookups, and counts per department and per problem between a start and an
 * end time. It also covers the links between queries, work orders and order numbers. Times and ids
 * are passed as strings. saveQuery returns a QueryEntity carrying the new query id, and
 * DictionaryImpl.getQueryTypeByWorkId reads the QUERY_ID field of get_query_by_workId's record to
 * find a query's types.
 */
package com.mirifen.service.yichuangyunService;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.service.yichuangyunService.entity.QueryEntity;

import java.util.List;

/**
 * InfoLogicImpl implements it, and YiChuangYunManage.getInfoLogic returns the one instance that
 * manager creates.
 */
public interface InfoLogic {

    /**
     * 查询工单部门类型
     */
    RecordSet getQueryTypeDepartment();

    /**
     * 创建工单类型
     */
    Transaction createWorkorderType(String departmentId, String title, String typeName, String remark, String code, String fid);

    /**
     * 更新工单类型
     */
    Transaction updateWorkorderType(String typeId, String departName, String title, String secondTitle, String txt);



    /**
     * 保存客户咨询内容
     */
    boolean save_customerConsultedRecord(String customerId, String departmentId, String content);


    /**
     * 查询支付详情
     */
    Record getUserBuy_PercentConversion_detail(String customerId, String type);

    /**
     * 查询 给定时间段 根据id查询 的 咨询部门
     */
    Record getUserBuy_PercentConversion_by_id(String customerId, String startTime, String endTime);

    /**
     * 保存用户工单类型
     */
    boolean updateUserQueryType(String workId, String queryId);

    /**
     * 查询 给定时间段 根据limit、offset 的 咨询部门
     */
    Record getUserBuy_PercentConversion_limit(long limit, long offset, String startTime, String endTime, String keyWord);

    /**
     * 根据订单号 查询 用户服务产品记录
     */
    RecordSet query_user_query_pro_by_orderNo(String orderNo);



    /**
     * 删除各工单内容
     */
    boolean remove_workorder_record(String workId);

    /**
     * 查询 工单内容
     */
    Record get_query_by_workId(String workId);

    /**
     * 保存  用户工单内容
     * @return 包含queryId的QueryEntity
     */
    QueryEntity saveQuery(String workOrderId, String openId);

    /**
     * 保存 工单和定单内容关系表
     */
    boolean create_user_query_pro(String workOrderId, String queryId, String orderNo, List details);

    /**
     * 查询 给定时间段 根据type2 的 用户问题 并分组
     */
    RecordSet query_user_query_by_type2(String departmentId, String startTime, String endTime);

    /**
     * 查询 给定时间段 用户所咨询部门详情
     */
    RecordSet query_departmentConsultDetail(String departmentId, String startTime, String endTime);

    /**
     * 查询 给定时间段 用户所咨询部门
     */
    RecordSet query_departmentConsult(String startTime, String endTime);

    /**
     * 查询 客户问题 并排序
     */
    RecordSet query_query_type2_group_byShow(String state,String showType,String group_type,String startTime,String endTime);

    /**
     * 查询 客户问题 并分组
     */
    RecordSet query_query_type2_group(String state,String showType,String startTime,String endTime);


    /**
     * Looks up a single query by its id; the order-number and customer-id variants below return a
     * RecordSet instead of one Record.
     */
    Record query_user_query(String queryId);

    RecordSet query_user_query_by_orderNo(String orderNo);

    RecordSet query_user_query_by_customerId(String customerId) ;


    /**
     * Creates a query row from the given ids, user name, payment status and three time strings;
     * unlike the writes above, it returns a String rather than a boolean.
     */
    String create_user_query(
            String queryId, String userName,String workOrderId,
            String openId, String customerId, String payStatus,
             String beginTime,String updateTime, String endTime);

    /**
     *  根据客户信息创建易创云用户
     */
    Record createUser(String userName, String phone, String queryId);

}
