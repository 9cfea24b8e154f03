package tsi.admin;

import core.traction.Engine;

/** The journal the server runs. */
public final class TsiDbAdminFactory {
	private TsiDbAdminFactory() {
	}

	public static TsiDbJournalInfo getCurrentTsiDbJournalInfo() {
		return Engine.journal.getJournalInfo();
	}
}
