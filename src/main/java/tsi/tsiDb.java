package tsi;

/**
 * The current journal.
 */
public class tsiDb {
	/** Whether the journal's users are being moved to other principals; this server never does that. */
	public boolean isInPrincipalMigration() {
		return false;
	}
}
