/*
 * Redirects to the cross-references listing for the request URL's target id. The display hides the
 * tool with mode 0 when the current view has no main entry.
 */
package com.bralatix.view.action;

import com.bralatix.sdk.CTractionUrl;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.view.ViewAction;
import com.bralatix.sdk.view.ViewActionDisplay;
import com.bralatix.sdk.view.ViewActionHandler;

public class CrossReferences extends ViewAction {

    private final class CrossReferencesDisplay extends ToolViewActionDisplay {

        public CrossReferencesDisplay(Context context) {
            super(context);
        }

        @Override
        public int showToolMode() {
            return this.context.getTractionView().getMainEntry() == null ? 0 : -1;
        }

    }

    private final class CrossReferencesHandler extends RedirectViewActionHandler {

        public CrossReferencesHandler(Context context) {
            super(context);
        }

        @Override
        protected final String getRedirectUrl() {
            CTractionUrl url = this.context.getUrl();
            // The id comes from the request URL's target, not from the view's main entry that the
            // display checks.
            return url.getUrlGenerator().showReferences(url.getTargetId());
        }

    }

    public CrossReferences(Configuration config) {
        super(config);
    }

    @Override
    public ViewActionDisplay createActionDisplay(Context context) {
        return new CrossReferencesDisplay(context);
    }

    @Override
    public ViewActionHandler createActionHandler(Context context) {
        return new CrossReferencesHandler(context);
    }

}
