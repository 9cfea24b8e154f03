package com.bralatix.sdk.view;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Icon;

/** A configured action that a view offers, as a link, tool or menu item. */
public abstract class ViewAction extends ConfiguredElement {
	/** The icons of an action where it is shown for an item, an entry, a view or as a tool; each may be null. */
	public interface Icons {
		Icon forItem();

		Icon forEntry();

		Icon forView();

		Icon forTool();
	}

	protected ViewAction(Configuration config) {
		super(config);
	}
}
