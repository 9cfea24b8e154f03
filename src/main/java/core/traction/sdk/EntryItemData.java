package core.traction.sdk;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.ItemReferenceSet;
import com.bralatix.sdk.Reference;
import com.bralatix.sdk.token.PseudoToken;
import com.bralatix.sdk.view.Heading;

import java.util.Iterator;
import java.util.List;

import tsi.sdk.JournalRequest_;

/**
 * This is the internal implementation of the Data for an abstract entry and an
 * item implementation (for natural and synthetic items).
 *
 * These methods return different results depending on the implementation.
 */
public interface EntryItemData<I> {

    /**
     * Return the entry this data is associated with
     */
    public AbstractEntry<?,?,I,?,?,?,?,?> getEntry();

    /**
     * Return the number of items
     */
    public int getItemCount();

    /**
     * Get an iterator across all the stored DbItems, this doesn't
     * return the synthetic ones.
     */
    public Iterator<I> getDbItemsAll();

    /**
     * Return the id of a dbItem.
     */
    public int getItemId(I dbItem);

    /**
     * Get an iterator across the stored DbItems used for snippet computation.
     */
    public Iterator<I> getDbItemsForSnippetComputation();

    /**
     * Return the dbItem associated with an item number.
     */
    public I getDbItemByNumber(int itemNumber);

    /**
     * Return the dbItem associated with an item id.
     */
    public I getDbItemById(int itemId);

    /**
     * Get the main text associated with the item.
     */
    public String getText(I dbItem);

    /**
     * Determine whether an item is "empty" in the sense that it doesn't
     * quite exist yet.
     */
    public boolean isEmpty(I dbItem, JournalRequest_ jreq);

    /**
     * Create a placeholder Title item for a new/empty entry.
     */
    public I createPlaceholderTitleDbItem();

    /**
     * Create a placeholder Lead item for a new/empty entry.
     */
    public I createPlaceholderLeadDbItem();

    /**
     * Create an empty synthetic item.
     */
    public default I createEmptySyntheticDbItem() { return createSyntheticDbItem(""); }

    /**
     * Create a synthetic item set to the given text value.
     */
    public I createSyntheticDbItem(String text);

    /**
     * Create the feed summary item
     */
    public I createFeedSummaryDbItem();

    /**
     * Return true if this entry should be displayed as an
     * "update".
     */
    public boolean displayAsUpdate();

    /**
     * Return true if this entry should be displayed as
     * "erased", which is the case when the entry was erased.
     */
    public default boolean displayAsErased() { return getEntry().wasErased(); }
    
    /**
     * Return any inline references from an item
     */
    public ItemReferenceSet getItemReferences(int itemNumber);

    /**
     * Return any references for comments on an item
     */
    public List<? extends Reference> getCommentReferences(int itemNumber);

    /**
     * Return the count of comments for the particular item
     */
    public int getItemCommentCount(int itemNumber);

    /**
     * Given a list of comment references, return the entries associated with those
     * references.
     */
    public Iterable<? extends Entry> getCommentResults(CJournalRequest crequest, List<? extends Reference> refs);

    /**
     * Create the label data associated with the given dbItem.
     */
    public LabelData createLabelData(AbstractItem<I> item, I dbItem);

    /**
     * Decide whether an item should be included in the edit rendering of an entry.
     */
    public boolean includeInEditRendering(I dbItem);

    /**
     * Create a pseudo-token to help rendering
     */
    public PseudoToken createPseudoToken(JournalRequest_ jreq);

    /**
     * Determine if this view implementation can see updates
     */
    public boolean canSeeUpdates();

    /**
     * Compute an approximate byte-size for an item (whether synthetic or not)
     */
    public long getApproximateRenderingByteSize(I dbItem);

    /**
     * Return true if the given item should be skipped
     */
    public boolean skipItem(AbstractItem<I> item, I dbItem, JournalRequest_ jreq);

    /**
     * Create a heading at a particular position
     */
    public Heading createHeading(I dbItem, int chars, int stripped);
}
