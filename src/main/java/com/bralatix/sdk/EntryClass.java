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
}
