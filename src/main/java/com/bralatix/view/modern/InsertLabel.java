/*
 * Renders a plain HTML label picker. generate first lets process act on the button named by the
 * trigger parameter, then display writes the whole page: label projects, a multi-select of the
 * chosen labels, notes on unrecognized labels, and buttons. The setters and the two unrecognized
 * lists feed display, so they must be filled before generate. The hooks shown return fixed values:
 * no help link, no create-label button, and a process that does nothing.
 */
package com.bralatix.view.modern;

import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.iter.ProjectIterator;
import com.bralatix.sdk.util.HtmlUtil;
import com.bralatix.sdk.view.TractionView;
import com.bralatix.sdk.view.ViewAssembly;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/** The modern skin's label picker dialog: the labels chosen in the select "selected" of the form "fm". */
public class InsertLabel extends TractionView {
	/** The URL parameter naming the form button pressed (e.g. Submit), handed to process. */
	public static final String TRIGGER = "trigger";

	protected JournalRequest jreq;
	private TractionUrl url;
	private String title;
	/**
	 * True by default, so options show the full project:name text unless setFqLabels(false) is
	 * called.
	 */
	private boolean fqLabels = true;
	/**
	 * setSelected stores the caller's list itself, so later changes to that list show up in the
	 * page.
	 */
	private List<String> selected = new ArrayList<>();
	/**
	 * Filled by addWasUnrecognized and remWasUnrecognized and printed as separate notes, and an
	 * empty list prints nothing.
	 */
	private final List<String> addUnrecognized = new ArrayList<>();
	private final List<String> remUnrecognized = new ArrayList<>();

	public InsertLabel(ViewAssembly assembly) {
		super(assembly);
		jreq = context.getDefaultJournalRequest().copy();
		// By default the form posts back to a copy of the request URL, and setUrl replaces it.
		url = context.getUrl().copy();
	}

	@Override
	public void generate() throws IOException {
		// Processing runs before rendering so any state it changes appears on the page, and with
		// no trigger parameter it receives null.
		process(context.getUrl().getParameter(TRIGGER));
		PrintWriter out = context.getResponse().getWriter();
		display(out);
		out.flush();
	}

	/** The URL the form posts to. */
	public void setUrl(TractionUrl url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Whether labels show with their project (else only their name). */
	public void setFqLabels(boolean fqLabels) {
		this.fqLabels = fqLabels;
	}

	public void setSelected(List<String> selected) {
		this.selected = selected;
	}

	public void addWasUnrecognized(String label) {
		addUnrecognized.add(label);
	}

	public void remWasUnrecognized(String label) {
		remUnrecognized.add(label);
	}

	public String getHelpLink() {
		return null;
	}

	public String getDoneOnClick() {
		return "selectAll(document.fm.selected);go('Done')";
	}

	/** The projects whose labels may be picked. */
	public ProjectIterator getLabelProjects() {
		return context.getProjects().getAuthorIterator();
	}

	public boolean showCreateNewLabel() {
		return false;
	}

	/** Handles the form button named by trigger (null when none was pressed). */
	public void process(String trigger) throws IOException {
	}

	public void display(PrintWriter out) throws IOException {
		// The title is escaped once and reused for both the title element and the heading.
		String t = HtmlUtil.getLiteralText(title);
		out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>" + t + "</title></head><body>");
		out.println("<h1>" + t + "</h1>");
		if (getHelpLink() != null) {
			out.println("<p class=\"help\">" + HtmlUtil.getLiteralText(getHelpLink()) + "</p>");
		}
		out.println("<form name=\"fm\" method=\"post\" action=\"" + HtmlUtil.getTagAttributeValue(url.toString()) + "\">");
		// The hidden field uses the same TRIGGER name that generate reads back on the next
		// request.
		out.println("<input type=\"hidden\" name=\"" + TRIGGER + "\" value=\"\">");
		out.println("<ul class=\"labelprojects\">");
		for (ProjectIterator it = getLabelProjects(); it.hasNext();) {
			out.println("<li>" + HtmlUtil.getLiteralText(it.next().getName()) + "</li>");
		}
		out.println("</ul>");
		HtmlUtil.printBeginSelect(out, "selected", "multiple size=\"8\"");
		for (String label : selected) {
			// With fqLabels false the option text keeps only what follows the last colon, so
			// "Eng:release" shows "release" while the submitted value stays "Eng:release". A label
			// with no colon shows whole, since lastIndexOf gives -1 and substring(0). Every option
			// is written as selected.
			HtmlUtil.printOption(out, fqLabels ? label : label.substring(label.lastIndexOf(':') + 1), label, true);
		}
		HtmlUtil.printEndSelect(out);
		out.println();
		writeUnrecognized(out, "add", addUnrecognized);
		writeUnrecognized(out, "remove", remUnrecognized);
		if (showCreateNewLabel()) {
			out.println("<input type=\"button\" name=\"NewLabel\" value=\"" + i18n.core("New_label") + "\" onclick=\"go('NewLabel')\">");
		}
		// The onclick script is escaped for the attribute because getDoneOnClick returns quote
		// characters.
		out.println("<input type=\"button\" name=\"Done\" value=\"" + i18n.core("Done") + "\" onclick=\"" + HtmlUtil.getTagAttributeValue(getDoneOnClick()) + "\">");
		out.println("</form></body></html>");
	}

	private static void writeUnrecognized(PrintWriter out, String kind, List<String> labels) {
		if (!labels.isEmpty()) {
			// The localized message and the joined labels are escaped together, so labels a and b
			// give the message followed by "a, b".
			out.println("<p class=\"unrecognized " + kind + "\">" + HtmlUtil.getLiteralText(i18n.core("Unrecognized_labels") + " " + String.join(", ", labels)) + "</p>");
		}
	}
}
