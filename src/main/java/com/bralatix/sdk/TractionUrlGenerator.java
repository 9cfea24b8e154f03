package com.bralatix.sdk;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Makes the server's URLs.
 */
public class TractionUrlGenerator {
	private final CTractionUrl url;

	public TractionUrlGenerator() {
		this(null);
	}

	/** A generator for the pages reached from url, whose parameters (targets, edit_* …) go along. */
	public TractionUrlGenerator(CTractionUrl url) {
		this.url = url;
	}

	/** The URL of a view of that type reached from url, without its action. */
	private TractionUrl view(String type) {
		TractionUrl u = url.copy();
		u.setParameter("action", null);
		u.setType(type);
		return u;
	}

	private static String withParameter(TractionUrl u, String name, String value) {
		u.setParameter(name, value);
		return u.toString();
	}

	/** The new-entry view. */
	public String newentry() {
		return view("newentry").toString();
	}

	/** The new-entry view, the new entry starting with the renderer's content (parameter edit_content). */
	public String newentry(ContentRenderer content) {
		return withParameter(view("newentry"), "edit_content", content.getContentForBrowser());
	}

	/** The server setup page with that tab. */
	public String serverSetup(String page) {
		return withParameter(view("serversetup"), "page", page);
	}

	/** The page of the references of the entry. */
	public String showReferences(TractionId id) {
		return withParameter(view("references"), "curentry", String.valueOf(id));
	}

	/** The page that emails those entries. */
	public String email(Set<? extends TractionId> targets) {
		return withParameter(view("email"), "ids", targets == null ? "" : targets.stream().map(String::valueOf).collect(Collectors.joining(",")));
	}

	/** The page that creates or edits the user's profile. */
	public String createOrEditUserProfile(User user) {
		return withParameter(view("profile"), "user", user.getName());
	}

	/** The page of one entry. */
	public String singleEntry(TractionId id) {
		return withParameter(view("single"), "curentry", String.valueOf(id));
	}

	/** The page of one entry, with none of url's other parameters. */
	public String singleEntryPlain(TractionId id) {
		TractionUrl u = url.copy();
		for (String name : Set.copyOf(u.getPropertyNames())) {
			u.setParameter(name, null);
		}
		u.setType("single");
		return withParameter(u, "curentry", String.valueOf(id));
	}

	/** The URL that runs the action on the page of url. */
	public String action(String name) {
		TractionUrl u = url.copy();
		u.setParameter("action", name);
		return u.toString();
	}

	/** The path of the server's request handler for requests that only read. */
	public static String getReadOnlyFormAction() {
		return "/traction";
	}

	/** The URL that shows what a rapid-selector expression names. */
	public String rapidSelector(String rs) {
		return getReadOnlyFormAction() + "?rs=" + java.net.URLEncoder.encode(rs, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The URL of a page showing those entries, in that order. */
	public String multipleEntries(java.util.List<? extends TractionId> ids) {
		return withParameter(view("multiple"), "ids", ids.stream().map(String::valueOf).collect(Collectors.joining(",")));
	}
}
