/*
 * Stores files under one local directory, resolving each file name against it and creating
 * subdirectories when writing. Returned streams belong to the caller, who must close them. I/O
 * failures become ServerException code 9000; the NoThrow variants return null instead.
 */
package com.mirifen.basedevss.base.sfs.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import javax.servlet.http.HttpServletResponse;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;

/**
 * 本地目录上的静态文件存储。目录由构造参数给出（设置里写作
 * com.mirifen.basedevss.base.sfs.local.LocalSFS("/path/dir/")），无参时取设置 sfs.local.directory。
 * directory 总以 "/" 结尾，调用方可直接拼接文件名。
 */
public class LocalSFS implements StaticFileStorage {

	public final String directory;

	public LocalSFS() {
		// The default "data/sfs/" is relative to the process working directory.
		this(GlobalConfig.get().getString("sfs.local.directory", "data/sfs/"));
	}

	public LocalSFS(String directory) {
		String d = directory == null ? "" : directory.trim();
		// A null or blank argument becomes "/", the filesystem root.
		if (!d.endsWith("/") && !d.endsWith(File.separator))
			d += "/";
		this.directory = d;
	}

	@Override
	public void init() {
		// The mkdirs result is ignored. create makes parent directories itself, so writing works
		// even if this call did not run.
		new File(directory).mkdirs();
	}

	@Override
	public void destroy() {
	}

	private File file(String fileName) {
		// A name containing "/" such as "a/b.txt" resolves into a subdirectory of directory.
		return new File(directory, fileName);
	}

	@Override
	public OutputStream create(String fileName) {
		try {
			File f = file(fileName);
			File parent = f.getParentFile();
			if (parent != null)
				parent.mkdirs();
			// An existing file is truncated and overwritten.
			return new FileOutputStream(f);
		} catch (IOException e) {
			throw new ServerException(9000, e);
		}
	}

	@Override
	public OutputStream createNoThrow(String fileName) {
		try {
			return create(fileName);
		} catch (ServerException e) {
			// Only ServerException is turned into null; other runtime exceptions still propagate.
			return null;
		}
	}

	@Override
	public InputStream read(String fileName) {
		try {
			// A missing file raises FileNotFoundException, an IOException, so it surfaces as code
			// 9000.
			return new FileInputStream(file(fileName));
		} catch (IOException e) {
			throw new ServerException(9000, e);
		}
	}

	/**
	 * 同 read(fileName)，并按文件名与大小设置响应的 Content-Type 与 Content-Length
	 */
	@Override
	public InputStream read(String fileName, HttpServletResponse response) {
		// Opening first means a missing file throws before any response header is set.
		InputStream in = read(fileName);
		if (response != null) {
			// The type is guessed from the extension, such as image/png for "a.png"; unknown
			// extensions get application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(fileName);
			response.setContentType(type != null ? type : "application/octet-stream");
			long len = file(fileName).length();
			// setContentLength takes an int, so files larger than Integer.MAX_VALUE bytes are sent
			// without a length header.
			if (len <= Integer.MAX_VALUE)
				response.setContentLength((int) len);
		}
		return in;
	}

	@Override
	public InputStream readNoThrow(String fileName) {
		try {
			return read(fileName);
		} catch (ServerException e) {
			return null;
		}
	}

	@Override
	public boolean delete(String fileName) {
		File f = file(fileName);
		// A file that does not exist counts as deleted and returns true. false means the file
		// exists but could not be removed.
		return !f.exists() || f.delete();
	}

	@Override
	public boolean exists(String fileName) {
		return file(fileName).exists();
	}
}
