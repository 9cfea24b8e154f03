/*
 * Writes the OpenGraph meta tags for an image. og:image is always written, then width and height,
 * then type, and each tag's content is escaped for an attribute by HtmlUtil.
 */
package com.bralatix.sdk.util;

import com.bralatix.sdk.TractionUrlGenerator;

import java.io.PrintWriter;

/** The OpenGraph description of a page's image: its URL and, where known, its size and type. */
public record OpenGraphHtmlImageMetadata(String url, Dimensions<Integer> dimensions, String mimeType) {
	public void printOpenGraphImageMetaMarkupTag(PrintWriter out, TractionUrlGenerator urlgen) {
		printMeta(out, "og:image", this.url);
		// When at least one dimension is valid, both width and height are written, whatever the
		// other one's value is.
		if (this.dimensions != null && this.dimensions.hasAtLeastOneValidDimension()) {
			printMeta(out, "og:image:width", String.valueOf(this.dimensions.getWidth()));
			printMeta(out, "og:image:height", String.valueOf(this.dimensions.getHeight()));
		}
		if (this.mimeType != null) {
			printMeta(out, "og:image:type", this.mimeType);
		}
	}

	private static void printMeta(PrintWriter out, String property, String content) {
		out.print("<meta property=\"" + property + "\" content=\"" + HtmlUtil.getTagAttributeValue(content) + "\">");
	}
}
