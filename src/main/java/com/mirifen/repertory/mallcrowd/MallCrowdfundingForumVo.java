/*
 * Carries one forum message of a crowdfunding event to the front end, with the author's nickname
 * and head image, the like count, a like flag and the replies to the message. The replies arrive
 * as one string. Setting that string through setForumMsgReturnContnet parses it and fills
 * returnList, so the list is filled as a side effect of that setter.
 */
package com.mirifen.repertory.mallcrowd;

import com.mirifen.basedevss.base.util.json.JsonUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 官方论坛回复 和点赞
 */
public class MallCrowdfundingForumVo implements Serializable{
    private long id;
    private String activeNo;
    private int crowdId;
    private String  nickName;
    private String headImageUrl;
    private Date createTime;
    private int forumLikeCount;
    private String forumMsgContnet;
    private String forumMsgReturnContnet;
    /**
     * Filled by setForumMsgReturnContnet or set directly. When it comes from the JSON parse, a raw
     * List is assigned, so the element type is not checked at that point.
     */
    private List<HashMap<String,String>> returnList;
    private String diffDate;
    /**
     * Starts at 1 for every new object unless a caller sets it.
     */
    private int isLike=1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getActiveNo() {
        return activeNo;
    }

    public void setActiveNo(String activeNo) {
        this.activeNo = activeNo;
    }

    public int getCrowdId() {
        return crowdId;
    }

    public void setCrowdId(int crowdId) {
        this.crowdId = crowdId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getForumLikeCount() {
        return forumLikeCount;
    }

    public void setForumLikeCount(int forumLikeCount) {
        this.forumLikeCount = forumLikeCount;
    }

    public String getForumMsgContnet() {
        return forumMsgContnet;
    }

    public void setForumMsgContnet(String forumMsgContnet) {
        this.forumMsgContnet = forumMsgContnet;
    }

    public String getForumMsgReturnContnet() {
        return forumMsgReturnContnet;
    }

    // 回复内容为逗号拼接的 JSON 对象,解析为回复列表
    public void setForumMsgReturnContnet(String forumMsgReturnContnet) {
        // Only one leading comma is stripped, so ",{...},{...}" becomes "{...},{...}". A null
        // argument throws NullPointerException at this call.
        if(forumMsgReturnContnet.startsWith(",")){
            forumMsgReturnContnet=forumMsgReturnContnet.substring(1);
        }
        // Wrapping the text in brackets makes a JSON array: {"a":"1"},{"a":"2"} becomes
        // [{"a":"1"},{"a":"2"}], which parses to a list of two elements. An empty string becomes
        // "[]".
        this.setReturnList(JsonUtils.fromJson("["+forumMsgReturnContnet+"]",List.class));
    }

    public String getDiffDate() {
        return diffDate;
    }

    public void setDiffDate(String diffDate) {
        this.diffDate = diffDate;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public List<HashMap<String, String>> getReturnList() {
        return returnList;
    }

    public void setReturnList(List<HashMap<String, String>> returnList) {
        this.returnList = returnList;
    }
}
