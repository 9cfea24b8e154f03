/*
 * Variant of Comment for replying to an entry by email. url builds an emailreply link for a target
 * from a copy of a given URL. The display keeps Comment's form launching but switches to the
 * emailreply view type and the entry class's email-reply form factory. It adds the target's fqid
 * to the GWT properties and shows only when the server has outgoing email enabled and
 * canEmailReply passes. The handler redirects through getForwardActionToViewUrl with emailreply.
 */
package com.bralatix.view.action;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.EntryClass;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.data.FormFactory;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.view.ViewAction;
import com.bralatix.sdk.view.ViewActionDisplay;
import com.bralatix.sdk.view.ViewActionHandler;

/**
 * Subclass of comment that's used to write email replies.
 */
public class EmailReply extends Comment {

    /**
     * Helper to compose the URL for an emailreply: action
     * @return the string that will invoke the URL
     */
    public static final String url(TractionUrl url, TractionId target) {
        TractionUrl work = url.copy();
        work.setType("emailreply");
        // The full target id string is used as is for curentry.
        work.setParameter("curentry", target.toString());
        return work.toString();
    }

    private final class EmailReplyViewRedirectHandler extends RedirectViewActionHandler {

        public EmailReplyViewRedirectHandler(Context context) {
            super(context);
        }

        @Override
        protected final String getRedirectUrl() {
            return getForwardActionToViewUrl("emailreply").toString();
        }

    }

    protected class EmailReplyDisplay extends Display {

        public EmailReplyDisplay(Context context) {
            super(context);
        }

        @Override
        public boolean showForEntries() {
            // The same two conditions also drive showToolMode, so entry and tool visibility always
            // agree.
            return this.context.getServer().checkOutgoingEmailEnabledQ() && this.canEmailReply();
        }

        @Override
        public int showToolMode() {
            return this.context.getServer().checkOutgoingEmailEnabledQ() && this.canEmailReply() ? 1 : 0;
        }

        @Override
        protected void modifyNormalGwtActionPropertiesForReplyTarget(GetPutProperty gwtActionProps) {
            // Besides the properties set for a reply target, the entry's fqid is recorded as
            // emailreply_fqid; getEntry is assumed non-null here, which canEmailReply ensures
            // before the action is shown.
            SimpleProperties.saveLong(gwtActionProps, "emailreply_fqid", this.getEntry().getTractionId().getFqid());
        }

        @Override
        public String getItemDisplayName() {
            // No item label, so the action has no item form.
            return null;
        }

        @Override
        public String getEntryDisplayName() {
            return i18n.core("action_EmailReply_entry");
        }

        @Override
        public String getViewDisplayName() {
            return i18n.core("action_EmailReply_view");
        }

        @Override
        public String getToolDisplayName() {
            return i18n.core("action_EmailReply_tool");
        }

        @Override
        protected String getNewViewType() {
            return "emailreply";
        }

        @Override
        protected FormFactory getFormFactory(EntryClass entryClass) {
            return entryClass.getEmailReplyFormFactory();
        }

        @Override
        public String getTIPNewUrl() {
            // A null TIP URL is returned instead of the one from Comment.
            return null;
        }

        @Override
        public String getWindowFeatures() {
            // The window features, width and height are looked up by the three configuration keys
            // defined below, using the user agent.
            return ViewActionDisplay.findWindowFeatures(this.context.getUserAgent(), MODERN_EMAIL_WINDOW_FEATURES, MODERN_EMAIL_WINDOW_WIDTH, MODERN_EMAIL_WINDOW_HEIGHT);
        }

        protected boolean canEmailReply() {
            // Visitors and users without author rights are refused before the entry is even
            // fetched.
            if (this.context.getUser().isVisitor() || !this.context.getSecurityManager().checkAuthorQ(null)) {
                return false;
            }

            Entry entry = this.getEntry();
            // The user must also be allowed to post comments in the project of the entry being
            // replied to.
            if (entry == null || !this.context.getSecurityManager().checkPostCommentQ(entry.getTractionId().getProject())) {
                return false;
            }

            // Only entries whose class is a normal action target can be replied to.
            if (entry.getEntryClass().isNormalActionTarget()) {
                return true;
            }

            return false;
        }

    }

    /**
     * Keys passed to findWindowFeatures for the reply window's features, width and height.
     */
    public static final String MODERN_EMAIL_WINDOW_FEATURES = "modern_email_window_features";
    public static final String MODERN_EMAIL_WINDOW_WIDTH = "modern_email_window_width";
    public static final String MODERN_EMAIL_WINDOW_HEIGHT = "modern_email_window_height";

    public EmailReply(Configuration config) {
        super(config);
    }

    /**
     * Creates the action with the given comment mode.
     */
    public EmailReply(Configuration config, Mode mode) {
        // The mode is passed straight to Comment, which decides how it is used.
        super(config, mode);
    }

    @Override
    public ViewActionDisplay createActionDisplay(Context context) {
        return new EmailReplyDisplay(context);
    }

    @Override
    public ViewActionHandler createActionHandler(Context context) {
        return new EmailReplyViewRedirectHandler(context);
    }

}
