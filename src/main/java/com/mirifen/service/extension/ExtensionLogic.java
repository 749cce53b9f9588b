package com.mirifen.service.extension;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.math.BigDecimal;
import java.util.List;

/**
 * Most dates, IDs and some statuses are passed as plain Strings, so positional arguments of the
 * same type are not checked by the compiler.
 */
public interface ExtensionLogic {
    /****************city interface****************/
    /**
     * 保存中标产品
     * @param dtId 点ID
     * @param productId 产品ID
     * @param productName 产品名称
     * @param factAmount 中标产品数量
     * @param planAmount 计划产品数量
     * @return boolean
     */
    boolean saveDtProduct(String dtId,String productId, String productName, int factAmount, int planAmount) throws ServerException;

    /**
     * 保存点
     * @param dtId 点ID
     * @param dtName 点名称
     * @param dtCode 点编码
     * @param tel 联系人
     * @param planAmount 计划印发量
     * @return boolean
     */
    boolean saveDtInfo(String dtId,String dtName, String dtCode, String useTypeId, String tel,
                       String jhrId, String jhrName, String startDate, String endDate, String dtType, int status,
                       String dzhId, String dzhName, String contractNo, String proTypeId, int planAmount, String cityName,
                       BigDecimal price, String address, String map, String attachment, String createUserId,
                       String createUserName, String createTime, String msCode);

    /**
     * 计算总出库量(可分省市)
     * @param city 省市
     * @param productTypeId 产品类型ID(标准/精加工/移动端)
     * @return 总出库量
     */
    long query_inventoryQuantity(String dtId,int status, String city, String productTypeId) ;

    /**
     * 获取库存
     * @param city 省市
     * @param productTypeId 产品类型ID(普通、精加工、移动端、强制)
     * @return RecordSet
     */
    RecordSet query_inventory(String dtId,int status,String city,String productTypeId) ;

    /**
     * 修改dt信息(出库计划)
     * @return boolean
     */
    boolean updateDtInfo(String dtId,String unitName,String unitCode,String dzhId,String dzhName,String tel,String jhrId,
                         String jhrName,String dtType,int status,String useTypeId, String cityName, String address,
                         String map,int invoiceDay,String startDate,String endDate, String proTypeId,String updateUserId,String updateUserName,String msCode,String attachment);

    /**
     * 修改订单(q)
     * @param dtId 点ID
     * @param markData 留资反馈数据
     * @param pickData 出库计划产品数据
     * @param useTypeId 使用性质
     * @param remark    备注
     * @param status 状态
     * @param factStartTime 投放开始时间
     * @param factEndTime 投放结束时间
     * @param delay   延期提醒
     * @param result 结果反馈
     * @param userId 用户ID
     * @return 是否修改成功
     */
    boolean updateDtInfoBack(String dtId, int status, int delay, String remark, int hasInvoice,
                             int invoiceDay, int factAmount, String factStartTime, String factEndTime, String useTypeId,
                             int planAmount, double price, String result, List markData, List pickData, String userId);



    /**
     * 删除点
     * @param dtId 点ID
     * @return boolean
     */
    boolean deleteDt(String dtId);

    /**
     * 北京出库量
     * @param date 日期
     * @return Record
     */
    Record getPickBeijing_by_date(String date);

    /**
     * 非北京出库量
     * @param date 日期
     * @return Record
     */
    Record getPickUnBeijing_by_date(String date);

    /**
     * 根据计划出库日期获取产品类别
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return RecordSet
     */
    RecordSet getPick_by_date(String startDate,String endDate);

    /**
     * 根据计划出库日期分组获取产品类别
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return RecordSet
     */
    RecordSet getPick_by_date_group_city(String startDate,String endDate);


    /**
     * 获取单个dt
     * @param dtId 点ID
     * @return Record
     */
    Record getSingleDt(String dtId);

    /**
     * create order
     * @param dtInfo 点信息
     * @param userId 用户ID
     * @return boolean
     */
    boolean createOrder(Record dtInfo,String userId) ;

    /**
     * 点性质
     * @return RecordSet 
     */
    RecordSet getEnableUseType() ;

    /**
     * 给单个dt绑定订单编号
     * @param dtId 点ID
     * @param orderNo 订单编码
     * @return boolean
     */
    boolean updateDtInfoOrderNo(String dtId,String orderNo);

    /**
     * 获取分页dt信息列表(点总单列表)
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param status 状态
     * @param createUserId 创建人ID
     * @param fzrName 负责人
     * @param foProvince 服务省份
     * @param location 区域
     * @param proType 产品ID
     * @return Record
     */
    Record getAllDtPageList(String startDate, String endDate, String status, String createUserId,String fzrName,String foProvince,String location,String proType,int pageIdx,int pageSize);

    /**
     * 获取单个点性质
     * @param useTypeId 点性质ID
     * @return Record
     */
    Record getUseType(String useTypeId);

    /**
     * 获取周报/年中/年末报名数据
     * @param curDate - 当前日期 yyyy-MM-dd
     */
    RecordSet getWeeklyReport(String curDate);

    /**
     * 获取周报/年中/年末报名数据(负责人)
     * @param curDate - 当前日期 yyyy-MM-dd
     */
    RecordSet getWeeklyReportFzr(String curDate);

