/*
 * Declares lookups of chat rows by work order ids, and the list of agents flagged for auto-email
 * mode, which can be listed, added to and removed from by agent id.
 */
package com.mirifen.service.yichuangyunService;

import com.mirifen.basedevss.base.data.RecordSet;

public interface AutoEmailLogic {

    /**
     * 根据工单Id查询聊天接口
     */
    RecordSet query_chat_by_workId(String ... ids);

    /**
     * 查询设置为自动邮件的客服
     */
    RecordSet query_autoUserAll();

    /**
     * 根据客服id删除自动邮件模式
     */
    boolean remove_autoUser_by_userId(String userId);

    /**
     * 根据客服id 设置为自动邮件模式
     */
    boolean save_autoUser(String userId);

}
