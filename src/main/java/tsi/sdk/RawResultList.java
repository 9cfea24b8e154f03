/*
 * Holds one result list: the long values to iterate, a long-to-long map beside them and a sort
 * order code; only results must be non-null.
 */
package tsi.sdk;

import java.util.Map;
import java.util.Objects;

public final class RawResultList
{
  public final Iterable<Long>     results;
  public final Map<Long,Long>     resultsHash;
  
  public final int sortOrder;
  
  public RawResultList(Iterable<Long> results, Map<Long, Long> resultsHash, int sortOrder)
  {
    super();
    Objects.requireNonNull(results, "results");
    this.results = results;
    this.resultsHash = resultsHash;
    this.sortOrder = sortOrder;
  }

}
