package com.bralatix.sdk.token;

/** A link to a named page: the page name, its project (null when implied, "*" for none) and an optional label. */
public record WikiLink(String pageName, String projectName, String label) {
	public String getLabel() {
		return this.label;
	}
}
