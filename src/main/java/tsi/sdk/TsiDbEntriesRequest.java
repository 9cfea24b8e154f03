package tsi.sdk;

import core.traction.journal.atom.Project_;
import core.traction.sdk.EntryResult;
import core.traction.sdk.iter.EntryResultIterator;
import core.traction.sdk.iter.SimpleEntryResultIterator;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import tsi.admin.TsiDbJournalInfo;
import tsi.entry;

/** One kind of query on the journal store for a request; its results are computed on each walk. */
public abstract class TsiDbEntriesRequest<R extends EntryResult> {
	private final TsiDbJournalInfo info;
	private final JournalRequest_ original;
	private final JournalRequest_ modified;

	protected TsiDbEntriesRequest(TsiDbJournalInfo info, JournalRequest_ jreq) {
		this.info = info;
		this.original = jreq;
		this.modified = jreq.copy();
	}

	public TsiDbJournalInfo getJournalInfo() {
		return this.info;
	}

	public JournalRequest_ getOriginalJournalRequest() {
		return this.original;
	}

	public JournalRequest_ getModifiedJournalRequest() {
		return this.modified;
	}

	public abstract EntryResultIterator<R> getResults();

	/** Whether the results may be put in any order; false when they come in date order already. */
	public boolean supportsArbitrarySorting() {
		return true;
	}

	/** Whether the entry belongs to one of the request's projects. */
	public boolean inProjects(long fqid) {
		return this.modified.getEffectiveProjects().stream().anyMatch(p -> p.getId() == (int) (fqid >>> 32));
	}

	/** The entries of the request's projects that pass the test, newest first. */
	protected final Stream<entry> entries(Predicate<entry> test) {
		List<Project_> projects = this.modified.getEffectiveProjects();
		return this.info.getDb().getEntries().stream()
				.filter(e -> projects.stream().anyMatch(p -> p.getId() == e.id.getProjectId()) && test.test(e))
				.sorted(Comparator.comparingLong((entry e) -> -e.date));
	}

	/** Results over a fixed list. */
	protected final EntryResultIterator<R> results(List<R> list, int sortOrder) {
		return new SimpleEntryResultIterator<>(list::iterator, this.modified, this.modified.getFocusRange(), sortOrder, 0,
				list.size(), null);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " on " + this.modified.getEffectiveProjects();
	}
}
