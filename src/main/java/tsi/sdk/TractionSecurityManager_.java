/*
 * Answers permission questions for one user from three facts: whether the user is valid and
 * active, whether it is a visitor, and whether it was given server-admin rights. Read checks go
 * through project access. The author, comment, edit, reclassify, new-label and email checks all go
 * through writes, which also requires a non-visitor. The X methods wrap the Q ones and throw
 * AuthenticationException naming the user.
 */
package tsi.sdk;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionSecurityManager;
import com.bralatix.sdk.admin.Permission;

import core.traction.journal.atom.User_;
import core.traction.sdk.security.PermissionsTestModerationMode;

/** The rights of a user: an active user reads the projects it accesses; a signed-in one (not a visitor) also writes there. */
public final class TractionSecurityManager_ implements TractionSecurityManager {
	private final User_ user;
	private final boolean serverAdmin;

	public TractionSecurityManager_(User_ user, boolean serverAdmin) {
		this.user = user;
		this.serverAdmin = serverAdmin;
	}

	private boolean active() {
		return user.isValid() && user.isActive();
	}

	/** Null: into some project. */
	private boolean writes(Project project) {
		// For example, an active non-visitor asking about an inactive project gets false unless it
		// is a server admin, because project access then fails.
		return active() && !user.isVisitor() && (project == null || checkAccessQ(project));
	}

	@Override
	public boolean checkServerAdminQ() {
		return active() && serverAdmin;
	}

	/** Server admins may access every valid project, other active users the active ones. */
	@Override
	public boolean checkAccessQ(Project project) {
		// The admin branch skips the project's active flag: an inactive but valid project is open
		// to an active admin and closed to other users.
		return project.isValid() && (checkServerAdminQ() || active() && project.isActive());
	}

	@Override
	public boolean checkReadQ(TractionId id) {
		// A null or invalid id is refused before its project is looked up.
		return id != null && id.isValid() && checkAccessQ(id.getProject());
	}

	@Override
	public void checkReadX(TractionId id, PermissionsTestModerationMode mode) throws AuthenticationException {
		if (!checkReadQ(id)) {
			throw new AuthenticationException(user.getName() + " may not read " + id + ".");
		}
	}

	/** Active users read files; only server admins have other rights on them. */
	@Override
	public boolean checkFileQ(String path, Permission perm) {
		return active() && (perm == Permission.READ || serverAdmin);
	}

	@Override
	public boolean checkAuthorQ(Project project) {
		return writes(project);
	}

	@Override
	public boolean checkPostCommentQ(Project project) {
		return writes(project);
	}

	@Override
	public boolean checkEditQ(Project project) {
		return writes(project);
	}

	@Override
	public boolean checkReclassifyQ(Project project) {
		return writes(project);
	}

	@Override
	public boolean checkReclassifyQ(LabelName label) {
		// Rights on a label are the write rights on the label's project.
		return label != null && writes(label.getProject());
	}

	@Override
	public void checkReclassifyX(Project project) throws AuthenticationException {
		if (!checkReclassifyQ(project)) {
			throw new AuthenticationException(user.getName() + " may not change labels.");
		}
	}

	@Override
	public void checkReclassifyX(LabelName label) throws AuthenticationException {
		if (!checkReclassifyQ(label)) {
			throw new AuthenticationException(user.getName() + " may not change the label " + label.getName() + ".");
		}
	}

	@Override
	public boolean checkCreateNewLabelsQ(Project project) {
		return writes(project);
	}

	@Override
	public boolean checkEmailOutQ() {
		// No project is named, so only the user's own state counts.
		return writes(null);
	}
}
