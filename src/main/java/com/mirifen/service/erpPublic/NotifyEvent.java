/*
 * Sends order-event callbacks to the HTTP endpoints listed in t_mall_order_event_callback. A
 * caller passes a parameter map and one of the event codes. notifyApi looks up the rows for that
 * code on the caller's thread and, if any exist, submits one background task. That task posts the
 * map as JSON to each row's endpoint in SORT order. One shared instance is reached through get().
 */
package com.mirifen.service.erpPublic;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.HttpRequest;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

import java.util.Map;

public class NotifyEvent {

    public static final int onPackage = 1;//包装的时候
    public static final int onOccupy = 2;//订单占用
    public static final int onFreeOccupy = 3;//订单释放

    private static NotifyEvent the = new NotifyEvent();
    private NotifyEvent(){}
    public static NotifyEvent get(){return the;}

    /**
     * 获取要通知的接口
     * @return
     */
    private RecordSet getNotifyApi(int notifyEvent){
        // TYPE is compared with the event code as quoted text, so onOccupy gives TYPE = '2'.
        return SqlEx.dql(600L).select("*").from("t_mall_order_event_callback").where("TYPE = '"+notifyEvent+"'").orderBy("SORT").toRecordSet();
    }

    /**
     * 调用接口
     * @param paramsMap
     */
    public void notifyApi(final Map paramsMap,final int notifyEvent){
        final RecordSet notify = getNotifyApi(notifyEvent);
        // With no configured rows, nothing is submitted to the pool and the call returns at once.
        if(notify.isEmpty())
            return;
        // paramsMap is written on the pool thread, so callers must not reuse or change it after
        // this call. Each row overwrites the token left by the previous one.
        Global.get().getThreadPoolSmallOften().execute(new Runnable(){
            @Override
            public void run() {

                paramsMap.put("event",notifyEvent);
                for(Record e : notify){
                    paramsMap.put("token",e.getString("TOKEN"));
                    String domain = e.getString("DOMAIN");
                    // Off the online database, TEST_DOMAIN replaces DOMAIN, and the posted URL is
                    // the chosen domain with API appended.
                    if(!Tools.isOnlineDb())
                        domain = e.getString("TEST_DOMAIN");
                    String retMsg =HttpRequest.postErp(domain + e.getString("API"),
                            JsonUtils.toJson(paramsMap,false));
                    String s = "";
                }
            }});
    }
}
