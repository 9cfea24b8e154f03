package tsi.admin;

import core.traction.Engine;

import tsi.atom.TsiDbAtoms;
import tsi.sdk.DefaultTsiDbEntryIterators;
import tsi.sdk.TsiDbEntryIterators;
import tsi.tsiDb;

/** A journal store and the entry iterators that list its entries. */
public final class TsiDbJournalInfo {
	private final tsiDb db;
	private final TsiDbEntryIterators entryIterators;

	public TsiDbJournalInfo(tsiDb db) {
		this.db = db;
		this.entryIterators = DefaultTsiDbEntryIterators.createInstance(this);
	}

	public tsiDb getDb() {
		return this.db;
	}

	/** The journal's users, projects and labels. */
	public TsiDbAtoms atoms() {
		return Engine.atoms;
	}

	public TsiDbEntryIterators getEntryIterators() {
		return this.entryIterators;
	}
}
