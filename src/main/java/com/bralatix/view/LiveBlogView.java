package com.bralatix.view;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.edit.NewEntry;
import com.bralatix.sdk.edit.SubmitException;
import com.bralatix.sdk.view.TractionView;
import com.bralatix.sdk.view.ViewAssembly;

import core.traction.sdk.DefaultLiveBlogRequest;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A live-blog stream as plain text: "posted=ID" after a new post (parameter post), then the stream's
 * entries, one "ID title" a line; "stream=none" when the stream has no query.
 */
public class LiveBlogView extends TractionView {
	public LiveBlogView(ViewAssembly assembly) {
		super(assembly);
	}

	/** The entry the URL names (proj and rec), or null. */
	@Override
	public Entry getMainEntry() {
		TractionId id = this.context.getUrl().getEntry();
		try {
			return id == null ? null : this.context.getJournal().getEntry(id, this.context.getDefaultJournalRequest());
		} catch (JournalException | AuthenticationException e) {
			return null;
		}
	}

	@Override
	public void generate() throws IOException {
		this.context.getResponse().setContentType("text/plain; charset=UTF-8");
		PrintWriter out = this.context.getResponse().getWriter();
		DefaultLiveBlogRequest stream = DefaultLiveBlogRequest.createInstance(this.context.getDefaultJournalRequest());
		String post = this.context.getUrl().getParameter("post");
		if (post != null) {
			try {
				NewEntry e = stream.createNewEntry();
				e.setTitle(post);
				out.println("posted=" + e.submit().getName());
			} catch (AuthenticationException | SubmitException e) {
				out.println("error=" + e.getMessage());
			}
		}
		JournalRequest query = stream.createJournalRequestForQuery();
		if (query == null) {
			out.println("stream=none");
			return;
		}
		this.context.getJournal().getEntries(query).forEachRemaining(e -> out.println(e.getTractionId().getName() + " " + e.getTitle()));
	}
}
