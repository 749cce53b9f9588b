package com.mirifen.repertory.storage;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

/**
 * Storage operations over warehouses (kw), goods (wl), channels and stock history; every query
 * returns the framework's Record or RecordSet rather than typed objects.
 */
public interface StorageLogic {

	/**
	 * 电商快仓模块通道设置
	 * W001-淘宝网销售仓
	 * W002-淘宝清分仓-FX
	 * W003-淘宝清分仓-XYB
	 * kwSel 排序使用
	 * @return
	 */
	public RecordSet getAllChannelByKwSel(String kwSel);
	
	
	/**
	 * 根据仓库类型排序技术
	 * @param kwSel
	 * @param wl_custom
	 * @return
	 */
	public RecordSet getAllWlByKwSel(String kwSel, int wl_custom);
	
	
	/**
	 * Saves a single goods-to-channel link for the given custom type; returns true only when the
	 * write succeeded.
	 */
	public boolean saveWlKwSingle(String CHANNEL_ID, String WL_ID, int CUSTOM_TYPE);
	
	/**
	 * WL_IDS carries several goods ids in one string, and their order defines the new sort within
	 * the channel and custom type.
	 */
	public boolean updateWlKwSort(String CHANNEL_ID, String WL_IDS, int CUSTOM_TYPE);
	
	/**
	 * 
	 * @param kwAreaId
	 * @param areaId 0-新建
	 * @param areaName
	 * @return
	 */
	public boolean updateKWArea(String kwAreaId, int areaId, int areaSeq, String areaName, int status);

	/**
	 * 获取仓库分区
	 * @param areaId
	 * @return
	 */
	public RecordSet getDeliverAreaById(int areaId, String areaName, int status);
	
	/**
	 * 删除仓库可配送时间 by Area_Id & Deliver_Id
	 * @param areaId
	 * @param deliverId
	 * @return
	 */
	public boolean deleteDeliverAreaTime(int areaId, int deliverId, String areaName, int status);

	/**
	 * 配送可配送时间 by Area_Id & Deliver_Id
	 * @param areaId
	 * @param deliverId
	 * @return
	 */
	public boolean updateDeliverArea(int areaId, int deliverId, String areaName, String wlId, int shippingType, int wlType, int status, String sort, String kwName, int kw_custom);
	
	
	/**
	 * 仓库中获取地址
	 * @param kwId
	 * @param orderHandlerNo
	 * @param type
	 * @return
	 */
	public RecordSet getCityByKW(String kwId, String orderHandlerNo, int type);
	
	/**
	 * 获取所有仓库名称
	 * @param kwSearch
	 * @param pId
	 * @param wlId
	 * @return
	 */
	public RecordSet getAllKw(String kwSearch, int pId, String wlId);
	
	/**
	 * 获取所有仓库名称 根据商品ID
	 * @param wlId
	 * @return
	 */
	public RecordSet getKwByWl(String wlId);
	
	/**
	 * 根据仓库ID 查询仓库名称
	 * @param kwId
	 * @return
	 */
	public String getSingleKwName(String kwId);
	

	/**
	 * Lists warehouse base rows for a channel, with type selecting the variant of the listing.
	 */
	public RecordSet getAllKwBaseByChannel(String channelId, int type);
	
	/**
	 * Paged variant that takes the request context; page is the page number requested.
	 */
	public RecordSet getAllKwByChannelSel(Context context, String channelId, int page);
	
	/**
	 * 保存仓库与商品对应关系
	 * @param kwId
	 * @param wlId
	 * @return
	 */
	public boolean saveChannelKwSingle(String kwId, String wlId);
	
	/**
	 * Appends one stock-history row; kcChange is the signed change and remainKc the stock left
	 * afterwards, so both must describe the same movement.
	 */
	public boolean insertKcHistory(String kwId, String wlId, int kcChange, int remainKc, String orderNo, String orderType, String editor, String kcResource, String editTime);

	/***
	 * 删除库存流水
	 * 
	 * @param kchIds
	 * @return
	 */
	public boolean deleteKcHistory(String kchIds);

	/**
	 * 清除库存所有记录
	 * @return
	 */
	public boolean kwClearData();
	
	/**
	 * 查询所有库存记录 注意使用技巧
	 * @param context
	 * @param kwId
	 * @param wlId
	 * @param isZero true 包含0 库存数量
	 * @return
	 */
	public RecordSet getAllKc(Context context, String kwId, String wlId, boolean isZero);
	
	/**
	 * 获取所有库存记录
	 * @param context
	 * @param wlId
	 * @param kwId
	 * @return
	 */
	public Record getAllKcHistory(Context context, String wlId, String kwId, String startDate, int endDate, int page, int count);
	
