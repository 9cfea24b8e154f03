package core.traction.sdk.feed;

import com.bralatix.sdk.util.log.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tsi.tsiDb;

/** Reads the configured feeds from their URLs into their handles, kept by feed id. */
public final class FeedProcessor {
	private static final FeedStore STORE = new FeedStore();
	private static final Map<String, FeedHandle> FEEDS = new ConcurrentHashMap<>();

	private FeedProcessor() {
	}

	/** The store of posted feed items of the journal (null: the current one; the server has one journal). */
	public static FeedStore getFeedStore(tsiDb journal) {
		return STORE;
	}

	/** The feed read under the id, or null. */
	public static FeedHandle getFeedHandle(String id) {
		return FEEDS.get(id);
	}

	/**
	 * Reads the feed's URL (a relative one from the working folder) into the handle kept for its id, a new one
	 * when its settings changed; on failure the feed keeps its definition and records the error.
	 */
	public static void update(FeedSettings_ settings) {
		FeedHandle handle = FEEDS.compute(settings.getId(), (id, h) -> h != null && h.getSettings().equals(settings) ? h : new FeedHandle(settings));
		Feed_ feed = handle.getFeed();
		try (InputStream in = Path.of("").toUri().resolve(settings.getUrl()).toURL().openStream()) {
			feed.setFeedDefinition(in.readAllBytes());
			feed.setLastError(null);
		} catch (IOException | IllegalArgumentException e) {
			Debug.logWarning(Debug.feed, e, "Could not read the feed " + handle + ".");
			feed.setLastError("Sorry, but the feed could not be read: " + e.getMessage());
		}
		feed.setLastUpdate(new Date());
	}
}
