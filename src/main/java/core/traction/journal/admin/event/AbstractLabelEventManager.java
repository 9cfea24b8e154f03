/*
 * Label event manager: label change listeners join the base class's property routing, and label
 * active-status changes are pushed directly to every registered label listener.
 */
package core.traction.journal.admin.event;

import core.traction.journal.atom.LabelName_;

import java.util.Set;

/**
 * 
 * Class representing a manager for label events.
 */
public class AbstractLabelEventManager<D, L extends LabelName_>
extends AbstractAdminEventManager<D, L, LabelChangeListener<D, L>>
implements LabelEventManager<D, L> {

    /**
     * {@inheritDoc }
     */
    @Override
    public void addLabelChangeListener(final Set<String> propertyNames, final LabelChangeListener<D, L> listener) {
        addChangeListener(propertyNames, listener);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void notifyLabelActiveChange(L source, LabelActiveChangeEvent<D> e) {
        // Visits every listener added through addLabelChangeListener, in registration order,
        // whatever property names it gave, even none.
        for (LabelChangeListener<D, L> listener : getChangeListeners()) {
            listener.activeChanged(source, e);
        }
    }

}
