/*
 * Serves the SDK's project lists for one user from Engine.atoms, keeping only projects that pass
 * the security manager's access check. Each iterator method re-reads that list and applies its own
 * filter to it.
 */
package tsi.sdk;

import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionSecurityManager;
import com.bralatix.sdk.VisibleProjects;
import com.bralatix.sdk.iter.ProjectIterator;

import core.traction.Engine;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/** The journal's projects that the user may access, by name. */
public final class VisibleProjects_ implements VisibleProjects {
	/**
	 * Answers every access check made here.
	 */
	private final TractionSecurityManager security;

	public VisibleProjects_(TractionSecurityManager security) {
		this.security = security;
	}

	@Override
	public List<? extends Project> getAllVisibleProjects() {
		return Engine.atoms.projects(security::checkAccessQ).toList();
	}

	private ProjectIterator iterator(Predicate<Project> filter) {
		// The list is taken when the iterator is made, so projects added or removed later are not
		// seen by it.
		Iterator<? extends Project> i = getAllVisibleProjects().stream().filter(filter).iterator();
		return new ProjectIterator() {
			@Override
			public boolean hasNext() {
				return i.hasNext();
			}

			@Override
			public Project next() {
				return i.next();
			}
		};
	}

	@Override
	public ProjectIterator getAllIterator() {
		return iterator(p -> true);
	}

	@Override
	public ProjectIterator getActiveVisibleIterator() {
		return iterator(Project::isActive);
	}

	@Override
	public ProjectIterator getInactiveVisibleIterator() {
		return iterator(p -> !p.isActive());
	}

	@Override
	public ProjectIterator getAdministerIterator() {
		// The predicate ignores the project. The iterator therefore yields every visible project
		// for a server admin, and none otherwise.
		return iterator(p -> security.checkServerAdminQ());
	}

	@Override
	public ProjectIterator getReadIterator() {
		// Yields the same projects as getAllIterator, since every listed project has already
		// passed the access check.
		return iterator(p -> true);
	}

	@Override
	public ProjectIterator getAuthorIterator() {
		return iterator(security::checkAuthorQ);
	}

	@Override
	public ProjectIterator getReclassifyIterator() {
		return iterator(security::checkReclassifyQ);
	}
}
