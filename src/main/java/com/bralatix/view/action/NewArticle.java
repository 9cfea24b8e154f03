package com.bralatix.view.action;

import com.bralatix.sdk.CTractionUrl;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.EntryClass;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.data.FormFactory;
import com.bralatix.sdk.edit.PublisherClientSettings;
import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.view.ViewAction;
import com.bralatix.sdk.view.ViewActionDisplay;
import com.bralatix.sdk.view.ViewActionHandler;
import com.tractionsoftware.commons.util.ObjectsUtil;

/**
 * Action that allows the user to create a new entry.
 *
 */
public class NewArticle extends AbstractNewEntryFormLauncherViewAction {
	
	/**
	 * The "first" configuration property, read as a boolean; it is false when unset.
	 */
	protected boolean isFirst() {
		return (getConfiguration().getBooleanProperty("first", false));
	}
	
    /**
     * Our window URL redirects to the new entry page.
     */
    private final class NewEntryViewRedirectHandler extends ViewAction.RedirectViewActionHandler {
        
        /**
         * Creates a new NewEntryViewRedirectHandler 
         *
         * @param context
         */
        public NewEntryViewRedirectHandler(Context context) {
            super(context);
        }

        /**
         * Gets the redirect url.
         * 
         * @return Returns the redirectUrl.
         */
        protected final String getRedirectUrl() {
            return context.getUrl().getUrlGenerator().newentry();
        }
    } // end NewEntryViewRedirectHandler

    /**
     * Renders the action for the new entry action
     */
    protected class NewArticleDisplay extends AbstractNewEntryFormLauncherDisplay {
        
        /**
         * Creates a new NewArticleDisplay.
         *
         * @param context
         */
        protected NewArticleDisplay(Context context) {
            super(context);
        }
        
        /**
         * Enabled (-1) when the user may author entries of the entry class,
         * otherwise disabled (0).
         *
         * @see com.bralatix.sdk.view.ViewActionDisplay#showToolMode()
         */
        public int showToolMode() {
            // Both checks must pass: the security manager's author check with a null project, then
            // the entry class's own author check.
            if(context.getSecurityManager().checkAuthorQ(null)) {
                EntryClass ec = getEntryClass();
                if(ec.canAuthor(context, null)) {
                    return -1;
                }
            }
            return 0;
        }

        /**
         * Gets the tool display name for the entry class.
         */
        public String getToolDisplayName() {
            return getNewEntryActionDisplayText(getEntryClass());
        }
        
        protected FormFactory getFormFactory() {
        	return getNewFormFactoryFromEntryClass();
        }
        
        protected final FormFactory getNewFormFactoryFromEntryClass() {
        	// Returns null when the skin has no GWT actions or the user cannot author this entry
        	// class. Null makes getUseGwtAction false and sends getGwtActionKey back to the parent
        	// key.
        	if(!skinSupportsGwtActions()) {
        		return null;
        	}
        	
        	EntryClass ec = getEntryClass();
        	if(!ec.canAuthor(context, null)) {
        		return(null);
        	}
        	
        	return(getFormFactory(ec));
        }
        
        protected FormFactory getFormFactory(EntryClass ec) {
        	return(ec.getNewEntryFormFactory());
        }
        
        /**
         * We use a GWT action if we can find a form factory.
         */
        public final boolean getUseGwtAction() {
        	return(getFormFactory() != null);
        }

        /**
         * We set the name of the form factory.
         */
        protected void setGwtActionProperties(GetPutProperty gap) {
        	FormFactory ff = getFormFactory();
            if(ff == null) {
            	return;
            }
        	SimpleProperties.saveString(gap, "form", ff.getName());
            
        	// getFormDialogType dereferences getFormFactory() without a null check. It is only
        	// reached after the null return above.
        	FormDialogType dialogType = getFormDialogType();
        	if (dialogType != null) {
        		SimpleProperties.saveString(gap, 
        				"dialogType", 
        				dialogType.getGwtFormDialogTypeActionPropertyValue());
        	}
            
            String onSave = context.getUrl().getParameter("onsave");
            if(onSave != null) {
                SimpleProperties.saveString(gap, "onsave", onSave);
            }
            
            setDefaultProjectForGwtAction(gap);
            
            // Runs last so subclass overrides can replace earlier values. For example,
            // NewRelatedArticle writes onsave "rv" over any onsave copied from the request URL.
            modifyNormalGwtActionProperties(gap);
        }
        
