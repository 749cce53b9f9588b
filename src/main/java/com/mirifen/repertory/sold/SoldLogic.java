/*
 * Declares a service contract with no implementation for order data. Every member is an abstract
 * method. Callers pass order numbers, product ids, date strings, status codes, paging values and
 * often a Context. They get back Record, RecordSet, primitive, String, List or Map results. Data
 * and control flow belong entirely to whatever class implements the interface; nothing here holds
 * state or requires a call order. Dates, ids and statuses are plain Strings or ints, so the types
 * enforce no format or range. Several names are overloaded, so the argument types and counts
 * decide at compile time which method a call binds to.
 */
package com.mirifen.repertory.sold;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.GroupProductEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.URIException;

/**
 * Java already treats an interface and its bodiless methods as abstract, so the explicit modifiers
 * change nothing. Adding a method here forces every implementing class to supply it, unless the
 * method is given a default body.
 */
public abstract interface SoldLogic
{
  /**
   * Unlike saveOccupyRecord below, this takes a Context and a start and end date rather than a
   * single pickup date. Both status and type are raw ints, and the interface does not restrict
   * their accepted values.
   */
  public abstract void occupyReset(Context ctx, String orderNo, int status, String productId, String kw, String startDate, String endDate, int quantity, int type);
  
  /**
   * occupyType is a String here, while occupyReset passes its type as an int, so callers moving
   * between the two must convert the value themselves.
   */
  public abstract void saveOccupyRecord(String orderNo, String productId, String kw, String pickupDate, int quantity, String occupyType, String remark);
  
  public abstract RecordSet getPackageTypeAll(int type);
  
  /**
   * Declared with no parameters, so whatever this method works on must come from the
   * implementation itself rather than from the caller.
   */
  public abstract RecordSet addPlanPackageProduct();
  
  public abstract RecordSet getOrderGroupProductBase(String orderNo);
  
  public abstract String getMshKw(String code);
  
  public abstract Record getAllOrderRecord(String orderNo);
  
  public abstract int getOrderProductCount(String orderNo, String productId);
  
  /**
   * Returns long, unlike the int counts from getOrderProductCount and getOrderBoxCount. Assigning
   * the result to an int needs an explicit cast, which truncates any value beyond the int range.
   */
  public abstract long getOrderPackageCount(String orderNo);
  
  public abstract RecordSet getAllProductName();
  
  public abstract Record getSingleSoldInfo(Context ctx, String orderNo);
  
  /**
   * Takes nineteen positional parameters, many of them adjacent Strings. Swapping two of them,
   * such as startDate and endDate, still compiles, so call sites must follow this exact order.
   * status, orderType and printStatus are ints, while provinceId, cityId and areaId are Strings.
   */
  public abstract Record getAllSoldPageListNewList(Context ctx, String orderNo, String orderMainNo, String customerName, String mobile, String startDate, String endDate, String channelId, String deliverId, String productId, int status, int orderType, String kw, int printStatus, String provinceId, String cityId, String areaId, int page, String sort);
  
  public abstract Record getSingleProvinceByName(String provinceName);
  
  public abstract Record getSingleCityByName(String cityName);
  
  public abstract boolean dealOrderPrintRecord(String orderNo, int status);
  
  /**
   * Takes a raw List, so the compiler checks nothing about its elements, and a bad element cast
   * can only fail at run time. The values are boxed Integers: reading a missing key gives null,
   * and unboxing that null into an int throws NullPointerException.
   */
  public abstract Map<String, Integer> getChannelTypeBySold(List orderList);
  
  /**
   * Unlike the raw List above, these filters are generic: report types as Strings and channel ids
   * as Integers. A list of ints therefore needs boxing, and the type allows null elements.
   */
  public abstract RecordSet getOrderByReportType(String startDate, String endDate, List<String> reportTypes, List<Integer> channelIds);
  
  /**
   * productIds is varargs. query_occupy(t, d) gives the implementation an array of length 0, while
   * query_occupy(t, d, "a", "b") gives it length 2. An explicit null in place of the ids arrives
   * as a null array. type is a boxed Integer, so null can be passed, and unboxing it would throw.
   */
  public abstract RecordSet query_occupy(Integer type, String date, String... productIds);
  
  /**
   * Has the same parameter shape as query_occupy, so the compiler cannot catch a call to the wrong
   * one of the two; only the method name picks the query.
   */
  public abstract RecordSet query_estimate(Integer type, String date, String... productIds);
  
  /**
   * Takes a start and an end date where the two methods above take one date. The varargs
   * productIds must still come last, after both dates.
   */
  public abstract RecordSet query_sj(Integer type, String startDate, String endDate, String... productIds);
  
  public abstract RecordSet data_get_ys_sold_pro(String startDate, String endDate, String productId, String kw);
  
  /**
   * existsorderDeliverRemarkForJd further down has exactly the same (String, String) signature and
   * boolean result.
   */
  public abstract boolean existsorderDeliverRemark(String orderNo, String remark);
  
  public abstract Record getDeliver(String deliverId);
  
  /**
   * deliverIds is one String rather than a list, so several ids must be packed into it in whatever
   * form the implementation parses. The same holds for orderNos in updateOrderStatusBatch and
   * printOrderSelNo, and for importIds in getAllImportRecords.
   */
  public abstract RecordSet getDeliverByIds(String deliverIds);
  
  public abstract RecordSet getAllDeliverCanSendEmail(int status, int type, String date);
  
  public abstract RecordSet getDeliverByFlags(String flags, String type);
  
  public abstract RecordSet getOrderPrintRecord(String orderNo);
  
  public abstract Record getExistsSoldProduct(String orderNo, String productId);
  
  public abstract boolean deleteSoldExpress(String orderNo);
  
  public abstract boolean deleteOrderExport(String orderNo);
  
  /**
   * Takes fifteen positional parameters. deliverType, status, spec and manual are ints, while
   * province, city and area are Strings here, although gerDeliverAreaId takes location ids as
   * ints. The result is an int, where most update methods return boolean.
   */
  public abstract int updateWlManual(Context ctx, String orderNo, String deliverId, int deliverType, String waybillNo, int status, String pickupTime, String deliverTime, String kw, int spec, String remark, String province, String city, String area, int manual);
  
  public abstract RecordSet getAllSoldExpress(String orderNo);
  
  public abstract RecordSet getSingleSoldExpress(String orderNo);
  
  public abstract Record getDeliverByName(String deliverName);
  
