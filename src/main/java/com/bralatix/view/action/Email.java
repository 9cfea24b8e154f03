/*
 * Builds the redirect URL for emailing a set of entries and offers the tool that uses it.
 * getEmailArticlesUrl takes the standard targets from the context unless a set is given. If the
 * request has a non-blank use_drafts parameter, it generates the URL from a copy that carries the
 * value as a sticky drafts parameter. The display shows the action only when the security manager
 * allows outgoing email, and for entries only when there is also a target eligible for normal
 * actions. The handler just redirects to that URL.
 */
package com.bralatix.view.action;

import com.bralatix.sdk.CTractionUrl;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.view.ViewAction;
import com.bralatix.sdk.view.ViewActionDisplay;
import com.bralatix.sdk.view.ViewActionHandler;
import com.tractionsoftware.commons.util.CollectionsUtil;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class Email extends ViewAction {

    public static final String getEmailArticlesUrl(Context context) {
        return getEmailArticlesUrl(context, getStandardUrlTargets(context));
    }

    public static final String getEmailArticlesUrl(Context context, Set<? extends TractionId> targets) {

        if (CollectionsUtil.isNullOrEmpty(targets)) {
            // A null or empty target set is only logged; the URL is still generated with it.
            Debug.logWarning("No target entries specified for Email Articles action.");
        }

        CTractionUrl url = context.getUrl();
        TractionUrl modUrl = url.copy();
        modUrl.keepParameter("h_referer");

        String useDrafts = SimpleProperties.loadString(url, "use_drafts", null);
        if (!StringUtils.isBlank(useDrafts)) {
            modUrl.setParameter("drafts", useDrafts);
            modUrl.stickParameter("drafts");
            // The modified copy replaces url only when use_drafts is present; otherwise the
            // original request URL generates the link and the copy is discarded.
            url = modUrl;
        }

        return url.getUrlGenerator().email(targets);
    }

    protected class EmailDisplay extends AbstractViewActionDisplay {

        public EmailDisplay(Context context) {
            super(context);
        }

        @Override
        public final boolean showForItems() {
            return false;
        }

        @Override
        public boolean showForEntries() {
            return this.canEmail() && this.hasNormalActionEligibleTarget();
        }

        @Override
        public boolean showForView() {
            return this.canEmail();
        }

        @Override
        public int showToolMode() {
            // Tool mode is 3 when email is allowed and 0 otherwise.
            return this.canEmail() ? 3 : 0;
        }

        protected final boolean canEmail() {
            return this.context.getSecurityManager().checkEmailOutQ();
        }

        @Override
        public String getItemDisplayName() {
            // Items reuse the entry label.
            return getEntryDisplayName();
        }

        @Override
        public String getEntryDisplayName() {
            return this.getTargetEntryDisplayName("action_Email_entry", this.getToolDisplayName());
        }

        @Override
        public String getViewDisplayName() {
            return i18n.core("action_Email_view");
        }

        @Override
        public String getToolDisplayName() {
            return i18n.core("action_Email_tool");
        }

    }

    protected class EmailHandler extends RedirectViewActionHandler {

        public EmailHandler(Context context) {
            super(context);
        }

        @Override
        protected final String getRedirectUrl() {
            return Email.getEmailArticlesUrl(this.context);
        }

    }

    public Email(Configuration config) {
        super(config);
    }

    @Override
    public ViewActionDisplay createActionDisplay(Context context) {
        return new EmailDisplay(context);
    }

    @Override
    public ViewActionHandler createActionHandler(Context context) {
        return new EmailHandler(context);
    }

}