    /**
     * 获取月报报名数据
     * @param curDate - 当前日期 yyyy-MM
     */
    RecordSet getWeeklyReportMonth(String curDate);

    /**
     * 获取月报报名数据(负责人)
     * @param curDate - 当前日期 yyyy-MM
     */
    RecordSet getWeeklyReportFzrMonth(String curDate);

    /**
     * 获取周报/年中/年末报名数据(其它负责人)
     * @param curDate - 当前日期 yyyy-MM-dd
     */
    RecordSet getWeeklyReportFzrQt(String curDate);

    /**
     * 获取月报报名数据(其它负责人)
     * @param curDate - 当前日期 yyyy-MM
     */
    RecordSet getWeeklyReportFzrMonthQt(String curDate);

    /**
     * 修改出库计划对应的技术人员
     * @param dtId - DT  ID
     * @param jhrId - 经办人ID
     * @param jhrName - 经办人工号
     * @param updateUserId - 更新人ID
     * @return 是否修改成功
     */
    boolean updateDtJhr(String dtId, String jhrId, String jhrName, String updateUserId);

    /**
     * 是否可以编辑点信息
     * @param dtId - 订单号
     * @return 是否可以编辑
     */
    boolean isCanEditDTInfo(String dtId);

    /**
     * 获取点
     * @param dtId 点ID
     * @return Record
     */
    Record getDtById(String dtId);



    /****************appraise interface****************/

    RecordSet getAllDtForExpert(String startDate,String endDate,String area,String foProvince,
                                String foCity,String caseId,String expertId,String procartId,String proType);


    /**
     * Same parameters as getAllDtForExpert but in a different order: proType is third and area is
     * eighth. Swapping callers between the two still compiles.
     */
    RecordSet getAllDtForExpertProType(String startDate,String endDate,String proType,String foProvince
            ,String foCity,String caseId,String expertId,String area,String procartId);

    /**
     * The two overloads differ only in the number of String arguments. dtId is second here and
     * fourth in the other, so check the overload before passing arguments.
     */
    Record query_orderPick(String caseId,String dtId,String dtStartTime);
    Record query_orderPick(String caseId,String expertId,String procart,String dtId);

    /***********************custom*************************/

    /**
     * 保存点类型
     * @param typeName 点类型名称
     * @param userId 用户ID
     * @return boolean
     */
    boolean saveQyType(String typeName,String userId);

    /**
     * 修改点类型
     * @param typeId 点类型ID
     * @param typeName 点类型名称
     * @return boolean
     */
    boolean updateQyType(String typeId,String typeName) ;

    /**
     * 获取单个点类型
     * @param typeId 点类型ID
     * @return Record
     */
    Record getSingleQyType(String typeId);

    /**
     * 删除点类型
     * @param typeId 点类型ID
     * @return boolean
     */
    boolean deleteQyType(String typeId);

    /**
     * 获取所有类型列表
     * @return RecordSet
     */
    RecordSet getAllQyType();

    /**
     * 获取dt剩余可印发产品数量
     * @param dtId 点ID
     * @return RecordSet
     */
    RecordSet getDtUnProduct(String dtId);

    /**
     * 获取点产品类别
     * @return RecordSet
     */
    RecordSet get_dt_pro_type();

    /**
     * 获取点产品使用性质
     * @return RecordSet
     */
    RecordSet get_dt_use_type();

    /**
     * 从出库里查中标量
     *
     * @param dtId 点ID
     * @param productId 产品类型ID
     * @return int
     */
    int query_pickPro(String dtId,String productId);

    /**
     * 创建点产品
     * @param dtId dtID
     * @param proType 产品类型
     * @param productName 产品名称
     * @return boolean
     */
    boolean create_dt_product(String dtId,String proType,String productName);

    /**
     * 删除点产品
     * @param productId 点产品ID
     * @return boolean
     */
    boolean delete_dt_product(String productId);


    /**
     * 获取dt产品
     * @param dtId 点ID
     * @return RecordSet
     */
    RecordSet getDtProduct(String dtId);

    /**
     * 获取计划出库单
     * @param dtId 点ID
     * @return RecordSet
     */
    RecordSet getPickDt(String dtId, String createUserId,String caseId,String createTime);

    /**
     * 获取剩余可绑定数量(含当前绑定记录)
     * @param dtId 点ID
     * @return RecordSet
     */
    RecordSet query_pickDt_limit(String dtId, String recordId);

    /**
     * 根据记录ID获取出库单绑定
     * @param recordId 记录ID
     * @return RecordSet
     */
    RecordSet getPickDt_by_id(String recordId);

    /**
     * 保存出库单绑定
     * @param pickId pick ID
     * @param dtId 点ID
     * @param userId 用户ID
     * @return boolean
     */
    boolean savePickDt(String pickId, String dtId, String userId,long quantity);

    /**
     * 编辑出库单绑定
     * @param recordId 记录ID
     * @param quantity 数量
     * @return boolean
     */
    boolean updatePickDt(String recordId,long quantity);

    boolean updateRole(String roleId);

    Record getAllRole();

}