  public abstract int getOrderStatus(String orderNo);
  
  public abstract RecordSet getDeliverMailSendHistory(String date);
  
  public abstract RecordSet getAllSoldRoute(String orderNo);
  
  public abstract RecordSet getAllSoldToFilterProCancel(Context ctx, String startDate, String endDate, String productId);
  
  public abstract RecordSet getAllSoldToShowOccupyDetail(Context ctx, String startDate, String endDate, String productId, String kw);
  
  /**
   * deliverId and channelId are Strings here. getAllSoldToFilterTh and
   * getAllSoldToFilterDeliverRecord take deliverId as an int, so the same id needs converting
   * depending on which method is called.
   */
  public abstract RecordSet getAllSoldToShowThDetail(Context ctx, String startDate, String endDate, String productId, String kw, String deliverId, String channelId);
  
  public abstract RecordSet proKcYs(String date, String productId, String kw);
  
  /**
   * channelId is an int here next to a String orderMainNo. getChannelOrderPageList and the other
   * page-list methods take channelId as a String.
   */
  public abstract RecordSet getChannelOrderMainStatus(int channelId, String orderMainNo);
  
  public abstract RecordSet proKcYsSelKw(String date, String productId, String kw);
  
  public abstract RecordSet dailyReportPreSoldSinglePro(String startDate, String endDate, String productId, String kw);
  
  public abstract boolean updatePackageWaybillNo(String packageCode, String waybillNo);
  
  public abstract Record getAllFilterHistory(String userId, String type, int page, int count);
  
  public abstract boolean saveMallFilterHistory(String userId, String type, String filter, String name, int status);
  
  /**
   * Takes the current code alongside the replacement. A false result carries no reason, so the
   * caller cannot tell one failure cause from another through this signature.
   */
  public abstract boolean updateSoldCode(String orderNo, String productId, String oldCode, String newCode);
  
  /**
   * status is a String here, as in updateOrderStatus. updateSoldStatus and
   * updateOrderStatusByOrderNo take it as an int.
   */
  public abstract boolean updateOrderStatusBatch(String orderNos, String status);
  
  public abstract RecordSet getAllDeliver(int status);
  
  public abstract boolean saveOrderPackageRecord(String orderNo);
  
  /**
   * Overloaded by t1(String) further down. A call with no argument returns a RecordSet; a call
   * with one String binds to the other form and returns a boolean.
   */
  public abstract RecordSet t1();
  
  /**
   * includeAll is a bare boolean, so a call site reads as getOrderBoxCount(no, true) with nothing
   * to show what true selects.
   */
  public abstract int getOrderBoxCount(String orderNo, boolean includeAll);
  
  /**
   * Has the parameters of packageOrderProduct(ctx, orderNo, type) plus a boolean force flag; both
   * methods return boolean.
   */
  public abstract boolean packageOrderProductRetry(Context ctx, String orderNo, int type, boolean force);
  
  public abstract boolean updateOrderArrived(String orderNo, String arrivedTime);
  
  public abstract String getMainNoByOrderNo(String orderNo);
  
  public abstract RecordSet getNotDeliverForWarn(String date);
  
  public abstract RecordSet getErrorPackagePickUpTimeForWarn(String date);
  
  /**
   * Returns void, so the caller gets no count or status back, and any effect has to be checked
   * through other reads.
   */
  public abstract void modifiedErrorPackagePickUpTime(String date);
  
  public abstract RecordSet getAllAreaByName(String cityName, String areaName);
  
  public abstract boolean dealDeliverRecord(int deliverId);
  
  public abstract Record getPackagePrintPaper(Context ctx, String orderNo);
  
  public abstract RecordSet getCityJdTime(String cityId);
  
  public abstract RecordSet getShiJWlsj(String startDate, String endDate);
  
  public abstract RecordSet getAllCity();
  
  public abstract Record getCityByName(String cityName);
  
  public abstract int getOrderPackageSpec(String orderNo);
  
  public abstract boolean updatePackageFlag(String orderNo);
  
  public abstract RecordSet dailyReport(String startDate, String endDate, String productId, String kw, String channelId);
  
  /**
   * Adds deliverId and a String type to the filters of dailyReport. Every filter, including
   * channelId, is a String, so none of them is range-checked by its type.
   */
  public abstract RecordSet dailyReportTh(String startDate, String endDate, String productId, String kw, String deliverId, String channelId, String type);
  
  public abstract RecordSet getErrorOrderPickUpTimeForWarn(String date);
  
  public abstract RecordSet getAllSoldByWlBox(Context ctx, String deliverId, String startDate, String endDate, String kw, String boxType);
  
  public abstract RecordSet dailyReportThProductAllPackage(String startDate, String endDate, String productId, String kw, String deliverId, String channelId, String type);
  
  public abstract RecordSet getAllSoldToFilterThNotPackage(Context ctx, String startDate, String endDate, String productId, String kw, String deliverId, String channelId);
  
  public abstract boolean deleteMallOrderProduct(String orderNo);
  
  /**
   * Overloaded by the four-argument clearOrderPrint further down, which also takes packageCode and
   * userId. A call with two Strings binds here.
   */
  public abstract boolean clearOrderPrint(String orderNo, String printType);
  
  /**
   * Takes sixteen parameters. price and amount are Strings, so the type enforces no numeric format
   * or scale, while quantity, type and status are ints.
   */
  public abstract boolean saveMallOrderProduct(String orderNo, String productId, String productName, String groupId, int quantity, String price, String amount, String kw, String pickupTime, int type, int status, String spec, String unit, String remark, String createTime, String orderMainNo);
  
  /**
   * status is a String here, even though updateSoldStatus and several other methods carry status
   * as an int.
   */
  public abstract boolean updatePackageTable(String orderNo, String packageCode, String waybillNo, String status);
  
  /**
   * month is a single String rather than a start and end date. getAllSoldReportMonthXS takes the
   * same month but no kw.
   */
  public abstract RecordSet getAllSoldReportMonth(String month, String productId, String kw);
  
  public abstract RecordSet getAllSoldReportMonthXS(String month, String productId);
  
  public abstract RecordSet getErrorPackagePrintAlreadyForWarn(String date, int status);
  
  /**
   * Both page and count are ints, so each call chooses the page size. getAllSoldPageListNewList
   * takes a page and a String sort but no count.
   */
  public abstract RecordSet getAllOrderPrintErrPageList(Context ctx, String startDate, String endDate, String kw, int status, int page, int count);
  
