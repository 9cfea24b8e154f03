package com.bralatix.sdk;

import java.util.Collection;
import java.util.List;
import java.util.SequencedSet;

/** Reads rapid-selector expressions: label names, reference types, entry ids, navigation and projects. */
public interface RapidSelector {
	ReferenceType parseReferenceType(String typeSpec, Project currentProject) throws UnrecognizedLabelException;

	LabelName parseLabelName(String label, Project currentProject) throws UnrecognizedLabelException;

	SequencedSet<? extends LabelName> parseLabelNames(String labels, Project currentProject) throws UnrecognizedLabelException;

	/** The entry ids an expression names, read against url. */
	SequencedSet<? extends TractionId> extractTractionIds(String rs, CTractionUrl url);

	/** The first valid entry id of ids, or null. */
	TractionId parseTractionId(String ids);

	SequencedSet<? extends TractionId> parseTractionIds(String ids);

	List<? extends TractionId> parseTractionIdsAllowDuplicates(String ids);

	/** The URL an expression leads to from currentUrl, or null. */
	TractionUrl processNavigation(CTractionUrl currentUrl, String exp);

	/** Adds the projects that exp names to projects, and returns the rest of exp. */
	String extractProjects(CTractionUrl currentUrl, String exp, Collection<String> projects);
}
