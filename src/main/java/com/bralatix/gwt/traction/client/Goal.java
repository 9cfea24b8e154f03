package com.bralatix.gwt.traction.client;

/** What the client shows of a goal entry. */
public class Goal extends EntryDetails {
	public boolean completed;
}
