/*
 * Holds one request's servlet request and response, parsed query, raw body, result, error and a
 * lazily made map of per-request values. Setters are package-private and chain, so only code in
 * this package fills it, while public getters expose it. Current keeps one per thread and
 * removeHttp nulls these fields.
 */
package com.mirifen.repertory.channel.utils.http;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.repertory.channel.utils.JsonParams;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Http {

    Http(){}

    public Http(HttpServletRequest req, HttpServletResponse res, JsonParams query, String body) {
        this.req = req;
        this.res = res;
        this.query = query;
        this.body = body;
    }

    HttpServletRequest req;
    HttpServletResponse res;
    JsonParams query;
    Object result;
    String body;
    Throwable err;
    Map currentGlobal;

    Http setReq(HttpServletRequest req) {
        this.req = req;
        return this;
    }

    Http setGlobal(Map currentGlobal) {
        this.currentGlobal = currentGlobal;
        return this;
    }


    Http setRes(HttpServletResponse res) {
        this.res = res;
        return this;
    }

    Http setQuery(JsonParams query) {
        this.query = query;
        return this;
    }

    Http setBody(String body) {
        this.body = body;
        return this;
    }

    Http setError(Throwable err) {
        this.err = err;
        return this;
    }

    Http setResult(Object result) {
        this.result = result;
        return this;
    }

    /**
     * On first call it creates an empty Record and stores it, so later calls return the same map
     * and writes persist for the request.
     */
    public Map getGlobal() {

        if (currentGlobal == null) {
            currentGlobal = new Record();
        }
        return currentGlobal;
    }

    /**
     * The type parameter is not used in the return type, so callers still receive Object.
     */
    public <T> Object getResult() {
        return result;
    }

    public Throwable getErr() {
        return err;
    }

    public void setErr(Throwable err) {
        this.err = err;
    }

    public String getBody() {
        return body;
    }

    public HttpServletRequest getReq() {
        return req;
    }

    public HttpServletResponse getRes() {
        return res;
    }

    /**
     * Reads the same field as getErr, and both setError and setErr write that field.
     */
    public Throwable getError() {
        return err;
    }

    public JsonParams getQuery() {
        return query;
    }

}
