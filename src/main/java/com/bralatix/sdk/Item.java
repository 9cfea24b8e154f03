package com.bralatix.sdk;

/** An item of an entry: the title (item 1) or a later part of it. */
public interface Item {
	TractionId getTractionId();

	int getId();

	int getNumber();

	boolean isTitle();

	String getContent();

	LabelSet getLabels();

	boolean hasLabel();

	ItemReferenceSet getReferences();

	/** The item that the "…" after a shortened item leads to, or null when it is shown whole. */
	TractionId getEllipsesTargetId();

	/** Whether it carries a label that the request asks for. */
	boolean isLabelMatch();

	boolean showHighlighted();

	/** Whether it contains a word of the request's search. */
	boolean isSearchHit();

	/** Whether it is the lead item: the first after the title. */
	boolean isLead();
}
