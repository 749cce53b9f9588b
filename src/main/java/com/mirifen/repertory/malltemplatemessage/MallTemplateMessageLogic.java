/*
 * Declares the operations for template message definitions: paged and single-row reads, save and
 * delete, writing send logs, and batch sending of template or plain text messages to lists of
 * customers. MallTemplateMessageImpl implements it.
 */
package com.mirifen.repertory.malltemplatemessage;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.t_mall_template_message;

public interface MallTemplateMessageLogic {

    /**
     * pageNum 0 and 1 both mean the first page; the returned record carries paging totals and
     * holds the rows under DATAS.
     */
    public Record queryAll(Context context, int pageNum, int fetchNum);

    public Record queryByTemplateId(String templateId);

    public Record query(Integer messageId);

    /**
     * A null message id inserts a new row; otherwise the row with that id is updated.
     */
    public ServiceResult save(t_mall_template_message mallTemplateMessage);

    public Boolean delete(Integer messageId);

    public RecordSet queryAllCashTicket(Context context);

    public Boolean saveTemplateMessageLog(Record record);

    public void sendVipReservationsRemindMessageByEditSingleThread(RecordSet vipCustomers, Record paramRecord);

    /**
     * 会员提醒模板消息批量异步发送
     * @param vipCustomers
     */
    public void sendVipReservationsRemindMessageByEdit(RecordSet vipCustomers, Record paramRecord);

    public void sendVipReservationsRemindMessage(RecordSet rs);

    public void sendProReserveTemplateMessage();

    public void sendProReserveTemplateMessageFromDB();

    /**
     * 文本消息异步发送
     * @param vipCustomers
     */
    public void sendVipReservationsRemindTextMessageByEdit(RecordSet vipCustomers,String text);

    public void sendTempMsg9();

}
