/*
 * Draws a captcha image in the constructor and keeps its text in a thread-local, so getCode must
 * be called on the same thread after construction; write then encodes the image as JPEG. validate
 * and isOpenValidate work on memcached, with one key for the stored code and another, per type and
 * session, counting failures.
 */
package com.mirifen.common;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.common.cache.SpyMemcachedUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

/**
 * 图片验证码。生成后调用方把 getCode() 存入 memcached 的 "会话ID_validateCode"，validate 与之比对。
 */
public class ImageValidateCode {

	/** 验证码的用途 */
	public enum ValiteType {
		login
	}

	/**
	 * 32 symbols, without I, O, 0 or 1.
	 */
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final Random RANDOM = new Random();

	// 当前线程最近一次生成的验证码
	private static final ThreadLocal<String> code = new ThreadLocal<String>();

	private final BufferedImage image;

	public ImageValidateCode(int width, int height, int codeCount, int lineCount) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
			for (int i = 0; i < lineCount; i++) {
				g.setColor(new Color(RANDOM.nextInt(255), RANDOM.nextInt(255), RANDOM.nextInt(255)));
				// Noise segments run at most 11 px right and down from a random start; width and
				// height must be positive when lineCount > 0, since nextInt rejects 0.
				int x = RANDOM.nextInt(width), y = RANDOM.nextInt(height);
				g.drawLine(x, y, x + RANDOM.nextInt(12), y + RANDOM.nextInt(12));
			}
			// Even spacing: width 100 with codeCount 4 gives step 20 and characters at x 10, 30,
			// 50 and 70.
			int step = width / (codeCount + 1);
			// The font fills the height but never drops below 10 pt; height 30 gives 24.
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height - 6)));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < codeCount; i++) {
				String c = String.valueOf(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
				sb.append(c);
				// Channels below 150 keep the characters darker than the noise, whose channels go
				// up to 254.
				g.setColor(new Color(RANDOM.nextInt(150), RANDOM.nextInt(150), RANDOM.nextInt(150)));
				g.drawString(c, (i + 1) * step - step / 2, height - 5);
			}
			// Stored per thread, so a later constructor call on the same thread overwrites it.
			code.set(sb.toString());
		} finally {
			g.dispose();
		}
	}

	public static String getCode() {
		String c = code.get();
		// Returns '' when this thread has not generated a code.
		return c == null ? "" : c;
	}

	public void write(OutputStream out) throws IOException {
		ImageIO.write(image, "jpeg", out);
	}

	/**
	 * 比对验证码（不区分大小写）。成功：status 1，清除验证码与错误计数；
	 * 失败：status 0，错误计数加一（seconds 秒内有效，达到 maxCount 后 isOpenValidate 为真）。
	 */
	public static Record validate(HttpServletRequest req, ValiteType type, int maxCount, int seconds, String input) {
		String sessionId = req.getSession().getId();
		Object saved = SpyMemcachedUtil.getInstance().get(sessionId + "_validateCode");
		// The match ignores case and spaces around the input; a null input or a missing stored
		// code counts as a failure.
		if (saved != null && input != null && saved.toString().equalsIgnoreCase(input.trim())) {
			// On success both keys are removed, so a code works only once and the failure count
			// restarts.
			SpyMemcachedUtil.getInstance().remove(sessionId + "_validateCode");
			SpyMemcachedUtil.getInstance().remove(countKey(type, sessionId));
			return Record.of("status", 1, "message", "验证码正确");
		}
		// The count from incr is returned together with maxCount so the caller can tell how close
		// the limit is.
		long n = SpyMemcachedUtil.getInstance().incr(countKey(type, sessionId), 1, 1, seconds);
		return Record.of("status", 0, "message", "验证码错误", "count", n, "maxCount", maxCount);
	}

	/** 该会话的错误次数达到 count 时须填验证码 */
	public static boolean isOpenValidate(HttpServletRequest req, ValiteType type, int count) {
		Object n = SpyMemcachedUtil.getInstance().get(countKey(type, req.getSession().getId()));
		try {
			// A stored value that is not a number counts as below the limit.
			return n != null && Long.parseLong(n.toString().trim()) >= count;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String countKey(ValiteType type, String sessionId) {
		// For example, type login and session S give 'validateCode_login_S'.
		return "validateCode_" + type.name() + "_" + sessionId;
	}
}
