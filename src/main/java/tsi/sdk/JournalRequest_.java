/*
 * Collects the filters a journal read uses: projects, focus range, search, authors, entry types,
 * labels, sort order, volume and index range. The defaults are all projects, a simple all-dates
 * range built from the current time, sort order 2 and the full index range. Projects start from
 * the URL's "proj" parameter, but requested labels and the target user are read from the URL again
 * on every call. copy() gives the new request its own project list and shares the other values,
 * while its moderation parameters start fresh from the field initialiser.
 */
package tsi.sdk;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.User;
import com.bralatix.sdk.form.StandardDateRange;
import com.bralatix.sdk.token.TokenRendererSet;
import com.bralatix.sdk.util.ActiveStatusFilter;

import core.traction.Engine;
import core.traction.journal.RequestModerationParameters;
import core.traction.journal.atom.Project_;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import tsi.atom.TsiDbLabelName;

/**
 * What a request asks of the journal; its projects are named by the URL parameter "proj", a comma
 * list of project names or ids.
 */
public final class JournalRequest_ implements JournalRequest {
	final Context_ ctx;
	private final List<Project_> projects = new ArrayList<>();
	private StandardDateRange focusRange = StandardDateRange.createSimpleAllInstance(new Date());
	private boolean searchActive;
	private String search;
	private Set<User> authors = Set.of();
	private Set<String> entryTypes = Set.of();
	private Set<TsiDbLabelName> labels = Set.of();
	private int sortOrder = 2;
	/** How much of each entry is read: 'n' normal; 'f' and 's' need only rough answers. */
	private char volume = 'n';
	/** The results read, by index: from inclusive, to exclusive. */
	private int indexFrom = 0;
	private int indexTo = Integer.MAX_VALUE;
	private final RequestModerationParameters moderation = new RequestModerationParameters();

	public JournalRequest_(Context_ ctx) {
		this.ctx = ctx;
		String spec = ctx.req.getUrlspec().getParam("proj");
		if (spec != null) {
			// Each comma-separated piece is trimmed and looked up by id or name. A piece whose
			// project is not valid is dropped and a repeat is kept once; for example, "5, sales,5"
			// gives project 5, then sales.
			for (String p : spec.split(",")) {
				Project_ project = Engine.atoms.getProjectFromIdOrName(p.trim());
				if (project.isValid() && !this.projects.contains(project)) {
					this.projects.add(project);
				}
			}
		}
	}

	/** The token renderers a request sets for its entry text: none does, so null (callers fall back to their own). */
	public static TokenRendererSet getTokenRendererSet(CJournalRequest jreq) {
		return null;
	}

	@Override
	public Context_ getContext() {
		return this.ctx;
	}

	@Override
	public List<Project_> getProjects() {
		return this.projects;
	}

	@Override
	public Project getOnlyProject() {
		// Returns null unless exactly one project is set.
		return this.projects.size() == 1 ? this.projects.get(0) : null;
	}

	@Override
	public boolean includesAllProjects() {
		// An empty list is read as no restriction, not as no projects.
		return this.projects.isEmpty();
	}

	@Override
	public Project getProject() {
		return this.projects.isEmpty() ? null : this.projects.get(0);
	}

	@Override
	public User getTargetUser() {
		String spec = this.ctx.req.getUrlspec().getParam("user");
		// The user is read from the URL parameter "user" on each call and is not stored.
		return spec == null ? null : Engine.atoms.getUserFromIdOrName(spec.trim());
	}

	private JournalRequest_(JournalRequest_ from) {
		this.ctx = from.ctx;
		// The copy gets a new list holding the same projects, so changing the copy's projects
		// leaves the original alone. The sets are shared, and this class only replaces them and
		// never changes them in place.
		this.projects.addAll(from.projects);
		this.focusRange = from.focusRange;
		this.searchActive = from.searchActive;
		this.search = from.search;
		this.authors = from.authors;
		this.entryTypes = from.entryTypes;
		this.labels = from.labels;
		this.sortOrder = from.sortOrder;
		this.volume = from.volume;
		this.indexFrom = from.indexFrom;
		this.indexTo = from.indexTo;
	}

