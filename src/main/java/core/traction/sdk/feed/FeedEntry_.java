package core.traction.sdk.feed;

import com.bralatix.sdk.feed.input.FeedEntry;

import core.traction.journal.atom.TractionId_;

import de.nava.informa.core.ItemIF;

import java.util.Objects;

/** An item of a feed, known by its guid, else its link, else its title. */
public final class FeedEntry_ implements FeedEntry {
	private final ItemIF item;
	private final Feed_ feed;

	public FeedEntry_(ItemIF item, Feed_ feed) {
		this.item = item;
		this.feed = feed;
	}

	/** The feed's id and the item's key, as the feed store knows the item. */
	String getKey() {
		String key = this.item.getGuid() != null ? this.item.getGuid().getLocation() : getLink();
		return this.feed.getId() + " " + (key != null ? key : getTitle());
	}

	@Override
	public String getTitle() {
		return this.item.getTitle();
	}

	@Override
	public String getLink() {
		return Objects.toString(this.item.getLink(), null);
	}

	@Override
	public String getDescription() {
		return this.item.getDescription();
	}

	@Override
	public boolean wasSubmitted() {
		return this.feed.wasSubmitted(this);
	}

	@Override
	public TractionId_ getPost() {
		return this.feed.getPost(this);
	}
}
