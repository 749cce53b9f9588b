/*
 * Reads the wrapped request's body once into a byte array and returns a fresh stream over that
 * copy on every getInputStream or getReader call, so the body can be read more than once.
 * Attributes set through it go both to a shared global map and to the wrapped request. Reads of
 * names containing "com.mirifen" look in the global map first.
 */
package com.mirifen.repertory.channel.utils.http;

import com.mirifen.basedevss.base.web.BufferedServletInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RequestWrap extends HttpServletRequestWrapper {
    private HttpServletRequest req;
    private Map global;
    private byte[] body;

    public RequestWrap(HttpServletRequest req, Map global) throws IOException {
        super(req);
        // A null map is replaced by an empty one, so the attribute methods never see null.
        if (global == null) {
            global = new LinkedHashMap();
        }

        this.global = global;
        this.req = req;
    }

    public BufferedReader getReader() throws IOException {
        // Always decodes as UTF-8, whatever character encoding the request declares.
        return new BufferedReader(new InputStreamReader(this.getInputStream(), "UTF-8"));
    }

    public ServletInputStream getInputStream() {
        try {
            if (this.body == null) {
                ServletInputStream is = this.req.getInputStream();
                int length = this.req.getContentLength();
                // A content length of -1 means unknown, so the stream is read in 4096-byte chunks
                // until it ends.
                if (length < 0) {
                    // length unknown: read the whole body until the stream ends
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int r;
                    while ((r = is.read(buf)) != -1) {
                        bos.write(buf, 0, r);
                    }
                    this.body = bos.toByteArray();
                    return new BufferedServletInputStream(new ByteArrayInputStream(this.body));
                }

                // The array keeps the declared length even if the stream ends early; with length
                // 10 and 6 bytes read, the last 4 bytes stay zero.
                this.body = new byte[length];

                // read the whole body; stop early if the stream ends
                int readLen = 0;
                while (readLen < length) {
                    int n = is.read(this.body, readLen, length - readLen);
                    if (n < 0) {
                        break;
                    }
                    readLen += n;
                }
            }

            return new BufferedServletInputStream(new ByteArrayInputStream(this.body));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object getAttribute(String name) {
        // A plain substring test, so any name that contains "com.mirifen" anywhere is looked up in
        // the global map first, then in the wrapped request when the map has no value.
        if (name != null && name.contains("com.mirifen")) {
            Object obj = this.global.get(name);
            if (obj != null) {
                return obj;
            }
        }

        return super.getAttribute(name);
    }

    public void setAttribute(String name, Object o) {
        // Written to both stores so a name can be read whichever store the lookup uses.
        this.global.put(name, o);
        super.setAttribute(name, o);
    }

    public void removeAttribute(String name) {
        this.global.remove(name);
        super.removeAttribute(name);
    }
}
