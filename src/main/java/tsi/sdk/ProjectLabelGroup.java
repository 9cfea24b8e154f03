package tsi.sdk;

import com.bralatix.sdk.LabelGroup;

import core.traction.Engine;
import core.traction.journal.atom.Project_;

import java.util.List;

import tsi.atom.TsiDbLabelName;

/** The labels of a project, all in one group named after the catch-all label name bucket. */
public record ProjectLabelGroup(Project_ project, String getName) implements LabelGroup {
	public List<TsiDbLabelName> labels() {
		return Engine.atoms.getLabels(this.project.getId()).stream().map(l -> new TsiDbLabelName(this.project, l)).toList();
	}
}
