package tsi.sdk;

import core.traction.journal.RequestModerationParameters;

import java.util.Set;

import tsi.atom.TsiDbProject;

/** Maps indices of the date-ordered entries of one project to FQIDs. */
public final class SingleProjectMapping extends MultiProjectMapping {
	public SingleProjectMapping(TsiDbProject project, RequestModerationParameters moderationParams) {
		super(Set.of(project), moderationParams);
	}
}
