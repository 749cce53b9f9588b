/*
 * Polls the gateway in an endless loop for delivery reports and hands each non-empty batch to the
 * SMS logic layer as one string. Each RPT_PACK is flattened into pipe-separated fields. The
 * results are joined with commas and passed to saveMwBackHistory with the marker RPT_REQ and this
 * account's user id.
 */
package com.mirifen.repertory.sms.MwSms;

import java.util.ArrayList;
import java.util.List;

import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.GlobalLogics;

public class RecvRptThread extends Thread {
    private String ip = null;
    private String port = null;
    private String userid = null;
    private String password = null;

    public RecvRptThread(String ip, String port, String userid, String password) {
        this.ip = ip;
        this.port = port;
        this.userid = userid;
        this.password = password;
    }

    private CHttpPost sms = new CHttpPost();

    /**
     * Never returns. An empty fetch or any exception leads to a five-second sleep and another
     * poll.
     */
    public void run() {
        List<RPT_PACK> rptList;
        while (true) {
            try {
                rptList = sms.GetRpt(ip, port, userid, password);
                // wait only when there was nothing to fetch
                if (rptList == null || rptList.size() == 0) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                } else {
                    // stored as the gateway's pushed reports are (time|*|user msg id|mobile|*|*|status|code),
                    // for dealMwBackHistory to apply
                    List<String> rpts = new ArrayList<String>();
                    for (RPT_PACK p : rptList) {
                        // A report with time T, user msg id 42, mobile M, status 0 and code C
                        // becomes "T|*|42|M|*|*|0|C". The star slots are fixed placeholders.
                        rpts.add(p.getStrMoTime() + "|*|" + p.getStrUserMsgId() + "|" + p.getStrMobile() + "|*|*|" + p.getnStatus() + "|" + p.getStrErCode());
                    }
                    // Commas separate the reports and pipes separate the fields, so no field may
                    // contain either character. The joined string goes in as the fifth argument,
                    // with empty strings in the third, fourth and sixth.
                    GlobalLogics.getSmsLogic().saveMwBackHistory("RPT_REQ", userid, "", "", StringUtils2.join(",", rpts), "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

}
