/*
 * Goal query that creates its options at construction, so maxResults starts at 20.
 */
package com.bralatix.gwt.traction.client.rpc.query;

import com.bralatix.gwt.traction.client.Goal;

/** A goal query. */
public class GoalQueryParameters extends AbstractEntryQueryParameters<Goal, GoalQueryOptions> {
	public GoalQueryParameters() {
		this.options = new GoalQueryOptions();
	}
}
