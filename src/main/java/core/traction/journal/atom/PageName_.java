package core.traction.journal.atom;

import com.bralatix.sdk.TractionUrlGenerator;

/** A page name of a project: the name as written, and the entry it is assigned to with that entry's current name, if any. */
public final class PageName_ {
	private final String name;
	private final TractionId_ entry;
	private final String currentName;

	public PageName_(String name, TractionId_ entry, String currentName) {
		this.name = name;
		this.entry = entry;
		this.currentName = currentName;
	}

	public boolean isAssigned() {
		return this.entry != null;
	}

	public String getName() {
		return this.name;
	}

	/** The assigned entry's name for the page now, or null. */
	public String getCurrentName() {
		return this.currentName;
	}

	/** The assigned entry's URL, or for a new page that of its name. */
	public String getUrl(TractionUrlGenerator urlgen) {
		return (urlgen != null ? urlgen : new TractionUrlGenerator()).rapidSelector(isAssigned() ? this.entry.getName() : this.name);
	}
}
