package com.mirifen.repertory.mallwechat;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_weixin_keyword;
import com.mirifen.weixinapi.wxreceivemsg.entity.InputMessage;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Operations for the WeChat official account: base info, keyword auto-replies, menus, media, user
 * groups, and pushed or customer-service messages.
 */
public interface MallWechatLogic {
	/**
	 * 获取微信公众号信息
	 * @param key
	 * @return
	 */
	Record getBaseInfo(String key);
	
	
	/**
	 * 保存基本信息
	 * @param map
	 * @return
	 */
	Record saveBaseInfo(Map<String, String> map);
	
	/**
	 * 获取关键字列表
	 * @param param
	 * @return
	 */
	Record getKeywordList(QueryParams param);
	
	/**
	 * 根据id删除关键字
	 * @param id
	 * @return
	 */
	boolean deleteKeyword(int id);
	
	/**
	 * 保存关键字
	 * @param param
	 * @return
	 */
	boolean savekeyword(QueryParams param);
	
	
	/**
	 * 根据id获取关键字
	 * @param id
	 * @return
	 */
	Record getKeyword(int id);
	
	
	/**
	 * 根据id获取关键字
	 * @param id
	 * @return
	 */
	t_mall_weixin_keyword getKeywordById(int id);
	
	/**
	 *  获取所有有效的关键字
	 * @return
	 */
	RecordSet getEnableKeywords();
	
	/**
	 *  获取微信菜单列表
	 * @return
	 */
	RecordSet getMenuList();
	
	/**
	 * 更新菜单
	 * @param id
	 * @param map
	 * @return
	 */
	boolean updateMenu(String id, Map<String, String> map);
	
	
	/**
	 * 移除菜单
	 * @param id
	 * @return
	 */
	boolean deleteMenu(String id);
	
	
	/**
	 * 获取某个菜单详细信息
	 * @param id
	 * @return
	 */
	Record getSinleMenu(String id);
	
	
	/**
	 * 添加菜单
	 * @param map
	 * @return
	 */
	boolean insertMenu(Map<String, String> map);
	
	
	/**
	 * 推送到微信端
	 * @return
	 */
	boolean pushWechatMenu();
	

	/**
	 * 用户扫描二维码首次关注
	 * @param request
	 * @param response
	 * @param inputMessage
	 * @return
	 */
	String pushSubscribe(HttpServletRequest request, HttpServletResponse response, InputMessage inputMessage);

	/**
	 * Builds the reply text for an incoming message. Callers send the returned String back as the
	 * response.
	 */
	String pushMessage(InputMessage msg);


	/**
	 * Pulls the account's media list from WeChat into local storage, returning true on success.
	 */
	boolean pullMediaList(); 


	/**
	 * 获取公众号多媒体列表
	 * @param para
	 * @return
	 */
	Record getMediaList(QueryParams para);


	/**
	 * Updates the stored media row with the given id from the field map.
	 */
	boolean updateMedia(int mediaId, Map<String, String> map);


	/**
	 * 获取下拉表格多媒体列表
	 * @return
	 */
	RecordSet getMediaForOptions();


	/**
	 * Links media to a menu, with the menu and media taken from the request parameters.
	 */
	boolean updateMenuMedia(QueryParams param);


	/**
	 * 获取菜单多媒体
	 * @param menuId
	 * @return
	 */
	RecordSet getMenuMedia(String menuId);


	/**
	 * 根据mediaId删除多媒体信息
	 * @param mediaId
	 * @return
	 */
	boolean deleteMedia(int mediaId);


	/**
	 * 根据mediaId获取多媒体信息
	 * @param mediaId
	 * @return
	 */
	Record getmedia(int mediaId);


	/**
	 * Creates or updates a media entry from the request parameters.
	 */
	boolean saveMedia(QueryParams param);


	/**
	 * Fetches the full menu as currently set on WeChat, not the locally stored menu list.
	 */
	ServiceResult getwechatAllMenu();


	ServiceResult getAllGroup();


	/**
	 * Syncs user groups with WeChat. The meaning of type is decided by the implementation.
	 * updateUserGroupV2 has the same shape.
	 */
	void updateUserGroup(int type);


