package core.traction.journal.admin.event;

import com.tractionsoftware.commons.util.CollectionsUtil;

import core.traction.Engine;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 
 * Abstract implementation of an {@link AdminEventManager}.
 * On notification, listeners registered for the "*" key, for the exact
 * property name and for any matching prefix are all invoked.
 * 
 * @param <D> - callback data parameter
 * @param <E> - the event source 
 * @param <L> - the change listener type
 */
public abstract class AbstractAdminEventManager<D, E, L extends PropertyChangeListener<D, E>>
    implements AdminEventManager<D, E> {

    /**
     * Listeners registered through addChangeListener, whether or not they named any properties.
     * Copy-on-write, so notify loops iterate a snapshot while others register.
     */
    private final Set<L> changeListeners = new CopyOnWriteArraySet<>();
    /**
     * Keyed by exact property name; the "*" key holds listeners for every property. Each set keeps
     * registration order, drops duplicates and is copy-on-write, so notify can copy it while
     * others register.
     */
    private final Map<String, Set<PropertyChangeListener<D, E>>> name2listeners = new ConcurrentHashMap<>();
    /**
     * Keyed by prefix with the trailing "*" removed, so "foo*" is stored under "foo".
     */
    private final Map<String, Set<PropertyChangeListener<D, E>>> prefix2listeners = new ConcurrentHashMap<>();

    /**
     * Registers a listener for a specific property or all property changes.
     * 
     * If an element added to this collection ends with an * character then
     * it is treated as a prefix, and any property that starts with the prefix
     * will generate a callback event.
     * 
     * For example, "foo*" will match property "foobar" and property "fooey" etc.
     * 
     * Duplicates are ignored.
     */
    @Override
    public final void addPropertyChangeListener(final String name, final PropertyChangeListener<D, E> listener) {
        getListenersSetForAdd(name).add(listener);
    }

    /**
     * Returns true if there is a listener that will be notified of a particular
     * property change.
     */ 
    @Override
    public final boolean hasPropertyChangeListener(final String propertyName) {
        // A null name asks whether any listener of any kind exists, including ones in
        // changeListeners only.
        if (propertyName == null) {
            // any is sufficient
            if (CollectionsUtil.isNullOrEmpty(changeListeners) 
                    && name2listeners.isEmpty() && prefix2listeners.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } else {
            // check for a wildcard
            if (!CollectionsUtil.isNullOrEmpty(name2listeners.get(NAME_WILDCARD))) {
                return true;
            }
            
            // check for an exact match
            if (!CollectionsUtil.isNullOrEmpty(name2listeners.get(propertyName))) {
                return true;
            }

            // check for prefixes
            for(Map.Entry<String, Set<PropertyChangeListener<D, E>>> e : prefix2listeners.entrySet()) {
                if (propertyName.startsWith(e.getKey())) {
                    return true;
                }
            }
            
            return false;
        }

    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final void notifyPropertyChange(
            final E source, final PropertyChangeEvent<D> event) {
        // Engine (=cluster node) is in principal migration (i.e. running backfill), so its
        // journal is not on a consistent state, so suppress event notifications
        if (Engine.journal.isInPrincipalMigration()) {
            if (skipPropertyChangeNotificationDuringPrincipalMigration(source, event)) {
                return;
            }
        }
        // A listener reachable through several keys is called once, because the set has already
        // removed duplicates.
        for (PropertyChangeListener<D, E> l : getListenersSetForNotify(event.getName())) {
            l.propertyChanged(source, event);
        }

    }

    /**
     * Hook for subclasses: return true to drop the event while the journal is in principal
     * migration. The default delivers everything.
     */
    protected boolean skipPropertyChangeNotificationDuringPrincipalMigration(final E source,
            final PropertyChangeEvent<D> event) {
        return false;
    }

    protected final void addChangeListener(final Set<String> propertyNames, 
       final L listener) {
        // Added even when propertyNames is null, so the listener still gets typed callbacks and
        // null-name flushes.
        changeListeners.add(listener);
        if (propertyNames != null) {
            for (String name : propertyNames) {
                addPropertyChangeListener(name, listener);
            }
        }
    }

    /**
     * Read-only view. Iteration sees a snapshot of the copy-on-write set.
     */
    protected final Iterable<L> getChangeListeners() {
        return Collections.unmodifiableSet(changeListeners);
    }
    
    private final Collection<PropertyChangeListener<D, E>> getListenersSetForAdd(final String propertyName) {
        Objects.requireNonNull(propertyName, "property name");
        String useKey;
        Map<String, Set<PropertyChangeListener<D, E>>> useMap;
        // a trailing "*" (other than the bare wildcard) marks a prefix registration
        if (propertyName.endsWith(NAME_WILDCARD) && propertyName.length() > 1) {
            useKey = propertyName.substring(0, propertyName.length() - 1);
            useMap = prefix2listeners;
        } else {
            useKey = propertyName;
            useMap = name2listeners;
        }
        return useMap.computeIfAbsent(useKey, 
            (k) -> { return new CopyOnWriteArraySet<PropertyChangeListener<D, E>>(); });
  
    }
   
    private final Iterable<PropertyChangeListener<D, E>> getListenersSetForNotify(final String propertyName) {
        // A null event name is a flush and reaches every listener, including those registered with
        // no names.
        if (propertyName == null) {
            // Go for all listeners
            return getAllListenersForFlush();
        }
        // Collects wildcard listeners first, then exact-name, then prefix matches. The set calls
        // each listener once.
        Set<PropertyChangeListener<D, E>> ret = new  LinkedHashSet<PropertyChangeListener<D, E>>();
        CollectionsUtil.copy(name2listeners.get(NAME_WILDCARD), ret);
        CollectionsUtil.copy(name2listeners.get(propertyName), ret);
        for (Map.Entry<String, Set<PropertyChangeListener<D, E>>> e : prefix2listeners.entrySet()) {
            if (propertyName.startsWith(e.getKey())) {
                ret.addAll(e.getValue());
            }
        }
        return ret;
    }
    
    private final Iterable<PropertyChangeListener<D, E>> getAllListenersForFlush() {
        // Starts from changeListeners so listeners registered with no property names are included.
        Set<PropertyChangeListener<D, E>> all = new LinkedHashSet<>(changeListeners);
        for (Set<PropertyChangeListener<D, E>> set : name2listeners.values()) {
            all.addAll(set);
        }
        for (Set<PropertyChangeListener<D, E>> set : prefix2listeners.values()) {
            all.addAll(set);
        }
        return all;
    }

}
