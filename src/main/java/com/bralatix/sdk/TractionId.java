package com.bralatix.sdk;

/** The id of a journal object (an entry, a file …). */
public interface TractionId {
	/** The rapid-selector name, e.g. "Project12". */
	String getName();

	long getFqid();

	boolean isValid();

	/** The project of the object. */
	Project getProject();

	/** The entry's number in its project. */
	int getEntry();

	/** The item's id, 0 when the id names the entry itself. */
	int getId();

	/** The id of the entry itself. */
	TractionId removeItem();

	/** The id of the original of an entry version. */
	TractionId getOriginal();

	/** The id of the entry's item (0: of the entry itself). */
	TractionId getItemId(int id);

	/** Whether it names an item of an entry. */
	boolean isItem();

	/** How getId() names an item: 1 by number; 0 for an entry. */
	int getType();
}