        public String getGwtActionKey() {
            if(getFormFactory() == null) {
                return(super.getGwtActionKey());
            } else {
                return("form");
            }
        }
        
        /**
         * Override this method to modify the properties used when producing the new 
         * entry form.
         * 
         * @param gap
         */
        protected void modifyNormalGwtActionProperties(GetPutProperty gap) {        
            // Set the default values of PM entry tags
            setPMEntryTagDefaults(gap);
        }
        
        protected EntryClass getEntryClass() {
        	// Falls back to the default entry class when the action resolves none. This is why the
        	// callers below use the result without a null check.
        	return ObjectsUtil.defaultIfNull(
        			NewArticle.this.getEntryClass(context),
        			EntryClass::getDefaultEntryClass);
        }

        /**
         * Gets the view with which to execute the new entry action: an
         * appropriate result depends on the selected entry type.
         */
        protected final String getNewViewFromEntryClass() {
            return(getEntryClass().getNewEntryViewType(context));
        }
        /**
         * Gets the view with which to execute the new entry action: the
         * entry class's view, or the standard 'newentry' if it has none.
         */
        protected String getNewViewType() {
            String res = getNewViewFromEntryClass();
            // Uses the standard "newentry" view when the entry class names none.
            return(res == null ? "newentry" : res);
        }
        
        /**
         * Gets the URL that should be used in order to open the instant-publisher edit form.
         * Subclasses can override to indicate that the current plugin does not support
         * using the TIP.
         * 
		 * @return the new-entry TIP url or <code>null</code> if the TIP is not being used for this
		 * action instance
		 */
        protected String getTIPNewUrl() {
        	if(useTIP()) {
	            PublisherClientSettings settings = context.getPersonal().getPublisherClientSettings();
	            String protocol = settings.getProtocol();
	            // No URL is produced without a protocol in the user's publisher settings, even
	            // when useTIP is true.
	            if(protocol != null) {
	                return settings.getNewEntryUrl(getClientUrl(), null, null);
	            }
        	}
            return null;
        }
        
		protected boolean useTIP() {
			return true;
		}
        
        protected CTractionUrl getClientUrl() {
            return context.getUrl();
        }

        /**
         * Gets the window URL.
         * 
         * @return Returns the windowUrl.
         */
        public final String getWindowUrl() {
            // The same flag picks the handler in createActionHandler, so display and handler agree
            // on whether view-based creation is allowed.
            if(NewArticle.this.supportsViewBasedEntryCreation()) {
                // The instant-publisher URL wins when there is one. Otherwise the new-entry view
                // URL of the current request is used.
                String tipUrl = getTIPNewUrl();
                if (tipUrl != null) {
                    return tipUrl;
                } else {
                    return getNormalNewUrl();
                }
            } else {
                throw new ConfigurationException("Can't create new entries with a view using the " + NewArticle.this.getName() + " action.");
            }
        }
        
        /**
         * Returns the url of the new entry view, based on the current url.
         * 
         * @return the new entry view url
         */
        protected final String getNormalNewUrl() {
            TractionUrl url = context.getUrl().copy();
            // Records the current view type as origtype before the type is switched to the
            // new-entry view.
            url.setParameter("origtype", context.getUrl().getType());
            url.setType(getNewViewType());
            modifyNormalNewUrl(url);
            return url.toString();
        }
        
