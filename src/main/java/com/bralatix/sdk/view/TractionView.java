package com.bralatix.sdk.view;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.File;

import java.io.IOException;

import tsi.sdk.view.AbstractViewAssembly;

/** A view: it writes the response of one request, in the context of its assembly. */
public abstract class TractionView {
	protected final Context context;

	protected TractionView(ViewAssembly assembly) {
		this.context = ((AbstractViewAssembly<?>) assembly).getContext();
	}

	/** A view made for a request's context without a configured view type. */
	protected TractionView(Context context) {
		this.context = context;
	}

	/** Writes the response. */
	public abstract void generate() throws IOException;

	/** The entry the view shows, or null for a view of no single entry. */
	public Entry getMainEntry() {
		return null;
	}

	/** The paging of the view's results, or null for a view without pages. */
	public ChunkNavigation getChunkNavigation() {
		return null;
	}

	/** The journal request of the view's own URL. */
	public CJournalRequest getMainJournalRequest() {
		return this.context.getDefaultJournalRequest();
	}

	/** The file the view shows, or null. */
	public File getMainFile() {
		return null;
	}
}
