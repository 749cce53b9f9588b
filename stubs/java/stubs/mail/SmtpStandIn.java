// Stand-in for the mail (SMTP) server, which cannot be reached here: a plain SMTP listener (not a
// Jetty handler, since mail goes over SMTP) that accepts every message and keeps it in memory.
// Point the settings mail.smtp.host / mail.smtp.port at it (com.mirifen.service.mail.sendMail).
// Test controls: SmtpStandIn.messages() (each: from, to, data).
//   start: SmtpStandIn.start(port)   or   java stubs.mail.SmtpStandIn <port>   (default 18111)
package stubs.mail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmtpStandIn {

	private static final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();

	public static synchronized List<Map<String, Object>> messages() {
		return new ArrayList<Map<String, Object>>(messages);
	}

	/** Listens on port in a daemon thread; returns the server socket (close it to stop). */
	public static ServerSocket start(int port) throws Exception {
		final ServerSocket server = new ServerSocket(port);
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						new Thread(new Runnable() {
							public void run() {
								session(s);
							}
						}).start();
					} catch (Exception e) {
						// closed
					}
				}
			}
		}, "smtp-stand-in");
		t.setDaemon(true);
		t.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18111);
		Thread.currentThread().join();
	}

	private static void session(Socket s) {
		try (Socket socket = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			say(out, "220 127.0.0.1 ESMTP stand-in");
			String from = "";
			List<String> to = new ArrayList<String>();
			String line;
			while ((line = in.readLine()) != null) {
				String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
				if (cmd.equals("EHLO")) {
					say(out, "250-127.0.0.1\r\n250-8BITMIME\r\n250 AUTH PLAIN LOGIN");
				} else if (cmd.equals("HELO")) {
					say(out, "250 127.0.0.1");
				} else if (cmd.equals("AUTH")) {
					// AUTH is granted at once (235) and no credentials are read. A standard server
					// prompts with 334 and checks them.
					say(out, "235 2.7.0 Authentication successful");
				} else if (cmd.equals("MAIL")) {
					from = line.substring(line.indexOf(':') + 1).trim();
					to = new ArrayList<String>();
					say(out, "250 OK");
				} else if (cmd.equals("RCPT")) {
					to.add(line.substring(line.indexOf(':') + 1).trim());
					say(out, "250 OK");
				} else if (cmd.equals("DATA")) {
					say(out, "354 End data with <CR><LF>.<CR><LF>");
					StringBuilder data = new StringBuilder();
					while ((line = in.readLine()) != null && !line.equals(".")) {
						data.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
					}
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("from", from);
					m.put("to", to);
					m.put("data", data.toString());
					synchronized (SmtpStandIn.class) {
						messages.add(m);
					}
					say(out, "250 OK queued");
				} else if (cmd.equals("QUIT")) {
					say(out, "221 Bye");
					return;
				} else if (cmd.equals("RSET") || cmd.equals("NOOP")) {
					say(out, "250 OK");
				} else {
					say(out, "502 Command not implemented");
				}
			}
		} catch (Exception e) {
			// connection dropped
		}
	}

	private static void say(OutputStream out, String text) throws Exception {
		out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
