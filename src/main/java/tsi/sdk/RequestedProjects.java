package tsi.sdk;

import core.traction.Engine;
import core.traction.journal.atom.Project_;
import core.traction.sdk.UserContext;

/** The projects a request reads. */
public final class RequestedProjects {
	private RequestedProjects() {
	}

	/** The name of the first active project (by id) the user may access, or null. */
	public static String getDefaultActiveVisibleProjectName(UserContext userContext) {
		return Engine.atoms.projects(Project_::isActive).filter(p -> userContext.getSecurityManager().checkAccessQ(p))
				.map(Project_::getName).findFirst().orElse(null);
	}
}
