package tsi.sdk;

import com.bralatix.sdk.Project;

import core.traction.journal.atom.Project_;

import java.util.stream.Stream;

import tsi.atom.TsiDbProject;

/** Helpers of the journal store. */
public final class TsiDbJournal {
	private TsiDbJournal() {
	}

	/** The store's view of projects that came from the journal itself. */
	public static Stream<TsiDbProject> trustedProjectsToTsiDbProjects(Stream<? extends Project> projects) {
		return projects.map(p -> new TsiDbProject((Project_) p));
	}
}
