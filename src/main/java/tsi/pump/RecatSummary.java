package tsi.pump;

import tsi.render.ItemToken;

/** The label changes of a reclassification entry, as tokens shown in place of its title's and body's inflator. */
public final class RecatSummary {
	private final ItemToken title;
	private final ItemToken body;

	public RecatSummary(ItemToken title, ItemToken body) {
		this.title = title;
		this.body = body;
	}

	public ItemToken getTokenToReplaceInflatorInTitle() {
		return this.title;
	}

	public ItemToken getTokenToReplaceInflatorInBody() {
		return this.body;
	}
}
