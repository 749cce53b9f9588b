/*
 * Client for a courier's XML order interface. createOrder, queryOrder, queryOrderRoute and
 * createSubOrder each build a Body fragment with attr and pass it to request, then turn the
 * returned Body into Records with first and attrsOf. request wraps the fragment in a Request
 * envelope that carries the configured client code, signs it with verifyCode, form-posts it and
 * parses the reply. On a non-OK reply or any failure, request stores an error in the per-thread
 * LAST_ERROR and returns null. The caller then returns error(), which reads that slot, so error()
 * must run on the same thread directly after request.
 */
package com.mirifen.service.sfExpress;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.HttpClient;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 顺丰 BSP 快递接口 (XML)：下单、订单查询、路由查询、子单号申请。
 * 表单 POST xml 与 verifyCode = Base64(MD5(xml + checkword)) 到 sf.server.url；
 * 出错时返回的记录含 ERR_CODE / ERR_MSG
 */
public class XMLTools {
	private static final Logger L = Logger.getLogger(XMLTools.class);

	//--------------------请求------------

	/*
	 * 下单 (OrderService)，返回 orderid / mailno / destcode 等
	 */
	public static Record createOrder(Record data) {
		Configuration conf = GlobalConfig.get();
		// Sender fields (j_*) come from configuration, and the provider name fills both company
		// and contact; receiver fields (d_*) and cargo fields come from data. Every value goes
		// through attr, so it is escaped and a null becomes an empty attribute.
		StringBuilder order = new StringBuilder("<Order");
		attr(order, "orderid", data.getString("orderid"));
		attr(order, "express_type", conf.getString("sf.server.express_type", "1"));
		attr(order, "j_company", conf.getString("mirifen.providername", ""));
		attr(order, "j_contact", conf.getString("mirifen.providername", ""));
		attr(order, "j_tel", conf.getString("mirifen.providerphone", ""));
		attr(order, "j_address", conf.getString("mirifen.provideraddress", ""));
		attr(order, "d_company", data.getString("d_company"));
		attr(order, "d_contact", data.getString("d_contact"));
		attr(order, "d_tel", data.getString("d_tel"));
		attr(order, "d_mobile", data.getString("d_mobile"));
		attr(order, "d_province", data.getString("d_province"));
		attr(order, "d_city", data.getString("d_city"));
		attr(order, "d_county", data.getString("d_county"));
		attr(order, "d_address", data.getString("d_address"));
		attr(order, "parcel_quantity", data.getString("parcel_quantity"));
		attr(order, "cargo_total_weight", data.getString("cargo_total_weight"));
		attr(order, "pay_method", "1");
		attr(order, "custid", conf.getString("sf.server.custid", ""));
		attr(order, "remark", data.getString("remark"));
		// Closes the Order start tag and nests exactly one Cargo child, giving <Order ...><Cargo
		// .../></Order>.
		order.append("><Cargo");
		attr(order, "name", data.getString("name"));
		attr(order, "count", data.getString("count"));
		attr(order, "weight", data.getString("weight"));
		order.append("/></Order>");
		Element body = request("OrderService", order.toString());
		// On success only the attributes of the first OrderResponse found under Body are returned;
		// if there is none, attrsOf(null) gives an empty Record.
		return body == null ? error() : attrsOf(first(body, "OrderResponse"));
	}

	/*
	 * 订单结果查询 (OrderSearchService)
	 */
	public static Record queryOrder(Record data) {
		StringBuilder q = new StringBuilder("<OrderSearch");
		attr(q, "orderid", data.getString("orderid"));
		q.append("/>");
		// The search reply is read from an element that is also named OrderResponse, the same
		// element createOrder reads.
		Element body = request("OrderSearchService", q.toString());
		return body == null ? error() : attrsOf(first(body, "OrderResponse"));
	}

	/*
	 * 路由查询 (RouteService)：ALL_ROUTES 每个运单一条，其 SINGLE_ROUTES 为各路由节点
	 */
	public static Record queryOrderRoute(Record data) {
		StringBuilder q = new StringBuilder("<RouteRequest");
		// tracking_type and method_type are fixed at 1; only tracking_number comes from the
		// caller.
		attr(q, "tracking_type", "1");
		attr(q, "method_type", "1");
		attr(q, "tracking_number", data.getString("tracking_number"));
		q.append("/>");
		Element body = request("RouteService", q.toString());
		if (body == null) {
			return error();
		}
		RecordSet all = new RecordSet();
		// Produces one ALL_ROUTES entry per RouteResponse. getElementsByTagName searches all
		// descendants, so each response's Route elements are gathered in document order, and each
		// route also gets its response's mailno so it can be used on its own.
		NodeList responses = body.getElementsByTagName("RouteResponse");
		for (int i = 0; i < responses.getLength(); i++) {
			Element rr = (Element) responses.item(i);
			String mailno = rr.getAttribute("mailno");
			RecordSet singles = new RecordSet();
			NodeList routes = rr.getElementsByTagName("Route");
			for (int j = 0; j < routes.getLength(); j++) {
				Record r = attrsOf(routes.item(j));
				r.put("mailno", mailno);
				singles.add(r);
			}
			Record one = new Record();
			one.put("mailno", mailno);
			one.put("SINGLE_ROUTES", singles);
			all.add(one);
		}
		// Success returns only ALL_ROUTES, which is empty when the Body has no RouteResponse.
		Record out = new Record();
		out.put("ALL_ROUTES", all);
		return out;
	}

