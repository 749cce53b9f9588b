/*
 * Declares the logic for an invitation-based activity. It covers a question flow, invite ids, bind
 * codes and invited records, coupon sending, media saving and file transfer, company accounts,
 * WeChat text, image and news pushes, and pack-custom statistics. Many older operations take a
 * Context with QueryParams and return BaseReponse. The newer general flow takes a single Record of
 * parameters. It also extends MallActiveWechatLogic, so an implementation must provide those
 * methods too.
 */
package com.mirifen.repertory.mallvalentineday;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.BaseReponse;
import com.mirifen.entity.t_mall_company;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.entity.t_mall_media_order;
import com.mirifen.repertory.mallactivestatistics.MallActiveWechatLogic;

import java.util.List;

public interface ValentineDayActiveLogic extends MallActiveWechatLogic {

    /**
     * 获取下一个问题
     * @param context
     * @param params
     * @return
     */
    BaseReponse<Record> getNextQuestion(Context context, QueryParams params);

    /**
     * 获取邀请列表
     * @param context
     * @param params
     * @return
     */
    BaseReponse<Record> getInviteList(Context context, QueryParams params);

    /**
     * 领取优惠券
     * @param context
     * @param params
     * @return
     */
    @Override
    BaseReponse<String> sendCoupon(Context context, QueryParams params);

    /**
     * 判断是否加入活动
     * @param context
     * @param params
     * @return
     */
    BaseReponse<String> checkIsJoin(Context context, QueryParams params);

    /**
     * 推送文本信息
     * @param openId
     * @param content
     */
    void pushScriptMessage(String openId,String content);

    /**
     * 获取活动邀请ID
     * @param context
     * @param params
     * @return
     */
    BaseReponse<String> getInviteId(Context context,QueryParams params);

    /**绑定订单号获取绑定激活码**/
     String getAcitveBindCode();

    /**获取推荐列表**/
    List<Record> getList4Other(String orderNo ,String bindCode,String mobile,String openId);
    /**
     * getList takes mobile first and orderNo second, while getList4Other takes orderNo first. Both
     * sets of parameters are plain Strings, so swapping them still compiles.
     */
    List<Record> getList(String  mobile,String orderNo,String openId);
   BaseReponse<String> checkGroup(Record params);

    /**获取对应产品信息**/
    RecordSet getProductDetail( String productId,int channelId);

    /**情人节功能**/
    BaseReponse<String> saveMedia(t_mall_media_order mediaOrder);
    /***领取优惠券**/
    BaseReponse<String> sendCoupon(Record record);
    /**
     * These Record-based lookups return their results inside BaseReponse, as a String, a RecordSet
     * or a single Record.
     */
    BaseReponse<String> getQrcode4Acode(Record record);
    BaseReponse<RecordSet> getRecordList(Record record);
    BaseReponse<Record> getRecordListByOrderNo(Record record);

    /**
     * downLoadFile, upLoadFile and upLoadFile4Test take no arguments and return nothing, so any
     * source or target must come from the implementation itself.
     */
    void downLoadFile();
    void upLoadFile();

    void upLoadFile4Media(Record record);
    BaseReponse<String> updateMedia(Record record);
    void upLoadFile4Test();
     List<String> getStackeCity(Record record);
    /**
     * addCompany takes a t_mall_company entity and returns an int, while searchCompany,
     * getCompanyList and updateCompanyInfo take a Record.
     */
    int addCompany(t_mall_company record);
    RecordSet searchCompany(Record record);
    int praise(Record record);
    /**大客户领取优惠券**/
    ServiceResult sendCoupon4Com(Record record);
   /**获取二维码的邀请码**/
    RecordSet getQrcodeBindCode(Record record);

    void pushMessage(Record record);

    Record getCompanyList(Record record);

    boolean updateCompanyInfo(Record record);

    void pushMessage4Once();

    void pushNewsMessage(Record record);

    /**下载图片**/
    void downLoadMedia(String mediaId,String savePath);

    /**保存订单信息**/
    int saveOrderMessage(Record record);
    /**获取活动分享参数**/
    Record getShareParam4Acitve(Record record);

    /**新的通用流程**/
    String getInviteId(Record record);
    /**
     * The parameter named context is a Record, not a Context, in both recordInvited methods.
     */
    BaseReponse<String> recordInvited(Record context);
    BaseReponse<String> recordInvited4Active(Record context);
    Record getAcitveNoInfo(String activeNo);
    RecordSet checkCanSendCoupon(Record record);

    /**
     * These lookups move between an order number, a bind code, an activity number and a bind-code
     * image, each passed as a String.
     */
    String getBindCodeByOrderNo(String orderNo);
    public String getAcitveNo(String bindCode);
    public String getBindcodeImg(String bindCode);

    Record  checkIsAcitveOrder(String orderNo);
    void sendMessage(Record params);

    /**推送图文消息**/
    void pushImageMessage(String openId, String title, String description,String url, t_mall_customer_qrcode  recordCode);

    /**获取套餐定制统计信息**/
    Record getPackCustomStatisticsBD(int active_status, int use_status,QueryParams qp);
    /**
     * The BD statistics variants take the same active_status, use_status and QueryParams arguments
     * as getPackCustomStatistics.
     */
    Record getPackCustomStatisticsDetailBD(int active_status, int use_status,QueryParams qp);
    RecordSet  packCustomBDUser();

    /**
     * The build methods take the user list from packCustomBDUser or a similar RecordSet, together
     * with the activity number. The total builders report a boolean, and the data builders return
     * nothing.
     */
    boolean buildActivePackCustomBDTotal(RecordSet userList,String activeNo);
    void buildActivePackCustomBDData(String activeNo);

    Record getPackCustomStatistics(int active_status, int use_status,QueryParams qp);

    boolean buildActivePackCustomTotal(RecordSet userList,String activeNo);
    void buildActivePackCustomData(String activeNo);
    Record getShareParam(String activeNo);
    /**
     * Resolves a bind code from an acode string.
     */
    String getBindCodeByAcode(String acode);

}
