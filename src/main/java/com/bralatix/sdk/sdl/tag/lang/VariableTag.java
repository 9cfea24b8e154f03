package com.bralatix.sdk.sdl.tag.lang;

import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;

/** Reads the variable that a tag's name= attribute names. */
public final class VariableTag {
	private VariableTag() {
	}

	/** The value if it is of that type, else null (with a warning). */
	public static <T> T getVariableValue(Tag tag, Scope scope, Class<T> type) {
		String name = tag.getAttributeValue("name", scope);
		T value = name == null ? null : scope.getVariable(name, type);
		if (value == null) {
			tag.logMissingObjectWarning(scope, type, "variable " + name);
		}
		return value;
	}
}
