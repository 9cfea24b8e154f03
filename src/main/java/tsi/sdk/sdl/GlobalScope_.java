/*
 * Holds template variables in a chain of scopes. The root is built with a context, and create adds
 * a child that shares the root's context. Lookups of variables and current objects walk from a
 * scope up through its parents to the root. setVariable and setCurrent write only to the scope
 * they are called on, while setGlobalVariable writes to the root.
 */
package tsi.sdk.sdl;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.sdl.CompiledTemplate;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;

import java.util.HashMap;
import java.util.Map;

/** The outermost scope of a template evaluation, and (through create) the scopes nested in it. */
public class GlobalScope_ implements Scope {
	/**
	 * Null only in the root scope; it ends both lookup loops and setGlobalVariable's walk.
	 */
	private final GlobalScope_ parent;
	private final Context context;
	private final Map<String, Object> variables = new HashMap<>();
	/**
	 * One current object per class, looked up by exact class key.
	 */
	private final Map<Class<?>, Object> currents = new HashMap<>();

	/** The template and tag may be null; the scope does not depend on them. */
	public GlobalScope_(CompiledTemplate template, Context context, Tag tag) {
		this.parent = null;
		this.context = context;
	}

	private GlobalScope_(GlobalScope_ parent) {
		this.parent = parent;
		this.context = parent.context;
	}

	@Override
	public final Context getContext() {
		return this.context;
	}

	@Override
	public final Scope create(Tag tag) {
		return new GlobalScope_(this);
	}

	@Override
	public final Object getVariable(String name) {
		for (GlobalScope_ s = this; s != null; s = s.parent) {
			// containsKey, so a variable set to null in an inner scope hides a value of the same
			// name further out.
			if (s.variables.containsKey(name)) {
				return s.variables.get(name);
			}
		}
		return null;
	}

	@Override
	public final void setVariable(String name, Object value) {
		this.variables.put(name, value);
	}

	@Override
	public final void setGlobalVariable(String name, Object value) {
		GlobalScope_ s = this;
		while (s.parent != null) {
			s = s.parent;
		}
		s.variables.put(name, value);
	}

	@Override
	public final <T> T getCurrent(Class<T> type) {
		for (GlobalScope_ s = this; s != null; s = s.parent) {
			if (s.currents.containsKey(type)) {
				// The cast checks the stored value against the requested class.
				return type.cast(s.currents.get(type));
			}
		}
		return null;
	}

	@Override
	public final <T> void setCurrent(Class<T> type, T value) {
		this.currents.put(type, value);
	}
}