  public abstract RecordSet getAllSoldByWlNamePrintPro(Context ctx, String deliverName, String date);
  
  public abstract RecordSet getAllSoldByWlNameWebservice(String deliverName, String startDate, String endDate);
  
  public abstract RecordSet dailyReportOrderJxc(String startDate, String endDate, String kw);
  
  public abstract RecordSet dailyReportXsOrderJxc(String startDate, String endDate, String kw);
  
  public abstract Record getAllSoldPageListNewListTk(Context ctx, String orderNo, String customerName, String mobile, String startDate, String endDate, int page, int count);
  
  public abstract boolean saveMallProductDetail(String orderNo, String productId, String productName, int quantity, String price, String amount, String kw, String pickupTime, int type);
  
  public abstract Record getSingleOrderNo(String orderNo, boolean includeDetail);
  
  public abstract void channelImportOrders(String channelId, String date);
  
  public abstract Record wlGetWaybillNo(String orderNo, boolean force);
  
  /**
   * Takes no arguments and returns a RecordSet. wlGetWaybillNo above takes one order number and a
   * force flag and returns a single Record.
   */
  public abstract RecordSet wlBatchGetWaybillNo();
  
  /**
   * getSingleArea, getSingleCity and getSingleProvince each take their id as a String, while
   * gerDeliverAreaId takes province, city and area ids as ints, so ids need converting between the
   * two groups of calls.
   */
  public abstract Record getSingleArea(String areaId);
  
  public abstract Record getSingleCity(String cityId);
  
  public abstract Record getSingleProvince(String provinceId);
  
  public abstract String getSingleOrderNoPSRQ(String orderNo);
  
  /**
   * Several product ids and quantities have to be packed into the two single Strings productIds
   * and quantities. The interface sets no delimiter, and an order Record is passed alongside
   * orderNo.
   */
  public abstract boolean updateOrderProductBatch(Context ctx, String orderNo, Record order, String productIds, String quantities, String pickupTime, String remark);
  
  public abstract RecordSet getSingleSoldProductDetailByOrderNo(String orderNo);
  
  public abstract boolean deleteMallProductDetailOrderNo(String orderNo);
  
  public abstract RecordSet getAllOrderProduct(String orderNo);
  
  public abstract RecordSet getAllOrderTodayPsGoodsReceived(String date);
  
  public abstract RecordSet getAllOrderTodayForExpress(String date);
  
  public abstract RecordSet getAllOrderTodayForExpress(String date, String deliverId);
  
  public abstract RecordSet getErrorPackageWaybillNOForWarn(String startDate, String endDate);
  
  /**
   * Adds one product Record with one int quantity, whereas updateOrderProductBatch takes ids and
   * quantities as Strings.
   */
  public abstract boolean addOrderProductBatch(Context ctx, String orderNo, Record order, Record product, String pickupTime, int quantity);
  
  public abstract RecordSet dailyReportPreSold(String startDate, String endDate);
  
  /**
   * status is a String here, while the neighbouring page-list methods take it as an int.
   */
  public abstract Record getAllTkHistoryPageList(Context ctx, String orderNo, String customerName, String mobile, String startDate, String endDate, String status, int page, int count);
  
  public abstract Record getAllNotExpressPageList(Context ctx, String orderNo, String startDate, String endDate, String deliverId, int status, String kw, int page, int count);
  
  public abstract Record getSingleSoldMainBase(String orderMainNo);
  
  public abstract RecordSet getPackageProducts(String packageCode);
  
  public abstract RecordSet getPackageMaterial(String packageCode);
  
  public abstract Record getSingleTk0(String orderNo);
  
  public abstract boolean updateSoldRemark2(String orderNo, String remark);
  
  /**
   * createTime is a String, so the caller supplies the timestamp as text, and the type fixes no
   * format for it.
   */
  public abstract boolean saveSoldPics(String orderNo, String productId, String picUrl, String picName, String remark, String createTime, int type);
  
  public abstract boolean deleteSoldPics(String picId);
  
  public abstract RecordSet getAllProPics(String orderNo, String productId);
  
  public abstract boolean addIceBag(String orderNo);
  
  public abstract RecordSet getAllSoldByWlName(Context ctx, String deliverName, String startDate, String endDate);
  
  public abstract RecordSet getAllSoldByWlNamePsrq(Context ctx, String pickupDate);
  
  public abstract RecordSet getAllSoldByDeliverRecord(Context ctx, String date);
  
  public abstract RecordSet getAllSoldToFilterDeliverRecord(Context ctx, int deliverId, String startDate, String endDate, String kw);
  
  public abstract RecordSet getAllSoldToFilterTh(Context ctx, int deliverId, String startDate, String endDate, String kw, String productId);
  
  public abstract RecordSet getAllOrderForExpress(String date);
  
  public abstract RecordSet getAllOrderDeliverRecord(String orderNo, String deliverId);
  
  /**
   * Takes twenty-three parameters in the same order as getAllSoldForSearchResult and
   * getAllSoldForSearchResultHistoryOnly, so an argument list built for one fits the others
   * unchanged and only the name picks the search. Here status comes right after endDate, not after
   * productId as in getAllSoldPageListNewList.
   */
  public abstract RecordSet getAllSoldForSearchResultOrderOnly(Context ctx, String orderNo, String orderMainNo, String customerName, String mobile, String startDate, String endDate, int status, String channelId, String deliverId, String productId, String kw, int payStatus, int orderType, int printStatus, String province, int sourceType, String city, String area, int dateType, String couponCode, String activeId, int page);
  
  public abstract Record getAllOrderPrintPageList(Context ctx, String startDate, String endDate, String kw, String deliverId, int status, int printType, int page, int count);
  
  public abstract Record getChannelOrderPageList(Context ctx, String channelId, String startDate, String endDate, int status, int page, int count);
  
  /**
   * Shares its leading parameters with getAllSoldForSearchResult but has no sourceType, dateType,
   * couponCode or activeId, so an argument list built for the search methods does not fit here as
   * it stands.
   */
  public abstract RecordSet getAllSoldForHistorySearch(Context ctx, String orderNo, String orderMainNo, String customerName, String mobile, String startDate, String endDate, int status, String channelId, String deliverId, String productId, String kw, int payStatus, int orderType, int printStatus, String province, String city, String area, int page);
  
  public abstract Record getOrderDate(String orderNo);
  
