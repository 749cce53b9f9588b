/*
 * Turns an order number into a short link. It appends the number to a configured long URL, sends
 * that to a configured shortening endpoint, and reads url_short from the first JSON record of the
 * reply; an empty reply yields "".
 */
package com.mirifen.service.express;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.HttpRequest;

public class ShortUrl {
	/**
	 * Static and rewritten from configuration on every call, so concurrent calls share this one
	 * field.
	 */
	private static String sina_url ;
	
	public static String getShortUrl(String ORDER_NO){
		sina_url = GlobalConfig.get().getString("sina.short.url", "http://api.t.sina.com.cn/short_url/shorten.json?source=YOUR_APP_KEY&url_long=");		
		// The order number is appended to the configured or default mirifen.long.url.
		String long_url = GlobalConfig.get().getString("mirifen.long.url", "http://www.shop.example/route.html?o=")+ORDER_NO;		
		String result = HttpRequest.get(sina_url+long_url, "");		
		if(result.length()>0){
			Record t = RecordSet.fromJson(result).getFirstRecord();
			return   t.getString("url_short");
		}
		else 
			return "";
	}
}
