/*
 * Builds a JavaMail session from global settings on every call and addresses one message to all
 * receivers. It reports the outcome as a boolean instead of throwing.
 */
package com.mirifen.service.mail;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.log.Logger;

import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 发送邮件 (SMTP, 服务器见 mail.smtp.* 设置)
 */
public class sendMail {
	private static final Logger L = Logger.getLogger(sendMail.class);

	/**
	 * 给 receivers 发一封邮件; type 为 html (不分大小写) 时正文按 HTML 发送, 否则为纯文本.
	 * monthId / importId 只记入日志. 全部收件人发送成功时返回 true
	 */
	public static boolean sendEmailGetReady(List<String> receivers, String title, String content, String type, String monthId, String importId) {
		// A null or empty list returns false before settings are read or any server is contacted.
		if (receivers == null || receivers.isEmpty())
			return false;
		Configuration conf = GlobalConfig.get();
		final String user = conf.getString("mail.smtp.user", "");
		final String password = conf.getString("mail.smtp.password", "");
		String from = conf.getString("mail.from", "erp@mail.example");

		Properties props = new Properties();
		props.put("mail.smtp.host", conf.getString("mail.smtp.host", "127.0.0.1"));
		props.put("mail.smtp.port", conf.getString("mail.smtp.port", "25"));
		// Authentication is switched on only when a user is configured, and only then is an
		// Authenticator attached.
		props.put("mail.smtp.auth", String.valueOf(user.length() > 0));
		// Both values are milliseconds, so connecting and reading are each capped at 10 seconds.
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");
		Session session = user.length() > 0 ? Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		}) : Session.getInstance(props);

		try {
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			// Every address goes on the same message as TO, so receivers see each other. One
			// malformed address raises AddressException, a MessagingException, and nothing is
			// sent.
			for (String r : receivers)
				msg.addRecipient(Message.RecipientType.TO, new InternetAddress(r));
			// The subject is encoded as UTF-8 so non-ASCII titles survive.
			msg.setSubject(title, "UTF-8");
			if ("html".equalsIgnoreCase(type))
				msg.setContent(content, "text/html;charset=UTF-8");
			else
				msg.setText(content, "UTF-8");
			// One send covers all recipients. A rejected recipient or a connection error throws,
			// and the method returns false.
			Transport.send(msg);
			return true;
		} catch (MessagingException e) {
			// monthId and importId are used only in this log line.
			L.error(null, e, "send mail failed: " + title + " " + receivers + " " + monthId + " " + importId);
			return false;
		}
	}
}