	public char getVolume() {
		return this.volume;
	}

	@Override
	public void setVolume(char volume) {
		this.volume = volume;
	}

	@Override
	public void setIndexRange(int from, int to) {
		this.indexFrom = from;
		this.indexTo = to;
	}

	@Override
	public JournalRequest_ copy() {
		return new JournalRequest_(this);
	}

	@Override
	public void setProjects(Collection<? extends Project> projects) {
		// A null collection leaves the list empty, which means all projects. Each project goes
		// through setProject, so null entries and repeats are skipped.
		this.projects.clear();
		if (projects != null) {
			projects.forEach(this::setProject);
		}
	}

	@Override
	public void setProject(Project project) {
		if (project != null && !this.projects.contains(project)) {
			// The cast accepts only Project_ instances, and any other Project implementation
			// throws ClassCastException.
			this.projects.add((Project_) project);
		}
	}

	@Override
	public boolean isSearchActive() {
		return this.searchActive;
	}

	@Override
	public void setSearchActive(boolean active) {
		this.searchActive = active;
	}

	@Override
	public StandardDateRange getFocusRange() {
		return this.focusRange;
	}

	@Override
	public void setFocusRange(StandardDateRange range) {
		this.focusRange = range;
	}

	public String getSearch() {
		return this.search;
	}

	@Override
	public void setSearch(String search) {
		this.search = search;
	}

	public Set<User> getRequestedAuthors() {
		return this.authors;
	}

	@Override
	public void setRequestedAuthors(Set<? extends User> authors) {
		// Set.copyOf throws NullPointerException for a null set or null elements.
		this.authors = Set.copyOf(authors);
	}

	public Set<String> getRequestedIndexEntryTypeNames() {
		return this.entryTypes;
	}

	@Override
	public void setRequestedIndexEntryTypeNames(Set<String> names) {
		this.entryTypes = Set.copyOf(names);
	}

	public int getSortOrder() {
		return this.sortOrder;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/** The labels the URL parameter "label" names (a comma list of label names of the request's projects), then those set on it. */
	public Set<TsiDbLabelName> getRequestedLabels() {
		String spec = this.ctx.req.getUrlspec().getParam("label");
		Set<TsiDbLabelName> ret = new LinkedHashSet<>();
		// A null or blank spec takes the empty list, so trim is never called on null. Otherwise
		// every label name is paired with every effective project; for example, "a, b" with
		// projects P and Q gives P:a, P:b, Q:a, Q:b, and with no projects set, each active project
		// gets every name.
		for (Project_ p : spec == null || spec.isBlank() ? List.<Project_>of() : getEffectiveProjects()) {
			for (String l : spec.trim().split("\\s*,\\s*")) {
				ret.add(new TsiDbLabelName(p, l));
			}
		}
		// Labels set through setRequestedLabels are added after those from the URL, and
		// LinkedHashSet keeps first-seen order while dropping equal repeats.
		ret.addAll(this.labels);
		return ret;
	}

	@Override
	public void setRequestedLabels(Set<? extends LabelName> labels) {
		// Each label is rebuilt from its project, which must be a Project_, and its name; the
		// resulting set has no defined order.
		this.labels = labels.stream().map(l -> new TsiDbLabelName((Project_) l.getProject(), l.getName())).collect(Collectors.toSet());
	}

	/** The request's projects; when it names none, all active projects. */
	public List<Project_> getEffectiveProjects() {
		// With no projects set, a new list of active projects is taken from Engine on each call;
		// otherwise the request's own list itself is returned, not a copy.
		return this.projects.isEmpty() ? Engine.atoms.projects(ActiveStatusFilter.ACTIVE).toList() : this.projects;
	}

	public RequestModerationParameters getRequestModerationParameters() {
		return this.moderation;
	}
}
