/*
 * Reports the before_erase event for an entry. dispatch first tells the entry event manager, then
 * schedules SDK listeners with an entry event context, a listener URL and a read check on the
 * entry. The acting user is the author, and the current time is the event date.
 */
package core.traction.sdk.event;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.props.NativeTypeConversion;

import core.traction.journal.atom.User_;
import core.traction.journal.event.EntryEventManager;

import java.util.Date;

import tsi.sdk.Context_;
import tsi.view.URLspec;

public final class BeforeEraseEntryEventDispatcher extends AbstractEntryEventDispatcher
{
    public BeforeEraseEntryEventDispatcher(String eventType)
    {
        super(eventType);
    }

    /**
     * Shared instance built through the private constructor, so its type is always "before_erase".
     */
    public static final BeforeEraseEntryEventDispatcher BEFORE_ERASE = new BeforeEraseEntryEventDispatcher();

    /**
     * Appends userid and exact (the flag rendered by NativeTypeConversion.booleanToString) to the
     * plain single-entry URL.
     */
    private static final String getUrl(Context_ ctx, TractionId id, boolean exactVersion)
    {
        URLspec url = new URLspec();
        url.setUserContext(ctx.getUserContext());

        return url.getUrlgen().singleEntryPlain(id)
            + "&userid=" + ctx.getUser().getId()
            + "&exact=" + NativeTypeConversion.booleanToString(exactVersion);
    }

    private BeforeEraseEntryEventDispatcher()
    {
        super("before_erase");
    }

    public final void dispatch(Context context, TractionId id, boolean exactVersion)
    {
        // Any Context that is not a Context_ fails here with ClassCastException.
        Context_ ctx = (Context_)context;

        User_ authorUser = ctx.user();
        // Uses the current time as the event date, whereas EntryEventDispatcher can take the date
        // from the stored entry.
        Date entryDate = new Date();
        EntryEventManager.dispatchEntryEvent(this.eventType, id, authorUser, entryDate);

        SdkEventManager.getInstance().scheduleListeners(
            ctx,
            EventContext_.forEntryEvent(this.eventType, id, entryDate, authorUser),
            getUrl(ctx, id, exactVersion),
            getConfirmationCheck(id));
    }
}