  public abstract boolean deleteImportOrderMainNo(int channelId, String orderMainNo);
  
  public abstract RecordSet getAllOrderTodayPS(String date);
  
  /**
   * updateOrderStatusAuto, updateOrderStatusAuto2, updateJdOrderStatus and the two-argument
   * updateOrderStatus all take (String, String) and return boolean, so the compiler cannot catch a
   * call to the wrong one.
   */
  public abstract boolean updateOrderStatusAuto(String orderNo, String status);
  
  public abstract boolean updateJdOrderStatus(String orderNo, String status);
  
  public abstract RecordSet getPackageCodeByOrderNo(String orderNo);
  
  public abstract Record getSingleSoldExpressByOrderNo(String orderNo);
  
  /**
   * status and oldStatus are adjacent ints, so passing them in reverse order still compiles.
   */
  public abstract boolean updateSoldStatus(Context ctx, String orderNo, int status, int oldStatus, int type);
  
  public abstract boolean updateOrderSpec(String orderNo, int spec);
  
  public abstract int getChannel_id(String orderNo);
  
  public abstract RecordSet getSingleSoldPay(Context ctx, String orderNo);
  
  public abstract RecordSet getOrderPayReally(String orderNo, int payType);
  
  public abstract RecordSet getTkByOtherOrder(String orderNo);
  
  /**
   * Returns a float total. erpFinishTkSingle and updateTkRefundDetail also carry amounts as float,
   * while order prices and amounts elsewhere are Strings.
   */
  public abstract float getAllTkNow(String orderNo);
  
  /**
   * refundAmount and freight are adjacent floats, and status sits between ints and Strings, so
   * swapping the two amounts at a call site compiles.
   */
  public abstract boolean erpFinishTkSingle(Context ctx, Record refund, int refundType, String orderNo, float refundAmount, float freight, int status, String remark);
  
  /**
   * stock, occupied, estimate and available are four adjacent ints after quantity, so a call must
   * match their order exactly. The method is void and returns no confirmation.
   */
  public abstract void saveOccupyJudgeHistory(String orderNo, String productId, String kw, int quantity, int stock, int occupied, int estimate, int available, int status, int type);
  
  /**
   * The three-argument form of packageOrderProductRetry, without the force flag.
   */
  public abstract boolean packageOrderProduct(Context ctx, String orderNo, int type);
  
  public abstract RecordSet getOrderNoBYOrderMainNo(String orderMainNo);
  
  public abstract RecordSet getAllCostReportMonth(String month);
  
  public abstract RecordSet getAllSoldCustomerHistory(String customerId);
  
  public abstract RecordSet getAllSoldToFilterNew(Context ctx, String startDate, String endDate, String productId, int status, String kw, String deliverId, String channelId, int type);
  
  public abstract RecordSet getAllSoldForSearchResult(Context ctx, String orderNo, String orderMainNo, String customerName, String mobile, String startDate, String endDate, int status, String channelId, String deliverId, String productId, String kw, int payStatus, int orderType, int printStatus, String province, int sourceType, String city, String area, int dateType, String couponCode, String activeId, int page);
  
  /**
   * Void despite the get prefix, so nothing comes back to the caller. getErrorPackageOrderForWarn
   * below takes an int status where this method takes a String kw.
   */
  public abstract void getErrorPackageOrder(String date, int type, String kw);
  
  public abstract void getErrorPackageOrderForWarn(String date, int type, int status);
  
  public abstract RecordSet getErrorExpressOrderForWarn(String date);
  
  /**
   * hour is an int next to the date String, and its accepted range is not set by the interface.
   */
  public abstract RecordSet getNotPrintOrderForWarn(String date, int hour);
  
  public abstract RecordSet getAllTkOrder(String date);
  
  public abstract RecordSet getNotSendOrderForWarn(String date);
  
  public abstract RecordSet getAllSoldToImportWl(Context ctx, String deliverId, String startDate, String endDate);
  
  /**
   * deliverId is an int here, as in getAllSoldToFilterDeliverRecord, but a String in
   * getAllSoldToImportWl just above.
   */
  public abstract void getAllSoldRouteRetry(Context ctx, int deliverId, String date);
  
  /**
   * Takes a typed List of order numbers, unlike the batch methods that pack several ids into one
   * String.
   */
  public abstract void updateWaybillNoForOrder(List<String> orderNos);
  
  /**
   * Reduces a whole RecordSet of products to one boolean. getProductsTransportType further down
   * takes the same kind of argument and reduces it to an int.
   */
  public abstract boolean ifAllFlashBuy(RecordSet products);
  
  public abstract boolean erpCancelOrder(String orderNo);
  
  public abstract boolean deleteOldPackage(String orderNo);
  
  public abstract RecordSet getAllOrderAfterThis(String date);
  
  public abstract boolean updateOrderStatus(String orderNo, String status);
  
  public abstract RecordSet getSearchAndReport(String startDate, String endDate, String productId, String kw, String channelId, String deliverId, int type);
  
  public abstract boolean updateStatusForFilterAllTrans(RecordSet orders);
  
  public abstract boolean updateImportOtherOrderDel(String importId, String status);
  
  public abstract boolean updateImportERR_STR(String importId);
  
  public abstract boolean updateSubOrderRemark(String orderNo, String remark, String userId);
  
  public abstract boolean updateSoldExpressSingleShowEdit1Shr(String orderNo, String consigneeName, String consigneePhone);
  
  public abstract boolean updateSoldExpressSingleShowEdit3Pssd(String orderNo, String deliverPeriod);
  
  /**
   * Takes eleven parameters, with province, city and area ids and their names as separate Strings.
   * The types do not tie an id to its name, so the caller has to keep them consistent.
   */
  public abstract boolean updateSoldExpressSingleShowEdit4sfsq(String orderNo, String provinceId, String cityId, String areaId, String provinceName, String cityName, String areaName, String address, String deliverId, String kw, String pickupTime);
  
  public abstract boolean updateSoldExpressSingleShowEdit5psrq(String orderNo, String deliverDate, String pickupTime);
  
  public abstract Record getOrderDeliverInfo(String orderNo);
  
  public abstract Record getAllSoldPageListNewListTk0904(Context ctx, String orderNo, String startDate, String endDate, int page, int count);
  
  /**
   * field, oldValue and newValue are all Strings, so a numeric value has to be turned into text
   * before it is passed.
   */
  public abstract boolean saveOrderUpdateHistory(Context ctx, String orderNo, String field, String oldValue, int type, String newValue, String remark, String userId);
  
