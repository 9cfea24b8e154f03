package com.bralatix.sdk.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** XML helpers. */
public final class XmlUtil {
	private static final Pattern ENCODING = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._-]+)[\"']");

	private XmlUtil() {
	}

	/** The text of an XML document's bytes, in the charset its byte order mark or declaration names (UTF-8 by default). */
	public static String getXmlStringFromBytes(byte[] bytes) {
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
			return new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
		}
		if (bytes.length >= 2 && ((bytes[0] & 0xFF) == 0xFE || (bytes[0] & 0xFF) == 0xFF)) {
			return new String(bytes, StandardCharsets.UTF_16);
		}
		Matcher m = ENCODING.matcher(new String(bytes, 0, Math.min(bytes.length, 200), StandardCharsets.ISO_8859_1));
		Charset cs = StandardCharsets.UTF_8;
		if (m.find() && Charset.isSupported(m.group(1))) {
			cs = Charset.forName(m.group(1));
		}
		return new String(bytes, cs);
	}
}
