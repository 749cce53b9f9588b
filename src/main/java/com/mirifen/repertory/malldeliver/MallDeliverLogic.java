/*
 * Declares the delivery logic the mall web layer calls through GlobalLogics.getMallDeliverLogic().
 * It computes a DeliverEntity for an address, a start date and a list of GroupProductEntity, and
 * it works out freight. It also reads and maintains deliver records with their freight rows, and
 * provides helpers for delivery and pick-up dates. MallDeliverServlet maps its web methods onto
 * these calls.
 */
package com.mirifen.repertory.malldeliver;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderFreightEntity;
import com.mirifen.entity.t_mall_deliver;

import java.util.Date;
import java.util.List;

public interface MallDeliverLogic {
	/**
	 * The three leading ints are area ids, which the servlet fills with province, city and area in
	 * that order. The Date parameter named string is the start date. channelId comes before
	 * orderType.
	 */
	DeliverEntity getDeliver(int areaId, int areaId2, int areaId3, Date string,
			List<GroupProductEntity> groupProductEntities, boolean isCurrentDate, String detailAddress, int channelId, int orderType);
	/**
	 * Same as the overload above plus longPeriod. The servlet's getdelivernew endpoint forwards
	 * the request's longPeriod value, 0 when absent.
	 */
	public DeliverEntity getDeliver(int areaId, int areaId2, int areaId3, Date string,
			List<GroupProductEntity> groupProductEntities, boolean isCurrentDate, String detailAddress, int channelId, int orderType,int longPeriod);

	public float getDeliverFreight(OrderFreightEntity freightEntity);
	String getDeliverName(int deliverId);
	RecordSet getEnableDeliverList();
	RecordSet getAllDeliverList(String deliverName, int status);

	boolean updateDeliverStatus(int id, int status);
	/**
	 * The getPickDateNew overloads return different shapes: a String here, and a Record in the
	 * overload that adds longPeriod.
	 */
	public String getPickDateNew(String deliverCode, int areaId, int month);
	Record getDeliver(int deliverId);
	boolean saveDeliver(QueryParams qp);
	RecordSet getDeliverFreight(int dictionaryKey);
	public RecordSet getDeliverAreaTimeNew(int deliverId, int dictionaryKey, int int1);
	boolean deleteDeliverFreight(int id);
	boolean updateDeliverFreight(QueryParams qp);
	t_mall_deliver getEnableDeliver(int deliverId);
    /**
     * The isAdd flag is taken from the servlet's isadd parameter. The customer id comes from the
     * request context, not from the query.
     */
    public String getNextDate(String customer_id, String data, String currentDate, boolean isAdd);
	String getShowDeliverDate(String deliverDate, String currentDate, int type);
	boolean saveUnDeliveRecord(String customer_id, String addressId);
	Date getDefaultBeginDate();
	RecordSet getWayBillInfo(String orderNo);
	public RecordSet getDeliverAreaByIdAndAreaIdNew(int deliverId, int areaId,
			int transportType);
	t_mall_deliver getTobDeliver(String deliverCode);
	/**
	 * Takes the same argument order as getDeliver: province, city, area, date, products,
	 * isCurrentDate, address, channelId, orderType.
	 */
	public DeliverEntity getDeliverFromCache(int province, int city, int areaId,
			Date goalDate, List<GroupProductEntity> gpList, boolean isCurrentDate,
			String address, int channelId, int orderType);
	Record getPickDateNew(String deliverCode, int areaId, int month, int longPeriod);
	String getDelayDateName(String deliver, int dictionaryKey);
    String getDelayDateName(String deliverDate, String deliverCode, int month);
    RecordSet getProCountByAddress(int province, int city, int areaId,String proId);
	RecordSet getDeliverFreightCity(String id);
    /**
     * getOrderProType can be asked three ways: from a product list, from order-detail rows, or
     * from an order number and area id.
     */
    int  getOrderProType(List<GroupProductEntity> groupProductEntities);
    int getOrderProType(RecordSet od);
    int getOrderProType(String orderNo, int areaId) ;
    String getJishudaKw(String address, String areaId) ;
    RecordSet getJishudaProList(String kwId);
    int getChannelIdByKwId(String kwId);
}
