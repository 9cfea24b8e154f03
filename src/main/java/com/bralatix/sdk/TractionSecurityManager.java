package com.bralatix.sdk;

import com.bralatix.sdk.admin.Permission;

import core.traction.sdk.security.PermissionsTestModerationMode;

/**
 * The rights of the user a request runs as; the "Q" checks answer without throwing.
 */
public interface TractionSecurityManager {
	boolean checkServerAdminQ();

	/** Whether the user may see the project and what it holds. */
	boolean checkAccessQ(Project project);

	boolean checkReadQ(TractionId id);

	/** Throws unless the user may read the entry; the mode tells what the test covers. */
	void checkReadX(TractionId id, PermissionsTestModerationMode mode) throws AuthenticationException;

	/** Whether the user has the permission on the file at the path. */
	boolean checkFileQ(String path, Permission perm);

	/** Whether the user may write entries into the project (null: into some project). */
	boolean checkAuthorQ(Project project);

	boolean checkPostCommentQ(Project project);

	boolean checkEditQ(Project project);

	boolean checkReclassifyQ(Project project);

	boolean checkReclassifyQ(LabelName label);

	void checkReclassifyX(Project project) throws AuthenticationException;

	void checkReclassifyX(LabelName label) throws AuthenticationException;

	boolean checkCreateNewLabelsQ(Project project);

	boolean checkEmailOutQ();
}
