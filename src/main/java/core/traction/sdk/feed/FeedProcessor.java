package core.traction.sdk.feed;

import com.bralatix.sdk.util.log.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Date;

import tsi.tsiDb;

/** Reads the configured feeds from their URLs into their handles. */
public final class FeedProcessor {
	private static final FeedStore STORE = new FeedStore();

	private FeedProcessor() {
	}

	/** The store of posted feed items of the journal (null: the current one; the server has one journal). */
	public static FeedStore getFeedStore(tsiDb journal) {
		return STORE;
	}

	/** Reads the feed's URL; on failure the feed keeps its definition and records the error. */
	public static void update(FeedHandle handle) {
		Feed_ feed = handle.getFeed();
		try (InputStream in = URI.create(handle.getSettings().getUrl()).toURL().openStream()) {
			feed.setFeedDefinition(in.readAllBytes());
			feed.setLastError(null);
		} catch (IOException | IllegalArgumentException e) {
			Debug.logWarning(Debug.feed, e, "Could not read the feed " + handle + ".");
			feed.setLastError("Sorry, but the feed could not be read: " + e.getMessage());
		}
		feed.setLastUpdate(new Date());
	}
}
