package core.traction.sdk;

import com.google.common.collect.ImmutableList;
import com.bralatix.sdk.IdCollection;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.props.ComplexProperty;
import com.bralatix.sdk.props.ComplexPropertyList;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.props.SimpleProperties;
import com.tractionsoftware.commons.util.CollectionsUtil;

import core.traction.Engine;
import core.traction.journal.atom.TractionId_;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.SequencedSet;

/**
 * Implementation of a titled, ordered collection of ids on the server side.
 */
public class IdCollection_ implements IdCollection, ComplexProperty {
    
    private final static String IDS = "ids";
    private final static String TITLE = "title";
    
    /**
     * Modifiable title for the collection
     */
    protected String title_;

    /**
     * Title at the time this copy was created.
     */
    protected String old_title_;
    
    /**
     * Current ids of the collection, in order.
     */
    protected final LinkedHashSet<TractionId_> ids_;

    /**
     * Constructor
     */
    public IdCollection_() {
        this.title_ = null;
        this.old_title_ = null;
        // LinkedHashSet keeps insertion order and drops duplicates. Re-adding an id returns false
        // and leaves it at its first position.
        this.ids_ = new LinkedHashSet<TractionId_>();
    }
    
    /**
     * Return a copy, whose old title is this collection's title
     */
    public final IdCollection copy() {
        IdCollection_ ret = new IdCollection_();
        ret.ids_.addAll(this.ids_);
        ret.title_ = this.title_;
        // The copy's old title is this collection's current title, so getTitle versus getOldTitle
        // on the copy shows whether it was renamed after copying. Its ids go into a new set, so
        // adding or removing ids on either side leaves the other unchanged.
        ret.old_title_ = this.title_;
        return ret;
    }
    
    public final String getOldTitle() {
        return old_title_;
    }
    
    //--------------------------------------------------------------------------
    // public interface
    //--------------------------------------------------------------------------

    public final IdCollection getCopy() {
        return copy();
    }

    public final IdCollection getModifiableVersion() {
        return copy();
    }

    /**
     * Get the current title (could be null) of the collection.
     */
    public final String getTitle() {
        return this.title_;
    }
    
    /**
     * @see #getTitle()
     */
    public final void setTitle(String title) {
        this.title_ = title;
    }
    
    /**
     * Add a tractionId to the collection
     */
    public final boolean addTractionId(TractionId id) {
        if (id != null) {
            // The id must be a TractionId_. A null id is ignored and reports no change.
            return ids_.add((TractionId_)id);
        }
        return false;
    }
    
    /**
     * Remove an id from the collection (if it exists)
     */
    public final boolean removeTractionId(TractionId id) {
        if (id != null) {
            return ids_.remove((TractionId_)id);
        }
        return false;
    }

    /**
     * Remove all the ids passed in from the collection (if they exist)
     */
    public final boolean removeTractionIds(Collection<? extends TractionId> ids) {
        // Null or empty input reports no change without locking.
        if (CollectionsUtil.isNullOrEmpty(ids)) {
            return false;
        }
        
        synchronized (ids_) {
            return ids_.removeAll(ids);
        }
    }
    
    /**
     * Return an unmodifiable view of the ids
     */
    public final SequencedSet<? extends TractionId_> getTractionIds() {
        SequencedSet<TractionId_> ret;
        synchronized (ids_) {
            // This is a read-only view over ids_, not a snapshot, so it shows later additions and
            // removals.
            ret = Collections.unmodifiableSequencedSet(ids_);
        }
        return ret;
    }
    
    /**
     * Check to see if the collection is empty
     */
    public final boolean isEmpty() {
        return ids_.isEmpty();
    }
    
    // replaces all the ids with the given ones
    public final void setTractionIds(Collection<? extends TractionId> ids)
    {
        // A null argument leaves the collection empty.
        synchronized (ids_) {
            ids_.clear();
            if (ids != null) {
                for (TractionId id : ids)
                    this.ids_.add((TractionId_) id);
            }
        }
    }

    /**
     * Sort the existing order of the list
     */
    public final void sort(Comparator<? super TractionId> comparator) {
        Objects.requireNonNull(comparator, "comparator");

        synchronized (ids_) {
            // use a temporary list to sort; the sort is stable, so ids that compare equal stay
            List<TractionId_> ids = new ArrayList<TractionId_>(ids_);
            ids.sort(comparator);

            // now put them back in order
            ids_.clear();
            // LinkedHashSet order is insertion order, so clearing and re-adding from the list
            // is what fixes the new order.
            ids_.addAll(ids);
        }
    }

    //--------------------------------------------------------------------------
    // Object overrides
    //--------------------------------------------------------------------------

    public String toString() {
        return "(IdCollection_: " +
            "title: " + title_ +
            " ids_: " + ids_ +
        ")";
    }

    //--------------------------------------------------------------------------
    // interface ComplexProperty
    //--------------------------------------------------------------------------

    @Override
    public final void saveInstance(GetPutProperty store) {
        SimpleProperties.saveString(store, TITLE, this.title_);
        // The '.' separator must match the one loadInstance passes to loadIdList.
        ComplexPropertyList.saveList(
                IDS, store, TractionId_.class, ImmutableList.copyOf(this.ids_), '.');
    }

    @Override
    public final boolean loadInstance(GetProperty store) {
        String title = SimpleProperties.loadString(store, TITLE, null);
        // A collection may have no title (see getTitle); only a store holding neither title nor
        // ids is rejected, before this collection is touched, so a failed load leaves it in place.
        if (title == null && store.getProperty(IDS) == null)
            return false;
        this.title_ = title;

        // Cleared first so the loaded list replaces the current ids instead of merging into them.
        this.ids_.clear();
        Engine.atoms.loadIdList(IDS, store, this.ids_, '.');
        return true;
    }
}