	/*
	 * 子单号申请 (OrderZDService)
	 */
	public static Record createSubOrder(Record data) {
		StringBuilder q = new StringBuilder("<OrderZD");
		attr(q, "orderid", data.getString("orderid"));
		attr(q, "parcel_quantity", data.getString("parcel_quantity"));
		q.append("/>");
		Element body = request("OrderZDService", q.toString());
		if (body == null) {
			return error();
		}
		// The first OrderZDResponse that has an orderid attribute is returned; responses without
		// one are skipped, and if none has it the result is an empty Record.
		NodeList l = body.getElementsByTagName("OrderZDResponse");
		for (int i = 0; i < l.getLength(); i++) {
			Element e = (Element) l.item(i);
			if (e.hasAttribute("orderid")) {
				return attrsOf(e);
			}
		}
		return new Record();
	}

	//--------------------收发与解析------------

	private static final ThreadLocal<Record> LAST_ERROR = new ThreadLocal<Record>();

	/**
	 * Returns the error that request stored for this thread, or a generic -1 / no response record
	 * when the slot is empty. For example, the slot is empty when request got an OK Head but no
	 * Body.
	 */
	private static Record error() {
		Record e = LAST_ERROR.get();
		return e == null ? Record.of("ERR_CODE", "-1", "ERR_MSG", "no response") : e;
	}

	/**
	 * 发出请求，Head 为 OK 时返回 Body 元素，否则记下错误并返回 null
	 */
	private static Element request(String service, String bodyXml) {
		Configuration conf = GlobalConfig.get();
		// Only the client code inside Head is escaped here; bodyXml is inserted unchanged, so
		// callers must escape it themselves, as attr does.
		String xml = "<Request service=\"" + service + "\" lang=\"zh-CN\"><Head>" + escape(conf.getString("sf.server.clientcode", ""))
				+ "</Head><Body>" + bodyXml + "</Body></Request>";
		Map<String, String> form = new HashMap<String, String>();
		form.put("xml", xml);
		// The signature is computed over the exact string placed in the xml field, so the two
		// values must stay identical.
		form.put("verifyCode", verifyCode(xml, conf.getString("sf.server.checkword", "")));
		// Clearing the slot first stops an error left by an earlier call on this thread from being
		// reported for this one.
		LAST_ERROR.remove();
		String back = HttpClient.post(conf.getString("sf.server.url", "http://127.0.0.1:18113/bsp-oisp/sfexpressService"), form);
		L.debug(null, "SF " + service + " -> " + back);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With DOCTYPE declarations disallowed, a reply that contains one fails to parse and
			// is recorded by the catch as error -1.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(back)));
			Element root = doc.getDocumentElement();
			Node head = first(root, "Head");
			// Success needs a Head whose trimmed text is exactly OK; first searches all
			// descendants of the root, so Head does not have to be a direct child.
			if (head != null && "OK".equals(head.getTextContent().trim())) {
				Node body = first(root, "Body");
				// If the Head is OK but there is no Body, the method returns null while LAST_ERROR
				// is still empty, so error() falls back to the generic record.
				return body == null ? null : (Element) body;
			}
			// A failure reply's ERROR element supplies its code attribute and its text. Without an
			// ERROR element, the code is -1 and the whole raw reply becomes the message.
			Node err = first(root, "ERROR");
			LAST_ERROR.set(Record.of("ERR_CODE", err == null ? "-1" : ((Element) err).getAttribute("code"),
					"ERR_MSG", err == null ? back : err.getTextContent()));
		} catch (Exception e) {
			// Any exception here, such as a reply that is not XML or a null reply string, is
			// stored with code -1; String.valueOf turns a null message into the text null.
			LAST_ERROR.set(Record.of("ERR_CODE", "-1", "ERR_MSG", String.valueOf(e.getMessage())));
		}
		return null;
	}

	/**
	 * MD5 digest of the UTF-8 bytes of xml immediately followed by checkword, encoded with
	 * standard Base64; the 16-byte digest always gives a 24-character string.
	 */
	public static String verifyCode(String xml, String checkword) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest((xml + checkword).getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(b);
		} catch (Exception e) {
			// The checked exception from getInstance is rethrown unchecked, so callers need no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the first descendant element with this tag name in document order; it returns null
	 * for a null parent, a parent that is not an Element, or no match.
	 */
	private static Node first(Node parent, String name) {
		if (parent == null) {
			return null;
		}
		NodeList l = parent instanceof Element ? ((Element) parent).getElementsByTagName(name) : null;
		return l == null || l.getLength() == 0 ? null : l.item(0);
	}

	/**
	 * Copies every attribute of the node into a Record keyed by attribute name; a null node gives
	 * an empty Record.
	 */
	private static Record attrsOf(Node n) {
		Record r = new Record();
		if (n == null) {
			return r;
		}
		NamedNodeMap attrs = n.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			r.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		return r;
	}

	/**
	 * Appends a leading space and name="value"; a null value becomes empty, and the value is
	 * escaped so an embedded quote cannot end the attribute early.
	 */
	private static void attr(StringBuilder sb, String name, String value) {
		sb.append(' ').append(name).append("=\"").append(escape(value == null ? "" : value)).append('"');
	}

	/**
	 * & is replaced first so the entities added by the later replacements are not escaped again.
	 * Single quotes are left as they are, because attr always uses double quotes.
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
