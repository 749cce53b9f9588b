/*
 * Answers three SOAP calls by reading records through GlobalLogics and copying the results into
 * new reply objects. getOrder sums four counters over sold records chosen by the user's
 * DELIVER_IDS. updatePackageFlag cleans a package code and passes it on. packageUserLogin checks
 * the password and returns the user's name fields. Nothing is kept between calls.
 */
package com.mirifen.service.webservice;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public class OrderServiceImpl implements OrderServiceLogic {

    @Override
    public WebserviceOrder getOrder(@WebParam(name = "value", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String user_id) {

        // The DELIVER_IDS column of this user record chooses which sold records are counted below.
        Record r = GlobalLogics.getFactoryUserLogic().getSinglePackageUser(user_id);
        String DELIVER_IDS = r.getString("DELIVER_IDS");

        // The first ten characters of DateUtils.now() are passed as both the start bound and the
        // end bound of the query.
        RecordSet all = GlobalLogics.getSysSold().getAllSoldByWlNameWebservice(DateUtils.now().substring(0, 10), DateUtils.now().substring(0, 10), DELIVER_IDS);

        int order_count = 0;
        int order_print_count = 0;
        int box_count = 0;
        int box_print_count = 0;

        // Each row adds to all four totals, so with no rows every count stays 0. For example, rows
        // with ORDER_COUNT 3 and 5 give an order count of 8.
        for(Record rec: all)
        {
            order_count += rec.getInt("ORDER_COUNT");
            order_print_count  += rec.getInt("YIDY_ORDER");
            box_count += rec.getInt("YINGTH");
            box_print_count  += rec.getInt("YIDY");
        }

        WebserviceOrder o= new WebserviceOrder();
        o.setOrder_count(order_count);
        o.setOrder_count_print_already(order_print_count);
        o.setBox_count(box_count);
        o.setBox_count_print_already(box_print_count);

        return o;
    }

    @Override
    public WebserviceBoolean updatePackageFlag(@WebParam(name = "value", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String package_code)
    {
        WebserviceBoolean o= new WebserviceBoolean();
        // An empty code returns false and skips the update.
        if (package_code.length() > 0) {
        }
        else {
            o.setResult(false);
            return o;
        }

        // strip quote, ampersand and comma characters from the code before the update
        boolean b = GlobalLogics.getSysSold().updatePackageFlag(package_code.replace("'", "").replace("&", "").replace(",", ""));
        o.setResult(b);

        return o;
    }

    @Override
    public WebserviceUser packageUserLogin(@WebParam(name = "value", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String user_name, String password)
    {
        WebserviceUser o = new WebserviceUser();
        // Empty strings, not nulls, mark a failed login, so callers can read the fields without a
        // null check.
        o.setUSER_NAME("");
        o.setDISPLAY_NAME("");
        o.setUSER_ID("");

        if (user_name.length() > 0 && password.length() > 0)
        {
        }
        else
            return o;

        Record u = GlobalLogics.getUser().getUserByUserName(user_name);

        String p = u.getString("USER_PASSWORD");
        int VERIFY = (int) u.getInt("VERIFY");
        // A wrong password fails. A USER_TYPE 2 user whose VERIFY is 0 also fails, even with the
        // right password.
        if (!p.equals(password) || (u.getInt("USER_TYPE") == 2L && VERIFY == 0))
            return o;

        o.setUSER_NAME(u.getString("USER_NAME"));
        o.setDISPLAY_NAME(u.getString("DISPLAY_NAME"));
        o.setUSER_ID(u.getString("USER_ID"));

        return o;
    }
}
