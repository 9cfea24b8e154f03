package com.bralatix.sdk.view;

import java.io.IOException;

/** Runs a view action for the request that names it. */
public interface ViewActionHandler {
	void execute() throws IOException;
}
