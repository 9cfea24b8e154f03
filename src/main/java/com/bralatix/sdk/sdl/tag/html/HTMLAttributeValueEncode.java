package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.tag.lang.TransformingTag;
import com.bralatix.sdk.util.HtmlUtil;

import java.io.PrintWriter;

/**
 * This encodes the input so that it can be written within an HTML attribute value.
 */
public final class HTMLAttributeValueEncode extends TransformingTag {
	public HTMLAttributeValueEncode(Configuration config) {
		super(config);
	}

	@Override
	protected final void applyTransformation(Scope scope, PrintWriter out, String input) {
		// The scope is not used; the output depends only on the input string. FormEncode writes
		// through this same call.
		HtmlUtil.printTagAttributeValue(out, input);
	}
}
