package com.mirifen.basedevss;

/**
 * 业务异常: 错误码 + 信息. Unchecked, so it passes through code that does not declare it.
 * The message may hold String.format place holders ('%s') filled from args.
 * Without a code the exception carries {@link #DEFAULT_CODE} (1, the code callers already use for
 * plain business messages).
 */
public class ServerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private static final int DEFAULT_CODE = 1;

	public final int code;

	public ServerException(int code, String message, Object... args) {
		super(format(message, args));
		this.code = code;
	}

	public ServerException(String message, Object... args) {
		this(DEFAULT_CODE, message, args);
	}

	public ServerException(int code, Throwable cause) {
		// A null cause gives a null message.
		super(cause == null ? null : cause.getMessage(), cause);
		this.code = code;
	}

	public ServerException(int code, Throwable cause, String message, Object... args) {
		super(format(message, args), cause);
		this.code = code;
	}

	private static String format(String message, Object[] args) {
		// With no args the message is kept as is, so a literal % in it is safe to pass. For
		// example, ("missing %s", "A1") gives "missing A1".
		if (message == null || args == null || args.length == 0)
			return message;
		try {
			return String.format(message, args);
		} catch (RuntimeException e) {
			return message;
		}
	}
}
