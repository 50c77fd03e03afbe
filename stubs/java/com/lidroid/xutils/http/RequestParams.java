/*
 * Replacement for xUtils' RequestParams (see HttpUtils): query-string pairs, form-body pairs and
 * headers, encoded in the charset given.
 */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final String charset;
	private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void addQueryStringParameter(List<NameValuePair> nameValuePairs) {
		queryStringParams.addAll(nameValuePairs);
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		bodyParams.addAll(nameValuePairs);
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getQueryString() {
		return encode(queryStringParams);
	}

	public String getBodyString() {
		return encode(bodyParams);
	}

	private String encode(List<NameValuePair> pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair pair : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), charset)).append('=')
						.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), charset));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		return sb.toString();
	}
}
