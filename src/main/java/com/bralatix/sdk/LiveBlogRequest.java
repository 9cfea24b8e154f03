package com.bralatix.sdk;

import com.bralatix.sdk.edit.NewEntry;

/** The live-blog (status update) stream of a view: what it shows, where new posts go and who may post. */
public interface LiveBlogRequest {
	/** How the stream is requested: a refresh of what is shown, its first page, or a further page. */
	enum Mode {
		REFRESH, INITIAL, MORE
	}

	Context getContext();

	boolean isPreviewRefresh();

	String getBaseUrl();

	/** The query of the stream's entries, or null when there are none to show. */
	JournalRequest createJournalRequestForQuery();

	Mode getRequestMode();

	Entry getOwningEntry();

	User getOwningUser();

	EntryClass getEntryClass();

	Project getOnlyProject();

	/** The project new posts go to, or null. */
	Project getDefaultPostProject();

	boolean checkCreateNewEntryQ();

	boolean checkCreateNewCommentQ(TractionId commentId);

	String getPromptText();

	String getSaveNewEntryText();

	NewEntry createNewEntry() throws AuthenticationException;

	NewEntry createNewComment(TractionId id) throws AuthenticationException;
}
