/*
 * Serves two read-only date-range queries against the sensor database. Each handler formats a
 * fixed SELECT template with its escaped begin and end dates, runs it through Q.sensorDb_list, and
 * returns the rows under the key "data".
 */
package com.mirifen.service.sensor;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.channel.utils.sql.Q;

public class ErpShowServlet extends PreparedFilterServlet {

    /**
     * The positional placeholders %1$s and %2$s sit inside single quotes, and both bounds are
     * inclusive. Any value put into them must go through escapeSql first.
     */
    private static String show_tj_day_ticket_sum = "SELECT * FROM tj_day_ticket_sum where date >= '%1$s' and date <= '%2$s'";
    private static String show_tj_day_report = "SELECT * FROM tj_day_report where date >= '%1$s' and date <= '%2$s'";


    @WebMethod("sensor_erpshowapi/show_tj_day_ticket_sum")
    public Record show_tj_day_ticket_sum(JsonParams q) {
        String beginDate = q.checkGetString("beginDate");
        String endDate = q.checkGetString("endDate");
        // Both dates are escaped before formatting, so a quote in the input stays inside its
        // literal. For example, O'x becomes O''x.
        String sql = String.format(show_tj_day_ticket_sum, escapeSql(beginDate), escapeSql(endDate));
        RecordSet data = Q.sensorDb_list(sql);
        return Record.of("data", data);
    }
    /**
     * This has the same body as the handler above, but it is declared to return Object.
     */
    @WebMethod("sensor_erpshowapi/show_tj_day_report")
    public Object show_tj_day_report(JsonParams q) {
        String beginDate = q.checkGetString("beginDate");
        String endDate = q.checkGetString("endDate");
        String sql = String.format(show_tj_day_report, escapeSql(beginDate), escapeSql(endDate));
        RecordSet data = Q.sensorDb_list(sql);
        return Record.of("data", data);
    }

    // Escapes a value placed inside a single-quoted SQL literal.
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Each backslash is doubled and each single quote is doubled. For example, a\'b becomes
        // a\\''b. A null input is returned as null, which String.format then writes as the text
        // null.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

}
