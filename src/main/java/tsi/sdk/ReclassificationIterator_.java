/*
 * Presents the references around one central entry as reclassifications, wrapping each reference
 * from an underlying ReferenceIterator in a Reclassification_ as it is read. Position, reset and
 * copying all delegate to that iterator. getUrl walks a copy to build a rapid-selector string of
 * the affected entries.
 */
package tsi.sdk;

import com.bralatix.sdk.Reclassification;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionUrlGenerator;
import com.bralatix.sdk.iter.AbstractReferenceIterator;
import com.bralatix.sdk.iter.ReclassificationIterator;
import com.bralatix.sdk.iter.ReferenceIterator;

import core.traction.journal.atom.TractionId_;

public class ReclassificationIterator_
extends AbstractReferenceIterator
implements ReclassificationIterator
{
  private final JournalRequest_ jreq;
  private final ReferenceIterator refs;
  private final long centerFqid;
  
  public ReclassificationIterator_(final long centerfqid, final ReferenceIterator refs, final JournalRequest_ jreq)
  {
    this.centerFqid = centerfqid;
    this.refs = refs;
    this.jreq = jreq;
    reset();
  }

  @Override
  public ReclassificationIterator copy()
  {
    return new ReclassificationIterator_(centerFqid, refs.copy(), jreq);
  }

  @Override
  public final boolean hasNext()
  {
    return refs.hasNext();
  }
  
  @Override
  public final void reset()
  {
    refs.reset();
  }

  @Override
  public final Reclassification next()
  {
    // Each reference must be a Reference_, or the cast fails.
    return new Reclassification_((Reference_)refs.next(), jreq);
  }

  @Override
  public String getUrl(TractionUrlGenerator urlgen, final TractionId leadEntry)
  {
    StringBuilder rs = new StringBuilder();
    if(leadEntry!=null)
    {
      // Without a lead entry, the string starts with a space before the first name.
      rs = new StringBuilder(leadEntry.getName());
    }
    ReclassificationIterator copy = copy();
    while(copy.hasNext())
    {
      final TractionId_ next = (TractionId_)copy.next().getTractionId();
      // Skips the center entry; for example, lead A with ids B, the center and C gives "A B C".
      if(next.fqid() == centerFqid)
        continue;
      rs.append(" ").append(next.getName());
    }
    return urlgen.rapidSelector(rs.toString());
  }
}
