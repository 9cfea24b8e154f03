/*
 * Holds the references of one item and hands out iterators that filter them by bit masks.
 * addReference appends each reference to a list and records its type once in a second list.
 * getReferences, getAllReferences and the verb variant each build an ItemReferenceIterator that
 * walks that shared list by index. The iterator keeps only references whose direction and type
 * bits overlap the requested masks.
 */
package tsi.sdk;

import com.bralatix.sdk.ItemReferenceSet;
import com.bralatix.sdk.NotQuiteImplementedException;
import com.bralatix.sdk.Reference;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.iter.AbstractReferenceIterator;
import com.bralatix.sdk.iter.ReferenceIterator;
import com.tractionsoftware.commons.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemReferenceSet_ implements ItemReferenceSet
{
  /**
   * A ReferenceIterator that skips any reference that does not match
   * the direction & type mask specified.
   */
  private final 
  class ItemReferenceIterator
  extends AbstractReferenceIterator
  {
    /**
     * Bit mask tested against each reference's type value; -1 has every bit set, so every type
     * passes.
     */
    private final int            referenceTypeMask_;       
    private final int            direction_;
    private       Reference      next_    = null;
    private       int            curindex_   = 0;
    
    /**
     * Create an iterator based on the reference type mask and direction 
     * specified.  If the mask is -1 then every type matches.  If
     * -1 is provided for direction then every direction matches.
     */
    public ItemReferenceIterator(int referenceTypeMask, int direction)
    {
      this.referenceTypeMask_ = referenceTypeMask;
      this.direction_         = direction;
      // Primes next_ so that hasNext gives the right answer before the first next call.
      reset();
    }
    
    @Override
    public final boolean hasNext()
    {
      return (next_ != null);
    }
    
    @Override
    public final Reference next()
    {           
      Reference ret = next_;
      findNext();
      return ret;
    }
    
    @Override
    public final ReferenceIterator copy()
    { 
      // The copy starts again from the first matching reference, not from this iterator's current
      // position.
      return new ItemReferenceIterator(referenceTypeMask_, direction_);
    }
    
    private final void findNext()
    { 
      next_  = null;
      
      // Reads refs.size() on every pass, so a reference added after the iterator was made is still
      // reached if the iterator has not yet passed its position.
      while (next_ == null && curindex_ < refs.size())
      {            
        next_ = refs.get(curindex_++);
        
        // A reference is kept only if both ANDs are nonzero; for example, direction 3 with a
        // reference direction of 2 gives 2 and passes, while direction 1 gives 0 and skips it.
        if ((direction_ & next_.getDirection()) == 0 
          ||(referenceTypeMask_ & next_.getType().getType()) == 0)
        {
          next_ = null;
        }
      }
    }
    
    @Override
    public final void reset()
    { 
      curindex_ = 0;
      findNext();
    }
  }

  private final int                itemId;
  private final List<Reference>    refs  = new ArrayList<>();  
  
  private final List<ReferenceType> types = new ArrayList<ReferenceType>();
  
  public ItemReferenceSet_(int itemId)
  {
    this.itemId = itemId;
  }

  @Override
  public final String toString()
  {
    return "references for "+itemId;
  }
  
  @Override
  public boolean hasReferences()
  {
    if(CollectionsUtil.isNullOrEmpty(refs))
      return false;
    return true;
  }

  @Override
  public List<? extends ReferenceType> getTypes()
  {
    return Collections.unmodifiableList(types);
  }

  @Override
  public ReferenceIterator getReferences(int referenceTypeMask, int direction)
  {
    return new ItemReferenceIterator(referenceTypeMask, direction);
  }

  @Override
  public ReferenceIterator getCommentReferences(int direction)
  {
    throw new NotQuiteImplementedException();
  }

  @Override
  public ReferenceIterator getReferences(String verb, int direction)
  {
    ReferenceIterator iter = new ItemReferenceIterator(-1, direction);
    // Returns the shared empty iterator when no reference matches the direction at all; otherwise
    // the name filter wraps an iterator that accepts every type.
    return iter.hasNext() 
     ? new FilterByNameReferenceIterator(verb, iter)
     : ReferenceIterator.EMPTY_REFERENCE_ITERATOR;
  }
  
  @Override
  public final ReferenceIterator getAllReferences()
  {
    // both directions
    return new ItemReferenceIterator(-1, 3);
  }
  
  final void addReference(Reference ref)
  {
    final ReferenceType type = ref.getType();
    // Keeps each type once, in first-seen order, as judged by equals; refs itself keeps
    // duplicates.
    if(!types.contains(type))
      types.add(type);
    refs.add(ref);
  }
}
