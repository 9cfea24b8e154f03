package com.bralatix.sdk;

import com.bralatix.sdk.edit.NewSingleReclassify;
import com.bralatix.sdk.iter.ItemIterator;
import com.bralatix.sdk.iter.ReferenceIterator;
import com.bralatix.sdk.iter.UserIterator;

import core.traction.Engine;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.Date;
import com.bralatix.sdk.iter.AttachmentIterator;

/**
 * An entry of the journal, as loaded for a request.
 */
public interface Entry {
	boolean isPreview();

	EntryClass getEntryClass();

	TractionId getTractionId();

	int getEntryType();

	User getAuthor();

	Date getDate();

	String getTitle();

	Item getTitleItem();

	ItemIterator getItems();

	Item getItemByNumber(int number);

	Item getItemById(int id);

	/** The labels of all its items. */
	LabelSet getAllLabels();

	ItemReferenceSet getReferences();

	boolean hasReferences();

	CJournalRequest getJournalRequest();

	/** Entry type codes: 1 an entry, 2 a reclassification, 5 a comment, 10 an erasure, 13 an e-mailed entry. */
	final class Type {
		public static final int RECLASSIFY = 2;

		private Type() {
		}

		public static String toName(int type) {
			return switch (type) {
				case 1 -> "entry";
				case RECLASSIFY -> "reclassification";
				case 5 -> "comment";
				case 10 -> "erasure";
				case 13 -> "email";
				default -> "type " + type;
			};
		}
	}

	/** The custom entry type (e.g. task), or null. */
	String getCustomEntryType();

	/** The label named after the entry, in its project. */
	LabelName getLabelName();

	/** The id of the entry as first written. */
	TractionId getOriginalId();

	/** The goal entry that this one references, or null. */
	Entry getOwningGoal(CJournalRequest jreq);

	/** The item the id names; the id of the entry itself names its title item. */
	Item getItem(TractionId id);

	/** What the requesting user may do with the entry. */
	interface Permissions {
		boolean canCreateShareFolder();
	}

	Permissions getPermissions();

	/** The entry's share folder. */
	File getShare() throws AuthenticationException, DocumentLoadFailedException;

	/** A change of the entry's labels, if the user may change them. */
	NewSingleReclassify createNewSingleReclassify() throws AuthenticationException;

	/** The project the entry is in. */
	Project getContainingProject();

	/** The context of the request the entry was read for. */
	Context getContext();

	/** Whether the request it was loaded for searches. */
	boolean isSearchActive();

	/** Whether it answers the request's search. */
	boolean isSearchHit();

	boolean hasUpdates();

	/** Who last updated it, or null. */
	User getUpdateAuthor();

	/** When it was last updated, or null. */
	Date getDateUpdated();

	/** Whether it has relationship references (code 1), not only comment or e-mail ones. */
	boolean hasSignificantReferences();

	AttachmentIterator getAttachments();

	/** The entry a comment thread starts from. */
	interface CommentRoot {
		Entry getEntry();
	}

	/** Users an entry names. */
	interface MentionedUsers {
		UserIterator getAll();
	}

	/** Entry type 5. */
	default boolean isComment() {
		return getEntryType() == 5;
	}

	/** The target of the comment's outgoing comment reference, followed on to an entry that is no comment. */
	default CommentRoot getCommentRoot() throws JournalException, AuthenticationException {
		Entry e = this;
		ReferenceIterator refs;
		while (e.isComment() && (refs = e.getReferences().getCommentReferences(2)).hasNext()) {
			e = getJournalRequest().getContext().getJournal().getEntry(refs.next().getTargetId(), getJournalRequest());
		}
		Entry root = e;
		return () -> root;
	}

	/** The users that the items name as @name. */
	default MentionedUsers getMentionedUsers() {
		Set<User> users = new LinkedHashSet<>();
		for (ItemIterator items = getItems(); items.hasNext();) {
			Matcher m = Pattern.compile("@([\\w.-]+)").matcher(String.valueOf(items.next().getContent()));
			while (m.find()) {
				User user = Engine.atoms.getUser(m.group(1));
				if (user.isValid()) {
					users.add(user);
				}
			}
		}
		return () -> {
			Iterator<User> it = users.iterator();
			return new UserIterator() {
				@Override
				public boolean hasNext() {
					return it.hasNext();
				}

				@Override
				public User next() {
					return it.next();
				}
			};
		};
	}
}
