/*
 * Declares the customer service contract used by the mall. It covers customer creation and
 * updates, logins over several channels (WeChat, mini program, app, web, user name and password),
 * building the passport Context for a request, mapping between customer ids and open ids, mobile
 * validation and binding, passwords, feedback, merges and logs. Many methods take the servlet
 * request and response together, and several others take the passport Context returned by
 * getPassPort, so callers usually obtain that Context first.
 */
package com.mirifen.repertory.mallcustomer;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.entity.customer.WebLoginEntity;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.enums.CustomerConstants;
import com.mirifen.weixinapi.wxreceivemsg.entity.InputMessage;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface MallCustomerLogic {
    ServiceResult addCustomer_fengxuan(t_mall_customer t_mall_customer);
    ServiceResult wechatLogin(HttpServletResponse response,HttpServletRequest request,String loginType,Wxuser wxuser);

    /**
     * 根据会员id,获取对应的openid
     * @param customerId
     * @param openType
     * @return
     */
    String getOpenIdByCustomerId(String customerId, int openType);

    /**
     * First of three getPassPort overloads. The others add QueryParams to the request and
     * response, or take a String and an int flag with no HTTP objects at all.
     */
    Context getPassPort(HttpServletRequest request,HttpServletResponse response);
    Record checkFeedback(String openId);
    Record saveFeedback(String customerId,String customerMobile,String feedbackName,String feedback);

    /**
     * 根据会员id取会员信息
     * @param customerId
     * @return
     */
    Record getCustotmer(String customerId);

    /**
     * 保存会员信息
     * @param customer
     * @return
     */
    ServiceResult saveCustomer(t_mall_customer customer);

    /**
     * 更新会员信息
     * @param b
     * @return
     */
    long updateCustomer(t_mall_customer b);

    /**
     * 登录
     * @param response
     * @param request
     * @param userName
     * @param passWord
     * @return
     */
    boolean login(HttpServletResponse response,HttpServletRequest request,String userName,String passWord);



    /**
     * 创建微信用户
     * @param unionId
     * @param wxuser
     * @return
     */
    ServiceResult createUser(String unionId, Wxuser wxuser);

    Record getFeedbackList(QueryParams qp);

    //创建user
    String subScribeCreateUser(HttpServletResponse response, HttpServletRequest request, String openId, String unionid);

    //创建user,带来源id
    Record subScribeCreateUser2(HttpServletResponse response,HttpServletRequest request,String openId,String unionid,String sourceId);

    void buidOnlineCustomer(InputMessage inputMessage);

    Record getcustomerlist(String contextid, String key, int page, int record_count, int type, int sourceId);

    boolean isExistsCustomer(String user_openid);

    t_mall_customer getCustomer(String openid, int type);

    String getCustomerIdByOpenId(String openId);
    /**
     * Overloaded below with an int source id. The one-argument form names its parameter unionId,
     * while the two-argument form names it openId.
     */
    String getCustomerId_By_openId(String unionId);


    /**
     * 获取openId
     * @param customerId
     * @param sourceId
     * @return
     */
    String getCustomerOpenId_By_customerId(String customerId, Integer sourceId);

    /**
     * 根据openId获取会员id
     * @param openId
     * @param sourceId
     * @return
     */
    String getCustomerId_By_openId(String openId,int sourceId);
    /**
     * Named for customer ids, but its parameter is called unionId.
     */
    String getCookieIdByCustomerId(String unionId);

    /**
     * Two overloads: this one also takes a Record for a recommending customer, and the shorter one
     * takes only the id and the mobile.
     */
    boolean updateCustomerBindCode(String unionId,String mobile,Record recommendCustomer);
    boolean updateCustomerBindCode(String unionId,String mobile);
    String getCustomerId_By_vemail(String mobile);

    void log404(HttpServletRequest request,QueryParams qp);

    boolean updateCustomerToOldUser(String userId, String openId);

    void UnSubscribe(String openId);

    void saveCustomerMobile(Map<String, String> params);

    void setCustomerGroup(HttpServletRequest request,HttpServletResponse response,String customer_group);
    /**
     * Uses the same SendMobileValidateType enum as sendMobileValidate, while the date arrives as a
     * String rather than a Date.
     */
    void updateCustomerMobileFlag(String customerId, String mobile, String validateCode, CustomerConstants.SendMobileValidateType isChangePhone, String date);
    Record customerRelation(String customerId_By_openId, String sharer);

    Record getCustomerRelationCounts(String customerId);

    boolean clearContext(String customerId);

    /**
     * Overload of getPassPort that also receives QueryParams.
     */
    Context getPassPort(HttpServletRequest request, HttpServletResponse response, QueryParams qp);
    Record miniProgramLogin(String openId,Record miniProgramUser);

    Record getCustomerInfoDetail(String customerId);
    ServiceResult createCustomerInfoDetail(Map<String,String> maps);
    /**
     * Overload of getPassPort with no servlet objects, which lets it be called outside a request.
     */
    Context getPassPort(String s, int isPassPort);
    boolean isOpenCustomerService(String customerId);
    /**
     * Returns a boxed Boolean, so a null result is allowed by the type, and unboxing it into a
     * boolean would throw.
     */
    Boolean isVipDayNow();
    Record appLogin(String openId,String authDate,String authToken,int type);
    /**
     * The kind of event comes from the CustomerConstants.LogType enum, and the client address is
     * passed in as a String.
     */
    void insertCustomerLog(String customerId,CustomerConstants.LogType logType,String ip);
    /**
     * crm 网站登录
     * @param webLoginEntity
     * @param httpRequest
     * @param chunWebPatken
     * @return
     */
    Record webLogin(WebLoginEntity webLoginEntity, HttpServletRequest httpRequest,HttpServletResponse chunWebPatken);

    /**
     * 发送手机验证码
     * @param request
     * @param passport
     * @param record
     * @param type
     * @return
     */
    Record sendMobileValidate(HttpServletRequest request,Context passport,QueryParams record,CustomerConstants.SendMobileValidateType type);

    Record bindMobile(Context context, QueryParams qp);

    /**
     * Merges a single customer by mobile, id and name and reports the outcome as a ServiceResult.
     * mergeCustomers below takes no arguments and returns nothing.
     */
    ServiceResult mergeCustomer(String phoneMobile,String customerId,String name);
    boolean logOut(HttpServletRequest request, HttpServletResponse response,Context passport);
    String getDomain(HttpServletRequest request);
    String getLoginCookieName();

    void mergeCustomers();

    /**
     * setPassword and validatePassword share the same passport and passwordType int, so one
     * customer can hold more than one kind of password, each told apart by that int.
     */
    Record setPassword(Context passport, String password, int passwordType);
    Record validatePassword(Context passport,String password ,int passwordType);
    boolean updateCustomerVemail(String vemail, String id);

    public boolean updateCustomerServiceId(String customerId,String serviceId);

    /**
     * validateMobile and updateMobile take the same passport and QueryParams pair.
     */
    Record validateMobile(Context passport, QueryParams record);

    Record updateMobile(Context passport, QueryParams record);

    boolean updateCustomerInfo(String customerId,String name,String mobile,String email);

    public boolean hasBuyRecord(String customerId);

    long getCustomerOrderNum(String customerId);

    Record erpUpdateCustomerMobile(String param,String param1,String param2);

    /**
     * Questions arrive as a RecordSet and are read back as a RecordSet by getCustomerSafeQuestion.
     */
    ServiceResult saveCustomerSafeQuestion(String customerId, RecordSet questionItems);

    RecordSet getCustomerSafeQuestion(String customerId);

    /**
     * Takes three Strings (encryptedData, iv, code) and returns the decoded result as a single
     * String.
     */
    String decodeUserInfo(String encryptedData,String iv,String code);

    /**
     * Paged by a page number and page size, with the filters passed as a Record instead of
     * QueryParams.
     */
    Record getMessagLog(Record queryParams, int page, int pageSize);
}
