/*
 * Declares the delivery-address operations open to callers: adding, editing and deleting a
 * customer's addresses, listing them and picking one by id, default or recency, setting the
 * default and the last-used time, and turning coordinates or address text into area data.
 */
package com.mirifen.repertory.mallconsignee;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.t_mall_customer_address;

public interface MallConsigneeLogic {

	/**
	 * 添加收货地址
	 */
	ServiceResult addConsigneeAddress(Context cxt, t_mall_customer_address address);

	/**
	 * 修改收货地址
	 */
	ServiceResult updateConsigneeAddress(Context cxt, t_mall_customer_address address);

	/**
	 * 删除收货地址
	 */
	ServiceResult deleteConsigneeAddress(Context cxt, String addrId);

	ServiceResult erpDeleteConsigneeAddress(String addrId);

	/**
	 * 获取收货地址列表
	 */
	RecordSet getConsigneeAddressList(Context cxt);

	/**
	 * isCache "10" forces the open-status and order-type path of the list read; other values keep
	 * the given orderProType.
	 */
	RecordSet getConsigneeAddressList(Context cxt, String channelId, String isCache,int orderProType);
	/**
	 * 获取收货地址
	 */
	Record getConsigneeAddress(Context cxt, String addrId);
	/**
	 * 获取默认收货地址
	 * */
	Record getDefaultConsigneeAddress(Context context);

	/**
	 * 获取最后收货地址
	 */
	Record getLastConsigneeAddress(Context cxt);

	/**
	 * 获取用户定位地址
	 */
	Record getCustomerLocation(String customerId);
	/**
	 * 经纬度获取地址
	 * @param lng 经度
	 * @param lat  纬度
	 */
	Record getLocationByLngLat(String lng,String lat);

	ServiceResult updateAddressLastTime(String customerId,String addrId);

	/**
	 * Returns whether the step that marks the given address as default succeeded.
	 */
	Boolean updateAddressDefault(String user_id, String addr_id);

	Record getCustomerAddressById(String addr_id);
	/**
	 * 高德地图地址正地理编码
	 * @param address 地址信息
	 */
	String[] amapGEO(String address,String city);

	Record getLastConsigneeAddress(Context cxt,String channelId,CacheItemType cacheItemType,int orderProType);

	Record getConsigneeAddress(Context cxt, String addrId,String channelId,String isCache,int orderProType);
	/**
	 * Looks up one address by customer id without a request context; an unknown id gives an empty
	 * Record.
	 */
	Record getConsigneeAddress(String customerId, String addrId);
}
