/*
 * Builds the list of references shown as the comment thread of one entry, filtered and
 * de-duplicated. createInstance takes the user's comment reference bitmask (with 0x80 always
 * added) and allowed custom type names, reads the entry's references in one direction, and gives
 * later entry loads a copy of the journal request with search turned off. getOrLoadList walks that
 * iterator once and keeps each candidate that belongsInThread accepts, keyed by the TractionId
 * from key(). When a type-32 reference survives, e-mail references already covered by comment
 * parents are removed. build wraps the cached list in a CollectionReferenceIterator with the
 * source's main type.
 */
package tsi.sdk;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.bralatix.sdk.EntryOutOfRangeException;
import com.bralatix.sdk.Reference;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.iter.CollectionReferenceIterator;
import com.bralatix.sdk.iter.ReferenceIterator;
import com.bralatix.sdk.util.log.Debug;

import core.traction.journal.atom.data.UserDataInterpreter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SequencedCollection;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import tsi.atom.TsiDbTractionId;
import tsi.entry;
import tsi.journal.TsiDbEntryInfo;
import tsi.view.XRefSet;

final class CustomCommentReferences
{
	static final CustomCommentReferences createInstance(final Entry_ entry, final int direction)
	{
		final UserDataInterpreter userData = entry.ctx().user().getUserDataInterpreter();
		final int mask = getCommentsBitmask(userData);
		return createInstance(entry, entry.getReferences().getReferences(mask, direction), userData.getCommentCustomReferenceTypes());
	}
	
	static final CustomCommentReferences createInstance(final Entry_ entry, final ReferenceIterator wrap, final Set<String> allowedCustomTypeNames)
	{
		// Related entries are loaded through this copied request, so turning search off does not
		// touch the entry's own request object.
		final JournalRequest_ localJReq = entry.getJournalRequest().copy();
		localJReq.setSearchActive(false);		
		return new CustomCommentReferences(entry, localJReq, wrap, allowedCustomTypeNames);
	}
	
	private static final int getCommentsBitmask(final UserDataInterpreter userData)
	{
		int mask = userData.getCommentReferenceTypeBitmask();
		// OR-ing sets bit 0x80 whatever the user's mask holds; a mask of 0x05 becomes 0x85.
		mask |= 0x80;
		return mask;
	}
	
	private final Entry_ entry;
	private final ReferenceIterator wrap;
	private final Set<String> allowedCustomTypeNames;
	private final JournalRequest_ localJReq;
	/**
	 * Null until the first build; after that the same list is returned, so later changes to the
	 * references are not seen.
	 */
	private List<Reference> list;
	
	private CustomCommentReferences(final Entry_ entry, final JournalRequest_ localJReq, final ReferenceIterator wrap, final Set<String> allowedCustomTypeNames)
	{
		this.entry = entry;
		this.localJReq = localJReq;
		this.wrap = wrap;
		// Guava's union view means the standard comment reference types are always allowed
		// alongside the user's custom names.
		this.allowedCustomTypeNames = Sets.union(allowedCustomTypeNames, ReferenceType.getStandardCommentReferenceTypes());
	}
	
	public final ReferenceIterator build()
	{
		return new CollectionReferenceIterator(getOrLoadList(), wrap.getMainType());
	}
	
	static final TractionId key(final Reference candidate)
	{
		// Incoming references are keyed by their own TractionId and outgoing ones by their target
		// id.
		return candidate.isIncoming()?candidate.getTractionId():candidate.getTargetId();
	}
	
