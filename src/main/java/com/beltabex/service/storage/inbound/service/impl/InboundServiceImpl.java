/*
 * Fills in derived fields, validates items and assembles InboundDao transactions for inbound
 * orders, committing them and calling NotifyService hooks only after a successful commit. Read
 * paths turn InboundBean rows into InboundBO objects via toBO, which adds warehouse, type and
 * status display names. Approving an order adds each item's inbound count to inventory keyed by
 * rack, warehouse, item and production date, and sets status 2. Reversing subtracts the same
 * counts and sets status 1. Orders at status 2 or above cannot be edited and cannot lose items.
 */
package com.beltabex.service.storage.inbound.service.impl;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.common.CheckUtil;
import com.beltabex.global.base.common.ListUtil;
import com.beltabex.global.base.exception.AssertException;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotEnoughInventoryException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.unit.bean.bo.UnitBO;
import com.beltabex.service.base.unit.service.UnitService;
import com.beltabex.service.storage.core.notify.NotifyService;
import com.beltabex.service.storage.inbound.bean.InboundBean;
import com.beltabex.service.storage.inbound.bean.InboundItemBean;
import com.beltabex.service.storage.inbound.bean.InboundTypeBean;
import com.beltabex.service.storage.inbound.bean.bo.InboundBO;
import com.beltabex.service.storage.inbound.bean.bo.InboundItemBO;
import com.beltabex.service.storage.inbound.core.constant.ConstantLib;
import com.beltabex.service.storage.inbound.dao.InboundDao;
import com.beltabex.service.storage.inbound.service.InboundService;
import com.beltabex.service.storage.inbound.service.InboundTypeService;
import com.beltabex.service.storage.inventory.bean.vo.SourceVO;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.inventory.service.impl.SourceSearch;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.warehouse.bean.WarehouseBean;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class InboundServiceImpl implements InboundService {
	@Resource
	InboundDao inboundDao;
	@Resource
	InventoryService inventoryService;
	@Resource
	WarehouseService warehouseService;
	@Resource
	InboundTypeService inboundTypeService;
	@Resource
	UnitService unitService;
	@Resource
	RpcManage rpcManage;
	@Resource
	SourceSearch sourceSearch;
	@Resource
	NotifyService notifyService;

	/**
	 * Mutates bo in place, so the caller's object carries these values into the inserts and into
	 * notifyCreateAfter. It sets the head inbound type from the type tree and the return flag from
	 * the source document. It also supplies defaults for isInit, the business code and type, and
	 * per-item tax and VAT-excluded prices.
	 */
	private void autoInputParams(InboundBO bo) {
		bo.setHeadInboundType(inboundTypeService.findHead(String.valueOf(bo.getInboundType())).getInboundTypeId());
		Integer isBackId = sourceSearch.getIsBack(bo.getSourceCodeType(), bo.getSourceCode());
		SourceVO source = sourceSearch.getSource(bo.getSourceCode(), bo.getSourceCodeType());
		Integer sourceId = source.getSourceId();
		bo.setIsBack(isBackId);
		if (bo.getIsInit() == null) {
			bo.setIsInit(0);
		}
		// For source ids 5 and 13, a null business code becomes the source code and a null
		// business type becomes "2" or "1" respectively.
		if (sourceId == 5) {
			if (bo.getBusinessCode() == null) {
				bo.setBusinessCode(bo.getSourceCode());
			}
			if (bo.getBusinessType() == null) {
				bo.setBusinessType("2");
			}
		}
		if (sourceId == 13) {
			if (bo.getBusinessCode() == null) {
				bo.setBusinessCode(bo.getSourceCode());
			}
			if (bo.getBusinessType() == null) {
				bo.setBusinessType("1");
			}
		}
		// Null or empty business type and code are stored as empty strings rather than null.
		if (StringUtil.isEmpty(bo.getBusinessType())) {
			bo.setBusinessType("");
		}
		if (StringUtil.isEmpty(bo.getBusinessCode())) {
			bo.setBusinessCode("");
		}
		for (InboundItemBean e : bo.getInboundItemList()) {
			if (e.getTaxRate() == null) {
				//获取不到的时候是17%
				e.setTaxRate(new BigDecimal(0.17));
			}
			// Missing VAT-excluded figures copy the gross ones with no tax removed, e.g. amount
			// 117 and price 11.7 stay 117 and 11.7.
			if (e.getVatExcludedPrice() == null) {
				e.setVatExcludedPrice(e.getAmount());
			}
			if (e.getVatExcludedUnitPrice() == null) {
				e.setVatExcludedUnitPrice(e.getPrice());
			}
		}
	}

	/**
	 * Builds a key by concatenating rack, warehouse, item and production date for each item. It
	 * throws a data runtime exception naming the rack, item and date on the first key
	 * isRepeatExist reports. A fresh CheckUtil per call limits the check to this order's own item
	 * list.
	 */
	public void checkData(InboundBO bo) {
		CheckUtil check = new CheckUtil();
		for (InboundItemBean e : bo.getInboundItemList()) {
			boolean isRepeatExist = check.isRepeatExist(e.getRackId() + bo.getKwId() + e.getItemId() + e.getProductionDate());
			if (isRepeatExist) {
				throw ExceptionFactory.newDataRuntime(e, e.getRackName() + "的 存货 : " + e.getItemName() + " 日期 : " + e.getProductionDate() + " 被重复填写");
			}
		}
	}

	/**
	 * Order matters: fields are filled first so the check and the inserts see them, and checkData
	 * throws before any SQL is built. The header and item inserts are then gathered into one
	 * uncommitted Transaction.
	 */
	@Override
	public Transaction createInboundTr(InboundBO bo) {
		autoInputParams(bo);//自动填入 上级入库类型...
		checkData(bo);//填写数据检测
		
		Transaction tr = SqlEx.transaction();
		tr.putTr(inboundDao.createInbound(bo));
		tr.putTr(inboundDao.createInboundItem(bo));
		return tr;
	}

	@Override
	public boolean createInbound(InboundBO bo) {
		Transaction tr = createInboundTr(bo);
		boolean s = tr.commit().success();
		if (s) {
			notifyService.notifyCreateAfter(bo);
		}
		return s;
	}

	@Override
	public List<InboundBO> getInboundInitList(String userId) {
		//根据仓库树结构
		List<String> houseIdList = warehouseService.getHouseAndOrgByUser(userId, 999);
		// A user with no visible warehouses gets an empty list without a DAO query.
		if (houseIdList.isEmpty()) {
			return new ArrayList<>();
		}
		List<InboundBean> list = inboundDao.getInboundInitList(houseIdList);
		return toBOList(list);
	}

	public List<InboundBO> toBOList(List<InboundBean> list) {
		List<InboundBO> boList = new ArrayList<>();
		for (InboundBean bean : list) {
			InboundBO bo = toBO(bean);
			boList.add(bo);
		}
		return boList;
	}

	/**
	 * If getWarehouseById or findHead throws NotFoundOrderException, the error is printed and
	 * swallowed, and the missing name falls back to the placeholder. When only findHead fails, the
	 * warehouse name is still set. The other names come from constant lookups on the order's
	 * codes.
	 */
	public InboundBO toBO(InboundBean bean) {
		InboundBO bo = new InboundBO(bean);
		WarehouseBO warehouse = null;
		WarehouseBO headWarehouse = null;
		try {
			warehouse = warehouseService.getWarehouseById(bo.getKwId());
			headWarehouse = warehouseService.findHead(warehouse.getHouseId());
		} catch (NotFoundOrderException e) {
			e.printStackTrace();
		}
		String houseName = warehouse == null ? "无" : warehouse.getHouseName();
		String headHouseName = headWarehouse == null ? "无" : headWarehouse.getHouseName();
		bo.setKwName(houseName);
		bo.setHeadKwName(headHouseName);
		
		InboundTypeBean inboundTypeBean=inboundTypeService.getById(String.valueOf(bo.getInboundType()));
		
		bo.setSourceCodeTypeName(ConstantLib.getSourceCodeTypeName(bo.getSourceCodeType())); // 单据类型
		bo.setInboundTypeName(inboundTypeBean.getInboundTypeName()); // 入库类型名
		bo.setStatusName(ConstantLib.getInboundStatusName(bo.getStatus())); // 状态名称
		bo.setIsBackName(com.beltabex.global.base.constant.ConstantLib.getIsBackName(bo.getIsBack())); // 是否退货
		bo.setIsInitName(com.beltabex.global.base.constant.ConstantLib.getIsInitName(bo.getIsInit())); // 是否期初
		bo.setApplyTypeName(com.beltabex.global.base.constant.ConstantLib.getApplyTypeName(bo.getApplyTypeId())); // 业务申请类型
		return bo;
	}

	@Override
	public List<InboundBO> getInboundList(String inboundBeginDate, String inboundEndDate, String createBeginDate, String createEndDate, String inboundType, String applyTypeId, String itemType, String itemId, String operateUserId, String status, String kwId, String isBack,String inboundId) {
		List<InboundBean> list = inboundDao.getInboundList(inboundBeginDate, inboundEndDate, createBeginDate, createEndDate, inboundType, applyTypeId, itemType, itemId, operateUserId, status, kwId, isBack,inboundId);
		return toBOList(list);
	}

	@Override
	public RecordSet getInboundItemListByCount(String inboundBeginDate, String inboundEndDate, String createBeginDate, String createEndDate, String inboundType, String applyTypeId, String itemType, String itemId, String operateUserId, String status, String kwId, String isBack, String supplierId) {
		RecordSet recordSet = inboundDao.getInboundItemListByCount(inboundBeginDate, inboundEndDate, createBeginDate, createEndDate, inboundType, applyTypeId, itemType, itemId, operateUserId, status, kwId, isBack, supplierId);
		for (Record record : recordSet) {
			// ITEM_UNIT is read with default "1", so a row without a unit looks up unit id 1 for
			// ITEM_UNIT_NAME.
			Integer itemUnitId = Integer.parseInt(record.getString("ITEM_UNIT", "1"));
			UnitBO unitBO = unitService.getUnitById(itemUnitId);
			record.put("ITEM_UNIT_NAME", unitBO.getUnitName());
		}
		return recordSet;
	}

	@Override
	public RecordSet getInboundItemListByCountDetails(String inboundBeginDate, String inboundEndDate, String inboundType, String itemType, String itemId, String kwId, String isBack, String supplierId) {
		RecordSet recordSet = inboundDao.getInboundItemListByCountDetails(inboundBeginDate, inboundEndDate, inboundType, itemType, itemId, kwId, isBack, supplierId);
		// Adds to each row the same display names toBO sets on an order. SOURCE_CODE_TYPE, STATUS,
		// IS_BACK, IS_INIT and APPLY_TYPE_ID must hold integer text, since Integer.parseInt throws
		// NumberFormatException on null or non-numeric values.
		for (Record record : recordSet) {
			WarehouseBO warehouse = null;
			WarehouseBO headWarehouse = null;
			try {
				warehouse = warehouseService.getWarehouseById(record.getString("KW_ID"));
				headWarehouse = warehouseService.findHead(warehouse.getHouseId());
			} catch (NotFoundOrderException e) {
				e.printStackTrace();
			}
			String houseName = warehouse == null ? "无" : warehouse.getHouseName();
			String headHouseName = headWarehouse == null ? "无" : headWarehouse.getHouseName();
			record.put("HOUSE_NAME", houseName);
			record.put("HEAD_HOUSE_NAME", headHouseName);
			InboundTypeBean inboundTypeBean = inboundTypeService.getById(record.getString("INBOUND_TYPE"));
			record.put("SOURCE_CODE_TYPE_NAME", ConstantLib.getSourceCodeTypeName(Integer.parseInt(record.getString("SOURCE_CODE_TYPE"))));
			record.put("INBOUND_TYPE_NAME", inboundTypeBean.getInboundTypeName());
			record.put("STATUS_NAME", ConstantLib.getInboundStatusName(Integer.parseInt(record.getString("STATUS"))));
			record.put("IS_BACK_NAME", com.beltabex.global.base.constant.ConstantLib.getIsBackName(Integer.parseInt(record.getString("IS_BACK"))));
			record.put("IS_INIT_NAME", com.beltabex.global.base.constant.ConstantLib.getIsInitName(Integer.parseInt(record.getString("IS_INIT"))));
			record.put("APPLY_TYPE_NAME", com.beltabex.global.base.constant.ConstantLib.getApplyTypeName(Integer.parseInt(record.getString("APPLY_TYPE_ID"))));
		}
		return recordSet;
	}

	@Override
	public boolean removeInboundById(String id) throws NotFoundOrderException {
		// Loading first makes a missing id throw before any delete. It also keeps the full order,
		// items included, for notifyRemoveAfter after the row is gone.
		InboundBO bo = getById(id);
		Transaction tr = inboundDao.deleteInboundById(id);
		boolean s = tr.commit().success();
		if (s) {
			notifyService.notifyRemoveAfter(bo);
		}
		return s;
	}

	@Override
	public String newCode() {
		// Uses the RK_ prefix with the t_sys_inboundcode sequence table; the code's format is
		// decided inside Tools.
		return Tools.genTimeSequenceDefault("RK_", "t_sys_inboundcode");
	}

	@Override
	public InboundBO getById(String id) throws NotFoundOrderException {
		InboundBean bean = inboundDao.getInboundById(id);
		if (bean == null) {
			throw ExceptionFactory.newNotFoundOrder(id);
		}
		InboundBO bo = toBO(bean);
		bo.setInboundItemList(inboundDao.getInboundItemById(bean.getInboundId()));
		bo.setInboundCountTotal(ListUtil.sumAttr(bo.getInboundItemList(), "inboundCount"));
		return bo;
	}

	@Override
	public List<InboundBO> getById(List<String> ids) {
		List<InboundBO> list = new ArrayList<>();
		for (String id : ids) {
			try {
				list.add(getById(id));
			} catch (NotFoundOrderException e) {
				list.add(null);
			}
		}
		return list;
	}

	@Override
	public void assertNotFoundBound(String code) throws AssertException {
		List<InboundBO> inboundList = getInboundBySourceCode(code);
		List<String> inCodeList = new ArrayList<>();
		for (InboundBO e : inboundList) {
			inCodeList.add(e.getInboundId());
		}
		String inboundMsg = "";
		if (!inboundList.isEmpty()) {
			inboundMsg = "请先删除入库单 ( " + SqlUtils.joinUnique(",", inCodeList) + " ) ";
		}
		if (!inCodeList.isEmpty()) {
			throw ExceptionFactory.newAssert(inboundMsg);
		}
	}

	@Override
	public List<InboundBO> getInboundBySourceCode(String sourceCode) {
		List<InboundBean> list = inboundDao.getInboundBySourceCode(sourceCode);
		List<InboundBO> boList = new ArrayList<>();
		for (InboundBean bean : list) {
			InboundBO bo = toBO(bean);
			bo.setInboundItemList(inboundDao.getInboundItemById(bo.getInboundId()));
			boList.add(bo);
		}
		return boList;
	}

	private Transaction saveInventory(InboundBO bo) {
		return saveInventory(bo, false);
	}

	/**
	 * Queues one inventory change per item. With isReverse the count is negated, so an item of 5
	 * adds 5 on approval and -5 on reversal, and approving then reversing the same items nets to
	 * zero.
	 */
	private Transaction saveInventory(InboundBO bo, boolean isReverse) {
		Transaction tr = SqlEx.transaction();
		for (InboundItemBean item : bo.getInboundItemList()) {
			BigDecimal quantity = item.getInboundCount();
			if (isReverse) {
				quantity = BigDecimal.ZERO.subtract(quantity);
			}
			tr.putTr(inventoryService.addProInventory(
					item.getRackId(),
					bo.getKwId(),
					item.getItemId(),
					item.getProductionDate(),
					quantity));
		}
		return tr;
	}

	/**
	 * isInit is unboxed here, so it must be non-null; autoInputParams defaults it to 0 on
	 * creation.
	 */
	private boolean isInitInbound(Integer isInit) {
		return 1 == isInit;
	}

	@Override
	public boolean passInbound(String id) throws NotFoundOrderException, UnmodifiableOrderException {
		InboundBO bo = getById(id);
		if (bo.getStatus() == 2) {
			return true;//已经审核过
		}
		notifyService.notifyPassBefore(bo);
		boolean isInitBound = isInitInbound(bo.getIsInit());
		if (isInitBound) {
			return true;//期初入库...
		}
		boolean success = passInbound(bo).commit().success();
		if (success) {
			notifyService.notifyPassAfter(bo);//审核之后执行...
		}
		return success;
	}

	@Override
	public Transaction passInbound(InboundBO bo) {
		Transaction tr = SqlEx.transaction();
		int newStatus = 2;
		tr.putTr(saveInventory(bo));
		tr.putTr(inboundDao.changeInboundStatus(bo.getInboundId(), newStatus));
		return tr;
	}

	@Override
	public boolean reversePassInbound(String id) throws NotFoundOrderException {
		InboundBO bo = getById(id);
		int newStatus = 1;
		if (bo.getStatus() == newStatus) {
			return true;//已经未审核
		}
		boolean isInit = isInitInbound(bo.getIsInit());
		if (isInit) {
			return true;//期初入库...
		}
		boolean success = reversePassInbound(bo).commit().success();
		if (success) {
			notifyService.notifyPassRollback(bo);//未审核之后执行...
		}
		return success;
	}

	@Override
	public Transaction reversePassInbound(InboundBO bo) {
		Transaction tr = SqlEx.transaction();
		int newStatus = 1;
		tr.putTr(saveInventory(bo, true));
		tr.putTr(inboundDao.changeInboundStatus(bo.getInboundId(), newStatus));
		return tr;
	}

	@Override
	public void checkReversePassInbound(String id) throws NotFoundOrderException, NotEnoughInventoryException {
		InboundBO bo = getById(id);
		WarehouseBean warehouseBean = warehouseService.getWarehouseById(bo.getKwId());
		bo.setKwName(warehouseBean.getKwName());
		for (InboundItemBean item : bo.getInboundItemList()) {
			BigDecimal reInboundCount = item.getInboundCount();
			BigDecimal quantity = inventoryService.getInventoryQuantity(item.getRackId(), bo.getKwId(), item.getItemId(), item.getProductionDate(), item.getItemUnit());
			if (reInboundCount.compareTo(quantity) == 1) {
				throw ExceptionFactory.newNotEnoughInventoryException(quantity, "生产日期为【" + item.getProductionDate() + "】的存货【" + item.getItemName() + "】,在仓库【" + bo.getKwName() + "】,货架【" + item.getRackName() + "】上库存不足,不能反审核！现存量为：" + quantity);
			}
		}
	}

	@Override
	public List<InboundTypeBean> getInboundTypeList() {
		return inboundDao.getInboundTypeList();
	}

	@Override
	public InboundBO getByCode(String code) throws NotFoundOrderException {
		InboundBean bean = inboundDao.getInboundById(code);
		if (bean == null) {
			throw ExceptionFactory.newNotFoundOrder(code);
		}
		InboundBO bo = toBO(bean);
		List<InboundItemBean> itemList = inboundDao.getInboundItemById(code);
		bo.setInboundItemList(itemList);
		return bo;
	}

	@Override
	public boolean update(InboundBO bo) throws UnmodifiableOrderException, NotFoundOrderException {
		Transaction tr = SqlEx.transaction();
		InboundBO oldBo = getById(bo.getInboundId());
		// 不能修改已审核状态的库存
		checkIsAllowEdit(oldBo);
		tr.putTr(inboundDao.update(bo));
		for (InboundItemBean e : bo.getInboundItemList()) {
			InboundItemBean old = inboundDao.getItemByInboundItemId(e.getInboundItemId());
			if (old == null) {
				tr.putTr(inboundDao.createItem(Arrays.asList(e)));
			} else {
				tr.putTr(inboundDao.updateItem(Arrays.asList(e)));
			}
		}
		boolean success = tr.commit().success();
		return success;
	}

	private void checkIsAllowEdit(InboundBO bo) throws UnmodifiableOrderException {
		// Any status below 2 may be edited.
		if (bo.getStatus() >= 2) {
			throw ExceptionFactory.newUnmodifiableOrderException(bo.getInboundId(), "不能更改已审核的出库单");
		}
	}

	@Override
	public boolean removeItem(String inboundItemId) throws UnmodifiableOrderException, NotFoundOrderException {
		InboundItemBean iItem = inboundDao.getItemByInboundItemId(inboundItemId);
		if (iItem == null) {
			return true;//已经被删除 ...
		}
		InboundBO bo = getById(iItem.getInboundId());
		checkIsAllowEdit(bo);
		Transaction tr = inboundDao.removeItem(inboundItemId);
		return tr.commit().success();
	}

	@Override
	public InboundItemBean getItemByBarCode(String barCode) throws NotFoundOrderException {
		InboundItemBean bean=inboundDao.getItemByBarCode(barCode);
		if (bean == null) {
			throw ExceptionFactory.newNotFoundOrder(barCode);
		}

		InboundBean inboundBean=inboundDao.getInboundById(bean.getInboundId());

		InboundItemBO bo=new InboundItemBO(bean);
		bo.setSupplierId(inboundBean.getSupplierId());
		bo.setSupplierName(inboundBean.getSupplierName());
		return bo;
	}


}
