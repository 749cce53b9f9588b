package com.mirifen.weixinapi.wxbase.wxmedia.model;

/**
 * A media file fetched with cgi-bin/media/get and saved locally.
 */
public class WxDwonload {
	/**
	 * fileName is the saved name; filePath is dir joined with it.
	 */
	private String fileName;
	private String filePath;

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
