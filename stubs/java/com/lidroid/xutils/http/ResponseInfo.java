/* Replacement for xUtils' ResponseInfo (see HttpUtils): the body of an answer. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
