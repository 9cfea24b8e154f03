package com.bralatix.sdk;

import com.bralatix.sdk.edit.NewSingleReclassify;
import com.bralatix.sdk.edit.SubmitException;

/** A named one-click change of an item's labels, such as "To Do" or "Done". */
public interface CustomLabelAction {
	String getName();

	String getUniqueId();

	Icon getIcon();

	/** Whether the user confirms the change in the reclassify dialog rather than it being applied at once. */
	boolean requiresConfirmation();

	/** Applies the change to the item; returns the new reclassification's id, or null when it needs confirmation. */
	TractionId execute(Entry entry, Item item) throws AuthenticationException, SubmitException;

	/** The change for the item, not yet submitted. */
	NewSingleReclassify getReclassification(Entry entry, Item item) throws AuthenticationException;
}
