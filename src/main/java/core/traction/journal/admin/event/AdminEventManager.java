package core.traction.journal.admin.event;

/**
 * Base class for objects that manage writable admin events.
 *
 * @param <D> The callback data parameter type.
 * @param <S> The event source type.
 */
public interface AdminEventManager<D, S> {

    /** All changes.  Always must use "*" for the wildcard. */
    public static final String NAME_WILDCARD = "*";
    
    /**
     * Registers a listener for a specific property or all property changes.
     */
    public void addPropertyChangeListener(String name, PropertyChangeListener<D, S> listener);
    
    /**
     * Returns true if there is a listener that will be notified of a particular
     * property change.
     */ 
    public boolean hasPropertyChangeListener(String name);
    
    /**
     * Fires the event using the given name and value.
     */
    public void notifyPropertyChange(S source, PropertyChangeEvent<D> event);
    
}