  public abstract Record getAllOrderUpdateHistoryPageList(Context ctx, String orderNo, String startDate, String endDate, int type, int page, int count, String userId, String field);
  
  public abstract Record getSingleOrderUpdateShow(Context ctx, String historyId);
  
  public abstract RecordSet getAllExpressForManualCreateSel(String startDate, String endDate, String deliverId, String kw, String orderNo, int status, String pickupTime);
  
  public abstract RecordSet dailyReportThAreaAll(String startDate, String endDate);
  
  public abstract RecordSet getAllSoldToFilterThArea(Context ctx, String startDate, String endDate, String provinceId, String cityId);
  
  public abstract RecordSet dailyReportThAreaMonthAll_fast(String startDate, String endDate, String provinceId, String cityId, String deliverId);
  
  public abstract RecordSet dailyReportThAreaMonthAll(String startDate, String endDate, String provinceId, String cityId);
  
  public abstract RecordSet getAllSoldByWlNameSinglePro(Context ctx, String deliverName, String startDate, String endDate, String productId, String kw);
  
  public abstract RecordSet getPrintWaybillErrOrderForWarn(String date);
  
  public abstract RecordSet dailyReportThAreaMonthAllTh_fast(String startDate, String endDate, String provinceId, String cityId, String deliverId);
  
  /**
   * Keeps the dates and deliverId of dailyReportThAreaMonthAllTh_fast but takes no provinceId or
   * cityId.
   */
  public abstract RecordSet dailyReportThAreaMonthAllTh_fast_new(String startDate, String endDate, String deliverId);
  
  public abstract Record getSingleCustomBase(String customerId);
  
  public abstract Record getAllSoldPrintPageListNewList(Context ctx, String orderNo, String startDate, String endDate, String deliverId, String kw, int status, int page, int count);
  
  public abstract int printOrderSelNo(String orderNos);
  
  public abstract Record getImportOrderSingleByMain(String orderMainNo);
  
  /**
   * Takes location ids as ints here. transportType is also an int, as in getAllProvinceForOrder
   * and gerDeliverIdByAreaId.
   */
  public abstract int gerDeliverAreaId(int provinceId, int cityId, int areaId, int transportType);
  
  public abstract RecordSet dailyReportThProductAll(String startDate, String endDate, String productId, String kw);
  
  public abstract boolean deletePackagePrint(String orderNo);
  
  public abstract RecordSet getDataBySql(String sql);
  
  public abstract RecordSet getBaoyueOrderByPsrq(String pickupDate);
  
  public abstract RecordSet getAllOrderByPsrq(String pickupDate);
  
  public abstract RecordSet getPrintDoubleForWarn(String date);
  
  public abstract Record getAllPrintRecord(String orderNo, String printType);
  
  public abstract boolean saveImportOrderFinish(String importId, String orderNo, String remark);
  
  public abstract boolean saveImportOrderClose(String importId, String orderNo, String remark);
  
  public abstract int removeOccupyByOccupyStatus(String date);
  
  public abstract boolean deletePackageAtta(String orderNo);
  
  public abstract RecordSet dailyReportWlyc(String startDate, String endDate, String deliverId);
  
  public abstract RecordSet getAllSoldByBcPrintPro(Context ctx, String deliverName, String startDate, String endDate, String kw);
  
  /**
   * Takes eleven parameters, ten Strings followed by an int status. printTime is text, so its
   * format is set by the caller and the implementation, not by the type.
   */
  public abstract boolean saveOrderPrintRecord(String orderNo, String packageCode, String waybillNo, String deliverId, String printType, String printUser, String printTime, String kw, String pickupTime, String remark, int status);
  
  public abstract void getxjs2(String startDate, String endDate);
  
  /**
   * Takes an int type in addition to the date that removeOccupyByOccupyStatus takes. Both return
   * int rather than boolean.
   */
  public abstract int removeOccupyByEmptyOrder(String date, int type);
  
  public abstract RecordSet getAddrMap(String startDate, String endDate, String provinceId, String cityId, String channelId, String productId);
  
  public abstract RecordSet getData1Export1(String date);
  
  public abstract RecordSet dailyReportWlCityDetails(String startDate, String endDate, String deliverId, String cityId);
  
  public abstract RecordSet dailyReportWlDetails(String startDate, String endDate, String deliverId, String provinceId, String cityId, String areaId);
  
  public abstract RecordSet getProDownOffline(String startDate, String endDate);
  
  public abstract RecordSet proOfflineToday(String date);
  
  /**
   * Takes the same six String filters as getAddrMap plus a String type.
   */
  public abstract RecordSet getAddrHeatMap(String startDate, String endDate, String provinceId, String cityId, String channelId, String productId, String type);
  
  public abstract Record getDeliverMail(String deliverId);
  
  public abstract boolean updateDeliverMail(String deliverId, int status, String mail);
  
  /**
   * Returns a single Record, where most dailyReport methods return a RecordSet.
   */
  public abstract Record dailyReportUsedBox60(String startDate, String endDate, String kw);
  
  public abstract RecordSet getAllSoldType(int status, String name, int page, int count);
  
  public abstract RecordSet getAllSoldDept(int status);
  
  public abstract boolean deleteEstimate(String productId, String date);
  
  /**
   * Takes twenty-three positional parameters, mostly Strings, ending in errorStr, status and type.
   * It returns a Record, where most save methods return a boolean.
   */
  public abstract Record saveOrderImportRecord(int channelId, String orderMainNo, String orderNo, String customerName, String mobile, String province, String city, String area, String address, int quantity, String productId, String productName, String price, String amount, String pickupTime, String remark, int payType, String payTime, String importTime, String importUser, String errorStr, int status, int type);
  
  public abstract boolean updateImportStatus(String importId, int status, String errorStr, String orderNo);
  
  /**
   * Takes thirteen parameters. The int filters status, type, errorStatus and orderType sit between
   * String filters, and page and count come before userId.
   */
  public abstract Record getAllImportOrder(String channelId, String orderMainNo, String startDate, String endDate, int status, int type, String customerName, String mobile, int errorStatus, int orderType, int page, int count, String userId);
  
