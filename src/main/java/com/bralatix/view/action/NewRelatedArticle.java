/*
 * Creates a new entry linked to the entry in scope or view. The tool is enabled only when such an
 * entry exists, and the inherited author checks are skipped. On the view-based path the new entry
 * gets class "related", and either a label from the source entry (when it has a custom entry type)
 * or one "response:relates" relationship to it. On the GWT path the form saves with onsave "rv",
 * and either sets the field named by the source's custom type to the source's fqid, adding the
 * owning goal for milestones, or sets the same relationship values.
 */
package com.bralatix.view.action;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.view.ViewActionDisplay;

/**
 * New article with custom entry tags based on the original.
 *
 */
public class NewRelatedArticle extends NewArticle {
    
    protected class NewRelatedArticleDisplay extends NewArticleDisplay {
        protected NewRelatedArticleDisplay(Context context) {
            super(context);
        }
        
        /**
         * Final, and enabled whenever a source entry exists; unlike NewArticle, no author or
         * entry-class check is made.
         */
        public final int showToolMode() {
            return((getEntry() == null) ? 0 : -1);
        }
        
        /**
         * Sets up a relationship verb from the source entry.
         *
         * @see com.bralatix.view.action.NewArticle.NewArticleDisplay#modifyNormalNewUrl(com.bralatix.sdk.TractionUrl)
         */
        protected final void modifyNormalNewUrl(TractionUrl u) {
            Entry entry = getEntry();
            // The URL is left unchanged without a source, since this replaces the inherited
            // entry-class parameter logic.
            if(entry == null) {
                return;
            }
            
            // Forces the class to "related" instead of the entry class's name.
            u.setParameter("edit_property__class", "related");
            u.setParameter("refreshOpener", "true");
            
            String customType = entry.getCustomEntryType();
            if(customType != null) {
                // A custom-typed source becomes the new entry's label; its original id string is
                // used.
                u.setParameter("edit_entry_labels", entry.getOriginalId().toString());
            } else {
                // The trailing spaces are part of the verb and target values.
                u.setParameter("edit_verbs", "+:response:relates ");
                u.setParameter("edit_targets", entry.getOriginalId() + " ");
                u.setParameter("edit_relationship_count", "1");
            }
        }

        /**
         * Works on a copy, so the context's default request is not changed; projects are set to
         * null and search is turned off before the request is used for the goal lookup.
         */
        private final CJournalRequest getGoalSearchJournalRequest() {
            JournalRequest jreq = context.getDefaultJournalRequest().copy();
            jreq.setProjects(null);
            jreq.setSearchActive(false);
            return(jreq);
            
        }
        
        /**
         * Sets up a relationship verb from the source entry.
         *
         * @see com.bralatix.view.action.NewArticle.NewArticleDisplay#modifyNormalGwtActionProperties(com.bralatix.sdk.props.GetPutProperty)
         */
        protected final void modifyNormalGwtActionProperties(GetPutProperty gap) {
            Entry entry = getEntry();
            if(entry == null) {
                return;
            }
            
            TractionId id = entry.getOriginalId();
            
            SimpleProperties.saveString(gap, "onsave", "rv");
            GetPutProperty defaults = AbstractFormLauncherViewAction.getGwtActionPropertiesFormDefaults(gap);
            // The field name comes from an overridable hook; by default a custom type "milestone"
            // gives field "milestone", which also triggers the goal default.
            String tagName = getEntryTagFormFieldName(entry);
            if(tagName != null) {
                // The default is the numeric fqid of the source's original id, not its string
                // form.
                SimpleProperties.saveLong(defaults, tagName, id.getFqid());
                
                if(tagName.equals("milestone")) {
                    Entry goal = entry.getOwningGoal(getGoalSearchJournalRequest());
                    if(goal != null) {
                        SimpleProperties.saveLong(defaults, "goal", goal.getTractionId().getFqid());
                    }
                }
            } else {
                // The same relationship as the URL path, but written as plain keys on gap, with
                // the count saved as an int.
                SimpleProperties.saveString(gap, "verbs", "+:response:relates ");
                SimpleProperties.saveString(gap, "targets", id.toString() + " ");
                SimpleProperties.saveInt(gap, "relationship_count", 1);
            }
        }
        
        /**
         * Override to provide the property name for a particular entry tag.
         * 
         * @param entry
         * @return the form field name, or null if the entry has no custom entry type
         */
        protected String getEntryTagFormFieldName(Entry entry) {
            // Null when there is no custom type, which sends callers to the relationship branch;
            // otherwise the type string itself is the field name.
            String customType = entry.getCustomEntryType();
            if(customType == null) {
                return(null);
            } else {
                return(customType);
            }
        }
        
        /**
         * Every method re-resolves the source through this one hook, so an override changes the
         * tool mode, the URL and the form defaults together.
         */
        protected Entry getEntry() {
            return getEntryFromScopeOrView();
        }
        
    }
    
    public NewRelatedArticle(Configuration configuration) {
        super(configuration);
    }
    
    public ViewActionDisplay createActionDisplay(Context context) { 
        return(new NewRelatedArticleDisplay(context));
    }

}
