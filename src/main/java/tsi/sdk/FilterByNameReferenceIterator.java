/*
 * Wraps a reference iterator and yields only references whose type verb equals the given verb,
 * looking one match ahead so hasNext is just a null check.
 */
package tsi.sdk;

import com.bralatix.sdk.Reference;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.iter.AbstractReferenceIterator;
import com.bralatix.sdk.iter.ReferenceIterator;

public final class FilterByNameReferenceIterator extends AbstractReferenceIterator
{
	private final ReferenceIterator wrap;
	private final String verb;
	/**
	 * Prefetched next match; null once the wrapped iterator has no more matching references.
	 */
	private Reference next;
	
	public FilterByNameReferenceIterator(String verb, ReferenceIterator wrap)
	{
		this.wrap = wrap;
		this.verb = verb;
		next = findNext();
	}

	@Override
	public boolean hasNext()
	{
		return next != null;
	}

	/**
	 * Returns null rather than throwing when nothing remains.
	 */
	@Override
	public Reference next()
	{
		Reference ret = next;
		next = findNext();
		return ret;
	}

	@Override
	public ReferenceIterator copy()
	{
		return new FilterByNameReferenceIterator(verb, wrap.copy());
	}
	
	private final Reference findNext()
	{
		Reference ret = null;
		while (wrap.hasNext())
		{				
			Reference cur = wrap.next();
			ReferenceType type = cur.getType();
			// Calling equals on the verb makes a null type verb count as non-matching.
			if (verb.equals(type.getVerb()))
			{
				ret = cur;
				break;
			}
		}
				
		return ret;
	}

	/**
	 * Prefetches again after the rewind, since the old lookahead belonged to the previous pass.
	 */
	@Override
	public void reset()
	{
		wrap.reset();
		next = findNext();
	}
	

}
