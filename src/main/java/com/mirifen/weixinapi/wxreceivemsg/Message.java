package com.mirifen.weixinapi.wxreceivemsg;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.common.PortalContext;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_weixin_base;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.wxreceivemsg.entity.InputMessage;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The account's server address: WeChat's address check and the messages it posts.
 */
public class Message {
	private static Logger logger = LoggerFactory.getLogger(Message.class);

	/**
	 * 服务器地址验证: true when signature is the SHA-1 of the sorted token, timestamp and nonce;
	 * otherwise the request is refused (error 20104).
	 * The token is the TOKEN of the account's t_mall_weixin_base row.
	 */
	public static boolean access(HttpServletRequest request, HttpServletResponse response) {
		String signature = request.getParameter("signature");
		String timestamp = request.getParameter("timestamp");
		String nonce = request.getParameter("nonce");
		// Any missing parameter is refused the same way as a wrong signature.
		if (signature == null || timestamp == null || nonce == null) {
			logger.info("微信服务器验证：缺少参数");
			return refuse();
		}
		SQLExecutorBase ex = new SQLExecutorBase();
		Record base = ex.getSqlExecutorExtend().queryWithPreparedSql(Record.class,
				"select TOKEN from " + t_mall_weixin_base.tableName + " where APPID=?", new Object[] { WeixinEntity.getAppId() });
		// A null TOKEN is read as "", the getString default.
		String[] arr = { base.getString("TOKEN", ""), timestamp, nonce };
		// The three strings are sorted before joining, e.g. "b","c","a" hash as "abc"; another
		// order gives another digest.
		Arrays.sort(arr);
		// sha1 gives lowercase hex; equalsIgnoreCase also accepts uppercase.
		boolean ok = signature.equalsIgnoreCase(sha1(arr[0] + arr[1] + arr[2]));
		logger.info("微信服务器验证：" + ok);
		// refuse() always throws, so this never returns false.
		return ok || refuse();
	}

	/** A failed check is refused here (the caller writes echostr after this call). */
	private static boolean refuse() {
		throw new ServerException(PortalContext.ERROR_BAD_SIGN, "signature invalid");
	}

	/**
	 * Reads the posted XML and returns the reply ReceiveUtil builds for it ("" for none).
	 */
	public static String acceptMessage(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String xml = new String(readAll(request.getInputStream()), StandardCharsets.UTF_8);
		logger.debug("收到微信消息：" + xml);
		XStream xs = SerializeXmlUtil.createXstream();
		// Default security denies every type and only InputMessage is then allowed, so XML naming
		// another class fails.
		XStream.setupDefaultSecurity(xs);
		xs.allowTypes(new Class[] { InputMessage.class });
		// Elements without a matching field are skipped rather than failing the parse.
		xs.ignoreUnknownElements();
		xs.processAnnotations(InputMessage.class);
		InputMessage inputMessage = (InputMessage) xs.fromXML(xml);
		String reply = ReceiveUtil.getReceiveUtil().doHandle(request, response, inputMessage);
		// A null reply becomes "", so the caller always has text to write.
		return reply == null ? "" : reply;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static String sha1(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Two lowercase hex digits per byte: 40 characters for the 20-byte digest.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
