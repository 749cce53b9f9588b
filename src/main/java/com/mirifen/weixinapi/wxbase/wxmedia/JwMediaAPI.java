/*
 * Calls the media and material interfaces. Uploads go through upload, which reads a local file or
 * a web address fully into memory and posts it as a single multipart field. A download reads the
 * whole answer and writes it into a folder. Each JSON answer is first passed to
 * WeiXinReqService.check and then mapped to its model class with JsonUtils.
 */
package com.mirifen.weixinapi.wxbase.wxmedia;

import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.WeiXinReqService;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxCountResponse;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxDwonload;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxMediaForMaterial;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxMediaForMaterialResponse;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxNews;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxUpload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import net.sf.json.JSONObject;

/**
 * 素材管理: temporary media (upload, download) and permanent material (count, list, add).
 */
public class JwMediaAPI {

	/**
	 * 上传临时素材 (cgi-bin/media/upload). path is a local file or an http(s) address.
	 */
	public static WxUpload uploadMedia(String accessToken, String type, String path) throws WexinReqException {
		// type goes into the query string as given; no filename is passed, so the last part of
		// path names the upload.
		String s = upload(WeiXinReqService.url("/cgi-bin/media/upload?type=" + type, accessToken), path, null);
		WeiXinReqService.check(s);
		return JsonUtils.fromJson(s, WxUpload.class);
	}

	/**
	 * 获取临时素材 (cgi-bin/media/get): saved in the folder dir under the name WeChat gives, or the
	 * media id.
	 */
	public static WxDwonload downMedia(String accessToken, String mediaId, String dir) throws WexinReqException {
		String url = WeiXinReqService.url("/cgi-bin/media/get?media_id=" + mediaId, accessToken);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			String type = conn.getContentType();
			// An answer with status 400 or above is read from the error stream; read turns a null
			// stream into an empty array.
			byte[] data = read(conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream());
			// A JSON or plain-text content type means a text answer came back, not media, and it
			// goes to check before anything is written.
			if (type != null && (type.startsWith("application/json") || type.startsWith("text/plain"))) {
				WeiXinReqService.check(new String(data, StandardCharsets.UTF_8));
			}
			String fileName = mediaId;
			String disposition = conn.getHeaderField("Content-disposition");
			if (disposition != null && disposition.indexOf("filename=") >= 0) {
				// Everything after "filename=" (9 characters) is taken with the quotes removed,
				// e.g. attachment; filename="a.jpg" gives a.jpg. Without the header, the media id
				// is the name.
				fileName = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
			}
			File folder = new File(dir);
			folder.mkdirs();
			// getName keeps only the last part of the name, so a header name that holds folders
			// still lands directly in dir.
			File file = new File(folder, new File(fileName).getName());
			Files.write(file.toPath(), data);
			WxDwonload d = new WxDwonload();
			d.setFileName(file.getName());
			d.setFilePath(file.getPath());
			return d;
		} catch (IOException e) {
			// Connection and file errors are wrapped with the media id.
			throw new WexinReqException("media download failed: " + mediaId, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 获取永久素材总数 */
	public static WxCountResponse getMediaCount(String accessToken) throws WexinReqException {
		String s = WeiXinReqService.get(WeiXinReqService.url("/cgi-bin/material/get_materialcount", accessToken));
		WeiXinReqService.check(s);
		return JsonUtils.fromJson(s, WxCountResponse.class);
	}

	/** 获取永久素材列表 (cgi-bin/material/batchget_material) of the given type. */
	public static WxNews queryArticlesByMaterial(String accessToken, String type, int offset, int count) throws WexinReqException {
		JSONObject body = new JSONObject();
		body.put("type", type);
		body.put("offset", offset);
		body.put("count", count);
		String s = WeiXinReqService.post(WeiXinReqService.url("/cgi-bin/material/batchget_material", accessToken), body.toString());
		WeiXinReqService.check(s);
		return JsonUtils.fromJson(s, WxNews.class);
	}

	/** 新增永久素材 (cgi-bin/material/add_material) from the local file filePath/fileName. */
	public static WxMediaForMaterialResponse uploadMediaFileByTemplateMaterial(String accessToken, WxMediaForMaterial material) throws WexinReqException {
		String path = material.getFilePath();
		// With a fileName, the file read is filePath/fileName and that name is the upload's
		// filename. Without one, filePath is the whole path and its last part names the upload.
		if (material.getFileName() != null && !material.getFileName().isEmpty()) {
			path = new File(path, material.getFileName()).getPath();
		}
		String s = upload(WeiXinReqService.url("/cgi-bin/material/add_material?type=" + material.getType(), accessToken), path, material.getFileName());
		WeiXinReqService.check(s);
		return JsonUtils.fromJson(s, WxMediaForMaterialResponse.class);
	}

	/** Posts the file as the multipart field "media" and returns the answer. */
	private static String upload(String url, String path, String fileName) throws WexinReqException {
		byte[] data;
		try {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				data = read(new URL(path).openStream());
			} else {
				data = Files.readAllBytes(new File(path).toPath());
			}
		} catch (IOException e) {
			throw new WexinReqException("cannot read media: " + path, e);
		}
		String name = fileName != null && !fileName.isEmpty() ? fileName : new File(path).getName();
		// Each upload gets a random boundary: "----" followed by the UUID's 32 hex digits.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			// One part, named media, carries the file as octet-stream under the chosen filename.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"media\"; filename=\"" + name
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(data);
			// The closing boundary ends with "--", which marks the last part.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new WexinReqException("cannot build upload", e);
		}
		byte[] answer = WeiXinReqService.send(url, "POST", body.toByteArray(), "multipart/form-data; boundary=" + boundary);
		return new String(answer, StandardCharsets.UTF_8);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// A null stream, such as a missing error stream, gives an empty array.
		if (in == null) {
			return buf.toByteArray();
		}
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		// The stream is closed here once it is read to the end.
		in.close();
		return buf.toByteArray();
	}
}