	/**
	 * Pages the stored user groups. Order and query are passed through as given.
	 */
	Record getUserGroupList(int pageNo, int pageSize, String order, String query);


	Record getUserGroup(String id);


	/**
	 * Creates the group when id is empty, otherwise updates it. userId records who made the
	 * change.
	 */
	Record saveUserGroup(String id, String name, int userId, String remark);


	/**
	 * 根据消息mdiaId获取单条dto
	 * @param type
	 * @param mediaId
	 * @return
	 */
	Record prevMessage(String type, int mediaId);


	/**
	 * Sends the stored news message with this id as a group send. Progress can be read later
	 * through getSendMessageStatus.
	 */
	Record sendNewsMessage(int id);


	/**
	 * Sends the stored message with this id to the single user toUser through the customer-service
	 * channel. sendCustomizedMessage2 takes the same arguments.
	 */
	Record sendCustomizedMessage(int id, String toUser);
	
	Record sendCustomizedMessage2(int id, String toUser);


	/**
	 * 刷新消息进度
	 * @param msgId
	 * @return
	 */
	Record getSendMessageStatus(int msgId);


	/**
	 * 关注或取消关注时触发的事件
	 * @param inputMessage
	 */
	void getEventPushSendMessage(InputMessage inputMessage);


	/**
	 * 根据id获取微信分组粉丝列表
	 * @param id
	 */
	void getGroupUserList(long id);


	/**
	 * 获取所有粉丝列表
	 * @param nextOpenId
	 */
	void getAllUserList(String nextOpenId);


	/**
	 * 更新用户信息
	 * @param status
	 */
	void getUserInfo(int status);


	/**
	 * 同步该条mediaId的内容
	 * @param mediaId
	 * @param type 
	 */
	Record getMediaByMediaId(String mediaId, int type);


	/**
	 * 获取某个用户信息
	 * @param openId
	 * @return
	 */
	Wxuser getSingleUserInfo(String openId);


	/**
	 * 扫描二维码触发
	 * @param sceneId 场景id
	 * @param activeQrcodeRecords2 二维码表中的record
	 * @return 
	 */
	ServiceResult scanCode(String sceneId, t_mall_active_qrcode activeQrcode, Record activeQrcodeRecords2, int openId);


	/**
	 * 删除用户分组
	 * @param id
	 * @return
	 */
	Record deleteUserGroup(Integer id);


	/**
	 * Looks up a keyword by its text. getKeywordById looks it up by numeric id instead.
	 */
	t_mall_weixin_keyword getKeywordByKey(String key);


	/**
	 * 更新用户分组
	 * @param type
	 */
	void updateUserGroupV2(int type);


	/**
	 * 更新关键字图文的mediaId
	 */
	Record updateKeywordImageMediaId();


	/**
	 * 客服发送消息
	 * @param reCommitCard
	 * @return
	 */
	ServiceResult sendCustomizedMessage(Record reCommitCard);


	/**
	 * 客服接收消息再返回
	 * @param reCommitCard
	 * @return
	 */
	ServiceResult receiveCustomizedMessage(Record reCommitCard);


	/**
	 * 根据关键字获取文本消息
	 * @param keyWordId
	 * @return
	 */
	String getPushMessageContentByKeyWord(Integer keyWordId);


	/**
	 * 根据mediaId获取多媒体内容
	 * @param imgMediaId
	 * @return
	 */
	RecordSet getMediaByMediaId(String imgMediaId);


	/**
	 * Sends msg to openId for the activity identified by indexBuyToReceiveCard, returning the
	 * reply text.
	 */
	String pushMessage4FiveActive(String openId, String indexBuyToReceiveCard, String msg);


	/**
	 * Like the one-argument overload, but also takes the recipient and a message type.
	 */
	String getPushMessageContentByKeyWord(Integer keyWordId, String openId, String type);


	/**
	 * Pushes the image bound to picKeyWord to the user openId.
	 */
	void pushPicMessage(String openId, String picKeyWord);
}
