/*
 * Exposes HTTP endpoints under the "mallproduct/" prefix, each bound to a handler by its WebMethod
 * annotation, for product lists and generated files, module templates, offline activity products,
 * pre-sale reservations, home-page navs and items, and product detail. Most handlers first build a
 * request Context through PortalContext, then read parameters from QueryParams, applying defaults
 * where a value may be absent. Each handler then delegates to the logic object from
 * GlobalLogics.getMallProductLogic(). Results come back raw or wrapped in a Record with a "status"
 * key plus "data" or "message". The type and meaning of "status" differ between endpoints, so
 * callers must be matched per endpoint.
 */
package com.mirifen.repertory.mallproduct;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.t_mall_module_template;
import com.mirifen.weixinapi.core.common.JSONHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.utils.StringUtils;

public class MallProductServlet extends WebMethodServlet {
	@Override
	public void init() throws ServletException {
		// GlobalConfig.get() runs before super.init(), so the global configuration is touched
		// before the base servlet does its own setup.
		GlobalConfig.get();
		super.init();
	}

	/**
	 * Returns the logic layer's base product list as is; the request and parameters are not read.
	 */
	@WebMethod("mallproduct/getenableproductlist")
	public RecordSet get(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		return GlobalLogics.getMallProductLogic().getBaseProductList();
	}
	
