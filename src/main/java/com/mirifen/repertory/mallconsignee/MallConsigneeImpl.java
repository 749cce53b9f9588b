/*
 * Stores and reads a customer's delivery addresses in the customer address table, and turns
 * coordinates or address text into area data through outside geocoding HTTP services. Most write
 * methods (add, update, delete, last-time and default updates) run a check or an SQL statement
 * and, on success, remove the per-user cache entry named by getConsigneeKey. Reads go through the
 * four-argument getConsigneeAddressList, which queries the user's rows newest LAST_TIME first,
 * marks each with ENABLE and OPEN_CITY_STATUS from the area logic, and stores the list under that
 * same key when it has rows. getConsigneeAddress and getLastConsigneeAddress search or take the
 * first row of that list, while the default and by-id lookups query the table directly.
 */
package com.mirifen.repertory.mallconsignee;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_customer_address;
import com.mirifen.enums.CacheItemConstants;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Gets its SQL executors and the insertIdentity, updateIdentity, deleteIdentity and queryEntity
 * helpers from SQLExecutorBase.
 */
public class MallConsigneeImpl extends SQLExecutorBase implements
		MallConsigneeLogic, Initializable {

	/**
	 * Cache key shared by the whole class: the list read writes under it, and every successful
	 * write except erpDeleteConsigneeAddress removes it.
	 */
	private static String getConsigneeKey(String userId) {
		return "mirifen_consignee_" + userId;
	}

	// escapes backslashes and single quotes for use inside a quoted SQL literal; null stays null
	private static String sqlEscape(String value) {
		// Example: O'Brien becomes O''Brien and a\b becomes a\\b, so the value can sit between
		// single quotes in the SQL strings built below.
		return StringUtils.replace(StringUtils.replace(value, "\\", "\\\\"), "'", "''");
	}

	/**
	 * Fills in the customer id from the context when it is absent, stamps LAST_TIME with now and
	 * sets ISDEFAULT to 0, so an address added here never starts as the default. The id is
	 * generated only after checkAddConsignee passes, and the dynamic data joins address and house
	 * number with a space, so Main Rd and 12 give Main Rd 12.
	 */
	@Override
	public ServiceResult addConsigneeAddress(Context cxt, t_mall_customer_address address) {
		String userId = cxt.getUser_id();
		if (address.getCustomerId() == null || "".equals(address.getCustomerId())) {
			address.setCustomerId(userId);
		}
		address.setLastTime(Timestamp.valueOf(DateUtils.now()));
		address.setIsdefault(0);
		ServiceResult result = MallConsigneeCheck.getConsigneeCheck().checkAddConsignee(address);
		if (result.success()) {
			String addrId = Long.toString(RandomUtils.generateId()); //new ID
			address.setAddrId(addrId);
			result = insertIdentity(t_mall_customer_address.class, address);
			if (result.success()) {
				Record r = new Record();
				r.put("ADDR_ID", address.getAddrId());
				r.put("CONSIGNEE_NAME", address.getConsigneeName());
				r.put("CONSIGNEE_PHONE", address.getConsigneePhone());
				r.put("ADDRESS", address.getAddress() + ' ' + address.getHousenum());
				r.put("ADDRESS_TYPE", address.getAddressType());
				result.setDynamicData(r);
				SpyMemcachedUtil.getInstance().remove(getConsigneeKey(userId));
			}
		}

		// mq 开始---------------------
		Map<String,Object> MessageBody= new HashMap<String,Object>();
		// The event is sent on every call, also when the check or insert failed; in that case the
		// address holds no id generated by this call.
		MessageBody.put("userId",userId);
		MessageBody.put("address",address);
		MessageQueue.getInstance().send(SensorsEventConstant.addAddress,MessageBody);
		// mq 结束---------------------

		return result;
	}
	/**
	 * Writes a map of every editable column by ADDR_ID. Province, city and area ids must be
	 * non-null because intValue is called on them. LAST_TIME is reset to now, which moves this
	 * address to the head of the list.
	 */
	@Override
	public ServiceResult updateConsigneeAddress(Context cxt, t_mall_customer_address address) {
		String userId = cxt.getUser_id();
		if (address.getCustomerId() == null || "".equals(address.getCustomerId())) {
			address.setCustomerId(userId);
		}
		ServiceResult result = MallConsigneeCheck.getConsigneeCheck().checkUpdateConsignee(address);
		if (result.success()) {
			Map<String, String> map = new HashMap<>();
			map.put(t_mall_customer_address.fields.addrId, address.getAddrId());
			map.put(t_mall_customer_address.fields.consigneeName, address.getConsigneeName());
			map.put(t_mall_customer_address.fields.provinceId, Long.toString(address.getProvinceId().intValue()));
			map.put(t_mall_customer_address.fields.cityId, Long.toString(address.getCityId().intValue()));
			map.put(t_mall_customer_address.fields.areaId, Long.toString(address.getAreaId().intValue()));
			map.put(t_mall_customer_address.fields.provinceName, address.getProvinceName());
			map.put(t_mall_customer_address.fields.cityName, address.getCityName());
			map.put(t_mall_customer_address.fields.areaName, address.getAreaName());
			map.put(t_mall_customer_address.fields.address, address.getAddress());
			map.put(t_mall_customer_address.fields.housenum, address.getHousenum());
			map.put(t_mall_customer_address.fields.longitude, address.getLongitude());
			map.put(t_mall_customer_address.fields.latitude, address.getLatitude());
			map.put(t_mall_customer_address.fields.consigneePhone, address.getConsigneePhone());
			map.put(t_mall_customer_address.fields.lastTime, DateUtils.now());
			map.put(t_mall_customer_address.fields.addressType, String.valueOf(address.getAddressType()));
			map.put(t_mall_customer_address.fields.isdefault, String.valueOf(address.getIsdefault()));
			map.put(t_mall_customer_address.fields.addrStreet, String.valueOf(address.getAddrStreet()));
			result = updateIdentity(t_mall_customer_address.class, address.getAddrId(), map);
			if (result.success()) {
				Record r = new Record();
				r.put("ADDR_ID", address.getAddrId());
				r.put("CONSIGNEE_NAME", address.getConsigneeName());
				r.put("CONSIGNEE_PHONE", address.getConsigneePhone());
				r.put("ADDRESS", address.getAddress() + ' ' + address.getHousenum());
				r.put("ADDRESS_TYPE", address.getAddressType());
				r.put("AREA_ID", address.getAreaId());
				result.setDynamicData(r);
				SpyMemcachedUtil.getInstance().remove(getConsigneeKey(userId));
			}
		}
		return result;
	}
	@Override
	public ServiceResult deleteConsigneeAddress(Context cxt, String addrId) {
		String userId = cxt.getUser_id();
		ServiceResult result = MallConsigneeCheck.getConsigneeCheck().checkDeleteConsignee(userId,addrId);
		if (result.success()) {
			result = deleteIdentity(t_mall_customer_address.class, addrId);
			if (result.success()) {
				// Once the row is gone, the newest remaining address, the first row of the list
				// ordered by LAST_TIME descending, is returned as dynamic data. Its ADDRESS joins
				// ADDRESS and HOUSENUM with a space.
				Record address = getLastConsigneeAddress(cxt);
				Record r = new Record();
				r.put("ADDR_ID", address.getString("ADDR_ID"));
				r.put("CONSIGNEE_NAME", address.getString("CONSIGNEE_NAME"));
				r.put("CONSIGNEE_PHONE", address.getString("CONSIGNEE_PHONE"));
				r.put("ADDRESS", address.getString("ADDRESS") + ' ' + address.getString("HOUSENUM"));
				r.put("ADDRESS_TYPE", address.getString("ADDRESS_TYPE"));
				r.put("PROVINCE_ID",address.getString("PROVINCE_ID"));
				r.put("CITY_ID",address.getString("CITY_ID"));
				r.put("AREA_ID",address.getString("AREA_ID"));
				result.setDynamicData(r);
				// Runs after the reread above, which stores the list under this key, so the entry
				// written by that reread is dropped as well.
				SpyMemcachedUtil.getInstance().remove(getConsigneeKey(userId));
			}
		}
		return result;
	}

	/**
	 * Deletes by id alone, with no user context, and leaves the per-user cache entry in place.
	 */
	@Override
	public ServiceResult erpDeleteConsigneeAddress(String addrId){
		ServiceResult r = deleteIdentity(t_mall_customer_address.class, addrId);
		return r;
	}

	/**
	 * Only an isCache of "10" from the context is passed on; any other value becomes "". The
	 * channel is fixed at "1" and orderProType at 1.
	 */
	@Override
	public RecordSet getConsigneeAddressList(Context cxt) {
		String isCache = "";
		if ("10".equals(cxt.getIsCache())) {
			isCache = "10";
		}
		return getConsigneeAddressList(cxt, "1", isCache, 1);
	}

	@Override
	public RecordSet getConsigneeAddressList(Context cxt, String channelId, String isCache,int orderProType) {
		String userId = cxt.getUser_id();
		CacheItemType cacheItemType = cxt.getCacheItemType();

		// An empty user id returns an empty set without querying the database.
		if (userId.isEmpty())
			return new RecordSet();

		// isCache "10" switches openStatus to 1 and overrides the caller's orderProType with 2 for
		// every area lookup below.
		int openStatus = 0;
		if(isCache.equals("10")){
			openStatus = 1;
			orderProType = 2;
		}
		RecordSet rs = null;
		if (rs == null || rs.size() == 0) {
			String sql = "select * from " + t_mall_customer_address.tableName + " where CUSTOMER_ID='" + sqlEscape(userId) + "' ORDER BY LAST_TIME DESC";
		    rs = getSqlExecutor_Read().executeRecordSet(sql, null);
			for(Record r :rs){
				// ENABLE is 0 when no area record comes back, and 0 for an open-city area when
				// isCache equals the long-period-buy type value and orderProType is 1; every other
				// case gives 1. Example: isCache "10" has already forced orderProType to 2, so an
				// open-city area gets ENABLE 1 at this step.
				Record areas = GlobalLogics.getMallCommonLogic().getEnableArea(((int) r.getInt("AREA_ID")),openStatus,orderProType);
				if(areas.size()==0){
					r.put("ENABLE",0);
				}
				else {
					if(areas.getInt("OPEN_CITY_STATUS") == 1){   //在开通城市列表
						String bindCode = cacheItemType==null?"":cacheItemType.getBindCode();
						if(isCache.equals(String.valueOf(CacheItemConstants.buyCacheKeyType.longPeriodBuy)) &&orderProType==1){
							r.put("ENABLE",0);
						}else{
							r.put("ENABLE",1);
						}
					}
					else{
						r.put("ENABLE",1);
					}

				}
				r.put("OPEN_CITY_STATUS",areas.getInt("OPEN_CITY_STATUS"));

				// boss地址库 判断是否是便捷达区域(极速达 加急单两个都要加此判断)
				if(StringUtils.isNotEmpty(channelId) && "128".equals(channelId)){
					// Only for channel "128": checkDeliverInAround receives "69", the row's
					// CITY_ID (default "0") and the province, city, area and address text joined
					// with no separator. isspeedup is "1" only when that check passes and the area
					// is not an open city. An open-city area is then forced to ENABLE 0,
					// overriding the value set above.
					Boolean isin = GlobalLogics.getAddressRoundLogic().checkDeliverInAround("69",
							r.getString("CITY_ID", "0"),
							r.getString("PROVINCE_NAME", "")+r.getString("CITY_NAME", "")+r.getString("AREA_NAME", "")+ r.getString("ADDRESS", ""));
					if(isin && areas.getInt("OPEN_CITY_STATUS") != 1){				//是区域性切能卖 , 是这个渠道,并且刚好是这个省
						r.put("isspeedup","1");
					}else{
						r.put("isspeedup","0");
					}
					if(areas.getInt("OPEN_CITY_STATUS") == 1){
						r.put("ENABLE",0);
					}
				}
			}

			if (rs.size() > 0) {
				// The list is stored under the user key only when it has rows, so an empty result
				// leaves no cache entry.
				SpyMemcachedUtil.getInstance().put(getConsigneeKey(userId), rs, 864000);
			}
		}
		return rs;
	}

	@Override
	public Record getDefaultConsigneeAddress(Context cxt) {
		String userId = cxt.getUser_id();
		// Takes at most one row with ISDEFAULT=1. updateAddressDefault clears the user's other
		// defaults before setting one.
		String sql = "select * from " + t_mall_customer_address.tableName + " where CUSTOMER_ID='" + sqlEscape(userId) + "' and ISDEFAULT=1 LIMIT 0,1";
		return getSqlExecutor_Read().executeRecord(sql, null);
	}

	@Override
	public Record getLastConsigneeAddress(Context cxt) {
		// The list is ordered by LAST_TIME descending, so this is the most recently added, edited
		// or touched address (see updateAddressLastTime).
		RecordSet rs = getConsigneeAddressList(cxt);
		return rs.getFirstRecord();
	}

	@Override
	public Record getLastConsigneeAddress(Context cxt,String channelId,CacheItemType cacheItemType,int orderProType) {
		// The cache item type is set on the context before the list read, which reads it back. Its
		// type id becomes the isCache value, so a type id of 10 takes the openStatus 1 path.
		// cacheItemType must be non-null.
		cxt.setCacheItemType(cacheItemType);
		RecordSet rs = getConsigneeAddressList(cxt,channelId,String.valueOf(cacheItemType.getTypeId()),orderProType);
		return rs.getFirstRecord();
	}

	@Override
	public Record getConsigneeAddress(Context cxt, String addrId) {
		RecordSet rs = getConsigneeAddressList(cxt);
		Record r = rs.find("ADDR_ID", addrId);
		// An id that is not in this user's list gives an empty Record rather than null, so
		// addresses of other customers are never returned here.
		if (r == null) r = new Record();
		return r;
	}

	@Override
	public Record getConsigneeAddress(Context cxt, String addrId,String channelId,String isCache,int orderProType) {
		RecordSet rs = getConsigneeAddressList(cxt,channelId,isCache,orderProType);
		Record r = rs.find("ADDR_ID", addrId);
		if (r == null) r = new Record();
		return r;
	}

	@Override
	public Record getConsigneeAddress(String customerId, String addrId) {
		// Builds a Context holding only the customer id, so the list read uses whatever cache flag
		// a new Context reports.
		Context ctx = new Context();
		ctx.setUser_id(customerId);
		RecordSet rs = getConsigneeAddressList(ctx);
		Record r = rs.find("ADDR_ID", addrId);
		if (r == null) r = new Record();
		return r;
	}

	@Override
	public Record getCustomerLocation(String customerId) {
		t_mall_customer customer = queryEntity(t_mall_customer.class, customerId,true,300);
		if(customer == null){
			return null;
		}
		try {

			// positionX is sent before positionY in the location parameter. Empty coordinates
			// return null; a null one throws inside the try and also ends in null.
			String x = customer.getPositionX();
			String y = customer.getPositionY();
			if(x.isEmpty() || y.isEmpty()){
				return null;
			}
			String ak = "YOUR_BAIDU_AK";
			String url = GlobalConfig.get().getString("baidu.geocoder.url", "http://api.map.baidu.com/geocoder/v2/") + "?ak=" + ak + "&location=" + x + "," + y + "&output=json&pois=1";
			String json = HttpRequest.httpsPost(url, "");
			Record r = JsonUtils.fromJson(json,Record.class);
			// A non-zero state means the lookup failed. Otherwise result.addressComponent.adcode
			// goes to getProvinceCityAreaId for the province, city and area ids. Any exception,
			// such as a failed cast or a missing key in the response, returns null.
			if (r.getInt("state") != 0) {
				return null;
			}
			LinkedHashMap map = (LinkedHashMap)r.get("result");
			LinkedHashMap addressComponent = (LinkedHashMap)map.get("addressComponent");
			String areaId = addressComponent.get("adcode").toString();
			return GlobalLogics.getMallCommonLogic().getProvinceCityAreaId(areaId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Record getLocationByLngLat(String lng, String lat) {
		try {
			if(lng.isEmpty() || lat.isEmpty()){
				return null;
			}
			String ak = "YOUR_BAIDU_AK";
			// Unlike getCustomerLocation, the location parameter puts lat before lng.
			String url = GlobalConfig.get().getString("baidu.geocoder.url", "http://api.map.baidu.com/geocoder/v2/") + "?ak=" + ak + "&location=" + lat + "," + lng + "&output=json&pois=1";
			String json = HttpRequest.httpsPost(url, "");
			Record r = JsonUtils.fromJson(json,Record.class);
			if (r.getInt("state") != 0) {
				return null;
			}
			LinkedHashMap map = (LinkedHashMap)r.get("result");
			LinkedHashMap addressComponent = (LinkedHashMap)map.get("addressComponent");
			String areaId = addressComponent.get("adcode").toString();
			Record rec = GlobalLogics.getMallCommonLogic().getProvinceCityAreaId(areaId);
			// Adds street and street number, joined with no separator, under the key address.
			rec.put("address",addressComponent.get("street").toString()+addressComponent.get("street_number").toString());
			return rec;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public ServiceResult updateAddressLastTime(String customerId,String addrId) {
		ServiceResult result = new ServiceResult();
		try{
			// Setting LAST_TIME to now moves this address to the head of the list, so
			// getLastConsigneeAddress returns it. Exceptions are printed, and the result created
			// above is returned unchanged.
			String sql = "update t_mall_customer_address set LAST_TIME='" +
					DateUtils.now() + "' where ADDR_ID='" + sqlEscape(addrId) + "'";
			result = getSqlExecutorExtend().updateWithTrans(sql);
			if(result.success()){
				SpyMemcachedUtil.getInstance().remove(getConsigneeKey(customerId));
			}
		}catch (Exception e){
			e.printStackTrace();
		}


		return result;
	}
	@Override
	public Boolean updateAddressDefault(String user_id,String addr_id){
		// Clears every default of the user, then sets the given address. The two statements run in
		// separate transactions, and only the second result decides the cache removal and the
		// return value.
		String sql = "update t_mall_customer_address set ISDEFAULT='0' where CUSTOMER_ID='" +
				sqlEscape(user_id) + "'";
		ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);
		String sql2 = "update t_mall_customer_address set ISDEFAULT='1' where ADDR_ID='" +
				sqlEscape(addr_id) + "' and CUSTOMER_ID='" + sqlEscape(user_id) + "'";
		result = getSqlExecutorExtend().updateWithTrans(sql2);
		if(result.success()){
			SpyMemcachedUtil.getInstance().remove(getConsigneeKey(user_id));
		}
		return  result.success();
	}

	@Override
	public Record getCustomerAddressById(String addr_id){
		// Looks up by ADDR_ID alone, whatever the customer. No match gives an empty Record,
		// otherwise the first row.
		String sql = "select * from "+t_mall_customer_address.tableName+" where ADDR_ID='"+sqlEscape(addr_id)+"'";
		RecordSet rs = getSqlExecutor().executeRecordSet(sql, null);
		return rs.size() == 0 ? new Record() : rs.get(0);
	}

	@Override
	public String[] amapGEO(String address,String city) {
		// Stays a two-element array of nulls unless the response has status 1 and a count above 0.
		// In that case it is replaced by the first geocode's location split on commas. A null
		// address or any exception leaves the current array.
		String[] pois = new String[2];
		try{

			if(!address.isEmpty()){
				String key = "YOUR_AMAP_KEY";
				String url = GlobalConfig.get().getString("geo.map.api.url", "http://restapi.amap.com/v3/geocode/geo") + "?key=" + key + "&address=" + address +(StringUtils.isNotEmpty(city)?"&city="+city:"") + "&output=JSON";
				String json = HttpRequest.get(url, "");
				Record r = JsonUtils.fromJson(json,Record.class);
				if (r.getInt("status") == 1 && r.getInt("count")>0) {
					LinkedHashMap map = ((List<LinkedHashMap>)r.get("geocodes")).get(0);
					String lnglat = (String)map.get("location");
					pois = lnglat.split(",");
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return pois;
	}
}
