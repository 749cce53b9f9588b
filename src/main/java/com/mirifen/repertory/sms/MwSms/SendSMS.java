/*
 * Static helpers that send messages and query balances through CHttpPost, choosing one of two
 * configured gateway accounts by a type number. getMwSmsInfo reads the ip, port, user id and
 * password for a type from GlobalConfig into a Record, and both other methods start from that
 * Record. Exceptions are printed rather than thrown, so callers receive an empty or partly filled
 * Record.
 */
package com.mirifen.repertory.sms.MwSms;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.RandomUtils;

public class SendSMS {


	private static final Logger L = Logger.getLogger(SendSMS.class);    //日志
	
	/**
	 * 发送短信
	 * @param SMS_TYPE
	 * @param MSISDNS
	 * @param CONTENT
	 * @return
	 */
	public static Record SendCommonSms(int SMS_TYPE, String MSISDNS,
			String CONTENT) {
		// Any type other than 1 or 2 yields empty strings for all four values, and these are still
		// passed to the send.
		Record mwInfo = getMwSmsInfo(SMS_TYPE);
		Record rec = new Record();
		if (SMS_TYPE == 2) {// TD通道需加上回复TD退订这几个字
			CONTENT = CONTENT + " 回复TD退订";
		}

        try{
			String strSubPort="*";
			// The same generated id fills both the first and the last argument of SendSms.
			String strUserMsgId=String.valueOf(RandomUtils.generateId());
			CHttpPost sms = new CHttpPost();
			rec=sms.SendSms(strUserMsgId,mwInfo.getString("ip"),mwInfo.getString("port"),mwInfo.getString("strUserId"),mwInfo.getString("strPwd"),MSISDNS,CONTENT,strSubPort,strUserMsgId);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        // If SendSms threw, this is still the empty Record created above.
        return rec;
    }
	
	/**
	 * 获取不同的短信通道的ip等地址
	 * 
	 * @param SMS_TYPE
	 *            1:普通 ，2:TD
	 * @return Record
	 */
	public static Record getMwSmsInfo(int SMS_TYPE) {
		// These stay empty unless SMS_TYPE is exactly 1 or 2.
		String ip = "", port = "", strUserId = "", strPwd = "";
		if (SMS_TYPE == 1) {
			// The second argument is used only when the key is absent from the configuration.
			ip = GlobalConfig.get().getString("mw.sms.ip1", "203.0.113.1");
			port = GlobalConfig.get().getString("mw.sms.port1", "8901");
			strUserId = GlobalConfig.get().getString("mw.sms.userid1", "YOUR_MW_USER_ID_1");
			strPwd = GlobalConfig.get().getString("mw.sms.password1", "YOUR_MW_PASSWORD");
		}
		if (SMS_TYPE == 2) {
			ip = GlobalConfig.get().getString("mw.sms.ip2", "203.0.113.2");
			port = GlobalConfig.get().getString("mw.sms.port2",	"8892");
			strUserId = GlobalConfig.get().getString("mw.sms.userid2", "YOUR_MW_USER_ID_2");
			strPwd = GlobalConfig.get().getString("mw.sms.password2", "YOUR_MW_PASSWORD");
		}
		Record r = new Record();
		r.put("ip", ip);
		r.put("port", port);
		r.put("strUserId", strUserId);
		r.put("strPwd", strPwd);
		return r;
	}

    /**
     * Queries account 1 and then account 2. If the first query throws, the second is never made,
     * and the Record may have no keys at all.
     */
    public static Record QueryBalance()
    {
		Record info1 = getMwSmsInfo(1);
		Record info2 = getMwSmsInfo(2);

        String ip  = info1.getString("ip");
		String port  = info1.getString("port");
	    String strUserId  = info1.getString("strUserId");
		String strPwd  = info1.getString("strPwd");

		String ip2  = info2.getString("ip");
		String port2  = info2.getString("port");
		String strUserId2  = info2.getString("strUserId");
		String strPwd2  = info2.getString("strPwd");
	
        Record out_rec = new Record();
        try
        {
            CHttpPost sms = new CHttpPost();
            // One buffer is shared by both queries and is emptied between them.
            StringBuffer nBalance = new StringBuffer("");
            int result1 = sms.QueryBalance(nBalance, ip, port, strUserId,strPwd);
            // Stores the balance text put into nBalance, not the int result code of the query.
            out_rec.put("BALANCE_1",nBalance.toString());
            nBalance.setLength(0);

			int result2 = sms.QueryBalance(nBalance, ip2, port2, strUserId2,strPwd2);
			out_rec.put("BALANCE_2",nBalance.toString());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return out_rec;

    }
		
}
