/*
 * Adapts an already filled InputStream to the servlet input API, passing single reads, bulk reads
 * and available straight through.
 */
package com.mirifen.basedevss.base.web;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * A ServletInputStream over an already read body (see RequestWrap).
 */
public class BufferedServletInputStream extends ServletInputStream {

	private final InputStream in;

	public BufferedServletInputStream(InputStream in) {
		this.in = in;
	}

	@Override
	public int read() throws IOException {
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}
}