	/**
	 * 库存流水 With Page
	 * @param context
	 * @return
	 */
	public RecordSet getAllKcHistoryPageList(Context context);
	
	/**
	 * 获得单个库存数量
	 * @param wlId
	 * @param kwId
	 * @return
	 */
	public float getKcHistory(String wlId, String kwId);
	
	/**
	 * 按商品ID kwSel查询最后一条可编辑的 库存流水 
	 * @param wlId
	 * @param type
	 * @return
	 */
	public RecordSet getAllKcHistoryByOrder(Context context, String wlId, int type);
	
	/**
	 * 针对单个商品 通过仓库ID进行查询
	 * @param kwId
	 * @param wlId
	 * @return
	 */
	public Record getSingleWlKc(String wlId, String kwId);
	
	/**
	 * permissionSql is a SQL fragment supplied by the caller and decides which goods are visible,
	 * so it must come from trusted server-side code.
	 */
	public RecordSet getMultiWlsKc(String permissionSql, String kwId);
	
	/**
	 * 库存进销存
	 * @param context
	 * @param wlId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Record getReportWl(Context context, String wlId, String startDate,String endDate);
	
	/**
	 * 全部商品 报表
	 * @param startDate
	 * @param endDate
	 * @param wlId
	 * @param wlName
	 * @param orderBy 排序号
	 * @param page
	 * @param count
	 * @return
	 */
	public Record getWlPageListReportForKc(String startDate, String endDate, String wlId, String wlName, String orderBy, int page, int count);
	/**
	 * Same report filters as the paged call but without page and count, so it returns every
	 * matching row.
	 */
	public RecordSet getWlPageListReportForKcView(String startDate, String endDate, String wlId, String wlName);
	/**
	 * 保存仓库信息
	 * @param kwId
	 * @param kwName
	 * @param kwCode
	 * @param province
	 * @param city
	 * @param address
	 * @return
	 */
	public boolean saveKw(int kwType, String kwId, String kwName, String kwCode, String kwTel, String linkman, int phone,
			int fax, String email, String postcode, String country, String province, String city, String address, String memo, String develop, 
			Double longitude, Double latitude, Double level, Integer status);
	/**
	 * 编辑仓库信息
	 * @param kwId
	 * @param kwName
	 * @param kwCode
	 * @param province
	 * @param city
	 * @return
	 */
	public boolean updateKw(int kwType, String kwId, String kwName, String kwCode, String kwTel,
			int category, String linkman, String phone, String fax, String email, 
			String postcode, String country, String province, String city);
	
	/**
	 * 删除仓库信息
	 * @param kwId
	 * @return
	 */
	public boolean deleteKw(String kwId);
	
	/**
	 * 获取仓库信息
	 * @return
	 */
	public RecordSet getAllKwBase(String fromId, int page, int status);
	
	/**
	 * Returns one warehouse base row by kwId.
	 */
	public Record getSingleKwBase(String kwId);
	
	
	/**
	 * 建立操作流水 走正常公共流程
	 * @param wlId
	 * @param changeKc
	 * @param resultKc
	 * @param kcResource
	 * @return
	 */
	public boolean flashKcRollBack(String wlId, int changeKc, int resultKc, String kwId, String orderNo, String orderType, String kcResource);
	
	/**
	 * 根据参数查询所有仓库信息
	 * @param search
	 * @param level
	 * @param isParent
	 * @param page
	 * @return
	 */
	public RecordSet getAllKwBaseByLevel(String search, int level, boolean isParent, int page);

	/**
	 * Lists warehouses the given user is authorised for, page by page.
	 */
	public RecordSet getAllKwBaseByLevelAuth(String userId, int page);
	
	/**
	 * 获取所有我的仓库信息 根据我的权限
	 * @return
	 */
	public RecordSet getAllMyKw(String user);
	
	/**
	 * 获取商品进出销存信息日统计数据
	 * @param wlId
	 * @param kwId
	 * @param currentDate
	 * @return
	 */
	public RecordSet getWlKcJeMonthReport(String wlId, String kwId, String currentDate);
	

