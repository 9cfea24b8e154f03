/*
 * Wraps a set of long FQIDs with text describing the request behind it. Results can be combined by
 * set operations and tested one id at a time through an FqidPredicate. The combine methods return
 * new instances whose set is a Guava view and whose description nests the texts of both operands.
 */
package tsi.sdk;

import com.google.common.collect.Sets;

import core.traction.sdk.util.FqidPredicate;

import java.util.Objects;
import java.util.Set;

/**
 * A raw set of search result FQIDs, e.g. the results of a historic query.
 * One can do set operations on it and use it as an {@link FqidPredicate}.
 */
public final class RawResultSet
{
  public final Set<Long> results;

  /**
   * Describes the request that yielded {@link #results}.
   */
  private final String reqDebugStr;

  public RawResultSet(final Set<Long> results, final String reqDebugStr)
  {
    super();
    Objects.requireNonNull(results, "result set");
    this.results = results;
    // A null description becomes the default text, so reqDebugStr is never null.
    this.reqDebugStr = Objects.toString(reqDebugStr, "search results containment");
  }

  public final boolean isEmpty()
  {
    return this.results.isEmpty();
  }

  public final RawResultSet getUnionWith(final RawResultSet otherResults)
  {
    // Sets.union returns a live, unmodifiable view, so later changes to either operand's set show
    // through; the text becomes, for example, "(a ∪ b)".
    return new RawResultSet(Sets.union(this.results, otherResults.results), "("+this.reqDebugStr+" \u222A "+otherResults.reqDebugStr+")");
  }

  public final RawResultSet getIntersectionWith(final RawResultSet otherResults)
  {
    return new RawResultSet(Sets.intersection(this.results, otherResults.results), "("+this.reqDebugStr+" \u2229 "+otherResults.reqDebugStr+")");
  }

  public final RawResultSet getDifferenceFrom(final RawResultSet otherResults)
  {
    return new RawResultSet(Sets.difference(this.results, otherResults.results), "("+this.reqDebugStr+" \u2212 "+otherResults.reqDebugStr+")");
  }

  private FqidPredicate fqidPredicate;

  private final class LocalFqidPredicate extends FqidPredicate
  {
    @Override
    public final boolean test(final long fqid)
    {
      return RawResultSet.this.results.contains(fqid);
    }

    @Override
    public final String toString()
    {
      return RawResultSet.this.reqDebugStr;
    }
  }

  public final FqidPredicate asFqidPredicate()
  {
    // Created on first use and reused afterwards; it reads results and reqDebugStr from this
    // instance.
    if(this.fqidPredicate==null)
    {
      this.fqidPredicate = new LocalFqidPredicate();
    }
    return this.fqidPredicate;
  }

}
