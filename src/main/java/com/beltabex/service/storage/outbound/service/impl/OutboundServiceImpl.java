/*
 * Manages outbound orders: creating, editing, approving and reversing them, and reading them back
 * with display names filled in. Writes are staged as Transaction objects from OutboundDao and
 * InventoryService, then committed by the public entry points, which call NotifyService only after
 * a successful commit. Approval subtracts each item's count from inventory and sets status 2, and
 * reversal adds the counts back and sets status 1. Edits and item removal reload the order through
 * getById and are refused once status reaches 2. Reads go through toBO, which attaches warehouse,
 * type, source and status names.
 */
package com.beltabex.service.storage.outbound.service.impl;

import com.mirifen.basedevss.ServiceResult;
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
import com.beltabex.service.storage.dispatch.bean.bo.DispatchBO;
import com.beltabex.service.storage.dispatch.service.DispatchService;
import com.beltabex.service.storage.inventory.bean.vo.SourceVO;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.inventory.service.impl.SourceSearch;
import com.beltabex.service.storage.outbound.bean.OutboundBean;
import com.beltabex.service.storage.outbound.bean.OutboundItemBean;
import com.beltabex.service.storage.outbound.bean.OutboundTypeBean;
import com.beltabex.service.storage.outbound.bean.bo.OutboundBO;
import com.beltabex.service.storage.outbound.core.constant.ConstantLib;
import com.beltabex.service.storage.outbound.dao.OutboundDao;
import com.beltabex.service.storage.outbound.service.OutboundService;
import com.beltabex.service.storage.outbound.service.OutboundTypeService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.warehouse.bean.WarehouseBean;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OutboundServiceImpl implements OutboundService {


	@Resource
	OutboundDao outboundDao;
	@Resource
	WarehouseService warehouseService;
	@Resource
	InventoryService inventoryService;
	@Resource
	OutboundTypeService outboundTypeService;
	@Resource
	UnitService unitService;

	@Resource
	RpcManage rpcManage;

	/**
	 * Resolves the source record and the isBack flag for an order's source code and type in
	 * autoInputParams.
	 */
	@Resource
	SourceSearch sourceSearch;

	/**
	 * Receives hooks around create, pass, reversal and removal; in this class the after-hooks are
	 * called only when a commit succeeded.
	 */
	@Resource
	NotifyService notifyService;

	@Resource
	DispatchService dispatchService;



	/**
	 * Fills derived and default fields before insert: the root outbound type, the isBack flag
	 * looked up from the source, and empty strings in place of missing text values. Source ids 5
	 * and 13 get business code and type defaults, and the 5 branch also copies the dispatch type.
	 */
	private void autoInputParams(OutboundBO bo){
		bo.setHeadOutboundType(outboundTypeService.findHead(String.valueOf(bo.getOutboundType())).getOutboundTypeId());
		Integer isBackId = sourceSearch.getIsBack(bo.getSourceCodeType(), bo.getSourceCode());
		SourceVO source = sourceSearch.getSource(bo.getSourceCode(),bo.getSourceCodeType());
		Integer sourceId = source.getSourceId();
		bo.setIsBack(isBackId);
		if(bo.getPlanCode() == null) {
			bo.setPlanCode("");
		}
		//硬编码的来源类型
		if(sourceId ==5){
			if(StringUtil.isEmpty(bo.getBusinessCode())){
				bo.setBusinessCode(bo.getSourceCode());
			}
			if(StringUtil.isEmpty(bo.getBusinessType())){
				bo.setBusinessType("2");
			}
			// A missing dispatch is ignored, leaving sourceBusinessType unset, and the
			// normalisation below turns that into an empty string.
			try {
				DispatchBO dispatch = dispatchService.getDispatchByCode(bo.getSourceCode());
				bo.setSourceBusinessType(dispatch.getDispatchType()+"");
			} catch (NotFoundOrderException e) {
			}
		}
		//硬编码的来源类型
		if(sourceId == 13){
			// Only null triggers these defaults, unlike the 5 branch; an empty string is kept and
			// stays empty through the normalisation below.
			if(bo.getBusinessCode() == null){
				bo.setBusinessCode(bo.getSourceCode());
			}
			if(bo.getBusinessType() == null){
				bo.setBusinessType("1");
			}
		}
		//空值转成空串
		if(StringUtil.isEmpty(bo.getBusinessType())){
			bo.setBusinessType("");
		}
		if(StringUtil.isEmpty(bo.getBusinessCode())){
			bo.setBusinessCode("");
		}
		if(StringUtil.isEmpty(bo.getSourceBusinessType())){
			bo.setSourceBusinessType("");
		}

		// Defaults apply only to items without a production batch code; items that have one keep
		// their tax and VAT-excluded values as given. Example: an unbatched item with amount 100,
		// price 10 and no VAT fields gets vatExcludedPrice 100 and vatExcludedUnitPrice 10.
		for(OutboundItemBean e:bo.getOutboundItemList()){
			if(StringUtil.isEmpty(e.getProductionBatchCode())){
				e.setProductionBatchCode("");
				if(e.getTaxRate() == null){
					e.setTaxRate(new BigDecimal(0.17));
				}
				if(e.getVatExcludedPrice() == null){
					e.setVatExcludedPrice(e.getAmount());
				}
				if(e.getVatExcludedUnitPrice() == null){
					e.setVatExcludedUnitPrice(e.getPrice());
				}
			}
		}

	}

	/*
		保存的时候，添加的同一存货同一生产日期提示
	 */
	public void checkData(OutboundBO bo){
		// A new CheckUtil per call, so repeats are looked for only among this order's items, keyed
		// by rack, warehouse, item and production date joined into one string.
		CheckUtil check = new CheckUtil();
		for(OutboundItemBean e:bo.getOutboundItemList()){
			boolean isRepeatExist = check.isRepeatExist(e.getRackId() + bo.getKwId() + e.getItemId() + e.getProductionDate());
			if(isRepeatExist){
				throw ExceptionFactory.newDataRuntime(e,e.getRackName() + "的 存货 : " + e.getItemName() + " 日期 : " + e.getProductionDate() + " 被重复填写");
			}
		}
	}

	//增加
	@Override
	public Transaction createTr(OutboundBO bo) {
		//自动填充参数
		autoInputParams(bo);
		// Runs after autoInputParams so validation sees the filled-in values; a duplicate throws
		// before any SQL is staged.
		checkData(bo);
		// Returned uncommitted so a caller can add its own statements and commit them together;
		// create commits it directly.
		Transaction tr = SqlEx.transaction();
		tr.putTr(outboundDao.createOutbound(bo));
		tr.putTr(outboundDao.createItem(bo.getOutboundItemList()));
		return tr;
	}

	@Override
	public boolean create(OutboundBO bo){
		Transaction tr = createTr(bo);
		boolean s = tr.commit().success();
		// notifyCreateAfter is called only when the commit succeeded.
		if(s){
			notifyService.notifyCreateAfter(bo);
		}
		return s;
	}

	@Override
	public boolean update(OutboundBO bo) throws UnmodifiableOrderException, NotFoundOrderException {
		Transaction tr = SqlEx.transaction();
		// Reloads the stored order so the edit check uses the persisted status, not the one sent
		// in bo; an unknown id throws NotFoundOrderException.
		OutboundBO oldBo = getById(bo.getOutboundId());
		checkIsAllowEdit(oldBo);
		tr.putTr(outboundDao.update(bo));
		// Each incoming item is inserted when no stored row has its id and updated otherwise;
		// stored items absent from the list stay in place, and removeItem deletes them one at a
		// time. The existence lookups run before the commit.
		for(OutboundItemBean e:bo.getOutboundItemList()){
			OutboundItemBean old = outboundDao.getItemByOutboundItemId(e.getOutboundItemId());
			if(old == null){
				tr.putTr(outboundDao.createItem(Arrays.asList(e)));
			}else{
				tr.putTr(outboundDao.updateItem(Arrays.asList(e)));
			}
		}
		boolean success = tr.commit().success();
		return success;
	}

	@Override
	public boolean removeItem(String outboundItemId) throws UnmodifiableOrderException, NotFoundOrderException {
		OutboundItemBean oItem = outboundDao.getItemByOutboundItemId(outboundItemId);
		// An unknown item id counts as already removed and reports success without touching the
		// database.
		if (oItem == null) {
			return true;
		}else{
			OutboundBO bo = getById(oItem.getOutboundId());
			checkIsAllowEdit(bo);
			Transaction tr = outboundDao.removeItem(outboundItemId);
			return tr.commit().success();
		}
	}

	/**
	 * 检查是否允许编辑
	 *
	 * @param bo
	 * @throws UnmodifiableOrderException
	 */
	private void checkIsAllowEdit(OutboundBO bo) throws UnmodifiableOrderException {
		// Status 2 is what passOutbound writes, so passed orders, and any higher status, are
		// locked; reversePassOutbound sets status 1, which makes the order editable again.
		if(bo.getStatus() >= 2){
			throw ExceptionFactory.newUnmodifiableOrderException(bo.getOutboundId(),"不能更改已审核的出库单");
		}
	}

	@Override
	public OutboundBO getByCode(String code) throws NotFoundOrderException {
		// Looks the order up with the same DAO call getById uses, so a code and an outbound id act
		// as the same key here; unlike getById, no count total is set.
		OutboundBean bean = outboundDao.getOutboundById(code);
		if(bean == null){
			throw ExceptionFactory.newNotFoundOrder(code);
		}
		OutboundBO bo = toBO(bean);
		List<OutboundItemBean> itemList = outboundDao.getOutboundItemById(code);
		bo.setOutboundItemList(itemList);
		return bo;
	}

	@Override
	public String newCode() {
		// Codes carry the prefix CK_, with the sequence produced by Tools under the key
		// t_sys_outboundcode.
		return Tools.genTimeSequenceDefault("CK_","t_sys_outboundcode");
	}

	@Override
	public List<OutboundBO> getList(String outboundBeginDate, String outboundEndDate, String createBeginDate, String createEndDate, String outboundType, String itemType, String itemId, String operateUserId, String status, String kwId,String isBack,String departmentId,String outboundId) {
		// Returns headers only; item lists are not loaded here, while getById loads them.
		List<OutboundBean> list = outboundDao.getOutboundList(outboundBeginDate,outboundEndDate,createBeginDate,createEndDate, outboundType,itemType,itemId,operateUserId,status,kwId,isBack,departmentId,outboundId);
		List<OutboundBO> boList = new ArrayList<>();
		for(OutboundBean bean:list){
			OutboundBO bo = toBO(bean);
			boList.add(bo);
		}
		return boList;
	}

	public OutboundBO toBO(OutboundBean bean){
		OutboundBO bo = new OutboundBO(bean);

		// A missing warehouse is printed and shown under the placeholder name 丢失 instead of
		// failing the whole conversion.
		WarehouseBean warehouseBean = null;
		try {
			warehouseBean = warehouseService.getWarehouseById(bo.getKwId());
		} catch (NotFoundOrderException e) {
			e.printStackTrace();
		}
		OutboundTypeBean outboundTypeBean = outboundTypeService.getById(String.valueOf(bo.getOutboundType()));
		bo.setKwName(warehouseBean == null ? "丢失" : warehouseBean.getKwName());
		// Source type and status names come from the outbound ConstantLib, while the isBack name
		// comes from the global one, hence the fully qualified name.
		bo.setSourceCodeTypeName(ConstantLib.getSourceCodeTypeName(bo.getSourceCodeType()));
		bo.setIsBackName(com.beltabex.global.base.constant.ConstantLib.getIsBackName(bo.getIsBack()));
		bo.setOutboundTypeName(outboundTypeBean.getOutboundTypeName());
		bo.setStatusName(ConstantLib.getOutboundStatusName(bo.getStatus()));
		return bo;
	}

	@Override
	public List<OutboundBO> getBySourceCode(String sourceCode) {
		List<OutboundBean> list = outboundDao.getOutboundListBySourceCode(sourceCode);
		List<OutboundBO> boList = new ArrayList<>();
		for(OutboundBean bean:list){
			OutboundBO bo = toBO(bean);
			// Each order gets its items here, costing one extra query per order.
			bo.setOutboundItemList(outboundDao.getOutboundItemById(bo.getOutboundId()));
			boList.add(bo);
		}
		return boList;
	}

	@Override
	public void assertNotFoundBound(String sourceCode) throws AssertException {
		List<OutboundBO> outboundList = getBySourceCode(sourceCode);
		List<String> outCodeList = new ArrayList<>();
		for(OutboundBO e:outboundList){
			outCodeList.add(e.getOutboundId());
		}
		String outboundMsg = "";
		// outCodeList holds one id per order, so the method throws exactly when at least one order
		// exists for the source code; orders A and B give a message naming A,B.
		if(!outboundList.isEmpty()){
			outboundMsg = "请先删除出库单 ( "+ SqlUtils.joinUnique(",",outCodeList)+" ) ";
		}

		if(!outCodeList.isEmpty()){
			throw ExceptionFactory.newAssert(outboundMsg);
		}

	}

	@Override
	public OutboundBO getById(String id) throws NotFoundOrderException {
		OutboundBean bean = outboundDao.getOutboundById(id);
		if(bean == null){
			throw ExceptionFactory.newNotFoundOrder(id);			
		}
		OutboundBO bo = toBO(bean);
		bo.setOutboundItemList(outboundDao.getOutboundItemById(bean.getOutboundId()));
		// The total is the sum of the items' outboundCount values, e.g. items of 3 and 4.5 give
		// 7.5.
		bo.setOutboundCountTotal(ListUtil.sumAttr(bo.getOutboundItemList(),"outboundCount"));
		return bo;
	}

	public void checkPass(OutboundBO bo) throws NotEnoughInventoryException, UnmodifiableOrderException {
		// Only status 2 is rejected here; other statuses go on to the notification and the stock
		// check.
		if(bo.getStatus() == 2){
			throw ExceptionFactory.newUnmodifiableOrderException(bo.getOutboundId(),"该出库单已经完成！请先反审核！");
		}
		// The pre-pass notification runs before the stock check, so it is called even for an order
		// whose stock check then fails.
		notifyService.notifyPassBefore(bo);
		checkInventory(bo);
	}



	@Override
	public boolean passOutbound(String id) throws NotFoundOrderException, NotEnoughInventoryException, UnmodifiableOrderException {
		// Reloaded from storage so the status and item counts checked and booked are the stored
		// ones.
		OutboundBO bo = getById(id);
		checkPass(bo);
		Transaction tr = SqlEx.transaction();
		// The statements staged by passOutbound(bo) are nested in a fresh transaction and sent in
		// a single commit call.
		tr.putTr(passOutbound(bo));
		ServiceResult result = tr.commit();
		boolean success = result.success();
		if(success){
			notifyService.notifyPassAfter(bo);
		}
		return success;
	}

	@Override
	public Transaction passOutbound(OutboundBO bo) {
		Transaction tr = SqlEx.transaction();
		// Stock is reduced by adding the negated count: an item of 5 adds -5 at its rack,
		// warehouse, item and production date. No status or stock check happens here;
		// passOutbound(String) runs checkPass first.
		for(OutboundItemBean item:bo.getOutboundItemList()){
			BigDecimal outboundCount = BigDecimal.ZERO.subtract(item.getOutboundCount());
			tr.putTr(inventoryService.addProInventory(item.getRackId(), bo.getKwId(), item.getItemId(), item.getProductionDate(), outboundCount));
		}
		// Status 2 marks the order as passed, which checkIsAllowEdit and checkPass both test.
		tr.putTr(outboundDao.changeInboundStatus(bo.getOutboundId(), Integer.valueOf(2)));
		return tr;
	}

	//检查库存
	public void checkInventory(OutboundBO bo) throws NotEnoughInventoryException{
		for (OutboundItemBean item : bo.getOutboundItemList()) {
			BigDecimal outboundCount = item.getOutboundCount();//出库数量
			BigDecimal quantity = inventoryService.getInventoryQuantity(item.getRackId(), bo.getKwId(), item.getItemId(), item.getProductionDate(),item.getItemUnit());//查找库存
			// compareTo returns 1 only when the requested count is larger, so taking exactly the
			// stock on hand passes: 8 against stock 8 is allowed, while 9 against 8 throws
			// carrying quantity 8.
			if (outboundCount.compareTo(quantity) == 1) {
				throw ExceptionFactory.newNotEnoughInventoryException(quantity,"生产日期为【"+item.getProductionDate()+"】的存货【"+item.getItemName()+"】,在仓库【"+bo.getKwName()+"】,货架【"+item.getRackName()+"】上库存不足！现存量为："+quantity);
			}
		}
	}

	private void checkReversePass(OutboundBO bo) throws UnmodifiableOrderException {
		// Source code type 3 is never reversible here. Status 1 is the value reversePassOutbound
		// writes, so a second reversal is refused.
		if(bo.getSourceCodeType() == 3){
			throw ExceptionFactory.newUnmodifiableOrderException(bo.getOutboundId(),"该出库单是移位操作！不能反审核！");
		}
		if(bo.getStatus() == 1){
			throw ExceptionFactory.newUnmodifiableOrderException(bo.getOutboundId(),"该出库单还未出库！不能反审核！");
		}

	}

	@Override
	public boolean reversePassOutbound(String id) throws NotFoundOrderException, UnmodifiableOrderException {
		OutboundBO bo = getById(id);
		checkReversePass(bo);
		Transaction tr = SqlEx.transaction();
		tr.putTr(reversePassOutbound(bo));
		boolean success = tr.commit().success();
		if(success){
			notifyService.notifyPassRollback(bo);
		}
		return success;
	}

	@Override
	public Transaction reversePassOutbound(OutboundBO bo) {
		Transaction tr = SqlEx.transaction();
		for(OutboundItemBean item:bo.getOutboundItemList()){
			// Mirrors passOutbound(bo): each item's count is added back as a positive amount and
			// the status returns to 1.
			tr.putTr(inventoryService.addProInventory(item.getRackId(), bo.getKwId(), item.getItemId(), item.getProductionDate(), item.getOutboundCount()));
		}
		tr.putTr(outboundDao.changeInboundStatus(bo.getOutboundId(), Integer.valueOf(1)));
		return tr;
	}

	@Override
	public boolean removeById(String id) throws NotFoundOrderException{
		// Loaded before deleting so an unknown id throws and notifyRemoveAfter still receives the
		// order's contents after its rows are gone.
		OutboundBO bo = getById(id);
		Transaction tr = outboundDao.deleteOutboundById(id);
		boolean s = tr.commit().success();
		if(s){
			notifyService.notifyRemoveAfter(bo);
		}
		return s;
	}

	@Override
	public RecordSet getOutboundItemListByCount(String outboundBeginDate,String outboundEndDate,String createBeginDate,String createEndDate,String outboundType,String itemType,
												String itemId,String operateUserId,String status,String kwId,String isBack,String departmentId,String supplierId) {
		RecordSet recordSet = outboundDao.getOutboundItemListByCount(outboundBeginDate, outboundEndDate, createBeginDate, createEndDate, outboundType, itemType, itemId,
				operateUserId, status, kwId, isBack, departmentId,supplierId);
		for(Record record:recordSet){
			// A row without ITEM_UNIT uses unit id 1, and a non-numeric value throws
			// NumberFormatException; the unit name is looked up once per row.
			Integer itemUnitId = Integer.parseInt(record.getString("ITEM_UNIT","1"));
			UnitBO unitBO = unitService.getUnitById(itemUnitId);
			record.put("ITEM_UNIT_NAME",unitBO.getUnitName());
		}
		return recordSet;
	}




}
