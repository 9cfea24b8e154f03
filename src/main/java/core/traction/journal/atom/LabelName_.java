package core.traction.journal.atom;

import com.bralatix.sdk.Label;
import com.bralatix.sdk.LabelType;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.ReferenceType;

import core.traction.Engine;

/** A label name of a project; response labels ("response:VERB") name relationships. */
public class LabelName_ implements Label {
	private final Project_ project;
	private final String name;

	public LabelName_(Project_ project, String name) {
		this.project = project;
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Project_ getProject() {
		return this.project;
	}

	/** Whether the project is valid and has a label of this name, declared or carried by an entry. */
	@Override
	public boolean isValid() {
		return this.project.isValid() && (getReferenceType() != null || !isNew());
	}

	/** The reference type a relationship label names, else null. */
	public ReferenceType getReferenceType() {
		String prefix = LabelType.RESPONSE.getName() + ":";
		return this.name.startsWith(prefix) ? Engine.atoms.getReferenceType(this.name.substring(prefix.length())) : null;
	}

	@Override
	public String getRapidSelectorFormat() {
		return this.project.getName() + ":" + this.name;
	}

	@Override
	public String getRapidSelectorFormat(Project project) {
		return project != null && project.getId() == this.project.getId() ? this.name : getRapidSelectorFormat();
	}

	@Override
	public boolean isNew() {
		return !Engine.atoms.getLabels(this.project.getId()).contains(this.name)
				&& Engine.journal.getEntries().stream().noneMatch(e -> e.getLabelNames().contains(this));
	}

	/** The name as seen from project (null: from anywhere). */
	public String getName(Project project) {
		return getRapidSelectorFormat(project);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LabelName_ l && l.project.getId() == this.project.getId() && l.name.equals(this.name);
	}

	@Override
	public int hashCode() {
		return this.project.getId() * 31 + this.name.hashCode();
	}

	@Override
	public String toString() {
		return getRapidSelectorFormat();
	}
}
