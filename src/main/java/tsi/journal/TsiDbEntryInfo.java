package tsi.journal;

import java.util.Date;

import tsi.entry;

/** The metadata of a stored entry. */
public final class TsiDbEntryInfo implements core.traction.journal.EntryInfo<Object, Object, Object, Object, Object, Object, Object> {
	private final entry msg;

	public TsiDbEntryInfo(entry msg) {
		this.msg = msg;
	}

	public Date getDate() {
		return new Date(this.msg.date);
	}

	/** The name of the entry's custom type, or null. */
	public String getCustomEntryType() {
		return this.msg.customType;
	}

	public boolean isErased() {
		return this.msg.erased;
	}

	public EmailHeaders getEmailHeaders() {
		return this.msg.headers::get;
	}

	/** The e-mail headers of an entry. */
	public interface EmailHeaders {
		/** The header's value, or null. */
		String getHeader(String name);
	}
}
