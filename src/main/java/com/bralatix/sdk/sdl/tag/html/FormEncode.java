package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.tag.lang.TransformingTag;
import com.bralatix.sdk.util.HtmlUtil;

import java.io.PrintWriter;

/**
 * Encodes the input as an HTML attribute value; same output as {@link HTMLAttributeValueEncode}.
 */
public final class FormEncode extends TransformingTag {
	public FormEncode(Configuration config) {
		super(config);
	}

	@Override
	protected final void applyTransformation(Scope scope, PrintWriter out, String input) {
		// This uses the same HtmlUtil call as HTMLAttributeValueEncode. Changing only one of them
		// makes their output differ, contrary to the class description.
		HtmlUtil.printTagAttributeValue(out, input);
	}
}
