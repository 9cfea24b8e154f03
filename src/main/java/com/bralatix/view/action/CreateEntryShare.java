/*
 * Makes sure an existing entry has a share folder, then sends the user back to that entry. The
 * display supplies the labels and, when the skin supports GWT actions, fills the GWT properties
 * with the entry's id, project key and record number. The handler loads the target entry, gets its
 * share, creates the folder with mkdirs, and redirects unless the request's redirect parameter is
 * false. At each step an authentication failure bails through the context and ends the view, and a
 * load failure becomes a message to the user. isApplicable limits the action to entries whose
 * permissions allow creating a share folder.
 */
package com.bralatix.view.action;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.DocumentLoadFailedException;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.File;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.file.FileException;
import com.bralatix.sdk.file.FileRef;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.view.ViewActionDisplay;
import com.bralatix.sdk.view.ViewActionHandler;
import com.bralatix.sdk.view.ViewCompleteException;

import java.io.IOException;

/**
 * Create the share folder for an entry.
 */
public class CreateEntryShare extends AbstractSingleExistingEntryFormLauncherViewAction {

    protected class CreateEntryShareDisplay extends AbstractSingleExistingEntryFormLauncherDisplay {

        protected CreateEntryShareDisplay(Context context) {
            super(context);
        }

        @Override
        public String getItemDisplayName() {
            // All four display-name methods return this same key, so the label is identical for
            // items, entries, views and tools.
            return i18n.core("action_CreateEntryShare_proteus");
        }

        @Override
        public String getEntryDisplayName() {
            return i18n.core("action_CreateEntryShare_proteus");
        }

        @Override
        public String getViewDisplayName() {
            return i18n.core("action_CreateEntryShare_proteus");
        }

        @Override
        public String getToolDisplayName() {
            return i18n.core("action_CreateEntryShare_proteus");
        }

        @Override
        public final boolean getUseGwtAction() {
            return skinSupportsGwtActions();
        }

        @Override
        protected final void setGwtActionProperties(GetPutProperty gwtActionProps) {

            Entry entry = this.getEntry();
            // Without a loaded entry there is no id to send, so the properties are left as they
            // are.
            if (entry == null) {
                return;
            }

            TractionId id = entry.getTractionId();
            // The id string is lowercased for curentry, while the project key and the numeric
            // entry part are also sent separately as proj and rec.
            SimpleProperties.saveString(gwtActionProps, "curentry", id.toString().toLowerCase());
            // The handler reads a parameter of this same name from the request URL and redirects
            // only when it is absent or true.
            SimpleProperties.saveBoolean(gwtActionProps, "redirect", false);
            SimpleProperties.saveString(gwtActionProps, "proj", id.getProject().getKey());
            SimpleProperties.saveInt(gwtActionProps, "rec", id.getEntry());
            SimpleProperties.saveString(gwtActionProps, "redirecttype", getSourceViewType());
        }


    }

    protected class CreateEntryShareHandler extends AbstractSingleExistingEntryHandler {

        public CreateEntryShareHandler(Context context) {
            super(context);
        }

        @Override
        public final void execute() throws IOException {

            // get the target entry for this run
            Entry entry;
            try {
                entry = this.getTargetEntry();
            } catch (AuthenticationException e) {
                // bail hands the authentication failure to the context, and ViewCompleteException
                // then stops any further rendering of this view.
                e.bail(context);
                throw new ViewCompleteException();
            } catch (DocumentLoadFailedException e) {
                Debug.logWarning(Debug.action, e, "Failed to load entry");
                // The load failure is logged with its cause and shown to the user as a message
                // with the same text.
                throw new MessageException(e.getMessage());
            }


            File share;
            try {
                share = entry.getShare();
            } catch (AuthenticationException e) {
                e.bail(context);
                throw new ViewCompleteException();
            } catch (DocumentLoadFailedException e) {
                // The entry is already loaded here, so it is included in the log text to identify
                // whose share failed.
                Debug.logWarning(Debug.action, e, "Failed to load entry share for " + entry);
                throw new MessageException(e.getMessage());
            }

            // make sure we have a share folder
            try (FileRef shareRef = share.getFileRef()) {
                // mkdirs also creates missing parents; the try-with-resources closes the FileRef
                // whether creation succeeds or throws.
                shareRef.mkdirs();
            } catch (FileException e) {

                // if the file named by the error already exists, we should
                // ignore the error
                boolean ignoreException = false;
                // An authentication failure while checking the named file is swallowed, which
                // leaves ignoreException false so the original error is still reported.
                try (FileRef file = e.getFile()) {
                    if (file != null && file.exists()) {
                        ignoreException = true;
                    }
                } catch (AuthenticationException authentication) {
                    // ignore
                }
                if (!ignoreException) {
                    throw new MessageException(e.getMessage());
                }

            } catch (AuthenticationException e) {
                e.bail(context);
                throw new ViewCompleteException();
            }

            // redirect to the entry unless the request asks not to
            if (SimpleProperties.loadBoolean(context.getUrl(), "redirect", true)) {
                // The redirect goes to the single-entry page for the entry's original id.
                context.sendRedirectAndCompleteView(context.getUrl().getUrlGenerator().singleEntry(entry.getOriginalId()));
            }
        }
    }

    public CreateEntryShare(Configuration config) {
        super(config);
    }

    @Override
    public ViewActionDisplay createActionDisplay(Context context) {
        return new CreateEntryShareDisplay(context);
    }

    @Override
    public ViewActionHandler createActionHandler(Context context) {
        return new CreateEntryShareHandler(context);
    }

    @Override
    protected final boolean isApplicable(Entry entry) {
        // Only the entry's share-folder permission decides whether the action is offered.
        if (entry.getPermissions().canCreateShareFolder()) {
            return true;
        }

        return false;
    }

}