	/**
	 * 批量生产file
	 *
	 * @param req
	 * @param qp
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/buildproductfile")
	public Record buildProductFile(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		// The context is built for the request, but the build call below gets no input from it and
		// always passes two empty strings, whatever the request carries.
		Context Ctx = PortalContext.getContext(req, qp, false, false);
		return GlobalLogics.getMallProductLogic().buildProductFile("","");
	}

	/**
	 * 批量生产特定type下的系列商品file
	 *
	 * @param req
	 * @param qp
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/buildReleaseProductFile")
	public Record buildReleaseProductFile(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, false, false);
		String systemId = qp.getString("systemId", "");
		// With no systemId nothing is built and the caller gets status 0 as an integer, not the
		// string "0" used by the neighbouring endpoints.
		if(systemId!=null&&!"".equals(systemId)){
			return GlobalLogics.getMallProductLogic().buildReleaseProductFile(systemId);
		}
		Record rtn = new Record();
		rtn.put("status", 0);
		return rtn;
	}
	
	@WebMethod("mallproduct/getIndexFile")
	public Record getIndexFile(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, false, false);
		String systemId = qp.getString("systemId", "");
		if(systemId!=null&&!"".equals(systemId)){
			RecordSet rs=GlobalLogics.getMallProductLogic().getIndexFile(systemId);
			// A non-empty set yields status "1" with the rows under "data". An empty set gives the
			// same "0" reply as a missing systemId, so the caller cannot tell the two apart.
			if(rs.size()>0){//返回fileurl
				return Record.of("status", "1","data",rs);
			}else{//为空
				return Record.of("status", "0","message", "系统错误");
			}
		}
		return Record.of("status", "0","message", "系统错误");
	}
	
	@WebMethod("mallproduct/buildIndexFile")
	public Record buildIndexFile(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, false, false);
		String systemId = qp.getString("systemId", "");
		// proJSON is read without a fallback. The check below treats both null and "" as missing.
		String proJSON = qp.getString("proJSON");
		try {
			if(systemId!=null&&!"".equals(systemId)&&proJSON!=null&&!"".equals(proJSON)){
				@SuppressWarnings("unchecked")
				HashMap<String,HashMap<String,String>> pros = JSONHelper.fromJsonToObject(proJSON,HashMap.class);
				Boolean b=GlobalLogics.getMallProductLogic().buildIndexFile(systemId,pros);
				// Status "1" only means the call returned. The boolean from buildIndexFile is sent
				// under "message", so false still arrives with status "1".
				return Record.of("status", "1","message", b);
			}
			return Record.of("status", "0","message", "系统错误");
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from parsing or building is caught. It is returned whole as the
			// "message" value, with status "0", after its stack trace is printed.
			return Record.of("status", "0","message", e);
		}
	}
	

	/**
	 * 分页查询特定的模板信息
	 * 
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/queryModuleTemplate")
	public Record queryModuleTemplate(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, queryParams, true, true);
		// Page and count are read as strings first so that an absent or empty value can be told
		// apart from a supplied one. For example, page absent and count absent give page 0 and
		// count 20. page=3 with count=5 gives 3 and 5.
		String p = queryParams.getString("page", "");
		int page = 0;
		if (!p.equals("")) {
			page = (int) queryParams.getInt("page", 0);
		}
		String c = queryParams.getString("count", "");
		int count = 0;
		if (!c.equals("")) {
			count = (int) queryParams.getInt("count", 20);
		} else {
			// An empty or missing count falls back to a page size of 20, the same default getInt
			// would use.
			count = 20;
		}
		return GlobalLogics.getMallProductLogic().queryModuleTemplate(ctx,page,count);
	}
	
	/**
	 * 获取全部的模板信息
	 * 
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/queryModuleTemplateAll")
	public Record queryModuleTemplateAll(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, queryParams, true, true);
		return GlobalLogics.getMallProductLogic().queryModuleTemplateAll(ctx);
	}
	
	/**
	 * 根据id查询模板
	 * 
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/getModuleTemplate")
	public Record getModuleTemplate(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, queryParams, true, true);
		// The id is passed on even when empty; this handler does not check it, and what an empty
		// id returns is left to getModuleTemplate.
		String moduleTemplateId = queryParams.getString("MODULE_TEMPLATE_ID", "");
	    return GlobalLogics.getMallProductLogic().getModuleTemplate(ctx, moduleTemplateId);
	}

	/**
	 * 根据relationType和relationId查询模板
	 * 
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/getModuleTemplateByRelation")
	public Record getModuleTemplateByRelation(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, queryParams, true, true);
		// Both relation keys default to "" and are forwarded without a presence check.
		String relationType = queryParams.getString("RELATION_TYPE", "");
		String relationId = queryParams.getString("RELATION_ID", "");
	    return GlobalLogics.getMallProductLogic().getModuleTemplateByRelation(ctx, relationType, relationId);
	}
	
	/**
	 * 保存模板信息（新增或修改）
	 * 
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/saveModuleTemplate")
	public Record saveModuleTemplate(HttpServletRequest req,QueryParams queryParams) throws UnsupportedEncodingException{
		PortalContext.getContext(req, queryParams, true, true);
		Record out_rec =new Record();
		String moduleTemplate = queryParams.getString("moduleTemplate","");
    	if(moduleTemplate==null){out_rec.put("status",0); out_rec.put("message","失败"); return out_rec;}
		// The whole template arrives as one JSON string in "moduleTemplate" and is mapped onto the
		// entity class by JsonUtils before saving.
		t_mall_module_template _moduleTemplate= JsonUtils.fromJson(moduleTemplate, t_mall_module_template.class);
	   	ServiceResult result = GlobalLogics.getMallProductLogic().saveModuleTemplate(_moduleTemplate);
		// A failed save reports only the first error message from the ServiceResult. Success
		// replies with status 1 and a fixed message.
		if (result.success()) {
			out_rec.put("status",1); out_rec.put("message","成功");
		} else {
			out_rec.put("status",0);out_rec.put("message", result.getFirstErrorMessage());
		}

		return out_rec;
	}
	
	/**
	 * 删除模板ById
	 * 
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/deleteModuleTemplate")
	public Boolean deleteModuleTemplate(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		PortalContext.getContext(req, queryParams, true, false);
		String moduleTemplateId = queryParams.getString("moduleTemplateId", "");
		// The boolean from the logic layer is returned directly, with no status wrapper. An empty
		// id is forwarded unchecked.
		return GlobalLogics.getMallProductLogic().deleteModuleTemplate(moduleTemplateId);
	}

	/**
	 * 获得赠品列表
	 */
	@WebMethod("mallproduct/getfreegiftproduct")
	public RecordSet getFreeGiftProduct(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		PortalContext.getContext(req, queryParams, true, true);
		return GlobalLogics.getMallProductLogic().getFreeGiftProduct();
	}
	
	/**
	 * 小程序云库接口调用
	 * @throws UnsupportedEncodingException 
	 */
	@WebMethod("mallproduct/getMiniProgramProductList")
	public RecordSet getMiniProgramProductList(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams)
			throws UnsupportedEncodingException {
		// Mall endpoints build their context from both the request and the response through
		// getMallContext, unlike the admin endpoints above, which use getContext.
		Context ctx = PortalContext.getMallContext(req, res, queryParams, false, true);
		return GlobalLogics.getMallProductLogic().getMiniProgramProductList(ctx);
	}
	
