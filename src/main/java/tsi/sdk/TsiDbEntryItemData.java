/*
 * Presents one stored entry to the SDK as an EntryItemData. Each lookup reads the item list from
 * the entry's message and answers from it. Questions about an item's text, emptiness and rendering
 * size go to the item itself, which is handed the owning entry where it needs one. Item numbers
 * and item ids are two separate keys into the same list: a number is a position, while an id is
 * stored on each item.
 */
package tsi.sdk;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.ItemReferenceSet;
import com.bralatix.sdk.Reference;
import com.bralatix.sdk.token.PseudoToken;
import com.bralatix.sdk.view.Heading;

import core.traction.sdk.AbstractItem;
import core.traction.sdk.EntryItemData;
import core.traction.sdk.LabelData;

import java.util.Iterator;
import java.util.List;

import tsi.item;

/** The stored items of an SDK entry: item number n is the stored entry's (n-1)th item; the title has id 0. */
final class TsiDbEntryItemData implements EntryItemData<item> {
	/**
	 * The one entry whose message supplies the items; it is fixed for the object's life and also
	 * returned by getEntry.
	 */
	private final Entry_ entry;

	TsiDbEntryItemData(Entry_ entry) {
		this.entry = entry;
	}

	/**
	 * Read through the entry on each call rather than kept in a field, so every lookup works on
	 * the list the message holds at that moment.
	 */
	private List<item> items() {
		return this.entry.getMsg().items;
	}

	@Override
	public Entry_ getEntry() {
		return this.entry;
	}

	@Override
	public int getItemCount() {
		return items().size();
	}

	@Override
	public Iterator<item> getDbItemsAll() {
		return items().iterator();
	}

	@Override
	public int getItemId(item dbItem) {
		return dbItem.getId();
	}

	@Override
	public item getDbItemByNumber(int itemNumber) {
		// Numbers are 1-based positions. With three items, number 1 gives index 0 and number 3
		// gives index 2, while 0, 4 or a negative number give null instead of an index exception.
		return itemNumber >= 1 && itemNumber <= getItemCount() ? items().get(itemNumber - 1) : null;
	}

	@Override
	public item getDbItemById(int itemId) {
		// Scans the items in list order and returns the first whose id matches, or null when none
		// does. The cost grows with the item count.
		return items().stream().filter(i -> i.getId() == itemId).findFirst().orElse(null);
	}

	@Override
	public String getText(item dbItem) {
		// The owning entry is passed along, so the item works out its text in the context of that
		// entry.
		return dbItem.getText(this.entry);
	}

	@Override
	public boolean isEmpty(item dbItem, JournalRequest_ jreq) {
		return dbItem.isEmpty(this.entry, jreq);
	}

	@Override
	public long getApproximateRenderingByteSize(item dbItem) {
		return dbItem.getApproximateRenderingByteSize();
	}

	@Override
	public Iterator<item> getDbItemsForSnippetComputation() {
		throw new UnsupportedOperationException();
	}

	@Override
	public item createPlaceholderTitleDbItem() {
		throw new UnsupportedOperationException();
	}

	@Override
	public item createPlaceholderLeadDbItem() {
		throw new UnsupportedOperationException();
	}

	@Override
	public item createSyntheticDbItem(String text) {
		throw new UnsupportedOperationException();
	}

	@Override
	public item createFeedSummaryDbItem() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean displayAsUpdate() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ItemReferenceSet getItemReferences(int itemNumber) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<? extends Reference> getCommentReferences(int itemNumber) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getItemCommentCount(int itemNumber) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterable<? extends Entry> getCommentResults(CJournalRequest crequest, List<? extends Reference> refs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public LabelData createLabelData(AbstractItem<item> item, item dbItem) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean includeInEditRendering(item dbItem) {
		throw new UnsupportedOperationException();
	}

	@Override
	public PseudoToken createPseudoToken(JournalRequest_ jreq) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canSeeUpdates() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean skipItem(AbstractItem<item> item, item dbItem, JournalRequest_ jreq) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Heading createHeading(item dbItem, int chars, int stripped) {
		throw new UnsupportedOperationException();
	}
}
