/*
 * Supplies Function objects that turn query results into Entry_ objects, one creator class per
 * kind of entry request. Each creator captures a JournalRequest_. Its apply reads the result's
 * fqid and loads the underlying entry with the creator's read flags, which are 7 by default and 4
 * for exact. It then builds the Entry_ through the factory method that matches the request kind.
 * Overloads that take a request object pass on its original journal request, and every creator
 * uses the journalInfo held by the superclass.
 */
package tsi.sdk;

import com.bralatix.sdk.EntryOutOfRangeException;
import com.bralatix.sdk.TractionRuntimeException;

import core.traction.sdk.EntryResult;
import core.traction.sdk.LabelsQueryImpl;
import core.traction.sdk.SimplestEntryResult;

import java.util.Objects;
import java.util.function.Function;

import tsi.admin.TsiDbJournalInfo;
import tsi.atom.TsiDbLabelName;
import tsi.entry;

public final class DefaultTsiDbEntryCreators extends TsiDbEntryCreators
{
	/**
	 * Subclasses supply toStringRequestName and may override getReadFlags and createEntry; apply
	 * fixes the load-then-wrap order.
	 */
	private abstract class AbstractEntryCreator<R extends EntryResult> implements Function<R, Entry_>
	{
		protected final JournalRequest_ jreq;
		
		protected AbstractEntryCreator(final JournalRequest_ jreq)
		{
			this.jreq = jreq;
		}
		
		@Override
		public final String toString()
		{
			// For example, an exact creator prints "Entry_ creator for exact request".
			return "Entry_ creator for " + toStringRequestName() + " request";
		}
		
		@Override
		public final Entry_ apply(final R result)
		{
			final long fqid = result.getFqid();
			final entry msg;
			try
			{
				msg = createTsiDbEntry(result, fqid);
			}
			catch (EntryOutOfRangeException e)
			{
				// Function.apply cannot throw checked exceptions, so the load failure is rethrown
				// unchecked with the fqid in the message.
				throw new TractionRuntimeException("There was an unexpected problem loading the entry " + fqid, e);
			}
			return createEntry(result, msg);
		}
		
		protected abstract String toStringRequestName();
		
		private final entry createTsiDbEntry(final R result, final long fqid) throws EntryOutOfRangeException
		{
			return Entry_.getEntry(fqid, getReadFlags(), jreq);
		}
		
		/**
		 * Only the exact creator overrides this default.
		 */
		protected int getReadFlags()
		{
			return 7;
		}
		
		protected Entry_ createEntry(final R result, final entry msg)
		{
			// The default wraps the entry with forNormal, using only the result's fqid and the
			// enclosing instance's journalInfo.
			return Entry_.forNormal(journalInfo, result.getFqid(), msg, jreq);
		}
	}
	
	/**
	 * Uses every default: read flags 7 and forNormal.
	 */
	private final class NormalEntryCreator extends AbstractEntryCreator<SimplestEntryResult>
	{
		private NormalEntryCreator(final JournalRequest_ jreq)
		{
			super(jreq);
		}
		
		@Override
		protected final String toStringRequestName()
		{
			return "normal";
		}
	}
	
	/**
	 * Differs from the normal creator only in loading with read flags 4.
	 */
	private final class ExactEntryCreator extends AbstractEntryCreator<SimplestEntryResult>
	{
		private ExactEntryCreator(final JournalRequest_ jreq)
		{
			super(jreq);
		}
		
		@Override
		protected final String toStringRequestName()
		{
			return "exact";
		}
		
		@Override
		protected final int getReadFlags()
		{
			return 4;
		}
	}
	
	private final class UpdatedEntryCreator extends AbstractEntryCreator<TsiDbUpdatedEntryResult>
	{
		private UpdatedEntryCreator(final JournalRequest_ jreq)
		{
			super(jreq);
		}
		
		@Override
		protected final String toStringRequestName()
		{
			return "updated";
		}
		
		@Override
		protected final Entry_ createEntry(final TsiDbUpdatedEntryResult result, final entry msg)
		{
			// Passes the whole updated result to forUpdated instead of just its fqid.
			return Entry_.forUpdated(journalInfo, result, msg, jreq);
		}
	}
	
	private final class LabeledEntryCreator extends AbstractEntryCreator<SimplestEntryResult>
	{
		/**
		 * The labels query is kept so each built entry can be tied to it through forLabels.
		 */
		private final LabelsQueryImpl<TsiDbLabelName> query;
		
		private LabeledEntryCreator(final JournalRequest_ jreq, final LabelsQueryImpl<TsiDbLabelName> query)
		{
			super(jreq);
			this.query = query;
		}
		
		@Override
		protected final String toStringRequestName()
		{
			return "labeled";
		}
		
