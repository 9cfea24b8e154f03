package com.bralatix.sdk.sdl;

/** Helpers over compiled template trees. */
public final class SdlUtil {
	private SdlUtil() {
	}

	/** Whether the tag, its body or its attribute values hold an ErrorText left by the compiler. */
	public static boolean hasErrorTextDescendant(Tag tag) {
		if (tag instanceof ErrorText) {
			return true;
		}
		for (Attribute attribute : tag.getAttributes()) {
			if (hasErrorTextDescendant(attribute.value)) {
				return true;
			}
		}
		for (Tag child : tag.body) {
			if (hasErrorTextDescendant(child)) {
				return true;
			}
		}
		return false;
	}
}
