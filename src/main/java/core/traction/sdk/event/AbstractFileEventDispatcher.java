/*
 * Gives file event dispatchers a confirmation check that lets a listener run as a user only when
 * checkFileQ with READ on the path passes for that user.
 */
package core.traction.sdk.event;

import com.bralatix.sdk.admin.Permission;

abstract class AbstractFileEventDispatcher extends AbstractEventDispatcher
{
    public AbstractFileEventDispatcher(String eventType)
    {
        super(eventType);
    }

    protected final RunListenerAsUserConfirmationCheck getConfirmationCheck(String filePath)
    {
        return new SimpleRunListenerAsUserConfirmationCheck((security) -> security.checkFileQ(filePath, Permission.READ));
    }
}
