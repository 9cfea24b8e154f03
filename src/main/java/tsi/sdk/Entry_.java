/*
 * Wraps a stored entry record together with the journal info and journal request that read it, and
 * exposes it through the SDK Entry interface. The constructor builds one Item_ per item, numbered
 * from 1, so item n sits at list index n − 1 and item 1 is the title. Labels are gathered from all
 * the items, while references and the comment thread come from the title item. The static
 * factories for the different kinds of read each build the entry the same way. Authors, projects
 * and referenced entries are looked up through Engine on each call.
 */
package tsi.sdk;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.EntryClass;
import com.bralatix.sdk.EntryOutOfRangeException;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.File;
import com.bralatix.sdk.Item;
import com.bralatix.sdk.Label;
import com.bralatix.sdk.LabelSet;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.iter.ItemIterator;
import com.bralatix.sdk.iter.ReferenceIterator;
import com.bralatix.sdk.util.TextFormat;
import com.bralatix.sdk.view.Heading;

import core.traction.Engine;
import core.traction.journal.atom.Project_;
import core.traction.journal.atom.User_;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import core.traction.sdk.AbstractEntry;
import core.traction.sdk.EntryItemData;
import core.traction.sdk.LabelsQueryImpl;

import tsi.admin.TsiDbJournalInfo;
import tsi.atom.TsiDbLabelName;
import tsi.atom.TsiDbTractionId;
import tsi.entry;
import tsi.item;
import tsi.file.File_;
import com.bralatix.sdk.iter.AttachmentIterator;

/** A stored entry as a journal request sees it. */
public class Entry_ extends AbstractEntry<TsiDbJournalInfo, entry, item, JournalRequest_, Item_, TsiDbTractionId, TsiDbLabelName, Project_> implements Entry {
	private final TsiDbJournalInfo info;
	private final entry msg;
	private final JournalRequest_ jreq;
	private final List<Item_> items = new ArrayList<>();
	private final TsiDbEntryItemData data = new TsiDbEntryItemData(this);

	Entry_(TsiDbJournalInfo info, entry msg, JournalRequest_ jreq) {
		this.info = info;
		this.msg = msg;
		this.jreq = jreq;
		// Items are created in number order from 1 to the item count, so items.get(n - 1) is item
		// n. This loop depends on two fields being set first: data is set by its field
		// initialiser, which runs before the constructor body, and msg is assigned above, because
		// item 1 reads the entry's references from it.
		for (int i = 1; i <= this.data.getItemCount(); i++) {
			this.items.add(new Item_(this, i));
		}
	}

	/** The stored entry with this FQID. */
	public static entry getEntry(long fqid, int readFlags, JournalRequest_ jreq) throws EntryOutOfRangeException {
		entry e = Engine.journal.getEntry(fqid);
		// A missing FQID is reported as EntryOutOfRangeException instead of being returned as
		// null.
		if (e == null) {
			throw new EntryOutOfRangeException(fqid);
		}
		return e;
	}

	public static Entry_ forNormal(TsiDbJournalInfo info, long fqid, entry msg, JournalRequest_ jreq) {
		return new Entry_(info, msg, jreq);
	}

	public static Entry_ forUpdated(TsiDbJournalInfo info, TsiDbUpdatedEntryResult result, entry msg, JournalRequest_ jreq) {
		return new Entry_(info, msg, jreq);
	}

	public static Entry_ forLabels(TsiDbJournalInfo info, long fqid, entry msg, JournalRequest_ jreq,
			LabelsQueryImpl<TsiDbLabelName> query) {
		return new Entry_(info, msg, jreq);
	}

	public static Entry_ forLabelsChanged(TsiDbJournalInfo info, long fqid, entry msg, JournalRequest_ jreq,
			TsiDbLabelsChangedEntryResult result) {
		return new Entry_(info, msg, jreq);
	}

	public static Entry_ forActiveThread(TsiDbJournalInfo info, TsiDbActiveThreadsEntryResult result, entry msg,
			JournalRequest_ jreq) {
		return new Entry_(info, msg, jreq);
	}

	public static Entry_ createInstance(TsiDbJournalInfo info, TsiDbTractionId id, entry msg, JournalRequest_ jreq) {
		return new Entry_(info, msg, jreq);
	}

	public TsiDbJournalInfo getJournalInfo() {
		return this.info;
	}

	public tsi.journal.TsiDbEntryInfo tsiDbEntryInfo() {
		return this.msg.createEntryInfo();
	}

	/** The references by which this entry comments on others. */
	public ReferenceIterator getOutgoingCommentReferences() {
		return CustomCommentReferences.createInstance(this, 2).build();
	}

	public entry getMsg() {
		return this.msg;
	}

	/** Its items' data. */
	public EntryItemData<item> itemData() {
		return this.data;
	}

	@Override
	public boolean wasErased() {
		return this.msg.erased;
	}

	public JournalRequest_ jreq() {
		return this.jreq;
	}

	/** The heading that starts item itemId, at level (minimumLevel the highest level shown). */
	public Heading createHeading(int itemId, int level, int minimumLevel, String text, TextFormat format) {
		return new Heading(itemId, level, minimumLevel, text);
	}

	@Override
	public Project_ getContainingProject() {
		return getProject();
	}

	public Context_ ctx() {
		return this.jreq.getContext();
	}

	@Override
	public Context_ getContext() {
		return ctx();
	}

	@Override
	public JournalRequest_ getJournalRequest() {
		return this.jreq;
	}

	public Project_ getProject() {
		// The project is found by passing its numeric id as text to the id-or-name lookup; for
		// example, project id 7 is looked up as "7".
		return Engine.atoms.getProjectFromIdOrName(Integer.toString(this.msg.id.getProjectId()));
	}

