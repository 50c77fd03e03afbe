/* Part of the server replacement (see AppServer): reads a multipart/form-data body. */
package appserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class Multipart {

	static void parse(byte[] body, String contentType, AppServer.Request into) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9)
				.replace("\"", "").trim();
		byte[] mark = boundary.getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, mark, 0);
		while (start >= 0) {
			int headerStart = start + mark.length + 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(body, mark, headerStart);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				into.files.put(name, content);
				into.fileNames.put(name, fileName);
			} else if (name != null) {
				into.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String key) {
		String marker = " " + key + "=\"";
		int at = headers.indexOf(marker);
		if (at < 0) {
			marker = ";" + key + "=\"";
			at = headers.indexOf(marker);
		}
		if (at < 0) {
			return null;
		}
		int from = at + marker.length();
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
