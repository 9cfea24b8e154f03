package core.traction.sdk.feed;

/** One configured feed: its id, its URL and the title shown for it (null: the feed's own). */
public record FeedSettings_(String id, String url, String title) {
	public String getId() {
		return this.id;
	}

	public String getUrl() {
		return this.url;
	}

	public String getTitle() {
		return this.title;
	}
}
