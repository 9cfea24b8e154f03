package com.bralatix.view.action;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.view.ViewActionDisplay;

public class NewArticleCurrentProject extends NewArticle {
    
    /**
     * Renders the action for the new entry action
     */
    protected class Display extends NewArticle.NewArticleDisplay {
        
        protected Display(Context context) {
            super(context);
        }
        
        /**
         * Enabled (-1) when the user may author in the request's project,
         * otherwise disabled (0).
         *
         * @see com.bralatix.sdk.view.ViewActionDisplay#showToolMode()
         */
        public int showToolMode() {
            // Null means the request spans all projects. Both authoring checks then use a null
            // project, as in the parent.
            Project p = getOnlyRequestProject();
            if(context.getSecurityManager().checkAuthorQ(p)) {
                if(getEntryClass().canAuthor(context, p)) {
                    return(-1);
                }
            }
            return(0);
        }
        
        /**
         * Gets the only project in the default journal request, or null
         * if all projects are included.
         * 
         * @return Returns the default journal request's project.
         */
        protected Project getOnlyRequestProject() {
            CJournalRequest jr = context.getDefaultJournalRequest();
            // With exactly one project in scope, that project is the one the authoring checks use.
            if(jr.includesAllProjects()) {
                return(null);
            } else {
                return(jr.getOnlyProject());
            }
        }
    }
    
    public NewArticleCurrentProject(Configuration configuration) {
        super(configuration);
    }

    public ViewActionDisplay createActionDisplay(Context context) {
        return new Display(context);
    }
}
