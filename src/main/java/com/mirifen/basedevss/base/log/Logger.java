/*
 * Wraps one slf4j logger per class. When a Context is given, messages are prefixed with the user
 * id, for example "[42] saved" for user id 42. The Context-taking debug checks whether debug is
 * enabled first, so it builds the prefixed string only when it will be logged.
 */
package com.mirifen.basedevss.base.log;

import com.mirifen.basedevss.base.context.Context;

import org.slf4j.LoggerFactory;

/**
 * 日志: writes through slf4j; the Context (may be null) adds the user id to the message.
 */
public class Logger {

	private final org.slf4j.Logger log;

	private Logger(org.slf4j.Logger log) {
		this.log = log;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(LoggerFactory.getLogger(clazz));
	}

	private static String text(Context ctx, String msg) {
		return ctx == null ? msg : "[" + ctx.getUser_id() + "] " + msg;
	}

	public void debug(Context ctx, String msg) {
		if (log.isDebugEnabled())
			log.debug(text(ctx, msg));
	}

	public void info(Context ctx, String msg) {
		log.info(text(ctx, msg));
	}

	/** One-argument forms, without a Context. */
	public void debug(String msg) {
		log.debug(msg);
	}

	public void info(String msg) {
		log.info(msg);
	}

	public void error(String msg) {
		log.error(msg);
	}

	public void error(Context ctx, Throwable t) {
		// A null throwable logs an empty message, and a throwable whose message is null logs
		// "null". The throwable itself is passed on, so its stack trace is logged.
		log.error(text(ctx, t == null ? "" : String.valueOf(t.getMessage())), t);
	}

	public void error(Context ctx, Throwable t, String msg) {
		log.error(text(ctx, msg), t);
	}
}
