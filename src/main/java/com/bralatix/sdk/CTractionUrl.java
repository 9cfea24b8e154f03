package com.bralatix.sdk;

import com.bralatix.sdk.props.GetProperty;

import java.util.Collection;

/** A request URL, read only: its parameters are its properties. */
public interface CTractionUrl extends GetProperty {
	String getParameter(String name);

	/** The view type, the parameter "type". */
	String getType();

	/** The current project's name, the parameter "proj". */
	String getProj();

	/** The parameter "rec": the entry number within the current project. */
	String getRec();

	/** The entry that proj and rec name, or null. */
	TractionId getEntry();

	/** The entry or item that the parameter "target" names, else the page's own entry (curentry, else proj and rec), or null. */
	TractionId getTargetId();

	/** The target, else the entry of proj and rec. */
	TractionId getCurrentEntry();

	/** The item numbered by the parameter "item" of the current entry, or null. */
	TractionId getCurrentItem();

	TractionId getCurrentItemOrEntry();

	/** The entries of the parameter "entries", a rapid-selector list. */
	Collection<? extends TractionId> getEntriesDisplayed();

	/** The labels of the parameter "label". */
	Iterable<? extends LabelName> getLabelNames();

	/** The reference types of the parameter "reftype", a comma list. */
	Iterable<? extends ReferenceType> getReferenceTypes();

	TractionUrlGenerator getUrlGenerator();

	TractionUrl copy();
}
