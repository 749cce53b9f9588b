/*
 * Holds a local file to upload as permanent material: a type, a file name and a path, each set and
 * read through plain setters and getters, with no check on any value.
 */
package com.mirifen.weixinapi.wxbase.wxmedia.model;

/**
 * A local file to add as permanent material (cgi-bin/material/add_material).
 */
public class WxMediaForMaterial {
	private String type;
	private String fileName;
	private String filePath;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
