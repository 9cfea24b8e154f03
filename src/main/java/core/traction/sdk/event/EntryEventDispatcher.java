/*
 * Dispatches entry events such as post, edit or erase to both the journal entry event manager and
 * the SDK listener scheduler. One shared instance exists per known type name, and getInstance maps
 * a name to its instance. dispatch either looks up the entry's date by id or takes the date from
 * the caller. It then reports the event and schedules listeners with an entry event context, the
 * entry's URL and a read check on the same entry.
 */
package core.traction.sdk.event;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.util.StringUtil;

import core.traction.Engine;
import core.traction.journal.EntryInfo;
import core.traction.journal.atom.User_;
import core.traction.journal.event.EntryEventManager;

import java.util.Date;

import tsi.sdk.Context_;
import tsi.view.URLspec;

public final class EntryEventDispatcher extends AbstractEntryEventDispatcher
{
    public static final EntryEventDispatcher       POST        = new EntryEventDispatcher("post");
    public static final EntryEventDispatcher       EDIT        = new EntryEventDispatcher("edit");
    public static final EntryEventDispatcher       RECLASSIFY  = new EntryEventDispatcher("reclassify");
    public static final EntryEventDispatcher       ERASE       = new EntryEventDispatcher("erase");
    public static final EntryEventDispatcher       EMAIL       = new EntryEventDispatcher("email");
    public static final EntryEventDispatcher       LOCK        = new EntryEventDispatcher("lock");
    public static final EntryEventDispatcher       UNLOCK      = new EntryEventDispatcher("unlock");
    public static final EntryEventDispatcher       PUBLISH     = new EntryEventDispatcher("publish");
    public static final EntryEventDispatcher       UNPUBLISH   = new EntryEventDispatcher("unpublish");
    public static final EntryEventDispatcher       HIDE        = new EntryEventDispatcher("hide");
    public static final EntryEventDispatcher       SHOW        = new EntryEventDispatcher("show");

    /**
     * Matching is exact and case-sensitive: "post" returns POST, while "Post" or "delete" end in
     * IllegalArgumentException. A known name always yields the shared instance, never a new one.
     */
    public static final EntryEventDispatcher getInstance(String eventType)
    {
        StringUtil.checkNotBlankX(eventType, "entry event type");
        
        switch (eventType)
        {
            case "post": return POST;
            case "edit": return EDIT;
            case "reclassify": return RECLASSIFY;
            case "erase": return ERASE;
            case "email": return EMAIL;
            case "lock": return LOCK;
            case "unlock": return UNLOCK;
            case "publish": return PUBLISH;
            case "unpublish": return UNPUBLISH;
            case "hide": return HIDE;
            case "show": return SHOW;
            default:throw new IllegalArgumentException("Unknown entry event type '" + eventType + "'.");
        }
    }
    
    /**
     * Public, so callers can create dispatchers for other type names; getInstance never returns
     * those.
     */
    public EntryEventDispatcher(String eventType)
    {
        super(eventType);
    }

    public final void dispatch(Context context, TractionId id)
    {
        EntryInfo<?, ?, ?, ?, ?, ?, ?> entryInfo;

        // Any lookup failure is rethrown as IllegalArgumentException naming the entry id, with the
        // original exception kept as the cause.
        try
        {
            entryInfo = Engine.meta.getEntryInfo(id.getFqid(), false);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Failed to look find entry " + id + " in order to generate SDK events.", e);
        }

        // Delegates so that both overloads report and schedule in the same way; only where the
        // date comes from differs.
        dispatch(context, id, entryInfo.getDate());
    }

    public final void dispatch(Context context, TractionId id, Date entryDate)
    {
        Context_ ctx = (Context_)context;

        User_ authorUser = ctx.user();
        // The entry event manager is told before any SDK listener is scheduled.
        EntryEventManager.dispatchEntryEvent(this.eventType, id, authorUser, entryDate);

        URLspec url = new URLspec();
        url.setUserContext(ctx.getUserContext());

        // The confirmation check is built from the same id as the context, so each listener user
        // is vetted by checkReadX on this entry.
        SdkEventManager.getInstance().scheduleListeners(
            ctx,
            EventContext_.forEntryEvent(this.eventType, id, entryDate, authorUser),
            url.getUrlgen().singleEntry(id),
            getConfirmationCheck(id));
    }
}
