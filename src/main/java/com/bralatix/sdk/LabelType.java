package com.bralatix.sdk;

/** The kinds of labels that a rapid selector writes between colons, as in "Project:response:verb". */
public enum LabelType {
	RESPONSE("response");

	private final String name;

	LabelType(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
