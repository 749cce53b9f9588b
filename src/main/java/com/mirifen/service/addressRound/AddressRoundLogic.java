package com.mirifen.service.addressRound;

import com.mirifen.basedevss.base.data.RecordSet;

/**
 * Delivery-area checks. An area is a polygon made of stored longitude and latitude rows, grouped
 * by GROUP_ID.
 */
public interface AddressRoundLogic {


    /**
     * Provinces, each with its cities and each city's deliverers.
     */
    RecordSet getDeliverAreaProvince();

    /**
     * Sets the SORT priority of one deliverer in one city. It returns true when any row changed.
     */
    boolean updateCityDeliverLevel(String CITY_ID,String DELIVER_ID,int LEVEL);

    /**
     * Stores one polygon vertex, given as a longitude and latitude pair.
     */
    boolean saveCityDeliver(String DELIVER_ID, String CITY_ID, String GROUP_ID, String LNG, String LAT) ;

    /**
     * Removes all of the deliverer's vertices in the city.
     */
    boolean deleteCityDeliver(String DELIVER_ID, String CITY_ID) ;

    /**
     * 获取指定城市配送商配送区域信息（按GROUP_ID分组）
     * @param deliverId
     * @param CITY_ID
     */
    RecordSet getAllCityDeliver(String deliverId, String CITY_ID);

    /**
     * 根据城市和经纬度获取该城市所有配送商
     * @param CITY_ID 城市ID
     * @param LNG  经度
     * @param LAT  纬度
     * @return 配送商ID
     */
    public String getCityDeliver(String CITY_ID, String LNG, String LAT);

    /**
     * 根据城市和地址判断该城市中是否有配送商能提供服务
     * @param CITY_ID 城市ID
     * @param FULL_ADDRESS 详细地址
     * @return 配送商ID
     */
    public String getCityDeliver(String CITY_ID, String FULL_ADDRESS);
    /**
     * 判断城市配送商是否能到达指定地址
     * @param DELIVER_ID 配送商ID
     * @param CITY_ID 城市ID
     * @param FULL_ADDRESS 详细地址
     */
    public boolean getAddrDeliverIdInArount(String DELIVER_ID, String CITY_ID, String FULL_ADDRESS) ;

    /**
     * 判断订单地址和备货仓库地址是否在同一个电子圈内
     * @param DELIVER_ID
     * @param CITY_ID
     * @param KW_ID
     * @param FULL_ADDRESS
     */
    boolean checkKwAndAddressInArount(String DELIVER_ID, String CITY_ID, String KW_ID, String FULL_ADDRESS);

    /**
     * 根据城市电子圈判断订单地址和备货仓库地址是否在同一个电子圈内
     * @param DELIVER_ID
     * @param CITY_ID
     * @param orderLocation
     * @param kwLocation
     */
    boolean checkCompareResultByKWLocationAndOrderLocation(String DELIVER_ID, String CITY_ID, String orderLocation, String kwLocation);
    /**
     * 根据详细地址获取经纬度信息
     * @param FULL_ADDRESS
     */
    String getLocationByFullAddress(String FULL_ADDRESS);


    /**
     * 判断指定地址是否在配送商的配送区域内
     * @param address
     */
    boolean checkDeliverInAround(String DELIVER_ID, String CITY_ID, String address);
}
