/*
 * Serves stock-count review documents over the web. Each @WebMethod reads its arguments from
 * JsonParams, delegates to ReviewService, and wraps the result in BackResult, or in
 * Tools.excelResult for the spreadsheet export. Create and update first fill in display names for
 * the department, warehouse, operator, item, rack and unit from lookups. They then call
 * computeQuantity on the document before writing it. Update loads the stored copy by code and
 * merges the request's lines into it, rather than saving the request body as sent.
 */
package com.beltabex.service.storage.review.servlet;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.Servlet;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotCreateOrderException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.RepeatExistError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.department.bean.bo.DepartmentBO;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.storage.review.bean.ReviewItemBean;
import com.beltabex.service.storage.review.bean.bo.ReviewBO;
import com.beltabex.service.storage.review.service.ReviewService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.rpc.RpcServiceCache;
import com.beltabex.service.storage.warehouse.bean.bo.RackBO;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class ReviewServlet extends PreparedFilterServlet implements Servlet{

	/**
	 * In this class reviewService does every read and write of reviews; the other three only
	 * supply lookups used to fill in names.
	 */
	@Resource ReviewService reviewService;
	@Resource RpcManage rpcManage;
	@Resource RpcServiceCache rpcServiceCache;
	@Resource WarehouseService warehouseService;
	
	
	/**
	 * Returns the service's boolean as the success flag; the declared exceptions propagate from
	 * the service unchanged, as in pass below.
	 */
	@WebMethod("v2_review/rollbackPass")
	public Object rollbackPass(JsonParams q) throws NotFoundOrderException, UnmodifiableOrderException{
		String code = q.checkGetString("code");
		boolean s = reviewService.rollbackPass(code);
		return BackResult.success(s);
	}
	
	
	@WebMethod("v2_review/pass")
	public Object pass(JsonParams q) throws NotFoundOrderException, UnmodifiableOrderException, NotAuthorityException, RepeatExistError {
		String code = q.checkGetString("code");
		boolean s = reviewService.pass(code);
		return BackResult.success(s);
	}
	
	
	
	/**
	 * The sheet title joins the review code and bill time, followed by one data row per review
	 * line.
	 */
	@WebMethod("v2_review/excelById")
	public Object excelGetById(JsonParams q) throws NotFoundOrderException{
		String id = q.checkGetString("id");
		ReviewBO bo = reviewService.getById(id);
		ExcelContext ec = new ExcelContext("盘点单号:"+bo.getReviewCode()+" - 单据日期:"+bo.getBillTime(),
				Arrays.asList(new String[]{"存货类型","存货名称","生产日期","货位名称","盘点数量","盘盈数量","盘亏数量","存货规格","计量单位"}));
		for(ReviewItemBean e : bo.getReviewItemList()){
			// Values follow the order of the nine header titles above, so adding or moving a
			// column means changing both arrays together.
			List d = Arrays.asList(new Serializable[]{e.getItemTypeName(),e.getItemName(),e.getProductionDate(),e.getRackName(),e.getTrueQuantity(),e.getAddQuantity(),e.getSubQuantity(),e.getSpec(),e.getUnitName()});
			ec.getData().add(d);
		}
		return Tools.excelResult(ec);
	}
	

	@Override
	@WebMethod("v2_review/getById")
	public Object getById(JsonParams q) throws NotFoundOrderException {
		String id = q.checkGetString("id");
		ReviewBO bo = reviewService.getById(id);
		return BackResult.data(bo);
	}

	
	@Override
	@WebMethod("v2_review/getByCode")
	public Object getByCode(JsonParams q) throws NotFoundOrderException {
		String code = q.checkGetString("code");
		ReviewBO bo = reviewService.getByCode(code);
		return BackResult.data(bo);
	}

		
	@Override
	@WebMethod("v2_review/getList")
	public Object getList(JsonParams q) {
		// Both dates are required through checkGetString, while code may be absent through
		// getStringDef; 999 is passed through unchanged as getList's last argument.
		String beginDate = q.checkGetString("beginDate");
		String endDate = q.checkGetString("endDate");
		String code = q.getStringDef("code");
		List<ReviewBO> list = reviewService.getList(code, beginDate, endDate, 999);
		return BackResult.data(list);
	}

	@Override
	@WebMethod("v2_review/create")
	public Object create(JsonParams q) throws NotFoundOrderException, NotCreateOrderException {
		// Ids, code, status, creator and create time sent by the client are overwritten below, so
		// those always come from the server side.
		ReviewBO bo = q.getEntity(ReviewBO.class);
		// Department and user go straight over RPC without RpcServiceCache, unlike items; if any
		// lookup returns null, the dereference a few lines down throws.
		DepartmentBO department = rpcManage.getBaseDataRpcService().getDepartmentById(bo.getDepartmentId());
		WarehouseBO house = warehouseService.getWarehouseById(bo.getHouseId());
		UserBO user = rpcManage.getUserRpcService().getUserById(bo.getOperateUserId());
		bo.setDepartmentName(department.getDepartmentName());
		bo.setHouseName(house.getHouseName());
		bo.setStatus(5);
		bo.setCreateUserId(Current.getUser().getUserId());
		bo.setCreateTime(DateUtils.now());
		bo.setOperateUserName(user.getDisplayName());
		// Generated before the loop because every line copies it as its reviewId to link back to
		// this header.
		bo.setReviewId(RandomUtils.generateStrId());
		bo.setReviewCode(reviewService.newCode());
		for(ReviewItemBean e : bo.getReviewItemList()){
			ItemBO item = rpcServiceCache.getItemById(e.getItemId());
			RackBO rack = warehouseService.getRackById(e.getRackId());
			// Each line gets a fresh reItemId, which is what update later uses to match lines
			// through findItem.
			e.setReItemId(RandomUtils.generateStrId());
			e.setReviewId(bo.getReviewId());
			e.setRackName(rack.getRackName());
			e.setItemName(item.getName());
			e.setItemTypeId(item.getItemTypeId());
			e.setItemTypeName(item.getItemTypeName());
			e.setUnitId(item.getUnitId());
			e.setUnitName(item.getUnit());
			e.setSpec(item.getSpec());
		}
		// Runs after every line is filled and before create, so the saved document carries what it
		// derives; its returned list is ignored here, unlike in update.
		reviewService.computeQuantity(bo);
		boolean s = reviewService.create(bo);
		return BackResult.success(s);
	}

	
	@WebMethod("v2_review/update")
	public Object update(JsonParams q) throws NotFoundOrderException, UnmodifiableOrderException, NotAuthorityException, RepeatExistError {
		ReviewBO bo = q.getEntity(ReviewBO.class);
		// The body must carry reviewCode. Of the header fields only remark is taken from the
		// request; everything else keeps its stored value.
		ReviewBO old = reviewService.getByCode(bo.getReviewCode());
		old.setRemark(bo.getRemark());
		// Lines appended to this list below become part of old, so computeQuantity and
		// updateAndRemoveItem see them.
		List<ReviewItemBean> oldItemList = (List<ReviewItemBean>) old.getReviewItemList();
		for(ReviewItemBean e : bo.getReviewItemList()){
			ItemBO item = rpcServiceCache.getItemById(e.getItemId());
			// A line with no reItemId, or with one not found in the stored list, counts as new and
			// gets a fresh id. Stored lines absent from the request are not dropped by this loop.
			ReviewItemBean eItem = findItem(e.getReItemId(),oldItemList);
			if(eItem == null){//新品
				eItem = new ReviewItemBean();
				eItem.setReItemId(RandomUtils.generateStrId());
				eItem.setRackId(e.getRackId());
				eItem.setTruePrice(e.getTruePrice());
				eItem.setTrueUnitPrice(e.getTrueUnitPrice());
				eItem.setTrueQuantity(e.getTrueQuantity());
				eItem.setProductionDate(e.getProductionDate());
				eItem.setReviewId(old.getReviewId());
				eItem.setRackName(warehouseService.getRackById(e.getRackId()).getRackName());
				eItem.setSpec(item.getSpec());
				eItem.setItemId(item.getItemId());
				eItem.setItemName(item.getName());
				eItem.setItemTypeId(item.getItemTypeId());
				eItem.setItemTypeName(item.getItemTypeName());
				eItem.setUnitId(item.getUnitId());
				eItem.setUnitName(item.getUnit());
				oldItemList.add(eItem);
			}else{
				// For an existing line only production date and counted quantity change; rack and
				// item stay as stored even if the request sends others.
				eItem.setProductionDate(e.getProductionDate());
				eItem.setTrueQuantity(e.getTrueQuantity());
			}
		}
		// The lines returned by computeQuantity are passed as the ones to delete while old is
		// saved.
		List<ReviewItemBean> removeList = reviewService.computeQuantity(old);
		boolean s = reviewService.updateAndRemoveItem(old,removeList);
		return BackResult.success(s);
	}
	

	
	@WebMethod("v2_review/removeItem")
	public Object removeItem(JsonParams q) throws UnmodifiableOrderException, NotFoundOrderException, NotAuthorityException, RepeatExistError{
		String reItemId = q.checkGetString("reItemId");
		boolean s = reviewService.removeItemByReItemId(reItemId);
		return BackResult.success(s);
	}

	
	@Override
	@WebMethod("v2_review/removeByCode")
	public Object removeByCode(JsonParams q) throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException, RepeatExistError {
		String code = q.checkGetString("code");
		boolean s = reviewService.removeByCode(code);
		return BackResult.success(s);
	}
	
	
	/**
	 * Linear search. It returns null for an empty id or no match, which update reads as a new
	 * line; every stored line needs a non-null reItemId because equals is called on it.
	 */
	private ReviewItemBean findItem(String reItemId,List<? extends ReviewItemBean> list){
		if(StringUtil.isEmpty(reItemId)) return null;
		for(ReviewItemBean e : list){
			if(e.getReItemId().equals(reItemId)){
				return e;
			}
		}
		return null;
	}
}
