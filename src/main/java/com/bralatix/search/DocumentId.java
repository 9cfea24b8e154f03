package com.bralatix.search;

/** The id of a search document. */
public final class DocumentId {
	private final String id;

	public DocumentId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}
}