	/**
	 * 小程序商品接口调用V2
	 * @throws UnsupportedEncodingException 
	 */
	@WebMethod("mallproduct/getMiniProgramProductListV2")
	public Record getMiniProgramProductListV2(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams)
			throws UnsupportedEncodingException {
		Context ctx = PortalContext.getMallContext(req, res, queryParams, false, true);
		return GlobalLogics.getMallProductLogic().getMiniProgramProductListV2(ctx);
	}
	
	/**
	 * 获取线下活动商品列表
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/getMarketOfflineProductList")
	public RecordSet getMarketOfflineProductList(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams)
			throws UnsupportedEncodingException {
		Context ctx = PortalContext.getMallContext(req, res, queryParams, false, true);
		// isCache defaults to 9 when the parameter is absent. The value is forwarded as is to the
		// list query.
		int isCache = (int) queryParams.getInt("isCache", 9);
		return GlobalLogics.getMallProductLogic().getMarketOfflineProductList(ctx,isCache);
	}
	
	/**
	 * 获取线下活动商品--选择产品页面
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/getMarketOfflineProduct")
	public Record getMarketOfflineProduct(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		PortalContext.getContext(req, queryParams, false, true);
		return GlobalLogics.getMallProductLogic().getMarketOfflineProduct();
	}
	
	
	/**
	 * 保存线下活动产品关联关系
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/saveMarketOfflineProduct")
	public Record saveMarketOfflineProduct(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		// All fields are gathered into one Record and saved in a single call, so the logic layer
		// receives every key even when the client sent none.
		Context ctx = PortalContext.getContext(req, queryParams, false, true);
		Record out_rec =new Record();
		String products = queryParams.getString("products", "");
		String factPrice = queryParams.getString("factPrice", "0");
		// factPrice falls back to "0" both when the parameter is missing and when it is sent as an
		// empty string. For example, factPrice= (blank) becomes "0".
		if(factPrice.isEmpty())factPrice="0";
		String offlineId = queryParams.getString("offlineId", "");//活动id
		// price and isFixPrice are read without defaults and are placed in the Record exactly as
		// QueryParams returns them.
		String price = queryParams.getString("price");         //活动产品定价
		String isFixPrice = queryParams.getString("isFixPrice");//是否为固定价格
		// itemType is fixed at 9 here and cannot be set by the client. status defaults to 1 when
		// absent.
		int itemType = 9;        //9活动作为分类
		int status = (int) queryParams.getInt("status", 1);
		return GlobalLogics.getMallProductLogic().saveMarketOfflineProduct(
				Record.of("products", products, "factPrice", factPrice,
						  "offlineId", offlineId, 
						  "price", price , "itemType", itemType, "status", status , "isFixPrice", isFixPrice
						   ));
	}
	


	/**
     * 预售商品查询
     *
     * @param req
     * @param qp
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallproduct/getProReserve")
    public Record getProReserve(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        // The reservation is looked up by the current user's id from the context, together with
        // the product id and the product type. proType defaults to "0".
        Context ctx = PortalContext.getMallContext(req, res, qp, true, true);
        Record rd = new Record();
        String proId = qp.getString("proId", "");
        String proType = qp.getString("proType","0");
        Record r = GlobalLogics.getMallProductLogic().getProReserve(ctx.getUser_id(), proId,proType);

        // Status "1" only when a reservation row exists with a non-empty ID and its IS_SEND is not
        // "1". For example, ID "7" with IS_SEND "1" gives "0", and ID "7" with IS_SEND "0" gives
        // "1".
        if (r != null && !StringUtils.isEmpty(r.getString("ID", "")) && !"1".equals(r.getString("IS_SEND", ""))) {
            return Record.of("status", "1");
        } else {
            return Record.of("status", "0");
        }

    }
    /**
     * 预售商品保存
     *
     * @param req
     * @param qp
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallproduct/saveProReserve")
    public Record saveProReserve(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, res, qp, true, true);
        Record rd = new Record();
        String proId = qp.getString("proId", "");
        String proType = qp.getString("proType","0");
        // A lookup comes first, so one user keeps at most one reservation per product id and type
        // pair through this endpoint.
        Record r = GlobalLogics.getMallProductLogic().getProReserve(ctx.getUser_id(), proId,proType);
        // A null record or a blank ID counts as not registered, so the save goes ahead and status
        // "1" is returned. Otherwise the reply is status "0" with an already-registered message.
        if (r == null || StringUtils.isEmpty(r.getString("ID", ""))) {
            GlobalLogics.getMallProductLogic().saveProductReserve(ctx.getUser_id(), proId,proType);
            return Record.of("status", "1");
        } else {
            return Record.of("status", "0", "message", "已经登记过了");
        }


    }
    /**
     * 预售商品总数查询
     *
     * @param req
     * @param qp
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallproduct/getProReserveCountByProId")
    public Record getProReserveCountByProId(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, res, qp, true, true);
        Record rd = new Record();
        String proId = qp.getString("proId", "");
        Record r = GlobalLogics.getMallProductLogic().getProReserveCountByProId(proId);
        // The count is read from the "_COUNT" column and defaults to 0 when that column is
        // missing, always under status "1".
        return Record.of("status", "1", "data", (int) r.getInt("_COUNT", 0));

    }
    /**
     * 查询预售商品登记记录。
     *
     * @param req
     * @param qp
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallproduct/queryProReserve")
    public Record queryProReserve(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        RecordSet rs = GlobalLogics.getMallProductLogic().queryProReserve();
        // In this endpoint status "0" carries the reservation rows under "data", and status "1" is
        // returned when the set is null or empty.
        if (rs != null && rs.size() > 0) {
            return Record.of("status", "0", "data", rs);
        } else {
            return Record.of("status", "1");
        }


    }
    /**
     * 发送预售模板信息。
     *
     * @param req
     * @param qp
     * @return
     * @throws UnsupportedEncodingException
     */
    @WebMethod("mallproduct/sendProReserveTemplateMessage")
    public Record sendProReserveTemplateMessage(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String proId = qp.getString("proId", "");
        // A missing proId returns status 1 as an integer with a message. A successful send returns
        // the string "0", so success and failure here use opposite codes from most other handlers.
        if (StringUtils.isEmpty(proId)) {
            return Record.of("status", 1, "message", "缺少参数");
        }
        GlobalLogics.getMallProductLogic().sendProReserveTemplateMessage(proId);
        return Record.of("status", "0");

    }
    
