package com.bralatix.sdk;

/** A change of an entry's page name: added, removed or renamed. */
public interface PageNameOperation {
	/** The page name the operation is about. */
	String getPageName();
}
