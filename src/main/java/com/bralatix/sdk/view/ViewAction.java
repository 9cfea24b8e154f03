package com.bralatix.sdk.view;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.CTractionUrl;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.DocumentLoadFailedException;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.EntryOutOfRangeException;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.props.GetPutProperty;

import core.traction.Engine;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A configured action that a view offers, as a link, tool or menu item. */
public abstract class ViewAction extends ConfiguredElement {
	/** The icons of an action where it is shown for an item, an entry, a view or as a tool; each may be null. */
	public interface Icons {
		Icon forItem();

		Icon forEntry();

		Icon forView();

		Icon forTool();
	}

	protected ViewAction(Configuration config) {
		super(config);
	}

	/** How the action shows in the page of this request. */
	public abstract ViewActionDisplay createActionDisplay(Context context);

	/** What the action does for the request that names it. */
	public abstract ViewActionHandler createActionHandler(Context context);

	/** The entries the URL targets: its target entry, else the entries the page displayed. */
	public static Set<? extends TractionId> getStandardUrlTargets(Context context) {
		CTractionUrl url = context.getUrl();
		TractionId target = url.getTargetId();
		return target != null ? Set.of(target) : new LinkedHashSet<TractionId>(url.getEntriesDisplayed());
	}

	/** Loads the URL's target entry; no target or no such entry is an EntryOutOfRangeException. */
	protected static Entry loadTargetEntry(Context context, boolean searchActive)
			throws AuthenticationException, EntryOutOfRangeException, DocumentLoadFailedException {
		TractionId id = context.getUrl().getTargetId();
		if (id == null || !id.isValid()) {
			throw new EntryOutOfRangeException("No target entry.");
		}
		JournalRequest jreq = context.getDefaultJournalRequest().copy();
		jreq.setSearchActive(searchActive);
		Entry entry;
		try {
			entry = Engine.journal.getEntry(id.getFqid()) == null ? null : context.getJournal().getEntry(id, jreq);
		} catch (DocumentLoadFailedException e) {
			throw e;
		} catch (JournalException e) {
			throw new DocumentLoadFailedException(e);
		}
		if (entry == null) {
			throw new EntryOutOfRangeException("No entry " + id);
		}
		return entry;
	}

	/** The defaults of a display: shown nowhere, opening the action's URL. */
	public abstract class AbstractViewActionDisplay implements ViewActionDisplay {
		protected final Context context;

		protected AbstractViewActionDisplay(Context context) {
			this.context = context;
		}

		@Override
		public boolean showForItems() {
			return false;
		}

		@Override
		public boolean showForEntries() {
			return false;
		}

		@Override
		public boolean showForView() {
			return false;
		}

		@Override
		public int showToolMode() {
			return 0;
		}

		@Override
		public String getItemDisplayName() {
			return null;
		}

		@Override
		public String getEntryDisplayName() {
			return null;
		}

		@Override
		public String getViewDisplayName() {
			return null;
		}

		@Override
		public String getToolDisplayName() {
			return null;
		}

		@Override
		public String getWindowUrl() {
			return context.getUrl().getUrlGenerator().action(getActionName());
		}

		@Override
		public String getWindowFeatures() {
			return null;
		}

		@Override
		public String getWindowName() {
			return null;
		}

		@Override
		public String getJavascript(String opttype) {
			return null;
		}

		@Override
		public boolean getUseGwtAction() {
			return false;
		}

		@Override
		public String getGwtActionKey() {
			return getActionName();
		}

		protected void setGwtActionProperties(GetPutProperty gwtActionProps) {
		}

		@Override
		public final GetPutProperty getGwtActionProperties() {
			Map<String, String> map = new LinkedHashMap<>();
			GetPutProperty gap = new GetPutProperty() {
				@Override
				public String getProperty(String name) {
					return map.get(name);
				}

				@Override
				public Set<String> getPropertyNames() {
					return map.keySet();
				}

				@Override
				public void putProperty(String name, String value) {
					map.put(name, value);
				}
			};
			if (getUseGwtAction()) {
				setGwtActionProperties(gap);
			}
			return gap;
		}

		public ViewAction getAction() {
			return ViewAction.this;
		}

		public String getActionName() {
			return getName();
		}

		/** The entry in scope, else the URL's target entry, or null. */
		protected Entry getScopeOrTargetEntry() {
			Entry entry = context.getCurrentScope().getCurrentEntry();
			if (entry != null) {
				return entry;
			}
			try {
				return loadTargetEntry(context, false);
			} catch (AuthenticationException | EntryOutOfRangeException | DocumentLoadFailedException e) {
				return null;
			}
		}

		public boolean hasNormalActionEligibleTarget() {
			Entry entry = getScopeOrTargetEntry();
			return entry != null && entry.getEntryClass().isNormalActionTarget();
		}

		/** The text of key naming the target entry, or the fallback when there is none. */
		public String getTargetEntryDisplayName(String key, String fallback) {
			Entry entry = getScopeOrTargetEntry();
			return entry == null ? fallback : i18n.core(key, new String[] { entry.getTractionId().toString() });
		}
	}

	/** A display shown only as a tool. */
	public abstract class ToolViewActionDisplay extends AbstractViewActionDisplay {
		protected ToolViewActionDisplay(Context context) {
			super(context);
		}

		@Override
		public int showToolMode() {
			return -1;
		}
	}

	/** A handler that redirects to getRedirectUrl(). */
	public abstract class RedirectViewActionHandler implements ViewActionHandler {
		protected final Context context;

		protected RedirectViewActionHandler(Context context) {
			this.context = context;
		}

		protected abstract String getRedirectUrl() throws AuthenticationException;

		@Override
		public void execute() throws IOException {
			String url;
			try {
				url = getRedirectUrl();
			} catch (AuthenticationException e) {
				e.bail(context);
				throw new ViewCompleteException();
			}
			context.sendRedirectAndCompleteView(url);
		}

		public ViewAction getAction() {
			return ViewAction.this;
		}

		protected Entry getTargetEntry(boolean searchActive)
				throws AuthenticationException, EntryOutOfRangeException, DocumentLoadFailedException {
			return loadTargetEntry(context, searchActive);
		}

		/** The current URL, without its action, switched to the given view type. */
		protected TractionUrl getForwardActionToViewUrl(String viewType) {
			TractionUrl url = context.getUrl().copy();
			url.setParameter("action", null);
			url.setType(viewType);
			return url;
		}
	}

	/** The handler of an action that runs only through its display (e.g. a GWT form). */
	public class UnsupportedViewActionHandler implements ViewActionHandler {
		protected final Context context;

		public UnsupportedViewActionHandler(Context context) {
			this.context = context;
		}

		@Override
		public void execute() {
			throw new MessageException("The action " + getName() + " cannot be run by a request.");
		}
	}
}
