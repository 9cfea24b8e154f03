package com.bralatix.sdk.sdl.tag.html;

import com.google.common.annotations.Beta;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.tag.lang.TransformingTag;
import com.bralatix.sdk.util.HtmlUtil;

import java.io.PrintWriter;

/**
 * This encodes the input as literal text so that entities and tags are not accidentally
 * embedded into a document.
 */
@Beta
public final class HTMLEncode extends TransformingTag {
	public HTMLEncode(Configuration config) {
		super(config);
	}

	@Override
	protected final void applyTransformation(Scope scope, PrintWriter out, String input) {
		// Entities and tags in the input are written so that they display as text rather than
		// being interpreted as markup.
		HtmlUtil.printLiteralText(out, input);
	}
}
