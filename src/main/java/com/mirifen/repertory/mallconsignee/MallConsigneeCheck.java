/*
 * Validates a customer's delivery address before it is added, updated or deleted. Each check
 * appends a message to a ServiceResult instead of stopping, so one call can report several
 * problems. checkBaseConsignee runs field checks plus a province-city-area join query and, on a
 * match, writes the looked-up names onto the passed entity. The add and update checks run it first
 * and then query existing rows. One shared instance is created lazily through getConsigneeCheck.
 */
package com.mirifen.repertory.mallconsignee;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.common.FieldMap;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_customer_address;

import java.util.HashMap;
import java.util.Map;

public class MallConsigneeCheck extends SQLExecutorBase
{

    /**
     * volatile makes the double-checked locking below publish a fully constructed instance to
     * other threads.
     */
    private static volatile MallConsigneeCheck consigneeCheck;

    private MallConsigneeCheck()
    {
    }

    public static MallConsigneeCheck getConsigneeCheck()
    {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating one.
        if (consigneeCheck == null)
        {
            synchronized (MallConsigneeCheck.class)
            {
                if (consigneeCheck == null)
                {
                    consigneeCheck = new MallConsigneeCheck();
                }
            }
        }
        return consigneeCheck;
    }

    /**
     * Calls length() and isEmpty() directly on name, phone, address and postcode, so a null in any
     * of them throws rather than adding a message. Checks do not short-circuit: an empty name and
     * an empty phone yield two messages.
     */
    public ServiceResult checkBaseConsignee(t_mall_customer_address consignee)
    {
        ServiceResult res = new ServiceResult();
        //检查收货人
        if (consignee.getConsigneeName().length() > 20)
        {
            res.addErrorMessage("收货人姓名超长");
        }
        if (consignee.getConsigneeName().length() == 0)
        {
            res.addErrorMessage("收货人姓名不能空");
        }
        //检查电话
        if (consignee.getConsigneePhone().length() > 20)
        {
            res.addErrorMessage("电话超长");
        }
        if (consignee.getConsigneePhone().length() == 0)
        {
            res.addErrorMessage("电话不能空");
        }
        //检查省市区ID
        if (consignee.getProvinceId() == null || consignee.getProvinceId() == -1)
        {
            res.addErrorMessage("省份必须选择");
        }
        if (consignee.getCityId() == null || consignee.getCityId() == -1)
        {
            res.addErrorMessage("城市必须选择");
        }
        if (consignee.getAreaId() == null || consignee.getAreaId() == -1)
        {
            res.addErrorMessage("区县必须选择");
        }
        //检查省市区名字是否与ID 对应
        String sql = "select t1.province_name," +
                "t2.city_name," +
                "t3.area_name from t_sys_province t1 " +
                "inner join t_sys_city t2 on t1.PROVINCE_ID=t2.PROVINCE_ID " +
                " inner join t_sys_area t3 on t2.CITY_ID=t3.CITY_ID " +
                " where t1.PROVINCE_ID=" + consignee.getProvinceId() + " and t2.CITY_ID=" + consignee.getCityId() + " and t3.AREA_ID=" + consignee.getAreaId();
        // The query runs even when an id check above failed. A null id becomes the text null in
        // the SQL, which no row equals, so the mismatch message is added too.
        Record city = getSqlExecutor().executeRecord(sql, 300);
        // On a match the entity's names are overwritten from the database, even if other checks
        // failed, so the caller's object changes either way.
        if (city.size() <= 0)
        {
            res.addErrorMessage("省市区选择不对应");
        } else
        {
            consignee.setProvinceName(city.getString("province_name"));
            consignee.setCityName(city.getString("city_name"));
            consignee.setAreaName(city.getString("area_name"));
        }
        //地址
        if (consignee.getAddress().length() > 255)
        {
            res.addErrorMessage("地址长度超过最大长度");
        }
        if (consignee.getAddress().length() == 0)
        {
            res.addErrorMessage("地址不能为空");
        }
        //检查邮编
        if(!consignee.getPostcode().isEmpty()&& consignee.getPostcode().length()!=6){
            res.addErrorMessage("邮编必须6位");
        }
        return res;
    }

    public ServiceResult
    checkAddConsignee(t_mall_customer_address consignee)
    {
        //基础校验
        ServiceResult res = checkBaseConsignee(consignee);
        //检查收货人是否已满
        Map<String, String> existsMap = FieldMap.getMap(t_mall_customer_address.fields.customerId, consignee.getCustomerId());
        // Counts every address row stored for this customer and compares that count with 100.
        if (existsRows(t_mall_customer_address.class, existsMap) > 100)
        {
            res.addErrorMessage("每个客户最多保存100个收货地址");
        }
        //检查收货人地址是否已存在
        existsMap = new HashMap<String, String>();
        existsMap.put(t_mall_customer_address.fields.customerId, consignee.getCustomerId());
        existsMap.put(t_mall_customer_address.fields.provinceId, String.valueOf(consignee.getProvinceId()));
        existsMap.put(t_mall_customer_address.fields.cityId, String.valueOf(consignee.getCityId()));
        existsMap.put(t_mall_customer_address.fields.areaId, String.valueOf(consignee.getAreaId()));
        existsMap.put(t_mall_customer_address.fields.address, consignee.getAddress());
        existsMap.put(t_mall_customer_address.fields.consigneeName, consignee.getConsigneeName());
        existsMap.put(t_mall_customer_address.fields.consigneePhone, consignee.getConsigneePhone());

        if (exists(t_mall_customer_address.class, existsMap))
        {
            res.addErrorMessage("该收货地址已经存在");
        }
        return res;
    }

    public ServiceResult checkUpdateConsignee(t_mall_customer_address consignee)
    {
        //基础校验
        ServiceResult res = checkBaseConsignee(consignee);
        String addrId = consignee.getAddrId();
        // An empty id returns at once with the base messages kept, skipping the ownership query. A
        // null id throws here.
        if (addrId.isEmpty())
        {
            res.addErrorMessage("收货地址错误");
            return res;
        }
        //检查这个ID是否存在
        Map<String, String> map = new HashMap<>();
        map.put(t_mall_customer_address.fields.addrId, addrId);
        map.put(t_mall_customer_address.fields.customerId, consignee.getCustomerId());
        // Both id and customer must match, so an address id belonging to another customer is
        // reported as not existing.
        if (!exists(t_mall_customer_address.class, map))
        {
            res.addErrorMessage("当前客户不存在该地址信息");
        }
        return res;
    }

    /**
     * Does not run checkBaseConsignee. An empty addrId does not return early, so the ownership
     * query still runs and both messages can be added.
     */
    public ServiceResult checkDeleteConsignee(String customerId, String addrId)
    {
        ServiceResult res = new ServiceResult();
        //检查addrID 为空
        if (addrId.isEmpty())
        {
            res.addErrorMessage("收货地址错误");
        }
        //看该customerId 下是否存在该addrId
        Map<String, String> map = new HashMap<>();
        map.put(t_mall_customer_address.fields.addrId, addrId);
        map.put(t_mall_customer_address.fields.customerId, customerId);
        if (!exists(t_mall_customer_address.class, map))
        {
            res.addErrorMessage("当前客户不存在该地址信息");
        }
        return res;
    }
}
