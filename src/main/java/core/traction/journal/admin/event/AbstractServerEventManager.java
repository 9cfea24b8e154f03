package core.traction.journal.admin.event;

import java.util.Set;

import tsi.sdk.Server_;

/**
 * Class specific for server event manager
 * 
 */
public class AbstractServerEventManager<D>
    extends AbstractAdminEventManager<D, Server_, ServerChangeListener<D>>
        implements ServerEventManager<D> {
   
    /**
     * Registers a listener for server-wide changes.
     */
    @Override
    public void addServerChangeListener(final Set<String> propertyNames,
            final ServerChangeListener<D> listener) {
        // There is no migration override here, so server property changes are delivered even
        // during principal migration.
        addChangeListener(propertyNames, listener);
    }
}
