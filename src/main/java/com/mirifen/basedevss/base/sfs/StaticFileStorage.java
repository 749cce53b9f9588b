/*
 * Declares storage of files addressed by name: opening streams to write or read them, deleting
 * them and checking that they exist. It adds init and destroy from Initializable, and one read
 * overload also takes a servlet response.
 */
package com.mirifen.basedevss.base.sfs;

import com.mirifen.basedevss.base.util.Initializable;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * 静态文件存储与访问
 * 
 * 
 */
public interface StaticFileStorage extends Initializable {

	OutputStream create(String fileName);

	OutputStream createNoThrow(String fileName);

	InputStream read(String fileName);

	InputStream read(String fileName, HttpServletResponse response);

	InputStream readNoThrow(String fileName);

	/**
	 * @param fileName
	 * @return true 文件不存在或删除成功，否则false
	 */
	boolean delete(String fileName);


	boolean exists(String fileName);

}
