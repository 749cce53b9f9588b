/*
 * Reads chat rows from t_kefu_user_query by work order id and keeps the auto-email agent list in
 * t_kefu_email_user, building its SQL through SqlEx.
 */
package com.mirifen.service.yichuangyunService.logic;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.entity.t_users;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.service.yichuangyunService.AutoEmailLogic;

public class AutoEmailImpl implements AutoEmailLogic,Table {

    @Override
    public RecordSet query_chat_by_workId(String ... ids) {
        return SqlEx.dql().select("*")
                .from("t_kefu_user_query").where("WORK_ORDER_ID IN ("+
                        SqlUtils.joinStrUnique(",",ids)
                +")").toRecordSet();
    }

    @Override
    public RecordSet query_autoUserAll() {
        // Newest entries come first.
        return SqlEx.dql().select("*")
                .from("t_kefu_email_user").orderBy("CREATE_TIME DESC").toRecordSet();
    }

    @Override
    public boolean remove_autoUser_by_userId(String userId) {
        // The id goes through quoteLiteral before it is placed between single quotes in the WHERE
        // text.
        return SqlEx.delete("t_kefu_email_user").where("USER_ID = '" + quoteLiteral(userId) + "'").toResult();
    }

    /**
     * Doubles each backslash and each single quote, so it's becomes it''s; String.valueOf turns
     * null into the text null.
     */
    private static String quoteLiteral(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public boolean save_autoUser(String userId) {
         // Loads the agent's t_users entity to copy its work area as DEPARTMENT_ID and its display
         // name; CREATE_PERSON is the display name of the user returned by Current.getUser.
         t_users u = SqlEx.getExe().queryEntity(t_users.class,userId);
        return SqlEx.save("t_kefu_email_user")
                .column("USER_ID","CREATE_TIME","CREATE_PERSON","DEPARTMENT_ID","DISPLAY_NAME")
                .value(userId, DateUtils.now(), Current.getUser().getDisplayName(),u.getWorkArea(),u.getDisplayName())
                .toResult();
    }

}
