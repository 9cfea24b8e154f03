/*
 * Builds the set of custom label actions from properties. Each stored action is loaded from a view
 * of the properties that has its own prefix stripped, and actions that fail to load are left out.
 * The two built-in actions are added only when the stored count is zero. Lookup returns the first
 * action whose unique id matches.
 */
package core.traction.sdk;

import com.bralatix.sdk.CustomLabelAction;
import com.bralatix.sdk.CustomLabelActionSet;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimpleProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The custom label actions stored in properties: their count under "customlabelactions", each under
 * "customlabelactions.N."; with none stored, the built-in "To Do" (id 1) and "Done" (id 2).
 */
public final class CustomLabelActionSet_ implements CustomLabelActionSet {
	private static final String KEY = "customlabelactions";
	private final List<CustomLabelAction_> actions = new ArrayList<>();

	public CustomLabelActionSet_(GetProperty props) {
		int n = SimpleProperties.loadInt(props, KEY, 0);
		for (int i = 0; i < n; i++) {
			// For i = 0 this is "customlabelactions.0.", so the action's "name" is read from
			// "customlabelactions.0.name".
			String prefix = KEY + "." + i + ".";
			CustomLabelAction_ a = new CustomLabelAction_();
			if (a.loadInstance(new GetProperty() {
				@Override
				public String getProperty(String name) {
					return props.getProperty(prefix + name);
				}

				@Override
				public Set<String> getPropertyNames() {
					// Lists only this action's keys, with the prefix removed, matching what
					// getProperty accepts.
					return props.getPropertyNames().stream().filter(p -> p.startsWith(prefix)).map(p -> p.substring(prefix.length()))
							.collect(Collectors.toSet());
				}
			})) {
				// When loadInstance returns false the action is skipped, so the list can be
				// shorter than n.
				this.actions.add(a);
			}
		}
		// The defaults depend on the stored count, not on the loaded list: a positive count whose
		// actions all fail to load leaves the set empty.
		if (n == 0) {
			this.actions.add(CustomLabelAction_.defaultTodo(1));
			this.actions.add(CustomLabelAction_.defaultDone(2));
		}
	}

	@Override
	public CustomLabelAction findCustomLabelAction(String uniqueId) {
		// Returns null when no action has that id.
		return this.actions.stream().filter(a -> a.getUniqueId().equals(uniqueId)).findFirst().orElse(null);
	}
}