    /**
     * 获得商品的详情推荐产品列表
     * @throws UnsupportedEncodingException 
     */
    @WebMethod("mallproduct/getRecommendProductList")
    public RecordSet getRecommendProductList(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams) throws UnsupportedEncodingException {
    	PortalContext.getMallContext(req, res, queryParams, false, true);
    	// productId is read without a fallback. channelId defaults to 1, and both are passed in
    	// that order to the recommendation query.
    	String productId  = queryParams.getString("productId");
    	int channelId = (int) queryParams.getInt("channelId", 1);
    	return GlobalLogics.getMallProductLogic().getRecommendProductList(channelId, productId);
    }

	/**
	 * 首页nav
	 *
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/getIndexNavList")
	public Record getIndexNavList(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		PortalContext.getContext(req, queryParams, true, true);
		RecordSet rs = GlobalLogics.getMallProductLogic().getIndexNavList();
		// The nav list is always wrapped with status "1", even when the set is empty.
		return Record.of("status", "1", "data", rs);
	}

	/**
	 * 首页nav
	 *
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/getIndexNav")
	public Record getIndexNav(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		PortalContext.getContext(req, queryParams, true, true);
		String navId = queryParams.getString("navId", "");
		// navId is required. A blank value returns status 0 before the logic layer is called.
		if (StringUtils.isEmpty(navId)) {
			return Record.of("status", 0, "message", "缺少参数");
		}
		Record r = GlobalLogics.getMallProductLogic().getIndexNav(navId);
		return Record.of("status", "1", "data", r);
	}

	/**
	 * 首页nav
	 *
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/saveIndexNav")
	public Record saveIndexNav(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, queryParams, true, true);
		String INDEX_NAV_ID = queryParams.getString("INDEX_NAV_ID", "");
		String NAV_NAME = queryParams.getString("NAV_NAME", "");
		String NAV_NAME_1 = queryParams.getString("NAV_NAME_1", "");
		String NAV_NAME_2 = queryParams.getString("NAV_NAME_2", "");
		String NAV_NAME_3 = queryParams.getString("NAV_NAME_3", "");
		String NAV_TERMINAL = queryParams.getString("NAV_TERMINAL", "");
		// Numeric fields fall back when absent: NAV_SN to 99, and COUNTDOWN, IS_SHOW and both
		// build-page ids to 0.
		Integer NAV_SN = (int) queryParams.getInt("NAV_SN", 99);
		Integer COUNTDOWN = (int) queryParams.getInt("COUNTDOWN", 0);
		String NAV_ICON = queryParams.getString("NAV_ICON", "");
		Integer IS_SHOW = (int) queryParams.getInt("IS_SHOW", 0);
		Integer NAV_BUILD_PAGE_ID = (int) queryParams.getInt("NAV_BUILD_PAGE_ID", 0);
		Integer BUILD_PAGE_ID = (int) queryParams.getInt("BUILD_PAGE_ID", 0);
		// Only NAV_NAME and NAV_TERMINAL are required. INDEX_NAV_ID may be empty and is stored in
		// the Record as given.
		if (StringUtils.isEmpty(NAV_NAME) || StringUtils.isEmpty(NAV_TERMINAL)) {
			return Record.of("status", 0, "message", "缺少参数");
		}

		Record r = new Record();
		r.put("INDEX_NAV_ID", INDEX_NAV_ID);
		r.put("NAV_NAME", NAV_NAME);
		r.put("NAV_NAME_1", NAV_NAME_1);
		r.put("NAV_NAME_2", NAV_NAME_2);
		r.put("NAV_NAME_3", NAV_NAME_3);
		r.put("NAV_TERMINAL", NAV_TERMINAL);
		r.put("NAV_SN", NAV_SN);
		r.put("COUNTDOWN", COUNTDOWN);
		r.put("NAV_ICON", NAV_ICON);
		r.put("IS_SHOW", IS_SHOW);
		// CREATE_USER is taken from the session context rather than from the request parameters.
		r.put("CREATE_USER", ctx.getUser_id());
		r.put("NAV_BUILD_PAGE_ID", NAV_BUILD_PAGE_ID);
		r.put("BUILD_PAGE_ID", BUILD_PAGE_ID);

		GlobalLogics.getMallProductLogic().saveIndexNav(r);

		// Status "1" is returned once saveIndexNav returns, since its result is not inspected.
		return Record.of("status", "1");
	}

	/**
	 * 首页nav
	 *
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/delIndexNav")
	public Record delIndexNav(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		PortalContext.getContext(req, queryParams, true, true);
		String INDEX_NAV_ID = queryParams.getString("INDEX_NAV_ID", "");
		if (StringUtils.isEmpty(INDEX_NAV_ID)) {
			return Record.of("status", 0, "message", "缺少参数");
		}
		// The nav is deleted first and its items right after. If the second call throws, the nav
		// is already gone while its items remain.
		GlobalLogics.getMallProductLogic().delIndexNav(INDEX_NAV_ID);
		//删除该nav下的item
		GlobalLogics.getMallProductLogic().delIndexItemByNavId(INDEX_NAV_ID);

		return Record.of("status", "1");
	}

	/**
	 * 首页
	 *
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/getIndexItemList")
	public Record getIndexItemList(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		PortalContext.getContext(req, queryParams, true, true);
		String navId = queryParams.getString("navId", "");
		if (StringUtils.isEmpty(navId)) {
			return Record.of("status", 0, "message", "缺少参数");
		}
		// Items are fetched for one nav only. navId is required, and a blank value returns status
		// 0.
		RecordSet rs = GlobalLogics.getMallProductLogic().getIndexItemList(navId);
		return Record.of("status", "1", "data", rs);
	}

	/**
	 * 首页
	 *
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/getIndexItem")
	public Record getIndexItem(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		PortalContext.getContext(req, queryParams, true, true);
		String itemId = queryParams.getString("itemId", "");
		if (StringUtils.isEmpty(itemId)) {
			return Record.of("status", 0, "message", "缺少参数");
		}
		// The item is loaded first because its ITEM_TYPE chooses which build pages are listed.
		Record r = GlobalLogics.getMallProductLogic().getIndexItem(itemId);

		// A missing ITEM_TYPE falls back to 0, so the build pages for type 0 are fetched. They are
		// attached to the item under "buildPage".
		RecordSet datas = GlobalLogics.getMallListingLogic().getBuildPageByNavType(r.getInteger("ITEM_TYPE", 0));
		r.put("buildPage", datas);
		return Record.of("status", "1", "data", r);
	}

	/**
	 * 首页
	 *
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/saveIndexItem")
	public Record saveIndexItem(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		PortalContext.getContext(req, queryParams, true, true);
		String INDEX_ITEM_ID = queryParams.getString("INDEX_ITEM_ID", "");
		String NAV_ID = queryParams.getString("NAV_ID", "");
		String ITEM_TYPE = queryParams.getString("ITEM_TYPE", "");
		String PRO_ID = queryParams.getString("PRO_ID", "");
		// ITEM_SN defaults to 99, and both build-page ids default to 0 when absent.
		Integer ITEM_SN = (int) queryParams.getInt("ITEM_SN", 99);
        int BUILD_PAGE_ID = (int) queryParams.getInt("BUILD_PAGE_ID", 0);
        int DETAIL_BUILD_PAGE_ID = (int) queryParams.getInt("DETAIL_BUILD_PAGE_ID", 0);
		// NAV_ID, ITEM_TYPE and PRO_ID are all required. INDEX_ITEM_ID may be empty and is
		// forwarded as is.
		if (StringUtils.isEmpty(NAV_ID) || StringUtils.isEmpty(ITEM_TYPE) || StringUtils.isEmpty(PRO_ID)) {
			return Record.of("status", 0, "message", "缺少参数");
		}
		GlobalLogics.getMallProductLogic().saveIndexItem(
				Record.of("INDEX_ITEM_ID", INDEX_ITEM_ID, "NAV_ID", NAV_ID, "ITEM_TYPE", ITEM_TYPE,
						"PRO_ID", PRO_ID, "ITEM_SN", ITEM_SN, "BUILD_PAGE_ID",BUILD_PAGE_ID, "DETAIL_BUILD_PAGE_ID",DETAIL_BUILD_PAGE_ID));
		return Record.of("status", "1");
	}

	/**
	 * 首页
	 *
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/delIndexItem")
	public Record delIndexItem(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		PortalContext.getContext(req, queryParams, true, true);
		String INDEX_ITEM_ID = queryParams.getString("INDEX_ITEM_ID", "");
		if (StringUtils.isEmpty(INDEX_ITEM_ID)) {
			return Record.of("status", 0, "message", "缺少参数");
		}
		// Only the single item is deleted; its nav is left in place.
		GlobalLogics.getMallProductLogic().delIndexItem(INDEX_ITEM_ID);
		return Record.of("status", "1");
	}
	
	/**
	 * 获得商品产品详情--微信，h5调用接口
	 * @param req
	 * @param res
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/getProductDetail")
	public Record getProductDetail(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams)
			throws UnsupportedEncodingException {
		// No context is built here. The detail is found in memory from the full product list
		// returned by getWechatProductList.
		String proId  = queryParams.getString("proId","");//商品id
		if(StringUtils.isEmpty(proId)) { return Record.of("status", 0, "message", "缺少参数");  }
		RecordSet products = GlobalLogics.getMallProductLogic().getWechatProductList();
		// An empty or null product list gives a different message from an unknown proId, which
		// lets the two failures be told apart.
		if (products == null || products.size() == 0) return Record.of("status", 0, "message", "程序错误");
		// find0 filters the list by PRO_ID. When several rows match, only the first is returned
		// under "data".
		RecordSet product = products.find0("PRO_ID", proId);
		if (product == null || product.size() == 0) return Record.of("status", 0, "message", "参数错误");
		return Record.of("status", 1, "data", product.get(0));
	}

	/**
	 * 获得商品产品详情--微信，h5调用接口
	 * @param req
	 * @param res
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/v2/getProductDetail")
	public Record getProductDetailv2(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams)
			throws UnsupportedEncodingException {
		String itemId = queryParams.getString("itemId", "");//商品id
		// Defaults apply when parameters are absent: indexNavId to "0", itemType to 0 and
		// userTerminal to 1. Only itemId is required.
		String navId = queryParams.getString("indexNavId", "0");//首页nav Id
		int itemType = (int) queryParams.getInt("itemType", 0);//商品分类
		int terminal = (int) queryParams.getInt("userTerminal", 1);//用户终端

		if(StringUtils.isEmpty(itemId)) {
			return Record.of("status", 0, "message", "缺少参数");
		}
		// The arguments are passed in the order terminal, nav id, item type, item id, which
		// differs from the order they are read in.
		return GlobalLogics.getMallProductLogic().getProductdDetail(terminal,navId,itemType,itemId);
	}

	/**
	 * 获取商品列表
	 *
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallproduct/getproducts")
	public RecordSet getProducts(HttpServletRequest req, QueryParams queryParams)
			throws UnsupportedEncodingException {
		// The product list is returned as a bare RecordSet without a status wrapper.
		PortalContext.getContext(req, queryParams, true, true);
		return GlobalLogics.getMallProductLogic().getProducts();
	}

}
