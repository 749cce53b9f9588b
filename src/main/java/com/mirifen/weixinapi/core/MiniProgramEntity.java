/*
 * Supplies WeChat settings and a cached access token for the account whose APPID is the fixed
 * string returned by getAppId, and opens a new SQLExecutorBase in each method. The getters select
 * single columns of t_mall_weixin_base by that APPID. getAccessToken reuses the stored token until
 * EXPIRED passes and then fetches one through the two-argument JwTokenAPI.getAccessToken.
 * getNewAccessToken fetches and stores a token unconditionally. Both save the token with an expiry
 * 1000 seconds ahead.
 */
package com.mirifen.weixinapi.core;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_weixin_base;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.wxbase.wxtoken.JwTokenAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MiniProgramEntity
{
	private static Configuration conf = GlobalConfig.get();
	private String code;

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getAPPSCRET()
	{
		SQLExecutorBase ex = new SQLExecutorBase();
		String access_Token = "";
		String sql = "select APPID,APPSCRET,TOKEN,ACCESS_TOKEN,EXPIRED from "+t_mall_weixin_base.tableName +" where APPID='" + getAppId() + "'";
		Record weixin = ex.getSqlExecutor().executeRecord(sql,null);
		return weixin.getString("APPSCRET");
	}

	public String getAppId()
	{
		return "YOUR_MINIPROGRAM_APPID";
	}


	public String getMchId()
	{
		SQLExecutorBase ex = new SQLExecutorBase();
		String access_Token = "";
		String sql = "select MCH_ID from "+t_mall_weixin_base.tableName +" where APPID='" + getAppId() + "'";
		Record weixin = ex.getSqlExecutor().executeRecord(sql,null);
		return weixin.getString("MCH_ID");
	}


	public String getPayKey()
	{
		SQLExecutorBase ex = new SQLExecutorBase();
		String access_Token = "";
		String sql = "select PAY_KEY from "+t_mall_weixin_base.tableName +" where APPID='" + getAppId() + "'";
		Record weixin = ex.getSqlExecutor().executeRecord(sql,null);
		return weixin.getString("PAY_KEY");
	}


	public String getAccessToken()
	{
		SQLExecutorBase ex = new SQLExecutorBase();
		String access_Token = "";
		String sql = "select APPID,APPSCRET,TOKEN,ACCESS_TOKEN,EXPIRED from "+t_mall_weixin_base.tableName +" where APPID='" + getAppId() + "'";
		Record weixin = ex.getSqlExecutor().executeRecord(sql,null);
		// No matching row means no refresh and an empty return.
		if(weixin.size()>0){
			access_Token = weixin.getString("ACCESS_TOKEN","");
			String now = DateUtils.now();
			// A missing EXPIRED falls back to now, which counts as expired.
			long expired = DateUtils.dateToTimestamp(weixin.getString("EXPIRED",now));
			long cur = DateUtils.dateToTimestamp(now);
			if(expired<=cur){
				// If the fetch throws WexinReqException, the trace is printed and the token read
				// from the table is returned unchanged, with no update written.
				try {
					access_Token = JwTokenAPI.getAccessToken(getAppId(), getAPPSCRET());
					// The expiry is 1000 seconds ahead: a refresh at 10:00:00 stores 10:16:40.
					String nextExpired = DateUtils.getAddDateBySecond(new Date(),1000, "yyyy-MM-dd HH:mm:ss");
					List<String> update = new ArrayList<String>();
					update.add("update "+t_mall_weixin_base.tableName+" set ACCESS_TOKEN='"+access_Token+"',EXPIRED='"+nextExpired+"' where APPID='"+getAppId()+"'");
					ex.getSqlExecutorExtend().updateWithTrans(update);
				} catch (WexinReqException e) {
					e.printStackTrace();
				}
			}
		}
		return access_Token;
	}

	/**
	 * Skips the stored token and the expiry check, fetching a fresh token and overwriting the row;
	 * on WexinReqException it returns an empty string and writes nothing.
	 */
	public String getNewAccessToken()
	{
		SQLExecutorBase ex = new SQLExecutorBase();
		String access_Token = "";
		try {
			access_Token = JwTokenAPI.getAccessToken(getAppId(), getAPPSCRET());
			String nextExpired = DateUtils.getAddDateBySecond(new Date(),1000, "yyyy-MM-dd HH:mm:ss");
			List<String> update = new ArrayList<String>();
			update.add("update "+t_mall_weixin_base.tableName+" set ACCESS_TOKEN='"+access_Token+"',EXPIRED='"+nextExpired+"' where APPID='"+getAppId()+"'");
			ex.getSqlExecutorExtend().updateWithTrans(update);
		} catch (WexinReqException e) {
			e.printStackTrace();
		}
		return access_Token;
	}

}
