/*
 * Launches a form that creates or edits the description entry attached to a file or folder. The
 * display lazily picks one State from the file in scope or view and the configured entry class,
 * then uses it for the label, the tool's visibility and the GWT form properties. It never shows
 * for items, entries or views, only as a tool. getState returns the unavailable state when there
 * is no file, describe permission is missing, a configured folder or file requirement fails, an
 * existing description cannot be edited, or loading it fails. Otherwise it returns a create state,
 * or an update state holding the description's original id. createActionHandler returns an
 * UnsupportedViewActionHandler.
 */
package com.bralatix.view.action;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.EntryClass;
import com.bralatix.sdk.File;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.props.SimplePropertyNameMapper;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.view.ViewAction;
import com.bralatix.sdk.view.ViewActionDisplay;
import com.bralatix.sdk.view.ViewActionHandler;

public final class DescribeFile extends AbstractEntryFormLauncherViewAction {

    public static final String FORM_PROP_NAMESPACE_FILE = "file";
    /**
     * The file URL is stored under a name built by SimplePropertyNameMapper.ns from the file
     * namespace and url.
     */
    public static final String FORM_PROP_NAME_FILE_URL = SimplePropertyNameMapper.ns(FORM_PROP_NAMESPACE_FILE, "url");

    /**
     * Each State decides visibility, the label, and the extra GWT form properties together, so
     * these three cannot disagree for one file.
     */
    private interface State {

        /**
         * @return {@code true} if the tool should be shown in its current status, or {@code false} otherwise
         */
        boolean shouldDisplay();

        String getToolDisplayName(EntryClass entryClass);

        void modifyGwtActionProperties(GetPutProperty gwtActionProps, EntryClass entryClass);

    }

    /**
     * One shared instance serves every case where the tool is hidden: it is never shown, has a
     * null label and adds no properties.
     */
    private static final State STATE_UNAVAILABLE = new State() {

        @Override
        public final boolean shouldDisplay() {
            return false;
        }

        @Override
        public final String getToolDisplayName(EntryClass entryClass) {
            return null;
        }

        @Override
        public final void modifyGwtActionProperties(GetPutProperty gwtActionProps, EntryClass entryClass) {
            // Do nothing
        }

    };

    /**
     * Writes the file's direct URL and a localized title built from its display URL; subclasses
     * only decide whether an existing description id exists.
     */
    private static abstract class AvailableState implements State {

        private final File file;

        protected AvailableState(File file) {
            this.file = file;
        }

        @Override
        public final boolean shouldDisplay() {
            return true;
        }

        @Override
        public final void modifyGwtActionProperties(GetPutProperty gwtActionProps, EntryClass entryClass) {
            SimpleProperties.saveString(gwtActionProps, FORM_PROP_NAME_FILE_URL, file.getDirectURL(null));
            SimpleProperties.saveString(gwtActionProps, "title", i18n.core("description_form_title", new String[]{file.getDisplayURL(null)}));
            TractionId descriptionEntryId = getCurrentDescriptionEntryId();
            String formName;
            // With no existing description the new-entry form is used; otherwise the fqid is saved
            // and the edit form is used, so the edit form is always paired with an fqid.
            if (descriptionEntryId == null) {
                formName = entryClass.getNewEntryFormFactory().getName();
            } else {
                SimpleProperties.saveLong(gwtActionProps, "fqid", descriptionEntryId.getFqid());
                formName = entryClass.getEditEntryFormFactory().getName();
            }
            SimpleProperties.saveString(gwtActionProps, "form", formName);
        }

        protected abstract TractionId getCurrentDescriptionEntryId();

    }

    private static final class UpdateExistingDescriptionState extends AvailableState {

        private final TractionId descriptionEntryId;

        private UpdateExistingDescriptionState(File file, TractionId descriptionEntryId) {
            super(file);
            this.descriptionEntryId = descriptionEntryId;
        }

        @Override
        public final String getToolDisplayName(EntryClass entryClass) {
            return entryClass.getEditEntryLinkText();
        }

        @Override
        protected final TractionId getCurrentDescriptionEntryId() {
            return descriptionEntryId;
        }

    }

    private static final class CreateNewDescriptionState extends AvailableState {

        private CreateNewDescriptionState(File file) {
            super(file);
        }

