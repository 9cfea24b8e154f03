/*
 * Helpers for file names and paths, plus a buffered UTF-8 writer for a file. Each method is static
 * and stands alone, except getDescendantPathSpec, which trims the parent with
 * removeTrailingSeparator before joining it to the child with the platform separator.
 */
package com.bralatix.sdk.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** File name and path helpers. */
public final class JavaFileUtil {
	private JavaFileUtil() {
	}

	/** "a.b.properties" gives "a.b"; a name without a dot is returned as is. */
	public static String stripExtension(String name) {
		// A dot at index 0 does not count as an extension, so ".profile" is returned whole.
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String removeTrailingSeparator(String path) {
		// Repeated separators are all stripped, so "a//" becomes "a", but a one-character path is
		// kept, so "/" stays the root.
		while (path.length() > 1 && (path.endsWith("/") || path.endsWith(File.separator))) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	public static String getDescendantPathSpec(String parent, String child) {
		return removeTrailingSeparator(parent) + File.separator + child;
	}

	/** Turns '/' separators into the platform's. */
	public static String platformSpecificPath(String path) {
		return path.replace('/', File.separatorChar);
	}

	public static PrintWriter getBufferedUtf8PrintWriter(File file) throws IOException {
		return new PrintWriter(new BufferedWriter(Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)));
	}
}
