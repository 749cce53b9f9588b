/*
 * Declares shared channel lookups: products, users, delivery records and regions, with provinces,
 * cities and areas looked up by id or by name. It also declares inventory release for an order and
 * administrative deletion of orders, partners and persons.
 */
package com.mirifen.repertory.channel;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface CommonLogic {
	RecordSet query_product( String cateCode, String proName );
	
	RecordSet query_product_erp_show(String cataCode, String proName);

	RecordSet query_partner_nodePerson_by_nodeId(String nodeId);
	
	String getCityId_by_name(String cityName);

	int getReallyBoxProCount(String proNo,int orderCount,int boxsize,String nodeId);

	Record query_city_by_cityId(String cityId);

	Record query_city_by_cityName(String cityName);

	Record query_area_by_name(String areaName);

	Record query_province_by_name(String provinceName);

	Record query_user_by_userId(String userId);

	RecordSet query_t_mall_deliver();

	RecordSet query_city(String proId);

	Record query_area_by_areaId(String areaId);

	RecordSet query_area(String cityId);

	RecordSet query_province();

	Record query_province_by_provinceId(String provinceId);

	/**
	 * Returns a plain success flag, while the three administrative deletions below return a
	 * ServiceResult.
	 */
	boolean freeInventory(String orderId);

	ServiceResult adminDeleteOrder(String orderId);

	ServiceResult adminDeletePartner(String partnerId);

	ServiceResult adminDeletePerson(String personId);
}
