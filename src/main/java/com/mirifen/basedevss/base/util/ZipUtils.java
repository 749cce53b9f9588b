/*
 * Writes a file or folder tree into a zip at the source path plus ".zip". The recursion in add
 * makes entry names mirror the folder layout under the source's own name.
 */
package com.mirifen.basedevss.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 压缩工具
 */
public class ZipUtils {

	/**
	 * 把文件或目录 path 压缩为 path + ".zip"，返回 zip 文件路径
	 */
	public static String zip(String path) throws IOException {
		File src = new File(path);
		String zipPath = path + ".zip";
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
			add(out, src, src.getName());
		}
		return zipPath;
	}

	private static void add(ZipOutputStream out, File f, String name) throws IOException {
		if (f.isDirectory()) {
			File[] list = f.listFiles();
			// Each folder gets its own entry ending in "/", so empty folders survive. A null
			// listFiles result leaves just that entry.
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			if (list != null) {
				for (File c : list)
					add(out, c, name + "/" + c.getName());
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(f)) {
			IOUtils.copy(in, out);
		}
		out.closeEntry();
	}
}
