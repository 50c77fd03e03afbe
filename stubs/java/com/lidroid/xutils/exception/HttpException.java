/*
 * Replacement for xUtils' HttpException (see HttpUtils): the HTTP status of a failed answer, or
 * 0 when no connection was made.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
