/*
 * Declares shared services used across the mall. These are dictionary types and entries, province,
 * city and area lists with JSON and JS builds, and per-order product inventory checks with lock
 * and unlock. They also include gift balance use and cancellation, counters, URL records, module
 * building and SMS codes. It extends ImportOrderInventoryLock, so any implementation must also
 * satisfy that contract. Results are returned as Record or RecordSet rows, ServiceResult outcomes,
 * entity objects, strings or primitives.
 */
package com.mirifen.repertory.mallcommon;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.webmethod.DirectResponse;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderCreateEntity;
import com.mirifen.entity.t_mall_dictionary;
import com.mirifen.entity.t_mall_dictionary_type;
import com.mirifen.entity.t_mall_url;
import com.mirifen.entity.t_sys_city;
import com.mirifen.entity.t_sys_province;
import com.mirifen.enums.CustomerConstants;
import com.mirifen.repertory.hooks.ImportOrderInventoryLock;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;

/**
 * t_mall_dictionary_type 相关 ， 没有 模块， 直接在基础模块
 *
 * 其他公共方法
 */
public interface MallCommonLogic extends ImportOrderInventoryLock {


    RecordSet getAllDictionaryType();

    Record getDictionayType(int typeId);

    RecordSet getDictionayByTypeId(int typeId);

    /**
     * Two lookups share this name: one by dictionary id, one by type id plus code.
     */
    Record getDictionay(int mallDictionayId );

    Record getDictionay(int typeId, String code);

    ServiceResult updateDictionaryStatus(int mallDictionaryId, String status);

    ServiceResult updateDictionarySort(int id, String operate, int typeId);

    Record getDictionayByName(String typeCode, String name);

    /**
     * The single String argument selects which counter to advance. It is named order_shipout_doc
     * as it stands.
     */
    String getNextCounter(String order_shipout_doc);

    int getProductInventory(String batchId, String productId, Date entryDate, int type ,int quality);

    /**
     * Two existence checks. One is for a single product and batch, and the other is for an order's
     * whole group product list with a delivery date string, warehouse and creation date.
     */
    boolean existsProductInventory(String orderId, String batchId, Integer productId, Date entryDate, int quality, int type);

    boolean existsProductInventory(String orderId, List<GroupProductEntity> groupProducts, String deliverDate, String warehouse, Date createDate, int quality, int type );

    /**
     * lockProductInventory and unlockProductInventory form a pair keyed by order id and the int
     * type. Unlock takes no batch or quantity, so it must find the locks by order id and type
     * alone.
     */
    ServiceResult lockProductInventory(String batchId, String orderId, OrderCreateEntity effectiveOrder, int quality, int type );

    boolean unlockProductInventory(String orderId, int type);

    String getAllAreaJsonList(int countryId);

    RecordSet getEnableAllAreaList(int cityId);


     //运营转换区域id
    RecordSet getEnableAllAreaList(int cityId,int ayID);
    /**
     * Overloaded by a single-argument form taking only a province id.
     */
    RecordSet getEnableAllCityList(int countryId, int provinceId, int isOpen);

    /**
     * 获取国家下所有有效省份
     * @param countryId
     * @param status
     * @return
     */
    RecordSet getEnableAllProvinceList(int countryId, int status);


    boolean updateAreaStatus(int cityId, int isOpen, int dcId);

    Record getArea(int cityId);

    Record getArea(String provinceId, String cityName);

    String getEnableAreaJsonList(int countryId);

    Record getProvinceCityAreaId(String name);

    RecordSet getEnableAllDc();

    RecordSet getAreaDcByDcId(String name);

    boolean updateAreaDc(String name, int cityId, int app, int pc, int wap, int type);

    String saveImage(FileItem uploadItem);

    t_sys_city getEnableCityByCityId(int cityId);

    t_sys_province getProvince(int cityId);

    DirectResponse updateJsCssVersion();

    /**
     * Takes an array of strings and reports success as a boolean.
     */
    boolean updateImageVersion(String[] data);

    String getEnableProvinceCityAreaJsList(int countryId, String status);

    RecordSet getEnableAllCityList(int provinceId);


    String buildCityJs(int provinceId);

    int getCityIdByCityName(String cityName);

    String getCityNameByCityId(int cityId);

    /**
     * Gift balance is a float per customer. useGiftBalance and cancelGiftBalance both take an
     * order id and a float amount, so a cancel is matched to a prior use by order.
     */
    float getGiftBalance(String customerId);

    ServiceResult useGiftBalance(String customerId, String order_id, float amount);

    ServiceResult cancelGiftBalance(String memberId, String orderId, float balancePayAmount);

    /**
     * Unlike cancelGiftBalance, the amount here is a boxed Float and may be null, and a reason and
     * remark are also recorded.
     */
    ServiceResult cancleOrderRefundGift(String orderId, String reason, String customerId, String remark,Float payAmount);

    ServiceResult publishWechatWeb(int pid, String areaHtml);

    Boolean isVip(String customerId);

    Record getEnableArea(int provinceId, int cityId,int areaId);

    RecordSet getMiniProgramEnableAreaJsonList(int countryId);

    void updateHtmltest();

    /**
     * One form deletes by dictionary id and type id, the other by dictionary id alone. Both return
     * a Record.
     */
    Record deleteDictionary(int mallDictionaryId , int mallDictionaryTypeId);

    Record deleteDictionary(int mallDictionaryId);

    Record addDictionaryType(t_mall_dictionary_type dictionaryType);

    Record addDictionary(t_mall_dictionary mallDictionary);



    /**
     * Takes a counter name, an int value, menaCode and an admin id, returning the outcome as a
     * Record.
     */
    Record memcacheCounter(String counterName, int value, int menaCode, int adminId );

    Record updateCityOpenStatus(int adminId, int cityId, int provinceId);

    Record clearTestDevelop(int adminId);

    String getDictionayName(int typeId, String code);

    String getEnableDictionayName(int typeId, String code);

    RecordSet getEnableDictionayByTypeId(int typeId);

    Record getUserInfo(String userId);

    RecordSet getJobExtendClass(Class<?> jobClass);

    ServiceResult buildModule(Record jsonObject, int type);

    /**
     *  合并客户余额
     * @param fromId 子客户Id
     * @param toId  母客户Id
     * @return boolean
     */
    boolean mergeCustomerBalance(String fromId, String toId);

    boolean existsUserModByName(String moduleName, String model);

    Record getEnableAreaJsonListV2(int countryId);

    ServiceResult insertMallUrl(String code, String url, String remark);

    t_mall_url getMallUrl(String code);

    Record getCityAreaStatus(String districtsName);

    /**
     * Needs the live servlet request alongside the send type, the phone number and the int
     * validDate7.
     */
    Record sendSMSCode(HttpServletRequest request, CustomerConstants.SendMobileValidateType submitOrderVerify,
                       String phoneMob, int validDate7);

    void textMessageProccess(String phone,String text);
}
