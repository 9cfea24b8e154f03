package core.traction.sdk;

/** One result of a journal query: an entry's FQID. */
public interface EntryResult {
	long getFqid();
}
