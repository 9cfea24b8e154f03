/*
 * A node of a compiled template tree. Subclasses implement eval(Scope, PrintWriter), and the other
 * eval overloads and getEvalResult adapt a writer, a byte stream or a string buffer to it. Body
 * tags are kept in the order added and run in that order through evalBody. Attributes are looked
 * up by name, ignoring case, and are evaluated against the scope on every lookup. The file name
 * and line number are set after construction; toString reports them, and every log method appends
 * that text to its message.
 */
package com.bralatix.sdk.sdl;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.TractionOutputStream;
import com.bralatix.sdk.TractionWriter;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.query.StickyJournalRequestModifications;
import com.bralatix.sdk.util.log.Debug;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import core.traction.Engine;

/** One node of a compiled SDL template: a configured tag with its attributes and body, or compiler text. */
public abstract class Tag {
	/**
	 * May be null, in which case toString shows the class's simple name instead of a configured
	 * name.
	 */
	private final Configuration config;
	private final List<Attribute> attributes = new ArrayList<>();
	/**
	 * Package-visible so that SdlUtil can walk the tree directly.
	 */
	final List<Tag> body = new ArrayList<>();
	/**
	 * The file name and line number stay null and 0 until their setters run, so toString would
	 * then print "null:0".
	 */
	private String filename;
	private int lineNumber;

	public Tag(Configuration config) {
		this.config = config;
	}

	public final Configuration getConfiguration() {
		return this.config;
	}

	public abstract void eval(Scope scope, PrintWriter out) throws IOException;

	public final void eval(Scope scope, TractionWriter out) throws IOException {
		// The cast picks the PrintWriter overload; without it this call would resolve to this same
		// method and recurse forever.
		eval(scope, (PrintWriter) out);
	}

	public final void eval(Scope scope, TractionOutputStream out) throws IOException {
		// Encodes the output as UTF-8. The flush after eval pushes buffered characters into out,
		// and out is left open for the caller.
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		eval(scope, pw);
		pw.flush();
	}

	public final String getEvalResult(Scope scope) throws IOException {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		eval(scope, pw);
		// Flushing before toString keeps any characters still buffered in the PrintWriter from
		// being lost.
		pw.flush();
		return sw.toString();
	}

	/** Adds a tag to the body, in template order. */
	public void addBodyTag(Tag tag) {
		this.body.add(tag);
	}

	/**
	 * Every body tag sees the same scope; loop and conditional subclasses pass a nested scope
	 * here.
	 */
	protected final void evalBody(Scope scope, PrintWriter out) throws IOException {
		for (Tag tag : this.body) {
			tag.eval(scope, out);
		}
	}

	public void addAttribute(Attribute attribute) {
		this.attributes.add(attribute);
	}

	public final Iterable<Attribute> getAttributes() {
		return this.attributes;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	/** The value of the first attribute of that name (in any case), or null when there is none. */
	public final String getAttributeValue(String name, Scope scope) {
		return getAttributeValue(name, scope, null);
	}

	/**
	 * Only the first matching attribute counts. def is returned only when no attribute has the
	 * name, so input="" yields "" and not def.
	 */
	public final String getAttributeValue(String name, Scope scope, String def) {
		for (Attribute attribute : this.attributes) {
			if (attribute.getName().equalsIgnoreCase(name)) {
				return attribute.eval(scope);
			}
		}
		return def;
	}

	public final String getAttributeValueTrimmedOrEmpty(String name, Scope scope) {
		// A missing attribute gives "", and " incoming " gives "incoming".
		return StringUtils.trimToEmpty(getAttributeValue(name, scope));
	}

	public final boolean getBooleanAttributeValue(String name, Scope scope) {
		return getBooleanAttributeValue(name, scope, false);
	}

	public final boolean getBooleanAttributeValue(String name, Scope scope, boolean def) {
		// def also applies when the attribute is absent, because the lookup then passes null.
		return NativeTypeConversion.stringToBoolean(getAttributeValue(name, scope), def);
	}

	public void logWarning(Scope scope, Throwable e, String message) {
		// The message ends with the tag's position, for example "Access denied in t:foreach at
		// page.sdl:12".
		Debug.logWarning(Debug.sdl, e, message + " in " + this);
	}

	public void logMissingObjectWarning(Scope scope, Class<?> type) {
		logMissingObjectWarning(scope, type, null);
	}

	public void logMissingObjectWarning(Scope scope, Class<?> type, String message) {
		// For example "No current User for t:x at a.sdl:3: variable owner"; with a null message,
		// nothing follows the tag.
		Debug.logWarning(Debug.sdl, "No current " + type.getSimpleName() + " for " + this + (message == null ? "" : ": " + message));
	}

	public void logMissingObjectWarning(Scope scope, MissingObjectException e) {
		Debug.logWarning(Debug.sdl, e, "Missing object for " + this);
	}

	/** Access was denied: the request is answered with 401, asking the user to sign in. */
	protected void defaultOnDenied(Scope scope, AuthenticationException e) {
		// The warning is logged first, then the exception is handed the scope's context.
		logWarning(scope, e, "Access denied");
		e.bail(scope.getContext());
	}

	/** Applies the tag's proj= attribute (a comma list of project names or ids) to the request read with the format named. */
	public final class TagAttributesStickyJournalRequestModifications implements StickyJournalRequestModifications {
		/**
		 * The scope is kept so that proj= is evaluated when apply runs, not when this object is
		 * built.
		 */
		private final Scope scope;
		private final String formatName;
		private final Class<?> formatClass;

		public TagAttributesStickyJournalRequestModifications(Scope scope, String formatName, Class<?> formatClass) {
			this.scope = scope;
			this.formatName = formatName;
			this.formatClass = formatClass;
		}

		@Override
		public void apply(JournalRequest jreq) {
			// For "12, Docs ,12", each part is trimmed and looked up by id or name. Parts that are
			// not found or not valid are dropped, and repeats are removed in first-seen order.
			// Without proj=, the request's projects are left as they were.
			String projects = getAttributeValue("proj", this.scope);
			if (projects != null) {
				jreq.setProjects(Arrays.stream(projects.split(",")).map(p -> Engine.atoms.getProjectFromIdOrName(p.trim()))
						.filter(p -> p != null && p.isValid()).distinct().toList());
			}
		}

		@Override
		public String toString() {
			// For example "csv (CsvFormat) of t:export at a.sdl:5".
			return this.formatName + " (" + this.formatClass.getSimpleName() + ") of " + Tag.this;
		}
	}

	/** Where the tag stands: its name, template file and line. */
	@Override
	public String toString() {
		// For example "t:foreach at page.sdl:12", or the class's simple name in place of "foreach"
		// when there is no configuration.
		return "t:" + (this.config == null ? getClass().getSimpleName() : this.config.getName()) + " at " + this.filename + ":" + this.lineNumber;
	}
}
