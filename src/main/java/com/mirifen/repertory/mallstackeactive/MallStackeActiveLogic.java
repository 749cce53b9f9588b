/*
 * Declares the operations of the mall stacked-activity module. These cover coupon sending and
 * purchase checks, invite recording, daily statistic building and paged read-back, impressions,
 * activity QR codes, wishes with their crowd and browse lists, and order notices. Only signatures
 * appear here, so behavior comes from the implementing class. The abstract modifiers are implicit
 * in an interface.
 */
package com.mirifen.repertory.mallstackeactive;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.BaseReponse;
import com.mirifen.entity.t_sys_city;
import com.mirifen.weixinapi.wxreceivemsg.entity.InputMessage;

public abstract interface MallStackeActiveLogic {
	public abstract BaseReponse<String> sendCoupon(Context context,QueryParams qp,t_sys_city cit);
	public abstract BaseReponse<String> canBuy(Record in);
	public abstract Record getQrBindCode();
	public abstract BaseReponse<String> recordInvited(Record in,t_sys_city cit);
	public abstract void acceptInvited(String customer_id,String invited_num);
	
	/**
	 * buildActiveData, buildData4Date and buildData4Temp take the day as a String and return a
	 * Record, whereas the bulid methods of MallImpressionStatistics return nothing.
	 */
	public abstract Record buildActiveData(String t);
	
	public abstract Record buildData4Date(String t);
	
	public abstract Record buildData4Temp(String t);
	
	public abstract Record getStatistics(QueryParams qp) ;
	
	public abstract boolean hasBuyRecord(Record rec);
	
	public abstract void recordLocaleBuy(String customer_id,String city_id);
	
	public abstract Record getCouponList(Record rec);
	public abstract RecordSet getCouponListByScan(Record rec);
	public abstract RecordSet getScanList(Record rec);
	public abstract RecordSet getLimitActiveList(Record rec);
	public abstract void pushMessage(String customerId,String productName);
	public abstract boolean addImpression(Record rec);	
	public abstract RecordSet getImpressionList(Record rec);
	public abstract Record getImpression4Self(String customerId,String version_id);
	public abstract Record getImpression4Other(String customerId,String other_customer_id,String version_id);
	
	public abstract String getValueByName(String value);
	public abstract int String_length(String value);
	public abstract int count(String value,String str);
	public abstract String getImpression4String(Record rec);
	
	public abstract ServiceResult genMyActiveQrcode(String customer_id,String bind_code,String uid,String url,String activeName,String activePicPath,boolean isForever);
	/**
	 * getQrcode has three overloads: (String, String) and (Record) return a String, and (String)
	 * returns a Record. A bare null argument would be ambiguous between the one-argument forms, so
	 * callers must pass a typed value.
	 */
	public abstract String getQrcode(String customerId,String active_id);
	public abstract boolean canTakedCoupon(String customer_id,String couponId,String activeId );
	public abstract Record getQrcode(String str);
	public abstract String scanQrcode(Record rec,String customer_id, InputMessage message);
	/**
	 * The customer-id overload returns a RecordSet, while the paged overload below returns a
	 * single Record.
	 */
	public abstract RecordSet getWishGroupList(String customer_id);
	public abstract Record getWishGroupList(int page,int pageSize);
	
	public abstract BaseReponse<String> saveWish(Record wish);
	public abstract String getQrcode(Record wish);
	public abstract Record getMyWish(String customer_id);
	
	public abstract RecordSet getWishCrowndList(String wish_id);
	public abstract int getWishCrowndAmount(String wish_id);
	
	public abstract boolean setBrowse(Record rec);
	
	public abstract boolean setSendNum(String wish_id);
	
	public abstract RecordSet getBrowseList(String wish_id);
	public abstract void wishRechange(String wish_id,String uid);
	public abstract boolean saveNewWish(Record wishOld);
	public abstract boolean disableWish(String wish_id,int type);
	
	public abstract void sendMessage4Unfinished(String wish_id);
	public abstract Record OAuth2(String openid);
	
	public abstract void pushOrderNotice(String openId,String depositCode,String activePrice,int productName,String time, String formId);
	public abstract void orderToPayNotice(String openId,String depositCode,String activePrice,int productName,String time, String productNameStr);
	/**
	 * Overloads the two-argument pushMessage above; Java picks the overload by the number of
	 * arguments.
	 */
	public abstract void pushMessage(String customerId);
}