        /**
         * Override this method to modify the URL that is used to open the new
         * entry view.
         * 
         * @param url
         */
        protected void modifyNormalNewUrl(TractionUrl url) {
            EntryClass ec = getEntryClass();
            if(ec != null) {
                // The class name is sent either as a custom entry type or as the class property,
                // never both.
                if(ec.preferCustomEntryType()) {
                    url.setParameter("edit_custom_entry_type", ec.getName());
                } else {
                    url.setParameter("edit_property__class", ec.getName());
                }
            }
        }
        
        /**
         * Gets the window features.
         * 
         * @return Returns the Window features from the user
         * agent, appropriate to the entry class.
         */
        protected final String getWindowFeaturesFromEntryClass() {
            EntryClass ec = getEntryClass();
            String wfk = ec.getEditorWindowFeaturesKey(context);
            // With no features key, the entry class supplies the features directly. With a key,
            // the key is looked up on the user agent, falling back to its new-entry specs.
            if(wfk == null) {
                return(ec.getEditorWindowFeatures(context));
            } else {
                return(SimpleProperties.loadString(
                        context.getUserAgent(), wfk, context.getUserAgent().getNewEntrySpecs()));
            }
        }
        
        public String getWindowFeatures() {
            return(getWindowFeaturesFromEntryClass());
        }
        
        protected final String getWindowNameFromEntryClass() {
            return(getEntryClass().getEditorWindowName(context));
        }
        
        public String getWindowName() {
            String s = getWindowNameFromEntryClass();
            if(s != null) {
                return(s);
            } else {
                return(super.getWindowName());
            }
        }

		protected FormDialogType getFormDialogType() {
			// A missing or unrecognised dialog_type string yields null. In that case no dialogType
			// property is written.
			String dialogTypeString = SimpleProperties.loadString(getFormFactory().getConfiguration(), FORM_FACTORY_PROP_NAME_DIALOG_TYPE);
			return ObjectsUtil.enumFromString(FormDialogType.class, dialogTypeString, null);
		}
		
	    /**
	     * Sets the properties in the given GetPutProperty 
	     * that indicate the entry template that should be used to create the
	     * new entry form: the template's fqid and whether to superimpose on it.
	     * 
	     * @param parent
	     */
	    protected void setTemplate(GetPutProperty parent, 
	            TractionId template, boolean superimpose) {
	        // Null or invalid templates write nothing. Otherwise the fqid goes under the
	        // form-template properties and the superimpose flag under the "edit" prefix.
	        if(template != null && template.isValid()) {
	            GetPutProperty p = AbstractFormLauncherViewAction.getGwtActionPropertiesFormTemplate(parent);
	            SimpleProperties.saveLong(p, "fqid", template.getFqid());
	            p = parent.getPrefix("edit");
	            SimpleProperties.saveBoolean(p, 
	            		"edit_superimpose_on_template", 
	            		superimpose);
	        }
	    }
    } // end NewArticleDisplay
        
    /**
     * Creates a new NewArticle action.
     * 
     * @param configuration a {@link Configuration} instance containing the specified action and
     * display properties
     */
    public NewArticle(Configuration configuration) {
        super(configuration);
    }

    /**
     * Creates an action display.
     * 
     * @param context
     * @return Returns the display instance.
     */
    public ViewActionDisplay createActionDisplay(Context context) { 
        return(new NewArticleDisplay(context));
    }
    
    /**
     * Creates an action handler.
     * 
     * @param context
     * @return Returns the handler instance.
     */
    public ViewActionHandler createActionHandler(Context context) {
        // Unsupported actions still get a handler, so a request for this action is answered by
        // UnsupportedViewActionHandler.
        if(supportsViewBasedEntryCreation()) {
            return(new NewEntryViewRedirectHandler(context));
        } else {
            return(new UnsupportedViewActionHandler(context));
        }
    }

    protected boolean supportsViewBasedEntryCreation() {
        return(true);
    }
    
	public static final String FORM_FACTORY_PROP_NAME_DIALOG_TYPE = "dialog_type";
}