  /**
   * getExistsChannelIDByRecord, getExistsChannelIDByOrderMain, getExistsChannelIDByOrderMainStatus
   * and getExistsChannelIDByRecord1 all take an int channelId and a String orderMainNo. This one
   * returns one Record; the others return a RecordSet.
   */
  public abstract Record getExistsChannelIDByRecord(int channelId, String orderMainNo);
  
  public abstract boolean deleteImportOrder(String importId);
  
  public abstract boolean updateImportErrorStr(String importId, String errorStr);
  
  public abstract Record getImportOrderSingle(String importId);
  
  public abstract RecordSet getAllImportRecords(String importIds);
  
  public abstract boolean updateImportOrderInfo(String importId, String customerName, String mobile, String province, String city, String area, String address, String productId, String productName, int quantity, String price, String amount, String pickupTime, String remark, String payTime, String kw, String deliverId);
  
  public abstract RecordSet getExistsChannelIDByOrderMain(int channelId, String orderMainNo);
  
  public abstract boolean existsOrderPackge(String orderNo);
  
  public abstract RecordSet dailyReportThAreaMonthAll_override(String startDate, String endDate, String provinceId, String cityId, String deliverId, String channelId);
  
  public abstract RecordSet getAllProvince();
  
  public abstract RecordSet getAllCityByProvince(String provinceId);
  
  public abstract RecordSet getAllAreaByCity(String cityId);
  
  public abstract boolean saveActiveMessage(String activeId, String customerId, String title, String content, String createTime);
  
  public abstract Record getOrderMainSimple(String orderMainNo);
  
  public abstract RecordSet dailyReportYcSj(String startDate, String endDate, String deliverId, String kw);
  
  public abstract RecordSet getAllOrderBeforeSevenPS(String date);
  
  public abstract boolean updateOrderStatusAuto2(String orderNo, String status);
  
  /**
   * Overloads the two-argument updateOrderStatus with an extra int type. A call with only orderNo
   * and status binds to the other form.
   */
  public abstract boolean updateOrderStatus(String orderNo, String status, int type);
  
  public abstract Record resetWaybillNO(String orderNo);
  
  public abstract RecordSet getChannelDcNo(int channelId);
  
  public abstract Record getChannel(int channelId);
  
  public abstract RecordSet getSingleTkAllSimple(String orderNo);
  
  public abstract RecordSet getAllSoldForSearchResultHistoryOnly(Context ctx, String orderNo, String orderMainNo, String customerName, String mobile, String startDate, String endDate, int status, String channelId, String deliverId, String productId, String kw, int payStatus, int orderType, int printStatus, String province, int sourceType, String city, String area, int dateType, String couponCode, String activeId, int page);
  
  public abstract RecordSet getAllChannel(int status, int type);
  
  /**
   * A three-argument counterpart of updateWlManual that returns a Record instead of an int.
   */
  public abstract Record updateWlManualSingle(Context ctx, String orderNo, String deliverId, String waybillNo);
  
  public abstract RecordSet getAllDeliverForOrderUpdate(String orderNo);
  
  public abstract Record getAreaByName(String cityName, String areaName);
  
  public abstract void sendDeliverEmail(String deliverId, String date);
  
  public abstract boolean saveOrderPush(String title, String content, String url, int type, String startTime, String endTime, int sort);
  
  /**
   * Repeats the seven fields of saveOrderPush with an int pushId in front. startTime and endTime
   * are adjacent Strings, so reversing them compiles.
   */
  public abstract boolean updateOrderPush(int pushId, String title, String content, String url, int type, String startTime, String endTime, int sort);
  
  public abstract boolean updateOrderPushSort(int pushId, int sort);
  
  public abstract boolean deleteOrderPush(int pushId);
  
  public abstract Record getSingleOrderPush(int pushId);
  
  public abstract RecordSet getAllOrderPush(int type);
  
  public abstract RecordSet modifyPackageAllCount(String startDate, String endDate);
  
  public abstract RecordSet getExistsChannelIDByOrderMainStatus(int channelId, String orderMainNo);
  
  public abstract RecordSet getAllOrderByProvinceAndPickTime(String provinceId, String pickupTime);
  
  public abstract boolean updateOrderPackagePickTimeByOrderNo(String orderNo, String pickupTime);
  
  public abstract boolean updateOrderKwAndPickTime(String orderNo, String kw, String pickupTime);
  
  /**
   * Overloads the no-argument t1; this form takes one String and returns a boolean.
   */
  public abstract boolean t1(String value);
  
  /**
   * Overloaded by the no-argument getPackageMaterialType that follows. Java allows the two
   * different return types because the parameter lists differ.
   */
  public abstract boolean getPackageMaterialType(String orderNo);
  
  public abstract RecordSet getPackageMaterialType();
  
  public abstract Record receiveOrder(String orderNo);
  
  public abstract RecordSet getErrorOrderList(String startDate, String endDate);
  
  public abstract RecordSet getOrderListByOrderMainNo(String orderMainNo);
  
  public abstract void getOrderLocationDaily(String startDate, String endDate);
  
  /**
   * Declares URIException, a checked exception from Apache Commons HttpClient, so every caller has
   * to catch it or declare it. No other method in this interface declares a checked exception.
   */
  public abstract Record getLngAndLat(String address)
    throws URIException;
  
  public abstract String create_pro_all_report_data();
  
  public abstract void saveCancelOrderReason(Record order, String reason, String userId);
  
  public abstract RecordSet getAllDeliverRecordByOrderNo(String orderNo);
  
  public abstract RecordSet getAllHGOrderByPsrq(String pickupDate);
  
  /**
   * Takes status as an int and returns void, unlike updateOrderStatus, which takes a String status
   * and returns boolean.
   */
  public abstract void updateOrderStatusByOrderNo(String orderNo, int status);
  
  /**
   * The four-argument clearOrderPrint. A call with only two Strings binds to the earlier overload
   * instead.
   */
  public abstract boolean clearOrderPrint(String orderNo, String printType, String packageCode, String userId);
  
  public abstract Record getShopRecordByCondition(int shopId, int type, String date);
  
  public abstract RecordSet modifyErrPickupTime(String date, int type);
  
  /**
   * testPrint and the getOrderMonth and writeSingleMonthCity methods take no arguments and return
   * nothing, so their inputs and results stay inside the implementation.
   */
  public abstract void testPrint();
  
  public abstract void getOrderMonth1();
  
  public abstract void getOrderMonth2();
  
  public abstract void getOrderMonth3();
  
  public abstract void writeSingleMonthCity();
  
  public abstract void checkOrderPickUpTime();
  
