package core.traction.journal.admin.event;

import core.traction.journal.atom.LabelName_;

import java.util.Set;

/**
 * 
 * Interface representing a manager for label events
 * 
 * @param D - generic parameter of callback data type
 * @param L - generic parameter of Label 
 */
public interface LabelEventManager<D, L extends LabelName_> extends AdminEventManager<D, L> {
    
    /**
     * Registers a listener for label-wide changes.
     */
    public void addLabelChangeListener(Set<String> propertyNames, LabelChangeListener<D, L> listener);

    /**
     * Notifies listeners for active status change of a label.
     */
    public void notifyLabelActiveChange(L source, LabelActiveChangeEvent<D> e);

}
