/*
 * Copies directory trees and finds files by wildcard patterns, delegating to Commons IO. collect
 * recurses depth-first into subdirectories and adds each file whose name matches any of the
 * patterns.
 */
package com.mirifen.basedevss.base.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * 文件与目录工具
 */
public class FileUtils2 {

	/**
	 * 把目录 src 的全部内容复制到 dest（dest 不存在时建立，同名文件覆盖）
	 */
	public static void copyFolder(File src, File dest) throws IOException {
		FileUtils.copyDirectory(src, dest);
	}

	/**
	 * dir 下（含子目录）文件名符合通配式的全部文件路径；patterns 以逗号分隔，如 "*.html,*.htm"
	 */
	public static List<String> getAllFiles(String dir, String patterns) {
		List<String> files = new ArrayList<String>();
		// Null or empty patterns match every file, and each pattern is trimmed before matching, so
		// "*.html, *.htm" works.
		String[] ps = patterns == null || patterns.isEmpty() ? new String[] { "*" } : patterns.split(",");
		collect(new File(dir), ps, files);
		return files;
	}

	private static void collect(File dir, String[] ps, List<String> files) {
		File[] list = dir.listFiles();
		// listFiles returns null when the path is not a readable directory, so a missing dir just
		// gives an empty result.
		if (list == null)
			return;
		for (File f : list) {
			if (f.isDirectory()) {
				collect(f, ps, files);
			} else {
				for (String p : ps) {
					if (FilenameUtils.wildcardMatch(f.getName(), p.trim())) {
						files.add(f.getPath());
						// Stopping at the first matching pattern lists a file only once even if
						// several patterns match it.
						break;
					}
				}
			}
		}
	}

	/**
	 * 目录不存在时建立；返回目录是否存在
	 */
	public static boolean isExistPath(String path) {
		File f = new File(path);
		// A failed mkdirs is not reported; the isDirectory check below decides the result and is
		// false when path names an existing file.
		if (!f.exists())
			f.mkdirs();
		return f.isDirectory();
	}
}