  public abstract RecordSet getOrderPayReallyTkApply(String orderNo, int payType);
  
  public abstract Record getCustomer(String customerId);
  
  public abstract Record getRefund(String refundNo);
  
  public abstract Record getRefundDetail(String refundNo);
  
  /**
   * amount is a float and status an int. refundNo is the same key that getRefund, getRefundDetail
   * and getRefundPayDetail take.
   */
  public abstract boolean updateTkRefundDetail(String refundNo, int status, float amount);
  
  public abstract Record getAllSoldPageListListWxTk(Context ctx, String orderNo, String startDate, String endDate, int status, int page, int count);
  
  public abstract Record getRefundPayDetail(String refundNo);
  
  /**
   * status is a String here, unlike the int status of updateTkRefundDetail.
   */
  public abstract boolean updateRefundPayDetail(String refundNo, String status, String remark);
  
  public abstract RecordSet getAllSoldToFilterTmallTh(Context ctx, String startDate, String endDate, String productId, String kw);
  
  public abstract void updateOrderPickUpTime();
  
  public abstract void updateWallBillNo();
  
  public abstract boolean checkIfAdditionalCity(String cityId);
  
  /**
   * Each address list for orders takes an int transportType; the city and area forms below add a
   * String parent id in front of it.
   */
  public abstract RecordSet getAllProvinceForOrder(int transportType);
  
  public abstract RecordSet getAllCityByProvinceForOrder(String provinceId, int transportType);
  
  public abstract RecordSet getAllAreaByCityForOrder(String cityId, int transportType);
  
  public abstract int getOrderTransportType(String orderNo);
  
  public abstract int getProductsTransportType(RecordSet products);
  
  /**
   * areaId, transportType and type are three adjacent ints, so reordering them at a call site
   * compiles without error.
   */
  public abstract Record gerDeliverIdByAreaId(int areaId, int transportType, int type);
  
  /**
   * Returns a Map from String keys to lists of GroupProductEntity and takes such a list together
   * with a CacheItemType. areaId and transportType are ints, matching gerDeliverIdByAreaId.
   */
  public abstract Map<String, List<GroupProductEntity>> orderSplitByCondition(String orderNo, int areaId, int transportType, List<GroupProductEntity> products, CacheItemType cacheItemType);
  
  public abstract void shangou();
  
  public abstract RecordSet allOrders(String startDate, String endDate);
  
  public abstract boolean ff();
  
  public abstract void createOrderStoreInfo(String orderNo, String storeId, String storeName, String pickupTime);
  
  public abstract Record queryOrderStatis(String startDate, String endDate, String channelId);
  
  /**
   * Context comes first here, as in most methods. grouponRefund further down places it after
   * orderNo.
   */
  public abstract void addOrderRefund(Context ctx, String orderNo, String reason);
  
  /**
   * typeId is a boxed Integer here, so null is accepted, while the getXByTypeID lookups below take
   * typeId as a String.
   */
  public abstract RecordSet getPackageConfig(Integer typeId);
  
  public abstract RecordSet getSpecByTypeID(String typeId);
  
  public abstract RecordSet getProductByTypeID(String typeId);
  
  public abstract RecordSet getChannelByTypeID(String typeId);
  
  public abstract RecordSet getMonthByTypeID(String typeId);
  
  public abstract RecordSet getActiveByTypeID(String typeId);
  
  public abstract RecordSet getDeliverByTypeID(String typeId);
  
  public abstract RecordSet getGroupByTypeID(String typeId);
  
  public abstract RecordSet getSKUByTypeID(String typeId);
  
  public abstract RecordSet getAllMdProduct();
  
  public abstract boolean existsorderDeliverRemarkForJd(String orderNo, String remark);
  
  public abstract void changeOrder();
  
  public abstract RecordSet getOrderListByOrderMainNoForAli(String orderMainNo);
  
  public abstract void buildCwData();
  
  public abstract void buildCwFreeData();
  
  public abstract void getDepositRecord(String startDate, String endDate);
  
  public abstract void buildTmallData(String startDate, String endDate);
  
  public abstract void sendDeliverEmailManual(String deliverId, String date);
  
  public abstract boolean addErrDeliverMail(String deliverId, String mail, String date, int status, String remark);
  
  public abstract void buildTobOrder(String startDate, String endDate);
  
  public abstract void buildChannelOrder();
  
  /**
   * Requires a concrete ArrayList, so a List of another class, such as one from List.of, has to be
   * copied into an ArrayList first. importAduitData accepts any List<String>.
   */
  public abstract void importTmallRefundData(ArrayList<String> lines, int type);
  
  public abstract void getRefundRecord(String startDate, String endDate);
  
  public abstract void sendDeliverEmailForTemp();
  
  public abstract void getOrderByMonth();
  
  public abstract void getOrderByActive();
  
  public abstract void saveOrderTypeInfo(Context ctx, String orderNo, String typeId, String channelId, String activeId, String remark);
  
  /**
   * Has the same raw List parameter and Map<String, Integer> result as getChannelTypeBySold, with
   * the same unchecked elements and boxed values.
   */
  public abstract Map<String, Integer> getChannelType(List orderList);
  
  public abstract void updateOrderImportRecord(String importId, String orderNo, int status, String errorStr, String customerName, String mobile, String address, String pickupTime, String remark);
  
  public abstract RecordSet queryImportOrder(int channelId, String orderMainNo);
  
  public abstract RecordSet getChannelByLikeName(String channelName);
  
  public abstract void buildCwDataOrder(String startDate, String endDate, int type);
  
  public abstract void getOrderNoByMonth();
  
  public abstract String changeOrderStatus();
  
  public abstract Record exportFinanceChannelOrder(Context ctx, String channelId, String startDate, String endDate, int status);
  
  public abstract RecordSet getExistsChannelIDByRecord1(int channelId, String orderMainNo);
  
  public abstract void getActiveOrder(String startDate, String endDate);
  
  public abstract void dailyTaskToWriteSoldReport(String date);
  
  public abstract void updateDailyTaskToWriteSoldReport(String startDate, String endDate);
  
  public abstract void dailyTaskToWritePickupReport(String date);
  
  public abstract void updateDailyTaskToWritePickReport(String startDate, String endDate);
  
  /**
   * Takes product ids and counts as two separate Lists. Nothing in the types ties their sizes
   * together, so the caller keeps them aligned if they are read in pairs.
   */
  public abstract void updateDailyTaskToWritePickReportCount(List<String> productIds, List<Integer> counts, String date, String kw);
  
