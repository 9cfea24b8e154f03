/*
 * Gathers label additions and removals per item for one Entry_ and, on submit, checks every label
 * before writing the changes onto the entry's first item. add and remove keep the two maps
 * exclusive for each item, so the last call for a label wins. wasSuccessful and getNewRecordId
 * report nothing until submit has set the result.
 */
package tsi.sdk;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.edit.NewSingleReclassify;
import com.bralatix.sdk.edit.SubmitAuthenticationException;
import com.bralatix.sdk.edit.SubmitException;

import core.traction.sdk.event.EntryEventDispatcher;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Label changes of one entry's items, applied to the stored entry on submit (its labels are on its title). */
public final class NewSingleReclassify_ implements NewSingleReclassify {
	private final Entry_ entry;
	/**
	 * Keyed by item id in ascending order, and each set keeps its labels in insertion order.
	 */
	private final Map<Integer, Set<LabelName>> added = new TreeMap<>();
	private final Map<Integer, Set<LabelName>> removed = new TreeMap<>();
	private TractionId result;

	NewSingleReclassify_(Entry_ entry) {
		this.entry = entry;
	}

	/**
	 * Creates an empty set on first use, so even the getters add a key for any item they ask
	 * about.
	 */
	private static Set<LabelName> of(Map<Integer, Set<LabelName>> map, int itemId) {
		return map.computeIfAbsent(itemId, i -> new LinkedHashSet<>());
	}

	@Override
	public void add(int itemId, LabelName label) {
		// Adding after removing cancels the removal: remove(1, x) followed by add(1, x) leaves x
		// only in added.
		of(removed, itemId).remove(label);
		of(added, itemId).add(label);
	}

	@Override
	public void remove(int itemId, LabelName label) {
		of(added, itemId).remove(label);
		of(removed, itemId).add(label);
	}

	@Override
	public Iterable<LabelName> getAddedLabels(int itemId) {
		return of(added, itemId);
	}

	@Override
	public Iterable<LabelName> getRemovedLabels(int itemId) {
		return of(removed, itemId);
	}

	/** Labels of other projects than the entry's can't be stored on it. */
	@Override
	public TractionId submit() throws SubmitException {
		Set<Integer> adds = new LinkedHashSet<>(), rems = new LinkedHashSet<>();
		// All labels in both maps are checked before anything is written, so a refused or foreign
		// label aborts submit and leaves the entry unchanged.
		for (Map<Integer, Set<LabelName>> map : java.util.List.of(added, removed)) {
			for (Set<LabelName> labels : map.values()) {
				for (LabelName label : labels) {
					try {
						this.entry.ctx().getSecurityManager().checkReclassifyX(label);
					} catch (AuthenticationException e) {
						throw new SubmitAuthenticationException(e);
					}
					if (label.getProject().getId() != this.entry.getProject().getId()) {
						throw new SubmitException("The label " + label.getRapidSelectorFormat() + " is not of the project of " + this.entry + ".");
					}
					(map == added ? adds : rems).add(core.traction.Engine.atoms.getLabelId(label.getProject(), label.getName()));
				}
			}
		}
		// Item ids play no part from here on: every collected label id goes onto item 0. Removals
		// run first, so an id that was removed for one item and added for another ends up present.
		tsi.item title = this.entry.getMsg().items.get(0);
		rems.forEach(title::remCat);
		adds.forEach(title::addCat);
		// Setting result is what marks the submit as successful. The event is dispatched with the
		// entry's own id.
		this.result = this.entry.getTractionId();
		EntryEventDispatcher.RECLASSIFY.dispatch(this.entry.ctx(), this.result);
		return this.result;
	}

	@Override
	public boolean wasSuccessful() {
		return this.result != null;
	}

	@Override
	public TractionId getNewRecordId() {
		return this.result;
	}
}
