/*
 * Runs an external command, collects its combined stdout and stderr on a background thread, and
 * returns the result as text with uniform CRLF line ends.
 */
package com.mirifen.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * 执行本机命令，返回输出（标准输出与错误输出合在一起，行以 \r\n 分隔）
 */
public class ExecuteShell {

	public static String runCommand(String[] cmd) {
		return runCommand(cmd, 0);
	}

	/** timeoutSeconds 为 0 时一直等到命令结束 */
	public static String runCommand(String[] cmd, int timeoutSeconds) {
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Draining the output while waiting keeps the child from blocking on a full pipe.
			Thread reader = new Thread(() -> {
				try (InputStream in = p.getInputStream()) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						bos.write(buf, 0, n);
					}
				} catch (Exception ignored) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			if (timeoutSeconds > 0) {
				if (!p.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
					// After destroy, the join below still waits for the reader to reach end of
					// stream.
					p.destroy();
				}
			} else {
				p.waitFor();
			}
			reader.join();
			// Normalising to \n first avoids doubling: 'a\r\nb\n' becomes 'a\r\nb\r\n'.
			return new String(bos.toByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n").replace("\n", "\r\n");
		} catch (Exception e) {
			// Start failures and interrupts return the exception's text in place of output.
			return e.toString();
		}
	}
}
