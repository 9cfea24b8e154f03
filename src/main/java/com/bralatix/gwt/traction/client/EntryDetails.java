package com.bralatix.gwt.traction.client;

import java.util.Date;

/** What the client shows of an entry: its id (e.g. "Sales2"), project, title, author, date, search score and custom display. */
public class EntryDetails extends ViewContent {
	public String id;
	public String project;
	public String title;
	public String author;
	public Date date;
	public double score;
	/** The output of the query's custom result template, or null. */
	public String customDisplay;
}