		@Override
		protected final Entry_ createEntry(final SimplestEntryResult result, final entry msg)
		{
			return Entry_.forLabels(journalInfo, result.getFqid(), msg, jreq, query);
		}
	}
	
	private final class LabelsChangedEntryCreator extends AbstractEntryCreator<TsiDbLabelsChangedEntryResult>
	{
		private LabelsChangedEntryCreator(final JournalRequest_ jreq)
		{
			super(jreq);
		}
		
		@Override
		protected final String toStringRequestName()
		{
			return "labels added/removed";
		}
		
		@Override
		protected final Entry_ createEntry(final TsiDbLabelsChangedEntryResult result, final entry msg)
		{
			// forLabelsChanged receives both the fqid and the full result with its added and
			// removed labels.
			return Entry_.forLabelsChanged(journalInfo, result.getFqid(), msg, jreq, result);
		}
	}
	
	private final class ActiveThreadsEntryCreator extends AbstractEntryCreator<TsiDbActiveThreadsEntryResult>
	{
		private ActiveThreadsEntryCreator(final JournalRequest_ jreq)
		{
			super(jreq);
		}
		
		@Override
		protected final String toStringRequestName()
		{
			return "active threads";
		}
		
		@Override
		protected final Entry_ createEntry(final TsiDbActiveThreadsEntryResult result, final entry msg)
		{
			// The active-thread result is handed to forActiveThread whole.
			return Entry_.forActiveThread(journalInfo, result, msg, jreq);
		}
	}
	
	public static final DefaultTsiDbEntryCreators createInstance(final TsiDbJournalInfo journalInfo)
	{
		// Fails at creation with a NullPointerException naming "journal info" rather than later
		// inside a creator.
		Objects.requireNonNull(journalInfo, "journal info");
		return new DefaultTsiDbEntryCreators(journalInfo);
	}
	
	private DefaultTsiDbEntryCreators(final TsiDbJournalInfo journalInfo)
	{
		super(journalInfo);
	}
	
	@Override
	public final Function<SimplestEntryResult, Entry_> getNormalEntryCreator(final TsiDbEntriesRequest<?> req)
	{
		// Each call returns a new creator bound to the request's original journal request.
		return getNormalEntryCreator(req.getOriginalJournalRequest());
	}
	
	@Override
	public final Function<SimplestEntryResult, Entry_> getNormalEntryCreator(final JournalRequest_ jreq)
	{
		return new NormalEntryCreator(jreq);
	}

	@Override
	public final Function<SimplestEntryResult, Entry_> getExactEntryCreator(final TsiDbEntriesRequest<?> req)
	{
		return getExactEntryCreator(req.getOriginalJournalRequest());
	}
	
	@Override
	public final Function<SimplestEntryResult, Entry_> getExactEntryCreator(final JournalRequest_ jreq)
	{
		return new ExactEntryCreator(jreq);
	}

	@Override
	public final Function<TsiDbUpdatedEntryResult, Entry_> getUpdatedEntryCreator(final TsiDbEntriesRequest<?> req)
	{
		return getUpdatedEntryCreator(req.getOriginalJournalRequest());
	}
	
	@Override
	public final Function<TsiDbUpdatedEntryResult, Entry_> getUpdatedEntryCreator(final JournalRequest_ jreq)
	{
		return new UpdatedEntryCreator(jreq);
	}

	@Override
	public final Function<SimplestEntryResult, Entry_> getLabeledEntryCreator(final TsiDbLabeledRequest req, final LabelsQueryImpl<TsiDbLabelName> query)
	{
		return getLabeledEntryCreator(req.getOriginalJournalRequest(), query);
	}

	@Override
	public final Function<SimplestEntryResult, Entry_> getLabeledEntryCreator(final JournalRequest_ jreq, final LabelsQueryImpl<TsiDbLabelName> query)
	{
		return new LabeledEntryCreator(jreq, query);
	}

	@Override
	public final Function<TsiDbLabelsChangedEntryResult, Entry_> getAddedRemovedEntryCreator(final JournalRequest_ jreq)
	{
		// Unlike the other kinds, this kind offers only the JournalRequest_ overload here.
		return new LabelsChangedEntryCreator(jreq);
	}
	
	@Override
	public final Function<TsiDbActiveThreadsEntryResult, Entry_> getActiveThreadEntryCreator(final TsiDbEntriesRequest<TsiDbActiveThreadsEntryResult> req)
	{
		return getActiveThreadEntryCreator(req.getOriginalJournalRequest());
	}
	
	@Override
	public final Function<TsiDbActiveThreadsEntryResult, Entry_> getActiveThreadEntryCreator(final JournalRequest_ jreq)
	{
		return new ActiveThreadsEntryCreator(jreq);
	}
}
