package core.traction.sdk.feed;

/** A configured feed and what was last read from it. */
public final class FeedHandle {
	private final FeedSettings_ settings;
	private final Feed_ feed = new Feed_(this);

	public FeedHandle(FeedSettings_ settings) {
		this.settings = settings;
	}

	public FeedSettings_ getSettings() {
		return this.settings;
	}

	public Feed_ getFeed() {
		return this.feed;
	}

	@Override
	public String toString() {
		return this.settings.getId() + " (" + this.settings.getUrl() + ")";
	}
}
