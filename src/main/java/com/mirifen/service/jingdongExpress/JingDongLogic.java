/*
 * Declares the operations behind the express and warehouse web methods. They cover access tokens,
 * waybill number batches, goods and stock-in orders, outbound orders with their routes, and
 * category and address lookups. JingDongServlet reaches every one of them through
 * GlobalLogics.getJingDongLogic(). Results come back as Record, RecordSet, boolean, String or int,
 * depending on the method.
 */
package com.mirifen.service.jingdongExpress;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public abstract interface JingDongLogic
{
  public void getJdCode();

  /**
   * The servlet passes the raw "code" query parameter here and returns the resulting String to the
   * caller unchanged.
   */
  public String reGetToken(String code);

  public String getToken();

  public RecordSet getTokenLocalList();

  /**
   * The servlet calls this with the NUM parameter, the delivery id, and the YJH field read from
   * that delivery's record.
   */
  public boolean getJdWaybillNo(String num, String deliverId, String yjh);

  public int canJdArrived(int type, String province,
                          String city, String county, String town,
                          String address);

  public Record createOrder(String sid, boolean flag);

  public Record queryOutOrderStatus(String sid);

  public RecordSet queryRoute(String orderNo);

  public boolean modifyJdRoute(String orderNo);

  public Record getjdKw(String wareHouseId);

  public RecordSet querySalePlatformSource();

  public Record createOutOrder(String sid);

  public boolean refreshToken();

  /**
   * The servlet passes used as 999 when the USED parameter is absent, and a page size of 20 when
   * COUNT is missing.
   */
  public Record getWaybillNoPageList(Context context, int used,
                                     String waybillNo, String deliverId, int page, int count);

  public String getJdGoods(String ProId);

  public RecordSet getjdKwAll();

  public RecordSet getWareHouse(String storeId);

  public boolean addGoods(String proId);

  public boolean updateGoods(String sku);

  public Record getJdInrepPageList(Context context, String inDate,
                                   int page, int count);

  public RecordSet queryKc(String kwId);

  public RecordSet queryOrderIn(String sellerOrderNo);

  public boolean cancelOrderIn(String sellerOrderNo);

  public RecordSet getProLevelOne();

  public RecordSet getProLevelTwo(long catId);

  public RecordSet getProLevelThree(long parentId);

  public Record cancleOutOrder(String sid);

  public Record queryOutOrder(String sid);

  public boolean updateInRepYYOrderNum(String inId, String yyOrderNum);

  public String getOutOrderByEclpso_No(String sid);

  /**
   * Unlike getOutOrderByEclpso_No, which returns a String, this lookup takes an extra id and
   * returns an int.
   */
  public int getOutOrderByOrderNo(String orderNo, String id);

  public boolean createOrderIn(String kwId, String inDate);

  /**
   * Each Record in pros carries PRO_ID and PRO_COUNT as strings, as built by the jd/rep_in_manual
   * handler.
   */
  public String createOrderInManual(String kwId, String inDate, RecordSet pros);

  /**
   * The delivery id is an int here but a String in getOrderWaybillNoFromJD. The servlet calls the
   * two methods as a pair, passing 24 and "24".
   */
  public RecordSet pushOrder(int deliverId, String deliverDate, int size);

  public void getOrderWaybillNoFromJD(String yjh, String date);

  public Record getOutOrderRecordPageList(Context context,
                                          String o_orderNo, String eclpso, int status, String startTime,
                                          String endTime, int page, int count);

  public RecordSet getJdAddrAll();

}
