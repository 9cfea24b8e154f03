package com.bralatix.view.action;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.DocumentLoadFailedException;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.EntryOutOfRangeException;
import com.bralatix.sdk.ForbiddenException;
import com.bralatix.sdk.view.ViewActionHandler;

import java.io.IOException;

/** A form launcher about one existing entry to which the action applies. */
public abstract class AbstractSingleExistingEntryFormLauncherViewAction extends AbstractEntryFormLauncherViewAction {
	protected AbstractSingleExistingEntryFormLauncherViewAction(Configuration config) {
		super(config);
	}

	/** Whether the action can be applied to the entry. */
	protected abstract boolean isApplicable(Entry entry);

	public abstract class AbstractSingleExistingEntryFormLauncherDisplay extends AbstractEntryFormLauncherDisplay {
		protected AbstractSingleExistingEntryFormLauncherDisplay(Context context) {
			super(context);
		}

		/** The entry in scope or view when the action applies to it, else null. */
		public Entry getEntry() {
			Entry entry = getEntryFromScopeOrView();
			return entry != null && isApplicable(entry) ? entry : null;
		}

		@Override
		public boolean showForEntries() {
			return getEntry() != null;
		}

		@Override
		public boolean showForView() {
			return getEntry() != null;
		}

		@Override
		public int showToolMode() {
			return getEntry() != null ? -1 : 0;
		}
	}

	public abstract class AbstractSingleExistingEntryHandler implements ViewActionHandler {
		protected final Context context;

		protected AbstractSingleExistingEntryHandler(Context context) {
			this.context = context;
		}

		@Override
		public abstract void execute() throws IOException;

		/** The URL's target entry; ForbiddenException when the action does not apply to it. */
		protected Entry getTargetEntry() throws AuthenticationException, DocumentLoadFailedException {
			Entry entry;
			try {
				entry = loadTargetEntry(context, false);
			} catch (EntryOutOfRangeException e) {
				throw new DocumentLoadFailedException(e);
			}
			if (!isApplicable(entry)) {
				throw new ForbiddenException("The action " + getName() + " does not apply to " + entry.getTractionId() + ".");
			}
			return entry;
		}
	}
}
