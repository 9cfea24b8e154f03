package com.bralatix.sdk.query.tag;

import com.bralatix.sdk.File;
import com.bralatix.sdk.sdl.Scope;

/** The current file of a scope. */
public final class FileTag {
	private FileTag() {
	}

	public static void setCurrentFile(Scope scope, File file) {
		scope.setCurrent(File.class, file);
	}
}
