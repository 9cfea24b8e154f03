/*
 * Gives entry and file form launchers one shared way to find what they act on. Each lookup prefers
 * the current template scope and falls back to the view's main object only when the scope holds
 * nothing and a view exists.
 */
package com.bralatix.view.action;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.File;
import com.bralatix.sdk.view.TractionView;

/** A form launcher about an entry or a file: the one in the template's scope, else the view's main one. */
public abstract class AbstractEntryFormLauncherViewAction extends AbstractFormLauncherViewAction {
	protected AbstractEntryFormLauncherViewAction(Configuration config) {
		super(config);
	}

	public abstract class AbstractEntryFormLauncherDisplay extends AbstractFormLauncherDisplay {
		protected AbstractEntryFormLauncherDisplay(Context context) {
			super(context);
		}

		protected Entry getEntryFromScopeOrView() {
			Entry entry = context.getCurrentScope().getCurrentEntry();
			TractionView view = context.getTractionView();
			// A scope entry wins even when a view exists, and with neither a scope entry nor a
			// view the result is null.
			return entry != null || view == null ? entry : view.getMainEntry();
		}

		protected File getFileFromScopeOrView() {
			File file = context.getCurrentScope().getCurrent(File.class);
			TractionView view = context.getTractionView();
			return file != null || view == null ? file : view.getMainFile();
		}
	}
}
