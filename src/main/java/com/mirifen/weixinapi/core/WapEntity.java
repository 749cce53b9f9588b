/*
 * Supplies WeChat settings and a cached access token for the t_mall_weixin_base row whose
 * WEIXIN_BASE_ID is 5. getAppId reads that row through the read executor held in the ex field, and
 * the other getters call it again and select their columns by APPID through the write executor.
 * getAccessToken keeps the stored token until EXPIRED passes. It then calls JwTokenAPI with the
 * code and refreshToken set on this object and saves the new access token, refresh token and
 * expiry in one transaction. Set code and refreshToken before any call that may refresh.
 */
package com.mirifen.weixinapi.core;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_weixin_base;
import com.mirifen.entity.wechat.WechatAccessTokenEntity;
import com.mirifen.weixinapi.wxbase.wxtoken.JwTokenAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WapEntity
{
	private static Configuration conf = GlobalConfig.get();
	private String code;
	private String refreshToken;

	private SQLExecutorBase ex = new SQLExecutorBase();

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}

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
		String access_Token = "";
		String sql = "select APPID,APPSCRET,TOKEN,ACCESS_TOKEN,EXPIRED from "+t_mall_weixin_base.tableName +" where APPID='" + getAppId() + "'";
		Record weixin = ex.getSqlExecutor().executeRecord(sql,null);
		return weixin.getString("APPSCRET");
	}

	public String getAppId()
	{
		// Returns an empty string when no row has id 5, and the later APPID lookups use that
		// value.
		t_mall_weixin_base base = ex.getSqlExecutorExtend_Read().query(t_mall_weixin_base.class,"select * from t_mall_weixin_base where WEIXIN_BASE_ID=5");
		if(base !=null){
			return base.getAppid();
		}
		return "";
	}

	public String getMchId()
	{
		String access_Token = "";
		String sql = "select MCH_ID from "+t_mall_weixin_base.tableName +" where APPID='" + getAppId() + "'";
		Record weixin = ex.getSqlExecutor().executeRecord(sql,null);
		return weixin.getString("MCH_ID");
	}

	public String getPayKey()
	{
		String access_Token = "";
		String sql = "select PAY_KEY from "+t_mall_weixin_base.tableName +" where APPID='" + getAppId() + "'";
		Record weixin = ex.getSqlExecutor().executeRecord(sql,null);
		return weixin.getString("PAY_KEY");
	}


	public String getAccessToken()
	{
		String access_Token = "";
		String sql = "select APPID,APPSCRET,TOKEN,ACCESS_TOKEN,EXPIRED from "+t_mall_weixin_base.tableName +" where APPID='" + getAppId() + "'";
		Record weixin = ex.getSqlExecutor().executeRecord(sql,null);
		// Without a matching row the method returns an empty string and never refreshes.
		if(weixin.size()>0){
			access_Token = weixin.getString("ACCESS_TOKEN","");
			String now = DateUtils.now();
			// An absent EXPIRED means now is used, which makes expired equal cur and forces a
			// refresh.
			long expired = DateUtils.dateToTimestamp(weixin.getString("EXPIRED",now));
			long cur = DateUtils.dateToTimestamp(now);
			if(expired<=cur){
				// getAppId runs again here and in the update, so a refresh issues further read
				// queries.
				WechatAccessTokenEntity entity =  JwTokenAPI.getAccessToken(getAppId(), getAPPSCRET(),code,refreshToken);
				access_Token = entity.getAccessToken();
				// The expiry is 5000 seconds ahead: refreshing at 10:00:00 stores 11:23:20.
				String nextExpired = DateUtils.getAddDateBySecond(new Date(),5000, "yyyy-MM-dd HH:mm:ss");
				List<String> update = new ArrayList<String>();
				update.add("update "+t_mall_weixin_base.tableName+" set ACCESS_TOKEN='"+access_Token+"',OAUTH2_REFRESS_ACCESS_TOKEN='"+entity.getRefreshToken()+"',EXPIRED='"+nextExpired+"' where APPID='"+getAppId()+"'");
				ex.getSqlExecutorExtend().updateWithTrans(update);
			}
		}
		return access_Token;
	}

}
