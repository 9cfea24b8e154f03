package com.bralatix.sdk;

/** The name of a label in a project. */
public interface LabelName {
	String getName();

	Project getProject();

	boolean isValid();

	/** The label as a rapid selector names it from anywhere: "project:name". */
	String getRapidSelectorFormat();

	/** The label as a rapid selector names it from inside project: just the name there, else "project:name". */
	String getRapidSelectorFormat(Project project);

	/** Whether no item has carried the label yet (it is not one of its project's labels). */
	boolean isNew();
}
