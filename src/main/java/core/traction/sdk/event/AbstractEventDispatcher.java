/*
 * Holds the event type name that every dispatcher shares, and wraps a permission check as a
 * listener confirmation check. checkRunListenerAsUser runs the check against the user's own
 * security manager. Any AuthenticationException or RuntimeException it throws becomes a logged
 * veto (false) instead of an error.
 */
package core.traction.sdk.event;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.util.log.Debug;

import core.traction.journal.atom.User_;
import core.traction.sdk.security.InternalPermissionCheck;

import java.util.Objects;

abstract class AbstractEventDispatcher
{
    protected final String                    eventType;

    /**
     * Inner, non-static class, so the veto log line can name the owning dispatcher's eventType.
     */
    protected final class SimpleRunListenerAsUserConfirmationCheck implements RunListenerAsUserConfirmationCheck
    {
        private final InternalPermissionCheck check;

        SimpleRunListenerAsUserConfirmationCheck(InternalPermissionCheck check)
        {
            this.check = check;
        }

        @Override
        public final boolean checkRunListenerAsUser(User_ user)
        {
            try
            {
                this.check.checkX(user.createSecurityManager());
                return true;
            }
            catch (AuthenticationException | RuntimeException e)
            {
                Debug.event.println("Vetoed ", eventType, " listener for ", user, ": ", e.getMessage());
                return false;
            }
        }
    }

    public AbstractEventDispatcher(String eventType)
    {
        Objects.requireNonNull(eventType, "event");
        this.eventType = eventType;
    }

    @Override
    public final String toString()
    {
        // Example: EntryEventDispatcher.POST prints as
        // core.traction.sdk.event.EntryEventDispatcher:post.
        return getClass().getName() + ":" + this.eventType;
    }

    public final String getEventType()
    {
        return this.eventType;
    }
}
