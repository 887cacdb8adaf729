// Stands in for the multipart/form-data body parsing of the remote hosts: splits a body sent with
// a boundary into named parts (form fields and files).
package server;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
	private static final Pattern BOUNDARY = Pattern.compile("(?i);\\s*boundary=\"?([^\";]+)\"?");
	private static final Pattern DISPOSITION = Pattern.compile("(?i)\\b(name|filename)=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("(?i);\\s*charset=\"?([^\";]+)\"?");

	private Multipart() {
	}

	static final class Part {
		String name;
		String filename;
		String contentType;
		byte[] data;
		/** The next part of the same name (such as "users[]"), or null. */
		Part next;

		/** The part's bytes as text, in the charset its Content-Type names (UTF-8 if none). */
		String text() {
			Matcher m = contentType == null ? null : CHARSET.matcher(contentType);
			return new String(data, m != null && m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8);
		}
	}

	/** The first part of each name, which links the others of that name; empty when the body is not multipart/form-data. */
	static Map<String, Part> parse(String contentType, byte[] body) {
		Map<String, Part> parts = new LinkedHashMap<>();
		Matcher b = BOUNDARY.matcher(contentType);
		if (!contentType.toLowerCase().startsWith("multipart/form-data") || !b.find()) {
			return parts;
		}
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			Part part = new Part();
			for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				int colon = line.indexOf(':');
				String name = colon < 0 ? "" : line.substring(0, colon).trim().toLowerCase();
				String value = line.substring(colon + 1).trim();
				if (name.equals("content-disposition")) {
					Matcher d = DISPOSITION.matcher(value);
					while (d.find()) {
						if (d.group(1).equalsIgnoreCase("name")) {
							part.name = d.group(2);
						} else {
							part.filename = d.group(2);
						}
					}
				} else if (name.equals("content-type")) {
					part.contentType = value;
				}
			}
			part.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
			Part last = part.name == null ? null : parts.putIfAbsent(part.name, part);
			while (last != null && last.next != null) {
				last = last.next;
			}
			if (last != null) {
				last.next = part;
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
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
