package com.bralatix.gwt.traction.client.rpc.query;

import com.bralatix.gwt.traction.client.Goal;

/** Options of a goal query. */
public class GoalQueryOptions extends AbstractEntryQueryOptions<Goal> {
}
