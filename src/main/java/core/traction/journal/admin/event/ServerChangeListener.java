package core.traction.journal.admin.event;

import tsi.sdk.Server_;

/** Told of server setting changes. */
public interface ServerChangeListener<D> extends PropertyChangeListener<D, Server_> {
}
