/*
 * Polls the gateway in an endless loop for inbound messages (MO_PACK) and writes each one as a row
 * of t_sys_sms_inb through SqlEx. The address and account given to the constructor are reused on
 * every call to CHttpPost.GetMo.
 */
package com.mirifen.repertory.sms.MwSms;

import java.util.List;

import com.mirifen.entity.t_sys_sms_inb;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

public class RecvMoThread extends Thread {
    private String ip = null;
    private String port = null;
    private String userid = null;
    private String password = null;

    public RecvMoThread(String ip,String port,String userid,String password){
        this.ip=ip;
        this.port=port;
        this.userid=userid;
        this.password=password;
    }
    /**
     * One client per thread, reused for every poll.
     */
    private CHttpPost sms = new CHttpPost();
    /**
     * Never returns. After an empty fetch or any exception it sleeps five seconds and polls again,
     * so a failing gateway or database is retried without end instead of stopping the thread.
     */
    public void run(){
        List <MO_PACK> smo;
        while(true){
            try{
                smo = sms.GetMo(ip, port, userid, password);
                // wait only when there was nothing to fetch
                if(smo == null || smo.size()==0) try{Thread.sleep(5000);}catch(Exception e){e.printStackTrace();}
                // each reply is kept: its time, the sender, the number it was sent to and its text
                else for (MO_PACK mo : smo) {
                    SqlEx.insert(t_sys_sms_inb.tableName).column("CREATE_TIME", "FROM_ID", "TO_ID", "MSG")
                            .value(mo.getStrMoTime(), mo.getStrMobile(), mo.getStrSpNumber(), mo.getStrMsg()).toResult();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
                try{Thread.sleep(5000);}catch(Exception e){e.printStackTrace();}
            }
        }
    }

}
