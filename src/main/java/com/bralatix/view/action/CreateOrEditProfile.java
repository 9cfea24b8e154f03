/*
 * Sends the user to the page for creating or editing a target user's profile. UserProfileEditData
 * sorts the request's target user into one Status by checking, in order, that the target exists
 * and is valid, that it is a named account, that its profile project is valid, and that
 * permissions allow creating or editing the profile. Only OK is allowed. The display computes this
 * once and caches it for visibility and the window URL. The handler recomputes it on each request
 * and throws ForbiddenException with a localized message when it is not allowed.
 */
package com.bralatix.view.action;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.ForbiddenException;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.User;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.view.ViewAction;
import com.bralatix.sdk.view.ViewActionDisplay;
import com.bralatix.sdk.view.ViewActionHandler;

public final class CreateOrEditProfile extends ViewAction {

    /**
     * Each constant's lowercased name is the suffix of its error-message key; for example
     * NOT_PERMITTED gives action_CreateOrEditProfile_error_message_not_permitted, so renaming a
     * constant changes the key it looks up.
     */
    private enum Status {

        NO_TARGET(false),
        BUILT_IN_ACCOUNT(false),
        NO_PROFILE_PROJECT(false),
        NOT_PERMITTED(false),
        OK(true);

        public final boolean allowed;

        private Status(boolean allowed) {
            this.allowed = allowed;
        }
    }

    private static final class UserProfileEditData {

        final User user;
        final Status status;

        private UserProfileEditData(User user, Status status) {
            this.user = user;
            this.status = status;
        }

        public static UserProfileEditData getUserProfileEditData(Context context) {
            User target = context.getDefaultJournalRequest().getTargetUser();
            // Only NO_TARGET carries a null user; every other status keeps the target so its error
            // message can name the user.
            if (target == null || !target.isValid()) {
                return new UserProfileEditData(null, Status.NO_TARGET);
            } else if (!target.isNamedAccount()) {
                return new UserProfileEditData(target, Status.BUILT_IN_ACCOUNT);
            } else {
                Project profileProject = target.getProfileProject(context);
                if (profileProject == null || !profileProject.isValid()) {
                    return new UserProfileEditData(target, Status.NO_PROFILE_PROJECT);
                } else {
                    return new UserProfileEditData(target,
                            target.getPermissions(context).canCreateOrEditProfile()
                                ? Status.OK : Status.NOT_PERMITTED);
                }
            }
        }

        public final String errorMessage() {
            if (status.allowed) {
                return null;
            } else if (user == null) {
                return i18n.core("action_CreateOrEditProfile_error_message_" + status.name().toLowerCase());
            } else {
                return i18n.core("action_CreateOrEditProfile_error_message_" + status.name().toLowerCase(), new String[]{user.getDisplayName()});
            }
        }

    }

    private final class CreateOrEditProfileDisplay extends ToolViewActionDisplay {

        private UserProfileEditData target;

        private CreateOrEditProfileDisplay(Context context) {
            super(context);
        }

        private void fillInTarget() {
            // The result is cached for the life of this display, so visibility and window URL
            // always agree even if they are asked at different times.
            if (target == null) {
                target = UserProfileEditData.getUserProfileEditData(this.context);
            }
        }

        protected boolean canCreateOrEditProfile() {
            this.fillInTarget();
            return target.status.allowed;
        }

        @Override
        public boolean showForView() {
            return this.canCreateOrEditProfile();
        }

        @Override
        public int showToolMode() {
            return this.canCreateOrEditProfile() ? -1 : 0;
        }

        @Override
        public String getWindowUrl() {
            this.fillInTarget();
            if (!target.status.allowed) {
                // A null window URL is returned when not allowed rather than a link that would
                // fail.
                return null;
            }
            return context.getUrl().getUrlGenerator().createOrEditUserProfile(target.user);
        }

    }

    protected class CreateOrEditProfileHandler extends RedirectViewActionHandler {

        public CreateOrEditProfileHandler(Context context) {
            super(context);
        }

        @Override
        protected final String getRedirectUrl() {
            // The handler does not share the display's cache; it evaluates the target fresh for
            // the request being handled.
            UserProfileEditData target = UserProfileEditData.getUserProfileEditData(this.context);
            if (!target.status.allowed) {
                throw new ForbiddenException(target.errorMessage());
            }
            return context.getUrl().getUrlGenerator().createOrEditUserProfile(target.user);
        }

    }

    public CreateOrEditProfile(Configuration config) {
        super(config);
    }

    @Override
    public ViewActionDisplay createActionDisplay(Context context) {
        return new CreateOrEditProfileDisplay(context);
    }

    @Override
    public ViewActionHandler createActionHandler(Context context) {
        return new CreateOrEditProfileHandler(context);
    }

}
