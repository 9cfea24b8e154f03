/*
 * Bundles an event context and its listener run check with the headers and base URL for a listener
 * task request.
 */
package core.traction.sdk.event;

import com.bralatix.sdk.event.EventContext;
import com.tractionsoftware.http.client.wrappers.HttpHeaderCollection;

public interface EventData
{
    public EventContext getEventContext();
    public RunListenerAsUserConfirmationCheck getConfirmationCheck();

    public HttpHeaderCollection getListenerTaskRequestHeaders();
    public String getListenerTaskRequestBaseUrl();
}
