/*
 * Sends delivery orders and waybill route queries to the courier's HTTP service, and checks by
 * address whether same-day arrival is possible. createOrder and queryOrderRoute each build a
 * signature from the caller's record first, put it with the form fields under SIGN, then post
 * through requestAndParserBackStr to a URL read from GlobalConfig, which has a built-in default.
 * canArrivedToday works on its own: it issues a GET with the address appended to a configured URL
 * and scans the reply text.
 */
package com.mirifen.service.ludadaExpress;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class JsonTools  {
	
	private static final Logger L = Logger.getLogger(JsonTools.class);
	
	/**创建订单
	 * */
	public static Record createOrder(Record dataRecord) throws ParserConfigurationException, TransformerConfigurationException, IOException{
		// The signature covers the fields listed in createOrderJsonSign plus the app key; REMARK
		// is posted but is not part of it.
		String sign = createOrderJsonSign(dataRecord);
		Map<String,String> params = new HashMap<String, String>();
		params.put("ORDER_NO", dataRecord.getString("ORDER_NO"));
		params.put("CONSIGNEE_NAME", dataRecord.getString("CONSIGNEE_NAME"));
		params.put("CONSIGNEE_PHONE", dataRecord.getString("CONSIGNEE_PHONE"));
		params.put("CONSIGNEE_PROVINCENAME", dataRecord.getString("CONSIGNEE_PROVINCENAME"));
		params.put("CONSIGNEE_CITYNAME", dataRecord.getString("CONSIGNEE_CITYNAME"));
		params.put("CONSIGNEE_AREANAME", dataRecord.getString("CONSIGNEE_AREANAME"));
		params.put("CONSIGNEE_ADDR", dataRecord.getString("CONSIGNEE_ADDR"));
		// Keeps only the first 13 characters of the current time string from DateUtils.now().
		params.put("CREATE_TIME", DateUtils.now().substring(0,13));
		params.put("PACKAGE_CODES", dataRecord.getString("PACKAGE_CODES"));
		params.put("PACKAGE_PRODUCTS", dataRecord.getString("PACKAGE_PRODUCTS"));
		params.put("DELIVER_TIME", dataRecord.getString("DELIVER_TIME"));
		params.put("REMARK", dataRecord.getString("REMARK"));
		params.put("SIGN", sign);
		
		String URL = GlobalConfig.get().getString("service.ludada.url.create", "http://203.0.113.8:8087/AddOrderInfo.aspx");
		// Returns whatever requestAndParserBackStr yields, so a failed call gives an empty or
		// error-coded Record rather than an exception.
		Record result = requestAndParserBackStr(params,URL);
		return result;
	}
	
	public static Record queryOrderRoute(Record dataRecord) throws ParserConfigurationException, TransformerConfigurationException, IOException{
		// The signature covers only the waybill number and the app key.
		String sign = createOrderRouteJsonSign(dataRecord);
		Map<String,String> params = new HashMap<String, String>();

		params.put("WAYBILL_NO", dataRecord.getString("WAYBILL_NO"));
		params.put("SIGN", sign);
		
		String URL = GlobalConfig.get().getString("service.ludada.url.query", "http://203.0.113.8:8087/SelOrderStatus.aspx");
		Record result = requestAndParserBackStr(params,URL);
		return result;
	}
	
	
	/**
	 * Posts params as a UTF-8 URL-encoded form, using a new DefaultHttpClient for each call, and
	 * turns the reply into a Record. On status 200 the body is parsed as JSON. Any other status
	 * gives a Record with code 1002 and ERR_MSG set to the numeric status. Any exception is only
	 * logged at debug level, and the Record built so far is returned, which is normally empty.
	 */
	public static Record requestAndParserBackStr(Map<String, String> params  , String URL ) throws IOException   {
		  HttpPost httpRequest = new HttpPost(URL);
		  Record backRec = new Record();
		  try{
			List<NameValuePair> nvps=new ArrayList<NameValuePair>();
			Set<String> keySet=params.keySet();
			// Each map entry becomes one form pair; the pair order follows the HashMap and is not
			// fixed.
			for(String key:keySet){
				nvps.add(new BasicNameValuePair(key,params.get(key)));
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			L.debug(null, "ludada get:" +  DateUtils.nowMillis());
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			L.debug(null, "ludada get back:" +  DateUtils.nowMillis());
			if(httpResponse.getStatusLine().getStatusCode() == 200) {
				String backStr = EntityUtils.toString(httpResponse.getEntity());
				backRec = Record.fromJson(backStr);
			} else {
				// Consumes the unused body so the underlying connection can be released.
				EntityUtils.consume(httpResponse.getEntity());
	             backRec.put("code", 1002);
	             backRec.put("ERR_MSG", httpResponse.getStatusLine().getStatusCode());
	        }
		}catch(Exception e){
			L.debug(null, "ludada create order error , e=" + e.toString());
		}
		return backRec;
	}
	
	
	/**
	 * Builds "KEY=value," pairs in alphabetical key order and ends with APP_KEY from config with
	 * no trailing comma. The string is then handed to LudadaUtil.md5EncryptAndBase64. For example,
	 * ORDER_NO=A1 with key k contributes "...,ORDER_NO=A1,PACKAGE_CODES=...,APP_KEY=k" to the
	 * signed text.
	 */
	public static String createOrderJsonSign(Record content) throws ParserConfigurationException, TransformerConfigurationException{ 
		String orderStr = "";
		orderStr += "CONSIGNEE_ADDR=" + content.getString("CONSIGNEE_ADDR") + ",";
		orderStr += "CONSIGNEE_AREANAME=" + content.getString("CONSIGNEE_AREANAME") + ",";
		orderStr += "CONSIGNEE_CITYNAME=" + content.getString("CONSIGNEE_CITYNAME") + ",";
		orderStr += "CONSIGNEE_NAME=" + content.getString("CONSIGNEE_NAME") + ",";
		orderStr += "CONSIGNEE_PHONE=" + content.getString("CONSIGNEE_PHONE") + ",";
		orderStr += "CONSIGNEE_PROVINCENAME=" + content.getString("CONSIGNEE_PROVINCENAME") + ",";
		orderStr += "CREATE_TIME=" + content.getString("CREATE_TIME") + ",";
		orderStr += "DELIVER_TIME=" + content.getString("DELIVER_TIME") + ",";
		orderStr += "ORDER_NO=" + content.getString("ORDER_NO") + ",";
		orderStr += "PACKAGE_CODES=" + content.getString("PACKAGE_CODES") + ",";
		orderStr += "PACKAGE_PRODUCTS=" + content.getString("PACKAGE_PRODUCTS") + ",";
		orderStr += "APP_KEY=" + GlobalConfig.get().getString("service.ludada.akk.key", "APP_KEY_PLACEHOLDER") + "";
		return LudadaUtil.md5EncryptAndBase64(orderStr);
	}
	
	//路线请求签名
	public static String createOrderRouteJsonSign(Record content) throws ParserConfigurationException, TransformerConfigurationException{ 
		String orderStr = "";

		orderStr += "WAYBILL_NO=" + content.getString("WAYBILL_NO") + ",";
		
		orderStr += "APP_KEY=" + GlobalConfig.get().getString("service.ludada.akk.key", "APP_KEY_PLACEHOLDER") + "";
		return LudadaUtil.md5EncryptAndBase64(orderStr);
	}
	
	/**
	 * 判断是否能今天到
	 * @throws URIException 
	 */
	public static boolean canArrivedToday(String ADDR) throws URIException{
		String URL = GlobalConfig.get().getString("ludada.arrived.todat.url", "http://arrival.example/irdp/act/ACT_ID_PLACEHOLDER.json?fhr=lc&_keyModel=result.o2&address=");
		URL += ADDR.replace(" ", "");
		// With escaped set to false, the commons-httpclient URI encodes the raw address, including
		// non-ASCII text, as UTF-8.
		URI uri = new URI(URL, false, "UTF-8");
		HttpClient client = new HttpClient();
		StringBuilder sb = new StringBuilder();
		InputStream ins = null;
		GetMethod method = new GetMethod(uri.toString());
		// Retries up to 3 times, but does not retry requests whose body was already sent.
		method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(3,false));
		try {
			int statusCode = client.executeMethod(method);
			if(statusCode == HttpStatus.SC_OK) {
				ins = method.getResponseBodyAsStream();
				byte[] b = new byte[1024];
				int r_len = 0;
				// Reads the body in 1024-byte chunks and decodes each chunk with the charset the
				// response reports.
				while ((r_len = ins.read(b)) > 0) {
					sb.append(new String(b, 0, r_len, method.getResponseCharSet()));
				}
				L.debug(null, "===canArrivedToday return,url=" + URL.toString() + ",return=" + sb.toString());
				if(sb.toString().indexOf("true") > 0){
					return true;
				}
				return false;
			}
		} catch (HttpException e) {
			L.debug(null, "===canArrivedToday error,url=" + URL.toString() + ",error=" + e.toString());
		} catch (IOException e) {
			L.debug(null, "===canArrivedToday error,url=" + URL.toString() + ",error=" + e.toString());
		} finally {
			// Frees the connection whatever the outcome, then closes the stream and ignores any
			// close error.
			method.releaseConnection();
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
		
	}
	
}
