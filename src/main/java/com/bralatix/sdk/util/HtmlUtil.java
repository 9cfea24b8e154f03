package com.bralatix.sdk.util;

import java.io.PrintWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Writes HTML markup, escaping text and attribute values. */
public final class HtmlUtil {
	private static final Pattern HEADING = Pattern.compile("^<?\\s*h([1-6])\\b", Pattern.CASE_INSENSITIVE);

	private HtmlUtil() {
	}

	/** Escapes {@code & < >} so that markup shows as text. */
	public static String getLiteralText(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&' -> b.append("&amp;");
				case '<' -> b.append("&lt;");
				case '>' -> b.append("&gt;");
				default -> b.append(c);
			}
		}
		return b.toString();
	}

	public static void printLiteralText(PrintWriter out, String s) {
		out.print(getLiteralText(s));
	}

	/** Escapes {@code & < > " '} for use inside a quoted attribute value. */
	public static String getTagAttributeValue(String s) {
		return getLiteralText(s).replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static void printTagAttributeValue(PrintWriter out, String s) {
		out.print(getTagAttributeValue(s));
	}

	/** Writes {@code name="value"} for each attribute, each preceded by a space. */
	public static void printAttributes(PrintWriter out, Map<String, String> attrs) {
		if (attrs != null) {
			attrs.forEach((name, value) -> out.print(" " + name + "=\"" + getTagAttributeValue(value) + "\""));
		}
	}

	/** The raw attributes are written as they are. */
	public static void printBeginSelect(PrintWriter out, String name, String rawAttributes) {
		out.print("<select name=\"" + getTagAttributeValue(name) + "\"" + (rawAttributes == null || rawAttributes.isBlank() ? "" : " " + rawAttributes) + ">");
	}

	public static void printEndSelect(PrintWriter out) {
		out.print("</select>");
	}

	public static void printOption(PrintWriter out, String text, String value, boolean selected) {
		printOption(out, text, value, selected, null);
	}

	/** A null value leaves the option's value to its text. */
	public static void printOption(PrintWriter out, String text, String value, boolean selected, Map<String, String> attrs) {
		out.print("<option");
		if (value != null) {
			out.print(" value=\"" + getTagAttributeValue(value) + "\"");
		}
		out.print(selected ? " selected" : "");
		printAttributes(out, attrs);
		out.print(">" + getLiteralText(text) + "</option>");
	}

	public static void printBeginOptionGroup(PrintWriter out, String label, String value, String className) {
		out.print("<optgroup label=\"" + getTagAttributeValue(label) + "\"" + (value == null ? "" : " data-value=\"" + getTagAttributeValue(value) + "\"")
				+ (className == null ? "" : " class=\"" + getTagAttributeValue(className) + "\"") + ">");
	}

	public static void printEndOptionGroup(PrintWriter out) {
		out.print("</optgroup>");
	}

	/** The level (1-6) of a heading tag's text such as {@code <h2>}, else -1. */
	public static int getApparentHeadingLevel(String tagText) {
		Matcher m = tagText == null ? null : HEADING.matcher(tagText.trim());
		return m != null && m.find() ? m.group(1).charAt(0) - '0' : -1;
	}
}
