/*
 * Declares the customer QR-code contract: creating, regenerating and looking up a
 * t_mall_customer_qrcode, pushing poster, purchase-link and keyword messages, checking a
 * customer's eligibility, recording scans and page views, and building statistics. Only method
 * signatures are declared here, so the behaviour belongs to implementing classes. Callers get
 * results as ServiceResult, Record or RecordSet from the basedevss data layer, or as entity
 * objects. Many operations come as overloads that add sizing (width, height) or an Integer type
 * flag to a shorter form.
 */
package com.mirifen.repertory.mallcustomerqrcode;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.entity.active.QrcdoeActiveCoupon;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;

public interface MallCustomerQrcodeLogic {

	/**
	 * The generateQrcode overloads differ in what they receive: the entity alone, the entity plus
	 * a scene string, or the scene string plus explicit width and height in pixels. All three
	 * return a ServiceResult rather than the entity.
	 */
	public ServiceResult generateQrcode(t_mall_customer_qrcode qrcode, String sceneContent) ;
	
	public ServiceResult generateQrcode(t_mall_customer_qrcode qrcode, String sceneContent, int width, int height) ;
	ServiceResult generateQrcode(t_mall_customer_qrcode qrcode);
	/**
	 * Unlike generateQrcode, this returns the t_mall_customer_qrcode itself and takes its inputs
	 * as a Record. The overload further down adds an Integer isCash.
	 */
	t_mall_customer_qrcode generateQrcode4NewPicActive(t_mall_customer_qrcode qrcode, Record params, int width, int height);

    boolean checkCustomerCity(String customerId, String activeNo);

    /**
     * The getCustomerQrcode overloads narrow the lookup step by step: by customer, then by
     * activeNo, then with width and height, and finally with an extra unnamed Integer.
     */
    public t_mall_customer_qrcode getCustomerQrcode(String customerId);
	public void reGenerateionQrcode(t_mall_customer_qrcode t) ;
    public t_mall_customer_qrcode getCustomerQrcode(String customerId, String activeNo);

    public t_mall_customer_qrcode getCustomerQrcode(String customerId, String activeNo, int width, int height);
    public void getQrcodeAndPushMessage(String customerId, Integer type);
    public void getQrcodeAndPushMessage(String customerId, String type, Integer typeN);
    public String getLogo() ;
    //绑定码
    public t_mall_customer_qrcode getCustomerQrcodeByBindCode(String bindCode, String activeNo);
    public Boolean checkOrderRecord(String customerId, String orderNo);
    public Record getQrcodeMessage(String customerId);
    public String getQrcodeOffset() ;
    public QrcdoeActiveCoupon getQrcdoeActiveCoupon(String couponCode) ;
    public QrcdoeActiveCoupon getQrcdoeActiveCoupon(String couponCode, String customerId) ;
    public Boolean checkCanBuy(String customerId) ;
    /**
     * In the five-argument overload below, the third String is named tag rather than activeNo.
     * Callers must check which meaning the implementation gives that position.
     */
    public ServiceResult pushPosterMessage(t_mall_customer_qrcode qrCode, String openId, String activeNo, Record record);
 
    ServiceResult pushPosterMessage(t_mall_customer_qrcode qrCode, String openId, String tag, Record record, Integer type);

    /**
     * The widest pushPosterMessage4NewActive overload takes height as an Integer and adds isCost,
     * down and shareCount. The shorter forms take height as an int.
     */
    public ServiceResult pushPosterMessage4NewActive(t_mall_customer_qrcode qrCode, String openId, t_mall_customer customer, int height);

    public ServiceResult pushPosterMessage4NewActive(t_mall_customer_qrcode qrCode, String openId, t_mall_customer customer, int height, Integer type);

    public ServiceResult pushPosterMessage4NewActive(t_mall_customer_qrcode qrCode, String openId, t_mall_customer customer, int width, Integer height, boolean isCost, Integer down, Integer shareCount);

    public int getCount(String activeNo, String customerId);
    public String pushBuyLinkMessage(String activeNo, String tag, Record record) ;
	Record getRecordLineOrTest();
	Record getShareParam();
	/**
	 * These two overloads share a name but not a purpose. One is keyed by unionId, openId and a
	 * root share count and returns a ServiceResult. The other takes an amount, customerId, share
	 * flag and activeNo and returns a Boolean.
	 */
	ServiceResult updateSuccessInviteRecord(String unionId, String openId, Integer rootShareCount);
	Boolean updateSuccessInviteRecord(float amount, String customerId, Integer shareFlag, String activeNo);
	public String getTest(String key);
	Wxuser  getCutomer(String customerId);
	public String getCutomerNick(String customerId);
	public String getCutomerNickByOppenId(String openId);

	ServiceResult saveScanRecord(Record r);
	String getActiveNo() ;
	public void sendCoupon4NewCustomer(String openId);
	ServiceResult takedProductProperty(String customerId);
	/**
	 * excelFlag and the pageNo/pageSize pair are passed together, so one call serves both paged
	 * views and export. starDate and endDate arrive as strings.
	 */
	Record getStatistics(Integer excelFlag, String starDate, String endDate, String staffName, int pageNo, int pageSize);
	Record getSaleStatistics(int pageNo, int pageSize, QueryParams qp);
	Record getStatisticsDetail(int pageNo, int pageSize, String customerId,String activeNo);
    Record getStatisticsCouponDetail(String activeNo, String customerId) ;
    Record getProductGroup(String staffManager);
	/**
	 * The two uploadMedis overloads return different types: a Boolean for an entity upload and a
	 * Record for a URL upload.
	 */
	public Boolean uploadMedis(t_mall_customer_qrcode qrcode, boolean isTemp, Integer type, Integer weekReportFlag) ;
	public Record uploadMedis(String url) ;
	ServiceResult taked(String customerId);
	RecordSet getVipActiveBindCode();
	public RecordSet getVipActiveBindCode2();
	Boolean updateData();
	public void recordPv(String openId, String pv, String info);
	Record getVersionInfo(String activeNo);
	void updateQrcodeVersion(Integer version, String customerId);
	void pushMessageAfterOrder(Record orderSingle);
    void TestGenerateQrcode();
    void TestGenerateQrcode4Temp();
	ServiceResult reGengerateQrcode(String customerId, int width, int height);
	void setQrcodeVersion(t_mall_customer_qrcode qrcode, Record versionInfo);
	t_mall_customer_qrcode getCustomerQrcode(String customerId, String activeNo, int width, int height, Integer i);
	Record getInviteCustomer(Record r, int excelFlag,int childActiveFlag);
	t_mall_customer_qrcode generateQrcode4NewPicActive(t_mall_customer_qrcode qrcode, Record params, int width, int height, Integer isCash);
	void pushMessageByKeyword(Integer type,String orderNo);
	ServiceResult pushPic4Active(Record params);
	void pushMessage4Active4NewUser(String nick, String openId, String activeNo);

}
