/*
 * Extends SupplierItemBean with an item, a stock record of the StockVO type that
 * RpcServiceCache.getRealStock returns, and a stockWarning flag.
 */
package com.beltabex.service.base.supplier.bean.bo;

import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.supplier.bean.SupplierItemBean;
import com.beltabex.service.storage.web.bean.StockVO;

public class SupplierItemBO extends SupplierItemBean{
	private ItemBO item;
	private StockVO stock;
	private Boolean stockWarning;
	public SupplierItemBO(){}
	/**
	 * Copies only the base fields, so item, stock and stockWarning stay null until their setters
	 * are called.
	 */
	public SupplierItemBO(SupplierItemBean bean)
	{
		super(bean);
	}
	public Boolean getStockWarning() {return stockWarning;}
	public void setStockWarning(Boolean stockWarning) {this.stockWarning = stockWarning;}
	public ItemBO getItem() {return item;}
	public void setItem(ItemBO item) {this.item = item;}
	public StockVO getStock() {return stock;}
	public void setStock(StockVO stock) {this.stock = stock;}
}