  public abstract List<String> test();
  
  public abstract RecordSet dailyReportJxc(String startDate, String endDate, String productId, String kw);
  
  public abstract void buildAllOrderReport();
  
  /**
   * The channel, tob, mannul, tmall and wx page-list methods share ctx, channelId, startDate,
   * endDate, status, page and count in that order; getAllOrderPageList has no status.
   */
  public abstract Record getTobOrderPageList(Context ctx, String channelId, String startDate, String endDate, int status, int page, int count);
  
  public abstract Record exportFinanceTobOrder(Context ctx, String channelId, String startDate, String endDate, int status);
  
  public abstract Record getMannulOrderPageList(Context ctx, String channelId, String startDate, String endDate, int status, int page, int count);
  
  public abstract Record exportFinanceMannulOrder(Context ctx, String channelId, String startDate, String endDate, int status);
  
  public abstract Record getTmallOrderPageList(Context ctx, String channelId, String startDate, String endDate, int status, int page, int count);
  
  public abstract Record exportFinanceTmallOrder(Context ctx, String channelId, String startDate, String endDate, int status);
  
  public abstract Record getWxAmountOrderPageList(Context ctx, String channelId, String startDate, String endDate, int status, int page, int count);
  
  /**
   * Takes no channelId or status and returns a String, as exportFinanceSearchResult does. The
   * other exportFinance methods return a Record.
   */
  public abstract String exportFinanceWxAmountOrder(Context ctx, String startDate, String endDate);
  
  public abstract Record getWxOrderPageList(Context ctx, String channelId, String startDate, String endDate, int status, int page, int count);
  
  public abstract Record exportFinanceWxOrder(Context ctx, String channelId, String startDate, String endDate, int status);
  
  public abstract Record getAllOrderPageList(Context ctx, String channelId, String startDate, String endDate, int page, int count);
  
  public abstract RecordSet fcdbSjcf(String startDate, String endDate, String kw);
  
  public abstract Record exportFinanceAllOrder(Context ctx, String channelId, String startDate, String endDate);
  
  public abstract RecordSet dailyReportThAreaMonthAllTh_wlf1(String startDate, String endDate, String deliverId, int provinceId, int cityId);
  
  /**
   * Takes provinceId, cityId and areaId as Strings, while dailyReportThAreaMonthAllTh_wlf1 above
   * takes provinceId and cityId as ints.
   */
  public abstract RecordSet dailyReportThAreaMonthAllTh_wlf2(String startDate, String endDate, String deliverId, String provinceId, String cityId, String areaId);
  
  public abstract RecordSet dailyReportThAreaMonthAllTh_wlf3(String startDate, String endDate);
  
  public abstract Record cwDeliverInfo();
  
  public abstract Record cwOrderCount();
  
  public abstract Record getWxDeposit(String startDate, String endDate);
  
  public abstract Record testPackage(String orderNo, String productId, String kw);
  
  public abstract void deleteTmallRefundData();
  
  public abstract void orderRePackage();
  
  public abstract void flashSoldData(String startDate, String endDate);
  
  public abstract void buildAuditData();
  
  public abstract void buildTmallDataFX();
  
  public abstract void updateOrderPackageSku();
  
  /**
   * Takes one date and returns a String, while getxjs2 takes a date range and returns nothing.
   */
  public abstract String getxjs(String date);
  
  public abstract RecordSet getAllOrderForBill(String startDate, String endDate, String channelId);
  
  public abstract void buildJsdOrderData();
  
  public abstract void buildRefundOrder();
  
  public abstract void getFxOrderInfo();
  
  public abstract RecordSet getAllkwList();
  
  public abstract RecordSet getAllOfflineOrderTypeList();
  
  public abstract void getCouponOrder();
  
  public abstract void handleErrorOrder();
  
  public abstract void buildExceptWx(String startDate, String endDate, int type);
  
  public abstract void importAduitData(List<String> lines);
  
  /**
   * Takes twenty-four parameters, all Strings after ctx. These include status, payStatus,
   * orderType, printStatus, sourceType and dateType, which getAllSoldForSearchResult takes as
   * ints, so those values must be turned into text before the call. It also adds pickupStartDate
   * and pickupEndDate.
   */
  public abstract String exportFinanceSearchResult(Context ctx, String orderNo, String orderMainNo, String customerName, String mobile, String startDate, String endDate, String status, String channelId, String deliverId, String productId, String kw, String payStatus, String orderType, String printStatus, String province, String sourceType, String city, String area, String dateType, String couponCode, String activeId, String pickupStartDate, String pickupEndDate);
  
  public abstract String exportByPart(Context ctx, String startDate, String endDate, String channelId, String type);
  
  public abstract void get111();
  
  /**
   * Takes the same four Strings as exportByPart but no Context, and returns nothing instead of a
   * String.
   */
  public abstract void exportByPartForCw(String startDate, String endDate, String channelId, String type);
  
  public abstract void getCustomerAndOrder();
  
  public abstract Record doCrowdOrdersRefundList(Context ctx);
  
  /**
   * Takes Context second, after orderNo, unlike addOrderRefund and most other methods here, which
   * take it first.
   */
  public abstract void grouponRefund(String orderNo, Context ctx, String reason);
  
  public abstract void exportCashticketExcel();
  
  public abstract void exportCashticketExcel2017();
  
  public abstract void wxTranstionRecord(String startDate, String endDate);
  
  public abstract void wxOrderTranstionRecord(String startDate, String endDate);
  
  public abstract void wxRefundExcel(String startDate, String endDate);
  
  public abstract void exportMaterialForCw(String startDate, String endDate, String kw, String type);
  
  public abstract void refundPreposition(String orderNo);
  
  public abstract RecordSet getExportJiuYeOrders(Context ctx, String startDate, String endDate, int status, String kw, int type);
  
  public abstract RecordSet getJiuYeTobOrderDetail(String orderNo);
  
  /**
   * Takes a typed list of orders and an int status and returns a String.
   * updateJiuYeOrderStatusByOrder below handles one order, with a String status and a boolean
   * result.
   */
  public abstract String updateJiuYeOrderStatus(List<String> orderNos, int status);
  
  public abstract boolean updateJiuYeOrderStatusByOrder(String orderNo, String status, String remark);
  
  public abstract RecordSet getNotPackageOrders(String date);
}
