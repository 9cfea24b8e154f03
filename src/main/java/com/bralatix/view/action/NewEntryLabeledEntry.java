/*
 * Starts new-entry creation with a target entry's label already applied, building on NewArticle's
 * display and replacing its handler. The display turns the tool off unless there is a target
 * entry, it has a custom entry type, and the user may reclassify its label; only then does it fall
 * back to the inherited author checks. For the view-based path it adds the target's name as the
 * entry label and asks the opener to refresh. For the GWT form it puts the label, in
 * rapid-selector form, into the form defaults. The handler loads the target itself and redirects
 * to the new-entry page.
 */
package com.bralatix.view.action;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.DocumentLoadFailedException;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.EntryOutOfRangeException;
import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.TractionRuntimeException;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.view.ViewAction;
import com.bralatix.sdk.view.ViewActionDisplay;
import com.bralatix.sdk.view.ViewActionHandler;

/**
 * Starts a new entry form for creating a new entry with the target
 * entry's label.
 *
 */
public class NewEntryLabeledEntry extends NewArticle {
    
    protected class Display extends NewArticleDisplay {
        protected Display(Context context) {
            super(context);
        }
        
        /**
         * Returns 0 before the inherited security and entry-class checks run, so super only
         * decides once a labelled target is possible; the guard matches the one in
         * modifyNormalNewUrl.
         */
        public int showToolMode() {
            Entry target = getEntryFromScopeOrView();
            if(
                    (target == null) || (target.getCustomEntryType() == null)
                    || !context.getSecurityManager().checkReclassifyQ(target.getLabelName())) {
                return(0);
            }
            return(super.showToolMode());
        }
        
        /**
         * Replaces NewArticle's version rather than calling it, so the entry-class parameter
         * (edit_custom_entry_type or edit_property__class) is never added on this path.
         */
        protected void modifyNormalNewUrl(TractionUrl u) {
            Entry target = getEntryFromScopeOrView();
            if(
                    (target == null) || (target.getCustomEntryType() == null)
                    || !context.getSecurityManager().checkReclassifyQ(target.getLabelName())) {
                return;
            }
            
            u.setParameter("edit_entry_labels", target.getTractionId().getName());
            u.setParameter("refreshOpener", "true");
        }
        
        /**
         * Looser than showToolMode: a custom entry type is not required, only a target and a label
         * the user may reclassify. Because it replaces the inherited method, setPMEntryTagDefaults
         * is not called.
         */
        protected void modifyNormalGwtActionProperties(GetPutProperty gap) {
            Entry target = getEntryFromScopeOrView();
            if(target == null) {
                return;
            }
            
            LabelName tag = target.getLabelName();
            if(
                    (tag == null) 
                    || !context.getSecurityManager().checkReclassifyQ(tag)) {
                return;
            }
            
            GetPutProperty defaults = AbstractFormLauncherViewAction.getGwtActionPropertiesFormDefaults(gap);
            SimpleProperties.saveString(defaults, "tags", target.getLabelName().getRapidSelectorFormat());
            
            // setGwtActionProperties calls this method after copying any onsave URL parameter, so
            // this value overwrites that one.
            SimpleProperties.saveString(gap, "onsave", "rv");
        }
    }
    
    protected class NewEntryWithEntryLabelViewRedirectHandler extends ViewAction.RedirectViewActionHandler {
        public NewEntryWithEntryLabelViewRedirectHandler(Context context) {
            super(context);
        }

        /**
         * An out-of-range target becomes a MessageException; a load failure is logged and rethrown
         * as a TractionRuntimeException that carries no cause.
         */
        protected final String getRedirectUrl() throws AuthenticationException {
            Entry entry;
            try {
                entry = getTargetEntry(false);
            } catch (EntryOutOfRangeException e) {
                throw(new MessageException(e));
            } catch (DocumentLoadFailedException e) {
                Debug.logError(e, "Failed to load target for NewEntryLabeledEntry action handler");
                throw new TractionRuntimeException();
            }
            
            TractionUrl url = context.getUrl().copy();
            // Uses the entry's original id here, while the display's URL uses getTractionId().
            url.setParameter("edit_entry_labels", entry.getOriginalId().getName());
            url.setParameter("refreshOpener", "true");
            
            return url.getUrlGenerator().newentry();
        }
    }
    
    public NewEntryLabeledEntry(Configuration configuration) {
        super(configuration);
    }
    
    public ViewActionDisplay createActionDisplay(Context context) { 
        return(new Display(context));
    }
    
    /**
     * Unlike NewArticle, this always returns the redirect handler and never checks
     * supportsViewBasedEntryCreation.
     */
    public ViewActionHandler createActionHandler(Context context) {
        return new NewEntryWithEntryLabelViewRedirectHandler(context);
    }
}
