package com.bralatix.sdk.sdl;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.Item;
import com.bralatix.sdk.TractionUrlGenerator;
import com.bralatix.sdk.User;
import com.bralatix.sdk.props.GetProperty;

/** The variables and current objects a template sees while it is evaluated; nested scopes see their parents'. */
public interface Scope {
	Context getContext();

	/** A scope nested in this one for the evaluation of the tag. */
	Scope create(Tag tag);

	/** The variable's value here or in an enclosing scope, or null. */
	Object getVariable(String name);

	/** The variable's value if it is of that type, else null. */
	default <T> T getVariable(String name, Class<T> type) {
		Object value = getVariable(name);
		return type.isInstance(value) ? type.cast(value) : null;
	}

	void setVariable(String name, Object value);

	/** Sets the variable in the outermost scope. */
	void setGlobalVariable(String name, Object value);

	/** Sets each property as a variable. */
	default void putAllProperties(GetProperty props) {
		for (String name : props.getPropertyNames()) {
			setVariable(name, props.getProperty(name));
		}
	}

	/** The current object of that type here or in an enclosing scope, or null. */
	<T> T getCurrent(Class<T> type);

	<T> void setCurrent(Class<T> type, T value);

	default void setCurrentUser(User user) {
		setCurrent(User.class, user);
	}

	default CJournalRequest getCurrentJournalRequest() {
		return getCurrent(CJournalRequest.class);
	}

	default void setCurrentJournalRequest(CJournalRequest request) {
		setCurrent(CJournalRequest.class, request);
	}

	default Entry getCurrentEntry() {
		return getCurrent(Entry.class);
	}

	default void setCurrentEntry(Entry entry) {
		setCurrent(Entry.class, entry);
	}

	default void setCurrentItem(Item item) {
		setCurrent(Item.class, item);
	}

	/** The URL generator set for this part of the template, else the one of the request's URL. */
	default TractionUrlGenerator getCurrentUrlGenerator() {
		TractionUrlGenerator urlgen = getCurrent(TractionUrlGenerator.class);
		return urlgen != null ? urlgen : getContext().getUrl().getUrlGenerator();
	}
}
