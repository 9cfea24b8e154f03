package com.bralatix.sdk.view;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.ForbiddenException;
import com.bralatix.sdk.props.SimpleProperties;

import java.io.PrintWriter;

import tsi.admin.ServerAdmin;

/** Helpers of the views that write their own HTML. */
public class ViewGenUtil {
	private static final String[] OLD_STYLESHEETS = { "verdanastyles", "size_smaller", "advanced", "borders", "colors4" };

	private final Context context;

	public ViewGenUtil(Context context) {
		this.context = context;
	}

	/** Fails unless the server's licence allows changes to the journal. */
	public void checkLicensePermitsWrite() {
		if (!ServerAdmin.getServerDataInterpreter().licensePermitsWrite()) {
			throw new ForbiddenException("The licence of this server allows no changes.");
		}
	}

	/** The stylesheets of dialogs, from the skin's list dialog_stylesheets. */
	public void writeDialogStylesheets(PrintWriter out) {
		for (String css : SimpleProperties.loadList(context.getViewAssembly().getSkin().getConfiguration(), "dialog_stylesheets")) {
			writeLink(out, css);
		}
	}

	/** The stylesheets of the older modern-skin pages. */
	public void writeOldStylesheetLinks(PrintWriter out) {
		for (String css : OLD_STYLESHEETS) {
			writeLink(out, "/images/modern/styles/" + css + ".css");
		}
	}

	private static void writeLink(PrintWriter out, String href) {
		out.println("<link rel=\"stylesheet\" href=\"" + href + "\" type=\"text/css\">");
	}
}
