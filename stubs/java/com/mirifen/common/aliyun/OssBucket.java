// Stand-in for the Aliyun OSS bucket (an outside server; its SDK is not used here): each object
// is a file under the local folder named by the setting aliyun.oss.local.root (default
// /tmp/mirifen-oss), at the object's key.
package com.mirifen.common.aliyun;

import com.mirifen.basedevss.base.conf.GlobalConfig;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OssBucket {

	public static File file(String key) {
		String root = GlobalConfig.get().getString("aliyun.oss.local.root", "/tmp/mirifen-oss");
		return new File(root, key);
	}

	public static boolean put(String key, InputStream in) {
		try {
			File f = file(key);
			f.getParentFile().mkdirs();
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
	}

	public static InputStream get(String key) throws java.io.IOException {
		return Files.newInputStream(file(key).toPath());
	}
}
