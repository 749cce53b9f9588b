/*
 * Seeds a package user whose courier has one order today with two boxes, one of them printed. For
 * each of two published SOAP services, the test reads the WSDL, takes the endpoint address from
 * it, calls getOrder for that user and checks the counts in the reply.
 */
package com.mirifen.service;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.mirifen.ServerTestBase;
import com.mirifen.basedevss.base.conf.GlobalConfig;

/** Both JAX-WS services the server publishes answer getOrder over SOAP at the address their WSDL gives. */
public class WebServiceTest extends ServerTestBase {

	private static String http(String url, String soap) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (soap != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// SOAP 1.1 requires a SOAPAction header, so an empty quoted value is sent.
			c.setRequestProperty("SOAPAction", "\"\"");
			try (OutputStream out = c.getOutputStream()) {
				out.write(soap.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Error replies are read from the error stream, so a SOAP fault's body reaches the
		// assertion message.
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return buf.toString("UTF-8");
	}

	/** Today's counts for courier 91731: one order, two boxes of which one is printed. */
	private static void getOrderAnswers(String address) throws Exception {
		String wsdl = http(address + "?wsdl", null);
		assertTrue(wsdl, wsdl.contains("name=\"getOrder\""));
		// DOTALL lets .* cross line breaks, and the whole document is replaced by the captured
		// location. With several soap:address elements the greedy prefix picks the last one, and
		// without a match the WSDL comes back unchanged.
		String soapAddress = wsdl.replaceAll("(?s).*<soap:address location=\"([^\"]+)\".*", "$1");
		// The value sent is package user 91730, whose DELIVER_IDS names courier 91731.
		String answer = http(soapAddress, "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ "<ns2:getOrder xmlns:ns2=\"http://webservice.service.mirifen.com/\" xmlns:ns1=\"http://erp-service.example/\">"
				+ "<ns1:value>91730</ns1:value></ns2:getOrder></S:Body></S:Envelope>");
		assertTrue(answer, answer.contains("getOrderResponse") && answer.contains("<order_count>1</order_count>")
				&& answer.contains("<order_count_print_already>1</order_count_print_already>")
				&& answer.contains("<box_count>2</box_count>") && answer.contains("<box_count_print_already>1</box_count_print_already>"));
	}

	@Test
	public void wmsAndOrderServicesAnswerGetOrder() throws Exception {
		signIn();
		sql("replace into t_users(USER_ID,USER_NAME,DISPLAY_NAME,USER_PASSWORD,USER_TYPE) values('91730','svc_pk','SvcPk','pw',1)");
		sql("replace into t_sys_package_users(USER_ID,USER_NAME,DISPLAY_NAME,DELIVER_IDS) values('91730','svc_pk','SvcPk','91731')");
		sql("delete from t_mall_order where ORDER_NO='91732'");
		sql("delete from t_mall_order_package where ORDER_NO='91732'");
		sql("insert into t_mall_order(ORDER_NO,DELIVER_ID,DELIVER_NAME,PICKUP_TIME,STATUS) values('91732',91731,'SvcExpress',now(),3)");
		sql("insert into t_mall_order_package(PACKAGE_ID,ORDER_NO,PACKAGE_CODE,PRINT) values('91732-1','91732','91732-1',1),('91732-2','91732','91732-2',0)");
		// the services are published when the factory-user servlet is initialised, as the server starts
		String users = get("factoryuser/all_package_user?ticket=" + signIn());
		// The user must appear in this list before the services are called.
		assertTrue(users, users.contains("91730"));
		com.mirifen.basedevss.base.conf.Configuration conf = GlobalConfig.get();
		// Both addresses fall back to empty text when a key is missing, which makes the calls
		// fail.
		getOrderAnswers(conf.getString("server.address.webservice.wms", ""));
		getOrderAnswers("http://" + conf.getString("server.host.webservice", "") + ":" + conf.getString("server.port.webservice", "")
				+ "/OrderServer/Webservice");
	}
}
