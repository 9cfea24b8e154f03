package core.traction.sdk;

/** A result that is just an FQID. */
public record SimplestEntryResult(long getFqid) implements EntryResult {
	public static SimplestEntryResult createInstance(long fqid) {
		return new SimplestEntryResult(fqid);
	}
}