	@Override
	public TsiDbTractionId getTractionId() {
		return this.msg.id;
	}

	@Override
	public boolean isPreview() {
		return false;
	}

	@Override
	public EntryClass getEntryClass() {
		return ServerConfiguration.getInstance().getEntryClassFactory().getEffectiveEntryClass(null, null);
	}

	@Override
	public int getEntryType() {
		return this.msg.type;
	}

	@Override
	public User_ getAuthor() {
		return Engine.atoms.getUser(this.msg.author);
	}

	@Override
	public Date getDate() {
		// msg.date is passed to the Date constructor, which reads it as milliseconds since the
		// epoch.
		return new Date(this.msg.date);
	}

	@Override
	public String getTitle() {
		return getTitleItem().getContent();
	}

	@Override
	public Item_ getTitleItem() {
		// Item 1 is at index 0, so an entry with no items makes this throw
		// IndexOutOfBoundsException.
		return this.items.get(0);
	}

	@Override
	public ItemIterator getItems() {
		// Wraps the list's own iterator, so items come out in number order.
		var i = this.items.iterator();
		return new ItemIterator() {
			@Override
			public boolean hasNext() {
				return i.hasNext();
			}

			@Override
			public Item next() {
				return i.next();
			}
		};
	}

	@Override
	public Item getItemByNumber(int number) {
		// Returns null when the item data has no item with that number; otherwise it returns the
		// Item_ built for it at index number − 1.
		return this.data.getDbItemByNumber(number) == null ? null : this.items.get(number - 1);
	}

	@Override
	public Item getItemById(int id) {
		item db = this.data.getDbItemById(id);
		// An item id is turned into a number through the record's position in msg.items, so
		// position 0 becomes number 1.
		return db == null ? null : getItemByNumber(this.msg.items.indexOf(db) + 1);
	}

	@Override
	public LabelSet getAllLabels() {
		// The labels of all items are collected into one list at call time, in item order, and
		// repeats across items are kept. Each time the returned LabelSet is iterated it makes a
		// new iterator over that same list.
		List<Label> all = new ArrayList<>();
		this.items.forEach(i -> all.addAll(i.labels()));
		return () -> Item_.iterator(all);
	}

	@Override
	public ItemReferenceSet_ getReferences() {
		return getTitleItem().getReferences();
	}

	@Override
	public boolean hasReferences() {
		return getReferences().hasReferences();
	}

	@Override
	public String toString() {
		return this.msg.id.getName();
	}

	@Override
	public String getCustomEntryType() {
		return this.msg.customType;
	}

	@Override
	public TsiDbLabelName getLabelName() {
		return new TsiDbLabelName(getProject(), this.msg.id.getName());
	}

	@Override
	public TsiDbTractionId getOriginalId() {
		return this.msg.id;
	}

	@Override
	public Entry getOwningGoal(CJournalRequest jreq) {
		// Only references with direction 2 are followed. The first one whose target entry exists
		// and has custom type "goal" is returned, wrapped with this entry's journal info and the
		// given request, which is cast to JournalRequest_ and so must be one. If no reference
		// qualifies, the result is null.
		for (Reference_ r : this.msg.refs) {
			entry target = r.getDirection() == 2 ? Engine.journal.getEntry(r.getTargetId().getFqid()) : null;
			if (target != null && "goal".equals(target.customType)) {
				return forNormal(this.info, target.id.getFqid(), target, (JournalRequest_) jreq);
			}
		}
		return null;
	}

	@Override
	public Item getItem(TractionId id) {
		// An id of 0 is treated as the title item, number 1.
		return getItemByNumber(id.getId() == 0 ? 1 : id.getId());
	}

	/** Those who may edit in the entry's project may create its share folder. */
	@Override
	public Permissions getPermissions() {
		// The check runs each time the permission is asked, using the current user's security
		// manager.
		return () -> ctx().getSecurityManager().checkEditQ(getProject());
	}

	@Override
	public File getShare() {
		return File_.forShare(ctx(), this);
	}

	@Override
	public NewSingleReclassify_ createNewSingleReclassify() throws AuthenticationException {
		// When the user may not reclassify in this project, this throws AuthenticationException
		// before anything is created.
		ctx().getSecurityManager().checkReclassifyX(getProject());
		return new NewSingleReclassify_(this);
	}

	@Override
	public boolean isSearchActive() {
		return this.jreq.isSearchActive();
	}

	@Override
	public boolean isSearchHit() {
		return this.items.stream().anyMatch(Item_::isSearchHit);
	}

	@Override
	public boolean hasUpdates() {
		// An updated timestamp of 0 means there are no updates, and the update author and date
		// then come back null.
		return this.msg.updated != 0;
	}

	@Override
	public User_ getUpdateAuthor() {
		return hasUpdates() ? Engine.atoms.getUser(this.msg.updateAuthor) : null;
	}

	@Override
	public Date getDateUpdated() {
		return hasUpdates() ? new Date(this.msg.updated) : null;
	}

	@Override
	public boolean hasSignificantReferences() {
		// This is true as soon as the iterator for arguments 1 and 3 has a first element; nothing
		// further is read.
		return getReferences().getReferences(1, 3).hasNext();
	}

	@Override
	public AttachmentIterator getAttachments() {
		// Each next() makes a new Attachment_ from the entry's id and the next stored path.
		var i = this.msg.attachments.iterator();
		return new AttachmentIterator() {
			@Override
			public boolean hasNext() {
				return i.hasNext();
			}

			@Override
			public Attachment_ next() {
				return new Attachment_(getTractionId(), i.next());
			}
		};
	}
}
