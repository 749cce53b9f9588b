/*
 * Lists the object-name prefix for each kind of stored file, read through getPath.
 * QRCODE_IMG_STORAGE and QRCODE_IMG_ROOT_STORAGE share one prefix, and POSTER_IMG_STORAGE contains
 * a $date placeholder.
 */
package com.mirifen.common.aliyun;

/**
 * OSS 中各类文件的目录（对象名前缀）；$date 由调用方换成 yyyyMMdd
 */
public enum AliyunOSSDir {
	IMG_STORAGE("imgStorage/"),
	PRO_IMG_STORAGE("imgStorage/product/"),
	ORDER_IMG_STORAGE("imgStorage/order/"),
	CUSTOMER_HEADIMG("imgStorage/headimg/"),
	POLLING_IMAGES("imgStorage/polling/"),
	QRCODE_IMG_STORAGE("imgStorage/qrcode/"),
	QRCODE_IMG_ROOT_STORAGE("imgStorage/qrcode/"),
	POSTER_IMG_STORAGE("imgStorage/poster/$date/"),
	TEMP_IMG_STORAGE("imgStorage/temp/"),
	HTML_MODULE("html/module/");

	private final String path;

	AliyunOSSDir(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
