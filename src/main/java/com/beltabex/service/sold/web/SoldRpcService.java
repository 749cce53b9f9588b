/*
 * Remote contract of the sold module. It builds an automatic dispatch from a base date and a
 * dispatch configuration, in two variants, and returns an order's details wrapped in a Response.
 * It also resolves a product, or its item id, from a product id.
 */
package com.beltabex.service.sold.web;

import com.beltabex.service.sold.product.bean.bo.ProductBO;
import com.beltabex.service.sold.product.bean.bo.SoldOrderBO;
import com.beltabex.service.sold.web.bean.Response;
import com.beltabex.service.storage.dispatch.bean.DispatchConfigBean;
import com.beltabex.service.storage.dispatch.bean.bo.DispatchBO;

public interface SoldRpcService {

    /**
     * Both dispatch variants take a yyyy-MM-dd base date string, which the implementation shifts
     * by whole days.
     */
    Response<DispatchBO> buildAutoDispatch(String time, DispatchConfigBean bean);

    Response<DispatchBO> buildAutoDispatch2(String time, DispatchConfigBean bean);

    Response<SoldOrderBO> getOrderInfoByOrderNo(String orderNo);
    /**
     * 通过产品ID取出产品信息
     */
    ProductBO getProductById(String proId);

    /**
     * 通过产品ID取itemId
     */
    String toItemId(String proId);

}
