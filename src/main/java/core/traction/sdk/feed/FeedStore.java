package core.traction.sdk.feed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Which feed items were posted to the journal, and as which entry (by FQID). */
public final class FeedStore {
	private final Map<String, Long> posted = new ConcurrentHashMap<>();

	public boolean wasSubmitted(FeedEntry_ entry) {
		return this.posted.containsKey(entry.getKey());
	}

	/** The FQID of the entry the item was posted as, or -1. */
	public long getSubmittedFqid(FeedEntry_ entry) {
		return this.posted.getOrDefault(entry.getKey(), -1L);
	}

	/** Records that the item was posted as entry fqid. */
	public void setSubmitted(FeedEntry_ entry, long fqid) {
		this.posted.put(entry.getKey(), fqid);
	}
}
