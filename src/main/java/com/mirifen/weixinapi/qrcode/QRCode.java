package com.mirifen.weixinapi.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.aliyun.OssBucket;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.WeiXinReqService;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 带参数二维码 (cgi-bin/qrcode/create) and drawing a QR code image of any content with zxing.
 */
public class QRCode {
	private static Logger logger = LoggerFactory.getLogger(QRCode.class);

	/** 临时二维码的有效期（秒），30 天 */
	private static final int TEMP_EXPIRE_SECONDS = 2592000;

	/**
	 * 永久二维码 with the string scene sceneStr; its image is written to filePath (500x500). Returns
	 * the code's url, "" when WeChat refused.
	 */
	public static String getQrCodeUrl(String sceneStr, String filePath) {
		JSONObject scene = new JSONObject();
		scene.put("scene_str", sceneStr);
		Record r = create(WeixinEntity.getAccessToken(), "QR_LIMIT_STR_SCENE", scene, 0);
		String url = r.getString("url", "");
		// An empty url means create failed, so no image file is written.
		if (!url.isEmpty()) {
			encode4Path(url, filePath, "png", BarcodeFormat.QR_CODE, 500, 500, null);
		}
		return url;
	}

	/**
	 * 临时二维码 with the number scene; its image is written to path. Returns ticket and url (both
	 * "" when WeChat refused).
	 */
	public static Record getQrCodeUrl4temp(String ticket, long scene, String path, int width, int height) {
		return getQrCodeUrl4temp(ticket, scene, path, width, height, null);
	}

	/**
	 * hints go to zxing as they are; null leaves zxing's defaults.
	 */
	public static Record getQrCodeUrl4temp(String ticket, long scene, String path, int width, int height, Map<EncodeHintType, ?> hints) {
		return temp(WeixinEntity.getAccessToken(), scene, path, width, height, hints);
	}

	/** As getQrCodeUrl4temp, for the account platFormId. */
	public static Record getTempQrCodeUrl4PlatFormId(String ticket, long scene, String path, int width, int height, Integer platFormId) {
		// A null platFormId uses the default account's token.
		String token = platFormId == null ? WeixinEntity.getAccessToken() : WeixinEntity.getAccessToken4platFormId(platFormId);
		return temp(token, scene, path, width, height, null);
	}

	private static Record temp(String accessToken, long sceneId, String path, int width, int height, Map<EncodeHintType, ?> hints) {
		JSONObject scene = new JSONObject();
		scene.put("scene_id", sceneId);
		Record r = create(accessToken, "QR_SCENE", scene, TEMP_EXPIRE_SECONDS);
		if (!r.getString("url", "").isEmpty()) {
			encode4Path(r.getString("url"), path, "png", BarcodeFormat.QR_CODE, width, height, hints);
		}
		return r;
	}

	/**
	 * This always returns a Record with the keys ticket and url, both starting as "". On a
	 * WexinReqException they stay "" and the error is only logged, so callers test url for
	 * emptiness instead of catching.
	 */
	private static Record create(String accessToken, String actionName, JSONObject scene, int expireSeconds) {
		JSONObject actionInfo = new JSONObject();
		actionInfo.put("scene", scene);
		JSONObject body = new JSONObject();
		// An expireSeconds of 0 or less leaves expire_seconds out of the body. Permanent codes are
		// created that way.
		if (expireSeconds > 0) {
			body.put("expire_seconds", expireSeconds);
		}
		body.put("action_name", actionName);
		body.put("action_info", actionInfo);
		Record r = Record.of("ticket", "", "url", "");
		try {
			String s = WeiXinReqService.post(WeiXinReqService.url("/cgi-bin/qrcode/create", accessToken), body.toString());
			JSONObject o = WeiXinReqService.check(s);
			r.put("ticket", o.optString("ticket"));
			r.put("url", o.optString("url"));
		} catch (WexinReqException e) {
			logger.error("生成参数二维码失败：" + e.getMessage());
		}
		return r;
	}

	/** Draws contents as a code image into file; a relative path (e.g. imgStorage/qrcode/a.png) names an OSS object. */
	public static void encode(String contents, File file, String format, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> hints) {
		// Only relative paths become OSS objects. Absolute paths are written as given.
		if (!file.isAbsolute()) {
			file = OssBucket.file(file.getPath());
		}
		try {
			BufferedImage image = image(contents, barcodeFormat, width, height, hints);
			// Folders are created first, because writing into a missing folder fails with an
			// IOException.
			if (file.getAbsoluteFile().getParentFile() != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			ImageIO.write(image, format(format), file);
		} catch (WriterException | IOException e) {
			logger.error("二维码生成失败：" + e.getMessage());
		}
	}

	/** Draws contents as a code image into the file at path. */
	public static void encode4Path(String contents, String path, String format, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> hints) {
		encode(contents, new File(path), format, barcodeFormat, width, height, hints);
	}

	/** Draws contents as a code image named fileName in the QR code image folder. */
	public static void encode4Old(String contents, String fileName, String format, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> hints) {
		encode(contents, new File(AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName), format, barcodeFormat, width, height, hints);
	}

	/** As encode4Old, with the image at logoPath drawn in the middle (a fifth of the width). */
	public static void encode4logo(String contents, String fileName, String format, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> hints, String logoPath) {
		// Unlike encode, this always maps the path through OssBucket, even when it would be
		// absolute.
		File file = OssBucket.file(AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName);
		try {
			BufferedImage image = image(contents, barcodeFormat, width, height, hints);
			BufferedImage logo = ImageIO.read(new File(logoPath));
			// ImageIO.read returns null when no reader understands the file. The code is then
			// written without a logo.
			if (logo != null) {
				// The logo is scaled to a fifth and centred. For 500x500 it is 100x100, drawn at
				// (200, 200).
				int w = width / 5;
				int h = height / 5;
				Graphics2D g = image.createGraphics();
				g.drawImage(logo, (width - w) / 2, (height - h) / 2, w, h, null);
				g.dispose();
			}
			file.getAbsoluteFile().getParentFile().mkdirs();
			ImageIO.write(image, format(format), file);
		} catch (WriterException | IOException e) {
			logger.error("二维码生成失败：" + e.getMessage());
		}
	}

	private static BufferedImage image(String contents, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
		BitMatrix matrix = new MultiFormatWriter().encode(contents, barcodeFormat, width, height, hints);
		BufferedImage gray = MatrixToImageWriter.toBufferedImage(matrix);
		// MatrixToImageWriter gives a one-bit black-and-white image. Copying it into TYPE_INT_RGB
		// lets encode4logo draw a coloured logo without it being reduced to black and white, and
		// gives ImageIO a three-channel image for formats such as jpg.
		BufferedImage rgb = new BufferedImage(gray.getWidth(), gray.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.drawImage(gray, 0, 0, null);
		g.dispose();
		return rgb;
	}

	/** "png", ".png" and "" all mean png. */
	private static String format(String format) {
		// A null format, or surrounding spaces and a leading dot, are tolerated. For example "
		// .jpg" becomes "jpg" and null becomes "png".
		String f = format == null ? "" : format.trim();
		if (f.startsWith(".")) {
			f = f.substring(1);
		}
		return f.isEmpty() ? "png" : f;
	}
}
