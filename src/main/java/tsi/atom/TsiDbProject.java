package tsi.atom;

import core.traction.Engine;
import core.traction.journal.atom.Project_;

import java.util.Comparator;
import java.util.List;

import tsi.entry;

/** A project as the journal store sees it: its entries in date order. */
public record TsiDbProject(Project_ project) {
	/** The FQIDs of the project's entries, oldest first. */
	public List<Long> getChronFqids() {
		return Engine.journal.getEntries().stream().filter(e -> e.id.getProjectId() == this.project.getId())
				.sorted(Comparator.comparingLong((entry e) -> e.date).thenComparingLong(e -> e.id.getFqid()))
				.map(e -> e.id.getFqid()).toList();
	}
}
