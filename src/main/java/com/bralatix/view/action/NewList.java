/*
 * Creates a new entry whose starting content lists the entries displayed in the current view. The
 * display offers the action for entries and views but not items, and opens this action's own URL
 * in a window sized with the new-entry specs. The handler then redirects to the new-entry page,
 * passing a ListContentRenderer that supplies the starting body. The renderer keeps only the ids
 * the user can read, in their displayed order without repeats, and wraps them in list and item
 * markers taken from the action configuration, as plain text or HTML.
 */
package com.bralatix.view.action;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ContentRenderer;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.view.ViewAction;
import com.bralatix.sdk.view.ViewActionDisplay;
import com.bralatix.sdk.view.ViewActionHandler;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Starts a new entry form for creating a new entry with a list
 * of links to the targets of this view.
 * 
 */
public class NewList extends ViewAction {
    
    /**
     * Our window URL redirects to the new entry page.
     */
    protected class NewListHandler extends ViewAction.RedirectViewActionHandler {
        
        /**
         * An inner class of the handler, so it reads the handler's context and action when the
         * content is requested, not when the redirect URL is built.
         */
        private final class ListContentRenderer implements ContentRenderer {
        	/**
        	 * True only when the user agent supports rich text editing and the skin's
        	 * richtext_edit_ok property is not false; a missing property counts as true.
        	 */
        	private final boolean richTextSupported() {
        		if (context.getUserAgent().supportsRichTextEditing() && 
        				SimpleProperties.loadBoolean(
            					context.getViewAssembly().getSkin().getConfiguration(), 
            					"richtext_edit_ok", true)) {
        			return true;
        		} else {
        			return false;
        		}
        	}
        	
            /**
             * @see com.bralatix.sdk.ContentRenderer#getContentForInstantPublisher()
             */
            public final String getContentForInstantPublisher() {
                // The instant publisher always gets the HTML form, whatever the user's rich text
                // preference.
                return getHtml();
            }

            /**
             * @see com.bralatix.sdk.ContentRenderer#getContentForBrowser()
             */
            public final String getContentForBrowser() {
            	String richText;
    			// A YES or NO preference forces the format; any other value lets the browser and
    			// skin decide through richTextSupported.
    			switch (context.getUser().getUserPreferences(context).getRichTextEditPreference()) {
    			case NO:
    				richText = getText();
    				break;
    			case YES:
    				richText = getHtml();
    				break;
    			default:
    				richText = (richTextSupported()) ? getHtml() : getText();
    			}
            	return richText;
            }
            
            /**
             * Plain text uses the unsuffixed properties and ends each line with CRLF.
             */
            private final String getText() {
                return(render("", "\r\n"));
            }
            
            /**
             * HTML uses the _html-suffixed properties and adds no separators, so any line
             * structure must come from the markers themselves.
             */
            private final String getHtml() {
                return(render("_html", ""));
            }
            
            /**
             * Example: in text mode with listbegin "Entries:", itembegin "- ", no itemend or
             * listend, and readable ids A and B, the result is "Entries:\r\n- A\r\n- B\r\n".
             */
            private final String render(String appendSuffix, String endstuff) {
                // Unreadable ids are dropped; a LinkedHashSet keeps first-seen order and removes
                // duplicates.
                Set<? extends TractionId> entriesDisplayed = context.getUrl().getEntriesDisplayed().stream()
                        .filter(context.getSecurityManager()::checkReadQ)
                        .collect(Collectors.toCollection(LinkedHashSet::new));

                Configuration c = getAction().getConfiguration();
                // Each marker is optional; a missing property is skipped, not written as "null".
                String listbegin = c.getProperty("listbegin" + appendSuffix);
                String itembegin = c.getProperty("itembegin" + appendSuffix);
                String itemend = c.getProperty("itemend" + appendSuffix);
                String listend = c.getProperty("listend" + appendSuffix);
                
                StringBuilder content = new StringBuilder();
                // With no readable entries, only the list begin and end markers, if set, are
                // output.
                if(listbegin != null) {
                    content.append(listbegin).append(endstuff);
                }
                for(TractionId detail : entriesDisplayed) {
                    if(itembegin != null) {
                        content.append(itembegin);
                    }
                    // Each item is the TractionId's string form.
                    content.append(detail);
                    if(itemend != null) {
                    	content.append(itemend);
                    }
                    content.append(endstuff);
                }
                if(listend != null) {
                	content.append(listend).append(endstuff);
                }
                return(content.toString());
            }
            
        }
        
        /**
         * Creates a new NewListHandler 
         *
         * @param context
         */
        public NewListHandler(Context context) {
            super(context);
        }

        /**
         * Gets the redirect url.
         * 
         * @return Returns the redirectUrl.
         */
        protected final String getRedirectUrl() {
            return(context.getUrl().getUrlGenerator().newentry(new ListContentRenderer()));
        }
    }

    /**
     * Renders the action.
     */
    protected class NewListDisplay extends AbstractViewActionDisplay {
        /**
         * Null means no display_name was configured, so getDisplayName falls back to the i18n
         * defaults.
         */
        private final String displayname;
        
        public NewListDisplay(Context context, String displayname) { 
            super(context);
            this.displayname = displayname;
        }

        /**
         * This action does not show for View items.
         */
        public boolean showForItems() {
            return(false);
        }
        
        /**
         * This action shows for entries.
         */
        public boolean showForEntries() {
            return(true);
        }
        
        /**
         * This action shows for Views.
         */
        public boolean showForView() {
            return(true);
        }
        
        /**
         * @see com.bralatix.sdk.view.ViewActionDisplay#getItemDisplayName()
         */
        public String getItemDisplayName() {
            return(null);
        }

        /**
         * @see com.bralatix.sdk.view.ViewActionDisplay#getEntryDisplayName()
         */
        public String getEntryDisplayName() {
            return getDisplayName(i18n.core("action_NewList_entry"));
        }

        /**
         * @see com.bralatix.sdk.view.ViewActionDisplay#getViewDisplayName()
         */
        public String getViewDisplayName() {
            return getDisplayName(i18n.core("action_NewList_view"));
        }
        
        /**
         * The same configured name serves both the entry and view labels; only the fallbacks
         * differ.
         */
        private final String getDisplayName(String defaultDisplayName) {
            if(displayname == null) {
                return defaultDisplayName;
            } else {
                return displayname;
            }
        }

        /**
         * Gets the window URL.
         * 
         * @return Returns the windowUrl.
         */
        public String getWindowUrl() {
            // The window opens this action's own URL, which runs NewListHandler and redirects to
            // the new-entry page.
            return(context.getUrl().getUrlGenerator().action(getActionName()));
        }

        public String getWindowFeatures() {
            return(context.getUserAgent().getNewEntrySpecs());
        }
    }
    
    /**
     * Creates a new NewList action.
     * 
     * @param configuration a {@link Configuration} instance containing the specified action and
     * display properties
     */
    public NewList(Configuration configuration) {
        super(configuration);
    }

    /**
     * Creates an action display.
     * 
     * @param context
     * @return Returns the display instance.
     */
    public ViewActionDisplay createActionDisplay(Context context) { 
        // display_name may be absent, giving a null name to the display.
        return(new NewListDisplay(context, getConfiguration().getProperty("display_name")));
    }

    /**
     * Creates an action handler.
     * 
     * @param context
     * @return Returns the handler instance.
     */
    public ViewActionHandler createActionHandler(Context context) {
        return(new NewListHandler(context));
    }
}
