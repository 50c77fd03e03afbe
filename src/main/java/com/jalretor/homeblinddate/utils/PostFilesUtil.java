/*
 * Builds a multipart/form-data body by hand and sends it over HttpURLConnection. The four public
 * methods differ only in the part name given to every file, and each passes to post. post writes
 * the text fields, then the files, then the closing boundary, and only after that reads the
 * response code and body.
 */
package com.jalretor.homeblinddate.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以 multipart/form-data 上传表单字段和文件，带登录会话的 JSESSIONID cookie，返回服务器的应答正文。
 * 每个文件一段，段名说明它是什么（headimage、voicefile，或调用方给的名字），文件名为其 Map 的键。
 * 连接失败或应答码 300 以上时抛出 IOException。
 */
public class PostFilesUtil {

	private static final String LINEND = "\r\n";
	private static final String PREFIX = "--";
	private static final String CHARSET = "UTF-8";

	/** 注册第二步上传头像 */
	public static String postHead(String url, Map<String, String> params, Map<String, File> files, String session)
			throws IOException {
		return post(url, params, "headimage", files, session);
	}

	/** 注册第二步上传资料和语音 */
	public static String postVoiseAndParams(String url, Map<String, String> params, Map<String, File> files,
			String session) throws IOException {
		return post(url, params, "voicefile", files, session);
	}

	/** 更换头像 */
	public static String changeHead(String url, Map<String, String> params, Map<String, File> files, String session)
			throws IOException {
		return post(url, params, "headimage", files, session);
	}

	/** 上传相册照片，fileField 为文件段的名字 */
	public static String postPhotos(String fileField, String url, Map<String, String> params, Map<String, File> files,
			String session) throws IOException {
		return post(url, params, fileField, files, session);
	}

	private static String post(String actionUrl, Map<String, String> params, String fileField,
			Map<String, File> files, String session) throws IOException {
		// A random UUID serves as the boundary, so it is very unlikely to occur inside a field's
		// or a file's bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		try {
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// No Cookie header is sent for a null or empty session.
			if (session != null && session.length() > 0) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + session);
			}
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					// Each text part is: --boundary, its headers, a blank line, the value, then
					// CRLF. A field a=1 with boundary b gives the lines --b, the
					// Content-Disposition with name "a", the Content-Type, an empty line and 1,
					// each ended by CRLF.
					sb.append(PREFIX).append(boundary).append(LINEND);
					sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
					sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
					sb.append(LINEND);
					// A null value is sent as an empty field, not as the text null.
					sb.append(entry.getValue() == null ? "" : entry.getValue());
					sb.append(LINEND);
					out.write(sb.toString().getBytes(CHARSET));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX).append(boundary).append(LINEND);
					// Every file shares fileField as its part name. The map key, not the File's
					// own name, becomes the filename and also picks the Content-Type.
					sb.append("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
							+ file.getKey() + "\"" + LINEND);
					sb.append("Content-Type: " + contentType(file.getKey()) + LINEND);
					sb.append(LINEND);
					out.write(sb.toString().getBytes(CHARSET));
					InputStream is = new FileInputStream(file.getValue());
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = is.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						is.close();
					}
					// This CRLF after the file bytes ends the part before the next boundary.
					out.write(LINEND.getBytes(CHARSET));
				}
			}
			// The closing delimiter is the boundary with -- on both sides, which marks the end of
			// the body.
			out.write((PREFIX + boundary + PREFIX + LINEND).getBytes(CHARSET));
			out.flush();
			out.close();

			// Codes of 300 and above, redirects included, become an IOException; the body is read
			// only for lower codes.
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The whole reply is held in memory and decoded as UTF-8.
			return body.toString(CHARSET);
		} finally {
			// Disconnect runs on every path, including the IOException thrown above.
			conn.disconnect();
		}
	}

	private static String contentType(String fileName) {
		// The name is lower-cased first, so "Voice.AMR" gives audio/amr. An unknown extension
		// falls back to application/octet-stream.
		String name = fileName.toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".amr")) {
			return "audio/amr";
		}
		return "application/octet-stream";
	}
}
