package com.bralatix.sdk.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

/** URL helpers. */
public final class UrlUtil {
	private UrlUtil() {
	}

	/** The parameters as an encoded query string, name=value joined by '&amp;'. */
	public static String getQueryString(Map<String, String> params) {
		return params.entrySet().stream().map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
				.collect(Collectors.joining("&"));
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
