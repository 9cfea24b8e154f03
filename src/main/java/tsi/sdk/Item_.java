/*
 * Presents one numbered item of an Entry_. Its text, id and labels are read on demand through the
 * entry's item data, while its reference set is built once in the constructor. Item 1 is the
 * title: its set is filled with the entry's references and answers comment references for the
 * whole entry, while other items start with an empty set. Label matches and search hits are
 * checked against the owning entry's journal request on each call.
 */
package tsi.sdk;

import com.bralatix.sdk.Item;
import com.bralatix.sdk.Label;
import com.bralatix.sdk.LabelSet;
import com.bralatix.sdk.Reference;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.iter.LabelIterator;

import core.traction.sdk.AbstractItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tsi.item;

/** An item of a stored entry; the title item (number 1) carries the entry's labels and references. */
public final class Item_ extends AbstractItem<item> implements Item {
	private final Entry_ entry;
	private final int number;
	private final ItemReferenceSet_ refs;
	private final item dbItem;

	Item_(Entry_ entry, int number) {
		this.entry = entry;
		this.number = number;
		// The item's record is looked up once and kept; getId, getContent and labels all read from
		// it.
		this.dbItem = entry.itemData().getDbItemByNumber(number);
		// The title item's set is the entry's, so it answers the entry's comment thread.
		this.refs = number != 1 ? new ItemReferenceSet_(number) : new ItemReferenceSet_(number) {
			@Override
			public com.bralatix.sdk.iter.ReferenceIterator getCommentReferences(int direction) {
				return CustomCommentReferences.createInstance(entry, direction).build();
			}
		};
		// Only the title item receives the entry's references; items 2 and above get none here.
		if (number == 1) {
			for (Reference r : entry.getMsg().refs) {
				this.refs.addReference(r);
			}
		}
	}

	@Override
	public TractionId getTractionId() {
		return this.entry.getMsg().id.forItem(this.number);
	}

	@Override
	public int getId() {
		return this.entry.itemData().getItemId(this.dbItem);
	}

	@Override
	public int getNumber() {
		return this.number;
	}

	@Override
	public boolean isTitle() {
		return this.number == 1;
	}

	@Override
	public String getContent() {
		return this.entry.itemData().getText(this.dbItem);
	}

	List<Label> labels() {
		List<Label> ret = new ArrayList<>();
		// Each label id is resolved to its name through Engine, and the list is rebuilt on every
		// call.
		this.dbItem.getLabelIds().forEach(id -> ret.add(core.traction.Engine.atoms.getLabelName(id)));
		return ret;
	}

	@Override
	public LabelSet getLabels() {
		return () -> iterator(labels());
	}

	static LabelIterator iterator(List<Label> labels) {
		Iterator<Label> i = labels.iterator();
		return new LabelIterator() {
			@Override
			public boolean hasNext() {
				return i.hasNext();
			}

			@Override
			public Label next() {
				return i.next();
			}
		};
	}

	@Override
	public boolean hasLabel() {
		return !labels().isEmpty();
	}

	@Override
	public ItemReferenceSet_ getReferences() {
		return this.refs;
	}

	/** Items are shown whole, so none leads on. */
	@Override
	public TractionId getEllipsesTargetId() {
		return null;
	}

	@Override
	public boolean isLabelMatch() {
		// The requested label set is computed once per call, when the method reference is formed.
		// The item matches if any one of its labels is in that set.
		return labels().stream().anyMatch(this.entry.getJournalRequest().getRequestedLabels()::contains);
	}

	/** Search hits are highlighted. */
	@Override
	public boolean showHighlighted() {
		return isSearchHit();
	}

	@Override
	public boolean isSearchHit() {
		String search = this.entry.getJournalRequest().getSearch();
		// Nothing is a hit unless search is active and the search text is non-blank. The search is
		// lower-cased, trimmed and split on whitespace, and the item is a hit when any word
		// appears anywhere in its lower-cased text; for example, the search "Foo bar" hits the
		// content "a BARN".
		return this.entry.isSearchActive() && search != null && !search.isBlank() && java.util.Arrays.stream(search.toLowerCase(java.util.Locale.ROOT).trim().split("\\s+"))
				.anyMatch(getContent().toLowerCase(java.util.Locale.ROOT)::contains);
	}

	@Override
	public boolean isLead() {
		// The lead is the item right after the title, number 2.
		return this.number == 2;
	}
}
