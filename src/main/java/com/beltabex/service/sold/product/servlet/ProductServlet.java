/*
 * Exposes product listing, update and create as web methods that read request parameters from
 * JsonParams. Update and create first bind the request onto a ProductBO with getEntity, then
 * overwrite most fields with values read one by one, with defaults. Each then resolves the product
 * type name from PRO_TYPE through the service and saves. After a successful save, both build the
 * product file through the mall product logic and refresh the SqlEx cache for t_sys_product.
 */
package com.beltabex.service.sold.product.servlet;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.sold.product.bean.bo.ProductBO;
import com.beltabex.service.sold.product.service.ProductService;

import java.io.UnsupportedEncodingException;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class ProductServlet extends PreparedFilterServlet {
	@Resource
	ProductService productService;

	@WebMethod("v2_soldProduct/getProductList")
	public Record getProductList(JsonParams qp) {
		// The 999 and empty-string defaults are passed unchanged to getProductPageList, which
		// decides what they mean.
		String PRO_CODE = qp.getString("PRO_CODE", "999");
		String PRO_TYPE = qp.getString("PRO_TYPE", "999");
		String PRO_SPEC = qp.getString("PRO_SPEC", "999");
		String PRO_NAME = qp.getString("PRO_NAME", "");
		int PRO_STATE = qp.getInt("PRO_STATE", 999);
		// PAGE and COUNT are first read as strings so that an absent or empty value can be told
		// apart. No PAGE gives 0 and no COUNT gives 20: leaving COUNT out yields a page size of
		// 20, while COUNT=50 yields 50.
		String p = qp.getString("PAGE", "");
		int PAGE = 0;
		if (!p.equals(""))
			PAGE = qp.getInt("PAGE", 0);
		String c = qp.getString("COUNT", "");
		int COUNT = 0;
		if (!c.equals(""))
			COUNT = qp.getInt("COUNT", 20);
		else
			COUNT = 20;
		return productService.getProductList(PRO_CODE, PRO_TYPE, PRO_SPEC, PRO_NAME, PRO_STATE, PAGE, COUNT);
	}

	@WebMethod("v2_soldProduct/update")
	public boolean update(JsonParams qp) throws UnsupportedEncodingException {

		// getEntity fills the bean from the request first. The reads below then overwrite the same
		// fields, so the defaults written here win over anything getEntity bound for those fields.
		ProductBO bo = qp.getEntity(ProductBO.class);

		// PRO_ID, PRO_TYPE, PRO_NAME, PRO_TITLE and PRO_SUMMARY are read with checkGet calls,
		// while every other parameter has a default or none.
		String PRO_ID = qp.checkGetString("PRO_ID");
		bo.setProId(PRO_ID);
		// The request's PRO_TYPE carries the type id. The type name stored in proType is looked up
		// from it further down.
		Integer PRO_TYPE_ID = qp.checkGetInt("PRO_TYPE");
		bo.setProTypeId(PRO_TYPE_ID);
		String SOLD_TYPE = qp.getString("SOLD_TYPE", "");
		bo.setSoldType(SOLD_TYPE);
		String PRO_SPEC = qp.getString("PRO_SPEC", "");
		bo.setProSpec(PRO_SPEC);
		String PRO_DW = qp.getString("PRO_DW", "");
		bo.setProDw(PRO_DW);
		Integer pro_size = qp.getInt("pro_size", 1);
		bo.setProSize(pro_size);
		String PRO_NAME = qp.checkGetString("PRO_NAME");
		bo.setProName(PRO_NAME);
		String PRO_OTHER_NAME = qp.getString("PRO_OTHER_NAME", "");
		bo.setProOtherName(PRO_OTHER_NAME);
		String PRO_PRICE = qp.getString("PRO_PRICE", "");
		bo.setProPrice(PRO_PRICE);
		String PRO_PRICE_1 = qp.getString("PRO_PRICE_1", "");
		bo.setProPrice1(PRO_PRICE_1);
		String PRO_PRICE_2 = qp.getString("PRO_PRICE_2", "");
		bo.setProPrice2(PRO_PRICE_2);
		String BAR_CODE = qp.getString("BAR_CODE", "");
		bo.setBarCode(BAR_CODE);
		int LIMIT_BUY_COUNT_DAILY = qp.getInt("LIMIT_BUY_COUNT_DAILY", 1000);
		bo.setLimitBuyCountDaily(LIMIT_BUY_COUNT_DAILY);
		String PRO_CODE = qp.getString("PRO_CODE", "");
		bo.setProCode(PRO_CODE);
		int PRO_STATE = qp.getInt("PRO_STATE", 1);
		bo.setProState(PRO_STATE);
		int PERIOD = qp.getInt("PERIOD", 7);
		bo.setPeriod(PERIOD);
		String MEMO = qp.getString("MEMO", "");
		bo.setMemo(MEMO);
		int LIMIT_BUY_COUNT = qp.getInt("LIMIT_BUY_COUNT", 1);
		bo.setLimitBuyCount(LIMIT_BUY_COUNT);
		// PRO_NAME_SX defaults to PRO_NAME: PRO_NAME=Apple with no PRO_NAME_SX stores Apple in
		// both.
		String PRO_NAME_SX = qp.getString("PRO_NAME_SX", PRO_NAME);
		bo.setProNameSx(PRO_NAME_SX);
		String MEMO_PEILIAO = qp.getString("MEMO_PEILIAO", "");
		bo.setMemoPeiliao(MEMO_PEILIAO);
		String MEMO_CHUCANG = qp.getString("MEMO_CHUCANG", "");
		bo.setMemoChucang(MEMO_CHUCANG);
		int showState = qp.getInt("SHOW_STATE", 1);
		bo.setShowState(showState);
		// These three are read without a default, so whatever getString returns for an absent key
		// is written by the update.
		String LIST_TEMPLATE_FILE = qp.getString("LIST_TEMPLATE_FILE");
		bo.setListTemplateFile(LIST_TEMPLATE_FILE);
		String DETAIL_TEMPLATE_FILE = qp.getString("DETAIL_TEMPLATE_FILE");
		bo.setDetailTemplateFile(DETAIL_TEMPLATE_FILE);
		String DOWN_DATE = qp.getString("DOWN_DATE");
		bo.setDownDate(DOWN_DATE);
		int TRANSPORT_TYPE = qp.getInt("TRANSPORT_TYPE", 1);
		bo.setTransportType(TRANSPORT_TYPE);

		bo.setLastUpdateTime(DateUtils.now());
		// The id is turned into a string with + "" to match TypeDao.getTypeById. The row's
		// PRO_TYPE value then replaces whatever proType the request bound.
		bo.setProType(productService.getTypeById(bo.getProTypeId() + "").getProType());
		bo.setProTitle(qp.checkGetString("PRO_TITLE"));
		bo.setProSummary(qp.checkGetString("PRO_SUMMARY"));
		// The update writes every listed column, so fields left out of the request are overwritten
		// with the defaults above rather than kept: omitting PERIOD stores 7.
		boolean b = productService.updateProduct(bo);
		if (b) {
			// This call is not wrapped as it is in create. An exception from building the file
			// propagates after the row is committed, and the cache refresh below does not run.
			Logic.getMallProduct().buildProductFile(PRO_ID, "");
			SqlEx.refreshCache("t_sys_product");
		}
		return b;

	}

	@WebMethod("v2_soldProduct/create")
	public boolean create(JsonParams qp) {
		ProductBO bo = qp.getEntity(ProductBO.class);

		// The id is generated here, so any PRO_ID in the request is replaced.
		String PRO_ID = String.valueOf(RandomUtils.generateId());
		bo.setProId(PRO_ID);
		Integer PRO_TYPE_ID = qp.checkGetInt("PRO_TYPE");
		bo.setProTypeId(PRO_TYPE_ID);
		String SOLD_TYPE = qp.getString("SOLD_TYPE", "");
		bo.setSoldType(SOLD_TYPE);
		String PRO_SPEC = qp.getString("PRO_SPEC", "");
		bo.setProSpec(PRO_SPEC);
		String PRO_DW = qp.getString("PRO_DW", "");
		bo.setProDw(PRO_DW);
		String PRO_NAME = qp.checkGetString("PRO_NAME");
		bo.setProName(PRO_NAME);
		String PRO_OTHER_NAME = qp.getString("PRO_OTHER_NAME", "");
		bo.setProOtherName(PRO_OTHER_NAME);
		String PRO_PRICE = qp.getString("PRO_PRICE", "");
		bo.setProPrice(PRO_PRICE);
		String PRO_PRICE_1 = qp.getString("PRO_PRICE_1", "");
		bo.setProPrice1(PRO_PRICE_1);
		String PRO_PRICE_2 = qp.getString("PRO_PRICE_2", "");
		bo.setProPrice2(PRO_PRICE_2);
		String PRO_CODE = qp.getString("PRO_CODE", "");
		bo.setProCode(PRO_CODE);
		String BAR_CODE = qp.getString("BAR_CODE", "");
		bo.setBarCode(BAR_CODE);

		int pro_size = qp.getInt("pro_size", 1);
		bo.setProSize(pro_size);
		int PRO_STATE = qp.getInt("PRO_STATE", 1);
		bo.setProState(PRO_STATE);
		int PERIOD = qp.getInt("PERIOD", 7);
		bo.setPeriod(PERIOD);
		String MEMO = qp.getString("MEMO", "");
		bo.setMemo(MEMO);
		int LIMIT_BUY_COUNT_DAILY = qp.getInt("LIMIT_BUY_COUNT_DAILY", 1000);
		bo.setLimitBuyCountDaily(LIMIT_BUY_COUNT_DAILY);
		int LIMIT_BUY_COUNT = qp.getInt("LIMIT_BUY_COUNT", 1);
		bo.setLimitBuyCount(LIMIT_BUY_COUNT);
		String PRO_NAME_SX = qp.getString("PRO_NAME_SX", PRO_NAME);
		bo.setProNameSx(PRO_NAME_SX);
		String MEMO_PEILIAO = qp.getString("MEMO_PEILIAO", "");
		bo.setMemoPeiliao(MEMO_PEILIAO);
		String MEMO_CHUCANG = qp.getString("MEMO_CHUCANG", "");
		bo.setMemoChucang(MEMO_CHUCANG);

		int showState = qp.getInt("SHOW_STATE", 1);
		bo.setShowState(showState);
		String LIST_TEMPLATE_FILE = qp.getString("LIST_TEMPLATE_FILE");
		bo.setListTemplateFile(LIST_TEMPLATE_FILE);
		String DETAIL_TEMPLATE_FILE = qp.getString("DETAIL_TEMPLATE_FILE");
		bo.setDetailTemplateFile(DETAIL_TEMPLATE_FILE);
		int TRANSPORT_TYPE = qp.getInt("TRANSPORT_TYPE", 1);
		bo.setTransportType(TRANSPORT_TYPE);

		// ITEM_ID is set only on create. ProductDao's update leaves it as stored.
		bo.setItemId(qp.checkGetString("ITEM_ID"));
		bo.setCreateTime(DateUtils.now());
		bo.setProTitle(qp.checkGetString("PRO_TITLE"));
		bo.setProSummary(qp.checkGetString("PRO_SUMMARY"));
		bo.setProType(productService.getTypeById(bo.getProTypeId() + "").getProType());
		bo.setLastUpdateTime(DateUtils.now());
		// Create always stores an empty DOWN_DATE, whatever the request sends.
		bo.setDownDate("");
		boolean b = productService.createProduct(bo);
		if (b) {
			// A failure to build the file is swallowed so the create still reports success; as in
			// update, the table cache is then refreshed.
			try {
				Logic.getMallProduct().buildProductFile(PRO_ID, "");
			} catch (Exception e) {
			}
			SqlEx.refreshCache("t_sys_product");
		}
		return b;
	}

}
