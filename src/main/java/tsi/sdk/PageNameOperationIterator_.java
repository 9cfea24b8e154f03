/*
 * Iterates a list of page-name operations, turning each raw XRefNameOp into a PageNameOperation_
 * on demand. findNext advances an index over the list and, when requireStillCurrent is set, skips
 * operations whose name no longer has a current name. next returns the look-ahead value and
 * fetches the following one.
 */
package tsi.sdk;

import com.bralatix.sdk.AddPageName;
import com.bralatix.sdk.PageNameOperation;
import com.bralatix.sdk.RemovePageName;
import com.bralatix.sdk.RenamePageName;
import com.bralatix.sdk.iter.AddPageNameIterator;
import com.bralatix.sdk.iter.GenericTractionIterator;
import com.bralatix.sdk.iter.PageNameOperationIterator;
import com.bralatix.sdk.iter.RemovePageNameIterator;
import com.bralatix.sdk.iter.RenamePageNameIterator;

import java.util.List;

import tsi.view.XRefNameOp;
import tsi.view.XRefNameRemove;

public class PageNameOperationIterator_
extends GenericTractionIterator<PageNameOperation>
implements PageNameOperationIterator, AddPageNameIterator, RemovePageNameIterator, RenamePageNameIterator
{
  private final List<XRefNameOp> ops;
  private final JournalRequest_ jreq;
  private final boolean requireStillCurrent;
  private int curindex = 0;
  private PageNameOperation_ next = null;

  public PageNameOperationIterator_(List<XRefNameOp> ops, JournalRequest_ jreq, boolean requireStillCurrent)
  {
    super();
    this.ops = ops;
    this.jreq = jreq;
    this.requireStillCurrent = requireStillCurrent;
    // Loads the first kept operation so that hasNext works before any next call.
    reset();
  }

  @Override
  public PageNameOperationIterator copy()
  {
    return new PageNameOperationIterator_(ops, jreq, requireStillCurrent);
  }

  @Override
  public AddPageName nextAddPageName()
  {
    // The cast fails with ClassCastException if the upcoming operation is of another kind, so
    // callers must know what the list holds.
    return (AddPageName)next();
  }

  @Override
  public RemovePageName nextRemovePageName()
  {
    return (RemovePageName)next();
  }

  @Override
  public RenamePageName nextRenamePageName()
  {
    return (RenamePageName)next();
  }

  @Override
  public PageNameOperation next()
  {
    final PageNameOperation ret = next;
    next = findNext();
    return ret;
  }

  @Override
  public boolean hasNext()
  {
    return next != null;
  }

  private final PageNameOperation_ findNext()
  {
    PageNameOperation_ ret = null;
    while (curindex < ops.size())
    {
      final XRefNameOp ref = ops.get(curindex++);
      // Removals are always kept; any other operation is skipped when its name's current name is
      // null.
      if (requireStillCurrent 
        && !(ref instanceof XRefNameRemove) 
        && ref.getName().getCurrentName() == null)
      {
        continue;
      }
      ret = PageNameOperation_.fromXRefNameOp(ref, null, jreq);
      break;
    }
    return ret;
  }

  @Override
  public int size()
  {
    // Counts every operation in the list, including ones findNext would skip, so it can exceed the
    // number of next calls that return non-null.
    return ops.size();
  }

  @Override
  public boolean isEmpty()
  {
    return ops.isEmpty();
  }

  @Override
  public void reset()
  {
    curindex = 0;
    next = findNext();
  }

}