        @Override
        public final String getToolDisplayName(EntryClass entryClass) {
            return entryClass.getNewEntryLinkText();
        }

        @Override
        protected final TractionId getCurrentDescriptionEntryId() {
            return null;
        }

    }

    protected final class Display extends AbstractEntryFormLauncherDisplay {

        /**
         * Null until first use; getState fills it once, so label, visibility and properties all
         * come from the same decision.
         */
        private State state = null;

        private Display(Context context) {
            super(context);
        }

        private final State getState() {
            if (state == null) {
                // This calls the outer DescribeFile.getState, passing the file found in scope or
                // view, which may be null.
                state = DescribeFile.this.getState(this.getFileFromScopeOrView(), getEntryClass());
            }
            return state;
        }

        @Override
        public final boolean showForItems() {
            return false;
        }

        @Override
        public final boolean showForEntries() {
            return false;
        }

        @Override
        public final boolean showForView() {
            return false;
        }

        @Override
        public final String getToolDisplayName() {
            return getState().getToolDisplayName(getEntryClass());
        }

        @Override
        public final int showToolMode() {
            return getState().shouldDisplay() ? -1 : 0;
        }

        @Override
        public final boolean getUseGwtAction() {
            return true;
        }

        @Override
        public final String getGwtActionKey() {
            return "form";
        }

        @Override
        protected final void setGwtActionProperties(GetPutProperty gwtActionProps) {

            State state = getState();
            // Hidden states write nothing at all, not even onsave.
            if (!state.shouldDisplay()) {
                return;
            }
            state.modifyGwtActionProperties(gwtActionProps, getEntryClass());

            // onsave is copied from the request URL, defaulting to rv when the request has none.
            SimpleProperties.saveString(gwtActionProps, "onsave", SimpleProperties.loadString(context.getUrl(), "onsave", "rv"));
        }

        /**
         * @return the entry class that should be used for file descriptions in this server configuration
         */
        private final EntryClass getEntryClass() {
            // The class name comes from the action's configuration, so a different entryclass
            // setting changes both the forms and the link texts used.
            return ServerConfiguration.getInstance().getEntryClassFactory().getEntryClass(getEntryClassName());
        }

        /**
         * @return the name of an entry class that should be used for file descriptions in this server configuration
         */
        private final String getEntryClassName() {
            // Falls back to file_description when the entryclass setting is absent.
            return SimpleProperties.loadString(this.getAction().getConfiguration(), "entryclass", "file_description");
        }

    }

    public DescribeFile(Configuration config) {
        super(config);
    }

    @Override
    public final ViewActionDisplay createActionDisplay(Context context) {
        return new Display(context);
    }

    @Override
    public final ViewActionHandler createActionHandler(Context context) {
        return new UnsupportedViewActionHandler(context);
    }

    private final State getState(File file, EntryClass entryClass) {
        if (file == null) {
            return STATE_UNAVAILABLE;
        }
        if (!file.getPermissions().canDescribe()) {
            return STATE_UNAVAILABLE;
        }
        // require_folder is checked first and, when true, require_file is never read; with both
        // set, only folders qualify.
        if (SimpleProperties.loadBoolean(this.getConfiguration(), "require_folder", false)) {
            if (!file.isDirectory()) {
                return STATE_UNAVAILABLE;
            }
        } else if (SimpleProperties.loadBoolean(this.getConfiguration(), "require_file", false)) {
            if (file.isDirectory()) {
                return STATE_UNAVAILABLE;
            }
        }
        Context context = file.getContext();
        try {
            // The description is looked up through the default journal request of the file's own
            // context.
            Entry descriptionEntry = file.getDescriptionEntry(context.getDefaultJournalRequest());
            if (descriptionEntry == null) {
                return new CreateNewDescriptionState(file);
            } else if (entryClass.canEdit(context, descriptionEntry.getOriginalId())) {
                return new UpdateExistingDescriptionState(file, descriptionEntry.getOriginalId());
            } else {
                return STATE_UNAVAILABLE;
            }
        } catch (AuthenticationException | JournalException e) {
            // Load failures are only logged; the tool is hidden rather than the error being shown.
            Debug.logWarning(Debug.action, e, "Failed to load file description entry for " + file);
            return STATE_UNAVAILABLE;
        }
    }

}
