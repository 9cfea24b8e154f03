package com.bralatix.sdk;

import java.util.Set;

/** A kind of reference: a type code bit (1 relationship, 32 e-mail, 0x80 comment) and a verb. */
public record ReferenceType(int getType, String getVerb, String getActiveName, String getPassiveName) {
	/** The verbs of the standard reference types that make comment threads. */
	public static Set<String> getStandardCommentReferenceTypes() {
		return Set.of("replies");
	}

	/** The rapid-selector label of the relationship shortName, in project or (null) in none: "project:response:verb". */
	public static String getRelationshipRapidSelectorFormat(String project, String shortName, boolean quote) {
		String ret = (project == null ? "" : project) + ":" + LabelType.RESPONSE.getName() + ":" + shortName;
		return quote ? '"' + ret + '"' : ret;
	}
}
