/*
 * Collects a user's property changes over their stored Properties. Reads see pending changes
 * first. commitChanges writes the changes into the Properties in the order they were first put,
 * fires the listener events, and clears the pending map.
 */
package tsi.sdk.props;

import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.props.NativeTypeConversion;

import core.traction.journal.admin.event.PropertyChangeEvent;
import core.traction.journal.admin.event.UserActiveChangeEvent;
import core.traction.journal.atom.User_;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import tsi.admin.ServerAdmin;
import tsi.sdk.admin.AdminRecord_;

/** Changes to a user's properties, made together by commitChanges, which tells the user listeners. */
public final class UserPropChanges implements GetPutProperty {
	private final User_ user;
	private final Properties data;
	/**
	 * A null value marks a pending removal. Insertion order fixes the order of commit and of its
	 * events.
	 */
	private final Map<String, String> changes = new LinkedHashMap<>();

	public UserPropChanges(User_ user, Properties data) {
		this.user = user;
		this.data = data;
	}

	@Override
	public String getProperty(String name) {
		// containsKey, not a null check, so a pending removal reads as null instead of falling
		// back to the stored value.
		return this.changes.containsKey(name) ? this.changes.get(name) : this.data.getProperty(name);
	}

	@Override
	public Set<String> getPropertyNames() {
		// A name with a pending removal is still listed, although getProperty returns null for it.
		Set<String> names = new LinkedHashSet<>(this.data.stringPropertyNames());
		names.addAll(this.changes.keySet());
		return names;
	}

	@Override
	public void putProperty(String name, String value) {
		// A later put of the same name replaces the value but keeps the name's first position in
		// commit order.
		this.changes.put(name, value);
	}

	public void commitChanges(AdminRecord_ record) {
		var events = ServerAdmin.getUserEventManager();
		for (Map.Entry<String, String> e : this.changes.entrySet()) {
			if (e.getValue() == null) {
				this.data.remove(e.getKey());
			} else {
				this.data.setProperty(e.getKey(), e.getValue());
			}
			if (e.getKey().equals("active")) {
				// The stored value is converted to a boolean, with true as the default given to
				// the conversion.
				this.user.setActive(NativeTypeConversion.stringToBoolean(e.getValue(), true));
				// For the active key, the active-change event fires before that key's
				// property-change event.
				events.notifyUserActiveChange(this.user, new UserActiveChangeEvent<>());
			}
			events.notifyPropertyChange(this.user, new PropertyChangeEvent<>(e.getKey()));
		}
		// Cleared after the loop, so a second commit without new puts changes and fires nothing.
		this.changes.clear();
	}
}
