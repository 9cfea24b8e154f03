package com.bralatix.sdk;

import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.data.FormFactory;
import com.bralatix.sdk.props.SimpleProperties;

/** A configured kind of entry: the custom entry type it stands for and the form that edits it. */
public class EntryClass extends ConfiguredElement {
	private static final String PROP_CUSTOM_ENTRY_TYPE = "custom_entry_type";
	private static final String PROP_EDIT_FORM = "edit_form";

	public EntryClass(Configuration config) {
		super(config);
	}

	/** The custom entry type this class stands for, or null. */
	public String getOtherCustomEntryTypeName() {
		return SimpleProperties.loadString(getConfiguration(), PROP_CUSTOM_ENTRY_TYPE);
	}

	/** The form named by "edit_form", or null when none is named or loaded. */
	public FormFactory getEditEntryFormFactory() {
		return ServerConfiguration.getInstance().getDataFactory().getFormFactory(SimpleProperties.loadString(getConfiguration(), PROP_EDIT_FORM));
	}

	/** The class of entries of no other class (_default). */
	public static EntryClass getDefaultEntryClass() {
		return ServerConfiguration.getInstance().getEntryClassFactory().getDefaultEntryClass();
	}

	private FormFactory getFormFactory(String prop) {
		return ServerConfiguration.getInstance().getDataFactory().getFormFactory(SimpleProperties.loadString(getConfiguration(), prop));
	}

	/** The form named by "new_form", or null. */
	public FormFactory getNewEntryFormFactory() {
		return getFormFactory("new_form");
	}

	/** The form named by "emailreply_form", or null. */
	public FormFactory getEmailReplyFormFactory() {
		return getFormFactory("emailreply_form");
	}

	/** Whether the user may write entries of this (selectable) class into the project (null: any). */
	public boolean canAuthor(Context context, Project project) {
		return isSelectable() && context.getSecurityManager().checkAuthorQ(project);
	}

	public boolean canEdit(Context context, TractionId id) {
		return context.getSecurityManager().checkEditQ(id.getProject());
	}

	/** The view that creates entries of this class ("newentry_view"), or null for the standard one. */
	public String getNewEntryViewType(Context context) {
		return SimpleProperties.loadString(getConfiguration(), "newentry_view");
	}

	/** Whether a new entry names its class as a custom entry type rather than as its class property. */
	public boolean preferCustomEntryType() {
		return getOtherCustomEntryTypeName() != null;
	}

	/** The user agent property that holds the editor window's features, or null. */
	public String getEditorWindowFeaturesKey(Context context) {
		return SimpleProperties.loadString(getConfiguration(), "editor_window_features_key");
	}

	public String getEditorWindowFeatures(Context context) {
		return SimpleProperties.loadString(getConfiguration(), "editor_window_features", context.getUserAgent().getNewEntrySpecs());
	}

	public String getEditorWindowName(Context context) {
		return SimpleProperties.loadString(getConfiguration(), "editor_window_name");
	}

	/** Whether actions such as email apply to entries of this class. */
	public boolean isNormalActionTarget() {
		return SimpleProperties.loadBoolean(getConfiguration(), "normal_action_target", true);
	}

	public String getNewEntryLinkText() {
		return SimpleProperties.loadString(getConfiguration(), "new_link_text", i18n.core("New_entry"));
	}

	public String getEditEntryLinkText() {
		return SimpleProperties.loadString(getConfiguration(), "edit_link_text", i18n.core("Edit_entry"));
	}
}
