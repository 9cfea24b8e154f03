package com.bralatix.sdk.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Pattern;

/** Reading .properties text, tolerating malformed \\u escapes, and encoding values for it. */
public final class PropertiesUtil {
	/** A backslash-u not followed by four hex digits, after an even number of backslashes. */
	private static final Pattern BAD_UNICODE_ESCAPE = Pattern.compile("(?<!\\\\)((?:\\\\\\\\)*)\\\\u(?![0-9a-fA-F]{4})");

	private PropertiesUtil() {
	}

	public static Properties loadPropertiesAllowError(File file) throws IOException {
		Properties p = new Properties();
		loadPropertiesUtf8AllowError(p, file);
		return p;
	}

	public static void loadPropertiesUtf8AllowError(Properties p, File file) throws IOException {
		load(p, Files.readString(file.toPath(), StandardCharsets.UTF_8));
	}

	public static void loadPropertiesAllowError(Properties p, Reader reader) throws IOException {
		StringBuilder b = new StringBuilder();
		char[] buf = new char[8192];
		for (int n; (n = reader.read(buf)) != -1;) {
			b.append(buf, 0, n);
		}
		load(p, b.toString());
	}

	/** A malformed \\u escape is read as a plain "u" instead of failing the whole file. */
	private static void load(Properties p, String text) throws IOException {
		try {
			p.load(new StringReader(text));
		} catch (IllegalArgumentException e) {
			p.load(new StringReader(BAD_UNICODE_ESCAPE.matcher(text).replaceAll("$1u")));
		}
	}

	/** Reads a value written by encodeForPropertiesFile; a malformed escape throws IllegalArgumentException. */
	public static String decodeFromPropertiesFile(String value) {
		Properties p = new Properties();
		try {
			p.load(new StringReader("k=" + value));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return p.getProperty("k", "");
	}

	/** Escapes s as java.util.Properties writes it; spaces are escaped only if escapeSpace or leading. */
	public static String encodeForPropertiesFile(String s, boolean escapeSpace) {
		StringBuilder b = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case ' ' -> b.append(i == 0 || escapeSpace ? "\\ " : " ");
				case '\t' -> b.append("\\t");
				case '\n' -> b.append("\\n");
				case '\r' -> b.append("\\r");
				case '\f' -> b.append("\\f");
				case '\\', '=', ':', '#', '!' -> b.append('\\').append(c);
				default -> b.append(c);
			}
		}
		return b.toString();
	}
}
