/*
 * Gives entry event dispatchers a confirmation check that lets a listener run as a user only when
 * checkReadX on the entry id passes for that user.
 */
package core.traction.sdk.event;

import com.bralatix.sdk.TractionId;

import core.traction.sdk.security.PermissionsTestModerationMode;

abstract class AbstractEntryEventDispatcher extends AbstractEventDispatcher
{
    public AbstractEntryEventDispatcher(String eventType)
    {
        super(eventType);
    }

    protected final RunListenerAsUserConfirmationCheck getConfirmationCheck(TractionId id)
    {
        return new SimpleRunListenerAsUserConfirmationCheck((security) -> security.checkReadX(id, PermissionsTestModerationMode.PERMISSION));
    }
}
