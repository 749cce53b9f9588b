/*
 * Rejects an order whose pick date falls strictly inside a fixed holiday window by throwing from
 * onStart; ServerException must be unchecked, since onStart declares none. The other callbacks do
 * nothing.
 */
package com.mirifen.repertory.offlineOrder.order.event;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.offlineOrder.order.Order;

public class NewYearEvent implements OrderEvent {

    @Override
    public void onStart(Order order) {
        // Strips 市, 省 and 区, so a value like "河北省" becomes "河北" before the list test below.
        String province = order.getProvince().replace("市", "").replace("省", "").replace("区", "");
        String begin = "2017-01-23";
        String end = "2017-02-04";
        if ("北京,天津,山东,河北,".contains(province)) {
            begin = "2017-01-24";
        }
        long b = DateUtils.getLongDateFromDateString(begin);
        long e = DateUtils.getLongDateFromDateString(end);
        long c = DateUtils.getLongDateFromDateString(order.getPickDate());
        // Strict comparisons, so a pick date equal to either bound is still accepted.
        if (c > b && c < e) {
            throw new ServerException(order.getPickDate() + " 无法提供配送", new Object[0]);
        }
    }

    @Override
    public void onSuccess(Order order) {

    }

    @Override
    public void onUnSuccess(Order order) {

    }

    @Override
    public void onOver(Order order, ServiceResult result) {

    }

}