	/**
	 * QTS_WLKC 库存统计 按天统计
	 * @return
	 */
	public int wlKcCountDaily();
	
	
	/**
	 *  ---------------------- 库存单据 --------------------------
	 */
	/**
	 * 保存入库单据
	 * @param inboundNo 入库单号
	 * @param inboundDate 入库日期
	 * @param kwId 仓库ID
	 * @param wlId 商品Id
	 * @param inboundTo 入库发送方
	 * @param inboundTel 发送方电话
	 * @param operator 入库人
	 * @param inboundType 入库类型
	 * @param batch 批号
	 * @param qty 数量
	 * @param price 价格
	 * @param amount 总金额
	 * @param bizType
	 * @param status
	 * @param auditor 创建/审核人员
	 * @param createTime 创建时间
	 * @param modifyTime 修改时间
	 * @return
	 */
	public boolean saveInbound(String inboundNo, String inboundDate, String kwId, String wlId, String inboundTo, String inboundTel, 
			String operator, String inboundType, String batch, String qty, String price, String amount, int bizType, 
			int status, String auditor, String createTime, String modifyTime);
	
	/**
	 * 保存出库单据
	 * @param outboundNo
	 * @param outboundDate
	 * @param kwId
	 * @param wlId
	 * @param outboundTo
	 * @param outboundTel
	 * @param operator
	 * @param outboundType
	 * @param batch
	 * @param qty
	 * @param price
	 * @param amount
	 * @param memo
	 * @param after
	 * @param auditor
	 * @param createTime
	 * @param modifyTime
	 * @return
	 */
	public boolean saveOutbound(String outboundNo, String outboundDate, String kwId, String wlId, String outboundTo, String outboundTel, 
			String operator, String outboundType, String batch, String qty, String price, String amount, String memo, 
			String after, String auditor, String createTime, String modifyTime, String sellType, String adwd);
	
	/**
	 * 保存移库单据
	 * @param moveNo
	 * @param moveDate
	 * @param kwIdFrom
	 * @param kwIdTo
	 * @param wlId
	 * @param operator
	 * @param batch
	 * @param qty
	 * @param memo
	 * @param after
	 * @param auditor
	 * @param createTime
	 * @param modifyTime
	 * @return
	 */
	public boolean saveMove(String moveNo, String moveDate, String kwIdFrom, String kwIdTo, String wlId, String operator, 
			String batch, String qty, String memo, 
			String after, String auditor, String createTime, String modifyTime, String status);

	/**
	 * Saves an inbound document that is not a normal purchase; biz_type and status are stored as
	 * passed.
	 */
	public boolean saveInboundOther(String inboundNo, String inboundDate, String kwId, String wlId, 
			String batch, String qty, String price, String amount, String memo, String operator, 
			int biz_type, int status, String createTime);
	
	
	/**
	 * 获取入库单据列表
	 * @param inboundNo
	 * @param kwId
	 * @param goodsId
	 * @param beginDate
	 * @param endDate
	 * @param isYd
	 * @param page
	 * @param count
	 * @return
	 */
	public Record getAllInbound(String inboundNo, String kwId, String goodsId, String beginDate, String endDate, String isYd, int page, int count);
	
	/**
	 * 获取出库单据基本信息
	 * @param outboundNo
	 * @param kwId
	 * @param goodsId
	 * @param beginDate
	 * @param endDate
	 * @param isYd
	 * @param page
	 * @param count
	 * @return
	 */
	public Record getAllOutbound(String outboundNo, String kwId, String goodsId, String beginDate, String endDate, 
			String isYd, int page, int count);
	
	/**
	 * Looks up one inbound document header by its number.
	 */
	public Record getSingleInbound(String inboundNo);
	/**
	 * Looks up one outbound document header by its number.
	 */
	public Record getSingleOutbound(String outboundNo);

	/**
	 * 获取所有入库商品信息
	 * @param inboundNo
	 * @return
	 */
	public RecordSet getInboundProducts(String inboundNo);
	
	/**
	 * 获取所有出库商品信息
	 * @param outboundNo
	 * @return
	 */
	public RecordSet getOutboundProducts(String outboundNo);
	
	/**
	 * 根据商品ID 和仓库ID获取所有入库记录
	 * @param goodsId
	 * @param kwId
	 * @return
	 */
	public RecordSet getInboundByWlKw(String goodsId, String kwId);
	
	/**
	 * 判断仓库是否存在
	 * @param inboundNo
	 * @param goodsId
	 * @param kwId
	 * @return
	 */
	public Record getSingleInboundByWlKw(String inboundNo, String goodsId, String batch, String kwId);
	
	/**
	 * 根据仓库类型获取仓库信息
	 * @param kwId
	 * @return
	 */
	public RecordSet getKwByType(String kwId);
	
	/**
	 * 获取某条用户某条仓库下 是否有权限
	 * @param userId
	 * @param kwId
	 * @return
	 */
	public String[] existUserKwInfo(String userId, String kwId);
}
