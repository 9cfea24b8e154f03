package com.bralatix.sdk.tag;

import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.sdl.Scope;

/** The current label name of a scope. */
public final class LabelNameTag {
	private LabelNameTag() {
	}

	public static void setCurrentLabelName(Scope scope, LabelName labelName) {
		scope.setCurrent(LabelName.class, labelName);
	}
}
