package core.traction.journal.admin.event;

import java.util.Set;

import tsi.sdk.Server_;

/**
 * Defines the contract for server event manager.
 * 
 */
public interface ServerEventManager<D> extends AdminEventManager<D, Server_> {
   
    /**
     * Registers a listener for server-wide changes.
     */
    public void addServerChangeListener(Set<String> propertyNames, ServerChangeListener<D> listener);

}
