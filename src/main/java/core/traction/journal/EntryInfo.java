package core.traction.journal;

import java.util.Date;

/** The stored metadata of an entry; the type parameters are those of the journal implementation. */
public interface EntryInfo<A, B, C, D, E, F, G> {
	Date getDate();

	/** The name of the entry's custom type, or null. */
	String getCustomEntryType();
}