	private final List<Reference> getOrLoadList()
	{	
		if (list == null)
		{
			// Rewinds the iterator so the scan starts from the first reference even if it was
			// consumed before.
			wrap.reset();
			final LinkedHashMap<TractionId, Reference> loaded = new LinkedHashMap<>();
			boolean hasEmails = false;
			while (wrap.hasNext())
			{
				final Reference candidate = wrap.next();
				if (belongsInThread(candidate))
				{
					final TractionId key = key(candidate);					
					// type 32 marks an e-mail reference
					if (!hasEmails && candidate.getType().getType() == 32)
					{
						hasEmails = true;
					}						
					// putIfAbsent keeps the first reference seen per key, so duplicates pointing
					// at the same entry collapse and the iteration order is preserved.
					loaded.putIfAbsent(key, candidate);
				}
			}
			if (hasEmails)
			{				
				// Pruning runs only when at least one type-32 reference was kept, which also
				// guarantees the collection is non-empty.
				list = removeRedundantEmails(loaded.sequencedValues());
			}
			else
			{
				list = ImmutableList.copyOf(loaded.values());
			}
		}
		return list;
	}
	
	private final entry getOtherMsg(final Reference candidate) throws EntryOutOfRangeException
	{
		// An outgoing reference resolves to this entry's own message; an incoming one loads the
		// source entry by fqid with read flags 7 through the local request.
		return candidate.isOutgoing()?entry.getMsg():Entry_.getEntry(candidate.getTractionId().getFqid(), 7, localJReq);
	}
	
	private final boolean belongsInThread(final Reference candidate)
	{		
		final ReferenceType rType = candidate.getType();
		final int typeCode = rType.getType();
		// A type-32 reference is kept unless the message on the other side has entry type 5; an
		// incoming one whose source cannot be loaded is dropped.
		if (typeCode == 32)
		{
			if (candidate.isIncoming())
			{				
				try
				{
					return getOtherMsg(candidate).getEntryType() != 5;
				}
				catch (final EntryOutOfRangeException eore) 
				{
					return false;
				}
			}
			else
			{
				return entry.getMsg().getEntryType() != 5;
			}
		}
		else if (typeCode == 1)
		{
			// Type-1 references are kept only when their verb is allowed; "replies" must also pass
			// the header check below.
			final String rtName = rType.getVerb();
			final boolean allowed = allowedCustomTypeNames.contains(rtName);
			if (allowed && "replies".equals(rtName))
			{
				try
				{
					return isReplyToThisEntry(candidate);
				}
				catch (EntryOutOfRangeException e)
				{
					Debug.logWarning(Debug.sdk, e, candidate.getTractionId() + " that supposedly references or is referenced by " + entry.getTractionId() + " actually doesn't exist.");
					// A reply whose other entry is missing is logged and still kept, since allowed
					// is true here.
					return allowed;
				}
			}
			return allowed;
		}
		else
		{
			// Any other reference type is included.
			return true;
		}
	}
	
	private final boolean isReplyToThisEntry(final Reference candidate) throws EntryOutOfRangeException
	{		
		final TsiDbEntryInfo replyTargetEntry;
		if (candidate.isOutgoing())
		{
			// For an outgoing reference the Message-ID is read from the entry at the candidate's
			// TractionId; otherwise from this entry.
			replyTargetEntry = getEntryInfo(candidate.getTractionId());
		}
		else
		{
			replyTargetEntry = entry.tsiDbEntryInfo();
		}
		
		final String messageID = replyTargetEntry.getEmailHeaders().getHeader("Message-ID");
		if (messageID == null)
		{
			// Target has no Message-ID, so the reply is accepted as is.
			return true;
		}
		
		final TsiDbEntryInfo replyMsg = getOtherMsg(candidate).createEntryInfo();
		
		if (replyMsg.isErased())
		{
			// erased replies are ignored
    		return false;
		}		
		// trimToNull makes blank headers count as absent; "  <a@x> " trims to "<a@x>" and then
		// equals a Message-ID of "<a@x>".
		final String inReplyTo = StringUtils.trimToNull(replyMsg.getEmailHeaders().getHeader("In-Reply-To"));
		if (inReplyTo == null)
		{
			// Fall back to the References header.
			final String referenceMessageIDs = StringUtils.trimToNull(replyMsg.getEmailHeaders().getHeader("References"));
			if (referenceMessageIDs == null)
			{
				return false;
			}
			else
			{
    			// Only a match at the end of the References list counts.
    			return referenceMessageIDs.endsWith(messageID);
			}
		}
		else
		{
    		return messageID.equals(inReplyTo);
		}
	}
	
