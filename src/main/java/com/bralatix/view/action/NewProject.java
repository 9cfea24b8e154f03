package com.bralatix.view.action;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.view.ViewAction;
import com.bralatix.sdk.view.ViewActionDisplay;
import com.bralatix.sdk.view.ViewActionHandler;

/**
 * This action provides a mechanism for launching
 * the New Project dialog.
 *
 */
public class NewProject extends ViewAction {
        
    /**
     * This action is a tool.
     */
    protected class NewProjectDisplay extends ToolViewActionDisplay {
    	
        protected NewProjectDisplay(Context context) {
            super(context);
        }
        
        public int showToolMode() {
            // Only server administrators see this tool.
            return context.getSecurityManager().checkServerAdminQ() ? -1 : 0;
        }

        /**
         * @see com.bralatix.sdk.view.ViewActionDisplay#getJavascript(java.lang.String)
         */
        public String getJavascript(String opttype) {
        	// GWT RPC skins open the dialog in place, and "return false" stops the link from
        	// navigating. Other skins evaluate to 0 when no AdminController is loaded, and
        	// otherwise to 1 or 0 from newProject().
        	if (context.getViewAssembly().getSkin().isGwtRpcSkin()) {
        		return "Proteus.openNewProjectDialog(); return false;";
        	} else {
        		return "(YAHOO.traction.AdminController)?(YAHOO.traction.AdminController.newProject()?1:0):0";
        	}
        }
    }
    
    /**
     * Redirects to the project setup page with the add tab selected.
     */
    protected final class NewProjectHandler extends RedirectViewActionHandler {
    	public NewProjectHandler(Context context) {
            super(context);
        }

        /**
         * Gets the redirect url.
         * 
         * @return Returns the redirectUrl.
         */
        protected final String getRedirectUrl() {
            TractionUrl url = context.getUrl().copy();
            // Selects the add tab on the server setup projects page.
            url.setParameter("projects_tab", "projects-add");
            return url.getUrlGenerator().serverSetup("projects");
        }
    }

    /**
     * Creates a new NewProject action.
     * 
     * @param configuration a {@link Configuration} instance containing the specified action and
     * display properties
     */
    public NewProject(Configuration configuration) {
        super(configuration);
    }
    
    public ViewActionDisplay createActionDisplay(Context context) {
        return(new NewProjectDisplay(context));
    }
    
    public ViewActionHandler createActionHandler(Context context) {
        return(new NewProjectHandler(context));
    }

}
