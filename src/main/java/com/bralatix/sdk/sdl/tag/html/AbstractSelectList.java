package com.bralatix.sdk.sdl.tag.html;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.sdl.tag.lang.Foreach;
import com.bralatix.sdk.util.HtmlUtil;
import com.bralatix.sdk.util.html.SelectOption;
import com.bralatix.sdk.util.html.SelectOptionGroup;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

/**
 * A basic abstract implementation of an HTML select list.
 * <p>
 * The options are taken from the iterator supplied by a subclass:
 * <ul>
 * 	<li>{@link SelectOptionGroup} values are written as option groups</li>
 * 	<li>{@link SelectOption} values provide a label and a value</li>
 * 	<li>any other value is written using its string form</li>
 * </ul>
 */
public abstract class AbstractSelectList extends Tag {
	/** @tractionparam {rs}
	 * the rootname of the select, typically name of the variable */
	public static final String ATTR_NAME = "name";

	/** @tractionparam	additional attributes to place inside the select */
	public static final String ATTR_ATTRIBUTES = "attributes";

	/** @tractionparam selected
	 * Value of the option that should be selected.
	 */
	public static final String ATTR_SELECTED = "selected";

	/**
	 * @tractionparam name of a variable holding the CSS class names to apply to the options
	 */
	public static final String ATTR_CLASSVARIABLE = "classvariable";

	public AbstractSelectList(Configuration config) {
		super(config);
	}

	@Override
	public final void eval(Scope scope, PrintWriter out) throws IOException {
		// When no name attribute is given, the select is named "rs".
		final String name = getAttributeValue(ATTR_NAME, scope, "rs");
		final String attributes = getAttributeValue(ATTR_ATTRIBUTES, scope, "");
		final String selected = getAttributeValue(ATTR_SELECTED, scope);

		final Iterator<?> iter = getIterator(scope);
		// A null iterator writes no select element at all, not even an empty one.
		if (iter != null) {
			HtmlUtil.printBeginSelect(out, name, attributes);
			writeOptions(scope, out, iter, selected);
			HtmlUtil.printEndSelect(out);
		}
	}

	/**
	 * May return null, in which case eval writes nothing.
	 */
	protected abstract Iterator<?> getIterator(Scope scope);

	/**
	 * Returns null when no classvariable attribute is given or the variable's value yields no
	 * iterator. Null elements become "" through ObjectUtils.toString.
	 */
	protected Iterator<String> getStyleClassNames(Scope scope) {
		final String classVariableName = getAttributeValue(ATTR_CLASSVARIABLE, scope);
		if (classVariableName == null) {
			// Class variables are not being used.
			return null;
		}

		// Try to treat the value for the given variable name as a way to get a collection of class names.
		final Iterator<?> iter = Foreach.getIteratorForObject(
				scope.getVariable(classVariableName), false, false, ",");
		if ( iter == null) {
			return null;
		}

		// Convert whatever values are present to strings.
		return Iterators.transform(iter, ObjectUtils::toString);
	}

	/*
	 * Style class names, if any, are applied to the options and groups in order.
	 */
	private final void writeOptions(final Scope scope, final PrintWriter out, Iterator<?> iter, String selected) {
		// Each call, including the nested call made for a group's options, starts its own class
		// iterator at the first name. With classes "a,b,c", a group G holding x and y, and then
		// option z, the output is G=a, x=a, y=b, z=b.
		Iterator<String> classiter = getStyleClassNames(scope);

		while(iter.hasNext()) {
			Object cur = iter.next();
			if (cur instanceof SelectOptionGroup) {
				handleGroup(scope, out, (SelectOptionGroup)cur, selected, classiter);
			} else {
				handleOption(out, cur, selected, classiter);
			}
		}
	}

	private final void handleGroup(Scope scope, final PrintWriter out, SelectOptionGroup group, String selected, Iterator<String> classiter) {
		String className = null;

		// Once the class names run out, or when there are none, the group is written without a
		// class.
		if (classiter != null && classiter.hasNext()) {
			className = classiter.next();
		}

		HtmlUtil.printBeginOptionGroup(out, group.getLabel(), group.getValue(), className);
		writeOptions(scope, out, group.getOptions().iterator(), selected);
		HtmlUtil.printEndOptionGroup(out);
	}

	private final void handleOption(final PrintWriter out, Object currentOption, String selectedOptionValue, Iterator<String> classiter) {
		final String optionText;
		final String optionValue;
		final boolean selected;
		if (currentOption instanceof SelectOption) {
			// A subclass of this class might choose to provide more structured data with a separate label and value.
			final SelectOption opt = (SelectOption)currentOption;
			optionText = opt.getLabel();
			optionValue = opt.getValue();
			// The option's value must be non-null here. A null selected value simply leaves the
			// option unselected.
			selected = opt.getValue().equals(selectedOptionValue);
		} else {
			optionText = currentOption.toString();
			// Plain values pass no separate value, and selection uses equals against the String
			// selected value. A non-String item such as Integer 5 is therefore not selected by
			// "5".
			optionValue = null;
			selected = currentOption.equals(selectedOptionValue);
		}

		final Map<String, String> attrs;
		// Each option takes the next class name in order. After the names are exhausted, the
		// remaining options get no class attribute.
		if (classiter != null && classiter.hasNext()) {
			attrs = ImmutableMap.of("class", classiter.next());
		} else {
			attrs = ImmutableMap.of();
		}

		HtmlUtil.printOption(out, optionText, optionValue, selected, attrs);
	}
}