	private final List<Reference> removeRedundantEmails(final SequencedCollection<Reference> loaded)
	{
		// The direction is taken from the first reference, since all references here came from one
		// directional query.
		if (loaded.getFirst().isOutgoing())
		{
			return removeRedundantEmailsForOutgoing(loaded);
		}
		else
		{
			return removeRedundantEmailsForIncoming(loaded);
		}
	}
	
	/**
	 * For each type-32 reference, the target entry is loaded and the fqids of its outgoing comment
	 * references are collected. An e-mail is dropped when any of those parents is itself the
	 * target of another kept e-mail. With e-mails to 10 and 20, where 20's comment parents include
	 * 10, only the e-mail to 10 stays. A target that fails to load gets an empty parent list and
	 * is kept.
	 */
	private final List<Reference> removeRedundantEmailsForOutgoing(final SequencedCollection<Reference> loaded)
	{
		final List<Reference> keepers = new ArrayList<Reference>();		
		final List<Long> emailTargetFQIDs = new ArrayList<Long>();
		final Map<Long, List<Long>> targetFQID2commentParentFQIDs = new HashMap<Long, List<Long>>();		
		for (final Reference r : loaded)
		{
			if (r.getType().getType() == 32)
			{				
				final long targetFQID = r.getTractionId().getFqid();
				emailTargetFQIDs.add(targetFQID);				
				final List<Long> commentParentFQIDs = new ArrayList<Long>();				
				try
				{					
					final Entry_ targetEntry = Entry_.createInstance(entry.getJournalInfo(), (TsiDbTractionId)r.getTractionId(), Entry_.getEntry(targetFQID, 7, localJReq), localJReq);
					final ReferenceIterator displayComments = targetEntry.getOutgoingCommentReferences();
					while (displayComments.hasNext())
					{
						commentParentFQIDs.add(displayComments.next().getTractionId().getFqid());
					}					
				}
				catch (final EntryOutOfRangeException eore)
				{
					Debug.logInfo(Debug.sdk, eore, "Failed to load " + targetFQID);
				}				
				targetFQID2commentParentFQIDs.put(targetFQID, commentParentFQIDs);
			}
		}
		for (final Reference r : loaded)
		{
			if (r.getType().getType() != 32)
			{
				keepers.add(r);
			}
			else
			{
				final long targetFQID = r.getTractionId().getFqid();
				if (Collections.disjoint(emailTargetFQIDs, targetFQID2commentParentFQIDs.get(targetFQID)))
				{
					keepers.add(r);
				}				
			}
		}
		return keepers;
	}
	
	private final List<Reference> removeRedundantEmailsForIncoming(final SequencedCollection<Reference> loaded)
	{
		// Collects the fqids of this entry's own comment parents once, for use by the filter.
		final Set<Long> commentParentFqids = entry.getOutgoingCommentReferences()			
			.stream()
			.map(Reference::getTractionId)
			.mapToLong(TractionId::getFqid)
			.boxed()
			.collect(Collectors.toSet());
		return loaded
			.stream()
			.filter(getRedundantEmailsFilterForIncoming(commentParentFqids))
			.collect(Collectors.toList());
	}
	
	private final Predicate<Reference> getRedundantEmailsFilterForIncoming(final Set<Long> commentParentFqids)
	{
		return ref ->
		{
			if (ref.getType().getType() != 32)
			{
				return true;
			}
			// An e-mail is dropped when XRefSet reports an overlap between those parents and the
			// e-mail's source fqid; non-e-mail references always pass.
			return !XRefSet.hasOverlappingReferences(commentParentFqids, ref.getTractionId().getFqid(), localJReq, 4);
		};
	}
	
	private final TsiDbEntryInfo getEntryInfo(final TractionId id) throws EntryOutOfRangeException
	{
		return Entry_.getEntry(id.getFqid(), 7, localJReq).createEntryInfo();
	}
}
