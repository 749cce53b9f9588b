/*
 * Builds poster images. compose reads a background and a QR image, each either by http URL or as
 * an OSS object, draws the QR and optional text, encodes the result as PNG and uploads it under a
 * dated poster key. The composePic variants only choose whether text is drawn and whether the key,
 * a full address or nothing is returned. The other methods build image addresses from configured
 * prefixes.
 */
package com.mirifen.common;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.aliyun.OssBucket;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * 海报合成（背景图上贴二维码、文字）与图片地址。
 * 图片按对象名存取于 OSS（以 http 开头的按 URL 读）；合成的海报存到 POSTER_IMG_STORAGE（$date 为当天）。
 */
public class ImageMerge {

	/** 图片资源的地址前缀（设置 image.resource.url） */
	public static String getImageResoure() {
		return GlobalConfig.get().getString("image.resource.url", "http://127.0.0.1:8080/");
	}

	/** 图片的完整地址；已是 http 地址的原样返回 */
	public static String getImageResoure(String path) {
		// null gives '', empty stays empty, and absolute http(s) addresses pass through unchanged.
		if (path == null || path.isEmpty() || path.startsWith("http")) {
			return path == null ? "" : path;
		}
		String base = getImageResoure();
		if (base.endsWith("/") && path.startsWith("/")) {
			path = path.substring(1);
		} else if (!base.endsWith("/") && !path.startsWith("/")) {
			base = base + "/";
		}
		return base + path;
	}

	/** 商品图片地址（设置 product.image.url 加文件名） */
	public static String getProductImageServerPath(String fileName) {
		// fileName is appended as is, with no slash handling.
		return GlobalConfig.get().getString("product.image.url", "http://127.0.0.1:8080/proImgStorage/") + fileName;
	}

	public static BufferedImage getUrlByBufferedImage(String url) throws IOException {
		return ImageIO.read(new URL(url));
	}

	/** 背景 bg 上 (x,y) 处贴二维码 qrcode，存为海报 posterName */
	public static void composePic(String bg, String qrcode, String posterName, int x, int y) throws IOException {
		compose(bg, qrcode, posterName, x, y, null, 0, 0);
	}

	/** 同 composePic，另在 (textX,textY) 处写 message */
	public static void composePic2(String bg, String qrcode, String posterName, int x, int y, String message, int textX, int textY) throws IOException {
		compose(bg, qrcode, posterName, x, y, message, textX, textY);
	}

	/** 同 composePic，返回海报的地址 */
	public static String composePic3(String bg, String qrcode, String posterName, int x, int y) throws IOException {
		String key = compose(bg, qrcode, posterName, x, y, null, 0, 0);
		// The address is the configured OSS endpoint, then '/', then the key returned by compose.
		return GlobalConfig.get().getString("aliyun.oss.endpoint", "http://127.0.0.1:8080/oss") + "/" + key;
	}

	/** 同 composePic，另在 (nickX,nickY) 处写昵称 */
	public static void composePic4Nick(String bg, String qrcode, String posterName, int x, int y, String nickName, Integer nickX, Integer nickY) throws IOException {
		// Null coordinates become 0; textY is the text baseline.
		compose(bg, qrcode, posterName, x, y, nickName, nickX == null ? 0 : nickX, nickY == null ? 0 : nickY);
	}

	/** 背景为地址 backUrl；返回海报的对象名 */
	public static String composePic4Url(String backUrl, String qrcode, String posterName, int x, int y) throws IOException {
		return compose(backUrl, qrcode, posterName, x, y, null, 0, 0);
	}

	private static String compose(String bg, String qrcode, String posterName, int x, int y, String text, int textX, int textY) throws IOException {
		BufferedImage back = read(bg);
		BufferedImage qr = read(qrcode);
		// The output takes the background's size; TYPE_INT_RGB drops any transparency.
		BufferedImage out = new BufferedImage(back.getWidth(), back.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.drawImage(back, 0, 0, null);
			// The QR is drawn at its native size with its top-left corner at (x,y); parts outside
			// the background are clipped.
			g.drawImage(qr, x, y, null);
			// Text is drawn only when non-empty, in black 24-point sans serif, with textY as the
			// baseline.
			if (text != null && !text.isEmpty()) {
				g.setColor(Color.BLACK);
				g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
				g.drawString(text, textX, textY);
			}
		} finally {
			g.dispose();
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(out, "png", bos);
		// The key is POSTER_IMG_STORAGE's path with $date replaced by today's yyyyMMdd, then
		// posterName, so the same name on the same day yields the same key.
		String key = AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", new SimpleDateFormat("yyyyMMdd").format(new Date())) + posterName;
		// A false return from put becomes an IOException, so callers never receive a key that was
		// not stored.
		if (!OssBucket.put(key, new ByteArrayInputStream(bos.toByteArray()))) {
			throw new IOException("poster not saved: " + key);
		}
		return key;
	}

	private static BufferedImage read(String pathOrUrl) throws IOException {
		BufferedImage img;
		// Anything starting with 'http', https included, is fetched by URL; everything else is
		// treated as an OSS object name.
		if (pathOrUrl.startsWith("http")) {
			img = ImageIO.read(new URL(pathOrUrl));
		} else {
			try (InputStream in = OssBucket.get(pathOrUrl)) {
				img = ImageIO.read(in);
			}
		}
		// ImageIO.read returns null for unrecognised data, which is turned into an IOException
		// here.
		if (img == null) {
			throw new IOException("not an image: " + pathOrUrl);
		}
		return img;
	}
}
