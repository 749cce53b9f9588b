/*
 * Implements ProductService by delegating to ProductDao, TypeDao and an item RPC service. Writes
 * wrap the DAO's Transaction in a fresh SqlEx transaction and report whether the commit succeeded.
 * Reads wrap found beans into ProductBO through toBO.
 */
package com.beltabex.service.sold.product.service.impl;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.sold.product.bean.ProductBean;
import com.beltabex.service.sold.product.bean.ProductTypeBean;
import com.beltabex.service.sold.product.bean.bo.ProductBO;
import com.beltabex.service.sold.product.dao.ProductDao;
import com.beltabex.service.sold.product.dao.TypeDao;
import com.beltabex.service.sold.product.service.ProductService;
import com.beltabex.service.sold.rpc.RpcManage;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ProductServiceImpl implements ProductService{

	@Resource
	RpcManage rpcManage;
	@Resource
	ProductDao productDao;
	@Resource
	TypeDao typeDao;
	
	@Override
	public Record getProductList(String PRO_CODE, String PRO_TYPE, String PRO_SPEC, String PRO_NAME, int PRO_STATE, int page,
			int count) {
		Record data=Logic.getSysProductLogic().getProductPageList(PRO_CODE, PRO_TYPE, PRO_SPEC, PRO_NAME,  PRO_STATE, page, count);
		RecordSet list = data.getRecordSet("DATAS");
		// For each row of the DATAS set, the item is fetched over RPC by ITEM_ID and stored under
		// the key item, so a page of 20 rows costs 20 RPC calls. Records are changed in place and
		// the same data object is returned.
		for(Record e:list) {
			String itemId = e.getString("ITEM_ID");
			ItemBO itemBean = rpcManage.getItemRpcService().getItemById(itemId);
			e.put("item", itemBean);
		}
		return data;
	}

	@Override
	public List<ProductBO> getAllProductList() {
		List<ProductBean> list = productDao.getAllProductList();
		List<ProductBO> boList = new ArrayList<ProductBO>();
		for(ProductBean bean : list) {
			ProductBO bo = toBO(bean);
			boList.add(bo);
		}
		return boList;
	}

	@Override
	public boolean createProduct(ProductBO bo) {
		// The DAO only builds the statement. Nothing reaches the database until this commit, and
		// the returned boolean is the commit's success flag.
		Transaction tr = SqlEx.transaction();
		tr.putTr(productDao.createProduct(bo));
		return tr.commit().success();
	}

	@Override
	public boolean updateProduct(ProductBO bo) {
		Transaction tr = SqlEx.transaction();
		tr.putTr(productDao.updateProduct(bo));
		return tr.commit().success();
	}

	@Override
	public ProductBO getById(String id) {
		// A missing row returns null to the caller instead of an empty ProductBO.
		ProductBean bean = productDao.getById(id);
		if(bean == null) {
			return null;
		}
		return toBO(bean);
	}

	@Override
	public ProductBO getByCode(String code) {
		ProductBean bean = productDao.getByCode(code);
		if(bean == null) {
			return null;
		}
		return toBO(bean);
	}

	/**
	 * Wraps the bean through the ProductBO(ProductBean) constructor. It is public but not part of
	 * ProductService.
	 */
	public ProductBO toBO(ProductBean bean) {
		ProductBO bo = new ProductBO(bean);
		return bo;
	}

	@Override
	public ProductTypeBean getTypeById(String typeId) {
		return typeDao.getTypeById(typeId);
	}
}
